/*
 * One sign-in record with its author, place and coordinates. relations holds the linked people,
 * whose realName values HomeIndex.packSignHistory renders as @ mentions.
 */
package com.lorsaria.entities.home;

import java.util.ArrayList;

public class SignHistory {

    public static final String TAG = SignHistory.class.getSimpleName();
    public Long id;//id

    public Long uid;

    public String createDate;

    public String position;

    public String teamName;

    public String username;

    public String realName;

    public String icon;

    public String address;

    //sign lat
    public Double lat;
    //sign lng
    public Double lng;


    public ArrayList<SignHistoryRelation> relations;

}
