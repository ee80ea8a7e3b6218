/*
 * Removes one or more managers from a team. send() joins the manager ids into a comma list and
 * issues a GET with the team id and access token. success() then either toasts the server message
 * and calls result(), or shows the message in an alert.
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
import com.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 删除管理员
 */
public abstract class NetRemoveManager extends NetCallBack<String> {
    public static final String TAG = NetRemoveManager.class.getSimpleName();
    public static final String url = App.appendApiUrl("api/team/manager/remove");
    protected Long teamId;
    protected ArrayList<Long> ids;
    /**
     * This is the class's own copy of the caller's context, set in the constructor. The failure
     * alert in success() reads this field.
     */
    protected Object context;


    public NetRemoveManager(Object context, Long teamId, ArrayList<Long> ids) {
        super(context);
        this.context = context;
        this.teamId = teamId;
        this.ids = ids;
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
        StringBuilder sb = StaticUtils.getClearStrBuilder();
        // Commas go only between entries, so [3, 7, 9] gives "3,7,9". An empty list sends an empty
        // "ids" value, and ids must not be null or the loop throws.
        for (Long id : ids) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(String.valueOf(id));
        }
        param.put("id", String.valueOf(teamId));
        param.put("ids", sb.toString());
        param.put("access_token", App.getToken().access_token);

        return get(url, param);
    }


    public abstract void result();
}
