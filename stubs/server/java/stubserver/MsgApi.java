// Part of the backend stand-in (test server): personal notices, enterprise notifications and their categories.
package stubserver;

import stubserver.Store.*;

import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MsgApi extends Area {
	@Override
	protected void routes() {
		on("api/notice/list", q -> bare(map(cursor(q, s.notices.stream().filter(n -> n.userId == q.uid()), n -> n.id, "stardId", 0),
				n -> with(n, "isNew", fresh("notice", q.uid(), n.id)))));
		on("api/notification/category", q -> categories(0));
		on("api/notification/list", q -> {
			String name = q.str("name");
			Long cat = q.optLong("categoryId");
			Set<Long> cats = cat == null || cat <= 0 ? null : subtree(cat);
			return map(cursor(q, notifications(s, q.user).filter(n -> (name == null || n.title.contains(name) || n.summary != null && n.summary.contains(name))
					&& (cats == null || cats.contains(n.categoryId))), n -> n.id, "stardId", 0), n -> {
				Category c = Store.find(s.categories, x -> x.id == n.categoryId);
				return with(n, "category", c == null ? "" : c.name, "isNew", fresh("notification", q.uid(), n.id));
			});
		});
	}

	/** Notifications of the user's enterprise and of the enterprises their teams are bound to. */
	static Stream<Notification> notifications(Store s, User u) {
		Set<Long> eids = s.teamsOf(u.id).stream().map(t -> t.eid).collect(Collectors.toSet());
		eids.add((long) u.eid);
		return s.notifications.stream().filter(n -> n.eid != 0 && eids.contains(n.eid));
	}

	private List<Map<String, Object>> categories(long parent) {
		return map(s.categories.stream().filter(c -> c.parentId == parent).toList(), c -> {
			List<Map<String, Object>> kids = categories(c.id);
			return m("id", c.id, "name", c.name, "havechildren", !kids.isEmpty(), "datas", kids);
		});
	}

	private Set<Long> subtree(long id) {
		Set<Long> ids = new HashSet<>(Set.of(id));
		s.categories.stream().filter(c -> c.parentId == id).forEach(c -> ids.addAll(subtree(c.id)));
		return ids;
	}
}
