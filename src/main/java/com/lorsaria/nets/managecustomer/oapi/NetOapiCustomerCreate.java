/*
 * Creates a customer by posting a caller-built parameter map to the v2 create endpoint. It parses
 * the reply itself instead of using the base class's typed path. The raw-response success() turns
 * the body into ReqResults and passes it to result(). The typed success() is made final and empty,
 * so result() is the only place subclasses see the reply.
 */
package com.lorsaria.nets.managecustomer.oapi;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.dia.Alert;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.StaticUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;
import java.util.HashMap;

public abstract class NetOapiCustomerCreate extends NetCallBack<String> {

    public static final String TAG = NetOapiCustomerCreate.class.getSimpleName();

    /**
     * Supplied whole by the caller, for example filled with NetCustomer.createCustomer.
     */
    private HashMap<String, String> param;
    protected final String url = App.appendApiUrl("api/v2/customer/create");

    public NetOapiCustomerCreate(Object context, HashMap<String, String> param) {
        super(context);
        this.param = param;
    }

    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {
        };
    }

    @Override
    public void success(ResponseInfo<String> responseInfo) {
        Gson gson = StaticUtils.gsonInstance();
        try {

            // No check of code or error is made here, so result() receives failed creations as
            // well and must check code itself.
            ReqResults result = gson.fromJson(responseInfo.result, ReqResults.class);
            result(result);
            // onFinish(false) is called after result() returns, on the parse-success path.
            onFinish(false);
        } catch (JsonSyntaxException e) {
            // A body that does not fit ReqResults is parsed again as a generic ReqResult only to
            // pull out its error text.
            Type type = new TypeToken<ReqResult<Object>>() {
            }.getType();
            ReqResult<Object> error = null;
            try {
                error = gson.fromJson(responseInfo.result, type);
            } catch (JsonSyntaxException ignored) {
            }
            // The error text is used when the fallback parse worked and carries one. Otherwise the
            // fixed JSON-error message is shown.
            String msg = error == null || error.getError() == null ? "json解析错误" : String.valueOf(error.getError());
            if (error != null) {
                error.msg = msg;
            }
            // Passes this object to the alert together with App.reconnect and a cancel label.
            // onFinish(true) then marks the parse-failure path.
            Alert.attach(context, msg, App.reconnect, "取消", this);
            e.printStackTrace();
            onFinish(true);
        }
    }

    @Override
    protected final void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
    }

    public abstract void result(ReqResults reqResults);


    @Override
    public HttpHandler<String> send() {
        // Sends the constructor's map unchanged.
        return postOnce(url, param, 0);
    }

    /**
     * The shape the create reply is parsed into; extras holds the returned ids.
     */
    public static class ReqResults {
        public String error;
        public int code;
        public OapiExtras extras;
    }

    public static class OapiExtras {
        public long id;
        public long tid;
    }
}
