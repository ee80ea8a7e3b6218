/*
 * Holds the task endpoint URLs as constants, with a static builder for each matching parameter
 * map. Request classes such as NetTaskList and NetTaskDetail pair a URL constant with the builder
 * of the same name when calling get(). Each builder returns a fresh HashMap of string values.
 */
package com.lorsaria.nets.managetask;

import android.text.TextUtils;

import com.lorsaria.App;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.managetask.TaskPack;
import com.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务相关接口的URL与参数
 */
public class NetTask {
    public static final String TAG = NetTask.class.getSimpleName();
    public static final String taskList = App.appendApiUrl("api/task/list");
    public static final String taskDetail = App.appendApiUrl("api/task/view");
    public static final String addTask = App.appendApiUrl("api/task/create/v2");
    public static final String updateStatus = App.appendApiUrl("api/task/status/change");
    public static final String finishTask = App.appendApiUrl("api/task/finish/task");
    public static final String removeTask = App.appendApiUrl("api/task/remove");


    /**
     * status is always included, even when null. startId, lastId and rows are added only when
     * non-null, so taskList(s, null, 42L, 20) yields status=s, lastId=42 and rows=20 with no
     * startId key.
     */
    public static HashMap<String, String> taskList(String status, Long startId, Long lastId, Integer rows) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("status", status);
        if (startId != null)
            param.put("startId", String.valueOf(startId));
        if (lastId != null)
            param.put("lastId", String.valueOf(lastId));
        if (rows != null)
            param.put("rows", String.valueOf(rows));
        return param;
    }


    public static HashMap<String, String> taskDetail(long taskpackId,final String taskpackStatus) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(taskpackId));

        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the status key
        // out.
        if (!TextUtils.isEmpty(taskpackStatus)) {
            param.put("status", taskpackStatus);
        }
        return param;
    }


    public static HashMap<String, String> addTask(String name, String description, String deadline,
                                                  String reward, ArrayList<Member> members) {
        HashMap<String, String> param = new HashMap<String, String>();
        if (members != null) {
            // count advances only for non-null members, which keeps the indexes gapless. For
            // example, members [A, null, B] produce targets[0].uid/tid from A and
            // targets[1].uid/tid from B.
            int count = 0;
            for (Member item : members) {
                if (item != null) {
                    param.put(StaticUtils.getClearStrBuilder().append("targets[").append(count).append("].uid").toString()
                            , String.valueOf(item.userId));
                    param.put(StaticUtils.getClearStrBuilder().append("targets[").append(count).append("].tid").toString()
                            , String.valueOf(item.teamId));
                    count++;
                }
            }
        }
        param.put("name", name);
        param.put("description", description);
        param.put("deadline", deadline);
        param.put("reward", reward);
        return param;
    }

    /**
     * status must not be null, since value() is called on it.
     */
    public static HashMap<String, String> updateStatus(long taskId, TaskPack.RelationStatus status) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(taskId));
        param.put("status", status.value());
        return param;
    }


    /**
     * Builds the same id and status pair as updateStatus; the two differ only in the URL the
     * caller pairs them with.
     */
    public static HashMap<String, String> finishTask(long taskId, TaskPack.RelationStatus status) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(taskId));
        param.put("status", status.value());
        return param;
    }


    public static HashMap<String, String> removeTask(long taskId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(taskId));
        // The status is fixed to the expired relation value, so a removal is expressed as that
        // status rather than as a separate flag.
        param.put("status", TaskPack.RelationStatus.expired.value());
        return param;
    }
}
