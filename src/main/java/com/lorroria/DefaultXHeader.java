package com.lorroria;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 默认的下拉刷新头部：箭头、进度条、状态文字以及最近更新时间。</br>
 * 文字、颜色、字号和图片取自XListView的样式属性，未设置时使用默认值
 */
public class DefaultXHeader extends XHeader {
	public static final String TAG = DefaultXHeader.class.getSimpleName();

	private LinearLayout content;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView optionText;
	private TextView timeText;

	private CharSequence dropdownText = "下拉刷新";
	private CharSequence releaseText = "松开立即刷新";
	private CharSequence updatingText = "正在刷新...";
	private CharSequence timeLabel = "最近更新：";
	private String timeFormat = "yyyy-MM-dd HH:mm";

	public DefaultXHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	/**
	 * 在代码中创建子View，并读取XListView的样式属性
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// 与所在列表共用属性，但不沿用其id，以免保存/恢复状态时相互覆盖
		setId(NO_ID);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XListView, defStyle, 0);
		viewVisible = a.getBoolean(R.styleable.XListView_xheader_visible, true);
		dropdownText = optText(a, R.styleable.XListView_xoption_dropdown, dropdownText);
		releaseText = optText(a, R.styleable.XListView_xoption_release, releaseText);
		updatingText = optText(a, R.styleable.XListView_xoption_updating, updatingText);
		timeLabel = optText(a, R.styleable.XListView_xtime_label, timeLabel);
		String format = a.getString(R.styleable.XListView_xtime_format);
		if (format != null) {
			timeFormat = format;
		}

		arrow = new ImageView(context);
		Drawable arrowDrawable = a.getDrawable(R.styleable.XListView_x_arrow_drawable);
		if (arrowDrawable == null) {
			arrow.setImageResource(R.drawable.xlistview_arrow);
		} else {
			arrow.setImageDrawable(arrowDrawable);
		}
		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		Drawable progressDrawable = a.getDrawable(R.styleable.XListView_x_progress_drawable);
		progress.setIndeterminateDrawable(progressDrawable == null
				? getResources().getDrawable(R.drawable.spinner_white_48) : progressDrawable);
		int iconSize = (int) (32 * density);
		FrameLayout icons = new FrameLayout(context);
		icons.addView(arrow, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
		icons.addView(progress, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

		optionText = new TextView(context);
		optionText.setTextColor(a.getColor(R.styleable.XListView_xoption_textcolor, Color.DKGRAY));
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				a.getDimension(R.styleable.XListView_xoption_textsize, 15 * density));
		timeText = new TextView(context);
		timeText.setTextColor(a.getColor(R.styleable.XListView_xtime_textcolor, Color.GRAY));
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				a.getDimension(R.styleable.XListView_xtime_textsize, 12 * density));
		a.recycle();

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.addView(optionText);
		texts.addView(timeText);

		// 内容固定最小高度，保证finalHeight大于0
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.setMinimumHeight((int) (60 * density));
		content.addView(icons);
		LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textsParams.leftMargin = (int) (10 * density);
		content.addView(texts, textsParams);
		addView(content);

		// 未刷新过时显示创建时间
		setUpdateTime();
		showState(State.DROPDOWN_UPDATE);
	}

	static CharSequence optText(TypedArray a, int index, CharSequence defValue) {
		CharSequence text = a.getText(index);
		return text == null ? defValue : text;
	}

	private void setUpdateTime() {
		timeText.setText(timeLabel + new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date()));
	}

	/**
	 * 按状态显示箭头或进度条以及对应文字
	 */
	private void showState(State s) {
		boolean updating = s == State.UPDATING;
		arrow.setVisibility(updating ? View.INVISIBLE : View.VISIBLE);
		progress.setVisibility(updating ? View.VISIBLE : View.INVISIBLE);
		// 松开刷新时箭头朝上
		arrow.animate().rotation(s == State.RELEASE_UPDATE ? 180f : 0f).setDuration(200);
		optionText.setText(updating ? updatingText : (s == State.RELEASE_UPDATE ? releaseText : dropdownText));
	}

	static void measureContent(View content, int width) {
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		content.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * 头部与DefaultXFooter共用：范围取给定宽度（未给时取内容宽度）和内容高度
	 */
	static void contentRange(View content, int width, Point range) {
		measureContent(content, width);
		range.set(width > 0 ? width : content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void measureRange(int maxWidth, int maxHeight, Point size) {
		contentRange(content, maxWidth, size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 文字变化后重新测量内容，高度范围不变
		measureContent(content, getMeasuredWidth());
	}

	/**
	 * 内容贴底显示，随头部拉开逐渐露出
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		content.layout(0, height - content.getMeasuredHeight(), r - l, height);
	}

	@Override
	protected void onState2Updating(XHeader hViewGroup) {
		showState(State.UPDATING);
	}

	@Override
	protected void onState2ReleaseUpdate(XHeader hViewGroup) {
		showState(State.RELEASE_UPDATE);
	}

	@Override
	protected void onState2DropdownUpdate(XHeader hViewGroup) {
		showState(State.DROPDOWN_UPDATE);
	}

	@Override
	protected void onUpdateComplete() {
		setUpdateTime();
		showState(State.DROPDOWN_UPDATE);
	}
}
