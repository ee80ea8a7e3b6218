/*
 * Holds a city's id and name with its list of districts, null until assigned.
 */
package com.lorsaria.entities.enterprise;

import java.util.ArrayList;

/**
 * 企业信息中的城市类信息
 *
 */
public class EnterpriseCity {

    public static final String TAG = EnterpriseCity.class.getSimpleName();

    public long id;
    public String name;
    public ArrayList<EnterpriseDistrict> countys;
}
