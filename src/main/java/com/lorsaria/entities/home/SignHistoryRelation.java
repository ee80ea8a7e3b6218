/*
 * A person linked to a sign-in; HomeIndex.packSignHistory reads only realName from it.
 */
package com.lorsaria.entities.home;

public class SignHistoryRelation {

    public static final String TAG = SignHistoryRelation.class.getSimpleName();

    public Long uid;

    public String createDate;

    public String position;

    public String teamName;

    public String username;

    public String realName;
}
