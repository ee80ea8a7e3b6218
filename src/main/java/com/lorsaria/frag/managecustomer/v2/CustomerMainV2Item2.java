/*
 * Shows customers in groups, each under a label, and lets the user narrow the list by shop (team),
 * by status and by a text search, or re-sort it by input date, deal date or amount. On resume,
 * three requests load the status list, the team list and the full customer map. The map is kept in
 * customerMap. Filtering, searching and sorting are all computed locally from that map and pushed
 * into the list adapter, which also rebuilds the side list of group labels used for jumping. One
 * shared ChoiceDia serves all three pickers, and isQuery decides which empty view appears. Row
 * taps and empty-view actions go out through the callback given to newInstance.
 */
package com.lorsaria.frag.managecustomer.v2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.ChoiceDia;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.login.OauthToken;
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
import com.lorsaria.utils.ToastUtil;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class CustomerMainV2Item2 extends Fragment{

	/**
	 * Simple class name, available to callers as an identifier for this fragment.
	 */
	public static final String TAG = CustomerMainV2Item2.class.getSimpleName();

	/**
	 * Receiver for row taps and for the create, join and add actions of the empty view; it is set
	 * only through newInstance.
	 */
	private CustomerMainItem2Callback callback;
	/**
	 * Builds the fragment and stores the callback directly in the field rather than in the
	 * arguments Bundle.
	 */
	public static CustomerMainV2Item2 newInstance(@NonNull CustomerMainItem2Callback callback)
	{
		CustomerMainV2Item2 frag = new CustomerMainV2Item2();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// After inflation, ViewUtils.inject fills every @ViewInject field and binds the @OnClick
		// methods, so no view field may be touched before this point.
		View view = LayoutInflater.from(getActivity())
			.inflate(R.layout.frag_mcus_center_v2_frag2, container, false);
		ViewUtils.inject(this, view);
		// setCompoundDrawables draws a drawable only inside its bounds, so the arrow gets its
		// intrinsic size here before displayTeamList or displayCusStatusList attach it.
		down = App.optDrawable(R.drawable.ic_mcus_down);
		down.setBounds(0, 0, down.getIntrinsicWidth(), down.getIntrinsicHeight());
		btn1.setText("全部门店");
		btn2.setText("状态不限");
		listview.setAdapter(adapter);
		initX();
		initEmptyViewUtils();
		// A single dialog instance is reused by the shop, status and sort pickers; each show
		// method replaces its data, title, default and listener before attaching it.
		choiceDialog = ChoiceDia.newInstance();

		// Must run before any call to showIntelligentChoiceDialog, which finds the default
		// position by matching btn3's text against intelligentArray.
		initIntelligentArray();
		initTagList();
		initSearch();
		// The sort label and button are shown only when the token's scope contains BRAIN_SEARCH.
		OauthToken token=App.getToken();
		if(!token.scope.contains("BRAIN_SEARCH")){
			label2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
		}else{
			label2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the fragment reloads statuses, teams and
		// customers.
		init();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@OnClick(R.id.btn1)
	public void btn1click(View view){
		// A name list with at most one entry is treated as not yet loaded: the teams are fetched
		// first and the picker opens from the request's result callback.
		if(teamNames.size() <= 1)
		{
			loadTeamList(false, true);
		}
		else {
			showTeamChoiceDialog();
		}
	}

	/**
	 * ChoiceDia reports a position. shopChoiceListener resolves it with teams.get(position), so
	 * each name's index in teamNames must equal the key of its team in teams.
	 */
	protected void showTeamChoiceDialog() {
		choiceDialog.setData(teamNames);
		choiceDialog.setTitle(Html.fromHtml(App.optString(R.string.shop_blue_html)));
		if(checkTeam != null){
			// indexOf returns -1 when the current team's name is not in the list, and that -1 is
			// passed to the dialog as the default.
			choiceDialog.setDefaultValue(teamNames.indexOf(checkTeam.teamName));
		}
		choiceDialog.setListener(shopChoiceListener);
		ChoiceDia.attach(getChildFragmentManager(), choiceDialog);
	}

	@OnClick(R.id.btn2)
	public void btn2click(View view){

		// As with the shop picker, at most one status name means the list is loaded before the
		// dialog opens.
		if(statusNames.size() <= 1)
		{
		    // The "all" team is recognised by name here, unlike isFit, which compares team ids.
		    if(checkTeam == null || Team.quanbu().name.equals(checkTeam.name))
			{
                loadAllStatus(false, true, false);
            }else {
		        loadTeamStatus(checkTeam.getId(), false, true);
            }
		}
		else {
			showStateChoiceDialog();
		}
	}

	/**
	 * Positions from this dialog go to statusList.get in stateChoiceListener, so statusNames and
	 * statusList must stay paired by index and key.
	 */
	protected void showStateChoiceDialog() {
		choiceDialog.setData(statusNames);
		choiceDialog.setTitle(App.optHtmlString(R.string.state_blue_html));
		if(checkStatus != null){
			choiceDialog.setDefaultValue(statusNames.indexOf(checkStatus.value));
		}
		choiceDialog.setListener(stateChoiceListener);
		ChoiceDia.attach(getChildFragmentManager(), choiceDialog);
	}

	/**
	 * The insertion order fixes the picker positions: 0 is the grouped default view, and 1 to 3
	 * map to the sort types in sort(int).
	 */
	private void initIntelligentArray() {
		intelligentArray.clear();
		intelligentArray.add("智能排序");
		intelligentArray.add("最近录入");
		intelligentArray.add("最近成交");
		intelligentArray.add("金额高低");
		btn3.setText("智能排序");
	}

	/**
	 * Returns -1 when btn3 shows text that is not one of the four labels.
	 */
	private int searchIntelligent(String intelligent){
		return intelligentArray.indexOf(intelligent);
	}

	@OnClick(R.id.btn3)
	public void btn3click(View view){
		showIntelligentChoiceDialog();
	}

	protected void showIntelligentChoiceDialog(){
		choiceDialog.setData(intelligentArray);
		choiceDialog.setTitle(App.optHtmlString(R.string.intelligent_order_blue_html));
		if(intelligentArray.size()>0){
			choiceDialog.setDefaultValue(searchIntelligent(btn3.getText().toString()));
		}
		choiceDialog.setListener(intelligentChoiceListener);
		ChoiceDia.attach(getChildFragmentManager(),choiceDialog);
	}

	/**
	 * Sorts the customers currently shown by the adapter, not customerMap. Type 1 uses createDate,
	 * 2 uses lastDate and 3 uses allMoney; any other type returns null.
	 */
	protected ArrayList<Customer> sort(int type){
		ArrayList<Customer> cache = null;
		ArrayList<Customer> cus = adapter.getData();
		if(1 == type){
			cache = lastestInput(cus);
		}else if(2 == type){
			cache = lastestDeal(cus);
		}else if(3 == type){
			cache = sortAmount(cus);
		}
		return cache;
	}



	/**
	 * Sorts by createDate as a string key, in descending lexicographic order; customers with no
	 * date share the key "0".
	 */
	private ArrayList<Customer> lastestInput(ArrayList<Customer> cArray){
		return sort(cArray, new SortInterface<String>(){

			@Override
			public String getKey(Customer cItem) {
				// Gives a missing date a non-null key so that these customers share one bucket in
				// the HashMap.
				return TextUtils.isEmpty(cItem.createDate) ? "0" : cItem.createDate;
			}

			@Override
			public void sortKey(ArrayList<String> keys) {
				// Sorting ascending and then reversing gives the descending order, so the largest
				// key comes first.
				Collections.sort(keys);
				Collections.reverse(keys);
			}
		});
	}

	/**
	 * 最近成交
	 */
	private ArrayList<Customer> lastestDeal(ArrayList<Customer> cArray){
		// Same descending string ordering as lastestInput, but keyed on lastDate.
		return sort(cArray,
				new SortInterface<String> (){
					@Override
					public String getKey(Customer cItem) {
						return TextUtils.isEmpty(cItem.lastDate) ? "0" : cItem.lastDate;
					}

					@Override
					public void sortKey(ArrayList<String> keys) {
						Collections.sort(keys);
						Collections.reverse(keys);
					}
				});
	}


	/**
	 * 金额高低
	 */
    private ArrayList<Customer> sortAmount(ArrayList<Customer> cArray){
		// Keys are the boxed allMoney values, so equal amounts fall into one bucket and the
		// largest amount comes first.
		return sort(cArray, new SortInterface<Float> (){

			@Override
			public Float getKey(Customer cItem) {
				return cItem.allMoney;
			}

			@Override
			public void sortKey(ArrayList<Float> keys) {
				Collections.sort(keys);
				Collections.reverse(keys);
			}
        });
    }



    /**
     * Two-pass sort. Customers are first bucketed by key, and then only the distinct keys are
     * ordered and the buckets concatenated. Customers that share a key keep their input order.
     * Example: customers A, B and C with keys "b", "a" and "b" give buckets b=[A,C] and a=[B]; the
     * descending key order is b, a, so the result is A, C, B.
     */
    private static <T> ArrayList<Customer> sort(ArrayList<Customer> cArray, SortInterface<T> sort){
		ArrayList<Customer> result = null;
		// A null or empty input returns null rather than an empty list, and null customers are
		// dropped from the result.
		if(cArray != null && cArray.size() > 0){
			// 两遍排序
			result = new ArrayList<Customer>();
			HashMap<T, ArrayList<Customer>> cmap = new HashMap<T, ArrayList<Customer>>();
			for(Customer cItem : cArray){
				if(cItem != null){
					T key = sort.getKey(cItem);
					ArrayList<Customer> mapItem = cmap.get(key);
					if(mapItem == null){
						mapItem = new ArrayList<Customer>();
						cmap.put(key, mapItem);
					}
					mapItem.add(cItem);
				}
			}

			// ArraysUtils.toArray turns the key set into a list, which sortKey can then reorder in
			// place.
			Set<T> keySet = cmap.keySet();
			ArrayList<T> keys = ArraysUtils.toArray(keySet);
			sort.sortKey(keys);
			for(T key : keys){
				ArrayList<Customer> mapItem = cmap.get(key);
				if(mapItem != null){
					for(Customer cItem : mapItem){
						result.add(cItem);
					}
				}
			}

		}

		return result;
    }

    /**
     * Supplies one comparable key per customer and the order in which those keys are emitted.
     */
    private static interface SortInterface<T>
	{
		public void sortKey(ArrayList<T> keys);
		public T getKey(Customer cItem);
	}



	/**
	 * Replaces the adapter content with a flat sorted list. Every customer's pinyin is set to the
	 * sort label and only the first row is flagged, so the list shows a single header carrying
	 * that label.
	 */
	public void setSearchIntelligentResult(String key, ArrayList<Customer> cusArray){
		// The adapter is emptied first, so a null list (from sort with no data) leaves the list
		// empty.
		adapter.setData(null);
		if(cusArray != null){
			int len = cusArray.size();
			for(int i=0;i<len;i++){
				Customer c = cusArray.get(i);
				// The flag is reset on every other element because the same Customer objects are
				// shared with customerMap and the grouped view.
				if(i==0){
					c.isFirst = true;
				}else{
					c.isFirst = false;
				}
				c.pinyin = key;
			}
			adapter.setData(cusArray);
		}

	}

	/**
	 * Rebuilds the grouped view from a map of label to customers. The labels are sorted in String
	 * natural order, and the side tag list is rebuilt with one tag for each group whose first
	 * element is not null.
	 */
	public void setTeamCustomer(HashMap<String, ArrayList<Customer>> cusMap)
	{
		adapter.setData(null);
		if(cusMap != null){
			Set<String> sets = cusMap.keySet();
			ArrayList<String> keys = ArraysUtils.toArray(sets);
			// HashMap key order is unspecified, so sorting the keys gives a stable group order for
			// both the rows and the tags.
			Collections.sort(keys);
			// The tags are cleared only when a map is supplied; a null map empties the rows but
			// leaves the old tags in place.
			clearTags();
			for(String key : keys){
				ArrayList<Customer> cus = cusMap.get(key);
				if(cus != null){
					int len = cus.size();
					for(int i=0;i<len;i++){
						Customer c = cus.get(i);
						if(c != null){
							// Only the first element is flagged here; later elements are cleared so
							// reused Customer objects from an earlier sorted view show no header.
							c.isFirst = (i == 0);
							if(i == 0){
								addNewTag(key);
							}
							c.pinyin = key;
						}
					}
					// load data
					adapter.addData(cus);
				}
			}
			// The tag adapter wraps the tags list itself, so it has to be told that the list
			// changed.
			notifyTags();
		}
	}





	/**
	 * Returns early when the views are not injected yet, the team collection is missing or the
	 * fragment is detached, because a network result can arrive in any of these states.
	 */
	protected void displayTeamList(){
		if(btn1 == null ||
				teams == null ||
				isDetached()){
			return;
		}
		// A default team is chosen only while none is selected, so a user's choice survives a
		// reload of the team list.
		if(checkTeam == null){
			int size = teams.size();
			checkTeam = ArraysUtils.getFirstNotNull(teams);
			// The drop-down arrow is shown only when there is more than one team to choose from.
			if(size <= 1) {
				btn1.setCompoundDrawables(null, null, null, null);
			}
			else {
				btn1.setCompoundDrawables(null, null, down, null);
			}
		}
		
		String teamName = "";
		if(checkTeam != null){
			teamName = checkTeam.teamName;
		}
		
		btn1.setText(teamName);
	}


	/**
	 * Chooses the first non-null status as the default only when none is selected, and shows the
	 * arrow only when more than one status exists.
	 */
	protected void displayCusStatusList(){
		if(btn2 == null){
			return;
		}
		if(checkStatus == null){
			int size = statusList.size();
			checkStatus = ArraysUtils.getFirstNotNull(statusList);
			if(size <= 1) {
				btn2.setCompoundDrawables(null, null, null, null);
			} else {
				btn2.setCompoundDrawables(null, null, down, null);
			}
		}
		String statusValue = "";
		if(checkStatus != null){
			statusValue = checkStatus.value;
		}
		
		btn2.setText(statusValue);
	}



	/**
	 * A one-shot flag, shared by all instances, that asks the next customer request to bypass the
	 * cache; refresh() reads it and clears it.
	 */
	private static boolean refreshCache = false;
	public static void setRefresh(boolean refresh){
		CustomerMainV2Item2.refreshCache = refresh;
	}

	/**
	 * Reading the flag also clears it, so only the request that consumes it sees true. Example:
	 * setRefresh(true) followed by two loads passes true and then false.
	 */
	protected static boolean refresh() {
		boolean result = CustomerMainV2Item2.refreshCache;
		CustomerMainV2Item2.refreshCache = false;
		return result;
	}

	/**
	 * The three requests run independently. The customer result is filtered with whatever
	 * checkTeam and checkStatus hold when that result arrives.
	 */
	protected void init()
	{
		loadAllStatus(false, false, false);
		loadTeamList(false, false);
		loadCustomerList(Team.quanbu(), CusStatus.quanbu());
	}


	/**
	 * On success the status collections are refreshed and shown. Then either the status picker
	 * opens, or isQuery is cleared and, if asked, the customer list is reloaded.
	 */
	protected void loadAllStatus(boolean refresh, final boolean showStatusChoiceDialog, boolean loadCusList)
	{
		loadAllStatus = new NetOapiCustomerStatusList(this){
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<CustomerStatus>> reqResult) {
				// Any code other than NetCallBack.success is shown to the user in an alert with
				// the server's message.
				if(reqResult.code == NetCallBack.success)
				{
					ArrayList<CusStatus> arrays = cast2cusstatus(reqResult.data);
					CusStatus.dispatch(true, arrays, statusList, statusNames);
					displayCusStatusList();
					if(showStatusChoiceDialog)
					{
						showStateChoiceDialog();
					}
					else {
						// Cleared here so that an empty customer list shows the "no customers"
						// view rather than the "no result" view.
						isQuery = false;
						if (loadCusList)
							loadCustomerList(Team.quanbu(), CusStatus.quanbu());
					}
				}
				else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}
		}.send();
	}



	/**
	 * Refreshes the status collections like loadAllStatus. When no picker is requested it always
	 * reloads the customer list.
	 */
	protected void loadTeamStatus(long teamid, boolean refresh, final boolean showStatusChoiceDialog)
	{
		loadAllStatus = new NetOapiCustomerStatusList(this){
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<CustomerStatus>> reqResult) {
				if(reqResult.code == NetCallBack.success)
				{
					ArrayList<CusStatus> arrays = cast2cusstatus(reqResult.data);
					CusStatus.dispatch(true, arrays, statusList, statusNames);
					displayCusStatusList();
					if(showStatusChoiceDialog)
					{
						showStateChoiceDialog();
					}
					else {
						isQuery = false;
						loadCustomerList(Team.quanbu(), CusStatus.quanbu());
					}
				}
				else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}
		}.send();
	}



	/**
	 * Stores the handler of the latest team request. The result fills teams and teamNames through
	 * Team.dispatch, then either opens the shop picker or updates btn1.
	 */
	protected void loadTeamList(boolean refresh, final boolean showTeamChoiceDialog)
	{
		loadTeamList = new NetTeamList(this, refresh){

			@Override
			protected void result(ArrayList<Team> result) {
				// Team.dispatch receives the response together with the two collections that
				// showTeamChoiceDialog and displayTeamList read next.
				Team.dispatch(true, result, teams, teamNames);
				if(showTeamChoiceDialog)
				{
					showTeamChoiceDialog();
				}
				else {
					displayTeamList();
				}
			}

			@Override
			public void onCancel(CharSequence msg, DialogFragment dialog) {

			}

			@Override
			public void failure(HttpException error, String msg) {
				ToastUtil.show("网络不是很给力，请重试～");
			}
		}.send();
	}

	/**
	 * The request itself is always built with Team.quanbu() and CusStatus.quanbu(); narrowing by
	 * team and status happens afterwards in query().
	 */
	protected void loadCustomerList(Team team, CusStatus status)
	{
		Team team1 = Team.quanbu();
		CusStatus status1 = CusStatus.quanbu();
		// refresh() is evaluated once here, which consumes any pending pull-to-refresh flag.
		loadCustomerList = new NetCustomerList(this, team1, status1, refresh()){
			@Override
			protected void success(
					ResponseInfo<String> respInfo,
					ReqResult<HashMap<String, ArrayList<Customer>>> reqResult) {
				if(reqResult.code == NetCallBack.success)
				{
					// Keeps the full unfiltered map, because filtering, search, sorting and tag
					// jumps all recompute from it.
					customerMap = reqResult.data;
					// A reload shows the grouped view, so the sort button goes back to the default
					// label.
					btn3.setText("智能排序");
					setTeamCustomer(query());
					// With no rows, isQuery chooses the view. Without a query, enterprise users
					// see the floor image and other users see a view based on App.hasTeam(); with
					// a query, the "no result" view appears.
					if(adapter.getCount() == 0){
						if(!isQuery){
							if(App.isEnterpriseUser()) {
								emptyUtils.displayEmptyView(true, R.drawable.ic_empty_floor, null, "暂无客户", 0);
							}
							else {
								emptyUtils.dispalyEmptyView(App.hasTeam());
							}
						}else {
							emptyUtils.displayClearEmptyView("无结果");
						}
					}else{
						emptyUtils.dismiss();
					}
				}
				else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
				ToastUtil.show("网络不是很给力，请重试～");
			}

			@Override
			protected void finishing(boolean isError) {
				// Ends the pull-to-refresh state whether the request succeeded or failed.
				listview.updateComplete();
			}
		}.send();
	}


	/**
	 * For a specific team the status list is reloaded, the selection is reset to the first status,
	 * and the customers are reloaded. For null or the "all" team (compared by identity) only the
	 * status list is refreshed.
	 */
	protected void loadCustomerStatusListWithTeamCustomer(final Team team)
	{
		if(team != null && team != Team.quanbu())
		{
			loadAllStatus = new NetOapiCustomerStatusList(this){
				@Override
				protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<CustomerStatus>> reqResult) {
					if(reqResult.code == NetCallBack.success)
					{
						ArrayList<CusStatus> arrays = cast2cusstatus(reqResult.data);
						CusStatus.dispatch(true, arrays, statusList, statusNames);
						// Clearing the selection lets displayCusStatusList pick the first status
						// of the new list as the default.
						checkStatus = null;
						displayCusStatusList();
						loadCustomerList(team, CusStatus.quanbu());
					}
					else {
						SigleBtnAlert.attach(context, reqResult.msg, null);
					}
				}
			}.send();
		}
		else {
			loadAllStatus = new NetOapiCustomerStatusList(this){
				@Override
				protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<CustomerStatus>> reqResult) {
					if(reqResult.code == NetCallBack.success)
					{
						ArrayList<CusStatus> arrays = cast2cusstatus(reqResult.data);
						CusStatus.dispatch(true, arrays, statusList, statusNames);
						displayCusStatusList();
					}
					else {
						SigleBtnAlert.attach(context, reqResult.msg, null);
					}
				}
			}.send();
		}
	}










	/**
	 * The two messages are passed to EmptyViewUtils for the no-team and has-team empty states.
	 */
	protected void initEmptyViewUtils() {
		String hasNoTeamMsg = "创建或加入门店才能\n创建客户哦~";
		String hasTeamMsg = "您还没有客户\n马上添加第一个客户吧~";


		emptyUtils = new EmptyViewUtils(
				emptyContainer,
				emptyListener,
				R.drawable.ic_empty_customer,
				hasNoTeamMsg,
				hasTeamMsg);

	}

	private EmptyViewUtils emptyUtils;

	/**
	 * Turns the empty view's buttons into callback actions: create or join a team when the user
	 * has none, otherwise add a customer.
	 */
	EmptyViewUtils.EmptyListener emptyListener = new EmptyViewUtils.EmptyListener() {
		
		@Override
		public void noTeamOption(int type, boolean isCreateTeam) {
			if(isCreateTeam)
			{
				callback.createTeam();
			}
			else {
				callback.addTeam();
			}
		}
		
		@Override
		public void hasTeamOption(int type) {
			callback.addInfo();
		}
	};
	
	/**
	 * Load-more is turned off; only pull-to-refresh is handled.
	 */
	protected void initX()
	{
		listview.setCanLoadmore(false);
		listview.setXListener(xListener);
	}

	XListener xListener = new XListener(){

		@Override
		public void onUpdate() {
			// Sets the flag first so that the customer request started on the next line bypasses
			// the cache.
			setRefresh(true);
			
			loadCustomerList(checkTeam, checkStatus);
		}

		@Override
		public void onLoadmore() {
			
		}
		
	};

	

	/**
	 * Applying a shop choice filters the already loaded customerMap locally and sends no new
	 * request.
	 */
	ChoiceDia.ChoiceListener shopChoiceListener = new ChoiceDia.ChoiceListener(){

		@Override
		public void onSure(int position, CharSequence msg, DialogFragment dialog) {
			// SparseArrayCompat.get returns null for a key with no entry, and the null check then
			// skips every update.
			checkTeam = teams.get(position);
			if(checkTeam != null)
			{
				btn1.setText(checkTeam.teamName);
				isQuery = true;
				setTeamCustomer(query());
				if(adapter.getCount() == 0){

					if(!isQuery){
						if(App.isEnterpriseUser()) {
							emptyUtils.displayEmptyView(true,R.drawable.ic_empty_floor, null, "暂无客户", 0);
						}
						else {
							emptyUtils.dispalyEmptyView(App.hasTeam());
						}
					}else {
						emptyUtils.displayClearEmptyView("无结果");
					}
				}else{
					emptyUtils.dismiss();
				}
			}
		}

		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {
			
		}
	};

	
	/**
	 * Applies the chosen status to the loaded customers in the same way the shop picker applies a
	 * team.
	 */
	ChoiceDia.ChoiceListener stateChoiceListener = new ChoiceDia.ChoiceListener(){

		@Override
		public void onSure(int position, CharSequence msg, DialogFragment dialog) {
			// The dialog position is used as a key into statusList.
			checkStatus = statusList.get(position);
			if(checkStatus != null)
			{
				btn2.setText(checkStatus.value);
				isQuery = true;
				setTeamCustomer(query());
				if(adapter.getCount() == 0){
					if(!isQuery){
						if(App.isEnterpriseUser()) {
							emptyUtils.displayEmptyView(true,R.drawable.ic_empty_floor, null, "暂无客户", 0);
						}
						else {
							emptyUtils.dispalyEmptyView(App.hasTeam());
						}
					}else {
						emptyUtils.displayClearEmptyView("无结果");
					}
				}else{
					emptyUtils.dismiss();
				}
			}

		}

		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {
			
		}
	};

	/**
	 * Position 0 returns to the grouped and filtered view; positions 1 to 3 re-sort the rows that
	 * are currently shown.
	 */
	ChoiceDia.ChoiceListener intelligentChoiceListener = new ChoiceDia.ChoiceListener(){
		@Override
		public void onSure(int value, CharSequence msg, DialogFragment dialog) {
			CharSequence label = intelligentArray.get(value);
			btn3.setText(label);
			// The sort types reuse the picker positions, so changing the order of intelligentArray
			// changes which sort runs.
			if(value == 0) {
				setTeamCustomer(query());
			}
			else if(value == 1)
			{
				setSearchIntelligentResult(String.valueOf(label), sort(1));
			}
			else if(value == 2)
			{
				setSearchIntelligentResult(String.valueOf(label), sort(2));
			}
			else if(value == 3)
			{
				setSearchIntelligentResult(String.valueOf(label), sort(3));
			}
		}
		@Override
		public void onCancel(CharSequence msg, DialogFragment dialog) {

		}
	};

	/**
	 * True while the list shows the result of a filter or search. It chooses between the "no
	 * result" empty view and the "no customers" empty view.
	 */
	private boolean isQuery = true;
	@ViewInject(R.id.btn1)
	Button btn1;
	@ViewInject(R.id.btn2)
	Button btn2;
	@ViewInject(R.id.btn3)
	Button btn3;

	@ViewInject(R.id.label2)
	View label2;
	
	private ArrayAdapter<String> tagAdapter;
	@ViewInject(R.id.list1)
	private ListView tagList;
	
	@ViewInject(R.id.list)
	protected XListView listview;
	@ViewInject(R.id.listemptyview)
	protected FrameLayout emptyContainer;
	private Drawable down;
	/**
	 * Created in onCreateView and shared by all three pickers.
	 */
	ChoiceDia choiceDialog;
	private Team checkTeam;
	private CusStatus checkStatus;
	/**
	 * Display names kept by index alongside the keyed collections teams and statusList.
	 */
	private ArrayList<String> teamNames = new ArrayList<>();
	private ArrayList<String> statusNames = new ArrayList<>();

	private SparseArrayCompat<Team> teams = new SparseArrayCompat<>();
	private SparseArrayCompat<CusStatus> statusList = new SparseArrayCompat<>();
	/**
	 * The unfiltered server result, keyed by group label, which every local view is derived from.
	 */
	HashMap<String, ArrayList<Customer>> customerMap;
	/**
	 * 加载team列表
	 */
	private HttpHandler<String> loadTeamList;
	/**
	 * 加载状态列表
	 * 
	 */
	private HttpHandler<String> loadAllStatus;
	/**
	 * 加载客户列表，并转换成teamcustomer结构
	 * 
	 */
	private HttpHandler<String> loadCustomerList;

	/**
	 * The adapter is created with the fragment, so it exists before onCreateView hands it to the
	 * list view.
	 */
	private CusListAdapter adapter =new CusListAdapter();

	/**
	 * Renders one customer per row, with an optional group header above it.
	 */
	class CusListAdapter extends BaseListAdapter<Customer>
	{

		@Override
		protected View findMainView(ViewGroup container) {
			return LayoutInflater.from(getActivity())
					.inflate(R.layout.frag_mcus_center_v2_frag2_item, container, false);
		}

		@Override
		protected IViewTag genViewTag(View view) {
			ViewTag tag = new ViewTag();
			tag.text1 = (TextView) view.findViewById(R.id.text1);
			tag.text2 = (TextView) view.findViewById(R.id.text2);
			tag.text3 = (TextView) view.findViewById(R.id.text3);
			tag.text4 = (TextView) view.findViewById(R.id.text4);

			// The tag acts as the row's click listener and holds the customer bound last, so a tap
			// reports the customer currently shown in that row.
			view.setOnClickListener(tag);
			return tag;
		}

		/**
		 * Every field is set on each bind, including blanks, so a view that is reused for another
		 * position does not keep the previous customer's text.
		 */
		@Override
		protected void setContentToView(int position, View contentView,
				IViewTag itag) {
			Customer item = getItem(position);
			if(item != null){
				if(itag != null && itag instanceof ViewTag)
				{
					ViewTag tag = (ViewTag)itag;
					tag.customer = item;
					// The header shows the customer's pinyin, which holds the group label or the
					// sort label, and only on the row flagged isFirst.
					if(!item.isFirst){
						tag.text1.setVisibility(View.GONE);
					}else{
						tag.text1.setVisibility(View.VISIBLE);
						tag.text1.setText(item.pinyin);
					}
					tag.text2.setText(item.name);
					if(item.status != null&&!TextUtils.isEmpty(item.status.name)){
						tag.text3.setText(item.status.name);
					} else
					{
						tag.text3.setText("");
					}

					String mobile = item.mobile;
					if(!TextUtils.isEmpty(mobile)){
						tag.text4.setText(mobile);
					}else{
						tag.text4.setText("");
					}
				}
			}
		}
		
		/**
		 * Holds the row's text views and the bound customer.
		 */
		class ViewTag implements IViewTag, View.OnClickListener
		{
			TextView text1;
			TextView text2;
			TextView text3;
			TextView text4;
			public Customer customer;
			@Override
			public void onClick(View v) {
				callback.customerDetail(customer);
			}
		}
		
	}
	

	/**
	 * Actions the host must provide: open a customer, join a team, create a team, and add a
	 * customer.
	 */
	public interface CustomerMainItem2Callback
	{
		void customerDetail(Customer c);
		void addTeam();
		void createTeam();
		void addInfo();
	}
	
	/**
	 * The four sort labels, filled by initIntelligentArray.
	 */
	private ArrayList<String> intelligentArray=new ArrayList<>();
	/**
	 * 存放汉字的列表中存放每行的第一个汉字
	 */
	private ArrayList<String> tags = new ArrayList<>();
	/**
	 * 给列表的每个item添加监听器
	 */
	private AdapterView.OnItemClickListener tagsItemClickListener = new AdapterView.OnItemClickListener() {
		// Scrolls the list to the first row whose pinyin equals the tapped tag.
		public void onItemClick(AdapterView<?> arg0, View v, int position,
								long id) {
			// 获取text值

			String tag = tagAdapter.getItem(position);
			ArrayList<Customer> customers = adapter.getData();
			// Stays -1 when no row carries that label.
			int selection = -1;
			int i,len = customers.size();
			for (i = 0; i < len; i++){
				Customer customer = customers.get(i);
				if (customer.pinyin.equals(tag)){
					selection = i;
					break;
				}
			}

			// No match can happen when a sorted view is shown, because every pinyin then holds the
			// sort label; the grouped view is rebuilt from the unfiltered customerMap before the
			// search runs again.
			if(selection == -1){
				setTeamCustomer(customerMap);
				// customers still points to the list taken before setTeamCustomer, so this second
				// search sees the new data only if the adapter kept that same list object.
				for (i = 0; i < len; i++){
					Customer customer = customers.get(i);
					if (customer.pinyin.equals(tag)){
						selection = i;
						break;
					}
				}
				// The grouped view was restored, so the sort button goes back to the default
				// label.
				btn3.setText("智能排序");
			}

			listview.setSelection(selection);

		}
	};
	/**
	 * 搜索框监听器
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2,
								  int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// A non-empty text searches all of customerMap. Clearing the text restores the full
			// map without the team and status filters.
			if(editable.length() > 0){
				isQuery = true;
				cancelSearch.setVisibility(View.VISIBLE);
				setTeamCustomer(search(editable.toString()));
			}else{
				isQuery = false;
				cancelSearch.setVisibility(View.INVISIBLE);
				setTeamCustomer(customerMap);
			}

			// Same empty-view choice as after loading, using the isQuery value that was just set.
			if(adapter.getCount() == 0){
				if(!isQuery){
					if(App.isEnterpriseUser()){
						emptyUtils.displayEmptyView(true,R.drawable.ic_empty_floor, null, "暂无客户", 0);
					}else{
						emptyUtils.dispalyEmptyView(App.hasTeam());
					}
				}
				else{
					emptyUtils.displayClearEmptyView("无结果");
				}
			}else {
				emptyUtils.dismiss();
			}

		}
	};
	@ViewInject(R.id.btn4)
	private TextView cancelSearch;
	@ViewInject(R.id.search)
	private EditText search;
	/**
	 * 监听取消按钮事件
	 */
	private View.OnClickListener cancelSearchListener = new View.OnClickListener() {
		// Only non-empty text is cleared; setting the empty string triggers searchWatcher, which
		// restores the full list.
		@Override
		public void onClick(View view) {
			String text = search.getText().toString();
			if(!TextUtils.isEmpty(text)){
				search.setText("");
			}
		}

	};
	/**
	 * 加载列表
	 */
	private void initTagList() {
		// The adapter wraps the tags list itself, so clearTags and addNewTag change its data
		// directly and notifyTags refreshes it.
		tagAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_textview, tags);

		tagList.setAdapter(tagAdapter);

		tagList.setOnItemClickListener(tagsItemClickListener);
	}
	/**
	 * 清除列表
	 */
	private void clearTags(){
		tags.clear();
	}
	/**
	 * 向列表中添加数据
	 *
	 */
	private void addNewTag(String tag){
		tags.add(tag);
	}
	/**
	 * 更新列表
	 *
	 */
	private void notifyTags(){
		tagAdapter.notifyDataSetChanged();
	}
	/**
	 * The cancel button starts out invisible; the watcher shows it while text is present.
	 */
	private void initSearch(){
		search.addTextChangedListener(searchWatcher);
		cancelSearch.setVisibility(View.INVISIBLE);
		cancelSearch.setOnClickListener(cancelSearchListener);
	}

	/**
	 * 根据条件进行筛选
	 */
	public HashMap<String, ArrayList<Customer>> query(){
		// Builds a map with the same group keys that holds only the customers accepted by isFit.
		// Groups with no match are left out, and the result is never null.
		HashMap<String,ArrayList<Customer>> result=new HashMap<>();
		if(customerMap !=null){
			Set<String> sets = customerMap.keySet();
			ArrayList<String> keys = ArraysUtils.toArray(sets);
			for(String key : keys){
				ArrayList<Customer> cache = null;
				ArrayList<Customer> cus = customerMap.get(key);
				if(cus != null){
					int len = cus.size();
					for(int i=0;i<len;i++){
						Customer c = cus.get(i);
						if(isFit(c)){
							if(cache == null){
								cache = new ArrayList<Customer>();
								result.put(key, cache);
							}
							cache.add(c);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * -1 for the team and null for the status mean "any". Team filters match on id, status filters
	 * on checkStatus.value against the customer's status name. Example: a selected team with id 7
	 * and any status keeps customers whose team id is 7, and drops customers without a team, since
	 * their id stays -1.
	 */
	private boolean isFit(Customer c)
	{
		boolean result = false;
		// A team counts as selected only when it is neither the "all" team nor missing an id.
		long checkTeamId = -1L;
		String checkStatusName = null;
		if(checkTeam != null && checkTeam != Team.quanbu
				&& checkTeam.getId() != null)
		{
			checkTeamId = checkTeam.getId();
		}
		// The "all" status is recognised by identity with CusStatus.quanbu().
		if(checkStatus != null &&  checkStatus !=  CusStatus.quanbu())
		{
			checkStatusName = checkStatus.value;
		}
		
		long cusTeamId = -1L;
		String cusStatusName = null;
		if(c != null)
		{
			if(c.team !=  null && c.team.getId() != null)
			{
				cusTeamId = c.team.getId();
			}
			
			if(c.status != null && c.status.name != null)
			{
				cusStatusName = c.status.name;
			}
		}
		// A missing status name becomes non-null so that equals can be called on it below.
		if(cusStatusName == null){
			cusStatusName = "";
		}
		// A null customer passes only this first branch, where neither filter is set.
		if(checkTeamId == -1L && checkStatusName == null)
		{
			result = true;
		}
		else if(checkTeamId == -1L && cusStatusName.equals(checkStatusName))
		{
			result = true;
		}
		else if(checkStatusName == null && checkTeamId == cusTeamId)
		{
			result = true;
		}
		else if(checkTeamId == cusTeamId && cusStatusName.equals(checkStatusName))
		{
			result = true;
		}

		return result;
	}
	/**
	 * Finds customers whose mobile or name contains the text, case-sensitive, across all groups of
	 * customerMap. The team and status selections are ignored.
	 */
	private  HashMap<String, ArrayList<Customer>> search(String s){
		HashMap<String,ArrayList<Customer>> result=new HashMap<>();
		if(customerMap !=null&& !TextUtils.isEmpty(s.toString())){
			Set<String> sets = customerMap.keySet();
			ArrayList<String> keys = ArraysUtils.toArray(sets);
			for(String key : keys){
				ArrayList<Customer> cache = null;
				ArrayList<Customer> cus = customerMap.get(key);
				if(cus != null){
					int len = cus.size();
					for(int i=0;i<len;i++){
						Customer c = cus.get(i);
						if(c != null){
							// The mobile is checked first, and the else-if keeps a customer that
							// matches on both fields from being added twice.
							if(c.mobile != null && c.mobile.contains(s))
							{
								if(cache == null){
									cache = new ArrayList<Customer>();
									result.put(key, cache);
								}
								cache.add(c);
							}else if(c.name != null && c.name.contains(s)){
								if(cache == null){
									cache = new ArrayList<Customer>();
									result.put(key, cache);
								}
								cache.add(c);
							}
						}
					}
				}
			}
		}
		return result;
	}
}
