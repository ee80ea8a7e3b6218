/*
 * Shows an AMap map, locates the device, searches points of interest within 1000 m of each fix and
 * lists them so that tapping a row passes that place to a callback. onCreateView schedules
 * setUpMap one second later. setUpMap registers this fragment as the map's location source and
 * turns on the location layer, and the map then calls activate to start location requests. Each
 * successful fix goes to onLocationChanged, which calls poi to store a new query and start an
 * async search. onPoiSearched keeps only results for the stored query and refills the adapter. The
 * fragment's lifecycle calls are forwarded to the MapView.
 */
package com.lorsaria.frag.signin;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.lorsaria.R;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.frag.base.BaseFragment;
import com.lorsaria.utils.ToastUtil;
import com.utils.LogUtils;
import com.utils.StaticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * at once signin
 */
public class SigninAtOnceFrag extends BaseFragment implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener {

	public static final String TAG = SigninAtOnceFrag.class.getSimpleName();
	/**
	 * Its data list is cleared and refilled in place by onPoiSearched, so it always holds only the
	 * latest search's places.
	 */
	private LocationInfoAdapters adapter = new LocationInfoAdapters();
	/**
	 * Set by activate and reset to null by deactivate.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * The most recent search; onPoiSearched compares each result's query with it and ignores the
	 * rest.
	 */
	private PoiSearch.Query query;
	private PoiResult poiResult;
	private List<PoiItem> poiItems;
	private PoiSearch poiSearch;

	/**
	 * Set only through newInstance and may be null; the row click checks for that.
	 */
	private SiLocationFrag.SiLocationCallBack callback;

	private MapView map;
	private AMap amap;
	private ListView listview;

