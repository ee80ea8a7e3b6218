/*
 * Shows a sign-in screen with two tabs: a map with a list of nearby places, and a list of past
 * sign-ins. One second after the view is created, setUpMap makes this fragment the map's location
 * source. Each good fix then starts poi(), and its asynchronous result fills the nearby list;
 * tapping a place hands its LocationInfo to the SiLocationCallBack. The history tab loads through
 * NetSignInHistory, and deletes reload it after setting the static refresh flag, which refresh()
 * consumes. The MapView gets its lifecycle calls forwarded from the fragment's own.
 */
package com.lorsaria.frag.signin;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.base.BaseListAdapter;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.entities.signin.SigninRecord;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.signin.NetSignIn;
import com.lorsaria.nets.signin.NetSignInHistory;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.DateUtils;
import com.utils.StaticUtils;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;
import java.util.List;

public class SiLocationFrag extends Fragment implements LocationSource,
		AMapLocationListener, PoiSearch.OnPoiSearchListener {

	public static final String TAG = SiLocationFrag.class.getSimpleName();

	/**
	 * Static, so every instance shares it; it is set true before reloads triggered by
	 * pull-to-refresh or a delete, and handed to NetSignInHistory through refresh().
	 */
	private static boolean refreshCache = false;

	private AMap amap;

	private LocationManagerProxy mAMapLocationManager;
	private OnLocationChangedListener mListener;

	Button backup;
	TextView title, list2empty;
	Button right;
	RadioButton radio1, radio2;
	private MapView map;
	ListView listview1;
	RelativeLayout layout1;
	XListView listview2;
	FrameLayout layout2;

	FragmentManager fm;
	SiLocationCallBack callback;

	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索

	private List<PoiItem> poiItems;// poi数据

	/**
	 * 读取并清除刷新标记
	 */
	protected static boolean refresh() {
		// Read-and-clear: after setRefresh(true), the first refresh() returns true and a second
		// returns false, so only one request sees the flag.
		boolean result = refreshCache;
		refreshCache = false;
		return result;
	}

	public static void setRefresh(boolean refresh) {
		refreshCache = refresh;
	}

	public static SiLocationFrag newInstance(SiLocationCallBack callback) {
		SiLocationFrag frag = new SiLocationFrag();
		// The callback is stored on the instance, not in arguments, so a fragment recreated by the
		// system has a null callback; each use below checks for null.
		frag.callback = callback;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getChildFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_signin_location,
				container, false);
		backup = (Button) view.findViewById(R.id.backup);
		title = (TextView) view.findViewById(R.id.title);
		right = (Button) view.findViewById(R.id.right);
		title.setText(R.string.legworker_sign);
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);
		map = (MapView) view.findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before it is used; onResume, onPause,
		// onSaveInstanceState and onDestroy below forward the rest of its lifecycle.
		map.onCreate(savedInstanceState);// 创建地图

		layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
		listview1 = (ListView) view.findViewById(R.id.list1);
		layout2 = (FrameLayout) view.findViewById(R.id.layout2);
		list2empty = (TextView) view.findViewById(R.id.list2empty);
		listview2 = (XListView) view.findViewById(R.id.list2);
		listview2.setEmptyView(list2empty);

		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its intrinsic size first.
		Drawable drawable = App.optDrawable(R.drawable.ic_signin_scan);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		right.setCompoundDrawables(null, null, drawable, null);
		radio1.setOnCheckedChangeListener(checkChangeListener);
		radio2.setOnCheckedChangeListener(checkChangeListener);
		backup.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);
		listview1.setAdapter(adapter);
		listview2.setAdapter(historyAdapter);

		// Only pull-to-refresh is used: onUpdate sets the refresh flag before reloading, and
		// onLoadmore does nothing.
		listview2.setCanLoadmore(false);
		listview2.setXListener(new XListener() {
			@Override
			public void onUpdate() {
				setRefresh(true);
				loadSignHistoryList();
			}

			@Override
			public void onLoadmore() {

			}
		});
		App.hasSignedNotice(false);
		// Map setup is delayed one second; onResume reposts it while amap is still null, and
		// onPause cancels it.
		title.postDelayed(setUpMapTask, 1000l);
		// Applies the current tab flag and starts the first history request with whatever refresh
		// flag is pending.
		showSignHistory();
		loadSignHistoryList();
		return view;
	}

	/**
	 * Held in a field so the same instance can be passed to removeCallbacks.
	 */
	private final Runnable setUpMapTask = new Runnable() {
		@Override
		public void run() {
			setUpMap();
		}
	};

	/**
	 * 设置一些amap的属性
	 */
	public void setUpMap() {
		// Starts the camera at a fixed point with zoom 17 and a 30 degree tilt, then enables the
		// location layer with this fragment as source, which leads the map to call activate().
		amap = map.getMap();
		LatLng latlng = new LatLng(23.1242465310985, 113.326663494282);
		CameraPosition cameraPosition = new CameraPosition(latlng, 17f, 30, 0);
		amap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
		amap.setLocationSource(this);// 设置定位监听
		amap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		amap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		amap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 可选，设置定位模式，可选的模式有LOCATION_TYPE_LOCATE（定位）、LOCATION_TYPE_MAP_FOLLOW（跟随）、LOCATION_TYPE_MAP_ROTATE（根据地图面向方向旋转）
	}

	@Override
	public void onResume() {
		super.onResume();
		map.onResume();
		// amap is set only by setUpMap, so null means the delayed task has not run yet; removing
		// it first keeps a single copy pending.
		if (amap == null) {
			title.removeCallbacks(setUpMapTask);
			title.postDelayed(setUpMapTask, 1000l);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		map.onPause();
		title.removeCallbacks(setUpMapTask);
		// Stops and releases location updates on every pause; the next activate creates a new
		// manager.
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		map.onDestroy();
	}

	public void setIsShowSigninHistory(boolean isShowSigninHistory) {
		this.isShowSigninHistory = isShowSigninHistory;
		showSignHistory();
	}

	private boolean isShowSigninHistory = false;

	/**
	 * 显示历史签到页面或周边位置页面
	 */
	public void showSignHistory() {
		// map is null until onCreateView, so a call made earlier only records the flag, and
		// onCreateView applies it. When setChecked changes a radio, checkChangeListener calls back
		// with the same value; the second pass finds the radio already checked, so it does not
		// recurse again.
		if (map != null) {
			if (isShowSigninHistory) {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				radio2.setChecked(true);
			} else {
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				radio1.setChecked(true);
			}
		}
	}

	// ---------------------------定位接口实现-------------------------------
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is kept for onLocationChanged; a manager is created only when none exists,
		// so repeated activate calls don't register twice.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(getActivity());
			// 参数依次为定位provider、时间间隔、距离间隔（米）和定位监听者
			mAMapLocationManager.requestLocationData(
					"lbs", -1, 20f, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Nulling the manager after destroy lets the next activate build a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only error code 0 counts as a fix: it moves the map's location dot and starts a nearby
		// search, so each new fix replaces the nearby list.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			mListener.onLocationChanged(amapLocation);

			String city = amapLocation.getCity(); // 城市
			double lat = amapLocation.getLatitude();
			double lng = amapLocation.getLongitude();

			// The city name is passed as the search area of the query.
			poi(city, lat, lng); // 周边检索
		} else {
			Log.e("AmapErr", "Location ERR:"
					+ (amapLocation == null ? "null"
							: amapLocation.getAMapException().getErrorCode()));
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	public void poi(final String cityCode, final double lat, final double lng) {
		// Searches page 0 for up to 20 places of the listed types within a 1000 m circle around
		// the fix. Each call replaces query and poiSearch, and onPoiSearched drops any result
		// whose query is not the current one.
		int currentPage = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("060100|060101");
		sb.append("|060600|060601|060602|060603|060604|060605|060606");
		sb.append("|120100");
		sb.append("|120200");
		sb.append("|120300|120301|120302");
		sb.append("|150400|150600");
		sb.append("|170100");
		sb.append("|170300");
		sb.append("|190300|190301|190302|190304|190305|190306|190307|190308");
		sb.append("|190403");
		sb.append("|190500");
		query = new PoiSearch.Query("", sb.toString(), cityCode);// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(getActivity(), query);
		poiSearch.setOnPoiSearchListener(this);
		LatLonPoint llp = new LatLonPoint(lat, lng);
		// 设置周边搜索的中心点以及区域
		poiSearch.setBound(new PoiSearch.SearchBound(llp, 1000, true));
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int code) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode 0 is success; 27 gets a connection-error toast; any other code is shown with its
		// number.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A result from an older query is ignored without any message.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					if (poiItems != null && poiItems.size() > 0) {
						// The adapter's own list is cleared and refilled in place, so the nearby
						// list shows only the latest search.
						List<LocationInfo> datas = adapter.getData();
						datas.clear();
						for (PoiItem item : poiItems) {
							if (item != null) {
								LocationInfo loc = new LocationInfo();
								loc.address = item.getSnippet();
								// snippet gets the item's toString() text and address its
								// getSnippet(); the row shows both.
								loc.snippet = item.toString();
								loc.district = item.getDirection();
								loc.city = item.getCityName();
								loc.lat = item.getLatLonPoint().getLatitude();
								loc.lng = item.getLatLonPoint().getLongitude();
								datas.add(loc);
							}
						}
						// The adapter is always notified; the list is made visible only while the
						// nearby tab is shown.
						adapter.notifyDataSetChanged();
						if (datas.size() > 0 && !isShowSigninHistory) {
							listview1.setVisibility(View.VISIBLE);
						}

					} else {
						ToastUtil.show("无周边的地址信息");
					}
				}
			} else {
				ToastUtil.show("无周边的地址信息");
			}
		} else if (rCode == 27) {
			ToastUtil.show("网络联接错误");
		} else {
			ToastUtil.show(StaticUtils.getClearStrBuilder().append("其他错误：").append(rCode)
					.toString());
		}
	}

	/**
	 * 加载历史签到列表
	 */
	private void loadSignHistoryList() {
		// Sends both -1 arguments and the pending refresh flag. On success the whole list is
		// replaced and the refresh header is finished; otherwise the server message appears in a
		// one-button alert.
		new NetSignInHistory(this, -1, -1, refresh()) {

			@Override
			protected void success(ResponseInfo<String> respInfo,
					ReqResult<ArrayList<SigninRecord>> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					historyAdapter.setData(reqResult.data);
					listview2.updateComplete();
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}
		}.send();
	}

	/**
	 * 删除签到记录
	 */
	private void uploadDeleteSigninRecord(final Long signinRecordId) {
		// Deletes without asking and is used by the row's button. A null id stops send() before
		// any request. Every response shows its message and reloads the history with refresh set,
		// whatever its code, unlike removeSigninRecord, which reloads only on success.
		new NetCallBack<String>(this) {
			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {
				};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo,
					ReqResult<String> reqResult) {
				ToastUtil.show(reqResult.msg);
				setRefresh(true);
				loadSignHistoryList();
			}

			@Override
			public HttpHandler<String> send() {
				if (signinRecordId == null) {
					return null;
				}
				return this.post(NetSignIn.removeSignin,
						NetSignIn.removeSignin(signinRecordId));
			}

		}.send();
	}

	/**
	 * 标题栏返回与扫码按钮的点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares by identity with the two title buttons; other views do nothing.
			if (v == backup) {
				if (callback != null) {
					callback.backup();
				}
			} else if (v == right) {
				if (callback != null) {
					callback.signinScan();
				}
			}
		}
	};

	/**
	 * 绑定radio的事件监听
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the button becoming checked acts; unchecking events are ignored.
			if (isChecked) {
				if (buttonView == radio1) {
					setIsShowSigninHistory(false);
				} else if (buttonView == radio2) {
					setIsShowSigninHistory(true);
				}
			}
		}
	};

	/**
	 * sure receives the tapped nearby place, backup the title back button, and signinScan the
	 * title right button.
	 */
	public interface SiLocationCallBack {

		void sure(LocationInfo info);

		void backup();

		void signinScan();

	}

	/**
	 * Feeds listview1; onPoiSearched writes into its data list directly.
	 */
	private LocationInfoAdapters adapter = new LocationInfoAdapters();

	private class LocationInfoAdapters extends BaseListAdapter<LocationInfo> {
		@Override
		protected View findMainView(ViewGroup container) {
			return LayoutInflater.from(container.getContext()).inflate(
					R.layout.frag_signin_location_item, container, false);
		}

		@Override
		protected IViewTag genViewTag(View view) {
			// The whole row is the click target; the tag holds the LocationInfo bound last, so a
			// recycled row reports the item it currently shows.
			ViewTag viewTag = new ViewTag();
			viewTag.snippet = (TextView) view.findViewById(R.id.checkbox1);
			viewTag.text1 = (TextView) view.findViewById(R.id.text1);
			view.setOnClickListener(viewTag);
			return viewTag;
		}

		@Override
		protected void setContentToView(int position, View contentView,
				IViewTag itag) {
			LocationInfo item = getItem(position);
			if (item != null && itag != null && itag instanceof ViewTag) {
				ViewTag tag = (ViewTag) itag;
				tag.snippet.setText(item.snippet);
				tag.text1.setText(item.address);
				tag.loc = item;
				contentView.setTag(item);
			}
		}

		class ViewTag implements IViewTag, android.view.View.OnClickListener {

			public TextView text1, snippet;
			public LocationInfo loc;

			@Override
			public void onClick(View v) {
				if (callback != null && loc != null) {
					callback.sure(loc);
				}
			}
		}
	}

	/** 历史签到列表 */
	BaseListAdapter<SigninRecord> historyAdapter = new BaseListAdapter<SigninRecord>() {
		@Override
		protected View findMainView(ViewGroup container) {
			return LayoutInflater.from(getActivity()).inflate(
					R.layout.frag_signin_history_item, container, false);
		}

		@Override
		protected IViewTag genViewTag(View view) {
			ViewTag tag = new ViewTag();
			tag.imgview = (ImageView) view.findViewById(R.id.img);
			tag.text1 = (TextView) view.findViewById(R.id.text1);
			tag.text2 = (TextView) view.findViewById(R.id.text2);
			tag.text3 = (TextView) view.findViewById(R.id.text3);
			tag.btn1 = (Button) view.findViewById(R.id.btn1);
			tag.btn1.setOnClickListener(tag);
			view.setOnLongClickListener(tag); // 长按事件
			return tag;
		}

		@Override
		protected void setContentToView(int position, View contentView,
				IViewTag itag) {
			SigninRecord item = getItem(position);
			if (item != null && itag != null && itag instanceof ViewTag) {
				ViewTag tag = (ViewTag) itag;
				tag.text1.setText(item.realName);
				// Each related member is appended as " @name"; members A and B give " @A @B",
				// which is formatted together with the address.
				StringBuilder sb = StaticUtils.getClearStrBuilder();
				ArrayList<Member> relations = item.relations;
				if (relations != null) {
					for (Member m : relations) {
						sb.append(" @").append(m.realName);
					}
				}
				tag.text2.setText(App.formatHtml(
						R.string.signed_history_desc_hfm, item.address,
						sb.toString()));
				tag.text3.setText(DateUtils.formatDate(item.createDate,
						"yyyy-MM-dd HH:mm"));
				App.iconUtils().display(tag.imgview,
						App.appendResUrl(item.icon));
				tag.item = item;
			}
		}

		class ViewTag implements IViewTag, View.OnClickListener, View.OnLongClickListener {
			ImageView imgview;
			TextView text1;
			TextView text2;
			TextView text3;
			Button btn1;
			SigninRecord item;

			@Override
			public void onClick(View v) {
				// Deletes at once with item.id; a null id makes uploadDeleteSigninRecord send
				// nothing.
				uploadDeleteSigninRecord(item.id);
			}

			@Override
			public boolean onLongClick(View v) {
				// A null id becomes -1 so the confirmation still opens; returning false leaves the
				// long click unconsumed.
				long l = item.id == null ? -1 : item.id;
				showDeleteAlertDialog(l);
				return false;
			}

		}

	};

	/**
	 * Holds the id from the last long press until onSure reads it; a second long press before
	 * confirming overwrites it.
	 */
	private long signinId = 0l;

	/**
	 * 展示历史签到记录删除的dia
	 */
	protected void showDeleteAlertDialog(long signinId) {
		SiLocationFrag.this.signinId = signinId;
		Alert.attach(SiLocationFrag.this, "确定要删除该签到记录吗？", alertListener);

	}

	/**
	 * 删除历史签到信息
	 */
	protected Alert.AlertListener alertListener = new Alert.AlertListener() {

		@Override
		public void onSure(CharSequence msg, DialogFragment dialog) {
			removeSigninRecord(signinId);
		}

		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {

		}
	};

	/**
	 * 根据signinId，删除历史签到信息
	 * 
	 * @param signinId
	 *            要删除的历史签到信息
	 */
	protected void removeSigninRecord(final long signinId) {
		// Unlike uploadDeleteSigninRecord, this reloads the history only on a success code, but
		// shows the message in both cases; the id is sent as given, including -1.
		new NetCallBack<String>(this) {

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {
				};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo,
					ReqResult<String> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					setRefresh(true);
					loadSignHistoryList();
				}
				ToastUtil.show(reqResult.msg);
			}

			@Override
			public HttpHandler<String> send() {
				return this.post(NetSignIn.removeSignin,
						NetSignIn.removeSignin(signinId));
			}

		}.send();
	}

}
