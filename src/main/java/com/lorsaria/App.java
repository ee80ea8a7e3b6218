package com.lorsaria;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.nets.app.NetRefreshScope;
import com.lorsaria.nets.app.NetRefreshTeamList;
import com.lorsaria.nets.app.NetRefreshUserinfo;
import com.lorsaria.utils.StaticUtils;
import com.utils.FragUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The application: shared state (token, user, shops, location), settings, resources and helpers.
 */
public class App extends Application {
	public static final String TAG = App.class.getSimpleName();

	private static final String TOKEN_KEY = "oauth_token";

	private static final String USER_KEY = "user_info";

	private static final String TEAMS_KEY = "teams";

	/**
	 * access_token of the anonymous token that stands when nobody is logged in.
	 */
	private static final String ANONYMOUS_TOKEN = "010";

	private static App app;

	private static SharedPreferences sp;

	public static Activity act;

	public static boolean isDebug = BuildConfig.DEBUG;

	public static CharSequence sure, cancel, reconnect, backup;

	private static OauthToken token;

	private static UserInfo userInfo;

	private static ArrayList<Team> teams;

	private static LocationInfo locationInfo;

	private static String captureTmpFile;

	private static boolean hasTaskNotice, hasSignedNotice, hasEnterpriseNotice,
			hasCusTrendNotice, hasTeamNotice;

	private static BitmapUtils bmpUtils, iconUtils, noPictureSmall, loadingBmpUtils;

