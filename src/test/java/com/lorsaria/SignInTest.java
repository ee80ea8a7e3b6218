/*
 * Robolectric tests that drive the field sign-in screen against the stub server's store and check
 * both the screen and the sign records the server keeps. Each test first logs in through signedIn
 * and waits for the user to load, then opens SignIn through signIn with the fragment type to show,
 * setting a GPS fix first where places are searched. It then clicks through the fragments, waiting
 * on the asynchronous loads. Last, it checks the fragments found by visible, the view texts
 * flattened by text, and the server's signs list. The host field holds the controller of the
 * screen opened last, so a test can recreate it and reach the new instance.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.dia.Alert;
import com.lorsaria.dia.ChoiceDia;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.app.TeamMemberChoiceFrag;
import com.lorsaria.frag.signin.SiSuccessFrag;
import com.lorsaria.frag.signin.SigninAtOnceFrag;
import com.lorsaria.frag.signin.SigninHistoryFrag;
import com.lorsaria.frag.signin.SigninMainFrag;
import com.lorsaria.nets.loginregist.NetGetUserInfo;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Field sign-in at a nearby place, by QR code, and the sign-in history.
 */
public class SignInTest extends AppTestCase {

	/** Logs in and loads the user as the splash does. */
	private void signedIn(String mobile) throws Exception {
		// Resets the history fragment's static refresh flag so each test starts with it false.
		SigninHistoryFrag.setRefresh(false);
		login(mobile, "123456");
		// The reply is ignored; completion is found by polling App.getUserInfo below.
		new NetGetUserInfo(App.app()) {
			@Override
			public void result() {
			}
		}.send();
		// Matching the mobile keeps a user loaded earlier from ending the wait too soon.
		waitFor(() -> App.getUserInfo() != null && mobile.equals(App.getUserInfo().mobile));
	}

	/**
	 * Replaced by each signIn call; after host.recreate() the new instance is reached only through
	 * host.get(), since the earlier reference is left pointing at the old activity.
	 */
	private ActivityController<SignIn> host;

	/** Opens the sign-in screen as home's grid does (SignIn.start). */
	private SignIn signIn(SignIn.SignInFragType type) {
		// The type's value under "ft_key" decides which fragment the screen opens with.
		Intent intent = new Intent(SignIn.INTENT_ACTION).putExtra("ft_key", type.value());
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// on return.
		host = Robolectric.buildActivity(SignIn.class, intent).setup();
		return host.get();
	}

