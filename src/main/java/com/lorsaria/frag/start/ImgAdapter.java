/*
 * Pager adapter that serves a fixed set of ImageViews, one per drawable id, built up front and
 * reused as the page objects. It can report one extra page that has no view, which lets a listener
 * detect a swipe past the last image.
 */
package com.lorsaria.frag.start;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImgAdapter extends PagerAdapter
{
    public final static String TAG=ImgAdapter.class.getSimpleName();

    private ArrayList<ImageView> views = new ArrayList<>();
    private int count = 0;

    /**
     * A null context or id list leaves zero views, but the extra page is still added when
     * isScrollToListener is true, so count becomes 1.
     */
    public ImgAdapter(Context context, ArrayList<Integer> drawableids, boolean isScrollToListener)
    {
        if (context != null && drawableids != null)
        {
            count = drawableids.size();
            if (count > 0)
            {
                for (int i = 0; i < count; i++)
                {
                    ImageView imgView = new ImageView(context);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(imgView);
                    imgView.setImageResource(drawableids.get(i));
                }
            }
        }
        if (isScrollToListener)
        {
            count = count + 1;
        }

    }

    /**
     * Returns null outside the built views, which is the case for the extra trailing page.
     */
    ImageView getViewItem(int index)
    {
        ImageView imgView = null;
        if (index >= 0 && index < views.size())
        {
            imgView = views.get(index);
        }
        return imgView;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ImageView imgView = getViewItem(position);
        container.removeView(imgView);
    }

    /**
     * The returned ImageView itself is the page key, which is why isViewFromObject compares by
     * identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imgview = getViewItem(position);
        if (imgview != null)
        {
            container.addView(imgview);
        }
        return imgview;
    }
}
