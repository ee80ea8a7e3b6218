/*
 * Fetches a team's detail as a Team object through a GET whose URL and parameters come from
 * NetMshop. The refresh flag chosen at construction decides the expiry value handed to get().
 * There is no success() override here, so reply handling is left to NetCallBack and the subclass.
 */
package com.lorsaria.nets.manageshop;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

public abstract class NetTeamDetail extends NetCallBack<Team> {
    public static final String TAG = NetTeamDetail.class.getSimpleName();

    private boolean refresh = false;
    private Long teamId;

    public NetTeamDetail(Object context, long teamId, boolean refresh) {
        super(context);
        this.teamId = teamId;
        this.refresh = refresh;
    }

    @Override
    public HttpHandler<String> send() {
        // -1 when a refresh is requested, otherwise 0
        int expiry = 0;
        if (refresh) {
            expiry = -1;
        }
        return get(NetMshop.shopDetail, NetMshop.shopDetail(teamId), expiry);
    }

    @Override
    protected TypeToken<ReqResult<Team>> genTypeToken() {
        return new TypeToken<ReqResult<Team>>() {
        };
    }
}
