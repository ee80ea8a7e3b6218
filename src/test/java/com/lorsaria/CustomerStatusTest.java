/*
 * Drives a shop's customer status screen: each test logs in with enter, opens ManageCustomerStatus
 * for a team id and waits until "意向客户" is listed. save() names a status on the add or edit screen,
 * and each result is checked both on screen and in the server's store. The first test then opens
 * the add-customer screen and reads the statuses its dialog offers.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.frag.managecustomer.McusAddCusStateDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * A shop's customer statuses, added and renamed, and offered when a customer is added.
 */
public class CustomerStatusTest extends AppTestCase {

	/**
	 * The splash from the last statuses() call; later steps start other screens from it and read
	 * what it started.
	 */
	private Start start;

	private ManageCustomerStatus statuses(String mobile, long teamId) throws Exception {
		start = enter(mobile);
		// enter leaves the home screen as the next started activity; it is taken off here so
		// next() builds the status screen instead.
		shadowOf(start).getNextStartedActivity();
		ManageCustomerStatus.start(start, -1, String.valueOf(teamId));
		ManageCustomerStatus act = next(start, ManageCustomerStatus.class);
		waitFor(() -> find(act.findViewById(R.id.layout1), "意向客户") != null);
		return act;
	}

	/** Types the name on the add or edit screen and confirms it. */
	private void save(ManageCustomerStatus act, String title, String name) {
		// Lets the transaction to the add or edit screen run, so the title checked next belongs to
		// that screen.
		idle(500);
		assertEquals(title, ((TextView) act.findViewById(R.id.title)).getText().toString());
		((EditText) act.findViewById(R.id.edit1)).setText(name);
		// The request is answered later, so callers wait for its effect on the list or for a
		// toast.
		act.findViewById(R.id.right).performClick();
	}

	/**
	 * Looks in the server's store rather than on screen, so a test sees what was really saved;
	 * null when no status has that name.
	 */
	private Store.Status status(String name) {
		return server.store().statuses.stream().filter(x -> x.name.equals(name)).findFirst().orElse(null);
	}

	@Test
	public void addAndRenameAShopStatusThenOfferItForANewCustomer() throws Exception {
		ManageCustomerStatus act = statuses("13800000001", 1);
		act.findViewById(R.id.btn1).performClick();
		save(act, "添加状态", "已量尺");
		waitFor(() -> find(act.findViewById(R.id.layout1), "已量尺") != null);
		assertTrue(ShadowToast.showedToast("添加成功"));
		// The new status is stored for team 1, the shop the screen was opened for.
		assertEquals(Long.valueOf(1), status("已量尺").teamId);

		// tap climbs from the text to its clickable parent or list row, which opens the edit
		// screen for that status.
		tap(act.findViewById(R.id.layout1), "回访中");
		save(act, "编辑状态", "二次回访");
		waitFor(() -> find(act.findViewById(R.id.layout1), "二次回访") != null);
		assertNull(find(act.findViewById(R.id.layout1), "回访中"));
		// The renamed status is expected to have id 6 in the store.
		assertEquals(6, status("二次回访").id);
		shot(act, "statuses");

		ManageCustomer.start(start, ManageCustomer.ManageCustomerFragType.AddCustomer, null);
		ManageCustomer add = next(start, ManageCustomer.class);
		// Waits until btn2 shows more than three characters before opening the status dialog.
		waitFor(() -> ((TextView) add.findViewById(R.id.btn2)).getText().length() > 3);
		add.findViewById(R.id.btn2).performClick();
		idle(100);
		McusAddCusStateDialog dialog = find(add, McusAddCusStateDialog.class);
		List<String> offered = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			offered.add(dialog.getItem(i));
		}
		assertTrue(offered.toString(), offered.contains("已量尺") && offered.contains("二次回访"));
	}

	@Test
	public void aShopListsItsOwnStatusesAndTheDefaults() throws Exception {
		// "回访中" is not listed for team 2, yet team 2 can add a status of that name.
		ManageCustomerStatus act = statuses("13800000001", 2);
		assertNull(find(act.findViewById(R.id.layout1), "回访中"));
		act.findViewById(R.id.btn1).performClick();
		save(act, "添加状态", "回访中");
		waitFor(() -> find(act.findViewById(R.id.layout1), "回访中") != null);
		assertEquals(Long.valueOf(2), server.store().statuses.get(server.store().statuses.size() - 1).teamId);
	}

	@Test
	public void refusedChangesKeepTheEditScreen() throws Exception {
		ManageCustomerStatus act = statuses("13800000001", 1);
		act.findViewById(R.id.btn1).performClick();
		// A name of a single space is refused on the screen, with an error on the name field.
		save(act, "添加状态", " ");
		assertEquals("请输入状态名称", String.valueOf(((EditText) act.findViewById(R.id.edit1)).getError()));

		// Leaves the add screen; the idle lets the pop finish before the list is tapped.
		act.getSupportFragmentManager().popBackStack();
		idle(500);
		tap(act.findViewById(R.id.layout1), "意向客户");
		save(act, "编辑状态", "初次到店");
		waitFor(() -> ShadowToast.showedToast("默认状态不能修改"));
		idle(500);
		// After the refusal the edit screen stays open and the stored name is unchanged.
		assertEquals("编辑状态", ((TextView) act.findViewById(R.id.title)).getText().toString());
		assertEquals("意向客户", server.store().statuses.get(0).name);

		// A second user of the same shop; statuses() calls enter again, so start is replaced.
		ManageCustomerStatus staff = statuses("13800000002", 1);
		staff.findViewById(R.id.btn1).performClick();
		save(staff, "添加状态", "已量尺");
		waitFor(() -> ShadowToast.showedToast("只有门店创建者或管理员可以操作"));
		assertNull(status("已量尺"));
	}
}
