/*
 * Looks up an enterprise by the qrcode string and parses the reply into an EnterpriseInfo. No
 * success() override is given here, so what happens with the result is left to NetCallBack and the
 * subclass.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.manageshop.EnterpriseInfo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

/**
 * 企业查询
 */
public abstract class NetSearchEnterprise extends NetCallBack<EnterpriseInfo> {
    public static final String TAG = NetSearchEnterprise.class.getSimpleName();
    protected String qrcode;


    public NetSearchEnterprise(Object context, String qrcode) {
        super(context);
        this.qrcode = qrcode;
    }


    @Override
    protected TypeToken<ReqResult<EnterpriseInfo>> genTypeToken() {
        return new TypeToken<ReqResult<EnterpriseInfo>>() {
        };
    }


    @Override
    public HttpHandler<String> send() {
        // The URL and the parameter map both come from NetMshop, and tenMinExpiry is passed as the
        // third argument to get().
        return get(NetMshop.searchEnterprise, NetMshop.searchEnterprise(qrcode), tenMinExpiry);
    }
}
