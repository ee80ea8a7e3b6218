// Stand-in for the WeChat share request: the message to send.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
	}
}
