/*
 * Exercises MainV2, the home screen, through Robolectric for several test users of the server's
 * data. home() logs in through the splash flow and builds MainV2 from the intent the splash
 * started. The grid helpers then scroll the GridView as a user would, to read or click a cell by
 * position or by title. Notice flags are static calls on App, cleared before each test, and the
 * badge tests set them against the counts the server sends. Push data goes to MainV2.start, and
 * the screen it opens is read from the next intent each new activity starts.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsaria.entities.home.v2.BannerListVo;
import com.lorsaria.frag.manageshop.MsCreateShopFrag;
import com.lorsaria.frag.manageshop.MsMainFrag;
import com.lorsaria.frag.manageshop.MsPositionsList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The home grid and its badges, the banners, scanning, the new-user prompt, push targets,
 * exit and the loan form.
 */
public class HomeTest extends AppTestCase {

	/**
	 * The controller of the home screen home() built, so tests can pause and resume it.
	 */
	private ActivityController<MainV2> home;

	/** Logs in, lets the splash load the user and open the home screen. */
	private MainV2 home(String mobile) throws Exception {
		Start start = enter(mobile);
		// The splash's next started intent brings up the home screen, so MainV2 is built from that
		// intent rather than a new one.
		home = Robolectric.buildActivity(MainV2.class, shadowOf(start).getNextStartedActivity()).setup();
		GridView grid = (GridView) home.get().findViewById(R.id.gridview);
		// Waiting for the first child gives the tests a grid already filled with the user's cells.
		waitFor(() -> grid.getChildCount() > 0);
		return home.get();
	}

	/** The titles of the grid's cells, scrolling through it as the user would; "" for a blank one. */
	private List<String> titles(MainV2 act) {
		GridView grid = (GridView) act.findViewById(R.id.gridview);
		List<String> titles = new ArrayList<String>();
		// Positions off screen have no child view, so cell() scrolls each one into view before its
		// text is read.
		for (int i = 0; i < grid.getCount(); i++) {
			titles.add(((TextView) cell(act, i).findViewById(R.id.text001)).getText().toString());
		}
		return titles;
	}

	/** The cell at the position, dragging the grid until it shows. */
	private View cell(MainV2 act, int pos) {
		GridView grid = (GridView) act.findViewById(R.id.gridview);
		// Makes at most five drags. If the position is still not shown, the index passed to
		// getChildAt falls outside the shown children and null is returned.
		for (int i = 0; i < 5 && (pos < grid.getFirstVisiblePosition() || pos > grid.getLastVisiblePosition()); i++) {
			int h = grid.getHeight();
			// Dragging from near the top to near the bottom moves the content down and shows
			// earlier cells, and the reverse shows later ones. The 10 px margins keep the drag
			// inside the grid.
			drag(grid, pos < grid.getFirstVisiblePosition() ? 10 : h - 10, pos < grid.getFirstVisiblePosition() ? h - 10 : 10);
		}
		return grid.getChildAt(pos - grid.getFirstVisiblePosition());
	}

	private View cell(MainV2 act, String title) {
		GridView grid = (GridView) act.findViewById(R.id.gridview);
		// Visible cells are checked first, so no scrolling happens when the title is already on
		// screen.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.text001)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		int pos = titles(act).indexOf(title);
		// Fails the test, with the title in the message, when no cell has that title.
		assertTrue(title + " not in the grid", pos >= 0);
		return cell(act, pos);
	}

	private boolean badge(MainV2 act, String title) {
		return cell(act, title).findViewById(R.id.text002).getVisibility() == View.VISIBLE;
	}

