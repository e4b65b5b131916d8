/*
 * Receives WeChat SDK callbacks. On creation it loads a layout and, if that works and the base
 * class's API object is non-null, passes the launch intent to the SDK, which then calls onReq or
 * onResp on this instance. A response's error code is mapped to a string resource, shown as a
 * toast, and the activity finishes.
 */
package com.lanbevex.lanbevex.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);
        // Both checks must pass. Otherwise the intent is never handed to the SDK, no callback
        // arrives, and the activity stays open.
        if (setContentViewCatchException(R.layout.about) && null != mWeixinAPI) {
            mWeixinAPI.handleIntent(getIntent(), this);
        }
    }

    public static void showActivity (Context context) {
        Intent it = new Intent(context, WXEntryActivity.class);
        context.startActivity(it);
    }

    /**
     * Requests are ignored, so only a response produces a toast and closes the activity.
     */
    @Override
    public void onReq(BaseReq resp) {
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugBase.Log(TAG, "onResp errCode[" + resp.errCode + "]");
        int s;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                s = R.string.weixin_errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                s = R.string.weixin_errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                s = R.string.weixin_errcode_deny;
                break;
            // Any error code other than the three listed falls back to the unknown message.
            default:
                s = R.string.weixin_errcode_unknown;
                break;
        }
        ToastBase.show(s);
        // Runs after every response, whatever its code.
        finish();
    }
}
