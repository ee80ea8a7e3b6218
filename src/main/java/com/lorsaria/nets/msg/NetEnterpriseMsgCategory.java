/*
 * Fetches the enterprise message categories: send issues a GET with no parameters to the category
 * endpoint, and genTypeToken lets the NetCallBack base parse the reply as a ReqResult holding an
 * ArrayList of EnterpriseMsgCategory.
 */
package com.lorsaria.nets.msg;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.msg.EnterpriseMsgCategory;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 企业消息的分类
 */
public abstract class NetEnterpriseMsgCategory extends NetCallBack<ArrayList<EnterpriseMsgCategory>> {
    public static final String TAG = NetEnterpriseMsgCategory.class.getSimpleName();
    public String url = App.appendApiUrl("api/notification/category");

    public NetEnterpriseMsgCategory(Object controlAttach) {
        super(controlAttach);
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<EnterpriseMsgCategory>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<EnterpriseMsgCategory>>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        // The map stays empty, and because this class has no refresh flag it passes the fixed
        // hourExpiry instead of expiry(refresh).
        HashMap<String, String> param = new HashMap<String, String>();
        return get(url, param, hourExpiry);
    }

}
