/*
 * Represents one customer status option and turns a status list into picker data. dispatch fills a
 * caller-owned SparseArrayCompat and label list, optionally putting first the shared quanbu entry,
 * which quanbu() creates once and then reuses.
 */
package com.lorsaria.entities.managecustomer;

import android.support.v4.util.SparseArrayCompat;

import com.lorsaria.entities.manageshop.Team;

import java.util.ArrayList;

public class CusStatus {
    public static final String TAG = CusStatus.class.getSimpleName();

    public String value;

    public String type;
    public Long id = -1L;
    private static CusStatus quanbu;
    public String name;

    public String note;
    public String time;
    public String date;
    public String stateCn;
    public boolean isNew;
    public Team team;

    public static CusStatus quanbu() {
        if (quanbu == null) {
            quanbu = new CusStatus();
            // A null id sets quanbu apart from real statuses, whose id defaults to -1.
            quanbu.id = null;
            quanbu.value = "状态不限";
        }
        return quanbu;

    }

    /**
     * 标记是否在列表中，如果不在则添加已标记
     *
     * @param isAddQuanBu 是否添加全部
     * @param src         数据源
     * @param out         拷贝到该集合
     * @param values      状态值集合
     */
    public static void dispatch(boolean isAddQuanBu, ArrayList<CusStatus> src, SparseArrayCompat<CusStatus> out
            , ArrayList<String> values) {
        // Both outputs are cleared first, so entries from an earlier call never remain.
        if (out != null) out.clear();
        if (values != null) values.clear();
        if (isAddQuanBu) {
            CusStatus quanbu = quanbu();
            // contains uses equals, which CusStatus does not override, so only the same quanbu
            // instance counts as already present.
            if (src == null || !src.contains(quanbu)) {
                if (out != null) out.put(0, quanbu);
                if (values != null) values.add(quanbu.value);
            }
        }
        if (src != null)
            for (CusStatus item : src)
                if (item != null) {
                    // Keys follow insertion order. With quanbu at 0, the src items get 1, 2 and so
                    // on; without it, they start at 0.
                    if (out != null) out.put(out.size(), item);
                    if (values != null) values.add(item.value);
                }
    }
}
