/*
 * Requests one page of customer status entries from the dynamic-list endpoint and leaves handling
 * of the parsed list to subclasses. The constructor fixes the paging bounds and the refresh flag,
 * and send turns them into GET query parameters.
 */
package com.lorsaria.nets.managecustomer.v2;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.managecustomer.v2.CusStatusV2;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetCustomerListV2 extends NetCallBack<ArrayList<CusStatusV2>> {

    public static final String TAG = NetCustomerListV2.class.getSimpleName();

    protected static final String url = App.appendApiUrl("api/customer/dynamic/list");

    protected static final int PAGE_SIZE = 15;

    private boolean refresh = false;

    /**
     * Paging bound: a value of zero or less, such as the default -1, keeps it out of the query.
     */
    protected long startId = -1;

    protected long lastId = -1;

    public NetCustomerListV2(Object context, long startId, long lastId, boolean refresh) {
        super(context);
        this.startId = startId;
        this.lastId = lastId;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<CusStatusV2>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<CusStatusV2>>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<>();
        // Only positive ids are sent, so passing -1 for both asks for the first page. For example,
        // startId 0 and lastId 120 send only lastId=120 with rows=15.
        if (startId > 0) {
            param.put("startId", String.valueOf(startId));
        }
        if (lastId > 0) {
            param.put("lastId", String.valueOf(lastId));
        }
        param.put("rows", String.valueOf(PAGE_SIZE));
        // The refresh flag goes through expiry() to pick the expiry argument for this GET.
        return get(url, param, expiry(refresh));
    }
}
