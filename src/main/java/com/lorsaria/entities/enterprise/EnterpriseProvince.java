/*
 * Holds a province's id and name with its cities, each holding their own districts.
 */
package com.lorsaria.entities.enterprise;

import java.util.ArrayList;

/**
 * 企业信息中省类信息
 *
 */
public class EnterpriseProvince {

    public static final String TAG = EnterpriseProvince.class.getSimpleName();

    public long id;
    public String name;
    public ArrayList<EnterpriseCity> cities;

}
