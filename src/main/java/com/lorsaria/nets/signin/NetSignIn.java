/*
 * Holds the sign-in endpoint URLs and builds the parameter maps for posting a sign-in, listing
 * history and removing a record; NetSignInHistory uses the history URL and builder. Each builder
 * returns a new map and skips optional values that are absent.
 */
package com.lorsaria.nets.signin;

import android.support.annotation.Nullable;

import com.lorsaria.App;
import com.lorsaria.entities.manageshop.Member;
import com.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NetSignIn {
	public static final String TAG = NetSignIn.class.getSimpleName();
	/**
	 * 当前时间进行签到
	 */
	public static final String signin = App.appendApiUrl("api/sign/post");
	/**
	 * 查看签到记录
	 */
	public static final String signinHistory = App.appendApiUrl("api/sign/list");
	/**
	 * 删除签到记录
	 */
	public static final String removeSignin = App.appendApiUrl("api/sign/remove");

	/**
	 * 当前时间进行签到
	 */
	public static HashMap<String, String> signin(String type, ArrayList<Member> relations, @Nullable String qrCode,
												 @Nullable String address, Double lng, Double lat) {
		HashMap<String, String> result = new HashMap<String, String>();
		// type is put unconditionally, so a null type becomes a null value in the map.
		result.put("type", type);
		if (relations != null) {
			// count advances only for non-null members, so indices stay contiguous: for [a, null,
			// b] the keys are relations[0].uid, relations[0].tid, relations[1].uid and
			// relations[1].tid.
			int count = 0;
			for (Member m : relations) {
				if (m != null) {
					result.put(StaticUtils.getClearStrBuilder().append("relations[").append(count).append("].uid").toString(), String.valueOf(m.userId));
					result.put(StaticUtils.getClearStrBuilder().append("relations[").append(count).append("].tid").toString(), String.valueOf(m.teamId));
					count++;
				}
			}
		}
		if (qrCode != null) {
			result.put("qrcode", qrCode);
		}
		if (address != null) {
			result.put("address", address);
		}
		if (lng != null) {
			result.put("lng", String.valueOf(lng));
		}
		if (lat != null) {
			result.put("lat", String.valueOf(lat));
		}
		return result;
	}

	/**
	 * 查看签到记录
	 */
	public static HashMap<String, String> signinHistory(long teamId, long memberId) {
		HashMap<String, String> result = new HashMap<String, String>();
		// Non-positive ids mean no filter; the member id is sent under the key userId.
		if (teamId > 0) {
			result.put("teamId", String.valueOf(teamId));
		}
		if (memberId > 0) {
			result.put("userId", String.valueOf(memberId));
		}
		return result;
	}

	/**
	 * 删除签到记录
	 */
	public static HashMap<String, String> removeSignin(long id) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("id", String.valueOf(id));
		return result;
	}
}
