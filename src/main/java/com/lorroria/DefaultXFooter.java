package com.lorroria;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 默认的上拉加载更多底部，显示加载更多/正在加载/加载完成/没有更多的文字。</br>
 * 文字、颜色、字号和背景取自XListView的样式属性，未设置时使用默认值
 */
public class DefaultXFooter extends XFooter {
	public static final String TAG = DefaultXFooter.class.getSimpleName();

	private TextView content;

	private CharSequence loadmoreText = "加载更多";
	private CharSequence loadingText = "正在加载...";
	private CharSequence loadedText = "加载完成";
	private CharSequence nomoreText = "没有更多了";

	public DefaultXFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	/**
	 * 在代码中创建文字View，并读取XListView的样式属性
	 */
	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		// 与所在列表共用属性，但不沿用其id，以免保存/恢复状态时相互覆盖
		setId(NO_ID);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XListView, defStyleAttr, 0);
		viewVisibility = a.getBoolean(R.styleable.XListView_xmore_visible, true);
		loadmoreText = DefaultXHeader.optText(a, R.styleable.XListView_xmore_loadmore, loadmoreText);
		loadedText = DefaultXHeader.optText(a, R.styleable.XListView_xmore_loaded, loadedText);
		nomoreText = DefaultXHeader.optText(a, R.styleable.XListView_xmore_nomore, nomoreText);

		content = new TextView(context);
		content.setGravity(Gravity.CENTER);
		// 固定最小高度，保证finalHeight大于0
		content.setMinimumHeight((int) (50 * density));
		content.setTextColor(a.getColor(R.styleable.XListView_xmore_textcolor, Color.DKGRAY));
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				a.getDimension(R.styleable.XListView_xmore_textsize, 15 * density));
		Drawable background = a.getDrawable(R.styleable.XListView_xmore_background);
		if (background != null) {
			content.setBackgroundDrawable(background);
		}
		a.recycle();
		addView(content);
		onState2Getmore(this);
	}

	@Override
	protected void measureRange(int width, int height, Point range) {
		DefaultXHeader.contentRange(content, width, range);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 文字变化后重新测量内容，高度范围不变
		DefaultXHeader.measureContent(content, getMeasuredWidth());
	}

	/**
	 * 文字放在拉伸区域之下，上拉时逐渐露出
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = (int) stretchHeight;
		content.layout(0, top, r - l, top + content.getMeasuredHeight());
	}

	@Override
	protected void onState2Getmore(XFooter xFooter) {
		content.setText(loadmoreText);
	}

	@Override
	protected void onState2Loading() {
		content.setText(loadingText);
	}

	@Override
	protected void onLoadmoreComplete() {
		content.setText(loadedText);
	}

	@Override
	protected void onNomore() {
		content.setText(nomoreText);
	}
}
