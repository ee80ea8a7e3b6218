/*
 * Shows the user's teams as an expandable list with checkable members and reports the chosen
 * members to a TeamMemberChoiceCallBack. loadData fetches teams through NetTeamList, passes them
 * to TeamMemberAdapter and keeps a copy in loadResult, which the search box filters into a smaller
 * list for the same adapter. Check state lives on each Member's isChecked flag: ChildViewTag
 * writes it, clearChecked keeps it inside one team unless cross-group picking is on, and
 * getCheckedMember collects it when the confirm button is pressed. The mode setters work before or
 * after the view exists, because onCreateView applies the same flags to the views again.
 */
package com.lorsaria.frag.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.entities.signin.LocationInfo;
import com.lorsaria.nets.app.NetTeamList;
import com.lorsaria.utils.ArraysUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 团队成员选择
 */
public class TeamMemberChoiceFrag extends Fragment {
    public static final String TAG = TeamMemberChoiceFrag.class.getSimpleName();

    public static final int RequestAdd2TeamCode = 900;

    /**
     * Receives the picker's outcomes: checkMember gets the chosen members, add2shop runs when the
     * add-team button is pressed, and backup runs when back is pressed or the team load is
     * cancelled.
     */
    public interface TeamMemberChoiceCallBack
    {
        public void checkMember(TeamMemberChoiceFrag fragment, boolean isMultiChoice, ArrayList<Member> result);
        public void add2shop(TeamMemberChoiceFrag fragment);
        public void backup();
    }

    /**
     * Set only through newInstance or setCallBack and not kept in the fragment arguments, so every
     * use below checks it for null first.
     */
    private TeamMemberChoiceCallBack callback;
    private LocationInfo address = null;
    private boolean isLocation = false; // 是否是签到的模式
    private boolean isMultiChoice = false; // 是否可以复选
    private boolean isCanCheckAcrossGroup = false; // 是否支持跨组选人
    /**
     * Created along with the fragment, so setCheckMembers can reach it before onCreateView. Its
     * groupSize starts at 0, which makes the first loadData call fetch.
     */
    private TeamMemberAdapter adapter = new TeamMemberAdapter();
    /**
     * Unfiltered teams from the last non-empty load; the search watcher always filters from this
     * list, never from the adapter's current teamList.
     */
    private ArrayList<Team> loadResult = new ArrayList<>();

    public static TeamMemberChoiceFrag newInstance(TeamMemberChoiceCallBack callback)
    {
        TeamMemberChoiceFrag frag = new TeamMemberChoiceFrag();
        frag.callback = callback;
        return frag;
    }

    public static TeamMemberChoiceFrag newInstance()
    {
        return new TeamMemberChoiceFrag();
    }

    public void setCallBack(TeamMemberChoiceCallBack callback)
    {
        this.callback = callback;
    }

    /**
     * Before onCreateView the right button is still null, so only the flag is stored and
     * onCreateView applies it. After that the button changes at once and shows the confirm text
     * only in multi-choice mode.
     */
    public void setIsMultiChoice(boolean isMultiChoice)
    {
        this.isMultiChoice = isMultiChoice;

        if (right != null)
            if (isMultiChoice) {
                right.setText(App.sure);
                right.setVisibility(View.VISIBLE);
            } else {
                right.setText("");
                right.setVisibility(View.INVISIBLE);
            }
    }

    /**
     * 是否支持跨组选人
     */
    public void setIsCanCheckAcrossGroup(boolean isCanCheckAcrossGroup)
    {
        this.isCanCheckAcrossGroup = isCanCheckAcrossGroup;
    }

