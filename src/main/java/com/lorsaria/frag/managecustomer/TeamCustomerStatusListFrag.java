/*
 * Shows a team's customer statuses as a vertical column of row views and reports back, add and
 * edit actions to a host callback. onCreateView injects the views and requests the list. The
 * network success handler replaces datas and calls invalidateLayout, which rebuilds the rows from
 * datas and reuses earlier row views through recycleViews. Each row carries its CusStatus as a
 * tag, so the shared itemClickListener can pass it to editState together with teamId.
 */
package com.lorsaria.frag.managecustomer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.managecustomer.CusStatus;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managecustomer.NetCustomerStatusList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.LinkedList;

public class TeamCustomerStatusListFrag extends Fragment {
	public static final String TAG = TeamCustomerStatusListFrag.class.getSimpleName();
	
	public static final int BACK_UP_ADDINFO      = 1795;
	public static final int BACK_UP_EDITINFO     = BACK_UP_ADDINFO+1;
	public static final int BACK_UP_DETAILINFO   = BACK_UP_EDITINFO+1;
	
	public interface TeamCustomerStatusListCallBack {
		public void backup();
		public void addState(long teamId);
		public void editState(long teamId, CusStatus status);
	}

	FragmentManager fm;

	private long teamId;//门店ID

	/**
	 * Assigns teamId and callback straight to the new instance; both click handlers and
	 * itemClickListener check callback for null before using it.
	 */
	public static TeamCustomerStatusListFrag newInstance(TeamCustomerStatusListCallBack callback, long teamId){
		TeamCustomerStatusListFrag frag = new TeamCustomerStatusListFrag();
		frag.teamId = teamId;
		frag.callback = callback;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getChildFragmentManager();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_mcus_editstate, container, false);
		ViewUtils.inject(this, view);
		title.setText(R.string.edit_state);
		// Passes refresh as false; the flag is handed to NetCustomerStatusList unchanged.
		loadCustomerStatusList(false);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@OnClick(R.id.back)
	public void backup(View v) {
		if(callback != null) callback.backup();
	}
	
	@OnClick(R.id.btn1)
	public void btn1click(View v) {
		if(callback != null) callback.addState(teamId);
	}
	
	@ViewInject(R.id.title) TextView title;
	@ViewInject(R.id.layout1) LinearLayout layout1;
	@ViewInject(R.id.btn1) Button btn1;
	private LayoutInflater inflater;
	
	TeamCustomerStatusListCallBack callback;
	ArrayList<CusStatus> datas = new ArrayList<CusStatus>();
	/**
	 * childs holds the row views now in layout1, in data order; recycleViews holds detached rows
	 * that genChildView can reuse.
	 */
	LinkedList<View> childs = new LinkedList<View>();
	LinkedList<View> recycleViews = new LinkedList<View>();
	
	/**
	 * Returns null for an out-of-range position, e.g. position 3 when datas has 3 entries, so the
	 * caller binds an empty label instead of throwing.
	 */
	private CusStatus getItem(int position) {
		CusStatus result = null;
		if( (position>=0) && (position<datas.size())) {
			result = datas.get(position);
		}
		return result;
	}
	
	private View genChildView() {
		View result = null;
		result = recycleViews.poll();
		// A View can have only one parent, and addView throws IllegalStateException while a
		// recycled row is still attached, so it is detached first.
		if(result != null) {//remove from parent
			ViewParent vp = result.getParent();
			if( (vp!=null) && (vp instanceof ViewGroup)) {
				((ViewGroup)vp).removeView(result);
			}
		}
		if(result == null) {
			if(inflater == null) inflater = LayoutInflater.from(getActivity());
			// New rows are inflated against layout1 without attaching, so they get its layout
			// params; the click listener is set only here, and recycled rows keep it.
			result = inflater.inflate(R.layout.frag_mcus_editstate_item, layout1, false);
			result.setOnClickListener(itemClickListener);
		}
		
		return result;
	}
	
	/**
	 * Returns early while layout1 is null, before onCreateView has injected the views. Example:
	 * with 3 rows shown and 2 statuses loaded, all 3 rows move to recycleViews, 2 are taken back
	 * and bound, and 1 stays pooled.
	 */
	public void invalidateLayout() {
		if(layout1 == null) return;
		int childsSize = childs.size();
		int datasSize = datas.size();
		
		int i;
		for (i=0; i<childsSize; i++) {
			View child =  childs.poll();
			layout1.removeView(child);
			recycleViews.add(child);
		}
		
		for (i=0; i<datasSize; i++) {
			View view = genChildView();
			layout1.addView(view);
			childs.add(view);
		}
		
		childsSize = childs.size();
		for (i=0; i<childsSize; i++) {
			View view = childs.get(i);
			CusStatus item = getItem(i);
			// Tag and text are bound only when the row's root view is a Button; a null item gives
			// an empty label.
			if(view != null && view instanceof Button) {
				Button btn = (Button) view;
				btn.setTag(item);
				String stateCn = "";
				if(item != null) {
					stateCn = item.value;
				}
				btn.setText(stateCn);
			}
		}
		
		// Removing and re-adding btn1 keeps the add button as the last child, below the rebuilt
		// rows.
		layout1.removeView(btn1);
		layout1.addView(btn1);
		
		layout1.invalidate();
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if((v == null) || (callback == null)) return;
			Object tag = v.getTag();
			// Rows without a CusStatus tag are ignored, so editState never receives a null status
			// from here.
			if(tag == null || !(tag instanceof CusStatus)) return;
			
			callback.editState(teamId, (CusStatus)tag);
		}
	};
	
	public void loadCustomerStatusList(boolean refresh) {
		new NetCustomerStatusList(this, teamId, refresh) {
			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<CustomerStateVo> reqResult) {
				// On a failing code the current rows stay as they are and the server message is
				// shown in a single-button alert; a null list in a successful response clears all
				// rows.
				if(reqResult.code == NetCallBack.success) {
					datas.clear();
					if(reqResult.data.list != null) {
						datas.addAll(reqResult.data.list);
					}
					invalidateLayout();
				} else {
					SigleBtnAlert.attach(context, reqResult.msg, null);
				}
			}
		}.send();

	}
	
}
