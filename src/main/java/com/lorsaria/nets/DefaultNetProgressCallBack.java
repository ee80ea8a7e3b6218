/*
 * Shows a NetFragProgress dialog over the Activity or Fragment passed to show(), and dismisses it
 * when the request ends. show() gets a FragmentManager for that host and removes extra progress
 * fragments in one transaction. It keeps the instance it picked in progress, which dismiss() and
 * getOwnActivity() then read.
 */
package com.lorsaria.nets;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.utils.FragUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的网络加载指示器
 */
public class DefaultNetProgressCallBack implements NetProgressCallBack {
    public static final String TAG = DefaultNetProgressCallBack.class.getSimpleName();
    protected NetFragProgress progress;

    /**
     * A value of -1 in either field means no custom animation; attach() applies the pair only when
     * both are set.
     */
    private int inAnim = -1;
    private int outAnim = -1;

    public DefaultNetProgressCallBack() {
    }

    /**
     * 定制加载动画
     */
    public DefaultNetProgressCallBack(int inAnim, int outAnim) {
        this.inAnim = inAnim;
        this.outAnim = outAnim;
    }

    @Override
    public void show(Object obj) {
        // progress is null when no usable FragmentManager was found; dismiss() and
        // getOwnActivity() both handle that.
        progress = attach(obj, "default_net_progress", inAnim, outAnim);

    }

    @Override
    public void onProgressUpdate(long total, long current) {

    }

    @Override
    public void dismiss() {
        // The fragment keeps its own show count, so several show() calls need as many dismisses
        // before it actually closes.
        if (progress != null && !progress.isHidden()) {
            progress.dismissAllowingStateLoss();
        }
    }

    @Override
    public Activity getOwnActivity() {
        // Returns null before the first show() or when attach() found no FragmentManager.
        return progress != null ? progress.getActivity() : null;
    }

    /**
     * 添加加载动画
     *
     * @param obj  Activity or Fragment for attach and detach
     * @param enter enter animation
     * @param exit exit animation
     */
    public NetFragProgress attach(Object obj,String tag,int enter,int exit) {
        FragmentManager fm  = FragUtils.getFm(obj);
        NetFragProgress showingFrag = null;
        // A missing or destroyed manager cannot take a transaction, so nothing is shown and null
        // is returned.
        if (fm!=null&&!fm.isDestroyed()) {
            FragmentTransaction ft = fm.beginTransaction();

            if (enter!=-1&&exit!=-1){
                ft.setCustomAnimations(enter,exit);
            }

            // Only fragments whose tag equals TAG are candidates; the tag used to show the dialog
            // is the separate tag argument.
            List<Fragment> showingFrags = new ArrayList<>();
            List<Fragment> frags = fm.getFragments();
            if (frags != null) {
                for (Fragment frag : frags) {
                    if (frag!=null&&TAG.equals(frag.getTag())) {
                        showingFrags.add(frag);
                    }
                }
            }
            // 去除重复的
            NetFragProgress hidenFrag = null;
            // The first visible candidate becomes showingFrag and the next candidate, visible or
            // not, becomes hidenFrag. Every later one is hidden if needed and removed. Example: [A
            // visible, B hidden, C visible] keeps A, holds B and removes C.
            for (Fragment dialogFragment : showingFrags) {
                if (dialogFragment instanceof NetFragProgress) {
                    if (showingFrag == null && !dialogFragment.isHidden()) {
                        showingFrag = (NetFragProgress) dialogFragment;
                    } else if (hidenFrag == null) {
                        hidenFrag = (NetFragProgress) dialogFragment;
                    } else {
                        if (!dialogFragment.isHidden()){
                            ft.hide(dialogFragment);
                        }
                        ft.remove(dialogFragment);
                    }
                }
            }
            // If both were found, the spare is removed; if only hidenFrag exists it is reused; if
            // neither exists a new instance is created.
            if (showingFrag!=null&&hidenFrag!=null){
                ft.remove(hidenFrag);
            }else if(showingFrag==null&&hidenFrag!=null){
                showingFrag = hidenFrag;
            }else if(showingFrag==null&&hidenFrag==null){
                showingFrag = NetFragProgress.newInstance();
            }

            // Commits the transaction holding any removals and raises the fragment's show count.
            showingFrag.show(ft,tag);
        }
        return showingFrag;
    }
}
