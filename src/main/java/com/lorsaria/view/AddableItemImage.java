/*
 * A container item that holds an image and a delete button over its top-right corner. init builds
 * both children, with the button hidden until showDelete makes it visible. The overrides send
 * delete drawable, listener and visibility to the button, and image drawables to the image.
 * onMeasure sizes the image from the parent's modes and the button at its natural size, then takes
 * the larger value on each axis plus padding. onLayout places the image at the padding origin and
 * the button against the right edge.
 */
package com.lorsaria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lorsaria.R;
import com.view.addable.AddableItem;
import com.view.addable.OnDeleteClickListener;

public class AddableItemImage extends AddableItem {
	
	public static final String TAG = AddableItemImage.class.getSimpleName();
	
	private ImageView main;
	
	private View delete;
	
	/**
	 * Reported by deleteAable and changed by setDeleteAble; this class itself never reads it.
	 */
	private boolean isDeleteAble = true;
	
	public AddableItemImage(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public AddableItemImage(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public AddableItemImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * The image is added before the button, so the button is drawn above the image where they
	 * overlap.
	 */
	void init(Context context, AttributeSet attrs, int defStyle){
	    delete = new View(context);
	    main = new ImageView(context);
	    main.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    delete.setBackgroundResource(R.drawable.ic_addable_close);
	    // INVISIBLE rather than GONE, so the button is still measured and laid out and keeps its
	    // space.
	    delete.setVisibility(View.INVISIBLE);
	    addView(main);
	    addView(delete);
	}

	@Override
	public void showDelete(int visibility) {
		delete.setVisibility(visibility);
	}

	@Override
	public void setDeleteDrawable(int drawableid) {
		delete.setBackgroundResource(drawableid);
	}

	@Override
	public void setDeleteListener(OnDeleteClickListener deleteClickListener) {
		delete.setOnClickListener(deleteClickListener);
	}

	@Override
	public boolean deleteAable() {
		return isDeleteAble;
	}

	@Override
	public void setDeleteAble(boolean deleteAble) {
		isDeleteAble = deleteAble;
	}
	
	public void setImage(Bitmap bmp){
		main.setImageBitmap(bmp);
	}
	
	/**
	 * The type argument is ignored; every call sets the image resource.
	 */
	@Override
	public void setDrawable(int type, int drawableId) {
		main.setImageResource(drawableId);
	}
	
	public ImageView getMainView(){
		return main;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mwsSize = MeasureSpec.getSize(widthMeasureSpec);
		int mwsMode = MeasureSpec.getMode(widthMeasureSpec);
		int mhsSize = MeasureSpec.getSize(heightMeasureSpec);
		int mhsMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int pLeft= getPaddingLeft(), pRight = getPaddingRight();
		int pTop= getPaddingTop(), pBottom = getPaddingBottom();
		
		// Only each spec's size is kept; the modes are rebuilt here.
		int exactlyWSpec = MeasureSpec.makeMeasureSpec(mwsSize, MeasureSpec.EXACTLY);
		int exactlyHSpec = MeasureSpec.makeMeasureSpec(mhsSize, MeasureSpec.EXACTLY);
		
		int unspecifiedWSpec = MeasureSpec.makeMeasureSpec(mwsSize, MeasureSpec.UNSPECIFIED);
		int unspecifiedHSpec = MeasureSpec.makeMeasureSpec(mhsSize, MeasureSpec.UNSPECIFIED);
		
		// Only exact axes are passed on as exact, and an AT_MOST axis counts as UNSPECIFIED. For
		// example, width EXACTLY 200 with height AT_MOST 300 falls to the last branch, so both
		// axes are unspecified.
		if (mwsMode == MeasureSpec.UNSPECIFIED && mhsMode == MeasureSpec.EXACTLY) {
			main.measure(unspecifiedWSpec, exactlyHSpec);
		} else if (mwsMode == MeasureSpec.EXACTLY && mhsMode == MeasureSpec.UNSPECIFIED) {
			main.measure(exactlyWSpec, unspecifiedHSpec);
		} else if (mwsMode == MeasureSpec.EXACTLY && mhsMode == MeasureSpec.EXACTLY) {
			main.measure(exactlyWSpec, exactlyHSpec);
		} else {
			main.measure(unspecifiedWSpec, unspecifiedHSpec);
		}
		
		// The button always takes its natural size, which comes from its background drawable.
		delete.measure(unspecifiedWSpec, unspecifiedHSpec);
		
		int mainMeasureWidth = main.getMeasuredWidth();
		int mainMeasureHeight = main.getMeasuredHeight();
		int closeMeasureWidth = delete.getMeasuredWidth();
		int closeMeasureHeight = delete.getMeasuredHeight();

		// Padding is added on top of the children's size, not taken out of the spec. For example,
		// image 200, button 40 and padding 10 a side give 200 + 20 = 220.
		int mWidth = mainMeasureWidth > closeMeasureWidth ? mainMeasureWidth : closeMeasureWidth;
		mWidth = mWidth + pLeft + pRight;
		
		int mHeight = mainMeasureHeight > closeMeasureHeight ? mainMeasureHeight : closeMeasureHeight;
		
		mHeight = mHeight + pTop + pBottom;
		setMeasuredDimension(mWidth, mHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,  int bottom) {
		// Children are placed again only when the view's bounds change; otherwise they keep their
		// last positions.
		if (changed) {
			int mWidth = getMeasuredWidth();
			int mainMeasureWidth = main.getMeasuredWidth();
			int mainMeasureHeight = main.getMeasuredHeight();
			int closeMeasureWidth = delete.getMeasuredWidth();
			int closeMeasureHeight = delete.getMeasuredHeight();
			int pLeft = getPaddingLeft();
			int pTop = getPaddingTop();
			main.layout(pLeft, pTop, pLeft + mainMeasureWidth, pTop + mainMeasureHeight);
			// mWidth is the full measured width, so the button's right edge meets the view's right
			// edge with no right padding, while its top follows the top padding.
			delete.layout(mWidth - closeMeasureWidth, pTop, mWidth, pTop + closeMeasureHeight);
		}
	}
	
}
