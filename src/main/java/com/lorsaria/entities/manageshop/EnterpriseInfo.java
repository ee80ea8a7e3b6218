/*
 * Holds enterprise account details. id and credit are boxed, so they stay null until set.
 */
package com.lorsaria.entities.manageshop;

public class EnterpriseInfo {
    public static final String TAG = EnterpriseInfo.class.getSimpleName();

    public Long id;
    public boolean enterprise;
    public String username;
    public String createDate;
    public String qrcode;
    public String realName;
    public boolean isNew;
    public Double credit;
    public String status;
}
