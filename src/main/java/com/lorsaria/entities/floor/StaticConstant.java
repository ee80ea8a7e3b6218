/*
 * Supplies the fixed option lists for the property filter menus: building type, price band, month
 * range and year. Each call builds a new list, so changing a returned list does not affect later
 * calls. The first entry of every list is the unrestricted option.
 */
package com.lorsaria.entities.floor;

import java.util.ArrayList;

public class StaticConstant {

    public static final String TAG = StaticConstant.class.getSimpleName();

    /**
     * 楼盘类型
     *
     * @return
     */
    public static ArrayList<String> floorType() {
        ArrayList<String> floorType = new ArrayList<String>();
        floorType.add("不限");
        floorType.add("住宅");
        floorType.add("别墅");
        floorType.add("经济适用房");
        floorType.add("商铺");
        floorType.add("写字楼");
        return floorType;
    }

    /**
     * 楼盘价格
     *
     * @return
     */
    public static ArrayList<DistanceVo> floorPrice() {
        // Each DistanceVo carries a label plus a lower and an upper number, with null where the
        // band has no bound. For example, the under-5000 band has only an upper value of 5000, and
        // the unrestricted entry has neither.
        ArrayList<DistanceVo> result = new ArrayList<>();
        DistanceVo item = new DistanceVo("不限", null, null);
        result.add(item);
        item = new DistanceVo("5000以下", null, 5000.0);
        result.add(item);
        item = new DistanceVo("5000-7000", 5000.0, 7000.0);
        result.add(item);
        item = new DistanceVo("7000-10000", 7000.0, 10000.0);
        result.add(item);
        item = new DistanceVo("10000-15000", 10000.0, 15000.0);
        result.add(item);
        item = new DistanceVo("15000-30000", 15000.0, 30000.0);
        result.add(item);
        item = new DistanceVo("30000以上", 30000.0, null);
        result.add(item);
        return result;
    }

    /**
     * 月份
     *
     * @return
     */
    public static ArrayList<DistanceVo> monthType() {
        // Months are grouped into quarters, and each label's two ends match its numbers, e.g. 4-6
        // carries 4.0 and 6.0.
        ArrayList<DistanceVo> result = new ArrayList<DistanceVo>();
        DistanceVo item = new DistanceVo("不限", null, null);
        result.add(item);
        item = new DistanceVo("1-3月", 1.0, 3.0);
        result.add(item);
        item = new DistanceVo("4-6月", 4.0, 6.0);
        result.add(item);
        item = new DistanceVo("7-9月", 7.0, 9.0);
        result.add(item);
        item = new DistanceVo("10-12月", 10.0, 12.0);
        result.add(item);
        return result;
    }

    /**
     * 年
     *
     * @return
     */
    public static ArrayList<String> yearType() {
        ArrayList<String> result = new ArrayList<String>();
        result.add("不限");
        result.add("2014");
        result.add("2015");
        result.add("2016");
        result.add("2017");
        return result;
    }

}
