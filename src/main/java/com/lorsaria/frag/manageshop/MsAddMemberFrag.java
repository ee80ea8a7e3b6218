/*
 * Adds a member to a team by mobile number. The host supplies the team through setData, and submit
 * checks that the number field is not empty before postAddMemeber sends a NetAddTeamMember
 * request. The request's success and invite outcomes are forwarded to the callback as
 * submitSuccess and invite. setData has to be called before submit, or the request is built with a
 * null team.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.nets.manageshop.NetAddTeamMember;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.utils.ValidateUtils;

public class MsAddMemberFrag extends Fragment {
    public static final String TAG = MsAddMemberFrag.class.getSimpleName();

    public interface MsAddMemberCallBack {
        void backup();

        void submitSuccess(Team team);

        void invite(Team team, String mobile);
    }

    public static MsAddMemberFrag newInstance(MsAddMemberCallBack callback) {
        MsAddMemberFrag f = new MsAddMemberFrag();
        f.callback = callback;
        return f;
    }

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.edit1)
    EditText edit1;

    private Team team;

    /**
     * Only stores the team; it is not used until submit.
     */
    public void setData(Team team) {
        this.team = team;
    }

    MsAddMemberCallBack callback;
    Alert alert;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_manageshop_addmember, container, false);
        ViewUtils.inject(MsAddMemberFrag.this, v);
        title.setText(App.optString(R.string.add_member));
        return v;
    }

    @OnClick(R.id.backup)
    public void backup(View v) {
        if (null != callback)
            callback.backup();
    }

    @OnClick(R.id.submit)
    public void submit(View v) {
        // A null return means the field was empty, so no request is sent.
        String mobile = ValidateUtils.isEmpty(edit1, App.optString(R.string.add_member_hint));
        if (null != mobile) {
            postAddMemeber(team, mobile);
        }
    }

    private void postAddMemeber(Team team, String mobile) {
        // Neither outcome changes the screen here; what happens after a success or an invite is
        // left to the callback's host.
        new NetAddTeamMember(MsAddMemberFrag.this, team, mobile) {
            @Override
            public void result() {
                if (null != callback) {
                    callback.submitSuccess(team);
                }
            }

            @Override
            public void invite(Team team, String mobile) {
                if (null != callback) {
                    callback.invite(team, mobile);
                }
            }
        }.send();
    }

}
