/*
 * Shows a customer list for the user's stores, grouped under sorted key headers and filtered by a
 * store button, a status button and a search box. Loading is a chain: loadTeamList fills the team
 * data, then statuses are fetched for the first team, then customers are fetched with
 * Team.quanbu() and CusStatus.quanbu(). Picking a store or a status reruns the later steps. Each
 * customer reply is kept in customerMap; setTeamCustomer flattens it into the adapter, and the
 * search watcher filters it locally without a request. The host gets add, back and detail actions
 * through McusCenterCallBack.
 */
package com.lorsaria.frag.managecustomer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.ManageShop;
import com.lorsaria.R;
import com.lorsaria.dia.ChoiceDia;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.entities.managecustomer.CustomerStatus;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.app.NetTeamList;
import com.lorsaria.nets.managecustomer.NetCustomerList;
import com.lorsaria.nets.managecustomer.oapi.NetOapiCustomerStatusList;
import com.lorsaria.utils.ArraysUtils;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class McusMainFrag extends Fragment {

	public static final String TAG = McusMainFrag.class.getSimpleName();

	public interface McusCenterCallBack {
		void addInfo();

		void backup();

		void customerDetail(Customer customer);
	}

	/**
	 * Set only by newInstance. Every use checks for null, so with no callback the back, add and
	 * row clicks do nothing.
	 */
	McusCenterCallBack callback;

	public static McusMainFrag newInstance(McusCenterCallBack callback) {
		McusMainFrag frag = new McusMainFrag();
		frag.callback = callback;
		return frag;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_mcus_center, container, false);
		ViewUtils.inject(this, view);

		title.setText(R.string.manage_customer);
		right.setText(R.string.add);
		list.setAdapter(adapter);

		// These need the injected views, so they run after ViewUtils.inject. emptyUtils must exist
		// before any load reply tries to show the empty view.
		initX();
		initEmptyViewUtils();
		search.addTextChangedListener(searchWatcher);

		// One ChoiceDia serves both buttons. Each click resets its data, title, default and
		// listener, so the listener set last decides which selection a pick updates.
		choiceDialog = ChoiceDia.newInstance();
		loadTeamList(true);

		return view;
	}

	@OnClick(R.id.backup)
	public void backup(View view) {
		if (callback != null)
			callback.backup();
	}

	@OnClick(R.id.right)
	public void sure(View view) {
		if (callback != null)
			callback.addInfo();
	}

	// 选择门店
	@OnClick(R.id.btn1)
	public void btn1click(View view) {
		// The dialog opens only with at least two names; with zero or one the click does nothing.
		if (teamNames.size() > 1) {
			choiceDialog.setData(teamNames);
			choiceDialog.setTitle(Html.fromHtml(App.optString(R.string.shop_blue_html)));
			if (checkTeam != null)
				choiceDialog.setDefaultValue(teamNames.indexOf(checkTeam.teamName));
			choiceDialog.setListener(shopChoiceListener);
			ChoiceDia.attach(getChildFragmentManager(), choiceDialog);
		}
	}

	// 选择状态
	@OnClick(R.id.btn2)
	public void btn2click(View view) {
		if (statusNames.size() > 1) {
			choiceDialog.setData(statusNames);
			choiceDialog.setTitle(Html.fromHtml(App.optString(R.string.state_blue_html)));
			if (checkStatus != null)
				choiceDialog.setDefaultValue(statusNames.indexOf(checkStatus.value));
			choiceDialog.setListener(stateChoiceListener);
			ChoiceDia.attach(getChildFragmentManager(), choiceDialog);
		}
	}

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.right)
	TextView right;
	@ViewInject(R.id.btn1)
	Button btn1;
	@ViewInject(R.id.btn2)
	Button btn2;
	@ViewInject(R.id.text1)
	EditText search;
	@ViewInject(R.id.list)
	XListView list;
	ChoiceDia choiceDialog;

	@ViewInject(R.id.listemptyview)
	FrameLayout listemptyview;
	private EmptyViewUtils emptyUtils;

	@ViewInject(R.id.label)
	View label;

	/**
	 * Chooses the empty-view message when a customer load returns nothing. False, set by the first
	 * load with all statuses, gives the guidance from dispalyEmptyView. True, the initial value
	 * and the value after a user pick, gives the no-result message.
	 */
	private boolean isQuery = true;
	private Team checkTeam;
	private CusStatus checkStatus;
	private ArrayList<String> teamNames = new ArrayList<String>();
	private ArrayList<String> statusNames = new ArrayList<String>();
	/**
	 * Pickers look up the dialog position directly as the key, so these lookups assume the entries
	 * sit under the same positions as teamNames and statusNames.
	 */
	private SparseArrayCompat<Team> teams = new SparseArrayCompat<Team>();
	private SparseArrayCompat<CusStatus> statusList = new SparseArrayCompat<CusStatus>();
	CusListAdapter adapter = new CusListAdapter();
	ChoiceDia.ChoiceListener shopChoiceListener = new ChoiceDia.ChoiceListener() {
		@Override
		public void onSure(int position, CharSequence msg, DialogFragment dialog) {
			// A position with no entry gives null, and the pick is then ignored, leaving the
			// button text and the data unchanged.
			checkTeam = teams.get(position);
			if (checkTeam != null) {
				btn1.setText(App.formatHtml(R.string.shop_fm, checkTeam.teamName));
				isQuery = true;

				// After the statuses reload, customers are fetched for this store and the current
				// status.
				loadCustomerStatusListWithTeamCustomer(checkTeam);
			}
		}

		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {

		}
	};

	ChoiceDia.ChoiceListener stateChoiceListener = new ChoiceDia.ChoiceListener() {
		@Override
		public void onSure(int position, CharSequence msg, DialogFragment dialog) {
			// As with stores, a missing entry is ignored. Otherwise customers reload for the
			// current checkTeam with the new status, without refetching statuses.
			checkStatus = statusList.get(position);
			if (checkStatus != null) {
				btn2.setText(App.formatHtml(R.string.state_fm, checkStatus.value));
				isQuery = true;

				loadCustomerList(checkTeam, checkStatus);
			}
		}

		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {
		}
	};

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The list is cleared first. If customerMap is null or empty, the list stays empty and
			// the empty view is left as it was.
			adapter.setData(null);

			String searchKey = s.toString();
			// Matching is a case-sensitive substring test on name. An empty key matches every
			// customer with a name, which brings back the full list.
			if (customerMap != null && customerMap.size() > 0) {
				Set<String> sets = customerMap.keySet();
				ArrayList<String> keys = ArraysUtils.toArray(sets);
				Collections.sort(keys);

				Customer c;
				ArrayList<Customer> data = new ArrayList<>();
				for (String key : keys) {
					ArrayList<Customer> cus = customerMap.get(key);
					if (cus != null) {
						int len = cus.size();
						for (int i = 0; i < len; i++) {
							c = cus.get(i);

							if (c != null && c.name != null && c.name.contains(searchKey)) {
								// data is cleared after each key group, so the first match in each
								// group gets isFirst and shows the header. For example, under key
								// "A" with matches Ann and Amy, only Ann gets a header.
								if (data.size() == 0) {
									c.isFirst = true;
								} else {
									c.isFirst = false;
								}
								c.pinyin = key;
								data.add(c);
							}
						}

						// Groups are added in sorted key order, each holding only its matching
						// customers.
						adapter.addData(data);
						data.clear();
					}
				}

				if (adapter.getCount() == 0) {
					emptyUtils.displayClearEmptyView("无结果");
				} else {
					emptyUtils.dismiss();
				}
			}
		}
	};

	EmptyViewUtils.EmptyListener emptyListener = new EmptyViewUtils.EmptyListener() {
		@Override
		public void noTeamOption(int type, boolean isCreateTeam) {
			if (isCreateTeam) {
				// Both branches use request code 0x45, which onActivityResult watches to reload
				// the teams.
				ManageShop.startForResult(McusMainFrag.this, ManageShop.ManageShopFragType.CreateShop, 0x45);
			} else {
				ManageShop.startForResult(McusMainFrag.this, ManageShop.ManageShopFragType.Add2Shop, 0x45);
			}

		}

		@Override
		public void hasTeamOption(int type) {
			if (callback != null)
				callback.addInfo();
		}
	};

	XListener xListener = new XListener() {
		@Override
		public void onUpdate() {
			// Pull-to-refresh reloads with the current store and status selections.
			loadCustomerList(checkTeam, checkStatus);
		}

		@Override
		public void onLoadmore() {
		}
	};

	public void setTeamCustomer(HashMap<String, ArrayList<Customer>> cusMap) {
		// Replaces the adapter content wholesale; a null map leaves the list empty.
		adapter.setData(null);

		if (cusMap != null) {
			Set<String> sets = cusMap.keySet();
			ArrayList<String> keys = ArraysUtils.toArray(sets);
			// Keys sort in String natural order by char code, so "B" comes before "a".
			Collections.sort(keys);

			for (String key : keys) {
				ArrayList<Customer> cus = cusMap.get(key);
				if (cus != null) {
					int len = cus.size();
					Customer c;
					for (int i = 0; i < len; i++) {
						c = cus.get(i);
						if (c != null) {
							// Only index 0 is set to true; other items are cleared, so an earlier
							// search leaves no stray headers after a reload.
							c.isFirst = (i == 0);
							c.pinyin = key;
						}
					}

					// The group's whole list is added as is, unlike the search path, which adds
					// only the matches.
					adapter.addData(cus);
				}
			}
		}
	}

	protected void displayTeamList() {
		if (btn1 != null && teams != null) {
			// A default team is chosen only while checkTeam is null, so a user's pick survives
			// later reloads. The arrow drawable is also set only in this branch.
			if (checkTeam == null) {
				int size = teams.size();
				checkTeam = ArraysUtils.getFirstNotNull(teams);
				if (size <= 1) {
					btn1.setCompoundDrawables(null, null, null, null);
				} else {
					Drawable right = App.optDrawable(R.drawable.ic_mcus_down);
					// setCompoundDrawables draws nothing sensible without explicit bounds, so the
					// intrinsic size is set first.
					right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
					btn1.setCompoundDrawables(null, null, right, null);
				}
			}

			String teamName = "";
			if (checkTeam != null)
				teamName = checkTeam.teamName;

			btn1.setText(App.format(R.string.shop_fm, teamName));
		}
	}

	protected void displayCusStatusList() {
		if (btn2 != null) {
			// Same rule as for teams: a default and the arrow are set only while no status has
			// been picked.
			if (checkStatus == null) {
				int size = statusList.size();
				checkStatus = ArraysUtils.getFirstNotNull(statusList);
				if (size <= 1) {
					btn2.setCompoundDrawables(null, null, null, null);
				} else {
					Drawable right = App.optDrawable(R.drawable.ic_mcus_down);
					right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
					btn2.setCompoundDrawables(null, null, right, null);
				}
			}

			String statusValue = "";
			if (checkStatus != null)
				statusValue = checkStatus.value;

			btn2.setText(App.format(R.string.state_fm, statusValue));
		}
	}

	// 加载门店列表
	public void loadTeamList(boolean refresh) {
		new NetTeamList(this, refresh) {
			@Override
			protected void result(ArrayList<Team> result) {
				Team.dispatch(true, result, teams, teamNames);

				// Statuses and customers are fetched only for a non-empty team list. The status
				// request is tied to the first non-null team.
				if (result != null && result.size() > 0) {
					Team team = ArraysUtils.getFirstNotNull(result);
					loadCustomerStatusListWithAllCustomer(team);
				} else {
					// 清空状态列表
					CusStatus.dispatch(true, null, statusList, statusNames);
					displayTeamList();
					displayCusStatusList();

					emptyUtils.dispalyEmptyView(App.hasTeam());
				}
			}
		}.send();
	}

	/***
	 * 加载客户的所有状态列表
	 *
	 * @param team
	 */
	protected void loadCustomerStatusListWithAllCustomer(Team team) {
		if (team != null) {
			new NetOapiCustomerStatusList(this) {
				@Override
				protected void success(ResponseInfo<String> respInfo,
									   ReqResult<ArrayList<CustomerStatus>> reqResult) {
					// Only NetCallBack.success updates the statuses. Any other code shows
					// reqResult.msg in a single-button alert and ends the chain.
					if (reqResult.code == NetCallBack.success) {
						ArrayList<CusStatus> arrays = cast2cusstatus(reqResult.data);
						CusStatus.dispatch(true, arrays, statusList, statusNames);

						// Set to false so that an empty first load shows the add guidance instead
						// of the no-result message.
						isQuery = false;

						// The team parameter is used only for the null check. This first customer
						// load asks for all teams and statuses, and checkTeam and checkStatus get
						// their defaults later, inside the customer reply.
						loadCustomerList(Team.quanbu(), CusStatus.quanbu());
					} else {
						SigleBtnAlert.attach(context, reqResult.msg, null);
					}
				}
			}.send();
		}
	}

	protected void loadCustomerList(Team team, CusStatus status) {
		// refresh() consumes the static flag, so a setRefresh(true) affects only the next customer
		// request, whichever path sends it.
		new NetCustomerList(this, team, status, refresh()) {
			@Override
			public void onCancel(CharSequence msg, DialogFragment dialog) {
				// Cancelling this request hands control to the host's backup instead of staying on
				// a half-loaded list.
				if (callback != null)
					callback.backup();
			}

			@Override
			protected void success(ResponseInfo<String> respInfo,
								   ReqResult<HashMap<String, ArrayList<Customer>>> reqResult) {
				if (reqResult.code == NetCallBack.success) {

					// The buttons are updated before the list, so a null checkTeam or checkStatus
					// takes its default from the freshly dispatched data.
					displayTeamList();
					displayCusStatusList();
					// The raw map is kept so the search watcher can refilter without another
					// request.
					customerMap = reqResult.data;
					setTeamCustomer(customerMap);
					if (adapter.getCount() == 0) {
						if (!isQuery) {
							emptyUtils.dispalyEmptyView(App.hasTeam());
						} else {
							emptyUtils.displayClearEmptyView("无结果");
						}
					} else {
						emptyUtils.dismiss();
					}
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}

			@Override
			protected void finishing(boolean isError) {
				// Runs on success and on error, so the pull-refresh indicator always stops.
				list.updateComplete();
			}
		}.send();
	}

	/**
	 * Static, so it is shared by every instance and can be set through setRefresh before this
	 * fragment even exists.
	 */
	private static boolean refreshCache = false;

	public static void setRefresh(boolean refresh) {
		refreshCache = refresh;
	}

	// 读取并重置刷新标记
	protected static boolean refresh() {
		boolean result = refreshCache;
		refreshCache = false;
		return result;
	}

	protected void loadCustomerStatusListWithTeamCustomer(Team team) {
		if (team != null) {
			new NetOapiCustomerStatusList(this) {
				@Override
				protected void success(ResponseInfo<String> respInfo,
									   ReqResult<ArrayList<CustomerStatus>> reqResult) {
					if (reqResult.code == NetCallBack.success) {
						ArrayList<CusStatus> arrays = cast2cusstatus(reqResult.data);
						CusStatus.dispatch(true, arrays, statusList, statusNames);

						// checkStatus carries over from the earlier selection and is not reset for
						// the new store.
						loadCustomerList(team, checkStatus);
					} else {
						SigleBtnAlert.attach(context, reqResult.msg, null);
					}
				}
			}.send();
		}
	}

	protected void initEmptyViewUtils() {
		String hasNoTeamMsg = "创建或加入门店才能\n创建客户哦~";
		String hasTeamMsg = "您还没有客户\n马上添加第一个客户吧~";
		emptyUtils = new EmptyViewUtils(listemptyview, emptyListener, R.drawable.ic_empty_customer,
				hasNoTeamMsg, hasTeamMsg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x45 matches the code used in emptyListener; any other result goes to super.
		if (requestCode == 0x45 && resultCode == Activity.RESULT_OK) {
			loadTeamList(true);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void initX() {
		// Load-more is off, matching the empty onLoadmore, so only pull-to-refresh triggers
		// reloads.
		list.setCanLoadmore(false);
		list.setXListener(xListener);
	}

	class CusListAdapter extends BaseListAdapter<Customer> {
		@Override
		protected View findMainView(ViewGroup container) {
			return LayoutInflater.from(getActivity()).inflate(R.layout.frag_mcus_center_item,
					container, false);
		}

		@Override
		protected IViewTag genViewTag(View view) {
			ViewTag tag = new ViewTag();
			tag.text1 = (TextView) view.findViewById(R.id.text1);
			tag.text2 = (TextView) view.findViewById(R.id.text2);
			tag.text3 = (TextView) view.findViewById(R.id.text3);

			// The tag also serves as the click listener. setContentToView rebinds its customer on
			// each reuse, so a click reports the row's current customer.
			view.setOnClickListener(tag);
			return tag;
		}

		@Override
		protected void setContentToView(int position, View contentView, IViewTag itag) {
			Customer item = getItem(position);
			if (item != null && itag != null && itag instanceof ViewTag) {
				ViewTag tag = (ViewTag) itag;
				tag.customer = item;

				// text1 is the group header and shows the key only for items flagged isFirst.
				if (!item.isFirst) {
					tag.text1.setVisibility(View.GONE);
				} else {
					tag.text1.setVisibility(View.VISIBLE);
					tag.text1.setText(item.pinyin);
				}
				tag.text2.setText(item.name);

				// text3 is cleared explicitly so a recycled row never shows the previous
				// customer's status.
				if (!TextUtils.isEmpty(item.statusName)) {
					tag.text3.setText(item.statusName);
				} else {
					tag.text3.setText("");
				}
			}
		}

		class ViewTag implements IViewTag, View.OnClickListener {
			TextView text1, text2, text3;

			public Customer customer;

			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.customerDetail(customer);
			}
		}
	}

	/**
	 * Null until the first successful customer reply; read by the search watcher.
	 */
	HashMap<String, ArrayList<Customer>> customerMap;
}
