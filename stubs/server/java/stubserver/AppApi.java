// Part of the backend stand-in (test server): splash, banners, feedback, home feed and badges, region tree, file upload.
package stubserver;

import stubserver.Store.*;

import java.util.*;
import java.util.stream.Collectors;

public class AppApi extends Area {
	@Override
	protected void routes() {
		open("api/app/splash/v2", q -> map(s.splashes.stream().filter(x -> x.eid == 0 || Objects.equals(q.optLong("eid"), x.eid)).collect(Collectors.toList()),
				x -> m("cover", x.cover, "isNew", false)));
		open("api/app/banner/index", q -> map(s.banners, b -> m("id", b.id, "type", b.type, "logo", b.logo)));
		on("api/app/banner/view", q -> {
			long id = q.id("id");
			Banner b = Store.find(s.banners, x -> x.id == id);
			if (b == null) throw fail("广告不存在");
			return b;
		});
		on("api/app/feedback/post", this::feedback);
		on("api/index/msg", this::badges);
		on("api/index", this::index);
		on("api/index/count", this::count);
		on("api/app/address/provinces", q -> s.provinces);
		open("ajaxUpload", this::upload);
	}

	private Object feedback(Req q) {
		Feedback f = new Feedback();
		f.userId = q.uid(); f.content = q.need("content"); f.createDate = System.currentTimeMillis();
		s.feedbacks.add(f);
		return "感谢您的反馈";
	}

	private Object badges(Req q) {
		long uid = q.uid();
		return m("cmsg", CustomerApi.dynamics(s, uid).filter(d -> d.userId != uid && unseen("dyn", uid, d.id)).count(),
				"nmsg", MsgApi.notifications(s, q.user).filter(n -> unseen("notification", uid, n.id)).count(),
				"tmsg", TaskApi.rels(s, uid).filter(r -> waitsFor(r, uid)).count());
	}

	private Object index(Req q) {
		String type = q.str("type"), city = Objects.requireNonNullElse(q.str("city"), "");
		int rows = q.num("rows", 10);
		long uid = q.uid();
		Map<String, Object> r = m("house", List.of(), "customer", List.of(), "sign", List.of(), "task", List.of());
		if (type == null || type.equals("house"))
			r.put("house", map(cursor(q, s.houses.stream().filter(h -> h.city.startsWith(city)), h -> h.id, "startId", rows), h -> HouseApi.floor(h, q)));
		if (type == null || type.equals("customer"))
			r.put("customer", map(cursor(q, CustomerApi.dynamics(s, uid), d -> d.id, "startId", rows), d -> dynamic(d, uid)));
		if (type == null || type.equals("sign"))
			r.put("sign", map(cursor(q, SignApi.signs(s, uid), g -> g.id, "startId", rows), this::sign));
		if (type == null || type.equals("task"))
			r.put("task", map(cursor(q, TaskApi.rels(s, uid), x -> x.id, "startId", rows), x -> {
				Task t = s.task(x.taskId);
				String st = relStatus(x);
				return m("id", x.id, "relationId", String.valueOf(x.id), "taskId", t.id, "taskName", t.name, "uid", x.userId, "relationStatus", st,
						"taskStatus", taskStatus(st), "updateDate", x.updateDate, "createDate", t.createDate, "deadline", t.deadline);
			}));
		return r;
	}

	private Object count(Req q) {
		long uid = q.uid();
		Long c = q.optLong("cid"), t = q.optLong("tid"), g = q.optLong("sid"), n = q.optLong("nid");
		return m("customer", CustomerApi.dynamics(s, uid).filter(d -> c == null || d.id > c).count(), "task", TaskApi.rels(s, uid).filter(x -> t == null || x.id > t).count(),
				"sign", SignApi.signs(s, uid).filter(x -> g == null || x.id > g).count(), "notification", MsgApi.notifications(s, q.user).filter(x -> n == null || x.id > n).count());
	}

	/** Stores the part "files[]" under upload/ and answers {"files":[{"url":…}]}. */
	private Object upload(Req q) {
		Req.Part p = q.files.get("files[]");
		if (p == null && !q.files.isEmpty()) p = q.files.values().iterator().next();
		if (p == null || p.data().length == 0) return bare(m("files", List.of(m("url", ""))));
		String name = p.filename() == null ? "" : p.filename(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		String path = "upload/" + s.next() + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
		s.files.put(path, p.data());
		StubServer.log("stored upload " + path + " (" + p.data().length + " bytes)");
		return bare(m("files", List.of(m("url", path, "name", name, "size", p.data().length))));
	}
}
