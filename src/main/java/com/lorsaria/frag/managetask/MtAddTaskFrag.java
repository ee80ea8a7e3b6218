/*
 * Collects a new task's name, description, deadline, reward and responsible members, then posts it
 * to the server. The deadline comes from an ExpiredTime dialog that is created on first use, and
 * it is kept as a "yyyy-MM-dd HH:mm" string. The members come back from the host through
 * setReponsible after personInCharge asks the host to pick them. Both values live in fields, so
 * onCreateView shows them again when the view is rebuilt. create checks the inputs in order and
 * stops at the first missing one; on success the MtMainFrag refresh flag is set and the host is
 * told through added().
 */
package com.lorsaria.frag.managetask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.ExpiredTime;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.entities.manageshop.Member;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.managetask.NetTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.DateUtils;
import com.utils.FragUtils;
import com.utils.StaticUtils;
import com.utils.StrUtils;
import com.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MtAddTaskFrag extends Fragment {
    public static final String TAG = MtAddTaskFrag.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.edit1)
    private EditText edit1;
    @ViewInject(R.id.edit2)
    private EditText edit2;
    @ViewInject(R.id.text2)
    private TextView text2;
    @ViewInject(R.id.text4)
    private TextView text4;
    @ViewInject(R.id.edit3)
    private EditText edit3;

    ExpiredTime expiredTime;

    private MtAddTaskCallBack callback;

    /**
     * Null until the user confirms a date in the dialog; create refuses to post while it is empty.
     */
    private String expiredtime = null;
    private ArrayList<Member> members = null;

    public static MtAddTaskFrag newInstance(MtAddTaskCallBack callback) {
        MtAddTaskFrag frag = new MtAddTaskFrag();
        frag.callback = callback;

        return frag;
    }

    public interface MtAddTaskCallBack {
        void backup();

        void setResponsible(ArrayList<Member> members);

        void added();
    }

    /**
     * Can be called while the view is destroyed; displayMembers then does nothing, and the members
     * are shown on the next onCreateView.
     */
    public void setReponsible(ArrayList<Member> members) {
        this.members = members;
        displayMembers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mt_addtask, container, false);
        ViewUtils.inject(this, view);

        title.setText(R.string.new_task);

        if (expiredtime != null) {
            text2.setText(expiredtime);
        }

        displayMembers();

        return view;
    }

    @OnClick(R.id.backup)
    public void backup(View v) {
        if (callback != null) {
            callback.backup();
        }
    }

    public void displayMembers() {
        if (members == null || text4 == null) {
            return;
        }

        // Joins the members' real names with commas, so two members named A and B display as
        // "A,B".
        StringBuilder sb = StaticUtils.getClearStrBuilder();

        for (Member m : members) {
            if (m == null) {
                return;
            }

            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append(m.realName);
        }

        text4.setText(sb.toString());
    }

    @OnClick(R.id.expiredTime)
    public void expiredTime(View v) {
        if (expiredTime == null) {
            // Built once and reused, so every later opening shares the same listener and only
            // reattaches the dialog through the child fragment manager.
            expiredTime = ExpiredTime.newInstance("设置过期时间", expiredTimeListener);
        }

        FragUtils.attach(getChildFragmentManager(), expiredTime, ExpiredTime.TAG);
    }

    protected ExpiredTime.ExpiredTimeListener expiredTimeListener = new ExpiredTime.ExpiredTimeListener() {
        @Override
        public void onSure(Calendar time, DialogFragment dialog) {
            // Only minutes are kept here; send adds the seconds when the task is posted.
            expiredtime = DateUtils.formatDate(time.getTime(), "yyyy-MM-dd HH:mm");
            text2.setText(expiredtime);
        }

        @Override
        public void onCancel(Calendar time, DialogFragment dialog) {
        }
    };

    @OnClick(R.id.personInCharge)
    public void personInCharge(View v) {
        if (callback != null) {
            // Hands over the current selection, which may be null, so the host can preselect it.
            callback.setResponsible(members);
        }
    }

    @OnClick(R.id.btn1)
    public void create(View v) {
        // A null title means the name check failed, and creation stops without running any further
        // checks.
        String title = ValidateUtils.isEmpty(edit1, App.optString(R.string.task_name));

        if (title == null) {
            return;
        }

        String desc = edit2.getText().toString();

        if (StrUtils.isEmpty(expiredtime)) {
            SigleBtnAlert.attach(this, "请选择截止时间", App.sure, null);
            return;
        }

        String award = edit3.getText().toString();

        // Only a null list is rejected here; the list is whatever the host last passed to
        // setReponsible.
        if (members == null) {
            SigleBtnAlert.attach(this, "请指定至少一个责任人", App.sure, null);
            return;
        }

        postNewTask(title, desc, expiredtime, members, award);
    }

    public void postNewTask(final String title, final String desc, final String deadline, final ArrayList<Member> members, final String award) {

        new NetCallBack<String>(this) {

            @Override
            protected TypeToken<ReqResult<String>> genTypeToken() {
                return new TypeToken<ReqResult<String>>() {
                };
            }

            @Override
            protected void success(ResponseInfo<String> returnData, ReqResult<String> object) {
                Toast.makeText(MtAddTaskFrag.this.getActivity(), object.msg, Toast.LENGTH_SHORT).show();

                // Sets the MtMainFrag refresh flag before the host is told that the task was
                // added.
                MtMainFrag.setRefresh(true);

                if (MtAddTaskFrag.this.callback != null) {
                    MtAddTaskFrag.this.callback.added();
                }
            }

            @Override
            public HttpHandler<String> send() {
                // the picker only yields minutes; the server expects seconds too
                StringBuilder sb = new StringBuilder(deadline);
                // A deadline of the form yyyy-MM-dd HH:mm therefore becomes yyyy-MM-dd HH:mm:00.
                sb.append(":00");

                return post(NetTask.addTask, NetTask.addTask(title, desc, sb.toString(), award, members));
            }
        }.send();
    }
}
