/*
 * Fetches the personal message list, whose reply can be a bare JSON array instead of the ReqResult
 * envelope. send builds the GET from NetMsg.persionMsgList and the refresh flag. The overridden
 * one-argument success parses the raw body itself and forwards a ReqResult to the two-argument
 * success, or calls onFailure when neither shape parses.
 */
package com.lorsaria.nets.msg;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.msg.JXNMessage;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.StaticUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 个人信息列表获取
 */
public abstract class NetPersionMsgList extends NetCallBack<ArrayList<JXNMessage>> {

    public static final String TAG = NetPersionMsgList.class.getSimpleName();

    public String url = App.appendApiUrl("api/notice/list");

    public Long stardId;
    public Long lastId;
    public Integer rows;
    protected boolean refresh=false;

    public NetPersionMsgList(Object controlAttach, Long stardId, Long lastId, Integer rows, boolean refresh) {
        super(controlAttach);
        this.stardId = stardId;
        this.lastId = lastId;
        this.rows = rows;
        this.refresh=refresh;
    }

    @Override
    public void success(ResponseInfo<String> responseInfo) {
        Type type = new TypeToken<ArrayList<JXNMessage>>() {
        }.getType();
        Gson gson = StaticUtils.gsonInstance();
        /* 解析成功，解析不成功的情况下可能是要解析成非集合，也即很有可能是要解析ReqResult<T>*/
        try {
            // A bare array parses directly and is wrapped with code NetCallBack.success, so
            // downstream handling treats it as a normal successful reply.
            ArrayList<JXNMessage> mesList = gson.fromJson(responseInfo.result, type);
            ReqResult<ArrayList<JXNMessage>> result = new ReqResult<>();
            result.code = NetCallBack.success;
            result.data = mesList;
            success(responseInfo, result);
        } catch (JsonSyntaxException e) {
            ReqResult<ArrayList<JXNMessage>> result = new ReqResult<ArrayList<JXNMessage>>();
            // The body was not an array, so it is read as an envelope with untyped data only to
            // recover the code and the error text; data stays null in the forwarded result.
            type = new TypeToken<ReqResult<Object>>() {
            }.getType();
            try {
                ReqResult<Object> envelope = gson.fromJson(responseInfo.result, type);
                // If the envelope carries no error, a fixed parse-error message is used instead.
                result.msg = envelope.getError() == null ? "解析结果出错" : envelope.getError().toString();
                result.code = envelope.code;
                success(responseInfo, result);
            } catch (JsonSyntaxException e1) {
                // 不能解析
                onFailure(null, "无法解析json");
            }
            e.printStackTrace();
        }
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<JXNMessage>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<JXNMessage>>>() {
        };
    }


    @Override
    public HttpHandler<String> send() {
        return get(url, NetMsg.persionMsgList(stardId, lastId, rows), expiry(refresh));
    }
}
