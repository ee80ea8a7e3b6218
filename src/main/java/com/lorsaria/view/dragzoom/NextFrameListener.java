/*
 * Listens for the end of an animation and calls reStart on its ImageViewAnimation.
 */
package com.lorsaria.view.dragzoom;

import android.view.animation.Animation;

import java.lang.ref.WeakReference;

public class NextFrameListener implements Animation.AnimationListener {
	protected static final String TAG = NextFrameListener.class
			.getSimpleName();

	/**
	 * Held weakly; if the animation has been collected, onAnimationEnd does nothing.
	 */
	WeakReference<ImageViewAnimation> animationReference;

	public NextFrameListener(ImageViewAnimation animation) {
		animationReference = new WeakReference<ImageViewAnimation>(animation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ImageViewAnimation viewAnimation = animationReference.get();
		if (null != viewAnimation) {
			viewAnimation.reStart();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
