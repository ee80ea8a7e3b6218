/*
 * Holds the customer and status endpoint URLs and the static helpers that build their form
 * parameters. Query helpers return a new map. Create and update helpers write into a map the
 * caller owns, so several helpers can fill one request. Optional values are mostly left out when
 * null or empty. Because createCustomer and the *AddProduct helpers all write the "products" key,
 * whichever of them runs last decides what is sent.
 */
package com.lorsaria.nets.managecustomer;

import android.text.TextUtils;

import com.lorsaria.App;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户相关请求
 */
public class NetCustomer {

    public static final String TAG = NetCustomer.class.getSimpleName();


    /**
     * 客户列表
     */
    public static final String customerList = App.appendApiUrl("api/customer/list");
    public static final String createCustomer = App.appendApiUrl("api/customer/create");
    public static final String updateCustomer = App.appendApiUrl("api/customer/update");
    public static final String customerDetail = App.appendApiUrl("api/customer/view");
    /**
     * 客户状态更新
     */
    public static final String updateCustomerStatusV2 = App.appendApiUrl("api/v2/customer/update/status");
    /**
     * 客户状态列表
     */
    public static final String statusList = App.appendApiUrl("api/team/status/list");
    public static final String allStatusList = App.appendApiUrl("api/team/allStatus/list");
    public static final String createStatus = App.appendApiUrl("api/team/status/create");
    public static final String updateStatus = App.appendApiUrl("api/team/status/update");
    public static final String deleteStatus = App.appendApiUrl("api/team/status/remove");

    public NetCustomer() {
    }

    /**
     * 客户列表
     *
     * @param status 状态, 不传则不加此参数
     * @param teamId 团队id, 不传则不加此参数
     */

    public static HashMap<String, String> customerList(String status, Long teamId) {
        // Without either argument the map is empty and the list comes back unfiltered.
        HashMap<String, String> result = new HashMap<>();
        if (status != null) {
            result.put("status", status);
        }
        if (teamId != null) {
            result.put("teamId", String.valueOf(teamId));
        }
        return result;
    }

    /**
     * Writes into param in place. name and mobile are put as given, even when null. teamId is
     * always sent. statusId is sent only when it is non-null.
     */
    public static void createCustomer(HashMap<String, String> param, String name, String mobile, String address, String products, long teamId, Long statusId, String remark, String productName) {


        param.put("name", name);
        param.put("mobile", mobile);
        if (!TextUtils.isEmpty(address)) {
            param.put("address", address);
        }
        // Unlike address and remark, products is always present and becomes "" when empty. A later
        // createCustomerAddProduct call overwrites it.
        param.put("products", TextUtils.isEmpty(products) ? "" : products);
        param.put("teamId", String.valueOf(teamId));
        if (statusId != null) {
            param.put("statusId", String.valueOf(statusId));
        }
        if (!TextUtils.isEmpty(remark)) {
            param.put("remark", remark);
        }


        if (!TextUtils.isEmpty(productName)) {
            // The product name is sent under the key productName.
            param.put("productName", productName);
        }
    }

    /**
     * Joins the non-empty URLs with commas, skipping blanks so no doubled or leading commas
     * appear: ["a", "", "b"] gives "a,b". A null list, an empty list or a list of only blanks puts
     * "".
     */
    public static void createCustomerAddProduct(HashMap<String, String> postParam, ArrayList<String> productUrls) {
        String products = "";
        if (productUrls != null && productUrls.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int len = productUrls.size();
            for (int i = 0; i < len; i++) {

                String productUrl = productUrls.get(i);
                if (TextUtils.isEmpty(productUrl)) {
                    continue;
                }
                // A comma goes in only after some URL has been written, which is why blanks at the
                // start leave no leading separator.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(productUrl);
            }
            if (sb.length() > 0) {
                products = sb.toString();
            }
        }
        postParam.put("products", products);
    }

    /**
     * Unlike createCustomer, this sends statusId as a required primitive and writes no products or
     * remark. Product URLs go in through updateCustomerAddProduct.
     */
    public static void updateCustomer(HashMap<String, String> param, long id, String name, String mobile, String address, long teamId, long statusId, String productName) {
        param.put("id", String.valueOf(id));
        param.put("name", name);
        param.put("mobile", mobile);
        if (!TextUtils.isEmpty(address)) {
            param.put("address", address);
        }
        param.put("teamId", String.valueOf(teamId));
        param.put("statusId", String.valueOf(statusId));

        if (!TextUtils.isEmpty(productName)) {
            param.put("productName", productName);
        }
    }

    /**
     * Same joining rule as createCustomerAddProduct, applied to the update request's map.
     */
    public static void updateCustomerAddProduct(HashMap<String, String> postParam, ArrayList<String> productUrls) {
        String products = "";
        if (productUrls != null && productUrls.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int len = productUrls.size();
            for (int i = 0; i < len; i++) {

                String productUrl = productUrls.get(i);
                if (TextUtils.isEmpty(productUrl)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(productUrl);
            }
            if (sb.length() > 0) {
                products = sb.toString();
            }
        }
        postParam.put("products", products);
    }

    public static HashMap<String, String> customerDetail(Long customerId) {
        HashMap<String, String> result = new HashMap<>();
        // A null customerId becomes the text "null", since String.valueOf(Object) is used.
        result.put("id", String.valueOf(customerId));
        return result;
    }

    public static HashMap<String, String> updateCustomerStatus(long id, long team, long status, String remark) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(id));
        result.put("teamId", String.valueOf(team));
        result.put("statusId", String.valueOf(status));
        // Only null is dropped, so an empty remark is still sent, unlike createCustomer, which
        // drops empty remarks.
        if (remark != null) {
            result.put("remark", remark);
        }
        return result;
    }


    /**
     * The team id is sent under the key "id", not "teamId". With null, the map is empty.
     */
    public static HashMap<String, String> statusList(Long teamId) {
        HashMap<String, String> result = new HashMap<>();
        if (teamId != null) {
            result.put("id", String.valueOf(teamId));
        }
        return result;
    }

    public static HashMap<String, String> createStatus(Long teamId, String statusName) {
        HashMap<String, String> result = new HashMap<>();
        // A null teamId is sent as "null".
        result.put("teamId", String.valueOf(teamId));
        result.put("value", statusName);
        return result;
    }

    public static HashMap<String, String> updateStatus(Long statusId, String statusName) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(statusId));
        result.put("value", statusName);
        return result;
    }

    public static HashMap<String, String> deleteStatus(Long statusId) {
        HashMap<String, String> result = new HashMap<>();
        result.put("id", String.valueOf(statusId));
        return result;
    }


}
