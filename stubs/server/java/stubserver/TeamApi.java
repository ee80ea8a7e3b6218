// Part of the backend stand-in (test server): shops (teams), members, roles, positions, managers and the enterprise binding.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import stubserver.Store.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class TeamApi extends Area {
	@Override
	protected void routes() {
		for (Team t : s.teams) if (t.qrcodeUrl == null) t.qrcodeUrl = qr(s, "qr/team_" + t.id + ".png", "TEAM", t.qrcode);
		on("api/team/list", q -> map(s.teamsOf(q.uid()), t -> team(t, q.uid())));
		on("api/team/create", this::create);
		on("api/team/join", this::join);
		on("api/team/view/v2", q -> team(myTeam(q, q.id("id")), q.uid()));
		on("api/team/member/list", q -> {
			List<Member> ms = s.membersOf(myTeam(q, q.id("id")).id);
			return m("total", ms.size(), "managers", map(ms.stream().filter(x -> !x.role.equals("joiner")).toList(), this::member),
					"staffs", map(ms.stream().filter(x -> x.role.equals("joiner")).toList(), this::member));
		});
		on("api/team/member/add", this::addMember);
		on("api/team/member/remove", this::removeMember);
		on("api/team/member/quit", q -> {
			Member me = mine(q, q.id("id"));
			if (me.role.equals("creater")) throw fail("创建者不能退出门店，请先转让创建者");
			s.members.remove(me);
			return "已退出门店";
		});
		on("api/team/change", this::change);
		on("api/team/position/list/v2", q -> map(s.positions, p -> m("id", p.id, "name", p.name, "isNew", false)));
		on("api/team/update", q -> {
			Member me = mine(q, q.id("teamId"));
			Long pid = q.optLong("positionId");
			if (pid != null && s.position(pid) == null) throw fail("职位不存在");
			me.positionId = pid;
			return "职位已设置";
		});
		on("api/team/manager/list", q -> {
			Team t = myTeam(q, q.id("id"));
			return m("total", s.managerLimit, "list", map(s.membersOf(t.id).stream().filter(x -> x.role.equals("manager")).toList(),
					x -> m("id", x.id, "isNew", false, "type", x.role, "user", member(x), "position", s.position(x.positionId))));
		});
		on("api/team/manager/add", q -> managers(q, "joiner", "manager"));
		on("api/team/manager/remove", q -> managers(q, "manager", "joiner"));
		on("api/enterprise/search", q -> {
			Enterprise e = enterprise(q.need("qrcode"));
			return m("id", e.id, "enterprise", true, "username", e.username, "createDate", e.createDate, "qrcode", e.qrcode, "realName", e.name,
					"isNew", false, "credit", e.credit, "status", e.status);
		});
		on("api/enterprise/authz", this::authz);
	}

	/** A QR image of Base64({"type":…,"qrcode":…}) stored under the resource base; returns its relative path. */
	static String qr(Store s, String path, String type, String code) {
		try {
			String text = Base64.getEncoder().encodeToString(GSON.toJson(m("type", type, "qrcode", code)).getBytes(StandardCharsets.UTF_8));
			BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < bits.getWidth(); x++) for (int y = 0; y < bits.getHeight(); y++) img.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			s.files.put(path, out.toByteArray());
			return path;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Member mine(Req q, long tid) {
		team(tid);
		Member me = s.member(tid, q.uid());
		if (me == null) throw fail("您不是该门店成员");
		return me;
	}

	private Member addMembership(long tid, long uid, String role, Long positionId) {
		Member ms = new Member();
		ms.id = s.next(); ms.teamId = tid; ms.userId = uid; ms.role = role; ms.positionId = positionId; ms.createDate = System.currentTimeMillis();
		s.members.add(ms);
		return ms;
	}

	/** The team-create and join reply: {code, error: Team, extras: {credit}}. */
	private Raw shopReply(Team t, User u) { return bare(m("code", 1000, "error", team(t, u.id), "extras", m("credit", u.credit))); }

	private Object create(Req q) {
		String name = q.need("name").trim();
		if (s.teamsOf(q.uid()).stream().anyMatch(t -> t.name.equals(name) && s.role(t.id, q.uid()).equals("creater"))) throw fail("您已创建过同名门店");
		Team t = new Team();
		t.id = s.next(); t.name = name; t.description = q.str("description"); t.createDate = System.currentTimeMillis();
		do t.qrcode = String.valueOf(100000 + AuthApi.RND.nextInt(900000)); while (Store.find(s.teams, x -> x.qrcode.equals(t.qrcode)) != null);
		t.qrcodeUrl = qr(s, "qr/team_" + t.id + ".png", "TEAM", t.qrcode);
		s.teams.add(t);
		addMembership(t.id, q.uid(), "creater", s.positions.isEmpty() ? null : s.positions.get(0).id);
		q.user.credit += s.createCredit;
		return shopReply(t, q.user);
	}

	private Object join(Req q) {
		String code = q.need("qrcode").trim();
		Team t = Store.find(s.teams, x -> x.qrcode.equals(code));
		if (t == null) throw fail("门店不存在，请确认门店唯一码");
		if (s.member(t.id, q.uid()) != null) throw fail("您已是该门店成员");
		addMembership(t.id, q.uid(), "joiner", null);
		if (!q.user.scope.contains("NOTIFICATION")) q.user.scope = q.user.scope.isEmpty() ? "NOTIFICATION" : q.user.scope + ",NOTIFICATION";
		return shopReply(t, q.user);
	}

	private Object addMember(Req q) {
		Team t = managed(q, q.id("id"));
		User u = s.userByMobile(q.need("mobile"));
		if (u == null) throw fail("notRegist");
		if (s.member(t.id, u.id) != null) throw fail("该用户已是门店成员");
		addMembership(t.id, u.id, "joiner", null);
		return "添加成功";
	}

	/** The creator removes anyone else; a manager removes joiners. */
	private Object removeMember(Req q) {
		Team t = managed(q, q.id("tid"));
		Member ms = s.member(t.id, q.id("uid"));
		if (ms == null) throw fail("该用户不是门店成员");
		if (ms.role.equals("creater") || ms.userId == q.uid() || ms.role.equals("manager") && !s.role(t.id, q.uid()).equals("creater")) throw fail("您没有权限移除该成员");
		s.members.remove(ms);
		return "已移除";
	}

	private Member creator(Req q, long tid) {
		Member me = mine(q, tid);
		if (!me.role.equals("creater")) throw fail("只有门店创建者可以操作");
		return me;
	}

	private Object change(Req q) {
		Member me = creator(q, q.id("tid")), to = s.member(me.teamId, q.id("uid"));
		if (to == null || to == me) throw fail("请选择门店的其他成员");
		to.role = "creater";
		me.role = "manager";
		return "创建者已转让";
	}

	private Object managers(Req q, String from, String to) {
		Member me = creator(q, q.id("id"));
		List<Member> picked = new ArrayList<>();
		for (long uid : q.ids("ids")) {
			Member ms = s.member(me.teamId, uid);
			if (ms == null || !ms.role.equals(from)) throw fail("所选成员不能进行该操作");
			picked.add(ms);
		}
		if (picked.isEmpty()) throw fail("请选择成员");
		if (to.equals("manager") && s.membersOf(me.teamId).stream().filter(x -> x.role.equals("manager")).count() + picked.size() > s.managerLimit)
			throw fail("管理员最多" + s.managerLimit + "名");
		picked.forEach(x -> x.role = to);
		return "设置成功";
	}

	private Enterprise enterprise(String code) {
		Enterprise e = Store.find(s.enterprises, x -> x.qrcode.equals(code.trim()));
		if (e == null) throw fail("未找到该企业，请确认企业唯一码");
		return e;
	}

	private Object authz(Req q) {
		Enterprise e = enterprise(q.need("qrcode"));
		q.need("realName");
		q.need("province");
		Member me = creator(q, q.id("teamId"));
		Team t = s.team(me.teamId);
		if ("pass".equals(t.status)) throw fail("该门店已认证");
		t.eid = e.id;
		t.status = "pass";
		if (q.str("city") != null) t.city = q.str("city");
		return "认证成功";
	}
}
