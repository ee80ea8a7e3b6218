// Stand-in for a WeChat message: the text shared.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String description;
}
