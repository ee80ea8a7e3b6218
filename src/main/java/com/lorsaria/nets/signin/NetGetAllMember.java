/*
 * Loads every team of the enterprise together with their members. send issues a GET with no
 * parameters, and genTypeToken types the reply as a ReqResult whose data is a
 * SigninHistoryInitData.
 */
package com.lorsaria.nets.signin;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 企业签到，获取企业下的所有成员
 */
public abstract class NetGetAllMember extends NetCallBack<NetGetAllMember.SigninHistoryInitData> {
    public static final String TAG = NetGetAllMember.class.getSimpleName();
    private static final String url = App.appendApiUrl("api/team/all/teams/members");
    /**
     * Chosen at construction and passed to expiry when the request is sent.
     */
    private boolean refresh = false;

    public NetGetAllMember(Object controlAttach, boolean refresh) {
        super(controlAttach);
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<SigninHistoryInitData>> genTypeToken() {
        return new
                TypeToken<ReqResult<SigninHistoryInitData>>() {
                };
    }

    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<String, String> ();
        return get(url, param, expiry(refresh));
    }

    /**
     * Gson fills teams and members from the reply's data object; either field stays null if the
     * reply omits it.
     */
    public static class SigninHistoryInitData{
        public ArrayList<Team> teams;
        public ArrayList<Member> members;
    }
}
