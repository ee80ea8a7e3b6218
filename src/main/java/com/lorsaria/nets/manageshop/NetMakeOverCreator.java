/*
 * Hands a team over to another user through the team change endpoint. send posts tid, uid and the
 * current access token. On the success code the server's message is shown as a toast and result is
 * called; otherwise the message appears in a one-button alert.
 */
package com.lorsaria.nets.manageshop;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

/**
 * 移交门店
 */
public abstract class NetMakeOverCreator extends NetCallBack<String> {
    public static final String TAG = NetMakeOverCreator.class.getSimpleName();
    public static final String url = App.appendApiUrl("api/team/change");

    /**
     * Its own copy of the constructor's context, which the failure alert in success uses.
     */
    private Object context;

    private Long teamId;
    private Long userId;

    public NetMakeOverCreator(Object context, Long teamId, Long userId) {
        super(context);
        this.context = context;
        this.teamId = teamId;
        this.userId = userId;
    }

    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {};
    }

    /**
     * 处理请求返回的{@link ReqResult}对象
     *
     * @param respInfo  实际请求返回的对象
     * @param reqResult 解析后的对象
     */
    @Override
    public void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
        if (reqResult.code == NetCallBack.success) {
            Toast.makeText(App.app(), reqResult.msg, Toast.LENGTH_SHORT).show();
            result();
        } else {
            SigleBtnAlert.attach(context, reqResult.msg, App.sure, null);
        }
    }

    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<>();
        // String.valueOf turns a null Long into "null", so both ids need to be set before send.
        param.put("tid", String.valueOf(teamId));
        param.put("uid", String.valueOf(userId));
        // The token is read from App.getToken() at send time, not at construction.
        param.put("access_token", App.getToken().access_token);
        return post(url, param);
    }

    /**
     * Called only on the success code, after the toast.
     */
    public abstract void result();
}
