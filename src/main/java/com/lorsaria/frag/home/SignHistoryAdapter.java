/*
 * Adapts SignHistory items to list rows through BaseListAdapter's hooks. findMainView inflates the
 * row layout, genViewTag fills a ViewTag's three text fields by xUtils annotation injection, and
 * setContentToView receives the item for each position.
 */
package com.lorsaria.frag.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.R;
import com.lorsaria.entities.home.SignHistory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SignHistoryAdapter extends BaseListAdapter<SignHistory> {
	public static final String TAG = SignHistoryAdapter.class.getSimpleName();

	@Override
	protected View findMainView(ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.frag_home_main_item_signhistory, parent, false);
	}

	@Override
	protected IViewTag genViewTag(View contentView) {
		ViewTag result;
		result = new ViewTag();
		// inject assigns each @ViewInject field the view found under contentView with that id.
		ViewUtils.inject(result, contentView);
		return result;
	}

	@Override
	protected void setContentToView(int position, View view, IViewTag tag) {
		SignHistory obj = this.getItem(position);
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
	}
}
