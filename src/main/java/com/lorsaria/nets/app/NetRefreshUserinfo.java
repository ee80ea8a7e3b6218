/*
 * Reloads the logged-in user's profile from NetLoginRegist.userInfo in the background and stores
 * it with App.setUserInfo. The static refreshUserInfo helper builds and sends the request. No
 * progress dialog is shown, and failures are ignored.
 */
package com.lorsaria.nets.app;

import com.google.gson.reflect.TypeToken;
import com.lorsaria.App;
import com.lorsaria.entities.login.UserInfo;
import com.lorsaria.nets.NetCallBack;
import com.lorsaria.nets.ReqResult;
import com.lorsaria.nets.loginregist.NetLoginRegist;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

public class NetRefreshUserinfo extends NetCallBack<UserInfo>{
	public final static String TAG = NetRefreshUserinfo.class.getSimpleName();
	public final static String url = App.appendApiUrl("/api/oauth2/scopes");
	public NetRefreshUserinfo(Object context) {
		super(context);
		// Clearing the progress callback keeps this background request from showing a dialog.
		this.setProgressCallBack(null); //后台操作不显示进度条
	}
	
	@Override
	protected TypeToken<ReqResult<UserInfo>> genTypeToken() {
		return new TypeToken<ReqResult<UserInfo>>(){};
	}

	@Override
	public void success(ResponseInfo<String> respInfo,
			ReqResult<UserInfo> reqResult) {
		// Only a success code replaces the stored profile; on any other result the previous
		// UserInfo stays in place.
		if(reqResult != null && reqResult.code == NetCallBack.success){
			App.setUserInfo(reqResult.data);
		}
	}

	@Override
	public void failure(HttpException error, String msg) {
		
	}

	@Override
	public com.lidroid.xutils.http.HttpHandler<String> send() {
		// The target comes from NetLoginRegist.userInfo, with no parameters and expiry(true).
		return  get(NetLoginRegist.userInfo, null, expiry(true));
	}
	
	public static HttpHandler<String> refreshUserInfo(Object context){
		return new NetRefreshUserinfo(context).send();
	}
}
