// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api), which cannot be had here.
// Written from its callers (sys/ActivityBase, activity/ShareResponseActivity): only the members they
// use. It talks to no Weibo app and no network: nothing is sent and no response ever comes.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's handle on Weibo.
 */
public interface IWeiboAPI {
	/** Registers the app key with Weibo; true when done. */
	boolean registerApp();

	/** Passes a Weibo response found in intent to handler; true when one was found. */
	boolean responseListener(Intent intent, IWeiboHandler.Response handler);

	/** Hands request to the Weibo app; true when it was taken. */
	boolean sendRequest(Activity activity, BaseRequest request);
}
