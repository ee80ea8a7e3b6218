/*
 * Runs the first step of password recovery: the user types a mobile number, taps btn1 to have a
 * verification code sent, and taps btn2 to check the number and code with the server. Requesting a
 * code starts a 60-second countdown on btn1 that is driven by a self-reposting Runnable and the
 * shared currentCount field. The countdown is cancelled early if the send request fails or the
 * server answers with a non-success code. Only a successful check hands the mobile number and code
 * to the owner through callback.nextstep.
 */
package com.lorsaria.frag.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.NetAppBase;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.ValidateUtils;

import java.util.HashMap;

public class FindPwdStep1Frag extends Fragment {

	public static final String			TAG	= FindPwdStep1Frag.class.getSimpleName();
	/**
	 * Set only by newInstance; every use checks for null, so a fragment built through the plain
	 * constructor ignores back and next-step actions.
	 */
	FindPwd1CallBack					callback;

	@ViewInject(R.id.title)
	TextView							title;
	@ViewInject(R.id.edit1)
	EditText							edit1;
	@ViewInject(R.id.btn1)
	Button								btn1;
	@ViewInject(R.id.edit2)
	EditText							edit2;
	@ViewInject(R.id.btn2)
	Button								btn2;

	public static FindPwdStep1Frag newInstance(FindPwd1CallBack callback) {
		FindPwdStep1Frag frag = new FindPwdStep1Frag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_logregist_findpwd_step1, container, false);
		// Fills the @ViewInject fields and binds the @OnClick methods, so it must run before title
		// or any button is touched.
		ViewUtils.inject(this, view);
		title.setText(App.optString(R.string.find_pwd));
		return view;
	}

	public static interface FindPwd1CallBack {
		public void nextstep(String mobile, String verifyCode);

		public void backup();
	}

	@OnClick(R.id.title_left_back)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();
		}
	}

	@OnClick(R.id.btn1)
	public void btn1click(View view) {
		// 倒计时
		String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		// ValidateUtils.isEmpty yields null for an empty field, which stops the request here.
		if (mobile == null) {
			return;
		}
		requestSendMobileValidateCode(mobile);
	}

	/**
	 * Number of one-second ticks in the countdown.
	 */
	public static final int	maxCount	= 60;
	public int				currentCount;
	/**
	 * Each run lowers currentCount and reposts itself 1000 ms later while the count is still
	 * positive. After startCount sets 60, btn1 shows 59 at one second and 1 at 59 seconds. At 60
	 * seconds the count reaches 0, and the button is re-enabled with the retry text.
	 */
	Runnable				runnable	= new Runnable() {

								@Override
								public void run() {
									currentCount--;
									if (currentCount > 0) {
										btn1.setText(String.valueOf(currentCount));
										btn1.postDelayed(runnable, 1000);
									} else {
										btn1.setEnabled(true);
										btn1.setText("重新获取验证码");
									}
								}
							};

	public FindPwdStep1Frag() {
		currentCount = maxCount;
	}

	public void startCount() {
		btn1.setEnabled(false);
		currentCount = maxCount;
		// Clears any pending tick first, so a second start cannot run two chains that each
		// decrement once per second.
		btn1.removeCallbacks(runnable);
		btn1.postDelayed(runnable, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending tick from running against btn1 after the fragment is destroyed.
		btn1.removeCallbacks(runnable);
	}

	protected void requestSendMobileValidateCode(final String mobile) {
		// The countdown starts before the request goes out, so btn1 is disabled at once and cannot
		// send duplicate requests.
		startCount();
		// 发送验证码
		new NetCallBack<String>(this) {

			protected void starting() {
				super.starting();
				btn2.setEnabled(true);
			};

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				ToastUtil.show(reqResult.msg);
				// The toast shows the server message either way. A non-success code ends the
				// countdown so the user can ask again immediately.
				if (reqResult.code != NetCallBack.success) {
					btn1.removeCallbacks(runnable);
					btn1.setEnabled(true);
					btn1.setText("重新获取验证码");
				}
			}

			public void failure(HttpException error, String msg) {
				btn1.removeCallbacks(runnable);
				btn1.setEnabled(true);
				btn1.setText("重新获取验证码");
			};

			@Override
			public HttpHandler<String> send() {
				HashMap<String, String> param = NetAppBase.mobileVerifyCode(mobile, 1L);
				String url = NetAppBase.mobileVerifyCode;
				return get(url, param);
			}
		}.send();
	}

	/**
	 * Posts the mobile number and code. Only a success code advances to the next step, and any
	 * other code is shown in an alert. The failure override is empty and adds no handling of its
	 * own.
	 */
	public void verifyCode(final String mobile, final String verifyCode) {
		new NetCallBack<String>(this) {

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					if (callback != null) {
						callback.nextstep(mobile, verifyCode);
					}
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
			}

			@Override
			public HttpHandler<String> send() {
				return post(NetLoginRegist.checkValidateCode, NetLoginRegist.checkVerfyCode(mobile, verifyCode));
			}
		}.send();
	}

	@OnClick(R.id.btn2)
	public void btn2click(View view) {
		// 验证成功则跳转
		String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		if (mobile == null) {
			return;
		}
		// Fields are checked in order, so an empty mobile number stops the check before the code
		// field is examined.
		String verifyCode = ValidateUtils.isEmpty(edit2, App.optString(R.string.enter_mobile_validate_code));
		if (verifyCode == null) {
			return;
		}
		verifyCode(mobile, verifyCode);
	}
}
