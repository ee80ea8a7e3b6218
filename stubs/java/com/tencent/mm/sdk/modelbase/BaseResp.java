// Stand-in for a result from the WeChat app; errCode 0 means success.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;

	public String errStr;
}
