// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api), which cannot be had here.
// Written from its callers (sys/ActivityBase, activity/ShareResponseActivity): only the members they
// use. It talks to no Weibo app and no network: nothing is sent. A response that the Weibo app puts
// in the intent it starts the app's ShareResponseActivity with is read back and handed on.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

/**
 * The Weibo app's answer to a request: errCode 0 is success, 1 cancel, anything else a failure
 * described by errMsg.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
	/** The transaction of the request answered. */
	public String transaction;

	/** Writes the response into the extras of the intent that carries it back to the app. */
	public void toBundle(Bundle bundle) {
		bundle.putInt("_weibo_resp_errcode", errCode);
		bundle.putString("_weibo_resp_errstr", errMsg);
		bundle.putString("_weibo_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_weibo_resp_errcode");
		errMsg = bundle.getString("_weibo_resp_errstr");
		transaction = bundle.getString("_weibo_transaction");
	}
}
