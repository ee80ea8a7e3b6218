/*
 * Confirmation dialog for leaving a team, built from the team passed to newInstance. For a creator
 * it shows a hint, hides the cancel button, and its remaining button only closes the dialog. For
 * anyone else it names the team, and confirming hands the team to QuitShopAlertCallBack.quit.
 */
package com.lorsaria.frag.manageshop;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.App;
import com.lorsaria.R;
import com.lorsaria.entities.manageshop.Team;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Asks before the user leaves a shop. The creator cannot leave or dismiss a shop, so for a creator
 * it only shows that hint with a single button and quits nothing.
 */
public class MsQuitShopAlert extends DialogFragment {
	public static final String TAG = MsQuitShopAlert.class.getSimpleName();

	public interface QuitShopAlertCallBack {
		void quit(Team team);
	}

	public static MsQuitShopAlert newInstance(QuitShopAlertCallBack callback, Team team) {
		MsQuitShopAlert f = new MsQuitShopAlert();
		f.callback = callback;
		f.team = team;
		return f;
	}

	QuitShopAlertCallBack callback;
	/**
	 * Dereferenced in isCreator and onCreateView with no null check, so newInstance must receive a
	 * non-null team.
	 */
	private Team team;

	@ViewInject(R.id.msg)
	TextView msg;
	@ViewInject(R.id.cancel)
	Button cancel;

	private boolean isCreator() {
		return Team.typeInt(team.type) == Team.creator;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requested before any content is inflated; Android rejects window feature requests made
		// after the content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.frag_manageshop_quitshop_alert, container, false);
		ViewUtils.inject(this, v);
		if (isCreator()) {
			msg.setText(R.string.shop_creator_quit_hit);
			cancel.setVisibility(View.GONE);
		} else {
			msg.setText(App.format(R.string.comfirm_quit_shop, team.teamName));
		}
		return v;
	}

	@OnClick(R.id.sure)
	public void sure(View v) {
		// The dialog closes first, in every case; the callback runs only for a non-creator, so a
		// creator's tap changes nothing.
		dismissAllowingStateLoss();
		if (!isCreator() && null != callback)
			callback.quit(team);
	}

	@OnClick(R.id.cancel)
	public void cancel(View v) {
		dismissAllowingStateLoss();
	}
}
