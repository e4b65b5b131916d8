// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api), which cannot be had here.
// Written from its callers (sys/ActivityBase, activity/ShareResponseActivity): only the members they
// use. It talks to no Weibo app and no network: nothing is sent and no response ever comes.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboSDK {
	/**
	 * The stand-in handle: no Weibo app is reached, so nothing is registered, found or sent.
	 */
	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				return false;
			}
		};
	}
}
