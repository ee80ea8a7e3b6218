/*
 * A frameless, non-dimming dialog fragment holding one ProgressBar, which is reused when the view
 * is re-created. show() and dismissAllowingStateLoss() share showCount, so overlapping requests
 * keep a single indicator up until the last one ends.
 */
package com.lorsaria.nets;

import android.app.Dialog;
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
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求 加载指示器
 */
public class NetFragProgress extends DialogFragment {
    public static final String TAG = NetFragProgress.class.getSimpleName();

    ProgressBar progress;

    /**
     * 可见的Fragment引用计数
     */
    volatile AtomicInteger showCount = new AtomicInteger(0);

    public static NetFragProgress newInstance() {

        return new NetFragProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept ProgressBar must leave its old parent before it is returned again, because a view
        // can have only one parent.
        if (progress==null){
            progress = new ProgressBar(getActivity());
        }else {
            ViewParent parent = progress.getParent();
            if (parent!=null&&parent instanceof ViewGroup){
                //从父容器移除
                ((ViewGroup) parent).removeView(progress);
            }
        }
        return progress;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the dialog is built frameless with the default theme.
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
        // Each dismiss lowers the count, and only the call that reaches 0 closes the dialog.
        // Example: two shows give 2, the first dismiss leaves 1, and the second reaches 0 and
        // closes.
        int value = showCount.decrementAndGet();
        if (value == 0) {
            //当前没加载网络 可以 dismiss
            if (getFragmentManager()!=null){
                super.dismissAllowingStateLoss();
            }else if (progress!=null){
                // Without a FragmentManager the fragment is not attached, so the bare view is
                // removed from its parent or hidden instead.
                ViewParent parent = progress.getParent();
                if (parent instanceof ViewGroup){
                    ((ViewGroup) parent).removeView(progress);
                }else {
                    progress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The count rises even when the fragment is already showing, so every show needs a
        // matching dismiss.
        showCount.incrementAndGet();
        return super.show(transaction, tag);
    }
}
