/*
 * Hosts the task screens inside one child container and swaps between three child fragments: the
 * task list, the add-task form and the member picker. Each child is built lazily on first need and
 * kept in a field, so going back reuses the same instance with its state. Moving forward slides in
 * from the right and going back slides in from the left. Server replies for task lists are pushed
 * into the list fragment through setData. Leaving the whole flow is passed up to the parent
 * through MtMainCallBack.
 */
package com.lorsaria.frag.managetask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.ManageTask;
import com.lorsaria.R;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.entities.managetask.TaskPack;
import com.lorsaria.frag.app.TeamMemberChoiceFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managetask.NetTask;
import com.lorsaria.nets.managetask.NetTaskList;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.utils.FragUtils;

import java.util.ArrayList;

public class MtContainerFrag extends Fragment {
    public static final String TAG = MtContainerFrag.class.getSimpleName();

    /**
     * Child fragment manager, set in onCreate; every attach helper uses it, so none may run before
     * onCreate.
     */
    FragmentManager fm;
    private MtAddTaskFrag addTask;
    private TeamMemberChoiceFrag choiceResponsibleFrag;
    private MtMainFrag mtMain;

    /**
     * Parent listener, injected by newInstance rather than through arguments, so it is null after
     * the system recreates this fragment; every use checks for null.
     */
    MtMainCallBack callback;

    public static MtContainerFrag newInstance(MtMainCallBack callback) {
        MtContainerFrag fragment = new MtContainerFrag();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_container, container, false);
        // The list is attached without animation as the first screen, and its creation starts the
        // first load.
        attachMainIn();
        return view;
    }

    /**
     * Forward navigation, for example list to add-task or add-task to member picker.
     */
    public void attachIn(Fragment frag) {
        FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Backward navigation, with the mirror-image slide animations of attachIn.
     */
    public void attachOut(Fragment frag) {
        FragUtils.attach(fm, frag, R.id.container, TAG, R.anim.in_from_left, R.anim.out_to_right);
    }

    private MtAddTaskFrag.MtAddTaskCallBack addTaskCallback = new MtAddTaskFrag.MtAddTaskCallBack() {

        @Override
        public void setResponsible(ArrayList<Member> checkMembers) {
            if (choiceResponsibleFrag == null) {
                genChoiceResponsible();
            }
            choiceResponsibleFrag.setCheckMembers(checkMembers);
            attachIn(choiceResponsibleFrag);
        }

        @Override
        public void backup() {
            // mtMain already exists, because onCreateView builds it before any add-task screen can
            // be reached.
            attachOut(mtMain);
        }

        @Override
        public void added() {
            // After a task is created, the code returns to the list and forces a reload of
            // in-progress tasks so the new task appears.
            attachMainOut();
            loadTaskList(TaskPack.TaskStatus.handing.value(), true);
        }
    };

    private void loadTaskList(String status, boolean refresh) {
        // The status string is kept on the request object, and success reads it back as
        // this.status, so each reply updates the tab it was requested for.
        new NetTaskList(this, status, null, null, null, refresh) {
            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<ArrayList<TaskPack>> reqResult) {
                if (reqResult.code == NetCallBack.success) {
                    mtMain.setData(this.status, reqResult.data);
                } else {
                    // A non-success code shows the server message in a one-button alert and leaves
                    // the current lists unchanged.
                    SigleBtnAlert.attach(context, reqResult.msg, null);
                }
            }

            @Override
            public void onCancel(CharSequence msg, DialogFragment dialog) {
                // Cancelling the load dialog leaves the whole task flow instead of showing an
                // empty list.
                if (callback != null) {
                    callback.backup();
                }
            }
        }.send();
    }

    private void genMain() {
        mtMain = MtMainFrag.newInstance(new MtMainFrag.MtCenterCallBack() {
            @Override
            public void backup() {
                if (callback != null) {
                    callback.backup();
                }
            }

            @Override
            public void taskDetail(TaskPack task) {
                // Task details and new tasks open through ManageTask.start rather than in this
                // container; the task id is passed as a string.
                ManageTask.start(getActivity(), ManageTask.ManageTaskFragType.TaskDetail, String.valueOf(task.id));
            }

            @Override
            public void addNewTask() {
                ManageTask.start(getActivity(), ManageTask.ManageTaskFragType.AddTask);
            }

            @Override
            public void loadTaskList(TaskPack.TaskStatus status, boolean refresh) {
                // Converts the enum to the string value used by the request and by setData.
                MtContainerFrag.this.loadTaskList(status.value(), refresh);
            }
        });
    }

    void attachMainIn() {
        if (mtMain == null) {
            genMain();
        }

        // Uses the overload without animation ids, unlike attachIn and attachOut.
        FragUtils.attach(fm, mtMain, R.id.container, TAG);
    }

    public void attachMainOut() {
        if (mtMain == null) {
            genMain();
        }

        attachOut(mtMain);
    }

    private void genAddTask() {
        addTask = MtAddTaskFrag.newInstance(addTaskCallback);
    }

    void attachAddTask() {
        if (addTask == null) {
            genAddTask();
        }

        attachIn(addTask);
    }

    private ChoiceTaskResponsibleMember choiceResponsible = new ChoiceTaskResponsibleMember();

    private class ChoiceTaskResponsibleMember implements TeamMemberChoiceFrag.TeamMemberChoiceCallBack {
        @Override
        public void backup() {
            // Backing out of the picker returns to the add-task form, which keeps its entered
            // fields.
            attachOut(addTask);
        }

        @Override
        public void add2shop(TeamMemberChoiceFrag frag) {
            if (callback != null) {
                callback.add2shop();
            }
        }

        @Override
        public void checkMember(TeamMemberChoiceFrag frag, boolean isMultiChoice, ArrayList<Member> members) {
            // Built on demand, so a picker opened through attachChoiceResponsible can still hand
            // its result to a form.
            if (addTask == null) {
                genAddTask();
            }
            addTask.setReponsible(members);
            attachOut(addTask);
        }
    }

    /**
     * Configures a multi-choice picker without location mode and routes its events to
     * choiceResponsible.
     */
    private void genChoiceResponsible() {
        choiceResponsibleFrag = TeamMemberChoiceFrag.newInstance();
        choiceResponsibleFrag.setIsLocation(false, null);
        choiceResponsibleFrag.setIsMultiChoice(true);
        choiceResponsibleFrag.setCallBack(this.choiceResponsible);
    }

    public void attachChoiceResponsible() {
        if (choiceResponsibleFrag == null) {
            genChoiceResponsible();
        }

        // Asks the picker to load its member data before it is shown.
        choiceResponsibleFrag.loadData(false);
        attachIn(choiceResponsibleFrag);
    }

    /**
     * Posts the new relation status for one task. On success it shows the server message as a
     * toast, returns to the list and forces an in-progress reload so the changed status is
     * visible.
     */
    protected void uploadTaskRelationStatus(final Long taskId, final TaskPack.RelationStatus status) {
        new NetCallBack<String>(this) {
            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                // Gives the Gson type for parsing the reply into ReqResult<String>.
                return new TypeToken<ReqResult<String>>() {
                };
            }

            @Override
            protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
                ToastUtil.show(reqResult.msg);
                if(mtMain == null) {
                    genMain();
                }

                attachOut(mtMain);
                loadTaskList(TaskPack.TaskStatus.handing.value(), true);
            }

            @Override
            public HttpHandler<String> send() {
                return post(NetTask.updateStatus, NetTask.updateStatus(taskId, status));
            }
        }.send();
    }

    public interface MtMainCallBack {
        public void backup();

        public void add2shop();
    }
}
