/*
 * Shows a list of enterprise messages fetched from the server, with a category drop-down and a
 * search box that both re-run the same request. onCreateView wires the XListView, the empty-state
 * view and the search field. It then calls loadCompanyMsgList, which clears the adapter, sends
 * NetEnterpriseMsgList with the current query and categoryId, and on success fills the adapter and
 * toggles the empty view. Pull-to-refresh, a category choice and the search action all lead into
 * loadCompanyMsgList, while a row click or the back button is passed to the
 * EnterpriseMsgListCallBack given to newInstance. A static one-shot flag, set by setRefresh and
 * consumed by refresh(), is passed to each request.
 */
package com.lorsaria.frag.msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.dia.app.PopEnterpriseMsgType;
import com.lorsaria.entities.msg.EnterpriseMsg;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.msg.NetEnterpriseMsgList;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;

/**资讯列表
 */
public class EnterpriseMsgListFrag extends Fragment implements XListener {
    public static final String TAG = EnterpriseMsgListFrag.class.getSimpleName();
    @ViewInject(R.id.title) TextView title;
    @ViewInject(R.id.list) XListView list;
    MsgListAdapter adapter = new MsgListAdapter();
    /**
     * Set only by newInstance, so it is null for an instance built any other way; every use checks
     * for null.
     */
    EnterpriseMsgListCallBack callback;
    /**
     * Static, so it is shared by every instance of this fragment; refresh() clears it after each
     * read.
     */
    private static boolean refreshCache;
    @ViewInject(R.id.text1) TextView text1;
    private PopEnterpriseMsgType msgType;
    @ViewInject(R.id.empty_container) FrameLayout emptyContainer;
    private EmptyViewUtils emptyUtils;
    private EditText search;
    /**
     * query and categoryId persist between requests, so a category choice keeps the last search
     * text and a search keeps the last chosen category.
     */
    private String query = null;

    private long categoryId = -1l;
    /**
     * Marks that the next successful response comes from a filter or search, so an empty result
     * shows the no-result view; displayEmptyView clears it.
     */
    private boolean isQuery = false;

