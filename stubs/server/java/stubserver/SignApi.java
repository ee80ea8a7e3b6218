// Part of the backend stand-in (test server): field sign-in by location or sign-point QR code, the history, and the member pickers.
package stubserver;

import stubserver.Store.*;

import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SignApi extends Area {
	@Override
	protected void routes() {
		for (SignPoint p : s.signPoints) if (p.qrcodeUrl == null) p.qrcodeUrl = TeamApi.qr(s, "qr/sign_" + p.qrcode + ".png", "SIGN", p.qrcode);
		on("api/sign/post", this::post);
		on("api/sign/list", q -> {
			Long tid = q.optLong("teamId"), uid = q.optLong("userId");
			return map(signs(s, q.uid()).filter(g -> (tid == null || tid <= 0 || s.member(tid, g.userId) != null) && (uid == null || uid <= 0 || g.userId == uid))
					.sorted(Comparator.comparingLong((Sign g) -> g.createDate).thenComparingLong(g -> g.id).reversed()).collect(Collectors.toList()), this::sign);
		});
		on("api/sign/remove", q -> {
			long id = q.id("id");
			Sign g = signs(s, q.uid()).filter(x -> x.id == id).findFirst().orElseThrow(() -> fail("签到记录不存在"));
			s.signs.remove(g);
			return "删除成功";
		});
		on("api/team/all/teams/members", q -> {
			List<Team> teams = teams(s, q.user);
			Map<Long, Map<String, Object>> people = new LinkedHashMap<>();
			for (Team t : teams) for (Member ms : s.membersOf(t.id)) people.putIfAbsent(ms.userId, member(ms));
			return m("teams", map(teams, t -> team(t, q.uid())), "members", new ArrayList<>(people.values()));
		});
		on("api/team/all/members", q -> {
			long id = q.id("id");
			if (teams(s, q.user).stream().noneMatch(t -> t.id == id)) throw fail("您不是该门店成员");
			return map(s.membersOf(id), this::member);
		});
	}

	/** The teams the user belongs to; for an enterprise user, the teams of its enterprise, which it oversees. */
	static List<Team> teams(Store s, User u) {
		return u.company ? s.teams.stream().filter(t -> u.eid != 0 && t.eid == u.eid).collect(Collectors.toList()) : s.teamsOf(u.id);
	}

	/** Sign-ins the user may see: their own, and those of the members of teams they create, manage or oversee. */
	static Stream<Sign> signs(Store s, long uid) {
		Set<Long> users = new HashSet<>(Set.of(uid));
		User u = s.user(uid);
		for (Team t : teams(s, u)) if (u.company || s.manages(t.id, uid)) s.membersOf(t.id).forEach(m -> users.add(m.userId));
		return s.signs.stream().filter(g -> users.contains(g.userId));
	}

	private Object post(Req q) {
		Sign g = new Sign();
		g.type = q.need("type");
		g.address = q.str("address"); g.lat = q.dbl("lat"); g.lng = q.dbl("lng");
		if (g.type.equals("qrcode")) {
			g.qrcode = q.need("qrcode");
			SignPoint p = Store.find(s.signPoints, x -> x.qrcode.equals(g.qrcode));
			if (p == null) throw fail("无效的签到二维码");
			g.address = p.address; g.lat = p.lat; g.lng = p.lng;
		} else if (!g.type.equals("position")) throw fail("签到类型错误");
		for (Map<String, String> x : q.indexed("relations")) {
			Ref r = new Ref();
			try { r.uid = Long.parseLong(x.get("uid")); r.tid = Long.parseLong(x.get("tid")); } catch (RuntimeException e) { throw fail("提醒的成员错误"); }
			if (s.member(r.tid, r.uid) == null || s.member(r.tid, q.uid()) == null) throw fail("提醒的成员不在您的门店中");
			g.relations.add(r);
		}
		g.id = s.next(); g.userId = q.uid(); g.createDate = System.currentTimeMillis();
		s.signs.add(g);
		return g.type.equals("qrcode") ? g.address : "签到成功";
	}
}
