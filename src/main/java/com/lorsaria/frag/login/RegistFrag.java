/*
 * Runs sign-up for a new account and, once the server accepts it, logs in with the same
 * credentials and loads the user's profile before telling the host through RegistCallBack. btn1
 * asks for a verification code by way of VerifyCodeCounter. btn2 checks the mobile, code, password
 * and name fields in that order, then the agreement checkbox, and posts the registration.
 * Register, login and profile load are chained: each later request starts only from the success
 * path of the one before it.
 */
package com.lorsaria.frag.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.frag.start.OpeningFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.app.VerifyCodeCounter;
import com.lorsaria.nets.loginregist.NetGetUserInfo;
import com.lorsaria.nets.loginregist.NetLogin;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.MD5Utils;
import com.utils.ValidateUtils;

/**
 * 注册：手机号、验证码、密码、真实姓名，注册成功后直接登录
 */
public class RegistFrag extends Fragment {

	public static final String	TAG			= RegistFrag.class.getSimpleName();
	/**
	 * Set only by newInstance, so a fragment rebuilt by the framework with its default constructor
	 * has no callback; every use checks for null.
	 */
	RegistCallBack				callback;

	@ViewInject(R.id.title)
	TextView					title;
	@ViewInject(R.id.edit1)
	EditText					edit1;
	@ViewInject(R.id.btn1)
	Button						btn1;
	@ViewInject(R.id.edit2)
	EditText					edit2;
	@ViewInject(R.id.edit3)
	EditText					edit3;
	@ViewInject(R.id.edit4)
	EditText					edit4;
	@ViewInject(R.id.checkbox)
	CheckBox					checkbox;

	/**
	 * Built on btn1 in onCreateView; onDestroyView takes it off btn1 by passing it to
	 * removeCallbacks, so it must not stay queued on a button whose view is gone.
	 */
	VerifyCodeCounter			counter;

	public static RegistFrag newInstance(RegistCallBack callback) {
		RegistFrag frag = new RegistFrag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_logregist_regist, container, false);
		ViewUtils.inject(this, view);
		// Must come after injection, because btn1 is null until ViewUtils.inject has run.
		counter = new VerifyCodeCounter(btn1);
		title.setText(R.string.regist);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		btn1.removeCallbacks(counter);
	}

	public static interface RegistCallBack {
		public void registed();

		public void login();

		public void backup();
	}

	@OnClick(R.id.title_left_back)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();
		}
	}

	@OnClick(R.id.btn3)
	public void btn3click(View view) {
		if (callback != null) {
			callback.login();
		}
	}

	@OnClick(R.id.btn1)
	public void btn1click(View view) {
		// A null result ends the click, so no code is requested without a mobile number.
		String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		if (mobile == null) {
			return;
		}
		counter.send(this, mobile);
	}

	@OnClick(R.id.btn2)
	public void btn2click(View view) {
		// Each check returns at its first null result, so only the first missing field stops the
		// request, and the checkbox is looked at only once all four fields are filled.
		final String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		if (mobile == null) {
			return;
		}
		final String verifyCode = ValidateUtils.isEmpty(edit2, App.optString(R.string.enter_mobile_validate_code));
		if (verifyCode == null) {
			return;
		}
		String pwd = ValidateUtils.isEmpty(edit3, App.optString(R.string.enter_pwd));
		if (pwd == null) {
			return;
		}
		final String realName = ValidateUtils.isEmpty(edit4, App.optString(R.string.enter_name));
		if (realName == null) {
			return;
		}
		if (!checkbox.isChecked()) {
			ToastUtil.show(R.string.regist_agreement_tip);
			return;
		}
		// The hash is taken once and sent to both the registration and the later login, so both
		// requests carry the same value.
		final String md5pwd = MD5Utils.md5(pwd);
		new NetCallBack<String>(this) {

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				// Any code other than NetCallBack.success shows the server's msg in a one-button
				// alert, and no login is tried.
				if (reqResult.code == NetCallBack.success) {
					login(mobile, md5pwd);
				} else {
					SigleBtnAlert.attach(RegistFrag.this, reqResult.msg, null);
				}
			}

			@Override
			public HttpHandler<String> send() {
				return post(NetLoginRegist.regist, NetLoginRegist.regist(mobile, md5pwd, realName, verifyCode));
			}
		}.send();
	}

	/**
	 * 注册成功后登录，再获取用户信息
	 */
	protected void login(String uName, String md5pwd) {
		// Chains the login and the profile fetch: NetGetUserInfo starts only from NetLogin's
		// success, and registed() fires only from the profile request's result, so the host hears
		// nothing when the login does not succeed.
		new NetLogin(this, uName, md5pwd, App.cancel) {

			@Override
			public void success() {
				// Called after a successful login and before the profile request is sent.
				OpeningFrag.spRemoveFileName();
				new NetGetUserInfo(RegistFrag.this) {

					@Override
					public void result() {
						if (callback != null) {
							callback.registed();
						}
					}
				}.send();
			}
		}.send();
	}
}
