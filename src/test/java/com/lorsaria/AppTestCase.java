package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.barcode.CaptureActivity;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.nets.Md5Vo;
import com.lorsaria.nets.NetConstant;
import com.lorsaria.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against a freshly seeded server stand-in on the port of the app's
 * setting api_base_url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
	/**
	 * Tests may replace this with a restarted server; stopServer stops whichever one is current.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// The app's urls are left as they are, so the server must listen on the port of the api
		// base url.
		server = StubServer.start(Uri.parse(App.appendApiUrl("")).getPort());
		// Records and cached responses from the previous test would otherwise be answered or
		// skipped against that test's server data.
		NetConstant.clear();
		HttpUtils.sHttpCache.clear();
		// ToastUtil's shared toast would belong to the application of an earlier test
		ReflectionHelpers.setStaticField(ToastUtil.class, "mToast", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper, moving its clock on, until the condition holds.
	 */
	protected void waitFor(BooleanSupplier condition) {
		// The deadline is 30 s of wall-clock time; each round also moves the looper's own clock on
		// by 20 ms. The condition is checked once more after the loop, so a condition that turns
		// true at the last moment still passes.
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
		// A record whose isPostOnce is set counts as answered; the wait ends when none is still
		// open.
		waitFor(() -> inFlight.values().stream().allMatch(vo -> ((Md5Vo) vo).isPostOnce));
	}

	protected void idle(long millis) {
		// idleFor advances the paused main looper and runs what falls due; the short real sleep
		// gives network threads time to post their answers.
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
		// Goes to the token endpoint without the UI. The password is sent as its MD5 hex and the
		// mobile is not url-encoded, which holds for plain digits. A 401 makes getInputStream
		// throw, which loginFails relies on.
		HttpURLConnection conn = (HttpURLConnection) new URL(App.appendApiUrl("api/oauth2/token")).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("grant_type=password&username=" + mobile + "&password="
					+ com.utils.MD5Utils.md5(password)).getBytes(StandardCharsets.UTF_8));
		}
		OauthToken token = new Gson().fromJson(new InputStreamReader(conn.getInputStream(),
				StandardCharsets.UTF_8), OauthToken.class);
		// Later requests of the app carry this token.
		App.setToken(token);
		return token;
	}

	/**
	 * Logs in and lets the splash load the user and the shops as the app does, until it starts the
	 * home screen (left as the next started activity).
	 */
	protected Start enter(String mobile) throws Exception {
		// Turning first_start off keeps the splash from showing the guide.
		App.sp().edit().putBoolean("first_start", false).commit();
		login(mobile, "123456");
		Start start = Robolectric.buildActivity(Start.class, new Intent(App.app(), Start.class)).setup().get();
		waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		return start;
	}

	/**
	 * Builds and shows the activity that the given one started last.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// start finds nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Drags a finger over the view from one height to another, then lets its scrollers run.
	 */
	protected void drag(View view, float fromY, float toY) {
		// All events share one down time and x = 50; the 20 moves are 10 ms apart. For a drag from
		// 100 to 500, move 10 is at y = 300 and the up comes at t + 220.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, toY, 0));
		// Bitmap.createBitmap refuses a zero width or height, hence the minimum of 1. Drawing 100
		// times over 1 s of looper time lets views that scroll in computeScroll, which runs during
		// draw, finish their flings and springs.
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

	/**
	 * The fragment in the activity's container, its pending changes done.
	 */
	protected static Fragment top(FragmentActivity act) {
		// Without this, a fragment committed but not yet attached would not be found in the
		// container.
		act.getSupportFragmentManager().executePendingTransactions();
		return act.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * The fragment on screen: the last visible one (a dialog over the screen counts).
	 */
	protected static Fragment shown(FragmentActivity act) {
		Fragment shown = null;
		// getFragments keeps the order they were added in, so the last visible one wins, and a
		// dialog over the screen beats the screen.
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				shown = f;
			}
		}
		return shown;
	}

	/**
	 * A view of the fragment on top (the one leaving may still be on screen).
	 */
	protected static View v(FragmentActivity act, int id) {
		return v(top(act), id);
	}

	/**
	 * A view of the fragment.
	 */
	protected static View v(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	/**
	 * The text of the TextView under the root.
	 */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The text of the fragment's TextView.
	 */
	protected static String text(Fragment f, int id) {
		return text(f.getView(), id);
	}

	/**
	 * The texts shown under the view, each followed by "|".
	 */
	protected static String texts(View v) {
		// A hidden view contributes nothing, not even its visible children.
		if (v == null || !v.isShown()) {
			return "";
		}
		// Buttons and EditTexts are TextViews too and count as texts; a TextView's children are
		// not searched.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * The shown TextView under the root with exactly that text, or null.
	 */
	protected static TextView find(View v, String text) {
		// Depth-first in child order: the first shown exact match wins, and a partial match never
		// does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The added fragment of that type in the manager or under it, the last added first, or null.
	 */
	protected static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		// A copy is reversed, so the manager's own list is left untouched.
		List<Fragment> frags = new ArrayList<>(fm.getFragments());
		Collections.reverse(frags);
		for (Fragment f : frags) {
			if (type.isInstance(f) && f.isAdded()) {
				return type.cast(f);
			}
			// Only an added fragment's children are searched.
			T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The added fragment of that type in the activity or under its fragments, or null.
	 */
	protected static <T extends Fragment> T find(FragmentActivity act, Class<T> type) {
		return find(act.getSupportFragmentManager(), type);
	}

	/**
	 * Clicks the view showing the text, or the nearest parent that takes clicks (in a list, its row).
	 */
	protected static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text, v);
		// Climbs to the first ancestor with a click listener, or stops at a direct child of a
		// ListView, which is a row.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			ListView list = (ListView) v.getParent();
			// List rows usually have no click listener, so the click goes through the list as an
			// item click with id 0.
			list.performItemClick(v, list.getPositionForView(v), 0);
		}
	}

	/**
	 * The number of the list's rows, without its header and footer views.
	 */
	protected static int count(ListView list) {
		// For example, an adapter count of 7 with one header and one footer gives 5 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The row of the list that shows the text.
	 */
	protected static View row(ViewGroup list, String text) {
		// Only rows laid out now are children; a row scrolled off screen is not found, so callers
		// scroll first.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// fail throws; the return only satisfies the compiler.
		fail("no row " + text + " in " + texts(list));
		return null;
	}

	/**
	 * The message of the dialog of that type in the manager or under it, or null while none shows.
	 */
	protected static String alert(FragmentManager fm, Class<? extends Fragment> type) {
		Fragment f = find(fm, type);
		// A dialog that is added but has no view yet counts as not showing.
		return f == null || f.getView() == null ? null : text(f, R.id.msg);
	}

	/**
	 * The message of the dialog of that type in the activity or under its fragments, or null.
	 */
	protected static String alert(FragmentActivity act, Class<? extends Fragment> type) {
		return alert(act.getSupportFragmentManager(), type);
	}

	/**
	 * Taps the sure button of the dialog of that type in the manager or under it.
	 */
	protected void sure(FragmentManager fm, Class<? extends Fragment> type) {
		// The idle lets the dialog's click handling and dismissal run.
		v(find(fm, type), R.id.sure).performClick();
		idle(100);
	}

	/**
	 * Turns the picker dialog's wheels to the values and taps its sure button.
	 */
	protected void pick(Fragment dialog, int... values) {
		int[] wheels = {R.id.picker1, R.id.picker2, R.id.picker3};
		// Values go to picker1, picker2 and picker3 in order; there are only three wheels.
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) v(dialog, wheels[i])).setValue(values[i]);
		}
		v(dialog, R.id.sure).performClick();
		idle(100);
	}

	protected static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A PNG of the text's QR code.
	 */
	protected static byte[] qr(String text) throws Exception {
		// One pixel per module of the 200 x 200 matrix.
		BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				bmp.setPixel(x, y, bits.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Puts the PNG in front of the scanner stand-in's camera, taps the host's scan button, checks
	 * the host asks the scanner with its request code (a fragment's in the low 16 bits) and hands
	 * the scanner's answer back.
	 */
	protected void scan(Activity host, int requestCode, byte[] png) throws Exception {
		File frame = new File(App.app().getCacheDir(), "frame.png");
		Files.write(frame.toPath(), png);
		// CaptureActivity reads the frame to decode from this path in its preferences.
		App.app().getSharedPreferences(CaptureActivity.PREFS, 0).edit().putString(CaptureActivity.FRAME_PATH, frame.getPath()).commit();
		host.findViewById(R.id.right).performClick();
		// A start for result is also queued among plain starts; taking it here keeps a later
		// next() from returning the scanner.
		shadowOf(host).getNextStartedActivity();
		ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
		assertEquals("com.barcode.CaptureActivity_jxn_start", req.intent.getAction());
		// A fragment's request code arrives with the fragment's index in the high 16 bits: 0x10003
		// & 0xffff gives 3.
		assertEquals(requestCode, req.requestCode & 0xffff);
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(req.intent)).setup().get();
		// The result goes to the host, which passes it on to the asking fragment.
		shadowOf(host).receiveResult(req.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		idle(100);
	}
}
