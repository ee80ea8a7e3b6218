/*
 * Carries the fields of a token response (access and refresh tokens, type, lifetime, scope), plus
 * a set of uppercase string constants, and has no methods.
 */
package com.lorsaria.entities.login;

public class OauthToken {
    public static final String TAG = OauthToken.class.getSimpleName();

    public static final String cityBattle = "CITY_BATTLE";//城市作战
    public static final String orderBattle = "ORDER_BATTLE";//订单作战
    public static final String moneyBattle = "MONEY_BATTLE";// 回款作战
    public static final String countryBattle = "COUNTRY_BATTLE";// 地县

    public static final String notification = "NOTIFICATION";//工作信息
    public static final String shareCustomer = "SHARE_CUSTOMER";//领取新客户
    public static final String brainsearch = "BRAIN_SEARCH";//智能查询
    public static final String showOrder = "SHOW_ORDER";//区域订单
    public static final String showMoney = "SHOW_MONEY";//回款统计
    /**
     * If this object is filled by field name, these snake_case names must match the incoming keys
     * exactly.
     */
    public String access_token;
    public String token_type;
    public String refresh_token;
    public long expires_in;
    public String scope;
}
