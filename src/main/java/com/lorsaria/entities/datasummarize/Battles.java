/*
 * Holds one team's total and rank together with its id and name.
 */
package com.lorsaria.entities.datasummarize;

public class Battles {

    public static final String TAG = Battles.class.getSimpleName();

    public int total; // 总和
    public int rank; // 排名
    public Long teamId; // 团队id
    public String teamName; // 团队名字

}
