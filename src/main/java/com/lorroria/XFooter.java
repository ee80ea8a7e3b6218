/*
 * Base for a load-more footer whose measured height, currentHeight, is driven by finger deltas and
 * by two Scrollers. recaculateCurrentHeight applies a delta, never letting the height drop below
 * stretchHeight, and on release starts a settle animation chosen by the state. computeScroll then
 * feeds the animated height back through scrollerComputeScroll, which moves GET_MORE to LOADING
 * and calls onLoadmore, or returns LOADED to GET_MORE. loadmoreCompleted ends a load. Subclasses
 * draw each state through the abstract hooks and report their content size from measureRange,
 * which becomes finalHeight.
 */
package com.lorroria;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public abstract class XFooter extends ViewGroup {
    public static final String TAG = XFooter.class.getSimpleName();
    private static final int SIGLE_DELTA_DISTANCE_DURATION = 500;
    protected static final float MIN_STRETCH_HEIGHT = 1.0f;
    protected boolean viewVisibility = true;
    protected int finalWidth = 0;
    protected int finalHeight = 0;
    /**
     * Lowest height the footer keeps; the loading position is stretchHeight + finalHeight.
     */
    protected float stretchHeight = MIN_STRETCH_HEIGHT;
    protected float currentHeight = 0.0f;
    /**
     * Last action passed to recaculateCurrentHeight; it starts as 0, ACTION_DOWN, so
     * loadmoreCompleted does not animate before any touch.
     */
    protected int motionAction = 0;
    protected State state = State.GET_MORE;
    private Point viewRange = new Point();
    private Scroller scroller = null;
    private Scroller stretchScroller = null;
    protected XListener xListener;
    protected XFooterListener footerListener;
    /**
     * A single shared runnable, so postRequestLayout can drop a pending one before posting again.
     */
    Runnable requestLayout = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            XFooter.this.requestLayout();
            XFooter.this.invalidate();
        }
    };

    public enum State {
        GET_MORE,
        LOADING,
        LOADED,
        NO_MORE
    }

    protected abstract void onState2Getmore(XFooter xFooter);

    protected abstract void onState2Loading();

    protected abstract void onLoadmoreComplete();

    protected abstract void onNomore();

    protected abstract void measureRange(int width, int height, Point range);

    /**
     * isScrollToFirst decides whether the footer collapses its stretch height after a rollback;
     * rollbackFinished is called when it does not.
     */
    protected interface XFooterListener {
        void rollbackFinished(XFooter xFooter, State state);

        boolean isScrollToFirst(XFooter xFooter);
    }

    public XFooter(Context context) {
        super(context);
        init(context, null, 0);
    }

    public XFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.scroller = new Scroller(context, new LinearInterpolator());
        this.stretchScroller = new Scroller(context, new LinearInterpolator());
    }

    @Override // android.view.View
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override // android.view.View
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    public void setXListener(XListener xListener) {
        this.xListener = xListener;
    }

    public void setFooterListener(XFooterListener l) {
        this.footerListener = l;
    }

    public State getState() {
        return this.state;
    }

    protected float getCurrentHeight() {
        return this.currentHeight;
    }

    protected float getFinalHeight() {
        return this.finalHeight;
    }

    protected float getStretchHeight() {
        return this.stretchHeight;
    }

    public void setStretchHeight(int stretchHeight) {
        // Zero or negative values become 1, so the clamp in recaculateCurrentHeight keeps at least
        // 1 px.
        if (stretchHeight <= 0) {
            this.stretchHeight = MIN_STRETCH_HEIGHT;
        } else {
            this.stretchHeight = stretchHeight;
        }
    }

    public void setViewVisibility(boolean visibility) {
        this.viewVisibility = visibility;
    }

    public void postRequestLayout() {
        // Removing first collapses many calls in one frame into a single pending layout and
        // invalidate.
        removeCallbacks(this.requestLayout);
        post(this.requestLayout);
    }

    public void loadmoreCompleted(boolean hasMore) {
        // The footer is scrolled back down to stretchHeight only when the finger is already up;
        // during a drag the height is left to the next release.
        if (this.motionAction == MotionEvent.ACTION_UP || this.motionAction == MotionEvent.ACTION_OUTSIDE || this.motionAction == MotionEvent.ACTION_CANCEL) {
            int aboveStretch = (int) (this.currentHeight - this.stretchHeight);
            startScroll(0, (int) this.currentHeight, 0, -Math.abs(aboveStretch));
        }
        if (hasMore) {
            // With more data, a still-open footer goes to LOADED, so it closes as LOADED and then
            // becomes GET_MORE again in scrollerComputeScroll; a closed footer goes straight to
            // GET_MORE.
            if (this.currentHeight > 0.0f) {
                this.state = State.LOADED;
                onLoadmoreComplete();
            } else {
                this.state = State.GET_MORE;
                onState2Getmore(this);
            }
        } else {
            this.state = State.NO_MORE;
            onNomore();
        }
    }

    /**
     * UP, OUTSIDE and CANCEL are releases; other actions only move the height,
     * releases start a settle animation from the state.
     */
    public void recaculateCurrentHeight(int action, float deltaY) {
        this.motionAction = action;
        this.currentHeight += deltaY;
        if (this.currentHeight < this.stretchHeight) {
            this.currentHeight = this.stretchHeight;
        }
        // Any running animation is stopped, so the finger and a scroller never move the height at
        // once.
        if (!this.scroller.isFinished()) {
            this.scroller.forceFinished(true);
        }
        if (!this.stretchScroller.isFinished()) {
            this.stretchScroller.forceFinished(true);
        }
        if (this.viewVisibility) {
            boolean isReleaseAction = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_CANCEL;
            if (this.state == State.GET_MORE) {
                // Example with stretchHeight 1 and finalHeight 60: a release at 100 scrolls down
                // 39 to 61, where scrollerComputeScroll switches to LOADING and asks for more.
                if (isReleaseAction && this.stretchHeight + this.finalHeight < this.currentHeight) {
                    int aboveStretch = (int) (this.currentHeight - this.stretchHeight);
                    int overpull = aboveStretch - this.finalHeight;
                    startScroll(0, (int) this.currentHeight, 0, -Math.abs(overpull));
                } else if (isReleaseAction && this.stretchHeight <= this.currentHeight && this.currentHeight <= this.stretchHeight + this.finalHeight) {
                    this.state = State.LOADED;
                    int aboveStretch = (int) (this.currentHeight - this.stretchHeight);
                    startScroll(0, (int) this.currentHeight, 0, -Math.abs(aboveStretch));
                }
            } else if (this.state == State.LOADING) {
                if (isReleaseAction) {
                    // No absolute value here, so the footer returns to the loading height from
                    // above or below; with 1 and 60, a release at 80 scrolls down by 19 to 61.
                    int pastLoadingHeight = (int) (this.currentHeight - this.stretchHeight - this.finalHeight);
                    startScroll(0, (int) this.currentHeight, 0, -pastLoadingHeight);
                }
            } else if (this.state == State.LOADED) {
                // Pushed back to the minimum while loaded, the footer resets to GET_MORE at once,
                // without waiting for a release.
                if (this.currentHeight <= this.stretchHeight) {
                    this.currentHeight = this.stretchHeight;
                    if (this.state == State.LOADED) {
                        onState2Getmore(this);
                        this.state = State.GET_MORE;
                    }
                } else if (isReleaseAction) {
                    int aboveStretch = (int) (this.currentHeight - this.stretchHeight);
                    startScroll(0, (int) this.currentHeight, 0, -Math.abs(aboveStretch));
                }
            } else if (this.state == State.NO_MORE && isReleaseAction) {
                int aboveStretch = (int) (this.currentHeight - this.stretchHeight);
                startScroll(0, (int) this.currentHeight, 0, -Math.abs(aboveStretch));
            }
        } else {
            // Hidden footer: the whole height is animated away.
            startScroll(0, (int) this.currentHeight, 0, -this.currentHeight);
        }
        postRequestLayout();
    }

    private void startScroll(int startX, int startY, int dx, float dy) {
        if (!this.scroller.isFinished()) {
            this.scroller.forceFinished(true);
        }
        // Fixed duration whatever the distance.
        this.scroller.startScroll(startX, startY, dx, (int) dy, SIGLE_DELTA_DISTANCE_DURATION);
    }

    @Override // android.view.View
    public void computeScroll() {
        super.computeScroll();
        // Each step ends in postRequestLayout, whose invalidate brings another draw and so another
        // computeScroll until the scroller finishes.
        if (this.scroller.computeScrollOffset()) {
            scrollerComputeScroll();
        }
        if (this.stretchScroller.computeScrollOffset()) {
            stretchScrollerComputeScroll();
        }
    }

    protected void scrollerComputeScroll() {
        this.currentHeight = this.scroller.getCurrY();
        if (this.state == State.GET_MORE) {
            // The first frame at or below the loading height snaps to it exactly and fires
            // onLoadmore once, since the state then leaves GET_MORE.
            if (this.currentHeight <= this.stretchHeight + this.finalHeight) {
                this.state = State.LOADING;
                if (!this.scroller.isFinished()) {
                    this.scroller.forceFinished(true);
                }
                this.currentHeight = this.stretchHeight + this.finalHeight;
                onState2Loading();
                if (this.xListener != null) {
                    this.xListener.onLoadmore();
                }
            }
        } else if (this.state != State.LOADING && ((this.state == State.LOADED || this.state == State.NO_MORE) && this.currentHeight <= this.stretchHeight)) {
            if (!this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }
            this.currentHeight = this.stretchHeight;
            if (this.state == State.LOADED) {
                onState2Getmore(this);
                this.state = State.GET_MORE;
            }
            if (this.footerListener != null) {
                if (this.footerListener.isScrollToFirst(this)) {
                    // Animates stretchHeight from its value down to 0 through the second scroller.
                    startStretchScroll((int) this.stretchHeight, -((int) this.stretchHeight));
                } else {
                    if (!this.scroller.isFinished()) {
                        this.scroller.forceFinished(true);
                    }
                    this.footerListener.rollbackFinished(this, this.state);
                }
            }
        }
        postRequestLayout();
    }

    protected void startStretchScroll(int startY, int dy) {
        if (!this.stretchScroller.isFinished()) {
            this.stretchScroller.forceFinished(true);
        }
        this.stretchScroller.startScroll(0, startY, 0, dy, SIGLE_DELTA_DISTANCE_DURATION);
    }

    protected void stretchScrollerComputeScroll() {
        if (this.footerListener.isScrollToFirst(this)) {
            float tmpHeight = this.stretchHeight;
            this.stretchHeight = this.stretchScroller.getCurrY();
            // currentHeight falls by the same step, keeping the part above stretchHeight; for
            // example, a stretch going from 20 to 15 takes 5 off the height.
            this.currentHeight -= tmpHeight - this.stretchHeight;
        }
        postRequestLayout();
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The content size is asked for once, while visible and before finalHeight is known; later
        // passes take the width from the spec. The height is always currentHeight, so the footer's
        // size follows the drag and the animations.
        if (this.viewVisibility && this.finalHeight <= 0) {
            measureRange(maxWidth, maxHeight, this.viewRange);
            this.finalWidth = this.viewRange.x;
            this.finalHeight = this.viewRange.y;
            setMeasuredDimension(this.finalWidth, (int) this.currentHeight);
            return;
        }
        setMeasuredDimension(maxWidth, (int) this.currentHeight);
    }
}
