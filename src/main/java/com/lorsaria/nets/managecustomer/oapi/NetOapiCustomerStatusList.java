package com.lorsaria.nets.managecustomer.oapi;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.entities.managecustomer.CustomerStatus;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the customer status list from the v2 endpoint with no parameters and a fixed expiry,
 * parsed as CustomerStatus objects. A static helper converts these to CusStatus for code that
 * works with that type. A network failure shows a toast in place of the base class's failure
 * handling.
 */
public abstract class NetOapiCustomerStatusList extends NetCallBack<ArrayList<CustomerStatus>> {

    public static final String TAG = NetOapiCustomerStatusList.class.getSimpleName();
    protected final String url = App.appendApiUrl("api/v2/customer/status/list");
    public NetOapiCustomerStatusList(Object context) {
        super(context);
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<CustomerStatus>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<CustomerStatus>>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        // An empty map is sent, so no team id is given, unlike NetCustomerStatusList, which calls
        // the same URL.
        return get(url, new HashMap<String, String>(), hourExpiry);
    }


    @Override
    public void failure(HttpException error, String msg) {
        // Only the toast is shown, and the HttpException and msg are not used.
        ToastUtil.show("当前网络不给力哦，请稍后重试");
    }

    /**
     * Copies id and name, as value, from each non-null entry and keeps the order; null input gives
     * an empty list. Unlike NetAllStatusList.pack, the ids come from the server instead of being
     * numbered locally.
     */
    public static ArrayList<CusStatus> cast2cusstatus(ArrayList<CustomerStatus> src) {
        ArrayList<CusStatus> result = new ArrayList<>();
        if (src != null) {
            for (CustomerStatus item : src) {
                if(item != null) {
                    CusStatus resultItem = new CusStatus();
                    resultItem.value = item.name;
                    resultItem.id = item.id;
                    result.add(resultItem);
                }
            }
            return result;
        } else {
            return result;
        }
    }
}
