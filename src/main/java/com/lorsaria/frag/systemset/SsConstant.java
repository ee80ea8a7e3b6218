/*
 * Holds the feedback endpoint, built once when the class loads, and builds its form parameters;
 * feedback() reads the access token from App, so a token must already be set.
 */
package com.lorsaria.frag.systemset;

import com.lorsaria.App;

import java.util.HashMap;

public class SsConstant {
    public static final String TAG = SsConstant.class.getSimpleName();
    public static final String feeback = App.appendApiUrl("api/app/feedback/post");

    public static HashMap<String, String> feedback(String coontent) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("content", coontent);
        result.put("access_token", App.getToken().access_token);
        return result;
    }

}
