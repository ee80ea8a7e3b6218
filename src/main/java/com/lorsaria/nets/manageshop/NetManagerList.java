/*
 * Fetches a team's managers with a GET keyed by the team's id and parses the reply into a
 * TeamMember for subclasses. The team is held from construction and must be non-null when send
 * runs. No expiry argument is passed.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.manageshop.TeamMember;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

public abstract class NetManagerList extends NetCallBack<TeamMember> {

    public static final String TAG = NetManagerList.class.getSimpleName();

    protected Team team;

    public NetManagerList(Object context, Team team) {
        super(context);
        this.team = team;
    }

    @Override
    protected TypeToken<ReqResult<TeamMember>> genTypeToken() {
        return new TypeToken<ReqResult<TeamMember>>() {
        };
    }

    public HttpHandler<String> send() {
        // team.getId() is read at send time, so changes to the team after construction are
        // reflected in the query.
        return get(NetMshop.managerList, NetMshop.managerList(team.getId()));
    }

}
