/*
 * Abstract pull-to-refresh header view whose measured height is currentHeight, which the owning
 * list changes through recaculateCurrentHeight as the finger moves. A three-state machine decides,
 * when the finger lifts, whether to animate back to zero or to finalHeight. computeScroll, fed by
 * one Scroller, moves RELEASE_UPDATE to UPDATING and fires XListener.onUpdate once that animation
 * reaches finalHeight. updateComplete collapses the header, and autoUpdate grows it in steps
 * without a finger. Each height change posts requestLayout so onMeasure picks up the new height,
 * while subclasses supply finalHeight through measureRange.
 */
package com.lorroria;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可下拉刷新的头部View，需要继承XHeader。</br> 1.根据需要重写measureRange()方法进行自定义尺寸</br>
 * 2.可继承onState2DropdownUpdate()、onState2ReleaseUpdate()、
 * onState2Updating()方法进行自定义状态改变后的动画效果
 */
public abstract class XHeader extends ViewGroup {
	public static final String TAG = XHeader.class.getSimpleName();

	/**
	 * Duration in milliseconds of every settle or collapse animation, whatever the distance.
	 */
	private static final int SIGLE_DELTA_DISTANCE_DURATION = 500;

	protected int finalWidth = 0;

	/**
	 * Filled once by onMeasure from measureRange; it is both the pull distance that arms a refresh
	 * and the height held while UPDATING.
	 */
	protected int finalHeight = 0;

	/**
	 * Visible height in pixels; onMeasure reports it as the measured height after the first pass.
	 */
	protected float currentHeight = 0f;

	protected XListener xListener;

	protected HeaderListener rollbackCallback;

	public static interface HeaderListener {
		void rollbackFinished(XHeader xHeader, State state);
	}

	protected boolean viewVisible = true;

	/**
	 * Last action given to recaculateCurrentHeight, or ACTION_CANCEL from auto refresh;
	 * updateComplete animates only for UP, CANCEL or OUTSIDE.
	 */
	protected int motionAction = 0;

	public static enum State {
		DROPDOWN_UPDATE, RELEASE_UPDATE, UPDATING
	}

	protected State state = State.DROPDOWN_UPDATE;

	protected Point viewRange = new Point();

	public XHeader(Context context) {
		super(context);
		init(context, null, 0);
	}

