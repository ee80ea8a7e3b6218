/*
 * Home screen fragment that shows a header with the user's name, credits and avatar, a four-tab
 * selector and an expandable list of the chosen tab's items. The tab buttons exist twice, once in
 * the list header and once in a floating strip that appears when the header scrolls away, and
 * checkedChange keeps the two copies in step before loadData requests the chosen tab from the
 * server. The response is packed into SparseArrayCompat groups for HomeIndexAdapter, and every
 * group is then expanded. Item clicks, header clicks and option-window actions are passed to
 * HomeMainCallBack or start shop, customer and settings screens. Scan results come back through
 * onActivityResult and lead to a web page, a sign-in or a join-shop request.
 */
package com.lorsaria.frag.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsaria.App;
import com.lorsaria.ManageCustomer;
import com.lorsaria.ManageShop;
import com.lorsaria.R;
import com.lorsaria.SystemSet;
import com.lorsaria.WebViewActivity;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.entities.home.HomeIndex;
import com.lorsaria.entities.home.NewsStatistics;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.entities.scan.ScanVo;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.NetConstant;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.floor.NetHouserDetail;
import com.lorsaria.nets.home.NetHomeIndex;
import com.lorsaria.nets.manageshop.NetAdd2Shop;
import com.lorsaria.nets.manageshop.NetManagerShopCreate;
import com.lorsaria.nets.managetask.NetTaskDetail;
import com.lorsaria.utils.StaticUtils;
import com.lorsaria.utils.ToastUtil;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.utils.ValidateUtils;
import com.utils.des.Base64Decoder;
import com.lorroria.RefreshExpandableListView;
import com.lorroria.XListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Only newInstance sets the callback, so an instance created any other way, including one the
 * framework rebuilds through the no-argument constructor, has a null callback; each forward
 * therefore checks for null first.
 */
public class HomeIndexFrag extends Fragment {
    public final static String TAG = HomeIndexFrag.class.getSimpleName();

    /**
     * Holds the views of the list header, bound by ViewUtils.inject(headerTag, header) in
     * onCreateView; its four radios are the in-header copy of the tab bar that checkedChange keeps
     * matched with radio1 to radio4.
     */
    class HeaderTag {
        @OnCompoundButtonCheckedChange({ R.id.radio001, R.id.radio002, R.id.radio003, R.id.radio004 })
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // Only the checked event is forwarded; the unchecked events fired while checkedChange
            // clears every radio are ignored.
            if (isChecked) {
                checkedChange(v);
            }
        }

        @OnClick({ R.id.layout000 })
        public void click(final View view) {
            // The whole header profile area opens the user center through the host.
            if (view.getId() == R.id.layout000 && callback != null) {
                callback.userCenter();
            }
        }

        @ViewInject(R.id.img001)
        private ImageView img001;// 头像

        @ViewInject(R.id.text001)
        private TextView text001;// 用户名

        @ViewInject(R.id.text002)
        private TextView text002;// 牛币

        @ViewInject(R.id.radio001)
        private RadioButton radio001;
        /**
         * text004 to text007 are the header's per-tab count badges, filled or hidden by
         * displayMsgOverlay together with overlayMsg1 to overlayMsg4.
         */
        @ViewInject(R.id.text004)
        private TextView text004;// 动态消息

        @ViewInject(R.id.radio002)
        private RadioButton radio002;
        @ViewInject(R.id.text005)
        private TextView text005;// 任务动态

        @ViewInject(R.id.radio003)
        private RadioButton radio003;
        @ViewInject(R.id.text006)
        private TextView text006;// 签到记录

        @ViewInject(R.id.radio004)
        private RadioButton radio004;
        @ViewInject(R.id.text007)
        private TextView text007;// 客户信息

