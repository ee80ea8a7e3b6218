/*
 * Loads the signed-in user's profile. On a success code it stores the profile in App, binds the
 * JPush alias to the user id and then calls the abstract result(); any other code shows the server
 * message as a toast. send() issues a GET to the user info endpoint with the empty map
 * NetLoginRegist builds for it.
 */
package com.lorsaria.nets.loginregist;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.LogUtils;

import java.util.Set;

/**
 * 获取登录用户信息
 */
public abstract class NetGetUserInfo extends NetCallBack<UserInfo> {
    public static final String TAG = NetGetUserInfo.class.getSimpleName();

    public NetGetUserInfo(Object context) {
        super(context);
    }

    @Override
    protected void success(ResponseInfo<String> respInfo, ReqResult<UserInfo> reqResult) {

        if (reqResult.code == NetCallBack.success) {
            App.setUserInfo(reqResult.data);
            // 注册极光推送的接受
            registJPush(reqResult.data.id);
            result();
        } else {
            ToastUtil.show(reqResult.msg);
        }

    }

    /**
     * The alias is the user id as decimal text, so 1001 becomes "1001"; the callback only logs the
     * JPush result code, alias and tags.
     */
    protected void registJPush(long id) {
        // 注册别名
        JPushInterface.setAlias(App.app(), String.valueOf(id), new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                LogUtils.e(TAG, code, alias, tags);
            }
        });
    }

    public abstract void result();

    @Override
    protected TypeToken<ReqResult<UserInfo>> genTypeToken() {
        return new TypeToken<ReqResult<UserInfo>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        return get(NetLoginRegist.userInfo, NetLoginRegist.userInfo());
    }

}
