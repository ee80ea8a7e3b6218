/*
 * Requests the home index for a position. The constructor stores coordinates, city, type and
 * paging values, send builds the GET parameters for api/index, and the reply is read as a
 * ReqResult holding one HomeIndex. Unlike the floor requests, send calls the two-argument get with
 * no expiry value.
 */
package com.lorsaria.nets.home;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.home.HomeIndex;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.utils.StrUtils;

import java.util.HashMap;

public abstract class NetHomeIndex extends NetCallBack<HomeIndex> {
	public static final String TAG = NetHomeIndex.class.getSimpleName();
	public static final String url = App.appendApiUrl("api/index");

	protected double lat;
	protected double lng;
	protected String city;
	protected String type;
	protected Long startId;
	protected Long lastId;
	protected Integer rows;

	public static final String signType = "sign";
	public static final String taskType = "task";
	public static final String houseType = "house";
	public static final String customerType = "customer";

	public NetHomeIndex(Object context,
						double lat,
						double lng,
						String city,
						String type,
	  					Long startId,
						Long lastId,
						Integer rows) {
		super(context);
		this.lat = lat;
		this.lng = lng;
		this.city = city;
		this.type = type;
		this.startId = startId;
		this.lastId = lastId;
		this.rows = rows;
	}

	@Override
	public HttpHandler<String> send() {
		HashMap<String, String> param = new HashMap<>();
		// When the name contains 市 anywhere, its last character is removed, so 广州市 becomes 广州. The
		// field is overwritten, so a later send works on the shortened name.
		if (city != null && city.contains("市")) {
			city = city.substring(0, city.length() - 1);
		}
		// lat and lng are primitives and are always sent, and city is put in even when it is null.
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lng));
		param.put("city", city);
		if (!StrUtils.isEmpty(type)) {
			param.put("type", type);
		}
		if (startId != null) {
			param.put("startId", String.valueOf(startId));
		}
		if (lastId != null) {
			param.put("lastId", String.valueOf(lastId));
		}
		if (rows != null) {
			param.put("rows", String.valueOf(rows));
		}
		return get(url, param);
	}

	@Override
	protected TypeToken<ReqResult<HomeIndex>> genTypeToken() {
		return new TypeToken<ReqResult<HomeIndex>>(){};
	}
}
