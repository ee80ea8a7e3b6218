/*
 * Lists a team's customer states and adds or edits them. praseIntent parses the team id from the
 * intent and shows the list. The list callback pushes the add/update screen with a null status for
 * an add, or the existing status for an edit. That screen's addState sends the status to the
 * server, and on a success code the list reloads and the add/update screen is popped.
 */
package com.lorsaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.frag.managecustomer.TeamCustomerStatusAddUpdateFrag;
import com.lorsaria.frag.managecustomer.TeamCustomerStatusListFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managecustomer.NetCustomer;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;

import java.util.HashMap;

public class ManageCustomerStatus extends BaseActivity {
	public static final String TAG = ManageCustomerStatus.class.getSimpleName();
	private final static String ACTION_KEY = "com.lorsaria.ManageCustomerStatus.start_action";
	private final static String FRAGTYPE_KEY = "ft_key";
	private static final String INTENT_DATA = "id_key";

	private TeamCustomerStatusListFrag listFrag;
	private TeamCustomerStatusAddUpdateFrag addupdateFrag;

	/**
	 * fragType is stored, but praseIntent never reads it; only the data string, the team id, is
	 * used.
	 */
	public static void start(Context context, int fragType, String data) {
		Intent intent = new Intent(ACTION_KEY);
		intent.putExtra(FRAGTYPE_KEY, fragType);
		intent.putExtra(INTENT_DATA, data);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		praseIntent();
	}

	protected void praseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String tmp = intent.getStringExtra(INTENT_DATA);
			try {
				// For example, "15" shows the list for team 15. A null or non-numeric string
				// throws here and leaves the container empty.
				long teamId = Long.parseLong(tmp);
				attachListFrag(teamId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	protected void attachListFrag(long teamId) {
		listFrag = TeamCustomerStatusListFrag.newInstance(
				listCallBack, teamId);
		FragUtils.attach(fm, listFrag, R.id.container, TAG);
	}

	/**
	 * setData runs before the push so the screen gets the team and status; a null status is what
	 * addState(teamId) passes for a new entry.
	 */
	protected void attachAddupdateFragIn(long teamId, CusStatus status) {
		addupdateFrag = TeamCustomerStatusAddUpdateFrag
				.newInstance(addupdateCallBack);
		addupdateFrag.setData(teamId, status);
		App.attach2Backstack(fm, addupdateFrag, R.id.container, TAG);
	}

	private TeamCustomerStatusListFrag.TeamCustomerStatusListCallBack listCallBack = new TeamCustomerStatusListFrag.TeamCustomerStatusListCallBack() {

		@Override
		public void backup() {
			FragUtils.popBackStack(ManageCustomerStatus.this, fm);
		}

		@Override
		public void addState(long teamId) {
			attachAddupdateFragIn(teamId, null);
		}

		@Override
		public void editState(long teamId, CusStatus status) {
			attachAddupdateFragIn(teamId, status);
		}
	};

	private TeamCustomerStatusAddUpdateFrag.TeamCustomerStatusAddUpdateCallBack addupdateCallBack = new TeamCustomerStatusAddUpdateFrag.TeamCustomerStatusAddUpdateCallBack() {

		@Override
		public void backup() {
			FragUtils.popBackStack(ManageCustomerStatus.this, fm);
		}

		@Override
		public void addState(long teamId, CusStatus status) {
			uploadCustomerStatus(teamId, status);
		}
	};

	private void uploadCustomerStatus(long teamId, CusStatus status) {
		// The anonymous NetCallBack builds and posts the request in send, and handles the reply in
		// success.
		new NetCallBack<String>(ManageCustomerStatus.this) {

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				// Gson type token for ReqResult<String>, the reply shape that success receives.
				return new TypeToken<ReqResult<String>>() {
				};
			}

			@Override
			protected void success(ResponseInfo<String> responseInfoT,
					ReqResult<String> reqResult) {
				// The server message is shown whatever the code; only NetCallBack.success reloads
				// the list and pops the add/update screen.
				ToastUtil.show(reqResult.msg);
				if (reqResult.code == NetCallBack.success) {
					// listFrag was set by attachListFrag when the activity started.
					listFrag.loadCustomerStatusList(true);
					FragUtils.popBackStack(ManageCustomerStatus.this, fm);
				}
			}

			public com.lidroid.xutils.http.HttpHandler<String> send() {
				// Stays null when status is null, since neither branch then posts.
				HttpHandler<String> httpHandler = null;
				// A status with a non-null id other than -1 is updated by id; one without an id is
				// created under teamId.
				if (status != null
						&& status.id != null
						&& status.id.longValue() != -1L) {
					// update data
					HashMap<String, String> updataParams = NetCustomer
							.updateStatus(status.id, status.value);
					// For example, id 7 goes to NetCustomer.updateStatus with id 7 and the value,
					// while an id of -1 falls to the create branch with teamId.
					String path = NetCustomer.updateStatus;
					httpHandler = post(path, updataParams);
				} else if (status != null) {
					HashMap<String, String> crtParams = NetCustomer
							.createStatus(teamId, status.value);
					String createPath = NetCustomer.createStatus;
					httpHandler = post(createPath, crtParams);
				}
				return httpHandler;
			};
		}.send();
	}
}
