/*
 * Loads the positions of one team and lists them with checkboxes that allow only one choice.
 * onCreateView binds the adapter and starts NetLoadPositionList for the team id given to
 * newInstance. A good result fills the adapter, and a failed one shows the server message in an
 * alert. Tapping a row or its checkbox marks that position alone as checked and reports it through
 * PositionsListCallBack, and the back button returns the same team id.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Position;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.manageshop.NetLoadPositionList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class MsPositionsList extends Fragment {

    public static final String TAG = MsPositionsList.class.getSimpleName();

    private PositionListAdapter adapter = new PositionListAdapter();
    private PositionsListCallBack callback;
    /**
     * Given to newInstance. It is sent with the request and with every callback, so the caller
     * knows which team the result belongs to.
     */
    private long inputTeamId;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.list)
    private ListView list;

    public static MsPositionsList newInstance(PositionsListCallBack callback, final long teamId) {
        MsPositionsList frag = new MsPositionsList();
        frag.callback = callback;
        frag.inputTeamId = teamId;
        return frag;
    }

    protected void loadPositionList() {
        // Runs on every onCreateView, so the list reloads each time the view is rebuilt.
        new NetLoadPositionList(this, this.inputTeamId) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<Position>> reqResult) {
                // 1000: success
                if (reqResult.code == NetCallBack.success) {
                    adapter.setData(reqResult.data);
                } else {
                    // On failure the adapter is not touched, so rows loaded before stay on screen.
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }
        }.send();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_manageshop_positionslist, container, false);
        ViewUtils.inject(this, view);
        title.setText(R.string.my_post);
        list.setAdapter(adapter);
        loadPositionList();
        return view;
    }

    @OnClick(R.id.backup)
    public void click(View view) {
        // Only backup is bound, so no other id reaches this switch.
        switch (view.getId()) {
            case R.id.backup:
                if (callback != null) {
                    callback.backup(this.inputTeamId);
                }
                break;
        }
    }

    public interface PositionsListCallBack {
        void backup(long teamId);

        void checkPosition(long teamId, Position position);
    }

    class PositionListAdapter extends BaseListAdapter<Position> {

        @Override
        protected View findMainView(ViewGroup container) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.frag_manageshop_positionslist_item,
                    container, false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            ViewTag tag = new ViewTag();
            tag.text1 = (TextView) view.findViewById(R.id.text1);
            tag.cbx1 = (CheckBox) view.findViewById(R.id.checkbox1);
            // A neutral starting state. setContentToView sets the real state each time the row is
            // bound.
            tag.cbx1.setChecked(false);
            // The same tag handles taps on the row and on the checkbox, so both lead to one
            // selection path.
            view.setOnClickListener(tag);
            tag.cbx1.setOnClickListener(tag);
            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView, IViewTag itag) {
            final Position item = getItem(position);

            if (item != null && itag != null && itag instanceof ViewTag) {

                ViewTag tag = (ViewTag) itag;

                tag.text1.setText(item.name);
                tag.cbx1.setChecked(item.isChecked);
                // Rows are reused, so rebinding swaps the tag's position to the item now shown.
                // The click handler relies on this.
                tag.position = item;

            }
        }
    }

    class ViewTag implements BaseListAdapter.IViewTag, View.OnClickListener {
        TextView text1;
        CheckBox cbx1;
        Position position;

        @Override
        public void onClick(View v) {
            // A checkbox tap has already toggled the checkbox, so only a row tap toggles it here.
            // notifyDataSetChanged below redraws every row from isChecked in either case.
            if (v != cbx1) {
                cbx1.setChecked(!cbx1.isChecked());
            }
            final ArrayList<Position> data = adapter.getData();
            // Single selection: every item is cleared, then only the tapped one is set. Example:
            // with B checked, tapping C leaves only C checked.
            for (Position pos : data) {
                pos.isChecked = false;
            }
            position.isChecked = true;
            adapter.notifyDataSetChanged();

            if (callback != null) {
                callback.checkPosition(inputTeamId, position);
            }
        }
    }
}
