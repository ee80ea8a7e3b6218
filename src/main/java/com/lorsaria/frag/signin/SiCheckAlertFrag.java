/*
 * Shows a screen for picking the members to alert about a sign-in: an expandable list with one
 * group row per shop or team and one checkbox row per member. A back click is passed to the
 * callback supplied in newInstance. The inner adapter copies the caller's team list and its member
 * lists keyed by teamId, and draws group rows with the team name and member count. Each child
 * row's tag listens to its own checkbox and writes the new state into the ShopMember it shows, so
 * the selection lives in the member objects rather than in the views.
 */
package com.lorsaria.frag.signin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.R;
import com.lorsaria.entities.login.ShopInfo;
import com.lorsaria.entities.login.ShopMember;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 签到提醒Frag
 */
public class SiCheckAlertFrag extends Fragment {
    public static final String TAG = SiCheckAlertFrag.class.getSimpleName();

    /**
     * Set only by newInstance, so it is null for an instance built any other way; the back click
     * and the adapter's checkbox listener both check it for null.
     */
    SiCheckAlertCallBack callback;

    @ViewInject(R.id.list) ExpandableListView list;
    @ViewInject(R.id.right) Button right;
    TextView search;
    @ViewInject(R.id.title) TextView title;

    AlertMemberAdapter adapter;

    public static SiCheckAlertFrag newInstance(SiCheckAlertCallBack callback) {
        SiCheckAlertFrag frag = new SiCheckAlertFrag();

        frag.callback = callback;

        return frag;
    }

    public interface SiCheckAlertCallBack {
        void backup();
        void checkMember(ShopMember member);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signin_checkalert, container, false);

        ViewUtils.inject(this, view);

        // The views are only usable after ViewUtils.inject has filled the @ViewInject fields.
        title.setText(R.string.alert_who);
        right.setText(R.string.sure);

        adapter = new AlertMemberAdapter();
        list.setAdapter(adapter);

