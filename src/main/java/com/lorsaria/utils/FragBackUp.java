/*
 * Brings a FragmentManager back to a target fragment. It first pops the back stack to the entry
 * named by the tag. If there is no such entry, it clears the whole stack and, in one transaction,
 * shows the fragment the callback picks as target, removes each fragment the callback doesn't mark
 * as kept, and asks the callback to attach the target when none was found.
 */
package com.lorsaria.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class FragBackUp {
    public static final String TAG = FragBackUp.class.getSimpleName();
    /**备份fragment*/
    public static void backup(FragmentManager fm, String targetFragTag, BackupCallback callback){
        if(fm == null) return;
        // A true result means the named entry existed and the stack was popped down to it (flag 0
        // keeps that entry), so nothing else is done.
        if(!fm.popBackStackImmediate(targetFragTag, 0)){
            if(callback != null){
                // The fragment list is read before the stack is cleared; with a null callback a
                // failed pop leaves everything untouched.
                List<Fragment> frags = fm.getFragments();
                FragmentTransaction ft = fm.beginTransaction();
                // 把回退堆栈中的fragment全部弹出
                int count = fm.getBackStackEntryCount();
                // With a null name and INCLUSIVE, every entry is popped.
                if(count > 0) fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Fragment targetFrag = null;
                // Set when a fragment is neither the target nor removed, and passed on to
                // attachTargetFrag.
                boolean hasNotRemoveFrag = false;
                if(frags.size() > 0){
                    for(Fragment frag : frags){
                        if(frag == null) continue;
                        // Target is tested first, so a fragment that is both target and kept is
                        // shown.
                        if(callback.isTargetFrag(frag)){
                            targetFrag = frag;
                            ft.show(frag);
                        } else if(!callback.isNotRemoveFrag(frag)){
                            ft.remove(frag);
                        }else{
                            hasNotRemoveFrag = true;
                        }
                    }
                }
                // The callback adds the target only when no listed fragment matched, and it must
                // add it into this same transaction.
                if(targetFrag == null){
                    callback.attachTargetFrag(fm, ft, hasNotRemoveFrag);
                }
                // Allowing state loss lets the commit proceed even after the activity's state has
                // been saved.
                ft.commitAllowingStateLoss();
            }
        }
    }

    public static interface BackupCallback{
        /**需要保留的目标fragment*/
        boolean isTargetFrag(Fragment frag);
        /**不能删除的fragments(包含target frag)*/
        boolean isNotRemoveFrag(Fragment frag);
        /**保留目标fragment(不能删除的fragments中不存在)*/
        void attachTargetFrag(FragmentManager fm, FragmentTransaction ft, boolean hasNotRemoveFrag);
    }
}
