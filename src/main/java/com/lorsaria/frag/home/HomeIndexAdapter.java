/*
 * Shows home-page categories as an expandable list. setData takes lists of JSON rows keyed by the
 * five type constants, keeps only the non-empty ones, and pairs each with an icon and title from
 * groupSources. Group positions map to types through groups.keyAt, so getGroupId returns the type,
 * and getChild, getChildrenCount and both view builders dispatch on it. getChildView inflates a
 * layout per type and binds fields from the JSON keys text0 to text5. It also attaches a
 * ChildViewTag, which turns a row click into one HomeIndexListener callback chosen by the id key
 * in that row's JSON.
 */
package com.lorsaria.frag.home;

import android.graphics.drawable.Drawable;
import android.support.v4.util.SparseArrayCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.managetask.TaskPack;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeIndexAdapter extends BaseExpandableListAdapter {
	/** 客户动态 */
	public static final int CUSTOMER_TRENDS = 0;
	/** 楼盘情报 */
	public static final int HOURSE_INFO = 1;
	/** 企业通知 */
	public static final int COMPANY_NOTICE = 2;
	/** 任务通知 */
	public static final int TASK_NOTICE = 3;
	/** 签到历史 */
	public static final int SIGN_HISTORY = 4;

	public static final String TAG = HomeIndexAdapter.class.getSimpleName();

	/**
	 * Static, and refilled by each constructor with the same icon and title per type. setData
	 * looks titles up here, so a key outside 0 to 4 yields a null GroupVo.
	 */
	private static SparseArrayCompat<GroupVo> groupSources = new SparseArrayCompat<GroupVo>();

	private LayoutInflater inflater;
	/** 有效的分组信息 */
	private SparseArrayCompat<GroupVo> groups = new SparseArrayCompat<GroupVo>();
	/** 对应type下面的数据部分 */
	private SparseArrayCompat<ArrayList<JSONObject>> data = new SparseArrayCompat<ArrayList<JSONObject>>();

	public HomeIndexAdapter() {
		groupSources.put(CUSTOMER_TRENDS, new GroupVo(R.drawable.ic_hm_custrends_min, "客户动态"));
		groupSources.put(HOURSE_INFO, new GroupVo(R.drawable.ic_hm_houseinfo, "楼盘情报"));
		groupSources.put(COMPANY_NOTICE, new GroupVo(R.drawable.ic_hm_companynotice, "企业通知"));
		groupSources.put(TASK_NOTICE, new GroupVo(R.drawable.ic_hm_tasknotice_min, "任务通知"));
		groupSources.put(SIGN_HISTORY, new GroupVo(R.drawable.ic_hm_location_min, "签到记录"));
	}

	/**
	 * Rebuilds groups and data together, so both hold the same keys and keyAt(i) means the same
	 * type in each. SparseArrayCompat keeps keys in ascending order. For example, src with lists
	 * under keys 3 and 1 gives group 0 = HOURSE_INFO and group 1 = TASK_NOTICE, whatever the
	 * insertion order. A null src leaves both arrays empty.
	 */
	public void setData(SparseArrayCompat<ArrayList<JSONObject>> src) {
		groups.clear();
		data.clear();
		if (src != null) {
			int i, len = src.size();
			for (i = 0; i < len; i++) {
				int key = src.keyAt(i);
				ArrayList<JSONObject> v = src.valueAt(i);
				// A null or empty list gets no group, so a category with no rows is hidden rather
				// than shown with zero children.
				if (v != null && v.size() > 0) {
					groups.put(key, groupSources.get(key));
					data.put(key, v);
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Receives row clicks from ChildViewTag; while it is null, clicks do nothing.
	 */
	private HomeIndexListener mHomeIndexListener;

	/**
	 * 给列表注册子项的监听器
	 * 
	 * @param listener
	 */
	public void setHomeIndexListener(HomeIndexListener listener) {
		this.mHomeIndexListener = listener;
	}

	@Override
	public int getGroupCount() {
		// data and groups change only in setData, which clears and fills them together, so their
		// sizes are equal and either gives the group count.
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		int groupCount = this.getGroupCount();
		if (groupPosition >= 0 && groupPosition < groupCount) {
			// Maps the position to a type through groups, then fetches that type's rows from data;
			// an out-of-range position gives 0.
			int type = groups.keyAt(groupPosition);
			ArrayList<JSONObject> d = data.get(type);
			if (d != null) {
				result = d.size();
			}
		}
		return result;
	}

	@Override
	public GroupVo getGroup(int groupPosition) {
		GroupVo result = null;
		int groupCount = this.getGroupCount();
		if (groupPosition >= 0 && groupPosition < groupCount) {
			result = groups.valueAt(groupPosition);
		}
		return result;
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		JSONObject result = null;
		// getGroupId yields -1 for an out-of-range position, which skips the lookup and returns
		// null.
		int type = (int) this.getGroupId(groupPosition);
		if (type != -1 && data != null) {
			ArrayList<JSONObject> datas = data.get(type);
			if (datas != null) {
				int len = datas.size();
				if (childPosition >= 0 && childPosition < len) {
					result = datas.get(childPosition);
				}
			}
		}
		return result;
	}

	@Override
	public long getGroupId(int groupPosition) {
		long result = -1;
		int groupCount = groups.size();
		if (groupPosition >= 0 && groupPosition < groupCount) {
			// Returns the type constant rather than the position, so getChildView can compare it
			// with CUSTOMER_TRENDS and the other constants.
			result = groups.keyAt(groupPosition);
		}
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable: group ids are type keys, and every child id is 0.
		return false;
	}

	class GroupVo {
		/** 前方小图标 */
		protected int drawableId = 0;
		/** 小分类的标题 */
		protected CharSequence title;

		public GroupVo(int drawableId, CharSequence title) {
			this.drawableId = drawableId;
			this.title = title;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = this.inflater != null ? this.inflater : (this.inflater = LayoutInflater
				.from(parent.getContext()));

		// Group rows reuse convertView and inflate a layout only when it is null.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_home_index_all_group, parent,
					false);
		}

		// The do/while(false) lets break skip binding when the view or its text0001 label is
		// missing.
		do {
			if (convertView == null) {
				break;
			}
			TextView text1 = (TextView) convertView.findViewById(R.id.text0001);
			if (text1 == null) {
				break;
			}

			GroupVo grp = getGroup(groupPosition);
			text1.setText(grp.title);
			Drawable d = App.optDrawable(grp.drawableId);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
			// its intrinsic size first.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			text1.setCompoundDrawables(d, null, null, null);
		} while (false);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = this.inflater != null ? this.inflater : (this.inflater = LayoutInflater
				.from(parent.getContext()));

		// Child rows ignore the recycled view and inflate a fresh layout on each call, chosen by
		// type. COMPANY_NOTICE shares the customer-trends layout. An unknown type leaves
		// convertView as passed in.
		long gid = this.getGroupId(groupPosition);
		if (gid == CUSTOMER_TRENDS) {
			convertView = inflater.inflate(R.layout.frag_home_index_item_custrends, parent, false);
		} else if (gid == HOURSE_INFO) {
			convertView = inflater.inflate(R.layout.frag_home_index_item_hourseinfo, parent, false);
		} else if (gid == COMPANY_NOTICE) {
			convertView = inflater.inflate(R.layout.frag_home_index_item_custrends, parent, false);
		} else if (gid == TASK_NOTICE) {
			convertView = inflater.inflate(R.layout.frag_home_index_item_tasknotice, parent, false);
		} else if (gid == SIGN_HISTORY) {
			convertView = inflater.inflate(R.layout.frag_home_index_item_signhistory, parent, false);
		}

		ChildViewTag viewtag = null;
		do {
			if (convertView == null) {
				break;
			}

			// The tag object is also the row's click listener, so it carries the bound JSON that
			// onClick reads.
			viewtag = new ChildViewTag();
			convertView.setOnClickListener(viewtag);
			viewtag.text1 = (TextView) convertView.findViewById(R.id.text1);
			viewtag.text2 = (TextView) convertView.findViewById(R.id.text2);
			viewtag.text3 = (TextView) convertView.findViewById(R.id.text3);

			// text4 is looked up for every type except COMPANY_NOTICE, and img1 for every type
			// except TASK_NOTICE, matching what the binding below reads.
			if (gid == TASK_NOTICE) {
				viewtag.text4 = (TextView) convertView.findViewById(R.id.text4);
			} else if (gid == HOURSE_INFO) {
				viewtag.text4 = (TextView) convertView.findViewById(R.id.text4);
				viewtag.img1 = (ImageView) convertView.findViewById(R.id.img1);
			} else if (gid == SIGN_HISTORY) {
				viewtag.text4 = (TextView) convertView.findViewById(R.id.text4);
				viewtag.img1 = (ImageView) convertView.findViewById(R.id.img1);
			} else if (gid == CUSTOMER_TRENDS) {
				viewtag.text4 = (TextView) convertView.findViewById(R.id.text4);
				viewtag.img1 = (ImageView) convertView.findViewById(R.id.img1);
			} else {
				viewtag.img1 = (ImageView) convertView.findViewById(R.id.img1);
			}

		} while (false);

		if (convertView != null && viewtag != null) {
			JSONObject c = this.getChild(groupPosition, childPosition);
			viewtag.json = c;
			if (c != null) {
				String text1 = c.optString("text1");
				String text2 = c.optString("text2");
				String text3 = c.optString("text3");
				// Keys text1 to text3 are rendered as HTML for every type.
				viewtag.text1.setText(Html.fromHtml(text1));
				viewtag.text2.setText(Html.fromHtml(text2));
				viewtag.text3.setText(Html.fromHtml(text3));

				if (gid == HOURSE_INFO) {
					String text4 = c.optString("text4");
					viewtag.text4.setText(Html.fromHtml(text4));

					// House info takes its image URL from text5 as given, without appendResUrl.
					String img1url = c.optString("text5");
					App.bmpUtils().display(viewtag.img1, img1url);
				} else if (gid == TASK_NOTICE) {
					String text4 = c.optString("text4");

					viewtag.text4.setText(Html.fromHtml(text4));

					// text0 carries the task status, and each known status picks a background for
					// text1. For any other status taskbgr stays -1, and the existing background is
					// left untouched.
					TaskPack.RelationStatus rs = TaskPack.RelationStatus.find(c.optString("text0"));
					int taskbgr = -1;
					if (TaskPack.RelationStatus.new_task == rs) {
						taskbgr = R.drawable.bg_mt_tasknew;
					} else if (TaskPack.RelationStatus.underway == rs) {
						taskbgr = R.drawable.bg_mt_taskunderway;
					} else if (TaskPack.RelationStatus.auditing == rs) {
						taskbgr = R.drawable.bg_mt_taskpendingcheck;
					} else if (TaskPack.RelationStatus.accept_award == rs) {
						taskbgr = R.drawable.bg_mt_taskpendingaward;
					} else if (TaskPack.RelationStatus.accepted_award == rs) {
						taskbgr = R.drawable.bg_mt_taskawarded;
					} else if (TaskPack.RelationStatus.expired == rs) {
						taskbgr = R.drawable.bg_mt_taskexpired;
					}
					if (taskbgr != -1) {
						viewtag.text1.setBackgroundResource(taskbgr);
					}
				} else if (gid == SIGN_HISTORY) {
					String text4 = c.optString("text4");
					viewtag.text4.setText(Html.fromHtml(text4));

					String img1url = c.optString("text5");
					// Sign history prefixes the text5 path with appendResUrl and loads it through
					// iconUtils rather than bmpUtils.
					img1url = App.appendResUrl(img1url);
					App.iconUtils().display(viewtag.img1, img1url);
				} else if (gid == CUSTOMER_TRENDS) {
					// Customer trends swap the keys: the image path is in text4, and text5 is set
					// as plain text, not parsed as HTML.
					String img1url = c.optString("text4");
					img1url = App.appendResUrl(img1url);
					App.iconUtils().display(viewtag.img1, img1url);

					String text = c.optString("text5");
					viewtag.text4.setText(text);
				} else {
					// Reached by COMPANY_NOTICE, which only loads an image from the text4 path.
					String img1url = c.optString("text4");
					img1url = App.appendResUrl(img1url);
					App.bmpUtils().display(viewtag.img1, img1url);
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; clicks arrive through the row's own OnClickListener set in
		// getChildView.
		return false;
	}

	/**
	 * Holds one row's views and its JSON, and dispatches the row's click.
	 */
	class ChildViewTag implements View.OnClickListener {
		JSONObject json;

		RelativeLayout layout1;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		ImageView img1;

		@Override
		public void onClick(View v) {
			do {
				if (mHomeIndexListener == null || json == null) {
					break;
				}

				// Ids are checked in a fixed order, floorid, taskid, signid, customerid, and the
				// first positive one fires its callback. A missing key defaults to -1, and zero
				// also fails the check. For example, {"taskid":7,"customerid":3} calls only
				// taskClick(7).
				long floorid = json.optLong("floorid", -1);
				if (floorid > 0) {
					mHomeIndexListener.floorClick(floorid);
					break;
				}
				long taskid = json.optLong("taskid", -1);
				if (taskid > 0) {
					mHomeIndexListener.taskClick(taskid);
					break;
				}
				long signid = json.optLong("signid", -1);
				if (signid > 0) {
					mHomeIndexListener.signClick(signid);
					break;
				}
				long customerid = json.optLong("customerid", -1);
				if (customerid > 0) {
					mHomeIndexListener.customerClick(customerid);
					break;
				}
			} while (false);
		}
	}

	/**
	 * 
	 * 列表子项的点击监听器
	 * 
	 */
	public interface HomeIndexListener {
		/**
		 * 点击客户，从而跳转到相应的界面
		 * 
		 * @param customerid
		 */
		void customerClick(long customerid);

		/**
		 * 点击任务项，从而跳转到相应的界面
		 * 
		 * @param taskid
		 */
		void taskClick(long taskid);

		/**
		 * 点击楼盘，从而跳转到相应的界面
		 * 
		 * @param floorid
		 */
		void floorClick(long floorid);

		/**
		 * 点击签到项，从而跳转到相应的界面
		 * 
		 * @param signid
		 */
		void signClick(long signid);
	}
}
