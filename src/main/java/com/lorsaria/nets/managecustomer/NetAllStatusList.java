/*
 * Fetches the team's full list of status names and turns each non-empty name into a CusStatus
 * before handing the list to the subclass. send() issues a cached GET to allStatusList with no
 * parameters. success() checks the server code and either calls pack() and then results(), or
 * shows an alert. The ids given out by pack() are negative and say only where a name sits among
 * the non-empty entries, not anything from the server.
 */
package com.lorsaria.nets.managecustomer;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public abstract class NetAllStatusList extends NetCallBack<ArrayList<String>> {

    public static final String TAG = NetAllStatusList.class.getSimpleName();

    public NetAllStatusList(Object context) {
        super(context);
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<String>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<String>>>() {
        };
    }

    @Override
    public void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<String>> reqResult) {

        // Only a code equal to NetCallBack.success reaches results(); any other code shows
        // reqResult.msg in a one-button alert, and the subclass is never called.
        if (reqResult.code == NetCallBack.success) {
            ArrayList<CusStatus> status = pack(reqResult.data);
            results(status);
        } else {
            SigleBtnAlert.attach(context, reqResult.msg, App.sure, null);
        }

    }

    /**
     * Gets the converted list, which may be empty but is never null.
     */
    protected abstract void results(ArrayList<CusStatus> status);

    @Override
    public HttpHandler<String> send() {
        // statusList(null) yields an empty map, so no team filter is sent.
        return get(NetCustomer.allStatusList, NetCustomer.statusList(null), hourExpiry);
    }

    /**
     * Returns an empty list for null input. Empty names are skipped without using up an id, so
     * ["A", "", "B"] becomes A with id -1 and B with id -2.
     */
    public ArrayList<CusStatus> pack(ArrayList<String> status) {
        ArrayList<CusStatus> result = new ArrayList<>();
        if (status != null) {

            // local statuses get negative ids: -1, -2, ...
            long i = -1;
            for (String item : status) {
                if (!TextUtils.isEmpty(item)) {
                    CusStatus vo = new CusStatus();
                    vo.id = i--;
                    vo.value = item;
                    result.add(vo);
                }
            }
            return result;
        } else {
            return result;
        }
    }
}
