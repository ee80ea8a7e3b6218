/*
 * Collects the login and registration endpoints. Each endpoint is a static URL built once through
 * App.appendApiUrl and is paired with a static method of the same name, which packs that request's
 * form fields into a new HashMap. The request classes pass both halves to get or post, as NetLogin
 * does with login and NetGetUserInfo with userInfo. The code check breaks this naming: its URL
 * field is checkValidateCode and its builder is checkVerfyCode.
 */
package com.lorsaria.nets.loginregist;

import com.lorsaria.App;

import java.util.HashMap;

/**
 * 登陆注册所用的接口检测
 */
public class NetLoginRegist {
    public static final String TAG = NetLoginRegist.class.getSimpleName();

    /******************************************************* 开机启动数据，包括启动图，协议内容 等等 ******************************************/

    public static final String opening = App.appendApiUrl("api/app/splash/v2");

    /**
     * Wraps the eid as the only field; a null eid is stored as a null value, since HashMap accepts
     * null values.
     */
    public static HashMap<String, String> opening(String eid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eid", eid);
        return params;
    }

    /******************************************************* 登录 ******************************************/

    public static final String login = App.appendApiUrl("api/oauth2/token");

    /**
     * Builds the OAuth2 password-grant form: the user's credentials, plus grant_type password and
     * the app's client id and secret taken from App.
     */
    public static HashMap<String, String> login(String uName, String pwd) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", uName);
        params.put("password", pwd);
        params.put("grant_type", "password");
        params.put("client_id", App.clientId());
        params.put("client_secret", App.clientSecret());
        return params;
    }

    /*******************************************************获取登录用户信息 ******************************************/

    public static final String userInfo = App.appendApiUrl("api/oauth2/user_info");

    /**
     * A fresh empty map is returned on each call, so a caller that adds entries does not affect
     * later requests.
     */
    public static HashMap<String, String> userInfo() {
        return new HashMap<>();
    }


    /******************************************************* 注册 ******************************************/

    public static final String regist = App.appendApiUrl("api/oauth2/regist");

    /**
     * The verification code goes under the key verfyCode, spelled the same way in modifyMobile,
     * checkVerfyCode and resetpwd.
     */
    public static HashMap<String, String> regist(String uName, String pwd, String realName,
                                                 String verifyCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", uName);
        params.put("password", pwd);
        params.put("realName", realName);
        params.put("verfyCode", verifyCode);
        return params;
    }

	/*******************************************************更新用户信息 ******************************************/

    public static final String updateUserInfo = App.appendApiUrl("api/user/update");

    /**
     * All four fields are put in unconditionally, so a null argument becomes a null map value
     * rather than a missing key.
     */
    public static HashMap<String, String> updateUserInfo(String icon, String uName,
                                                         String realName, String gender) {
        HashMap<String, String> params = new HashMap<>();
        params.put("icon", icon);
        params.put("username", uName);
        params.put("realName", realName);
        params.put("gender", gender);
        return params;
    }

	/******************************************************* 修改手机号码 ******************************************/

    public final static String modifyMobile = App.appendApiUrl("user/modify/mobile");

    public static HashMap<String, String> modifyMobile(String mobile, String verifyCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verfyCode", verifyCode);
        return params;
    }

	/******************************************************* 检测（注册）验证码是否正确 ****************************************/

    public static final String checkValidateCode = App.appendApiUrl("api/app/verfyCode/check");


    /**
     * Same two fields as modifyMobile, sent to the code check endpoint.
     */
    public static HashMap<String, String> checkVerfyCode(String mobile, String verifyCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verfyCode", verifyCode);
        return params;
    }


    /******************************************************* 重置密码 ******************************************/

    public static final String resetpwd = App.appendApiUrl("api/user/findPwd");

    public static HashMap<String, String> resetpwd(String password, String verifyCode, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("verfyCode", verifyCode);
        params.put("mobile", mobile);
        return params;
    }

    /******************************************************* 搜索企业 ******************************************/

    public static final String searchEnterprise = App.appendApiUrl("api/enterprise/search");

    /**
     * qrcode is the only field used to look up an enterprise; authzEnterprise sends the same key.
     */
    public static HashMap<String, String> searchEnterprise(String qrcode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("qrcode", qrcode);
        return params;
    }

    /******************************************************* 认证提交 ******************************************/

    public static final String authzEnterprise = App.appendApiUrl("api/enterprise/authz");

    /**
     * city is left out of the map when null, while teamId is always added through String.valueOf,
     * so a null teamId is stored as the text "null" and 7 as "7".
     */
    public static HashMap<String, String> authzEnterprise(String qrcode, String realName,
                                                          String province, String city, Long teamId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("qrcode", qrcode);
        params.put("realName", realName);
        params.put("province", province);
        if (city != null) {
            params.put("city", city);
        }
        params.put("teamId", String.valueOf(teamId));
        return params;
    }
}
