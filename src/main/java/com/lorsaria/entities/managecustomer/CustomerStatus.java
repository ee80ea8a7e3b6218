/*
 * Holds a customer status as an id and a name, with no logic.
 */
package com.lorsaria.entities.managecustomer;

public class CustomerStatus {
    public static final String TAG = CustomerStatus.class.getSimpleName();

    public long id;
    public String name;
}
