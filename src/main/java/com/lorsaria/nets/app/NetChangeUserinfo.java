package com.lorsaria.nets.app;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.dia.SigleBtnAlert;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Request that changes the user: on success it shows the server message, reloads the user info and
 * then calls refreshed(); otherwise it shows the server message in an alert.
 */
public abstract class NetChangeUserinfo extends NetCallBack<String> {
	public NetChangeUserinfo(Object context) {
		super(context);
	}

	@Override
	protected TypeToken<ReqResult<String>> genTypeToken() {
		return new TypeToken<ReqResult<String>>() {};
	}

	@Override
	protected void success(ResponseInfo<String> respInfo, ReqResult<String> reqResult) {
		if (reqResult.code == NetCallBack.success) {
			ToastUtil.show(reqResult.msg);
			// changed() runs before the reload starts, so local state is reset even if the reload
			// then fails.
			changed();
			// 刷新本地用户信息后返回
			new NetRefreshUserinfo(context) {

				@Override
				protected void finishing(boolean isError) {
					// Called whether or not the reload failed, so the caller always moves on after
					// an accepted change.
					refreshed();
				}
			}.send();
		} else {
			// On a rejected change, neither changed() nor refreshed() runs.
			SigleBtnAlert.attach(context, reqResult.msg, null);
		}
	}

	/** Called on success, before the user info is reloaded. */
	protected void changed() {
	}

	protected abstract void refreshed();
}
