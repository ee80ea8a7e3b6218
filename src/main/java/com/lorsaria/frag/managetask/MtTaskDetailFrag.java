/*
 * Shows the detail of one task pack, fetched from the server by id and status, and lays out its
 * text and buttons by two things: whether the logged-in user is the task's publisher or its
 * acceptor, and the pack's relation status. The fetch stores the result in taskPack and calls
 * displayTask. The btn1 handler works out the same role and status again to choose a request:
 * remove, finish, or move the status to a target value. Each of these requests, on success, shows
 * the server message, flags MtMainFrag for refresh and tells the host through the callback. The
 * acceptor can tap the red-pack area to open a scratch card, and scratching it uploads
 * accepted_award after a two-second delay.
 */
package com.lorsaria.frag.managetask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.managetask.Task;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managetask.NetTask;
import com.lorsaria.nets.managetask.NetTaskDetail;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.StaticUtils;

public class MtTaskDetailFrag extends Fragment {

    public static final String TAG = MtTaskDetailFrag.class.getSimpleName();

    /**
     * Filled both directly by newInstance and from the arguments in onCreate, so the id and status
     * are restored when the system recreates the fragment from its arguments.
     */
    private Long taskpackId;
    private String taskpackStatus;
    /**
     * Stays null until a detail request succeeds; displayTask does nothing while it is null.
     */
    private TaskPack taskPack;
    /**
     * Kept only in this field and not in the arguments, so a fragment rebuilt from its arguments
     * has no callback; every use checks for null first.
     */
    private MtTaskDetailFrag.MtTaskDetailCallBack callback;

    /**
     * The host receives optioned after any status, finish or remove request succeeds, and backup
     * when the btn0 back button is tapped.
     */
    public interface MtTaskDetailCallBack {
        void optioned();
        void backup();
    }

    public static MtTaskDetailFrag newInstance(MtTaskDetailFrag.MtTaskDetailCallBack callback,
                                               Long taskpackId, String taskpackStatus) {
        MtTaskDetailFrag fragment = new MtTaskDetailFrag();
        fragment.taskpackId = taskpackId;
        fragment.taskpackStatus = taskpackStatus;
        fragment.callback = callback;
        Bundle args = new Bundle();
        // Stored as a Serializable so the boxed Long, null included, round-trips unchanged;
        // putLong would unbox it.
        args.putSerializable("taskpackId", taskpackId);
        args.putString("taskpackStatus", taskpackStatus);
        fragment.setArguments(args);
        return fragment;
    }

