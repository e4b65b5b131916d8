// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api), which cannot be had here.
// Written from its callers (sys/ActivityBase, activity/ShareResponseActivity): only the members they
// use. It talks to no Weibo app and no network: nothing is sent and no response ever comes.
package com.sina.weibo.sdk.api;

/**
 * Shares message on Weibo.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