	private DialogFragment dialog(FragmentActivity act, String tag) {
		// The short idle lets a pending fragment transaction commit before the tag is looked up;
		// the result is null when no dialog has that tag.
		idle(10);
		return (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Before
	public void clearNotices() {
		// The notice flags are kept on App, outside any activity, so each test starts with none
		// set.
		App.hasTaskNotice(false);
		App.hasSignedNotice(false);
		App.hasCusTrendNotice(false);
		App.hasEnterpriseNotice(false);
	}

	@Test
	public void gridShowsModulesWithBadgesAndOpensThem() throws Exception {
		MainV2 act = home("13800000001");
		// Badges are filled after the grid is shown, so the first one is awaited before the others
		// are checked.
		waitFor(() -> badge(act, "客户管理"));
		assertEquals(Arrays.asList("客户管理", "任务管理", "门店名片", "楼盘情报", "外勤签到", "门店管理", "个人中心", "企业通知",
				"数据报表", "产品下单", "一键贷款", "订单查询"), titles(act));
		// the server counts new dynamics, notifications and tasks
		assertTrue(badge(act, "任务管理") && badge(act, "企业通知"));
		assertFalse(badge(act, "外勤签到") || badge(act, "门店名片"));
		shot(act, "home_grid");

		cell(act, "客户管理").performClick();
		// Customer management is started by an action string, not by a class.
		assertEquals("com.lorsaria.ManageCustomer.start_action", shadowOf(act).getNextStartedActivity().getAction());
		cell(act, "企业通知").performClick();
		assertEquals(EnterpriseMessage.INTENT_ACTION, shadowOf(act).getNextStartedActivity().getAction());
		cell(act, "门店管理").performClick();
		ManageShop shop = next(act, ManageShop.class);
		assertTrue(top(shop) instanceof MsMainFrag);
	}

	@Test
	public void noticeFlagsShowBadgesUntilTheServerCountsOrTheModuleOpens() throws Exception {
		MainV2 act = home("13800000003");
		// the badge request of the first resume is answered first: a pause cancels one in flight,
		// and its record drops the same request sent again on resume
		settle();
		// Flags set while the home screen is paused are read on the next resume.
		App.hasSignedNotice(true);
		App.hasTaskNotice(true);
		home.pause().resume();
		waitFor(() -> badge(act, "外勤签到"));
		// the server has no task for this user: its count replaces the flag
		waitFor(() -> !badge(act, "任务管理"));
		assertTrue(badge(act, "外勤签到"));
		// Opening the module clears its flag on App.
		cell(act, "外勤签到").performClick();
		assertEquals(SignIn.INTENT_ACTION, shadowOf(act).getNextStartedActivity().getAction());
		assertFalse(App.isHasSignedNotice());
	}

	@Test
	public void cellsFollowScopeAndMobile() throws Exception {
		// no scope: notices and reports give way to blank cells, which open nothing
		MainV2 act = home("13800000003");
		List<String> cells = Arrays.asList("客户管理", "任务管理", "门店名片", "楼盘情报", "外勤签到", "门店管理", "个人中心",
				"产品下单", "一键贷款", "订单查询", "", "");
		assertEquals(cells, titles(act));
		home.pause().resume();
		assertEquals(cells, titles(act));
		// Cell 11, the last one, is blank. Clicking it starts no activity and adds no fragment
		// such as an alert.
		cell(act, 11).performClick();
		idle(10);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(act.getSupportFragmentManager().getFragments().isEmpty());

		// the order cells are only for the mobiles the code names
		MainV2 other = home("13800000004");
		// This user's grid is three cells shorter, with no order cells and no blank padding.
		assertEquals(Arrays.asList("客户管理", "任务管理", "门店名片", "楼盘情报", "外勤签到", "门店管理", "个人中心", "企业通知",
				"数据报表"), titles(other));
	}

	@Test
	public void bannersTurnAndAnAdvertOpensItsDetail() throws Exception {
		MainV2 act = home("13800000001");
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		assertEquals(View.GONE, act.findViewById(R.id.empty_view).getVisibility());
		// Banners turn after each five seconds of idle time. After the second turn the pager has
		// wrapped from page 1 back to page 0.
		idle(5000);
		assertEquals(1, pager.getCurrentItem());
		idle(5000);
		assertEquals(0, pager.getCurrentItem());

		// Banners are found by id, not by position: banner 92 opens nothing, while 91 opens the
		// advert detail, which loads its own title and text.
		page(pager, 92).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		page(pager, 91).performClick();
		BannerAdervise ad = next(act, BannerAdervise.class);
		TextView title = (TextView) ad.findViewById(R.id.title);
		waitFor(() -> "家装季大促".equals(title.getText().toString()));
		assertTrue(((TextView) ad.findViewById(R.id.text2)).getText().toString().contains("全场定制产品八折"));
		shot(ad, "banner");
	}

	private View page(ViewPager pager, long id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each banner page carries its BannerListVo as its view tag.
			Object tag = pager.getChildAt(i).getTag();
			if (tag instanceof BannerListVo && ((BannerListVo) tag).id == id) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner " + id);
	}

	@Test
	public void scanningAShopCodeJoinsItAndOpensThePositionChoice() throws Exception {
		MainV2 act = home("13800000003");
		// Scanning team 2's QR file joins this user to it as a joiner and lands on the position
		// choice.
		scan(act, 777, server.store().files.get("qr/team_2.png"));
		// The join reply comes later, so the test waits for a started activity before it reads the
		// toast.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("您已成功加入南海体验店", ShadowToast.getTextOfLatestToast());
		assertEquals("joiner", server.store().member(2, 3).role);
		ManageShop shop = next(act, ManageShop.class);
		assertTrue(top(shop) instanceof MsPositionsList);
		shot(shop, "scanned_shop_position");
		// the joined user now has notices on home
		home.pause().resume();
		// After the resume, the user, now in a shop, has the 企业通知 cell.
		assertTrue(titles(act).contains("企业通知"));
	}

	@Test
	public void scannedTextOpensAddressSigninOrFails() throws Exception {
		MainV2 act = home("13800000001");
		// A scanned web address opens WebViewActivity with that address as the URL to load.
		scan(act, 777, qr("http://example.com/a?b=1"));
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/a?b=1", web.getStringExtra("webview_load_url"));

		scan(act, 777, qr("shop 100001"));
		// Text that is not an address also goes to the web view, as the URL extra.
		assertEquals("shop 100001", shadowOf(act).getNextStartedActivity().getStringExtra("webview_load_url"));

		// A sign-in code opens SignIn on its scan-check page, with the code as the data extra.
		scan(act, 777, server.store().files.get("qr/sign_S1001.png"));
		Intent sign = shadowOf(act).getNextStartedActivity();
		assertEquals(SignIn.SignInFragType.SigninScanCheckAlert.value(), sign.getIntExtra("ft_key", 0));
		assertEquals("S1001", sign.getStringExtra(SignIn.INTENT_DATA));

		// a shop the user is in already: the server's refusal is shown, nothing opens
		scan(act, 777, server.store().files.get("qr/team_1.png"));
		// The refusal arrives as a toast after the server replies, so the test waits for it.
		waitFor(() -> "您已是该门店成员".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void newUserIsAskedToCreateOrJoinAShop() throws Exception {
		home("13800000003");
		LoginRegist regist = Robolectric.buildActivity(LoginRegist.class,
				new Intent(App.app(), LoginRegist.class).putExtra("frag_type", LoginRegist.REGIST_FRAG)).setup().get();
		// Calls the registration callback as a finished sign-up would; btn1 on the page shown next
		// then starts the home screen.
		regist.registCallBack.registed();
		idle(10);
		top(regist).getView().findViewById(R.id.btn1).performClick();
		MainV2 act = next(regist, MainV2.class);
		DialogFragment ask = dialog(act, "default_alert_dialog");
		// This user has no shop and is asked whether to create one; confirming opens shop
		// management on the create page.
		assertEquals(act.getString(R.string.if_create_shop), text(ask, R.id.msg));
		shot(act, "prompt");
		ask.getView().findViewById(R.id.sure).performClick();
		ManageShop shop = next(act, ManageShop.class);
		assertTrue(top(shop) instanceof MsCreateShopFrag);
	}

	@Test
	public void roleTwoIsOfferedJoiningAndAnAnswerEndsThePrompt() throws Exception {
		home("13800000003");
		// Setting userRole to 2 on the stored user info changes the prompt to joining a shop.
		App.getUserInfo().userRole = 2;
		MainV2 act = Robolectric.buildActivity(MainV2.class, new Intent(MainV2.INTENT_ACTION)).setup().get();
		DialogFragment ask = dialog(act, "default_alert_dialog");
		assertEquals(act.getString(R.string.if_add_shop), text(ask, R.id.msg));
		ask.getView().findViewById(R.id.cancel).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
		// A second home screen asks nothing, so one answer ends the prompt.
		MainV2 again = Robolectric.buildActivity(MainV2.class, new Intent(MainV2.INTENT_ACTION)).setup().get();
		assertNull(dialog(again, "default_alert_dialog"));
	}

	@Test
	public void pushOpensTheTaskItNames() throws Exception {
		MainV2 act = home("13800000002");
		// Push data is JSON with a type and an optional id. A task push with id 52 goes through a
		// new home screen to ManageTask, which shows that task.
		MainV2.start(act, "{\"type\":\"task\",\"id\":52}");
		MainV2 pushed = next(act, MainV2.class);
		ManageTask task = next(pushed, ManageTask.class);
		waitFor(() -> ((TextView) task.findViewById(R.id.edit1)).getText().toString().contains("本周回访3位客户"));
		shot(task, "push_task");
	}

	@Test
	public void pushTypesOpenTheirScreens() throws Exception {
		MainV2 act = home("13800000001");
		// Push types map to screens: notification to enterprise messages, customer to the main or
		// info page depending on the id, task and NEW_TASK to the task list, team to the shop main
		// page and house to FloorInfo. A system push opens nothing.
		assertEquals(EnterpriseMessage.INTENT_ACTION, pushed(act, "{\"type\":\"notification\"}").getAction());
		assertEquals(ManageCustomer.ManageCustomerFragType.CustomerMain.value(), pushed(act, "{\"type\":\"customer\"}").getIntExtra("ft_key", 0));
		Intent customer = pushed(act, "{\"type\":\"customer\",\"id\":7}");
		assertEquals(ManageCustomer.ManageCustomerFragType.CustomerInfo.value(), customer.getIntExtra("ft_key", 0));
		assertEquals("7", customer.getStringExtra(ManageCustomer.INTENT_DATA));
		assertEquals(ManageTask.ManageTaskFragType.TaskList.value(), pushed(act, "{\"type\":\"task\"}").getIntExtra("ft_key", 0));
		assertEquals(ManageTask.ManageTaskFragType.TaskList.value(), pushed(act, "{\"type\":\"NEW_TASK\",\"id\":51}").getIntExtra("ft_key", 0));
		// ManageShop reads ft_key as a Serializable enum, while the other screens take an int
		// value.
		assertEquals(ManageShop.ManageShopFragType.ShopMain, pushed(act, "{\"type\":\"team\"}").getSerializableExtra("ft_key"));
		assertEquals(FloorInfo.class.getName(), pushed(act, "{\"type\":\"house\"}").getComponent().getClassName());
		assertNull(pushed(act, "{\"type\":\"system\"}"));
	}

	/** What a home screen started with this push data opens. */
	private Intent pushed(Activity from, String data) {
		MainV2.start(from, data);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Only create() is run: the home screen starts the pushed target while it is being
		// created.
		MainV2 act = Robolectric.buildActivity(MainV2.class, intent).create().get();
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void backAsksToExitAndYesFinishesEveryScreen() throws Exception {
		MainV2 act = home("13800000001");
		cell(act, "门店管理").performClick();
		ManageShop shop = next(act, ManageShop.class);
		// Back on the home screen asks before exiting, even while ManageShop is open above it.
		act.onBackPressed();
		DialogFragment ask = dialog(act, "default_alert_dialog");
		assertTrue(text(ask, R.id.msg).startsWith("要退出"));
		ask.getView().findViewById(R.id.cancel).performClick();
		assertFalse(act.isFinishing());

		act.onBackPressed();
		dialog(act, "default_alert_dialog").getView().findViewById(R.id.sure).performClick();
		// Confirming finishes every open screen, clears App's teams and empties its activity list.
		assertTrue(act.isFinishing() && shop.isFinishing());
		assertNull(App.getTeams());
		assertTrue(App.app().activitys.isEmpty());
	}

	@Test
	public void loanFormChecksItsFieldsAndOrdersAreInDevelopment() throws Exception {
		MainV2 act = home("13800000002");
		cell(act, "一键贷款").performClick();
		OneKeyLeon leon = next(act, OneKeyLeon.class);
		// The fields are checked in order, and each fix lets the next check run: the mobile 12345
		// is rejected first, then the amount 0, which also takes the focus.
		String[] input = {"张三", "12345", "广州", "0", "12"};
		int[] edits = {R.id.edit1, R.id.edit2, R.id.edit3, R.id.edit4, R.id.edit5};
		for (int i = 0; i < edits.length; i++) {
			((TextView) leon.findViewById(edits[i])).setText(input[i]);
		}
		leon.findViewById(R.id.btn1).performClick();
		assertEquals("请输入正确的手机号！", String.valueOf(((TextView) leon.findViewById(R.id.edit2)).getError()));
		((TextView) leon.findViewById(R.id.edit2)).setText("13912345678");
		leon.findViewById(R.id.btn1).performClick();
		assertEquals("借款金额应当大于0！", String.valueOf(((TextView) leon.findViewById(R.id.edit4)).getError()));
		assertTrue(leon.findViewById(R.id.edit4).hasFocus());
		((TextView) leon.findViewById(R.id.edit4)).setText("50000");
		leon.findViewById(R.id.btn1).performClick();
		assertEquals("提交成功～", ShadowToast.getTextOfLatestToast());
		shot(leon, "loan");
		// Two seconds after the success toast, the loan screen goes back to the home screen by its
		// action.
		idle(2000);
		assertEquals(MainV2.INTENT_ACTION, shadowOf(leon).getNextStartedActivity().getAction());

		for (String cell : new String[] {"产品下单", "订单查询"}) {
			cell(act, cell).performClick();
			DialogFragment alert = dialog(act, "default_sigle_btn_alert_dialog");
			assertEquals("正在开发中，敬请期待~", text(alert, R.id.msg));
			// Each alert is dismissed and the queue run, so the next cell's lookup does not find
			// the old dialog under the same tag.
			alert.dismissAllowingStateLoss();
			idle(10);
		}
	}
}
