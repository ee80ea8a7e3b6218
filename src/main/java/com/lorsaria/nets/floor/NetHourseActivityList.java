/*
 * Requests the activity list for a province. The constructor stores the query values, and send
 * turns province, page and rows into GET parameters for api/activity/list with the hour expiry.
 * genTypeToken tells the base class to read the reply as a ReqResult holding an ActivityList list.
 */
package com.lorsaria.nets.floor;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.floor.ActivityList;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetHourseActivityList extends NetCallBack<ArrayList<ActivityList>> {
	public static final String TAG = NetHourseActivityList.class.getSimpleName();
	public static final String url = App.appendApiUrl("api/activity/list");

	protected String province;
	protected String city;
	protected double lat;
	protected double lng;
	protected Integer page;
	protected Integer rows;

	public NetHourseActivityList(Object context,
								 String province, String city,
								 double lat, double lng,
								 Integer page, Integer rows)
	{
		super(context);
		this.province = province;
		this.city = city;
		this.lat = lat;
		this.lng = lng;
		this.page = page;
		this.rows = rows;
	}

	@Override
	protected TypeToken<ReqResult<ArrayList<ActivityList>>> genTypeToken() {
		return new TypeToken<ReqResult<ArrayList<ActivityList>>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		HashMap<String, String> param = new HashMap<>();
		// A trailing 省 is cut before sending, so 广东省 goes out as 广东. The field itself is
		// overwritten, so a later send works on the shortened name.
		if (province != null && province.endsWith("省")) {
			province = province.substring(0, province.length() - 1);
		}
		param.put("province", province);
		// page and rows are left out of the request when null rather than sent as text.
		if (page != null) {
			param.put("page", String.valueOf(page));
		}
		if (rows != null) {
			param.put("rows", String.valueOf(rows));
		}
		return get(url, param, hourExpiry);
	}
}
