/*
 * Draws a three-by-three grid of dots that the user joins by dragging, and turns the joined dots
 * into a password string. onTouchEvent selects dots through PointVo.isInMyPlace and appends them
 * to selectedPoint in the order they are hit. onDraw strokes lines between consecutive selected
 * dots and from the last one to the live touch point, then paints each dot with one of two
 * drawables according to its selected flag. On release, each selected dot's index is mapped
 * through the dictionary to build the string handed to the listener; a rejection turns the lines
 * red and posts a delayed runnable that clears the pattern. Dot positions come from onLayout using
 * the sizes cached by onMeasure, so measuring must happen before layout for hits to line up.
 */
package com.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorroria.R;

import java.util.ArrayList;

/** 圆点 图形手势密码View
 * 1、按下时，选中触点所在的点
 * 2、手指移动时，依次选中经过的点，并把选中的点依次连线，最后一个点连到当前触点
 * 3、松手后，按选中顺序拼接密码，交给校验接口
 */
public class GesturePwdView extends View {

    public static final String TAG = GesturePwdView.class.getSimpleName();

    /**
     * Serves both as the default dot size and as the gap unit in onMeasure's minimum size, which
     * is four gaps plus three dots.
     */
    private final static int DEFAULT_POINT_DISTANCE = 20;//图形手势密码View总范围内，所需要的点最小距离

    private final static int LINE_NORMAL_COLOR = Color.WHITE;//线的正常颜色，默认为白色
    private final static int LINE_ERROR_COLOR = Color.RED;//线的错误颜色，默认为红色
    private final static int LINE_BACKGROUND_COLOR = Color.GRAY;//线的背景颜色，默认为灰色
    private final static int LINE_WIDTH = 6;//线的宽度，默认是6
    private final static int LINE_BG_WIDTH = 10;//线的背景宽度，在线的的宽度上增加背景宽度，默认是10
    /**
     * 默认关键字
     */
    private final static String PWDKEYS[] = {"one", "2", "三", "four", "伍", "陆", "7", "8", "九"};
    /**
     * Milliseconds the red error pattern stays visible before errorStateShowRunnable clears it.
     */
    private static final int ERROR_DISPLAY_TIME = 1000;

    /**
     * 九个点，包含每个点的位置、点是否被选中、点的索引
     */
    private PointVo srcPoints[] = new PointVo[9];
    /**
     * drawLine skips the trailing segment only when both coordinates are negative; ACTION_UP sets
     * -1, -1 to hide it.
     */
    private PointF touchPoint = new PointF(-100, -100); //当前触点位置，为负值时不画到触点的连线
    private GesturePwdValidateListener listener;
    /**
     * Selected dots in selection order, holding the same PointVo instances as srcPoints; each dot
     * appears at most once because it is added only while its selected flag is false.
     */
    private ArrayList<PointVo> selectedPoint = new ArrayList<GesturePwdView.PointVo>();
    /**
     * Maps a dot index to a password token; the index is taken modulo the array length, so a
     * shorter dictionary wraps around, e.g. with four entries dot 5 uses entry 1.
     */
    private String[] dictionarys = PWDKEYS;
    /**
     * Reused across releases and emptied before each rebuild, so one gesture's string never
     * carries over the previous one.
     */
    protected StringBuilder gesturepwdResult = new StringBuilder();
    private boolean isSquare = true;
    /**
     * Cached measured size; -100 marks a size not yet measured, and onMeasure returns early when
     * the new size equals the cached pair.
     */
    private int viewWidth = -100;
    private int viewHeight = -100;
    private int pointRange = DEFAULT_POINT_DISTANCE;
    /**
     * Half the side of each dot's square hit box and drawn box; computed once at construction from
     * pointRange.
     */
    private int halfPointRange = pointRange / 2;
    /**
     * Drawn for unselected dots, while open is drawn for selected ones.
     */
    private Drawable lock = new ColorDrawable(Color.BLUE);
    private Drawable open = new ColorDrawable(Color.GREEN);

    //#region 画笔
    private int lineBGColor = LINE_BACKGROUND_COLOR;
    private int lineColor = LINE_NORMAL_COLOR;
    private int lineWidth = LINE_WIDTH;
    private int lineBGWidth = LINE_BG_WIDTH;
    private Paint mPaint = new Paint();
    /**
     * True while errorStateShowRunnable is queued; lets a new press or a new failed release drop
     * the pending clear first.
     */
    public boolean errorStateShowRunnableIsPosted = false;
    /**
     * Runs ERROR_DISPLAY_TIME after a failed validation: removes the selection, restores the
     * normal line colour and redraws.
     */
    private Runnable errorStateShowRunnable = new Runnable() {
        public void run() {
            clearSelected();
            invalidate();
            errorStateShowRunnableIsPosted = false;
        }
    };

