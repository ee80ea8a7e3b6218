/*
 * Hosts the task-management screens in one container activity: the task list, the add-task form, a
 * team-member picker for choosing responsible people, and a task detail view. Callers launch it
 * with start, passing a ManageTaskFragType whose int value travels in the intent, and onCreate
 * turns that value back into the first fragment to show. Later screens are pushed through
 * App.attach2Backstack and removed with App.popBackStack from the callback object each fragment
 * receives, so control flows from fragment to callback to this activity. The addTask field links
 * the add form and the picker: picked members go back to the add form that was created last.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.frag.app.TeamMemberChoiceFrag;
import com.lorsaria.frag.managetask.MtAddTaskFrag;
import com.lorsaria.frag.managetask.MtMainFrag;
import com.lorsaria.frag.managetask.MtTaskDetailFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managetask.NetTaskList;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;

import java.util.ArrayList;

public class ManageTask extends BaseActivity {
	public static final  String TAG = ManageTask.class.getSimpleName();
	
	/**
	 * Intent extra keys: the fragment type travels as the enum's int value, and the task pack id
	 * travels as a string.
	 */
	private static final String FRAGTYPE_KEY = "ft_key";
	public static final String INTENT_DATA = "id_key";
	
	private MtMainFrag mtMain;
	private MtAddTaskFrag addTask;
	private TeamMemberChoiceFrag choiceResponsibleFrag;
	private MtTaskDetailFrag taskDetail;
	
	public enum ManageTaskFragType {
		TaskList(1), AddTask(2), TaskDetail(3);

		private int value;

		private ManageTaskFragType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Maps an int back to a type and falls back to TaskList for anything unmatched: find(3)
		 * gives TaskDetail, find(2) gives AddTask, and find(0) or find(9) gives TaskList.
		 */
		public static ManageTaskFragType find(int value) {
			ManageTaskFragType result = TaskList;
			if (value == TaskDetail.value()) {
				result = TaskDetail;
			} else if (value == AddTask.value()) {
				result = AddTask;
			}
			return result;
		}
	}

	public static void start(Activity act, ManageTaskFragType fragType) {
		Intent intent = new Intent(act, ManageTask.class);
		intent.putExtra(FRAGTYPE_KEY, fragType.value());
		act.startActivity(intent);
	}

	/**
	 * Used for TaskDetail; the id is sent as a string and parsed back to a long in onCreate.
	 */
	public static void start(Activity act, ManageTaskFragType fragType, String taskpaskId) {
		Intent intent = new Intent(act, ManageTask.class);
		intent.putExtra(FRAGTYPE_KEY, fragType.value());
		intent.putExtra(INTENT_DATA, taskpaskId);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.a_container);
		
		Intent intent = getIntent();
		// With no intent the value stays 0, which find maps to TaskList.
		int fragTypeValue = 0;
		if (intent != null) {
			fragTypeValue = intent.getIntExtra(FRAGTYPE_KEY, ManageTaskFragType.TaskList.value());
		}
		
		ManageTaskFragType fragType = ManageTaskFragType.find(fragTypeValue);
		
	    switch (fragType) {  
	        case TaskList:  
	        	attachTaskListFirst();
	            break;  
	        case AddTask:  
	        	attachAddTaskFirst();
	            break;
	        case TaskDetail: {
	        	String extradata = intent.getStringExtra(INTENT_DATA);
	        	Long taskPackId = 0L;
	        	// A missing or non-numeric id leaves taskPackId at 0, and the detail screen still
	        	// opens; when started this way the status argument is always null.
	        	try {
	        		taskPackId = Long.parseLong(extradata);
	        	} catch (NumberFormatException e) {
	        		e.printStackTrace();
	        	}
	        	attachTaskDetailFirst(taskPackId, null);
	        }  
	            break;  
            default:  
	            break;  
        }  
    }
	
	/**
	 * Callbacks from the add-task form: choosing responsible people opens the picker, and both
	 * leaving and finishing the form pop it off the back stack.
	 */
	protected MtAddTaskFrag.MtAddTaskCallBack addTaskCallBack = new MtAddTaskFrag.MtAddTaskCallBack() {
		
		@Override
		public void setResponsible(ArrayList<Member> checkMembers) {
			attachTeamMemberList();
		}
		
		@Override
		public void backup() {
			App.popBackStack(ManageTask.this, fm);
		}
		
		@Override
		public void added() {
			App.popBackStack(ManageTask.this, fm);
		}
	};
	
	/**
	 * The ...First variants show the opening screen with FragUtils.attach, while the plain
	 * variants push onto the back stack with App.attach2Backstack so popBackStack can return to
	 * the earlier screen.
	 */
	protected void attachAddTaskFirst() {
		addTask = MtAddTaskFrag.newInstance(addTaskCallBack);
		FragUtils.attach(fm, addTask, R.id.container, TAG);
	}
	
	protected void attachAddTask() {
		addTask = MtAddTaskFrag.newInstance(addTaskCallBack);
		App.attach2Backstack(fm, addTask, R.id.container, TAG);
	}
	
	protected TeamMemberChoiceFrag.TeamMemberChoiceCallBack teamMemberChoiceCallBack = new TeamMemberChoiceFrag.TeamMemberChoiceCallBack() {
		
		@Override
		public void backup() {
			App.popBackStack(ManageTask.this, fm);
		}

		@Override
		public void add2shop(TeamMemberChoiceFrag frag) {
			// The fragment, not the activity, is passed as the host so the result for
			// RequestAdd2TeamCode is delivered to the picker.
			ManageShop.startForResult(frag, ManageShop.ManageShopFragType.Add2Shop, TeamMemberChoiceFrag.RequestAdd2TeamCode);
		}

		@Override
		public void checkMember(TeamMemberChoiceFrag frag,
				boolean isMultiChoice, ArrayList<Member> members) {
			// Pops the picker first so the add form shows again, then hands it the chosen members;
			// if no add form was created the selection is dropped.
			App.popBackStack(ManageTask.this, fm);
			if (addTask != null) {
				addTask.setReponsible(members);
			}
		}
	};
	
	/**
	 * A fresh picker is built on each call, set to multi-choice and with setIsLocation turned off.
	 */
	protected void attachTeamMemberList() {
		choiceResponsibleFrag = new TeamMemberChoiceFrag();
		choiceResponsibleFrag.setCallBack(teamMemberChoiceCallBack);
		choiceResponsibleFrag.setIsLocation(false, null);
		choiceResponsibleFrag.setIsMultiChoice(true);
		App.attach2Backstack(fm, choiceResponsibleFrag, R.id.container, TAG);
	}
	
	protected MtTaskDetailFrag.MtTaskDetailCallBack taskDetailCallBack = new MtTaskDetailFrag.MtTaskDetailCallBack() {

		@Override
		public void backup() {
			App.popBackStack(ManageTask.this, fm);
		}

		@Override
		public void optioned() {
			App.popBackStack(ManageTask.this, fm);
		}
	};
	
	protected void attachTaskDetailFirst(long taskpaskId, String taskpackStatus) {
		taskDetail = MtTaskDetailFrag.newInstance(taskDetailCallBack, taskpaskId, taskpackStatus);
		FragUtils.attach(fm, taskDetail, R.id.container, TAG);
	}
	
	protected void attachTaskDetail(long taskpaskId, String taskpackStatus) {
		taskDetail = MtTaskDetailFrag.newInstance(taskDetailCallBack, taskpaskId, taskpackStatus);
		App.attach2Backstack(fm, taskDetail, R.id.container, TAG);
	}
	
	protected MtMainFrag.MtCenterCallBack mtMainCallback = new MtMainFrag.MtCenterCallBack(){

		@Override
		public void taskDetail(TaskPack taskpack) {
			// The detail screen gets the pack's id and its relationStatus as the status.
			attachTaskDetail(taskpack.id, taskpack.relationStatus);
		}

		@Override
		public void loadTaskList(TaskPack.TaskStatus status, boolean refresh) {
			// Requests the list for the status's int value and passes refresh through; cancelling
			// the request's dialog pops the back stack.
			new NetTaskList(ManageTask.this, status.value(), null, null, null, refresh) {
				@Override
				public void onCancel(CharSequence msg, DialogFragment dialog) {
					App.popBackStack(ManageTask.this, fm);
				}
				
				@Override
				protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<TaskPack>> reqResult) {
					// Only a success code fills the list, keyed by the request's own status field;
					// any other code shows msg in a single-button alert. mtMain is assigned only
					// in attachTaskListFirst.
					if (reqResult.code == NetCallBack.success) {
						mtMain.setData(this.status, reqResult.data);
					} else {
						SigleBtnAlert.attach(context, reqResult.msg, null);
					}
				}
			}.send();
		}

		@Override
		public void backup() {
			App.popBackStack(ManageTask.this, fm);
		}

		@Override
		public void addNewTask() {
			attachAddTask();
		}
	};
	
	protected void attachTaskListFirst() {
		mtMain = MtMainFrag.newInstance(mtMainCallback);
		FragUtils.attach(getSupportFragmentManager(), mtMain, R.id.container, TAG);
	}

}
