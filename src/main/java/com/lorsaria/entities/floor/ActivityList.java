/*
 * Plain data holder for one activity entry: cover image, title, link, count and a flag.
 */
package com.lorsaria.entities.floor;

public class ActivityList {

    public static final String TAG = ActivityList.class.getSimpleName();


    public String cover;
    public String title;
    public String url;
    public Integer count;

    public boolean flag;
}
