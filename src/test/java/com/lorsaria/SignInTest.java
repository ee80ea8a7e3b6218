package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.barcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.ChoiceDia;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.app.TeamMemberChoiceFrag;
import com.lorsaria.frag.signin.SiSuccessFrag;
import com.lorsaria.frag.signin.SigninAtOnceFrag;
import com.lorsaria.frag.signin.SigninHistoryFrag;
import com.lorsaria.nets.loginregist.NetGetUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * J28–J30: field sign-in at a nearby place, by QR code, and the sign-in history.
 */
public class SignInTest extends AppTestCase {

	/** Logs in and loads the user as the splash does. */
	private void signedIn(String mobile) throws Exception {
		SigninHistoryFrag.setRefresh(false);
		login(mobile, "123456");
		new NetGetUserInfo(App.app()) {
			@Override
			public void result() {
			}
		}.send();
		waitFor(() -> App.getUserInfo() != null && mobile.equals(App.getUserInfo().mobile));
	}

	/** Opens the sign-in screen as home's grid does (SignIn.start). */
	private SignIn signIn(SignIn.SignInFragType type) {
		Intent intent = new Intent(SignIn.INTENT_ACTION).putExtra("ft_key", type.value());
		return Robolectric.buildActivity(SignIn.class, intent).setup().get();
	}

	/** The device's position, as the location stand-in reads it. */
	private void fix(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) App.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	/** Puts the QR image in front of the scanner's camera. */
	private void frame(byte[] png) throws Exception {
		File file = new File(App.app().getCacheDir(), "frame.png");
		Files.write(file.toPath(), png);
		App.app().getSharedPreferences(CaptureActivity.PREFS, Context.MODE_PRIVATE).edit()
				.putString(CaptureActivity.FRAME_PATH, file.getPath()).commit();
	}

	/** Puts a QR code of the text in front of the camera. */
	private void frame(String text) throws Exception {
		BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) bmp.setPixel(x, y, bits.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		frame(png.toByteArray());
	}

	/** Runs the scanner the host started for the activity and hands its result back. */
	private void scan(Activity host) {
		org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
		assertEquals("com.barcode.CaptureActivity_jxn_start", sent.intent.getAction());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(sent.intent)).setup().get();
		shadowOf(host).receiveResult(sent.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		idle(100);
	}

	/** The shown fragment of that type, in the manager or under it. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (!f.isAdded() || f.isHidden()) continue;
			if (type.isInstance(f)) return (T) f;
			T c = find(f.getChildFragmentManager(), type);
			if (c != null) return c;
		}
		return null;
	}

	private static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof ViewGroup && text(v).contains(text)) return v;
		}
		fail("no row " + text + " in " + text(list));
		return null;
	}

	private static String text(View v) {
		if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText().toString() : "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i))).append('|');
		return sb.toString();
	}

	private static void sure(FragmentManager fm, Class<? extends Fragment> dialog) {
		find(fm, dialog).getView().findViewById(R.id.sure).performClick();
	}

	/** Checks the member on the member choice and confirms. */
	private void chooseMember(Activity act, String name) {
		ViewGroup members = (ViewGroup) act.findViewById(R.id.list001);
		waitFor(() -> text(members).contains(name));
		row(members, name).performClick();
		act.findViewById(R.id.right).performClick();
	}

	private Store.Sign lastSign() {
		return server.store().signs.get(server.store().signs.size() - 1);
	}

	private ListView places(Activity act) {
		return (ListView) find(((SignIn) act).getSupportFragmentManager(), SigninAtOnceFrag.class).getView().findViewById(R.id.list);
	}

