// Stand-in for a request from the WeChat app; the callers only name the type.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
