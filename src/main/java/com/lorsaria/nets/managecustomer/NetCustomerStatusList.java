/*
 * Loads the customer statuses for one team from the v2 status list endpoint. The reply is parsed
 * into a CustomerStateVo holding the statuses and a removable flag. The team id and refresh choice
 * are fixed at construction and read by send().
 */
package com.lorsaria.nets.managecustomer;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

public abstract class NetCustomerStatusList extends NetCallBack<NetCustomerStatusList.CustomerStateVo> {
    public static final String TAG = NetCustomerStatusList.class.getSimpleName();
    protected String url = App.appendApiUrl("api/v2/customer/status/list");
    /**
     * Always sent, because statusList receives it boxed. A value of 0 therefore goes out as "id"=0
     * rather than being left out.
     */
    protected long teamId = 0;
    protected boolean needrefresh = false;

    public NetCustomerStatusList(Object context, long teamId, boolean refresh) {
        super(context);
        this.teamId = teamId;
        needrefresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<CustomerStateVo>> genTypeToken() {
        return new TypeToken<ReqResult<CustomerStateVo>>() {
        };
    }


    @Override
    public HttpHandler<String> send() {
        // Cached for one hour (3,600,000 ms) unless a refresh is asked for.
        return get(url, NetCustomer.statusList(teamId), needrefresh ? expiry(true) : hourExpiry);
    }

    /**
     * The parsed response: the status list plus a server-supplied removable flag.
     */
    public static class CustomerStateVo {
        public boolean removable;
        public ArrayList<CusStatus> list;
    }

}