	@Test
	public void signInAtNearbyPlace() throws Exception {
		signedIn("13800000001");
		fix(23.1250, 113.3408);
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		FragmentManager fm = act.getSupportFragmentManager();
		waitFor(() -> places(act).getChildCount() > 0);
		// nearest first, only the place types the sign-in asks for
		assertEquals("财富世纪广场", ((TextView) places(act).getChildAt(0).findViewById(R.id.checkbox1)).getText());
		assertFalse(text(places(act)).contains("天河茶餐厅"));
		shot(act, "j28_places");
		row(places(act), "海业大厦").performClick();
		idle(100);
		assertTrue(text(act.findViewById(R.id.text001)).contains("海业大厦"));
		chooseMember(act, "李娜");
		waitFor(() -> find(fm, SigleBtnAlert.class) != null);
		Store.Sign sign = lastSign();
		assertEquals("position", sign.type);
		assertEquals("海业大厦", sign.address);
		assertEquals(23.126069, sign.lat, 1e-6);
		assertEquals(113.340032, sign.lng, 1e-6);
		assertEquals(1, sign.userId);
		assertEquals(1, sign.relations.size());
		assertEquals(2, sign.relations.get(0).uid);
		assertEquals(1, sign.relations.get(0).tid);
		sure(fm, SigleBtnAlert.class);
		waitFor(() -> find(fm, SigninHistoryFrag.class) != null
				&& text(find(fm, SigninHistoryFrag.class).getView()).contains("王强|在海业大厦签到 @李娜"));
		shot(act, "j28_history");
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
		frame(server.store().files.get("qr/sign_S1001.png"));
		act.findViewById(R.id.right).performClick();
		scan(act);
		assertNotNull(find(fm, TeamMemberChoiceFrag.class));
		chooseMember(act, "李娜");
		waitFor(() -> find(fm, SiSuccessFrag.class) != null);
		assertEquals("广州市天河区体育西路191号 天河旗舰店", ((TextView) find(fm, SiSuccessFrag.class).getView().findViewById(R.id.text1)).getText().toString());
		Store.Sign sign = lastSign();
		assertEquals("qrcode", sign.type);
		assertEquals("S1001", sign.qrcode);
		assertEquals("广州市天河区体育西路191号 天河旗舰店", sign.address);
		assertEquals(2, sign.relations.get(0).uid);
		shot(act, "j29_success");
		act.findViewById(R.id.backup).performClick();
		idle(100);
		// back skips the member choice
		assertEquals(0, fm.getBackStackEntryCount());
		assertNotNull(find(fm, SigninAtOnceFrag.class));
	}

	@Test
	public void signInByQrCodeFromHomeScan() throws Exception {
		signedIn("13800000002");
		MainV2 home = Robolectric.buildActivity(MainV2.class, new Intent(MainV2.INTENT_ACTION)).setup().get();
		frame(server.store().files.get("qr/sign_S1001.png"));
		home.findViewById(R.id.right).performClick();
		scan(home);
		SignIn act = next(home, SignIn.class);
		FragmentManager fm = act.getSupportFragmentManager();
		chooseMember(act, "王强");
		waitFor(() -> find(fm, SiSuccessFrag.class) != null);
		assertEquals(2, lastSign().userId);
		assertEquals(1, lastSign().relations.get(0).uid);
		assertTrue(text(find(fm, SiSuccessFrag.class).getView()).contains("天河旗舰店"));
	}

	@Test
	public void onlySignCodesOfKnownPointsAndChosenMembersArePosted() throws Exception {
		signedIn("13800000001");
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		FragmentManager fm = act.getSupportFragmentManager();
		int signs = server.store().signs.size();
		// a shop's code is not a sign-in code
		frame(server.store().files.get("qr/team_1.png"));
		act.findViewById(R.id.right).performClick();
		scan(act);
		assertEquals("该内容不是签到二维码！", ShadowToast.getTextOfLatestToast());
		assertNull(find(fm, TeamMemberChoiceFrag.class));
		// a sign-in code of no sign point
		frame(Base64.encodeToString("{\"type\":\"SIGN\",\"qrcode\":\"S9999\"}".getBytes("UTF-8"), Base64.NO_WRAP));
		act.findViewById(R.id.right).performClick();
		scan(act);
		ViewGroup members = (ViewGroup) act.findViewById(R.id.list001);
		waitFor(() -> text(members).contains("李娜"));
		// nobody chosen
		act.findViewById(R.id.right).performClick();
		idle(100);
		assertEquals("请选择至少一个成员", ((TextView) find(fm, SigleBtnAlert.class).getView().findViewById(R.id.msg)).getText().toString());
		sure(fm, SigleBtnAlert.class);
		chooseMember(act, "李娜");
		idle(1000);
		assertEquals(signs, server.store().signs.size());
		assertNull(find(fm, SiSuccessFrag.class));
	}

