/*
 * Drives the house-information screen through Robolectric against the data held in server.store().
 * Each test logs in, starts FloorInfo on its home page and waits for the first page of the list,
 * then taps, drags and picks as a user would. The private helpers all work on the fragment that
 * shown() reports, so they follow the screen as it moves between home, city choice, search and
 * detail. Store.House records added or changed before open() or search() shape what the server
 * returns. Changes made after the list has loaded appear once a reload, such as the pull-down
 * refresh, asks again.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorsaria.entities.City;
import com.lorsaria.frag.floor.FloorDetailFrag;
import com.lorsaria.frag.floor.FlrHomePageFrag;
import com.lorsaria.frag.floor.FlrLocationFrag;
import com.lorsaria.frag.floor.FlrSearchFrag;
import com.lorsaria.frag.floor.SigleChoiceFrag;
import com.lorsaria.frag.floor.TwoChoiceFrag;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/**
 * FloorInfo's houses (home, city, search, detail, images) and the web page.
 */
public class FloorTest extends AppTestCase {

	/**
	 * The controller of the screen open() last built, kept so a test can recreate the activity as
	 * a rotation would.
	 */
	private ActivityController<FloorInfo> host;

	/** FloorInfo's home as MainV2 starts it, for a logged-in user. */
	private FloorInfo open() throws Exception {
		// The user is logged in before the activity starts, since the home list is requested as
		// soon as the activity is set up.
		login("13800000001", "123456");
		// The ft_key extra selects the page FloorInfo shows first; the list tests all start from
		// Home.
		Intent intent = new Intent(App.app(), FloorInfo.class).putExtra("ft_key", FloorInfo.FloorInfoFragType.Home.value());
		host = Robolectric.buildActivity(FloorInfo.class, intent).setup();
		FloorInfo act = host.get();
		// Returns only after the first page of houses is in, so callers can read rows() at once.
		waitFor(() -> rows(act).size() > 0);
		return act;
	}

