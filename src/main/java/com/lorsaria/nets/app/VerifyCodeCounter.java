package com.lorsaria.nets.app;

import android.widget.Button;

import com.lorsaria.R;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Sends a verification code to a mobile and counts the button down from 60 s; the button is
 * enabled again when the count ends or the request fails.
 */
public class VerifyCodeCounter implements Runnable {
	public static final int	maxCount	= 60;
	public int				currentCount;
	Button					btn;

	public VerifyCodeCounter(Button btn) {
		this.btn = btn;
	}

	@Override
	public void run() {
		// The count drops before it is shown: the button reads 59 down to 1, and the 60th tick, 60
		// s after send, calls stop().
		currentCount--;
		if (currentCount > 0) {
			btn.setText(String.valueOf(currentCount));
			btn.postDelayed(this, 1000);
		} else {
			stop();
		}
	}

	/**
	 * @param host Activity or Fragment of the request
	 */
	public void send(Object host, String mobile) {
		// The countdown starts before the reply, so the button is disabled at once.
		btn.setEnabled(false);
		currentCount = maxCount;
		// Removes a pending tick first, so only one chain of ticks ever runs.
		btn.removeCallbacks(this);
		btn.postDelayed(this, 1000);
		new NetMobileVerifyCode(host, mobile) {

			@Override
			protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
				super.success(respInfo, reqResult);
				if (reqResult.code != NetCallBack.success) {
					stop();
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
				super.failure(error, msg);
				stop();
			}
		}.send();
	}

	public void stop() {
		btn.removeCallbacks(this);
		btn.setEnabled(true);
		btn.setText(R.string.get_validate_code);
	}
}
