/*
 * Shows a sign-in success tip that includes the signed address, with one back button that reports
 * to SiSuccessCallBack. The address may be set before or after the view exists, since setAddress
 * and onCreateView both write the same formatted text.
 */
package com.lorsaria.frag.signin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;

public class SiSuccessFrag extends Fragment {

	public static final String TAG = SiSuccessFrag.class.getSimpleName();
	FragmentManager fm;
	/**
	 * Set only by newInstance, so it is null after the system recreates the fragment; the click
	 * listener checks for this.
	 */
	SiSuccessCallBack callback;

	private String address;

	Button backup;
	TextView title, text1;

	public static SiSuccessFrag newInstance(SiSuccessCallBack callback) {
		SiSuccessFrag frag = new SiSuccessFrag();
		frag.callback = callback;
		return frag;
	}

	/**
	 * If the view already exists, the formatted success message is shown at once. If not, only the
	 * raw address is kept, and onCreateView later shows the formatted message.
	 */
	public void setAddress(String address) {
		this.address = address;
		if (text1 != null) {
			text1.setText(App.format(R.string.signin_success_alert_fm, address));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getChildFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_signin_success, container,
				false);
		backup = (Button) view.findViewById(R.id.backup);
		title = (TextView) view.findViewById(R.id.title);
		text1 = (TextView) view.findViewById(R.id.text1);
		title.setText(R.string.tip);
		// Shows the same formatted message that setAddress writes.
		text1.setText(App.format(R.string.signin_success_alert_fm, address));
		backup.setOnClickListener(clickListener);
		return view;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The only listener here handles only the back button, so any click is treated as
			// back.
			if (callback != null) {
				callback.backup();
			}
		}
	};

	public interface SiSuccessCallBack {

		void backup();

	}
}
