// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api), which cannot be had here.
// Written from its callers (sys/ActivityBase, activity/ShareResponseActivity): only the members they
// use. It talks to no Weibo app and no network: nothing is sent and no response ever comes.
package com.sina.weibo.sdk.api;

/**
 * The Weibo app's answer to a request: errCode 0 is success, 1 cancel, anything else a failure
 * described by errMsg.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
