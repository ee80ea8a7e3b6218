package com.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList: subclasses inflate the row, make its holder once and fill it for
 * each position.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	public static final String TAG = BaseListAdapter.class.getSimpleName();

	/**
	 * The holder of one row's views, kept as the row's tag.
	 */
	public interface IViewTag {
	}

	protected ArrayList<T> data = new ArrayList<T>();

	/**
	 * Replaces the rows in the same list that getData gave out; null clears them.
	 */
	public void setData(ArrayList<T> data) {
		if (data != this.data) {
			this.data.clear();
			if (data != null) {
				this.data.addAll(data);
			}
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<T> data) {
		if (data != null) {
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void addData(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	public ArrayList<T> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mainView = convertView;
		IViewTag tag;
		if (mainView == null) {
			mainView = findMainView(parent);
			tag = genViewTag(mainView);
			mainView.setTag(tag);
		} else {
			// A row whose tag a subclass has replaced (with its item) gets its holder made afresh.
			Object t = mainView.getTag();
			tag = t instanceof IViewTag ? (IViewTag) t : genViewTag(mainView);
		}
		setContentToView(position, mainView, tag);
		return mainView;
	}

	protected abstract View findMainView(ViewGroup parent);

	/**
	 * @return the row's holder, or null when the row keeps none
	 */
	protected abstract IViewTag genViewTag(View mainView);

	protected abstract void setContentToView(int position, View mainView, IViewTag tag);
}
