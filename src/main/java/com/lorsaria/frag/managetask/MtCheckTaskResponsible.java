/*
 * Lets the user tick responsible members in an expandable list of teams, with one group per team
 * and that team's members as its children. setData copies the teams and stamps each member with
 * its team's id, setCheckMembers restores an earlier selection, and the confirm button returns
 * every ticked member through checkMember(). Ticks are stored in each Member's isChecked flag, and
 * ticking a member clears the ticks in all other teams, so a selection stays within one team. The
 * adapter holds the same Member objects the caller passed in, so these flags change on those
 * objects.
 */
package com.lorsaria.frag.managetask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.manageshop.Team;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class MtCheckTaskResponsible extends Fragment {
    public static final String TAG = MtCheckTaskResponsible.class.getSimpleName();

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    TextView right;
    @ViewInject(R.id.edit1)
    EditText search;
    @ViewInject(R.id.list)
    ExpandableListView list;

    CheckMemberCallBack callback;

    MyTeamsAdapter adapter = new MyTeamsAdapter();

    public interface CheckMemberCallBack {
        void backup();

        void checkMember(ArrayList<Member> members);
    }

    public static MtCheckTaskResponsible newInstance(CheckMemberCallBack callback) {
        MtCheckTaskResponsible frag = new MtCheckTaskResponsible();
        frag.callback = callback;

        return frag;
    }

    /**
     * setCheckMembers searches the teams set here, so calling it before this method finds no team
     * and ticks nothing.
     */
    public void setData(ArrayList<Team> myteams) {
        adapter.setData(myteams);
    }

    public void setCheckMembers(ArrayList<Member> checkedMembers) {
        adapter.setCheckedMember(checkedMembers);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_myteams_mulcheck, container, false);
        ViewUtils.inject(this, view);

        title.setText(R.string.choice);
        right.setText(App.sure);

        list.setAdapter(adapter);

        return view;
    }

    @OnClick({R.id.backup, R.id.right})
    public void backup(View v) {
        switch (v.getId()) {
            case R.id.backup:
                if (callback != null) {
                    callback.backup();
                }

                break;
            case R.id.right:
                if (callback != null) {
                    // The result is rebuilt from the isChecked flags at the moment of confirming;
                    // with nothing ticked, an empty list is passed.
                    callback.checkMember(adapter.getCheckedMember());
                }

                break;
        }
    }

    class MyTeamsAdapter extends BaseExpandableListAdapter {
        /**
         * Copy of myteams.size() taken in getGroupCount; the other lookups check their bounds
         * against it, so they see the team count as of the last getGroupCount call.
         */
        int groupSize = 0;

        LayoutInflater inflater;
        /**
         * Holds references to the caller's Team objects; setData replaces its contents rather than
         * the list itself.
         */
        ArrayList<Team> myteams = new ArrayList<>();

        public void setData(ArrayList<Team> data) {
            myteams.clear();

            if (data != null) {
                myteams.addAll(data);

                for (Team team : data) {
                    if (team == null) {
                        continue;
                    }

                    ArrayList<Member> members = team.members;

                    if (members == null) {
                        continue;
                    }

                    for (Member m : members) {
                        if (m == null) {
                            continue;
                        }

                        // teamId lets clearChecked and setCheckedMember map a member back to its
                        // team later. Null teams and null members stay in the list but are skipped
                        // here.
                        m.teamId = team.getId();
                    }
                }
            }

            notifyDataSetChanged();
        }

        /** Unchecks the members of every team other than the given member's team. */
        public void clearChecked(Member member) {
            if (member == null) {
                return;
            }

            // Example: when member 7 of team 2 has just been ticked, every ticked member of teams
            // other than 2 is unticked, while the other ticks in team 2 stay.
            for (Team item : myteams) {
                if (item == null || item.getId() == member.teamId) {
                    continue;
                }

                ArrayList<Member> members = item.members;
                if (members == null) {
                    continue;
                }

                for (Member m : members) {
                    if (m == null || !m.isChecked) {
                        continue;
                    }

                    m.isChecked = false;
                }
            }
        }

        public ArrayList<Member> getCheckedMember() {
            ArrayList<Member> ret = new ArrayList<>();

            // Walks the teams in list order and the members in team order, so the result follows
            // the on-screen order.
            for (Team item : myteams) {
                if (item == null) {
                    continue;
                }

                ArrayList<Member> members = item.members;

                if (members == null) {
                    continue;
                }

                for (Member m : members) {
                    if (!m.isChecked) {
                        continue;
                    }

                    ret.add(m);
                }
            }

            return ret;
        }

        public void setCheckedMember(ArrayList<Member> checkedMembers) {
            if (checkedMembers == null || checkedMembers.size() <= 0) {
                return;
            }

            // The team is taken from the first non-null member; ids are gathered from all members,
            // but only that team is updated.
            Long checkedTeamId = null;

            ArrayList<Long> memberIds = new ArrayList<>();

            for (Member item : checkedMembers) {
                if (item == null) {
                    continue;
                }

                if (checkedTeamId == null) {
                    checkedTeamId = item.teamId;
                }

                memberIds.add(item.id);
            }

            if (checkedTeamId == null) {
                return;
            }

            Team checkTeam = null;

            // There is no break, so if several teams share the id, the last one wins.
            for (Team item : myteams) {
                if (item != null && item.getId() == checkedTeamId) {
                    checkTeam = item;
                }
            }

            if (checkTeam == null) {
                return;
            }

            ArrayList<Member> teamMember = checkTeam.members;

            // Members of the found team are ticked exactly when their id is in the list and
            // unticked otherwise, and other teams keep their flags; for example, ids [5, 9] in
            // team 2 tick 5 and 9 there and untick the rest of team 2.
            for (Member member : teamMember) {
                if (member != null && memberIds.contains(member.id)) {
                    member.isChecked = true;
                } else {
                    member.isChecked = false;
                }
            }
        }

        @Override
        public int getGroupCount() {
            groupSize = myteams.size();

            return groupSize;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition >= 0 && groupPosition < groupSize) {
                Team group = myteams.get(groupPosition);

                if (group != null) {
                    ArrayList<Member> child = group.members;
                    if (child != null) {
                        return child.size();
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public Team getGroup(int groupPosition) {
            return groupPosition >= 0 && groupPosition < groupSize ? myteams.get(groupPosition) : null;
        }

        @Override
        public Member getChild(int groupPosition, int childPosition) {
            if (groupPosition >= 0 && groupPosition < groupSize) {
                Team group = myteams.get(groupPosition);

                if (group != null) {
                    ArrayList<Member> child = group.members;

                    if (child != null) {
                        int childrenLen = child.size();

                        if (childPosition >= 0 && childPosition < childrenLen) {
                            return child.get(childPosition);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0 and hasStableIds returns false, so the list does not rely on ids to
            // match rows.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            Team item = getGroup(groupPosition);

            // The inflater is fetched lazily because the adapter is created along with the
            // fragment, before getActivity() returns an activity.
            if (inflater == null) {
                inflater = LayoutInflater.from(getActivity());
            }

            // Views are recycled: a passed-in view is reused, and its tag caches the child lookups
            // so findViewById runs once per view.
            if (view == null) {
                view = inflater.inflate(R.layout.frag_myteams_mulcheck_groupitem, viewGroup, false);
            }

            Object obj = view.getTag();

            GroupViewTag tag;

            if (obj == null || !(obj instanceof GroupViewTag)) {
                tag = new GroupViewTag();
                tag.text1 = (TextView) view.findViewById(R.id.text1);
                tag.text2 = (TextView) view.findViewById(R.id.text2);

                view.setTag(tag);
            } else {
                tag = (GroupViewTag) obj;
            }

            tag.text1.setText(item.teamName);
            tag.text2.setText(String.valueOf(item.totalMembers));

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            Member item = getChild(groupPosition, childPosition);

            if (inflater == null) {
                inflater = LayoutInflater.from(getActivity());
            }

            if (view == null) {
                view = inflater.inflate(R.layout.frag_myteams_mulcheck_listitem, viewGroup, false);
            }

            Object obj = view.getTag();

            ChildViewTag tag;

            if (obj == null || !(obj instanceof ChildViewTag)) {
                tag = new ChildViewTag();
                tag.img = (ImageView) view.findViewById(R.id.img);
                tag.text1 = (TextView) view.findViewById(R.id.text1);
                tag.text2 = (TextView) view.findViewById(R.id.text2);
                tag.checkbox = (CheckBox) view.findViewById(R.id.checkbox1);
                // The checkbox is cleared before the listener is attached, so this first state
                // change reaches no listener.
                tag.checkbox.setChecked(false);
                // The tag is both the view holder and the checkbox listener, so its vo field tells
                // the listener which member the recycled row now shows.
                tag.checkbox.setOnCheckedChangeListener(tag);

                view.setTag(tag);
            } else {
                tag = (ChildViewTag) obj;
            }

            tag.text1.setText(item.realName);
            tag.text2.setText(item.position);

            // detach the member while restoring the checkbox so the listener does not touch it
            tag.vo = null;
            tag.checkbox.setChecked(item.isChecked);
            tag.vo = item;

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable; ticking goes through the checkbox listener instead of a
            // child click handler.
            return false;
        }

        class GroupViewTag {
            TextView text1, text2;
        }

        class ChildViewTag implements CompoundButton.OnCheckedChangeListener {
            ImageView img;
            TextView text1, text2;
            CheckBox checkbox;

            Member vo;

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both ticking and unticking are written into the member.
                if (vo != null) {
                    vo.isChecked = isChecked;
                }

                // Runs on both ticks and unticks; with vo null it returns at once, as it does
                // while getChildView rebinds a row.
                clearChecked(vo);

                // Redraws the rows so checkboxes in other teams show the ticks that clearChecked
                // removed.
                notifyDataSetChanged();
            }
        }
    }
}
