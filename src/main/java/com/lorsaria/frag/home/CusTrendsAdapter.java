/*
 * Renders CusTrends items as three-line rows through BaseListAdapter's hooks. findMainView
 * inflates a row, genViewTag binds its text views, and setContentToView writes one item into them.
 * The first line merges position, customer name and team name through an HTML string resource, the
 * second line holds the update date, and the third formats the status.
 */
package com.lorsaria.frag.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.home.CusTrends;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CusTrendsAdapter extends BaseListAdapter<CusTrends>{

    public static final String TAG = CusTrendsAdapter.class.getSimpleName();

    @Override
    protected View findMainView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.frag_home_main_item_custrends, parent, false);
    }

    @Override
    protected IViewTag genViewTag(View mainView) {
        ViewTag tag = new ViewTag();
        // ViewUtils.inject fills each @ViewInject field of ViewTag with the view of that id inside
        // mainView.
        ViewUtils.inject(tag, mainView);
        return tag;
    }

    @Override
    protected void setContentToView(int position, View mainView, IViewTag tag) {
        CusTrends item = getItem(position);
        // Leaves the row untouched when the item is null or the tag is not this adapter's ViewTag.
        if(item!=null && tag != null && tag instanceof ViewTag){
            ViewTag viewTag = (ViewTag)tag;

            CharSequence text1 = App.formatHtml(R.string.cus_trends_title_hfm,
                            item.position,
                            item.customerName,
                            item.teamName);
            CharSequence text2 = item.updateDate;
            CharSequence text3 = App.formatHtml(R.string.cus_trends_desc_hfm2,
                            item.status);

            viewTag.text1.setText(text1);
            viewTag.text2.setText(text2);
            viewTag.text3.setText(text3);

        }
    }

    class ViewTag implements IViewTag{
        @ViewInject(R.id.text1)
        TextView text1;
        @ViewInject(R.id.text2)
        TextView text2;
        @ViewInject(R.id.text3)
        TextView text3;
    }

}
