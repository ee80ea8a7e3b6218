/*
 * Holds one chart point: a date string and its total count.
 */
package com.lorsaria.entities.datasummarize;

/**
 * 图表信息
 *
 */
public class Charts {

    public static final String TAG = Charts.class.getSimpleName();

    /**
     * 日期
     */
    public String date;

    /**
     * 图表总数
     */
    public int total;

}
