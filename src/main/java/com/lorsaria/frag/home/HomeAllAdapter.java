/*
 * Builds the home list with one row per section, where data maps a section key to that section's
 * JSON records. getView takes the key at a position as the row type and gets a view for it from
 * findMainView. For a view without a ViewTag it calls genViewTag, which binds the child views,
 * sets the section heading and runs that type's filler. Each filler shows at most the first two
 * records: the first in text1 to text3, the second in text5 to text7 inside layout2. layout2 is
 * hidden when there is no second record, and the whole row when the list is empty.
 */
package com.lorsaria.frag.home;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeAllAdapter extends BaseAdapter {

    /**
     * Section keys used in data and as row types. findMainView picks a layout, and genViewTag
     * picks a heading and filler, for each key. Any other key gets no layout.
     */
    public static final int CUSTOMER_TRENDS = 0,         //客户动态
    HOURSE_INFO = 1,          //房源信息
    COMPANY_NOTICE = 2,          //公司公告
    TASK_NOTICE = 3,          //任务通知
    SIGN_HISTORY = 4;          //签约记录

    public static final String TAG = HomeAllAdapter.class.getSimpleName();
    /**
     * Key under which each row's ViewTag is stored with setTag(int, Object), so the plain tag
     * stays free.
     */
    private static final int tagKey = 1334812223;

    /**
     * Row views looked up by section key in findMainView.
     */
    private SparseArray<View> views = new SparseArray<View>();
    /**
     * Maps a section key to its record list. SparseArray keeps its keys in ascending order, so
     * rows follow key order rather than insertion order.
     */
    protected SparseArray<ArrayList<JSONObject>> data = new SparseArray<ArrayList<JSONObject>>();

    /**
     * Copies the key-to-list pairs but not the lists, so the adapter shares the caller's list
     * objects. A null argument leaves the adapter empty. notifyDataSetChanged then tells the list
     * to redraw.
     */
    public void setData(SparseArray<ArrayList<JSONObject>> data){
        this.data.clear();
        if(data != null){
            int len = data.size();
            for(int i =0 ;i<len; i++){
                int key = data.keyAt(i);
                ArrayList<JSONObject> result = data.valueAt(i);
                this.data.put(key, result);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per section key, not per record.
        return data.size();
    }

    /**
     * Returns a section's record list by position. Example: with keys 3 and 0 stored, position 0
     * gives the list for key 0.
     */
    @Override
    public ArrayList<JSONObject> getItem(int position) {
        if(position>=0 && position<getCount()){
            return data.valueAt(position);
        }
        return null;
    }

    /**
     * Section key at a position, or -1 when out of range. getView uses it as the row type.
     */
    public int getKey(int position){
        if(position>=0 && position<getCount()) {
            return data.keyAt(position);
        }
        return -1;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The view comes from findMainView by section key, not from convertView.
        int viewType = getKey(position);
        ArrayList<JSONObject> item = getItem(position);

        View fitConvertView = findMainView(parent, viewType);
        IViewTag itag = (IViewTag) fitConvertView.getTag(tagKey);
        // Binding and filling both happen in genViewTag. They run only for a view with no ViewTag
        // under tagKey yet, such as one just inflated.
        if (itag == null) {
            itag = genViewTag(fitConvertView, viewType, item);
            fitConvertView.setTag(tagKey, itag);
        }
        return fitConvertView;
    }

    /**
     * Returns the view stored in views under this type when there is one, otherwise inflates that
     * type's layout. For a key outside the five constants it returns null.
     */
    protected View findMainView(ViewGroup parent, int viewType) {
        View mainView = views.get(viewType);

        if (mainView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == CUSTOMER_TRENDS) {         //客户动态
                mainView = inflater.inflate(R.layout.frag_home_main_item_custrends, parent, false);
            } else if (viewType == HOURSE_INFO) {          //房源信息
                mainView = inflater.inflate(R.layout.frag_home_main_item_hourseinfo, parent, false);
            } else if (viewType == COMPANY_NOTICE) {          //公司公告
                mainView = inflater.inflate(R.layout.frag_home_main_item_custrends, parent, false);
            } else if (viewType == TASK_NOTICE) {          //任务通知
                mainView = inflater.inflate(R.layout.frag_home_main_item_tasknotice, parent, false);
            } else if (viewType == SIGN_HISTORY) {          //签约记录
                mainView = inflater.inflate(R.layout.frag_home_main_item_signhistory, parent, false);
            }
        }
        return mainView;
    }

    /**
     * Finds the views that every layout shares, then sets the section heading and passes the
     * record list to the filler for viewType. text4 and text8 are looked up only for task notices,
     * whose filler is the only one that writes them.
     */
    protected IViewTag genViewTag(View mainView, int viewType, ArrayList<JSONObject> item) {
        ViewTag tag = new ViewTag();
        tag.text = (TextView)mainView.findViewById(R.id.text);
        tag.layout1 = (RelativeLayout)mainView.findViewById(R.id.layout1);
        tag.img1 = (ImageView)mainView.findViewById(R.id.img1);
        tag.text1 = (TextView)mainView.findViewById(R.id.text1);
        tag.text2 = (TextView)mainView.findViewById(R.id.text2);
        tag.text3  = (TextView)mainView.findViewById(R.id.text3);

        tag.layout2 = (RelativeLayout)mainView.findViewById(R.id.layout2);
        tag.img2 = (ImageView)mainView.findViewById(R.id.img2);
        tag.text5 = (TextView)mainView.findViewById(R.id.text5);
        tag.text6 = (TextView)mainView.findViewById(R.id.text6);
        tag.text7 = (TextView)mainView.findViewById(R.id.text7);

        // Headings come from string resources, so each type has a fixed title.
        Resources rs = mainView.getContext().getResources();
        if (viewType == CUSTOMER_TRENDS) {         //客户动态
            tag.text.setText(rs.getString(R.string.cus_trends));
            fillCusTrends(mainView, tag, item);
        } else if (viewType == HOURSE_INFO) {          //房源信息
            tag.text.setText(rs.getString(R.string.houses_info));
            fillHousesInfo(mainView, tag, item);
        } else if (viewType == COMPANY_NOTICE) {          //公司公告
            tag.text.setText(rs.getString(R.string.company_msg));
            fillCompanyNotice(mainView, tag, item);
        } else if (viewType == TASK_NOTICE) {          //任务通知
            tag.text.setText(rs.getString(R.string.task_notice));
            tag.text4 = (TextView)mainView.findViewById(R.id.text4);
            tag.text8 = (TextView)mainView.findViewById(R.id.text8);
            fillTaskNotice(mainView, tag, item);
        } else if (viewType == SIGN_HISTORY) {          //签约记录
            tag.text.setText(rs.getString(R.string.signed_history));
            fillSignHistory(mainView, tag, item);
        }

        return tag;
    }

    //客户动态
    protected void fillCusTrends(View mainView, ViewTag tag, ArrayList<JSONObject> item) {
        // A null list changes nothing, so the view keeps whatever visibility it had.
        if (item != null) {
            int len = item.size();
            // An empty list hides the whole row, heading included.
            if (len == 0) {
                mainView.setVisibility(View.GONE);
            } else {
                // Only indices 0 and 1 are read, and further records are ignored. The len > 0 test
                // always holds here because len is non-zero in this branch.
                JSONObject json1 = null, json2 = null;
                if (len > 0) {
                    json1 = item.get(0);
                }
                if (len > 1) {
                    json2 = item.get(1);
                }

                // A null first entry hides the row, just as an empty list does.
                if (json1 != null) {
                    mainView.setVisibility(View.VISIBLE);

                    // optString gives an empty string for a missing key, so formatHtml receives ""
                    // rather than null.
                    CharSequence text1 = App.formatHtml(R.string.cus_trends_title_hfm,
                                    json1.optString("post"),
                                    json1.optString("name"),
                                    json1.optString("shop"));
                    CharSequence text2 = json1.optString("time");
                    CharSequence text3 = App.formatHtml(R.string.cus_trends_desc_hfm2,
                                    json1.optString("desc"));

                    tag.text1.setText(text1);
                    tag.text2.setText(text2);
                    tag.text3.setText(text3);

                }else{
                    mainView.setVisibility(View.GONE);
                }

                // The second block appears only together with the first. Example: one record hides
                // layout2, and three records show records 0 and 1.
                if(json1 != null && json2 != null){
                    tag.layout2.setVisibility(View.VISIBLE);

                    CharSequence text5 = App.formatHtml(R.string.cus_trends_title_hfm,
                                    json2.optString("post"),
                                    json2.optString("name"),
                                    json2.optString("shop"));
                    CharSequence text6 = json2.optString("time");
                    CharSequence text7 = App.formatHtml(R.string.cus_trends_desc_hfm2,
                                    json2.optString("desc"));
                    tag.text5.setText(text5);
                    tag.text6.setText(text6);
                    tag.text7.setText(text7);
                }else{
                    tag.layout2.setVisibility(View.GONE);
                }
            }
        }
    }

    //房源信息
    protected void fillHousesInfo(View mainView, ViewTag tag, ArrayList<JSONObject> item) {
        // Same visibility rules as fillCusTrends. Only the fields and formats differ.
        if (item != null) {
            int len = item.size();
            if (len == 0) {
                mainView.setVisibility(View.GONE);
            } else {
                JSONObject json1 = null, json2 = null;
                if (len > 0) {
                    json1 = item.get(0);
                }
                if (len > 1) {
                    json2 = item.get(1);
                }

                if (json1 != null) {
                    mainView.setVisibility(View.VISIBLE);
                    CharSequence text1 = json1.optString("name");
                    // optDouble returns NaN when money is missing or not numeric, and that NaN is
                    // what gets formatted.
                    CharSequence text2 = App.format(R.string.average_price_fm,
                            json1.optDouble("money"));
                    CharSequence text3 = App.format(R.string.checkin_time_fm,
                            json1.optString("time"));
                    tag.text1.setText(text1);
                    tag.text2.setText(text2);
                    tag.text3.setText(text3);
                }else{
                    mainView.setVisibility(View.GONE);
                }

                if(json1 != null && json2 != null){
                    tag.layout2.setVisibility(View.VISIBLE);
                    CharSequence text5 = json2.optString("name");
                    CharSequence text6 = App.format(R.string.average_price_fm,
                            json2.optDouble("money"));
                    CharSequence text7 = App.format(R.string.checkin_time_fm,
                            json2.optString("time"));
                    tag.text5.setText(text5);
                    tag.text6.setText(text6);
                    tag.text7.setText(text7);
                }else{
                    tag.layout2.setVisibility(View.GONE);
                }
            }
        }
    }

    //公司公告
    protected void fillCompanyNotice(View mainView, ViewTag tag, ArrayList<JSONObject> item) {
        // Same rules as the other fillers. title, time and content are shown as plain text with no
        // resource format.
        if (item != null) {
            int len = item.size();
            if (len == 0) {
                mainView.setVisibility(View.GONE);
            } else {
                JSONObject json1 = null, json2 = null;
                if (len > 0) {
                    json1 = item.get(0);
                }
                if (len > 1) {
                    json2 = item.get(1);
                }

                if (json1 != null) {
                    mainView.setVisibility(View.VISIBLE);
                    CharSequence text1 = json1.optString("title");
                    CharSequence text2 = json1.optString("time");
                    CharSequence text3 = json1.optString("content");
                    tag.text1.setText(text1);
                    tag.text2.setText(text2);
                    tag.text3.setText(text3);
                }else{
                    mainView.setVisibility(View.GONE);
                }

                if(json1 != null && json2 != null){
                    tag.layout2.setVisibility(View.VISIBLE);
                    CharSequence text5 = json2.optString("title");
                    CharSequence text6 = json2.optString("time");
                    CharSequence text7 = json2.optString("content");
                    tag.text5.setText(text5);
                    tag.text6.setText(text6);
                    tag.text7.setText(text7);
                }else{
                    tag.layout2.setVisibility(View.GONE);
                }
            }
        }
    }

    //任务通知
    protected void fillTaskNotice(View mainView, ViewTag tag, ArrayList<JSONObject> item) {
        // Same rules as the other fillers, plus a fourth line in text4 or text8. genViewTag binds
        // those two views only for TASK_NOTICE.
        if (item != null) {
            int len = item.size();
            if (len == 0) {
                mainView.setVisibility(View.GONE);
            } else {
                JSONObject json1 = null, json2 = null;
                if (len > 0) {
                    json1 = item.get(0);
                }
                if (len > 1) {
                    json2 = item.get(1);
                }

                if (json1 != null) {
                    mainView.setVisibility(View.VISIBLE);

                    // state, title and time are shown unformatted. Only the start and end times
                    // pass through task_notice_desc_hfm.
                    CharSequence text1 = json1.optString("state");
                    CharSequence text2 = json1.optString("title");
                    CharSequence text3 = json1.optString("time");
                    CharSequence text4 = App.formatHtml(R.string.task_notice_desc_hfm,
                                    json1.optString("start_time"),
                                    json1.optString("end_time"));
                    tag.text1.setText(text1);
                    tag.text2.setText(text2);
                    tag.text3.setText(text3);
                    tag.text4.setText(text4);
                }else{
                    mainView.setVisibility(View.GONE);
                }

                if(json1 != null && json2 != null){
                    tag.layout2.setVisibility(View.VISIBLE);

                    CharSequence text5 = json2.optString("state");
                    CharSequence text6 = json2.optString("title");
                    CharSequence text7 = json2.optString("time");
                    CharSequence text8 = App.formatHtml(R.string.task_notice_desc_hfm,
                                    json2.optString("start_time"),
                                    json2.optString("end_time"));

                    tag.text5.setText(text5);
                    tag.text6.setText(text6);
                    tag.text7.setText(text7);
                    tag.text8.setText(text8);
                }else{
                    tag.layout2.setVisibility(View.GONE);
                }
            }
        }
    }

    //签约记录
    protected void fillSignHistory(View mainView, ViewTag tag, ArrayList<JSONObject> item) {
        // Uses the customer-trends title format. The third line combines sign_loc and target
        // through its own HTML resource.
        if (item != null) {
            int len = item.size();
            if (len == 0) {
                mainView.setVisibility(View.GONE);
            } else {
                JSONObject json1 = null, json2 = null;
                if (len > 0) {
                    json1 = item.get(0);
                }
                if (len > 1) {
                    json2 = item.get(1);
                }

                if (json1 != null) {
                    mainView.setVisibility(View.VISIBLE);

                    CharSequence text1 = App.formatHtml(R.string.cus_trends_title_hfm,
                                    json1.optString("post"),
                                    json1.optString("name"),
                                    json1.optString("shop"));
                    CharSequence text2 = json1.optString("time");
                    CharSequence text3 = App.formatHtml(R.string.signed_history_desc_hfm,
                                    json1.optString("sign_loc"),
                                    json1.optString("target"));
                    tag.text1.setText(text1);
                    tag.text2.setText(text2);
                    tag.text3.setText(text3);
                }else{
                    mainView.setVisibility(View.GONE);
                }

                if(json1 != null && json2 != null){
                    tag.layout2.setVisibility(View.VISIBLE);

                    CharSequence text5 = App.formatHtml(R.string.cus_trends_title_hfm,
                                    json2.optString("post"),
                                    json2.optString("name"),
                                    json2.optString("shop"));
                    CharSequence text6 = json2.optString("time");
                    CharSequence text7 = App.formatHtml(R.string.signed_history_desc_hfm,
                                    json2.optString("sign_loc"),
                                    json2.optString("target"));

                    tag.text5.setText(text5);
                    tag.text6.setText(text6);
                    tag.text7.setText(text7);
                }else{
                    tag.layout2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Empty marker type for the objects stored under tagKey.
     */
    public interface IViewTag{

    }

    /**
     * Holds a row's child views, with text as the section heading. The fillers write the first
     * record into text1 to text4 and the second into text5 to text8, and show or hide layout2. Any
     * view a layout lacks stays null.
     */
    public class ViewTag implements IViewTag {
        TextView text;
        TextView text1, text2, text3, text4;
        TextView text5, text6, text7, text8;
        RelativeLayout layout1, layout2;
        ImageView img1, img2;
    }


}
