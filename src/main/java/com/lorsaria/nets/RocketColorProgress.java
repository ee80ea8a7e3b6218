/*
 * A counted loading indicator like NetFragProgress, but it shows a looping frame animation in an
 * ImageView instead of a ProgressBar. The animation starts and stops with the fragment. Each
 * show() raises showCount and each dismissAllowingStateLoss() lowers it, and only the dismiss that
 * reaches 0 closes the dialog. A show() on an instance that is already added re-shows it rather
 * than adding it again.
 */
package com.lorsaria.nets;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorsaria.App;
import com.lorsaria.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求 加载指示器
 */
public class RocketColorProgress extends DialogFragment {
    public static final String TAG = RocketColorProgress.class.getSimpleName();
    ImageView progress;

    /**
     * 可见的Fragment引用计数
     */
    volatile AtomicInteger showCount = new AtomicInteger(0);
    /**
     * Created together with the ImageView in the first onCreateView and kept with it, so onStart
     * and onStop act on the view's background animation.
     */
    AnimationDrawable progressDrawable;

    public static RocketColorProgress newInstance() {

        return new RocketColorProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (progress == null) {
            progress = new ImageView(getActivity());
            // The resource is cast to AnimationDrawable, so it must be a frame animation.
            progressDrawable = (AnimationDrawable) App.optDrawable(R.drawable.frame_loading_color);
            progress.setBackgroundDrawable(progressDrawable);
        } else {
            ViewParent parent = progress.getParent();
            // A reused view must be detached from its previous parent, because a view has only one
            // parent.
            if (parent != null && parent instanceof ViewGroup) {
                //从父容器移除
                ((ViewGroup) parent).removeView(progress);
            }
        }
        return progress;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView has already run by the time onStart is called, so progressDrawable is set
        // here.
        progressDrawable.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here means the animation does not keep running while the dialog is not started.
        progressDrawable.stop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {

                //窗口外的点击传递给背景
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                //不模糊背景
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                window.setGravity(Gravity.CENTER);
            }
        }
        return dialog;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Only the dismiss that brings the count to 0 closes the dialog; earlier calls just lower
        // it.
        int value = showCount.decrementAndGet();
        if (value == 0) {
            //当前没加载网络 可以 dismiss
            if (getFragmentManager() != null) {
                super.dismissAllowingStateLoss();
            } else if (progress != null) {
                ViewParent parent = progress.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(progress);
                } else {
                    progress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Example: the first show moves the count from 0 to 1 and adds the fragment. A second show
     * while it is added moves the count to 2 and only commits a show. Two dismisses then bring the
     * count back to 0 and close the dialog.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Each show() raises the count; an instance still showing is only shown again, as adding
        // it twice throws.
        if (showCount.getAndIncrement() > 0 && isAdded()) {
            return transaction.show(this).commit();
        }
        return super.show(transaction, tag);
    }
}
