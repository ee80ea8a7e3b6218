/*
 * Hosts the data summary screen. It is launched by an intent action with a right-to-left slide
 * and, on creation, attaches a fresh summary fragment whose back callback hands this activity and
 * fm to App.popBackStack.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsaria.frag.datasummarize.DsSummarizeFrag;
import com.utils.FragUtils;

public class EnterpriseDataSummerize extends BaseActivity {
	public static final String TAG = EnterpriseDataSummerize.class
			.getSimpleName();
	public static final String INTENT_ACTION = "com.lorsaria.EnterpriseDataSummerize.start_action";

	private DsSummarizeFrag summarizeFrag;

	public static void start(Activity act) {
		// The intent carries only the action, so it resolves through intent filters rather than by
		// naming this class.
		Intent intent = new Intent(INTENT_ACTION);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		attachSummarize();
	}

	/**
	 * 显示统计数据界面
	 */
	public void attachSummarize() {
		summarizeFrag = DsSummarizeFrag.newInstance(summarizeCallBack);
		FragUtils.attach(fm, summarizeFrag, R.id.container, TAG);
	}

	protected DsSummarizeFrag.SummarizeCallBack summarizeCallBack = new DsSummarizeFrag.SummarizeCallBack() {
		@Override
		public void backup() {
			App.popBackStack(EnterpriseDataSummerize.this, fm);
		}
	};

}
