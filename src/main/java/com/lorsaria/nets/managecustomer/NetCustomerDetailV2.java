/*
 * Fetches one customer's detail from the v2 view endpoint and parses it as a Customer. The refresh
 * flag chosen at construction goes to expiry() when send() runs. Subclasses handle the parsed
 * result.
 */
package com.lorsaria.nets.managecustomer;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

public abstract class NetCustomerDetailV2 extends NetCallBack<Customer> {

    public static final String TAG = NetCustomerDetailV2.class.getSimpleName();
    protected long cusId;
    /**
     * Read only in send(), so changing it after construction affects the next send.
     */
    protected boolean refresh = false;
    protected static final String url = App.appendApiUrl("api/customer/view/v2");

    public NetCustomerDetailV2(Object context, long cusId, boolean refresh) {
        super(context);
        this.cusId = cusId;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<Customer>> genTypeToken() {
        return new TypeToken<ReqResult<Customer>>() {
        };
    }


    @Override
    public HttpHandler<String> send() {
        // Uses the same "id" parameter as the v1 detail request, with only the URL and the expiry
        // handling differing.
        return get(url, NetCustomer.customerDetail(cusId), expiry(refresh));
    }

}