    /**
     * 设置是否是签到的模式
     */
    public void setIsLocation(boolean isLocation, LocationInfo address)
    {
        // In location mode the location line takes the place of the search box and shows
        // address.snippet, or an empty string when address is null. The views change only once
        // locInfo has been injected; until then onCreateView applies the flag.
        this.isLocation = isLocation;
        this.address = address;
        if (locInfo != null)
            if (isLocation) {
                String tmp = "";
                if (address != null)
                    tmp = address.snippet;

                locInfo.setText(App.format(R.string.current_location_fm, tmp));
                locInfo.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
            } else {
                locInfo.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
    }

    /**
     * Works only once the adapter holds teams. Before the first load teamList is empty and nothing
     * is checked, and a later setData replaces teamList with the Member objects that the load
     * returns.
     */
    public void setCheckMembers(ArrayList<Member> checkedMembers)
    {
        adapter.setCheckedMember(checkedMembers);
    }

    /**
     * These fields are filled by ViewUtils.inject in onCreateView and stay null until then, which
     * is why the setters check right and locInfo before using them.
     */
    @ViewInject(R.id.request_addteam)
    RelativeLayout addteam;
    @ViewInject(R.id.btn999)
    Button add2team;
    @ViewInject(R.id.label001)
    TextView label;
    @ViewInject(R.id.list001)
    ExpandableListView list;
    @ViewInject(R.id.text001)
    TextView locInfo;
    @ViewInject(R.id.edit001)
    EditText search;

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    Button right;

    /**
     * Fetches when needRefresh is true or the adapter has no groups yet. Only getGroupCount
     * refreshes groupSize, so a view rebuilt over an adapter that already showed teams skips the
     * request.
     */
    public void loadData(boolean needRefresh)
    {
        if (needRefresh || adapter.groupSize <= 0) {

            new NetTeamList(this, needRefresh) {
                @Override
                protected void result(ArrayList<Team> result)
                {
                    // A non-empty result hides the add-team button, shows the list and replaces
                    // both the adapter data and the search source loadResult, then schedules every
                    // group to expand. A null or empty result shows only the add-team button.
                    if (result != null && result.size() > 0)
                    {
                        add2team.setVisibility(View.INVISIBLE);
                        label.setVisibility(View.VISIBLE);
                        list.setVisibility(View.VISIBLE);
                        adapter.setData(result);
                        loadResult.clear();
                        ArraysUtils.copy(result, loadResult);

                        delayExpand();
                    }
                    else
                    {
                        add2team.setVisibility(View.VISIBLE);
                        label.setVisibility(View.INVISIBLE);
                        list.setVisibility(View.INVISIBLE);
                    }
                }


                // Cancelling the load dialog leaves the picker in the same way as pressing back.
                @Override
                public void onCancel(CharSequence msg, DialogFragment dialog) {
                    if (callback != null)
                        callback.backup();
                }
            }.send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A RESULT_OK under any request code forces a fresh load; every other result goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK)
        {
            loadData(true);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applies the mode flags again in case they were set before the view existed. The search
        // watcher is attached only outside location mode. loadData(false) runs before setAdapter,
        // and on first creation it still fetches because groupSize is 0.
        View view = inflater.inflate(R.layout.frag_teamlistmember_multichoice, container, false);
        ViewUtils.inject(this, view);

        title.setText(App.optString(R.string.choice));
        if (isMultiChoice)
        {
            right.setText(App.sure);
            right.setVisibility(View.VISIBLE);
        }
        else
        {
            right.setText("");
            right.setVisibility(View.INVISIBLE);
        }

        if (isLocation) {
            String tmp = "";
            if (address != null)
                tmp = address.snippet;

            locInfo.setText(App.format(R.string.current_location_fm, tmp));
            locInfo.setVisibility(View.VISIBLE);
            search.setVisibility(View.GONE);
        } else {
            locInfo.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);

            search.addTextChangedListener(searchWatcher);
        }

        loadData(false);
        list.setAdapter(adapter);

        return view;
    }

    /**
     * One handler for the three injected buttons: the add-team button hands over to add2shop, the
     * confirm button reports the checked members, and back calls backup.
     */
    @OnClick({R.id.btn999, R.id.right, R.id.backup})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn999:
                if (callback != null)
                    callback.add2shop(this);
                break;
            case R.id.right:
                // getCheckedMember reads the adapter's current teamList, so after a search a
                // checked member that was filtered out is not reported. An empty selection shows
                // an alert asking for at least one member.
                ArrayList<Member> members = adapter.getCheckedMember();
                if (members != null && members.size() > 0)
                {
                    if (callback != null)
                        callback.checkMember(this, isMultiChoice, members);
                }
                else
                    SigleBtnAlert.attach(this, "请选择至少一个成员", App.sure, null);
                break;

            case R.id.backup:
                if (callback != null)
                    callback.backup();
                break;
        }
    }

    public LocationInfo getAddress() {
        return address;
    }

    /**
     * 搜索框
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Builds a filtered team list from loadResult. A team is cloned for its first member
            // whose realName contains the text; its member list is cleared and then filled with
            // the matches. The same Member objects are reused, so isChecked survives filtering.
            // Empty text matches every name and brings back every team that has members, while
            // teams with no members drop out. Example: with "Li", team A [Li Na, Wang] and team B
            // [Zhao] give only A holding [Li Na].
            String search = s.toString();
            ArrayList<Team> searchResult = new ArrayList<>();

            for (Team team : loadResult)
            {
                if (team == null || team.relations == null)
                    continue;

                // Created on first need, so each team is cloned and added at most once.
                Team searchItem = null;

                for (Member m : team.relations) {
                    if (m.realName.contains(search)) {
                        if (searchItem == null) {
                            try {
                                searchItem = team.clone();
                                searchItem.relations.clear();
                                searchResult.add(searchItem);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }

                        // If cloning threw, searchItem is still null and this match is dropped;
                        // the team's next matching member tries to clone again.
                        if (searchItem != null && searchItem.relations != null)
                            searchItem.relations.add(m);
                    }
                }
            }

            adapter.setData(searchResult);
        }
    };

    /**
     * Team objects are the groups and each team's relations are the children. Check state is read
     * from and written to the Member objects themselves, not kept in the adapter.
     */
    protected class TeamMemberAdapter extends BaseExpandableListAdapter
    {
        /**
         * Cached by getGroupCount. It bounds the group lookups, tells loadData whether data is
         * present, and sets how many groups the expand runnable opens.
         */
        int groupSize = 0;
        ArrayList<Team> teamList = new ArrayList<>();
        LayoutInflater inflater;

        /**
         * Replaces the groups with data and copies each team's teamId into its members, so
         * clearChecked and setCheckedMember can tell which team a member belongs to. Null teams,
         * null member lists and null members are skipped, and null data just empties the list.
         */
        public void setData(ArrayList<Team> data)
        {
            teamList.clear();

            if (data != null) {
                teamList.addAll(data);

                for (Team team : data) {
                    if (team == null)
                        continue;

                    ArrayList<Member> relations = team.relations;
                    if (relations == null)
                        continue;

                    for (Member m : relations) {
                        if (m == null)
                            continue;

                        m.teamId = team.teamId;
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Unchecks every checked member in all teams except the given member's own, so checks stay
         * within one team; a null member does nothing. Example: a change in team 2 clears the
         * checks in teams 1 and 3 and keeps team 2's.
         */
        public void clearChecked(Member member)
        {
            if (member == null)
                return;

            for (Team item : teamList)
            {
                if (item == null || item.teamId == member.teamId)
                    continue;

                ArrayList<Member> relations = item.relations;
                if (relations == null)
                    continue;

                for (Member m : relations)
                {
                    if (m == null || m.isChecked != true)
                        continue;

                    m.isChecked = false;
                }
            }
        }

        /**
         * Collects checked members in group order and then child order from the current teamList.
         */
        public ArrayList<Member> getCheckedMember()
        {
            ArrayList<Member> result = new ArrayList<>();

            for (Team item : teamList)
            {
                if (item == null)
                    continue;

                ArrayList<Member> relations = item.relations;
                if (relations == null)
                    continue;

                for (Member m : relations)
                {
                    if (m.isChecked)
                        result.add(m);
                }
            }

            return result;
        }

        /**
         * Takes the team of the first non-null member as the only team to restore, then sets each
         * of that team's members checked or unchecked by whether its userId is in the list; other
         * teams are left alone. Example: (team 3, user 10) and (team 5, user 11) give team 3 and
         * ids [10, 11], so users 10 and 11 in team 3 are checked, the rest of team 3 is unchecked,
         * and team 5 is untouched.
         */
        public void setCheckedMember(ArrayList<Member> checkedMembers)
        {
            // 原始数据不符合期望，则返回
            if (checkedMembers == null || checkedMembers.size() <= 0)
                return;

            Long checkedTeamId = null;
            ArrayList<Long> memberIds = new ArrayList<>();

            for (Member item : checkedMembers)
            {
                if (item == null)
                    continue;

                if (checkedTeamId == null)
                    checkedTeamId = item.teamId;

                memberIds.add(item.userId);
            }

            // 没有组ID，则不需要执行接下来的逻辑
            if (checkedTeamId == null)
                return;

            // 查出选人组
            Team checkTeam = null;
            // There is no break, so if two teams share an id the last one in the list is used.
            for (Team item : teamList)
            {
                if (item == null || item.teamId != checkedTeamId)
                    continue;

                checkTeam = item;
            }

            // 如果这个组不存在，则不需要执行接下来的逻辑
            if (checkTeam == null)
                return;

            ArrayList<Member> relations = checkTeam.relations;
            for (Member member : relations)
            {
                if (member != null && memberIds.contains(member.userId))
                    member.isChecked = true;
                else
                    member.isChecked = false;
            }
        }

        @Override
        public int getGroupCount()
        {
            // Also refreshes groupSize, which the bounds checks below and the expand runnable rely
            // on.
            return groupSize = teamList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // An out-of-range position, a null team or a null member list gives 0 children.
            if (groupPosition >= 0 && groupPosition < groupSize) {
                Team group = teamList.get(groupPosition);
                if (group != null)
                {
                    ArrayList<Member> child = group.relations;
                    if (child != null) {
                        return child.size();
                    }
                }
            }
            return 0;
        }

        @Override
        public Team getGroup(int groupPosition)
        {
            if (groupPosition >= 0 && groupPosition < groupSize)
                return teamList.get(groupPosition);

            return null;
        }

        @Override
        public Member getChild(int groupPosition, int childPosition)
        {
            // Returns null for an out-of-range group or child position, a null team or a null
            // member list.
            if (groupPosition >= 0 && groupPosition < groupSize) {
                Team group = teamList.get(groupPosition);
                if (group != null)
                {
                    ArrayList<Member> child = group.relations;
                    if (child != null) {
                        int childrenLen = child.size();
                        if (childPosition >= 0 && childPosition < childrenLen)
                            return child.get(childPosition);
                    }
                }
            }

            return null;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // hasStableIds is false, so the constant 0 returned for every group and child is never
            // used as an identity.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // Reuses convertView and keeps its subviews in a GroupViewTag, so findViewById runs
            // once per inflated row; the tag's type is checked before reuse. The count shown is
            // the team's totalMembers field, not the size of its loaded member list.
            Team item = getGroup(groupPosition);

            if (inflater == null)
                inflater = LayoutInflater.from(getActivity());

            if (convertView == null)
                convertView = inflater.inflate(R.layout.frag_myteams_mulcheck_groupitem, parent, false);

            Object obj = convertView.getTag();
            GroupViewTag tag;
            if (obj == null || !(obj instanceof GroupViewTag))
            {
                tag = new GroupViewTag();
                tag.text1 = (TextView) convertView.findViewById(R.id.text1);
                tag.text2 = (TextView) convertView.findViewById(R.id.text2);
                convertView.setTag(tag);
            }
            else
                tag = (GroupViewTag) obj;

            tag.text1.setText(item.teamName);
            tag.text2.setText(String.valueOf(item.totalMembers));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // Uses the same reuse pattern as getGroupView. The listeners are attached once, when
            // the ChildViewTag is created, and each bind only changes which Member the tag points
            // to.
            Member item = getChild(groupPosition, childPosition);

            if (inflater == null)
                inflater = LayoutInflater.from(getActivity());

            if (convertView == null)
                convertView = inflater.inflate(R.layout.frag_myteams_mulcheck_listitem, parent, false);

            Object obj = convertView.getTag();
            ChildViewTag tag;
            if (obj == null || !(obj instanceof ChildViewTag))
            {
                tag = new ChildViewTag();
                tag.img = (ImageView) convertView.findViewById(R.id.img);
                tag.text1 = (TextView) convertView.findViewById(R.id.text1);
                tag.text2 = (TextView) convertView.findViewById(R.id.text2);
                tag.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox1);

                tag.checkbox.setChecked(false);
                tag.checkbox.setOnCheckedChangeListener(tag);
                convertView.setTag(tag);
                convertView.setOnClickListener(tag);
            }
            else
                tag = (ChildViewTag) obj;

            tag.text1.setText(item.realName);
            tag.text2.setText(item.position);
            App.iconUtils().display(tag.img, App.appendResUrl(item.icon));

            // 先解除绑定，避免复用时回调修改上一个成员的选中状态
            tag.vo = null;
            tag.checkbox.setChecked(item.isChecked);
            tag.vo = item;
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are not selectable through the list. A tap reaches ChildViewTag.onClick on
            // the row view, which toggles the checkbox.
            return false;
        }

        class GroupViewTag
        {
            TextView text1;
            TextView text2;
        }

        /**
         * Holds one child row's views and also serves as that row's checkbox and click listener,
         * acting on whichever Member is bound in vo.
         */
        class ChildViewTag implements CheckBox.OnCheckedChangeListener, View.OnClickListener
        {
            ImageView img;
            TextView text1;
            TextView text2;
            CheckBox checkbox;
            Member vo;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The member whose userId equals App.getUserInfo().id is never marked. Because
                // notifyDataSetChanged binds rows again from isChecked, that row's checkbox
                // returns to its stored state.
                if (vo != null && vo.userId.longValue() != App.getUserInfo().id)
                    vo.isChecked = isChecked;

                // Without cross-group picking, any change here clears the checks in every other
                // team.
                if (!isCanCheckAcrossGroup)
                    clearChecked(vo);
                notifyDataSetChanged();

                // In single-choice mode each change is reported right away as a one-member list,
                // without waiting for the confirm button.
                if (!isMultiChoice) {
                    ArrayList<Member> members = new ArrayList<>();
                    members.add(vo);
                    if (callback != null)
                        callback.checkMember(TeamMemberChoiceFrag.this, isMultiChoice, members);
                }
            }

            @Override
            public void onClick(View v) {
                // Toggling the checkbox fires onCheckedChanged, so a row tap and a checkbox tap
                // take the same path.
                if (checkbox != null) {
                    boolean isChecked = checkbox.isChecked();
                    checkbox.setChecked(!isChecked);
                }
            }
        }
    }


    private Runnable delayExpandRunnable = new Runnable() {
        @Override
        public void run()
        {
            // Opens as many groups as adapter.groupSize counts, which getGroupCount refreshes when
            // the list reads the new data.
            int groupCount = adapter.groupSize;
            for (int i=0; i<groupCount; i++)
                list.expandGroup(i);
        }
    };

    private void delayExpand()
    {
        // The 500 ms delay gives the list time to read the adapter again after setData, so
        // groupSize matches the new team count. With no view yet, list is null and nothing is
        // posted.
        if (list != null)
            list.postDelayed(delayExpandRunnable, 500);
    }
}
