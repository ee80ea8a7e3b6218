/*
 * Fetches the banner list with a GET that has no parameters, and has the base class decode the
 * reply as a ReqResult holding an ArrayList of BannerListVo; a subclass handles the result and
 * calls send().
 */
package com.lorsaria.nets.home.v2;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.home.v2.BannerListVo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

/**
 * banner列表
 */
public abstract class NetBannerList extends NetCallBack<ArrayList<BannerListVo>> {
    public final static String TAG = NetBannerList.class.getSimpleName();
    protected final static String url = App.appendApiUrl("api/app/banner/index");

    public NetBannerList(Object context) {
        super(context);
        // 背景应用层不需弹出进度条
        setProgressCallBack(null);
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<BannerListVo>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<BannerListVo>>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        // No parameter map is passed; the third argument is the inherited hourExpiry, as in the
        // banner detail request.
        return get(url, null,hourExpiry);
    }
}
