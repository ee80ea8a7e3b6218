/*
 * Parsed record of one customer update made by a team member; HomeIndex.packCustomers turns it
 * into a home-page row and reads type to pick the verb.
 */
package com.lorsaria.entities.home;

public class CusTrends {

    public static final String TAG = CusTrends.class.getSimpleName();

    public Long uid;

    public Long customerId;

    public String teamName;

    public String position;

    public String updateDate;

    public String customerName;


    public String status;

    public String type;

    public String username;

    public String realName;

    public String icon;

}
