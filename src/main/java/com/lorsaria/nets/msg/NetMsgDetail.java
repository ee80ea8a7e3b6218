/*
 * Base for fetching one JXNMessage, where subclasses supply the url and msgId and implement
 * netResult. On a parsed reply, success hands the data to netResult only when the code equals
 * NetCallBack.success; otherwise it shows the server message in a single-button alert. On a
 * transport failure, failure opens an alert with the App.reconnect and App.backup labels and
 * passes this object along.
 */
package com.lorsaria.nets.msg;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.msg.JXNMessage;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 查看信息详情
 */
abstract class NetMsgDetail extends NetCallBack<JXNMessage> {
    public static final String TAG = NetMsgDetail.class.getSimpleName();
    /**
     * 网络请求地址
     */
    public String url;
    //id
    public long msgId;

    public NetMsgDetail(Object controlAttach, String url, long msgId) {
        super(controlAttach);
        this.url = url;
        this.msgId = msgId;
    }

    @Override
    protected TypeToken<ReqResult<JXNMessage>> genTypeToken() {
        return new TypeToken<ReqResult<JXNMessage>>() {
        };
    }

    /**
     * 当访问成功并且状态代码为正确时会调用此方法
     */
    public abstract void netResult(JXNMessage result);

    @Override
    public HttpHandler<String> send() {
        return null;
    }

    @Override
    public void success(ResponseInfo<String> responseInfo, ReqResult<JXNMessage> result) {
        // Only a code equal to NetCallBack.success reaches netResult; any other code shows
        // result.msg with the App.sure button and no listener.
        if (result.code == NetCallBack.success) {
            netResult(result.data);
        } else {
            SigleBtnAlert.attach(context, result.msg, App.sure, null);
        }
    }

    @Override
    public void failure(HttpException error, String msg) {
        Alert.attach(context, "获取信息列表出错，请选择操作方式", App.reconnect, App.backup, this);
    }
}
