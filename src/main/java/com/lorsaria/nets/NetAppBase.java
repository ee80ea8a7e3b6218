package com.lorsaria.nets;

import com.lorsaria.App;

import java.util.HashMap;

public class NetAppBase {
    public static final String TAG = NetAppBase.class.getSimpleName();
    /**
     * Full endpoint url, built once when the class loads.
     */
    public static final String mobileVerifyCode = App.appendApiUrl("api/app/verfyCode/send");

    /**
     * uid is added only when uid is not null; mobile is always put, even if null.
     */
    public static HashMap<String,String> mobileVerifyCode(String mobile,Long uid){
        HashMap<String,String> result = new HashMap<>();
        result.put("mobile",mobile);
        if (uid!=null) {
            result.put("uid",String.valueOf(uid));
        }
        return result;
    }
}
