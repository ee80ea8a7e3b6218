/*
 * Runs the second step of password recovery: it takes the mobile number and verification code from
 * step one through setData and asks for a new password twice. When both entries match, the
 * password is MD5-hashed and posted together with the code and number. A success code shows the
 * server message and calls callback.submit, and any other code opens an alert.
 */
package com.lorsaria.frag.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.MD5Utils;
import com.utils.ValidateUtils;

public class FindPwdStep2Frag extends Fragment {

	public static final String			TAG	= FindPwdStep2Frag.class.getSimpleName();
	FindPwd2CallBack					callback;

	@ViewInject(R.id.title)
	TextView							title;
	@ViewInject(R.id.edit1)
	EditText							edit1;

	@ViewInject(R.id.edit2)
	EditText							edit2;

	private String						mobile;
	private String						verifyCode;

	public static FindPwdStep2Frag newInstance(FindPwd2CallBack callback) {
		FindPwdStep2Frag frag = new FindPwdStep2Frag();
		frag.callback = callback;
		return frag;
	}

	/**
	 * Must be called before btn1 is tapped; otherwise upload sends null for both values.
	 */
	public void setData(String mobile, String verifyCode) {
		this.mobile = mobile;
		this.verifyCode = verifyCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_logregist_findpwd_step2, container, false);
		ViewUtils.inject(this, view);
		title.setText(App.optString(R.string.reset_pwd));
		return view;
	}

	public static interface FindPwd2CallBack {
		public void submit();

		public void backup();
	}

	@OnClick(R.id.title_left_back)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();// 退回到上个界面
		}
	}

	@OnClick(R.id.btn1)
	public void btn1click(View view) {
		String pwd = ValidateUtils.isEmpty(edit1, App.optString(R.string.enter_new_pwd));
		if (pwd == null) {
			return;
		}
		String repwd = ValidateUtils.isEmpty(edit2, App.optString(R.string.enter_comfirm_pwd));
		if (repwd == null) {
			return;
		}
		// On a mismatch, the error appears on the confirmation field and nothing is sent.
		if (!pwd.equals(repwd)) {
			edit2.requestFocus();
			edit2.setError(App.optString(R.string.two_pwd_difference));
			return;
		}
		// Only the hash of the new password leaves this method.
		String md5pwd = MD5Utils.md5(pwd);
		// 调接口
		upload(verifyCode, md5pwd, mobile);

	}

	public void upload(String verifyCode, String pwd, String mobile) {
		new NetCallBack<String>(this) {

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					Toast.makeText(getActivity(), reqResult.msg, Toast.LENGTH_LONG).show();
					if (callback != null) {
						callback.submit();
					}
				} else {
					// The alert is attached to this fragment rather than to a context.
					SigleBtnAlert.attach(FindPwdStep2Frag.this, reqResult.msg, null);
				}
			}

			@Override
			public HttpHandler<String> send() {
				return post(NetLoginRegist.resetpwd, NetLoginRegist.resetpwd(pwd, verifyCode, mobile));
			}

		}.send();
	}
}
