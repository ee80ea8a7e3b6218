/*
 * Shows a message list and, when a message is picked, a detail view for it, both inside a single
 * container. The list is the opening fragment and each detail is pushed onto the back stack. The
 * back key and the detail's back action both pop it through App.popBackStack.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsaria.entities.msg.JXNMessage;
import com.lorsaria.frag.msg.MsgPersonDetailFrag;
import com.lorsaria.frag.msg.PersionMsgListFrag;
import com.utils.FragUtils;

/**
 * 消息中心
 * 
 */
public class MessageCenter extends BaseActivity {

	public static final String INTENT_ACTION = "com.lorsaria.MessageCenter.start_action";
	public static final  String TAG = MessageCenter.class.getSimpleName();
	
	/**
	 * Starts the activity by action string rather than by class, so it must declare an intent
	 * filter for INTENT_ACTION; the screen then slides in from the right.
	 */
	public static void start(Activity act) {
		Intent intent = new Intent(INTENT_ACTION);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.a_container);
		attachMsgList();
	}
	
	@Override
	public void onBackPressed() {
		App.popBackStack(this, getSupportFragmentManager());
	}
	
	protected PersionMsgListFrag.MsgListCallBack presionCallBack = new PersionMsgListFrag.MsgListCallBack() {
		
		@Override
		public void messageDetail(JXNMessage msg) {
			attachDetail(msg);
		}
		
		@Override
		public void backup() {
			    // Leaving the list closes the activity with the reverse of the slide used in
			    // start.
			    finish();
			    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	
	protected void attachMsgList() {
		PersionMsgListFrag msgListFrag = PersionMsgListFrag.newInstance(presionCallBack);
		FragUtils.attach(fm, msgListFrag, R.id.container, TAG);
	}

	protected MsgPersonDetailFrag.FmPersonDetailCallBack persionDetailCallBack = new MsgPersonDetailFrag.FmPersonDetailCallBack() {
		
		@Override
		public void backup() {
			App.popBackStack(MessageCenter.this, getSupportFragmentManager());
		}
	};
	
	protected void attachDetail(JXNMessage msg) {
		MsgPersonDetailFrag detailFrag = MsgPersonDetailFrag.newInstance(persionDetailCallBack);
		detailFrag.setData(msg);
		App.attach2Backstack(getSupportFragmentManager(), detailFrag, R.id.container, TAG);
	}
}
