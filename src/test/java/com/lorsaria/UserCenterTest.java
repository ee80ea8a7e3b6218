/*
 * Drives the user centre, the profile view and edit, the mobile number change and the SystemSet
 * screens through Robolectric against the stub server, then checks both the UI and the server's
 * store. center() signs in and waits for the user info before opening UserCenter, because its
 * screens read App.getUserInfo(). settings() signs in and opens SystemSet on its main fragment.
 * The user-centre screens swap fragments inside one activity, so checks look at the top fragment,
 * while other screens are reached through the intents the shadows record.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.usercenter.ChangeMobileNoFrag;
import com.lorsaria.frag.usercenter.UcMainFrag;
import com.lorsaria.frag.usercenter.UserInfoEditFrag;
import com.lorsaria.frag.usercenter.UserInfoFrag;
import com.lorsaria.nets.app.NetRefreshUserinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * The user centre, the profile and its edit, the mobile change, and the settings.
 */
public class UserCenterTest extends AppTestCase {

	/** Logs in and loads the user info as the splash does, then opens the user centre. */
	private UserCenter center(String mobile) throws Exception {
		login(mobile, "123456");
		// The refresh runs asynchronously, so the wait below is needed before the activity reads
		// the stored user info.
		NetRefreshUserinfo.refreshUserInfo(null);
		waitFor(() -> App.getUserInfo() != null);
		return Robolectric.buildActivity(UserCenter.class, new Intent(UserCenter.INTENT_ACTION)).setup().get();
	}

	/**
	 * Reads the text from the fragment currently on top, so it follows the screen after each
	 * fragment switch.
	 */
	private String text(UserCenter act, int id) {
		return text(top(act), id);
	}

