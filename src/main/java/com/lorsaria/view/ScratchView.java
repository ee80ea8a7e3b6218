/*
 * Lays a grey scratch-off cover with centred text over its children and erases it along the
 * finger. The cover is a bitmap rebuilt in onMeasure; moves are drawn into it with an alpha-0
 * DST_IN paint that clears the pixels under the stroke, while touchPoint marks grid cells of
 * lineWidth size. Once enough central cells are marked, the next release calls
 * ScratchListener.scratch once, drops the listener and starts a Scroller that computeScroll turns
 * into a zigzag path clearing the rest. Touch handling runs only while a listener is set.
 */
package com.lorsaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 
 * @description <br/>
 *              ScratchView <br/>
 * 
 */
public class ScratchView extends LinearLayout {
    public static final String TAG = ScratchView.class.getSimpleName();

    // 动画时间
    private static final int ANIMATION_DURATION = 500;

    /**
     * Minimum movement in pixels on either axis before fingerMove extends the path; smaller
     * jitters are ignored.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * canvas
     */
    Canvas mCanvas;

    /**
     * bitmap
     */
    Bitmap mFgBmp;

    /**
     * Drives the automatic clearing sweep; computeScroll only reads its current x and y and never
     * scrolls this view.
     */
    private Scroller mScroller;

    // path
    private Path fingerTrace = new Path();

    /**
     * 接口
     */
    private ScratchListener listener;

    /**
     * 点线宽度
     */
    private int lineWidth = 80;

    /**
     * 提示
     */
    String coverText = "刮刮区";

    /**
     * With DST_IN the cover keeps its pixels scaled by this paint's alpha, and alpha 0 makes every
     * pixel under the 80 px round stroke transparent.
     */
    private Paint mPaint = new Paint();

    /**
     * 是否完成刮的动作
     */
    private boolean isScratched = false;

    /**
     * 移动点
     */
    PointF movePoint = new PointF();

    /**
     * 测量宽
     */
    int lastMeasureWidth = -1;

    /**
     * 测量高
     */
    int lastMeasureHeight = -1;

    /**
     * Starts as 80 % 2, which is 0; caculatePointArray replaces it with lineWidth / 2.0, that is
     * 40.0, on the first measure.
     */
    double halfLineWidth = lineWidth % 2;

    /**
     * 矩阵
     */
    boolean openPoint[][] = null;

    /**
     * 横坐标点
     */
    int opWidth = 0;

    /**
     * 纵坐标点
     */
    int opHeight = 0;

    /**
     * 点的有效开始横坐标
     */
    int contentHorizontalStart = 0;

    /**
     * 点的有效结束横坐标
     */
    int contentHorizontalEnd = 0;

    /**
     * 点的有效开始纵坐标
     */
    int contentVerticalStart = 0;

    /**
     * 点的有效结束纵坐标
     */
    int contentVerticalEnd = 0;

    /**
     * 点的有效数量
     */
    int validateCount = 0;

    /**
     * Last point counted by touchPoint; starting at -1 means a first move with x and y both 79 or
     * less is not counted.
     */
    int lastTouchX = -1;
    int lastTouchY = -1;

    int scollX = 0;
    int scollY = 0;

    /**
     * Chooses the sweep direction in computeScroll: true measures y up from the bottom, false down
     * from the top; it flips each time y wraps.
     */
    boolean biaoci = true;

    int lastScollY = 0;

