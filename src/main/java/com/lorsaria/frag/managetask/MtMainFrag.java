/*
 * Shows the user's tasks under two tabs, in progress and finished, with pull-to-refresh and an
 * empty-state view. Each tab has its own cached list, and the adapter points at whichever tab is
 * selected. The fragment never fetches data itself: it asks the host through
 * MtCenterCallBack.loadTaskList, and the host later calls setData with the status and the rows. A
 * static one-shot flag lets other code force a refresh on the next view creation.
 */
package com.lorsaria.frag.managetask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseListAdapter;
import com.lorsaria.App;
import com.lorsaria.ManageShop;
import com.lorsaria.R;
import com.lorsaria.entities.managetask.Task;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.view.EmptyViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lorroria.XListView;
import com.lorroria.XListener;

import java.util.ArrayList;

public class MtMainFrag extends Fragment {
    public static final String TAG = MtMainFrag.class.getSimpleName();

    /**
     * Injected by newInstance, so it is null after system recreation; each use is guarded.
     */
    MtCenterCallBack callback;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.list)
    XListView list;
    @ViewInject(R.id.listemptyview)
    FrameLayout listEmptyView;

    EmptyViewUtils emptyViewUtils;

    MtCenterAdapter adapter = new MtCenterAdapter();

    /**
     * True while the in-progress tab is selected; it decides which cached list the adapter shows
     * and which status a pull-to-refresh reloads.
     */
    private boolean isCheckHanding = true;
    private ArrayList<TaskPack> handingList = new ArrayList<>();
    private ArrayList<TaskPack> finishedList = new ArrayList<>();

    public static MtMainFrag newInstance(MtCenterCallBack callBack) {
        MtMainFrag result = new MtMainFrag();
        result.callback = callBack;
        return result;
    }

    /**
     * Must be called only after onCreateView, because list and emptyViewUtils are created there.
     * The incoming rows always replace the cache for their status, but they reach the adapter only
     * if that tab is visible. For example, if finished rows arrive while the in-progress tab shows
     * three tasks, finishedList is refilled and the screen still shows those three. A status
     * matched by neither branch only stops the refresh indicator.
     */
    public void setData(String taskStatus, ArrayList<TaskPack> tasklist) {
        TaskPack.TaskStatus status = TaskPack.TaskStatus.find(taskStatus);
        // Ends any pull-to-refresh animation, whether or not rows were added.
        list.updateComplete();
        if(status == TaskPack.TaskStatus.handing) {
            handingList.clear();
            if(tasklist != null)
                handingList.addAll(tasklist);
            if(isCheckHanding) {
                adapter.setData(handingList);
            }
            // The empty view follows the adapter, which holds the visible tab, not the list just
            // received.
            if(adapter.getCount() == 0) {
                // The argument selects between the no-team and the no-task variant of the empty
                // view.
                emptyViewUtils.dispalyEmptyView(App.hasTeam());
            } else {
                emptyViewUtils.dismiss();
            }
        } else if(status == TaskPack.TaskStatus.finish) {
            finishedList.clear();
            if(tasklist != null)
                finishedList.addAll(tasklist);
            if(!isCheckHanding) {
                adapter.setData(finishedList);
            }
            if(adapter.getCount() == 0) {
                emptyViewUtils.dispalyEmptyView(App.hasTeam());
            } else {
                emptyViewUtils.dismiss();
            }
        }
    }

    XListener xListener = new XListener() {
        @Override
        public void onUpdate() {
            // Reloads only the visible tab and forces a refresh.
            TaskPack.TaskStatus tStatus = TaskPack.TaskStatus.handing;
            if (!isCheckHanding) {
                tStatus = TaskPack.TaskStatus.finish;
            }
            if (callback != null) {
                callback.loadTaskList(tStatus, true);
            } else {
                // With no host to load data, the refresh indicator would otherwise never stop.
                list.updateComplete();
            }
        }

        @Override
        public void onLoadmore() {
        }
    };

    EmptyViewUtils.EmptyListener emptyListener = new EmptyViewUtils.EmptyListener() {
        @Override
        public void noTeamOption(int requestType, boolean createTeam) {
            // The no-team empty state offers two actions, creating a shop or joining one, and each
            // opens ManageShop in the matching mode.
            if (createTeam)
                ManageShop.start(getActivity(), ManageShop.ManageShopFragType.CreateShop);
            else
                ManageShop.start(getActivity(), ManageShop.ManageShopFragType.Add2Shop);
        }

        @Override
        public void hasTeamOption(int requestType) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_mt_center, container, false);
        // Fills the @ViewInject fields and binds the @OnClick and checked-change handlers below;
        // the lines after it depend on those fields.
        ViewUtils.inject(this, root);
        title.setText(App.optString(R.string.manage_task));

        // The first message is for a user without a team, the second for a user with no tasks.
        String nohasMsg = "创建或加入门店就可以获得\n别人发给你任务哦～";
        String emptyMsg = "您还没有任务哦～";
        emptyViewUtils = new EmptyViewUtils(listEmptyView, emptyListener, R.drawable.ic_empty_managetask, nohasMsg, emptyMsg);
        list.setAdapter(adapter);
        list.setXListener(xListener);
        list.setCanLoadmore(false);
        // Clears the pending-task notice, since the user is now viewing the tasks.
        App.hasTaskNotice(false);

        if (callback != null) {
            // The first load is a forced refresh only if setRefresh(true) was called since the
            // last view creation; refresh() also clears that flag.
            callback.loadTaskList(TaskPack.TaskStatus.handing, refresh());
        }
        return root;
    }

    @OnClick(R.id.back)
    public void backup(View backBtn) {
        if (callback != null) {
            callback.backup();
        }
    }

    @OnClick(R.id.addnewtask_btn)
    public void addNewTask(View addNewBtn) {
        if (callback != null) {
            callback.addNewTask();
        }
    }

    @OnCompoundButtonCheckedChange({R.id.btn1, R.id.btn2})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a button also fires this callback, so only the newly checked button acts.
        if (isChecked) {
            // Hidden until the load triggered below (if any) calls setData, which decides again
            // whether the list is empty.
            emptyViewUtils.dismiss();
            switch (buttonView.getId()) {
                case R.id.btn1:
                    isCheckHanding = true;
                    adapter.setData(handingList);
                    // Fetches only when this tab's cache is empty, and without forcing a refresh;
                    // a tab that already has rows is shown from the cache.
                    if(handingList.size() <= 0 && callback != null) {
                        callback.loadTaskList(TaskPack.TaskStatus.handing, false);
                    }
                    break;
                case R.id.btn2:
                    isCheckHanding = false;
                    adapter.setData(finishedList);
                    if(finishedList.size() <= 0 && callback != null) {
                        callback.loadTaskList(TaskPack.TaskStatus.finish, false);
                    }
                    break;
            }
        }
    }

    /**
     * Renders one task per row: task name, created-to-deadline range and a status badge.
     */
    class MtCenterAdapter extends BaseListAdapter<TaskPack> {

        @Override
        protected View findMainView(ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.frag_mt_center_item, parent, false);
        }

        @Override
        protected IViewTag genViewTag(View view) {
            // Caches the row's child views, and the tag itself handles clicks on the whole row.
            ViewTag tag = new ViewTag();
            tag.img = (ImageView) view.findViewById(R.id.img);
            tag.text1 = (TextView) view.findViewById(R.id.text1);
            tag.text2 = (TextView) view.findViewById(R.id.text2);
            tag.text3 = (TextView) view.findViewById(R.id.text3);
            view.setOnClickListener(tag);
            return tag;
        }

        @Override
        protected void setContentToView(int position, View contentView, IViewTag itag) {
            final TaskPack item = getItem(position);
            if (item != null && itag != null && itag instanceof ViewTag) {
                final ViewTag tag = (ViewTag) itag;
                String name = "";
                String startDate = "";
                String endDate = "";
                Task task = item.task;
                // Without a task body, the row shows an empty name and empty dates inside the time
                // template.
                if (task != null) {
                    name = task.name;
                    startDate = App.formatDate(task.createDate, "MM-dd HH:mm");
                    endDate = App.formatDate(task.deadline, "MM-dd HH:mm");
                }
                tag.text1.setText(name);
                tag.text2.setText(App.format(R.string.task_time_amount, startDate, endDate));

                String text = "";
                int res = 0;
                // Maps the relation status to a badge label and background. A status with no match
                // leaves the text empty and the resource 0, which clears the background.
                TaskPack.RelationStatus status = TaskPack.RelationStatus.find(item.relationStatus);
                if (TaskPack.RelationStatus.new_task == status) {
                    text = App.optString(R.string.new_task);
                    res = R.drawable.bg_mt_tasknew;
                } else if (TaskPack.RelationStatus.underway == status) {
                    text = App.optString(R.string.under_way);
                    res = R.drawable.bg_mt_taskunderway;
                } else if (TaskPack.RelationStatus.auditing == status) {
                    text = App.optString(R.string.padding_check);
                    res = R.drawable.bg_mt_taskpendingcheck;
                } else if (TaskPack.RelationStatus.accept_award == status) {
                    text = App.optString(R.string.padding_award);
                    res = R.drawable.bg_mt_taskpendingaward;
                } else if (TaskPack.RelationStatus.accepted_award == status) {
                    text = App.optString(R.string.awarded);
                    res = R.drawable.bg_mt_taskawarded;
                } else if (TaskPack.RelationStatus.expired == status) {
                    text = App.optString(R.string.expired);
                    res = R.drawable.bg_mt_taskexpired;
                }
                tag.text3.setText(text);
                tag.text3.setBackgroundResource(res);
                // Rows are recycled, so the clicked item is stored on the tag each time the row is
                // bound.
                tag.data = item;
            }
        }

        class ViewTag implements IViewTag, View.OnClickListener {
            TaskPack data;
            ImageView img;
            TextView text1;
            TextView text2;
            TextView text3;

            @Override
            public void onClick(View v) {
                // A row that was never bound has no data and ignores clicks.
                if (callback != null && data != null) {
                    callback.taskDetail(data);
                }
            }
        }
    }

    public interface MtCenterCallBack {
        public void backup();

        public void taskDetail(TaskPack task);

        public void addNewTask();

        public void loadTaskList(TaskPack.TaskStatus status, boolean refresh);
    }

    /**
     * Static, so it belongs to the class rather than to one fragment instance and is shared across
     * all of them.
     */
    private static boolean refreshCache = false;

    public static void setRefresh(boolean refresh) {
        refreshCache = refresh;
    }

    /**
     * Read-and-clear: true is returned at most once per setRefresh(true), and later calls return
     * false.
     */
    protected static boolean refresh() {
        boolean result = refreshCache;
        refreshCache = false;
        return result;
    }
}
