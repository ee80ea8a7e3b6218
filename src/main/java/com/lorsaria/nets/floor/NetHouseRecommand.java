/*
 * Builds the recommended-house request from the stored city, coordinates and paging through
 * NetHourse.houseRecommand. That builder sends 广州 when city is empty and omits a null page or
 * rows. The reply is read as a ReqResult of a Floor list.
 */
package com.lorsaria.nets.floor;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;

/**
 * Fetches recommended houses near a position; refresh bypasses the cached reply.
 */
public abstract class NetHouseRecommand extends NetCallBack<ArrayList<Floor>>{
	public static final String TAG = NetHouseRecommand.class.getSimpleName();

	protected String city;
	protected double lat;
	protected double lng;
	protected Integer page;
	protected Integer rows;
	protected boolean refresh;

	public NetHouseRecommand(Object context,
							 String city, double lat, double lng,
							 Integer page, Integer rows, boolean refresh)
	{
		super(context);
		this.city = city;
		this.lat = lat;
		this.lng = lng;
		this.page = page;
		this.rows = rows;
		this.refresh = refresh;
	}

	@Override
	protected TypeToken<ReqResult<ArrayList<Floor>>> genTypeToken() {
		return new TypeToken<ReqResult<ArrayList<Floor>>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		// The refresh flag only picks the expiry passed to get; the query parameters are the same
		// either way.
		int expiry;
		// One hour, that is 3,600,000 ms; a refresh skips the cache.
		expiry = refresh ? expiry(true) : hourExpiry;

		return get(
			NetHourse.houseRecommand,
			NetHourse.houseRecommand(city, lat, lng, page, rows),
			expiry);
	}

}
