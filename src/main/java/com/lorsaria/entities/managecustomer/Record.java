/*
 * Holds one customer record entry: remark, status text, team name, creation date and a nullable
 * id.
 */
package com.lorsaria.entities.managecustomer;

public class Record {

    public static final String TAG = Record.class.getSimpleName();
    public String remark;
    public String teamName;
    public String status;
    public String createDate;
    public Long id;
    public boolean isNew;
}
