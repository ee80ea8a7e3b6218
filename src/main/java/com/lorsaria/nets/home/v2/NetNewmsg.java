/*
 * Asks the server for the home page's unread personal message count with a GET, decoded as a
 * ReqResult holding IndexNewmsg, shows no progress indicator, and does nothing on failure.
 */
package com.lorsaria.nets.home.v2;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.home.v2.IndexNewmsg;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;

/**
 * 首页个人未读消息数
 */
public abstract class NetNewmsg extends NetCallBack<IndexNewmsg> {
    public static final String TAG = NetNewmsg.class.getSimpleName();
    public static final String url = App.appendApiUrl("api/index/msg");

    public NetNewmsg(Object context) {
        super(context);
        // 背景应用层不需弹出进度条
        setProgressCallBack(null);
    }

    @Override
    protected TypeToken<ReqResult<IndexNewmsg>> genTypeToken() {

        return new TypeToken<ReqResult<IndexNewmsg>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        // Unlike the banner requests, this passes an empty map rather than null, and 0 rather than
        // hourExpiry, as the third argument of get.
        return get(url, new HashMap<String, String>(), 0);
    }

    @Override
    public void failure(HttpException exception, String res) {
    }
}
