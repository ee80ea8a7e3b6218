package com.lorsaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.nets.Md5Vo;
import com.lorsaria.nets.NetConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against a freshly seeded server stand-in on the port of the app's
 * setting api_base_url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(Uri.parse(App.appendApiUrl("")).getPort());
		NetConstant.clear();
		HttpUtils.sHttpCache.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper, moving its clock on, until the condition holds.
	 */
	protected void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			idle(20);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/**
	 * Waits until the requests the app has sent are answered (NetConstant keeps one record per url
	 * in flight).
	 */
	protected void settle() {
		Map<?, ?> inFlight = ReflectionHelpers.getStaticField(NetConstant.class, "netHistory");
		waitFor(() -> inFlight.values().stream().allMatch(vo -> ((Md5Vo) vo).isPostOnce));
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Logs in through the server's token endpoint and keeps the token as the login screen does.
	 */
	protected OauthToken login(String mobile, String password) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(App.appendApiUrl("api/oauth2/token")).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("grant_type=password&username=" + mobile + "&password="
					+ com.utils.MD5Utils.md5(password)).getBytes(StandardCharsets.UTF_8));
		}
		OauthToken token = new Gson().fromJson(new InputStreamReader(conn.getInputStream(),
				StandardCharsets.UTF_8), OauthToken.class);
		App.setToken(token);
		return token;
	}

	/**
	 * Builds and shows the activity that the given one started last.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Drags a finger over the view from one height to another, then lets its scrollers run.
	 */
	protected void drag(View view, float fromY, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, toY, 0));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 100; i++) {
			idle(10);
			view.draw(new Canvas(bitmap));
		}
	}

	/**
	 * Saves what the activity shows as target/screenshots/name.png.
	 */
	protected void shot(Activity act, String name) throws Exception {
		View root = act.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