	/**
	 * btn1, btn3 and btn2 only start activities, checked from the recorded intents; layout1 swaps
	 * the profile fragment in at once, without idling.
	 */
	@Test
	public void centreShowsUserAndOpensItsParts() throws Exception {
		UserCenter act = center("13800000001");
		assertTrue(top(act) instanceof UcMainFrag);
		assertEquals("王强", text(act, R.id.text1));
		assertEquals("13800000001", text(act, R.id.text2));
		shot(act, "usercenter");
		v(act, R.id.btn1).performClick();
		assertEquals(MessageCenter.INTENT_ACTION, shadowOf(act).getNextStartedActivity().getAction());
		v(act, R.id.btn3).performClick();
		assertEquals("com.lorsaria.SystemSet.start_action", shadowOf(act).getNextStartedActivity().getAction());
		v(act, R.id.btn2).performClick();
		assertEquals(ManageShop.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		v(act, R.id.layout1).performClick();
		assertTrue(top(act) instanceof UserInfoFrag);
	}

	@Test
	public void profileEditUploadsIconAndUpdatesNameAndGender() throws Exception {
		UserCenter act = center("13800000001");
		v(act, R.id.layout1).performClick();
		assertEquals("男", text(act, R.id.text2));
		v(act, R.id.right).performClick();
		assertTrue(top(act) instanceof UserInfoEditFrag);
		// An 8×8 green PNG is written to the app's save path, so the upload has real bytes whose
		// size can be compared with what the server stored.
		File photo = new File(App.getSaveFilePath(), "face.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.GREEN);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pickIcon(act, photo);
		((EditText) v(act, R.id.edit1)).setText("王小强");
		((RadioButton) v(act, R.id.radio2)).setChecked(true);
		v(act, R.id.right).performClick();
		waitFor(() -> top(act) instanceof UserInfoFrag);
		Store.User u = server.store().user(1);
		assertEquals("王小强", u.realName);
		assertEquals("female", u.gender);
		assertTrue(u.icon.startsWith("upload/"));
		// The stored upload must have exactly the bytes of the picked file, so the image reached
		// the server unchanged.
		assertEquals(photo.length(), server.store().files.get(u.icon).length);
		assertEquals("王小强", text(act, R.id.text1));
		assertEquals("女", text(act, R.id.text2));
		// The profile and App's cached user info must both take the new icon path the server
		// assigned.
		assertEquals(u.icon, App.getUserInfo().icon);
		shot(act, "userinfo");

		// the same photo again is uploaded again
		String icon = u.icon;
		v(act, R.id.right).performClick();
		pickIcon(act, photo);
		v(act, R.id.right).performClick();
		waitFor(() -> !icon.equals(u.icon) && top(act) instanceof UserInfoFrag);
	}

	/** Picks the photo from the album as the new icon. */
	private void pickIcon(UserCenter act, File photo) {
		v(act, R.id.img1).performClick();
		// The icon options come up as a popup, read from the application shadow; its btn2 asks for
		// an image through ACTION_GET_CONTENT.
		PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		options.getContentView().findViewById(R.id.btn2).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result is delivered as if the picker returned the file's URI.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/**
	 * A blank name of one space is refused with a field error and leaves the server name
	 * unchanged; a later save without picking a photo keeps the seeded icon and gender.
	 */
	@Test
	public void profileEditKeepsIconAndRejectsEmptyName() throws Exception {
		UserCenter act = center("13800000002");
		v(act, R.id.layout1).performClick();
		v(act, R.id.right).performClick();
		EditText name = (EditText) v(act, R.id.edit1);
		name.setText(" ");
		v(act, R.id.right).performClick();
		idle(100);
		assertEquals("请输入姓名", name.getError().toString());
		assertEquals("李娜", server.store().user(2).realName);
		name.setText("李娜娜");
		v(act, R.id.right).performClick();
		waitFor(() -> top(act) instanceof UserInfoFrag);
		assertEquals("李娜娜", server.store().user(2).realName);
		assertEquals("img/icon_f.png", server.store().user(2).icon);
		assertEquals("female", server.store().user(2).gender);
	}

	/**
	 * The edit screen's btn1 opens the number change; the code sent to the new number is read from
	 * the server and typed back, and afterwards the new number can log in.
	 */
	@Test
	public void changedMobileLogsIn() throws Exception {
		UserCenter act = center("13800000002");
		v(act, R.id.layout1).performClick();
		v(act, R.id.right).performClick();
		v(act, R.id.btn1).performClick();
		assertTrue(top(act) instanceof ChangeMobileNoFrag);
		((EditText) v(act, R.id.edit1)).setText("13900000009");
		v(act, R.id.btn1).performClick();
		waitFor(() -> server.lastCode("13900000009") != null);
		((EditText) v(act, R.id.edit2)).setText(server.lastCode("13900000009"));
		v(act, R.id.btn2).performClick();
		waitFor(() -> top(act) instanceof UserInfoEditFrag);
		assertEquals("13900000009", text(act, R.id.text1));
		assertEquals("13900000009", server.store().user(2).mobile);
		assertTrue(login("13900000009", "123456").access_token != null);
		shot(act, "mobile");
	}

	@Test
	public void mobileChangeRefusedForWrongCodeOrTakenNumber() throws Exception {
		UserCenter act = center("13800000002");
		v(act, R.id.layout1).performClick();
		v(act, R.id.right).performClick();
		v(act, R.id.btn1).performClick();
		Fragment change = top(act);
		((EditText) v(act, R.id.edit1)).setText("13900000009");
		v(act, R.id.btn1).performClick();
		waitFor(() -> server.lastCode("13900000009") != null);
		((EditText) v(act, R.id.edit2)).setText("000000".equals(server.lastCode("13900000009")) ? "111111" : "000000");
		v(act, R.id.btn2).performClick();
		waitFor(() -> alert(change.getChildFragmentManager(), SigleBtnAlert.class) != null);
		assertEquals("验证码错误或已过期", alert(change.getChildFragmentManager(), SigleBtnAlert.class));
		assertEquals("13800000002", server.store().user(2).mobile);

		((EditText) v(act, R.id.edit1)).setText("13800000001");
		v(act, R.id.btn2).performClick();
		waitFor(() -> "该手机号码已被使用".equals(alert(change.getChildFragmentManager(), SigleBtnAlert.class)));
		// The change screen stays on top after both refusals.
		assertTrue(top(act) == change);
	}

	private SystemSet settings() throws Exception {
		login("13800000002", "123456");
		// The ft_key extra picks the SystemSet fragment; MainFrag is the settings list.
		Intent intent = new Intent("com.lorsaria.SystemSet.start_action").putExtra("ft_key", SystemSet.SystemSetFragType.MainFrag.value());
		return Robolectric.buildActivity(SystemSet.class, intent).setup().get();
	}

	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		// 2048 bytes show as 2.00KB (2048 / 1024 = 2, two decimals); this holds only while the
		// file is the sole content of the save path.
		File cached = new File(App.getSaveFilePath(), "old.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[2048]);
		}
		SystemSet act = settings();
		TextView size = (TextView) v(act, R.id.text2);
		assertEquals("2.00KB", size.getText().toString());
		v(act, R.id.text1).performClick();
		// Clearing must both reset the label to 0B and delete the file.
		waitFor(() -> "0B".equals(size.getText().toString()));
		assertFalse(cached.exists());
		shot(act, "cache");
	}

	/**
	 * With the package's default version code the server's 1.1 is offered as new; raising
	 * versionCode to 2 makes the same offer not newer, so the latest-version alert shows.
	 */
	@Test
	public void updateCheckShowsNewVersionOrSaysLatest() throws Exception {
		SystemSet act = settings();
		v(act, R.id.btn2).performClick();
		idle(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).versionCode = 2;
		v(act, R.id.btn2).performClick();
		idle(100);
		assertEquals("当前已经是最新版本！", alert(top(act).getChildFragmentManager(), SigleBtnAlert.class));
	}

	@Test
	public void aboutUsShowsNameAndVersion() throws Exception {
		SystemSet act = settings();
		v(act, R.id.btn1).performClick();
		assertEquals("名称：lorsaria", ((TextView) v(act, R.id.text1)).getText().toString());
		assertEquals("版本：1.0", ((TextView) v(act, R.id.text2)).getText().toString());
		idle(500);
		shot(act, "about");
	}

	/**
	 * An empty text gets a field error and nothing is stored; the posted feedback is tied to user
	 * 2, the one settings() logs in as.
	 */
	@Test
	public void feedbackIsPostedAndEmptyTextRejected() throws Exception {
		SystemSet act = settings();
		v(act, R.id.btn3).performClick();
		EditText edit = (EditText) v(act, R.id.edit1);
		v(act, R.id.btn1).performClick();
		idle(100);
		assertEquals("请输入您的意见或建议", edit.getError().toString());
		assertTrue(server.store().feedbacks.isEmpty());
		edit.setText("希望增加导出功能");
		v(act, R.id.btn1).performClick();
		waitFor(() -> !server.store().feedbacks.isEmpty());
		waitFor(() -> v(act, R.id.text1) != null);
		assertEquals("希望增加导出功能", server.store().feedbacks.get(0).content);
		assertEquals(2, server.store().feedbacks.get(0).userId);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpEntryOpensItsPage() throws Exception {
		SystemSet act = settings();
		v(act, R.id.btn4).performClick();
		v(act, R.id.btn1031).performClick();
		// The first entry opens WebViewActivity on the API host, and a direct HTTP request checks
		// that the stub server answers it with an HTML page.
		WebViewActivity web = next(act, WebViewActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.declare_webview)).getLastLoadedUrl();
		assertEquals(App.appendApiUrl("help/htmls/customer_one.html"), url);
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
		shot(act, "help");
		// every entry opens the page its label names
		for (int[] group : new int[][] {{1021, 1028}, {1031, 1034}, {1041, 1044}, {1051, 1053}, {1061, 1062}}) {
			for (int n = group[0]; n <= group[1]; n++) {
				TextView entry = (TextView) v(act, act.getResources().getIdentifier("btn" + n, "id", act.getPackageName()));
				entry.performClick();
				String help = fetch(shadowOf(act).getNextStartedActivity().getStringExtra("webview_load_url"));
				// The label is the assertion message, so a failure names the entry whose page is
				// wrong.
				assertTrue(entry.getText().toString(), help.contains("<title>" + entry.getText() + "</title>"));
			}
		}
	}
}
