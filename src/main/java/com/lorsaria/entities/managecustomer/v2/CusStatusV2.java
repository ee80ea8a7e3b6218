/*
 * Holds one customer status entry, together with its customer, user and team fields.
 */
package com.lorsaria.entities.managecustomer.v2;

public class CusStatusV2 {
    public static final String TAG = CusStatusV2.class.getSimpleName();

    public String status;
    public String uid;
    /**
     * customerId and id both start at -1, so -1 means the value was never set.
     */
    public long customerId=-1;
    public String customerName;
    public boolean isNew;
    public String updateDate;
    public String statusIcon;
    public String type;
    public long id=-1;
    public String realName;
    public String username;
    public String position;
    public String teamName;

}
