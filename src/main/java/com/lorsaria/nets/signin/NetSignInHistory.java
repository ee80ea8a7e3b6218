/*
 * Loads sign-in records, optionally narrowed to a team and a member. The constructor stores the
 * ids and the refresh flag, and send takes both the URL and the parameter map from NetSignIn.
 * genTypeToken types the reply as a ReqResult holding an ArrayList of SigninRecord.
 */
package com.lorsaria.nets.signin;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.signin.SigninRecord;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取签到记录
 */
public abstract class NetSignInHistory extends NetCallBack<ArrayList<SigninRecord>> {
    public static final String TAG = NetSignInHistory.class.getSimpleName();
    protected boolean refresh = false;
    /**
     * A teamId or memberId of 0 or less, such as these defaults, is dropped by
     * NetSignIn.signinHistory, so that id adds no filter.
     */
    protected long teamId = 0L;
    protected long memberId = 0L;

    public NetSignInHistory(Object controlAttach, long teamId, long memberId, boolean refresh) {
        super(controlAttach);
        this.teamId = teamId;
        this.memberId = memberId;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<SigninRecord>>> genTypeToken() {
        return new
                TypeToken<ReqResult<ArrayList<SigninRecord>>>() {
                };
    }

    @Override
    public HttpHandler<String> send() {
        String url = NetSignIn.signinHistory;
        HashMap<String, String> param = NetSignIn.signinHistory(teamId, memberId);
        return get(url, param, expiry(refresh));
    }
}
