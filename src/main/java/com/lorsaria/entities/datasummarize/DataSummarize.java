/*
 * Holds sales summary data. identityType is compared with the manager and franchise constants, and
 * the comments group fields under each: the enterprise list for one, and battles and city rankings
 * for the other. Rank, period and chart data follow.
 */
package com.lorsaria.entities.datasummarize;

import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * 销售管理的统计
 *
 */
public class DataSummarize {

    public static final String TAG = DataSummarize.class.getSimpleName();

    // ===================== 身份 ===================== //

    public final static String manager = "manager"; // 非农成员
    public final static String franchise = "franchise"; // 商

    public String identityType; // 身份类型

    //非农
    public ArrayList<Enterprises> enterprises; // 非农成员所有的企业信息

    /**
     * tmp and cityRankings start as empty collections; the other lists stay null until assigned.
     */
    public SparseIntArray tmp = new SparseIntArray();

    //商
    public ArrayList<Battles> battles; // 销售战报
    public ArrayList<CityRanking> cityRankings = new ArrayList<>();// 城市排名

    public int rank; // 排名

    public int year;
    public int month;
    public int week;

    public ArrayList<Charts> charts; // 销售总额指数

    /**
     * Pairs a city name with an up flag.
     */
    public static class CityRanking {
        public boolean isUp;
        public String city;
    }

}
