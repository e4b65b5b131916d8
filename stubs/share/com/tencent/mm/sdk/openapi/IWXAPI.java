// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
// Written from its callers (sys/ActivityBase, wxapi/WXEntryActivity): only the members they use.
// It talks to no WeChat app and no network: nothing is sent and no callback ever comes.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {
	/** Registers the app id with WeChat; true when done. */
	boolean registerApp(String appId);

	/** Passes a WeChat request or response found in intent to handler; true when one was found. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Hands req to the WeChat app; true when it was taken. */
	boolean sendReq(BaseReq req);
}
