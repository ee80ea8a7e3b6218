/*
 * Full-screen image pager for a list of picture paths passed in the start intent. A ViewPager
 * shows one zoomable image per path, and a RadioGroup acts as a page indicator with one button per
 * page. The adapter and the indicator each pool their views for reuse. invalidate grows or shrinks
 * the indicator to the adapter's count, and the page-change listener checks the button for the
 * selected page. An image's click listener finishes the activity.
 */
package com.lorsaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsaria.view.dragzoom.DragZoomListener;
import com.lorsaria.view.dragzoom.DragZoomType;

import java.util.ArrayList;
import java.util.LinkedList;

public class FloorImages extends BaseActivity {
	public static final String TAG = FloorImages.class.getSimpleName();
	ViewPager pager;
	RadioGroup radiogroup;
	/**
	 * Indicator buttons taken out of the group by invalidate wait here for genView to reuse them.
	 */
	LinkedList<RadioButton> recycles = new LinkedList<RadioButton>();
	/**
	 * Indicator buttons in page order; index i is the button for page i.
	 */
	ArrayList<RadioButton> radios = new ArrayList<RadioButton>();

	int pHorizontal = 5;

	ImgAdapter adapter = new ImgAdapter();

	public static void start(Activity act, ArrayList<String> pics) {
		Intent intent = new Intent(act, FloorImages.class);
		intent.putStringArrayListExtra("imgs_array", pics);
		act.startActivity(intent);
	}

	public static interface FloorImagesCalLBack {
		public void backup();

		public void loadPicture(ImageView img, String url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pHorizontal = App.px2dip(5.0f);
		setContentView(R.layout.frag_start_firststart);

		pager = (ViewPager) findViewById(R.id.pager);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageChangeListener);

		// parseIntent runs after the adapter is set on the pager, since setData notifies the
		// adapter and then checks the first indicator button.
		parseIntent();
	}

	void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			ArrayList<String> pics = intent
					.getStringArrayListExtra("imgs_array");
			// A missing or empty list leaves the pager at zero pages with no indicator buttons.
			if (pics != null && pics.size() > 0) {
				setData(pics);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resyncs the indicator with the adapter each time the activity becomes visible; if the
		// count has not changed, nothing is added or removed.
		invalidate();
	}

	public void setData(ArrayList<String> data) {
		adapter.setData(data);
		invalidate();
		if (radios.size() > 0) {
			radios.get(0).setChecked(true);
		}
	}

	/**
	 * Example: with 3 buttons and 5 pictures, the loop creates or reuses 2 buttons and appends
	 * them to the group. With fewer pictures than buttons, the surplus buttons are removed from
	 * the group and pooled.
	 */
	protected void invalidate() {
		if (radiogroup != null) {
			int len = adapter.getCount();
			int viewLen = radios.size();
			if (viewLen > len) {
				for (int i = len; i < viewLen; i++) {
					RadioButton view = radios.get(i);
					radiogroup.removeView(view);
					recycles.add(view);
				}
			} else if (len > viewLen) {
				for (int i = viewLen; i < len; i++) {
					RadioButton view = genView();
					radios.add(view);
					radiogroup.addView(view);
				}
			}
		}
	}

	protected RadioButton genView() {
		// A reused button is unchecked again so it does not show a stale selection.
		RadioButton radio = recycles.poll();
		if (radio == null) {
			radio = new RadioButton(this);
			radio.setButtonDrawable(R.drawable.cbx_app_pagetab);
		}
		radio.setChecked(false);
		return radio;
	}

	class ImgAdapter extends PagerAdapter {
		private int count = 0;
		private LinkedList<ImageView> recyleViews = new LinkedList<ImageView>();
		private LinkedList<ImageView> imgViews = new LinkedList<ImageView>();
		private ArrayList<String> urls = new ArrayList<String>();

		public void setData(ArrayList<String> data) {
			urls.clear();
			if (data != null) {
				urls.addAll(data);
			}
			// count is cached from urls and changes only here, so getCount stays consistent with
			// the notifyDataSetChanged call below.
			count = urls.size();
			for (int i = 0; i < imgViews.size(); i++) {
				ImageView img = imgViews.get(i);
				if (img != null) {
					ViewParent parent = img.getParent();
					if (parent != null && parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(img);
					}
					recyleViews.add(img);
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * A pooled view already carries its touch and click listeners, so they are attached only
		 * when a view is first created.
		 */
		protected ImageView genView() {
			ImageView item = recyleViews.poll();
			if (item == null) {
				item = new ImageView(FloorImages.this);
				item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				DragZoomListener listener = new DragZoomListener(
						DragZoomType.DrawableEqualProportion);
				item.setOnTouchListener(listener);

				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			return item;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's view is detached, its bitmap is cleared, and the view is pooled for the
			// next instantiateItem.
			ImageView img = (ImageView) object;

			container.removeView(img);
			img.setImageBitmap(null);

			recyleViews.add(img);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The path is passed through App.appendResUrl before display. The view itself is
			// returned as the page key, which isViewFromObject compares by identity.
			ImageView imgview = genView();
			if (imgview != null) {
				App.bmpUtils().display(imgview,
						App.appendResUrl(urls.get(position)));
				container.addView(imgview);
			}
			return imgview;
		}
	}

	protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The bounds check skips pages that have no indicator button.
			int len = radios.size();
			if (len > position) {
				radios.get(position).setChecked(true);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
