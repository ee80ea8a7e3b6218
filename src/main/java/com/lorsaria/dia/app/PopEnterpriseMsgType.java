/*
 * Shows a full-screen popup with two lists for picking a message category. The first list is
 * filled from a network request, with a synthetic "全部" entry placed first. The second list shows
 * the children of whichever first-level entry was picked. Picking an entry that ends the choice
 * dismisses the popup and reports its id through the callback's query method, where -1 means all
 * categories. Selection is kept as a checked flag on the category objects themselves, so each
 * click first clears every flag its adapter can reach and then sets the picked one. Releasing a
 * touch above or below the layout1 area also dismisses the popup.
 */
package com.lorsaria.dia.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.base.BaseListAdapter;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.msg.EnterpriseMsgCategory;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.msg.NetEnterpriseMsgCategory;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

/**
 * 企业消息类型弹出框
 *
 */
public class PopEnterpriseMsgType extends PopupWindow implements View.OnTouchListener {

    public static final String TAG = PopEnterpriseMsgType.class.getSimpleName();

    private LayoutInflater inflater;
    private View container;
    private ListView lv1, lv2;

    private PopEnterpriseMsgCallback callback;

    /**
     * Both adapters are field initializers, so they already exist when they are set on the lists.
     * The inflater is assigned here, before any row is created, because findMainView uses it. The
     * category request starts at construction, so results may arrive before or after the popup is
     * shown.
     */
    public PopEnterpriseMsgType(FragmentActivity context, PopEnterpriseMsgCallback callback) {
        super(context);
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        container = inflater.inflate(R.layout.frag_msg_factorytype, null);

        lv1 = (ListView) container.findViewById(R.id.list1);
        lv2 = (ListView) container.findViewById(R.id.list2);

        lv1.setAdapter(baseAdapter);
        lv2.setAdapter(secondAdapter);

        this.setContentView(container);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(1082689672);
        this.setBackgroundDrawable(dw);
        container.setOnTouchListener(this);

        loadCategorys();
    }

