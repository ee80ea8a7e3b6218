/*
 * Exercises the task screens of ManageTask under Robolectric against the stub server. The tests
 * also change server.store() by hand to set up a task state the screens must then reflect. Each
 * test signs in as the publisher (13800000001) or a staff member (13800000002), and reaches the
 * task list through tasks() or a task's detail through detail(). Actions on the detail move a
 * Store.TaskRel through new_task, underway, auditing, accept_award and accepted_award, or to
 * expired, and the assertions read that status straight from the store.
 */
package com.lorsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.ManageTask.ManageTaskFragType;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.ExpiredTime;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.managetask.MtAddTaskFrag;
import com.lorsaria.frag.managetask.MtScratchCardFrag;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * The task list, creating a task, and a task's detail with its actions by role.
 */
public class TaskTest extends AppTestCase {

	/**
	 * The queued start left by enter() is popped and thrown away first, so that next() picks up
	 * the ManageTask intent started after it rather than the earlier one.
	 */
	private ManageTask tasks(String mobile) throws Exception {
		Start start = enter(mobile);
		shadowOf(start).getNextStartedActivity();
		ManageTask.start(start, ManageTaskFragType.TaskList);
		return next(start, ManageTask.class);
	}

	/**
	 * Set by every detail() call and overwritten by the next one; detailOutlivesARotation needs
	 * the controller to recreate the activity.
	 */
	private ActivityController<ManageTask> host;

	/**
	 * Unlike tasks(), this builds ManageTask from the started intent itself and runs setup(), so
	 * the controller is kept in host; the relation id travels as a string.
	 */
	private ManageTask detail(String mobile, long relId) throws Exception {
		Start start = enter(mobile);
		shadowOf(start).getNextStartedActivity();
		ManageTask.start(start, ManageTaskFragType.TaskDetail, String.valueOf(relId));
		host = Robolectric.buildActivity(ManageTask.class, shadowOf(start).getNextStartedActivity()).setup();
		return host.get();
	}

	/**
	 * Returns the live store object, so assigning its status changes what the server answers next;
	 * it throws NoSuchElementException when no relation has the id.
	 */
	private Store.TaskRel rel(long id) {
		return server.store().taskRels.stream().filter(r -> r.id == id).findFirst().get();
	}

	/**
	 * Staff user: the first tab holds the in-progress task and btn2 switches to the finished tab,
	 * and each tab hides the other's tasks.
	 */
	@Test
	public void listShowsTasksInProgressAndFinishedAndRefreshes() throws Exception {
		ManageTask act = tasks("13800000002");
		View root = act.findViewById(R.id.container);
		waitFor(() -> find(root, "本周回访3位客户") != null);
		assertNotNull(find(root, "待审核"));
		assertNull(find(root, "整理样品间"));
		act.findViewById(R.id.btn2).performClick();
		waitFor(() -> find(root, "整理样品间") != null);
		assertNotNull(find(root, "已领奖"));
		assertNull(find(root, "本周回访3位客户"));
		shot(act, "task_list");

		act.findViewById(R.id.btn1).performClick();
		idle(100);
		// Relation 52 is changed behind the app's back, so 进行中 can only appear, and 新任务 vanish,
		// once the drag makes the list fetch again from the server.
		rel(52).status = "underway";
		View list = act.findViewById(R.id.list);
		drag(list, 100, 700);
		waitFor(() -> find(list, "进行中") != null && find(list, "新任务") == null);
	}

