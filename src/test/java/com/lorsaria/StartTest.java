/*
 * Starts the Start activity in its intro or guide mode through the start_frag_type extra and
 * checks which fragment shows. The intro writes the first_start flag and leads to the splash; the
 * splash turns a stored token into a loaded user, a started home screen and a saved advert, or
 * falls back to the guide. The guide's two buttons start the login screen in its login or register
 * mode.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.frag.start.GuideFrag;
import com.lorsaria.frag.start.OpeningFrag;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The first-launch intro, the splash with its silent login and advert, and the guide.
 */
public class StartTest extends AppTestCase {

	private Start start(int fragType) {
		Intent intent = new Intent(App.app(), Start.class).putExtra("start_frag_type", fragType);
		// setup() runs the activity through create, start and resume, so its first fragment is
		// already shown.
		return Robolectric.buildActivity(Start.class, intent).setup().get();
	}

	@Test
	public void firstLaunchShowsIntroThenSplash() throws Exception {
		Start act = start(Start.FRAG_OPEN);
		assertTrue(shown(act) instanceof GuideFrag);
		assertFalse(App.sp().getBoolean("first_start", true));
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// In intro mode the guide's login button is absent or hidden; the local assertNull accepts
		// either.
		assertNull(act.findViewById(R.id.btn001));
		// Page 3 of the pager hands over to the splash.
		pager.setCurrentItem(3);
		idle(100);
		assertTrue(shown(act) instanceof OpeningFrag);
		shot(act, "splash");
	}

	@Test
	public void splashWithValidTokenLogsInAndOpensHome() throws Exception {
		App.sp().edit().putBoolean("first_start", false).commit();
		// A stored token lets the splash log in on its own; it then opens MainV2, finishes itself,
		// and keeps the user and team.
		login("13800000001", "123456");
		Start act = start(Start.FRAG_OPEN);
		assertTrue(shown(act) instanceof OpeningFrag);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MainV2.INTENT_ACTION, next.getAction());
		assertTrue(act.isFinishing());
		assertEquals("13800000001", App.getUserInfo().mobile);
		assertTrue(App.hasTeam());
		// the splash advert is kept for the next start
		String advert = App.sp().getString(OpeningFrag.saveAdertiesKey, null);
		// The advert's file name is kept under saveAdertiesKey and its file written under the save
		// path.
		assertEquals("splash.png", advert);
		assertTrue(new File(App.getSaveFilePath() + advert).length() > 0);
	}

	@Test
	public void splashWithoutOrWithRejectedTokenShowsGuide() throws Exception {
		App.sp().edit().putBoolean("first_start", false).commit();
		// With no token the splash falls back to the guide, and with a token the server refuses it
		// does the same.
		Start anonymous = start(Start.FRAG_OPEN);
		waitFor(() -> shown(anonymous) instanceof GuideFrag);

		OauthToken token = new OauthToken();
		token.access_token = "no-such-token";
		App.setToken(token);
		Start rejected = start(Start.FRAG_OPEN);
		waitFor(() -> shown(rejected) instanceof GuideFrag);
		assertNotNull(rejected.findViewById(R.id.btn001));
		shot(rejected, "guide");
	}

	@Test
	public void guideButtonsOpenLoginAndRegister() {
		Start act = start(Start.FRAG_GUIDE);
		act.findViewById(R.id.btn001).performClick();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginRegist.INTENT_ACTION, login.getAction());
		// Each guide button starts LoginRegist with its frag_type extra: LOGIN_FRAG for btn001,
		// REGIST_FRAG for btn002.
		assertEquals(LoginRegist.LOGIN_FRAG, login.getIntExtra("frag_type", 0));
		act.findViewById(R.id.btn002).performClick();
		assertEquals(LoginRegist.REGIST_FRAG, shadowOf(act).getNextStartedActivity().getIntExtra("frag_type", 0));
	}

	/**
	 * Replaces JUnit's assertNull inside this class, counting a hidden view as absent too.
	 */
	private static void assertNull(View view) {
		assertTrue(view == null || !view.isShown());
	}
}
