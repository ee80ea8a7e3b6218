/*
 * Covers the message centre, the enterprise notices and the enterprise data report, each opened
 * straight from its action intent after a login. List checks read laid-out rows through row(),
 * which maps an index past the header rows onto the visible children. The report tests first date
 * every customer to now and add eleven empty shops to enterprise 1, so the current periods and a
 * twelve-shop ranking hold known figures. Period and mode switches are checked on the report
 * page's labels and on the first ranking row.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsaria.frag.floor.SigleChoiceFrag;
import com.lorsaria.frag.msg.MsgFactoryDetailFrag;
import com.lorsaria.frag.msg.MsgPersonDetailFrag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * Personal messages, enterprise notices and the data report.
 */
public class MessageReportTest extends AppTestCase {

	private <T extends FragmentActivity> T open(Class<T> type, String action, String mobile) throws Exception {
		// Logs in first so the token is in place; the activity is then built from a bare action
		// intent, without the splash.
		login(mobile, "123456");
		return Robolectric.buildActivity(type, new Intent(action)).setup().get();
	}

	/** The shown rows of a list (after its header rows), laid out. */
	private View row(ListView list, int index) {
		// Lets the list lay out before its children are read.
		idle(100);
		// A ListView holds children only for visible rows, so the position is shifted by the
		// headers and by the first visible position; for example, one header, index 0 and first
		// visible 0 give child 1.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	@Test
	public void personalMessagesListedAndOpened() throws Exception {
		MessageCenter act = open(MessageCenter.class, MessageCenter.INTENT_ACTION, "13800000002");
		ListView list = (ListView) v(act, R.id.list);
		// Uses the adapter's raw count here, not count(), which would take off header and footer
		// views.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		assertEquals("新任务", text(first, R.id.text1));
		assertEquals(View.VISIBLE, first.findViewById(R.id.text2).getVisibility());
		assertEquals("欢迎加入门店", text(row(list, 1), R.id.text1));
		assertEquals("您已加入天河旗舰店", text(row(list, 1), R.id.text4));
		shot(act, "messages");
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(top(act) instanceof MsgPersonDetailFrag);
		assertEquals("欢迎加入门店", text(top(act).getView(), R.id.text1));
		WebView web = (WebView) v(act, R.id.webview);
		// The message body is loaded into the WebView as data, not from a url.
		assertEquals("欢迎加入天河旗舰店。", shadowOf(web).getLastLoadDataWithBaseURL().data);
		act.onBackPressed();
		idle(500);
		// Back pops the detail page and leaves another fragment in the container.
		assertTrue(top(act) != null && !(top(act) instanceof MsgPersonDetailFrag));
	}

	@Test
	public void enterpriseNoticesSearchedFilteredAndOpened() throws Exception {
		EnterpriseMessage act = open(EnterpriseMessage.class, EnterpriseMessage.INTENT_ACTION, "13800000001");
		ListView list = (ListView) v(act, R.id.list);
		waitFor(() -> count(list) == 3);
		assertEquals("促销活动", text(row(list, 0), R.id.text1));
		assertEquals("五一促销方案", text(row(list, 0), R.id.text4));
		shot(act, "notices");

		EditText search = (EditText) v(act, R.id.search);
		search.setText("橱柜");
		// A search runs on the keyboard's search action, not on each text change.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "新款橱柜上市".equals(text(row(list, 0), R.id.text4)));
		assertEquals(1, count(list));

		// The search is cleared first so the category filter alone decides the list.
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		v(act, R.id.text1).performClick();
		// The category menu is a popup window, reached as the application's latest popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cats = (ListView) pop.getContentView().findViewById(R.id.list1);
		waitFor(() -> cats.getAdapter().getCount() == 3);
		// The click goes to the text0001 view inside the row, not to the row; choosing the third
		// category fills the second list with two subcategories.
		row(cats, 2).findViewById(R.id.text0001).performClick();
		ListView subs = (ListView) pop.getContentView().findViewById(R.id.list2);
		assertEquals(2, subs.getAdapter().getCount());
		row(subs, 0).findViewById(R.id.text0001).performClick();
		// Picking a subcategory closes the popup and narrows the list to one notice.
		assertTrue(!pop.isShowing());
		waitFor(() -> count(list) == 1 && "新款橱柜上市".equals(text(row(list, 0), R.id.text4)));

		row(list, 0).performClick();
		assertTrue(top(act) instanceof MsgFactoryDetailFrag);
		assertEquals("新款橱柜上市", text(top(act).getView(), R.id.text1));
		// The notice detail loads its page from the resource base url.
		assertEquals(App.appendResUrl("html/notify2.html"), shadowOf((WebView) v(act, R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void noticeSearchWithoutResultSaysSoAndAllCategoriesListEverything() throws Exception {
		EnterpriseMessage act = open(EnterpriseMessage.class, EnterpriseMessage.INTENT_ACTION, "13800000004");
		ListView list = (ListView) v(act, R.id.list);
		waitFor(() -> count(list) == 3);
		EditText search = (EditText) v(act, R.id.search);
		search.setText("不存在的通知");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ViewGroup empty = (ViewGroup) v(act, R.id.empty_container);
		// The empty container gets a child view with the message only after the answer, so both
		// visibility and a child are awaited.
		waitFor(() -> empty.getVisibility() == View.VISIBLE && empty.getChildCount() > 0);
		assertEquals("无结果", ((TextView) empty.getChildAt(0)).getText().toString());
		assertEquals(0, count(list));

		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		v(act, R.id.text1).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cats = (ListView) pop.getContentView().findViewById(R.id.list1);
		waitFor(() -> cats.getAdapter().getCount() == 3);
		// The same cats list is used again after reopening the menu, since the popup content is
		// expected to be reused; the first category lists all three notices again.
		row(cats, 1).findViewById(R.id.text0001).performClick();
		waitFor(() -> count(list) == 1 && "关于春节放假的通知".equals(text(row(list, 0), R.id.text4)));
		v(act, R.id.text1).performClick();
		row(cats, 0).findViewById(R.id.text0001).performClick();
		waitFor(() -> count(list) == 3);
	}

	/** Shop 1's customers all came today with some money; eleven more shops of its enterprise have none. */
	private EnterpriseDataSummerize report() throws Exception {
		// Dating every customer to now puts them all in the current week, month and year, and none
		// in earlier periods.
		long now = System.currentTimeMillis();
		for (Store.Customer c : server.store().customers) {
			c.createDate = c.lastDate = now;
		}
		// Adds teams 101 to 111 to enterprise 1, named "门店01" to "门店11" through %02d; with the
		// seeded shops the ranking has twelve rows.
		for (int i = 1; i <= 11; i++) {
			Store.Team t = new Store.Team();
			t.id = 100 + i;
			t.eid = 1;
			t.name = String.format("门店%02d", i);
			server.store().teams.add(t);
		}
		return open(EnterpriseDataSummerize.class, EnterpriseDataSummerize.INTENT_ACTION, "13800000001");
	}

	@Test
	public void reportShowsWeekFiguresAndPagedRanking() throws Exception {
		EnterpriseDataSummerize act = report();
		ListView list = (ListView) v(act, R.id.xlist);
		// The first page holds ten of the twelve shops.
		waitFor(() -> count(list) == 10);
		assertEquals("天河旗舰店", text(top(act).getView(), R.id.title));
		assertEquals("1", text(top(act).getView(), R.id.text1));
		for (int id : new int[] { R.id.text2, R.id.text3, R.id.text4 }) {
			assertEquals("4", text(top(act).getView(), id));
		}
		View first = row(list, 0);
		assertEquals("NO1.", text(first, R.id.text001));
		assertEquals("天河旗舰店", text(first, R.id.text002));
		// Monday of this week: with the week starting on Monday, setting the day of week moves the
		// date back to it, giving the yyyy-MM-dd before "~".
		Calendar monday = Calendar.getInstance();
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		assertTrue(text(top(act).getView(), R.id.text005).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()) + "~"));
		shot(act, "report");

		// Selects the last row so the list sits at its end, where pulling up loads the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle(100);
		pullUp(list);
		waitFor(() -> count(list) == 12);
		// Index 11 still works after scrolling, because row() subtracts the first visible
		// position.
		assertEquals("门店11", text(row(list, 11), R.id.text002));
	}

	@Test
	public void reportPeriodsStepBackAndStopAtTheCurrentOne() throws Exception {
		EnterpriseDataSummerize act = report();
		View page = top(act).getView();
		ListView list = (ListView) v(act, R.id.xlist);
		waitFor(() -> count(list) == 10);
		Calendar now = Calendar.getInstance();
		String month = new SimpleDateFormat("yyyy-MM").format(now.getTime());
		// checkbox002 switches the report to months, shown as yyyy-MM.
		page.findViewById(R.id.checkbox002).performClick();
		assertEquals(month, text(page, R.id.text005));
		// Waits until all sent requests are answered, so the next period's request starts with
		// none pending.
		settle();
		page.findViewById(R.id.btn002).performClick();
		// btn002 does not go past the current month.
		assertEquals(month, text(page, R.id.text005));
		settle();
		page.findViewById(R.id.btn001).performClick();
		now.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(now.getTime()), text(page, R.id.text005));
		// The previous month has no customers, so the first row shows 0.
		waitFor(() -> "0".equals(text(row(list, 0), R.id.text003)));
		page.findViewById(R.id.checkbox003).performClick();
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), text(page, R.id.text005));
		// In the current year the first row counts all four customers; the previous year shows 0,
		// and two forward steps stop at the current year.
		waitFor(() -> "4".equals(text(row(list, 0), R.id.text003)));
		page.findViewById(R.id.btn001).performClick();
		waitFor(() -> "0".equals(text(row(list, 0), R.id.text003)));
		page.findViewById(R.id.btn002).performClick();
		page.findViewById(R.id.btn002).performClick();
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), text(page, R.id.text005));
	}

	@Test
	public void reportShowsMoneyAndSwitchesStore() throws Exception {
		EnterpriseDataSummerize act = report();
		View page = top(act).getView();
		ListView list = (ListView) v(act, R.id.xlist);
		waitFor(() -> count(list) == 10);
		page.findViewById(R.id.checkbox002).performClick();
		settle();
		page.findViewById(R.id.right).performClick();
		// The right button now offers the other mode, while the figures turn to money: 55000 for
		// the first shop this month.
		assertEquals("看单量", text(page, R.id.right));
		waitFor(() -> "55000".equals(text(row(list, 0), R.id.text003)));
		assertEquals("55000", text(page, R.id.text2));

		page.findViewById(R.id.title).performClick();
		FragmentManager fm = top(act).getChildFragmentManager();
		// The store picker is added to the page fragment's child manager; pending transactions are
		// run so the tag lookup finds it.
		fm.executePendingTransactions();
		SigleChoiceFrag picker = (SigleChoiceFrag) fm.findFragmentByTag(SigleChoiceFrag.TAG);
		NumberPicker stores = (NumberPicker) picker.getView().findViewById(R.id.picker1);
		// A maximum of 1 means the wheel offers two stores, values 0 and 1.
		assertEquals(1, stores.getMaxValue());
		pick(picker, 1);
		assertEquals("南海体验店", text(page, R.id.title));
		waitFor(() -> count(list) == 1 && "南海体验店".equals(text(row(list, 0), R.id.text002)));
	}

	@Test
	public void enterpriseUserRanksTheShopsOfItsCity() throws Exception {
		// Even with team index 1 moved into enterprise 1, this user's ranking lists only "天河旗舰店".
		server.store().teams.get(1).eid = 1;
		EnterpriseDataSummerize act = open(EnterpriseDataSummerize.class, EnterpriseDataSummerize.INTENT_ACTION, "13800000004");
		ListView list = (ListView) v(act, R.id.xlist);
		waitFor(() -> count(list) == 1);
		assertEquals("天河旗舰店", text(row(list, 0), R.id.text002));
	}

	/** Drags the list up from its end, a frame (layout and drawing) between the moves, so its footer can grow into view. */
	private void pullUp(ListView list) {
		// The bitmap takes the list's own size, so the list must already be laid out with a
		// nonzero width and height.
		long t = SystemClock.uptimeMillis();
		Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
		float y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 30; i++) {
			// Thirty moves of 10 px each carry the finger 300 px up; idling and drawing between
			// moves lets the footer lay out as it grows.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 50, y -= 10, 0));
			idle(16);
			list.draw(new Canvas(bitmap));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, y, 0));
		// Sixty more frames of 16 ms after lifting the finger let the footer's load start and its
		// scroller finish.
		for (int i = 0; i < 60; i++) {
			idle(16);
			list.draw(new Canvas(bitmap));
		}
	}
}