    public MtTaskDetailFrag() {
    }

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.edit1)
    TextView edit1;
    @ViewInject(R.id.edit2)
    TextView edit2;
    @ViewInject(R.id.btn3)
    Button btn3;
    @ViewInject(R.id.text2)
    TextView text2;
    @ViewInject(R.id.text4)
    TextView text4;
    @ViewInject(R.id.text6)
    TextView text6;
    @ViewInject(R.id.text7)
    TextView text7;
    @ViewInject(R.id.text8)
    TextView text8;
    @ViewInject(R.id.layout4)
    RelativeLayout layout4;
    @ViewInject(R.id.btn1)
    Button btn1;
    @ViewInject(R.id.btn2)
    Button btn2;
    @ViewInject(R.id.right)
    Button right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            taskpackId = (Long) args.getSerializable("taskpackId");
            taskpackStatus = args.getString("taskpackStatus");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mt_taskdetail, container, false);
        // Fills the @ViewInject fields from the inflated view and binds the @OnClick methods;
        // every view field is null before this runs.
        ViewUtils.inject(this, view);
        title.setText(R.string.task_detail);
        // Lets the description scroll inside its fixed line count instead of being clipped.
        edit2.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The request completes after this method returns, so the views first appear with only the
        // title set.
        loadTaskDetail();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @OnClick(R.id.btn0)
    public void backup(View view) {
        if (callback != null) callback.backup();
    }

    protected void loadTaskDetail() {
        // A success callback with a non-success code shows the server message in a single-button
        // alert and leaves taskPack unchanged.
        NetTaskDetail request = new NetTaskDetail(this, taskpackId, taskpackStatus) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<TaskPack> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    taskPack = reqResult.data;
                    displayTask();
                } else {
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }

            @Override
            public void onCancel(CharSequence msg, DialogFragment dialog) {
                // When the request is cancelled, the screen is left by popping the back stack
                // instead of staying empty.
                App.popBackStack(getActivity(), getFragmentManager());
            }
        };
        request.send();
    }

    protected void displayTask() {
        // Returns early when there is no data yet, when the views are not injected (right stands
        // in for all of them), or when the fragment is not resumed.
        if (taskPack == null || right == null || !isResumed()) return;
        Member publisher = taskPack.task != null ? taskPack.task.user : null;
        Member acceptor = taskPack.user;
        UserInfo userInfo = App.getUserInfo();
        // Each fallback id is different (-1, -2, -3), so a missing publisher, acceptor or user
        // never matches another missing one. For example, with no publisher and no logged-in user,
        // -3 is not equal to -1, and neither role branch runs.
        long pId = publisher != null ? publisher.id : -1;
        long rId = acceptor != null ? acceptor.id : -2;
        long uId = userInfo != null ? userInfo.id : -3;
        Task task = taskPack.task;
        TaskPack.RelationStatus rStatus = TaskPack.RelationStatus.find(taskPack.relationStatus);
        String pName = publisher != null ? publisher.realName : "";
        String rName = acceptor != null ? acceptor.realName : "";
        String title = "";
        String desc = "";
        String deadline = "";
        String reward = "";
        if (task != null) {
            title = task.name;
            desc = task.description;
            // While the task is underway or being audited, the deadline row shows the creation
            // time, then 至, then the deadline, both in MM-dd HH:mm. Every other status shows only
            // the deadline.
            if (rStatus == TaskPack.RelationStatus.underway ||
                    rStatus == TaskPack.RelationStatus.auditing) {
                String create = App.formatDate(task.createDate, "MM-dd HH:mm");
                String end = App.formatDate(task.deadline, "MM-dd HH:mm");
                deadline = StaticUtils.getClearStrBuilder().append(create).append("至").append(end).toString();
            } else {
                deadline = App.formatDate(task.deadline, "MM-dd HH:mm");
            }
            reward = task.reward;
        }
        // Covers both a null reward and an empty one, so the reward text never shows blank.
        if (TextUtils.isEmpty(reward)) reward = "未设置";
        edit1.setText(App.format(R.string.task_col, title));
        edit2.setText(desc);
        // btn3, the expand toggle, appears only when the description runs past five lines: six
        // lines show it, five hide it.
        int lineCount = edit2.getLineCount();
        if (lineCount > 5)
            btn3.setVisibility(View.VISIBLE);
        else btn3.setVisibility(View.GONE);

        text2.setText(deadline);
        text4.setText(rName);
        text6.setText(pName);
        // Clears any listener first; only the acceptor branch attaches rewardListener, and some of
        // its statuses clear it again.
        layout4.setOnClickListener(null);
        // The publisher check runs first, so a user who is both publisher and acceptor gets the
        // publisher layout. A user who is neither keeps the layout's default button states.
        if (uId == pId) {// 发布者身份
            layout4.setBackgroundResource(0);
            text7.setVisibility(View.VISIBLE);
            text8.setVisibility(View.VISIBLE);
            text8.setText(reward);
            // INVISIBLE keeps btn1's space in the layout, and GONE removes btn2's. The switch then
            // shows btn1 as undo for a new task, or as pass with btn2 during auditing.
            btn1.setVisibility(View.INVISIBLE);
            btn2.setVisibility(View.GONE);
            switch (rStatus) {
                case new_task:
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(App.optString(R.string.undo));
                    btn1.setBackgroundResource(R.drawable.btn_blue);
                    break;
                case auditing:
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(App.optString(R.string.pass));
                    btn1.setBackgroundResource(R.drawable.btn_green);
                    btn2.setVisibility(View.VISIBLE);
                    break;
                case underway:
                case accept_award:
                case accepted_award:
                case expired:
                    break;
            }

        } else if (uId == rId) {// 接受者身份
            text7.setVisibility(View.INVISIBLE);
            text8.setVisibility(View.INVISIBLE);
            // The acceptor sees a disabled red pack in place of the reward text; tapping it goes
            // to rewardListener.
            layout4.setBackgroundResource(R.drawable.ic_task_red_pack_unable);
            layout4.setOnClickListener(rewardListener);
            btn1.setVisibility(View.INVISIBLE);
            btn2.setVisibility(View.GONE);
            switch (rStatus) {
                case new_task:
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(App.optString(R.string.receipt_task));
                    btn1.setBackgroundResource(R.drawable.btn_blue);
                    btn2.setVisibility(View.GONE);
                    break;
                case underway:
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(App.optString(R.string.complete_task));
                    btn1.setBackgroundResource(R.drawable.btn_blue);
                    btn2.setVisibility(View.GONE);
                    break;
                case auditing:
                    btn1.setVisibility(View.INVISIBLE);
                    btn2.setVisibility(View.GONE);
                    break;
                case accept_award:
                    // Only in this status is the red pack drawn as enabled, the same status in
                    // which rewardListener opens the scratch card.
                    layout4.setBackgroundResource(R.drawable.ic_task_red_pack_enable);
                    btn1.setVisibility(View.GONE);
                    btn2.setVisibility(View.GONE);
                    break;
                case accepted_award:
                    // Once the award has been taken, the red pack is replaced by the plain reward
                    // text and tapping does nothing.
                    layout4.setBackgroundResource(0);
                    text7.setVisibility(View.VISIBLE);
                    text8.setVisibility(View.VISIBLE);
                    text8.setText(reward);
                    layout4.setOnClickListener(null);
                    btn1.setVisibility(View.INVISIBLE);
                    btn2.setVisibility(View.GONE);
                    break;
                case expired:
                    layout4.setOnClickListener(null);
                    break;

            }
        }
    }


    @OnClick({R.id.btn3, R.id.btn1, R.id.btn2})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn1) {
            // Works out the role and status exactly as displayTask does, so the action matches the
            // label btn1 showed.
            Member publisher = taskPack.task != null ? taskPack.task.user : null;
            Member acceptor = taskPack.user;
            UserInfo userInfo = App.getUserInfo();
            long pId = publisher != null ? publisher.id : -1;
            long rId = acceptor != null ? acceptor.id : -2;
            long uId = userInfo != null ? userInfo.id : -3;
            TaskPack.RelationStatus rStatus = TaskPack.RelationStatus.find(taskPack.relationStatus);
            TaskPack.RelationStatus target = null;
            // For the publisher, a new task asks for confirmation and then calls removeTask. An
            // auditing task moves to accept_award, which is the pass action.
            if (uId == pId) {//发布者身份
                switch (rStatus) {
                    case new_task:
                        Alert.attach(this, "是否撤消任务？", "是", "否", new Alert.AlertListener() {
                            @Override
                            public void onSure(CharSequence msg, DialogFragment dialog) {
                                removeTask(taskpackId);
                            }

                            @Override
                            public void onCancel(CharSequence msg, DialogFragment dialog) {
                            }
                        });
                        break;
                    case auditing:
                        target = TaskPack.RelationStatus.accept_award;
                        break;
                }
            } else if (uId == rId) {// 接受者身份
                switch (rStatus) {
                    case new_task:
                        target = TaskPack.RelationStatus.underway;
                        break;
                    case underway:
                        target = TaskPack.RelationStatus.auditing;
                        break;
                    case accept_award:
                        finishTask(taskpackId, TaskPack.RelationStatus.accepted_award);
                        break;
                }
            }
            if (target != null)
                uploadTaskRelationStatus(taskpackId, target);

        } else if (id == R.id.btn3) {
            // The view tag marks the expanded state: null means collapsed. Expanding sets the line
            // count to the full text length, and collapsing goes back to five lines.
            int lineCount = edit2.getLineCount();
            if (edit2.getTag() == null) {
                edit2.setTag(new Object());
                edit2.setLines(lineCount);
                btn3.setText("收起");
            } else {
                edit2.setTag(null);
                edit2.setLines(5);
                btn3.setText("显示详情");
            }
        }
    }

    /**
     * Sends the new relation status for the pack. genTypeToken gives Gson the ReqResult<String>
     * type for parsing, and send posts to NetTask.updateStatus with the body NetTask.updateStatus
     * builds.
     */
    protected void uploadTaskRelationStatus(final Long taskId, final TaskPack.RelationStatus status) {
        NetCallBack<String> request = new NetCallBack<String>(this) {
            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
                // The server message is shown whatever its code. The list fragment is flagged for
                // refresh, and the host is told so it can move on from this screen.
                ToastUtil.show(reqResult.msg);
                MtMainFrag.setRefresh(true);
                if (callback != null) callback.optioned();
            }

            @Override
            public HttpHandler<String> send() {
                return post(NetTask.updateStatus, NetTask.updateStatus(taskId, status));
            }
        };
        request.send();
    }

    /**
     * Used only for the acceptor's btn1 in accept_award. It posts to NetTask.finishTask, and its
     * success steps match uploadTaskRelationStatus.
     */
    protected void finishTask(final Long taskId, final TaskPack.RelationStatus status) {
        NetCallBack<String> request = new NetCallBack<String>(this) {
            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
                ToastUtil.show(reqResult.msg);
                MtMainFrag.setRefresh(true);
                if (callback != null) callback.optioned();
            }

            @Override
            public HttpHandler<String> send() {
                return post(NetTask.finishTask, NetTask.finishTask(taskId, status));
            }
        };
        request.send();
    }

    /**
     * Runs only after the publisher confirms undoing a new task. Its success handling is the same
     * as the other two requests.
     */
    protected void removeTask(final Long taskId) {
        NetCallBack<String> request = new NetCallBack<String>(this) {
            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
                ToastUtil.show(reqResult.msg);
                MtMainFrag.setRefresh(true);
                if (callback != null) callback.optioned();
            }

            @Override
            public HttpHandler<String> send() {
                return post(NetTask.removeTask, NetTask.removeTask(taskId));
            }
        };
        request.send();
    }

    /**
     * Attached to layout4 only for the acceptor. Before accept_award it explains in an alert that
     * the red pack is not active until the task is completed and passes audit; in accept_award it
     * opens the scratch card.
     */
    private View.OnClickListener rewardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.layout4) {
                TaskPack.RelationStatus rStatus = TaskPack.RelationStatus.find(taskPack.relationStatus);
                if (rStatus != TaskPack.RelationStatus.accept_award) {
                    CharSequence msg = Html.fromHtml("红包未生效<br>任务完成并通过审核后即可刮奖");
                    SigleBtnAlert.attach(MtTaskDetailFrag.this, msg, null);
                } else if (rStatus == TaskPack.RelationStatus.accept_award) {
                    attachScratchCard();
                }
            }
        }
    };

    /**
     * After a scratch, it waits 2000 ms on the title view's handler so the revealed card stays
     * visible. It then dismisses the dialog, allowing state loss, and uploads accepted_award. This
     * reaches the same status as finishTask by a different request.
     */
    private MtScratchCardFrag.ScratchListener mScratchListener = new MtScratchCardFrag.ScratchListener() {
        @Override
        public void scratch(final MtScratchCardFrag dialog) {
            if (taskPack != null) {
                title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismissAllowingStateLoss();
                        uploadTaskRelationStatus(taskpackId, TaskPack.RelationStatus.accepted_award);
                    }
                }, 2000);
            }
        }
    };

    /**
     * Created on the first tap and reused on later taps.
     */
    MtScratchCardFrag scratchCard;

    protected void attachScratchCard() {
        if (scratchCard == null)
            scratchCard = MtScratchCardFrag.newInstance();
        // The card receives the reward text only when it is non-empty; otherwise it receives null.
        boolean rewardIsNotNull = taskPack != null && taskPack.task != null && !TextUtils.isEmpty(taskPack.task.reward);
        String s = rewardIsNotNull ? taskPack.task.reward : null;
        // Attached through the child fragment manager, so the dialog belongs to this fragment.
        MtScratchCardFrag.attach(getChildFragmentManager(), scratchCard, s, mScratchListener);
    }
}
