/*
 * Lists the JSON rows of one home category in a flat list, with the category set by setData's
 * type. getView reuses a recycled view only when the type mark stored on it matches the current
 * type; otherwise genConvertView inflates that type's layout and marks it. Every row shows text1
 * to text3 as HTML. TASK_NOTICE rows also show text4 as text, while the other types load an image
 * from the text4 path through appendResUrl and bmpUtils.
 */
package com.lorsaria.frag.home;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubClassAdapter extends BaseAdapter {
	public static final String TAG = SubClassAdapter.class.getSimpleName();

	/**
	 * Holds its own list: setData replaces the contents, so later additions to or removals from
	 * the caller's list do not show here.
	 */
	protected ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
	/**
	 * Taken from the list's context on the first genConvertView, unless a subclass sets it first.
	 */
	protected LayoutInflater inflater;
	/** 数据源的类型 客户动态、楼盘情况、企业通知、任务通知、签到历史 */
	protected int type;

	/**
	 * type selects both the layout and the binding for every row, so changing it makes each
	 * recycled view fail the type check and be reinflated.
	 */
	public void setData(int type, ArrayList<JSONObject> src) {
		this.type = type;

		datas.clear();
		if (src != null) {
			datas.addAll(src);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject result;
		do {
			if (position < 0 || position >= datas.size()) {
				result = null;
				break;
			}

			result = datas.get(position);
		} while (false);

		return result;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no ids; every position reports -1.
		return -1L;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = convertView;
		int viewtype = -1;
		if (contentView != null) {
			// Reads the view's type mark from tag key R.id.text1, written in genConvertView. The
			// unboxing throws if a recycled view lacks this tag.
			viewtype = (Integer) contentView.getTag(R.id.text1);
		}

		// For example, after setData(TASK_NOTICE, ...), a recycled view marked HOURSE_INFO is
		// dropped and a task-notice layout is inflated in its place.
		if (contentView == null || viewtype != type) {
			contentView = genConvertView(parent);
		}

		do {
			if (contentView == null) {
				break;
			}

			Object tmpobj = contentView.getTag();
			ViewTag tag;
			// When the view holds no ViewTag, one is built by id lookup: TASK_NOTICE rows get
			// text4 and no image, and all other types get img1.
			if (tmpobj != null && tmpobj instanceof ViewTag) {
				tag = (ViewTag) tmpobj;
			} else {
				tag = new ViewTag();
				tag.text1 = (TextView) contentView.findViewById(R.id.text1);
				tag.text2 = (TextView) contentView.findViewById(R.id.text2);
				tag.text3 = (TextView) contentView.findViewById(R.id.text3);
				if (type == HomeIndexAdapter.TASK_NOTICE) {
					tag.text4 = (TextView) contentView.findViewById(R.id.text4);
				} else {
					tag.img1 = (ImageView) contentView.findViewById(R.id.img1);
				}
			}

			JSONObject content = getItem(position);

			do {
				if (content == null) {
					break;
				}
				String text1 = content.optString("text1");
				String text2 = content.optString("text2");
				String text3 = content.optString("text3");
				tag.text1.setText(Html.fromHtml(text1));
				tag.text2.setText(Html.fromHtml(text2));
				tag.text3.setText(Html.fromHtml(text3));

				// TASK_NOTICE shows text4 as HTML text, while the other types treat text4 as an
				// image path, prefixed by appendResUrl before loading.
				if (type == HomeIndexAdapter.TASK_NOTICE) {
					String text4 = content.optString("text4");
					tag.text4.setText(Html.fromHtml(text4));
				} else {
					String url = content.optString("text4");
					url = App.appendResUrl(url);
					App.bmpUtils().display(tag.img1, url);
				}
			} while (false);
		} while (false);

		return contentView;
	}

	/**
	 * Protected so a subclass can supply its own views; COMPANY_NOTICE reuses the customer-trends
	 * layout.
	 */
	protected View genConvertView(ViewGroup parent) {
		if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
		View result = null;
		if (type == HomeIndexAdapter.CUSTOMER_TRENDS) {
			result = inflater.inflate(R.layout.frag_home_index_item_custrends, parent, false);
		} else if (type == HomeIndexAdapter.HOURSE_INFO) {
			result = inflater.inflate(R.layout.frag_home_index_item_hourseinfo, parent, false);
		} else if (type == HomeIndexAdapter.COMPANY_NOTICE) {
			result = inflater.inflate(R.layout.frag_home_index_item_custrends, parent, false);
		} else if (type == HomeIndexAdapter.TASK_NOTICE) {
			result = inflater.inflate(R.layout.frag_home_index_item_tasknotice, parent, false);
		} else if (type == HomeIndexAdapter.SIGN_HISTORY) {
			result = inflater.inflate(R.layout.frag_home_index_item_signhistory, parent, false);
		}

		// 记录视图所属的类型，以便复用时判断
		result.setTag(R.id.text1, Integer.valueOf(type));
		return result;
	}

	protected class ViewTag {
		RelativeLayout layout1;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		ImageView img1;
	}
}