	public XHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		scroller = new Scroller(context);
	}

	/**
	 * 供子类计算输出高度
	 */
	protected abstract void measureRange(int maxWidth, int maxHeight, Point size);

	/**
	 * 设置XHeader对应事件侦听器
	 * 
	 * @param listener
	 */
	public void setXListener(XListener listener) {
		this.xListener = listener;
	}

	public void setHeaderListener(HeaderListener l) {
		rollbackCallback = l;
	}

	/**
	 * @return 获得当前高度
	 */
	public float getCurrentHeight() {
		return currentHeight;
	}

	/**
	 * @return 获得最终拉伸高度
	 */
	public float getFinalHeight() {
		return finalHeight;
	}

	/**
	 * 切换状态为UPDATING
	 * 
	 * @param hViewGroup
	 */
	protected abstract void onState2Updating(XHeader hViewGroup);

	/**
	 * 切换状态为RELEASE_UPDATE
	 * 
	 * @param hViewGroup
	 */
	protected abstract void onState2ReleaseUpdate(XHeader hViewGroup);

	/**
	 * 切换状态为DROPDOWN_UPDATE
	 * 
	 * @param hViewGroup
	 */
	protected abstract void onState2DropdownUpdate(XHeader hViewGroup);

	/**
	 * 更新状态完成，界面回弹收起回调
	 */
	protected abstract void onUpdateComplete();

	private Scroller scroller;

	/**
	 * Cancels any running animation so only one scroll drives currentHeight. For example, from 150
	 * with finalHeight 100, dy is -50 and Y goes from 150 to 100 over 500 ms.
	 */
	private void startScroll(int startX, int startY, int dx, float dy) {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		scroller.startScroll(startX, startY, dx, (int) dy, SIGLE_DELTA_DISTANCE_DURATION);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			currentHeight = scroller.getCurrY();
			if (this.state == State.DROPDOWN_UPDATE) {
				// Collapse done: stop exactly at zero and notify the list so it can resize the
				// footer.
				if (currentHeight <= 0) {
					if (!scroller.isFinished()) {
						scroller.forceFinished(true);
					}
					currentHeight = 0;
					if (rollbackCallback != null) {
						rollbackCallback.rollbackFinished(this, State.DROPDOWN_UPDATE);
					}
				}
			} else if (this.state == State.RELEASE_UPDATE) {
				// The settle toward finalHeight has arrived, so the refresh starts here and the
				// listener is called once.
				if (currentHeight <= finalHeight) {
					if (!scroller.isFinished()) {
						scroller.forceFinished(true);
					}
					state = State.UPDATING;
					this.onState2Updating(this);
					currentHeight = finalHeight;
					if (xListener != null)
						xListener.onUpdate();
				}
			} else if (state == State.UPDATING) {
				// Only the hook runs; the state is left as UPDATING.
				if (currentHeight <= 0) {
					this.onState2DropdownUpdate(this);
				}
			}

			// Removing first keeps at most one pending layout request however many frames run.
			removeCallbacks(requestLayout);
			post(requestLayout);
		}
	}

	/**
	 * While the finger is down only the state resets. State is set after the scroll starts, so
	 * computeScroll takes the DROPDOWN_UPDATE branch and reports rollbackFinished at zero; from
	 * 100 the scroll runs from 100 to 0.
	 */
	public void updateComplete() {
		if (motionAction == MotionEvent.ACTION_UP
				|| motionAction == MotionEvent.ACTION_CANCEL || motionAction == MotionEvent.ACTION_OUTSIDE) {
			onUpdateComplete();
			float deltaHeight = currentHeight;
			startScroll(0, (int) currentHeight, 0, -((int) deltaHeight));
		}
		state = State.DROPDOWN_UPDATE;
	}

	Runnable requestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
			invalidate();
		}
	};

	/**
	 * The action tells whether the finger lifted, and any running animation is stopped so the
	 * finger wins. On lift the state picks the target: zero below the threshold, finalHeight once
	 * armed or refreshing.
	 */
	public void recaculateCurrentHeight(int action, float deltaY) {
		motionAction = action;
		currentHeight += deltaY;
		if (currentHeight < 0) {
			currentHeight = 0;
		}
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		boolean isCancelAction = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_CANCEL);

		if (state == State.DROPDOWN_UPDATE) {
			// Reaching finalHeight arms the release even on an UP event, and that same event
			// then scrolls the header back to finalHeight.
			if (currentHeight >= finalHeight) {
				this.state = State.RELEASE_UPDATE;
				this.onState2ReleaseUpdate(this);
				if (isCancelAction) {
					float delta = (finalHeight - currentHeight);
					startScroll(0, (int) currentHeight, 0, delta);
				}
			} else if (isCancelAction) {
				if (getVisibility() == View.VISIBLE) {
					float delta = (0 - currentHeight);
					startScroll(0, (int) currentHeight, 0, delta);
				} else {
					currentHeight = 0;
				}
			}
		} else if (state == State.RELEASE_UPDATE) {
			// Pulling back under finalHeight with the finger down disarms the refresh; on lift it
			// scrolls to finalHeight, where computeScroll starts UPDATING.
			if (!isCancelAction && currentHeight < finalHeight) {
				state = State.DROPDOWN_UPDATE;
				this.onState2DropdownUpdate(this);
			}
			if (isCancelAction) {
				float delta = (finalHeight - currentHeight);
				startScroll(0, (int) currentHeight, 0, delta);
			}
		} else if (state == State.UPDATING) {
			// While refreshing, only an overshoot past finalHeight is pulled back.
			if (isCancelAction && currentHeight > finalHeight) {
				float delta = (finalHeight - currentHeight);
				startScroll(0, (int) currentHeight, 0, delta);
			}
		}
		removeCallbacks(requestLayout);
		post(requestLayout);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
		// With no range yet, the subclass is asked and zero height reported, so the header starts
		// collapsed; later passes use the full width and currentHeight.
		if (viewVisible && finalHeight <= 0) {
			measureRange(maxWidth, maxHeight, viewRange);
			finalWidth = viewRange.x;
			finalHeight = viewRange.y;
			setMeasuredDimension(finalWidth, 0);
		} else {
			setMeasuredDimension(maxWidth, (int) currentHeight);
		}
	}

	private boolean autoRefreshRunnableFirstRun = false;
	
	/**
	 * Grows the header by finalHeight/10 (integer division) every 10 ms; from zero with
	 * finalHeight 100 the tenth run reaches 100 and starts UPDATING.
	 */
	protected Runnable autoRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			if(autoRefreshRunnableFirstRun){//首次
				autoRefreshRunnableFirstRun = false;
				// Marks the finger as lifted so a later updateComplete animates the collapse.
				motionAction = MotionEvent.ACTION_CANCEL;
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);
				}
				state = State.DROPDOWN_UPDATE;
				onState2DropdownUpdate(XHeader.this);
			}
			currentHeight += (float) (finalHeight / 10);
			if (currentHeight < finalHeight) {
				if (state == State.DROPDOWN_UPDATE) {
					postDelayed(autoRefreshRunnable, 10);
				} else {
					// A touch has moved the state on meanwhile, so the height is settled as if the
					// finger lifted.
					recaculateCurrentHeight(MotionEvent.ACTION_UP, 0);
				}
			} else {
				state = State.UPDATING;
				XHeader.this.onState2Updating(XHeader.this);
				if (xListener != null)
					xListener.onUpdate();
			}
			removeCallbacks(requestLayout);
			post(requestLayout);
			
		}
	};

	/**
	 * Removing first means repeated calls restart the 750 ms wait instead of queuing two runs.
	 */
	public void autoUpdate() {
		this.autoRefreshRunnableFirstRun = true;
		removeCallbacks(autoRefreshRunnable);
		postDelayed(autoRefreshRunnable, 250 * 3);
	}
	
	public void autoUpdate(int delay) {
		this.autoRefreshRunnableFirstRun = true;
		removeCallbacks(autoRefreshRunnable);
		postDelayed(autoRefreshRunnable, delay);
	}

}
