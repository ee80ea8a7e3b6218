/*
 * Shows the enterprise message list and lets a selected message open a detail screen added through
 * App.attach2Backstack. The list is attached as the first screen. Its back callback passes a null
 * manager to App.popBackStack, while the detail's back callback pops through FragUtils with fm, so
 * the two back paths use different helpers.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsaria.entities.msg.EnterpriseMsg;
import com.lorsaria.frag.msg.EnterpriseMsgListFrag;
import com.lorsaria.frag.msg.MsgFactoryDetailFrag;
import com.utils.FragUtils;

public class EnterpriseMessage extends BaseActivity {
	public static final String TAG = EnterpriseMessage.class.getSimpleName();
	public static final String INTENT_ACTION = "com.lorsaria.EnterpriseMessage.start_action";

	private EnterpriseMsgListFrag enterpriseMsgListFrag;
	private MsgFactoryDetailFrag factoryDetail;

	public static void start(Activity act) {
		Intent intent = new Intent(INTENT_ACTION);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		attachEnterpriseMsgList();
	}

	// =============================工厂消息列表
	private void attachEnterpriseMsgList() {
		enterpriseMsgListFrag = EnterpriseMsgListFrag
				.newInstance(enterpriseCallback);
		FragUtils.attach(fm, enterpriseMsgListFrag, R.id.container, TAG);
	}

	/**
	 * Kept as a field, so the same callback instance is given to every list fragment that
	 * attachEnterpriseMsgList creates.
	 */
	private EnterpriseMsgListFrag.EnterpriseMsgListCallBack enterpriseCallback = new EnterpriseMsgListFrag.EnterpriseMsgListCallBack() {
		@Override
		public void backup() {
			App.popBackStack(EnterpriseMessage.this, null);
		}

		@Override
		public void messageDetail(EnterpriseMsg msg) {
			attachFactoryDetail(msg);
		}
	};

	/**
	 * Each selection builds a new detail fragment and hands it the message before it is added
	 * through App.attach2Backstack.
	 */
	void attachFactoryDetail(EnterpriseMsg msg) {
		factoryDetail = MsgFactoryDetailFrag.newInstance(fDetailCallBack);
		factoryDetail.setData(msg);
		App.attach2Backstack(fm, factoryDetail, R.id.container, TAG);
	}

	MsgFactoryDetailFrag.FmFactoryDetailCallBack fDetailCallBack = new MsgFactoryDetailFrag.FmFactoryDetailCallBack() {
		@Override
		public void backup() {
			FragUtils.popBackStack(EnterpriseMessage.this, fm);
		}
	};

}