	/** The house names in the shown list. */
	private static List<String> rows(FloorInfo act) {
		List<String> names = new ArrayList<>();
		// shown(act) is the fragment on screen, so the list read here is that fragment's own
		// R.id.list.
		ListView list = (ListView) shown(act).getView().findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Only JSONObject items count as houses and any other adapter item is skipped; a house
			// without text1 adds an empty string through optString.
			if (o instanceof JSONObject) names.add(((JSONObject) o).optString("text1"));
		}
		return names;
	}

	/** Scrolls the list to the row that shows the text, and taps it or the view that shows it. */
	private void tap(FloorInfo act, String text) {
		ListView list = (ListView) shown(act).getView().findViewById(R.id.list);
		// Screens without R.id.list get no scrolling. The loop goes on after a match, so with
		// duplicate names the last matching row is selected.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// Both house rows (JSONObject by text1) and city rows (City by name) are matched, so
			// one helper serves the home, search and city lists.
			if (o instanceof JSONObject && text.equals(((JSONObject) o).optString("text1")) || o instanceof City && text.equals(((City) o).name)) list.setSelection(i);
		}
		// The idle lets the list lay out the selected row before the view with the text is looked
		// up and tapped.
		idle(100);
		tap(shown(act).getView(), text);
		idle(100);
	}

	private static String text(FloorInfo act, int id) {
		return text(shown(act), id);
	}

	private void click(FloorInfo act, int id) {
		// Clicks the view with that id in the shown fragment, then lets queued work run for 100 ms
		// so the next lookup sees the result.
		shown(act).getView().findViewById(id).performClick();
		idle(100);
	}

	private Store.House house(long id) {
		// get() throws NoSuchElementException when no house in the store has that id.
		return server.store().houses.stream().filter(h -> h.id == id).findFirst().get();
	}

	private Store.House house(long id, String name, String city, double lat) {
		Store.House h = new Store.House();
		// Every house added here has type 住宅, price 30000 and longitude 113.34, so only the city
		// and lat set it apart; lat decides where it falls in the nearest-first order.
		h.id = id; h.name = name; h.city = city; h.type = "住宅"; h.price = 30000.0; h.lat = lat; h.lng = 113.34;
		server.store().houses.add(h);
		return h;
	}

	@Test
	public void homeListsTheCityHousesAndOpensDetailAndActivity() throws Exception {
		FloorInfo act = open();
		// the houses of 广州, nearest first
		assertEquals(Arrays.asList("珠江帝景", "保利天悦", "越秀商务中心", "星河湾别墅"), rows(act));
		// The right title button shows the current city.
		assertEquals("广州", text(act, R.id.right));
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// The banner pager fills in separately from the list, so its two pages are awaited before
		// the first one is clicked.
		waitFor(() -> pager.getAdapter().getCount() == 2);
		shot(act, "houses_home");

		pager.getChildAt(0).performClick();
		// The first banner starts WebViewActivity with the banner title and the page URL as
		// extras, instead of changing anything inside FloorInfo.
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("新盘品鉴会", web.getStringExtra("webview_act_title"));
		assertEquals(App.appendResUrl("html/act2.html"), web.getStringExtra("webview_load_url"));

		tap(act, "保利天悦");
		waitFor(() -> shown(act) instanceof FloorDetailFrag && text(act, R.id.text2).equals("保利天悦"));
		// The first back press leaves the detail for the home page; the second, with nothing left
		// to go back to, finishes the activity.
		click(act, R.id.backup);
		assertTrue(shown(act) instanceof FlrHomePageFrag);
		click(act, R.id.backup);
		assertTrue(act.isFinishing());
	}

	@Test
	public void homePagesByFifteenAndRefreshAsksTheServerAgain() throws Exception {
		// With the four houses already in 广州 this makes 20. The new ones lie at lat 24.00 to
		// 24.15, each farther than the one before, so they sort after the four and 新盘15 comes
		// last.
		for (int i = 0; i < 16; i++) house(100 + i, "新盘" + i, "广州", 24 + i * 0.01);
		FloorInfo act = open();
		assertEquals(15, rows(act).size());
		ListView list = (ListView) act.findViewById(R.id.list);
		// A drag from y 400 to y 0 scrolls toward the end of the list to load the next page. At
		// most eight drags are made, and the loop stops once all 20 rows are in; the second page
		// holds the remaining 5 (20 − 15).
		for (int i = 0; i < 8 && rows(act).size() < 20; i++) drag(list, 400, 0);
		waitFor(() -> rows(act).size() == 20);
		assertEquals("新盘15", rows(act).get(19));

		// At lat 23.124988 this house sorts first. It is added after the list loaded, so it shows
		// once a refresh asks the server again.
		house(200, "最近楼盘", "广州", 23.124988);
		// Dragging from y 0 down to y 400 pulls to refresh. The refreshed list holds the first
		// page alone, 15 rows, not the 21 now in the store.
		for (int i = 0; i < 8 && rows(act).size() > 15; i++) drag(list, 0, 400);
		waitFor(() -> rows(act).get(0).equals("最近楼盘"));
		assertEquals(15, rows(act).size());
	}

	@Test
	public void detailOfAGoneHouseShowsTheServerMessageAndAHouseWithoutPlansOpensNoImages() throws Exception {
		FloorInfo act = open();
		// House 72 leaves the store, so the detail request for 保利天悦 fails while the home list
		// still shows the row it loaded earlier.
		server.store().houses.remove(house(72));
		tap(act, "保利天悦");
		waitFor(() -> {
			// The server's message appears in an alert in the home fragment's child fragment
			// manager under this tag, and the screen stays on the home page.
			Fragment alert = shown(act).getChildFragmentManager().findFragmentByTag("default_sigle_btn_alert_dialog");
			return alert != null && find(alert.getView(), "楼盘不存在") != null;
		});
		assertTrue(shown(act) instanceof FlrHomePageFrag);

		tap(act, "星河湾别墅");
		waitFor(() -> shown(act) instanceof FloorDetailFrag && text(act, R.id.text2).equals("星河湾别墅"));
		// 星河湾别墅 has no plan images, so the plan count view is hidden and tapping the plan image
		// starts no activity.
		assertEquals(View.INVISIBLE, shown(act).getView().findViewById(R.id.text1).getVisibility());
		click(act, R.id.img1);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void cityChoiceReloadsTheHomeList() throws Exception {
		String[] cities = {"北京", "上海", "深圳", "杭州", "南京", "武汉", "成都", "西安", "厦门", "天津", "郑州", "昆明"};
		// Adds one house in each of twelve other cities, all at lat 30, so the city list has
		// cities under more initials.
		for (int i = 0; i < cities.length; i++) house(300 + i, cities[i] + "新城", cities[i], 30);
		FloorInfo act = open();
		click(act, R.id.right);
		waitFor(() -> shown(act) instanceof FlrLocationFrag);
		ListView tags = (ListView) act.findViewById(R.id.list1);
		waitFor(() -> tags.getAdapter().getCount() > 0);
		// The location page shows the city found by GPS above the city list.
		assertEquals("GPS定位：广州市", text(act, R.id.text1));
		shot(act, "cities");
		// the side letter list scrolls the cities to the first of that letter
		ListView list = (ListView) act.findViewById(R.id.list);
		int n = tags.getAdapter().getCount();
		List<String> letters = new ArrayList<>();
		// The index list holds one letter for each initial present among the cities, sorted from A
		// to Z.
		for (int i = 0; i < n; i++) letters.add((String) tags.getAdapter().getItem(i));
		assertEquals(Arrays.asList("B", "C", "F", "G", "H", "K", "N", "S", "T", "W", "X", "Z"), letters);
		// Position 7 of the letters is S. Clicking it must scroll the city list so that its first
		// visible row is the S header.
		tags.performItemClick(tags.getChildAt(7), 7, 0);
		idle(100);
		assertEquals("S", ((TextView) list.getChildAt(0).findViewById(R.id.text001)).getText().toString());

		// Choosing a city returns to the home page, which puts the city in the title and reloads
		// the list for it.
		tap(act, "佛山");
		waitFor(() -> shown(act) instanceof FlrHomePageFrag);
		assertEquals("佛山", text(act, R.id.right));
		waitFor(() -> rows(act).equals(Arrays.asList("万科金域华府")));
	}

	private FloorInfo search() throws Exception {
		FloorInfo act = open();
		// R.id.btn003 on the home page opens the search page.
		click(act, R.id.btn003);
		// the first page is in: a filter's reply could otherwise be overtaken by it
		waitFor(() -> shown(act) instanceof FlrSearchFrag && "不限".equals(text(act, R.id.btn2)) && !rows(act).isEmpty());
		return act;
	}

	@Test
	public void homeAndSearchOutliveARotation() throws Exception {
		open();
		// recreate() rebuilds the activity as a configuration change does, so host.get() is read
		// again afterwards to reach the new instance.
		host.recreate();
		waitFor(() -> rows(host.get()).size() > 0);
		click(host.get(), R.id.btn003);
		waitFor(() -> shown(host.get()) instanceof FlrSearchFrag);
		host.recreate();
		waitFor(() -> rows(host.get()).size() > 0);
	}

	/** Opens a filter's picker, turns it to the indexes and confirms. */
	private void pick(FloorInfo act, int button, int... values) {
		click(act, button);
		// One index means the one-wheel picker and two mean the two-wheel one; each is found by
		// its own tag.
		String tag = values.length == 1 ? SigleChoiceFrag.TAG : TwoChoiceFrag.TAG;
		// The view is awaited as well, because pick() works on the picker's views.
		waitFor(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& act.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		pick(act.getSupportFragmentManager().findFragmentByTag(tag), values);
	}

	@Test
	public void searchByNameAndRegion() throws Exception {
		FloorInfo act = search();
		// The unfiltered search page lists the same four houses of 广州 as the home page.
		waitFor(() -> rows(act).size() == 4);
		SearchView box = (SearchView) act.findViewById(R.id.edit1);
		box.setQuery("帝景", true);
		waitFor(() -> rows(act).equals(Arrays.asList("珠江帝景")));
		// Clearing the query without submitting it still brings back all four, so the list follows
		// the text as it changes.
		box.setQuery("", false);
		waitFor(() -> rows(act).size() == 4);
		// the regions of 广州: 不限, 天河区, 海珠区, 番禺区, 越秀区
		pick(act, R.id.btn1, 2);
		// Index 2 of the region list in the comment above is 海珠区, and the button then shows the
		// chosen name.
		assertEquals("海珠区", text(act, R.id.btn1));
		waitFor(() -> rows(act).equals(Arrays.asList("保利天悦")));
		shot(act, "search");
	}

	@Test
	public void searchFiltersByTypePriceAndCheckInDate() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Judging by the results below, house 74 is 越秀商务中心, priced into the 10000-15000 band, and
		// house 73 is 星河湾别墅. Both get check-in times for the date filter.
		house(74).price = 12000.0;
		house(74).checkInDate = day.parse("2016-12-31 18:00").getTime();
		house(73).checkInDate = day.parse("2016-02-10 09:00").getTime();
		FloorInfo act = search();
		pick(act, R.id.btn2, 2);
		assertEquals("别墅", text(act, R.id.btn2));
		waitFor(() -> rows(act).equals(Arrays.asList("星河湾别墅")));
		// Each filter goes back to index 0, 不限, before the next is set, so each result below comes
		// from one filter alone.
		pick(act, R.id.btn2, 0);
		pick(act, R.id.btn3, 4);
		assertEquals("10000-15000", text(act, R.id.btn3));
		waitFor(() -> rows(act).equals(Arrays.asList("越秀商务中心")));
		pick(act, R.id.btn3, 0);
		// a year takes in its last day
		pick(act, R.id.btn4, 3, 0);
		// Indexes 3 and 0 pick a whole year. The house checking in on the evening of the year's
		// last day still falls inside it, so both dated houses are listed.
		assertEquals("2016", text(act, R.id.btn4));
		waitFor(() -> rows(act).equals(Arrays.asList("越秀商务中心", "星河湾别墅")));
		// Index 1 on the second wheel narrows the year to its first quarter, which keeps only the
		// house whose check-in falls there.
		pick(act, R.id.btn4, 3, 1);
		assertEquals("2016 1-3月", text(act, R.id.btn4));
		waitFor(() -> rows(act).equals(Arrays.asList("星河湾别墅")));
	}

	@Test
	public void cityChosenInSearchClearsTheFilters() throws Exception {
		FloorInfo act = search();
		// A type filter is set first so that its reset on a city change can be seen.
		pick(act, R.id.btn2, 2);
		waitFor(() -> rows(act).equals(Arrays.asList("星河湾别墅")));
		click(act, R.id.right);
		waitFor(() -> shown(act) instanceof FlrLocationFrag && find(shown(act).getView(), "佛山") != null);
		tap(act, "佛山");
		// Back on search, the type button reads 不限 again and the list holds the new city's single
		// house.
		waitFor(() -> shown(act) instanceof FlrSearchFrag && "不限".equals(text(act, R.id.btn2)));
		assertEquals("佛山", text(act, R.id.right));
		waitFor(() -> rows(act).equals(Arrays.asList("万科金域华府")));
	}

	@Test
	public void detailShowsTheHouseAndItsPlansFullScreen() throws Exception {
		// House 71 gets one more plan image, so its plan count reads 2 and the image viewer has
		// two pages.
		house(71).unitPics.add("img/cover1.png");
		FloorInfo act = open();
		tap(act, "珠江帝景");
		waitFor(() -> shown(act) instanceof FloorDetailFrag && text(act, R.id.text2).equals("珠江帝景"));
		assertEquals("均价：68000元/平米", text(act, R.id.text6));
		assertEquals("开发商：珠江地产", text(act, R.id.text11));
		assertEquals("2", text(act, R.id.text1));
		shot(act, "house_detail");

		click(act, R.id.img1);
		FloorImages images = next(act, FloorImages.class);
		ViewPager pager = (ViewPager) images.findViewById(R.id.pager);
		RadioGroup dots = (RadioGroup) images.findViewById(R.id.radiogroup);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		// Moving the pager without animation must move the checked dot along with it.
		pager.setCurrentItem(1, false);
		idle(100);
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		shot(images, "images");
		// A single tap on a plan image closes the image screen.
		tapImage((ImageView) pager.getChildAt(1));
		assertTrue(images.isFinishing());
	}

	@Test
	public void planImageFollowsDragAndPinch() throws Exception {
		FloorInfo act = open();
		tap(act, "珠江帝景");
		waitFor(() -> shown(act) instanceof FloorDetailFrag && text(act, R.id.text2).equals("珠江帝景"));
		click(act, R.id.img1);
		FloorImages images = next(act, FloorImages.class);
		ImageView img = (ImageView) ((ViewPager) images.findViewById(R.id.pager)).getChildAt(0);
		waitFor(() -> img.getDrawable() != null);
		// Matrix.getValues puts the x and y scale at indexes 0 and 4 and the x and y translation
		// at 2 and 5. The assertions read those entries.
		float[] at = values(img);
		long t = SystemClock.uptimeMillis();
		// One finger moving from (100, 100) to (130, 140) must shift the image by 30 and 40. Once
		// lifted, it must not count as the tap that closes the screen.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 140, 0));
		assertEquals(at[2] + 30, values(img)[2], 0.01);
		assertEquals(at[5] + 40, values(img)[5], 0.01);
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 130, 140, 0));
		assertFalse(images.isFinishing());

		t = SystemClock.uptimeMillis();
		// A first finger goes down, then a second as pointer index 1. The pair starts 100 apart
		// around (160, 200) and moves to 200 apart, so the scale doubles from its value before the
		// drag and stays equal in x and y.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 110, 200, 0));
		img.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		img.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, 200));
		assertEquals(values(img)[0], values(img)[4], 0.01);
		assertEquals(2f, values(img)[0] / at[0], 0.01);
	}

	private static float[] values(ImageView img) {
		float[] v = new float[9];
		img.getImageMatrix().getValues(v);
		return v;
	}

	/** Two fingers d apart around (160, 200). */
	private static MotionEvent two(long t, int action, float d) {
		// Pointer 0 keeps the default id 0 and pointer 1 gets id 1, so the two are told apart.
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// With d = 100 the fingers are at x 110 and 210; with d = 200 they are at x 60 and 260,
		// both at y 200.
		c[0].x = 160 - d / 2; c[1].x = 160 + d / 2; c[0].y = c[1].y = 200;
		// Down time and event time are both t. The trailing arguments give two pointers, no meta
		// or button state, precision 1, and device, edge flags, source and flags all 0.
		return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void tapImage(ImageView img) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, with no movement between them.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void webPageShowsItsTitleAndTheServedPage() throws Exception {
		FloorInfo act = open();
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		// The second banner leads to a different title and page than the first.
		pager.getChildAt(1).performClick();
		WebViewActivity web = next(act, WebViewActivity.class);
		assertEquals("春季家装节", ((TextView) web.findViewById(R.id.title)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.declare_webview)).getLastLoadedUrl();
		assertEquals(App.appendResUrl("html/act1.html"), url);
		// The URL is fetched over HTTP to check that the server serves the page the web view was
		// given.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertTrue(conn.getContentType().startsWith("text/html"));
		try (InputStream in = conn.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>春季家装节</title>"));
		}
		shot(web, "web");
		web.findViewById(R.id.backup).performClick();
		assertTrue(web.isFinishing());
	}
}
