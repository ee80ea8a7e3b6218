/*
 * Shows one enterprise message: its title and formatted date in two text views, and the page from
 * App.appendResUrl(msg.url) in a WebView. setData stores the message and calls display(), which
 * does nothing until onCreateView has injected the views. onStart calls display() again, so data
 * set before the view existed is shown once it does.
 */
package com.lorsaria.frag.msg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.msg.EnterpriseMsg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**资讯内容
 */
public class MsgFactoryDetailFrag extends Fragment {
    public static final String TAG = MsgFactoryDetailFrag.class.getSimpleName();
    @ViewInject(R.id.title) TextView title;
    @ViewInject(R.id.text1) TextView text1;
    @ViewInject(R.id.text2) TextView text2;
    FmFactoryDetailCallBack callback;
    private EnterpriseMsg msg;
    WebView webview;

    public static MsgFactoryDetailFrag newInstance(FmFactoryDetailCallBack callback){
        MsgFactoryDetailFrag frag = new MsgFactoryDetailFrag();
        frag.callback = callback;
        return frag;
    }

    public void setData(EnterpriseMsg msg){
        this.msg = msg;
        display();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_msg_factorydetail, container, false);
        ViewUtils.inject(this,view);
        title.setText(R.string.company_msg);
        webview = (WebView) view.findViewById(R.id.webview);
        // JavaScript is enabled for pages loaded into this WebView.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        display();
    }

    void display(){
        // title is injected in onCreateView, so a null title means the views do not exist yet and
        // display skips.
        if (title != null){
            Long msgId = null;
            String title = "",date = "",url = null;
            // With no message the texts are set to empty strings, and the WebView keeps whatever
            // it last loaded because url stays null.
            if (msg != null){
                msgId = msg.id;
                title = msg.title;
                // The date is formatted with the pattern yyyy-MM-dd HH:mm.
                date = App.formatDate(msg.createDate,"yyyy-MM-dd HH:mm");
                url = App.appendResUrl(msg.url);
            }
            text1.setText(title);
            text2.setText(date);
            if (url != null) webview.loadUrl(url);
        }
    }

    @OnClick(R.id.backup)
    public void backup(View view){
        if (callback != null) callback.backup();
    }

    public interface FmFactoryDetailCallBack {
        void backup();
    }
}