	/** The device's position, as the location stand-in reads it. */
	private void fix(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		// Replaces the GPS provider's last known location, so calling fix again moves the device
		// for any later search.
		shadowOf((LocationManager) App.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	/** The shown fragment of that type, in the manager or under it. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T visible(FragmentManager fm, Class<T> type) {
		// Depth-first in manager order, returning the first match or null when none is shown.
		for (Fragment f : fm.getFragments()) {
			// Fragments that are detached or hidden are skipped along with all their children.
			if (!f.isAdded() || f.isHidden()) continue;
			if (type.isInstance(f)) return (T) f;
			// Recursing into child managers finds dialogs held by a fragment, such as the pickers
			// and alerts of the history.
			T c = visible(f.getChildFragmentManager(), type);
			if (c != null) return c;
		}
		return null;
	}

	/** The texts under the view, hidden ones as "", each child's followed by "|". */
	private static String text(View v) {
		// isShown() is false when any ancestor is not visible, so text inside hidden containers
		// also yields "".
		if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText().toString() : "";
		StringBuilder sb = new StringBuilder();
		// Each child ends with '|': a group holding TextViews "a" and "b" gives "a|b|", and
		// nesting that group in another gives "a|b||". Hence "|王强|" matches only a text that is
		// exactly that name.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i))).append('|');
		return sb.toString();
	}

	/** Checks the member on the member choice and confirms. */
	private void chooseMember(Activity act, String name) {
		ViewGroup members = (ViewGroup) act.findViewById(R.id.list001);
		// The member list fills asynchronously, so the row lookup must wait for the name.
		waitFor(() -> text(members).contains(name));
		row(members, name).performClick();
		act.findViewById(R.id.right).performClick();
	}

	private Store.Sign lastSign() {
		// The most recently appended sign, the one just posted by the screen.
		return server.store().signs.get(server.store().signs.size() - 1);
	}

	private ListView places(Activity act) {
		// Looked up again on each call because the places fragment can be shown again after going
		// back, and the old list would be stale.
		return (ListView) visible(((SignIn) act).getSupportFragmentManager(), SigninAtOnceFrag.class).getView().findViewById(R.id.list);
	}

	@Test
	public void signInAtNearbyPlace() throws Exception {
		signedIn("13800000001");
		fix(23.1250, 113.3408);
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		FragmentManager fm = act.getSupportFragmentManager();
		// The list fills only after the search around the fix returns.
		waitFor(() -> places(act).getChildCount() > 0);
		// nearest first, only the place types the sign-in asks for
		assertEquals("财富世纪广场", ((TextView) places(act).getChildAt(0).findViewById(R.id.checkbox1)).getText());
		assertFalse(text(places(act)).contains("天河茶餐厅"));
		shot(act, "places");
		row(places(act), "海业大厦").performClick();
		// Lets the click's posted work run before the header text is read.
		idle(100);
		assertTrue(text(act.findViewById(R.id.text001)).contains("海业大厦"));
		chooseMember(act, "李娜");
		waitFor(() -> visible(fm, SigleBtnAlert.class) != null);
		Store.Sign sign = lastSign();
		assertEquals("position", sign.type);
		assertEquals("海业大厦", sign.address);
		// The sign carries the chosen place's coordinates, not the device fix of 23.1250,
		// 113.3408, within 1e-6 degrees.
		assertEquals(23.126069, sign.lat, 1e-6);
		assertEquals(113.340032, sign.lng, 1e-6);
		// Posted by user 1, with one relation holding the chosen member's uid 2 and tid 1.
		assertEquals(1, sign.userId);
		assertEquals(1, sign.relations.size());
		assertEquals(2, sign.relations.get(0).uid);
		assertEquals(1, sign.relations.get(0).tid);
		// Dismissing the alert is what leads on to the history.
		sure(fm, SigleBtnAlert.class);
		waitFor(() -> visible(fm, SigninHistoryFrag.class) != null
				&& text(visible(fm, SigninHistoryFrag.class).getView()).contains("王强|在海业大厦签到 @李娜"));
		shot(act, "history_after_nearby_sign");
	}

	@Test
	public void theSignInScreenBroughtBackAfterARotationStillGoesBack() throws Exception {
		signedIn("13800000001");
		fix(23.1250, 113.3408);
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		waitFor(() -> places(act).getChildCount() > 0);
		row(places(act), "海业大厦").performClick();
		idle(100);
		ViewGroup members = (ViewGroup) act.findViewById(R.id.list001);
		waitFor(() -> text(members).contains("李娜"));
		// the member choice is rotated, then left: the system's copy of the sign-in screen returns
		host.recreate();
		host.get().onBackPressed();
		idle(100);
		Fragment back = shown(host.get());
		assertTrue(back instanceof SigninMainFrag);
		back.getView().findViewById(R.id.backup).performClick();
		// The back button of the main fragment finishes the rebuilt activity.
		assertTrue(host.get().isFinishing());
	}

	@Test
	public void placesFollowTheFixAndStayUsableWhenReloaded() throws Exception {
		signedIn("13800000001");
		fix(23.1250, 113.3408);
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		waitFor(() -> places(act).getChildCount() > 0);
		row(places(act), "海业大厦").performClick();
		idle(100);
		// moved meanwhile: back on the places, the list is searched again around the new fix
		fix(39.9100, 116.4130);
		act.findViewById(R.id.backup).performClick();
		idle(100);
		waitFor(() -> text(places(act)).contains("东方广场"));
		// The earlier place's absence shows the list was replaced, not appended to.
		assertFalse(text(places(act)).contains("海业大厦"));
		row(places(act), "王府井百货").performClick();
		idle(100);
		assertTrue(text(act.findViewById(R.id.text001)).contains("王府井百货"));
	}

	@Test
	public void signInByQrCode() throws Exception {
		signedIn("13800000001");
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		FragmentManager fm = act.getSupportFragmentManager();
		// Scans the stored sign-point code from within the sign-in screen, which should open the
		// member choice at once.
		scan(act, 258, server.store().files.get("qr/sign_S1001.png"));
		assertNotNull(visible(fm, TeamMemberChoiceFrag.class));
		chooseMember(act, "李娜");
		waitFor(() -> visible(fm, SiSuccessFrag.class) != null);
		assertEquals("您已在广州市天河区体育西路191号 天河旗舰店签到成功", ((TextView) visible(fm, SiSuccessFrag.class).getView().findViewById(R.id.text1)).getText().toString());
		Store.Sign sign = lastSign();
		assertEquals("qrcode", sign.type);
		assertEquals("S1001", sign.qrcode);
		assertEquals("广州市天河区体育西路191号 天河旗舰店", sign.address);
		assertEquals(2, sign.relations.get(0).uid);
		shot(act, "success");
		act.findViewById(R.id.backup).performClick();
		idle(100);
		// back skips the member choice
		assertEquals(0, fm.getBackStackEntryCount());
		assertNotNull(visible(fm, SigninAtOnceFrag.class));
	}

	@Test
	public void signInByQrCodeFromHomeScan() throws Exception {
		signedIn("13800000002");
		// The scan starts from home; next() yields the SignIn it launched.
		MainV2 home = Robolectric.buildActivity(MainV2.class, new Intent(MainV2.INTENT_ACTION)).setup().get();
		scan(home, 777, server.store().files.get("qr/sign_S1001.png"));
		SignIn act = next(home, SignIn.class);
		FragmentManager fm = act.getSupportFragmentManager();
		chooseMember(act, "王强");
		waitFor(() -> visible(fm, SiSuccessFrag.class) != null);
		// The second user posts this time, and the chosen member has uid 1.
		assertEquals(2, lastSign().userId);
		assertEquals(1, lastSign().relations.get(0).uid);
		assertTrue(text(visible(fm, SiSuccessFrag.class).getView()).contains("天河旗舰店"));
		// the member choice is the root here, so back from the success page leaves SignIn
		visible(fm, SiSuccessFrag.class).getView().findViewById(R.id.backup).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void onlySignCodesOfKnownPointsAndChosenMembersArePosted() throws Exception {
		signedIn("13800000001");
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		FragmentManager fm = act.getSupportFragmentManager();
		// Count taken before any scan, to prove at the end that nothing was posted.
		int signs = server.store().signs.size();
		// a shop's code is not a sign-in code
		scan(act, 258, server.store().files.get("qr/team_1.png"));
		assertEquals("该内容不是签到二维码！", ShadowToast.getTextOfLatestToast());
		assertNull(visible(fm, TeamMemberChoiceFrag.class));
		// a sign-in code of no sign point
		scan(act, 258, qr(Base64.encodeToString("{\"type\":\"SIGN\",\"qrcode\":\"S9999\"}".getBytes("UTF-8"), Base64.NO_WRAP)));
		ViewGroup members = (ViewGroup) act.findViewById(R.id.list001);
		waitFor(() -> text(members).contains("李娜"));
		// nobody chosen
		act.findViewById(R.id.right).performClick();
		idle(100);
		assertEquals("请选择至少一个成员", text(visible(fm, SigleBtnAlert.class), R.id.msg));
		sure(fm, SigleBtnAlert.class);
		chooseMember(act, "李娜");
		// A fixed wait, since the success page should never appear to wait on.
		idle(1000);
		assertEquals(signs, server.store().signs.size());
		assertNull(visible(fm, SiSuccessFrag.class));
	}

	@Test
	public void historyFiltersByTeamAndMemberAndDeletes() throws Exception {
		signedIn("13800000001");
		SignIn act = signIn(SignIn.SignInFragType.SiginHistoryList);
		FragmentManager fm = act.getSupportFragmentManager();
		SigninHistoryFrag history = visible(fm, SigninHistoryFrag.class);
		ListView list = (ListView) history.getView().findViewById(R.id.list);
		// Both members' records must be loaded before filtering, or the absence checks below would
		// pass trivially.
		waitFor(() -> text(list).contains("李娜") && text(list).contains("王强"));
		// shop 南海体验店: only its member 王强
		pick(history, R.id.btn1, "南海体验店");
		waitFor(() -> !text(list).contains("李娜"));
		assertTrue(text(list).contains("天河旗舰店签到"));
		pick(history, R.id.btn1, "天河旗舰店");
		waitFor(() -> text(list).contains("李娜"));
		pick(history, R.id.btn2, "李娜");
		// The bracketed form ignores the name where it appears inside other texts.
		waitFor(() -> !text(list).contains("|王强|"));
		shot(act, "history_filtered");
		// delete the record through the alert
		row(list, "李娜").performLongClick();
		idle(100);
		sure(history.getChildFragmentManager(), Alert.class);
		// Waits for the record's own name text to leave the list after the alert is confirmed.
		waitFor(() -> !text(list).contains("李娜|"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Record 61 must also be gone from the server, not just from the list.
		assertTrue(server.store().signs.stream().noneMatch(g -> g.id == 61));
	}

	/** Opens the picker behind the button and picks the entry. */
	private void pick(SigninHistoryFrag history, int button, String entry) {
		history.getView().findViewById(button).performClick();
		waitFor(() -> visible(history.getChildFragmentManager(), ChoiceDia.class) != null);
		ChoiceDia dia = visible(history.getChildFragmentManager(), ChoiceDia.class);
		NumberPicker picker = (NumberPicker) dia.getView().findViewById(R.id.picker1);
		// Tries every value; the last one whose item equals the entry is kept.
		for (int i = picker.getMinValue(); i <= picker.getMaxValue(); i++)
			if (entry.equals(dia.getItem(i))) picker.setValue(i);
		// Fails here when the entry is not among the picker's items.
		assertEquals(entry, dia.getItem(picker.getValue()));
		dia.getView().findViewById(R.id.sure).performClick();
		idle(100);
		// The button shows the picked entry once the dialog closes.
		assertEquals(entry, ((TextView) history.getView().findViewById(button)).getText().toString());
	}

	@Test
	public void pullToRefreshShowsNewSignIns() throws Exception {
		signedIn("13800000001");
		SignIn act = signIn(SignIn.SignInFragType.SiginHistoryList);
		SigninHistoryFrag history = visible(act.getSupportFragmentManager(), SigninHistoryFrag.class);
		ListView list = (ListView) history.getView().findViewById(R.id.list);
		waitFor(() -> text(list).contains("李娜"));
		// Added to the store after the list loaded, so only a refresh can bring it in.
		Store.Sign g = new Store.Sign();
		g.id = 99;
		g.userId = 2;
		g.type = "position";
		g.address = "海业花园";
		g.createDate = System.currentTimeMillis();
		server.store().signs.add(g);
		// Drags down from y 10 to 400 to pull the list and trigger the refresh.
		drag(list, 10, 400);
		waitFor(() -> text(list).contains("在海业花园签到"));
	}

	@Test
	public void enterpriseUserSeesTheHistoryOfItsShopsOnly() throws Exception {
		signedIn("13800000004");
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		FragmentManager fm = act.getSupportFragmentManager();
		// For this user the tab group is gone, no places fragment is shown, and the history opens
		// straight away even though the location type was asked for.
		assertEquals(View.GONE, act.findViewById(R.id.radiogroup).getVisibility());
		assertNull(visible(fm, SigninAtOnceFrag.class));
		SigninHistoryFrag history = visible(fm, SigninHistoryFrag.class);
		ListView list = (ListView) history.getView().findViewById(R.id.list);
		waitFor(() -> text(list).contains("李娜") && text(list).contains("王强"));
		pick(history, R.id.btn1, "天河旗舰店");
		shot(act, "enterprise");
	}
}
