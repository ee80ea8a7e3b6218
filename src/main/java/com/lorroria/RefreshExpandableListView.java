/*
 * Adds pull-to-refresh to an expandable list by putting an XHeader in as a list header and feeding
 * it finger movement. onInterceptTouchEvent resets each gesture on down, and onTouchEvent decides
 * on the first move whether the gesture is vertical. Once it is, pulls while the first row shows
 * grow the header at a third of the finger distance, and pushes shrink it before the list scrolls.
 * Releases hand the header back to settle by itself, and the listener, update and auto-update
 * calls go straight to the header.
 */
package com.lorroria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class RefreshExpandableListView extends ExpandableListView implements XHeader.HeaderListener {
    public static final String TAG = RefreshExpandableListView.class.getSimpleName();
    private XHeader header;
    private boolean canRefresh = true;
    /**
     * Set on the first move of a gesture when that move is more vertical than horizontal; while
     * true, all later events are taken from the children.
     */
    private boolean isInterceptTouchEvent = false;
    private boolean isThisTouchFirstMove = false;
    /**
     * Raw screen coordinates of the last tracked event; -1 in both means no event has been
     * recorded since the last release.
     */
    private float mLastY = -1.0f;
    private float mLastX = -1.0f;
    /**
     * Vertical distance the header has absorbed while closing, added to each event's y before the
     * list sees it.
     */
    private float motionEventOffsetY = 0.0f;

    public RefreshExpandableListView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public void setXListener(XListener xListener) {
        this.header.setXListener(xListener);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // canRefresh still holds its initial true here, so the default header is always added at
        // construction.
        this.header = new DefaultXHeader(context, attrs, defStyle);
        this.header.setHeaderListener(this);
        if (this.canRefresh) {
            setHeaderDividersEnabled(false);
            addHeaderView(this.header);
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * The new header is added before the old one is removed; passing null turns refreshing off and
     * leaves the field null, which onTouchEvent then skips.
     */
    public void setXHeader(XHeader header) {
        if (header != null) {
            this.canRefresh = true;
            header.setHeaderListener(this);
            addHeaderView(header);
        } else {
            this.canRefresh = false;
        }
        if (this.header != null) {
            removeHeaderView(this.header);
        }
        this.header = header;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Every gesture starts out not intercepted, and the first move decides.
        if (action == MotionEvent.ACTION_DOWN) {
            this.isInterceptTouchEvent = false;
            this.motionEventOffsetY = 0.0f;
        }
        return this.isInterceptTouchEvent ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int firstChildPosition = getFirstVisiblePosition();
        int action = ev.getAction();
        switch (action) {
            // Releasing lets the header settle from its height and resets the tracking so the next
            // move starts over.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (this.header != null && this.header.getCurrentHeight() > 0.0f) {
                    this.header.recaculateCurrentHeight(action, 0.0f);
                }
                this.mLastX = -1.0f;
                this.mLastY = -1.0f;
                break;
            default:
                if (firstChildPosition == 0) {
                    // The first event after a release only records the position, so a delta is
                    // computed from the second event on.
                    if (this.mLastX == -1.0f && this.mLastY == -1.0f) {
                        this.isThisTouchFirstMove = false;
                        this.mLastX = ev.getRawX();
                        this.mLastY = ev.getRawY();
                        this.motionEventOffsetY = 0.0f;
                    } else {
                        float deltaX = ev.getRawX() - this.mLastX;
                        float deltaY = ev.getRawY() - this.mLastY;
                        this.mLastX = ev.getRawX();
                        this.mLastY = ev.getRawY();
                        if (!this.isThisTouchFirstMove) {
                            this.isThisTouchFirstMove = true;
                            // Example: a first move of 12 px down and 3 px sideways intercepts; 3
                            // down and 12 sideways leaves the gesture to the list and its
                            // children.
                            if (Math.abs(deltaY) > Math.abs(deltaX)) {
                                this.isInterceptTouchEvent = true;
                            }
                        } else if (!this.isInterceptTouchEvent) {
                            // The gesture was not vertical, so later moves leave the header alone
                            // and go straight to the list.
                            deltaY = 0.0f;
                        }
                        float headerCurrentHeight = this.header != null ? this.header.getCurrentHeight() : 0.0f;
                        if (deltaY > 0.0f) {
                            if (firstChildPosition == 0 && this.canRefresh && this.header != null) {
                                // Pull resistance: a 30 px finger move opens the header by 10 px.
                                this.header.recaculateCurrentHeight(action, deltaY / XContant.OFFSET_RADIO);
                                break;
                            } else {
                                break;
                            }
                        } else if (deltaY < 0.0f && firstChildPosition == 0) {
                            if (headerCurrentHeight > 0.0f) {
                                // Pushing up closes the header by the full distance and consumes
                                // the event, so the list does not also scroll.
                                this.header.recaculateCurrentHeight(action, deltaY);
                                this.motionEventOffsetY -= deltaY;
                                return true;
                            }
                            // Once the header is closed, later events are shifted by the distance
                            // the header consumed, so the list's own scrolling continues from
                            // where it last saw the finger.
                            break;
                        }
                    }
                }
                break;
        }
        // Example: if the header took 40 px while closing, an event at y 100 reaches the list as y
        // 140.
        ev.setLocation(ev.getX(), ev.getY() + this.motionEventOffsetY);
        performClick();
        return super.onTouchEvent(ev);
    }

    @Override
    public void rollbackFinished(XHeader header, XHeader.State state) {
    }

    public void updateComplete() {
        if (this.header != null) {
            this.header.updateComplete();
        }
    }

    public void autoUpdate() {
        // Jumps to the first row, where the header sits, before starting the header's own update.
        setSelection(0);
        if (this.header != null) {
            this.header.autoUpdate();
        }
    }

    public void autoUpdate(int delay) {
        scrollTo(0, 0);
        if (this.header != null) {
            this.header.autoUpdate(delay);
        }
    }
}
