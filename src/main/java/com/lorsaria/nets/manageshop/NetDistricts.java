/*
 * Fetches the province list from the address endpoint with a GET that carries no parameters. The
 * reply is parsed as a list of EnterpriseProvince for subclasses to handle, and the success
 * override only defers to the base class.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.enterprise.EnterpriseProvince;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetDistricts extends NetCallBack<ArrayList<EnterpriseProvince>> {

    public static final String TAG = NetDistricts.class.getSimpleName();

    /**
     * This is an instance field, not static, so each request object builds the URL through
     * App.appendApiUrl when constructed.
     */
    String url = App.appendApiUrl("api/app/address/provinces");

    public NetDistricts(Object context) {
        super(context);
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<EnterpriseProvince>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<EnterpriseProvince>>>() {
        };
    }

    @Override
    public void success(ResponseInfo<String> responseInfo) {
        super.success(responseInfo);
    }

    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<>();
        // The empty map means the endpoint gets no query parameters, and no expiry argument is
        // passed.
        return get(url, param);
    }
}
