/*
 * Integer counters for the customer, notification, task and sign-in sections of the home page.
 */
package com.lorsaria.entities.home;

public class NewsStatistics {

    public static final String TAG = NewsStatistics.class.getSimpleName();

    public int customer;

    public int notification;

    public int task;

    public int sign;
}
