/*
 * Asks the server to export data for one team and returns a download address. Callers pick the
 * endpoint, such as one of the two constants, and send issues a GET with the teamId. On success
 * the msg field holds a resource path, which is turned into a full URL for result. An empty path
 * or any error code shows a one-button alert instead.
 */
package com.lorsaria.nets.manageshop;

import com.lorsaria.App;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

public abstract class NetExportData extends NetCallBack<String> {
    public static final String TAG = NetExportData.class.getSimpleName();

    private String url;

    private long teamId;

    public static final String exportSignRecord = App.appendApiUrl("api/app/exporta/sign");
    public static final String exportCustomerList = App.appendApiUrl("api/app/exporta/customer");


    public NetExportData(Object context, String url, long teamId) {
        super(context);
        this.url = url;
        this.teamId = teamId;
    }

    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<>();
        param.put("teamId", String.valueOf(teamId));
        // The expiry is fixed to the base class's tenMinExpiry rather than chosen by a refresh
        // flag.
        return get(url, param, tenMinExpiry);
    }

    @Override
    public void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
        if (reqResult.code == NetCallBack.success) {
            // Null and "" both count as empty data. For example, msg "export/a.xls" is passed
            // through App.appendResUrl and the result goes to result.
            if (reqResult.msg != null && reqResult.msg.length() > 0) {
                result(App.appendResUrl(reqResult.msg));
            } else {
                SigleBtnAlert.attach(context, "服务器返回空数据，请联系客服人或重试", App.sure, null);
            }
        } else {
            SigleBtnAlert.attach(context, reqResult.msg, App.sure, null);
        }
    }

    /**
     * Receives the full URL, never the raw path from msg.
     */
    public abstract void result(String url);

}
