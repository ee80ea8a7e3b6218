/*
 * Supplies the team list to a subclass through result, either from App's cache or from the myshops
 * endpoint. send decides which source to use. A network response is cached with refreshTeams
 * before result is called, so later calls without refresh can be answered from that cache.
 */
package com.lorsaria.nets.app;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetMshop;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public abstract class NetTeamList extends NetCallBack<ArrayList<Team>>{
	public final static String TAG = NetTeamList.class.getSimpleName();
	/**
	 * When true, send skips the cache and passes true to expiry.
	 */
	protected boolean refresh = false;
	
	public NetTeamList(Object context, boolean refresh) {
		super(context);
		this.refresh = refresh;
	}
	
	@Override
	protected TypeToken<ReqResult<ArrayList<Team>>> genTypeToken() {
		return new TypeToken<ReqResult<ArrayList<Team>>>(){};
	}

	@Override
	public void success(ResponseInfo<String> respInfo,
			ReqResult<ArrayList<Team>> reqResult) {
		if(reqResult != null && reqResult.code == NetCallBack.success){
			App.refreshTeams(reqResult.data);
			// result is called only for a success code, so on a failed request the subclass gets
			// no callback from success.
			result(reqResult.data);
		}
	}
	
	@Override
	public com.lidroid.xutils.http.HttpHandler<String> send() {
		ArrayList<Team> cachedTeams = App.getTeams();
		// A null or empty cache counts as a miss, so the request is sent even when refresh is
		// false.
		if(this.refresh || cachedTeams == null || cachedTeams.size() <= 0){
			return  get(NetMshop.myshops, NetMshop.myshops(), expiry(this.refresh));
		}
		else{
			result(cachedTeams);
			// On a cache hit, result runs synchronously before send returns, and the returned
			// handler is null, so callers must allow for a null handler.
			return null;
		}
	}
	
	/**
	 * Receives the teams from either path: the cached list or the freshly stored response data.
	 */
	protected abstract void result(ArrayList<Team> validTeams);
	
}
