/*
 * Shows text through one reused Toast built lazily from the app context, and cancels it through a
 * handler so that a pending cancel can be replaced.
 */
package com.lorsaria.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsaria.App;

public class ToastUtil {

    private static Handler mHandler =new Handler();
    
    private static Toast mToast;
    
    private static void show(CharSequence info, int infoId, int duration) {
        if(mToast == null){
            // Duration is fixed when the toast is first built, so later calls can't change it.
            mToast = Toast.makeText(App.app(), "", duration);
        }
        
        // Text takes priority over a resource id; with empty text and an id of 0 or less, nothing
        // is shown.
        if(!TextUtils.isEmpty(info)){
            mToast.setText(info);
        }else if(infoId > 0){
            mToast.setText(infoId);
        }else
            return;
        mToast.show();
    }
    
    private static Runnable cancelRunnable = new Runnable(){

        @Override
        public void run() {
           if(mToast != null){
               mToast.cancel();
           }
        }
        
    };
    
    public static void cancel(){
        mHandler.removeCallbacks(cancelRunnable);
        // Any pending cancel is dropped first, so only one runs, about 3 ms later.
        mHandler.postDelayed(cancelRunnable, 3);
    }
    
    public static void show(CharSequence info){
        show(info, -1, Toast.LENGTH_LONG);
    }
    
    public static void show(int info){
        show(null, info, Toast.LENGTH_LONG);
    }

}
