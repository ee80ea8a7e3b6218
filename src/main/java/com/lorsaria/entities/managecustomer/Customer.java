/*
 * Holds one customer with its team, status, products and follow-up records as public fields.
 */
package com.lorsaria.entities.managecustomer;

import com.lorsaria.entities.manageshop.Team;

import java.util.ArrayList;

public class Customer {
    public static final String TAG = Customer.class.getSimpleName();

    /**
     * id is a boxed Long, so it stays null until assigned. teamId and statusId are primitives and
     * default to 0.
     */
    public Long id;
    public ArrayList<String> products;
    public String name;
    public String mobile;
    public String address;
    public String shopCn;
    public Team team;
    public ArrayList<Record> records;
    public String stateCn;
    public CusStatus status;
    public long teamId;
    public long statusId;
    public String statusName;

    public String teamName;
    public String createDate;
    public String pinyin;
    public boolean isFirst = false;
    public String productName;
    public boolean removable = false;
    public boolean isNew;
    public float allMoney = 0;
    public String lastDate = null;
}
