/*
 * Exercises the customer screens hosted by ManageCustomer against the stub server's Store: the
 * list with its filters, search and sort, the trends feed, adding and editing with photos, the
 * detail tabs, status changes, extra properties and deletion. open logs in, gets the launch intent
 * from ManageCustomer.start and builds the host from it. It keeps the controller in host so photo
 * can drive the lifecycle around an activity result. Tests reach fragments with find, tap views by
 * id, wait on text or row counts, then check both the screen and the Store. Expected names and
 * counts assume the store's seeded customers, shops and dynamics.
 */
package com.lorsaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.dia.Alert;
import com.lorsaria.dia.ChoiceDia;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.frag.managecustomer.McusAddCusStateDialog;
import com.lorsaria.frag.managecustomer.McusAddInfoFrag;
import com.lorsaria.frag.managecustomer.McusAddPropertyDialog;
import com.lorsaria.frag.managecustomer.McusEditInfoFrag;
import com.lorsaria.frag.managecustomer.McusInfoFrag;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item1;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item2;
import com.view.addable.AddableBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * Customers — list, trends, add, detail, status, other properties, edit, delete.
 */
public class CustomerTest extends AppTestCase {

	/**
	 * Controller of the activity built by the latest open call. photo and the detail test pause
	 * and resume it, so it must be set before either runs.
	 */
	private ActivityController<ManageCustomer> host;

	private ManageCustomer open(ManageCustomer.ManageCustomerFragType type, String data) throws Exception {
		// Opens as 13800000001, the user whose shops and customers most tests expect.
		return open("13800000001", type, data);
	}

	private ManageCustomer open(String mobile, ManageCustomer.ManageCustomerFragType type, String data) throws Exception {
		// Logs in before the host is created, so its first requests already carry a session.
		login(mobile, "123456");
		// ManageCustomer.start needs an activity to start from. The intent it launches is taken
		// back from that bare activity's shadow, so the host gets exactly the extras the app
		// builds.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ManageCustomer.start(home, type, data);
		host = Robolectric.buildActivity(ManageCustomer.class, shadowOf(home).getNextStartedActivity()).setup();
		return host.get();
	}

