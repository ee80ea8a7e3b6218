/*
 * Holds the shop-management endpoint URLs and the builders that turn arguments into the string
 * maps sent as request parameters. Each request class pairs one URL constant with the builder of
 * the same name, as in post(NetMshop.addMember, NetMshop.addMember(...)). Builders return a new
 * map on each call. Ids pass through String.valueOf, so a null Long becomes "null".
 */
package com.lorsaria.nets.manageshop;

import android.text.TextUtils;

import com.lorsaria.App;
import com.lorsaria.entities.manageshop.Manager;
import com.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NetMshop {

    public static final String TAG = NetMshop.class.getSimpleName();

    /**
     * Each URL is built once, when the class loads, from App.appendApiUrl.
     */
    public static final String myshops = App.appendApiUrl("api/team/list");

    public static final String createshop = App.appendApiUrl("api/team/create");

    public static final String add2shop = App.appendApiUrl("api/team/join");

    public static final String shopDetail = App.appendApiUrl("api/team/view/v2");

    public static final String memberList = App.appendApiUrl("api/team/member/list");

    public static final String addMember = App.appendApiUrl("api/team/member/add");

    public static final String positionsList = App.appendApiUrl("api/team/position/list/v2");

    public static final String myPosition = App.appendApiUrl("api/team/update");

    public static final String managerList = App.appendApiUrl("api/team/manager/list");

    public static final String postNewManagers = App.appendApiUrl("api/team/manager/add");

    public static final String searchEnterprise = App.appendApiUrl("api/enterprise/search");

    public static final String identifyEnterprise = App.appendApiUrl("api/enterprise/authz");

    /**
     * This endpoint takes no parameters, so the map is empty.
     */
    public static HashMap<String, String> myshops() {
        return new HashMap<>();
    }

    public static HashMap<String, String> createShop(String name,String desc) {
        HashMap<String, String> result = new HashMap<>();
        result.put("name", name);
        result.put("description", desc);
        return result;
    }

    public static HashMap<String, String> add2shop(String qrcode) {
        HashMap<String, String> result = new HashMap<>();
        result.put("qrcode", qrcode);
        return result;
    }

    public static HashMap<String, String> shopDetail(Long id) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(id));
        return result;
    }

    /**
     * The team id goes under the key id here, while positionsList and myPosition use the key
     * teamId.
     */
    public static HashMap<String, String> memberList(Long teamId) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(teamId));
        return result;
    }

    public static HashMap<String, String> addMember(Long teamId, String mobile) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(teamId));
        result.put("mobile", mobile);
        return result;
    }

    public static HashMap<String, String> positionsList(Long teamId) {
        HashMap<String, String> result = new HashMap<>();
        result.put("teamId", String.valueOf(teamId));
        return result;
    }

    /**
     * Sends both teamId and positionId to the myPosition endpoint.
     */
    public static HashMap<String, String> myPosition(Long teamId, Long positionId) {
        HashMap<String, String> result = new HashMap<>();
        result.put("teamId", String.valueOf(teamId));
        result.put("positionId", String.valueOf(positionId));
        return result;
    }

    public static HashMap<String, String> managerList(Long teamId) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(teamId));
        return result;
    }

    /**
     * Turns the managers into one comma-joined id list. Entries that are null or have no user are
     * skipped; for example, user ids 3, a null user and 8 give ids "3,8". An empty list gives "".
     */
    public static HashMap<String, String> postNewManagers(Long teamId, ArrayList<Manager> managers) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(teamId));
        // The comma logic below relies on this builder starting empty.
        StringBuilder sb = StaticUtils.getClearStrBuilder();
        for (Manager m : managers) {
            if (m != null && m.user != null) {
                // A comma goes before every id after the first, so there is no trailing separator.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(m.user.id);
            }
        }
        result.put("ids", sb.toString());
        return result;
    }

    /**
     * 根据二维码搜索企业
     * @see com.lorsaria.nets.manageshop.NetMshop#searchEnterprise
     * @param qrcode 二维码字符串
     * @return map对象
     */
    public static HashMap<String, String> searchEnterprise(String qrcode) {
        HashMap<String, String> result = new HashMap<>();
        result.put("qrcode", qrcode);
        return result;
    }

    /**
     * 企业实名认证
     * @see com.lorsaria.nets.manageshop.NetMshop#identifyEnterprise
     * @param qrcode 二维码字符串
     * @param realName 名称
     * @param province 省份
     * @param city 地级市
     * @param district 区/县
     * @param teamId 团队id
     * @return map对象
     */
    public static HashMap<String, String> identifyEnterprise(String qrcode, String realName, String province, String city, String district, Long teamId) {
        HashMap<String, String> result = new HashMap<>();
        result.put("qrcode", qrcode);
        result.put("realName", realName);
        result.put("teamId", String.valueOf(teamId));
        result.put("province", province);
        // City and district are optional: null or empty values are left out. District is sent
        // under the key county, while province is always put.
        if (!TextUtils.isEmpty(city)) {
            result.put("city", city);
        }
        if (!TextUtils.isEmpty(district)) {
            result.put("county", district);
        }
        return result;
    }
}
