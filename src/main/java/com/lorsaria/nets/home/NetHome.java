/*
 * Holds the URL and the parameter builder for the home-page count request. Each of the four ids
 * goes through String.valueOf, so a null id is sent as the text "null".
 */
package com.lorsaria.nets.home;

import com.lorsaria.App;

import java.util.HashMap;

public class NetHome {
	public static final String TAG = NetHome.class.getSimpleName();
	public static final String newsStatistics = App.appendApiUrl("api/index/count");

	public static HashMap<String, String> newsStatistics(Long cid, Long tid, Long sid, Long nid) {
		HashMap<String, String> p = new HashMap<>();
		p.put("cid", String.valueOf(cid));
		p.put("tid", String.valueOf(tid));
		p.put("sid", String.valueOf(sid));
		p.put("nid", String.valueOf(nid));
		return p;
	}

}
