/*
 * Loads a team's managers and staff with a GET keyed by team id, using expiry(refresh) for the
 * caller's refresh choice. On success it stamps the team's id onto every member in both lists,
 * then passes team and data to result. Any other code shows the server message in a one-button
 * alert.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.manageshop.TeamMember;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public abstract class NetMemberList extends NetCallBack<TeamMember> {
    public static final String TAG = NetMemberList.class.getSimpleName();

    private Team team;
    private boolean refresh = false;

    public NetMemberList(Object context, Team team, boolean refresh) {
        super(context);
        this.team = team;
        this.refresh = refresh;
    }

    @Override
    protected TypeToken<ReqResult<TeamMember>> genTypeToken() {
        return new TypeToken<ReqResult<TeamMember>>() {
        };
    }

    public void success(ResponseInfo<String> respInfo, ReqResult<TeamMember> reqResult) {
        if (reqResult.code == NetCallBack.success) {
            TeamMember data = reqResult.data;
            // Stamping needs both team and data, and a null list is skipped, so either list may be
            // absent. For example, team id 42 sets teamId=42 on every manager and staff entry.
            if (team != null && data != null) {
                long teamId = team.getId();
                ArrayList<Member> managers = data.managers;
                if (managers != null)
                    for (Member member : managers) {
                        member.teamId = teamId;
                    }
                ArrayList<Member> staff = data.staffs;
                if (staff != null)
                    for (Member member : staff) {
                        member.teamId = teamId;
                    }
            }
            // result also runs when data is null, so subclasses must handle a null TeamMember.
            result(team, reqResult.data);
        } else {
            SigleBtnAlert.attach(context, reqResult.msg, App.sure, null);
        }
    }

    public HttpHandler<String> send() {
        // Unlike success, send dereferences team, so it must be non-null before sending.
        return get(NetMshop.memberList, NetMshop.memberList(team.getId()), expiry(refresh));
    }

    public abstract void result(Team team, TeamMember teamMember);

}
