package com.lorsaria.nets;

import android.app.Activity;

/**
 * 网络加载指示器
 *
 */
public interface NetProgressCallBack {
    /**
     * 显示
     * @param obj Activity or Fragment or View
     */
    void show(Object obj);

    /**
     * 更新进度
     */
    void onProgressUpdate(long total, long currentSize);

    /**
     * 结束（关闭）现实
     */
    void dismiss();

    /**
     * Activity hosting the indicator, or null when none is shown.
     */
    Activity getOwnActivity();
}
