// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
// Written from its callers (sys/ActivityBase, wxapi/WXEntryActivity): only the members they use.
// It talks to no WeChat app and no network: nothing is sent and no callback ever comes.
package com.tencent.mm.sdk.openapi;

/**
 * A request to the WeChat app.
 */
public abstract class BaseReq {
	/** Caller's tag for the request, given back in the response. */
	public String transaction;
}
