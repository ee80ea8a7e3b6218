/*
 * Shows a team's members in a list and lets the user pick a single joiner, reporting the pick
 * through a callback. newInstance stores the team, callback and title; onCreateView sets the
 * title, attaches the adapter and starts loadMemberList. The network result goes through setData
 * into the adapter, and row clicks in the adapter's ViewTag mark the chosen member and call
 * checkMember. The static refresh flag is shared by every instance: setRefresh raises it, and the
 * next load reads it and clears it.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;

public class CheckSigleMemberFrag extends Fragment {
    public static final String TAG = CheckSigleMemberFrag.class.getSimpleName();

    /**
     * backup is called from the back button and when the member load is cancelled; checkMember is
     * called only when a joiner row is picked.
     */
    public interface CheckSigleMemberCallBack {
        void backup();

        void checkMember(Team team, Member member);
    }

    /**
     * Static, so one setRefresh(true) affects whichever instance loads next, not a particular
     * fragment.
     */
    private static boolean refreshCache = false;

    /**
     * The fields are set directly on the instance instead of through an arguments Bundle; a null
     * or empty titleText makes onCreateView fall back to R.string.set_manager.
     */
    public static CheckSigleMemberFrag newInstance(CheckSigleMemberCallBack callback, Team team, CharSequence titleText) {
        CheckSigleMemberFrag f = new CheckSigleMemberFrag();
        f.team = team;
        f.callback = callback;
        f.titleText = titleText;
        return f;
    }

    // title
    @ViewInject(R.id.title)
    TextView title;
    private CharSequence titleText;

    @ViewInject(R.id.list)
    ListView list;
    EditText search;
    private Team team;
    /**
     * One list is reused for the fragment's lifetime: setData clears and refills it, then hands it
     * to the adapter.
     */
    private ArrayList<Member> members = new ArrayList<>();
    MemberListAdapter adapter = new MemberListAdapter();
    CheckSigleMemberCallBack callback;


    /**
     * Managers come first, then staff, and the first staff entry is flagged isFirstJoiner so its
     * row shows the label. For example, 2 managers and 3 staff give 5 rows with the label on index
     * 2; a null teamMember leaves the list empty.
     */
    protected void setData(TeamMember teamMember) {
        members.clear();
        if (null != teamMember) {
            if (null != teamMember.managers)
                members.addAll(teamMember.managers);
            if (null != teamMember.staffs) {
                if (teamMember.staffs.size() > 0) {
                    Member member = teamMember.staffs.get(0);
                    member.isFirstJoiner = true;
                }
                members.addAll(teamMember.staffs);
            }
        }
        // Called even when nothing was added, so an empty or null result clears the rows already
        // shown.
        adapter.setData(members);
    }

    public static void setRefresh(boolean b) {
        refreshCache = b;
    }

    // returns the pending refresh flag once and resets it
    protected static boolean refresh() {
        boolean b = refreshCache;
        // Clearing here means a second load returns false unless setRefresh(true) is called again.
        refreshCache = false;
        return b;
    }

    // 加载数据
    protected void loadMemberList() {
        // Each load consumes the refresh flag; a cancelled request backs out of the screen, and a
        // result replaces the list.
        new NetMemberList(this, team, refresh()) {

            @Override
            public void onCancel(CharSequence msg, DialogFragment fragment) {
                if (null != callback)
                    callback.backup();
            }

            @Override
            public void result(Team team, TeamMember teamMember) {
                setData(teamMember);
            }
        }.send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ViewUtils.inject fills the @ViewInject fields from this view, so title and list are only
        // usable after this call.
        View v = inflater.inflate(R.layout.frag_manageshop_setmanager2, container, false);
        ViewUtils.inject(this, v);
        if (TextUtils.isEmpty(titleText)) {
            title.setText(R.string.set_manager);
        } else {
            title.setText(titleText);
        }
        // The adapter is attached before the load starts, so a result that arrives later has a
        // list to draw into.
        list.setAdapter(adapter);
        loadMemberList();
        return v;
    }

    @OnClick(R.id.backup)
    public void backup(View view) {
        if (null != callback)
            callback.backup();
    }

    /**
     * Gate checked in ViewTag.onClick: while false, no row can be selected. Because it is
     * protected, subclasses can change it.
     */
    protected boolean checkJoinerOnly = true;

    // ========================================================================集团成员适配器
    class MemberListAdapter extends BaseListAdapter<Member> {

        @Override
        protected View findMainView(ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.frag_manageshop_setmanager2_listitem, parent, false);
        }

        @Override
        protected IViewTag genViewTag(View converView) {
            // The tag caches the row's child views and serves as the click listener for both the
            // row layout and the checkbox, so both go to the same onClick.
            ViewTag v = new ViewTag();
            v.label = converView.findViewById(R.id.label);
            v.layout001 = (RelativeLayout) converView.findViewById(R.id.layout001);
            v.img = (ImageView) converView.findViewById(R.id.img);
            v.text1 = (TextView) converView.findViewById(R.id.text1);
            v.text2 = (TextView) converView.findViewById(R.id.text2);
            v.text3 = (TextView) converView.findViewById(R.id.text3);
            v.cbx1 = (CheckBox) converView.findViewById(R.id.checkbox1);

            v.layout001.setOnClickListener(v);
            v.cbx1.setOnClickListener(v);
            return v;
        }

        @Override
        protected void setContentToView(int index, View mainView, IViewTag tag) {
            // Rows are recycled, so member is rebound here on every draw and onClick acts on the
            // member now shown. On a null item the method returns early and the tag keeps its
            // previous member.
            Member item = getItem(index);
            if (null == item || null == tag || !(tag instanceof ViewTag))
                return;
            ViewTag viewTag = (ViewTag) tag;
            viewTag.member = item;
            viewTag.text1.setText(item.realName);
            viewTag.text2.setText(item.position);
            // Joiners show no type text; all other types show their type
            // name.
            if (Team.typeInt(item.type) != Team.joiner)
                viewTag.text3.setText(Team.type(item.type));
            else {
                viewTag.text3.setText("");
            }
            // The checkbox only mirrors the model's isChecked flag. Clicks change the model, and
            // the next redraw updates the box.
            viewTag.cbx1.setChecked(item.isChecked);
            if (item.isFirstJoiner) {
                viewTag.label.setVisibility(View.VISIBLE);
            } else {
                viewTag.label.setVisibility(View.GONE);
            }
            // The icon path is combined with the app's resource base URL before it is loaded into
            // the image view.
            App.iconUtils().display(viewTag.img, App.appendResUrl(item.icon));
        }

        class ViewTag implements IViewTag, android.view.View.OnClickListener {
            View label;
            RelativeLayout layout001;
            ImageView img;
            TextView text1;
            TextView text2;
            TextView text3;
            CheckBox cbx1;

            Member member;

            @Override
            public void onClick(View v) {
                int type = Team.typeInt(member.type);
                // Only joiners can be picked while checkJoinerOnly is true; clicks on
                // other rows do nothing. Clearing every other row first keeps at most one member
                // checked.
                if (checkJoinerOnly && type == Team.joiner) {

                    // This iterates over the adapter's own data list, which setData filled from
                    // members.
                    for (Member m : data) {
                        m.isChecked = false;
                    }
                    member.isChecked = true;
                    // The redraw unchecks the previously chosen row, because every checkbox is
                    // reset from isChecked in setContentToView.
                    notifyDataSetChanged();
                    // Passes the fragment's team together with the chosen member.
                    if (null != callback)
                        callback.checkMember(team, member);
                }
            }
        }
    }

}
