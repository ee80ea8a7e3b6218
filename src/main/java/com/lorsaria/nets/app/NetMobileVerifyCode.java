/*
 * Asks the server to send a verification code to one mobile number, builds the query from that
 * number, and shows the message the server returns as a toast.
 */
package com.lorsaria.nets.app;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.nets.NetAppBase;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.utils.ToastUtil;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

public class NetMobileVerifyCode extends NetCallBack<String>{
	public final static String TAG = NetMobileVerifyCode.class.getSimpleName();
	protected String mobile;
	public NetMobileVerifyCode(Object context, String mobile) {
		super(context);
		this.mobile = mobile;
	}

	@Override
	protected TypeToken<ReqResult<String>> genTypeToken() {
		return new TypeToken<ReqResult<String>>(){};
	}

	@Override
	protected void success(ResponseInfo<String> respInfo,
			ReqResult<String> reqResult) {
		// Shows reqResult.msg without checking reqResult.code, so the server's text is displayed
		// whatever the result code is.
		ToastUtil.show(reqResult.msg);
	}
	
	@Override
	public HttpHandler<String> send(){
		// The mobile number is passed with null as the second argument of the request-building
		// helper.
		return get(NetAppBase.mobileVerifyCode, 
				NetAppBase.mobileVerifyCode(this.mobile, null));
	}

}
