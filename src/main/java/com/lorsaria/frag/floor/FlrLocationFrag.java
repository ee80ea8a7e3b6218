/*
 * Shows a city picker: cities grouped under sorted index tags, plus a side list of those tags that
 * scrolls the city list to the first city of a tapped tag. onCreateView wires both lists and the
 * back button, shows the GPS-located city in text1, then requests the city map from the server.
 * setData flattens that map into City rows and refreshes both adapters. The chosen city and back
 * presses go to a LocationCallBack, and backup receives the value set through setBackType.
 */
package com.lorsaria.frag.floor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.City;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.floor.NetHouseCitys;
import com.lorsaria.utils.ArraysUtils;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FlrLocationFrag extends Fragment {

    public static final String TAG = FlrLocationFrag.class.getSimpleName();

    private Button backup;
    private TextView title;
    private TextView text1;

    private ListView listView;

    LocationCallBack callback;
    /**
     * Passed unchanged to callback.backup; 0 unless setBackType is called.
     */
    private int backtype = 0;

    private ListView tagList;
    private ArrayAdapter<String> tagAdapter;

    FragmentManager fm;

    /**
     * Backs tagAdapter directly, so setData refills this same list instance instead of replacing
     * it.
     */
    private ArrayList<String> tags = new ArrayList<>();

    private OnItemClickListener tagsItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Linear scan for the first city with the tapped tag; setData groups rows by tag, so
            // that row heads its group. E.g. tags [A, B] over rows Anqing(A), Aba(A), Beijing(B):
            // tapping B selects row 2.
            String tag = tagAdapter.getItem(position);
            ArrayList<City> citys = adapter.getData();
            int len = citys.size();
            for (int i = 0; i < len; i++) {
                City city = citys.get(i);
                if (city.tag.equals(tag)) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    };

    private BaseListAdapter<City> adapter = new BaseListAdapter<City>() {

        @Override
        protected View findMainView(ViewGroup container) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.frag_floor_location_item, container, false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            ViewTag tag = new ViewTag();
            tag.text001 = (TextView) view.findViewById(R.id.text001);
            tag.text002 = (TextView) view.findViewById(R.id.text002);
            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView,
                                        IViewTag itag) {
            City city = getItem(position);
            if (city != null && itag != null && (itag instanceof ViewTag)) {
                ViewTag tag = (ViewTag) itag;
                // Only the first city of each tag shows the tag as a section header; other rows
                // use GONE so the header takes no space.
                if (city.tag != null && city.isTagFirst) {
                    tag.text001.setVisibility(View.VISIBLE);
                    tag.text001.setText(city.tag);
                } else {
                    tag.text001.setVisibility(View.GONE);
                }
                tag.text002.setText(city.name);
            }
        }

        class ViewTag implements IViewTag {
            public TextView text001;
            public TextView text002;
        }
    };

    public void setCallBack(LocationCallBack callback) {
        this.callback = callback;
    }

    public void setBackType(int backtype) {
        this.backtype = backtype;
    }

    /**
     * 点击事件
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backup) {
                if (callback != null) {
                    callback.backup(backtype);
                }
            }
        }
    };

    /**
     * ListView 点击事件 城市选择
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A null item or a missing callback makes the tap do nothing.
            City city = adapter.getItem(position);
            if (city != null && callback != null) {
                callback.cityClick(city);
            }
        }
    };

    public static FlrLocationFrag newInstance(LocationCallBack callback) {
        FlrLocationFrag frag = new FlrLocationFrag();
        frag.callback = callback;
        return frag;
    }

    protected void loadCityList() {
        new NetHouseCitys(this) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<HashMap<String, ArrayList<String>>> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    setData(reqResult.data);
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    /**
     * Sorts the map keys into tags and emits each key's cities in the order given, so rows follow
     * tag order. A null map leaves tags as they were but empties the city list.
     */
    protected void setData(HashMap<String, ArrayList<String>> citys) {
        ArrayList<City> datas = new ArrayList<>();
        if (citys != null) {
            tags.clear();
            ArraysUtils.toArray(citys.keySet(), tags);
            Collections.sort(tags);
            for (String key : tags) {
                ArrayList<String> cityArray = citys.get(key);
                if (cityArray != null) {
                    int len = cityArray.size();
                    for (int i = 0; i < len; i++) {
                        City city = new City();
                        city.name = cityArray.get(i);
                        city.tag = key;
                        // Index 0 of each key's list gets isTagFirst, which setContentToView uses
                        // to show the section header.
                        if (i == 0) {
                            city.isTagFirst = true;
                        }
                        datas.add(city);
                    }
                }
            }
        }
        adapter.setData(datas);
        // tagAdapter is created in onCreateView before loadCityList sends the request, so it
        // exists when this runs from the response.
        tagAdapter.notifyDataSetChanged();
    }

    public void display() {
        // Does nothing until onCreateView has found text1.
        if (text1 != null) {
            text1.setText(App.format(R.string.gps_location,
                    App.getLocationInfo().city));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_floor_location, container, false);
        backup = (Button) view.findViewById(R.id.backup);
        title = (TextView) view.findViewById(R.id.title);
        text1 = (TextView) view.findViewById(R.id.text1);
        listView = (ListView) view.findViewById(R.id.list);
        title.setText(R.string.choice_city);
        tagList = (ListView) view.findViewById(R.id.list1);
        backup.setOnClickListener(clickListener);
        listView.setOnItemClickListener(itemClickListener);
        // Wraps the tags field itself, which setData fills later.
        tagAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_textview, tags);
        tagList.setAdapter(tagAdapter);
        tagList.setOnItemClickListener(tagsItemClickListener);
        listView.setAdapter(adapter);
        // 显示GPS定位数据
        display();
        // 异步加载城市数据
        loadCityList();
        return view;
    }

    /**
     * Implemented by the host to receive the back press with its back type and the chosen city.
     */
    public interface LocationCallBack {
        public static int FloorHomeFrag = 0x103;
        public static int FloorSearchFrag = 0x103;

        public void backup(int backType);

        public void cityClick(City city);
    }
}
