/*
 * Shows the read-only profile: avatar, name, gender and mobile from the cached user info, with
 * back and edit buttons that both go to the callback. The values are read once in onCreateView, so
 * after an edit they change only when the view is created again.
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
 * 个人资料：头像、姓名、性别、手机号
 */
public class UserInfoFrag extends Fragment {
	public static final String	TAG	= UserInfoFrag.class.getSimpleName();
	UserInfoCallBack			callback;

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

	public static UserInfoFrag newInstance(UserInfoCallBack callback) {
		UserInfoFrag frag = new UserInfoFrag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_usercenter_userinfo, container, false);
		ViewUtils.inject(this, view);
		title.setText(R.string.user_info);
		// A null user info leaves the layout's default texts.
		UserInfo userinfo = App.getUserInfo();
		if (userinfo != null) {
			App.iconUtils().display(img1, App.appendResUrl(userinfo.icon));
			text1.setText(userinfo.realName);
			// UserInfo.sex turns the stored gender value into display text instead of showing it
			// raw.
			text2.setText(UserInfo.sex(userinfo.gender));
			text3.setText(userinfo.mobile);
		}
		return view;
	}

	public interface UserInfoCallBack {
		void edit();

		void backup();
	}

	@OnClick(R.id.backup)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();
		}
	}

	@OnClick(R.id.right)
	public void edit(View view) {
		if (callback != null) {
			callback.edit();
		}
	}
}
