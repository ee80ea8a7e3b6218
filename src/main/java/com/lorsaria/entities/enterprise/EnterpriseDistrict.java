/*
 * Holds a district's id and name, the leaf of the hierarchy.
 */
package com.lorsaria.entities.enterprise;

/**
 * 企业信息中区县类信息
 *
 */
public class EnterpriseDistrict {

    public static final String TAG = EnterpriseDistrict.class.getSimpleName();

    public long id;
    public String name;

}
