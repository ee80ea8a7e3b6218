/*
 * Lists customer status trends in a pull-to-refresh XListView and shows an empty view when the
 * first page is empty. Each onResume reloads the first page. xListener reloads on pull-down and,
 * on load-more, asks for the items after the last one shown. loadCustomerTrends replaces the
 * adapter data for a first page and appends later pages. The static refreshCache flag is set
 * before a pull-down and consumed by the next request, while row clicks and empty-view actions go
 * to CustomerMainItem1Callback.
 */
package com.lorsaria.frag.managecustomer.v2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.managecustomer.v2.CusStatusV2;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managecustomer.v2.NetCustomerListV2;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;

public class CustomerMainV2Item1 extends Fragment {
	public static final String TAG = CustomerMainV2Item1.class.getSimpleName();

	public interface CustomerMainItem1Callback {
		public void customerDetail(CusStatusV2 cusStatus);

		public void addInfo();
		public void createTeam();
		public void addTeam();
	}

	/**
	 * callback is assigned directly and must be non-null, since the empty-view and row click
	 * handlers call it without a check.
	 */
	public static CustomerMainV2Item1 newInstance(CustomerMainItem1Callback callback) {
		CustomerMainV2Item1 frag = new CustomerMainV2Item1();
		frag.callback = callback;
		return frag;
	}

