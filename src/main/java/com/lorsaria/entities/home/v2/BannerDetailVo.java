/*
 * Plain data holder for one banner's details, with public fields and no logic.
 */
package com.lorsaria.entities.home.v2;

//产品banner
public class BannerDetailVo {

    public static final String TAG = BannerDetailVo.class.getSimpleName();
    public long id;
    public String title;
    public String updateDate;
    public String type;
    public String content;
    public String logo;
}
