/*
 * ListView that hosts an XHeader at the top and an XFooter at the bottom and turns vertical drags
 * at the list's edges into height changes of those views. onTouchEvent tracks raw finger positions
 * and decides on the first move whether the gesture is vertical. It then routes downward drags at
 * the top to the header, upward drags at the top to collapsing the header first, and upward drags
 * with the footer showing to the footer. On lift, each stretched view gets the action so it can
 * settle. When all rows fit on screen, the footer's stretch height is sized to fill the space
 * under the last row, and it is recomputed after header or footer rollbacks.
 */
package com.lorroria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 使用XListView，可以在ListView的顶部添加实现XHeader的顶部View，</br>
 * 实现下拉然后回调XListener.onUpdate(),也可以在底部添加实现XFooter的底部View</br>
 * 实现上拉到尽头然后回调XListener.onLoadmore()
 */
public class XListView extends ListView implements XHeader.HeaderListener, XFooter.XFooterListener {
	public static final String TAG = XListView.class.getSimpleName();

	/**
	 * Set to null by setXHeader(null), so header uses are guarded.
	 */
	private XHeader header;
	private XFooter footer;
	/**
	 * Read only in setAdapter, to decide whether the footer is added.
	 */
	private boolean canLoadmore = true;
	private boolean canRefresh = true;
	/**
	 * Set on the first move of a vertical gesture so onInterceptTouchEvent takes the rest of it
	 * from the children; reset on ACTION_DOWN.
	 */
	private boolean isInterceptTouchEvent = false;
	private boolean isThisTouchFirstMove = false;
	/**
	 * -1 in both means no previous point in this gesture; reset on lift.
	 */
	private float mLastY = -1;
	private float mLastX = -1;
	/**
	 * Total upward distance used to collapse the header in this gesture, added to each event's Y
	 * before the ListView sees it.
	 */
	private float motionEventOffsetY = 0;

	public XListView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	public void setXListener(XListener listener) {
		header.setXListener(listener);
		footer.setXListener(listener);
	}

