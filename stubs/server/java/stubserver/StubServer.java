// Part of the backend stand-in (test server): the HTTP server, its routing table, token check, envelope and static files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class StubServer {
	public record Route(boolean open, Area.Handler handler) {}

	private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
	private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
			"html", "text/html; charset=utf-8", "csv", "text/csv; charset=utf-8", "json", "application/json; charset=utf-8");

	private final Map<String, Route> routes = new HashMap<>();
	private final Store store = Store.load();
	private final HttpServer http;
	private final int port;

	/** Starts the server on 127.0.0.1:port, or returns the one already running there. */
	public static synchronized StubServer start(int port) throws IOException {
		StubServer s = RUNNING.get(port);
		if (s == null) RUNNING.put(port, s = new StubServer(port));
		return s;
	}

	private StubServer(int port) throws IOException {
		this.port = port;
		for (Area a : new Area[]{new AuthApi(), new AppApi(), new CustomerApi(), new TaskApi(), new SignApi(), new TeamApi(), new ReportApi(), new HouseApi(), new MsgApi()})
			a.attach(this, routes);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		System.out.println("[stub-server] listening on http://127.0.0.1:" + port + "/");
	}

	public void stop() {
		synchronized (StubServer.class) { RUNNING.remove(port); }
		http.stop(0);
	}

	public Store store() { return store; }

	/** The verification code last issued for a mobile, or null. */
	public String lastCode(String mobile) { return store.lastCode(mobile); }

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
	}

	static void log(String line) { System.out.println("[stub-server] " + line); }

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			log(ex.getRequestMethod() + " " + ex.getRequestURI());
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceAll("/{2,}", "/").replaceFirst("^/", "");
			Area.Raw r;
			try {
				r = reply(ex, path);
			} catch (Area.Fail f) {
				r = f.http != 200 ? new Area.Raw(f.http, null, new byte[0])
						: Area.bare(Area.m("code", 1002, "error", f.getMessage(), "extras", f.extras));
			} catch (Exception e) {
				e.printStackTrace();
				r = Area.bare(Area.m("code", 1002, "error", "服务器错误：" + e));
			}
			if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
			if (r.body().length > 0) ex.getResponseBody().write(r.body());
		}
	}

	private Area.Raw reply(HttpExchange ex, String path) throws Exception {
		if (path.startsWith("res/")) return file(path.substring(4), "/server/res/");
		if (path.startsWith("help/")) return file(path, "/server/");
		Route route = routes.get(path);
		if (route == null) return new Area.Raw(404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
		Req q = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		Long uid = q.str("access_token") == null ? null : store.tokens.get(q.str("access_token"));
		q.user = uid == null ? null : store.user(uid);
		if (q.user == null && !route.open()) throw new Area.Fail("unauthorized", 401, null);
		Object o = route.handler().call(q);
		return o instanceof Area.Raw raw ? raw : Area.bare(Area.m("code", 1000, "error", o));
	}

	/** A stored file (upload, export, QR image), else a file of the class path under base. */
	private Area.Raw file(String rel, String base) throws IOException {
		byte[] b = store.files.get(rel);
		if (b == null && !rel.contains("..")) try (InputStream in = StubServer.class.getResourceAsStream(base + rel)) { if (in != null) b = in.readAllBytes(); }
		if (b == null) return new Area.Raw(404, "text/plain", ("no such file: " + rel).getBytes(StandardCharsets.UTF_8));
		return new Area.Raw(200, TYPES.getOrDefault(rel.substring(rel.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream"), b);
	}
}
