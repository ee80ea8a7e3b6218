/*
 * Requests the detail of one banner: the constructor keeps the banner id, send() issues a GET to
 * the banner view endpoint with that id as the only parameter, and genTypeToken has the base class
 * read the reply as a ReqResult wrapping a BannerDetailVo.
 */
package com.lorsaria.nets.home.v2;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.home.v2.BannerDetailVo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;

/**
 * banner展示
 */
public abstract class NetBannerDetail extends NetCallBack<BannerDetailVo> {
    public final static String TAG = NetBannerDetail.class.getSimpleName();
    protected final static String url = App.appendApiUrl("api/app/banner/view");
    private long id;

    public NetBannerDetail(Object context, long id) {
        super(context);
        this.id = id;
    }

    /**
     * The empty body replaces the base class's failure handling, so a failed detail request gets
     * no reaction from this class.
     */
    @Override
    public void failure(HttpException exception, String res) {
    }

    @Override
    protected TypeToken<ReqResult<BannerDetailVo>> genTypeToken() {
        return new TypeToken<ReqResult<BannerDetailVo>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(id));
        // The id goes out as decimal text, so 42 becomes "42"; hourExpiry is the inherited value
        // passed as the third argument of get.
        return get(url, param,hourExpiry);
    }
}
