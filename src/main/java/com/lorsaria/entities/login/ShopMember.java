package com.lorsaria.entities.login;

/**
 * Holds one shop member's identity and position, plus a selection flag, isChecked, that starts
 * false.
 */
public class ShopMember {
    public static final String TAG = ShopMember.class.getSimpleName();

    public int id;
    public String username;
    public String position;
    public String type;
    public boolean isChecked = false;
    public int positionId;
    public String imgPath;
    public String realName;
    public String relationId;
}
