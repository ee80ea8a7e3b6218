/*
 * Hosts the user centre screens in one container, starting with the main page as the root. The
 * user info, edit and change-mobile pages are each pushed on the back stack in turn, and their
 * confirm or back callbacks pop one level. System settings, the message centre and shop management
 * open as separate activities.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsaria.frag.usercenter.ChangeMobileNoFrag;
import com.lorsaria.frag.usercenter.UcMainFrag;
import com.lorsaria.frag.usercenter.UserInfoEditFrag;
import com.lorsaria.frag.usercenter.UserInfoFrag;
import com.utils.FragUtils;

public class UserCenter extends BaseActivity {

	public static final String INTENT_ACTION = "com.lorsaria.UserCenter.start_action";

	public static final String TAG = UserCenter.class.getSimpleName();

	public static void start(Activity act) {
		Intent intent = new Intent(INTENT_ACTION);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private UcMainFrag ucMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		attachMain();

	}

	protected UcMainFrag.CenterCallBack mainCallback = new UcMainFrag.CenterCallBack() {

		@Override
		public void userinfo() {
			attachInfo();
		}

		@Override
		public void systemset() {
			SystemSet.start(UserCenter.this, SystemSet.SystemSetFragType.MainFrag, null);
		}

		@Override
		public void msgCenter() {
			MessageCenter.start(UserCenter.this);
		}

		@Override
		public void managerShop() {
			ManageShop.start(UserCenter.this, ManageShop.ManageShopFragType.ShopMain);
		}

		@Override
		public void backup() {
			App.popBackStack(UserCenter.this, fm);
		}
	};

	/**
	 * Unlike the other pages, the main page is attached without a back stack entry. A new instance
	 * is made on every call.
	 */
	protected void attachMain() {
		ucMain = UcMainFrag.newInstance(mainCallback);
		FragUtils.attach(fm, ucMain, R.id.container, TAG);
	}

	private UserInfoFrag info;

	protected UserInfoFrag.UserInfoCallBack infoCallback = new UserInfoFrag.UserInfoCallBack() {

		@Override
		public void edit() {
			attachEdit();
		}

		@Override
		public void backup() {
			App.popBackStack(UserCenter.this, fm);
		}
	};

	protected void attachInfo() {
		info = UserInfoFrag.newInstance(infoCallback);
		App.attach2Backstack(fm, info, R.id.container, TAG);
	}

	private UserInfoEditFrag edit;

	/**
	 * Finishing an edit and going back both pop one level, returning to the info page that pushed
	 * the edit page.
	 */
	protected UserInfoEditFrag.InfoEditCallBack editCallback = new UserInfoEditFrag.InfoEditCallBack() {

		@Override
		public void updateCompeleted() {
			App.popBackStack(UserCenter.this, fm);
		}

		@Override
		public void changeMobileNo() {
			attachChangeMobile();
		}

		@Override
		public void backup() {
			App.popBackStack(UserCenter.this, fm);
		}
	};

	protected void attachEdit() {
		edit = UserInfoEditFrag.newInstance(editCallback);
		App.attach2Backstack(fm, edit, R.id.container, TAG);
	}

	private ChangeMobileNoFrag changeMobile;

	/**
	 * Confirming a new number pops back to the edit page, just as the back action does.
	 */
	protected ChangeMobileNoFrag.ChangeMobileNoCallBack changeMobileCallback = new ChangeMobileNoFrag.ChangeMobileNoCallBack() {

		@Override
		public void sure() {
			App.popBackStack(UserCenter.this, fm);
		}

		@Override
		public void backup() {
			App.popBackStack(UserCenter.this, fm);
		}
	};

	protected void attachChangeMobile() {
		changeMobile = ChangeMobileNoFrag.newInstance(changeMobileCallback);
		App.attach2Backstack(fm, changeMobile, R.id.container, TAG);
	}
}
