/*
 * Lets the user pick one of two export kinds for a team and forwards the choice to
 * MsExportDataCallBack.export. The host sets the team through setData and later reports the file
 * address through exported. That address is kept in fileUrl, so it shows up whether it arrives
 * before or after the view is built.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.manageshop.NetExportData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Offers the shop's sign records or customer list for export; the host requests the file and the
 * address it returns is shown as a link.
 */
public class MsExportDataFrag extends Fragment {
	public static final String TAG = MsExportDataFrag.class.getSimpleName();

	public interface MsExportDataCallBack {
		void backup();

		/** url is NetExportData.exportSignRecord or NetExportData.exportCustomerList. */
		void export(Team team, String url);
	}

	public static MsExportDataFrag newInstance(MsExportDataCallBack callback) {
		MsExportDataFrag f = new MsExportDataFrag();
		f.callback = callback;
		return f;
	}

	MsExportDataCallBack callback;
	private Team team;
	/**
	 * Kept here because exported may be called while no view exists; onCreateView applies it then.
	 */
	private String fileUrl;

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.text1)
	TextView text1;

	public void setData(Team team) {
		this.team = team;
	}

	/** Shows the exported file's address. */
	public void exported(String url) {
		fileUrl = url;
		// text1 is null until onCreateView has injected it; in that case the value waits in
		// fileUrl.
		if (text1 != null) {
			text1.setText(fileUrl);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_manageshop_exportdata, container, false);
		ViewUtils.inject(this, v);
		title.setText(R.string.export_data);
		// Shows an address that arrived before the view was built; it is null if no export has
		// happened yet.
		text1.setText(fileUrl);
		return v;
	}

	@OnClick(R.id.backup)
	public void backup(View v) {
		if (null != callback)
			callback.backup();
	}

	@OnClick({ R.id.btn1, R.id.btn2 })
	public void export(View v) {
		// Only btn1 and btn2 reach here: btn1 picks the sign-record address and every other id
		// picks the customer list. The team goes out as set by setData, or null if it was never
		// set.
		String url = v.getId() == R.id.btn1 ? NetExportData.exportSignRecord : NetExportData.exportCustomerList;
		if (null != callback)
			callback.export(team, url);
	}
}
