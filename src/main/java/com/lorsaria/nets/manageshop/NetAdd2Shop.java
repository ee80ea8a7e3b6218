/*
 * Joins a shop by its qrcode through the join endpoint and hands the parsed ShopCreate to the
 * subclass's result method. The one-argument success parses the raw body itself, so the
 * two-argument hook is left empty. On the success code it also makes sure the current token's
 * scope includes NOTIFICATION. If the body doesn't fit ShopCreate, it is reread as a generic
 * ReqResult to report an error message through onFailure.
 */
package com.lorsaria.nets.manageshop;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.StaticUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;

public abstract class NetAdd2Shop extends NetCallBack<String> {
    public static final String TAG = NetAdd2Shop.class.getSimpleName();

    private String qrcode;

    public NetAdd2Shop(Object context, String qrcode) {
        super(context);
        this.qrcode = qrcode;
    }

    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {
        };
    }

    @Override
    public void success(ResponseInfo<String> responseInfo) {
        NetManagerShopCreate.ShopCreate result;
        Type type = NetManagerShopCreate.ShopCreate.class;
        Gson gson = StaticUtils.gsonInstance();
        try {
            result = gson.fromJson(responseInfo.result, type);
            // The scope update happens only on the success code and before result runs, so the
            // subclass already sees the updated token.
            if (result.code == NetCallBack.success) {
                String scope = App.getToken().scope;
                // An empty scope becomes "NOTIFICATION", and "READ" becomes "READ,NOTIFICATION". A
                // scope that already contains it is left alone, so repeated joins don't add it
                // twice.
                if (TextUtils.isEmpty(scope)) {
                    scope = "NOTIFICATION";
                } else if (!scope.contains("NOTIFICATION")) {
                    scope += "," + "NOTIFICATION";
                }
                App.getToken().scope = scope;
            }
            // result is called for any parsed code, not only success, so the subclass must check
            // shopCreate.code itself.
            result(result);
        } catch (JsonSyntaxException e) {
            ReqResult<Object> failure = new ReqResult<>();
            type = new TypeToken<ReqResult<Object>>() {
            }.getType();
            ReqResult<Object> error;
            try {
                error = gson.fromJson(responseInfo.result, type);
                failure.msg = error.getError() == null ? "解析结果出错" : error.getError().toString();
                failure.code = error.code;
                onFailure(null, failure.msg);
            } catch (JsonSyntaxException e1) {
                onFailure(null, "无法解析json");
            }
            e.printStackTrace();
        }
    }

    /**
     * Left empty because the one-argument success above does all the handling.
     */
    @Override
    protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {

    }

    @Override
    public HttpHandler<String> send() {
        return post(NetMshop.add2shop, NetMshop.add2shop(qrcode));
    }

    protected abstract void result(NetManagerShopCreate.ShopCreate shopCreate);
}
