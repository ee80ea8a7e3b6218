/*
 * Posts a new set of managers for a team. The body carries the team id and a comma-joined list of
 * the managers' user ids, built by NetMshop.postNewManagers. The reply is typed as a plain string,
 * and its handling is left to subclasses and the base class.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.manageshop.Manager;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

public abstract class NetPostNewManager extends NetCallBack<String> {
    public static final String TAG = NetPostNewManager.class.getSimpleName();

    protected Team team;
    protected ArrayList<Manager> managers;

    public NetPostNewManager(Object context, Team team, ArrayList<Manager> managers) {
        super(context);
        this.team = team;
        this.managers = managers;
    }

    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {
        };
    }

    public HttpHandler<String> send() {
        // team and managers must be non-null. Managers without a user are dropped from the ids.
        return post(NetMshop.postNewManagers, NetMshop.postNewManagers(team.getId(), managers));
    }

}
