// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
// Written from its callers (sys/ActivityBase, wxapi/WXEntryActivity): only the members they use.
// It talks to no WeChat app and no network: nothing is sent. A response that the WeChat app puts in
// the intent it starts the app's WXEntryActivity with is read back and handed on (handleIntent).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	/**
	 * The stand-in handle: no WeChat app is reached, so nothing is registered or sent; an intent
	 * that carries the WeChat app's response (BaseResp.toBundle) has it handed to the handler.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.fromBundle(intent.getExtras());
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
