/*
 * Binds each JSON object in the list to an inflated row: four text fields are rendered as HTML and
 * the image is loaded from the "text5" URL. Each row's view tag is also its click listener. It
 * keeps the floorid written during binding and reports that id to the listener given to
 * setListener. A reused row therefore reports whatever id was bound to it last.
 */
package com.lorsaria.frag.floor;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;

import org.json.JSONObject;

public class FloorAdapter extends BaseListAdapter<JSONObject> {
    public static final String TAG = FloorAdapter.class.getSimpleName();
    FloorAdapterItemClickListener listener;

    public void setListener(FloorAdapterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View findMainView(ViewGroup parent) {

        return LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_floor_homepage_item, parent, false);
    }

    @Override
    protected IViewTag genViewTag(View contentView) {
        ViewTag tag = new ViewTag();

        // The tag handles the row's clicks, so a click reads the floorid stored by the latest
        // setContentToView call for this row.
        contentView.setOnClickListener(tag);
        tag.img = (ImageView) contentView.findViewById(R.id.img01);
        tag.text1 = (TextView) contentView.findViewById(R.id.text01);

        tag.text2 = (TextView) contentView.findViewById(R.id.text02);
        tag.text3 = (TextView) contentView.findViewById(R.id.text03);
        tag.text4 = (TextView) contentView.findViewById(R.id.text04);

        return tag;
    }

    @Override
    protected void setContentToView(int position, View contentView, IViewTag itag) {
        JSONObject json = getItem(position);
        // When the item is null or the tag is not a ViewTag, nothing is rebound and the row keeps
        // its previous texts, image and floorid.
        if (json != null && itag != null && itag instanceof ViewTag) {
            ViewTag tag = (ViewTag) itag;
            // "floorid": 3,
            // "text1": "剑桥郡2期",
            // "text2": "<font color=\"#666666\">6668 元/平米</font>",
            // "text3": "&nbsp;|&nbsp;在售楼盘",
            // "text4": "70~115平米",
            // "text5": image url
            tag.text1.setText(Html.fromHtml(json.optString("text1")));
            tag.text2.setText(Html.fromHtml(json.optString("text2")));
            tag.text3.setText(Html.fromHtml(json.optString("text3")));
            tag.text4.setText(Html.fromHtml(json.optString("text4")));
            // optLong yields 0 when "floorid" is missing or not numeric, so a click on such a row
            // reports 0.
            tag.floorid = json.optLong("floorid");
            App.bmpUtils().display(tag.img, json.optString("text5"));
        }
    }

    class ViewTag implements IViewTag, View.OnClickListener {
        ImageView img;
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        long floorid;

        @Override
        public void onClick(View v) {
            // Clicks are ignored until setListener has supplied a non-null listener.
            if (listener != null) {
                listener.floorClickListener(floorid);
            }
        }

    }

    public interface FloorAdapterItemClickListener {
        public void floorClickListener(long floorid);
    }

}
