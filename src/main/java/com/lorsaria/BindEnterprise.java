/*
 * Drives a three-step flow that binds an enterprise to the team passed in the start intent. A
 * search screen takes a QR code; a successful lookup shows an identify screen filled with the
 * returned EnterpriseInfo and the team; submitting a real name and region posts the binding and
 * shows a result screen. Each step's fragment is built lazily once and reused, and its callbacks
 * call back into this activity's network methods. enterpriseInfo and team are shared state that is
 * read when the binding request is built, so identifying needs a prior successful search.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.EnterpriseInfo;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.frag.manageshop.MsIdentifyEnterpriseFrag;
import com.lorsaria.frag.manageshop.MsIdentifyEnterpriseResultFrag;
import com.lorsaria.frag.manageshop.MsSearchEnterpriseFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetMshop;
import com.lorsaria.nets.manageshop.NetSearchEnterprise;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BindEnterprise extends BaseActivity {
	public static final String TAG = BindEnterprise.class.getSimpleName();

	private Team team;

	private MsSearchEnterpriseFrag searchEnterprise;
	private MsIdentifyEnterpriseFrag identifyEnterprise;
	private MsIdentifyEnterpriseResultFrag identifyEnterpriseResult;

	private EnterpriseInfo enterpriseInfo;

	/**
	 * The team travels as a Serializable extra under the same key that praseIntent reads back, so
	 * the two strings must stay identical.
	 */
	public static void start(Activity act, Team team) {
		Intent intent = new Intent(act, BindEnterprise.class);
		intent.putExtra("bind_enterprise_team", team);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_container);

		praseIntent();
		// When the extra is missing or is not a Team, a single-button alert is shown, and
		// confirming it finishes the activity.
		if (team == null) {
			SigleBtnAlert.attach(this, "不存在门店信息，请重试",
					new SigleBtnAlert.SigleBtnAlertListener() {
						@Override
						public void onSure(CharSequence msg, DialogFragment dia) {
							finish();
						}
					});
		}

		genSearchEnterprise();
		attach(searchEnterprise);
	}

	public void praseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable proj = intent
					.getSerializableExtra("bind_enterprise_team");
			if (proj != null && proj instanceof Team) {
				team = (Team) proj;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first added, visible fragment is taken as the current screen. From the identify
		// screen, back returns to search with a leftward slide. From the search or result screen
		// the press is consumed with no effect. Only when no fragment is visible does the activity
		// finish.
		List<Fragment> frags = fm.getFragments();
		Fragment showFrag = null;
		for (Fragment frag : frags) {
			if (frag != null && frag.isAdded() && !frag.isHidden()) {
				showFrag = frag;
				break;
			}
		}
		if (showFrag != null) {
			if (showFrag instanceof MsIdentifyEnterpriseFrag) {
				attachOut(searchEnterprise);
			}
		} else {
			finish();
		}
	}

	protected void attach(Fragment frag) {
		FragUtils.attach(fm, frag, R.id.container, TAG);
	}

	/**
	 * attachIn slides the new fragment in from the right for forward steps and attachOut slides it
	 * in from the left for backward steps. Both use the same container and tag as attach.
	 */
	public void attachIn(Fragment frag) {
		FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_right,
				R.anim.out_to_left);
	}

	public void attachOut(Fragment frag) {
		FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_left,
				R.anim.out_to_right);
	}

	/* ------------------------搜索企业------------------------------- */
	protected void searchEnterprise(String qrcode) {

		// On success the lookup result is stored in enterpriseInfo, which identifyEnterprise later
		// reads for its qrcode. Any other code shows the server message in an alert and leaves the
		// search screen in place.
		new NetSearchEnterprise(this, qrcode) {
			@Override
			protected void success(ResponseInfo<String> respInfo,
					ReqResult<EnterpriseInfo> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					enterpriseInfo = reqResult.data;
					genIdentifyEnterprise();
					identifyEnterprise.setData(enterpriseInfo, team);
					attach(identifyEnterprise);
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}
		}.send();
	}

	void genSearchEnterprise() {
		if (searchEnterprise == null) {
			searchEnterprise = MsSearchEnterpriseFrag
					.newInstance(new MsSearchEnterpriseFrag.SearchEnterpriseCallBack() {
						@Override
						public void backup() {
							finish();
						}

						@Override
						public void search(Team team, String qrcode) {
							searchEnterprise(qrcode);
						}
					});
		}
	}

	/* ------------------------确定并注册企业信息------------------------------- */
	private void identifyEnterprise(final String realName,
			final String province, final String city, final String district) {
		new NetCallBack<String>(this) {
			@Override
			protected TypeToken<ReqResult<String>> genTypeToken() {
				return new TypeToken<ReqResult<String>>() {
				};
			}

			protected void success(ResponseInfo<String> respInfo,
					ReqResult<String> reqResult) {

				// On success the result screen slides in, App.refresh is called with the fragment
				// manager, and 3000 ms later the activity finishes with a backward slide.
				if (reqResult.code == NetCallBack.success) {
					genIdentifyEnterpriseResult();
					attachIn(identifyEnterpriseResult);
					App.refresh(fm);
					// The delay is posted on the container view, so the finish runs on the UI
					// thread.
					findViewById(R.id.container).postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
							overridePendingTransition(R.anim.in_from_left,
									R.anim.out_to_right);
						}
					}, 3000);
				} else {
					SigleBtnAlert.attach(BindEnterprise.this, reqResult.msg,
							null);
				}
			}

			// send is overridden so the parameters are built at send time from
			// enterpriseInfo.qrcode, team.teamId and the form values; both fields must be non-null
			// by then.
			public HttpHandler<String> send() {
				String qrcode = enterpriseInfo.qrcode;
				String realname = realName;
				Long teamId = team.teamId;
				HashMap<String, String> param = NetMshop.identifyEnterprise(
						qrcode, realname, province, city, district, teamId);

				return post(NetMshop.identifyEnterprise, param);
			};
		}.send();
	}

	private void genIdentifyEnterprise() {
		if (identifyEnterprise == null) {
			identifyEnterprise = MsIdentifyEnterpriseFrag
					.newInstance(new MsIdentifyEnterpriseFrag.IdentifyEnterpriseCallBack() {
						@Override
						public void backup() {
							attachOut(searchEnterprise);
						}

						@Override
						public void identify(String realName, String province,
								String city, String district) {
							identifyEnterprise(realName, province, city,
									district);
						}
					});
		}
	}

	private void genIdentifyEnterpriseResult() {
		if (identifyEnterpriseResult == null) {
			identifyEnterpriseResult = MsIdentifyEnterpriseResultFrag
					.newInstance(new MsIdentifyEnterpriseResultFrag.IdentifyEnterpriseResultCallBack() {
						@Override
						public void backup() {
							// RESULT_OK tells the caller that the binding completed when the user
							// leaves from the result screen.
							setResult(RESULT_OK);
							finish();
						}
					});
		}
	}
}
