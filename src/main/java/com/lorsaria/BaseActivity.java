/*
 * Base for the app's activities: each one prunes already-finishing entries from the shared
 * activity list in App, adds itself, and removes itself on destroy. exitApp can then finish every
 * tracked activity at once. It also reports pause and resume to the Umeng analytics agent and
 * caches the support fragment manager in fm for subclasses.
 */
package com.lorsaria;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;

public class BaseActivity extends FragmentActivity {
	public static final String TAG = BaseActivity.class.getSimpleName();
	protected FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();

		LinkedList<Activity> activitys = App.app().activitys;
		// Finishing activities are collected first and removed afterwards, because removing from
		// the LinkedList inside the for-each loop would throw ConcurrentModificationException.
		ArrayList<Activity> finished = new ArrayList<Activity>();
		for (Activity act : activitys) {
			if (act != null && act.isFinishing()) {
				finished.add(act);
			}
		}
		for (Activity finish : finished) {
			activitys.remove(finish);
		}
		finished.clear();
		App.act = this;
		activitys.add(this);
	}

	protected void exitApp() {
		LinkedList<Activity> activitys = App.app().activitys;
		for (Activity act : activitys) {
			if (act != null && !act.isFinishing()) {
				act.finish();
			}
		}
		activitys.clear();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		App.app().activitys.remove(this);
		super.onDestroy();
	}
}
