/*
 * Shows a fixed screen saying the enterprise binding request was sent and is waiting for review.
 * Its only action is the back button, which it passes on to IdentifyEnterpriseResultCallBack.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Tells the user that the binding request was sent and awaits review.
 */
public class MsIdentifyEnterpriseResultFrag extends Fragment {
	public static final String TAG = MsIdentifyEnterpriseResultFrag.class.getSimpleName();

	public interface IdentifyEnterpriseResultCallBack {
		void backup();
	}

	public static MsIdentifyEnterpriseResultFrag newInstance(IdentifyEnterpriseResultCallBack callback) {
		MsIdentifyEnterpriseResultFrag f = new MsIdentifyEnterpriseResultFrag();
		f.callback = callback;
		return f;
	}

	/**
	 * Assigned only by newInstance; if the framework recreates the fragment, the field is null and
	 * the back tap does nothing.
	 */
	IdentifyEnterpriseResultCallBack callback;

	@ViewInject(R.id.title)
	TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_manageshop_identifyenterprise_result, container, false);
		// Binds title and the back click handler; title.setText below would fail without it.
		ViewUtils.inject(this, v);
		title.setText(R.string.identify_enterprise);
		return v;
	}

	@OnClick(R.id.backup)
	public void backup(View v) {
		if (null != callback)
			callback.backup();
	}
}
