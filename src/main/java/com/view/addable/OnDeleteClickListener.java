/*
 * Handles a tap on an item's close icon by animating the item and then removing it from its bar.
 * onClick notifies the bar's callback, starts the animation on the item and posts this object on
 * the tapped view; run then removes the item.
 */
package com.view.addable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorroria.R;

public class OnDeleteClickListener implements View.OnClickListener,Runnable {
	public final static String TAG = OnDeleteClickListener.class.getSimpleName();
	protected Animation deleteAnim;
	protected AddableBar addableBar;
	protected AddableItem addableItem;

	public OnDeleteClickListener(AddableBar addableBar, AddableItem addableItem) {
		this(addableBar, addableItem, null);
	}

	public OnDeleteClickListener(AddableBar addableBar,AddableItem addableItem, Animation deleteAnim){
		// Both references are required; a missing one throws here, at construction, rather than on
		// the first tap.
		if (addableBar == null || addableItem == null) {
			throw new NullPointerException("<AddableBar>addableBar, <AddableItem> addableItem  can't null !");
		}else {
			this.deleteAnim=deleteAnim;
			this.addableBar =addableBar;
			this.addableItem=addableItem;
		}
	}
	@Override
	public void onClick(android.view.View view) {
		if (addableBar.callback != null) {
			addableBar.callback.deleteClickListener(addableBar, addableItem);
		}
		if (deleteAnim == null) {
			deleteAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.addable_delete_scaleanim);
		}
		// fillAfter holds the last animation frame until the item is removed. Removal is posted
		// for the animation's duration plus 300 ms; when no animation was given, the default scale
		// animation is loaded on first use.
		deleteAnim.setFillAfter(true);
		addableItem.startAnimation(deleteAnim);
		view.postDelayed(this, deleteAnim.getDuration() + 300);
	}

	@Override
	public void run() {
		addableBar.removeView(addableItem);
	}
}
