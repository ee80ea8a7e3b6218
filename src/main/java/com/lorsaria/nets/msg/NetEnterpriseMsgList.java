/*
 * Fetches one page of enterprise messages. The constructor stores the filter and paging values,
 * and send turns them into query parameters through NetMsg.factoryMsgList and issues the GET.
 * genTypeToken types the reply as a ReqResult holding an ArrayList of EnterpriseMsg.
 */
package com.lorsaria.nets.msg;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.msg.EnterpriseMsg;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

/**
 * 企业消息列表
 */
public abstract class NetEnterpriseMsgList extends NetCallBack<ArrayList<EnterpriseMsg>> {
    public static final String TAG = NetEnterpriseMsgList.class.getSimpleName();
    public String url = App.appendApiUrl("api/notification/list");
    public String name = null;
    /**
     * 消息分类ID
     */
    public long categoryId = -1L;
    public Long stardId;
    public Long lastId;
    public Integer rows;
    protected boolean refresh = false;

    public NetEnterpriseMsgList(Object controlAttach, String name, Long categoryId, Long stardId,
                                Long lastId, Integer rows, boolean refresh) {
        super(controlAttach);
        this.name = name;
        // A null categoryId keeps the default -1, which factoryMsgList drops because it only sends
        // ids above zero, so the request carries no category filter.
        if (categoryId != null) {
            this.categoryId = categoryId;
        }
        this.stardId = stardId;
        this.lastId = lastId;
        this.rows = rows;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<EnterpriseMsg>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<EnterpriseMsg>>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        // The refresh flag chosen at construction is handed to expiry to pick the expiry for this
        // GET.
        return get(url, NetMsg.factoryMsgList(name, categoryId, stardId, lastId, rows), expiry(refresh));
    }
}
