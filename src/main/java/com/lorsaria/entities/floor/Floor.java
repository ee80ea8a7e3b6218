/*
 * Holds one property listing's fields as parsed data and supplies static formatters that turn raw
 * field values into display text. fm and fmHtml take a value's string form, reparse Integer, Float
 * and Double values, and fall back to the no-data text when the number is zero. fmDate passes a
 * date through App.formatDate only when it looks numeric. HomeIndex.packHouse calls fm and fmDate
 * while building home-page rows.
 */
package com.lorsaria.entities.floor;

import android.text.Html;

import com.lorsaria.App;
import com.utils.DigitalUtils;
import com.utils.StaticUtils;
import com.utils.StrUtils;
import com.utils.ValidateUtils;

import java.util.ArrayList;

public class Floor {
    /**
     * Placeholder shown when a field has no data; the formatters below start from the same text as
     * their default result.
     */
    public static String noData = "暂无资料";

    public Double distance;
    public Long id;//楼盘id
    public String decration;//装修
    public String company;//发展商
    public String type;//楼房种类
    public String tel;//联系方式
    public String checkInDate;//入驻时间
    public String region;//所在区域
    public Double price;//平均价格
    public String address;
    public String name;//楼盘名称
    public int houseHold;//户数
    public String openDate;//开盘时间
    public boolean isNew;//是否为新楼

    public String openDateFormat;

    public ArrayList<String> covers;

    public ArrayList<String> unitPics;

    /**
     * Returns the no-data text whenever pattern is empty, whatever date holds. Otherwise, a date
     * that ValidateUtils accepts as digits is formatted with pattern through App.formatDate, and
     * any other date is returned unchanged.
     */
    public static String fmDate(String date, String pattern) {
        String result = "暂无资料";
        if (!StrUtils.isEmpty(pattern)) {
            if (ValidateUtils.isDigit(date)) {// 数字格式的处理
                result = App.formatDate(date, pattern);
            } else {
                result = date;
            }
        }
        return result;
    }

    public static <T> String fm(T t) {
        String result = "暂无资料";
        String tmp = String.valueOf(t);
        if (!StrUtils.isEmpty(tmp)) {
            if (t instanceof Integer) {
                Integer i = DigitalUtils.praseInt(tmp, 0);
                if (i != 0) {
                    result = String.valueOf(i);
                }
            } else if (t instanceof Float) {
                Float f = DigitalUtils.praseFloat(tmp, 0.0f);
                if (f != 0.0f) {
                    result = String.valueOf(f);
                }
            } else if (t instanceof Double) {
                Double d = (double) DigitalUtils.praseFloat(tmp, 0.0f);
                if (d != 0.0) {
                    result = String.valueOf(d);
                }
            } else {
                result = tmp;
            }
        }
        return result;
    }

    /**
     * Uses the same number checks as fm, but renders a nonzero number through the string resource
     * stringid with App.formatHtml. An empty string form yields a grey (#808080) Html span instead
     * of the no-data text.
     */
    public static <T> CharSequence fmHtml(T t,int stringid) {
        CharSequence result = "暂无资料";
        String tmp = String.valueOf(t);
        if (!StrUtils.isEmpty(tmp)) {
            if (t instanceof Integer) {
                Integer i = DigitalUtils.praseInt(tmp, 0);
                if (i != 0) {
                    result = App.formatHtml(stringid,i);
                }
            } else if (t instanceof Float) {
                Float f = DigitalUtils.praseFloat(tmp, 0.0f);
                if (f != 0.0f) {
                    result = App.formatHtml(stringid,f);
                }
            } else if (t instanceof Double) {
                Double d = (double) DigitalUtils.praseFloat(tmp, 0.0f);
                if (d != 0.0) {
                    result = App.formatHtml(stringid,d);
                }
            } else {
                result = tmp;
            }
        } else {
            result = Html.fromHtml(StaticUtils.getClearStrBuilder().append("<font color=\"#808080\" >").append(tmp).append("</font>").toString());
        }
        return result;
    }

}
