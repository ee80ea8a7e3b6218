/*
 * Shows the user center: avatar, name, mobile and credit from the cached user info. Five clickable
 * areas are routed to the matching callback method. The user info is read only in onCreateView, so
 * changes made elsewhere appear only once the view is created again.
 */
package com.lorsaria.frag.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.login.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人中心：用户头像、姓名、手机号、牛币，及个人资料、消息中心、门店管理、系统设置入口
 */
public class UcMainFrag extends Fragment {
	public static final String	TAG	= UcMainFrag.class.getSimpleName();
	CenterCallBack				callback;

	@ViewInject(R.id.title)
	TextView					title;
	@ViewInject(R.id.img1)
	ImageView					img1;
	@ViewInject(R.id.text1)
	TextView					text1;
	@ViewInject(R.id.text2)
	TextView					text2;
	@ViewInject(R.id.text3)
	TextView					text3;

	public static UcMainFrag newInstance(CenterCallBack callback) {
		UcMainFrag frag = new UcMainFrag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_usercenter_main, container, false);
		ViewUtils.inject(this, view);
		title.setText(R.string.user_center);
		// A null user info leaves every field as the layout defines it.
		UserInfo userinfo = App.getUserInfo();
		if (userinfo != null) {
			App.iconUtils().display(img1, App.appendResUrl(userinfo.icon));
			text1.setText(userinfo.realName);
			text2.setText(userinfo.mobile);
			// The credit goes through the credit_fm format string, so its wording lives in
			// resources.
			text3.setText(App.format(R.string.credit_fm, userinfo.credit));
		}
		return view;
	}

	public interface CenterCallBack {
		void userinfo();

		void systemset();

		void msgCenter();

		void managerShop();

		void backup();
	}

	@OnClick({ R.id.backup, R.id.layout1, R.id.btn1, R.id.btn2, R.id.btn3 })
	public void click(View view) {
		// Without a callback every click is ignored.
		if (callback == null) {
			return;
		}
		// Each case matches one id from the OnClick annotation; any other id would fall through
		// and do nothing.
		switch (view.getId()) {
		case R.id.backup:
			callback.backup();
			break;
		case R.id.layout1:
			callback.userinfo();
			break;
		case R.id.btn1:
			callback.msgCenter();
			break;
		case R.id.btn2:
			callback.managerShop();
			break;
		case R.id.btn3:
			callback.systemset();
			break;
		}
	}
}
