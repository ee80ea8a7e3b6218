/*
 * Lets the user change the mobile number. One button requests an SMS code for the number in the
 * first field, and another submits the number and the code. VerifyCodeCounter disables the code
 * button and counts it down while a code is pending. A successful change reloads the user info
 * before the callback's sure is called, so the next screen sees the new number.
 */
package com.lorsaria.frag.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.nets.app.NetChangeUserinfo;
import com.lorsaria.nets.app.VerifyCodeCounter;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.ValidateUtils;

/**
 * 更换手机号：新号码 + 短信验证码
 */
public class ChangeMobileNoFrag extends Fragment {
	public static final String	TAG			= ChangeMobileNoFrag.class.getSimpleName();
	ChangeMobileNoCallBack		callback;

	@ViewInject(R.id.title)
	TextView					title;
	@ViewInject(R.id.edit1)
	EditText					edit1;
	@ViewInject(R.id.btn1)
	Button						btn1;
	@ViewInject(R.id.edit2)
	EditText					edit2;

	VerifyCodeCounter			counter;

	public static ChangeMobileNoFrag newInstance(ChangeMobileNoCallBack callback) {
		ChangeMobileNoFrag frag = new ChangeMobileNoFrag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_usercenter_changemobileno, container, false);
		ViewUtils.inject(this, view);
		// The counter is bound to this view's button, so it is made anew each time the view is
		// created.
		counter = new VerifyCodeCounter(btn1);
		title.setText(R.string.change_no);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending countdown tick so that it no longer posts to the button of a destroyed
		// view.
		btn1.removeCallbacks(counter);
	}

	public interface ChangeMobileNoCallBack {
		void sure();

		void backup();
	}

	@OnClick(R.id.backup)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();
		}
	}

	@OnClick(R.id.btn1)
	public void btn1click(View view) {
		// Only emptiness is checked here; the number's format is not checked before the code is
		// requested. On empty input the field shows the error and nothing is sent.
		String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		if (mobile == null) {
			return;
		}
		counter.send(this, mobile);
	}

	@OnClick(R.id.btn2)
	public void btn2click(View view) {
		// Both fields must be non-empty. The first empty one gets focus and the error, and the
		// method returns early.
		final String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		if (mobile == null) {
			return;
		}
		final String verifyCode = ValidateUtils.isEmpty(edit2, App.optString(R.string.enter_mobile_validate_code));
		if (verifyCode == null) {
			return;
		}
		// NetChangeUserinfo shows the server message, reloads the user info and then calls
		// refreshed, which forwards to sure. On a non-success code it shows an alert instead, and
		// sure is not called.
		new NetChangeUserinfo(this) {

			@Override
			protected void refreshed() {
				if (callback != null) {
					callback.sure();
				}
			}

			@Override
			public HttpHandler<String> send() {
				return post(NetLoginRegist.modifyMobile, NetLoginRegist.modifyMobile(mobile, verifyCode));
			}
		}.send();
	}
}
