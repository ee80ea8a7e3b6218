/*
 * Shows a full-screen popup with a backdrop around a panel of four buttons. It is built only
 * through the static show method, which stores the caller's type and listener and anchors the
 * popup below a view. A button click reports the stored type with that button's action code to the
 * listener, then dismisses. Lifting a finger outside the panel layout1 also dismisses.
 */
package com.lorsaria.frag.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorsaria.R;

/**
 * 首页任务扫描、打卡、手动添加客户类型弹框 .
 * 
 * 
 */
@SuppressLint("InflateParams")
public class HomeOptionWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	public static final String TAG = HomeOptionWindow.class.getSimpleName();

	public interface OptionListener {
		void action(int type, int actionId);
	}

	// 扫一扫
	public static final int ACTION_SCAN = 0x020E;
	// 门店名片
	public static final int ACTION_SHOP_CARD = 0x020F;
	// 管理门店
	public static final int ACTION_MANAGE_SHOP = 0x0210;
	// 帮助
	public static final int ACTION_HELP = 0x0211;
	/** 扫一扫类型 */
	private int type = -1;

	private View container;
	private LinearLayout layout1;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;

	private OptionListener mOptionListener;

	/**
	 * Private, so show is the only way to create and display the window.
	 */
	private HomeOptionWindow(Context context) {
		super(context);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = inflater.inflate(R.layout.view_homeoption_window, null);

		layout1 = (LinearLayout) container.findViewById(R.id.layout1);
		btn1 = (Button) container.findViewById(R.id.btn1);
		btn2 = (Button) container.findViewById(R.id.btn2);
		btn3 = (Button) container.findViewById(R.id.btn3);
		btn4 = (Button) container.findViewById(R.id.btn4);

		setContentView(container);
		// MATCH_PARENT sizing makes the container cover the screen, so onTouch also sees touches
		// outside the panel.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);

		// The backdrop drawable fills the part of the container around the panel.
		ColorDrawable dw = new ColorDrawable(0x40000000);
		setBackgroundDrawable(dw);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		container.setOnTouchListener(this);
	}

	/**
	 * 显示扫一扫等操作的弹窗
	 * 
	 * @param view
	 * @param type
	 *            任务扫一扫，客户扫一扫
	 * @param l
	 *            操作结果监听器
	 */
	public static HomeOptionWindow show(View view, int type, OptionListener l) {
		// type is kept only to be passed back unchanged in each action callback.
		HomeOptionWindow ow = new HomeOptionWindow(view.getContext());
		ow.type = type;
		ow.mOptionListener = l;
		ow.showAsDropDown(view);

		return ow;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Calls performClick so accessibility click handling still runs for this touch listener.
		v.performClick();

		int left = layout1.getLeft();
		int top = layout1.getTop();
		int right = layout1.getRight();
		int bottom = layout1.getBottom();
		int y = (int) event.getY();
		int x = (int) event.getX();

		// 在内容区域之外抬起手指时关闭弹窗
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Edges count as outside; for example, a touch lifted exactly at x == left dismisses.
			// Returning true consumes every touch on the container.
			if (left >= x || x >= right || top >= y || y >= bottom) {
				this.dismiss();
			}
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if (mOptionListener != null) {
			int id = v.getId();
			if (id == R.id.btn1) {
				mOptionListener.action(type, ACTION_SCAN);
			} else if (id == R.id.btn2) {
				mOptionListener.action(type, ACTION_SHOP_CARD);
			} else if (id == R.id.btn3) {
				mOptionListener.action(type, ACTION_MANAGE_SHOP);
			} else if (id == R.id.btn4) {
				mOptionListener.action(type, ACTION_HELP);
			}
		}
		// Dismisses after any click, even with no listener or an unknown button id.
		this.dismiss();
	}
}
