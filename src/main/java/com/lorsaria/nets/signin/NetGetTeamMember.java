/*
 * Loads the members of one team. The constructor records the team id and the refresh flag, and
 * send puts the id into the query and issues the GET. genTypeToken types the reply as a ReqResult
 * holding an ArrayList of Member.
 */
package com.lorsaria.nets.signin;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 企业签到，获取某一个部门的成员
 */
public abstract class NetGetTeamMember extends NetCallBack<ArrayList<Member>> {
    public static final String TAG = NetGetTeamMember.class.getSimpleName();
    private static final String url = App.appendApiUrl("api/team/all/members");
    private long teamId = 0L;
    private boolean refresh = false;

    public NetGetTeamMember(Object controlAttach, long teamId, boolean refresh) {
        super(controlAttach);
        this.teamId = teamId;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<Member>>> genTypeToken() {
        return new
                TypeToken<ReqResult<ArrayList<Member>>>() {
                };
    }

    @Override
    public HttpHandler<String> send() {
        HashMap<String, String> param = new HashMap<>();
        // The id is always sent, even when it is 0 or negative; unlike the sign-in history
        // builder, there is no check that drops non-positive ids.
        param.put("id", String.valueOf(teamId));
        return get(url, param, expiry(refresh));
    }
}
