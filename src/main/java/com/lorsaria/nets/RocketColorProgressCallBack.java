/*
 * Shows a network progress dialog by placing a single RocketColorProgress in the fragment manager
 * reached from the caller's object, and dismisses it later. show calls attach, which tidies up any
 * earlier fragments under the same tag and keeps one to show. The kept fragment is stored in
 * progress, which dismiss and getOwnActivity both read, so show has to run before either of them
 * can act.
 */
package com.lorsaria.nets;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.utils.FragUtils;

import java.util.ArrayList;
import java.util.List;

public class RocketColorProgressCallBack implements NetProgressCallBack{
	public static final String TAG = RocketColorProgressCallBack.class.getSimpleName();
	protected  RocketColorProgress progress;
	/**
	 * -1 means no custom animation; both values must be set for animations to be applied.
	 */
	private int inAnim = -1;
	private int outAnim = -1;
	public RocketColorProgressCallBack(){
	};
	public RocketColorProgressCallBack(int inAnim, int outAnim){
		this.inAnim = inAnim;
		this.outAnim = outAnim;
	};
	
	@Override
	public void show(Object frag) {
		// Replaces any earlier reference, so dismiss only acts on the most recent attached
		// fragment.
		this.progress = attach(frag, "default_net_progress", inAnim, outAnim);
	}

	@Override
	public void onProgressUpdate(long total, long current) {
		
	}

	@Override
	public void dismiss() {
		// A hidden or never-attached dialog is left alone; state loss is allowed so dismissing
		// after the activity has saved its state does not throw.
		if(this.progress != null && !this.progress.isHidden()){
			this.progress.dismissAllowingStateLoss();
		}
	}
	
	@Override
	public Activity getOwnActivity() {
		return this.progress != null ? this.progress.getActivity() : null;
	}

	/**
	 * Returns null when no FragmentManager is found for frag; otherwise it returns the fragment it
	 * showed, reusing one already tagged when it can.
	 */
	public RocketColorProgress attach(Object frag, String tag, int inAnim, int outAnim) {
		RocketColorProgress result = null;
		FragmentManager fm = FragUtils.getFm(frag);
		if(fm != null){
			FragmentTransaction ft = fm.beginTransaction();
			if(inAnim != -1 && outAnim != -1)ft.setCustomAnimations(inAnim, outAnim);
			// Collects every fragment whose tag matches, whatever its type; the next loop keeps
			// only RocketColorProgress instances.
			ArrayList<Fragment> showingFrags = new ArrayList<>();
			List<Fragment> frags = fm.getFragments();
			if(frags != null){
				for(Fragment fragment : frags){
					if(fragment != null && fragment.getTag() != null && fragment.getTag().equals(tag)){
						showingFrags.add(fragment);
					}
				}
			}
			RocketColorProgress hidenFrag = null;
			// The first visible one becomes result and the first other one becomes hidenFrag; any
			// after that are hidden and removed. For example, with tags in order [hidden A,
			// visible B, visible C], A becomes hidenFrag, B becomes result, and C is removed.
			for(Fragment fragment : showingFrags){
				if(fragment instanceof RocketColorProgress){
					//有且只有只有一个frag处于显示状态
					if(result == null && !fragment.isHidden()){
						result = (RocketColorProgress) fragment;
					}
					else if(hidenFrag == null){
						//有且只有一个被隐藏的frag
						hidenFrag = (RocketColorProgress) fragment;
					}
					else{
						if(!fragment.isHidden())ft.hide(fragment);
						ft.remove(fragment);
					}
				}
			}
			// With both found, the visible one wins and the spare is removed; in the example
			// above, A is removed and B is shown.
			if(result != null && hidenFrag != null){
				ft.remove(hidenFrag);
			}
			else if(result == null && hidenFrag != null){
				result = hidenFrag;
			}
			else if(result == null && hidenFrag == null){
				//新建一个
				result = RocketColorProgress.newInstance();
			}
			// The removals queued on ft go through together with this show, under the same tag.
			result.show(ft, tag);
		}
		return result;
	}
}
