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

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.app.NetMobileVerifyCode;
import com.lorsaria.nets.app.NetRefreshUserinfo;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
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

	public static final int		maxCount	= 60;
	public int					currentCount;
	Runnable					runnable	= new Runnable() {

												@Override
												public void run() {
													currentCount--;
													if (currentCount > 0) {
														btn1.setText(String.valueOf(currentCount));
														btn1.postDelayed(runnable, 1000);
													} else {
														stopCount();
													}
												}
											};

	public static ChangeMobileNoFrag newInstance(ChangeMobileNoCallBack callback) {
		ChangeMobileNoFrag frag = new ChangeMobileNoFrag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_usercenter_changemobileno, container, false);
		ViewUtils.inject(this, view);
		title.setText(R.string.change_no);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		btn1.removeCallbacks(runnable);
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
		String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		if (mobile == null) {
			return;
		}
		btn1.setEnabled(false);
		currentCount = maxCount;
		btn1.removeCallbacks(runnable);
		btn1.postDelayed(runnable, 1000);
		new NetMobileVerifyCode(this, mobile) {

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				super.success(respInfo, reqResult);
				if (reqResult.code != 1000) {
					stopCount();
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
				super.failure(error, msg);
				stopCount();
			}
		}.send();
	}

	void stopCount() {
		btn1.removeCallbacks(runnable);
		btn1.setEnabled(true);
		btn1.setText(R.string.get_validate_code);
	}

	@OnClick(R.id.btn2)
	public void btn2click(View view) {
		final String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_mobile_no));
		if (mobile == null) {
			return;
		}
		final String verifyCode = ValidateUtils.isEmpty(edit2, App.optString(R.string.enter_mobile_validate_code));
		if (verifyCode == null) {
			return;
		}
		new NetCallBack<String>(this) {

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				if (reqResult.code == 1000) {
					ToastUtil.show(reqResult.msg);
					// 刷新本地用户信息后返回
					new NetRefreshUserinfo(ChangeMobileNoFrag.this) {

						@Override
						protected void finishing(boolean isError) {
							if (callback != null) {
								callback.sure();
							}
						}
					}.send();
				} else {
					SigleBtnAlert.attach(ChangeMobileNoFrag.this, reqResult.msg, null);
				}
			}

			@Override
			public HttpHandler<String> send() {
				return post(NetLoginRegist.modifyMobile, NetLoginRegist.modifyMobile(mobile, verifyCode));
			}
		}.send();
	}
}
