/*
 * A Point that also carries a checked flag and a separate xData/yData pair; the copying
 * constructor takes only the coordinates.
 */
package com.lorsaria.view;

import android.graphics.Point;

public class CheckPoint extends Point {
    public static final String TAG = CheckPoint.class.getSimpleName();
    public boolean isChecked = false;
    public int xData,yData;
    public CheckPoint() {
    }
    
    public CheckPoint(Point point) {
        this.x = point.x;
        this.y = point.y;
    }
}
