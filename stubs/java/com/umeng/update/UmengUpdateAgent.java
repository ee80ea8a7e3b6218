// Stand-in for the Umeng update service: compares the app's version code with the data file latest.json.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static boolean autoPopup = true;

	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Nothing to do: the check reads a local file, so it never waits for Wi-Fi. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	public static void showUpdateDialog(Context context, UpdateResponse info) {
		// Only an OK button, where the Umeng dialog offers to download the update.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.versionName)
				.setMessage(info.notes)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** Tells the listener Yes when the file's version code is above the app's, else No; pops up the dialog if set to. */
	private static void check(final Context context) {
		final UpdateResponse latest = UpdateResponse.latest();
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		final boolean newer = latest.versionCode > current;
		final UmengUpdateListener l = listener;
		final boolean popup = autoPopup;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (l != null) {
				l.onUpdateReturned(newer ? UpdateStatus.Yes : UpdateStatus.No, latest);
			}
			if (newer && popup) {
				showUpdateDialog(context, latest);
			}
		});
	}
}
