/*
 * Collects the data for binding a shop to an enterprise: it shows the enterprise and team handed
 * in through setData, asks for a real name, and lets the user pick a province, city and district.
 * The region list is fetched from the server on the first tap on text3 and kept for later taps.
 * The picker's choice is stored in three fields, and identify passes the name and those three
 * values to IdentifyEnterpriseCallBack.identify. setData and onCreateView both call display, so
 * the call order between them does not matter.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.enterprise.EnterpriseProvince;
import com.lorsaria.entities.manageshop.EnterpriseInfo;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetDistricts;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.ValidateUtils;

import java.util.ArrayList;

/**
 * Shows the enterprise found by its code and the shop to bind, and takes the real name and the
 * shop's province, city and district before the host sends the binding request.
 */
public class MsIdentifyEnterpriseFrag extends Fragment {
	public static final String TAG = MsIdentifyEnterpriseFrag.class.getSimpleName();

	public interface IdentifyEnterpriseCallBack {
		void backup();

		void identify(String realName, String province, String city, String district);
	}

	public static MsIdentifyEnterpriseFrag newInstance(IdentifyEnterpriseCallBack callback) {
		MsIdentifyEnterpriseFrag f = new MsIdentifyEnterpriseFrag();
		f.callback = callback;
		return f;
	}

	IdentifyEnterpriseCallBack callback;
	private EnterpriseInfo enterprise;
	private Team team;
	/** Loaded once, on the first tap on the district row. */
	private ArrayList<EnterpriseProvince> provinces;
	/**
	 * Filled only by the picker's sure callback, all three at once; province stays null until a
	 * choice is made.
	 */
	private String province, city, district;

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.text1)
	TextView text1;
	@ViewInject(R.id.text2)
	TextView text2;
	@ViewInject(R.id.text3)
	TextView text3;
	@ViewInject(R.id.edit1)
	EditText edit1;

	/**
	 * May come before or after onCreateView; display does nothing until the views exist.
	 */
	public void setData(EnterpriseInfo enterprise, Team team) {
		this.enterprise = enterprise;
		this.team = team;
		display();
	}

	void display() {
		// title acts as the sign that injection has run, which also makes text1 and text2
		// non-null.
		if (title != null) {
			text1.setText(enterprise != null ? enterprise.realName : null);
			text2.setText(team != null ? team.teamName : null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_manageshop_identifyenterprise, container, false);
		ViewUtils.inject(this, v);
		title.setText(R.string.identify_enterprise);
		display();
		return v;
	}

	@OnClick(R.id.backup)
	public void backup(View v) {
		if (null != callback)
			callback.backup();
	}

	@OnClick(R.id.text3)
	public void choiceDistrict(View v) {
		// provinces is set only on a successful fetch, so after a failed request the next tap asks
		// the server again.
		if (provinces != null) {
			attachDistrict();
			return;
		}
		new NetDistricts(this) {
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<EnterpriseProvince>> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					provinces = reqResult.data;
					attachDistrict();
				} else {
					// Shows the server message and leaves provinces null.
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}
		}.send();
	}

	void attachDistrict() {
		// Opens the picker as a child fragment with the cached list; it must be non-null, which
		// both callers ensure.
		EnterpriseChoiceDistrict.attach(getChildFragmentManager(), provinces,
				new EnterpriseChoiceDistrict.EnterpriseDistrictListener() {
					@Override
					public void sure(String provinceName, String cityName, String districtName) {
						province = provinceName;
						city = cityName;
						district = districtName;
						// The label joins the three names with single spaces, so a choice of A, B
						// and C reads "A B C".
						text3.setText(province + " " + city + " " + district);
					}
				});
	}

	@OnClick(R.id.btn1)
	public void identify(View v) {
		// A missing name stops here, before the region is checked.
		String realName = ValidateUtils.isEmpty(edit1, R.string.enter_name);
		if (null == realName)
			return;
		// Checking province alone is enough, since city and district are assigned in the same
		// callback.
		if (null == province) {
			ToastUtil.show(R.string.choice_district);
			return;
		}
		if (null != callback)
			callback.identify(realName, province, city, district);
	}
}
