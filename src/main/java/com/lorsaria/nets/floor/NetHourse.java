package com.lorsaria.nets.floor;

import android.text.TextUtils;

import com.lorsaria.App;

import java.util.HashMap;

public class NetHourse {
	public static final String TAG = NetHourse.class.getSimpleName();
	/// 首页推荐楼盘数据	根据地址定位，显示附近可购买的楼盘
	public static final String houseRecommand = App.appendApiUrl("api/house/index");
	/// 查询购房的楼盘列表
	public static final String searchHouse = App.appendApiUrl("api/house/list");
	/// 获取全部楼盘的的城市列表
	public static final String houseCities = App.appendApiUrl("api/house/cities");
	/// 获取城市区域列表
	public static final String houseRegions = App.appendApiUrl("api/house/cities");

	/*
	city	String	否	可选	为空时传广州
	lat	double	否	可选	纬度
	lng	double	否	可选	经度
	page	int	否	可选
	rows	int	否	可选
	 */
	public static HashMap<String, String> houseRecommand(String city, double lat, double lng, Integer page, Integer rows) {
		HashMap<String, String> param = new HashMap<>();
		// A null or empty city falls back to 广州, so the city key is always sent.
		param.put("city", TextUtils.isEmpty(city) ? "广州" : city);
		// Coordinates are always sent, even when 0.0, because the parameters are primitives with
		// no "absent" state.
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lng));
		// Page and rows are left out when null, so the server's own defaults apply.
		if (page != null) {
			param.put("page", String.valueOf(page));
		}
		if (rows != null) {
			param.put("rows", String.valueOf(rows));
		}
		return param;
	}

	/*
	city	String	否	可选
	lat	double	否	可选	纬度
	lng	double	否	可选	经度
	name	String	否	可选	楼盘/小区名称
	type	String	否	可选
	region	String	否	可选	为不限时不传
	lowPrice	double	否	可选	参考均价区间低价
	hightPrice	double	否	可选	参考均价区间高价
	startDate	String	否	可选	开盘时间
	endDate	String	否	可选	开盘时间
	startId	long	否	可选	最小id
	lastId	long	否	可选	最大id
	rows	int	否	可选
	 */
	public static HashMap<String, String> searchHouse(
			String city,
			Double lat, Double lng,
			String name, String type, String region,
			Double lowPrice, Double highPrice,
			String startDate, String endDate,
			Long startId, Long lastId, Integer rows)
	{
		HashMap<String, String> param = new HashMap<>();
		// Blank or whitespace-only strings are skipped here and in the checks below, so an empty
		// filter never reaches the server.
		if (city != null && city.trim().length() > 0) param.put("city", city);
		// Coordinates are sent only as a pair; one without the other is dropped.
		if (lat != null && lng != null) {
			param.put("lat", String.valueOf(lat));
			param.put("lng", String.valueOf(lng));
		}
		if (name != null && name.trim().length() > 0) param.put("name", name);
		if (type != null && type.trim().length() > 0) param.put("type", type);
		// 不限 stands for "no region filter" and is never sent as a value.
		if (region != null && region.trim().length() > 0 && !"不限".equals(region)) param.put("region", region);

		if (lowPrice != null) param.put("lowPrice", String.valueOf(lowPrice));
		// The server key is spelled "hightPrice", so the parameter name does not match the key.
		if (highPrice != null) param.put("hightPrice", String.valueOf(highPrice));

		if (startDate != null && startDate.trim().length() > 0) param.put("startDate", startDate);
		if (endDate != null && endDate.trim().length() > 0) param.put("endDate", endDate);

		if (startId != null) param.put("startId", String.valueOf(startId));
		if (lastId != null) param.put("lastId", String.valueOf(lastId));
		if (rows != null) param.put("rows", String.valueOf(rows));
		return param;
	}

	/**
	 * Takes no parameters, so the map is always empty.
	 */
	public static HashMap<String, String> houseCities() {
		return new HashMap<>();
	}
	/**
	 * City is put in as given, including null.
	 */
	public static HashMap<String, String> houseRegions(String city) {
		HashMap<String, String> param = new HashMap<>();
		param.put("city", city);
		return param;
	}

}
