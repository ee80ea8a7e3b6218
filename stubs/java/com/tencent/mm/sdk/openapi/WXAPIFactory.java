// Stand-in for the WeChat app's API: a share is "sent" at once and its result comes back to the app's wxapi.WXEntryActivity
// as intent extras "errCode" (int) and "errStr", which handleIntent reads.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static final String EXTRA_ERR_CODE = "errCode";

	public static final String EXTRA_ERR_STR = "errStr";

	/**
	 * Ignores appId and checkSignature and answers itself, where the real SDK passes shares to
	 * WeChat.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				handler.onResp(resp);
				return true;
			}

			/** A text share succeeds (0); one with nothing to share fails (-3, sent failed). */
			@Override
			public boolean sendReq(BaseReq req) {
				boolean ok = req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null
						&& !TextUtils.isEmpty(((SendMessageToWX.Req) req).message.description);
				Intent result = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERR_CODE, ok ? 0 : -3);
				if (!ok) {
					result.putExtra(EXTRA_ERR_STR, "nothing to share");
				}
				context.startActivity(result);
				return ok;
			}
		};
	}
}
