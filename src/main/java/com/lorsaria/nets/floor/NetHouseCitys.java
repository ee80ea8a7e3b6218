/*
 * Loads a map of tag to city names from NetHourse.houseCities, which is sent with no parameters
 * and the hour expiry. toCityArray flattens that map into sorted tag and City lists for display.
 */
package com.lorsaria.nets.floor;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.City;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.ArraysUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class NetHouseCitys extends NetCallBack<HashMap<String, ArrayList<String>>> {
	public static final String TAG = NetHouseCitys.class.getSimpleName();

	public NetHouseCitys(Object context) {
		super(context);
	}

	@Override
	protected TypeToken<ReqResult<HashMap<String, ArrayList<String>>>> genTypeToken() {
		return new TypeToken<ReqResult<HashMap<String, ArrayList<String>>>>(){};
	}

	@Override
	public HttpHandler<String> send() {
		return get(
			NetHourse.houseCities,
			NetHourse.houseCities(),
			hourExpiry);
	}

	public static void toCityArray(HashMap<String, ArrayList<String>> houseCities, ArrayList<String> tags, ArrayList<City> cities) {
		// && binds tighter than ||, so nothing happens when the map is null or when both output
		// lists are null. Results are appended to the given lists, which are not cleared first.
		if (houseCities == null || tags == null && cities == null) {
			return;
		}

		ArrayList<String> tagKeys = ArraysUtils.toArray(houseCities.keySet());
		// Keys are sorted in natural string order, so {B:[b1,b2], A:[a1]} yields tags A, B and
		// cities a1, b1, b2, with a1 and b1 marked isTagFirst.
		Collections.sort(tagKeys);

		for (String tag : tagKeys) {
			if (tags != null) {
				tags.add(tag);
			}
			if (cities != null) {
				ArrayList<String> cityNames = houseCities.get(tag);
				if (cityNames != null) {
					int len = cityNames.size();
					for (int i = 0; i < len; i++) {
						City city = new City();
						city.name = cityNames.get(i);
						city.tag = tag;
						if (i == 0) {
							city.isTagFirst = true;
						}
						cities.add(city);
					}
				}
			}
		}
	}
}
