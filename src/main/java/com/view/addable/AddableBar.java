/*
 * Lays out a grid of AddableItem children followed by an add button, and runs a delete mode across
 * them. Child 0 is the add button added in init; items are appended after it, and onMeasure and
 * onLayout start their item loops at index 1 and put the add button in the slot after the last
 * item. A long press on an item enters delete mode, which shows each deletable item's close icon;
 * a tap on an item, the bar or the add button then leaves it. Outside delete mode, item taps go to
 * the callback and the add button asks the callback for a new item.
 */
package com.view.addable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorroria.R;

/**
 * 类 名:AddableBar
 */
public class AddableBar extends ViewGroup {
	public final static String TAG = AddableBar.class.getSimpleName();

	/**
	 * Value of maxColumn meaning onMeasure derives the column count from the available width and
	 * the cell width.
	 */
	public final static int auto=-1;

	/**
	 * Stretch mode that keeps the cell size and spreads the leftover row width into the horizontal
	 * spacing.
	 */
	public final static int STRETCH_SPACE=-1;

	/**
	 * Stretch mode that keeps the column count and makes each cell square, so the cells plus their
	 * spacing fill the row.
	 */
	public final static int STRETCH_CHILD_VIEW=-2;

	/**
	 * callback ,can be null
	 */
	protected AddableBarCallBack callback;

	/**
	 * the view used to add a new child, laid out after all other children, can't be null, default is a TextView
	 */
	private View addView;
	/**
	 * max child views in one row,if is -1,auto fill the available width
	 */
	private int maxColumn =4;
	/**
	 * The horizontal spacing between the items
	 */
	private int columnHorizontalSpace = 10;
	/**
	 * The vertical spacing between the items
	 */
	private int columnVerticalSpace = 10;

	/**
	 * the view border
	 */
	private int columnBorder=0;
	/**
	 * the view use rounded corners border
	 */
	private int columnBorderRoundCorner =0;
	private int childRoundCorner =0;
	/**
	 * all child view default size
	 */
	private Point childRange =new Point(0, 0);
	/**
	 *the child view's width is equal to the height
	 */
	private boolean childIsSquare = false;

	/**
	 * Result of the last full measure pass: x is the column count and y the row count, which
	 * includes the add button's slot; onLayout reads x to know where to wrap.
	 */
	private Point measureRowColumn=new Point(0,0);

	/**
	 * whether show delete btn on child view
	 */
	private boolean showDeleteBtn = false;
	private int stretchType=STRETCH_SPACE;

	/**
	 * Width, height and child count of the last full measure pass; onMeasure redoes the grid only
	 * when one of them differs, and setMaxColumn zeroes the count to force that.
	 */
	private int lastMeasureChildCount =0;
	private int lastMeasureWidth=0;
	private int lastMeasureHeight=0;

