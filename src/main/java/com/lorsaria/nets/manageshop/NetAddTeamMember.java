/*
 * Adds a member to a team by mobile number through the add-member endpoint and reacts to the
 * server's answer. On success it flags the shop detail and member list screens to refresh, shows a
 * toast and calls result. When code 1002 comes back with msg "notRegist", it shows a confirm alert
 * whose sure button calls invite with the same team and mobile. Any other failure just shows the
 * server message.
 */
package com.lorsaria.nets.manageshop;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.dia.Alert;
import com.lorsaria.entities.manageshop.Team;
import com.lorsaria.frag.manageshop.MsShopDetailFrag;
import com.lorsaria.frag.manageshop.MsShopMemberListFrag;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class NetAddTeamMember extends NetCallBack<String> {
    public static final String TAG = NetAddTeamMember.class.getSimpleName();

    private Team team;
    private String mobile;

    /**
     * Confirming the not-registered prompt hands the same team and mobile to invite, so the
     * subclass can invite that number.
     */
    Alert.AlertListener noRegistListener = new Alert.AlertListener() {
        @Override
        public void onSure(CharSequence msg, DialogFragment dialog) {
            invite(team, mobile);
        }

        @Override
        public void onCancel(CharSequence msg, DialogFragment dialog) {
        }
    };

    public NetAddTeamMember(Object context, Team team, String mobile) {
        super(context);
        this.team = team;
        this.mobile = mobile;
    }

    @Override
    protected TypeToken<ReqResult<String>> genTypeToken() {
        return new TypeToken<ReqResult<String>>() {
        };
    }

    /**
     * 处理请求返回的{@link ReqResult}对象
     *
     * @param respInfo 实际请求返回的对象
     * @param reqResult 解析后的对象
     */
    @Override
    public void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
        // The refresh flags are set before result(), so screens reloaded from result see the new
        // member.
        if (reqResult.code == NetCallBack.success) {
            MsShopDetailFrag.setRefresh(true);
            MsShopMemberListFrag.setRefresh(true);
            String msg = String.format("已成功将%1s加入门店。", mobile);
            Toast.makeText(App.app(), msg, Toast.LENGTH_LONG).show();
            result();
        } else if (reqResult.code == 1002) {
            if ("notRegist".equals(reqResult.msg)) {// 用户未注册
                // The alert's cancel does nothing, so declining ends the flow without a further
                // request.
                Alert.attach(context, App.app().getText(R.string.not_regist_is_invite), App.sure, App.cancel, noRegistListener);
            } else {
                Toast.makeText(App.app(), reqResult.msg, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(App.app(), reqResult.msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public HttpHandler<String> send() {
        // team must be non-null with its teamId set. The body holds id and mobile from
        // NetMshop.addMember.
        return post(NetMshop.addMember, NetMshop.addMember(team.teamId, mobile));
    }

    /**
     * Called only on the success code, after the toast and the refresh flags.
     */
    public abstract void result();

    /**
     * 邀请未注册用户
     * @param team 团队
     * @param mobile 手机号码
     */
    public abstract void invite(Team team, String mobile);
}
