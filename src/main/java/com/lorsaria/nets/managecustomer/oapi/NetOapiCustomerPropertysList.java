/*
 * Lists the properties of one customer with a GET to the v2 property list endpoint, parsed as a
 * list of CustomerProperty. The customer id goes in the "id" parameter, and the refresh flag picks
 * the cache expiry. Subclasses handle the parsed list.
 */
package com.lorsaria.nets.managecustomer.oapi;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.managecustomer.CustomerProperty;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetOapiCustomerPropertysList extends NetCallBack<ArrayList<CustomerProperty>>{

    public static final String TAG = NetOapiCustomerPropertysList.class.getSimpleName();

    /**
     * Public and read when send() runs, so it can be changed before a send.
     */
    public long customerId;

    public static final String url = App.appendApiUrl("api/v2/customer/property/list");
    protected boolean refresh = false;

    public NetOapiCustomerPropertysList(Object context, long customerId, boolean refresh) {
        super(context);
        this.customerId = customerId;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<CustomerProperty>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<CustomerProperty>>>(){};
    }

    @Override
    public HttpHandler<String> send() {
        // A new map is built for each send, so repeated sends do not share parameters.
        HashMap<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(customerId));
        return get(url, param, expiry(refresh));
    }

}