    public static EnterpriseMsgListFrag newInstance(EnterpriseMsgListCallBack callback){
        EnterpriseMsgListFrag frag = new EnterpriseMsgListFrag();
        frag.callback = callback;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_msg_factorylist, container, false);
        ViewUtils.inject(this,view);
        title.setText(R.string.company_msg);
        list.setAdapter(adapter);
        list.setXListener(this);
        // Load-more is switched off, which matches the empty onLoadmore below.
        list.setCanLoadmore(false);
        App.hasEnterpriseNotice(false);
        initEmptyView();
        // The first load runs after initEmptyView because the success callback calls
        // displayEmptyView, which uses emptyUtils.
        loadCompanyMsgList(null);
        initSearch(view);
        return view;
    }

    @OnClick({R.id.text1,R.id.backup})
    public void backup(View view){
        switch (view.getId()){
            case R.id.backup:
                if (callback != null) callback.backup();
                break;
            case R.id.text1:
                drownDownPop();
                break;
        }
    }

    public static void setRefresh(boolean value){
        refreshCache = value;
    }
    /**
     * Read-and-clear: after setRefresh(true) only the next request receives true, and later
     * requests receive false until the flag is set again.
     */
    protected static boolean refresh(){
        final boolean ret = refreshCache;
        refreshCache = false;
        return ret;
    }
    class MsgListAdapter extends BaseListAdapter<EnterpriseMsg> {

        @Override
        protected View findMainView(ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.frag_msg_factorylist_item,parent,false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            ViewTag tag = new ViewTag();
            tag.text1 = (TextView) view.findViewById(R.id.text1);
            tag.text2 = (TextView) view.findViewById(R.id.text2);
            tag.text3 = (TextView) view.findViewById(R.id.text3);
            tag.text4 = (TextView) view.findViewById(R.id.text4);
            // The tag itself is the row's click listener, so a click reports whatever item was
            // last bound to that row.
            view.setOnClickListener(tag);
            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView, IViewTag itag) {
            EnterpriseMsg item = getItem(position);
            if (item != null && itag != null && itag instanceof ViewTag){
                ViewTag tag = (ViewTag) itag;
                StringBuilder sb = new StringBuilder();
                // The category is wrapped in a font tag so Html.fromHtml renders it coloured; the
                // title below is also parsed as HTML.
                sb.append("<font color=\"#2a8ae0\">").append(item.category).append("</font>");

                // Storing the item on the tag at each bind keeps a recycled row's click pointing
                // at the item it now shows.
                tag.mes = item;
                tag.text1.setText(Html.fromHtml(sb.toString()));
                if (item.isNew){
                    tag.text2.setVisibility(View.VISIBLE);
                } else {
                    tag.text2.setVisibility(View.GONE);
                }
                tag.text3.setText(App.fmTimeOrDatetime(item.createDate));
                tag.text4.setText(Html.fromHtml(item.title));
            }
        }

        class ViewTag implements IViewTag,View.OnClickListener {
            EnterpriseMsg mes;
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;

            @Override
            public void onClick(View v) {
                if (callback != null) callback.messageDetail(mes);
            }
        }
    }

    @Override
    public void onUpdate() {
        // Ends the list's refresh and load-more indicators, then sets the flag so the reload's
        // request gets refresh() true.
        list.loadMoreComplete(false);
        list.updateComplete();
        setRefresh(true);
        loadCompanyMsgList(null);
    }

    @Override
    public void onLoadmore() {
    }

    protected void loadCompanyMsgList(Long endId){
        // Clearing the adapter first empties the list while the request is in flight.
        adapter.setData(null);
        NetEnterpriseMsgList req = new NetEnterpriseMsgList(this,query,categoryId,null,endId,null,refresh()) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<EnterpriseMsg>> reqResult) {
                if (reqResult.code == NetCallBack.success){
                    adapter.setData(reqResult.data);
                    // Shows the empty view when data is null or has no items, and hides it
                    // otherwise.
                    displayEmptyView(reqResult.data != null && reqResult.data.size() > 0);
                } else {
                    // On a non-success code the server message is shown in an alert and the list
                    // stays empty, since it was cleared before sending.
                    SigleBtnAlert.attach(context, reqResult.msg,null);
                }
            }
        };
        req.send();
    }

    protected void initEmptyView(){
        emptyUtils = new EmptyViewUtils(emptyContainer, null, R.drawable.ic_empty_hometask, null, "暂无通知");
    }

    protected void displayEmptyView(boolean hasData) {
        if (hasData) {
            emptyContainer.setVisibility(View.INVISIBLE);
            emptyUtils.dismiss();
        } else {
            // After a search or category filter, an empty result uses the clear-empty view with
            // its own text; otherwise the regular empty view is shown.
            if (isQuery){
                emptyContainer.setVisibility(View.VISIBLE);
                emptyUtils.displayClearEmptyView("无结果");
            } else {
                emptyContainer.setVisibility(View.VISIBLE);
                emptyUtils.dispalyEmptyView(true);
            }
        }
        // Cleared after every successful display, so a later plain refresh shows the regular empty
        // view again.
        isQuery = false;
    }
    
    private void drownDownPop(){
        // The popup is created on first use and reused afterwards.
        if (msgType == null) msgType = new PopEnterpriseMsgType(getActivity(), popMsgCallback);
        msgType.showAsDropDown(text1, 0, 0);
    }

    private PopEnterpriseMsgType.PopEnterpriseMsgCallback popMsgCallback = new PopEnterpriseMsgType.PopEnterpriseMsgCallback() {
        @Override
        public void query(long categoryId) {
            // The chosen category replaces categoryId and the list reloads from the start, with
            // endId null.
            isQuery = true;
            EnterpriseMsgListFrag.this.categoryId = categoryId;
            loadCompanyMsgList(null);
        }
    };

    private void initSearch(View container){
        search = (EditText) container.findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search IME action triggers a load, using the field text as typed;
                // returning false for other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    query = search.getText().toString();
                    isQuery = true;
                    loadCompanyMsgList(null);
                    result = true;
                }
                return result;
            }
        });
    }

    public interface EnterpriseMsgListCallBack{
        void messageDetail(EnterpriseMsg msg);
        void backup();
    }
}
