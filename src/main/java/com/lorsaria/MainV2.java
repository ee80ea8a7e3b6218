/*
 * Runs the home screen: a grid of feature tiles and a banner pager that advances on its own, and
 * it sends tile taps, QR scan results and push payloads to other screens. onCreate builds the
 * views, starts the banner timer, requests the banners, fills the grid with init, routes any push
 * extra and may show a role prompt. Each onResume rebuilds the tail of the grid from the token
 * scope, sets badge state and fetches badge counts, then rearms the timer. onPause cancels the
 * count request and the timer. init, refreshMenus and the badge code share the AdapterVo fields,
 * and bannerTick and the page listener share index.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseListAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.home.v2.BannerListVo;
import com.lorsaria.entities.home.v2.IndexNewmsg;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.scan.ScanVo;
import com.lorsaria.frag.managecustomer.McusInfoFrag;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item1;
import com.lorsaria.frag.managecustomer.v2.CustomerMainV2Item2;
import com.lorsaria.frag.manageshop.MsMainFrag;
import com.lorsaria.frag.managetask.MtMainFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.app.NetTeamList;
import com.lorsaria.nets.home.v2.NetBannerList;
import com.lorsaria.nets.home.v2.NetNewmsg;
import com.lorsaria.nets.manageshop.NetAdd2Shop;
import com.lorsaria.nets.manageshop.NetManagerShopCreate;
import com.lorsaria.utils.StaticUtils;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.update.UmengUpdateAgent;
import com.utils.ValidateUtils;
import com.utils.des.Base64Decoder;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainV2 extends BaseActivity {

    /**
     * Both start overloads reach this activity through this action string rather than through a
     * class reference.
     */
    public static final String INTENT_ACTION = "com.lorsaria.MainV2.start_action";

    /**
     * One grid cell. drawableId is both the icon and the key that click routing switches on; -1
     * marks an empty placeholder cell. A msgCount above zero shows the badge.
     */
    protected class AdapterVo {
        public String title;
        public int drawableId;
        public int msgCount = 0;

        public AdapterVo(String title, int id) {
            this.title = title;
            drawableId = id;
        }

        public AdapterVo(String title, int id, int msg) {
            this.title = title;
            drawableId = id;
            msgCount = msg;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above an existing instance of this
     * screen.
     */
    public static void start(Activity act) {
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }

    /**
     * The payload is stored under "j_push_data", which jpush() reads from getIntent() during
     * onCreate.
     */
    public static void start(Activity act, String jpushData) {
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION);
        intent.putExtra("j_push_data", jpushData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }

    public static final String TAG = MainV2.class.getSimpleName();

    /**
     * This adapter touches the banner field only when setData runs, so it can be built before
     * banner is assigned in onCreate.
     */
    private BannerAdapter bannerAdapter = new BannerAdapter();

    private Button left;
    private Button right;
    private TextView title;

    private ViewPager banner;

    private GridView gridView;

    /**
     * Grid adapter that tries to size each cell to one third of the grid's width and height, less
     * a 2dp gap.
     */
    protected BaseListAdapter<AdapterVo> adapter = new BaseListAdapter<AdapterVo>() {

        // -1 means the grid has not been measured yet; -1 is also the value of
        // LayoutParams.MATCH_PARENT.
        private float width = -1;
        private float height = -1;

        @Override
        protected View findMainView(ViewGroup parent) {
            // The size is worked out once, on the first call after the grid has a real size. With
            // a 1080 px wide grid and a 2dp gap of 4 px, (1080 - 4) / 3 gives a cell width of 358
            // px.
            if (width == -1 && height == -1) {
                width = (parent.getWidth() - App.dp2px(2)) / 3;
                height = (parent.getHeight() - App.dp2px(2)) / 3;

                // Before layout the parent reports 0. Resetting to -1 makes the next call try
                // again, and in the meantime new cells get MATCH_PARENT.
                if (width <= 0) {
                    width = -1;
                }
                if (height <= 0) {
                    height = -1;
                }

                // Cells inflated before the grid was measured are resized here once the real size
                // is known.
                if (width != -1 && height != -1) {
                    int count = parent.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = parent.getChildAt(i);
                        if (child != null) {
                            ViewGroup.LayoutParams params = child.getLayoutParams();
                            if (params != null) {
                                params.width = (int) width;
                                params.height = (int) height;
                            }
                        }
                    }
                }
            }

            // Passing false uses the grid for the layout params without attaching the view to it.
            // The adapter attaches it later.
            View view = LayoutInflater.from(MainV2.this).inflate(R.layout.act_main_v2_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = (int) width;
                params.height = (int) height;
            }
            return view;
        }

        @Override
        protected IViewTag genViewTag(View view) {
            // Each inflated cell gets one ViewTag, which is also its click listener. A recycled
            // cell therefore routes by whatever item setContentToView bound to it last.
            ViewTag vt = new ViewTag();

            vt.text001 = (TextView) view.findViewById(R.id.text001);
            vt.text002 = (TextView) view.findViewById(R.id.text002);
            view.setOnClickListener(vt);

            return vt;
        }

        @Override
        protected void setContentToView(int pos, View view, IViewTag itag) {
            final AdapterVo avo = getItem(pos);

            if (avo != null && itag != null && itag instanceof ViewTag) {
                final ViewTag vt = (ViewTag) itag;
                vt.item = avo;

                // A placeholder shows no text, no icon and no badge. INVISIBLE rather than GONE
                // keeps the cell's layout the same as the others.
                if (avo.drawableId == -1) {
                    vt.text001.setText("");
                    vt.text002.setVisibility(View.INVISIBLE);
                    vt.text001.setCompoundDrawables(null, null, null, null);
                } else {
                    String text = avo.title;
                    vt.text001.setText(text);
                    Drawable drawable = App.optDrawable(avo.drawableId);
                    // setCompoundDrawables draws the drawable at its current bounds, so the bounds
                    // must be set first or the icon will not show.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    vt.text001.setCompoundDrawables(null, drawable, null, null);

                    // text002 is the badge. It is shown when msgCount > 0 and hidden otherwise,
                    // and setVisibility is only called when the state actually changes.
                    int vis = vt.text002.getVisibility();
                    if (avo.msgCount > 0) {
                        if (vis != View.VISIBLE) {
                            vt.text002.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (vis == View.VISIBLE) {
                            vt.text002.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

        }

        class ViewTag implements IViewTag, View.OnClickListener {
            TextView text001;
            TextView text002;
            AdapterVo item;

            @Override
            public void onClick(View v) {

                if (item != null) {
                    int id = item.drawableId;

                    // In the enterprise build, floor info, shop management and user center open
                    // directly. Every other tile first checks team membership through
                    // comfirmTeamList, which calls jump only if the user has a team.
                    if (App.isEnterpriseVersion()) {
                        if (id == R.drawable.ic_mv2_floorinfo) {
                            FloorInfo.start(MainV2.this, FloorInfo.FloorInfoFragType.Home, null);
                        } else if (id == R.drawable.ic_mv2_mteam) {
                            ManageShop.start(MainV2.this, ManageShop.ManageShopFragType.ShopMain);
                        } else if (id == R.drawable.ic_mv2_usercenter) {
                            UserCenter.start(MainV2.this);
                        } else {
                            comfirmTeamList(id);
                        }
                    } else {
                        // Otherwise the tile goes straight to jump. A placeholder's id of -1
                        // matches none of its branches, so tapping it does nothing.
                        jump(id);
                    }
                }
            }
        }

    };

    // 广告轮播监听
    protected Runnable bannerTick = new Runnable() {

        @Override
        public void run() {
            // Removing the pending tick before posting again keeps only one tick queued. Each run
            // schedules the next one 5 seconds later.
            banner.removeCallbacks(bannerTick);
            banner.postDelayed(bannerTick, 5000L);

            // index wraps to the first page. With 3 banners, index 2 becomes 3, which is >= 3, so
            // it resets to 0. With no banners it stays at 0.
            index++;
            if (index >= bannerAdapter.getCount()) {
                index = 0;
            }
            banner.setCurrentItem(index, true);
        }

    };

    /**
     * Alert 监听
     */
    protected Alert.AlertListener alertListener = new Alert.AlertListener() {

        @Override
        public void onSure(CharSequence msg, DialogFragment dialog) {
            // Used by comfirmTeamList when the user belongs to no team: confirming opens the
            // join-shop screen.
            ManageShop.start(MainV2.this, ManageShop.ManageShopFragType.Add2Shop);
        }

        @Override
        public void onCancel(CharSequence msg, DialogFragment dialog) {

        }
    };

    protected View.OnClickListener scanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            scan();
        }

    };

    /**
     * Holds the latest badge-count request so onPause can cancel it.
     */
    private HttpHandler<String> newmsgHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        exitApp();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main_v2);

        UmengUpdateAgent.update(this);

        left = (Button) findViewById(R.id.backup);
        title = (TextView) findViewById(R.id.title);
        right = (Button) findViewById(R.id.right);

        // The back button is hidden on this screen; the back key goes to onBackPressed's exit
        // prompt instead.
        left.setVisibility(View.INVISIBLE);
        title.setText(getString(R.string.app_name));

        Drawable scan = App.optDrawable(R.drawable.ic_signin_scan);
        // Bounds are set for the same reason as for the grid icons: setCompoundDrawables uses the
        // bounds as given.
        scan.setBounds(0, 0, scan.getIntrinsicWidth(), scan.getIntrinsicHeight());
        right.setCompoundDrawables(null, null, scan, null);
        right.setOnClickListener(scanClickListener);

        banner = (ViewPager) findViewById(R.id.pager);

        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);

        banner.setAdapter(bannerAdapter);

        // The carousel timer is posted before any banners arrive; with none loaded the bannerTick
        // only reschedules itself.
        startBannerAutoScroll();
        // loadBannerList shows the default banner image until the request succeeds.
        loadBannerList();
        // init must fill the grid and the AdapterVo fields before onResume, because refreshMenus
        // and refreshNewMsgState both read and change them.
        init();

        // jpush may open another screen straight away. onCreate ignores its return value.
        jpush();
        newRegister();
    }

    /**
     * 初始化
     */
    protected void init() {

        // Builds the nine base tiles in a fixed order. enterpriseMsg and dataSummerize come last
        // because refreshMenus removes and re-adds them.
        ArrayList<AdapterVo> datas = new ArrayList<AdapterVo>();

        mCustomer = new AdapterVo("客户管理", R.drawable.ic_mv2_mcustomer);
        datas.add(mCustomer);

        mTask = new AdapterVo("任务管理", R.drawable.ic_mv2_mtask);
        datas.add(mTask);

        AdapterVo teamCard = new AdapterVo("门店名片", R.drawable.ic_mv2_teamcard);
        datas.add(teamCard);

        AdapterVo floorInfo = new AdapterVo("楼盘情报", R.drawable.ic_mv2_floorinfo);
        datas.add(floorInfo);

        mSignin = new AdapterVo("外勤签到", R.drawable.ic_mv2_signin);
        datas.add(mSignin);

        AdapterVo teamM = new AdapterVo("门店管理", R.drawable.ic_mv2_mteam);
        datas.add(teamM);

        AdapterVo uc = new AdapterVo("个人中心", R.drawable.ic_mv2_usercenter);
        datas.add(uc);

        enterpriseMsg = new AdapterVo("企业通知", R.drawable.ic_mv2_enterprisemsg);
        datas.add(enterpriseMsg);

        dataSummerize = new AdapterVo("数据报表", R.drawable.ic_mv2_datasummerize);
        datas.add(dataSummerize);

        final UserInfo userinfo = App.getUserInfo();
        if (userinfo != null) {
            // Three extra tiles are added only for users whose mobile matches one of these three
            // fixed values.
            if ("13800000001".equals(userinfo.mobile) || "13800000002".equals(userinfo.mobile)
                    || "13800000003".equals(userinfo.mobile)) {

                AdapterVo productOrder = new AdapterVo("产品下单", R.drawable.ic_mv2_ordergood);
                datas.add(productOrder);

                AdapterVo leon = new AdapterVo("一键贷款", R.drawable.ic_mv2_leon);
                datas.add(leon);

                AdapterVo orderQuery = new AdapterVo("订单查询", R.drawable.ic_mv2_queryorder);
                datas.add(orderQuery);
            }
        }

        adapter.setData(datas);
    }

    /**
     * 客户管理
     */
    AdapterVo mCustomer;
    /**
     * 任务管理
     */
    AdapterVo mTask;
    /**
     * 企业通知
     */
    AdapterVo enterpriseMsg;
    /**
     * 数据报表
     */
    AdapterVo dataSummerize;
    /**
     * 外勤签到
     */
    AdapterVo mSignin;

    @Override
    protected void onResume() {
        // Badge flags are applied in refreshMenus first; the network counts from refreshNewmsg
        // overwrite three of them when they arrive.
        refreshMenus();
        refreshNewmsg();
        // The timer is restarted here because onPause removes it.
        banner.removeCallbacks(bannerTick);
        banner.postDelayed(bannerTick, 5000L);

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Stops the pending count request and the banner timer while the screen is hidden.
        cancelRefreshNewmsg();
        banner.removeCallbacks(bannerTick);

        super.onPause();
    }

    /**
     * 刷新菜单菜单
     */
    protected void refreshMenus() {
        OauthToken token = App.getToken();
        UserInfo user = App.getUserInfo();
        // Without a token or a scope, both scope-dependent tiles are treated as not allowed.
        boolean hasScope = token != null && token.scope != null;

        if (user == null) {
            // finish() does not return, so the rebuild below still runs on this pass.
            Start.start(this, Start.FRAG_OPEN);
            finish();
        }

        // Starts as true so that only the scope decides whether the data report tile shows.
        boolean isDatareport = true;

        ArrayList<AdapterVo> datas = adapter.getData();

        // drop the empty placeholder cells before rebuilding the tail of the grid
        int len = datas.size();
        // The loop walks backwards and removes by object. AdapterVo does not override equals, so
        // each placeholder is matched by identity and only that instance is removed.
        for (int i = len - 1; i >= 0; i--) {
            AdapterVo avo = datas.get(i);
            if (avo != null) {
                if (avo.drawableId == -1) {
                    datas.remove(avo);
                }
            }
        }

        // The notification slot and the data report slot each end up with either their tile or one
        // new placeholder. For example, a scope of "NOTIFICATION ORDER_BATTLE" keeps both tiles,
        // while no scope gives two placeholders. A tile that is re-added goes to the end of the
        // list, after any extra tiles.
        if (hasScope) {
            String scope = token.scope;
            if (scope.contains("NOTIFICATION")) {
                if (!datas.contains(enterpriseMsg)) {
                    datas.add(enterpriseMsg);
                }
            } else {
                if (datas.contains(enterpriseMsg)) {
                    datas.remove(enterpriseMsg);
                }
                datas.add(new AdapterVo(null, -1));
            }

            if (isDatareport) {
                // A substring test: any scope that contains MONEY_BATTLE or ORDER_BATTLE enables
                // the data report tile.
                isDatareport = scope.contains("MONEY_BATTLE") || scope.contains("ORDER_BATTLE");
            }

            if (isDatareport) {
                if (!datas.contains(dataSummerize)) {
                    datas.add(dataSummerize);
                }
            } else {
                if (datas.contains(dataSummerize)) {
                    datas.remove(dataSummerize);
                }
                datas.add(new AdapterVo(null, -1));
            }

        } else {
            if (datas.contains(enterpriseMsg)) {
                datas.remove(enterpriseMsg);
            }
            datas.add(new AdapterVo(null, -1));

            if (datas.contains(dataSummerize)) {
                datas.remove(dataSummerize);
            }
            datas.add(new AdapterVo(null, -1));
        }

        // Badge state comes from the App notice flags before the grid is redrawn.
        refreshNewMsgState();
        adapter.notifyDataSetChanged();
    }

    protected void refreshNewmsg() {

        // The handler is kept so cancelRefreshNewmsg can stop this request.
        newmsgHandler = new NetNewmsg(this) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<IndexNewmsg> reqResult) {
                if (reqResult.code == NetCallBack.success) {

                    IndexNewmsg result = reqResult.data;
                    if (result != null) {
                        // The server counts are cast to int. Each count above zero shows a badge;
                        // the exact number is not displayed.
                        mCustomer.msgCount = (int) result.cmsg;
                        enterpriseMsg.msgCount = (int) result.nmsg;
                        mTask.msgCount = (int) result.tmsg;
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // A non-success code shows the server's message in a single-button alert.
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }

        }.send();
    }

    protected void cancelRefreshNewmsg() {
        if (newmsgHandler != null) {
            HttpHandler.State state = newmsgHandler.getState();
            // The handler is cancelled only while it is still active and not already cancelled; a
            // finished or idle request is left alone.
            if (state == HttpHandler.State.LOADING || state == HttpHandler.State.WAITING
                    || state == HttpHandler.State.STARTED) {
                boolean cancelled = newmsgHandler.isCancelled();
                if (!cancelled) {
                    newmsgHandler.cancel(true);
                }
            }
        }
    }

    /**
     * 跳转
     */
    protected void jump(int id) {
        // Tiles with a badge clear their App notice flag before opening, so refreshNewMsgState
        // hides the badge on the next resume. Ids that match no branch, including -1, do nothing.
        if (id == R.drawable.ic_mv2_mcustomer) {
            App.hasCusTrendNotice(false);
            ManageCustomer.start(this, ManageCustomer.ManageCustomerFragType.CustomerMain, null);
        } else if (id == R.drawable.ic_mv2_mtask) {
            App.hasTaskNotice(false);
            ManageTask.start(this, ManageTask.ManageTaskFragType.TaskList);
        } else if (id == R.drawable.ic_mv2_teamcard) {
            ManageShop.start(this, ManageShop.ManageShopFragType.ShopCard);
        } else if (id == R.drawable.ic_mv2_floorinfo) {
            FloorInfo.start(this, FloorInfo.FloorInfoFragType.Home, null);
        } else if (id == R.drawable.ic_mv2_signin) {
            App.hasSignedNotice(false);
            SignIn.start(this, SignIn.SignInFragType.SigninLocation, null);
        } else if (id == R.drawable.ic_mv2_mteam) {
            ManageShop.start(this, ManageShop.ManageShopFragType.ShopMain);
        } else if (id == R.drawable.ic_mv2_usercenter) {
            UserCenter.start(this);
        } else if (id == R.drawable.ic_mv2_enterprisemsg) {
            App.hasEnterpriseNotice(false);
            EnterpriseMessage.start(this);
        } else if (id == R.drawable.ic_mv2_datasummerize) {
            EnterpriseDataSummerize.start(this);
        } else if (id == R.drawable.ic_mv2_ordergood) {
            // The order tile and the order query tile show only an alert; they open no screen.
            SigleBtnAlert.attach(this, "正在开发中，敬请期待~", null);
        } else if (id == R.drawable.ic_mv2_leon) {
            Intent intent = new Intent(this, OneKeyLeon.class);
            startActivity(intent);
        } else if (id == R.drawable.ic_mv2_queryorder) {
            SigleBtnAlert.attach(this, "正在开发中，敬请期待~", null);
        }
    }

    protected void comfirmTeamList(final int drawableId) {
        // Fetches the user's teams, refreshes App's cached copy, then either jumps to the tile or
        // offers to join a shop.
        new NetTeamList(this, false) {

            @Override
            protected void result(ArrayList<Team> result) {

                // A null or empty list, including a non-success response, leads to the join-shop
                // prompt. Its confirm button is handled by alertListener.
                if (result == null || result.size() <= 0) {
                    Alert.attach(MainV2.this, "请先加入门店", "加入门店", "取消", alertListener);
                } else {
                    jump(drawableId);
                }
            }

            @Override
            public void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<Team>> reqResult) {
                if (reqResult != null && reqResult.code == NetCallBack.success) {
                    App.refreshTeams(reqResult.data);
                    result(reqResult.data);
                } else {
                    result(null);
                }
            }

            @Override
            public void failure(HttpException error, String msg) {
            }
        }.send();
    }

    private View banner_empty;

    private void initBannerEmpty() {
        // The empty view is looked up once and given the default banner image on first use.
        if (banner_empty == null) {
            banner_empty = findViewById(R.id.empty_view);

            // 默认banner
            banner_empty.setBackgroundResource(R.drawable.img_banner1);
        }
    }

    private void displayBannerEmpty(boolean display) {
        initBannerEmpty();

        if (display) {
            banner_empty.setVisibility(View.VISIBLE);
        } else {
            banner_empty.setVisibility(View.GONE);
        }
    }

    /**
     * 加载首页轮播
     */
    protected void loadBannerList() {

        // The default image stays visible until a successful response hides it. Error responses
        // leave it showing.
        displayBannerEmpty(true);

        // 加载轮播列表
        new NetBannerList(this) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<BannerListVo>> reqResult) {
                if (reqResult.code == NetCallBack.success) {

                    ArrayList<BannerListVo> result = reqResult.data;

                    // Success hides the default image even when the list is null or empty; in that
                    // case setData just clears the pager.
                    displayBannerEmpty(false);

                    bannerAdapter.setData(result);
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    /**
     * The current banner position, advanced by bannerTick and kept in step with user swipes by
     * bannerChangeListener.
     */
    private int index = 0;

    protected View.OnTouchListener bannerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch for the ViewPager to handle. Lifting or cancelling
            // a touch postpones the next auto-advance by a full 5 seconds.
            v.performClick();
            int action = event.getAction();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE
                    || action == MotionEvent.ACTION_UP) {
                banner.removeCallbacks(bannerTick);
                banner.postDelayed(bannerTick, 5000L);
            }
            return false;
        }
    };

    protected ViewPager.OnPageChangeListener bannerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Keeps index matched to manual swipes so the next tick moves on from the page the
            // user chose. Any scroll, including an automatic one, pushes the next tick back 5
            // seconds.
            if (index != position) {
                index = position;
            }
            banner.removeCallbacks(bannerTick);
            banner.postDelayed(bannerTick, 5000L);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    protected void startBannerAutoScroll() {
        // Starts from the first page. The first tick fires 5 seconds after this call, even if no
        // banners have loaded yet.
        index = 0;
        banner.postDelayed(bannerTick, 5000L);
        banner.setOnTouchListener(bannerTouchListener);
        banner.setOnPageChangeListener(bannerChangeListener);
    }

    @Override
    public void onBackPressed() {
        alertExit();
    }

    public void alertExit() {
        // On confirm, the cached team list is cleared before exitApp runs.
        Alert.attach(MainV2.this, "要退出经销牛吗？", "确认", "取消", new Alert.AlertListener() {

            @Override
            public void onSure(CharSequence msg, DialogFragment dialog) {
                App.refreshTeams(null);

                exitApp();
            }

            @Override
            public void onCancel(CharSequence msg, DialogFragment dialog) {

            }

        });
    }

    protected void scan() {
        // The capture screen is started through an action string; request code 777 is matched
        // again in onActivityResult.
        Intent intent = new Intent("com.barcode.CaptureActivity_jxn_start");
        startActivityForResult(intent, 777);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results of request 777 are handled here; everything else goes to the
        // superclass.
        if (requestCode == 777 && resultCode == RESULT_OK) {
            final String scanResult = data.getStringExtra("result");

            // A scanned URL opens directly in the web view.
            if (ValidateUtils.isUrl(scanResult)) {
                WebViewActivity.start(this, "打开地址", scanResult);

            } else {
                // Any other scan text is read as Base64 of a JSON ScanVo. If the text is empty,
                // not valid JSON or parses to null, the raw scan text is opened in the web view
                // instead.
                String temp = Base64Decoder.decode(scanResult);
                Log.e(TAG, temp);
                ScanVo vo = null;

                if (!TextUtils.isEmpty(temp)) {
                    Gson gson = StaticUtils.gsonInstance();
                    try {
                        vo = gson.fromJson(temp, ScanVo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                if (vo == null) {
                    WebViewActivity.start(this, "打开地址", scanResult);
                } else {
                    // SIGN opens the sign-in check with the qrcode; TEAM asks the server to add
                    // the user to that team. Any other type does nothing.
                    if ("SIGN".equals(vo.type)) {
                        SignIn.start(this, SignIn.SignInFragType.SigninScanCheckAlert, vo.qrcode);
                    } else if ("TEAM".equals(vo.type)) {

                        new NetAdd2Shop(this, vo.qrcode) {

                            @Override
                            protected void result(NetManagerShopCreate.ShopCreate result) {
                                // The joined team's name and id are read from result.error. The id
                                // is then used to open position selection for that team.
                                String msg = String.format("您已成功加入%1$s", result.error.teamName);
                                ToastUtil.show(msg);
                                ManageShop.startWithTeamId(MainV2.this, ManageShop.ManageShopFragType.ChoicePosition, result.error.getId());
                            }

                            @Override
                            public void failure(HttpException error, String msg) {
                                Toast.makeText(App.app(), msg, Toast.LENGTH_LONG).show();
                            }

                        }.send();

                    }
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the push payload passed by start(Activity, String) and opens the matching screen.
     * Returns true only when a screen was opened.
     */
    protected boolean jpush() {
        boolean jpush = false;

        Intent intent = getIntent();
        String extra = intent.getStringExtra("j_push_data");
        if (!TextUtils.isEmpty(extra)) {

            JSONObject json = null;

            try {
                json = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json != null) {
                String type = json.optString("type");
                // optInt returns -1 when id is missing or is not a number. For example,
                // {"type":"task","id":42} opens task detail for "42", and a task without an id
                // opens the refreshed task list.
                int id = json.optInt("id", -1);
                if ("notification".equals(type)) {
                    jpush = true;
                    EnterpriseMessage.start(this);
                } else if ("customer".equals(type) && id == -1) {

                    jpush = true;
                    CustomerMainV2Item1.setRefresh(true);
                    CustomerMainV2Item2.setRefresh(true);
                    ManageCustomer.start(this, ManageCustomer.ManageCustomerFragType.CustomerMain, null);

                } else if ("customer".equals(type)) {

                    jpush = true;
                    McusInfoFrag.setRefresh(true);
                    ManageCustomer.start(this, ManageCustomer.ManageCustomerFragType.CustomerInfo, String.valueOf(id));

                } else if ("task".equals(type)) {

                    jpush = true;
                    if (id == -1) {
                        MtMainFrag.setRefresh(true);
                        ManageTask.start(this, ManageTask.ManageTaskFragType.TaskList);
                    } else {
                        ManageTask.start(this, ManageTask.ManageTaskFragType.TaskDetail, String.valueOf(id));
                    }
                } else if ("NEW_TASK".equals(type)) {

                    jpush = true;
                    MtMainFrag.setRefresh(true);
                    ManageTask.start(this, ManageTask.ManageTaskFragType.TaskList);

                } else if ("team".equals(type)) {

                    jpush = true;
                    MsMainFrag.setRefresh(true);
                    ManageShop.start(this, ManageShop.ManageShopFragType.ShopMain);

                } else if ("house".equals(type)) {

                    jpush = true;

                    FloorInfo.start(this, FloorInfo.FloorInfoFragType.Home, null);

                } else if ("authz".equals(type)) {

                } else if ("system".equals(type)) {

                }
            }
        }

        return jpush;
    }

    protected void newRegister() {

        final UserInfo userinfo = App.getUserInfo();
        // Role 1 is asked whether to create a shop and role 2 whether to join one. Either answer
        // sets userRole to -1 on the UserInfo object, which stops this prompt for that object.
        if (userinfo != null) {

            // 企业版默认永远没有用户角色
            if (App.isEnterpriseVersion()) {
                // Enterprise builds force -1 so that neither role prompt is shown.
                userinfo.userRole = -1;
            }

            if (userinfo.userRole != -1) {
                if (userinfo.userRole == 1) {

                    String msg = getString(R.string.if_create_shop);
                    String sure = getString(R.string.createshop);
                    String cancel = getString(R.string.just_look_around);

                    Alert.attach(MainV2.this, msg, sure, cancel, new Alert.AlertListener() {

                        @Override
                        public void onSure(CharSequence msg, DialogFragment dialog) {
                            ManageShop.start(MainV2.this, ManageShop.ManageShopFragType.CreateShop);
                            userinfo.userRole = -1;
                        }

                        @Override
                        public void onCancel(CharSequence msg, DialogFragment dialog) {
                            userinfo.userRole = -1;
                        }
                    });

                } else if (userinfo.userRole == 2) {

                    String msg = getString(R.string.if_add_shop);
                    String sure = getString(R.string.add2shop);
                    String cancel = getString(R.string.just_look_around);

                    Alert.attach(MainV2.this, msg, sure, cancel, new Alert.AlertListener() {

                        @Override
                        public void onSure(CharSequence msg, DialogFragment dialog) {
                            ManageShop.start(MainV2.this, ManageShop.ManageShopFragType.Add2Shop);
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
    }

    /**
     * Maps four App notice flags to badge counts of 1 or 0. Network counts from refreshNewmsg can
     * overwrite three of them later.
     */
    private void refreshNewMsgState() {
        if (App.isHasTaskNotice()) {
            mTask.msgCount = 1;
        } else {
            mTask.msgCount = 0;
        }

        if (App.isHasCusTrendNotice()) {
            mCustomer.msgCount = 1;
        } else {
            mCustomer.msgCount = 0;
        }

        if (App.isHasEnterpriseNotice()) {
            enterpriseMsg.msgCount = 1;
        } else {
            enterpriseMsg.msgCount = 0;
        }

        if (App.isHasSignedNotice()) {
            mSignin.msgCount = 1;
        } else {
            mSignin.msgCount = 0;
        }
    }

    /**
     * banner轮播
     */
    protected class BannerAdapter extends PagerAdapter {

        /**
         * The adapter keeps its own list; setData copies the items into it rather than keeping the
         * caller's list.
         */
        protected ArrayList<BannerListVo> data = new ArrayList<BannerListVo>();
        /**
         * ImageViews released by destroyItem are kept here and reused by genView. Recycled views
         * keep the scale type and click listener they were given when first created.
         */
        private LinkedList<ImageView> recycleViews = new LinkedList<ImageView>();

        public void setData(ArrayList<BannerListVo> data) {
            this.data.clear();
            if (data != null) {
                this.data.addAll(data);
                // When data is non-null, existing pages are removed from the pager before
                // notifyDataSetChanged rebuilds them.
                banner.removeAllViews();
            }
            notifyDataSetChanged();
        }

        protected ImageView genView() {
            // pollLast reuses the most recently released view and returns null when the pool is
            // empty, in which case a new view is built.
            ImageView result = recycleViews.pollLast();
            if (result == null) {
                result = new ImageView(MainV2.this);
                result.setScaleType(ImageView.ScaleType.CENTER_CROP);
                result.setOnClickListener(bannerItemClickListener);
            }
            return result;
        }

        protected BannerListVo getItem(int pos) {
            // Positions outside the list return null rather than throwing.
            if (pos >= 0 && pos < data.size()) {
                return data.get(pos);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returned.
            return view == object;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imagev;
            // The page leaves the pool unless it still has a parent to be removed from.
            if (object != null && object instanceof View) {
                imagev = (ImageView) object;
                ViewParent parent = imagev.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(imagev);
                    if (object instanceof ImageView) {
                        recycleViews.add((ImageView) object);
                    }
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = genView();
            BannerListVo item = getItem(position);
            // The item is stored as the view's tag so bannerItemClickListener can find it. The
            // image comes from item.logo passed through App.appendResUrl.
            if (item != null) {
                img.setTag(item);
                App.loadingBmpUtils().display(img, App.appendResUrl(item.logo));
            }
            container.addView(img);
            return img;
        }

    }

    protected View.OnClickListener bannerItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only banners whose type passes BannerListVo.isAdvert open the detail screen; taps on
            // other banners are ignored.
            if (tag != null && tag instanceof BannerListVo) {
                BannerListVo bvo = (BannerListVo) tag;
                if (BannerListVo.isAdvert(bvo.type)) {
                    BannerAdervise.start(MainV2.this, bvo.id);
                }
            }
        }
    };
}
