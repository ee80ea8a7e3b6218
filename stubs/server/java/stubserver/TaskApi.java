// Part of the backend stand-in (test server): tasks, one relation (TaskPack) per target user, and their state changes.
package stubserver;

import stubserver.Store.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Stream;

public class TaskApi extends Area {
	/** Allowed changes: from, to, who may make them (the task's acceptor or its publisher), reply. */
	static final String[][] MOVES = {
			{"new_task", "underway", "acceptor", "已接受任务"}, {"underway", "auditing", "acceptor", "已提交审核"}, {"auditing", "accept_award", "publisher", "审核通过"},
			{"accept_award", "accepted_award", "acceptor", "奖励已领取"}, {"new_task", "expired", "publisher", "任务已撤消"}, {"underway", "expired", "publisher", "任务已撤消"}};

	@Override
	protected void routes() {
		on("api/task/list", q -> {
			String status = q.str("status");
			return map(cursor(q, rels(s, q.uid()).filter(r -> status == null || taskStatus(relStatus(r)).equals(status)), r -> r.id, "startId", 0), r -> pack(r, q.uid()));
		});
		on("api/task/view", q -> pack(rel(q), q.uid()));
		on("api/task/create/v2", this::create);
		on("api/task/status/change", q -> move(q, q.need("status")));
		on("api/task/finish/task", q -> move(q, "accepted_award"));
		on("api/task/remove", q -> move(q, "expired"));
	}

	/** Relations the user accepts or published. */
	static Stream<TaskRel> rels(Store s, long uid) { return s.taskRels.stream().filter(r -> r.userId == uid || s.task(r.taskId).userId == uid); }

	private TaskRel rel(Req q) {
		long id = q.id("id");
		TaskRel r = Store.find(s.taskRels, x -> x.id == id);
		if (r == null || r.userId != q.uid() && s.task(r.taskId).userId != q.uid()) throw fail("任务不存在");
		return r;
	}

	private Object create(Req q) {
		List<Map<String, String>> targets = q.indexed("targets");
		if (targets.isEmpty()) throw fail("请选择任务负责人");
		Task t = new Task();
		t.id = s.next(); t.userId = q.uid(); t.name = q.need("name"); t.description = q.str("description");
		t.reward = Objects.requireNonNullElse(q.str("reward"), ""); t.createDate = System.currentTimeMillis();
		try {
			t.deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.need("deadline")).getTime();
		} catch (java.text.ParseException e) { throw fail("截止时间格式错误"); }
		List<TaskRel> rels = new ArrayList<>();
		for (Map<String, String> x : targets) {
			TaskRel r = new TaskRel();
			r.id = s.next(); r.taskId = t.id; r.status = "new_task"; r.updateDate = t.createDate;
			try { r.userId = Long.parseLong(x.get("uid")); r.teamId = Long.parseLong(x.get("tid")); } catch (RuntimeException e) { throw fail("任务负责人错误"); }
			if (s.member(r.teamId, r.userId) == null || s.member(r.teamId, q.uid()) == null) throw fail("任务负责人不在您的门店中");
			rels.add(r);
		}
		s.tasks.add(t);
		s.taskRels.addAll(rels);
		return "任务已发布";
	}

	private Object move(Req q, String to) {
		TaskRel r = rel(q);
		String from = relStatus(r);
		boolean acceptor = r.userId == q.uid(), publisher = s.task(r.taskId).userId == q.uid();
		String[] mv = Arrays.stream(MOVES).filter(x -> x[0].equals(from) && x[1].equals(to) && (x[2].equals("acceptor") ? acceptor : publisher)).findFirst()
				.orElseThrow(() -> fail("当前任务状态不能进行该操作"));
		r.status = to;
		r.updateDate = System.currentTimeMillis();
		return mv[3];
	}
}
