/*
 * Reloads the user's team list from the myshops endpoint and stores it in App through
 * refreshTeams. The static refreshTeamlist helper creates and sends the request. A failure or a
 * non-success code leaves the stored list unchanged.
 */
package com.lorsaria.nets.app;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetMshop;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public class NetRefreshTeamList extends NetCallBack<ArrayList<Team>>{
	public final static String TAG = NetRefreshTeamList.class.getSimpleName();
	
	/**
	 * Unlike the other refresh callbacks, this one keeps the progress callback that the superclass
	 * constructor set up.
	 */
	public NetRefreshTeamList(Object context) {
		super(context);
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
		}
	}

	@Override
	public void failure(HttpException error, String msg) {
		
	}

	@Override
	public com.lidroid.xutils.http.HttpHandler<String> send() {
		// Sends no parameters and passes true to expiry, the same flag NetTeamList uses when a
		// refresh is forced.
		return  get(NetMshop.myshops, null, expiry(true));
	}
	
	public static HttpHandler<String> refreshTeamlist(Object context){
		return new NetRefreshTeamList(context).send();
	}
}
