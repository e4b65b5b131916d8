// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
// Written from its callers (sys/ActivityBase, wxapi/WXEntryActivity): only the members they use.
// It talks to no WeChat app and no network: nothing is sent and no callback ever comes.
package com.tencent.mm.sdk.openapi;

/**
 * The WeChat app's answer to a request.
 */
public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
