/*
 * Holds one banner list item and classifies a type string as advert or banner.
 */
package com.lorsaria.entities.home.v2;

//产品banner
public class BannerListVo {

    public static final String TAG = BannerListVo.class.getSimpleName();
    public static String advert="advert";
    public static String banner="banner";
    /**
     * These checks match the string literals rather than the static fields, and a null type gives
     * false.
     */
    public static boolean isAdvert(String type){
        return "advert".equals(type);
    }
    public static boolean isBanner(String type){
        return "banner".equals(type);
    }
    public long id;
    public String type;
    public String logo;
}
