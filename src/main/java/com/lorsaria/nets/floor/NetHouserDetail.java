/*
 * Fetches one house's detail from api/house/view by id with the hour expiry. The reply is read as
 * a ReqResult holding a single Floor.
 */
package com.lorsaria.nets.floor;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;

public abstract class NetHouserDetail extends NetCallBack<Floor> {
	public static final String TAG = NetHouserDetail.class.getSimpleName();
	public static final String url = App.appendApiUrl("api/house/view");

	private long flooId;

	public NetHouserDetail(Object context, long flooId) {
		super(context);
		this.flooId = flooId;
	}

	@Override
	protected TypeToken<ReqResult<Floor>> genTypeToken() {
		return new TypeToken<ReqResult<Floor>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		HashMap<String, String> param = new HashMap<>();
		// The long id is sent as its decimal string, so 1024 becomes "1024". Zero or negative ids
		// are sent without any check.
		param.put("id", String.valueOf(flooId));
		return get(url, param, hourExpiry);
	}
}
