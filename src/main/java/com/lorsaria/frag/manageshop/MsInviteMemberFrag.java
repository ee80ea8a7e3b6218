package com.lorsaria.frag.manageshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Team;
import com.lidroid.xutils.ViewUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shows the invitation to a shop and sends it: btn1 shares it through WeChat (which reports back
 * to WXEntryActivity), btn2 by text message.
 */
public class MsInviteMemberFrag extends Fragment {
	public static final String TAG = MsInviteMemberFrag.class.getSimpleName();

	public interface InviteMemberCallBack {
		void backup();
	}

	public static MsInviteMemberFrag newInstance(InviteMemberCallBack callback) {
		MsInviteMemberFrag f = new MsInviteMemberFrag();
		f.callback = callback;
		return f;
	}

	/** The invitation names the shop and the code to join it with. */
	public static String inviteText(Team team) {
		// team must not be null; the callers in this class check before calling.
		return App.format(R.string.invite_msg_content, team.teamName, team.qrcode);
	}

	/** Opens the messaging app with the invitation addressed to mobile (none if null). */
	public static void sms(Activity act, String mobile, Team team) {
		// With a null mobile the URI is just "smsto:", so the user enters the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (mobile == null ? "" : mobile)));
		// The messaging app reads "sms_body" as the prefilled text.
		intent.putExtra("sms_body", inviteText(team));
		act.startActivity(intent);
	}

	InviteMemberCallBack callback;
	/**
	 * Must be set through setData before the view is created for the text to appear; share and SMS
	 * do nothing while it is null.
	 */
	private Team team;

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.text1)
	TextView text1;

	public void setData(Team team) {
		this.team = team;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_manageshop_invitemember, container, false);
		ViewUtils.inject(this, v);
		title.setText(R.string.invite_member);
		// The shop card can be shown without any shop; then there is nothing to send.
		if (team != null) {
			text1.setText(inviteText(team));
		}
		return v;
	}

	@OnClick(R.id.backup)
	public void backup(View v) {
		if (null != callback)
			callback.backup();
	}

	@OnClick(R.id.btn1)
	public void share(View v) {
		if (team != null) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = new WXMediaMessage();
			req.message.description = inviteText(team);
			WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false).sendReq(req);
		}
	}

	@OnClick(R.id.btn2)
	public void sms(View v) {
		if (team != null) {
			sms(getActivity(), null, team);
		}
	}
}
