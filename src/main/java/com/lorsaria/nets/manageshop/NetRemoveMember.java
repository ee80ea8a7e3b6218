/*
 * Removes one user from a team by sending a GET with the team id, the user id and the access
 * token. The reply's code decides the outcome: a success code toasts the message and fires
 * result(), and anything else opens a single-button alert with the message.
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

public abstract class NetRemoveMember extends NetCallBack<String> {
    public static final String TAG = NetRemoveMember.class.getSimpleName();
    public static final String url = App.appendApiUrl("api/team/member/remove");
    /**
     * Unlike the other team calls, these go out under the keys "tid" and "uid" rather than "id".
     */
    protected Long teamId, userId;

    public NetRemoveMember(Object context, Long teamId, Long userId) {
        super(context);
        this.teamId = teamId;
        this.userId = userId;
    }


    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {
        };
    }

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
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("tid", String.valueOf(teamId));
        param.put("uid", String.valueOf(userId));
        param.put("access_token", App.getToken().access_token);

        return get(url, param);
    }


    public abstract void result();
}