	/**
	 * Click handler of the add button. In delete mode the tap only leaves delete mode. Otherwise
	 * the new item comes from the callback, or is a default item when no callback is set, and a
	 * null item from the callback adds nothing.
	 */
	private OnClickListener addClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(showDeleteBtn) {
				dismissDeleteClickListener.onClick(v);
			}else {
			AddableItem item = null;
			if (callback != null) {
				item = callback.addclick(AddableBar.this);
			} else {
				item = genDefaultItem(null, null);
			}
			addNewAddableItem(item);
			}
		}
	};

	/**
	 * Entering delete mode skips index 0, the add button, and leaves the close icon hidden on
	 * items whose deleteAable() is false. Returning true consumes the press, so no click follows
	 * it.
	 */
	private OnLongClickListener deleteLongClickListener=new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int count=getChildCount();
			for (int i=1;i<count;i++){
				View childView =getChildAt(i);
				if (childView!=null&&childView instanceof AddableItem){
					AddableItem addableItem=(AddableItem) childView;
					if (addableItem.deleteAable()){
						addableItem.showDelete(View.VISIBLE);
					}
				}
			}
			showDeleteBtn =true;
			return true;
		}
	};
	/**
	 * Shared by the bar and every item. While delete mode is on, any tap hides all close icons and
	 * leaves the mode without reporting a click. Otherwise a tap on an item goes to
	 * callback.itemClick, and a tap on the bar, not being an AddableItem, does nothing more.
	 */
	private OnClickListener dismissDeleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (showDeleteBtn) {
				int count = getChildCount();
				for (int i = 1; i < count; i++) {
					View childView = getChildAt(i);
					if (childView != null && childView instanceof AddableItem) {
						AddableItem addableItem = (AddableItem) childView;
						addableItem.showDelete(View.INVISIBLE);
					}
				}
				showDeleteBtn = false;
			}else {
				if (v instanceof AddableItem){
					if (callback!=null){
						callback.itemClick((AddableItem) v);
					}
				}
			}
		}
	};
	public AddableBar(Context context) {
		super(context);
		init(context, null, 0);
	}

	public AddableBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public AddableBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Gives the item its own OnDeleteClickListener bound to this bar, plus the shared click and
	 * long-click handlers, before appending it after all existing children; a null item is
	 * ignored.
	 */
	@SuppressWarnings("unused")
	public void addNewAddableItem(AddableItem item){
		if (item!=null){
			OnDeleteClickListener deleteClickListener=new OnDeleteClickListener(this,item);
			item.setDeleteListener(deleteClickListener);
			item.setOnClickListener(dismissDeleteClickListener);
			item.setOnLongClickListener(deleteLongClickListener);
			addView(item);
		}
	}

	/**
	 * Calls are dropped, so outside code cannot attach a long-click listener to the bar.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		/*Nothing */
	}

	/**
	 * A non-null callback clears every child, including existing items, and re-adds only the
	 * callback's add button, or the previous one when addButton returns null. A null callback
	 * clears everything and reruns init, which restores the default add button. The field is
	 * assigned last, so during addButton it still holds the old callback.
	 */
	public void setCallBack(AddableBarCallBack callback){
		if (callback!=null){
			this.removeAllViews();
			View oldAddView=this.addView;
			addView =callback.addButton(this);
			if (addView ==null){
				addView=oldAddView;
			}
			addView.setOnClickListener(addClickListener);
			addView(addView);
		}else {
			removeAllViews();
			init(getContext(), null,0);
		}
		this.callback =callback;
	}
	/**
	 * The add button is added first so it sits at index 0, as measuring and layout expect, and
	 * taps on the bar itself are set to leave delete mode. In the layout editor, five sample items
	 * are added so the grid shows in preview.
	 */
	void init(Context context, AttributeSet attrs, int defStyle){
		Resources res=getResources();
		addView =genAddView(res);
		addView(addView);
		setOnClickListener(dismissDeleteClickListener);
		if (isInEditMode()){
			for (int i=0;i<5;i++){
				Drawable tem= res.getDrawable(R.drawable.ic_acc_unknow);
				AddableItem view= genDefaultItem(tem,"三纹");
				view.setOnLongClickListener(deleteLongClickListener);
				view.setOnClickListener(dismissDeleteClickListener);
				addView(view);
			}
		}
	}

	/**
	 * you can override this method and return a new addbutton view
	 * @param res
	 * @return
	 */
	protected View genAddView(Resources res) {
		TextView addView =new TextView(getContext());
		addView.setOnClickListener(addClickListener);
		addView.setText("添加");
		addView.setGravity(Gravity.CENTER);
		Drawable tem= res.getDrawable(R.drawable.ic_acc_add);
		if (tem!=null){
			// setCompoundDrawables draws a drawable at its own bounds, so they are set to the
			// intrinsic size; the icon sits above the text.
			tem.setBounds(0, 0, tem.getIntrinsicWidth(), tem.getIntrinsicHeight());
			addView.setCompoundDrawables(null, tem, null, null);
		}
		return addView;
	}

	/**
	 * generate the default child item
	 */
	@SuppressWarnings("unused")
	public AddableItem genDefaultItem(Drawable tem,CharSequence text){
		// Builds an AddableBarItem with the given text centred and the ic_acc_add drawable above
		// it.
		AddableItem addableItem=new AddableBarItem(getContext());
		addableItem.setText(text);
		addableItem.setGravity(Gravity.CENTER);
		addableItem.setDrawable(0,R.drawable.ic_acc_add);
		return addableItem;
	}

	public View getAddView(){
		return addView;
	}
	public void setMaxColumn(int maxColumn){
		// Zeroing the cached child count makes the next onMeasure redo the grid even when the size
		// and the child count are unchanged.
		lastMeasureChildCount=0;
		this.maxColumn=maxColumn;
	}

	public int getMaxColumn(){
		return maxColumn;
	}
	public void setStretchType(int stretchType){
		this.stretchType=stretchType;
	}
	public int getStretchType(){
		return stretchType;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets a default size first; the grid is recomputed only when that size or
		// the child count differs from the cached values, otherwise the default size stands.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mWidth =getMeasuredWidth();
		int mHeight =getMeasuredHeight();
		int childSize=getChildCount();
		if(mWidth!=lastMeasureWidth||mHeight!=lastMeasureHeight||lastMeasureChildCount!=childSize){
		int mWSpecmode = MeasureSpec.getMode(widthMeasureSpec);
		int mHSpecmode = MeasureSpec.getMode(heightMeasureSpec);
		int mWSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int mHSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int pLeft=getPaddingLeft();
		int pRight =getPaddingRight();
		int mWSpec = MeasureSpec.makeMeasureSpec(mWSpecSize, MeasureSpec.UNSPECIFIED);
		int mHSpec=MeasureSpec.makeMeasureSpec(mHSpecSize, MeasureSpec.UNSPECIFIED);
		// The add button is measured without limits, and its natural size becomes the default cell
		// size; the item loop below skips it, so it keeps that size.
		addView.measure(mWSpec, mHSpec);
		int mChildWidth= addView.getMeasuredWidth();
		int mChildHeight= addView.getMeasuredHeight();
		// A preset cell size applies only in STRETCH_SPACE mode; it then replaces the add button's
		// size, and the column count becomes however many cells fit.
		final  boolean isSetChildRange=(childRange.x!=0&&childRange.y!=0&&stretchType==STRETCH_SPACE);
		float noPaddingViewWidth=(float)(mWSpecSize-pLeft-pRight);
		// Working copy of the column count: a fixed maxColumn is used as is, unless a preset cell
		// size or auto mode recomputes it below.
		int maxColumnCopy=maxColumn;
		if(isSetChildRange){
			mChildWidth=childRange.x;
			mChildHeight=childRange.y;
			// For a 300 px row, 60 px cells and 10 px spacing: (300+10)/(60+10) = 4 columns,
			// because n cells need only n-1 gaps. In STRETCH_SPACE the spacing then becomes
			// (300-240)/4 = 15.
			maxColumnCopy=(int)((noPaddingViewWidth+columnHorizontalSpace)/(mChildWidth+columnHorizontalSpace));
			}else {
			if (maxColumn==auto){
				if (noPaddingViewWidth>mChildWidth){
					// Same fit rule as above, using the add button's width as the cell width.
					maxColumnCopy=(int)((noPaddingViewWidth+columnHorizontalSpace)/(mChildWidth+columnHorizontalSpace));
				}else {
					// A row narrower than one cell gets a single column, with the cell shrunk to
					// the row width.
					maxColumnCopy=1;
					mChildWidth=(int)noPaddingViewWidth;
				}

			}
		}
		if(stretchType==STRETCH_CHILD_VIEW){
			// With 4 columns, a 300 px row and 10 px spacing, each cell is (300-30)/4 = 67 px
			// square.
			mChildWidth=(int)((noPaddingViewWidth-columnHorizontalSpace*(maxColumnCopy-1))/maxColumnCopy);
			mChildHeight=mChildWidth;
			childRange.x=mChildWidth;
			childRange.y=mChildHeight;
		}else {
			// Otherwise the horizontal spacing is overwritten with the leftover width divided by
			// the column count, so the previous spacing value is lost for later passes. Cells wider
			// than the row leave no spacing rather than a negative one that overlaps them.
			columnHorizontalSpace=Math.max(0,(int)((noPaddingViewWidth-mChildWidth*maxColumnCopy)/maxColumnCopy));
		}
		// Every item is measured to exactly one cell.
		int exactlyWSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
		int exactlyHSpec=MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
		//in the onlayout,the 0 child means the last view ( add view).
		View childView=null;
		for (int i=1;i<childSize;i++){
			childView=getChildAt(i);
			childView.measure(exactlyWSpec, exactlyHSpec);
		}
		// The row count is the ceiling of the child count, add button included, over the columns:
		// 4 items plus the add button in 4 columns gives 2 rows.
		int row=(childSize%maxColumnCopy==0)?(childSize/maxColumnCopy):(childSize/maxColumnCopy+1);
		measureRowColumn.x=maxColumnCopy;
		measureRowColumn.y=row;
		// WRAP_CONTENT, or no layout params at all, sizes the bar to the grid: cells times columns
		// plus the gaps between them for the width, which adds no padding, and rows likewise plus
		// top and bottom padding for the height; any other setting takes the spec size.
		ViewGroup.LayoutParams lp=getLayoutParams();
		if(lp!=null){
			if(lp.width== ViewGroup.LayoutParams.WRAP_CONTENT){
				mWidth=(mChildWidth+columnHorizontalSpace)*maxColumnCopy-columnHorizontalSpace;
			}else {
				mWidth=mWSpecSize;
			}
		}else {
			mWidth=(mChildWidth+columnHorizontalSpace)*maxColumnCopy-columnHorizontalSpace;
		}
		if(lp!=null){
			if(lp.height== ViewGroup.LayoutParams.WRAP_CONTENT){
				mHeight=(mChildHeight+columnVerticalSpace)*row-columnVerticalSpace+getPaddingTop()+getPaddingBottom();
			}else {
				mHeight=mHSpecSize;
			}
		}else {
			mHeight=(mChildHeight+columnVerticalSpace)*row-columnVerticalSpace+getPaddingTop()+getPaddingBottom();
		}
			setMeasuredDimension(mWidth, mHeight);
			// Cell size is stored for onLayout, together with the cache values that let later
			// passes skip this work.
			childRange.x=mChildWidth;
			childRange.y=mChildHeight;
			lastMeasureWidth=mWidth;
			lastMeasureHeight=mHeight;
			lastMeasureChildCount=childSize;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places items from index 1 row by row, from the padded top-left corner, using the cell
		// size and spacing of the last measure pass. It wraps after every measureRowColumn.x
		// items, and the add button takes the slot after the last item. With 4 columns, items 1 to
		// 4 fill the first row, i=4 triggers the wrap, and the add button lands at the start of
		// the second row.
		int left=getPaddingLeft();
		int top=getPaddingTop();
		int viewSize=getChildCount();
		int maxColumn=this.measureRowColumn.x;
		int mChildWidth=childRange.x;
		int mChildHeight=childRange.y;
		int mColumnHorizontalSpace=this.columnHorizontalSpace;
		int mColumnVerticalSpace=this.columnVerticalSpace;
		int nextL=left;int nextT=top;int nextR=left+mChildWidth;int nextB=top+mChildHeight;
		View childView;
		for (int i=1;i<viewSize;i++){
			childView=getChildAt(i);
			childView.layout(nextL, nextT, nextR, nextB);
			if(i%maxColumn==0){
				nextL=left;
				nextT=nextT+mColumnVerticalSpace+mChildHeight;
				nextB=nextT+mChildHeight;
			}else {
				nextL=nextL+mColumnHorizontalSpace+mChildWidth;
			}
			nextR=nextL+mChildWidth;

		}
		addView.layout(nextL,nextT,nextR,nextB);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	/**
	 * Hooks for the add button, item taps and deletions. addclick may return null to add nothing,
	 * and addButton may return null to keep the current add button.
	 */
	public static interface AddableBarCallBack {
		/**
		 * action when add button is clicked
		 * @return the Addable view want to add on addBar
		 */
		public AddableItem addclick(AddableBar addBar);
		/**
		 * action when delete button is clicked
		 */
		public void deleteClickListener(AddableBar addBar,AddableItem addableItem);
		/**
		 * Called for a tap on an item only while delete mode is off.
		 */
		public void itemClick(AddableItem addableItem);
		/**
		 *
		 * @param addBar
		 * @return the view who replace the defualt addbutton view;
		 */
		public View addButton(AddableBar addBar);
	}
}