    /**
     * Holds the first-level categories. Its click handler decides whether a choice is final or
     * whether to show children in the second list.
     */
    private BaseListAdapter<EnterpriseMsgCategory> baseAdapter = new BaseListAdapter<EnterpriseMsgCategory>() {

        @Override
        protected View findMainView(ViewGroup container) {
            return inflater.inflate(R.layout.frag_msg_textview, container, false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            ViewTag tag = new ViewTag();
            tag.text = (CheckBox) view.findViewById(R.id.text0001);
            tag.text.setOnClickListener(tag);
            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView, IViewTag itag) {
            EnterpriseMsgCategory item = getItem(position);
            if (itag != null && itag instanceof ViewTag) {
                ViewTag tag = (ViewTag) itag;
                tag.item = item;
                tag.text.setText(item.name);
                tag.text.setChecked(item.checked);
            }
        }

        class ViewTag implements IViewTag, View.OnClickListener {
            CheckBox text;
            EnterpriseMsgCategory item;

            /**
             * The loop variable shadows the field, so after the loop "item" again means this row's
             * category. When the id is -1, for example "全部", the popup closes, the second list is
             * unchecked and query(-1) is sent. When the entry has no children, its own id is sent
             * and the popup closes. Otherwise the popup stays open. In every non-null case the row
             * is marked checked and the second list shows its children, which is empty or null for
             * a leaf.
             */
            @Override
            public void onClick(View v) {

                for (EnterpriseMsgCategory item : data) {
                    if (item != null) {
                        item.checked = false;
                    }
                }

                if (item == null) {
                    secondAdapter.setData(null);
                } else {
                    if (item.id == -1) {
                        PopEnterpriseMsgType.this.dismiss();
                        clearSecondAdapterChecked();
                        callback.query(-1);
                    } else if (item.datas == null || item.datas.size() == 0) {
                        callback.query(item.id);
                        PopEnterpriseMsgType.this.dismiss();
                        clearSecondAdapterChecked();
                    }
                    item.checked = true;
                    secondAdapter.setData(item.datas);
                }

                notifyDataSetChanged();
            }

        }
    };

    /**
     * 次级分类列表
     */
    private BaseListAdapter<EnterpriseMsgCategory> secondAdapter = new BaseListAdapter<EnterpriseMsgCategory>() {

        // Keeps the contents the second list showed before the latest setData, so a click there
        // can also clear checks left on an earlier child list.
        private ArrayList<EnterpriseMsgCategory> lastCache = new ArrayList<>();

        @Override
        public void setData(ArrayList<EnterpriseMsgCategory> newData) {
            // The copy is taken before super.setData replaces the data, so lastCache holds the
            // outgoing list rather than the new one.
            lastCache.clear();
            lastCache.addAll(data);

            super.setData(newData);
        }

        @Override
        protected View findMainView(ViewGroup container) {
            return inflater.inflate(R.layout.frag_msg_textview2, container, false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            ViewTag tag = new ViewTag();
            tag.text = (CheckBox) view.findViewById(R.id.text0001);
            tag.text.setOnClickListener(tag);
            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView, IViewTag itag) {
            EnterpriseMsgCategory item = getItem(position);
            if (itag != null && itag instanceof ViewTag) {
                ViewTag tag = (ViewTag) itag;
                tag.item = item;
                tag.text.setText(item.name);
                tag.text.setChecked(item.checked);
            }
        }

        class ViewTag implements IViewTag, View.OnClickListener {
            CheckBox text;
            EnterpriseMsgCategory item;

            /**
             * Clears checks on both the previous and the current child lists, marks this row,
             * closes the popup and reports the child's id. The first-level row's checked flag is
             * left as it was.
             */
            @Override
            public void onClick(View v) {
                for (EnterpriseMsgCategory item : lastCache) {
                    if (item != null) {
                        item.checked = false;
                    }
                }
                for (EnterpriseMsgCategory item : data) {
                    if (item != null) {
                        item.checked = false;
                    }
                }
                item.checked = true;
                PopEnterpriseMsgType.this.dismiss();
                callback.query(item.id);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Calls performClick because this listener handles touches itself.
        v.performClick();
        View view = container.findViewById(R.id.layout1);
        int top = view.getTop();
        int bottom = view.getBottom();
        int y = (int) event.getY();

        // Only the release is tested, and only its vertical position: y above layout1's top or
        // below its bottom dismisses, whatever x is.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top || y > bottom) {
                this.dismiss();
            }
        }

        // Returning true consumes every touch on the container, including those inside layout1's
        // bounds.
        return true;
    }

    /**
     * Starts the asynchronous category request; the popup itself is passed to the request object.
     */
    private void loadCategorys() {

        // 加载分类列表
        new NetEnterpriseMsgCategory(PopEnterpriseMsgType.this) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<EnterpriseMsgCategory>> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    ArrayList<EnterpriseMsgCategory> result = reqResult.data;

                    // Synthetic first entry with id -1 and no children, so choosing it goes
                    // straight to query(-1).
                    EnterpriseMsgCategory all = new EnterpriseMsgCategory();
                    all.id = -1;
                    all.havechildren = false;
                    all.name = "全部";
                    ArrayList<EnterpriseMsgCategory> tmp = new ArrayList<>();
                    tmp.add(all);

                    // Server entries follow "全部" in their original order; for example, three
                    // results give four rows.
                    for (EnterpriseMsgCategory item : result) {
                        tmp.add(item);
                    }
                    baseAdapter.setData(tmp);
                } else {
                    // On a non-success code the server message is shown in an alert and the first
                    // list keeps its current data.
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }

        }.send();
    }

    /**
     * Unchecks every entry currently held by the second adapter, so leftover checks are not drawn
     * on it later.
     */
    private void clearSecondAdapterChecked() {
        if (secondAdapter != null) {
            ArrayList<EnterpriseMsgCategory> array = secondAdapter.getData();
            for (EnterpriseMsgCategory item : array) {
                if (item != null) {
                    item.checked = false;
                }
            }
        }
    }

    /**
     * Receives the chosen category id, or -1 for all.
     */
    public interface PopEnterpriseMsgCallback {
        void query(long category);
    }

}
