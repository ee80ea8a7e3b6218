/*
 * Hosts two child pages in one container, the sign-in page and the history page, and switches
 * between them with two radio buttons. Enterprise users get only the history page, with the radios
 * hidden. The title bar's left and right buttons forward to the callback as back and scan.
 * showSignHistory picks and attaches the page on each resume and radio change, and also reacts to
 * the history page's static refresh flag.
 */
package com.lorsaria.frag.signin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.SignIn;
import com.lorsaria.frag.base.BaseFragment;
import com.utils.FragUtils;

public class SigninMainFrag extends BaseFragment {
	public static final String TAG = SigninMainFrag.class.getSimpleName();
	
	private SigninAtOnceFrag atonce;
	private SigninHistoryFrag history;

	private RadioGroup radiogroup;
	private RadioButton radio1,radio2;
	private SiLocationFrag.SiLocationCallBack callback;
	/**
	 * Which page to show; kept across pauses so a resume reattaches the same page.
	 */
	private boolean isShowSigninHistory = false;
	
	/**
	 * Does nothing when no callback is held.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==left){
				if(callback!=null) callback.backup();
			}else if(v==right){
				if(callback!=null) callback.signinScan();
			}
		}
	};
	public static SigninMainFrag newInstance(SiLocationFrag.SiLocationCallBack callback){
		SigninMainFrag ret = new SigninMainFrag();
		// The callback is kept in a field and not in arguments; a re-created fragment takes it
		// from its host in onCreateView.
		ret.callback = callback;
		return ret;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A screen the system re-created takes the sign-in screen's callback again.
		if(callback==null&&getActivity() instanceof SignIn) callback = ((SignIn) getActivity()).signinListCallBack;
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_signin_main, container,false);
		initTitleView(view, R.string.legworker_sign);
		radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);
		radio1.setOnCheckedChangeListener(checkChangeListener);
		radio2.setOnCheckedChangeListener(checkChangeListener);
		
		left.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showSignHistory();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Only the newly checked button acts, so unchecking the other button in the group does
			// not switch a second time.
			if(isChecked){
				if(buttonView==radio1){
					setIsShowSigninHistory(false);
				}else if(buttonView==radio2){
					setIsShowSigninHistory(true);
				}
			}
		}
		
	};
	
	public void setIsShowSigninHistory(boolean isShowSigninHistory) {
		this.isShowSigninHistory = isShowSigninHistory;
		showSignHistory();
	}
	
	/**用来显示签到历史界面的*/
	public void showSignHistory() {
		// Calls made before resume are ignored; onResume calls this again.
		if(isResumed()){
			// Reading the history page's flag clears it, so it is set again at once for the
			// history page's own load. A pending refresh forces the history page: if that page is
			// already chosen, nothing more is done; otherwise it becomes the chosen page.
			if(SigninHistoryFrag.refresh()){
				SigninHistoryFrag.setRefresh(true);
				if(isShowSigninHistory){
					return;
				}else {
					isShowSigninHistory = true;
				}
			}
			if(App.isEnterpriseUser()){
				isShowSigninHistory = true;
				radiogroup.setVisibility(View.GONE);
				attachHistory();
			}else{
				radiogroup.setVisibility(View.VISIBLE);
				if(isShowSigninHistory){
					attachHistory();
					// Checking the radio calls back into setIsShowSigninHistory with the same
					// value. That runs this method again, and finds the page attached already.
					radio2.setChecked(true);
				}else{
					attachAtOnce();
					radio1.setChecked(true);
				}
			}
		}
	}
	private void attachAtOnce() {
		// Children are created once and reused. executePendingTransactions applies the swap at
		// once, before the radio is checked and this class's logic re-enters.
		if(atonce==null) atonce = SigninAtOnceFrag.newInstance(callback);
		FragUtils.attach(getChildFragmentManager(), atonce, R.id.container, TAG);
		getChildFragmentManager().executePendingTransactions();
	}
	private void attachHistory() {
		if(history==null) history = SigninHistoryFrag.newInstance();
		FragUtils.attach(getChildFragmentManager(), history, R.id.container, TAG);
		getChildFragmentManager().executePendingTransactions();
	}
}
