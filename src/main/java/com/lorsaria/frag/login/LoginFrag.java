/*
 * Logs a user in and keeps login details in the App.sp shared preferences under the userKey,
 * pwdKey, utypeKey and isStorePwdKey keys. The static helpers read and write those keys and are
 * also usable without a fragment instance. onCreateView restores the saved name and, when
 * remembering is on, a saved password into the fields. A checkbox toggles the remember flag. A
 * login request on submit is followed by a user-info request, and only then is callback.logined
 * called.
 */
package com.lorsaria.frag.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.frag.start.OpeningFrag;
import com.lorsaria.nets.loginregist.NetGetUserInfo;
import com.lorsaria.nets.loginregist.NetLogin;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.MD5Utils;
import com.utils.StrUtils;
import com.utils.ValidateUtils;

public class LoginFrag extends Fragment {

	public static final String			TAG	= LoginFrag.class.getSimpleName();
	LoginCallBack						callback;

	@ViewInject(R.id.title)
	TextView							title;
	@ViewInject(R.id.edit1)
	EditText							edit1;
	@ViewInject(R.id.edit2)
	EditText							edit2;

	@ViewInject(R.id.checkbox)
	CheckBox							checkbox;

	public static final String			userKey				= "user";
	public static final String			pwdKey				= "pwd";
	public static final String			utypeKey			= "utype";
	public static final String			isStorePwdKey		= "is_store_pwd";

	/**
	 * In-memory copy of the isStorePwdKey preference, loaded in onCreateView and kept in step with
	 * the checkbox.
	 */
	boolean								isStorePwd = false;

	public static LoginFrag newInstance(LoginCallBack callback) {
		LoginFrag frag = new LoginFrag();
		frag.callback = callback;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_logregist_login, container, false);
		ViewUtils.inject(this, view);
		// 恢复记住密码
		isStorePwd = isStorePwd();
		// 第三项保存的是明文密码
		String[] info = restoreUser();
		String uName = info[0];
		edit1.setText(uName);
		if (isStorePwd) {
			// info[2] is the value under utypeKey, which submitLogin fills with the text typed
			// into edit2 before hashing. With nothing saved, it defaults to "1".
			String pwd = decPwd(info[2]);
			edit2.setText(pwd);
		}
		checkbox.setChecked(isStorePwd);

		// The listener is attached after setChecked, so restoring the saved state does not fire
		// it.
		checkbox.setOnCheckedChangeListener(onCheckChangeListener);
		return view;
	}

	CompoundButton.OnCheckedChangeListener	onCheckChangeListener			= new CompoundButton.OnCheckedChangeListener() {

																					@Override
																					public void onCheckedChanged(CompoundButton view, boolean isChecked) {
																						switch (view.getId()) {
																						case R.id.checkbox: {
																							// Acts only on a real change, persisting the new
																							// flag. Unchecking calls storeUser with a null user,
																							// an empty password and "1", which overwrites the
																							// user and utype entries but leaves pwdKey untouched
																							// because an empty password is skipped.
																							if (isStorePwd != isChecked) {
																								isStorePwd = isChecked;
																								isStorePwd(isChecked);
																								if (!isChecked) {
																									storeUser(getActivity(), null, "", "1", isStorePwd);
																								}
																							}
																						}
																						}
																					}

																				};

	@OnClick(R.id.title_left_back)
	public void backup(View view) {
		if (callback != null) {
			callback.backup();
		}
	}

	@OnClick(R.id.btn1)
	public void btn1click(View view) {
		submitLogin();
	}

	@OnClick(R.id.btn2)
	public void btn2click(View view) {
		// 跳转到找回密码界面
		if (callback != null) {
			callback.forgotpwd();
		}
	}

	public static interface LoginCallBack {
		public void logined();

		public void forgotpwd();

		public void backup();
	}

	/**
	 * Writes the remember flag with a synchronous commit; the no-argument overload reads it back,
	 * defaulting to false.
	 */
	public static void isStorePwd(boolean isStore) {
		Editor editor = App.sp().edit();
		editor.putBoolean(isStorePwdKey, isStore);
		editor.commit();
	}

	public static boolean isStorePwd() {
		SharedPreferences sp = App.sp();
		return sp.getBoolean(isStorePwdKey, false);
	}

	public static void storeUser(Activity act, String user, String pwd, String uType, boolean isStorePwd) {
		Editor editor = App.sp().edit();
		editor.putString(userKey, user);
		// The password is written only when it is non-empty and remembering is on; otherwise any
		// earlier pwdKey value stays.
		if (!StrUtils.isEmpty(pwd) && isStorePwd) {
			pwd = desPwd(act, pwd);
			editor.putString(pwdKey, pwd);
		}
		editor.putString(utypeKey, uType);
		editor.commit();
	}

	/**
	 * Returns pwd unchanged, or "" when it is null or empty; decPwd behaves the same way.
	 */
	public static String desPwd(Activity act, String pwd) {
		String desPwd = "";
		if (!StrUtils.isEmpty(pwd)) {
			desPwd = pwd;
		}
		return desPwd;
	}

	public static String decPwd(String pwd) {
		String desPwd = "";
		if (!StrUtils.isEmpty(pwd)) {
			desPwd = pwd;
		}
		return desPwd;

	}

	/**
	 * Returns the user, password and type in that order, with defaults of "", "" (a null pwd
	 * becomes "" through decPwd) and "1".
	 */
	public static String[] restoreUser() {
		SharedPreferences sp = App.sp();
		String user = sp.getString(userKey, "");
		String pwd = sp.getString(pwdKey, null);
		String uType = sp.getString(utypeKey, "1");
		pwd = decPwd(pwd);
		return new String[] { user, pwd, uType };
	}

	protected void submitLogin() {
		String uName = ValidateUtils.isEmpty(edit1, "请输入手机号");
		// 手机号码的有效性处理
		if (uName == null) {
			return;
		}
		String md5pwd = ValidateUtils.isEmpty(edit2, "请输入密码");
		if (md5pwd == null) {
			return;
		}
		// 调用登陆接口发登陆
		String srcPwd = md5pwd;
		md5pwd = MD5Utils.md5(md5pwd);
		// Saves the details before the login request, so they are stored whether or not the login
		// succeeds.
		storeUser(getActivity(), uName, md5pwd, srcPwd, isStorePwd);
		login(uName, md5pwd);
	}

	protected void login(String uName, String md5pwd) {
		// Sends the hashed password. On success, user info is fetched next, so logined fires only
		// after both requests complete.
		new NetLogin(this, uName, md5pwd, App.cancel) {

			@Override
			public void success() {
				getUserInfo();
				OpeningFrag.spRemoveFileName();
			}

		}.send();
	}

	/**
	 * 成功后，获取用户信息
	 */
	protected void getUserInfo() {
		new NetGetUserInfo(this) {

			@Override
			public void result() {
				if (callback != null) {
					callback.logined();
				}
			}
		}.send();
	}

}
