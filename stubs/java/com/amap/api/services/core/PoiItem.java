// Replacement for the AMap search SDK's place: one entry of the POI data file com/amap/api/services/poi.json.
package com.amap.api.services.core;

import android.location.Location;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class PoiItem {

	private static List<PoiItem> places;

	private String title, snippet, type, province, city, district, road;

	private double lat, lng;

	/** Every place of the data file, in file order. */
	public static synchronized List<PoiItem> places() {
		if (places == null) {
			try (Reader in = new InputStreamReader(
					PoiItem.class.getResourceAsStream("/com/amap/api/services/poi.json"), StandardCharsets.UTF_8)) {
				places = Arrays.asList(new Gson().fromJson(in, PoiItem[].class));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return places;
	}

	/** The place nearest to the point, or null when the data file is empty. */
	public static PoiItem nearest(double lat, double lng) {
		PoiItem nearest = null;
		for (PoiItem p : places()) {
			if (nearest == null || p.distanceTo(lat, lng) < nearest.distanceTo(lat, lng)) {
				nearest = p;
			}
		}
		return nearest;
	}

	/** Distance in metres from this place to the point. */
	public float distanceTo(double lat, double lng) {
		float[] result = new float[1];
		Location.distanceBetween(this.lat, this.lng, lat, lng, result);
		return result[0];
	}

	public String getSnippet() {
		return snippet;
	}

	public String getType() {
		return type;
	}

	public String getProvince() {
		return province;
	}

	public String getCityName() {
		return city;
	}

	/** The district the place lies in, which is what the callers read from it. */
	public String getDirection() {
		// In AMap, getDirection gives the place's direction from the search centre, not the
		// district returned here.
		return district;
	}

	public String getRoad() {
		return road;
	}

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(lat, lng);
	}

	@Override
	public String toString() {
		return title;
	}
}
