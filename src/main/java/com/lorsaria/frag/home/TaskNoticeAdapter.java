/*
 * Adapts TaskNotice items to list rows through BaseListAdapter's hooks. findMainView inflates the
 * task-notice row layout, genViewTag injects four text views into a ViewTag with xUtils, and
 * setContentToView receives the item for each position.
 */
package com.lorsaria.frag.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.R;
import com.lorsaria.entities.home.TaskNotice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TaskNoticeAdapter extends BaseListAdapter<TaskNotice> {
	public static final String TAG = TaskNoticeAdapter.class.getSimpleName();

	@Override
	protected View findMainView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.frag_home_main_item_tasknotice, parent, false);
	}

	@Override
	protected IViewTag genViewTag(View contentView) {
		ViewTag viewTag = new ViewTag();
		// inject fills each @ViewInject field with the view found under contentView with that id.
		ViewUtils.inject(viewTag, contentView);
		return viewTag;
	}

	@Override
	protected void setContentToView(int position, View view, IViewTag tag) {
		TaskNotice obj = this.getItem(position);
		do {

			if (tag == null) {
				break;
			}

			if (obj == null) {
				break;
			}
		} while (false);
	}

	class ViewTag implements IViewTag {
		@ViewInject(R.id.text1)
		TextView text1;

		@ViewInject(R.id.text2)
		TextView text2;

		@ViewInject(R.id.text3)
		TextView text3;

		@ViewInject(R.id.text4)
		TextView text4;
	}
}
