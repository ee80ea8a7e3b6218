/*
 * Implements AddableItem as a text label with a close icon over its top-right corner. The text,
 * gravity, drawable-padding and drawable setters all go to the label TextView. The close icon is a
 * plain View whose background is the delete drawable; it starts invisible until showDelete changes
 * it. In each direction the item is as large as the larger child, plus padding.
 */
package com.view.addable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorroria.R;

public class AddableBarItem extends AddableItem {
	private View closeIcon;
	private TextView main;
	/**
	 * Reported by deleteAable(); AddableBar leaves the close icon hidden on items set to false
	 * when it enters delete mode.
	 */
	private boolean isDeleteAble=true;

	public AddableBarItem(Context context) {
		super(context);
		init(context,null,0);
	}


	public AddableBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs,0);
	}

	public AddableBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context,attrs,defStyleAttr);
	}

	/**
	 * The label is added before the close icon, so the icon is drawn on top where the two overlap.
	 */
	void init(Context context, AttributeSet attrs, int defStyleAttr){

		closeIcon=new View(context);
		main=new TextView(context);
		closeIcon.setBackgroundResource(R.drawable.ic_addable_close);
		closeIcon.setVisibility(View.INVISIBLE);
		addView(main);
		addView(closeIcon);
	}

	@Override
	public void setCompoundDrawablePadding(int pad) {
		main.setCompoundDrawablePadding(pad);
	}

	@Override
	public void setDrawable(int type, int drawableId) {
		// type is not read, and the drawable always goes above the text. setBounds is needed
		// because setCompoundDrawables uses the drawable's own bounds.
		Drawable tem= getResources().getDrawable(drawableId);
		if (tem!=null){
			tem.setBounds(0, 0, tem.getIntrinsicWidth(), tem.getIntrinsicHeight());
			main.setCompoundDrawables(null, tem, null, null);
		}
	}

	@Override
	public void setText(CharSequence text) {
		main.setText(text);
	}

	@Override
	public void setGravity(int gravity) {
		main.setGravity(gravity);
	}

	@Override
	public void showDelete(int visib) {
		closeIcon.setVisibility(visib);
	}

	@Override
	public void setDeleteDrawable(int drawableid) {
		closeIcon.setBackgroundResource(drawableid);
	}

	@Override
	public void setDeleteListener(OnDeleteClickListener closeClickListener) {
		closeIcon.setOnClickListener(closeClickListener);
	}

	@Override
	public boolean deleteAable() {
		return isDeleteAble;
	}

	@Override
	public void setDeleteAble(boolean deleteAble) {
		this.isDeleteAble=deleteAble;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mwsSize=MeasureSpec.getSize(widthMeasureSpec);
		int mwsMode=MeasureSpec.getMode(widthMeasureSpec);
		int mhsSize=MeasureSpec.getSize(heightMeasureSpec);
		int mhsMode=MeasureSpec.getMode(heightMeasureSpec);
		int pLeft=getPaddingLeft();
		int pRight=getPaddingRight();
		int pTop=getPaddingTop();
		int pBottom=getPaddingBottom();
		int exactlyWSpec=MeasureSpec.makeMeasureSpec(mwsSize,MeasureSpec.EXACTLY);
		int exactlyHSpec=MeasureSpec.makeMeasureSpec(mhsSize, MeasureSpec.EXACTLY);
		int unspecifiedWSpec=MeasureSpec.makeMeasureSpec(mwsSize,MeasureSpec.UNSPECIFIED);
		int unspecifiedHSpec=MeasureSpec.makeMeasureSpec(mhsSize, MeasureSpec.UNSPECIFIED);
		// The label gets the incoming modes only for these three pairs of EXACTLY and UNSPECIFIED.
		// Any other pair, including any AT_MOST side, measures it unspecified on both sides, with
		// the sizes kept only as hints.
		if (mwsMode==MeasureSpec.UNSPECIFIED&&mhsMode==MeasureSpec.EXACTLY){
			main.measure(unspecifiedWSpec,exactlyHSpec);
		}else if (mwsMode==MeasureSpec.EXACTLY&&mhsMode==MeasureSpec.UNSPECIFIED){
			main.measure(exactlyWSpec,unspecifiedHSpec);
		}else if (mwsMode==MeasureSpec.EXACTLY&&mhsMode==MeasureSpec.EXACTLY){
			main.measure(exactlyWSpec,exactlyHSpec);
		}else{
			main.measure(unspecifiedWSpec,unspecifiedHSpec);
		}
		// Measured unspecified, the close icon takes the minimum size of its background drawable.
		closeIcon.measure(unspecifiedWSpec,unspecifiedHSpec);
		int mainMeasureWidth =main.getMeasuredWidth();
		int mainMeasureHeight=main.getMeasuredHeight();
		int closeMeaureWidth=closeIcon.getMeasuredWidth();
		int closeMeaureHeight=closeIcon.getMeasuredHeight();
		// A 60 by 80 label and a 24 by 24 icon with 4 px padding on every side give a 68 by 88
		// item.
		int mWidth=(mainMeasureWidth>closeMeaureWidth)?mainMeasureWidth:closeMeaureWidth;
		mWidth=mWidth+pLeft+pRight;
		int mHeight=(mainMeasureHeight>closeMeaureHeight)?mainMeasureHeight:closeMeaureHeight;
		mHeight=mHeight+pTop+pBottom;
		setMeasuredDimension(mWidth,mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout runs only when the bounds change. The label sits at the padded top-left. The
		// icon's right edge meets the measured right edge, without right padding, and its top sits
		// at the top padding.
		if (changed){
			int mWidth=getMeasuredWidth();
			int mainMeasureWidth =main.getMeasuredWidth();
			int mainMeasureHeight=main.getMeasuredHeight();
			int closeMeaureWidth=closeIcon.getMeasuredWidth();
			int closeMeaureHeight=closeIcon.getMeasuredHeight();
			int pLeft=getPaddingLeft();
			int pTop=getPaddingTop();
			int layout_left_1=pLeft;
			int layout_top_1=pTop;
			main.layout(layout_left_1, layout_top_1, layout_left_1 + mainMeasureWidth, layout_top_1 + mainMeasureHeight);
			int layout_left_2=mWidth-closeMeaureWidth;
			int layout_top_2=pTop;
			closeIcon.layout(layout_left_2,layout_top_2,layout_left_2+closeMeaureWidth,layout_top_2+closeMeaureHeight);
		}
	}

}
