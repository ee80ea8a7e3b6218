/*
 * Drives the login, registration and password-reset screens of LoginRegist through Robolectric
 * against a stub server. Each test opens the screen in a given fragment mode, types into fields
 * and clicks buttons by id. It then waits for an alert, toast, field error or started activity
 * before checking both the app's state and the server's store. The same ids (edit1, btn1, btn2)
 * stand for different fields depending on which form is showing. signIn and loginFails skip the
 * screen and call the inherited login helper directly. The shared server field may be stopped and
 * replaced within a test.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.app.NetRefreshTeamList;
import com.lorsaria.nets.app.NetRefreshUserinfo;
import com.lorsaria.nets.loginregist.NetLogin;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Log in, register, reset a password, re-login after a 401, log out.
 */
public class AccountTest extends AppTestCase {

	/**
	 * Builds and fully sets up a LoginRegist with the fragment mode passed as the frag_type extra,
	 * so the returned activity is already resumed and its views can be found straight away.
	 */
	private LoginRegist open(int fragType) {
		Intent intent = new Intent(LoginRegist.INTENT_ACTION).putExtra("frag_type", fragType);
		return Robolectric.buildActivity(LoginRegist.class, intent).setup().get();
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not an EditText.
	 */
	private static void type(FragmentActivity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the listener synchronously; any network work it starts has to be awaited
	 * with waitFor.
	 */
	private static void click(FragmentActivity act, int id) {
		act.findViewById(id).performClick();
	}

	private static String text(FragmentActivity act, int id) {
		// String.valueOf turns a null text into the string "null" rather than throwing.
		return String.valueOf(((TextView) act.findViewById(id)).getText());
	}

	private static String error(FragmentActivity act, int id) {
		// With no error set, getError returns null and this yields "null", so an assertion against
		// an expected message fails readably instead of throwing.
		return String.valueOf(((EditText) act.findViewById(id)).getError());
	}

	/** Logs in and lets the app load the user and the shops as it does in the background. */
	private void signIn(String mobile) throws Exception {
		// The tests use 123456 as the password of the seeded accounts.
		login(mobile, "123456");
		// Both refreshes are passed null and finish asynchronously, so the wait below holds until
		// both user info and the team list are loaded.
		NetRefreshUserinfo.refreshUserInfo(null);
		NetRefreshTeamList.refreshTeamlist(null);
		waitFor(() -> App.getUserInfo() != null && App.getTeams() != null);
	}

	/**
	 * Passes only when login throws an IOException whose message contains 401. A successful login
	 * fails the test, and any other exception propagates.
	 */
	private void loginFails(String mobile, String password) throws Exception {
		try {
			login(mobile, password);
			fail("logged in with " + password);
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("401"));
		}
	}

	@Test
	public void logInRemembersPassword() throws Exception {
		LoginRegist act = open(LoginRegist.LOGIN_FRAG);
		// The first attempt uses a wrong password and must end in a SigleBtnAlert with the refusal
		// message.
		type(act, R.id.edit1, "13800000002");
		type(act, R.id.edit2, "654321");
		click(act, R.id.btn1);
		waitFor(() -> alert(act, SigleBtnAlert.class) != null);
		assertEquals("登录失败，请确认用户名和密码", alert(act, SigleBtnAlert.class));
		// Ticks remember password before the successful attempt, so the next login screen comes
		// prefilled.
		click(act, R.id.checkbox);
		type(act, R.id.edit2, "123456");
		click(act, R.id.btn1);
		// Success starts MainV2 asynchronously, so the test waits until a start is queued before
		// next consumes it.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		next(act, MainV2.class);
		assertEquals("13800000002", App.getUserInfo().mobile);
		// The store maps access tokens to user ids; this checks that the app's token belongs to
		// user 2.
		assertEquals(Long.valueOf(2), server.store().tokens.get(App.getToken().access_token));

		// A fresh screen reads the stored mobile and password back into both fields.
		LoginRegist again = open(LoginRegist.LOGIN_FRAG);
		assertEquals("13800000002", text(again, R.id.edit1));
		assertEquals("123456", text(again, R.id.edit2));
		shot(again, "remembered");
	}

	@Test
	public void loginChecksFieldsRetriesAndForgets() throws Exception {
		LoginRegist act = open(LoginRegist.LOGIN_FRAG);
		// Validation checks the mobile first: with both fields empty, only the mobile error is
		// set, and the password error appears once a mobile is typed.
		click(act, R.id.btn1);
		assertEquals("请输入手机号", error(act, R.id.edit1));
		type(act, R.id.edit1, "13800000003");
		click(act, R.id.btn1);
		assertEquals("请输入密码", error(act, R.id.edit2));
		// A validation failure stays local, with no network call and no Alert.
		assertNull(alert(act, Alert.class));

		// no server: the code's alert offers to reconnect, which logs in once the server is back
		int port = Uri.parse(App.appendApiUrl("")).getPort();
		server.stop();
		click(act, R.id.checkbox);
		type(act, R.id.edit2, "123456");
		click(act, R.id.btn1);
		waitFor(() -> alert(act, Alert.class) != null);
		// With the server down, the same message comes in an Alert offering a retry, not in the
		// SigleBtnAlert seen for a wrong password.
		assertEquals("登录失败，请确认用户名和密码", alert(act, Alert.class));
		server = StubServer.start(port);
		// Confirming the alert retries the login against the restarted server, which then opens
		// MainV2.
		sure(act.getSupportFragmentManager(), Alert.class);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(MainV2.INTENT_ACTION, shadowOf(act).getNextStartedActivity().getAction());

		// unticking "remember password" forgets the user and the password
		LoginRegist again = open(LoginRegist.LOGIN_FRAG);
		assertEquals("123456", text(again, R.id.edit2));
		// Clicking the ticked checkbox unticks it, which clears the stored mobile and password, as
		// the third screen shows.
		click(again, R.id.checkbox);
		LoginRegist third = open(LoginRegist.LOGIN_FRAG);
		assertEquals("", text(third, R.id.edit1));
		assertEquals("", text(third, R.id.edit2));
	}

	@Test
	public void anErrorReplyToTheLoginIsShownAndNotTakenAsAToken() throws Exception {
		LoginRegist act = open(LoginRegist.LOGIN_FRAG);
		// A one-element array lets the anonymous subclass record a call from inside its method.
		boolean[] loggedIn = {false};
		// Feeds a canned body straight into NetLogin's success callback without going to the
		// server. The body carries an error code and text but no token, so the overridden
		// success() must not run.
		new NetLogin(act, "13800000002", "123456", "取消") {
			@Override
			public void success() {
				loggedIn[0] = true;
			}
		}.success(new ResponseInfo<>("{\"code\":1002,\"error\":\"服务器繁忙\"}"));
		waitFor(() -> alert(act, Alert.class) != null);
		assertFalse(loggedIn[0]);
		assertEquals("服务器繁忙", alert(act, Alert.class));
	}

	@Test
	public void registerChoosesRoleThenPromptsForShop() throws Exception {
		LoginRegist act = open(LoginRegist.REGIST_FRAG);
		type(act, R.id.edit1, "13900000009");
		click(act, R.id.btn1);
		// The send-code request answers with a toast; the code itself is read back from the stub
		// server.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(act, R.id.edit2, server.lastCode("13900000009"));
		type(act, R.id.edit3, "pass99");
		type(act, R.id.edit4, "新人");
		click(act, R.id.checkbox);
		click(act, R.id.btn2);
		// Registration success replaces the form with the role screen, which has no edit1.
		waitFor(() -> act.findViewById(R.id.edit1) == null);
		shot(act, "role");
		// btn1 on the role screen picks a role and leads on to MainV2.
		click(act, R.id.btn1);
		MainV2 main = next(act, MainV2.class);
		assertEquals("新人", App.getUserInfo().realName);
		// The create-shop prompt shows after a delay on MainV2, so the clock is advanced before
		// the alert is read.
		idle(500);
		assertEquals(main.getString(R.string.if_create_shop), alert(main, Alert.class));
		shot(main, "main");
		// The new account must also log in through the API with the chosen password.
		assertNotNull(login("13900000009", "pass99").access_token);
	}

	@Test
	public void registerRefusesWithoutAgreementWrongCodeOrTakenMobile() throws Exception {
		LoginRegist act = open(LoginRegist.REGIST_FRAG);
		// A too-short mobile is refused by toast, and the code button stays enabled with its first
		// label, so no countdown has started.
		type(act, R.id.edit1, "139");
		click(act, R.id.btn1);
		waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(act.findViewById(R.id.btn1).isEnabled());
		assertEquals(act.getString(R.string.get_validate_code), text(act, R.id.btn1));

		type(act, R.id.edit1, "13900000008");
		click(act, R.id.btn1);
		// Advancing 61 seconds runs the resend countdown out, re-enabling the button with its
		// first label.
		idle(61000);
		assertTrue(act.findViewById(R.id.btn1).isEnabled());
		assertEquals(act.getString(R.string.get_validate_code), text(act, R.id.btn1));
		// Picks whichever of two fixed codes differs from the one the server sent, so the code is
		// always wrong.
		type(act, R.id.edit2, "000000".equals(server.lastCode("13900000008")) ? "111111" : "000000");
		type(act, R.id.edit3, "pass98");
		type(act, R.id.edit4, "某人");
		// Without the agreement ticked, registration stops locally with a toast.
		click(act, R.id.btn2);
		assertEquals(act.getString(R.string.regist_agreement_tip), ShadowToast.getTextOfLatestToast());
		click(act, R.id.checkbox);
		click(act, R.id.btn2);
		waitFor(() -> alert(act, SigleBtnAlert.class) != null);
		assertEquals("验证码错误或已过期", alert(act, SigleBtnAlert.class));
		// The refused registration must create no user.
		assertNull(server.store().userByMobile("13900000008"));
		sure(act.getSupportFragmentManager(), SigleBtnAlert.class);

		// Switching to an already registered mobile brings a different refusal in the same kind of
		// alert.
		type(act, R.id.edit1, "13800000003");
		click(act, R.id.btn2);
		waitFor(() -> "该手机号码已注册".equals(alert(act, SigleBtnAlert.class)));

		// btn3 leaves registration for the login form, whose btn2 is the forgot-password link.
		click(act, R.id.btn3);
		idle(500);
		assertNotNull(act.findViewById(R.id.btn2));
		assertEquals("忘记密码？", text(act, R.id.btn2));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		LoginRegist act = open(LoginRegist.LOGIN_FRAG);
		// btn2 on the login form opens the forgot-password form.
		click(act, R.id.btn2);
		idle(500);
		type(act, R.id.edit1, "13800000003");
		click(act, R.id.btn1);
		waitFor(() -> act.findViewById(R.id.btn2).isEnabled() && server.lastCode("13800000003") != null);
		idle(1000);
		// One second after sending, the send button is disabled and its label is the remaining
		// seconds, below 60.
		assertFalse(act.findViewById(R.id.btn1).isEnabled());
		assertTrue(Integer.parseInt(text(act, R.id.btn1)) < 60);
		type(act, R.id.edit2, server.lastCode("13800000003"));
		click(act, R.id.btn2);
		// Once the code is accepted, the form switches to the new-password step, which has no
		// btn2. Here edit1 and edit2 hold the new password and its repeat.
		waitFor(() -> act.findViewById(R.id.btn2) == null);
		type(act, R.id.edit1, "newpass");
		type(act, R.id.edit2, "newpass");
		click(act, R.id.btn1);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		// A reset ends on the Start guide screen with a toast asking to log in again, not inside
		// the app.
		Start start = next(act, Start.class);
		assertNotNull(start.findViewById(R.id.btn001));
		assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		shot(start, "guide_after_reset");
		assertNotNull(login("13800000003", "newpass").access_token);
		// The old password must now be refused with 401.
		loginFails("13800000003", "123456");
	}

	@Test
	public void resetRefusesUnknownMobileWrongCodeAndUnequalPasswords() throws Exception {
		LoginRegist act = open(LoginRegist.LOGIN_FRAG);
		click(act, R.id.btn2);
		idle(500);
		type(act, R.id.edit1, "13900000007");
		click(act, R.id.btn1);
		// An unregistered mobile is refused by toast, and the button shows the resend label at
		// once.
		waitFor(() -> "该手机号码尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(act.findViewById(R.id.btn1).isEnabled());
		assertEquals("重新获取验证码", text(act, R.id.btn1));

		type(act, R.id.edit1, "13800000002");
		click(act, R.id.btn1);
		waitFor(() -> server.lastCode("13800000002") != null);
		idle(61000);
		assertTrue(act.findViewById(R.id.btn1).isEnabled());
		assertEquals("重新获取验证码", text(act, R.id.btn1));
		String code = server.lastCode("13800000002");
		// Uses the same trick as registration to type a code that cannot match.
		type(act, R.id.edit2, "000000".equals(code) ? "111111" : "000000");
		click(act, R.id.btn2);
		waitFor(() -> "验证码错误或已过期".equals(alert(act, SigleBtnAlert.class)));
		// A wrong code keeps the code step open.
		assertNotNull(act.findViewById(R.id.btn2));

		type(act, R.id.edit2, code);
		click(act, R.id.btn2);
		waitFor(() -> act.findViewById(R.id.btn2) == null);
		type(act, R.id.edit1, "newpass");
		// Unequal passwords are caught locally: an error on the repeat field, no activity started,
		// and the old password still works on the server.
		type(act, R.id.edit2, "newpas");
		click(act, R.id.btn1);
		assertEquals(act.getString(R.string.two_pwd_difference), error(act, R.id.edit2));
		idle(500);
		assertNull(shadowOf(act).peekNextStartedActivity());
		assertNotNull(login("13800000002", "123456").access_token);
	}

	@Test
	public void rejectedTokenOpensLogin() throws Exception {
		signIn("13800000002");
		// Clearing the server's tokens makes the app's saved token unknown, so MainV2's first
		// request is rejected and the app opens the login form.
		server.store().tokens.clear();
		MainV2 main = Robolectric.buildActivity(MainV2.class, new Intent(MainV2.INTENT_ACTION)).setup().get();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		LoginRegist login = next(main, LoginRegist.class);
		// getIntExtra falls back to 0 if the extra is missing.
		assertEquals(LoginRegist.LOGIN_FRAG, login.getIntent().getIntExtra("frag_type", 0));
		assertNotNull(login.findViewById(R.id.checkbox));
		shot(login, "login");
	}

	@Test
	public void logOutReturnsToGuide() throws Exception {
		signIn("13800000001");
		UserCenter centre = Robolectric.buildActivity(UserCenter.class, new Intent(UserCenter.INTENT_ACTION)).setup().get();
		// The user centre shows the signed-in user's real name.
		assertEquals("王强", text(centre, R.id.text1));
		click(centre, R.id.btn3);
		SystemSet set = next(centre, SystemSet.class);
		click(set, R.id.exit);
		// the screen changes only when the push service answers the alias reset
		assertNull(shadowOf(set).peekNextStartedActivity());
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		Start guide = next(set, Start.class);
		assertTrue(set.isFinishing());
		assertNotNull(guide.findViewById(R.id.btn001));
		shot(guide, "guide_after_logout");

		// the next start reads the stored state afresh and shows the guide
		App.app().onCreate();
		// onCreate reloads App state from storage. After logout the token reads "010", and there
		// is no user info and no team.
		assertEquals("010", App.getToken().access_token);
		assertNull(App.getUserInfo());
		assertFalse(App.hasTeam());
		// Marks the start as not the first before building Start, which must then show the guide
		// with btn001.
		App.sp().edit().putBoolean("first_start", false).commit();
		Start next = Robolectric.buildActivity(Start.class).setup().get();
		waitFor(() -> next.findViewById(R.id.btn001) != null);
	}
}
