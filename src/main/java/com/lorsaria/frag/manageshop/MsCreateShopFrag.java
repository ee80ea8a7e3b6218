/*
 * Collects a new shop's name and description and passes them to MsCreateShopCallBack.create. It
 * makes no request itself; the back button and the submit button both only forward to the host.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.ValidateUtils;

/**
 * Takes the new shop's name and description and hands them to the host, which creates the shop.
 */
public class MsCreateShopFrag extends Fragment {
	public static final String TAG = MsCreateShopFrag.class.getSimpleName();

	public interface MsCreateShopCallBack {
		void backup();

		void create(String name, String desc);
	}

	public static MsCreateShopFrag newInstance(MsCreateShopCallBack callback) {
		MsCreateShopFrag f = new MsCreateShopFrag();
		f.callback = callback;
		return f;
	}

	/**
	 * Assigned only in newInstance; a fragment recreated without it ignores both buttons.
	 */
	MsCreateShopCallBack callback;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.edit1)
	EditText edit1;
	@ViewInject(R.id.edit2)
	EditText edit2;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_manageshop_createshop, container, false);
		// Binds the annotated views and click handlers, so title is usable on the next line.
		ViewUtils.inject(this, v);
		title.setText(R.string.createshop);
		return v;
	}

	@OnClick(R.id.backup)
	public void backup(View v) {
		if (null != callback)
			callback.backup();
	}

	@OnClick(R.id.submit)
	public void submit(View v) {
		// The name is required; the description is sent as typed, possibly empty.
		String name = ValidateUtils.isEmpty(edit1, R.string.shop_name_rq);
		// A missing name stops the submit; a missing callback drops it without any notice.
		if (null != name && null != callback) {
			callback.create(name, edit2.getText().toString());
		}
	}
}
