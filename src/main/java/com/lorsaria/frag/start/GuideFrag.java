/*
 * Shows a swipeable run of full-screen images, with a row of radio buttons as page dots. On a
 * first start it pages three images and tells the callback when the user swipes past the last one.
 * Otherwise it pages seven guide images and inflates a bar whose two buttons open the login or
 * registration screen. The page-change listener keeps the checked dot in step with the pager, and
 * the extra trailing page made by ImgAdapter is what triggers the callback.
 */
package com.lorsaria.frag.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsaria.App;
import com.lorsaria.LoginRegist;
import com.lorsaria.R;

import java.util.ArrayList;

public class GuideFrag extends Fragment
{
    public static final String TAG = com.lorsaria.frag.start.GuideFrag.class.getSimpleName();

    /**
     * Implemented by the host. firstStartLastPage is called from onPageSelected when a first-start
     * user reaches the page after the final image.
     */
    public interface GuideCallBack
    {
        public void firstStartLastPage();
    }

    /**
     * Stores the callback and mode straight in fields before the fragment is attached.
     * onCreateView reads isFirstStart to pick the images and to decide whether the button bar
     * exists.
     */
    public static GuideFrag newInstance(GuideCallBack callback, boolean isFirstStart)
    {
        GuideFrag fragment = new GuideFrag();
        fragment.callback = callback;
        fragment.isFirstStart = isFirstStart;
        return fragment;
    }

    GuideCallBack callback;
    ViewPager pager;
    RadioGroup radiogroup;
    Button btn001, btn002;
    /**
     * Holds one indicator per image, so its length is the image count, not the pager count, which
     * can be one larger.
     */
    RadioButton[] radios;
    ImgAdapter adapter;
    ViewStub sub1;
    private boolean isFirstStart=false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_start_firststart, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        sub1 = (ViewStub) view.findViewById(R.id.sub1);
        ArrayList<Integer> drawableIds=new ArrayList<>();
        // Only the guide mode inflates the ViewStub, so btn001 and btn002 stay null on a first
        // start.
        if(!isFirstStart)
        {
            View btnbar=sub1.inflate();
            btn001 = (Button) btnbar.findViewById(R.id.btn001);
            btn002 = (Button) btnbar.findViewById(R.id.btn002);
            btn001.setOnClickListener(clickListener);
            btn002.setOnClickListener(clickListener);
            drawableIds.add(R.drawable.img_guide1);
            drawableIds.add(R.drawable.img_guide2);
            drawableIds.add(R.drawable.img_guide3);
            drawableIds.add(R.drawable.img_guide4);
            drawableIds.add(R.drawable.img_guide5);
            drawableIds.add(R.drawable.img_guide6);
            drawableIds.add(R.drawable.img_guide7);
            adapter=new ImgAdapter(getActivity(),drawableIds,false);
        }
        else
        {
            drawableIds.add(R.drawable.img_firststart1);
            drawableIds.add(R.drawable.img_firststart2);
            drawableIds.add(R.drawable.img_firststart3);
            // Passing true makes the adapter report one page more than there are images, so 3
            // images give 4 pages.
            adapter=new ImgAdapter(getActivity(), drawableIds,true);
        }
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
        int len = drawableIds.size();
        radios = new RadioButton[len];
        int pHorizontal = App.dp2px(5);

        // Builds the dots in page order and checks the first, matching the pager's initial
        // position 0.
        for (int i = 0; i < len; i++)
        {
            RadioButton radio = new RadioButton(getActivity());
            radio.setButtonDrawable(R.drawable.cbx_app_pagetab);
            radio.setPadding(pHorizontal, 0, pHorizontal, 0);
            radios[i] = radio;
            radiogroup.addView(radio);
            if (i == 0)
                radio.setChecked(true);
        }

        return view;
    }



    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both buttons open the same activity with a different start fragment.
            // overridePendingTransition is called right after the start so the slide animation
            // applies to that transition.
            if (v == btn001)
            {
                LoginRegist.startLoginRegist(getActivity(), LoginRegist.LOGIN_FRAG);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
            else if (v == btn002)
            {
                LoginRegist.startLoginRegist(getActivity(), LoginRegist.REGIST_FRAG);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    };
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            int len = radios.length;
            // A position inside the image range moves the checked dot, and a larger position can
            // only be the adapter's trailing page. With 3 first-start images, position 3 fails 3 >
            // 3 and fires firstStartLastPage. In guide mode no such page exists, and the
            // isFirstStart test also guards it.
            if(len>position)
            {
                radios[position].setChecked(true);
            }
            else
            {
                if(isFirstStart&&callback!=null)
                {
                    callback.firstStartLastPage();
                }
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };
}
