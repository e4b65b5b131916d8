// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
// Written from its callers (sys/ActivityBase, wxapi/WXEntryActivity): only the members they use.
// It talks to no WeChat app and no network: nothing is sent. A response that the WeChat app puts in
// the intent it starts the app's WXEntryActivity with is read back and handed on (handleIntent).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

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
	public String errStr;
	/** The transaction of the request answered. */
	public String transaction;

	/** Writes the response into the extras of the intent that carries it back to the app. */
	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_errstr", errStr);
		bundle.putString("_wxapi_baseresp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}
}
