// Part of the backend stand-in (test server): base of the per-area handlers, with the reply helpers and the JSON views shared by areas.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import stubserver.Store.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class Area {
	public interface Handler { Object call(Req q) throws Exception; }

	/** A business failure: {"code":1002,"error":message[,"extras":…]}, or with http 401 an empty 401. */
	@SuppressWarnings("serial")
	public static class Fail extends RuntimeException {
		final int http; final Object extras;
		public Fail(String msg) { this(msg, 200, null); }
		public Fail(String msg, int http, Object extras) { super(msg); this.http = http; this.extras = extras; }
	}

	/** A reply sent as it is, outside the envelope. */
	public record Raw(int status, String type, byte[] body) {}

	static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
	protected Store s;
	protected StubServer server;
	private Map<String, StubServer.Route> table;

	void attach(StubServer server, Map<String, StubServer.Route> table) {
		this.server = server; this.s = server.store(); this.table = table;
		routes();
	}

	/** Registers this area's paths. */
	protected abstract void routes();

	/** A path that needs a valid access_token. */
	protected void on(String path, Handler h) { table.put(path, new StubServer.Route(false, h)); }

	/** A path that works without a token (a valid one still sets the user). */
	protected void open(String path, Handler h) { table.put(path, new StubServer.Route(true, h)); }

	protected static Fail fail(String msg) { return new Fail(msg); }

	protected static Raw bare(Object o) { return new Raw(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }

	/** An ordered JSON object from key/value pairs; null values are left out when written. */
	protected static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A stored object as JSON, with some keys added or replaced. */
	protected static JsonObject with(Object pojo, Object... kv) {
		JsonObject o = GSON.toJsonTree(pojo).getAsJsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	protected static <T, R> List<R> map(Collection<T> l, java.util.function.Function<T, R> f) { return l.stream().map(f).collect(Collectors.toList()); }

	/** Id cursor paging: newest first, ids above startKey's value, below lastId, at most rows (all when absent). */
	protected static <T> List<T> cursor(Req q, Stream<T> items, ToLongFunction<T> id, String startKey, int defRows) {
		Long start = q.optLong(startKey), last = q.optLong("lastId");
		int rows = q.num("rows", defRows);
		return items.filter(x -> (start == null || start <= 0 || id.applyAsLong(x) > start) && (last == null || last <= 0 || id.applyAsLong(x) < last))
				.sorted(Comparator.comparingLong(id).reversed()).limit(rows > 0 ? rows : Long.MAX_VALUE).collect(Collectors.toList());
	}

	/** Page number paging, first page being index 0. */
	protected static <T> List<T> page(List<T> l, int index, int rows) {
		if (rows <= 0) return l;
		int from = Math.min(l.size(), Math.max(index, 0) * rows);
		return l.subList(from, Math.min(l.size(), from + rows));
	}

	/** True the first time the user is shown this item. */
	protected boolean fresh(String kind, long uid, long id) { return s.seen.add(kind + ":" + uid + ":" + id); }

	protected boolean unseen(String kind, long uid, long id) { return !s.seen.contains(kind + ":" + uid + ":" + id); }

	protected Team team(long tid) { Team t = s.team(tid); if (t == null) throw fail("门店不存在"); return t; }

	protected Team myTeam(Req q, long tid) { Team t = team(tid); if (s.member(tid, q.uid()) == null) throw fail("您不是该门店成员"); return t; }

	protected Team managed(Req q, long tid) { Team t = team(tid); if (!s.manages(tid, q.uid())) throw fail("只有门店创建者或管理员可以操作"); return t; }

	protected String posName(Long pid) { Position p = s.position(pid); return p == null ? null : p.name; }

	/** A person as the app's Member: id and userId are the user id; team fields come from the membership when there is one. */
	protected Map<String, Object> member(User u, Member ms) {
		if (u == null) return m();
		Team t = ms == null ? null : s.team(ms.teamId);
		return m("id", u.id, "userId", u.id, "uid", u.id, "username", u.mobile, "realName", u.realName, "gender", u.gender, "icon", u.icon,
				"isEnterprise", u.company, "isNew", false, "position", ms == null ? null : posName(ms.positionId), "positionId", ms == null ? null : ms.positionId,
				"type", ms == null ? null : ms.role, "teamId", ms == null ? null : ms.teamId, "teamName", t == null ? null : t.name,
				"relationId", ms == null ? null : ms.id, "createDate", ms == null ? u.createDate : ms.createDate);
	}

	protected Map<String, Object> member(Member ms) { return member(s.user(ms.userId), ms); }

	/** The user in a team, or in the first team they have when tid is 0. */
	protected Map<String, Object> person(long uid, long tid) {
		Member ms = s.member(tid, uid);
		if (ms == null) ms = s.members.stream().filter(x -> x.userId == uid).findFirst().orElse(null);
		return member(s.user(uid), ms);
	}

	protected Map<String, Object> team(Team t, long uid) {
		Member me = s.member(t.id, uid);
		List<Map<String, Object>> ms = map(s.membersOf(t.id), this::member);
		Enterprise e = s.enterprise(t.eid);
		return m("id", t.id, "teamId", t.id, "name", t.name, "teamName", t.name, "description", t.description, "enterprise", e == null ? null : e.name,
				"status", t.status, "qrcode", t.qrcode, "qrcodeUrl", t.qrcodeUrl, "isNew", false, "totalMembers", ms.size(), "totalMember", ms.size(),
				"type", me == null ? null : me.role, "position", me == null ? null : posName(me.positionId), "positionId", me == null ? null : me.positionId,
				"relationId", me == null ? null : me.id, "members", ms, "relations", ms);
	}

	protected Map<String, Object> statusView(Status st) {
		return m("id", st.id, "name", st.name, "value", st.name, "icon", st.icon, "type", st.teamId == null ? "default" : "team", "isNew", false);
	}

	protected Map<String, Object> customer(Customer c, long uid, boolean full) {
		Team t = s.team(c.teamId);
		Status st = s.status(c.statusId);
		String tn = t == null ? "" : t.name;
		Map<String, Object> r = m("id", c.id, "name", c.name, "mobile", c.mobile, "address", c.address, "productName", c.productName, "products", c.products,
				"team", m("id", c.teamId, "teamId", c.teamId, "name", tn, "teamName", tn), "teamId", c.teamId, "teamName", tn, "shopCn", tn,
				"status", statusView(st), "statusId", c.statusId, "statusName", st.name, "stateCn", st.name, "createDate", c.createDate,
				"lastDate", c.lastDate, "allMoney", c.allMoney, "isNew", false, "removable", c.creatorId == uid || s.manages(c.teamId, uid));
		if (full) r.put("records", map(s.records.stream().filter(x -> x.customerId == c.id).sorted(Comparator.comparingLong((History x) -> x.id).reversed()).collect(Collectors.toList()),
				x -> m("id", x.id, "status", s.status(x.statusId).name, "remark", x.remark, "teamName", s.team(x.teamId) == null ? tn : s.team(x.teamId).name, "createDate", x.createDate, "isNew", false)));
		return r;
	}

	/** A customer dynamic, as CusStatusV2 and as the home feed's CusTrends. */
	protected Map<String, Object> dynamic(Dynamic d, long uid) {
		Customer c = s.customer(d.customerId);
		Status st = s.status(d.statusId);
		Map<String, Object> p = person(d.userId, d.teamId);
		return m("id", d.id, "customerId", d.customerId, "customerName", c == null ? "" : c.name, "status", st.name, "statusIcon", st.icon, "type", d.type,
				"uid", d.userId, "realName", Objects.requireNonNullElse(p.get("realName"), ""), "username", p.get("username"), "icon", p.get("icon"),
				"position", p.get("position"), "teamName", p.get("teamName"), "updateDate", d.createDate, "isNew", fresh("dyn", uid, d.id));
	}

	protected Map<String, Object> sign(Sign g) {
		long tid = g.relations.isEmpty() ? 0 : g.relations.get(0).tid;
		Map<String, Object> p = person(g.userId, tid);
		return m("id", g.id, "uid", g.userId, "realName", p.get("realName"), "username", p.get("username"), "icon", p.get("icon"), "position", p.get("position"),
				"teamName", p.get("teamName"), "type", g.type, "nameCn", "qrcode".equals(g.type) ? "扫码签到" : "定位签到", "address", g.address, "lat", g.lat, "lng", g.lng,
				"createDate", g.createDate, "relations", map(g.relations, r -> person(r.uid, r.tid)));
	}

	/** A task relation's state; one still open past its deadline has expired. */
	protected String relStatus(TaskRel r) {
		Task t = s.task(r.taskId);
		if (t != null && t.deadline > 0 && t.deadline < System.currentTimeMillis() && Set.of("new_task", "underway").contains(r.status)) r.status = "expired";
		return r.status;
	}

	/** Waiting for this user: a new or awarded task for its acceptor, one under audit for its publisher. */
	protected boolean waitsFor(TaskRel r, long uid) {
		String st = relStatus(r);
		Task t = s.task(r.taskId);
		return r.userId == uid && (st.equals("new_task") || st.equals("accept_award")) || t != null && t.userId == uid && st.equals("auditing");
	}

	protected static String taskStatus(String relStatus) { return Set.of("accepted_award", "expired").contains(relStatus) ? "finish" : "handing"; }

	protected Map<String, Object> pack(TaskRel r, long uid) {
		Task t = s.task(r.taskId);
		String st = relStatus(r);
		boolean n = waitsFor(r, uid);
		return m("id", r.id, "relationStatus", st, "taskStatus", taskStatus(st), "updateDate", r.updateDate, "isNew", n, "user", person(r.userId, r.teamId),
				"task", m("id", t.id, "name", t.name, "description", t.description, "createDate", t.createDate, "deadline", t.deadline, "reward", t.reward,
						"isNew", n, "user", person(t.userId, r.teamId)));
	}
}
