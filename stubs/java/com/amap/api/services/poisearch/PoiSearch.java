// Replacement for the AMap POI search: searches the data file poi.json around the bound, nearest first, paged from 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class PoiSearch {

	private final Query query;

	private OnPoiSearchListener listener;

	private SearchBound bound;

	/**
	 * The context is ignored here, unlike the AMap SDK, which uses it to reach its search service.
	 */
	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		final SearchBound b = bound;
		// This filters the local places on the main looper and always reports code 0, unlike the
		// AMap SDK, which queries its web service off the main thread.
		new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(new PoiResult(query, search(query, b)), 0));
	}

	/** The places matching the text, types and city of the query within the bound, one page of them. */
	private static ArrayList<PoiItem> search(Query q, final SearchBound b) {
		List<String> types = q.types == null || q.types.isEmpty() ? null : Arrays.asList(q.types.split("\\|"));
		List<PoiItem> hits = new ArrayList<>();
		for (PoiItem p : PoiItem.places()) {
			if ((q.query == null || q.query.isEmpty() || p.toString().contains(q.query) || p.getType().contains(q.query))
					&& (types == null || types.contains(p.getType()))
					&& (q.city == null || q.city.isEmpty() || q.city.equals(p.getCityName()))
					&& (b == null || p.distanceTo(b.center.getLatitude(), b.center.getLongitude()) <= b.radius)) {
				hits.add(p);
			}
		}
		if (b != null && b.distanceSort) {
			hits.sort(Comparator.comparingDouble(p -> p.distanceTo(b.center.getLatitude(), b.center.getLongitude())));
		}
		int from = Math.min(q.pageNum * q.pageSize, hits.size());
		return new ArrayList<>(hits.subList(from, Math.min(from + q.pageSize, hits.size())));
	}

	public interface OnPoiSearchListener {

		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {

		private final String query, types, city;

		private int pageSize = 20;

		private int pageNum;

		public Query(String query, String types, String city) {
			this.query = query;
			this.types = types;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Pages are numbered from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query other = (Query) o;
			return Objects.equals(query, other.query) && Objects.equals(types, other.types)
					&& Objects.equals(city, other.city) && pageSize == other.pageSize && pageNum == other.pageNum;
		}

		@Override
		public int hashCode() {
			return Objects.hash(query, types, city, pageSize, pageNum);
		}
	}

	public static class SearchBound {

		private final LatLonPoint center;

		private final int radius;

		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusMeters, boolean distanceSort) {
			this.center = center;
			this.radius = radiusMeters;
			this.distanceSort = distanceSort;
		}
	}
}
