/*
 * Lists a team's shop members, managers first and then staff, and hands navigation to a host
 * callback. newInstance stores the callback and team on the instance. onCreateView injects the
 * views, wires the adapter and click listener, and then starts the member request for that team.
 * The request consumes a static refresh flag shared by every instance, so one setRefresh(true)
 * call affects only the next load. Cancelling the request and pressing back both call backup(),
 * and tapping a row passes that row's Member to memberDetail().
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.manageshop.TeamMember;
import com.lorsaria.nets.manageshop.NetMemberList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MsShopMemberListFrag extends Fragment {
    public static final String TAG = MsShopMemberListFrag.class.getSimpleName();

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.list)
    ListView list;

    private Team team;

    MemberListAdapter adapter = new MemberListAdapter();
    ShopMemberListCallBack callback;

    public interface ShopMemberListCallBack {
        void backup();

        void memberDetail(Member member);
    }

    public static MsShopMemberListFrag newInstance(ShopMemberListCallBack callback, Team team) {
        MsShopMemberListFrag frag = new MsShopMemberListFrag();
        frag.callback = callback;
        frag.team = team;

        return frag;
    }

    /**
     * Shared by all instances of this fragment; it is set from outside through setRefresh and
     * cleared by refresh() when a load reads it.
     */
    private static boolean refreshCache = false;

    public static void setRefresh(boolean refresh) {
        refreshCache = refresh;
    }

    /** Returns the pending refresh flag and resets it. */
    protected static boolean refresh() {
        boolean ret = refreshCache;
        refreshCache = false;

        return ret;
    }

    public void loadTeamMemberList(Team team) {
        // refresh() is read while the request is built, so the flag is reset at that point even if
        // the request is later cancelled.
        new NetMemberList(this, team, refresh()) {
            @Override
            public void onCancel(CharSequence msg, DialogFragment dialog) {
                // Cancelling the loading request leaves the screen through the same backup() path
                // as the back button.
                if (MsShopMemberListFrag.this.callback != null) {
                    MsShopMemberListFrag.this.callback.backup();
                }
            }

            @Override
            public void result(Team team, TeamMember teamMember) {
                if (teamMember != null) {
                    // Managers go in through setData and staff through addData after them; a null
                    // result leaves the adapter untouched.
                    MsShopMemberListFrag.this.adapter.setData(teamMember.managers);
                    MsShopMemberListFrag.this.adapter.addData(teamMember.staffs);
                }
            }
        }.send();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_manageshop_shopmemberlist, container, false);
        ViewUtils.inject(this, view);

        title.setText(R.string.shop_member);

        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);

        // The load starts every time the view is created, so coming back to this fragment fetches
        // the list again with whatever refresh flag is then pending.
        loadTeamMemberList(team);

        return view;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (callback != null) {
                // The row position indexes straight into the adapter, whose order is the managers
                // followed by the staff.
                callback.memberDetail(adapter.getItem(position));
            }
        }
    };

    @OnClick(R.id.backup)
    public void backup(View v) {
        if (callback != null) {
            callback.backup();
        }
    }

    class MemberListAdapter extends BaseListAdapter<Member> {

        @Override
        protected View findMainView(ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.frag_manageshop_shopmemberlist_item, parent, false);
        }

        @Override
        protected BaseListAdapter.IViewTag genViewTag(View mainView) {
            ViewTag ret = new ViewTag();
            ret.img = (ImageView) mainView.findViewById(R.id.img);
            ret.text1 = (TextView) mainView.findViewById(R.id.text1);
            ret.text2 = (TextView) mainView.findViewById(R.id.text2);
            ret.text3 = (TextView) mainView.findViewById(R.id.text3);

            return ret;
        }

        @Override
        protected void setContentToView(int position, View mainView, BaseListAdapter.IViewTag itag) {
            Member item = getItem(position);
            // Binding is skipped when the row has no member or the tag is not this adapter's
            // ViewTag, so a recycled view keeps its old contents.
            if (item != null && itag != null && itag instanceof ViewTag) {
                ViewTag tag = (ViewTag) itag;

                // item.icon is turned into a full resource URL before the image loader displays it
                // in the row's ImageView.
                String url = App.appendResUrl(item.icon);
                App.iconUtils().display(tag.img, url);

                tag.text1.setText(item.realName);
                tag.text2.setText(item.position);
                // text3 shows the label that Team.type derives from the member's type code.
                tag.text3.setText(Team.type(item.type));
            }
        }

        class ViewTag implements BaseListAdapter.IViewTag {
            ImageView img;
            TextView text1, text2, text3;
        }
    }
}