        return view;
    }

    @OnClick(R.id.back)
    public void backup(View view) {
        // Does nothing when no callback was supplied.
        if (callback != null) {
            callback.backup();
        }
    }

    /**
     * 带复选框的组织列表Adapter
     */
    class AlertMemberAdapter extends BaseExpandableListAdapter {
        /**
         * Copy of groups.size() taken in getGroupCount; getChildrenCount, getGroup and getChild
         * use it for their bounds checks, so they see the group count as of the last getGroupCount
         * call, which is 0 before the first one.
         */
        int groupSize = 0;
        ArrayList<ShopInfo> groups = new ArrayList<>();
        /**
         * Member lists keyed by a group's teamId, not by its position in groups.
         */
        SparseArray<ArrayList<ShopMember>> children;

        LayoutInflater inflater;

        public AlertMemberAdapter() {
            children = new SparseArray<>();

            inflater = LayoutInflater.from(getActivity());
        }

        /**
         * Replaces all data and then refreshes the list. When groups is null both collections end
         * up empty; when it is not null, children must be non-null because its size is read.
         */
        public void setData(ArrayList<ShopInfo> groups, SparseArray<ArrayList<ShopMember>> children) {
            this.groups.clear();
            this.children.clear();

            if (groups != null) {
                this.groups.addAll(groups);

                final int len = children.size();
                int key;
                ArrayList<ShopMember> child;

                // Copies each key and list reference, so the adapter holds the caller's own
                // ShopMember objects and checkbox changes are visible to the caller.
                for (int i = 0; i < len; i++) {
                    key = children.keyAt(i);
                    child = children.valueAt(i);
                    this.children.put(key, child);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * 父列表长度
         */
        @Override
        public int getGroupCount() {
            groupSize = groups.size();

            return groupSize;
        }

        /**
         * 子列表长度
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Looks up the group, then its list by teamId; an out-of-range position, a null group
            // or a missing list all give 0.
            if (groupPosition >=  0 && groupPosition < groupSize) {
                ShopInfo group = groups.get(groupPosition);
                if (group != null) {
                    ArrayList<ShopMember> child = children.get(group.teamId);
                    if (child != null) {
                        return child.size();
                    }
                }
            }

            return 0;
        }

        /**
         * 父列表项
         */
        @Override
        public ShopInfo getGroup(int groupPosition) {
            if (groupPosition >=  0 && groupPosition < groupSize) {
                ShopInfo group = groups.get(groupPosition);
                return group;
            }

            return null;
        }

        /**
         * 子列表项
         */
        @Override
        public ShopMember getChild(int groupPosition, int childPosition) {
            // Same lookup as getChildrenCount, plus a bounds check on childPosition, so any miss
            // returns null.
            if (groupPosition >=  0 && groupPosition < groupSize) {
                ShopInfo group = groups.get(groupPosition);
                if (group != null) {
                    ArrayList<ShopMember> child = children.get(group.teamId);
                    if (child != null) {
                        final int childrenLen = child.size();
                        if (childPosition >= 0 && childPosition < childrenLen) {
                            return child.get(childPosition);
                        }
                    }
                }
            }

            return null;
        }

        /**
         * 父列表stableId
         */
        @Override
        public long getGroupId(int groupPosition) {
            // Every group and child id is 0; hasStableIds returns false, so the list does not rely
            // on these ids.
            return 0;
        }

        /**
         * 子列表stableId
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * stableId是否稳定
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * 父列表ItemView
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ShopInfo item = getGroup(groupPosition);

            if (convertView == null) {
                // Group and child rows both use the frag_manageshop_setmanager2 layouts.
                convertView = inflater.inflate(R.layout.frag_manageshop_setmanager2_groupitem, parent, false);
            }

            // Recycled views keep their holder in the view tag; a tag of another type is replaced
            // with a fresh holder.
            Object objTag = convertView.getTag();
            GroupViewTag tag = null;
            if (objTag != null && objTag instanceof GroupViewTag) {
                tag = (GroupViewTag) objTag;
            } else {
                tag = new GroupViewTag();

                tag.text1 = (TextView) convertView.findViewById(R.id.text1);
                tag.text2 = (TextView) convertView.findViewById(R.id.text2);

                convertView.setTag(tag);
            }

            tag.text1.setText(item.teamName);
            // The count shown is the group's totalMember field, not the size of its member list
            // here.
            tag.text2.setText(String.valueOf(item.totalMember));

            return convertView;
        }

        /**
         * 子列表ItemView
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ShopMember item = getChild(groupPosition, childPosition);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.frag_manageshop_setmanager2_listitem, parent, false);
            }

            Object objTag = convertView.getTag();
            ChildViewTag tag = null;
            if (objTag != null && objTag instanceof ChildViewTag) {
                tag = (ChildViewTag) objTag;
            } else {
                tag = new ChildViewTag();

                tag.img = (ImageView) convertView.findViewById(R.id.img);
                tag.text1 = (TextView) convertView.findViewById(R.id.text1);
                tag.text2 = (TextView) convertView.findViewById(R.id.text2);
                tag.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox1);

                // Set to unchecked before the listener is attached, so this first change writes to
                // no member.
                tag.checkbox.setChecked(false);
                tag.checkbox.setOnCheckedChangeListener(tag);

                convertView.setTag(tag);
            }

            tag.text1.setText(item.realName);
            tag.text2.setText(item.position);
            // vo is cleared before the checkbox is set, so the listener ignores that programmatic
            // change. On a recycled row it would otherwise write the new member's state into the
            // member the row showed before. For example, a row moving from a checked member to an
            // unchecked one would uncheck the old member.
            tag.vo = null;
            tag.checkbox.setChecked(item.isChecked);
            tag.vo = item;

            return convertView;
        }

        /**
         * 子列表项是否可选中
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable; selection is made only through each row's checkbox.
            return false;
        }

        /**
         * 父列表项的Tag
         */
        class GroupViewTag {
            TextView text1;
            TextView text2;
        }

        /**
         * 子列表项的Tag
         */
        class ChildViewTag implements CompoundButton.OnCheckedChangeListener {
            /**
             * Holds the row's views plus the member it currently shows, and acts as that
             * checkbox's change listener.
             */
            ImageView img;
            TextView text1;
            TextView text2;

            CheckBox checkbox;

            ShopMember vo;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state is recorded only while a callback exists.
                if (vo != null && callback != null) {
                    vo.isChecked = isChecked;
                }
            }
        }
    }
}