	private static File picture() throws Exception {
		// nanoTime in the name keeps each picture's file distinct, so repeated calls in one test
		// do not overwrite one another.
		File file = new File(App.getSaveFilePath(), "gallery" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 60 by 40 bitmap encoded as JPEG at quality 90 gives a small, valid image to
			// upload.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Adds a photo through the add bar: with no picture the camera, which writes to the file the
	 * app names, else the gallery, which hands back the picture's uri; the host's screen covers the
	 * app meanwhile.
	 */
	private void photo(Fragment frag, File picked) throws Exception {
		((AddableBar) frag.getView().findViewById(R.id.addablebar1)).getAddView().performClick();
		// The add button opens a popup window: btn1 there asks for the camera, btn2 for the
		// gallery.
		View window = shadowOf(App.app()).getLatestPopupWindow().getContentView();
		window.findViewById(picked == null ? R.id.btn1 : R.id.btn2).performClick();
		// Takes the startActivityForResult request the popup made, so its intent and extras can be
		// answered.
		ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
		if (picked == null) {
			// A camera result carries no data, so the test itself writes a picture at the
			// EXTRA_OUTPUT path the app chose.
			picture().renameTo(new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		}
		// Pausing, stopping and restarting mimics the camera or gallery covering the host. The
		// result is then delivered before the host resumes, as on a device.
		host.pause().stop().restart();
		// A gallery result carries the picked file's uri as its data; a camera result carries
		// none.
		shadowOf(host.get()).receiveResult(started.intent, Activity.RESULT_OK, picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
		host.resume();
		idle(100);
	}

	private void choose(Fragment owner, Class<? extends DialogFragment> type, int value) {
		// Gives the dialog time to be shown in the owner's child fragment manager, then picks the
		// option at the given index.
		idle(100);
		pick(find(owner.getChildFragmentManager(), type), value);
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter. Only the
		// wrapped data rows are read, in display order.
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) names.add(((Customer) adapter.getItem(i)).name);
		return names;
	}

	@Test
	public void listFiltersSearchesSortsAndOpensDetail() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerMain, null);
		// btn2 of CustomerMainV2 switches to the customer list tab.
		find(act, CustomerMainV2.class).getView().findViewById(R.id.btn2).performClick();
		idle(100);
		CustomerMainV2Item2 frag = find(act, CustomerMainV2Item2.class);
		View view = frag.getView();
		ListView lv = (ListView) view.findViewById(R.id.list);
		// Waits for all five seeded customers and for the team list that the shop filter offers.
		waitFor(() -> count(lv) == 5 && App.getTeams() != null);
		assertEquals(List.of("陈静", "黄磊", "刘芳", "欧阳娜", "张伟"), names(lv));

		view.findViewById(R.id.btn1).performClick();
		// Shop option 2 leaves one customer; option 0 below clears the shop filter again before
		// the status filter is tried.
		choose(frag, ChoiceDia.class, 2);
		assertEquals("南海体验店", ((TextView) view.findViewById(R.id.btn1)).getText().toString());
		assertEquals(List.of("黄磊"), names(lv));
		view.findViewById(R.id.btn1).performClick();
		choose(frag, ChoiceDia.class, 0);
		view.findViewById(R.id.btn2).performClick();
		// Status option 1 leaves two customers, and its label replaces the button text.
		choose(frag, ChoiceDia.class, 1);
		assertEquals("意向客户", ((TextView) view.findViewById(R.id.btn2)).getText().toString());
		assertEquals(List.of("黄磊", "刘芳"), names(lv));
		// the default order keeps the chosen status
		view.findViewById(R.id.btn3).performClick();
		choose(frag, ChoiceDia.class, 0);
		assertEquals(List.of("黄磊", "刘芳"), names(lv));

		EditText search = (EditText) view.findViewById(R.id.search);
		// The list filters on each text change, with no button; part of a name is enough to match.
		search.setText("欧阳");
		assertEquals(List.of("欧阳娜"), names(lv));
		search.setText("王");
		// texts joins the empty view's text pieces with |, which is removed before comparing.
		assertEquals("无结果", texts(view.findViewById(R.id.listemptyview)).replace("|", ""));
		// btn4 clears the search and brings all five rows back.
		view.findViewById(R.id.btn4).performClick();
		assertEquals(5, count(lv));

		view.findViewById(R.id.btn3).performClick();
		// Sort option 3 puts 张伟, 陈静 and 欧阳娜 first, in that order.
		choose(frag, ChoiceDia.class, 3);
		assertEquals(List.of("张伟", "陈静", "欧阳娜"), names(lv).subList(0, 3));
		shot(act, "sorted");
		// a letter of the index brings back the groups and scrolls to its own
		ListView letters = (ListView) view.findViewById(R.id.list1);
		// The index entry at position 4 is clicked by position. Afterwards the sort label is back
		// to its first option, 陈静 leads, and 张伟 is still listed.
		letters.performItemClick(letters.getChildAt(4), 4, 4);
		idle(100);
		assertEquals("智能排序", ((TextView) view.findViewById(R.id.btn3)).getText().toString());
		assertEquals("陈静", names(lv).get(0));
		assertNotNull(row(lv, "张伟"));

		// another user's new customer shows after a pull
		Store.Customer c = new Store.Customer();
		c.id = 99; c.teamId = 1; c.creatorId = 2; c.name = "Amy"; c.mobile = "13900000099"; c.statusId = 1;
		server.store().customers.add(c);
		// The list must be at its top for the downward drag to count as a pull to refresh.
		lv.setSelection(0);
		drag(lv, 100, 500);
		// The new customer from the store is expected first once the refresh is done.
		waitFor(() -> names(lv).get(0).equals("Amy"));

		// Opening a row shows McusInfoFrag, which loads the customer's details asynchronously.
		row(lv, "刘芳").performClick();
		idle(100);
		McusInfoFrag info = find(act, McusInfoFrag.class);
		waitFor(() -> texts(info.getView()).contains("13900000012"));
		shot(act, "customer_from_list");
	}

	@Test
	public void addWithPhotosOpensDetailAndShowsInListAndTrends() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerMain, null);
		// The right button of the main screen opens the add form.
		find(act, CustomerMainV2.class).getView().findViewById(R.id.right).performClick();
		idle(100);
		McusAddInfoFrag add = find(act, McusAddInfoFrag.class);
		View v = add.getView();
		// The form is ready once its default status label has loaded; the default shop is checked
		// after that.
		waitFor(() -> text(v, R.id.btn2).equals("客户状态：意向客户"));
		assertEquals("所属门店：天河旗舰店", text(v, R.id.btn1));
		((EditText) v.findViewById(R.id.edit1)).setText("孙丽");
		((EditText) v.findViewById(R.id.edit2)).setText("13900000077");
		((EditText) v.findViewById(R.id.edit3)).setText("佛山市禅城区");
		((EditText) v.findViewById(R.id.edit4)).setText("衣柜");
		((EditText) v.findViewById(R.id.edit5)).setText("周末有空");
		v.findViewById(R.id.btn1).performClick();
		// Shop option 1 is chosen, so the shop label later reads 南海体验店.
		choose(add, ChoiceDia.class, 1);
		v.findViewById(R.id.btn2).performClick();
		idle(100);
		McusAddCusStateDialog state = find(add.getChildFragmentManager(), McusAddCusStateDialog.class);
		((EditText) state.getView().findViewById(R.id.edit1)).setText("约了量房");
		choose(add, McusAddCusStateDialog.class, 1);
		// Adds one camera photo and one gallery photo, so the customer ends with two product
		// images.
		photo(add, null);
		photo(add, picture());
		assertEquals("所属门店：南海体验店", text(v, R.id.btn1));
		assertEquals("客户状态：已量房", text(v, R.id.btn2));
		shot(act, "add");

