/*
 * Fetches the current OAuth scope string in the background and writes it into the token held by
 * App. The static refreshScope helper builds a callback and sends it in one step. Failures are
 * ignored on purpose, and no progress dialog is shown.
 */
package com.lorsaria.nets.app;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.login.OauthToken;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

public class NetRefreshScope extends NetCallBack<String>{
	public final static String TAG = NetRefreshScope.class.getSimpleName();
	public final static String url = App.appendApiUrl("/api/oauth2/scopes");
	public NetRefreshScope(Object context) {
		super(context);
		// Clearing the progress callback keeps this background request from showing a dialog.
		this.setProgressCallBack(null); //后台操作不显示进度条
	}
	
	@Override
	protected TypeToken<ReqResult<String>> genTypeToken() {
		return new TypeToken<ReqResult<String>>(){};
	}

	@Override
	public void success(ResponseInfo<String> respInfo,
			ReqResult<String> reqResult) {
		// The scope string arrives in msg, not data; it is written into the cached token and saved
		// back with setToken.
		if(reqResult != null && reqResult.code == NetCallBack.success){
			OauthToken token = App.getToken();
			token.scope = reqResult.msg;
			App.setToken(token);
		}
	}

	@Override
	public void failure(HttpException error, String msg) {
		
	}

	@Override
	public com.lidroid.xutils.http.HttpHandler<String> send() {
		// No query parameters; the request always passes true to expiry.
		return  get(url, null, expiry(true));
	}
	
	public static HttpHandler<String> refreshScope(Object context){
		return new NetRefreshScope(context).send();
	}
}