	public static SigninAtOnceFrag newInstance(SiLocationFrag.SiLocationCallBack callback){
		SigninAtOnceFrag signinAtOnceFrag = new SigninAtOnceFrag();
		signinAtOnceFrag.callback = callback;
		return signinAtOnceFrag;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_signin_atonce, container, false);
		map = (MapView) contentView.findViewById(R.id.map);
		map.onCreate(savedInstanceState);
		listview = (ListView) contentView.findViewById(R.id.list);
		listview.setAdapter(adapter);
		// setUpMap runs 1000 ms after the view is built; onPause cancels this post and onResume
		// posts it again while amap is still null.
		listview.postDelayed(setUpMapTask, 1000);
		return contentView;
	}

	/**
	 * Kept in a field so removeCallbacks can cancel this exact instance.
	 */
	private final Runnable setUpMapTask = new Runnable() {
		@Override
		public void run() {
			setUpMap();
		}
	};


	/**
	 * 设置地图信息
	 */
	public void setUpMap() {
		// Once amap is non-null, onResume stops rescheduling setup.
		amap = map.getMap();
		// Starting camera target before any fix: zoom 17, tilt 30, bearing 0.
		LatLng latlng = new LatLng(23.1242465310985, 113.326663494282);
		// 移动到指定位置
		amap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 17, 30, 0)));
		amap.setLocationSource(this);// 设置定位监听
		amap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		amap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		amap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式 如果不设置默认为amap.LOCATION_TYPE_LOCATE
	}


	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		map.onResume();
		// Covers a pause within the first second, when onPause removed the pending setup. Removing
		// before posting keeps at most one setup queued.
		if (amap == null) {
			listview.removeCallbacks(setUpMapTask);
			listview.postDelayed(setUpMapTask, 1000);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		map.onPause();
		listview.removeCallbacks(setUpMapTask);
		// Stops location updates and drops the manager, so the next activate obtains a new one.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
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
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 is success; otherwise the code, or "null" for a missing location, is
		// logged.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			// Each successful fix starts a new search and replaces query, so earlier searches
			// still in flight become stale.
			poi(amapLocation.getCity(), amapLocation.getLatitude(), amapLocation.getLongitude());
		} else {
			LogUtils.e("AmapErr", "Location ERR:" + (amapLocation == null ? "null" : amapLocation.getAMapException().getErrorCode()));
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
		}
		// 参数依次为定位provider、时间间隔、距离间隔（米）、定位监听者
		mAMapLocationManager.requestLocationData("lbs", -1, 20, this);
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Cleared so the null check in activate obtains a fresh instance next time.
		mAMapLocationManager = null;
	}


	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Code 0 is success; 27 is reported with the network message; any other code is shown with
		// its number.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Example: fix A starts search A, then fix B starts search B and query now holds
				// B; when A's result arrives it fails this check and is dropped without a message.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					if (poiItems != null && poiItems.size() > 0) {
						// The adapter's own list is edited in place; null items are skipped, so
						// the count can be lower than the number of results.
						ArrayList<LocationInfo> datas = adapter.getData();
						datas.clear();
						for(PoiItem item : poiItems){
							if(item != null) {
								LocationInfo loc = pack(item);
								datas.add(loc);
							}
						}
						// The adapter is always notified; the list is made visible only when an
						// item is left.
						adapter.notifyDataSetChanged();
						if(datas.size() > 0) {
							listview.setVisibility(View.VISIBLE);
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
			// Example: rCode 32 gives the message with "32" appended.
			ToastUtil.show(StaticUtils.getClearStrBuilder().append("其他错误：").append(rCode).toString());
		}
	}

	/**
	 * PoiItem 转换为 LocationInfo
	 *
	 * @param item
	 * @return {@link LocationInfo}
	 */
	protected LocationInfo pack(PoiItem item) {
		// Mapping as written: getSnippet goes to address, toString to snippet, getDirection to
		// district.
		LocationInfo loc = new LocationInfo();
		loc.address = item.getSnippet();//详细地址
		loc.snippet = item.toString();//地址段
		loc.district = item.getDirection();//区域范围
		loc.city = item.getCityName();//城市
		loc.lat = item.getLatLonPoint().getLatitude();
		loc.lng = item.getLatLonPoint().getLongitude();
		return loc;
	}

	/**
	 * 搜索指定位置周边的POI
	 */
	public void poi(String cityCode, double lat, double lng) {
		// Only page 0 is requested, so at most 20 places are listed.
		int currentPage = 0;//当前页码
		// POI 类型编码，以 | 分隔
		StringBuilder typesBuilder = new StringBuilder();
		// Type codes joined by '|'; the search keyword is empty, so only these types and the bound
		// select places.
		typesBuilder.append("060100|060101");
		typesBuilder.append("|060600|060601|060602|060603|060604|060605|060606");
		typesBuilder.append("|120100");
		typesBuilder.append("|120200");
		typesBuilder.append("|120300|120301|120302");
		typesBuilder.append("|150400|150600");
		typesBuilder.append("|170100");
		typesBuilder.append("|170300");
		typesBuilder.append("|190300|190301|190302|190304|190305|190306|190307|190308");
		typesBuilder.append("|190403");
		typesBuilder.append("|190500");
		query = new PoiSearch.Query("", typesBuilder.toString(), cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		// A new PoiSearch is built per call and reports back to this fragment's onPoiSearched.
		poiSearch = new PoiSearch(getActivity(), query);
		poiSearch.setOnPoiSearchListener(this);
		LatLonPoint llp = new LatLonPoint(lat, lng);
		poiSearch.setBound(new PoiSearch.SearchBound(llp, 1000, true));//设置搜索区域为以llp点为圆心，其周围1000米范围
		poiSearch.searchPOIAsyn();// 异步搜索
	}



	/**
	 * internal class
	 */
	private class LocationInfoAdapters extends BaseListAdapter<LocationInfo>{
		@Override
		protected View findMainView(ViewGroup container) {
			return LayoutInflater.from(container.getContext()).inflate(R.layout.frag_signin_location_item, container, false);
		}

		@Override
		protected IViewTag genViewTag(View view) {
			// The tag is also the row's click listener, so a tap anywhere on the row reports that
			// row's place.
			ViewTag tag = new ViewTag();
			tag.snippet = (TextView) view.findViewById(R.id.checkbox1);
			tag.text1 = (TextView) view.findViewById(R.id.text1);
			view.setOnClickListener(tag);
			return tag;
		}

		@Override
		protected void setContentToView(int position, View contentView, IViewTag itag) {
			LocationInfo item = getItem(position);
			// Binding is skipped for a null item or a tag of another type, leaving the row's old
			// content.
			if(item == null || itag == null || !(itag instanceof ViewTag)) return;
			ViewTag tag = (ViewTag) itag;
			tag.snippet.setText(item.snippet);
			tag.text1.setText(item.address);
			// Set on every bind, so a recycled row reports the place it currently shows; the place
			// is also stored as the view's tag.
			tag.loc = item;
			contentView.setTag(item);
		}

		/**
		 * {@link com.base.BaseListAdapter.IViewTag} for {@link LocationInfoAdapters}
		 */
		class ViewTag implements IViewTag, View.OnClickListener {

			public TextView snippet;

			public TextView text1;

			public LocationInfo loc;

			@Override
			public void onClick(View v) {
				// Does nothing when no callback was given or the row has not been bound yet.
				if(callback != null && loc !=null){
					callback.sure(loc);
				}
			}
		}

	}


}
