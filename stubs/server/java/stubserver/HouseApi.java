// Part of the backend stand-in (test server): house listings (recommended, search, cities, regions, detail) and activities.
package stubserver;

import com.google.gson.JsonObject;
import stubserver.Store.*;

import java.util.*;
import java.util.stream.Collectors;

public class HouseApi extends Area {
	@Override
	protected void routes() {
		on("api/house/index", q -> {
			String city = Objects.requireNonNullElse(q.str("city"), "广州");
			List<JsonObject> l = s.houses.stream().filter(h -> h.city.startsWith(city)).sorted(Comparator.comparingLong((House h) -> -h.id)).map(h -> floor(h, q)).collect(Collectors.toList());
			if (origin(q) != null) l.sort(Comparator.comparingDouble(o -> o.has("distance") ? o.get("distance").getAsDouble() : Double.MAX_VALUE));
			return page(l, q.num("page", 1) - 1, q.num("rows", 15));
		});
		on("api/house/list", this::search);
		on("api/house/cities", q -> {
			Map<String, Set<String>> m = new TreeMap<>();
			s.houses.forEach(h -> m.computeIfAbsent(CustomerApi.initial(h.city), k -> new TreeSet<>()).add(h.city));
			return m;
		});
		on("api/house/regions", q -> s.houses.stream().filter(h -> h.city.equals(q.need("city")) && h.region != null).map(h -> h.region).distinct().sorted().toList());
		on("api/house/view", q -> {
			long id = q.id("id");
			House h = Store.find(s.houses, x -> x.id == id);
			if (h == null) throw fail("楼盘不存在");
			return floor(h, q);
		});
		on("api/activity/list", q -> {
			String p = Objects.requireNonNullElse(q.str("province"), "").replaceFirst("省$", "");
			List<Activity> l = s.activities.stream().filter(a -> a.province == null || p.isEmpty() || a.province.startsWith(p)).sorted(Comparator.comparingLong((Activity a) -> -a.id)).toList();
			return map(page(l, Math.max(q.num("page", 1), 1) - 1, q.num("rows", 15)), a -> m("cover", a.cover, "title", a.title, "url", a.url, "count", a.count, "flag", a.flag));
		});
	}

	private static double[] origin(Req q) {
		Double lat = q.dbl("lat"), lng = q.dbl("lng");
		return lat == null || lng == null || lat == 0 && lng == 0 ? null : new double[]{lat, lng};
	}

	/** A house as the app's Floor, with its distance in km from the request's lat/lng when both are known. */
	static JsonObject floor(House h, Req q) {
		double[] p = origin(q);
		if (p == null || h.lat == null || h.lng == null) return with(h);
		double r = Math.PI / 180, a = Math.pow(Math.sin((h.lat - p[0]) * r / 2), 2) + Math.cos(p[0] * r) * Math.cos(h.lat * r) * Math.pow(Math.sin((h.lng - p[1]) * r / 2), 2);
		return with(h, "distance", Math.round(12742 * Math.asin(Math.sqrt(a)) * 10) / 10.0);
	}

	private Object search(Req q) {
		String city = q.str("city"), name = q.str("name"), type = q.str("type"), region = q.str("region"), from = q.str("startDate"), to = q.str("endDate");
		Double low = q.dbl("lowPrice"), high = q.dbl("hightPrice");
		long a = from == null ? Long.MIN_VALUE : day(from), b = to == null ? Long.MAX_VALUE : day(to) + Store.DAY;
		return map(cursor(q, s.houses.stream().filter(h -> (city == null || h.city.startsWith(city)) && (name == null || h.name.contains(name))
				&& (type == null || type.equals(h.type)) && (region == null || region.equals(h.region))
				&& (low == null || h.price != null && h.price >= low) && (high == null || high <= 0 || h.price != null && h.price <= high)
				&& (h.openDate >= a && h.openDate < b || h.checkInDate >= a && h.checkInDate < b)), h -> h.id, "startId", 15), h -> floor(h, q));
	}

	private static long day(String d) {
		try { return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(d).getTime(); } catch (java.text.ParseException e) { throw fail("日期格式错误"); }
	}
}