    public ScratchView(final Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    /**
     * 
     * @param context
     * @param attrs
     */
    public ScratchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    @SuppressLint("NewApi")
    public ScratchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * 
     * @Description 初始化画笔和滚动器
     * @param context
     * @param attrs <br/>
     *            void <br/>
     */
    @SuppressLint("NewApi")
    public void init(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        // ViewGroups skip their own draw pass by default; clearing that flag makes the overridden
        // draw run so the cover is painted over the children.
        setWillNotDraw(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.mScroller = new Scroller(context, new LinearInterpolator());
        // The stroke width is also the grid cell size in caculatePointArray and touchPoint, so
        // changing lineWidth changes both the eraser and the threshold.
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND); // 设置外边缘
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 形状
        mPaint.setStrokeWidth(lineWidth); // 宽度
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     * 
     * @param spValue
     * @return <br/>
     *         int <br/>
     */
    private int sp2px(final int spValue) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, dm);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stops a running sweep before the state is saved.
        if (mScroller.computeScrollOffset()) {
            mScroller.forceFinished(true);
        }
        return super.onSaveInstanceState();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int mWidth = getMeasuredWidth();
        final int mHeight = getMeasuredHeight();

        // Only a size change rebuilds the cover, so a same-size remeasure keeps what was
        // scratched; a resize restores the full cover and a fresh grid.
        if ((lastMeasureWidth != mWidth) || (lastMeasureHeight != mHeight)) {
            // Must be updated before caculatePointArray, which reads them.
            lastMeasureWidth = mWidth;
            lastMeasureHeight = mHeight;

            // 组测点
            caculatePointArray();

            // 回收
            if (mFgBmp != null) {
                mFgBmp.recycle();
            }
            // 初始化
            mFgBmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            // 画布
            mCanvas = new Canvas();
            mCanvas.setBitmap(mFgBmp);
            mCanvas.drawColor(Color.rgb(0xb7, 0xb7, 0xb7));
            // 文本
            final Paint paint = new Paint();
            paint.setTextSize(paint.getTextSize() + sp2px(10));
            paint.setColor(Color.WHITE);
            final float textWidth = paint.measureText(coverText);
            final float textHeight = paint.getTextSize();
            final float textStartX = (mWidth - textWidth) / 2;
            // Puts the baseline a third of the text size below the middle, which roughly centres
            // the glyphs vertically.
            final float textStartY = mHeight / 2 + textHeight / 3;
            mCanvas.drawText(coverText, textStartX, textStartY, paint);
        }
    }

    /**
     * 
     * @Description: 设置监听事件 <br/>
     * @param listener <br/>
     *            void <br/>
     */
    public void setScratchListener(final ScratchListener listener) {
        this.listener = listener;
    }

    /**
     * 
     * @Description: 计算检测点矩阵和有效点数量 <br/>
     *               void <br/>
     */
    protected void caculatePointArray() {
        // Cells per axis, rounded to nearest: an 800 x 400 view gives (800 - 80) / 80 + 0.5 = 9.5,
        // so 9 columns, and (400 - 80) / 80 + 0.5 = 4.5, so 4 rows.
        opWidth = (int) (((lastMeasureWidth * 1.0) - lineWidth) / lineWidth + 0.5);
        opHeight = (int) (((lastMeasureHeight * 1.0) - lineWidth) / lineWidth + 0.5);
        halfLineWidth = lineWidth / 2.0;
        openPoint = new boolean[opWidth][opHeight];

        for (int j = 0; j < opHeight; j++) {
            for (int i = 0; i < opWidth; i++) {
                openPoint[i][j] = false;
            }
        }

        // Only the middle half of each axis counts: for 9 x 4 that is columns 2 to 5 and rows 1 to
        // 2, 8 cells.
        contentHorizontalStart = opWidth / 4;
        contentHorizontalEnd = (opWidth * 3) / 4;
        contentVerticalStart = opHeight / 4;
        contentVerticalEnd = (opHeight * 3) / 4;

        // 检测点数
        final int maxPointCount = (contentHorizontalEnd - contentHorizontalStart)
                * (contentVerticalEnd - contentVerticalStart);
        // rate
        validateCount = 1;

        // 3 to 5 cells need 2 hits; otherwise 30%, rounded down, but at least 1. maxPointCount 10
        // needs 3.
        if ((2 < maxPointCount) && (maxPointCount <= 5)) {
            validateCount = 2;
        } else {
            // For those 8 cells, 8 * 3 / 10 = 2 marks are needed. If the central area is empty the
            // target stays 1 but nothing is ever counted, so isScratched is never set.
            validateCount = Math.max(1, (maxPointCount * 3) / 10);
        }

    }

