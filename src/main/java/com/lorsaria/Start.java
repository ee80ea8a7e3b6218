/*
 * Picks the app's first screen and records a location for later use. onCreate shows the
 * first-start guide once, the opening screen on later launches, or the plain guide when started
 * with FRAG_GUIDE. The opening screen then moves to MainV2 if logged in, or else to the guide. A
 * single AMap location request feeds onLocationChanged, which stores a LocationInfo in App. JPush
 * is told of each pause and resume.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.frag.start.GuideFrag;
import com.lorsaria.frag.start.OpeningFrag;
import com.utils.FragUtils;

public class Start extends BaseActivity implements AMapLocationListener {

	public static final String TAG = Start.class.getSimpleName();

	private static final String FIRST_START_KEY = "first_start";

	public static final int FRAG_GUIDE = 3;

	public static final int FRAG_OPEN = 4;

	/**
	 * Any fragType other than FRAG_GUIDE is coerced to FRAG_OPEN; for example, 7 becomes 4.
	 */
	public static void start(Activity act, int fragType) {
		if (act != null) {
			Intent intent = new Intent(act, Start.class);
			intent.putExtra("start_frag_type",
					fragType == FRAG_GUIDE ? fragType : FRAG_OPEN);
			// Combined with CLEAR_TOP, CLEAR_TASK makes Start the only activity in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			act.startActivity(intent);
		}
	}

	public static class OpeningInfo {
		public String cover = "";

		public boolean isNew = false;
	}

	private OpeningFrag opening;

	private GuideFrag guide;

	private GuideFrag firstStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		// praseIntent returns 0 only for a null intent, which falls to the guide branch; a missing
		// extra gives FRAG_OPEN. The first-start flag defaults to true and is committed as false
		// at once, so the first-start guide appears only on the first launch.
		if (praseIntent() == FRAG_OPEN) {
			boolean isFirstStart = App.sp().getBoolean(FIRST_START_KEY, true);
			if (isFirstStart) {
				attachFirstStart();
				SharedPreferences.Editor editor = App.sp().edit();
				editor.putBoolean(FIRST_START_KEY, false);
				editor.commit();
			} else {
				attachOpening();
			}
		} else {
			attachGuide();
		}
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// With a min time of -1 and a min distance of 10 m, this is taken as a single fix from the
		// "lbs" provider. The manager is never removed.
		mAMapLocationManager.requestLocationData(
				"lbs", -1, 10, this);
	}

	private LocationManagerProxy mAMapLocationManager;

	public int praseIntent() {
		int fragType = 0;
		Intent intent = getIntent();
		if (intent != null) {
			fragType = intent.getIntExtra("start_frag_type", FRAG_OPEN);
		}
		return fragType;
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * An error code of 0 means the fix succeeded. In every other case, including a null location,
	 * fixed fallback values are used, so App always receives a LocationInfo.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		LocationInfo loc = new LocationInfo();
		if (location != null
				&& location.getAMapException().getErrorCode() == 0) {
			loc.province = location.getProvince();
			loc.city = location.getCity();
			loc.district = location.getDistrict();
			loc.road = location.getRoad();
			loc.address = location.getAddress();
			loc.lat = location.getLatitude();
			loc.lng = location.getLongitude();
		} else {
			// fixed default location when positioning fails
			loc.province = "广东省";
			loc.city = "广州市";
			loc.district = "天河区";
			loc.road = "海业路";
			loc.address = "财富世纪广场";
			loc.lat = 23.124988;
			loc.lng = 113.340814;
		}
		App.setLocationInfo(loc);
	}

	void genOpeningFrag() {
		// When logged in, MainV2 starts and this activity finishes. Otherwise the guide slides in
		// and replaces the opening screen.
		opening = OpeningFrag.newInstance(new OpeningFrag.OpeningCallBack() {

			@Override
			public void openingFinish(boolean isLogined) {
				if (isLogined) {
					MainV2.start(Start.this);

					finish();

					Start.this.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					return;
				}
				attachGuide();
			}
		});
	}

	/**
	 * The first-start guide is created with true, and on its last page it leads to the opening
	 * screen. The plain guide below is created with false and does nothing on its last page.
	 */
	void attachFirstStart() {
		if (firstStart == null) {
			firstStart = GuideFrag.newInstance(new GuideFrag.GuideCallBack() {

				@Override
				public void firstStartLastPage() {
					attachOpening();
				}
			}, true);
		}
		attach(firstStart);
	}

	void attachOpening() {
		if (opening == null) {
			genOpeningFrag();
		}
		attach(opening);
	}

	void attachGuide() {
		if (guide == null) {
			guide = GuideFrag.newInstance(new GuideFrag.GuideCallBack() {

				@Override
				public void firstStartLastPage() {

				}
			}, false);
		}
		attachIn(guide);
	}

	/**
	 * attach swaps fragments without animation, attachIn slides the new one in from the right, and
	 * attachOut slides it in from the left.
	 */
	public void attach(Fragment frag) {
		FragUtils.attach(fm, frag, R.id.container, TAG);
	}

	public void attachIn(Fragment frag) {
		FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void attachOut(Fragment frag) {
		FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_left,
				R.anim.out_to_right);
	}
}
