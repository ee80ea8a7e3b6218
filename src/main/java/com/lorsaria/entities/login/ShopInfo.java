/*
 * Describes a shop the user is linked to, with its members and QR code fields, and maps a relation
 * type string to a display label.
 */
package com.lorsaria.entities.login;

import java.util.ArrayList;

public class ShopInfo {
    public static final String TAG = ShopInfo.class.getSimpleName();
    public static final String MANAGE = "我管理的门店";
    private static final String CREATE = "我创建的门店";
    public static final String ADD = "我加入的门店";
    public int relationId;
    public int positionId;
    public int teamId;
    public String type;
    public String position;
    public int totalMember;
    public ArrayList<ShopMember> members;
    public String qrcodeUrl;
    public String qrocde;
    public String teamName;

    /**
     * Starts from ADD, so null or any value other than exactly creater or manager yields ADD.
     * CREATE is private and can only be reached through this method.
     */
    public static String shopType(String type) {
        String value = ADD;
        if ("creater".equals(type)) {
            value = CREATE;
        } else if ("manager".equals(type)) {
            value = MANAGE;
        }
        return value;
    }

}
