/*
 * Shows a list of image URLs as swipeable pages, with a row of radio buttons acting as the page
 * indicator. setData loads the URLs into ImgAdapter, resizes the radio group to one button per URL
 * via invalidate, and checks the first button. After that, each page change checks the matching
 * button. Both the page ImageViews and the radio buttons are reused from LinkedList pools. Image
 * loading is delegated to callback.loadPicture, and tapping an image finishes the host activity.
 * invalidate has no effect until onCreateView has set radiogroup, so onStart runs it again to
 * build the buttons once the view exists.
 */
package com.lorsaria.frag.floor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsaria.App;
import com.lorsaria.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class FloorImagesFrag extends Fragment {
    public static final String TAG = FloorImagesFrag.class.getSimpleName();
    ViewPager pager;
    RadioGroup radiogroup;
    LinkedList<RadioButton> recycles = new LinkedList<>();
    ArrayList<RadioButton> radios = new ArrayList<>();
    /**
     * Replaced in newInstance by App.px2dip(5). It is applied as left and right padding only when
     * a new radio button is constructed.
     */
    int padding = 5;
    ImgAdapter adapter = new ImgAdapter();


    public static FloorImagesFrag newInstance(FloorImagesCalLBack callback) {
        FloorImagesFrag floorprogfrag = new FloorImagesFrag();
        floorprogfrag.padding = App.px2dip(5);
        floorprogfrag.callback = callback;
        return floorprogfrag;
    }

    public void setData(ArrayList<String> data) {
        adapter.setData(data);
        invalidate();
        // This is reached only once buttons exist, which requires the view to have been created
        // before setData.
        if (radios.size() > 0) {
            radios.get(0).setChecked(true);
        }
    }

    protected void invalidate() {
        if (radiogroup != null) {
            int len = adapter.getCount();
            int viewLen = radios.size();
            // The radio group is brought to exactly one button per page, by trimming surplus
            // buttons or appending missing ones.
            if (viewLen > len) {
                // Surplus buttons are removed from radios, detached and recycled.
                for (int i = len; i < viewLen; i++) {
                    // Index len is removed on every pass because the list shrinks each time. With
                    // 5 buttons and 3 URLs the loop runs twice and removes index 3 both times,
                    // leaving 3 buttons.
                    RadioButton view = radios.remove(len);
                    radiogroup.removeView(view);
                    recycles.add(view);
                }
            } else if (len > viewLen) {
                // With 2 buttons and 4 URLs, two buttons are taken from the pool or created and
                // appended in order.
                for (int i = viewLen; i < len; i++) {
                    RadioButton view = genView();
                    radios.add(view);
                    radiogroup.addView(view);
                }
            }
        }
    }

    protected RadioButton genView() {
        // poll returns null on an empty pool. Only new buttons get the drawable and padding, and
        // recycled ones already have them.
        RadioButton retn = recycles.poll();
        if (retn == null) {
            retn = new RadioButton(getActivity());
            retn.setButtonDrawable(R.drawable.cbx_app_pagetab);
            retn.setPadding(padding, 0, padding, 0);
        }
        // Clearing the check stops a recycled button from appearing selected for the wrong page.
        retn.setChecked(false);
        return retn;
    }

    FloorImagesCalLBack callback;

    FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.frag_start_firststart, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager);
        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
        return view;
    }

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            int len = radios.size();
            // The guard covers pages that have no indicator yet, such as when the buttons were not
            // built before data arrived.
            if (len > arg0) {
                RadioButton rb = radios.get(arg0);
                // RadioGroup unchecks the previously checked child, so only the current page's
                // button stays selected.
                rb.setChecked(true);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        invalidate();
    }

    protected android.view.View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping any image page closes the whole host activity.
            getActivity().finish();
        }
    };

    class ImgAdapter extends PagerAdapter {
        /**
         * count is updated only in setData, just before notifyDataSetChanged, so the pager sees
         * the new size together with the change notice.
         */
        private int count = 0;
        private LinkedList<ImageView> recyleViews = new LinkedList<ImageView>();
        private LinkedList<ImageView> imgViews = new LinkedList<ImageView>();
        private ArrayList<String> urls = new ArrayList<>();

        public void setData(ArrayList<String> data) {
            urls.clear();
            if (data != null)
                urls.addAll(data);
            count = urls.size();
            for (int i = 0; i < imgViews.size(); i++) {
                ImageView im = imgViews.get(i);
                if (im != null) {
                    ViewParent vp = im.getParent();
                    if (vp != null && vp instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) vp;
                        group.removeView(im);
                    }
                    recyleViews.add(im);
                }
            }
            // getItemPosition returns POSITION_NONE, so this notification makes the pager destroy
            // and re-instantiate every page with the new URLs.
            notifyDataSetChanged();
        }

        protected ImageView genView() {
            ImageView retn = recyleViews.poll();
            if (retn == null) {
                retn = new ImageView(getActivity());
                // The click listener is attached only at construction, and reused views keep it.
                retn.setOnClickListener(clickListener);// tapping an image closes the screen
            }
            return retn;

        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its ImageView, returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild after a data change instead of
            // keeping stale images.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView img = (ImageView) object;
            container.removeView(img);
            // The bitmap is cleared before pooling, so a reused view does not briefly show the
            // previous image while the next one loads.
            img.setImageBitmap(null);
            recyleViews.add(img);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imgview = genView();
            if (imgview != null) {
                if (callback != null) {
                    // position stays below count, which equals urls.size(). Without a callback the
                    // page is still added but stays blank.
                    callback.loadPicture(imgview, urls.get(position));
                }
                container.addView(imgview);
            }
            return imgview;
        }
    }

    public interface FloorImagesCalLBack {
        public void loadPicture(ImageView img, String url);

        public void backup();
    }
}
