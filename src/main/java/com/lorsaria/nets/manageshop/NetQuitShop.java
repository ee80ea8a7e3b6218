/*
 * Sends a POST to the team member quit endpoint with the team id and the current access token,
 * then acts on the parsed reply. On a success code it toasts the server message and calls the
 * abstract result() hook that each subclass supplies; any other code shows the server message in a
 * single-button alert, and result() is not called.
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

public abstract class NetQuitShop extends NetCallBack<String> {

    public static final String TAG = NetQuitShop.class.getSimpleName();
    public static final String url = App.appendApiUrl("api/team/member/quit");
    /**
     * Sent as the "id" parameter through String.valueOf, so a null id goes out as the text "null".
     */
    protected Long teamId;


    public NetQuitShop(Object context, Long teamId) {
        super(context);
        this.teamId = teamId;
    }


    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {
        };
    }

    @Override
    public void success(ResponseInfo<String> respInfo, final ReqResult<String> reqResult) {
        if (reqResult.code == NetCallBack.success) {
            Toast.makeText(App.app(), reqResult.msg, Toast.LENGTH_SHORT).show();
            result();

        } else {
            SigleBtnAlert.attach(context, reqResult.msg, App.sure, null);
        }
    }


    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(teamId));
        // The token is read from App when send() runs, not when the object is built.
        param.put("access_token", App.getToken().access_token);
        return post(url, param);
    }


    public abstract void result();
}
