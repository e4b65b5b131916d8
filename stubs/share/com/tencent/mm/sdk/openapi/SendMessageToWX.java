// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
// Written from its callers (sys/ActivityBase, wxapi/WXEntryActivity): only the members they use.
// It talks to no WeChat app and no network: nothing is sent. A response that the WeChat app puts in
// the intent it starts the app's WXEntryActivity with is read back and handed on (handleIntent).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	/**
	 * Shares message to a chat (WXSceneSession) or to the timeline (WXSceneTimeline).
	 */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	/** The WeChat app's answer to a Req. */
	public static class Resp extends BaseResp {
	}
}
