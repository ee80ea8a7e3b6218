/*
 * Shows a list of floors for the city the SearchCallBack supplies, narrowed by a name search and
 * by region, type, price and check-in date filters. The host is told about back, city and floor
 * taps. When the view is built, the city's regions are fetched, the other filters are reset to
 * their first options and the list is loaded. After that, each search change or picker
 * confirmation updates one filter field and calls loadFloor again. loadFloor reads all those
 * fields to build one request.
 */
package com.lorsaria.frag.floor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.FloorInfo;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.City;
import com.lorsaria.entities.floor.DistanceVo;
import com.lorsaria.entities.floor.Floor;
import com.lorsaria.entities.floor.StaticConstant;
import com.lorsaria.entities.home.HomeIndex;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.floor.NetHouseRegion;
import com.lorsaria.nets.floor.NetHouserDetail;
import com.lorsaria.nets.floor.NetSearchHouse;
import com.lorsaria.utils.ArraysUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.DateUtils;
import com.utils.FragUtils;
import com.utils.LogUtils;
import com.utils.StaticUtils;
import com.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FlrSearchFrag extends Fragment {

    public static final String TAG = FlrSearchFrag.class.getSimpleName();

    FragmentManager fm;

    private Button backup;
    private TextView title;
    private Button right;
    private SearchView search;
    private Button btn1, btn2, btn3, btn4;
    private RelativeLayout layout1;
    private TextView text1;
    private Button btn5;
    private ListView listView;
    private FloorAdapter adapter = new FloorAdapter();
    /**
     * Region names with buxian at index 0 followed by the server's regions. Positions confirmed in
     * the region picker index this list, so it must be replaced only together with the data handed
     * to that picker.
     */
    private ArrayList<String> currentRegion;
    /**
     * Current filter selections read by loadFloor. A region or type equal to buxian sends no
     * filter, and a null searchName sends no name filter.
     */
    private String checkedRegion;
    private String floorType;
    private DistanceVo averagePrice;
    private DistanceVo checkinMonth;
    private String checkinYear;
    private String searchName;
    /**
     * Taken from callback.locCity() each time the view is built. While it is null, loadFloor and
     * the no-argument loadRegion return without a request.
     */
    private City checkCity;

    /**
     * The callback is set here and not kept in arguments, so a fragment recreated by the system
     * has a null callback and no city.
     */
    public static FlrSearchFrag newInstance(SearchCallBack callBack) {
        FlrSearchFrag result = new FlrSearchFrag();
        result.callback = callBack;
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_floor_search, container, false);
        backup = (Button) view.findViewById(R.id.backup);
        title = (TextView) view.findViewById(R.id.title);
        right = (Button) view.findViewById(R.id.right);
        search = (SearchView) view.findViewById(R.id.edit1);
        btn1 = (Button) view.findViewById(R.id.btn1);
        btn2 = (Button) view.findViewById(R.id.btn2);
        btn3 = (Button) view.findViewById(R.id.btn3);
        btn4 = (Button) view.findViewById(R.id.btn4);
        layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
        text1 = (TextView) view.findViewById(R.id.text1);
        btn5 = (Button) view.findViewById(R.id.btn5);
        listView = (ListView) view.findViewById(R.id.list);

        title.setText(App.optString(R.string.houses_info));
        right.setText("广州");
        right.setPadding(0, 0, App.px2dip(10.0F), 0);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                boolean result = false;
                // Resubmitting the same query is ignored and returns false. A new query is stored
                // before loadFloor reads it, the keyboard is hidden, and true marks the submit as
                // handled.
                if (searchName == null || !searchName.equals(query)) {
                    searchName = query;
                    search.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    loadFloor(null, null);
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                boolean result = false;
                // Only clearing the text while a name filter is active reloads. For example,
                // emptying the box after searching "abc" sets searchName to null and reloads
                // unfiltered, while ordinary typing waits for submit.
                if ((newText == null || newText.length() == 0) && searchName != null) {
                    searchName = null;
                    search.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    loadFloor(null, null);
                    result = true;
                }
                return result;
            }
        });

        backup.setOnClickListener(clickListener);
        right.setOnClickListener(clickListener);
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);
        btn4.setOnClickListener(clickListener);
        btn5.setOnClickListener(clickListener);
        listView.setAdapter(adapter);
        // A tapped floor is fetched again by id, so the host receives the full record rather than
        // the list item.
        adapter.setListener(new FloorAdapter.FloorAdapterItemClickListener() {
            @Override
            public void floorClickListener(long floorid) {
                loadFloorDetail(floorid);
            }
        });
        // checkCity must be set before display(), which uses it to choose between loading regions
        // and only showing the located city's name.
        checkCity = this.callback != null ? this.callback.locCity() : null;
        display();
        return view;
    }

    /**
     * The title check keeps this from touching views before onCreateView has inflated them. With a
     * city it starts the chain of regions, then filter reset, then the first list load. Without
     * one, no list is loaded, because loadFloor also needs checkCity.
     */
    void display() {
        if (title != null) {
            if (checkCity != null) {
                loadRegion(checkCity.name);
                right.setText(checkCity.name);
            } else {
                right.setText(App.getLocationInfo().city);
            }
        }
    }

    /**
     * Passes the floor to callback.floorClick only on a success code with non-null data. A failure
     * code shows the server message in an alert instead.
     */
    protected void loadFloorDetail(long floorid) {
        new NetHouserDetail(this, floorid) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<Floor> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    if (reqResult.data != null && callback != null) {
                        callback.floorClick(reqResult.data);
                    }
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    /**
     * Initial region load. It puts buxian first, selects the first non-null entry and resets every
     * other filter to its first option before the first page is loaded.
     */
    protected void loadRegion(String city) {
        new NetHouseRegion(this, city) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<String>> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    ArrayList<String> regions = new ArrayList<String>();
                    // buxian is added before the server's regions are copied, so it stays at index
                    // 0.
                    regions.add(buxian);
                    ArraysUtils.copy(reqResult.data, regions);
                    currentRegion = regions;
                    checkedRegion = ArraysUtils.getFirstNotNull(regions);
                    if (btn1 != null) {
                        btn1.setText(checkedRegion);
                    }
                    // The other filters are reset before loadFloor, so the first page for this
                    // city is requested with default filters rather than selections left from
                    // earlier.
                    resetFloorType();
                    resetAveragePrice();
                    resetCheckinDate();
                    loadFloor(null, null);
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    /**
     * Builds one search request from the shared filter fields. The coordinates come from the
     * stored location, not from checkCity.
     */
    protected void loadFloor(Long startId, Long lastId) {
        if (checkCity == null) {
            return;
        }
        String city = checkCity.name;

        final LocationInfo loc = App.getLocationInfo();
        Double lat = loc.lat;
        Double lng = loc.lng;
        String name = searchName;
        String type = null;
        // A buxian type or region is sent as null, meaning no filter. A null field also ends up
        // null, because buxian.equals(null) is false.
        if (!buxian.equals(floorType)) {
            type = floorType;
        }
        String region = null;
        if (!buxian.equals(checkedRegion)) {
            region = checkedRegion;
        }
        Double lowPrice = null;
        // Both price bounds come from the selected DistanceVo. With no selection, both stay null.
        if (averagePrice != null) {
            lowPrice = averagePrice.min;
        }
        Double highPrice = null;
        if (averagePrice != null) {
            highPrice = averagePrice.max;
        }
        // The month is passed as text. checkinMonth.min of 3.0 becomes "3" with no leading zero,
        // so year "2020" gives startDate "2020-3-01". A missing month passes buxian instead, which
        // trans2mindate handles only through its year-only branch or a null result.
        String startDate = FlrSearchFrag.trans2mindate(checkinYear, String.valueOf(checkinMonth != null && checkinMonth.min != null ?
                checkinMonth.min.intValue() :
                FlrSearchFrag.buxian));
        String endDate = FlrSearchFrag.trans2maxdate(checkinYear, String.valueOf(checkinMonth != null && checkinMonth.max != null ?
                checkinMonth.max.intValue() :
                FlrSearchFrag.buxian));
        // startId and lastId are forwarded unchanged, and every call in this class passes null for
        // both.
        new NetSearchHouse(this,
                city, lat, lng, name, type, region,
                lowPrice, highPrice, startDate, endDate, startId,
                lastId, FloorInfo.PAGE_SIZE) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<Floor>> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    adapter.setData(HomeIndex.packHouse(reqResult.data));
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
        LogUtils.trace(TAG, "load_floor");
    }

    /**
     * Each reset takes ArraysUtils.getFirstNotNull of its StaticConstant list and shows it on its
     * button, so the label and the field loadFloor reads stay in step.
     */
    protected void resetFloorType() {
        floorType = ArraysUtils.getFirstNotNull(StaticConstant.floorType());
        if (btn2 != null) {
            btn2.setText(floorType);
        }
    }

    protected void resetAveragePrice() {
        averagePrice = ArraysUtils.getFirstNotNull(StaticConstant.floorPrice());
        if (btn3 != null) {
            btn3.setText(averagePrice.name);
        }
    }

    protected void resetCheckinDate() {
        // Year and month are reset together, and btn4 shows buxian directly rather than either
        // value.
        checkinYear = ArraysUtils.getFirstNotNull(StaticConstant.yearType());
        checkinMonth = ArraysUtils.getFirstNotNull(StaticConstant.monthType());
        if (btn4 != null) {
            btn4.setText(buxian);
        }
    }

    /**
     * Runs on each btn1 tap. It refetches the regions for checkCity and opens the picker, but
     * unlike loadRegion(String) it keeps the other filters and does not reload. The list reloads
     * only when a region is confirmed in currentRegionCallBack.
     */
    protected void loadRegion() {
        if (checkCity == null) {
            return;
        }
        new NetHouseRegion(this, checkCity.name) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<String>> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    ArrayList<String> regions = new ArrayList<String>();
                    regions.add(buxian);
                    ArraysUtils.copy(reqResult.data, regions);
                    // currentRegion is replaced before the picker opens, so the position the
                    // picker returns indexes this new list.
                    currentRegion = regions;
                    displayChoiceRegion();
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }


    /**
     * All three single-choice filters share sigleChoice. Calling setCallBack each time routes the
     * confirmed position to the filter that opened the picker, so the data and callback set here
     * must describe the same list.
     */
    protected void displayChoiceRegion() {
        if (sigleChoice == null) {
            sigleChoice = SigleChoiceFrag.newInstance();
        }
        sigleChoice.setData(currentRegion);
        // Null button texts leave the picker's earlier labels in place, so only the title changes
        // between filters.
        sigleChoice.setText("地区", null, null);
        sigleChoice.setCallBack(currentRegionCallBack);
        FragUtils.attach(getFragmentManager(), sigleChoice, SigleChoiceFrag.TAG);
    }

    protected void displayChoiceFloorType() {
        if (sigleChoice == null) {
            sigleChoice = SigleChoiceFrag.newInstance();
        }
        sigleChoice.setText("类型", null, null);
        sigleChoice.setData(StaticConstant.floorType());
        sigleChoice.setCallBack(floorTypeCallBack);
        FragUtils.attach(getFragmentManager(), sigleChoice, SigleChoiceFrag.TAG);
    }

    protected void displayChoicePrice() {
        if (sigleChoice == null) {
            sigleChoice = SigleChoiceFrag.newInstance();
        }
        ArrayList<String> floorPrices = new ArrayList<String>();
        // Labels are built in floorPrice() order, so choicePriceCallBack can map the picker
        // position back with floorPrice().get(position).
        ArrayList<DistanceVo> vos = StaticConstant.floorPrice();
        for (DistanceVo vo : vos) {
            floorPrices.add(vo.name);
        }
        sigleChoice.setText("均价", null, null);
        sigleChoice.setData(floorPrices);
        sigleChoice.setCallBack(choicePriceCallBack);
        FragUtils.attach(getFragmentManager(), sigleChoice, SigleChoiceFrag.TAG);
    }

    /**
     * twoChoice and its callback are created once, and later calls only refresh the title and
     * data. The left column lists yearType() and the right column lists month names in monthType()
     * order, matching the get(left) and get(right) lookups in the callback.
     */
    protected void displayChoiceCheckinDate() {
        if (twoChoice == null) {
            twoChoice = TwoChoiceFrag.newInstance(new TwoChoiceFrag.TwoChoiceCallBack() {
                @Override
                public void areaClick(int left, int right) {
                    checkinYear = StaticConstant.yearType().get(left);
                    checkinMonth = StaticConstant.monthType().get(right);
                    String text = null;
                    // A numeric year with a real month shows both, for example "2020" plus month
                    // name N gives "2020 N". A buxian month shows only the year, and a buxian year
                    // with a month shows only the month name. In any other case btn4 keeps its old
                    // text, although the filters have already changed.
                    if (ValidateUtils.isDigit(checkinYear) && checkinMonth != null && !FlrSearchFrag.buxian.equals(checkinMonth.name)) {
                        text = StaticUtils.getClearStrBuilder()
                                .append(checkinYear)
                                .append(" ")
                                .append(checkinMonth.name)
                                .toString();
                        if (btn4 != null) {
                            btn4.setText(text);
                        }

                    } else if (buxian.equals(checkinMonth.name)) {
                        if (btn4 != null) {
                            btn4.setText(checkinYear);
                        }
                    } else if (checkinMonth != null && FlrSearchFrag.buxian.equals(checkinYear)) {
                        if (btn4 != null) {
                            btn4.setText(checkinMonth.name);
                        }
                    }
                    // Every date confirmation reloads, even when the same year and month are
                    // chosen again.
                    loadFloor(null, null);

                }
            });
        }
        ArrayList<String> monthNames = new ArrayList<String>();
        ArrayList<DistanceVo> vos = StaticConstant.monthType();
        for (DistanceVo vo : vos) {
            monthNames.add(vo.name);
        }
        twoChoice.setText("入住日期", null, null);
        twoChoice.setData(StaticConstant.yearType(), monthNames);
        FragUtils.attach(getFragmentManager(), twoChoice, TwoChoiceFrag.TAG);
    }

    private SigleChoiceFrag sigleChoice;
    private TwoChoiceFrag twoChoice;

    /**
     * Option meaning no restriction. It is compared with equals against region, type, year and
     * month values, and it is placed first in every region list built here.
     */
    public static final String buxian = "不限";

    protected SigleChoiceFrag.SigleChoiceCallBack currentRegionCallBack = new SigleChoiceFrag.SigleChoiceCallBack() {
        @Override
        public void sure(int position) {
            // position indexes currentRegion as loadRegion() last set it before opening the
            // picker.
            checkedRegion = currentRegion.get(position);
            if (btn1 != null) {
                btn1.setText(checkedRegion);
            }
            loadFloor(null, null);
        }
    };
    protected SigleChoiceFrag.SigleChoiceCallBack floorTypeCallBack = new SigleChoiceFrag.SigleChoiceCallBack() {
        @Override
        public void sure(int position) {
            // The list is read again from StaticConstant, so the lookup relies on floorType()
            // returning the same order the picker was given.
            floorType = StaticConstant.floorType().get(position);
            if (btn2 != null) {
                btn2.setText(floorType);
            }
            loadFloor(null, null);
        }
    };
    protected SigleChoiceFrag.SigleChoiceCallBack choicePriceCallBack = new SigleChoiceFrag.SigleChoiceCallBack() {
        @Override
        public void sure(int position) {
            averagePrice = StaticConstant.floorPrice().get(position);
            if (btn3 != null) {
                btn3.setText(averagePrice.name);
            }
            loadFloor(null, null);
        }
    };


    /**
     * Year and month give the first of that month, for example "2020" and "3" give "2020-3-01".
     * Year alone gives January 1. Month alone takes the first entry of yearType() that is neither
     * null nor buxian. When neither value is numeric the result is null, and loadFloor passes it
     * on as no start date.
     */
    public static String trans2mindate(String year, String month) {
        String result = null;
        if (ValidateUtils.isDigit(year) && ValidateUtils.isDigit(month)) {
            result = String.format("%1$s-%2$s-01", year, month);
        } else if (ValidateUtils.isDigit(year)) {
            result = String.format("%1$s-01-01", year);
        } else if (ValidateUtils.isDigit(month)) {
            ArrayList<String> years = StaticConstant.yearType();
            for (String temp : years) {
                if (temp != null && !FlrSearchFrag.buxian.equals(temp)) {
                    year = temp;
                    break;
                }
            }
            result = String.format("%1$s-%2$s-01", year, month);
        }
        return result;
    }

    /**
     * Builds the end of the range. Year and month give the month's last day, for example 2020 and
     * 2 give "2020-02-29". Year alone gives December 31. Month alone uses the last entry
     * of yearType().
     */
    public static String trans2maxdate(String year, String month) {
        String result = null;
        if (ValidateUtils.isDigit(year) && ValidateUtils.isDigit(month)) {
            Date date = DateUtils.praseDate(String.format("%1$s-%2$s", year, month), "yyyy-MM");
            // The Calendar uses the default locale and time zone. Only the year and month of the
            // parsed date matter, because the day is then overwritten with the month's length.
            Calendar d = Calendar.getInstance(Locale.getDefault());
            d.setTime(date);
            d.set(Calendar.DAY_OF_MONTH, d.getActualMaximum(Calendar.DAY_OF_MONTH));
            result = DateUtils.formatDate(d.getTime(), "yyyy-MM-dd");
        } else if (ValidateUtils.isDigit(year)) {
            result = String.format("%1$s-12-31", year);
        } else if (ValidateUtils.isDigit(month)) {
            ArrayList<String> yearType = StaticConstant.yearType();
            // Month alone takes the year from the last yearType() entry, while trans2mindate takes
            // the first usable one, so the two ends of the range can fall in different years.
            year = yearType.get(yearType.size() - 1);
            Date date = DateUtils.praseDate(String.format("%1$s-%2$s", year, month), "yyyy-MM");
            Calendar d = Calendar.getInstance(Locale.getDefault());
            d.setTime(date);
            d.set(Calendar.DAY_OF_MONTH, d.getActualMaximum(Calendar.DAY_OF_MONTH));
            result = DateUtils.formatDate(d.getTime(), "yyyy-MM-dd");
        }
        return result;
    }

    /**
     * Dispatches by view identity, so each button must be one of the fields assigned in
     * onCreateView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backup) {
                if (callback != null) {
                    callback.backup();
                }
            } else if (v == btn1) {
                loadRegion();
            } else if (v == btn2) {
                displayChoiceFloorType();
            } else if (v == btn3) {
                displayChoicePrice();
            } else if (v == btn4) {
                displayChoiceCheckinDate();
            } else if (v == btn5) {
                // Hides layout1 for the life of the view; nothing in this class makes it visible
                // again.
                if (layout1 != null) {
                    layout1.setVisibility(View.GONE);
                }
            } else if (v == right) {
                if (callback != null) {
                    // checkCity is passed as it stands and may be null when the host returned no
                    // city.
                    callback.cityClick(checkCity);
                }
            }
        }
    };

    /**
     * Set only through newInstance, and each use in this class checks it for null first.
     */
    SearchCallBack callback;

    /**
     * Implemented by the host. locCity supplies the city once per view creation, floorClick
     * receives the record fetched by loadFloorDetail, and backup and cityClick forward the two
     * header taps.
     */
    public interface SearchCallBack {
        void backup();

        City locCity();

        void cityClick(City city);

        void floorClick(Floor floor);
    }
}