	private CustomerMainItem1Callback callback;
	private BitmapUtils bitmapUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_mcus_center_v2_frag1, container, false);
		ViewUtils.inject(this, view);

		initEmptyViewUtils();

		listview.setXListener(xListener);
		listview.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		// startId 0 makes the response replace the list rather than append to it.
		loadCustomerTrends(0, -1);
		App.hasCusTrendNotice(false);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@ViewInject(R.id.listemptyview)
	protected FrameLayout emptyContainer;
	private EmptyViewUtils emptyUtils;
	/**
	 * Both messages go to EmptyViewUtils; the success handler later passes App.hasTeam() to
	 * dispalyEmptyView.
	 */
	protected void initEmptyViewUtils() {
		String hasNoTeamMsg = "创建或加入门店才能\n创建客户哦~";
		String hasTeamMsg = "您还没有客户\n马上添加第一个客户吧~";
		emptyUtils = new EmptyViewUtils(emptyContainer, emptyListener, R.drawable.ic_empty_customer, hasNoTeamMsg, hasTeamMsg);
	}

	EmptyViewUtils.EmptyListener emptyListener = new EmptyViewUtils.EmptyListener() {
		@Override
		public void noTeamOption(int type, boolean isCreateTeam) {
			if (isCreateTeam) {
				callback.createTeam();
			} else {
				callback.addTeam();
			}
		}

		@Override
		public void hasTeamOption(int type) {
			callback.addInfo();
		}
	};

	@ViewInject(R.id.list)
	protected XListView listview;
	protected BaseListAdapter<CusStatusV2> adapter = new BaseListAdapter<CusStatusV2>() {
		@Override
		protected View findMainView(ViewGroup container) {
			return LayoutInflater.from(getActivity()).inflate(R.layout.frag_mcus_center_v2_frag1_item, container, false);
		}

		@Override
		protected IViewTag genViewTag(View view) {
			ViewTag tag = new ViewTag();
			ViewUtils.inject(tag, view);
			// The ViewTag doubles as the row's click listener, so a click reports whichever item
			// was last bound to that row.
			view.setOnClickListener(tag);
			return tag;
		}

		@Override
		protected void setContentToView(int position, View contentView, IViewTag itag) {
			CusStatusV2 item = getItem(position);
			if (item == null || itag == null || !(itag instanceof ViewTag)) return;

			ViewTag tag = (ViewTag) itag;
			tag.item = item;

			int drawableId = R.drawable.ic_home_v2_else;

			// Each non-empty position or team name is added after four spaces, e.g. realName "A",
			// empty position and teamName "T" give "A    T".
			StringBuilder sb = new StringBuilder(item.realName);
			if (!TextUtils.isEmpty(item.position)) {
				sb.append("    ").append(item.position);
			}
			if (!TextUtils.isEmpty(item.teamName)) {
				sb.append("    ").append(item.teamName);
			}
			tag.text1.setText(item.customerName);
			tag.text2.setText(item.status);
			tag.text3.setText(sb.toString());
			tag.text4.setText(App.fmTimeOrDate(item.updateDate));
			// Rows without a status icon show the fallback drawable; otherwise the URL from
			// App.appendResUrl is loaded through the shared BitmapUtils.
			if (TextUtils.isEmpty(item.statusIcon)) {
				tag.icon.setImageResource(drawableId);
			} else {
				bmpUtils().display(tag.icon, App.appendResUrl(item.statusIcon));
			}
		}

		class ViewTag implements IViewTag, View.OnClickListener {
			@ViewInject(R.id.text001)
			public TextView text1;//customer name
			@ViewInject(R.id.text002)
			public TextView text2;//customer status value
			@ViewInject(R.id.text003)
			public TextView text3;//user name
			@ViewInject(R.id.text004)
			public TextView text4;//last updatetime
			@ViewInject(R.id.img)
			public ImageView icon;

			CusStatusV2 item;

			@Override
			public void onClick(View v) {
				callback.customerDetail(item);
			}
		}
	};

	protected XListener xListener = new XListener() {
		@Override
		public void onUpdate() {
			// startId always ends as 0 here, so a pull-down fetches the first page and replaces
			// the list; setRefresh(true) makes that one request pass true as its refresh flag.
			long startId = -1;
			if (startId < 0) {
				startId = 0;
			}
			setRefresh(true);
			loadCustomerTrends(startId, -1);
		}

		@Override
		public void onLoadmore() {
			// lastId is the id of the last item shown, or 0 when the list is empty or the id is
			// negative; startId -1 makes the response append. Example: last id 42 gives
			// loadCustomerTrends(-1, 42).
			CusStatusV2 vo = null;
			ArrayList<CusStatusV2> cusStatusList = adapter.getData();
			if (cusStatusList.size() > 0) {
				vo = cusStatusList.get(cusStatusList.size() - 1);
			}
			long lastId = -1;
			if (vo != null) {
				lastId = vo.id;
			}
			if (lastId < 0) {
				lastId = 0;
			}
			loadCustomerTrends(-1, lastId);
		}
	};

	private static boolean refreshCache = false;

	public static void setRefresh(boolean refresh) {
		refreshCache = refresh;
	}

	/**
	 * Reads and clears the flag, so only the first request after setRefresh(true) gets true.
	 */
	protected static boolean refresh() {
		boolean result = refreshCache;
		refreshCache = false;
		return result;
	}

	HttpHandler<String> loadCustomerTrends;

	public void loadCustomerTrends(long startId, long lastId) {
		loadCustomerTrends = new NetCustomerListV2(this, startId, lastId, refresh()) {
			// hasMore starts true and turns false only on a successful page shorter than
			// PAGE_SIZE, so after a failing code load-more stays enabled.
			boolean hasMore = true;

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<CusStatusV2>> reqResult) {
				if (reqResult.code == NetCallBack.success) {
					ArrayList<CusStatusV2> result = reqResult.data;
					// this.startId is the request's own field; the callers here pass 0 for a first
					// page, which replaces the data, and -1 for load-more, which appends.
					if (this.startId >= 0) {
						if (result.size() > 0) {
							adapter.setData(result);
							emptyUtils.dismiss();
						} else {
							adapter.setData(result);
							// An empty first page clears the adapter and shows the empty view.
							emptyUtils.dispalyEmptyView(App.hasTeam());
						}
					} else {
						adapter.addData(result);
					}
					if (result.size() < PAGE_SIZE) {
						hasMore = false;
					}
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
			}

			@Override
			protected void finishing(boolean isError) {
				listview.updateComplete();
				listview.loadMoreComplete(hasMore);
			}
		}.send();
	}

	/**
	 * The stored HttpHandler lets the running request be cancelled.
	 */
	private void cancelLoadCustomerTrends() {
		if (loadCustomerTrends != null) {
			loadCustomerTrends.cancel(true);
		}
	}

	/**
	 * Created lazily on the first icon load, with a cache path from App, a default placeholder
	 * while loading and the fallback status drawable when loading fails.
	 */
	protected BitmapUtils bmpUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(getActivity(), App.getSaveFilePath());
			BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
			Drawable loadingIcon = App.app().getResources().getDrawable(R.drawable.ic_user_icon_default);
			Drawable loadFailIcon = App.app().getResources().getDrawable(R.drawable.ic_home_v2_else);
			displayConfig.setLoadFailedDrawable(loadFailIcon);
			displayConfig.setLoadingDrawable(loadingIcon);
			bitmapUtils.configDefaultDisplayConfig(displayConfig);
		}
		return bitmapUtils;
	}

}
