/*
 * Runs the sign-in flow: a main screen for location sign-in or history or, when started with a
 * scanned code, a team member picker as the first screen. A chosen location or scanned QR code is
 * stored on one of two shared callback objects, and then a multi-select member picker is shown.
 * The picker's checkMember callback posts the sign-in through uploadSignin with type "position" or
 * "qrcode". Success on a location sign-in shows an alert and goes back; success on a QR sign-in
 * pushes a success page with the address the server returned.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.scan.ScanVo;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.frag.app.TeamMemberChoiceFrag;
import com.lorsaria.frag.signin.SiLocationFrag;
import com.lorsaria.frag.signin.SiSuccessFrag;
import com.lorsaria.frag.signin.SigninHistoryFrag;
import com.lorsaria.frag.signin.SigninMainFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.signin.NetSignIn;
import com.lorsaria.utils.StaticUtils;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;
import com.utils.des.Base64Decoder;

import java.util.ArrayList;

public class SignIn extends BaseActivity {

	public static final String TAG = SignIn.class.getSimpleName();

	public static final String INTENT_ACTION = "com.lorsaria.SignIn.start_action";
	public static final String INTENT_DATA = "id_key";
	private static final String FRAGTYPE_KEY = "ft_key";

	/**
	 * A null fragType adds no extra, so onCreate falls back to SigninLocation. An empty qrcode is
	 * left out too, which makes a SigninScanCheckAlert launch pop straight back.
	 */
	public static void start(Activity act, SignInFragType fragType,
			String qrcode) {
		Intent intent = new Intent(INTENT_ACTION);
		if (fragType != null) {
			intent.putExtra(FRAGTYPE_KEY, fragType.value);
		}
		if (!TextUtils.isEmpty(qrcode)) {
			intent.putExtra(INTENT_DATA, qrcode);
		}
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private SigninMainFrag mainFrag;
	private SiSuccessFrag successFrag;
	private TeamMemberChoiceFrag checkAlertMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);
		// The default covers both a missing intent and a missing extra. Because it is
		// SigninLocation, the scan branch below runs only when the intent is non-null.
		int fragTypeValue = SignInFragType.SigninLocation.value();
		Intent intent = getIntent();
		if (intent != null) {
			fragTypeValue = intent.getIntExtra(FRAGTYPE_KEY,
					SignInFragType.SigninLocation.value());
		}
		if (fragTypeValue == SignInFragType.SiginHistoryList.value()) {
			attachSigninMain(true);
		} else if (fragTypeValue == SignInFragType.SigninScanCheckAlert.value()) {
			String qrcode = intent.getStringExtra(INTENT_DATA);
			if (!TextUtils.isEmpty(qrcode)) {
				this.attachCheckAlertMemberFirst(qrcode);
			} else {
				App.popBackStack(this, null);
			}
		} else {
			attachSigninMain(false);
		}
	}

	@Override
	public void onBackPressed() {
		App.popBackStack(this, fm);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 258 is the request code used when launching the barcode scanner
		if ((requestCode == 258) && resultCode == RESULT_OK && data != null) {
			// The scanner returns Base64 text holding JSON, which is decoded and parsed into
			// ScanVo. Bad JSON is logged and leaves vo null, so it ends in the same toast as a
			// payload whose type is not exactly "SIGN".
			String qrcode = data.getStringExtra("result");
			String code = Base64Decoder.decode(qrcode);
			ScanVo vo = null;
			if (!TextUtils.isEmpty(code)) {
				Gson gson = StaticUtils.gsonInstance();
				try {
					vo = gson.fromJson(code, ScanVo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			if (vo != null && "SIGN".equals(vo.type)) {
				attachCheckAlertMember(vo.qrcode);
			} else {
				ToastUtil.show("该内容不是签到二维码！");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public SiLocationFrag.SiLocationCallBack signinListCallBack = new SiLocationFrag.SiLocationCallBack() {

		@Override
		public void sure(LocationInfo loc) {
			attachCheckAlertMember(loc);
		}

		@Override
		public void signinScan() {
			Intent intent = new Intent("com.barcode.CaptureActivity_jxn_start");
			startActivityForResult(intent, 258);
		}

		@Override
		public void backup() {
			App.popBackStack(SignIn.this, fm);
		}
	};

	protected void attachSigninMain(boolean isSignList) {
		if (mainFrag == null) {
			mainFrag = SigninMainFrag.newInstance(signinListCallBack);
		}
		mainFrag.setIsShowSigninHistory(isSignList);
		FragUtils.attach(fm, mainFrag, R.id.container, TAG);
	}

	/**
	 * type is "position" (location, lat and lng set, qrcode null) or "qrcode" (only qrcode set).
	 * NetSignIn.signin receives longitude before latitude.
	 */
	private void uploadSignin(final String type,
			final ArrayList<Member> alertMembers, final String qrcode,
			final String location, final Double lat, final Double lng) {
		new NetCallBack<String>(this) {

			@Override
			public HttpHandler<String> send() {
				return post(
						NetSignIn.signin,
						NetSignIn.signin(type, alertMembers, qrcode, location,
								lng, lat));
			}

			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {
				};
			}

			@Override
			protected void success(ResponseInfo<String> respInfo,
					ReqResult<String> reqResult) {
				// Only the success code acts; any other code, and any failure, leaves the screen
				// unchanged. The static flag makes the location list reload when it next shows.
				if (reqResult.code == NetCallBack.success) {
					SiLocationFrag.setRefresh(true);
					if ("position".equals(type)) {
						SigleBtnAlert.attach(SignIn.this, "签到成功！",
								new SigleBtnAlert.SigleBtnAlertListener() {

									@Override
									public void onSure(CharSequence msg,
											DialogFragment dialog) {
										SigninHistoryFrag.setRefresh(true);
										SignIn.this.onBackPressed();
									}
								});
					} else if ("qrcode".equals(type)) {
						// For a QR sign-in the server's msg carries the address. attachSuccess
						// must run first, because it creates the successFrag that setAddress
						// writes to.
						String signAddress = reqResult.msg;
						attachSuccess();
						successFrag.setAddress(signAddress);
					}
				}
			}

			@Override
			public void failure(HttpException error, String msg) {

			}
		}.send();
	}

	/**
	 * Each call builds a new picker. The location is stored on the shared locationChoiceMember
	 * before the picker shows, because checkMember reads it from there. Unlike the QR variants,
	 * this one allows picks across groups.
	 */
	public void attachCheckAlertMember(LocationInfo address) {
		checkAlertMember = TeamMemberChoiceFrag
				.newInstance(locationChoiceMember);
		checkAlertMember.setIsMultiChoice(true);
		checkAlertMember.setIsCanCheckAcrossGroup(true);
		locationChoiceMember.loc = address;
		checkAlertMember.setIsLocation(true, address);
		App.attach2Backstack(fm, checkAlertMember, R.id.container, TAG);
	}

	public void attachCheckAlertMember(String qrcode) {
		checkAlertMember = TeamMemberChoiceFrag
				.newInstance(qrcodeChoiceMember);
		checkAlertMember.setIsMultiChoice(true);
		qrcodeChoiceMember.qrcode = qrcode;
		checkAlertMember.setIsLocation(false, null);
		App.attach2Backstack(fm, checkAlertMember, R.id.container, TAG);
	}

	/**
	 * Used when the activity starts from a scan. The picker becomes the root with no back stack
	 * entry, and mainFrag stays null, which successCallBack.backup relies on to finish the
	 * activity.
	 */
	public void attachCheckAlertMemberFirst(String qrcode) {
		checkAlertMember = TeamMemberChoiceFrag
				.newInstance(qrcodeChoiceMember);
		checkAlertMember.setIsMultiChoice(true);
		qrcodeChoiceMember.qrcode = qrcode;
		checkAlertMember.setIsLocation(false, null);
		FragUtils.attach(fm, checkAlertMember, R.id.container, TAG);
	}

	/**
	 * Single instances reused by every picker; each attach overwrites loc or qrcode, so only the
	 * latest value is uploaded.
	 */
	private LocationChoiceMember locationChoiceMember = new LocationChoiceMember();
	private QRCodeChoiceMember qrcodeChoiceMember = new QRCodeChoiceMember();

	private abstract class SignInChoiceMember implements
			TeamMemberChoiceFrag.TeamMemberChoiceCallBack {

		@Override
		public void backup() {
			App.popBackStack(SignIn.this, fm);
		}

		@Override
		public void add2shop(TeamMemberChoiceFrag frag) {
			ManageShop.start(SignIn.this, ManageShop.ManageShopFragType.Add2Shop);
		}
	}

	private class LocationChoiceMember extends SignInChoiceMember {

		LocationInfo loc = null;

		@Override
		public void checkMember(TeamMemberChoiceFrag frag, boolean isMultiChoice,
				ArrayList<Member> members) {
			uploadSignin("position", members, null, loc.snippet,
					loc.lat, loc.lng);
		}
	}

	private class QRCodeChoiceMember extends SignInChoiceMember {

		String qrcode = "";

		@Override
		public void checkMember(TeamMemberChoiceFrag frag, boolean isMultiChoice,
				ArrayList<Member> members) {
			uploadSignin("qrcode", members, qrcode, null, null,
					null);
		}
	}

	void attachSuccess() {
		successFrag = SiSuccessFrag.newInstance(successCallBack);
		App.attach2Backstack(fm, successFrag, R.id.container, TAG);
	}

	protected SiSuccessFrag.SiSuccessCallBack successCallBack = new SiSuccessFrag.SiSuccessCallBack() {

		@Override
		public void backup() {
			// Pops with "clear_back_stack" so back from the success page skips the member picker
			// as well; when the picker is the root (opened from a scan), back leaves SignIn.
			if (mainFrag == null) finish();
			else App.popBackStack(SignIn.this, fm, "clear_back_stack");
		}
	};

	/**
	 * The int values travel as intent extras and are compared in onCreate, so they must stay
	 * distinct.
	 */
	public static enum SignInFragType {
		SigninLocation(256),
		SiginHistoryList(512),
		SigninScanCheckAlert(768); //独立的弹窗，用于扫描结果

		int value;

		SignInFragType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}
}
