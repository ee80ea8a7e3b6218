/*
 * Tree node for a message category: datas holds child categories of the same type, and checked
 * records selection, starting false.
 */
package com.lorsaria.entities.msg;

import java.util.ArrayList;

public class EnterpriseMsgCategory {
    public static final String TAG = EnterpriseMsgCategory.class.getSimpleName();
    public String name; //分类名称(category),
    public long id; //分类ID,
    public boolean havechildren; //是否包含子分类,
    public ArrayList<EnterpriseMsgCategory> datas;
    public boolean checked = false; // 是否选中
}
