// Part of the backend stand-in (test server): the data report computed from stored customers, and the CSV exports of a team's data.
package stubserver;

import stubserver.Store.*;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.*;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ReportApi extends Area {
	@Override
	protected void routes() {
		for (String measure : new String[]{"ORDER_BATTLE", "MONEY_BATTLE"})
			for (String field : new String[]{"CITY_BATTLE", "COUNTRY_BATTLE"})
				on("api/v2/datareport/" + measure + "/" + field + "/index", q -> report(q, measure.equals("MONEY_BATTLE"), field.equals("CITY_BATTLE")));
		on("api/app/exporta/customer", q -> export(q, "customer", "姓名,手机,地址,状态,意向产品,门店,创建时间", t ->
				s.customers.stream().filter(c -> c.teamId == t.id).map(c -> Arrays.<Object>asList(c.name, c.mobile, c.address, s.status(c.statusId).name, c.productName, t.name, date(c.createDate))).toList()));
		on("api/app/exporta/sign", q -> export(q, "sign", "姓名,手机,方式,地址,时间", t -> {
			Set<Long> users = s.membersOf(t.id).stream().map(x -> x.userId).collect(Collectors.toSet());
			return s.signs.stream().filter(g -> users.contains(g.userId)).map(g -> {
				User u = s.user(g.userId);
				return Arrays.<Object>asList(u.realName, u.mobile, "qrcode".equals(g.type) ? "扫码签到" : "定位签到", g.address, date(g.createDate));
			}).toList();
		}));
	}

	private static String date(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)); }

	private static String cell(Object o) { String v = o == null ? "" : o.toString(); return v.matches(".*[\",\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v; }

	/** Writes head plus one line per row under export/ and returns its relative path. */
	private Object export(Req q, String kind, String head, Function<Team, List<List<Object>>> rows) {
		Team t = managed(q, q.id("teamId"));
		StringBuilder sb = new StringBuilder("\uFEFF").append(head).append('\n');
		for (List<Object> r : rows.apply(t)) sb.append(r.stream().map(ReportApi::cell).collect(Collectors.joining(","))).append('\n');
		String path = "export/" + kind + "_" + t.id + "_" + s.next() + ".csv";
		s.files.put(path, sb.toString().getBytes(StandardCharsets.UTF_8));
		return path;
	}

	private static LocalDate day(Req q, String k) {
		try { return LocalDate.parse(q.need(k)); } catch (DateTimeException e) { throw fail("日期格式错误：" + k); }
	}

	private static long ms(LocalDate d) { return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

	/** A team's figure in [from, to): customers created (orders), or the money of customers last dealt with then. */
	private int total(Team t, boolean money, LocalDate from, LocalDate to) {
		long a = ms(from), b = ms(to);
		return (int) s.customers.stream().filter(c -> c.teamId == t.id).mapToDouble(c -> money ? (c.lastDate >= a && c.lastDate < b ? c.allMoney : 0) : (c.createDate >= a && c.createDate < b ? 1 : 0)).sum();
	}

	private Object report(Req q, boolean money, boolean city) {
		User u = q.user;
		List<Team> mine = u.company ? s.teams.stream().filter(t -> u.eid != 0 && t.eid == u.eid).toList() : s.teamsOf(u.id);
		Long tid = q.optLong("teamId");
		Team sel = mine.stream().filter(t -> tid == null || t.id == tid).findFirst().orElse(mine.isEmpty() ? null : mine.get(0));
		LocalDate now = LocalDate.now(), start = day(q, "startDate"), end = day(q, "endDate").plusDays(1);
		Map<String, Object> r = m("identityType", u.company ? "manager" : "franchise", "rank", 0, "year", 0, "month", 0, "week", 0,
				"enterprises", map(mine, t -> m("teamId", t.id, "teamName", t.name, "enterpriseId", t.eid, "enterprise", s.enterprise(t.eid) == null ? null : s.enterprise(t.eid).name)),
				"battles", List.of(), "charts", List.of(), "cityRankings", List.of());
		if (sel == null) return r;
		List<Team> field = s.teams.stream().filter(t -> t.eid == sel.eid && (!city || Objects.equals(t.city, sel.city))).toList();
		// each row its own rank (the app tells the rows of later pages apart by rank)
		List<Map<String, Object>> ranks = new ArrayList<>();
		field.stream().map(t -> m("teamId", t.id, "teamName", t.name, "total", total(t, money, start, end)))
				.sorted(Comparator.comparingInt((Map<String, Object> x) -> -(int) x.get("total"))).forEach(x -> {
					x.put("rank", ranks.size() + 1);
					ranks.add(x);
				});
		Map<String, Integer> cities = new TreeMap<>();
		s.teams.stream().filter(t -> t.city != null && t.eid == sel.eid).forEach(t -> cities.merge(t.city, total(t, money, start, end), Integer::sum));
		r.put("cityRankings", cities.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder())).map(e -> m("city", e.getKey(), "isUp", e.getValue() > 0)).toList());
		r.put("battles", page(ranks, q.num("page", 0), q.num("rows", 10)));
		r.put("rank", ranks.stream().filter(x -> x.get("teamId").equals(sel.id)).findFirst().map(x -> x.get("rank")).orElse(0));
		r.put("year", total(sel, money, now.withDayOfYear(1), now.plusDays(1)));
		r.put("month", total(sel, money, now.withDayOfMonth(1), now.plusDays(1)));
		r.put("week", total(sel, money, now.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), now.plusDays(1)));
		int type = q.num("type", 0);
		LocalDate first = type == 0 ? start.withDayOfYear(1) : type == 1 ? start.withDayOfMonth(1) : start;
		int n = type == 0 ? 12 : type == 1 ? start.lengthOfMonth() : 7;
		List<Map<String, Object>> charts = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			LocalDate a = type == 0 ? first.plusMonths(i) : first.plusDays(i);
			charts.add(m("date", String.valueOf(i + 1), "total", total(sel, money, a, type == 0 ? a.plusMonths(1) : a.plusDays(1))));
		}
		r.put("charts", charts);
		return r;
	}
}
