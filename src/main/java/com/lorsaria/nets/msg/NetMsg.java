/*
 * Holds the endpoint URLs and builds the query maps for the personal and enterprise message list
 * requests; NetPersionMsgList and NetEnterpriseMsgList call these builders from their send
 * methods. Each builder leaves out any argument that is unset, so the server receives only the
 * filters that were given.
 */
package com.lorsaria.nets.msg;

import android.text.TextUtils;

import com.lorsaria.App;

import java.util.HashMap;

public class NetMsg {
    public static final String TAG = NetMsg.class.getSimpleName();
    /**
     * 个人消息列表以及信息通知列表获取列表
     */
    public static final String persionMsgList = App.appendApiUrl("api/notice/list");
    /**
     * 获取企业消息列表
     */
    public static final String factoryMsgList = App.appendApiUrl("api/notification/list");

    /**
     * 个人消息列表以及信息通知列表获取列表
     */
    public static HashMap<String, String> persionMsgList(Long stardId, Long lastId, Integer rows) {
        // Each null argument is left out, so with all three null the map is empty.
        HashMap<String, String> result = new HashMap<String, String>();
        if (stardId != null) {
            result.put("stardId", String.valueOf(stardId));
        }
        if (lastId != null) {
            result.put("lastId", String.valueOf(lastId));
        }
        if (rows != null) {
            result.put("rows", String.valueOf(rows));
        }
        return result;
    }

    /**
     * 获取企业消息列表
     */
    public static HashMap<String, String> factoryMsgList(String name, long categoryId, Long stardId, Long lastId,
                                                         Integer rows) {
        HashMap<String, String> result = new HashMap<String, String>();
        // TextUtils.isEmpty is true for both null and empty names, so neither is sent.
        if (!TextUtils.isEmpty(name)) {
            result.put("name", name);
        }
        // Zero and negative ids, including the -1 default of NetEnterpriseMsgList, mean no
        // category filter; for example categoryId 7 adds categoryId=7.
        if (categoryId > 0) {
            result.put("categoryId", String.valueOf(categoryId));
        }
        if (stardId != null) {
            result.put("stardId", String.valueOf(stardId));
        }
        if (lastId != null) {
            result.put("lastId", String.valueOf(lastId));
        }
        if (rows != null) {
            result.put("rows", String.valueOf(rows));
        }
        return result;
    }
}