	public LinkedList<Activity> activitys = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		sp = getSharedPreferences("lorsaria", MODE_PRIVATE);
		sure = getText(R.string.sure);
		cancel = getText(R.string.cancel);
		reconnect = getText(R.string.reconnect);
		backup = getText(R.string.backup);
		token = restore(TOKEN_KEY, new TypeToken<OauthToken>() {
		});
		userInfo = restore(USER_KEY, new TypeToken<UserInfo>() {
		});
		teams = restore(TEAMS_KEY, new TypeToken<ArrayList<Team>>() {
		});
	}

	public static App app() {
		return app;
	}

	public static SharedPreferences sp() {
		return sp;
	}

	private static <T> T restore(String key, TypeToken<T> type) {
		String json = sp.getString(key, null);
		return json == null ? null : StaticUtils.gsonInstance().<T> fromJson(json, type.getType());
	}

	private static void store(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, StaticUtils.gsonInstance().toJson(value));
		}
		editor.commit();
	}

	/**
	 * The API base is the setting api_base_url; the Net classes build their urls from it once.
	 */
	public static String appendApiUrl(String path) {
		return append(app.getString(R.string.api_base_url), path);
	}

	public static String appendResUrl(String path) {
		return append(app.getString(R.string.res_base_url), path);
	}

	private static String append(String base, String path) {
		if (path == null) {
			path = "";
		}
		return path.startsWith("/") ? base + path.substring(1) : base + path;
	}

	public static String clientId() {
		return app.getString(R.string.client_id);
	}

	public static String clientSecret() {
		return app.getString(R.string.client_secret);
	}

	/**
	 * Never null: when nobody is logged in, an anonymous token whose access_token is "010" and
	 * whose scope is empty.
	 */
	public static OauthToken getToken() {
		if (token == null) {
			token = new OauthToken();
			token.access_token = ANONYMOUS_TOKEN;
			token.scope = "";
		}
		return token;
	}

	public static void setToken(OauthToken oauthToken) {
		token = oauthToken;
		if (token != null && token.scope == null) {
			token.scope = "";
		}
		store(TOKEN_KEY, token);
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo info) {
		userInfo = info;
		store(USER_KEY, info);
	}

	public static LocationInfo getLocationInfo() {
		if (locationInfo == null) {
			// the same default place Start uses when positioning fails
			locationInfo = new LocationInfo();
			locationInfo.province = "广东省";
			locationInfo.city = "广州市";
			locationInfo.district = "天河区";
			locationInfo.road = "海业路";
			locationInfo.address = "财富世纪广场";
			locationInfo.lat = 23.124988;
			locationInfo.lng = 113.340814;
		}
		return locationInfo;
	}

	public static void setLocationInfo(LocationInfo info) {
		locationInfo = info;
	}

	public static ArrayList<Team> getTeams() {
		return teams;
	}

	public static void refreshTeams(ArrayList<Team> list) {
		teams = list;
		store(TEAMS_KEY, list);
	}

	public static boolean hasTeam() {
		return teams != null && !teams.isEmpty();
	}

	/**
	 * Reloads the user, the shops and the scope after the account changed on the server.
	 */
	public static void refresh(FragmentManager fm) {
		NetRefreshUserinfo.refreshUserInfo(fm);
		NetRefreshTeamList.refreshTeamlist(fm);
		NetRefreshScope.refreshScope(fm);
	}

	/**
	 * This build is the standard version, not the enterprise one.
	 */
	public static boolean isEnterpriseVersion() {
		return false;
	}

	public static boolean isEnterpriseUser() {
		return userInfo != null && userInfo.company;
	}

	public static String optString(int resId) {
		return app.getString(resId);
	}

	public static CharSequence optHtmlString(int resId) {
		return Html.fromHtml(app.getString(resId));
	}

	public static Drawable optDrawable(int resId) {
		try {
			return app.getResources().getDrawable(resId);
		} catch (Exception e) {
			return null;
		}
	}

	public static String format(int resId, Object... args) {
		return String.format(app.getString(resId), args);
	}

	public static CharSequence formatHtml(int resId, Object... args) {
		return Html.fromHtml(format(resId, args));
	}

	/**
	 * @param millis epoch milliseconds as digits; anything else is returned as it is
	 */
	public static String formatDate(String millis, String pattern) {
		if (TextUtils.isEmpty(millis) || !TextUtils.isDigitsOnly(millis)) {
			return millis == null ? "" : millis;
		}
		return com.utils.DateUtils.formatDate(Long.valueOf(millis), pattern);
	}

	/**
	 * The time for today, else the date.
	 */
	public static String fmTimeOrDate(String millis) {
		return formatDate(millis, isToday(millis) ? "HH:mm" : "yyyy-MM-dd");
	}

	/**
	 * The time for today, else the date and time.
	 */
	public static String fmTimeOrDatetime(String millis) {
		return formatDate(millis, isToday(millis) ? "HH:mm" : "yyyy-MM-dd HH:mm");
	}

	private static boolean isToday(String millis) {
		return !TextUtils.isEmpty(millis) && TextUtils.isDigitsOnly(millis)
				&& DateUtils.isToday(Long.valueOf(millis));
	}

	public static int dp2px(float dp) {
		return FragUtils.dip2px(app, dp);
	}

	public static int px2dip(float px) {
		return FragUtils.px2dip(app, px);
	}

	public static int sp2px(float sp) {
		return FragUtils.sp2px(app, sp);
	}

	public static void attach2Backstack(FragmentManager fm, Fragment frag, int containerId, String tag) {
		FragUtils.attach2Backstack(fm, frag, containerId, tag, R.anim.in_from_right,
				R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Pops the back stack, or finishes the activity when the stack is empty or there is no
	 * FragmentManager.
	 */
	public static void popBackStack(Activity act, FragmentManager fm) {
		if (fm == null) {
			if (act != null) {
				act.finish();
			}
		} else {
			FragUtils.popBackStack(act, fm);
		}
	}

	/**
	 * @param mode "clear_back_stack" pops every entry of the back stack at once
	 */
	public static void popBackStack(Activity act, FragmentManager fm, String mode) {
		if (fm != null && "clear_back_stack".equals(mode) && fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			popBackStack(act, fm);
		}
	}

	public static BitmapUtils bmpUtils() {
		if (bmpUtils == null) {
			bmpUtils = genBmpUtils(R.drawable.ic_loading, R.drawable.ic_home_v2_else);
		}
		return bmpUtils;
	}

	public static BitmapUtils iconUtils() {
		if (iconUtils == null) {
			iconUtils = genBmpUtils(R.drawable.ic_user_icon_default, R.drawable.ic_user_icon_default);
		}
		return iconUtils;
	}

	public static BitmapUtils noPictureSmall() {
		if (noPictureSmall == null) {
			noPictureSmall = genBmpUtils(R.drawable.ic_acc_unknow, R.drawable.ic_acc_unknow);
		}
		return noPictureSmall;
	}

	public static BitmapUtils loadingBmpUtils() {
		if (loadingBmpUtils == null) {
			loadingBmpUtils = genBmpUtils(R.drawable.ic_loading, R.drawable.ic_loading);
		}
		return loadingBmpUtils;
	}

	private static BitmapUtils genBmpUtils(int loading, int failed) {
		BitmapUtils utils = new BitmapUtils(app, getSaveFilePath());
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(optDrawable(loading));
		config.setLoadFailedDrawable(optDrawable(failed));
		utils.configDefaultDisplayConfig(config);
		return utils;
	}

	/**
	 * The app's cache folder, ending with "/".
	 */
	public static String getSaveFilePath() {
		File dir = app.getExternalCacheDir();
		if (dir == null) {
			dir = app.getCacheDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * A new file path for the camera to write the next photo to.
	 */
	public static String getNewCaptureTmpFile() {
		captureTmpFile = getSaveFilePath() + "capture_" + System.currentTimeMillis() + ".jpg";
		return captureTmpFile;
	}

	public static String getCaptureTmpFile() {
		return captureTmpFile;
	}

	public static void hasTaskNotice(boolean has) {
		hasTaskNotice = has;
	}

	public static boolean isHasTaskNotice() {
		return hasTaskNotice;
	}

	public static void hasSignedNotice(boolean has) {
		hasSignedNotice = has;
	}

	public static boolean isHasSignedNotice() {
		return hasSignedNotice;
	}

	public static void hasEnterpriseNotice(boolean has) {
		hasEnterpriseNotice = has;
	}

	public static boolean isHasEnterpriseNotice() {
		return hasEnterpriseNotice;
	}

	public static void hasCusTrendNotice(boolean has) {
		hasCusTrendNotice = has;
	}

	public static boolean isHasCusTrendNotice() {
		return hasCusTrendNotice;
	}

	public static void hasTeamNotice(boolean has) {
		hasTeamNotice = has;
	}
}
