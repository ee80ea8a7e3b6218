/*
 * Creates a shop from a name and description through the create endpoint, sent with postOnce. The
 * one-argument success parses the reply straight into the nested ShopCreate type, bypassing the
 * typed ReqResult path, so genTypeToken returns null and the two-argument success stays empty. A
 * body that doesn't fit ShopCreate is reread as a generic ReqResult so its error text reaches
 * onFailure.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.StaticUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;

public abstract class NetManagerShopCreate extends NetCallBack<String> {
    public static final String TAG = NetManagerShopCreate.class.getSimpleName();

    protected String name;

    protected String desc;

    public NetManagerShopCreate(Object context, String shopName,String desc) {
        super(context);
        this.name = shopName;
        this.desc=desc;
    }

    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return null;
    }

    /**
     * 处理请求返回的{@link ReqResult}对象
     *
     * @param respInfo 实际请求返回的对象
     * @param reqResult 解析后的对象
     */
    @Override
    protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {

    }

    public void success(ResponseInfo<String> responseInfo) {
        ShopCreate result;
        Type type = ShopCreate.class;
        Gson gson = StaticUtils.gsonInstance();
        try {
            result = gson.fromJson(responseInfo.result, type);
            // result gets the parsed object whatever its code, so the subclass must check code
            // itself. The Team arrives in the error field.
            result(result);
        } catch (JsonSyntaxException e) {
            type = new TypeToken<ReqResult<Object>>() {}.getType();
            ReqResult<Object> error;
            try {
                error = gson.fromJson(responseInfo.result, type);
                // A missing error becomes a fixed parse-failure message; otherwise its toString()
                // is the message.
                error.msg=error.getError()==null?"解析结果出错":error.getError().toString();
                onFailure(null, error.msg);
            } catch (JsonSyntaxException e1) {
                onFailure(null, "无法解析json");
            }
            e.printStackTrace();
        }

    }

    @Override
    public HttpHandler<String> send() {
        // The body keys are name and description, from NetMshop.createShop.
        return postOnce(NetMshop.createshop, NetMshop.createShop(name,desc));
    }

    protected abstract void result(ShopCreate result);

    /**
     * Reply shape shared by shop creation and by NetAdd2Shop's join: code, a Team under error, and
     * extras carrying a credit count.
     */
    public static class ShopCreate {
        public int code;
        public Team error;
        public Extras extras;
    }

    public static class Extras {
        public int credit;
    }
}
