// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api), which cannot be had here.
// Written from its callers (sys/ActivityBase, activity/ShareResponseActivity): only the members they
// use. It talks to no Weibo app and no network: nothing is sent. A response that the Weibo app puts
// in the intent it starts the app's ShareResponseActivity with is read back and handed on.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboSDK {
	/**
	 * The stand-in handle: no Weibo app is reached, so nothing is registered or sent; an intent
	 * that carries the Weibo app's response (BaseResponse.toBundle) has it handed to the handler.
	 */
	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.fromBundle(intent.getExtras());
				handler.onResponse(response);
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				return false;
			}
		};
	}
}
