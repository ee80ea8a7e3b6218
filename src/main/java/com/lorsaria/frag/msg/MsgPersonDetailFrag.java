/*
 * Shows one personal message: its title, its creation time and its body in a WebView. The message
 * can arrive through setData before or after the views exist, so setData and onStart both call
 * display, which does nothing until the views are injected and a message is set. The back button
 * goes to the callback given to newInstance.
 */
package com.lorsaria.frag.msg;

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
import com.lorsaria.entities.msg.JXNMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人消息内容
 */
public class MsgPersonDetailFrag extends Fragment {
	public static final String	TAG	= MsgPersonDetailFrag.class.getSimpleName();
	@ViewInject(R.id.title)
	TextView					title;
	@ViewInject(R.id.text1)
	TextView					text1;
	@ViewInject(R.id.text2)
	TextView					text2;
	@ViewInject(R.id.webview)
	WebView						webview;
	FmPersonDetailCallBack		callback;
	private JXNMessage			msg;

	/**
	 * The callback lives in a field, not in the arguments, so a fragment the system recreates with
	 * its no-argument constructor has none, and back clicks are then ignored.
	 */
	public static MsgPersonDetailFrag newInstance(FmPersonDetailCallBack callback) {
		MsgPersonDetailFrag frag = new MsgPersonDetailFrag();
		frag.callback = callback;
		return frag;
	}

	/**
	 * May run before onCreateView; onStart shows the data once the views are bound.
	 */
	public void setData(JXNMessage msg) {
		this.msg = msg;
		display();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_msg_persondetail, container, false);
		ViewUtils.inject(this, view);
		title.setText(R.string.msg_center);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		display();
	}

	void display() {
		// title is non-null only after ViewUtils.inject in onCreateView, so it serves as the check
		// that the views are bound.
		if (title != null && msg != null) {
			text1.setText(msg.title);
			text2.setText(App.formatDate(msg.createDate, "yyyy-MM-dd HH:mm"));
			// 正文为 html；没有正文时打开消息的链接
			if (msg.content != null) {
				// With a null base URL, relative links and images in the HTML body have no server
				// to resolve against.
				webview.loadDataWithBaseURL(null, msg.content, "text/html", "utf-8", null);
			} else if (msg.url != null) {
				// The url goes through App.appendResUrl first. With neither content nor url, the
				// WebView keeps whatever it showed before.
				webview.loadUrl(App.appendResUrl(msg.url));
			}
		}
	}

	@OnClick(R.id.backup)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();
		}
	}

	public interface FmPersonDetailCallBack {
		void backup();
	}
}
