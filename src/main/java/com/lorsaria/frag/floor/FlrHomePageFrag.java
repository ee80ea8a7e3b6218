/*
 * Shows a housing home page: a swipeable banner of activities in the list header, and a
 * pull-to-refresh, load-more list of recommended houses for one city, with navigation handed to a
 * HomePageCallBack. onCreate takes the starting city from the callback and the stored location,
 * then requests the banner activities. onCreateView builds the title bar, the empty view and the
 * list header, then display() requests the first page of houses. Paging state lives in page: a
 * refresh or the first display resets it to 1 and replaces the adapter data, while load-more
 * increments it and appends. Tapping a house fetches its detail before passing it to the callback,
 * and the banner reuses its ImageViews through a soft-reference pool shared with the pager
 * adapter.
 */
package com.lorsaria.frag.floor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.FloorInfo;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.City;
import com.lorsaria.entities.floor.ActivityList;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.entities.home.HomeIndex;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.floor.NetHourseActivityList;
import com.lorsaria.nets.floor.NetHouseRecommand;
import com.lorsaria.nets.floor.NetHouserDetail;
import com.lorsaria.utils.ArraysUtils;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class FlrHomePageFrag extends Fragment {

    public static final String TAG = FlrHomePageFrag.class.getSimpleName();

    private Button backup;
    private TextView title;
    private Button right;

    /**
     * City the house list is filtered by; when null, display and loadHouseList fall back to the
     * city in the stored location info.
     */
    private City checkCity;

    HomePageCallBack callback;

    FrameLayout emptyContainer;
    private EmptyViewUtils emptyUtils;

    private XListView listView;
    /**
     * 1-based page of the house list last requested; success and finishing compare it with 1 to
     * choose between replacing and appending.
     */
    private int page = 1;
    private FloorAdapter adapter = new FloorAdapter();


    private LocationInfo loc;
    /**
     * Shared by the title bar and header buttons; it dispatches by view identity, and each branch
     * does nothing when no callback is set.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backup) {
                if (callback != null) {
                    callback.backup();
                }
            } else if (v == right) {
                if (callback != null) {
                    callback.cityClick(checkCity);
                }
            } else if (v == btn003) {
                if (callback != null) {
                    callback.searchFloor(checkCity);
                }
            }
        }
    };

    private Button btn001;
    private Button btn002;
    private Button btn003;

    private ViewPager pager;
    private HomePagerAdapter actAdapter = new HomePagerAdapter();

    /**
     * Banner data read by the pager adapter and the URL getters; setActivitys is the only method
     * that changes it.
     */
    private ArrayList<ActivityList> activities = new ArrayList<>();
    /**
     * Pool of banner ImageViews released by destroyItem and reused by genView; soft references let
     * the garbage collector reclaim idle views under memory pressure.
     */
    private LinkedList<SoftReference<ImageView>> recycleViews = new LinkedList<>();

    /**
     * Throws NullPointerException for a null callback, because the page forwards its navigation to
     * it.
     */
    public static FlrHomePageFrag newInstance(HomePageCallBack callback) {
        FlrHomePageFrag frag = new FlrHomePageFrag();

        if (callback == null) {
            throw new NullPointerException("HomePageCallBack can't be null~");
        }
        frag.callback = callback;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载默认city信息
        checkCity = callback != null ? callback.locCity() : null;
        // loc has to be set here, before onCreateView, because display() and loadHouseList read
        // its city and coordinates.
        loc = App.getLocationInfo();
        // Requests the first page of banner activities, 15 per page; the result reaches the pager
        // through setActivitys even if the view does not exist yet.
        loadHomeActivitys(loc.province, loc.city, loc.lat, loc.lng, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_floor_homepage, container, false);
        backup = (Button) view.findViewById(R.id.backup);
        title = (TextView) view.findViewById(R.id.title);
        right = (Button) view.findViewById(R.id.right);

        emptyContainer = (FrameLayout) view.findViewById(R.id.empty_container);

        listView = (XListView) view.findViewById(R.id.list);
        title.setText(App.optString(R.string.houses_info));
        right.setText(App.getLocationInfo().city);
        backup.setOnClickListener(clickListener);
        right.setOnClickListener(clickListener);

        initEmptyView();

        // Inflated with the list as parent but not attached, so addHeaderView can place it above
        // the house rows with the list's layout params.
        View header = inflater.inflate(R.layout.frag_floor_homepage_header, listView, false);
        pager = (ViewPager) header.findViewById(R.id.pager);
        btn001 = (Button) header.findViewById(R.id.btn001);
        btn002 = (Button) header.findViewById(R.id.btn002);
        btn003 = (Button) header.findViewById(R.id.btn003);
        btn002.setOnClickListener(clickListener);
        btn003.setOnClickListener(clickListener);
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        adapter.setListener(new FloorAdapter.FloorAdapterItemClickListener() {
            @Override
            public void floorClickListener(long floorid) {
                loadHouseDetail(floorid);
            }
        });
        // Pull-to-refresh resets to page 1 and replaces the rows; load-more advances the page and
        // appends, as handled in success below.
        listView.setXListener(new XListener() {
            @Override
            public void onUpdate() {
                page = 1;
                loadHouseList(true);
            }

            @Override
            public void onLoadmore() {
                page += 1;
                loadHouseList(false);
            }
        });
        // Reads the city from the callback again in case it changed since onCreate; with no
        // callback the earlier value is kept.
        checkCity = callback != null ? callback.locCity() : checkCity;
        display();
        pager.setAdapter(actAdapter);
        return view;
    }

    /**
     * Updates the city button and reloads the first page; before onCreateView the title check is
     * false and nothing happens, so it can be called after any city change.
     */
    void display() {
        if (title != null) {
            if (checkCity != null) {
                right.setText(checkCity.name);
            } else {
                right.setText(App.getLocationInfo().city);
            }
            page = 1;
            loadHouseList(false);
        }
    }

    protected void loadHouseList(boolean refresh) {
        // Queries by the chosen city name or, if none, the located city, always with the device
        // coordinates; the anonymous subclass handles the response.
        new NetHouseRecommand(this, checkCity != null ? checkCity.name : loc.city, loc.lat, loc.lng, page, FloorInfo.PAGE_SIZE, refresh) {

            // Number of houses the response returned, kept so finishing can tell a full page from
            // the last one.
            int loadDataSize = 0;

            @Override
            public void onCancel(CharSequence msg, DialogFragment dialog) {
                callback.backup();
            }

            @Override
            public void finishing(boolean isError) {
                // Page 1 ends the refresh and keeps load-more enabled; a later page keeps
                // load-more on only when it returned exactly FloorInfo.PAGE_SIZE items, so a
                // shorter page turns it off.
                if (listView != null) {
                    if (page == 1) {
                        listView.updateComplete();
                        listView.loadMoreComplete(true);
                    } else if (loadDataSize == FloorInfo.PAGE_SIZE) {
                        listView.loadMoreComplete(true);
                    } else {
                        listView.loadMoreComplete(false);
                    }
                }
            }

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<Floor>> reqResult) {
                // On success the first page replaces the adapter contents and toggles the empty
                // view, while later pages are appended without touching it; a server error shows a
                // single-button alert.
                if (reqResult.code == NetCallBack.success) {
                    if (reqResult.data != null) {
                        loadDataSize = reqResult.data.size();
                    }
                    if (page == 1) {
                        // HomeIndex.packHouse turns the Floor list into the JSONObject rows the
                        // adapter takes.
                        ArrayList<JSONObject> data = HomeIndex.packHouse(reqResult.data);
                        adapter.setData(data);
                        displayEmptyView((data != null && data.size() > 0) ? true : false);
                    } else {
                        adapter.addData(HomeIndex.packHouse(reqResult.data));
                    }
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }

            ;
        }.send();
    }

    /**
     * Fetches the full record for a tapped house and passes it to callback.floorClick only when
     * the response succeeds with data.
     */
    protected void loadHouseDetail(long floorid) {
        new NetHouserDetail(this, floorid) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<Floor> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    if (reqResult.data != null) {
                        callback.floorClick(reqResult.data);
                    }
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }

            ;
        }.send();
    }

    /**
     * 加载首页活动数据
     */
    protected void loadHomeActivitys(String province, String city, double lat, double lng, Integer page) {
        new NetHourseActivityList(this, province, city, lat, lng, page, 15) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<ActivityList>> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    setActivitys(reqResult.data);
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    /**
     * Marks the adapter as changed so getCount reports the real size, then refills the list; the
     * pager is notified only if it exists, otherwise onCreateView attaches the adapter later.
     */
    public void setActivitys(ArrayList<ActivityList> acts) {
        activities.clear();
        actAdapter.changed = true;
        ArraysUtils.copy(acts, activities);
        if (pager != null) {
            actAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the oldest pooled view; if the pool is empty or the referent was collected, a new
     * FIT_XY ImageView is created.
     */
    public ImageView genView() {
        ImageView img = null;
        SoftReference<ImageView> imgRef = recycleViews.poll();
        if (imgRef != null) {
            img = imgRef.get();
        }
        if (img == null) {
            img = new ImageView(getActivity());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return img;
    }

    public void storeRecycleView(ImageView img) {
        if (img != null) {
            recycleViews.add(new SoftReference<ImageView>(img));
        }
    }

    /**
     * Gives null for an out-of-range position or a null entry; otherwise the cover path is
     * resolved through App.appendResUrl.
     */
    public String getImageUrl(int pos) {
        if (pos >= 0 && pos < activities.size()) {
            ActivityList data = activities.get(pos);
            if (data != null) {
                return App.appendResUrl(data.cover);
            }
        }
        return null;
    }

    /**
     * Returns the string "-1" instead of null when the index is out of range or the entry is null.
     */
    public String getActivityUrl(int index) {
        if (index >= 0 && index < activities.size()) {
            ActivityList data = activities.get(index);
            if (data != null) {
                return App.appendResUrl(data.url);
            }
        }
        return "-1";
    }

    public ActivityList getActivityListItem(int index) {
        return index >= 0 && index < activities.size() ? activities.get(index) : null;
    }

    /**
     * 首页activitys适配器
     */
    private class HomePagerAdapter extends PagerAdapter implements OnClickListener {

        /**
         * Selects between the real count and Integer.MAX_VALUE in getCount; setActivitys sets it
         * to true.
         */
        private boolean changed = false;

        @Override
        public int getCount() {
            // While changed is false and there are activities, reports Integer.MAX_VALUE so
            // positions wrap in instantiateItem; an empty list reports 0 in both cases.
            return changed ? activities.size() : (activities.size() > 0 ? Integer.MAX_VALUE : 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            if (object != null && object instanceof ImageView) {
                ImageView img = (ImageView) object;
                container.removeView(img);
                // Returns the removed view to the pool for genView.
                storeRecycleView(img);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int len = activities.size();
            // Maps the pager position onto the list, e.g. with 3 activities position 7 shows item
            // 7 % 3 = 1; the pager asks for items only when getCount is above 0, so len is not
            // zero here.
            int i = position % len;
            ImageView img = genView();
            ActivityList actList = getActivityListItem(i);
            if (actList != null) {
                // The tag carries the activity to onClick below.
                img.setTag(actList);
            }
            img.setOnClickListener(this);
            App.bmpUtils().display(img, getImageUrl(i));
            container.addView(img);
            return img;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                try {
                    if (tag instanceof ActivityList) {
                        ActivityList alist = (ActivityList) tag;
                        // Passes the tapped activity's title and url to the host.
                        callback.activityItemClick(alist.title, alist.url);
                    }
                } catch (NumberFormatException e) {
                    //TODO 是否有必要做处理
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 用于返回Floor界面的回调方法
     */
    public interface HomePageCallBack {

        public City locCity();

        public void backup();

        public void cityClick(City city);

        public void searchFloor(City city);

        public void floorClick(Floor floor);

        public void activityItemClick(String title, String url);
    }

    protected void initEmptyView() {
        // Needs emptyContainer found first, since displayEmptyView uses both the container and
        // emptyUtils.
        emptyUtils = new EmptyViewUtils(emptyContainer, null, R.drawable.ic_empty_floor, null, "地区暂无楼盘情报");
    }

    protected void displayEmptyView(boolean hasData) {
        // With data the container is hidden as INVISIBLE and the placeholder dismissed; without
        // data the empty-floor image and message are shown.
        if (hasData) {
            emptyContainer.setVisibility(View.INVISIBLE);
            emptyUtils.dismiss();
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            emptyUtils.dispalyEmptyView(true);
        }

    }

}
