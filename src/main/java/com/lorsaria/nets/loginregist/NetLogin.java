/*
 * Logs in with a username and password against the OAuth2 token endpoint and stores the returned
 * token in App before calling the abstract success(). The reply is parsed in the one-argument
 * success override, so the two-argument one is left empty. Error replies, an HTTP 401 and other
 * failures each end in an alert; apart from the 401 case, that alert is built from the context,
 * App.reconnect, the constructor's cancel text and this object.
 */
package com.lorsaria.nets.loginregist;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.StaticUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.StrUtils;

import java.lang.reflect.Type;

/**
 * 登陆认证
 */
public abstract class NetLogin extends NetCallBack<String> {
    public static final String TAG = NetLogin.class.getSimpleName();
    private CharSequence cancel;
    private String uName;
    private String pwd;

    public NetLogin(Object context, String uName, String pwd, CharSequence cancel) {
        super(context);
        this.pwd = pwd;
        this.cancel = cancel;
        this.uName = uName;
    }

    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {
        };
    }

    @Override
    public void success(ResponseInfo<String> responseInfo) {
        // 登陆的返回结果不是通用的json结构，所以，另做解析
        Gson gson = StaticUtils.gsonInstance();
        try {
            // Any body that does not parse as an OauthToken with an access token is taken as a
            // server error reply.
            OauthToken token = gson.fromJson(responseInfo.result, OauthToken.class);
            // Throwing here sends a reply without a token, such as a parsed error object, into the
            // same catch branch as malformed JSON.
            if (token == null || StrUtils.isEmpty(token.access_token)) {
                throw new JsonSyntaxException("no access_token");
            }
            App.setToken(token);
            //后续操作
            success();
        } catch (JsonSyntaxException e) {
            // 并不是登陆成功，解析服务器返回的出错信息
            Type type = new TypeToken<ReqResult<Object>>() {
            }.getType();
            // A body that is not valid JSON in this form too is shown as a parse error.
            ReqResult<Object> res = null;
            try {
                res = gson.fromJson(responseInfo.result, type);
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
            // getError is turned into text with String.valueOf, so an error value that is not a
            // string is shown in its text form; the chosen message is also copied into res.msg.
            String msg = (res == null || res.getError() == null ? "json解析错误" : String.valueOf(res.getError()));
            if (res != null) {
                res.msg = msg;
            }
            // 弹出错误提示
            Alert.attach(context, msg, App.reconnect, cancel, this);
            e.printStackTrace();
        }
    }

    @Override
    public void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
    }

    @Override
    public boolean loginFailure(HttpException e, String res) {
        // A 401 status gets its own single-button credentials alert and returns true; any other
        // code returns false.
        if (e.getExceptionCode() == 401) { // 用户名或密码错误
            SigleBtnAlert.attach(context, "登录失败，请确认用户名和密码", null);
            return true;
        }
        return false;
    }

    @Override
    public void failure(HttpException exception, String res) {
        String tmp = "登录失败，请确认用户名和密码";
        // The fixed wrong-credentials message is replaced only when there is no exception and res
        // holds text.
        if (exception == null && !StrUtils.isEmpty(res)) {
            tmp = res;
        }
        Alert.attach(context, tmp, App.reconnect, cancel, this);
    }

    public abstract void success();

    @Override
    public HttpHandler<String> send() {
        return post(NetLoginRegist.login, NetLoginRegist.login(uName, pwd));
    }

}
