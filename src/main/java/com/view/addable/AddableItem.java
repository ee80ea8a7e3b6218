/*
 * Base for the views an AddableBar holds. Subclasses must show, style and wire the delete control
 * and report whether they may be deleted. The text, gravity, drawable-padding and drawable setters
 * may be left as they are.
 */
package com.view.addable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 类 名:AddableItem
 */
public abstract class AddableItem extends ViewGroup{
	public final static String TAG=AddableItem.class.getSimpleName();

	public AddableItem(Context context) {
		super(context);
	}

	public AddableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddableItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * AddableBar passes View.VISIBLE on a long press and View.INVISIBLE when delete mode ends.
	 */
	public abstract void showDelete(int visib);
	public abstract void setDeleteDrawable(int drawableid);
	public abstract void setDeleteListener(OnDeleteClickListener closeClickListener);
	public abstract boolean deleteAable();
	public abstract void setDeleteAble(boolean deletable);


	/**
	 * default implementation does nothing
	 * @param display
	 */
	public void setText(CharSequence display){

	}

	public void setGravity(int gravity){

	}

	public void setCompoundDrawablePadding(int pad){

	}

	/**
	 * @param type useless
	 * @param drawableId
	 */
	public void setDrawable(int type,int drawableId){

	}
}
