/*
 * Drives ManageShop and BindEnterprise through Robolectric, checking both the screens and the
 * records the server keeps in server.store(). as() logs a user in and stores the user info as the
 * splash does, and open() starts ManageShop on a chosen page; detail() combines them to reach a
 * shop's detail through the my-shops table. The shown() and dialog() helpers wait for a fragment
 * of a given type that is resumed, or that has a view, so steps that load from the server can be
 * chained. Memberships are read back through member(), which maps a mobile to a user id and then
 * to that user's record in a team.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.wxapi.WXEntryActivity;
import com.lorsaria.frag.floor.SigleChoiceFrag;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.manageshop.CheckSigleMemberFrag;
import com.lorsaria.frag.manageshop.EnterpriseChoiceDistrict;
import com.lorsaria.frag.manageshop.MsAdd2ShopFrag;
import com.lorsaria.frag.manageshop.MsAddMemberFrag;
import com.lorsaria.frag.manageshop.MsExportDataFrag;
import com.lorsaria.frag.manageshop.MsIdentifyEnterpriseFrag;
import com.lorsaria.frag.manageshop.MsIdentifyEnterpriseResultFrag;
import com.lorsaria.frag.manageshop.MsMemberInfoFrag;
import com.lorsaria.frag.manageshop.MsQuitShopAlert;
import com.lorsaria.frag.manageshop.MsSearchEnterpriseFrag;
import com.lorsaria.frag.manageshop.MsSetManager1Frag;
import com.lorsaria.frag.manageshop.MsShopMemberListFrag;
import com.lorsaria.frag.manageshop.MsCreateShopFrag;
import com.lorsaria.frag.manageshop.MsInviteMemberFrag;
import com.lorsaria.frag.manageshop.MsPositionsList;
import com.lorsaria.frag.manageshop.MsShopCardFrag;
import com.lorsaria.frag.manageshop.MsMainFrag;
import com.lorsaria.frag.manageshop.MsShopDetailFrag;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * My shops and their detail, creating and joining a shop, my position, the shop card.
 */
public class ShopTest extends AppTestCase {

