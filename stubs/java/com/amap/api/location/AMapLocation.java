// Stand-in for the AMap location service's fix: a device fix with the address of the nearest place in poi.json.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.core.PoiItem;

public class AMapLocation extends Location {

	private final AMapLocationException error;

	private final PoiItem place;

	AMapLocation(Location fix) {
		super(fix);
		error = new AMapLocationException(0);
		place = PoiItem.nearest(fix.getLatitude(), fix.getLongitude());
	}

	AMapLocation(String provider, int errorCode) {
		super(provider);
		error = new AMapLocationException(errorCode);
		place = null;
	}

	public AMapLocationException getAMapException() {
		return error;
	}

	public String getProvince() {
		return place == null ? null : place.getProvince();
	}

	public String getCity() {
		return place == null ? null : place.getCityName();
	}

	public String getDistrict() {
		return place == null ? null : place.getDirection();
	}

	public String getRoad() {
		return place == null ? null : place.getRoad();
	}

	public String getAddress() {
		return place == null ? null : place.getSnippet();
	}
}
