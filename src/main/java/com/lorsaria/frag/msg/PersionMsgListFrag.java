/*
 * Shows the personal message list. onCreateView wires a plain ListView and calls
 * loadPersionMsgList, which clears the adapter, sends NetPersionMsgList and on success puts the
 * returned messages in the adapter. An item click looks up the item by position and, like the back
 * button, is passed to the MsgListCallBack given to newInstance. Rows reuse the enterprise list's
 * item layout to show title, a new marker, date and summary. A static one-shot flag set by
 * setRefresh is passed to the request and cleared when read.
 */
package com.lorsaria.frag.msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.msg.JXNMessage;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.msg.NetPersionMsgList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**消息列表
 */
public class PersionMsgListFrag extends Fragment {
    public static final String TAG = PersionMsgListFrag.class.getSimpleName();
    @ViewInject(R.id.title) TextView title;
    @ViewInject(R.id.list) ListView list;
    MsgListAdapter adapter = new MsgListAdapter();
    /**
     * Set only by newInstance; each use is null-checked, so a fragment built any other way ignores
     * clicks and back.
     */
    MsgListCallBack callback;
    /**
     * Static, so shared across instances; refresh() resets it after one read.
     */
    private static boolean refreshCache;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position reported by the ListView is used directly as the adapter index.
            JXNMessage mes = adapter.getItem(position);
            if (callback != null) callback.messageDetail(mes);
        }
    };
    public static PersionMsgListFrag newInstance(MsgListCallBack callback){
        PersionMsgListFrag frag = new PersionMsgListFrag();
        frag.callback = callback;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_msg_personallist, container, false);
        ViewUtils.inject(this,view);
        title.setText(R.string.msg_center);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        loadPersionMsgList();
        return view;
    }

    @OnClick(R.id.backup)
    public void backup(View view){
        if (callback != null) callback.backup();
    }

    public static void setRefresh(boolean value){
        refreshCache = value;
    }
    /**
     * Returns the flag once and clears it: after setRefresh(true) the next request gets true and
     * any later one false.
     */
    protected static boolean refresh(){
        final boolean ret = refreshCache;
        refreshCache = false;
        return ret;
    }

    class MsgListAdapter extends BaseListAdapter<JXNMessage> {

        @Override
        protected View findMainView(ViewGroup parent) {
            // Shares the item layout with the enterprise list, so text1 to text4 resolve to the
            // same ids.
            return LayoutInflater.from(getActivity()).inflate(R.layout.frag_msg_factorylist_item,parent,false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            ViewTag tag = new ViewTag();
            tag.text1 = (TextView) view.findViewById(R.id.text1);
            tag.text2 = (TextView) view.findViewById(R.id.text2);
            tag.text3 = (TextView) view.findViewById(R.id.text3);
            tag.text4 = (TextView) view.findViewById(R.id.text4);
            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView, IViewTag itag) {
            JXNMessage item = getItem(position);
            if (item != null && itag != null && itag instanceof ViewTag){
                ViewTag tag = (ViewTag) itag;
                // Title and summary are parsed as HTML, and text2 is shown only for items marked
                // new.
                tag.text1.setText(Html.fromHtml(item.title));
                if (item.isNew){
                    tag.text2.setVisibility(View.VISIBLE);
                } else {
                    tag.text2.setVisibility(View.GONE);
                }
                // Dates use App.fmTimeOrDate here, while the enterprise list uses
                // fmTimeOrDatetime.
                tag.text3.setText(App.fmTimeOrDate(item.createDate));
                tag.text4.setText(Html.fromHtml(item.summary));
            }
        }

        /**
         * This tag holds no item and no listener; clicks come from the ListView's item listener
         * instead.
         */
        class ViewTag implements IViewTag {
            TextView text1;
            TextView text2;
            TextView text3;
            TextView text4;
        }
    }

    protected void loadPersionMsgList(){
        // The list is cleared before the request; on failure it stays empty and the server message
        // is shown in an alert, and this fragment toggles no empty-state view.
        adapter.setData(null);
        NetPersionMsgList req = new NetPersionMsgList(this, null,null,null,refresh()) {

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<JXNMessage>> reqResult) {
                if (reqResult.code == NetCallBack.success){
                    adapter.setData(reqResult.data);
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg,null);
                }
            }
        };
        req.send();
    }

    public interface MsgListCallBack{
        void messageDetail(JXNMessage msg);
        void backup();
    }
}