	public void setCanLoadmore(boolean canLoadmore) {
		this.canLoadmore = canLoadmore;
		footer.setViewVisibility(canLoadmore); // 是否可以加载更多数据
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/**
	 * The new header is added before the old one is removed; null disables refreshing and leaves
	 * no header.
	 */
	public void setXHeader(XHeader header) {
		if (header != null) {
			canRefresh = true;
			header.setHeaderListener(this);
			addHeaderView(header);
		} else {
			canRefresh = false;
		}
		if (this.header != null) {
			removeHeaderView(this.header);
		}
		this.header = header;
	}

	/**
	 * A footer already in the list is swapped for the new one.
	 */
	public void setXFooter(XFooter footer) {
		// The new footer is added only when an old one was actually removed from the list;
		// otherwise setAdapter adds it later.
		if (this.footer != null && removeFooterView(this.footer) && footer != null) {
			addFooterView(footer);
		}
		this.footer = footer;
		if (this.footer != null) {
			this.footer.setFooterListener(this);
		}
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		header = new DefaultXHeader(context, attrs, defStyle);
		header.setHeaderListener(this);// 头部监听（回弹用）
		// canRefresh still holds its initial true here, so the default header is always added.
		if (canRefresh) { // 是否可以刷新
			setHeaderDividersEnabled(false);
			addHeaderView(header); // 添加头部
		}
		footer = new DefaultXFooter(context, attrs, defStyle);// 底部
		footer.setFooterListener(this);// 底部监听
	}

	@Override
	public final void setAdapter(ListAdapter adapter) {
		if (canLoadmore) { // 是否加载更多
			// The parent check keeps a second setAdapter call from adding the footer twice.
			if (footer.getParent() == null) { // 底部尚未添加
				// 防止多次添加
				addFooterView(footer);
				setFooterDividersEnabled(false);
			}
		}
		super.setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		if (MotionEvent.ACTION_DOWN == action) { // 按下
			isInterceptTouchEvent = false; // 重置拦截标记
			motionEventOffsetY = 0;
		}
		return isInterceptTouchEvent ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		int action = ev.getAction();
		int firstChildPosition = getFirstVisiblePosition();
		int lastChildPosition = getLastVisiblePosition();
		// Last visible child, compared against footer to detect that the list is scrolled to its
		// end.
		View lastView = getChildAt(lastChildPosition - firstChildPosition);
		float deltaX = 0;
		switch (action) { // 点击类型
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// A zero delta with the lift action lets each state machine choose where to animate.
			if (header != null && header.getCurrentHeight() > 0) {
				header.recaculateCurrentHeight(action, 0);
			}
			if (footer.getCurrentHeight() > 0) {
				footer.recaculateCurrentHeight(action, 0);
			}
			mLastX = -1;
			mLastY = -1;
			break;
		default:
			// A fresh touch on a list showing everything from the first row to the footer refits
			// the footer's stretch first.
			if (action == MotionEvent.ACTION_DOWN && firstChildPosition == 0 && lastView == footer) {
				reCaculateFooterStretchHeight();
			}
			if (firstChildPosition == 0 || lastView == footer) { // 首页或者为底部
				// The first event of a gesture only records the position; nothing is stretched
				// yet.
				if (mLastX == -1 && mLastY == -1) {
					isThisTouchFirstMove = false; // 重置首次移动标记
					mLastX = ev.getRawX(); // 记录X坐标
					mLastY = ev.getRawY(); // 记录Y坐标
					motionEventOffsetY = 0;
					break;
				}
				deltaX = ev.getRawX() - mLastX; // 与上次触摸点的X轴偏移量
				float deltaY = ev.getRawY() - mLastY;// 与上次触摸点的Y轴偏移量
				mLastX = ev.getRawX();
				mLastY = ev.getRawY();
				if (!isThisTouchFirstMove) { // 是否第一次移动
					isThisTouchFirstMove = true;
					// Direction is fixed once per gesture. For example, a first move of dx 3, dy
					// 10 intercepts; a mostly horizontal start zeroes later vertical deltas, so
					// header and footer stay still.
					if (Math.abs(deltaY) > Math.abs(deltaX)) { // 如果Y轴偏移量大于X轴偏移量则拦截事件
						isInterceptTouchEvent = true;
					}
				} else if (!isInterceptTouchEvent) { // 未拦截时忽略纵向偏移
					deltaY = 0;
				}
				float headerCurrentHeight = header != null ? header.getCurrentHeight() : 0; // 头部高度
				if (deltaY > 0) { // Y轴偏移量大于0（下拉）
					if (firstChildPosition == 0 && canRefresh && header != null) { // 首位且可以刷新
						// The pull is divided by XContant.OFFSET_RADIO, so the header grows more
						// slowly than the finger moves.
						header.recaculateCurrentHeight(action, deltaY / XContant.OFFSET_RADIO);
					}
				} else if (deltaY < 0) { // Y轴偏移量小于0（上滑）
					if (firstChildPosition == 0) { // 为首位
						if (headerCurrentHeight > 0) { // 头部已拉开时先收起头部
							header.recaculateCurrentHeight(action, deltaY);
							// Later events are shifted by the distance the header consumed, so
							// the list's own scrolling continues from where it last saw the finger.
							motionEventOffsetY -= deltaY;
							// Returning early skips super.onTouchEvent, so the rows do not scroll
							// while the header shrinks.
							return result;
						}
					}
					if (lastView == footer) { // 为底部
						// The footer grows by the upward distance, made positive and scaled like
						// the header pull.
						deltaY = Math.abs(deltaY); // 取正数
						footer.recaculateCurrentHeight(action, deltaY / XContant.OFFSET_RADIO);
					}
				}
			}
			break;
		}
		
		// Example: the finger moves up from 230 to 200 while the header absorbs it (offset 30);
		// the next event at 190 reaches the ListView as 220.
		ev.setLocation(ev.getX(), ev.getY() + motionEventOffsetY);
		performClick();
		result = super.onTouchEvent(ev);
		return result;
	}

	/**
	 * 更新完成
	 */
	public void updateComplete() {
		if (header != null) {
			header.updateComplete();
		}
		if (footer != null) {
			footer.loadmoreCompleted(true);
		}
	}

	/**
	 * 加载更多完成
	 * 
	 * @param enable
	 *            是否可以加载更多
	 */
	public void loadMoreComplete(boolean enable) {
		if (footer != null)
			footer.loadmoreCompleted(enable);
	}

	/**
	 * 自动刷新
	 */
	public void autoUpdate() {
		// Jumping to the first row puts the header on screen before it grows.
		setSelection(0);
		if (header != null) {
			header.autoUpdate();
		}
	}
	
	/**
	 * 自动刷新
	 * @param delay 延时刷新
	 */
	public void autoUpdate(int delay){
		// Resets the view's scroll offset instead of selecting the first row as the other overload
		// does.
		scrollTo(0,0);
		if(header!=null){
			header.autoUpdate(delay);
		}
	}

	@Override
	public boolean isScrollToFirst(XFooter xfooter) {
		// The footer's question is answered by whether the list has left its top.
		return isScrollDown();
	}

	@Override
	public void rollbackFinished(XFooter xfooter, XFooter.State state) {
		// A footer rollback changes the bottom of the visible content, so the filler height is
		// refitted.
		reCaculateFooterStretchHeight();
	}

	@Override
	public void rollbackFinished(XHeader xheader, com.lorroria.XHeader.State state) {
		reCaculateFooterStretchHeight();
	}

	protected boolean isScrollDown() {
		final int scrollY = computeVerticalScrollOffset(); // 纵轴滚动偏移
		final int compareDis = getListPaddingTop() + scrollY; // 与顶部距离
		int firstPosition = getFirstVisiblePosition(); // 首位置
		// getChildAt(0) needs at least one attached child. True when rows are hidden above or the
		// first child sits below the top padding plus the scroll offset.
		return firstPosition > 0 || getChildAt(0).getTop() > compareDis; // 返回首个子控件与顶部距离比较
	}

	protected boolean isScrollToLast() {
		final int scrollY = computeVerticalScrollOffset(); // 垂直滚动距离
		final int compareDis = getListPaddingBottom(); // 底部填充高度
		final int firstPosition = getFirstVisiblePosition(); // 第一个Position
		final int rawItemCount = getCount(); // 数据量
		final int childCount = getChildCount(); // 子View数量
		final int compareBottom = getChildAt(childCount - 1).getBottom(); // 最后一个控件的底部
		final int lastPosition = firstPosition + childCount - 1; // 最后一个Position
		final int compareTop = getHeight() + scrollY - compareDis;// 与底部距离
		// True when rows remain after the last child or the last child ends above the visible
		// bottom, which is the height plus the scroll offset minus the bottom padding.
		return lastPosition < rawItemCount - 1 || compareBottom < compareTop;// 比较位置，与底部距离
	}

	private void reCaculateFooterStretchHeight() {
		int count = getChildCount();
		// Runs only when the attached children cover nearly all items, with two spare for header
		// and footer.
		if (count + 2 >= getCount()) {
			View lastView = null;
			// Starting at index count, one past the end, just yields null, so the loop walks back
			// to the last child that is not the footer.
			for (int i = count; i >= 0; i -= 1) {
				View child = getChildAt(i);
				if (child != null && child != footer) {
					lastView = child;
					break;
				}
			}

			if (lastView != null) {
				// For example, a list 800 tall with its last row ending at 500 gives a 300-pixel
				// stretch, and the footer is relaid out only when this value changes.
				int tmpFooterHeight = getHeight() - lastView.getBottom();
				if (footer.getStretchHeight() != tmpFooterHeight) {
					footer.setStretchHeight(tmpFooterHeight);
					footer.postRequestLayout();
				}
			}
		}
	}

}
