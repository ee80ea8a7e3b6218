/*
 * Shows one customer's detail screen with three tabs: base info, a status history, and a list of
 * extra property entries, all loaded from the server by customer id. loadCustomerDetail fetches
 * the customer, fills the header fields, the product image grid and the status records, then
 * chains loadProperties for the property list. Both lists are built by hand in LinearLayouts that
 * are inflated from ViewStubs the first time their tab is selected, and they reuse detached rows
 * from one pool per list; onPause empties the lists and onResume rebuilds them. Status changes go
 * through a dialog filled by a status-list request. A static one-shot refresh flag decides whether
 * requests ask for fresh data, and the teamId field (-1 for none) decides whether uploads add the
 * synchro parameter.
 */
package com.lorsaria.frag.managecustomer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.FloorImages;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.entities.managecustomer.Customer;
import com.lorsaria.entities.managecustomer.CustomerProperty;
import com.lorsaria.entities.managecustomer.CustomerStatus;
import com.lorsaria.entities.managecustomer.Record;
import com.lorsaria.frag.base.BaseFragment;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item1;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item2;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managecustomer.NetCustomer;
import com.lorsaria.nets.managecustomer.NetCustomerDetailV2;
import com.lorsaria.nets.managecustomer.oapi.NetOapiCustomerPropertysList;
import com.lorsaria.nets.managecustomer.oapi.NetOapiCustomerStatusList;
import com.lorsaria.utils.ArraysUtils;
import com.lorsaria.utils.ToastUtil;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.utils.FragUtils;
import com.utils.StaticUtils;
import com.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class McusInfoFrag extends BaseFragment {

    //another constructor
    public static McusInfoFrag newInstance(long cusId, long teamId, McusInfoCallBack callback) {
        // Sets the fields directly on the new instance, with no arguments Bundle. The only way
        // teamId leaves -1 is through this factory, so only fragments built here open the status
        // dialog at creation and send synchro=1.
        McusInfoFrag instance = new McusInfoFrag();
        instance.cusId = cusId;
        instance.callback = callback;
        // fragType 1 selects the status tab (checkbox2) in onCreateView.
        instance.fragType = 1;
        instance.teamId = teamId;
        return instance;
    }

    public static final String TAG = McusInfoFrag.class.getSimpleName();
    /**
     * Shared by every instance of this fragment. It is set by setRefresh and read once by
     * refresh(), which clears it again.
     */
    private static boolean refreshCache = false;

    private Customer customer;
    McusInfoCallBack callback;

    @ViewInject(R.id.layout1)
    LinearLayout layout1;
    @ViewInject(R.id.text1)
    TextView text1;
    @ViewInject(R.id.text2)
    TextView text2;
    @ViewInject(R.id.text3)
    TextView text3;
    @ViewInject(R.id.text4)
    TextView text4;

    @ViewInject(R.id.btn3)
    Button btn3;

    @ViewInject(R.id.gridview)
    GridView gridView;

    @ViewInject(R.id.sub1)
    ViewStub sub1;
    /**
     * Filled the first time the status tab is selected, when sub1 is inflated. Until then
     * layout001 is null, and invalidateStateView does nothing.
     */
    View stateView;
    LinearLayout layout001;
    TextView text001;

    /**
     * Consumes the static refresh flag, so only the first load after setRefresh(true) asks for
     * fresh data.
     */
    protected void loadCustomerDetail() {

        new NetCustomerDetailV2(this, cusId, refresh()) {
            @Override
            protected void success(ResponseInfo<String> responseInfo, ReqResult<Customer> result) {

                if (result.code == NetCallBack.success) {
                    customer = result.data;
                    displayContent();

                    invalidateStateView();

                    // The property list is requested only after the detail succeeds, because it
                    // needs customer.id. It is always requested without refresh here.
                    if (customer != null && customer.id != null)
                        loadProperties(customer.id, false);

                } else {
                    SigleBtnAlert.attach(context, result.msg, null);
                }

            }
        }.send();
    }

    @ViewInject(R.id.sub2)
    ViewStub sub2;
    /**
     * Set when sub2 is inflated on the first call to displayElseView. layout003 and text003 are
     * looked up by the same ids that sub1 uses, layout001 and text001, inside the second stub's
     * layout.
     */
    View elsesView;
    LinearLayout layout003;
    TextView text003;

    //RadioButtons
    @ViewInject(R.id.checkbox1)
    RadioButton checkbox1;
    @ViewInject(R.id.checkbox2)
    RadioButton checkbox2;
    @ViewInject(R.id.checkbox3)
    RadioButton checkbox3;

    /**
     * Defaults to 2, so a fragment created any other way opens on the property tab (checkbox3).
     * Any value other than 1 or 2 opens the base-info tab.
     */
    private int fragType = 2;

    public void displayContent() {

        // Does nothing until both the customer response and the title view exist. Calls from
        // onResume before the first response, or before onCreateView, are therefore harmless.
        if (customer != null && title != null) {
            title.setText(customer.name);

            text1.setText(customer.mobile);
            text2.setText(customer.address);
            text3.setText(customer.teamName);

            // A null or empty product name becomes "", so the formatted template never receives
            // null.
            String proName = TextUtils.isEmpty(customer.productName) ? "" : customer.productName;
            text4.setText(App.formatHtml(R.string.expect_good_htm, proName));

            setData(customer.records);
            setProducts(customer.products);
        }
    }

    private long cusId;
    /**
     * Maps the position keys written by CusStatus.dispatch to status objects. The add-status
     * dialog's onSure looks up its _id here, so this map and the name list passed to the dialog
     * are filled together.
     */
    SparseArrayCompat<CusStatus> cusStatusList = new SparseArrayCompat<CusStatus>();

    protected void loadTeamCustomerStatusList(long teamid) {

        new NetOapiCustomerStatusList(this) {
            @Override
            protected void success(ResponseInfo<String> responseInfo, ReqResult<ArrayList<CustomerStatus>> result) {
                if (result.code == NetCallBack.success) {

                    // The incoming statuses are converted to CusStatus before being split into the
                    // id map and the display names.
                    ArrayList<CusStatus> arrays = cast2cusstatus(result.data);

                    // The dialog is created once and reused. Each successful load replaces its
                    // data before it is attached again.
                    if (addCusState == null) {
                        addCusState = McusAddCusStateDialog.newInstance(addCuslistener);
                    }
                    //dispatch addCusState display data
                    ArrayList<String> statusNames = new ArrayList<String>();
                    // Clears nothing by itself. The map keeps any entries from earlier loads
                    // unless dispatch overwrites them.
                    CusStatus.dispatch(false, arrays, cusStatusList, statusNames);
                    addCusState.setData(false, statusNames);
                    FragUtils.attach(getChildFragmentManager(), addCusState, McusAddCusStateDialog.TAG);

                } else {
                    SigleBtnAlert.attach(context, result.msg, null);
                }
            }
        }.send();
    }

    /**
     * The teamId parameter shadows the field, so the synchro check inside send() reads
     * McusInfoFrag.this.teamId explicitly.
     */
    protected void uploadCustomerStatus(final long cusId, final long teamId, final long statusId, final String remark) {

        new NetCallBack<String>(this) {
            protected void success(ResponseInfo<String> responseInfo, ReqResult<String> result) {

                ToastUtil.show(result.msg);

                // The toast shows the server message whether or not the update succeeded. Only on
                // success are the two list tabs marked for refresh and this screen reloaded.
                if (result.code == NetCallBack.success) {
                    CustomerMainV2Item1.setRefresh(true);
                    CustomerMainV2Item2.setRefresh(true);

                    // Setting the flag right before loadCustomerDetail means that reload consumes
                    // it at once and requests fresh data instead of cached data.
                    McusInfoFrag.setRefresh(true);

                    loadCustomerDetail();
                }
            }

            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

            public HttpHandler<String> send() {
                String url = App.appendApiUrl("api/v2/customer/update/status");

                HashMap<String, String> params = NetCustomer.updateCustomerStatus(cusId, teamId, statusId, remark);
                // synchro=1 is sent only while the fragment still holds a team id. Dismissing the
                // status dialog resets the team id to -1, so uploads after that omit it.
                if (McusInfoFrag.this.teamId != -1) {
                    params.put("synchro", "1");
                }    //增加状态同步

                return post(url, params);
            }

            ;
        }.send();

    }

    @OnClick(value = {R.id.btn1, R.id.btn2})
    public void contactCustomer(View view) {

        switch (view.getId()) {
            case R.id.btn1:
                if (customer != null)
                    sendMsgRequest(customer.mobile);
                break;

            case R.id.btn2:
                if (customer != null)
                    callRequest(customer.mobile);
                break;

            default:
                break;
        }
    }

    protected void sendMsgRequest(String mobile) {

        // Builds an smsto: URI and hands it to ACTION_VIEW, which opens the messaging app with the
        // number filled in and leaves sending to the user.
        Uri smsUri = Uri.parse(StaticUtils.getClearStrBuilder().append("smsto:").append(mobile).toString());
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);

        startActivityForResult(smsIntent, 0xf03);//发短信标识: 3843
    }

    protected void callRequest(String mobile) {

        // ACTION_CALL places the call directly rather than opening the dialer, and Android
        // requires the CALL_PHONE permission for it.
        Uri callUri = Uri.parse(StaticUtils.getClearStrBuilder().append("tel:").append(mobile).toString());
        Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);

        startActivityForResult(callIntent, 0xf0d);//拨打电话标识: 3853
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for the call and SMS request codes are swallowed with no action. Every other
        // request code goes to the superclass.
        switch (requestCode) {
            case 0xf0d:

                break;

            case 0xf03:

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    public static void setRefresh(boolean refresh) {
        refreshCache = refresh;
    }

    /**
     * Read-and-clear: for example, after setRefresh(true) the first call returns true and a second
     * call returns false.
     */
    protected static boolean refresh() {
        boolean result = refreshCache;
        refreshCache = false;
        return result;
    }

    //another constructor
    public static McusInfoFrag newInstance(McusInfoCallBack callback, long cusid, int type) {

        // Leaves teamId at -1, so this path never auto-opens the status dialog and never adds
        // synchro.
        McusInfoFrag instance = new McusInfoFrag();

        instance.cusId = cusid;
        instance.callback = callback;
        instance.fragType = type;

        return instance;
    }

    /**
     * layouts Inflater *
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_mcus_baseinfo_oapi, container, false);

        ViewUtils.inject(this, rootView);
        // Must run before initTitleView and tab selection, because onTabCheckedChanged and
        // hideElsesView use emptyUtils.
        initEmptyUtils(rootView);

        initTitleView(rootView, R.string.customerinfo, R.string.edit);

        //初始化 图片显示区域
        gridView.setAdapter(imgAdapter);

        // Started before the tab is chosen. Whichever list pane gets inflated first simply stays
        // empty until the response arrives and fills it.
        loadCustomerDetail();//动态加载数据

        //根据fragType决定默认显示界面 (1,2,3)
        if (fragType == 1) {
            // setChecked on an unchecked button fires onTabCheckedChanged through the listener
            // bound by ViewUtils.inject, which inflates the matching stub.
            checkbox2.setChecked(true); //加载关注
        } else if (fragType == 2) {
            checkbox3.setChecked(true); //加载其他
        } else {
            checkbox1.setChecked(true); //加载基本信息
        }

        //判断是否直接录入
        isJumpIn();

        return rootView;
    }

    @Override
    public void onResume() {
        // Rebuilds both lists from states and elsesArray, because onPause detached every row and
        // cleared both pools.
        super.onResume();

        displayContent();
        invalidateStateView();
        invalidateElsesView();
    }


    /**
     * Detaching all rows and clearing both pools drops every inflated row. stateView and elsesView
     * are kept, since the ViewStubs have already been replaced in the layout and onResume rebuilds
     * the rows.
     */
    @Override
    public void onPause() {
        if (layout001 != null)
            layout001.removeAllViews();

        if (layout003 != null)
            layout003.removeAllViews();

        elsesRecycleViews.clear();
        recycleViews.clear();

        super.onPause();
    }

    @OnClick(value = {R.id.backup, R.id.option})
    public void backup(View view) {

        // The back button only notifies the callback if one was given. Every other bound view,
        // which is only R.id.option here, asks before deleting.
        if (view.getId() == R.id.backup) {
            if (callback != null)
                callback.backup();
        } else  //alert delete
        {
            alertDelete();
        }

    }

    @OnClick(value = R.id.option2)
    public void right(View view) {

        if (customer != null) {
            // The right-hand button depends on the tab. On base info with a callback it edits the
            // customer; on the property tab it adds a property; otherwise, including base info
            // with no callback, it loads the status list and opens the status dialog.
            if (callback != null && checkbox1.isChecked()) {
                callback.editInfo(customer);
            } else if (checkbox3.isChecked()) {
                //add else
                addProperty();
            } else {
                loadTeamCustomerStatusList(customer.teamId);
            }
        }

    }

    @OnCompoundButtonCheckedChange(value = {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3})
    public void onTabCheckedChanged(CompoundButton view, boolean isChecked) {

        // Unchecks are ignored. Radio buttons fire for both the old and the new button, so only
        // the newly checked one switches panes.
        if (isChecked) {
            switch (view.getId()) {
                case R.id.checkbox1:
                    rightOption(R.string.edit);
                    layout1.setVisibility(View.VISIBLE);
                    if (stateView != null)
                        stateView.setVisibility(View.GONE);
                    hideElsesView();
                    break;
                case R.id.checkbox2:
                    rightOption(R.string.add);
                    layout1.setVisibility(View.GONE);
                    hideElsesView();
                    // The stub can only be inflated once. Later selections just make stateView
                    // visible again.
                    if (stateView == null) {
                        stateView = sub1.inflate();
                        layout001 = (LinearLayout) stateView.findViewById(R.id.layout001);
                        text001 = (TextView) stateView.findViewById(R.id.text001);
                        invalidateStateView();
                    } else {
                        stateView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.checkbox3:
                    displayElseView();
                    break;
            }
        }
    }

    /**
     * Nothing happens while the customer is still loading, because the confirmation text needs its
     * name.
     */
    protected void alertDelete() {

        if (customer != null) {
            String value = StrUtils.format("您确定要删除%s吗？", customer.name);

            Alert.attach(this, value, new Alert.AlertListener() {
                @Override
                public void onSure(CharSequence msg, DialogFragment dialog) {
                    deleteCustomer();
                }

                @Override
                public void onCancel(CharSequence msg, DialogFragment dialog) {

                }
            });
        }
    }

    /**
     * On success the callback is sent back to the list rather than to the previous screen, since
     * the customer no longer exists.
     */
    protected void deleteCustomer() {

        new NetCallBack<String>(this) {
            @Override
            protected void success(ResponseInfo<String> responseInfo, ReqResult<String> result) {

                ToastUtil.show(result.msg);
                if (result.code == NetCallBack.success) {
                    callback.backup2list();
                }

            }

            public HttpHandler<String> send() {
                String url = App.appendApiUrl("api/customer/remove");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(cusId));

                return get(url, params, 0);
            }

            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

        }.send();

    }

    /**
     * Each grid cell is a 100dp square ImageView. A click on any cell opens FloorImages with the
     * whole image list, not just the tapped one.
     */
    public BaseListAdapter<String> imgAdapter = new BaseListAdapter<String>() {

        @Override
        protected View findMainView(ViewGroup viewGroup) {

            ImageView result = new ImageView(getActivity());
            result.setScaleType(ImageView.ScaleType.CENTER_CROP);
            result.setLayoutParams(new AbsListView.LayoutParams(App.dp2px(100), App.dp2px(100)));
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FloorImages.start(getActivity(), getData());
                }
            });

            return result;
        }

        @Override
        protected IViewTag genViewTag(View view) {
            // No view holder is used. setContentToView casts the view itself to ImageView.
            return null;
        }

        @Override
        protected void setContentToView(int i, View view, IViewTag iViewTag) {
            String url = getItem(i);
            if (view != null && view instanceof ImageView) {

                ImageView img = (ImageView) view;
                // Relative image paths are turned into full resource URLs before loading, and a
                // small placeholder shows while they load.
                App.noPictureSmall().display(img, App.appendResUrl(url));
            }
        }
    };

    public void setProducts(ArrayList<String> array) {

        imgAdapter.setData(array);
    }

    /**
     * states 模块
     */

    private McusAddCusStateDialog addCusState;

    /**
     * Answers the add-status dialog. onSure uploads the chosen status, editState hands the team id
     * to the callback, and dismiss drops team synchronization.
     */
    protected McusAddCusStateDialog.AddStateListener addCuslistener = new McusAddCusStateDialog.AddStateListener() {
        @Override
        public void onSure(int _id, String remark, CharSequence msg, DialogFragment dialog) {
            // A position with no status in the map, for example one the dialog kept from an
            // earlier list, yields null and the upload is skipped.
            CusStatus status = cusStatusList.get(_id);
            // Uses customer.teamId, so nothing is uploaded until customer has been loaded.
            if (status == null || customer == null)
                return;
            uploadCustomerStatus(cusId, customer.teamId, status.id, remark);
        }

        @Override
        public void onCancel(int _id, CharSequence msg, DialogFragment dialog) {

        }

        @Override
        public void editState() {
            if (callback != null && customer != null)
                callback.editTeamCustomerState(customer.teamId);
        }

        // Once the dialog closes, teamId becomes -1. Later status uploads from this fragment
        // therefore no longer send synchro.
        @Override
        public void dismiss() {
            McusInfoFrag.this.cancelSynchronization();
        }
    };

    /**
     * Cache related views
     **/
    private LinkedList<View> recycleViews = new LinkedList<>();
    /**
     * Status records in display order, newest createDate first. Row i of layout001 shows
     * states.get(i).
     */
    private ArrayList<Record> states = new ArrayList<>();

    //密封 HashMap map键值排序
    private HashMap<String, Record> sortContainer = new HashMap<String, Record>();

    /**
     * Sorts the caller's list in place, so customer.records itself is reordered and can shrink
     * before it is copied into states.
     */
    public void setData(ArrayList<Record> _array) {

        states.clear();
        if (_array != null) {
            this.sortRecord(_array);

            states.addAll(_array);
        }

        invalidateStateView();
    }

    /**
     * Orders records by descending createDate string and keeps only one record per date. For
     * example, dates "B","A","B" give map {A, B→third record}, sorted keys [A,B], so the result is
     * [third record, second record] and the first record is dropped.
     */
    protected void sortRecord(ArrayList<Record> _array) {

        sortContainer.clear();

        if (_array != null && _array.size() > 0) {
            for (Record r : _array) {
                sortContainer.put(r.createDate, r);
            }

            _array.clear();
            ArrayList<String> dates = ArraysUtils.toArray(sortContainer.keySet());

            // Sorting is by plain string order, so the order is chronological only if createDate
            // strings compare that way.
            Collections.sort(dates);

            int len = dates.size();
            for (int i = len - 1; i >= 0; i--) {
                _array.add(sortContainer.get(dates.get(i)));
            }
        }
    }

    /**
     * Returns null instead of throwing for an out-of-range position. A row bound to null shows
     * empty fields.
     */
    private Record getItem(int position) {
        Record result = null;

        if (position >= 0 && position < states.size()) {
            result = states.get(position);
        }

        return result;
    }

    /**
     * 生产childview
     *
     * @return
     */
    private View genChildView() {
        // Reuses a row detached earlier before inflating a new one, so shrinking and growing the
        // list does not re-inflate rows.
        View result = recycleViews.poll();
        if (result == null) {

            if (inflater == null)
                inflater = LayoutInflater.from(getActivity());

            // layout001 is passed only to supply layout params. attachToRoot is false because
            // invalidateStateView adds the row itself.
            result = inflater.inflate(R.layout.frag_mcus_stateinfo_item, layout001, false);

            // The tag holds the row's five text views, so rebinding never has to call findViewById
            // again.
            ViewTag tag = new ViewTag();
            tag.text001 = (TextView) result.findViewById(R.id.text001);
            tag.text002 = (TextView) result.findViewById(R.id.text002);
            tag.text003 = (TextView) result.findViewById(R.id.text003);
            tag.text004 = (TextView) result.findViewById(R.id.text004);

            //显示小组
            tag.text005 = (TextView) result.findViewById(R.id.text005);

            result.setTag(tag);
        }
        return result;
    }

    public void invalidateStateView() {
        // Returns at once while the status tab has never been opened. The data waits in states
        // until the stub is inflated, which calls this method again.
        if (layout001 != null) {
            int childViewLen = layout001.getChildCount();
            int dataLen = states.size();

            // Growing case: for example, with 1 row and 3 records, two rows are added from the
            // pool or newly inflated. With equal counts the loop adds nothing.
            if (dataLen + 1 > childViewLen)
            {
                //add child view
                for (int index = childViewLen; index < dataLen; index++) {
                    View view = genChildView();
                    layout001.addView(view);
                }
            } else if (dataLen < childViewLen) {
                //remove child view
                for (int index = dataLen; index < childViewLen; index++) {
                    // Surplus rows from position dataLen onward are detached and pushed onto
                    // recycleViews for genChildView to reuse.
                    View view = layout001.getChildAt(index);
                    layout001.removeView(view);
                    recycleViews.add(view);
                }
            }

            // Every row is rebound after the count changes, because a reused row still holds
            // whatever record it showed before.
            childViewLen = layout001.getChildCount();// get the final view len
            //reload data
            for (int index = 0; index < childViewLen; index++) {

                View view = layout001.getChildAt(index); //get view from layout
                Record item = getItem(index); //get data from states

                if (view != null) {
                    String stateCn = "";
                    String noteCn = "";
                    String date = "";
                    String time = "";
                    String teamName = "";
                    if (item != null) {
                        stateCn = item.status;
                        noteCn = item.remark;
                        date = App.formatDate(item.createDate, "yyyy-MM-dd");
                        time = App.formatDate(item.createDate, "HH:mm");

                        //显示小组
                        teamName = item.teamName;
                    }

                    ViewTag _tag = (ViewTag) view.getTag();
                    _tag.text001.setText(date);
                    _tag.text002.setText(time);
                    _tag.text003.setText(stateCn);
                    _tag.text004.setText(noteCn);

                    // The team label is hidden when a record has no team name, so rows without a
                    // team take no space for it.
                    if (TextUtils.isEmpty(teamName))
                        _tag.text005.setVisibility(View.GONE);
                    else {
                        _tag.text005.setVisibility(View.VISIBLE);
                        _tag.text005.setText(teamName);
                    }
                }
            }

            layout001.invalidate();//redraw view

            //update states
            if (dataLen > 0) {
                // The pane header shows the status of the newest record. With no records the
                // header keeps its previous text.
                Record state = states.get(0);
                if (state != null) {
                    CharSequence statefm = App.formatHtml(R.string.state_hfm, state.status);

                    text001.setText(statefm);
                }
            }
        }
    }

    /**
     * Holds the row text views for both lists. The property rows leave text004 hidden and unset.
     */
    class ViewTag {
        TextView text001;
        TextView text002;
        TextView text003;
        TextView text004;
        TextView text005;
    }

    /**
     * add state
     **/
    protected void addState() {

        // Shows the status dialog with whatever data it already has, without requesting the status
        // list.
        if (addCusState == null) {
            addCusState = McusAddCusStateDialog.newInstance(addCuslistener);
        }

        FragUtils.attach(getChildFragmentManager(), addCusState, McusAddCusStateDialog.TAG);
    }

    /**
     * Dismisses with state loss allowed, so it does not throw after the activity has saved its
     * state.
     */
    public void dismissAddCusStateDialog() {
        if (addCusState != null && !addCusState.isHidden()) {
            addCusState.dismissAllowingStateLoss();
        }
    }

    /**
     * else property
     **/
    protected void displayElseView() {

        // The right button becomes "add", which right() turns into addProperty while checkbox3 is
        // checked.
        rightOption(R.string.add);

        layout1.setVisibility(View.GONE);

        if (stateView != null)
            stateView.setVisibility(View.GONE);

        // The second stub is inflated on first use. Its rows are filled at once from any
        // properties that have already arrived.
        if (elsesView == null) {
            elsesView = sub2.inflate();
            layout003 = (LinearLayout) elsesView.findViewById(R.id.layout001);
            text003 = (TextView) elsesView.findViewById(R.id.text001);

            invalidateElsesView();
        } else {
            elsesView.setVisibility(View.VISIBLE);
        }

        // With no properties the empty placeholder is shown and the pane is hidden. setElses calls
        // back here once data arrives, which shows the pane again.
        displayElsesEmpty(elsesArray.size() > 0);
    }

    /**
     * Leaving the property tab also removes its empty placeholder and closes an open add-property
     * dialog, so neither stays over the other tabs.
     */
    private void hideElsesView() {
        if (elsesView != null)
            elsesView.setVisibility(View.GONE);

        //dismiss dialog
        emptyUtils.dismiss();
        if (addPropertyDialog != null && !addPropertyDialog.isHidden()) {
            addPropertyDialog.dismissAllowingStateLoss();
        }
    }


    /**
     * elses 模块 States *
     */
    private LinkedList<View> elsesRecycleViews = new LinkedList<>();
    private ArrayList<CustomerProperty> elsesArray = new ArrayList<>();

    private HashMap<String, CustomerProperty> elsesSortContainer = new HashMap<String, CustomerProperty>();

    /**
     * Like setData, this sorts the given list in place before copying it into elsesArray.
     */
    public void setElses(ArrayList<CustomerProperty> _array) {

        elsesArray.clear();
        if (_array != null) {
            this.sortElses(_array);

            elsesArray.addAll(_array);

            // Only a non-empty result re-runs displayElseView while the property tab is showing,
            // which turns off an empty placeholder shown earlier.
            if (_array.size() > 0 && checkbox3 != null && checkbox3.isChecked()) {
                displayElseView();
            }
        }

        invalidateElsesView();
    }

    /**
     * Same newest-first, one-per-createDate ordering as sortRecord, applied to properties.
     */
    protected void sortElses(ArrayList<CustomerProperty> _array) {

        elsesSortContainer.clear();

        if (_array != null && _array.size() > 0) {
            for (CustomerProperty r : _array) {
                elsesSortContainer.put(r.createDate, r);
            }

            _array.clear();
            ArrayList<String> dates = ArraysUtils.toArray(elsesSortContainer.keySet());

            Collections.sort(dates);

            int len = dates.size();
            for (int i = len - 1; i >= 0; i--) {
                _array.add(elsesSortContainer.get(dates.get(i)));
            }
        }
    }

    private CustomerProperty getElsesItem(int position) {
        CustomerProperty result = null;

        if (position >= 0 && position < elsesArray.size()) {
            result = elsesArray.get(position);
        }

        return result;
    }

    /**
     * gen child view *
     */
    private View genElsesChildView() {
        // Draws from its own pool, separate from the status rows, because these rows have text004
        // hidden.
        View result = elsesRecycleViews.poll();
        if (result == null) {

            if (inflater == null)
                inflater = LayoutInflater.from(getActivity());

            result = inflater.inflate(R.layout.frag_mcus_stateinfo_item, layout003, false);

            ViewTag tag = new ViewTag();
            tag.text001 = (TextView) result.findViewById(R.id.text001);
            tag.text002 = (TextView) result.findViewById(R.id.text002);
            tag.text003 = (TextView) result.findViewById(R.id.text003);
            tag.text004 = (TextView) result.findViewById(R.id.text004);

            //显示小组
            tag.text005 = (TextView) result.findViewById(R.id.text005);

            //elses
            tag.text004.setVisibility(View.GONE);

            result.setTag(tag);
        }
        return result;
    }

    /**
     * Same grow, shrink and rebind steps as invalidateStateView, but for layout003 and elsesArray,
     * and with no header to update.
     */
    public void invalidateElsesView() {
        if (layout003 != null) {
            int childViewLen = layout003.getChildCount();
            int dataLen = elsesArray.size();

            if (dataLen + 1 > childViewLen) {
                //add child view
                for (int index = childViewLen; index < dataLen; index++) {
                    View view = genElsesChildView();
                    layout003.addView(view);
                }
            } else if (dataLen < childViewLen) {
                //remove child view
                for (int index = dataLen; index < childViewLen; index++) {
                    View view = layout003.getChildAt(index);
                    layout003.removeView(view);
                    elsesRecycleViews.add(view);
                }
            }

            childViewLen = layout003.getChildCount();// get the final view len
            //reload data
            for (int index = 0; index < childViewLen; index++) {

                View view = layout003.getChildAt(index); //get view from layout
                CustomerProperty item = getElsesItem(index); //get data from states

                if (view != null) {
                    String stateCn = "";
                    String date = "";
                    String time = "";

                    String team = "";

                    // A property row shows its name in the status column, and its date and time
                    // split from createDate.
                    if (item != null) {
                        stateCn = item.name;
                        date = App.formatDate(item.createDate, "yyyy-MM-dd");
                        time = App.formatDate(item.createDate, "HH:mm");

                        //显示小组
                        team = item.teamName;
                    }

                    ViewTag _tag = (ViewTag) view.getTag();
                    _tag.text001.setText(date);
                    _tag.text002.setText(time);
                    _tag.text003.setText(stateCn);
                    if (TextUtils.isEmpty(team))
                        _tag.text005.setVisibility(View.GONE);
                    else {
                        _tag.text005.setVisibility(View.VISIBLE);
                        _tag.text005.setText(team);
                    }
                }
            }

            layout003.invalidate();//redraw view
        }
    }

    /**
     * else property moudles *
     */
    protected void loadProperties(final long customerId, boolean refresh) {

        // The refresh flag is passed through: false after a detail load, true after creating a
        // property, so the new entry is not served from cache.
        new NetOapiCustomerPropertysList(this, customerId, refresh) {
            protected void success(ResponseInfo<String> responseInfo, ReqResult<ArrayList<CustomerProperty>> result) {
                if (result.code == NetCallBack.success) {
                    setElses(result.data);
                } else {
                    SigleBtnAlert.attach(context, result.msg, null);
                }
            }
        }.send();
    }

    /**
     * Kept while the dialog is open so hideElsesView can close it. onDismiss clears it.
     */
    McusAddPropertyDialog addPropertyDialog;

    private void addProperty() {

        addPropertyDialog = McusAddPropertyDialog.attach(getChildFragmentManager(), addPropertyListener);
    }

    private McusAddPropertyDialog.AddPropertyListener addPropertyListener = new McusAddPropertyDialog.AddPropertyListener() {
        @Override
        public void onSure(CharSequence content, DialogFragment dialog) {
            if (customer != null) {
                // Passes 0 as code, so the create request never carries synchro from here.
                uploadCreateProperty(dialog, String.valueOf(content), customer.teamId, cusId, 0);
            }
        }

        @Override
        public void onDismiss() {
            addPropertyDialog = null;
        }
    };

    /**
     * Posts a new property named by the user's text, with a fixed content value and the team and
     * customer ids.
     */
    private void uploadCreateProperty(final DialogFragment dialog, final String content, final long teamId, final long customerId, final int code) {

        new NetCallBack<String>(this) {
            @Override
            protected void success(ResponseInfo<String> responseInfo, ReqResult<String> result) {

                ToastUtil.show(result.msg);

                // The dialog closes after any response. The list is reloaded with refresh only
                // when creation succeeded.
                dialog.dismissAllowingStateLoss();
                if (result.code == NetCallBack.success) {
                    loadProperties(customerId, true);
                }
            }

            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

            @Override
            public HttpHandler<String> send() {
                String url = App.appendApiUrl("api/v2/customer/property/create");

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("content", "其他");
                params.put("name", content);
                params.put("tid", String.valueOf(teamId));
                params.put("id", String.valueOf(customerId));

                // synchro is added only when code is 1.
                if (code == 1) {
                    params.put("synchro", String.valueOf(code));
                }

                return post(url, params);
            }

            ;
        }.send();
    }

    /**
     * emptyutils
     **/
    private FrameLayout emptyContainer;
    private EmptyViewUtils emptyUtils;

    private void initEmptyUtils(View rootView) {
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.empty_container);
        // Builds the placeholder that the property tab shows when it has no entries. hideElsesView
        // and displayElsesEmpty turn it on and off.
        emptyUtils = new EmptyViewUtils(emptyContainer, null, R.drawable.ic_empty_hometask, null, "暂无备注信息");
    }

    private void displayElsesEmpty(boolean hasData) {
        if (hasData) {
            emptyUtils.dismiss();
        } else {
            // Hiding elsesView as well keeps the empty pane from sitting over the placeholder.
            emptyUtils.dispalyEmptyView(true);
            elsesView.setVisibility(View.GONE);
        }
    }


    //callback
    public interface McusInfoCallBack {
        /**
         * Called from the back button.
         */
        public void backup();

        /**
         * Called after a successful delete.
         */
        public void backup2list();

        /**
         * Called from the right button on the base-info tab, with the loaded customer.
         */
        public void editInfo(Customer customer);

        //小组会员操作
        public void editTeamCustomerState(long teamId);
    }


    /**
     * -1 means no team. Any other value, set only by the teamId factory, opens the status dialog
     * at creation and adds synchro=1 to status uploads.
     */
    private long teamId = -1;

    //小组工作
    private void isJumpIn() {

        // Uses teamId as a signal that the fragment was opened for team work. The status list is
        // requested at once, and its dialog is attached when the response arrives.
        if (teamId != -1) {
            loadTeamCustomerStatusList(teamId);
        }
    }

    /**
     * Called when the status dialog is dismissed. After this, isJumpIn and uploadCustomerStatus
     * treat the fragment as having no team.
     */
    private void cancelSynchronization() {
        this.teamId = -1;
    }

}