        @ViewInject(R.id.radiogroup001)
        private RadioGroup overlay001;

    }

    /**
     * Implemented by the host; the fragment raises no navigation of its own for these cases and
     * only reports what the user picked.
     */
    public static interface HomeMainCallBack {
        public void backup();

        public void scanSign(String qrcode);

        public void createTeam();

        public void add2Team();

        public void signHistory();

        public void userCenter();

        public void floor(long floorid);

        public void manageTask(long taskid);

        public void customerClick(long customerid);

    }

    /**
     * Stays null unless newInstance set it.
     */
    private HomeMainCallBack callback;

    /**
     * Added to the list as a header view; its bottom edge is compared with the floating tab
     * strip's height in onScroll.
     */
    private View header;
    private HeaderTag headerTag = new HeaderTag();

    @ViewInject(R.id.backup)
    private Button home;// 首页

    @ViewInject(R.id.right)
    private CheckBox option;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.listemptyview)
    private FrameLayout listEmptyView;

    @ViewInject(R.id.list)
    private RefreshExpandableListView list;

    /**
     * Floating copy of the tab bar, shown only once the header has scrolled up far enough.
     */
    @ViewInject(R.id.radiogroup1)
    private RadioGroup overlay1;

    @ViewInject(R.id.radio1)
    private RadioButton radio1;
    /**
     * overlayMsg1 to overlayMsg4 are the floating strip's count badges and always get the same
     * text and visibility as the matching header badge.
     */
    @ViewInject(R.id.text1)
    private TextView overlayMsg1;

    @ViewInject(R.id.radio2)
    private RadioButton radio2;
    @ViewInject(R.id.text2)
    private TextView overlayMsg2;

    @ViewInject(R.id.radio3)
    private RadioButton radio3;
    @ViewInject(R.id.text3)
    private TextView overlayMsg3;

    @ViewInject(R.id.radio4)
    private RadioButton radio4;
    @ViewInject(R.id.text4)
    private TextView overlayMsg4;

    /**
     * Short banner with a new-items message; displayMsgOverlay shows it and
     * dismissOverlayMsgRunnable hides it after one second.
     */
    @ViewInject(R.id.text6)
    private TextView overlay2;

    private HomeIndexAdapter indexAdapter = new HomeIndexAdapter();

    /**
     * Last home-index request; loadHomeIndex cancels it before sending the next, so a slow reply
     * for an earlier tab cannot fill the list for the current one.
     */
    private HttpHandler<String> homeIndexHandler;

    private EmptyViewUtils emptyUtils;

    /**
     * Passes adapter item clicks on to the host; signClick drops its id and just opens the sign
     * history.
     */
    private HomeIndexAdapter.HomeIndexListener mHomeIndexListener = new HomeIndexAdapter.HomeIndexListener() {

        @Override
        public void taskClick(long taskid) {
            if (callback != null) {
                callback.manageTask(taskid);
            }
        }

        @Override
        public void signClick(long signid) {
            if (callback != null) {
                callback.signHistory();
            }
        }

        @Override
        public void floorClick(long floorid) {
            if (callback != null) {
                callback.floor(floorid);
            }
        }

        @Override
        public void customerClick(long customerid) {
            if (callback != null) {
                callback.customerClick(customerid);
            }
        }
    };

    /**
     * The callback is stored on the instance and not in the arguments Bundle.
     */
    public static HomeIndexFrag newInstance(HomeMainCallBack callback) {
        final HomeIndexFrag frag = new HomeIndexFrag();
        frag.callback = callback;
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadNewMsgCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_home_index, container, false);
        // Binds the @ViewInject fields and the @OnClick and @OnCompoundButtonCheckedChange methods
        // of this fragment to the inflated view; every field access below depends on this running
        // first.
        ViewUtils.inject(HomeIndexFrag.this, view);

        title.setText(R.string.app_name);
        // INVISIBLE and not GONE keeps the strip laid out, so overlay1.getHeight() in onScroll
        // returns its real height rather than zero.
        overlay1.setVisibility(View.INVISIBLE);
        overlay2.setVisibility(View.GONE);

        initEmptyView();

        // 初始化头部
        header = inflater.inflate(R.layout.frag_home_main_header, list, false);
        ViewUtils.inject(headerTag, header);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        list.addHeaderView(header);
        list.setAdapter(indexAdapter);

        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops groups from collapsing; displayListViewContent
                // expands them all after each load.
                return true;
            }
        });

        indexAdapter.setHomeIndexListener(mHomeIndexListener);

        list.setXListener(new XListener() {
            @Override
            public void onUpdate() {
                // Pull-to-refresh reloads whichever tab is checked.
                loadData();
            }

            @Override
            public void onLoadmore() {

            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: with a strip height of 120 px, a header bottom of 300 keeps the strip
                // hidden, and once scrolling brings the header bottom to 120 or less the strip
                // appears in place of the header's tabs.
                final int bottom = header.getBottom();
                final int visiable = overlay1.getVisibility();
                final int height = overlay1.getHeight();

                if (bottom <= height) {
                    // The current visibility is checked first so the strip's visibility is changed
                    // only on a crossing, not on every scroll callback.
                    if (visiable != View.VISIBLE) {
                        overlay1.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (visiable == View.VISIBLE) {
                        overlay1.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Selects the first tab on both copies and triggers the first data load.
        checkedChange(radio1);

        final UserInfo userinfo = App.getUserInfo();
        // Without a logged-in user the header keeps its layout defaults and no shop prompt is
        // shown.
        if (userinfo != null) {
            // 获取用户信息
            headerTag.text001.setText(userinfo.realName);
            headerTag.text002.setText(String.format("牛币：%d", userinfo.credit));

            App.iconUtils().display(headerTag.img001, App.appendResUrl(userinfo.icon));

            // May open the create-shop or join-shop prompt for a newly registered user.
            newRegister(userinfo);
        }

        return view;
    }

    /**
     * Clears all eight radios, checks the counterpart of the clicked one (radio1 maps to radio001,
     * radio001 to radio1 and so on), then checks the clicked one itself and reloads; afterwards
     * exactly one tab is checked in each copy.
     */
    protected void checkedChange(View v) {
        radio1.setChecked(false);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio4.setChecked(false);
        headerTag.radio001.setChecked(false);
        headerTag.radio002.setChecked(false);
        headerTag.radio003.setChecked(false);
        headerTag.radio004.setChecked(false);

        int id = v.getId();

        if (id == R.id.radio1) {
            headerTag.radio001.setChecked(true);
        } else if (id == R.id.radio2) {
            headerTag.radio002.setChecked(true);
        } else if (id == R.id.radio3) {
            headerTag.radio003.setChecked(true);
        } else if (id == R.id.radio4) {
            headerTag.radio004.setChecked(true);
        }

        if (id == R.id.radio001) {
            radio1.setChecked(true);
        } else if (id == R.id.radio002) {
            radio2.setChecked(true);
        } else if (id == R.id.radio003) {
            radio3.setChecked(true);
        } else if (id == R.id.radio004) {
            radio4.setChecked(true);
        }

        // The argument is typed as View, so only compound buttons are checked; other views still
        // clear both bars and reload.
        if (v instanceof CompoundButton) {
            CompoundButton cbtn = (CompoundButton) v;
            cbtn.setChecked(true);
        }

        loadData();
    }

    /**
     * The tab is read from the floating copy radio1 to radio4, which checkedChange has just
     * synced; if none is checked no request is made.
     */
    protected void loadData() {
        loadNewMsgCount();

        if (radio1.isChecked()) {
            // The first tab sends no type and a row count of 10; the other tabs send their type
            // string and no row count.
            loadHomeIndex(null, 10);// 获取初始化首页参数
        } else if (radio2.isChecked()) {
            loadHomeIndex("task", null);// 获取初始化首页参数

        } else if (radio3.isChecked()) {
            loadHomeIndex("sign", null);// 获取初始化首页参数

        } else if (radio4.isChecked()) {
            loadHomeIndex("customer", null);// 获取初始化首页参数
        }
    }

    @OnClick({ R.id.radio001, R.id.radio002, R.id.radio003, R.id.radio004, R.id.radio1, R.id.radio2, R.id.radio3,
            R.id.radio4 })
    public void onclick(final View view) {
        // Every tab button on either copy goes through the same sync-and-reload path.
        checkedChange(view);
    }

    @OnClick({ R.id.backup })
    public void clicks(final View view) {
        if (view.getId() == R.id.backup && callback != null) {
            callback.backup();
        }
    }

    protected void loadNewMsgCount() {
    }

    /**
     * For each count above zero, the selected tab's badges are hidden and the banner text is built
     * from that count, while unselected tabs show the count on both badges; counts of zero or less
     * hide both badges. Example: notification 3 with the second tab selected and task 0 shows "3"
     * on both first-tab badges, hides the task badges, leaves msg null and hides the banner. A
     * null argument changes nothing.
     */
    protected void displayMsgOverlay(NewsStatistics newStatistics) {
        String msg = null;

        if (newStatistics != null) {
            final int notifCount = newStatistics.notification;
            final int taskCount = newStatistics.task;
            final int signCount = newStatistics.sign;
            final int cusCount = newStatistics.customer;

            if (notifCount > 0) {
                if (radio1.isChecked()) {

                    msg = App.format(R.string.new_trends, notifCount);

                    overlayMsg1.setVisibility(View.INVISIBLE);

                    headerTag.text004.setVisibility(View.INVISIBLE);

                } else {
                    overlayMsg1.setVisibility(View.VISIBLE);
                    headerTag.text004.setVisibility(View.VISIBLE);

                    final String tmp = String.valueOf(notifCount);
                    overlayMsg1.setText(tmp);
                    headerTag.text004.setText(tmp);
                }
            } else {
                overlayMsg1.setVisibility(View.INVISIBLE);

                headerTag.text004.setVisibility(View.INVISIBLE);

            }

            if (taskCount > 0) {
                if (radio2.isChecked()) {
                    msg = App.format(R.string.new_trends, taskCount);

                    overlayMsg2.setVisibility(View.INVISIBLE);
                    headerTag.text005.setVisibility(View.INVISIBLE);

                } else {
                    overlayMsg2.setVisibility(View.VISIBLE);
                    headerTag.text005.setVisibility(View.VISIBLE);

                    final String tmp = String.valueOf(taskCount);
                    overlayMsg2.setText(tmp);
                    headerTag.text005.setText(tmp);
                }
            } else {
                overlayMsg2.setVisibility(View.INVISIBLE);
                headerTag.text005.setVisibility(View.INVISIBLE);
            }

            if (signCount > 0) {
                if (radio3.isChecked()) {
                    msg = App.format(R.string.new_trends, signCount);

                    overlayMsg3.setVisibility(View.INVISIBLE);

                    headerTag.text006.setVisibility(View.INVISIBLE);

                } else {
                    overlayMsg3.setVisibility(View.VISIBLE);

                    headerTag.text006.setVisibility(View.VISIBLE);
                    final String tmp = String.valueOf(signCount);
                    overlayMsg3.setText(tmp);

                    headerTag.text006.setText(tmp);

                }
            } else {
                overlayMsg3.setVisibility(View.INVISIBLE);
                headerTag.text006.setVisibility(View.INVISIBLE);

            }

            if (cusCount > 0) {
                if (radio4.isChecked()) {
                    msg = App.format(R.string.new_trends, cusCount);

                    overlayMsg4.setVisibility(View.INVISIBLE);

                    headerTag.text007.setVisibility(View.INVISIBLE);

                } else {
                    overlayMsg4.setVisibility(View.VISIBLE);

                    headerTag.text007.setVisibility(View.VISIBLE);
                    final String tmp = String.valueOf(cusCount);
                    overlayMsg4.setText(tmp);

                    headerTag.text007.setText(tmp);

                }
            } else {
                overlayMsg4.setVisibility(View.INVISIBLE);
                headerTag.text007.setVisibility(View.INVISIBLE);

            }

            // Without a message the banner is hidden at once and any pending hide is dropped;
            // otherwise it is shown and hidden again one second later.
            if (msg == null) {// 悬浮view
                overlay2.setVisibility(View.GONE);
                overlay2.removeCallbacks(dismissOverlayMsgRunnable);
            } else {
                overlay2.setVisibility(View.VISIBLE);
                overlay2.postDelayed(dismissOverlayMsgRunnable, 1000 * 1);
                overlay2.setText(msg);
            }

        }
    }

    /**
     * Posted on overlay2 and run on the UI thread.
     */
    private Runnable dismissOverlayMsgRunnable = new Runnable() {
        @Override
        public void run() {
            if (overlay2 != null) {
                overlay2.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Cancels any request still in flight and calls NetConstant.clear() before sending a new one
     * with the stored latitude, longitude and city; a success code fills the list and ends the
     * refresh, and any other code shows the server's message in a single-button alert.
     */
    protected void loadHomeIndex(String type, Integer rows) {
        if (homeIndexHandler != null) {
            homeIndexHandler.cancel();
            NetConstant.clear();
        }

        final LocationInfo loc = App.getLocationInfo();
        homeIndexHandler = new NetHomeIndex(getFragmentManager(), loc.lat, loc.lng, loc.city, type, null, null, rows) {

            @Override
            protected void success(ResponseInfo<String> respInfo, final ReqResult<HomeIndex> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    displayListViewContent(reqResult.data);
                    list.updateComplete();

                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    /**
     * Builds the adapter's groups keyed by HomeIndexAdapter constants: the first tab lets
     * HomeIndex.packHomeIndexVo fill several groups, and every other tab puts one group; a null
     * result leaves the data empty and the empty view as it was.
     */
    protected void displayListViewContent(HomeIndex homeIndex) {
        final SparseArrayCompat<ArrayList<JSONObject>> data = new SparseArrayCompat<ArrayList<JSONObject>>();

        if (homeIndex != null) {
            // Hidden first so a previous empty state clears when data arrives; it is shown again
            // below only if the chosen tab's list is empty, which never happens for the first tab.
            emptyUtils.dismiss();

            if (radio1.isChecked()) {
                HomeIndex.packHomeIndexVo(homeIndex, data);
            } else if (radio2.isChecked()) {
                final ArrayList<JSONObject> arrays = HomeIndex.packTasks(homeIndex.task);
                data.put(HomeIndexAdapter.TASK_NOTICE, arrays);

                if (arrays.size() <= 0) {
                    String noTeamMsg = "创建/加入门店后\n分配或接受任务～";
                    String hasTeamMsg = "今天没有任务哦~";
                    // The empty view picks its text by App.hasTeam(); the last argument, 257 here,
                    // 259 and 262 below, comes back as the type in EmptyListener.hasTeamOption.
                    emptyUtils.displayEmptyView(App.hasTeam(), R.drawable.ic_empty_hometask, noTeamMsg, hasTeamMsg,
                            257);
                }

            } else if (radio3.isChecked()) {
                final ArrayList<JSONObject> arrays = HomeIndex.packSignHistory(homeIndex.sign);
                data.put(HomeIndexAdapter.SIGN_HISTORY, arrays);
                if (arrays.size() <= 0) {
                    String noTeamMsg = "创建/加入门店后\n就可以签到了～";
                    String hasTeamMsg = "还没有签到记录哦～";
                    emptyUtils.displayEmptyView(App.hasTeam(), R.drawable.ic_empty_location, noTeamMsg, hasTeamMsg,
                            259);
                }

            } else if (radio4.isChecked()) {

                final ArrayList<JSONObject> arrays = HomeIndex.packCustomers(homeIndex.customer);
                data.put(HomeIndexAdapter.CUSTOMER_TRENDS, arrays);
                if (arrays.size() <= 0) {
                    String noTeamMsg = "创建/加入门店后就能\n查看客户状态了";
                    String hasTeamMsg = "您还没有客户哦~";
                    emptyUtils.displayEmptyView(App.hasTeam(), R.drawable.ic_empty_homecustomer, noTeamMsg, hasTeamMsg,
                            262);
                }

            }
        }
        // Groups are expanded after setData because group clicks are consumed and the user cannot
        // expand them.
        indexAdapter.setData(data);
        for (int i = 0; i < indexAdapter.getGroupCount(); i++) {
            list.expandGroup(i);
        }
    }

    /**
     * Role 1 prompts to create a shop and role 2 to join one; either button sets userRole to -1 on
     * this UserInfo instance, which the first check then skips, so the same object is not prompted
     * twice.
     */
    protected void newRegister(final UserInfo userinfo) {// 新用户注册，选择创建或加入门店

        if (userinfo != null && userinfo.userRole != -1) {

            if (userinfo.userRole == 1) {
                final String msg = App.optString(R.string.if_create_shop);

                final String sure = App.optString(R.string.createshop);

                final String cancel = App.optString(R.string.just_look_around);

                Alert.attach(this, msg, sure, cancel, new Alert.AlertListener() {

                    @Override
                    public void onSure(CharSequence msg, DialogFragment dialog) {
                        ManageShop.start(getActivity(), ManageShop.ManageShopFragType.CreateShop);
                        userinfo.userRole = -1;
                    }

                    @Override
                    public void onCancel(CharSequence msg, DialogFragment dialog) {
                        userinfo.userRole = -1;
                    }
                });
            } else if (userinfo.userRole == 2) {

                final String msg = App.optString(R.string.if_add_shop);

                final String sure = App.optString(R.string.add2shop);

                final String cancel = App.optString(R.string.just_look_around);

                Alert.attach(this, msg, sure, cancel, new Alert.AlertListener() {

                    @Override
                    public void onSure(CharSequence msg, DialogFragment dialog) {
                        ManageShop.start(getActivity(), ManageShop.ManageShopFragType.Add2Shop);
                        userinfo.userRole = -1;
                    }

                    @Override
                    public void onCancel(CharSequence msg, DialogFragment dialog) {
                        userinfo.userRole = -1;
                    }
                });
            }
        }
    }

    protected void initEmptyView() {
        // Starts with the task drawable and blank texts; displayListViewContent sets the real
        // image and messages per tab. emptyListener is a field initializer, so it is already set
        // when onCreateView calls this.
        emptyUtils = new EmptyViewUtils(listEmptyView, emptyListener, R.drawable.ic_empty_hometask, "", "");
    }

    /**
     * With no team, the empty view offers create or join; with a team, only type 262 acts, opening
     * add-customer, and 257 and 259 do nothing.
     */
    class EmptyListener implements EmptyViewUtils.EmptyListener {

        @Override
        public void noTeamOption(int type, boolean isCreateTeam) {
            if (isCreateTeam) {// 创建门店
                ManageShop.start(getActivity(), ManageShop.ManageShopFragType.CreateShop);

            } else {// 加入门店
                ManageShop.start(getActivity(), ManageShop.ManageShopFragType.Add2Shop);
            }
        }

        @Override
        public void hasTeamOption(int type) {
            switch (type) {
                case 262:// 客户列表为空时添加客户
                    ManageCustomer.start(getActivity(), ManageCustomer.ManageCustomerFragType.AddCustomer, null);
                    break;
                case 257:
                    break;
                case 259:
                    break;
            }
        }
    }

    private EmptyViewUtils.EmptyListener emptyListener = new EmptyListener();

    /**
     * Unchecks the option toggle when the popup closes, so the next tap checks it again and
     * reopens the window.
     */
    protected PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            option.setChecked(false);
        }
    };

    @OnCompoundButtonCheckedChange({ R.id.right })
    public void optionCheck(CompoundButton option, boolean isChecked) {
        // Opens the window only on the checked transition, anchored to the toggle; unchecking from
        // onDismissListener does not reopen it.
        if (isChecked && option.getId() == R.id.right) {
            final HomeOptionWindow options = HomeOptionWindow.show(option, 0, oListener);// 打开窗口
            options.setOnDismissListener(onDismissListener);

        }
    }

    protected HomeOptionWindow.OptionListener oListener = new HomeOptionWindow.OptionListener() {

        @Override
        public void action(int type, int ActionID) {
            // Scanning starts through an intent action, and the result comes back under request
            // code 777. The shop card asks the user to create or join a shop if there is no team yet.
            if (ActionID == HomeOptionWindow.ACTION_SCAN) {// 打开扫描二维码页面
                Intent intent = new Intent("com.barcode.CaptureActivity_jxn_start");
                startActivityForResult(intent, 777);
            } else if (ActionID == HomeOptionWindow.ACTION_SHOP_CARD) {

                if (App.hasTeam()) {
                    ManageShop.start(getActivity(), ManageShop.ManageShopFragType.ShopCard);
                } else {
                    AlertNoTeam.attach(getChildFragmentManager(), alertNoTeamListener);
                }

            } else if (ActionID == HomeOptionWindow.ACTION_MANAGE_SHOP) {

                // Manage shop opens without the team check that the shop card makes; the type
                // argument is ignored by every action.
                ManageShop.start(getActivity(), ManageShop.ManageShopFragType.ShopMain);

            } else if (ActionID == HomeOptionWindow.ACTION_HELP) {// 帮助

                SystemSet.start(getActivity(), SystemSet.SystemSetFragType.HelpFrag, null);

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan with request code 777 is handled here; anything else goes to the
        // default handling.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {

            final String scanResult = data.getStringExtra("result");
            // A URL opens in the web view as it is; any other text is Base64-decoded and parsed
            // with Gson into ScanVo.
            if (ValidateUtils.isUrl(scanResult)) {
                WebViewActivity.start(getActivity(), "打开地址", scanResult);
            } else {

                String code = Base64Decoder.decode(scanResult);
                Log.e(TAG, code);

                ScanVo vo = null;

                if (!TextUtils.isEmpty(code)) {
                    final Gson gson = StaticUtils.gsonInstance();
                    try {
                        vo = gson.fromJson(code, ScanVo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                // Empty decoded text or a JSON syntax error leaves vo null, and then the raw
                // scanned text is opened in the web view.
                if (vo == null) {

                    WebViewActivity.start(getActivity(), "打开地址", scanResult);

                } else {
                    // SIGN hands its qrcode to the host to sign in, TEAM sends a join-shop
                    // request, and any other type does nothing.
                    if ("SIGN".equals(vo.type)) {
                        if (callback != null) {
                            callback.scanSign(vo.qrcode);
                        }
                    } else if ("TEAM".equals(vo.type)) {
                        postAdd2ShopForResult(vo.qrcode);// 二维码加入门店
                    }
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected void loadFloorDetail(long floorid) {// 牛楼详情

        new NetHouserDetail(this, floorid) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<Floor> reqResult) {

            }
        }.send();
    }

    protected void loadTaskDetail(long taskid) {// 任务详情

        new NetTaskDetail(this, taskid, null) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<TaskPack> reqResult) {

            }
        }.send();

    }

    protected void loadCustomerDetail(long customerid) {// 加载客户详情

    }

    protected AlertNoTeam.AlertNoTeamListener alertNoTeamListener = new AlertNoTeam.AlertNoTeamListener() {

        @Override
        public void createTeam() {
            ManageShop.start(getActivity(), ManageShop.ManageShopFragType.CreateShop);

        }

        @Override
        public void add2team() {
            ManageShop.start(getActivity(), ManageShop.ManageShopFragType.Add2Shop);

        }
    };

    /**
     * On success, shows a toast with the team name and opens position choice for that team, both
     * read from result.error; on failure, shows the message in a long toast.
     */
    private void postAdd2ShopForResult(String qrcode) {
        new NetAdd2Shop(getChildFragmentManager(), qrcode) {
            @Override
            protected void result(NetManagerShopCreate.ShopCreate result) {
                final String msg = String.format("您已成功加入%1$s", result.error.teamName);
                ToastUtil.show(msg);

                ManageShop.startFragWithTeamId(HomeIndexFrag.this, ManageShop.ManageShopFragType.ChoicePosition,
                        result.error.getId());
            }

            @Override
            public void failure(HttpException error, String msg) {
                Toast.makeText(App.app(), msg, Toast.LENGTH_LONG).show();
            }

        }.send();
    }
}
