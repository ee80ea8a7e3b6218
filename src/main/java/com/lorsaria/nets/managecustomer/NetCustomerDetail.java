/*
 * Fetches one customer's detail by id with a GET to the customerDetail endpoint and parses it as a
 * Customer. Handling the parsed result is left to subclasses in this package, since the class is
 * package-private and abstract.
 */
package com.lorsaria.nets.managecustomer;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

abstract class NetCustomerDetail extends NetCallBack<Customer> {

    public static final String TAG = NetCustomerDetail.class.getSimpleName();
    protected long cusId;

    public NetCustomerDetail(Object context, long cusId) {
        super(context);
        this.cusId = cusId;
    }

    @Override
    protected TypeToken<ReqResult<Customer>> genTypeToken() {
        return new TypeToken<ReqResult<Customer>>() {
        };
    }


    @Override
    public HttpHandler<String> send() {
        // The primitive cusId is boxed, so "id" is always present. This uses the get overload
        // without an expiry argument.
        return get(NetCustomer.customerDetail, NetCustomer.customerDetail(cusId));
    }

}
