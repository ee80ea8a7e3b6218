// Part of the backend stand-in (test server): one request's parameters (query, urlencoded form and multipart, merged) and its user.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Req {
	public record Part(String filename, byte[] data) {}

	public final Map<String, String> params = new HashMap<>();
	public final Map<String, Part> files = new HashMap<>();
	public final String path;
	public Store.User user;

	Req(String path, String query, String contentType, byte[] body) {
		this.path = path;
		form(query);
		if (contentType != null && contentType.startsWith("multipart/form-data")) multipart(contentType, body);
		else form(new String(body, StandardCharsets.UTF_8));
	}

	private void form(String s) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) params.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	/** Splits on the boundary working in ISO-8859-1, which maps every byte to one char and back. */
	private void multipart(String contentType, byte[] body) {
		String b = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			String name = attr(head, "name"), file = attr(head, "filename");
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (name == null) continue;
			if (file != null) files.put(name, new Part(new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), bytes));
			else params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String head, String key) {
		var m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/** The value, or null when it is missing, empty or the text "null". */
	public String str(String k) {
		String v = params.get(k);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	public String need(String k) {
		String v = str(k);
		if (v == null) throw new Area.Fail("缺少参数：" + k);
		return v;
	}

	public Long optLong(String k) {
		String v = str(k);
		try { return v == null ? null : Long.valueOf(v.trim()); } catch (NumberFormatException e) { throw new Area.Fail("参数错误：" + k); }
	}

	public long id(String k) { Long v = optLong(k); if (v == null) throw new Area.Fail("缺少参数：" + k); return v; }

	public Double dbl(String k) {
		String v = str(k);
		try { return v == null ? null : Double.valueOf(v.trim()); } catch (NumberFormatException e) { throw new Area.Fail("参数错误：" + k); }
	}

	public int num(String k, int def) { Long v = optLong(k); return v == null ? def : v.intValue(); }

	/** A comma-joined list of ids. */
	public List<Long> ids(String k) {
		List<Long> l = new ArrayList<>();
		String v = str(k);
		if (v != null) for (String x : v.split(",")) if (!x.isBlank()) l.add(Long.valueOf(x.trim()));
		return l;
	}

	/** Indexed keys prefix[0].f, prefix[1].f, … up to the first index with no key at all. */
	public List<Map<String, String>> indexed(String prefix) {
		List<Map<String, String>> l = new ArrayList<>();
		for (int i = 0; ; i++) {
			String p = prefix + "[" + i + "].";
			Map<String, String> m = new HashMap<>();
			params.forEach((k, v) -> { if (k.startsWith(p)) m.put(k.substring(p.length()), v); });
			if (m.isEmpty()) return l;
			l.add(m);
		}
	}

	public long uid() { return user.id; }
}
