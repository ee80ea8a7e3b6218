/*
 * Loads a team's position list with a GET keyed by teamId and parses it into a list of Position
 * for subclasses.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.manageshop.Position;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

public abstract class NetLoadPositionList extends NetCallBack<ArrayList<Position>> {
    public static final String TAG = NetLoadPositionList.class.getSimpleName();

    protected long teamId;

    public NetLoadPositionList(Object context, long teamId) {
        super(context);
        this.teamId = teamId;
    }

    @Override
    protected TypeToken<ReqResult<ArrayList<Position>>> genTypeToken() {
        return new TypeToken<ReqResult<ArrayList<Position>>>() {
        };
    }

    @Override
    public HttpHandler<String> send() {
        // The query is teamId=<teamId>, and the expiry is fixed to hourExpiry instead of following
        // a refresh flag.
        return get(NetMshop.positionsList, NetMshop.positionsList(teamId), hourExpiry);
    }

}
