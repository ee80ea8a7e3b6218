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
import com.lorsaria.frag.manageshop.MsAdd2ShopFrag;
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

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * J35–J39: my shops and their detail, creating and joining a shop, my position, the shop card.
 */
public class ShopTest extends AppTestCase {

	/** Logs in and loads the user as the splash does. */
	protected void as(String mobile) throws Exception {
		String token = login(mobile, "123456").access_token;
		URL url = new URL(App.appendApiUrl("api/oauth2/user_info?access_token=" + token));
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			App.setUserInfo(new Gson().fromJson(JsonParser.parseReader(in).getAsJsonObject().get("error"), UserInfo.class));
		}
	}

	/** ManageShop as the app starts it. */
	protected ManageShop open(ManageShop.ManageShopFragType type, long teamId) {
		Intent intent = new Intent(App.app(), ManageShop.class).putExtra("ft_key", type).putExtra("team_id", teamId);
		return Robolectric.buildActivity(ManageShop.class, intent).setup().get();
	}

	/** Waits for the fragment of that type to be on screen. */
	protected <T extends Fragment> T shown(FragmentActivity act, Class<T> type) {
		return shown(act.getSupportFragmentManager(), type);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
		Fragment[] found = new Fragment[1];
		waitFor(() -> {
			for (Fragment f : fm.getFragments())
				if (type.isInstance(f) && f.isResumed() && !f.isHidden()) found[0] = f;
			return found[0] != null;
		});
		return (T) found[0];
	}

	protected static View v(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	protected static String text(Fragment f, int id) {
		return ((TextView) v(f, id)).getText().toString();
	}

	protected static void type(Fragment f, int id, String s) {
		((EditText) v(f, id)).setText(s);
	}

	protected Store store() {
		return server.store();
	}

	protected Store.Member member(long tid, String mobile) {
		return store().member(tid, store().userByMobile(mobile).id);
	}

	@Test
	public void myShopsPullToRefreshAndOpenDetail() throws Exception {
		as("13800000001");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopMain, -1);
		MsMainFrag main = shown(act, MsMainFrag.class);
		TableLayout table = (TableLayout) v(main, R.id.table);
		waitFor(() -> table.getChildCount() == 2);
		// a shop made elsewhere shows after a pull-down
		Store.Member ms = member(1, "13800000001");
		Store.Team t = new Store.Team();
		t.id = 3; t.name = "越秀店"; t.qrcode = "100003";
		store().teams.add(t);
		Store.Member joined = new Store.Member();
		joined.id = 99; joined.teamId = 3; joined.userId = ms.userId; joined.role = "joiner";
		store().members.add(joined);
		drag(v(main, R.id.pull_layout), 10, 600);
		waitFor(() -> table.getChildCount() == 3);
		assertEquals("越秀店", ((TextView) table.getChildAt(2).findViewById(R.id.text1)).getText().toString());

		table.getChildAt(0).performClick();
		MsShopDetailFrag detail = shown(act, MsShopDetailFrag.class);
		waitFor(() -> text(detail, R.id.text2).equals("天河旗舰店"));
		assertEquals("100001", text(detail, R.id.text4));
		assertEquals("2人", text(detail, R.id.text5));
		assertEquals("店长", text(detail, R.id.text7));
		assertEquals("李娜", text(detail, R.id.text22));
		assertEquals("转让创建者", text(detail, R.id.btn4));
		assertEquals("欧森家居有限公司", text(detail, R.id.text8));
		shot(act, "j35_shop_detail");
	}

	@Test
	public void createShopListsItWithItsCreator() throws Exception {
		as("13800000003");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopMain, -1);
		MsMainFrag main = shown(act, MsMainFrag.class);
		waitFor(() -> v(main, R.id.text1).getVisibility() == View.VISIBLE);
		v(main, R.id.create_shop).performClick();
		MsCreateShopFrag create = shown(act, MsCreateShopFrag.class);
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
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Store.Team t = store().teams.stream().filter(x -> x.name.equals("海珠店")).findFirst().get();
		assertEquals("江南大道1号", t.description);
		assertEquals("creater", member(t.id, "13800000003").role);
		shot(act, "j36_created");
	}

	@Test
	public void joinShopByCodeThenChoosePosition() throws Exception {
		as("13800000003");
		ManageShop act = open(ManageShop.ManageShopFragType.Add2Shop, -1);
		MsAdd2ShopFrag add = shown(act, MsAdd2ShopFrag.class);
		type(add, R.id.edit1, "100002");
		v(add, R.id.submit).performClick();
		MsPositionsList positions = shown(act, MsPositionsList.class);
		assertEquals("您已成功加入南海体验店", ShadowToast.getTextOfLatestToast());
		assertEquals("joiner", member(2, "13800000003").role);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		ListView list = (ListView) v(positions, R.id.list);
		waitFor(() -> list.getChildCount() == 4);
		assertTrue(add.isHidden());
		shot(act, "j37_positions");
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
		v(detail, R.id.layout2).performClick();
		ListView list = (ListView) v(shown(act, MsPositionsList.class), R.id.list);
		waitFor(() -> list.getChildCount() == 4);
		list.getChildAt(2).performClick();
		MsShopDetailFrag back = shown(act, MsShopDetailFrag.class);
		waitFor(() -> text(back, R.id.text7).equals("导购"));
		assertEquals(Long.valueOf(3), member(1, "13800000002").positionId);
		shot(act, "j38_position");
	}

	@Test
	public void shopCardSwitchesShopAndSharesInvitationThroughWeChat() throws Exception {
		as("13800000001");
		ManageShop act = open(ManageShop.ManageShopFragType.ShopCard, -1);
		MsShopCardFrag card = shown(act, MsShopCardFrag.class);
		waitFor(() -> text(card, R.id.title).equals("天河旗舰店"));
		assertEquals("门店号：100001", text(card, R.id.text1));
		ImageView qr = (ImageView) v(card, R.id.img1);
		BooleanSupplier qrShown = () -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 240;
		waitFor(qrShown);
		v(card, R.id.title).performClick();
		SigleChoiceFrag choice = shown(card.getChildFragmentManager(), SigleChoiceFrag.class);
		((NumberPicker) choice.getView().findViewById(R.id.picker1)).setValue(1);
		choice.getView().findViewById(R.id.sure).performClick();
		waitFor(() -> text(card, R.id.title).equals("南海体验店"));
		assertEquals("门店号：100002", text(card, R.id.text1));
		waitFor(qrShown);
		shot(act, "j39_card");

		v(card, R.id.btn2).performClick();
		MsInviteMemberFrag invite = shown(act, MsInviteMemberFrag.class);
		assertTrue(text(invite, R.id.text1).contains("南海体验店") && text(invite, R.id.text1).contains("100002"));
		v(invite, R.id.btn1).performClick();
		WXEntryActivity wx = next(act, WXEntryActivity.class);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
	}

	@Test
	public void weChatShareFailureShowsNoSuccess() {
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
		waitFor(() -> card.getView().findViewById(R.id.btn998) != null);
		card.getView().findViewById(R.id.btn998).performClick();
		MsCreateShopFrag create = shown(act, MsCreateShopFrag.class);
		type(create, R.id.edit1, "海珠店");
		v(create, R.id.submit).performClick();
		MsShopCardFrag back = shown(act, MsShopCardFrag.class);
		waitFor(() -> text(back, R.id.title).equals("海珠店"));
		assertEquals(View.INVISIBLE, v(back, R.id.empty_container).getVisibility());
	}
}
