/*
 * Holds the home page's four data lists and flattens them into JSON row objects for display.
 * packHomeIndexVo runs one packer per list: houses, customer updates, sign-ins and tasks. Each
 * packer emits one JSONObject per item, holding an id key plus text fields, and the driver stores
 * each non-empty result in the output map under that list's type key. appendPositionAndTeam is
 * shared by the customer and sign-in packers.
 */
package com.lorsaria.entities.home;

import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.utils.ArraysUtils;
import com.utils.StaticUtils;
import com.utils.StrUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeIndex {
    public static final String TAG = HomeIndex.class.getSimpleName();
    public ArrayList<Floor> house;
    public ArrayList<CusTrends> customer;
    public ArrayList<SignHistory> sign;
    public ArrayList<TaskNotice> task;

    public static final String FLOOR_ID = "floorid";
    public static final String CUSTOMER_ID = "customerid";
    public static final String SIGN_ID = "signid";
    public static final String TASK_ID = "taskid";

    /**
     * 首页数据打包为数据信息
     *
     * @param homeIndexVo 首页vo
     * @param out         输出，键为条目类型：0 客户，1 楼盘，3 任务，4 签到
     */
    public static void packHomeIndexVo(HomeIndex homeIndexVo, SparseArrayCompat<ArrayList<JSONObject>> out) {
        // A null homeIndexVo leaves out untouched; an empty list puts nothing, so any entry out
        // already held for that key stays as it was.
        if (homeIndexVo != null) {
            ArrayList<JSONObject> cache = packHouse(homeIndexVo.house);
            if (cache.size() > 0) out.put(1, cache);

            cache = packCustomers(homeIndexVo.customer);
            if (cache.size() > 0) out.put(0, cache);

            cache = packSignHistory(homeIndexVo.sign);
            if (cache.size() > 0) out.put(4, cache);

            cache = packTasks(homeIndexVo.task);
            if (cache.size() > 0) out.put(3, cache);
        }
    }

    /**
     * Returns an empty list for a null or empty input. A JSONException on one floor drops only
     * that floor's row, and the loop goes on with the rest.
     */
    public static ArrayList<JSONObject> packHouse(ArrayList<Floor> floors) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (floors != null && floors.size() > 0) {
            for (Floor floor : floors) {
                JSONObject json = new JSONObject();
                // With org.json, putting a null value removes the key, so a floor without an id
                // yields a row with no floorid.
                try {
                    //id
                    json.put(FLOOR_ID, floor.id);
                    // text 1
                    json.put("text1", Floor.fm(floor.name));
                    // text2
                    if (floor.houseHold <= 0) {
                        // A household count of zero or less shows the no-data text in the same
                        // households template.
                        json.put("text2", App.format(R.string.households_fm, Floor.noData));
                    } else {
                        json.put("text2", App.format(R.string.households_fm, floor.houseHold));
                    }
                    // text3
                    if ((floor.price == null || floor.price <= 0)) {
                        json.put("text3", App.format(R.string.average_price_fm_1, Floor.noData));
                    } else {
                        // A positive price is truncated to int for this template, e.g. 12345.9
                        // shows as 12345; a null or non-positive price uses the no-data template
                        // instead.
                        json.put("text3", App.format(R.string.average_price_hfm, floor.price.intValue()));
                    }
                    // text4
                    String checkInDate = Floor.fmDate(floor.checkInDate, "yyyy-MM-dd");
                    // checkInDate goes through Floor.fmDate with yyyy-MM-dd, so a non-numeric date
                    // is shown as stored.
                    json.put("text4", App.format(R.string.checkin_time_fm, checkInDate));

                    // text5 is set only when a non-empty cover exists, and App.appendResUrl turns
                    // it into a full resource address; rows without a cover carry no text5 key.
                    String icon = ArraysUtils.getFirstNotNull(floor.covers);
                    if (!StrUtils.isEmpty(icon)) {
                        json.put("text5", App.appendResUrl(icon));
                    }
                    result.add(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Uses the same empty-input and per-item exception handling as packHouse; text5 always holds
     * the team string, which may be empty.
     */
    public static ArrayList<JSONObject> packCustomers(ArrayList<CusTrends> trends) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (trends != null && trends.size() > 0) {
            for (CusTrends ct : trends) {
                JSONObject json = new JSONObject();
                try {
                    //id
                    json.put(CUSTOMER_ID, ct.customerId);
                    String team = appendPositionAndTeam(ct.teamName, ct.position);
                    //text1  name
                    json.put("text1", ct.realName);
                    //时间
                    json.put("text2", App.fmTimeOrDatetime(ct.updateDate));
                    // Only type "create" gives the created verb; any other type, null included,
                    // reads as updated.
                    json.put("text3", App.format(R.string.cus_trends_desc_hfm, "create".equals(ct.type) ? "创建" : "更新", ct.customerName, ct.status));
                    // The icon is copied as given, not passed through App.appendResUrl, and only
                    // when it is non-empty.
                    if (!StrUtils.isEmpty(ct.icon))
                        json.put("text4", ct.icon);
                    json.put("text5", team);
                    result.add(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * text0 keeps the raw relationStatus and text1 holds its label from
     * TaskPack.RelationStatus.find. text3 is the creation time, and text4 is the span from
     * creation to deadline, with both ends formatted MM-dd HH:mm.
     */
    public static ArrayList<JSONObject> packTasks(ArrayList<TaskNotice> taskNotice) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (taskNotice != null && taskNotice.size() > 0) {
            for (TaskNotice task : taskNotice) {
                JSONObject json = new JSONObject();
                try {
                    json.put(TASK_ID, task.id);
                    json.put("text0", task.relationStatus);
                    json.put("text1", TaskPack.RelationStatus.find(task.relationStatus).valueCn());
                    json.put("text2", task.taskName);
                    json.put("text3", App.fmTimeOrDatetime(task.createDate));
                    String startTime = App.formatDate(task.createDate, "MM-dd HH:mm");
                    String endTime = App.formatDate(task.deadline, "MM-dd HH:mm");
                    json.put("text4", App.format(R.string.task_notice_desc_hfm, startTime, endTime));
                    result.add(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sign-in rows carry no text0; text2 is the position and team, and text5 is the icon as given.
     */
    public static ArrayList<JSONObject> packSignHistory(ArrayList<SignHistory> signHistory) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (signHistory != null && signHistory.size() > 0) {
            for (SignHistory sign : signHistory) {
                JSONObject json = new JSONObject();
                try {
                    json.put(SIGN_ID, sign.id);
                    json.put("text1", sign.realName);
                    json.put("text2", appendPositionAndTeam(sign.teamName, sign.position));
                    json.put("text3", App.fmTimeOrDatetime(sign.createDate));
                    StringBuilder sb = StaticUtils.getClearStrBuilder();
                    // Relation names get an @ prefix and are joined by a full-width comma, e.g.
                    // two relations A and B give @A，@B. The separator is added only once the
                    // builder already holds text.
                    for (SignHistoryRelation relation : sign.relations) {
                        if (sb.length() > 0) sb.append("，");
                        sb.append("@").append(relation.realName);
                    }
                    json.put("text4", App.format(R.string.signed_history_desc_hfm, sign.address, sb.toString()));
                    json.put("text5", sign.icon);
                    result.add(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Joins position then team with a space, e.g. teamName Sales and position Manager give
     * "Manager Sales". With only one present it returns that one, and with neither it returns an
     * empty string.
     */
    public static String appendPositionAndTeam(final String teamName, final String position) {
        StringBuilder sb = StaticUtils.getClearStrBuilder();
        if (!TextUtils.isEmpty(teamName) && !TextUtils.isEmpty(position)) {
            sb.append(position).append(" ").append(teamName);
        } else if (!TextUtils.isEmpty(teamName)) {
            sb.append(teamName);
        } else if (!TextUtils.isEmpty(position)) {
            sb.append(position);
        }
        return sb.toString();
    }
}
