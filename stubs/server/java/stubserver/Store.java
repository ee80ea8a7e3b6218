// Part of the backend stand-in (test server): every piece of data it holds, in memory, seeded from /server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

public class Store {
	public static final long DAY = 86400000L;

	public static class User { public long id, createDate; public String mobile, pwd, realName, gender, icon, userType, scope = ""; public int eid, credit; public boolean company; }
	public static class Team { public long id, eid, createDate; public String name, description, qrcode, qrcodeUrl, status, city; }
	public static class Member { public long id, teamId, userId, createDate; public Long positionId; public String role; }
	public static class Position { public long id; public String name; }
	public static class Status { public long id; public Long teamId; public String name, icon; }
	public static class Customer { public long id, teamId, creatorId, statusId, createDate, updateDate, lastDate; public String name, mobile, address, productName; public List<String> products = new ArrayList<>(); public float allMoney; }
	public static class History { public long id, customerId, teamId, statusId, userId, createDate; public String remark; }
	public static class Property { public long id, customerId, teamId, userId, createDate; public String name, content; }
	public static class Dynamic { public long id, customerId, teamId, userId, statusId, createDate; public String type; }
	public static class Task { public long id, userId, createDate, deadline; public String name, description, reward; }
	public static class TaskRel { public long id, taskId, userId, teamId, updateDate; public String status; }
	public static class Ref { public long uid, tid; }
	public static class Sign { public long id, userId, createDate; public String type, address, qrcode; public Double lat, lng; public List<Ref> relations = new ArrayList<>(); }
	public static class SignPoint { public String qrcode, address, qrcodeUrl; public Double lat, lng; }
	public static class House { public Long id; public long openDate, checkInDate; public String name, city, type, region, address, tel, company, decration, openDateFormat = "yyyy-MM-dd"; public Double price, lat, lng; public int houseHold; public boolean isNew; public List<String> covers = new ArrayList<>(), unitPics = new ArrayList<>(); }
	public static class Activity { public long id; public String province, cover, title, url; public Integer count; public boolean flag; }
	public static class Banner { public long id, updateDate; public String type, logo, title, content; }
	public static class Splash { public long eid; public String cover; }
	public static class Notice { public long id, userId, createDate; public String title, summary, url, content; }
	public static class Notification { public long id, eid, categoryId, createDate; public String title, summary, url; }
	public static class Category { public long id, parentId; public String name; }
	public static class Enterprise { public long id, createDate; public String qrcode, name, username, status; public double credit; }
	public static class Feedback { public long userId, createDate; public String content; }
	public record Code(String code, long expires) {}

	public List<User> users = new ArrayList<>();
	public List<Team> teams = new ArrayList<>();
	public List<Member> members = new ArrayList<>();
	public List<Position> positions = new ArrayList<>();
	public List<Status> statuses = new ArrayList<>();
	public List<Customer> customers = new ArrayList<>();
	public List<History> records = new ArrayList<>();
	public List<Property> properties = new ArrayList<>();
	public List<Dynamic> dynamics = new ArrayList<>();
	public List<Task> tasks = new ArrayList<>();
	public List<TaskRel> taskRels = new ArrayList<>();
	public List<Sign> signs = new ArrayList<>();
	public List<SignPoint> signPoints = new ArrayList<>();
	public List<House> houses = new ArrayList<>();
	public List<Activity> activities = new ArrayList<>();
	public List<Banner> banners = new ArrayList<>();
	public List<Splash> splashes = new ArrayList<>();
	public List<Notice> notices = new ArrayList<>();
	public List<Notification> notifications = new ArrayList<>();
	public List<Category> categories = new ArrayList<>();
	public List<Enterprise> enterprises = new ArrayList<>();
	public List<Feedback> feedbacks = new ArrayList<>();
	/** Province → city → county tree, served as it is. */
	public JsonElement provinces;
	/** Most managers a team may have (api/team/manager/list "total"). */
	public int managerLimit = 3;
	/** Credit (牛币) granted for creating a team. */
	public int createCredit = 10;

	public transient Map<String, Long> tokens = new HashMap<>();
	public transient Map<String, Code> codes = new HashMap<>();
	/** Stored files under the resource base: uploads, exports, QR images (relative path → bytes). */
	public transient Map<String, byte[]> files = new HashMap<>();
	/** "kind:userId:itemId" of items the user has already been shown (drives isNew and the badges). */
	public transient Set<String> seen = new HashSet<>();
	transient long seq = 1000;

	public static Store load() {
		try (var in = new InputStreamReader(Store.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)) {
			Store s = new Gson().fromJson(in, Store.class);
			s.relativeDates();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /server/seed.json", e);
		}
	}

	/** A seeded *Date / deadline under 100000 counts days from now (0 = now, -2 = two days ago, 5 = in five days), so lists and reports stay current. */
	private void relativeDates() throws IllegalAccessException {
		long now = System.currentTimeMillis();
		for (Field lf : Store.class.getFields())
			if (lf.getType() == List.class)
				for (Object o : (List<?>) lf.get(this))
					for (Field f : o.getClass().getFields())
						if (f.getType() == long.class && (f.getName().endsWith("Date") || f.getName().equals("deadline")) && Math.abs(f.getLong(o)) < 100000)
							f.setLong(o, now + f.getLong(o) * DAY);
	}

	public synchronized long next() { return ++seq; }

	static <T> T find(List<T> l, java.util.function.Predicate<T> p) { return l.stream().filter(p).findFirst().orElse(null); }

	public User user(long id) { return find(users, u -> u.id == id); }
	public User userByMobile(String m) { return find(users, u -> u.mobile.equals(m)); }
	public Team team(long id) { return find(teams, t -> t.id == id); }
	public Member member(long tid, long uid) { return find(members, m -> m.teamId == tid && m.userId == uid); }
	public Position position(Long id) { return id == null ? null : find(positions, p -> p.id == id); }
	public Customer customer(long id) { return find(customers, c -> c.id == id); }
	public Task task(long id) { return find(tasks, t -> t.id == id); }
	public Enterprise enterprise(long id) { return find(enterprises, e -> e.id == id); }

	public Status status(long id) {
		Status s = find(statuses, x -> x.id == id);
		if (s == null) { s = new Status(); s.id = id; s.name = ""; }
		return s;
	}

	public String role(long tid, long uid) { Member m = member(tid, uid); return m == null ? null : m.role; }
	public boolean manages(long tid, long uid) { String r = role(tid, uid); return "creater".equals(r) || "manager".equals(r); }

	/** Members of a team, creator first, then managers, then joiners. */
	public List<Member> membersOf(long tid) {
		return members.stream().filter(m -> m.teamId == tid).sorted(Comparator.comparingInt((Member m) -> List.of("creater", "manager", "joiner").indexOf(m.role)).thenComparingLong(m -> m.id)).collect(Collectors.toList());
	}

	public List<Team> teamsOf(long uid) {
		return members.stream().filter(m -> m.userId == uid).map(m -> team(m.teamId)).filter(Objects::nonNull).collect(Collectors.toList());
	}

	public Set<Long> teamIds(long uid) { return teamsOf(uid).stream().map(t -> t.id).collect(Collectors.toSet()); }

	public String lastCode(String mobile) { Code c = codes.get(mobile); return c == null ? null : c.code(); }
}