	/**
	 * User 13800000003 has no shop, so the list falls back to its empty view, whose button opens
	 * ManageShop.
	 */
	@Test
	public void listWithoutShopShowsTheEmptyView() throws Exception {
		ManageTask act = tasks("13800000003");
		View empty = act.findViewById(R.id.listemptyview);
		waitFor(() -> find(empty, "创建或加入门店就可以获得\n别人发给你任务哦～") != null);
		empty.findViewById(R.id.btn998).performClick();
		assertEquals(ManageShop.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The add button swaps the form into the container; idling 500 ms lets that transaction run
	 * before the lookup, and the cast fails if another fragment is still there.
	 */
	private MtAddTaskFrag addForm(ManageTask act) {
		act.findViewById(R.id.addnewtask_btn).performClick();
		idle(500);
		return (MtAddTaskFrag) act.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void createTaskWithDeadlineAndResponsible() throws Exception {
		ManageTask act = tasks("13800000001");
		View root = act.findViewById(R.id.container);
		waitFor(() -> find(root, "本周回访3位客户") != null);
		MtAddTaskFrag form = addForm(act);
		View v = form.getView();
		((EditText) v.findViewById(R.id.edit1)).setText("清点库存");
		((EditText) v.findViewById(R.id.edit2)).setText("盘点样品间所有样品");
		((EditText) v.findViewById(R.id.edit3)).setText("奖金100元");

		// The expected text is today plus two days at 18:30, so pick's arguments are read here as
		// a day offset, an hour and a minute.
		v.findViewById(R.id.expiredTime).performClick();
		idle(100);
		ExpiredTime dia = find(form.getChildFragmentManager(), ExpiredTime.class);
		pick(dia, 2, 18, 30);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		String deadline = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 18:30";
		assertEquals(deadline, ((TextView) v.findViewById(R.id.text2)).getText().toString());

		// The responsible-person picker is shown in the same container, which is why the name is
		// searched from the activity root and not from the form.
		v.findViewById(R.id.personInCharge).performClick();
		waitFor(() -> find(root, "李娜") != null);
		tap(root, "李娜");
		idle(100);
		act.findViewById(R.id.right).performClick();
		idle(500);
		// The form's view is fetched again after returning from the picker, and the name typed
		// earlier must still be in it.
		v = form.getView();
		assertEquals("李娜", ((TextView) v.findViewById(R.id.text4)).getText().toString());
		assertEquals("清点库存", ((TextView) v.findViewById(R.id.edit1)).getText().toString());
		shot(act, "add_task");

		// Publishing must reach the store: user 2 is the staff member chosen above (李娜), team 1 is
		// the publisher's, and a fresh relation starts as new_task.
		v.findViewById(R.id.btn1).performClick();
		waitFor(() -> find(act.findViewById(R.id.list), "清点库存") != null);
		assertEquals("任务已发布", ShadowToast.getTextOfLatestToast());
		Store.Task task = server.store().tasks.stream().filter(t -> t.name.equals("清点库存")).findFirst().get();
		assertEquals("盘点样品间所有样品", task.description);
		assertEquals("奖金100元", task.reward);
		assertEquals(deadline, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(task.deadline));
		Store.TaskRel r = server.store().taskRels.stream().filter(x -> x.taskId == task.id).findFirst().get();
		assertEquals(2, r.userId);
		assertEquals(1, r.teamId);
		assertEquals("new_task", r.status);
	}

	/**
	 * The checks run in order: an empty name gives a field error, a missing deadline an alert, and
	 * a missing responsible person another alert.
	 */
	@Test
	public void createTaskWithAMissingFieldShowsItsMessage() throws Exception {
		ManageTask act = tasks("13800000001");
		waitFor(() -> find(act.findViewById(R.id.container), "本周回访3位客户") != null);
		MtAddTaskFrag form = addForm(act);
		View v = form.getView();
		EditText name = (EditText) v.findViewById(R.id.edit1);
		v.findViewById(R.id.btn1).performClick();
		assertEquals("请输入任务名称", String.valueOf(name.getError()));

		name.setText("清点库存");
		v.findViewById(R.id.btn1).performClick();
		idle(100);
		assertEquals("请选择截止时间", alert(form.getChildFragmentManager(), SigleBtnAlert.class));

		v.findViewById(R.id.expiredTime).performClick();
		idle(100);
		// The deadline dialog is accepted as opened; the first alert is then dismissed, so the one
		// read after the third press is the new one.
		sure(form.getChildFragmentManager(), ExpiredTime.class);
		find(form.getChildFragmentManager(), SigleBtnAlert.class).dismiss();
		v.findViewById(R.id.btn1).performClick();
		idle(100);
		assertEquals("请指定至少一个责任人", alert(form.getChildFragmentManager(), SigleBtnAlert.class));
		// Three is the seeded task count, so none of the refused presses created a task.
		assertEquals(3, server.store().tasks.size());
	}

	/**
	 * Waits for a view showing the text and taps it; it serves both list rows and action buttons.
	 */
	private void act(ManageTask act, String button) {
		waitFor(() -> find(act.findViewById(R.id.container), button) != null);
		tap(act.findViewById(R.id.container), button);
	}

	/**
	 * Staff accepts relation 52 (underway) and completes it (auditing), the publisher passes it
	 * (accept_award), and the staff scratch card then takes it to accepted_award.
	 */
	@Test
	public void detailActionsByRoleUpToTheScratchCard() throws Exception {
		ManageTask staff = tasks("13800000002");
		act(staff, "本周回访3位客户");
		waitFor(() -> find(staff.findViewById(R.id.container), "接受任务") != null);
		assertEquals("任务：本周回访3位客户", ((TextView) staff.findViewById(R.id.edit1)).getText().toString());
		assertEquals("王强", ((TextView) staff.findViewById(R.id.text6)).getText().toString());
		act(staff, "接受任务");
		waitFor(() -> find(staff.findViewById(R.id.list), "进行中") != null);
		assertEquals("已接受任务", ShadowToast.getTextOfLatestToast());
		assertEquals("underway", rel(52).status);
		act(staff, "本周回访3位客户");
		act(staff, "完成任务");
		waitFor(() -> "auditing".equals(rel(52).status));

		ManageTask boss = detail("13800000001", 52);
		act(boss, "通过");
		waitFor(() -> "accept_award".equals(rel(52).status));

		ManageTask card = detail("13800000002", 52);
		View red = card.findViewById(R.id.layout4);
		// The red pack only becomes clickable once the detail has loaded the award, and text8 (the
		// prize text the publisher sees) must stay hidden from staff.
		waitFor(() -> red.hasOnClickListeners() && ((TextView) card.findViewById(R.id.text8)).getVisibility() != View.VISIBLE);
		red.performClick();
		idle(100);
		MtScratchCardFrag scratch = find(card.getSupportFragmentManager(), MtScratchCardFrag.class);
		View sv = scratch.getView().findViewById(R.id.scratchview);
		assertEquals("50元话费", ((TextView) scratch.getView().findViewById(R.id.text2)).getText().toString());
		// One down, ten moves and one up sweep the card diagonally; with a 500 px wide view the
		// moves land at x = 50, 100 … 500.
		long t = SystemClock.uptimeMillis();
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			sv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, sv.getWidth() * i / 10f, sv.getHeight() * i / 10f, 0));
		}
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, sv.getWidth() - 10, sv.getHeight() - 10, 0));
		shot(card, "scratch");
		waitFor(() -> "accepted_award".equals(rel(52).status));
	}

	/**
	 * Passes as long as recreating the detail and letting it settle throws nothing.
	 */
	@Test
	public void detailOutlivesARotation() throws Exception {
		detail("13800000002", 52);
		host.recreate();
		settle();
	}

	/**
	 * Cancelling the confirmation leaves the relation at new_task; only confirming expires it and
	 * closes the detail.
	 */
	@Test
	public void publisherRemovesANewTaskOnlyWhenConfirmed() throws Exception {
		ManageTask boss = detail("13800000001", 52);
		act(boss, "撤消任务");
		idle(100);
		Alert alert = find(boss.getSupportFragmentManager(), Alert.class);
		alert.getView().findViewById(R.id.cancel).performClick();
		idle(500);
		assertEquals("new_task", rel(52).status);
		act(boss, "撤消任务");
		idle(100);
		find(boss.getSupportFragmentManager(), Alert.class).getView().findViewById(R.id.sure).performClick();
		waitFor(boss::isFinishing);
		assertEquals("任务已撤消", ShadowToast.getTextOfLatestToast());
		assertEquals("expired", rel(52).status);
	}

	/**
	 * Relation 56 offers staff no action, and its red pack only explains that the award is not
	 * active yet.
	 */
	@Test
	public void noActionWhereTheRoleHasNoneAndTheRedPackWaitsForTheAward() throws Exception {
		ManageTask staff = detail("13800000002", 56);
		waitFor(() -> find(staff.findViewById(R.id.container), "任务：提交月度客户报表") != null);
		assertEquals(View.INVISIBLE, staff.findViewById(R.id.btn1).getVisibility());
		staff.findViewById(R.id.layout4).performClick();
		idle(100);
		assertEquals("红包未生效\n任务完成并通过审核后即可刮奖", alert(staff, SigleBtnAlert.class));

		// With relation 52 underway the publisher has no action either, yet sees the prize text.
		rel(52).status = "underway";
		ManageTask boss = detail("13800000001", 52);
		waitFor(() -> find(boss.findViewById(R.id.container), "任务：本周回访3位客户") != null);
		assertEquals(View.INVISIBLE, boss.findViewById(R.id.btn1).getVisibility());
		assertEquals("50元话费", ((TextView) boss.findViewById(R.id.text8)).getText().toString());
	}

	/**
	 * The store expires the relation after the accept button is shown, so the press is stale; the
	 * server refuses it, the detail closes with the server's message and the status stays expired.
	 */
	@Test
	public void aStaleActionShowsTheServersRefusal() throws Exception {
		ManageTask staff = detail("13800000002", 52);
		waitFor(() -> find(staff.findViewById(R.id.container), "接受任务") != null);
		rel(52).status = "expired";
		act(staff, "接受任务");
		waitFor(staff::isFinishing);
		assertEquals("当前任务状态不能进行该操作", ShadowToast.getTextOfLatestToast());
		assertEquals("expired", rel(52).status);
	}
}
