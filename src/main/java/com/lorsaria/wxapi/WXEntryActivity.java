/*
 * Receives WeChat SDK callbacks: onCreate builds an IWXAPI and hands it the launching intent,
 * which routes the result to onReq or onResp on this activity. Only a response with errCode 0
 * shows a short success toast and closes the activity. Other codes are logged and printed, and the
 * activity stays open.
 */
package com.lorsaria.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lorsaria.frag.floor.FlrSearchFrag;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.LogUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	public static final String TAG = FlrSearchFrag.class.getSimpleName();

	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState)
	{

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	public void onReq(BaseReq arg0)
	{
	}

	public void onResp(BaseResp resp)
	{

		LogUtils.trace(TAG, "resp.errCode:" + resp.errCode + ",resp.errStr:"
				+ resp.errStr, 1);
		int errCode =resp.errCode;
        System.out.println(resp.errCode);
        switch (resp.errCode)
		{
		case 0:
			Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}

	}
}