		// a second tap while the photos upload creates nothing more
		v.findViewById(R.id.right).performClick();
		v.findViewById(R.id.right).performClick();
		// Waits for the detail screen to show the new customer's mobile.
		waitFor(() -> find(act, McusInfoFrag.class) != null && texts(find(act, McusInfoFrag.class).getView()).contains("13900000077"));
		idle(500);
		assertNull(find(act, Alert.class));
		// The new customer is the last in the store list; its team, status and product match what
		// the form chose.
		Store.Customer c = server.store().customers.get(server.store().customers.size() - 1);
		assertEquals("孙丽", c.name);
		assertEquals(2, c.teamId);
		assertEquals(2, c.statusId);
		assertEquals("衣柜", c.productName);
		assertEquals(2, c.products.size());
		// Product entries are keys into the store's uploaded files.
		assertTrue(server.store().files.containsKey(c.products.get(0)));
		// The status remark lands in records, and the fifth field's text lands in properties.
		assertTrue(server.store().records.stream().anyMatch(r -> r.customerId == c.id && "约了量房".equals(r.remark)));
		assertTrue(server.store().properties.stream().anyMatch(p -> p.customerId == c.id && "周末有空".equals(p.name)));
		shot(act, "customer_added");

		// Back returns to the main screen's trends tab, which must list the new customer; the list
		// tab must list it too.
		act.onBackPressed();
		idle(100);
		CustomerMainV2Item1 trends = find(act, CustomerMainV2Item1.class);
		waitFor(() -> texts(trends.getView()).contains("孙丽"));
		find(act, CustomerMainV2.class).getView().findViewById(R.id.btn2).performClick();
		idle(100);
		ListView lv = (ListView) find(act, CustomerMainV2Item2.class).getView().findViewById(R.id.list);
		waitFor(() -> names(lv).contains("孙丽"));
	}

	@Test
	public void detailShowsInfoHistoryPropertiesAndContacts() throws Exception {
		// CustomerInfo opens the detail directly, with the customer id passed as a string.
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerInfo, "11");
		View v = find(act, McusInfoFrag.class).getView();
		waitFor(() -> text(v, R.id.text1).equals("13900000011"));
		assertEquals("张伟", text(v, R.id.title));
		// Address, shop and product lines are joined into one string, so one assertion reports all
		// three.
		assertEquals("广州市天河区天河路100号|天河旗舰店|意向产品：全屋定制", text(v, R.id.text2) + "|" + text(v, R.id.text3) + "|" + text(v, R.id.text4));
		shot(act, "customer_detail");
		v.findViewById(R.id.btn1).performClick();
		// The SMS and call buttons each start an intent with the customer's mobile as smsto: or
		// tel: data.
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " smsto:13900000011", sms.getAction() + " " + sms.getDataString());
		v.findViewById(R.id.btn2).performClick();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000011", call.getAction() + " " + call.getDataString());
		((GridView) v.findViewById(R.id.gridview)).getChildAt(0).performClick();
		FloorImages images = next(act, FloorImages.class);
		assertEquals(1, ((ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount());

		// checkbox2 shows the status history, newest record first; checkbox3 shows the properties,
		// each with its shop.
		v.findViewById(R.id.checkbox2).performClick();
		assertTrue(texts(v).contains("当前状态：已签单|") && texts(v).indexOf("签单完成") < texts(v).indexOf("初次到店"));
		v.findViewById(R.id.checkbox3).performClick();
		waitFor(() -> texts(v).contains("喜欢北欧风格|天河旗舰店"));
		shot(act, "properties");
		// the tabs open again after the screen has been paused
		host.pause().resume();
		v.findViewById(R.id.checkbox2).performClick();
		assertTrue(texts(v).contains("当前状态：已签单|"));
	}

	@Test
	public void statusChangeWithRemarkShowsInHistory() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerInfo, "12");
		McusInfoFrag info = find(act, McusInfoFrag.class);
		View v = info.getView();
		waitFor(() -> text(v, R.id.text1).equals("13900000012"));
		// option2 on the status tab opens the status dialog in info's child fragment manager.
		v.findViewById(R.id.checkbox2).performClick();
		v.findViewById(R.id.option2).performClick();
		waitFor(() -> find(info.getChildFragmentManager(), McusAddCusStateDialog.class) != null);
		McusAddCusStateDialog state = find(info.getChildFragmentManager(), McusAddCusStateDialog.class);
		((EditText) state.getView().findViewById(R.id.edit1)).setText("周六上门量房");
		// Status option 1 is stored as status id 2, as the Store check below shows.
		choose(info, McusAddCusStateDialog.class, 1);
		waitFor(() -> texts(v).contains("当前状态：已量房|"));
		// The new record with its remark is listed above the older one.
		assertTrue(texts(v).indexOf("周六上门量房") < texts(v).indexOf("电话咨询"));
		assertEquals(2, server.store().customer(12).statusId);
		assertEquals("状态已更新", ShadowToast.getTextOfLatestToast());
		shot(act, "status");
	}

	@Test
	public void otherPropertyIsAddedAndListed() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerInfo, "12");
		McusInfoFrag info = find(act, McusInfoFrag.class);
		View v = info.getView();
		waitFor(() -> text(v, R.id.text1).equals("13900000012"));
		settle();
		// The other-properties tab starts empty for this customer and shows the placeholder text.
		v.findViewById(R.id.checkbox3).performClick();
		assertTrue(texts(v).contains("暂无备注信息"));
		v.findViewById(R.id.option2).performClick();
		idle(100);
		McusAddPropertyDialog dia = find(info.getChildFragmentManager(), McusAddPropertyDialog.class);
		// Confirming with an empty field is refused by toast, and the dialog stays open.
		dia.getView().findViewById(R.id.sure).performClick();
		assertEquals("请输入属性信息", ShadowToast.getTextOfLatestToast());
		((EditText) dia.getView().findViewById(R.id.msg)).setText("预算十万");
		dia.getView().findViewById(R.id.sure).performClick();
		waitFor(() -> texts(v).contains("预算十万|天河旗舰店"));
		// A valid entry closes the dialog and replaces the placeholder with the new row.
		assertNull(find(info.getChildFragmentManager(), McusAddPropertyDialog.class));
		assertFalse(texts(v).contains("暂无备注信息"));
		// The typed text is stored as the property's name, with 其他 as its content.
		assertTrue(server.store().properties.stream().anyMatch(p -> p.customerId == 12 && p.name.equals("预算十万") && p.content.equals("其他")));
		shot(act, "property");
	}

	@Test
	public void editWithPhotoShowsInDetail() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerInfo, "11");
		View v = find(act, McusInfoFrag.class).getView();
		waitFor(() -> text(v, R.id.text1).equals("13900000011"));
		// option2 on the detail screen opens the edit form, which loads the customer's fields
		// asynchronously.
		v.findViewById(R.id.option2).performClick();
		idle(100);
		McusEditInfoFrag edit = find(act, McusEditInfoFrag.class);
		View e = edit.getView();
		waitFor(() -> text(e, R.id.edit1).equals("张伟"));
		assertEquals("13900000011|全屋定制|所属门店：天河旗舰店", text(e, R.id.edit2) + "|" + text(e, R.id.edit4) + "|" + text(e, R.id.btn1));
		((EditText) e.findViewById(R.id.edit1)).setText("张伟强");
		((EditText) e.findViewById(R.id.edit3)).setText("");
		// The gallery photo is appended, so products has two entries and the first is still the
		// seeded cover.
		photo(edit, picture());
		shot(act, "edit");
		e.findViewById(R.id.sure).performClick();
		waitFor(() -> find(act, McusInfoFrag.class) != null && text(find(act, McusInfoFrag.class).getView(), R.id.title).equals("张伟强"));
		Store.Customer c = server.store().customer(11);
		assertEquals("张伟强", c.name);
		assertNull(c.address);
		assertEquals(2, c.products.size());
		assertEquals("img/cover1.png", c.products.get(0));
		shot(act, "customer_edited");
	}

	@Test
	public void deleteFromDetailAndFromEdit() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerInfo, "11");
		View v = find(act, McusInfoFrag.class).getView();
		waitFor(() -> text(v, R.id.text1).equals("13900000011"));
		// option on the detail screen asks for confirmation, naming the customer, before deleting.
		v.findViewById(R.id.option).performClick();
		idle(100);
		Alert alert = find(act, Alert.class);
		assertEquals("您确定要删除张伟吗？", text(alert.getView(), R.id.msg));
		alert.getView().findViewById(R.id.sure).performClick();
		// After deletion the host returns to the main screen's trends tab, where 6 rows are
		// expected.
		waitFor(() -> find(act, CustomerMainV2Item1.class) != null);
		assertNull(server.store().customer(11));
		ListView trends = (ListView) find(act, CustomerMainV2Item1.class).getView().findViewById(R.id.list);
		waitFor(() -> count(trends) == 6);

		find(act, CustomerMainV2.class).getView().findViewById(R.id.btn2).performClick();
		idle(100);
		ListView lv = (ListView) find(act, CustomerMainV2Item2.class).getView().findViewById(R.id.list);
		// The list shows the four remaining customers.
		waitFor(() -> count(lv) == 4);
		row(lv, "刘芳").performClick();
		idle(100);
		View d = find(act, McusInfoFrag.class).getView();
		waitFor(() -> text(d, R.id.text1).equals("13900000012"));
		d.findViewById(R.id.option2).performClick();
		idle(100);
		View e = find(act, McusEditInfoFrag.class).getView();
		waitFor(() -> text(e, R.id.edit1).equals("刘芳"));
		// Deleting from the edit form, once confirmed, returns to the list, which drops to three
		// rows.
		e.findViewById(R.id.delete).performClick();
		idle(100);
		find(act, Alert.class).getView().findViewById(R.id.sure).performClick();
		waitFor(() -> find(act, CustomerMainV2Item2.class) != null && count((ListView) find(act, CustomerMainV2Item2.class).getView().findViewById(R.id.list)) == 3);
		assertNull(server.store().customer(12));
		assertFalse(names((ListView) find(act, CustomerMainV2Item2.class).getView().findViewById(R.id.list)).contains("刘芳"));
		shot(act, "deleted");
	}

	@Test
	public void addRefusesEmptyOrMalformedFields() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.AddCustomer, null);
		View v = find(act, McusAddInfoFrag.class).getView();
		waitFor(() -> text(v, R.id.btn2).equals("客户状态：意向客户"));
		EditText name = (EditText) v.findViewById(R.id.edit1), mobile = (EditText) v.findViewById(R.id.edit2);
		// Each tap stops at the first invalid field: an empty name, then an empty mobile, then a
		// mobile that is too short.
		v.findViewById(R.id.right).performClick();
		assertEquals("请输入姓名", String.valueOf(name.getError()));
		name.setText("孙丽");
		v.findViewById(R.id.right).performClick();
		assertEquals("请输入手机号", String.valueOf(mobile.getError()));
		mobile.setText("1390000");
		v.findViewById(R.id.right).performClick();
		assertEquals("手机号格式不正确", String.valueOf(mobile.getError()));
		// After a short wait the store still holds its five seeded customers, so no refused tap
		// created one.
		idle(200);
		assertEquals(5, server.store().customers.size());
	}

	@Test
	public void duplicateMobileOpensTheExistingCustomerForItsStatus() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.AddCustomer, null);
		View v = find(act, McusAddInfoFrag.class).getView();
		waitFor(() -> text(v, R.id.btn2).equals("客户状态：意向客户"));
		((EditText) v.findViewById(R.id.edit1)).setText("陈女士");
		((EditText) v.findViewById(R.id.edit2)).setText("13900000013");
		// 13900000013 is seeded customer 陈静's mobile. The alert names her, and confirming opens
		// her detail with the status dialog already shown.
		v.findViewById(R.id.right).performClick();
		waitFor(() -> find(act, Alert.class) != null);
		Alert alert = find(act, Alert.class);
		assertEquals("该手机号码的客户已存在：陈静", text(alert.getView(), R.id.msg));
		alert.getView().findViewById(R.id.sure).performClick();
		waitFor(() -> find(act, McusAddCusStateDialog.class) != null && "陈静".equals(text(find(act, McusInfoFrag.class).getView(), R.id.title)));
		McusInfoFrag info = find(act, McusInfoFrag.class);
		McusAddCusStateDialog state = find(info.getChildFragmentManager(), McusAddCusStateDialog.class);
		((EditText) state.getView().findViewById(R.id.edit1)).setText("再次到店");
		// Status option 3 is stored as status id 4.
		choose(info, McusAddCusStateDialog.class, 3);
		waitFor(() -> texts(info.getView()).contains("当前状态：已签单|"));
		assertEquals(4, server.store().customer(13).statusId);
		assertTrue(server.store().records.stream().anyMatch(r -> r.customerId == 13 && "再次到店".equals(r.remark)));
		// Still five customers: the duplicate mobile created no new one.
		assertEquals(5, server.store().customers.size());
		shot(act, "duplicate");
	}

	@Test
	public void picturePickedAgainIsSentAgain() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerInfo, "12");
		// The same file is picked in both rounds, and each save must upload it again, so products
		// grows to one, then two.
		File picked = picture();
		for (int i = 1; i <= 2; i++) {
			View v = find(act, McusInfoFrag.class).getView();
			// Copies the loop counter into effectively final locals so the lambdas can use it.
			int shown = i - 1;
			waitFor(() -> text(v, R.id.text1).equals("13900000012") && ((GridView) v.findViewById(R.id.gridview)).getAdapter().getCount() == shown);
			v.findViewById(R.id.option2).performClick();
			idle(100);
			McusEditInfoFrag edit = find(act, McusEditInfoFrag.class);
			waitFor(() -> text(edit.getView(), R.id.edit1).equals("刘芳"));
			photo(edit, picked);
			edit.getView().findViewById(R.id.sure).performClick();
			int count = i;
			// Waits for the store count and for the edit form to close, so the next round looks up
			// a fresh detail view.
			waitFor(() -> server.store().customer(12).products.size() == count && find(act, McusEditInfoFrag.class) == null);
		}
	}

	@Test
	public void withoutShopTheTrendsOfferToCreateOne() throws Exception {
		// 13800000003 has no shop, so the trends tab shows a prompt to create or join one.
		ManageCustomer act = open("13800000003", ManageCustomer.ManageCustomerFragType.CustomerMain, null);
		View v = find(act, CustomerMainV2Item1.class).getView();
		waitFor(() -> texts(v).contains("创建或加入门店才能"));
		v.findViewById(R.id.btn998).performClick();
		Intent shop = shadowOf(act).getNextStartedActivity();
		assertEquals(ManageShop.class.getName(), shop.getComponent().getClassName());
		// The extra's key is not fixed here; any extra holding CreateShop passes.
		assertTrue(shop.getExtras().keySet().stream().anyMatch(k -> shop.getExtras().get(k) == ManageShop.ManageShopFragType.CreateShop));
		shot(act, "noshop");
	}

	@Test
	public void trendsEmptiedOnTheServerLeaveNoRowsAfterAPull() throws Exception {
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerMain, null);
		ListView lv = (ListView) find(act, CustomerMainV2Item1.class).getView().findViewById(R.id.list);
		waitFor(() -> count(lv) > 0);
		// Emptying the server's dynamics must empty the list after a pull rather than keep the old
		// rows.
		server.store().dynamics.clear();
		drag(lv, 100, 500);
		waitFor(() -> count(lv) == 0);
	}

	@Test
	public void trendsPageAndOpenDetail() throws Exception {
		// Adds twelve dynamics for customer 12 on top of the seeded ones, so they span more than
		// one page.
		for (int i = 0; i < 12; i++) {
			Store.Dynamic d = new Store.Dynamic();
			d.id = 100 + i; d.customerId = 12; d.teamId = 1; d.userId = 2; d.statusId = 1; d.type = "update";
			d.createDate = System.currentTimeMillis();
			server.store().dynamics.add(d);
		}
		ManageCustomer act = open(ManageCustomer.ManageCustomerFragType.CustomerMain, null);
		CustomerMainV2Item1 trends = find(act, CustomerMainV2Item1.class);
		ListView lv = (ListView) trends.getView().findViewById(R.id.list);
		// The first page shows 15 rows.
		waitFor(() -> count(lv) == 15);
		// scrolled to the end, the list is pulled up past its footer
		lv.setSelection(lv.getCount() - 1);
		idle(100);
		drag(lv, 300, 100);
		drag(lv, 300, 100);
		// Pulling past the footer loads the next page, bringing the count to 20.
		waitFor(() -> count(lv) == 20);
		shot(act, "trends");
		lv.setSelection(0);
		idle(100);
		// Tapping a trend row for 刘芳 opens her detail, whose history includes 电话咨询.
		row(lv, "刘芳").performClick();
		waitFor(() -> find(act, McusInfoFrag.class) != null && texts(find(act, McusInfoFrag.class).getView()).contains("电话咨询"));
		shot(act, "customer_from_trends");
	}
}
