/*
 * Hosts the customer management screens in one container. start or startForResult picks the first
 * screen through an int extra plus an optional customer id string, and the callback fields of each
 * screen push, pop or replace screens. A first screen is attached with FragUtils.attach and later
 * ones with App.attach2Backstack. The list screen is kept in mainV2 and reused. Returning to the
 * list from info or edit sets refresh flags on both list tabs before popping. Editing a team's
 * customer states opens ManageCustomerStatus with the team id.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.entities.managecustomer.v2.CusStatusV2;
import com.lorsaria.frag.managecustomer.McusAddInfoFrag;
import com.lorsaria.frag.managecustomer.McusEditInfoFrag;
import com.lorsaria.frag.managecustomer.McusInfoFrag;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item1;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item2;
import com.utils.FragUtils;

public class ManageCustomer extends BaseActivity {
	private final static String ACTION_KEY = "com.lorsaria.ManageCustomer.start_action";

	public final static String TAG = ManageCustomer.class.getSimpleName();

	private CustomerMainV2 mainV2 = null;
	private McusAddInfoFrag addFrag;
	private McusInfoFrag infoFrag;
	private McusEditInfoFrag editFrag;

	private final static String FRAGTYPE_KEY = "ft_key";
	public final static String INTENT_DATA = "id_key";

	/**
	 * Screen selector sent as the FRAGTYPE_KEY extra; praseIntent compares the extra against each
	 * value().
	 */
	public static enum ManageCustomerFragType {
		AddCustomer(241), CustomerInfo(244), EditCustomer(248), CustomerMain(251);
		int value;

		private ManageCustomerFragType(int fragtype) {
			value = fragtype;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Starts the activity for a result from an activity with request code 0XAC; an empty or null
	 * data string leaves INTENT_DATA out.
	 */
	public static void start(Activity context, ManageCustomerFragType fragType,
			String data) {
		Intent intent = new Intent(ACTION_KEY);
		intent.putExtra(FRAGTYPE_KEY, fragType.value());
		if (!TextUtils.isEmpty(data)) {
			intent.putExtra(INTENT_DATA, data);
		}
		context.startActivityForResult(intent, 0XAC);
	}
	
	/**
	 * Builds the same intent as start, but starts it from a fragment with request code 0XFA.
	 */
	public static void startForResult(Fragment context, ManageCustomerFragType fragType,
			String data) {
		Intent intent = new Intent(ACTION_KEY);
		intent.putExtra(FRAGTYPE_KEY, fragType.value());
		if (!TextUtils.isEmpty(data)) {
			intent.putExtra(INTENT_DATA, data);
		}
		context.startActivityForResult(intent, 0XFA);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		praseIntent();
	};

	protected void praseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra selects AddCustomer, and any value other than the three checked
			// ones, such as CustomerMain's, shows the list.
			int fragType = intent.getIntExtra(FRAGTYPE_KEY,
					ManageCustomerFragType.AddCustomer.value);
			if (fragType == ManageCustomerFragType.AddCustomer.value()) {
				attachAddFragFirst();
			} else if (fragType == ManageCustomerFragType.CustomerInfo.value()) {
				// The id travels as a string, so "42" leads to attachInfoFragFirst(42, 0). If data
				// was empty it was never put, so getStringExtra returns null, parseLong throws,
				// and no screen is attached.
				String tmp = intent.getStringExtra(INTENT_DATA);
				try {
					long cusId = Long.parseLong(tmp);
					attachInfoFragFirst(cusId, 0);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (fragType == ManageCustomerFragType.EditCustomer.value()) {
				String tmp = intent.getStringExtra(INTENT_DATA);
				try {
					long cusId = Long.parseLong(tmp);
					attachEditFrag(cusId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				attachMainV2();
			}
		}
	}

	protected void attachMainV2() {
		// Created once per activity; later calls re-attach the same instance.
		if (mainV2 == null) {
			mainV2 = CustomerMainV2.newInstance(mainV2callback, 1);
		}
		FragUtils.attach(fm, mainV2, R.id.container, TAG);
	}

	protected void attachAddFragFirst() {
		addFrag = McusAddInfoFrag.newInstance(addCallBack);
		FragUtils.attach(fm, addFrag, R.id.container, TAG);
	}

	/**
	 * Works like attachAddFragFirst but pushes the screen onto the back stack, for opening it from
	 * the list.
	 */
	protected void attachAddFrag() {
		addFrag = McusAddInfoFrag.newInstance(addCallBack);
		App.attach2Backstack(fm, addFrag, R.id.container, TAG);

	}

	protected void attachInfoFragFirst(long ccusId, int fragtype) {
		infoFrag = McusInfoFrag.newInstance(infoCallBack, ccusId, fragtype);
		FragUtils.attach(fm, infoFrag, R.id.container, TAG);
	}

	protected void attachInfoFrag(long ccusId, int fragtype) {
		infoFrag = McusInfoFrag.newInstance(infoCallBack, ccusId, fragtype);
		App.attach2Backstack(fm, infoFrag, R.id.container, TAG);
	}

	protected void attachEditFrag(long cusId) {
		editFrag = McusEditInfoFrag.newInstance(editCallBack, cusId);
		FragUtils.attach(fm, editFrag, R.id.container, TAG);
	}

	protected void attachEditFragIn(long cusId) {
		editFrag = McusEditInfoFrag.newInstance(editCallBack, cusId);
		App.attach2Backstack(fm, editFrag, R.id.container, TAG);
	}

	protected CustomerMainV2.CustomerMainV2Callback mainV2callback = new CustomerMainV2.CustomerMainV2Callback() {

		@Override
		public void customerDetail(CusStatusV2 cusStatus) {
			attachInfoFrag(cusStatus.customerId, 1);
		}

		@Override
		public void customerDetail(Customer cus) {
			attachInfoFrag(cus.id, 0);
		}

		@Override
		public void addInfo() {
			attachAddFrag();
		}

		@Override
		public void backup() {
			App.popBackStack(ManageCustomer.this, null);
		}
	};

	protected McusAddInfoFrag.McusAddInfoCallBack addCallBack = new McusAddInfoFrag.McusAddInfoCallBack() {

		@Override
		public void editTeamCustomerState(long teamId) {
			// -1 is passed as fragType; ManageCustomerStatus reads only the team id string.
			ManageCustomerStatus.start(ManageCustomer.this, -1,
					String.valueOf(teamId));
		}

		@Override
		public void backup() {
			FragUtils.popBackStack(ManageCustomer.this, fm);
		}

		@Override
		public void addInfo() {
			// Skipped once the fragment manager is destroyed. Otherwise it pops back-stack entry 0
			// and everything above it, then shows the list.
			if (!fm.isDestroyed()) {
				fm.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				attachMainV2();
			}
		}

		@Override
		public void jump2CustomerInfo(int type, long teamId, long customerId) {
			// Type 1 builds the info screen from customer id and team id; any other type uses the
			// customer id with fragtype 0.
			if (type == 1)
				infoFrag = McusInfoFrag.newInstance(customerId, teamId, infoCallBack);
			else
				infoFrag = McusInfoFrag.newInstance(infoCallBack, customerId, 0);
			// Queues removal of the top entry, the add screen, before pushing the info screen in
			// its place.
			fm.popBackStack();
			App.attach2Backstack(fm, infoFrag, R.id.container, TAG);
		}
	};

	protected McusInfoFrag.McusInfoCallBack infoCallBack = new McusInfoFrag.McusInfoCallBack() {

		@Override
		public void editTeamCustomerState(long teamId) {
			ManageCustomerStatus.start(ManageCustomer.this, -1,
					String.valueOf(teamId));
		}

		@Override
		public void editInfo(Customer cus) {
			attachEditFragIn(cus.id);
		}

		@Override
		public void backup() {
			FragUtils.popBackStack(ManageCustomer.this, fm);
		}

		@Override
		public void backup2list() {
			// Both list tabs are flagged to refresh before returning to the list.
			CustomerMainV2Item1.setRefresh(true);
			CustomerMainV2Item2.setRefresh(true);
			String tag = CustomerMainV2.TAG;
			// Pops down to the entry named CustomerMainV2.TAG and keeps it (flags 0). If no such
			// entry exists, the whole back stack is cleared and the list is attached fresh.
			boolean isPop = fm.popBackStackImmediate(tag, 0);
			if (!isPop) {
				fm.popBackStackImmediate(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				attachMainV2();
			}
		}
	};

	protected McusEditInfoFrag.McusEditInfoCallBack editCallBack = new McusEditInfoFrag.McusEditInfoCallBack() {

		@Override
		public void editInfo() {
			// Saving and backing up both just pop the edit screen.
			FragUtils.popBackStack(ManageCustomer.this, fm);
		}

		@Override
		public void backup() {
			FragUtils.popBackStack(ManageCustomer.this, fm);
		}

		@Override
		public void backup2list() {
			// Uses the same return-to-list logic as infoCallBack.backup2list.
			CustomerMainV2Item1.setRefresh(true);
			CustomerMainV2Item2.setRefresh(true);
			String tag = CustomerMainV2.TAG;
			boolean isPop = fm.popBackStackImmediate(tag, 0);
			if (!isPop) {
				fm.popBackStackImmediate(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				attachMainV2();
			}
		}
	};
}