	/** Logs in and loads the user as the splash does. */
	protected void as(String mobile) throws Exception {
		// The test users share this password, and the token from login authorises the user_info
		// request.
		String token = login(mobile, "123456").access_token;
		URL url = new URL(App.appendApiUrl("api/oauth2/user_info?access_token=" + token));
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			// The user object sits under the reply's "error" key. Gson maps it onto UserInfo,
			// which App then holds as the current user.
			App.setUserInfo(new Gson().fromJson(JsonParser.parseReader(in).getAsJsonObject().get("error"), UserInfo.class));
		}
	}

	/**
	 * The controller of the ManageShop open() last built, so a test can pause, stop and resume it.
	 */
	private ActivityController<ManageShop> host;

	/** ManageShop as the app starts it. */
	protected ManageShop open(ManageShop.ManageShopFragType type, long teamId) {
		// ft_key carries the page type as a Serializable enum; the tests pass team_id -1 when they
		// do not start on one team.
		Intent intent = new Intent(App.app(), ManageShop.class).putExtra("ft_key", type).putExtra("team_id", teamId);
		host = Robolectric.buildActivity(ManageShop.class, intent).setup();
		return host.get();
	}

	/** Waits for the fragment of that type to be on screen. */
	protected <T extends Fragment> T shown(FragmentActivity act, Class<T> type) {
		return shown(act.getSupportFragmentManager(), type);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
		// A one-element array lets the lambda hand back the fragment it found.
		Fragment[] found = new Fragment[1];
		waitFor(() -> {
			for (Fragment f : fm.getFragments())
				if (type.isInstance(f) && f.isResumed() && !f.isHidden()) found[0] = f;
			return found[0] != null;
		});
		return (T) found[0];
	}

	protected static void type(Fragment f, int id, String s) {
		((EditText) v(f, id)).setText(s);
	}

	protected Store store() {
		return server.store();
	}

	protected Store.Member member(long tid, String mobile) {
		// Maps the mobile to a user id, then looks up that user's membership; the tests read a
		// null result as not a member.
		return store().member(tid, store().userByMobile(mobile).id);
	}

	/** The user's shop on that row of my shops, its detail loaded. */
	protected MsShopDetailFrag detail(String mobile, int row) throws Exception {
		as(mobile);
		ManageShop act = open(ManageShop.ManageShopFragType.ShopMain, -1);
		TableLayout table = (TableLayout) v(shown(act, MsMainFrag.class), R.id.table);
		// The rows come from the server, and row is the zero-based place of the shop in the user's
		// list.
		waitFor(() -> table.getChildCount() > row);
		table.getChildAt(row).performClick();
		MsShopDetailFrag detail = shown(act, MsShopDetailFrag.class);
		// text4 holds the shop code, which is filled once the detail reply is in.
		waitFor(() -> text(detail, R.id.text4).length() > 0);
		return detail;
	}

	protected <T extends Fragment> T dialog(FragmentManager fm, Class<T> type, String tag) {
		// Requires both the type and a created view, so a fragment still being added under the tag
		// is not returned.
		waitFor(() -> type.isInstance(fm.findFragmentByTag(tag)) && fm.findFragmentByTag(tag).getView() != null);
		return type.cast(fm.findFragmentByTag(tag));
	}

	/** Taps the row of the list that shows that name (and that role, when given). */
	protected void tapRow(Fragment f, String name, String... role) {
		ListView list = (ListView) v(f, R.id.list);
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View r = list.getChildAt(i);
				// Matches the name in text1 and, when a role is given, the role in text3. With
				// several matches, the last visible row is taken.
				if (((TextView) r.findViewById(R.id.text1)).getText().toString().equals(name)
						&& (role.length == 0 || ((TextView) r.findViewById(R.id.text3)).getText().toString().equals(role[0]))) row[0] = r;
			}
			return row[0] != null;
		});
		View inner = row[0].findViewById(R.id.layout001);
		// Rows that have an inner layout001 take the click there; other lists get an item click at
		// the row's position.
		if (inner != null) inner.performClick();
		else list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
	}

	/** Picks that action of the member info's option menu. */
	protected void option(MsMemberInfoFrag info, int button) {
		v(info, R.id.right).performClick();
		// The options are shown in a popup window, and Robolectric's latest popup is the menu
		// R.id.right just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void myShopsPullToRefreshAndOpenDetail() throws Exception {
		as("13800000001");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopMain, -1);
		MsMainFrag main = shown(act, MsMainFrag.class);
		TableLayout table = (TableLayout) v(main, R.id.table);
		// This user starts with two shops.
		waitFor(() -> table.getChildCount() == 2);
		// a shop made elsewhere shows after a pull-down
		Store.Member ms = member(1, "13800000001");
		// Team 3 and a joiner membership for the same user id are written straight into the store.
		Store.Team t = new Store.Team();
		t.id = 3; t.name = "越秀店"; t.qrcode = "100003";
		store().teams.add(t);
		Store.Member joined = new Store.Member();
		joined.id = 99; joined.teamId = 3; joined.userId = ms.userId; joined.role = "joiner";
		store().members.add(joined);
		// Dragging the pull layout down from y 10 to y 600 triggers the refresh.
		drag(v(main, R.id.pull_layout), 10, 600);
		waitFor(() -> table.getChildCount() == 3);
		assertEquals("越秀店", ((TextView) table.getChildAt(2).findViewById(R.id.text1)).getText().toString());

		table.getChildAt(0).performClick();
		MsShopDetailFrag detail = shown(act, MsShopDetailFrag.class);
		waitFor(() -> text(detail, R.id.text2).equals("天河旗舰店"));
		// The detail shows the shop code, the member count, the user's position, the other member,
		// the add-member row and its icon, the creator's transfer button and the bound enterprise.
		assertEquals("100001", text(detail, R.id.text4));
		assertEquals("2人", text(detail, R.id.text5));
		assertEquals("店长", text(detail, R.id.text7));
		assertEquals("李娜", text(detail, R.id.text22));
		assertEquals("添加成员", text(detail, R.id.text25));
		assertNotNull(((ImageView) v(detail, R.id.img25)).getDrawable());
		assertEquals("转让创建者", text(detail, R.id.btn4));
		assertEquals("欧森家居有限公司", text(detail, R.id.text8));
		shot(act, "shop_detail");
	}

	@Test
	public void createShopListsItWithItsCreator() throws Exception {
		as("13800000003");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopMain, -1);
		MsMainFrag main = shown(act, MsMainFrag.class);
		// This user has no shop, so the empty hint text1 is shown and create_shop can be reached.
		waitFor(() -> v(main, R.id.text1).getVisibility() == View.VISIBLE);
		v(main, R.id.create_shop).performClick();
		MsCreateShopFrag create = shown(act, MsCreateShopFrag.class);
		// Submitting with no name leaves an error on the name field.
		v(create, R.id.submit).performClick();
		assertNotNull(((EditText) v(create, R.id.edit1)).getError());
		type(create, R.id.edit1, "海珠店");
		type(create, R.id.edit2, "江南大道1号");
		v(create, R.id.submit).performClick();
		MsMainFrag back = shown(act, MsMainFrag.class);
		TableLayout table = (TableLayout) v(back, R.id.table);
		waitFor(() -> table.getChildCount() == 1);
		assertEquals("海珠店", ((TextView) table.getChildAt(0).findViewById(R.id.text1)).getText().toString());
		assertEquals("您已成功创建海珠店", ShadowToast.getTextOfLatestToast());
		// Creating a shop also sets RESULT_OK on ManageShop.
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Store.Team t = store().teams.stream().filter(x -> x.name.equals("海珠店")).findFirst().get();
		assertEquals("江南大道1号", t.description);
		// The store keeps edit2 as the description and gives this user the role string creater.
		assertEquals("creater", member(t.id, "13800000003").role);
		shot(act, "created");
	}

	@Test
	public void joinShopByCodeThenChoosePosition() throws Exception {
		as("13800000003");
		ManageShop act = open(ManageShop.ManageShopFragType.Add2Shop, -1);
		MsAdd2ShopFrag add = shown(act, MsAdd2ShopFrag.class);
		type(add, R.id.edit1, "100002");
		v(add, R.id.submit).performClick();
		MsPositionsList positions = shown(act, MsPositionsList.class);
		// Joining by code 100002 goes straight to the position list with a toast and RESULT_OK.
		// The join form is hidden, not removed.
		assertEquals("您已成功加入南海体验店", ShadowToast.getTextOfLatestToast());
		assertEquals("joiner", member(2, "13800000003").role);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		ListView list = (ListView) v(positions, R.id.list);
		waitFor(() -> list.getChildCount() == 4);
		assertTrue(add.isHidden());
		shot(act, "positions");
		// Row 1 of the four positions is position id 2, and choosing it finishes the activity.
		list.getChildAt(1).performClick();
		waitFor(act::isFinishing);
		assertEquals(Long.valueOf(2), member(2, "13800000003").positionId);
	}

	@Test
	public void chooseMyPositionFromDetail() throws Exception {
		as("13800000002");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopMain, -1);
		TableLayout table = (TableLayout) v(shown(act, MsMainFrag.class), R.id.table);
		waitFor(() -> table.getChildCount() == 1);
		table.getChildAt(0).performClick();
		MsShopDetailFrag detail = shown(act, MsShopDetailFrag.class);
		waitFor(() -> text(detail, R.id.text7).equals("店员"));
		// layout2 on the detail opens the position list for the user's own position.
		v(detail, R.id.layout2).performClick();
		ListView list = (ListView) v(shown(act, MsPositionsList.class), R.id.list);
		waitFor(() -> list.getChildCount() == 4);
		// Row 2 sets position id 3, and the detail reloads to show the new position's name.
		list.getChildAt(2).performClick();
		MsShopDetailFrag back = shown(act, MsShopDetailFrag.class);
		waitFor(() -> text(back, R.id.text7).equals("导购"));
		assertEquals(Long.valueOf(3), member(1, "13800000002").positionId);
		shot(act, "shop_position");
	}

	@Test
	public void shopCardSwitchesShopAndSharesInvitationThroughWeChat() throws Exception {
		as("13800000001");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopCard, -1);
		MsShopCardFrag card = shown(act, MsShopCardFrag.class);
		waitFor(() -> text(card, R.id.title).equals("天河旗舰店"));
		assertEquals("门店号：100001", text(card, R.id.text1));
		ImageView qr = (ImageView) v(card, R.id.img1);
		// The QR code counts as shown once it is a bitmap 240 px wide; the same check is used
		// again after the shop changes.
		BooleanSupplier qrShown = () -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 240;
		waitFor(qrShown);
		v(card, R.id.title).performClick();
		// The shop chooser is a child fragment of the card, so it is looked up in the card's
		// fragment manager.
		SigleChoiceFrag choice = shown(card.getChildFragmentManager(), SigleChoiceFrag.class);
		pick(choice, 1);
		waitFor(() -> text(card, R.id.title).equals("南海体验店"));
		assertEquals("门店号：100002", text(card, R.id.text1));
		waitFor(qrShown);
		shot(act, "card");

		v(card, R.id.btn2).performClick();
		MsInviteMemberFrag invite = shown(act, MsInviteMemberFrag.class);
		assertTrue(text(invite, R.id.text1).contains("南海体验店") && text(invite, R.id.text1).contains("100002"));
		// Sharing goes through WXEntryActivity, which shows the success toast and closes itself.
		v(invite, R.id.btn1).performClick();
		WXEntryActivity wx = next(act, WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
	}

	@Test
	public void weChatShareFailureShowsNoSuccess() {
		// With errCode -2 and an error string, WXEntryActivity shows no toast and stays open.
		Intent intent = new Intent(App.app(), WXEntryActivity.class).putExtra("errCode", -2).putExtra("errStr", "cancelled");
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(wx.isFinishing());
	}

	@Test
	public void shopCardShowsTheShopCreatedFromItsEmptyView() throws Exception {
		as("13800000003");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopCard, -1);
		MsShopCardFrag card = shown(act, MsShopCardFrag.class);
		// btn998 sits in the empty view shown to a user with no shop, and it leads to the create
		// page.
		waitFor(() -> card.getView().findViewById(R.id.btn998) != null);
		card.getView().findViewById(R.id.btn998).performClick();
		MsCreateShopFrag create = shown(act, MsCreateShopFrag.class);
		type(create, R.id.edit1, "海珠店");
		v(create, R.id.submit).performClick();
		MsShopCardFrag back = shown(act, MsShopCardFrag.class);
		waitFor(() -> text(back, R.id.title).equals("海珠店"));
		// After the shop is created, the card shows it and sets the empty container to INVISIBLE.
		assertEquals(View.INVISIBLE, v(back, R.id.empty_container).getVisibility());
	}

	@Test
	public void addMemberByMobileOrInviteTheUnregistered() throws Exception {
		as("13800000001");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopCard, -1);
		MsShopCardFrag card = shown(act, MsShopCardFrag.class);
		waitFor(() -> text(card, R.id.title).equals("天河旗舰店"));
		v(card, R.id.btn1).performClick();
		MsAddMemberFrag add = shown(act, MsAddMemberFrag.class);
		// A registered mobile is added at once as a joiner, and the add page closes back to the
		// card.
		type(add, R.id.edit1, "13800000003");
		v(add, R.id.submit).performClick();
		shown(act, MsShopCardFrag.class);
		assertEquals("已成功将13800000003加入门店。", ShadowToast.getTextOfLatestToast());
		assertEquals("joiner", member(1, "13800000003").role);

		v(card, R.id.btn1).performClick();
		MsAddMemberFrag again = shown(act, MsAddMemberFrag.class);
		type(again, R.id.edit1, "13900009999");
		v(again, R.id.submit).performClick();
		// An unregistered mobile gets an alert inside the add page's own fragment manager.
		// Confirming it starts an SMS intent to that number, with a body that carries the shop
		// code.
		Alert alert = dialog(again.getChildFragmentManager(), Alert.class, "default_alert_dialog");
		assertEquals("该手机号尚未注册，是否邀请加入？", text(alert, R.id.msg));
		v(alert, R.id.sure).performClick();
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals("smsto:13900009999", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("100001"));
	}

	@Test
	public void creatorSetsRemovesManagerAndMovesMemberOut() throws Exception {
		MsShopDetailFrag detail = detail("13800000001", 0);
		ManageShop act = (ManageShop) detail.getActivity();
		// checkbox1 on the detail opens the member list.
		v(detail, R.id.checkbox1).performClick();
		tapRow(shown(act, MsShopMemberListFrag.class), "李娜");
		MsMemberInfoFrag info = shown(act, MsMemberInfoFrag.class);
		assertEquals("13800000002", text(info, R.id.text7));
		shot(act, "member_info");
		// Option btn1 toggles the manager role. The first use makes the member a manager; the
		// second, on the row now labelled 管理员, makes them a joiner again.
		option(info, R.id.btn1);
		waitFor(() -> "manager".equals(member(1, "13800000002").role));
		tapRow(shown(act, MsShopMemberListFrag.class), "李娜", "管理员");
		option(shown(act, MsMemberInfoFrag.class), R.id.btn1);
		waitFor(() -> "joiner".equals(member(1, "13800000002").role));
		tapRow(shown(act, MsShopMemberListFrag.class), "李娜", "成员");
		// Option btn2 moves the member out, leaving the creator alone in the list.
		option(shown(act, MsMemberInfoFrag.class), R.id.btn2);
		waitFor(() -> member(1, "13800000002") == null);
		MsShopMemberListFrag list = shown(act, MsShopMemberListFrag.class);
		waitFor(() -> ((ListView) v(list, R.id.list)).getCount() == 1);
	}

	@Test
	public void staffQuitsFromOwnMemberInfo() throws Exception {
		MsShopDetailFrag detail = detail("13800000002", 0);
		ManageShop act = (ManageShop) detail.getActivity();
		v(detail, R.id.checkbox1).performClick();
		tapRow(shown(act, MsShopMemberListFrag.class), "李娜");
		// On a member's own info, btn2 means quitting, confirmed through an alert that names the
		// shop.
		option(shown(act, MsMemberInfoFrag.class), R.id.btn2);
		MsQuitShopAlert alert = dialog(act.getSupportFragmentManager(), MsQuitShopAlert.class, MsQuitShopAlert.TAG);
		assertEquals("确定退出门店“天河旗舰店”吗？", text(alert, R.id.msg));
		v(alert, R.id.sure).performClick();
		waitFor(() -> member(1, "13800000002") == null);
		MsMainFrag main = shown(act, MsMainFrag.class);
		// With no shop left, the main page shows its empty hint.
		waitFor(() -> v(main, R.id.text1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void detailButtonsDoNothingUntilTheDetailHasLoaded() throws Exception {
		as("13800000002");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopMain, -1);
		TableLayout table = (TableLayout) v(shown(act, MsMainFrag.class), R.id.table);
		waitFor(() -> table.getChildCount() > 0);
		// The membership is removed before the detail opens, so the detail load fails and the
		// buttons have no data behind them.
		store().members.remove(member(1, "13800000002"));
		table.getChildAt(0).performClick();
		MsShopDetailFrag detail = shown(act, MsShopDetailFrag.class);
		settle();
		// Neither transfer nor set-manager may open the quit alert while the detail is empty.
		for (int id : new int[] { R.id.btn4, R.id.btn1 }) v(detail, id).performClick();
		assertNull(find(act, MsQuitShopAlert.class));
	}

	@Test
	public void setManagersPicksJoinersAndPostsThem() throws Exception {
		MsShopDetailFrag detail = detail("13800000001", 0);
		ManageShop act = (ManageShop) detail.getActivity();
		v(detail, R.id.btn1).performClick();
		MsSetManager1Frag set = shown(act, MsSetManager1Frag.class);
		// The counter reads current/limit, 0 of 3 here. The post button, R.id.right, is hidden
		// while no manager has been picked.
		waitFor(() -> text(set, R.id.text1).equals("管理员：0/3"));
		assertEquals(View.GONE, v(set, R.id.right).getVisibility());
		v(set, R.id.btn1).performClick();
		tapRow(shown(act, CheckSigleMemberFrag.class), "李娜");
		shown(act, MsSetManager1Frag.class);
		waitFor(() -> text(set, R.id.text1).equals("管理员：1/3"));
		// back from another app, the new manager can still be posted
		host.pause().stop().restart();
		host.resume();
		assertEquals(View.VISIBLE, v(set, R.id.right).getVisibility());
		shot(act, "set_manager");
		v(set, R.id.right).performClick();
		shown(act, MsShopDetailFrag.class);
		// Posting returns to the detail and writes the manager role into the store.
		assertEquals("manager", member(1, "13800000002").role);
		// opened again, the list holds the manager set just now
		v(shown(act, MsShopDetailFrag.class), R.id.btn1).performClick();
		MsSetManager1Frag reopened = shown(act, MsSetManager1Frag.class);
		waitFor(() -> text(reopened, R.id.text1).equals("管理员：1/3"));
	}

	@Test
	public void transferCreatorAndDismissOnlyHintsTheCreator() throws Exception {
		MsShopDetailFrag detail = detail("13800000001", 0);
		ManageShop act = (ManageShop) detail.getActivity();
		// For the creator, btn5 only shows a hint with no cancel button, and no member is removed.
		v(detail, R.id.btn5).performClick();
		MsQuitShopAlert hint = dialog(act.getSupportFragmentManager(), MsQuitShopAlert.class, MsQuitShopAlert.TAG);
		assertEquals(App.optString(R.string.shop_creator_quit_hit), text(hint, R.id.msg));
		assertEquals(View.GONE, v(hint, R.id.cancel).getVisibility());
		v(hint, R.id.sure).performClick();
		assertEquals(2, store().membersOf(1).size());

		// btn4 transfers the creator role. The chosen member becomes creater and the old creator a
		// manager, and the main table is shown.
		v(detail, R.id.btn4).performClick();
		CheckSigleMemberFrag pick = shown(act, CheckSigleMemberFrag.class);
		assertEquals("转让创建者", text(pick, R.id.title));
		tapRow(pick, "李娜");
		Alert alert = dialog(act.getSupportFragmentManager(), Alert.class, "default_alert_dialog");
		assertEquals("确定将创建者转让给李娜吗？", text(alert, R.id.msg));
		v(alert, R.id.sure).performClick();
		TableLayout table = (TableLayout) v(shown(act, MsMainFrag.class), R.id.table);
		assertEquals("creater", member(1, "13800000002").role);
		assertEquals("manager", member(1, "13800000001").role);
		table.getChildAt(0).performClick();
		MsShopDetailFrag again = shown(act, MsShopDetailFrag.class);
		// Opened again, the same detail offers quitting on btn4.
		waitFor(() -> text(again, R.id.btn4).equals("退出门店"));
	}

	@Test
	public void exportSignsAndCustomersServesTheFiles() throws Exception {
		MsShopDetailFrag detail = detail("13800000001", 0);
		ManageShop act = (ManageShop) detail.getActivity();
		v(detail, R.id.btn2).performClick();
		MsExportDataFrag export = shown(act, MsExportDataFrag.class);
		// btn1 exports sign-ins and puts a URL in text1; fetching that URL gives comma-separated
		// lines. btn2 does the same for customers.
		v(export, R.id.btn1).performClick();
		waitFor(() -> text(export, R.id.text1).startsWith("http"));
		assertTrue(fetch(text(export, R.id.text1)).contains("李娜,13800000002,定位签到"));
		v(export, R.id.btn2).performClick();
		waitFor(() -> text(export, R.id.text1).contains("customer"));
		assertTrue(fetch(text(export, R.id.text1)).contains("张伟,13900000011"));
		shot(act, "export");
	}

	@Test
	public void bindEnterpriseCertifiesTheShop() throws Exception {
		// Row 1 is the user's second shop, team 2 in the store.
		MsShopDetailFrag detail = detail("13800000001", 1);
		v(detail, R.id.btn3).performClick();
		BindEnterprise bind = next(detail.getActivity(), BindEnterprise.class);
		MsSearchEnterpriseFrag search = shown(bind, MsSearchEnterpriseFrag.class);
		type(search, R.id.edit1, "880009");
		// An unknown enterprise code brings up a single-button alert, and the scan that follows
		// supplies a known code.
		v(search, R.id.btn1).performClick();
		SigleBtnAlert none = dialog(bind.getSupportFragmentManager(), SigleBtnAlert.class, "default_sigle_btn_alert_dialog");
		none.dismiss();
		scan(bind, 257, qr("880001"));
		MsIdentifyEnterpriseFrag identify = shown(bind, MsIdentifyEnterpriseFrag.class);
		assertEquals("欧森家居有限公司", text(identify, R.id.text1));
		assertEquals("南海体验店", text(identify, R.id.text2));
		v(identify, R.id.text3).performClick();
		EnterpriseChoiceDistrict district = shown(identify.getChildFragmentManager(), EnterpriseChoiceDistrict.class);
		// Confirming the district picker untouched fills in 广东省 广州市 天河区.
		v(district, R.id.sure).performClick();
		assertEquals("广东省 广州市 天河区", text(identify, R.id.text3));
		type(identify, R.id.edit1, "王强");
		v(identify, R.id.btn1).performClick();
		shown(bind, MsIdentifyEnterpriseResultFrag.class);
		shot(bind, "bound");
		// The store now marks team 2 as passed, with enterprise id 1.
		Store.Team t = store().team(2);
		assertEquals("pass", t.status);
		assertEquals(1, t.eid);
		// BindEnterprise closes itself within 3100 ms of idle time after the result page.
		idle(3100);
		assertTrue(bind.isFinishing());
		// the shop's detail, opened again, is read anew and shows the enterprise
		ManageShop act = (ManageShop) detail.getActivity();
		// onBackPressed leaves the detail for the my-shops table.
		act.onBackPressed();
		((TableLayout) v(shown(act, MsMainFrag.class), R.id.table)).getChildAt(1).performClick();
		MsShopDetailFrag again = shown(act, MsShopDetailFrag.class);
		waitFor(() -> text(again, R.id.text8).equals("欧森家居有限公司"));
	}

	@Test
	public void aCityWithoutDistrictsIsChosenAlone() throws Exception {
		// Replaces the province data with one province whose only city has an empty county list.
		store().provinces = JsonParser.parseString("[{\"id\":440000,\"name\":\"广东省\",\"cities\":[{\"id\":441900,\"name\":\"东莞市\",\"countys\":[]}]}]");
		MsShopDetailFrag detail = detail("13800000001", 1);
		v(detail, R.id.btn3).performClick();
		BindEnterprise bind = next(detail.getActivity(), BindEnterprise.class);
		scan(bind, 257, qr("880001"));
		MsIdentifyEnterpriseFrag identify = shown(bind, MsIdentifyEnterpriseFrag.class);
		v(identify, R.id.text3).performClick();
		v(shown(identify.getChildFragmentManager(), EnterpriseChoiceDistrict.class), R.id.sure).performClick();
		// With no district, the text ends after the city; trim() removes any trailing space.
		assertEquals("广东省 东莞市", text(identify, R.id.text3).trim());
	}

	@Test
	public void thePickerRebuiltAfterARotationClosesOnConfirm() throws Exception {
		MsShopDetailFrag detail = detail("13800000001", 1);
		v(detail, R.id.btn3).performClick();
		ActivityController<BindEnterprise> bind = Robolectric.buildActivity(BindEnterprise.class,
				shadowOf(detail.getActivity()).getNextStartedActivity()).setup();
		scan(bind.get(), 257, qr("880001"));
		MsIdentifyEnterpriseFrag identify = shown(bind.get(), MsIdentifyEnterpriseFrag.class);
		v(identify, R.id.text3).performClick();
		shown(identify.getChildFragmentManager(), EnterpriseChoiceDistrict.class);
		// The picker is a child fragment of the identify page and must survive the recreate and
		// still close on confirm.
		bind.recreate();
		EnterpriseChoiceDistrict rebuilt = find(bind.get(), EnterpriseChoiceDistrict.class);
		v(rebuilt, R.id.sure).performClick();
		idle(100);
		assertNull(find(bind.get(), EnterpriseChoiceDistrict.class));
	}

	@Test
	public void joinRejectsBadCodesAndTakesTheCardQrFromTheScanner() throws Exception {
		as("13800000002");
		ManageShop act = open(ManageShop.ManageShopFragType.Add2Shop, -1);
		MsAdd2ShopFrag add = shown(act, MsAdd2ShopFrag.class);
		// A code with a letter fails locally with a field error; an unknown number and a shop the
		// user is already in both get server messages as toasts.
		type(add, R.id.edit1, "10a");
		v(add, R.id.submit).performClick();
		assertEquals("门店唯一码仅为数字", ((EditText) v(add, R.id.edit1)).getError().toString());
		type(add, R.id.edit1, "999999");
		v(add, R.id.submit).performClick();
		waitFor(() -> "门店不存在，请确认门店唯一码".equals(ShadowToast.getTextOfLatestToast()));
		type(add, R.id.edit1, "100001");
		v(add, R.id.submit).performClick();
		waitFor(() -> "您已是该门店成员".equals(ShadowToast.getTextOfLatestToast()));

		// Scanning team 2's QR file, read from the store by its qrcodeUrl, joins the team and
		// opens the positions.
		scan(act, 257, store().files.get(store().team(2).qrcodeUrl));
		shown(act, MsPositionsList.class);
		assertEquals("joiner", member(2, "13800000002").role);
	}

	@Test
	public void rolesDecideTheActionsAndTheServerChecksThem() throws Exception {
		MsShopDetailFrag staff = detail("13800000002", 0);
		// A joiner sees no set-manager, export or dismiss button.
		assertEquals(View.GONE, v(staff, R.id.btn1).getVisibility());
		assertEquals(View.GONE, v(staff, R.id.btn2).getVisibility());
		assertEquals(View.GONE, v(staff, R.id.btn5).getVisibility());
		// a joiner may open add member, but the server refuses
		v(staff, R.id.layout25).performClick();
		MsAddMemberFrag add = shown(staff.getActivity(), MsAddMemberFrag.class);
		type(add, R.id.edit1, "13800000003");
		v(add, R.id.submit).performClick();
		waitFor(() -> "只有门店创建者或管理员可以操作".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(member(1, "13800000003"));

		// a manager exports; the manager limit disables adding more
		for (String mobile : new String[] {"13800000002", "13800000003", "13800000004"}) {
			// Users missing from team 1 get a new membership with the store's next id, and all
			// three end up as managers, which is the limit.
			Store.Member m = member(1, mobile);
			if (m == null) {
				m = new Store.Member();
				m.id = store().next(); m.teamId = 1; m.userId = store().userByMobile(mobile).id;
				store().members.add(m);
			}
			m.role = "manager";
		}
		MsShopDetailFrag manager = detail("13800000002", 0);
		assertEquals(View.VISIBLE, v(manager, R.id.btn2).getVisibility());
		assertEquals("退出门店", text(manager, R.id.btn4));
		MsShopDetailFrag creator = detail("13800000001", 0);
		v(creator, R.id.btn1).performClick();
		MsSetManager1Frag set = shown(creator.getActivity(), MsSetManager1Frag.class);
		waitFor(() -> text(set, R.id.text1).equals("管理员：3/3"));
		// With three managers out of three, the add button is disabled.
		assertFalse(v(set, R.id.btn1).isEnabled());
	}

	@Test
	public void onlyTheCreatorBindsAnEnterprise() throws Exception {
		MsShopDetailFrag detail = detail("13800000002", 0);
		// Team 1's status is cleared so the final assertion can see that the refusal wrote
		// nothing.
		store().team(1).status = null;
		v(detail, R.id.btn3).performClick();
		BindEnterprise bind = next(detail.getActivity(), BindEnterprise.class);
		MsSearchEnterpriseFrag search = shown(bind, MsSearchEnterpriseFrag.class);
		type(search, R.id.edit1, "880001");
		v(search, R.id.btn1).performClick();
		MsIdentifyEnterpriseFrag identify = shown(bind, MsIdentifyEnterpriseFrag.class);
		type(identify, R.id.edit1, "李娜");
		v(identify, R.id.btn1).performClick();
		// Submitting before a district is picked only shows the choice_district toast.
		assertEquals(App.optString(R.string.choice_district), ShadowToast.getTextOfLatestToast());
		v(identify, R.id.text3).performClick();
		v(shown(identify.getChildFragmentManager(), EnterpriseChoiceDistrict.class), R.id.sure).performClick();
		v(identify, R.id.btn1).performClick();
		SigleBtnAlert refused = dialog(bind.getSupportFragmentManager(), SigleBtnAlert.class, "default_sigle_btn_alert_dialog");
		// The server refuses binding for anyone but the creator, and team 1's status stays null.
		assertEquals("只有门店创建者可以操作", text(refused, R.id.msg));
		assertNull(store().team(1).status);
	}
}
