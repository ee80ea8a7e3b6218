// Stand-in for the JPush push service: an alias is accepted at once and answered on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		// Always answers code 0, as if the alias were set. JPush itself can answer with an error
		// code.
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
