/*
 * Runs a house search. The constructor keeps every filter, and send hands them all to
 * NetHourse.searchHouse to build the query, then sends it to the matching URL with the hour
 * expiry. The reply is read as a ReqResult of a Floor list.
 */
package com.lorsaria.nets.floor;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetSearchHouse extends NetCallBack<ArrayList<Floor>> {
	public static final String TAG = NetSearchHouse.class.getSimpleName();

	protected String city;
	protected Double lat;
	protected Double lng;
	protected String name;
	protected String type;
	protected String region;
	protected Double lowPrice;
	protected Double highPrice;
	protected String startDate;
	protected String endDate;
	protected Long startId;
	protected Long lastId;
	protected Integer rows;

	public NetSearchHouse(Object context, String city, Double lat, Double lng, String name, String type, String region, Double lowPrice, Double highPrice, String startDate, String endDate, Long startId, Long lastId, Integer rows) {
		super(context);
		this.city = city;
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.type = type;
		this.region = region;
		this.lowPrice = lowPrice;
		this.highPrice = highPrice;
		this.startDate = startDate;
		this.endDate = endDate;
		this.startId = startId;
		this.lastId = lastId;
		this.rows = rows;
	}

	@Override
	protected TypeToken<ReqResult<ArrayList<Floor>>> genTypeToken() {
		return new TypeToken<ReqResult<ArrayList<Floor>>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		// searchHouse drops null or blank values and sends lat and lng only when both are set. It
		// omits region when it is 不限 and sends highPrice under the key hightPrice. startId and
		// lastId carry the lower and upper id bounds.
		HashMap<String, String> param = NetHourse.searchHouse(city, lat, lng, name, type, region, lowPrice, highPrice, startDate, endDate, startId, lastId, rows);
		return get(NetHourse.searchHouse, param, hourExpiry);
	}
}