	@Test
	public void historyFiltersByTeamAndMemberAndDeletes() throws Exception {
		signedIn("13800000001");
		SignIn act = signIn(SignIn.SignInFragType.SiginHistoryList);
		FragmentManager fm = act.getSupportFragmentManager();
		SigninHistoryFrag history = find(fm, SigninHistoryFrag.class);
		ListView list = (ListView) history.getView().findViewById(R.id.list);
		waitFor(() -> text(list).contains("李娜") && text(list).contains("王强"));
		// shop 南海体验店: only its member 王强
		pick(history, R.id.btn1, "南海体验店");
		waitFor(() -> !text(list).contains("李娜"));
		assertTrue(text(list).contains("天河旗舰店签到"));
		pick(history, R.id.btn1, "天河旗舰店");
		waitFor(() -> text(list).contains("李娜"));
		pick(history, R.id.btn2, "李娜");
		waitFor(() -> !text(list).contains("|王强|"));
		shot(act, "j30_history");
		// delete the record through the alert
		row(list, "李娜").performLongClick();
		idle(100);
		sure(history.getChildFragmentManager(), Alert.class);
		waitFor(() -> !text(list).contains("李娜|"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().signs.stream().noneMatch(g -> g.id == 61));
	}

	/** Opens the picker behind the button and picks the entry. */
	private void pick(SigninHistoryFrag history, int button, String entry) {
		history.getView().findViewById(button).performClick();
		waitFor(() -> find(history.getChildFragmentManager(), ChoiceDia.class) != null);
		ChoiceDia dia = find(history.getChildFragmentManager(), ChoiceDia.class);
		NumberPicker picker = (NumberPicker) dia.getView().findViewById(R.id.picker1);
		for (int i = picker.getMinValue(); i <= picker.getMaxValue(); i++)
			if (entry.equals(dia.getItem(i))) picker.setValue(i);
		assertEquals(entry, dia.getItem(picker.getValue()));
		dia.getView().findViewById(R.id.sure).performClick();
		idle(100);
		assertEquals(entry, ((TextView) history.getView().findViewById(button)).getText().toString());
	}

	@Test
	public void pullToRefreshShowsNewSignIns() throws Exception {
		signedIn("13800000001");
		SignIn act = signIn(SignIn.SignInFragType.SiginHistoryList);
		SigninHistoryFrag history = find(act.getSupportFragmentManager(), SigninHistoryFrag.class);
		ListView list = (ListView) history.getView().findViewById(R.id.list);
		waitFor(() -> text(list).contains("李娜"));
		Store.Sign g = new Store.Sign();
		g.id = 99;
		g.userId = 2;
		g.type = "position";
		g.address = "海业花园";
		g.createDate = System.currentTimeMillis();
		server.store().signs.add(g);
		drag(list, 10, 400);
		waitFor(() -> text(list).contains("在海业花园签到"));
	}

	@Test
	public void enterpriseUserSeesTheHistoryOfItsShopsOnly() throws Exception {
		signedIn("13800000004");
		SignIn act = signIn(SignIn.SignInFragType.SigninLocation);
		FragmentManager fm = act.getSupportFragmentManager();
		assertEquals(View.GONE, act.findViewById(R.id.radiogroup).getVisibility());
		assertNull(find(fm, SigninAtOnceFrag.class));
		SigninHistoryFrag history = find(fm, SigninHistoryFrag.class);
		ListView list = (ListView) history.getView().findViewById(R.id.list);
		waitFor(() -> text(list).contains("李娜") && text(list).contains("王强"));
		pick(history, R.id.btn1, "天河旗舰店");
		shot(act, "j30_enterprise");
	}
}
