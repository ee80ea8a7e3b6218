/*
 * Holds a city name and tag plus two flags that start false.
 */
package com.lorsaria.entities;

public class City {

    public static final String TAG = City.class.getSimpleName();

    public String tag;
    public String name;

    public boolean isTagFirst = false;
    public boolean isChecked = false;

}
