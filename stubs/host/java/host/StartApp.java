// The start command's host (stands in for an Android device): runs the launcher activity Start in Robolectric against the server stand-in.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.Start;
import com.lorsaria.frag.start.GuideFrag;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app as a launcher does, follows the screens it opens until it settles, prints the
 * screen shown and saves target/start.png. The app's preferences and the server's tokens are kept
 * in target/host between runs, as a device keeps them; -Dlogin=mobile:password logs in on the
 * login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.HostApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	static final File STATE = new File("target/host");

	static final File TOKENS = new File(STATE, "tokens.json");

	public static class HostApp extends App {
		@Override
		public void onCreate() {
			copy(new File(STATE, "shared_prefs"), new File(getDataDir(), "shared_prefs"));
			super.onCreate();
		}
	}

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(Uri.parse(App.appendApiUrl("")).getPort());
		if (TOKENS.exists()) {
			Map<String, Long> tokens = new Gson().fromJson(Files.readString(TOKENS.toPath()),
					new TypeToken<Map<String, Long>>() {
					}.getType());
			server.store().tokens.putAll(tokens);
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(App.app(), Start.class);
		Activity act = follow(Robolectric.buildActivity(Start.class, launch).setup().get());
		String login = System.getProperty("login");
		if (login != null && !login.isEmpty()) {
			ViewPager intro = act.findViewById(R.id.btn001) == null ? act.findViewById(R.id.pager) : null;
			if (intro != null) {
				// The first-launch intro has no login form: page past its last image, as a user does.
				intro.setCurrentItem(intro.getAdapter().getCount() - 1);
				act = follow(act);
			}
			View btn = act.findViewById(R.id.btn001);
			if (btn != null) {
				btn.performClick();
				act = follow(act);
			}
			if (act.findViewById(R.id.edit1) == null) {
				System.out.println("Login skipped: " + act.getClass().getSimpleName() + " shows no login form");
			} else {
				((EditText) act.findViewById(R.id.edit1)).setText(login.split(":")[0]);
				((EditText) act.findViewById(R.id.edit2)).setText(login.split(":")[1]);
				act.findViewById(R.id.btn1).performClick();
				act = follow(act);
			}
		}
		System.out.println("Screen shown: " + act.getClass().getSimpleName() + screen(act));
		View root = act.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		copy(new File(App.app().getDataDir(), "shared_prefs"), new File(STATE, "shared_prefs"));
		Files.writeString(TOKENS.toPath(), new Gson().toJson(server.store().tokens), StandardCharsets.UTF_8);
		server.stop();
	}

	/**
	 * Runs the app for a few seconds, opening each activity it starts.
	 */
	private static Activity follow(Activity act) {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return act;
			}
			Intent next = shadowOf(act).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(App.app()).getNextStartedActivity();
			}
			if (next != null) {
				ResolveInfo info = App.app().getPackageManager().resolveActivity(next, 0);
				try {
					Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
					act = Robolectric.buildActivity(type, next).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return act;
	}

	private static String screen(Activity act) {
		if (act instanceof FragmentActivity) {
			for (Fragment frag : ((FragmentActivity) act).getSupportFragmentManager().getFragments()) {
				if (frag.isVisible()) {
					boolean intro = frag instanceof GuideFrag && act.findViewById(R.id.btn001) == null;
					return " / " + frag.getClass().getSimpleName() + (intro ? " (first-launch intro)" : "");
				}
			}
		}
		return "";
	}

	private static void copy(File from, File to) {
		File[] files = from.listFiles();
		if (files != null) {
			to.mkdirs();
			for (File file : files) {
				try {
					Files.copy(file.toPath(), new File(to, file.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