    public GesturePwdView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GesturePwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GesturePwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Creates the nine PointVo objects with indices 0 to 8 in row-major order, then reads styled
     * attributes; without attrs the field defaults stay as they are.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        int len = srcPoints.length;
        for (int i = 0; i < len; i++) {
            PointVo pv = new PointVo(i);
            srcPoints[i] = pv;
        }

        setClickable(true);
        setLongClickable(true);
        if (attrs != null) {
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.GesturePwdView, defStyle, 0);
            int attrCount = typedArray.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.GesturePwdView_issqure) {
                    isSquare = typedArray.getBoolean(i, true);

                } else if (attr == R.styleable.GesturePwdView_linewidth) {
                    // When the width comes from XML, the background stroke is derived from it and
                    // kept four pixels wider.
                    lineWidth = (int) typedArray.getDimension(i, LINE_WIDTH);
                    lineBGWidth = lineWidth + 4;
                } else if (attr == R.styleable.GesturePwdView_lineforegroundcolor) {
                    // A colour-state-list attribute contributes only its default colour; a plain
                    // colour value goes through getColor.
                    ColorStateList colorStateList = typedArray.getColorStateList(i);
                    if (colorStateList != null) {
                        lineColor = colorStateList.getDefaultColor();
                    } else {
                        lineColor = typedArray.getColor(i, LINE_NORMAL_COLOR);
                    }
                }
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs on every event, including each ACTION_MOVE; its result is replaced by
        // true for down and move, but kept for up, cancel and other actions.
        boolean flag = this.performClick();
        switch (event.getAction()) {
            //按下：清除上次的选中状态，选中触点所在的点
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                // Cancels any pending error clear so it cannot wipe the new gesture while the
                // finger is still dragging.
                getHandler().removeCallbacks(errorStateShowRunnable);
                errorStateShowRunnableIsPosted = false;
                clearSelected();
                // At most one dot is selected on press, because the loop stops at the first hit.
                for (PointVo pv : srcPoints) {
                    if (pv.isInMyPlace(touchPoint) && !pv.selected) {
                        pv.selected = true;
                        selectedPoint.add(pv);
                        break;
                    }
                }
                flag = true;
                invalidate();
                break;

            //移动：选中触点经过且尚未选中的点
            case MotionEvent.ACTION_MOVE:
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                // Every unselected dot whose box contains the current sample is appended; a dot
                // crossed between two move samples without a sample landing inside its box is not
                // picked up.
                for (PointVo pv : srcPoints) {
                    if (pv.isInMyPlace(touchPoint)) {
                        if (!pv.selected) {
                            pv.selected = true;
                            selectedPoint.add(pv);
                        }
                    }
                }
                flag = true;
                invalidate();
                break;

            //松手或取消：按选中顺序拼接密码并校验，校验失败时显示错误颜色
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Negative coordinates stop drawLine from extending a segment to the finger after
                // release.
                touchPoint.x = -1;
                touchPoint.y = -1;
                if (gesturepwdResult.length() > 0) {
                    gesturepwdResult.delete(0, gesturepwdResult.length());
                }
                int dictionaryLen = dictionarys.length;
                // The order of selectedPoint decides the string: with the default dictionary, dots
                // 0, 4, 8 yield PWDKEYS[0] + PWDKEYS[4] + PWDKEYS[8].
                for (PointVo pv : selectedPoint) {
                    gesturepwdResult.append(dictionarys[pv.index % dictionaryLen]);
                }
                // Without a listener nothing is validated and the pattern stays drawn until the
                // next press; a false result turns the lines red until the runnable clears them.
                if (listener != null && (!listener.GesturePwdValidate(gesturepwdResult.toString()))) {
                    lineColor = LINE_ERROR_COLOR;
                    // Removing the earlier post keeps a single clear pending, timed from this
                    // release.
                    if (errorStateShowRunnableIsPosted) {
                        getHandler().removeCallbacks(errorStateShowRunnable);
                    }
                    errorStateShowRunnableIsPosted = true;
                    getHandler().postDelayed(errorStateShowRunnable, ERROR_DISPLAY_TIME);//1000毫秒，显示错误内容后，要把显示内容清空
                    invalidate();
                }
                invalidate();
            default:
                break;
        }
        return flag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();
        // AT_MOST, as with wrap_content, zeroes that dimension so the minimum size computed below
        // takes over.
        if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = 0;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = 0;
        }

        // An unchanged size keeps the measured dimensions already set by super.onMeasure.
        if (mWidth == viewWidth && mHeight == viewHeight) {
            return;
        } else {
            viewWidth = mWidth;
            viewHeight = mHeight;
        }
        // Minimum side is padding plus three dots and four gaps; with the defaults and no padding
        // that is 20*3 + 20*4 = 140 pixels, and the larger of width and height is then used for
        // both.
        int tmpHeight = getPaddingTop() + getPaddingBottom() + pointRange * 3 + DEFAULT_POINT_DISTANCE * 4;     //图形手势密码所需要的高度
        int tmpWidth = getPaddingLeft() + getPaddingRight() + pointRange * 3 + DEFAULT_POINT_DISTANCE * 4;     //图形手势密码所需要的宽度
        if (tmpWidth > tmpHeight) {
            tmpHeight = tmpWidth;
        } else {
            tmpWidth = tmpHeight;
        }
        // Both sides are compared with tmpWidth, which now equals tmpHeight; only undersized sides
        // grow, and setMeasuredDimension runs only in that case.
        if (viewWidth < tmpWidth || viewHeight < tmpWidth) {
            if (viewWidth < tmpWidth) {
                viewWidth = tmpWidth;
            }
            if (viewHeight < tmpWidth) {
                viewHeight = tmpWidth;
            }
            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    /**
     * 每个点的位置计算
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int pLeft = getPaddingLeft();
        int pRight = getPaddingRight();
        int pTop = getPaddingTop();
        int pBottom = getPaddingBottom();

        // The content area is split into quarters, giving three dots at one, two and three
        // quarters across; e.g. 400 wide with no padding gives distanceX 100 and columns at 100,
        // 200 and 300.
        int distanceX = (viewWidth - pLeft - pRight) / 4;     //图形手势密码X轴的距离
        int distanceY = (viewHeight - pTop - pBottom) / 4;     //图形手势密码Y轴的距离

        pLeft += distanceX;
        pTop += distanceY;

        // For a square grid the larger step is reduced to the smaller and that axis is recentred;
        // the grid spans two steps, so the first dot sits at (size - 2*step)/2. With 400 by 600
        // and no padding, distanceY 150 becomes 100 and pTop becomes (600-200)/2 = 200, giving
        // rows at 200, 300 and 400.
        if (isSquare) {
            if (distanceX > distanceY) {
                distanceX = distanceY;
                pLeft = (viewWidth - distanceY * 2) / 2;
                pRight = pLeft;
            }
            if (distanceX < distanceY) {
                distanceY = distanceX;
                pTop = (viewHeight - distanceX * 2) / 2;
                pBottom = pTop;
            }
        }

        // Row-major fill: every third index starts a new row at pLeft one step lower, and
        // otherwise the column advances by distanceX, so index 4 lands at the centre.
        int posX = 0, posY = pTop;
        for (int i = 0, len = srcPoints.length; i < len; i++) {
            PointVo pv = srcPoints[i];
            if (i % 3 == 0) {
                posX = pLeft;
                if (i != 0) {
                    posY += distanceY;
                }
            } else { // left to right
                posX += distanceX;
            }
            pv.position.x = posX;
            pv.position.y = posY;
        }

        // In the layout editor a sample pattern 0, 1, 3, 6, 4, 8 is selected so the preview shows
        // lines.
        if (isInEditMode()) {
            PointVo pv = srcPoints[0];
            pv.selected = true;
            selectedPoint.add(pv);
            pv = srcPoints[1];
            pv.selected = true;
            selectedPoint.add(pv);
            pv = srcPoints[3];
            pv.selected = true;
            selectedPoint.add(pv);
            pv = srcPoints[6];
            pv.selected = true;
            selectedPoint.add(pv);
            pv = srcPoints[4];
            pv.selected = true;
            selectedPoint.add(pv);
            pv = srcPoints[8];
            pv.selected = true;
            selectedPoint.add(pv);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are drawn first so the dot drawables paint over the segment ends.
        drawLine(canvas);
        drawPointVo(canvas);
    }


    /**
     * 绘制点
     */
    protected void drawPointVo(Canvas canvas) {
        for (PointVo pv : srcPoints) {
            if (pv != null) {
                if (pv.selected) {
                    if (open != null) {
                        // The drawable fills the same square that isInMyPlace tests, so what is
                        // drawn matches what can be hit.
                        open.setBounds(pv.position.x - halfPointRange, pv.position.y - halfPointRange, pv.position.x + halfPointRange, pv.position.y + halfPointRange);
                        open.draw(canvas);
                    }
                } else {
                    if (lock != null) {
                        lock.setBounds(pv.position.x - halfPointRange, pv.position.y - halfPointRange, pv.position.x + halfPointRange, pv.position.y + halfPointRange);
                        lock.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * 绘制线段
     */
    protected void drawLine(Canvas canvas) {
        // A width of zero or less, which setLineWidth accepts, turns off all line drawing.
        if (lineWidth > 0) {
            PointVo vo;
            int len = selectedPoint.size();
            for (int i = 0; i < len; i++) {
                vo = selectedPoint.get(i);
                if (vo != null) {
                    //连接相邻的两个选中点，最后一个点连到当前触点
                    if ((i + 1) < len) {
                        PointVo tmpVo = selectedPoint.get(i + 1);
                        mPaint.setColor(lineBGColor);
                        mPaint.setAntiAlias(true);
                        mPaint.setStrokeWidth(lineBGWidth);
                        mPaint.setStrokeCap(Cap.ROUND);
                        canvas.drawLine(vo.position.x, vo.position.y, tmpVo.position.x, tmpVo.position.y, mPaint);

                        mPaint.setColor(lineColor);
                        mPaint.setStrokeWidth(lineWidth);
                        canvas.drawLine(vo.position.x, vo.position.y, tmpVo.position.x, tmpVo.position.y, mPaint);
                    } else {
                        // The segment to the finger is drawn only while a touch is in progress.
                        if (touchPoint.x >= 0 || touchPoint.y >= 0) {
                            mPaint.setColor(lineBGColor);
                            mPaint.setAntiAlias(true);
                            mPaint.setStrokeWidth(lineBGWidth);
                            mPaint.setStrokeCap(Cap.ROUND);
                            canvas.drawLine(vo.position.x, vo.position.y, touchPoint.x, touchPoint.y, mPaint);

                            mPaint.setColor(lineColor);
                            mPaint.setStrokeWidth(lineWidth);
                            canvas.drawLine(vo.position.x, vo.position.y, touchPoint.x, touchPoint.y, mPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * 清除所有的已经选中的点，并把线的颜色恢复为正常颜色
     */
    protected void clearSelected() {
        // Flags are reset on the shared PointVo objects before the list is dropped, since
        // srcPoints and selectedPoint hold the same instances.
        for (PointVo pv : selectedPoint) {
            if (pv != null) {
                pv.selected = false;
            }
        }
        selectedPoint.clear();
        // A colour set by setLineForegroundColor or from XML is replaced by the default at each
        // clear.
        lineColor = LINE_NORMAL_COLOR;
    }

    /**
     * 圆点
     */
    class PointVo {
        /**
         * Position within srcPoints, 0 to 8 in row-major order; selects the dictionary token.
         */
        public final int index;
        /**
         * Centre in view pixels, written by onLayout.
         */
        public Point position = new Point();
        public boolean selected = false;

        public PointVo(int index) {
            this.index = index;
        }

        /**
         * 触点是否落在当前点的范围内
         */
        public boolean isInMyPlace(PointF p) {
            boolean result = false;
            // The bounds are strict, so a touch exactly on an edge does not count; with
            // halfPointRange 10 and centre (100,100), x must lie strictly between 90 and 110.
            if ((position.x - halfPointRange) < p.x && p.x < (position.x + halfPointRange) && (position.y - halfPointRange) < p.y && p.y < (position.y + halfPointRange)) {
                result = true;
            }
            return result;
        }
    }

    /**
     * GesturePwdView手势密码数据校验接口
     */
    public interface GesturePwdValidateListener {
        /**
         * 手势密码校验方法
         *
         * @param pwd 图形手势密码
         * @return true: 验证通过; false： 验证失败
         */
        boolean GesturePwdValidate(String pwd);
    }

    /**
     * 设置手势密码校验监听，松手后回调
     *
     * @param validateListener 手势密码校验接口
     */
    public void setGesturePwdValidateListener(GesturePwdValidateListener validateListener) {
        // Called at each release; null turns off both validation and the error display.
        this.listener = validateListener;
    }

    public void setDictionary(String[] dictionary) {
        // Must hold at least one entry, since the token index is taken modulo its length; takes
        // effect at the next release.
        this.dictionarys = dictionary;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        if (this.lineWidth > 0) {
            // Keeps the background stroke three pixels wider; a width of zero or less sets both
            // strokes to zero.
            this.lineBGWidth = this.lineWidth + 3;
        } else {
            this.lineBGWidth = 0;
        }
    }

    /**
     * Read only in onLayout, so it changes positions from the next layout pass.
     */
    public void isSquare(boolean isSquare) {
        this.isSquare = isSquare;
    }

    public void setLineForegroundColor(int foregroundColor) {
        // Overwritten by the error colour on a failed release and by the default on each clear.
        this.lineColor = foregroundColor;
    }

    public void setLineBackgroundColor(int backgroundColor) {
        // Colour of the wider stroke drawn under each segment.
        this.lineBGColor = backgroundColor;
    }
}
