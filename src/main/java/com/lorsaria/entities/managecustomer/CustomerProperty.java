/*
 * Holds one named property of a customer, with the team and customer ids it belongs to.
 */
package com.lorsaria.entities.managecustomer;

public class CustomerProperty {
    public static final String TAG = CustomerProperty.class.getSimpleName();

    public long id;
    public String name;
    public String content;
    public long teamId;
    public String teamName;
    public String createDate;
    public long customerId;
}
