// Part of the backend stand-in (test server): customers, their records, properties, dynamics and the customer statuses.
package stubserver;

import stubserver.Store.*;

import java.nio.charset.Charset;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CustomerApi extends Area {
	@Override
	protected void routes() {
		on("api/customer/list", this::list);
		on("api/customer/dynamic/list", q -> map(cursor(q, dynamics(s, q.uid()), d -> d.id, "startId", 0), d -> dynamic(d, q.uid())));
		on("api/customer/view/v2", q -> customer(visible(q, q.id("id")), q.uid(), true));
		on("api/customer/view", q -> customer(visible(q, q.id("id")), q.uid(), true));
		on("api/v2/customer/create", this::create);
		on("api/customer/create", this::create);
		on("api/customer/update", this::update);
		on("api/customer/remove", this::remove);
		on("api/v2/customer/update/status", this::updateStatus);
		on("api/v2/customer/property/create", this::addProperty);
		on("api/v2/customer/property/list", q -> {
			Customer c = visible(q, q.id("id"));
			return map(s.properties.stream().filter(p -> p.customerId == c.id).sorted(Comparator.comparingLong((Property p) -> p.id).reversed()).collect(Collectors.toList()),
					p -> with(p, "teamName", s.team(p.teamId) == null ? "" : s.team(p.teamId).name));
		});
		on("api/v2/customer/status/list", this::statusList);
		on("api/team/status/list", q -> map(statuses(q, q.optLong("id")), this::statusView));
		on("api/team/allStatus/list", q -> statuses(q, null).stream().map(x -> x.name).distinct().collect(Collectors.toList()));
		on("api/team/status/create", this::createStatus);
		on("api/team/status/update", q -> { editable(q).name = q.need("value"); return "修改成功"; });
		on("api/team/status/remove", q -> {
			Status st = editable(q);
			if (s.customers.stream().anyMatch(c -> c.statusId == st.id)) throw fail("该状态下还有客户，不能删除");
			s.statuses.remove(st);
			return "删除成功";
		});
	}

	/** Dynamics of the user's teams. */
	static Stream<Dynamic> dynamics(Store s, long uid) {
		Set<Long> tids = s.teamIds(uid);
		return s.dynamics.stream().filter(d -> tids.contains(d.teamId));
	}

	private Customer visible(Req q, long id) {
		Customer c = s.customer(id);
		if (c == null || s.member(c.teamId, q.uid()) == null) throw fail("客户不存在");
		return c;
	}

	private static final int[] GB = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/** Upper-case pinyin initial of a name's first character (GB2312 level-1 hanzi are in pinyin order), "#" for the rest. */
	static String initial(String name) {
		if (name == null || name.isEmpty()) return "#";
		char ch = name.charAt(0);
		if (ch < 128) return Character.isLetter(ch) ? String.valueOf(ch).toUpperCase() : "#";
		byte[] b = String.valueOf(ch).getBytes(Charset.forName("GB2312"));
		int c = b.length < 2 ? 0 : (b[0] & 255) << 8 | b[1] & 255;
		for (int i = 0; i < LETTERS.length(); i++) if (c >= GB[i] && c < GB[i + 1]) return String.valueOf(LETTERS.charAt(i));
		return "#";
	}

	private Object list(Req q) {
		Set<Long> tids = s.teamIds(q.uid());
		Long tid = q.optLong("teamId");
		String status = q.str("status");
		Map<String, List<Object>> groups = new TreeMap<>();
		s.customers.stream().filter(c -> tids.contains(c.teamId) && (tid == null || tid <= 0 || c.teamId == tid) && (status == null || status.equals(s.status(c.statusId).name)))
				.sorted(Comparator.comparing((Customer c) -> c.name)).forEach(c -> groups.computeIfAbsent(initial(c.name), k -> new ArrayList<>()).add(customer(c, q.uid(), false)));
		return groups;
	}

	private Status checkStatus(Req q, long tid, boolean required) {
		Long sid = q.optLong("statusId");
		if (sid == null && !required) return null;
		Status st = Store.find(s.statuses, x -> x.id == (sid == null ? -1 : sid) && (x.teamId == null || x.teamId == tid));
		if (st == null) throw fail("请选择客户状态");
		return st;
	}

	private static List<String> products(Req q) {
		String p = q.str("products");
		return p == null ? new ArrayList<>() : Arrays.stream(p.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
	}

	private void record(Customer c, long tid, long uid, long statusId, String remark, String type) {
		long now = System.currentTimeMillis();
		History r = new History();
		r.id = s.next(); r.customerId = c.id; r.teamId = tid; r.statusId = statusId; r.userId = uid; r.remark = remark; r.createDate = now;
		s.records.add(r);
		Dynamic d = new Dynamic();
		d.id = s.next(); d.customerId = c.id; d.teamId = c.teamId; d.userId = uid; d.statusId = statusId; d.type = type; d.createDate = now;
		s.dynamics.add(d);
		c.updateDate = c.lastDate = now;
	}

	private Object create(Req q) {
		long tid = q.id("teamId");
		myTeam(q, tid);
		String name = q.need("name"), mobile = q.need("mobile");
		Set<Long> tids = s.teamIds(q.uid());
		Customer dup = Store.find(s.customers, c -> c.mobile.equals(mobile) && tids.contains(c.teamId));
		if (dup != null) throw new Fail("该手机号码的客户已存在：" + dup.name, 200, m("id", dup.id, "tid", dup.teamId));
		Status st = checkStatus(q, tid, false);
		if (st == null) st = s.statuses.stream().filter(x -> x.teamId == null || x.teamId == tid).findFirst().orElseThrow(() -> fail("请先添加客户状态"));
		Customer c = new Customer();
		c.id = s.next(); c.teamId = tid; c.creatorId = q.uid(); c.name = name; c.mobile = mobile; c.address = q.str("address");
		c.productName = q.str("productName"); c.products = products(q); c.statusId = st.id; c.createDate = System.currentTimeMillis();
		s.customers.add(c);
		record(c, tid, q.uid(), st.id, q.str("remark"), "create");
		return String.valueOf(c.id);
	}

	private Object update(Req q) {
		Customer c = visible(q, q.id("id"));
		long tid = q.optLong("teamId") == null ? c.teamId : q.id("teamId");
		myTeam(q, tid);
		String mobile = q.need("mobile");
		if (s.customers.stream().anyMatch(x -> x != c && x.mobile.equals(mobile) && x.teamId == tid)) throw fail("该手机号码的客户已存在");
		Status st = checkStatus(q, tid, false);
		c.name = q.need("name"); c.mobile = mobile; c.address = q.str("address"); c.productName = q.str("productName"); c.teamId = tid;
		if (q.params.containsKey("products")) c.products = products(q);
		c.updateDate = System.currentTimeMillis();
		if (st != null && st.id != c.statusId) { c.statusId = st.id; record(c, tid, q.uid(), st.id, null, "update"); }
		return "修改成功";
	}

	private Object remove(Req q) {
		Customer c = visible(q, q.id("id"));
		if (c.creatorId != q.uid() && !s.manages(c.teamId, q.uid())) throw fail("您没有权限删除该客户");
		s.customers.remove(c);
		s.records.removeIf(x -> x.customerId == c.id);
		s.properties.removeIf(x -> x.customerId == c.id);
		s.dynamics.removeIf(x -> x.customerId == c.id);
		return "删除成功";
	}

	/** synchro=1 (opened from the duplicate prompt) lets a member of the record's team note a status on a customer of another of their teams. */
	private Object updateStatus(Req q) {
		Customer c = visible(q, q.id("id"));
		long tid = q.optLong("teamId") == null ? c.teamId : q.id("teamId");
		myTeam(q, tid);
		Status st = checkStatus(q, tid, true);
		c.statusId = st.id;
		record(c, tid, q.uid(), st.id, q.str("remark"), "update");
		return "状态已更新";
	}

	private Object addProperty(Req q) {
		Customer c = visible(q, q.id("id"));
		Property p = new Property();
		p.id = s.next(); p.customerId = c.id; p.teamId = q.optLong("tid") == null ? c.teamId : q.id("tid"); p.userId = q.uid();
		p.name = q.need("name"); p.content = q.str("content"); p.createDate = System.currentTimeMillis();
		s.properties.add(p);
		return "添加成功";
	}

	/** Defaults plus the statuses of one team (tid > 0) or of all the user's teams. */
	private List<Status> statuses(Req q, Long tid) {
		Set<Long> tids = tid != null && tid > 0 ? Set.of(tid) : s.teamIds(q.uid());
		return s.statuses.stream().filter(x -> x.teamId == null || tids.contains(x.teamId)).collect(Collectors.toList());
	}

	/** Without id: [{id,name}] for the pickers; with id (a team, 0 = all): {removable, list} for the status editor. */
	private Object statusList(Req q) {
		if (!q.params.containsKey("id")) return map(statuses(q, null), x -> m("id", x.id, "name", x.name));
		Long tid = q.optLong("id");
		boolean removable = tid != null && tid > 0 ? s.manages(tid, q.uid()) : s.teamsOf(q.uid()).stream().anyMatch(t -> s.manages(t.id, q.uid()));
		return m("removable", removable, "list", map(statuses(q, tid), this::statusView));
	}

	private Object createStatus(Req q) {
		Long tid = q.optLong("teamId");
		if (tid == null || tid <= 0) throw fail("请选择门店");
		managed(q, tid);
		String name = q.need("value");
		if (statuses(q, tid).stream().anyMatch(x -> x.name.equals(name))) throw fail("该状态已存在");
		Status st = new Status();
		st.id = s.next(); st.teamId = tid; st.name = name; st.icon = "img/status.png";
		s.statuses.add(st);
		return "添加成功";
	}

	/** A team's own status that the user manages; the defaults are shared and stay as they are. */
	private Status editable(Req q) {
		long id = q.id("id");
		Status st = Store.find(s.statuses, x -> x.id == id);
		if (st == null) throw fail("状态不存在");
		if (st.teamId == null) throw fail("默认状态不能修改");
		managed(q, st.teamId);
		return st;
	}
}
