/*
 * Hosts two customer-management tabs, a status-trends list and a customer list, switched by a pair
 * of radio buttons. fragType picks the starting tab in onCreateView. Each checked change records
 * the tab in fragType and replaces the container with a child fragment that is created once and
 * then reused. Events from the child fragments go through item1callback or item2callback: detail
 * and add requests are forwarded to the host's CustomerMainV2Callback, and team creation or
 * joining starts ManageShop for a result.
 */
package com.lorsaria.frag.managecustomer.v2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorsaria.ManageShop;
import com.lorsaria.R;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.entities.managecustomer.v2.CusStatusV2;
import com.lorsaria.frag.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

public class CustomerMainV2 extends BaseFragment {
	public static final String TAG = CustomerMainV2.class.getSimpleName();

	public interface CustomerMainV2Callback {
		public void backup();
		public void customerDetail(CusStatusV2 cusStatus);
		public void customerDetail(Customer customer);
		public void addInfo();
	}

	/**
	 * callback must be non-null, since backup, right and the forwarding callbacks call it without
	 * a check.
	 */
	public static CustomerMainV2 newInstance(CustomerMainV2Callback callback, int fragType) {
		CustomerMainV2 frag = new CustomerMainV2();
		frag.callback = callback;
		frag.fragType = fragType;
		return frag;
	}

	public CustomerMainV2() {
	}

	private CustomerMainV2Callback callback;
	private int fragType = 1;//1: status trends page; 2: customer page

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_mcus_center_v2, container, false);
		ViewUtils.inject(this, view);
		initTitleView(view, R.string.manage_customer, R.string.add);

		// Any fragType other than 1, e.g. 3, falls to the second tab, and onCheckedChanged then
		// resets fragType to 2; calling it directly attaches the child fragment as soon as the
		// view exists.
		if (fragType == 1) {
			btn1.setChecked(true);
			onCheckedChanged(btn1, true);
		} else {
			btn2.setChecked(true);
			onCheckedChanged(btn2, true);
		}
		return view;
	}

	@OnClick(R.id.back)
	public void backup(View view) {
		callback.backup();
	}

	@OnClick(R.id.right)
	public void right(View view) {
		callback.addInfo();
	}

	@ViewInject(R.id.btn1)
	protected RadioButton btn1;
	@ViewInject(R.id.btn2)
	protected RadioButton btn2;

	@OnCompoundButtonCheckedChange({R.id.btn1, R.id.btn2})
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so a tab switch attaches only the newly checked tab's
		// fragment.
		if (isChecked) {
			int id = buttonView.getId();
			if (id == R.id.btn1) {
				fragType = 1;
				attachItem1Frag();
			} else if (id == R.id.btn2) {
				fragType = 2;
				attachItem2Frag();
			}
		}
	}

	protected CustomerMainV2Item1 item1frag;
	protected CustomerMainV2Item2 item2frag;
	protected CustomerMainV2Item1.CustomerMainItem1Callback item1callback = new CustomerMainV2Item1.CustomerMainItem1Callback() {
		@Override
		public void customerDetail(CusStatusV2 cusStatus) {
			callback.customerDetail(cusStatus);
		}

		@Override
		public void addInfo() {
			callback.addInfo();
		}

		@Override
		public void createTeam() {
			// Both child callbacks start ManageShop with this fragment and the same request code
			// 69, differing only in the ManageShopFragType.
			ManageShop.startForResult(CustomerMainV2.this, ManageShop.ManageShopFragType.CreateShop, 69);
		}

		@Override
		public void addTeam() {
			ManageShop.startForResult(CustomerMainV2.this, ManageShop.ManageShopFragType.Add2Shop, 69);
		}
	};
	protected CustomerMainV2Item2.CustomerMainItem2Callback item2callback = new CustomerMainV2Item2.CustomerMainItem2Callback() {
		@Override
		public void customerDetail(Customer customer) {
			callback.customerDetail(customer);
		}

		@Override
		public void addInfo() {
			callback.addInfo();
		}

		@Override
		public void createTeam() {
			ManageShop.startForResult(CustomerMainV2.this, ManageShop.ManageShopFragType.CreateShop, 69);
		}

		@Override
		public void addTeam() {
			ManageShop.startForResult(CustomerMainV2.this, ManageShop.ManageShopFragType.Add2Shop, 69);
		}
	};

	/**
	 * The child fragment is built once with item1callback and kept in item1frag, so returning to
	 * the tab reattaches the same instance.
	 */
	protected void attachItem1Frag() {
		if (item1frag == null) {
			item1frag = CustomerMainV2Item1.newInstance(item1callback);
		}
		attach(getChildFragmentManager(), item1frag, R.id.mcus_container, TAG);
	}

	protected void attachItem2Frag() {
		if (item2frag == null) {
			item2frag = CustomerMainV2Item2.newInstance(item2callback);
		}
		attach(getChildFragmentManager(), item2frag, R.id.mcus_container, TAG);
	}


	/**
	 * Replaces whatever occupies the container, using the same animation resource for enter and
	 * exit. commitAllowingStateLoss lets the switch commit even after state is saved, and an
	 * IllegalStateException from the commit is printed rather than thrown.
	 */
	protected void attach(FragmentManager fm, Fragment frag, int id, String tag) {
		if (fm == null || frag == null) return;

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.state_200ms, R.anim.state_200ms);
		ft.replace(id, frag, tag);
		try {
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the instance method, this only adds to an existing transaction and leaves committing
	 * to the caller: an already-added fragment is shown, otherwise it is added into containerid,
	 * or with no container when containerid is -1.
	 */
	static void attach(FragmentTransaction ft, Fragment frag, String tag, int containerid) {
		if (frag.isAdded()) {
			ft.show(frag);
		} else {
			if (containerid != -1) {
				ft.add(containerid, frag, tag);
			} else {
				ft.add(frag, tag);
			}
		}
	}

}
