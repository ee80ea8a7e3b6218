/*
 * Fetches the region names for one city from api/house/regions. The stored city is the only
 * parameter, sent with the hour expiry, and the reply is read as a ReqResult of a String list.
 */
package com.lorsaria.nets.floor;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetHouseRegion extends NetCallBack<ArrayList<String>> {
	public static final String TAG = NetHouseRegion.class.getSimpleName();
	public static final String url = App.appendApiUrl("api/house/regions");

	protected String city;
	
	public NetHouseRegion(Object context, String city) {
		super(context);
		this.city = city;
	}

	@Override
	protected TypeToken<ReqResult<ArrayList<String>>> genTypeToken() {
		return new TypeToken<ReqResult<ArrayList<String>>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		HashMap<String, String> param = new HashMap<>();
		// city is put in as given, with no empty check or trimming.
		param.put("city", city);
		return get(url, param, hourExpiry);
	}
}
