/*
 * Shows login or registration in one container and moves between their screens from callbacks.
 * startLoginRegist picks the first screen through an intent extra. Each screen reports user
 * actions to a callback field here, which pushes the next screen onto the back stack, pops back,
 * or opens another activity. Password reset runs as two pushed steps, and step one hands its
 * mobile and verify code to step two.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsaria.frag.login.FindPwdStep1Frag;
import com.lorsaria.frag.login.FindPwdStep2Frag;
import com.lorsaria.frag.login.LoginFrag;
import com.lorsaria.frag.login.Regist2Frag;
import com.lorsaria.frag.login.RegistFrag;
import com.utils.FragUtils;

/**
 * 登录注册页面
 *
 */
public class LoginRegist extends BaseActivity {
	public final static String TAG = LoginRegist.class.getSimpleName();

	/**
	 * 开始该activity的action，外部通过改action来唤起该activity
	 */
	public final static String INTENT_ACTION = "com.lorsaria.LoginRegist.start_action";
	/**
	 * Key of the int extra that getIntentExtra reads; it holds LOGIN_FRAG or REGIST_FRAG.
	 */
	private final static String EXTRA_FRAG_TYPE = "frag_type";

	/** 毛坯frag，该attach此类型frag启动activity */
	public static final int LOGIN_FRAG = 1;
	public static final int REGIST_FRAG = 2;

	private LoginFrag login;
	private RegistFrag regist;
	private Regist2Frag regist2;
	private FindPwdStep1Frag findpwd1;
	private FindPwdStep2Frag findpwd2;

	/**
	 * Builds an implicit intent that carries only the action, so the activity is reached through
	 * an intent filter on INTENT_ACTION.
	 */
	public static void startLoginRegist(Activity act, int fragtype) {
		Intent intent = new Intent();
		intent.setAction(INTENT_ACTION);
		intent.putExtra(EXTRA_FRAG_TYPE, fragtype);
		act.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_registlogin);
		getIntentExtra();
	}

	void getIntentExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to LOGIN_FRAG, and any value other than REGIST_FRAG also
			// ends on login; for example, 3 leads to attachLogin.
			int fragtype = intent.getIntExtra(EXTRA_FRAG_TYPE, LOGIN_FRAG);
			if (fragtype == REGIST_FRAG) {
				attachRegist();
			} else {
				attachLogin();
			}
		}
	}

	/**
	 * This is a first screen, so it is attached with FragUtils.attach; the later steps go through
	 * App.attach2Backstack instead.
	 */
	protected void attachLogin() {
		login = LoginFrag.newInstance(loginCallBack);
		FragUtils.attach(fm, login, R.id.container, TAG);
	}

	protected void attachRegist() {
		regist = RegistFrag.newInstance(registCallBack);
		FragUtils.attach(fm, regist, R.id.container, TAG);
	}

	protected void attachRegist2() {
		regist2 = Regist2Frag.newInstance(regist2CallBack);
		App.attach2Backstack(fm, regist2, R.id.container, TAG);
	}

	protected void attachFindPwd1() {
		findpwd1 = FindPwdStep1Frag.newInstance(findpwd1CallBack);
		App.attach2Backstack(getSupportFragmentManager(), findpwd1, R.id.container, TAG);
	}

	protected void attachFindPwd2() {
		findpwd2 = FindPwdStep2Frag.newInstance(findpwd2CallBack);
		App.attach2Backstack(fm, findpwd2, R.id.container, TAG);
	}

	protected LoginFrag.LoginCallBack loginCallBack = new LoginFrag.LoginCallBack() {

		@Override
		public void logined() {
			MainV2.start(LoginRegist.this);
		}

		@Override
		public void forgotpwd() {
			attachFindPwd1();
		}

		@Override
		public void backup() {
			App.popBackStack(LoginRegist.this, fm);
		}

	};

	protected RegistFrag.RegistCallBack registCallBack = new RegistFrag.RegistCallBack() {

		@Override
		public void registed() {
			// When App.isEnterpriseVersion() is true, the role step is skipped and the main screen
			// opens directly.
			if (App.isEnterpriseVersion()) {
				MainV2.start(LoginRegist.this);
			} else {
				attachRegist2();
			}
		}

		@Override
		public void login() {
			// Creates a new LoginFrag on each call and pushes it with attach2Backstack over the
			// registration screen.
			login = LoginFrag.newInstance(loginCallBack);
			App.attach2Backstack(fm, login, R.id.container, TAG);
		}

		@Override
		public void backup() {
			App.popBackStack(LoginRegist.this, fm);
		}
	};

	protected Regist2Frag.Regist2FragCallBack regist2CallBack = new Regist2Frag.Regist2FragCallBack() {

		@Override
		public void choiceRole(int user) {
			// The role screen is popped, and the chosen role is stored in App.getUserInfo() before
			// MainV2 is started.
			App.popBackStack(LoginRegist.this, fm);
			App.getUserInfo().userRole = user;
			MainV2.start(LoginRegist.this);
		}
	};

	protected FindPwdStep1Frag.FindPwd1CallBack findpwd1CallBack = new FindPwdStep1Frag.FindPwd1CallBack() {

		@Override
		public void nextstep(String mobile, String verifycode) {
			// Order matters here: attachFindPwd2 assigns findpwd2, so setData must follow it, or
			// it would reach the previous instance or null.
			attachFindPwd2();
			findpwd2.setData(mobile, verifycode);
		}

		@Override
		public void backup() {
			App.popBackStack(LoginRegist.this, fm);
		}

	};

	protected FindPwdStep2Frag.FindPwd2CallBack findpwd2CallBack = new FindPwdStep2Frag.FindPwd2CallBack() {

		@Override
		public void submit() {
			// A finished reset leaves this flow for the Start activity on its guide screen.
			Start.start(LoginRegist.this, Start.FRAG_GUIDE);
		}

		@Override
		public void backup() {
			App.popBackStack(LoginRegist.this, fm);
		}
	};

}
