/*
 * Holds one team's id and name together with its enterprise's id and name.
 */
package com.lorsaria.entities.datasummarize;

/**
 * 企业类信息
 *
 */
public class  Enterprises {

    public static final String TAG = Enterprises.class.getSimpleName();

    public long teamId; // 团队id
    public String teamName; // 团队名字
    public long enterpriseId; // 产权公司ID
    public String enterprise; // 产权公司名字

}
