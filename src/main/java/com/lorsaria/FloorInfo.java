/*
 * Hosts the floor browsing screens and picks the first one from an int extra. The Home value opens
 * the home page; the Detail value, which is also the default, opens the detail for the floor id in
 * the string extra. Home, search, location and detail fragments report back through callback
 * fields, and search, location and detail are added with App.attach2Backstack. checkCity is the
 * city that the home and search screens read, and it is replaced when the location screen picks
 * one.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorsaria.entities.City;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.frag.floor.FloorDetailFrag;
import com.lorsaria.frag.floor.FlrHomePageFrag;
import com.lorsaria.frag.floor.FlrLocationFrag;
import com.lorsaria.frag.floor.FlrSearchFrag;
import com.utils.FragUtils;

import java.util.ArrayList;

public class FloorInfo extends BaseActivity {
	public static final String TAG = FloorInfo.class.getSimpleName();
	public static final int PAGE_SIZE = 15;

	private static final String FRAGTYPE_KEY = "ft_key";
	public static final String INTENT_DATA = "id_key";

	public enum FloorInfoFragType {
		/**
		 * The numbers only travel in the intent extra: value() maps a constant to its number, and
		 * praseIntent compares the extra against them.
		 */
		Detail(241), Home(242);

		int value;

		FloorInfoFragType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private FlrHomePageFrag homePage;
	private FlrLocationFrag location;
	private FlrSearchFrag search;
	private FloorDetailFrag detailFrag;

	public static void start(Activity context, FloorInfoFragType fragType,
			String msg) {
		Intent intent = new Intent(context, FloorInfo.class);
		intent.putExtra(FRAGTYPE_KEY, fragType.value());
		if (!TextUtils.isEmpty(msg)) {
			intent.putExtra(INTENT_DATA, msg);
		}
		// Started for a result with request code 172, so the caller can match it in
		// onActivityResult.
		context.startActivityForResult(intent, 172);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);

		LocationInfo loc = App.getLocationInfo();

		checkCity = new City();
		// checkCity starts as the located city with every '市' character removed. It is set before
		// praseIntent attaches any fragment that may read it through locCity.
		checkCity.name = loc.city.replace("市", "");

		praseIntent();
	}

	protected void praseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			int fragType = intent.getIntExtra(FRAGTYPE_KEY,
					FloorInfoFragType.Detail.value());

			// Any value other than Home or Detail also opens the home page.
			if (fragType == FloorInfoFragType.Home.value()) {
				attachHomePage();
			} else if (fragType == FloorInfoFragType.Detail.value()) {
				// The floor id arrives as a string and is parsed with Long.parseLong, so the
				// Detail type needs a numeric msg in start; anything else throws
				// NumberFormatException.
				String tmp = intent.getStringExtra(INTENT_DATA);
				Long floorId = Long.parseLong(tmp);
				attachDetail(floorId);
			} else {
				attachHomePage();
			}
		}
	}

	private City checkCity;

	// =============================园区主界面
	protected void attachHomePage() {
		homePage = FlrHomePageFrag.newInstance(homePageCallback);

		FragUtils.attach(fm, homePage, R.id.container, TAG);
	}

	FlrHomePageFrag.HomePageCallBack homePageCallback = new FlrHomePageFrag.HomePageCallBack() {

		@Override
		public void backup() {
			// From the home page, App.popBackStack gets a null manager, whereas the screens added
			// later pass fm.
			App.popBackStack(FloorInfo.this, null);
		}

		@Override
		public void floorClick(Floor floor) {
			attachDetail(floor.id);
		}

		@Override
		public void cityClick(City city) {
			attachLocation();
		}

		@Override
		public void searchFloor(City city) {
			attachSearch();
		}

		@Override
		public void activityItemClick(String title, String url) {
			WebViewActivity.start(FloorInfo.this, title, App.appendResUrl(url));
		}

		@Override
		public City locCity() {
			return checkCity;
		}
	};

	// =============================园区搜索界面
	protected void attachSearch() {
		search = FlrSearchFrag.newInstance(searchCallback);
		App.attach2Backstack(fm, search, R.id.container, TAG);
	}

	FlrSearchFrag.SearchCallBack searchCallback = new FlrSearchFrag.SearchCallBack() {
		@Override
		public void floorClick(Floor floor) {
			attachDetail(floor.id);
		}

		@Override
		public void cityClick(City city) {
			attachLocation();
		}

		@Override
		public void backup() {
			App.popBackStack(FloorInfo.this, fm);
		}

		@Override
		public City locCity() {
			return checkCity;
		}
	};

	// ===========================地域切换
	protected void attachLocation() {
		location = FlrLocationFrag.newInstance(locCallback);
		App.attach2Backstack(fm, location, R.id.container, TAG);
	}

	protected FlrLocationFrag.LocationCallBack locCallback = new FlrLocationFrag.LocationCallBack() {

		@Override
		public void cityClick(City city) {
			// The chosen city is stored in checkCity before popping, so any screen that reads
			// locCity afterwards sees the new city.
			checkCity = city;
			App.popBackStack(FloorInfo.this, fm);
		}

		@Override
		public void backup(int backtype) {
			App.popBackStack(FloorInfo.this, fm);
		}
	};

	// ====================显示单个园区的详情
	protected void attachDetail(Long floorId) {
		// Each call builds a new detail fragment for the id, whether it comes from start, the home
		// page or search results.
		detailFrag = FloorDetailFrag.newInstance(detailCallBack, floorId);
		App.attach2Backstack(fm, detailFrag, R.id.container, TAG);
	}

	protected FloorDetailFrag.FloorDetailCallBack detailCallBack = new FloorDetailFrag.FloorDetailCallBack() {
		@Override
		public void displayImages(ArrayList<String> pics) {
			// Pictures open in the FloorImages activity rather than in a fragment.
			FloorImages.start(FloorInfo.this, pics);
		}

		@Override
		public void backup() {
			App.popBackStack(FloorInfo.this, fm);
		}
	};

}