    /**
     * 
     * @Description: 记录触摸点并判断是否已刮开 <br/>
     *               void <br/>
     */
    protected void touchPoint(final int x, final int y) {
        if (listener != null) {
            // Counts a point only after moving more than one stroke width on either axis from the
            // last counted one.
            if ((Math.abs(lastTouchX - x) > lineWidth) || (Math.abs(lastTouchY - y) > lineWidth)) {
                lastTouchX = x;
                lastTouchY = y;

                // 初始化更新点
                int wIndex = (int) (((x - halfLineWidth) / lineWidth) + 0.5);
                int hIndex = (int) (((y - halfLineWidth) / lineWidth) + 0.5);
                if (hIndex < 0) {
                    hIndex = 0;
                }

                if (hIndex >= opHeight) {
                    hIndex = opHeight - 1;
                }

                if (wIndex < 0) {
                    wIndex = 0;
                }

                if (wIndex >= opWidth) {
                    wIndex = opWidth - 1;
                }

                if (!openPoint[wIndex][hIndex]) {
                    openPoint[wIndex][hIndex] = true;
                }

                // 有效点计数
                int checkPoint = 0;
                for (int i = contentHorizontalStart; i < contentHorizontalEnd; i++) {
                    for (int j = contentVerticalStart; j < contentVerticalEnd; j++) {
                        if (openPoint[i][j]) {
                            checkPoint++;
                            if (checkPoint == validateCount) {
                                isScratched = true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.mScroller.computeScrollOffset()) {
            // 获得新的坐标
            final int x = this.mScroller.getCurrX();
            int y = this.mScroller.getCurrY();
            // Folds the large vertical distance into repeated passes over the height.
            y = y % lastMeasureHeight;

            // On a wrap y restarts at 0 and the direction flips, so the line turns at the edge it
            // reached and forms one zigzag. For 800 x 400 the distance is 8000, about 20 passes
            // while x covers 840 px, so passes sit about 42 px apart, inside the 80 px stroke.
            if (y < lastScollY) {
                y = 0;
                biaoci = !biaoci;
            }
            lastScollY = y;
            fingerTrace.lineTo(x, biaoci ? (lastMeasureHeight - y) : y);

            // 无效化,重绘
            postInvalidate();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        performClick();

        // Without a listener the event is not consumed, so nothing is erased before
        // setScratchListener or after scratch has fired.
        if (listener != null) {
            final int eAction = event.getAction();

            switch (eAction) {
                case MotionEvent.ACTION_DOWN:
                    // finger down
                    fingerDown(event.getX(), event.getY());
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    fingerMove(event.getX(), event.getY());
                    touchPoint((int) event.getX(), (int) event.getY());
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    fingerUp(event.getX(), event.getY());
                    postInvalidate();

                    // 动画执行
                    if (isScratched) {
                        listener.scratch();
                        // Clearing the listener makes the callback fire only once and stops all
                        // further touch handling.
                        listener = null;

                        biaoci = true;
                        // 设置滚动坐标
                        fingerTrace.moveTo((float) -halfLineWidth, 0);
                        // x runs from -40 to the width, starting half a stroke left so the round
                        // stroke covers the left edge; y runs over height * width * 2 / lineWidth
                        // in 500 ms.
                        this.mScroller.startScroll((int) -halfLineWidth, 0, (int) (lastMeasureWidth + halfLineWidth),
                                (lastMeasureHeight * lastMeasureWidth * 2) / lineWidth, ANIMATION_DURATION);
                    }

                    break;
                default:
                    break;
            }
            return true;

        }
        return false;
    }

    /**
     * 
     * @Description: 手指按下,开始轨迹 <br/>
     * @param x
     * @param y <br/>
     *            void <br/>
     */
    protected void fingerDown(final float x, final float y) {
        movePoint.x = x;
        movePoint.y = y;
        // Each stroke starts a new path; earlier strokes survive only in the cover bitmap.
        fingerTrace.reset();
        fingerTrace.moveTo(x, y);
    }

    /**
     * 
     * @Description: 手指移动,延长轨迹并擦除 <br/>
     * @param x
     * @param y <br/>
     *            void <br/>
     */
    protected void fingerMove(final float x, final float y) {
        final float lx = movePoint.x;
        final float ly = movePoint.y;
        final float dx = Math.abs(x - lx);
        final float dy = Math.abs(y - ly);
        if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
            // Curves through the previous point to the midpoint of old and new points, smoothing
            // the stroke.
            fingerTrace.quadTo(lx, ly, (x + lx) / 2, (y + ly) / 2);
            movePoint.x = x;
            movePoint.y = y;
            // canvas
            mCanvas.drawPath(fingerTrace, mPaint);
        }
    }

    /**
     * 
     * @Description: 手指抬起,结束轨迹 <br/>
     * @param x
     * @param y <br/>
     *            void <br/>
     */
    protected void fingerUp(final float x, final float y) {
        fingerTrace.lineTo(x, y);
        mCanvas.drawPath(fingerTrace, mPaint);
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        // The cover goes on top of the children. The trace is drawn into the bitmap after it was
        // shown, so each frame's erasure appears on the next redraw.
        canvas.drawBitmap(mFgBmp, 0, 0, null);
        mCanvas.drawPath(fingerTrace, mPaint);
    }

    /**
     * 
     * @description <br/>
     *              ScratchListener <br/>
     * 
     */
    public interface ScratchListener {
        /**
         * Called once, on the first release after the threshold is met, just before the clearing
         * sweep starts.
         */
        void scratch();
    }

}
