/*
 * Second sign-up step: takes the SignUpReq and SignUpRsp handed over by showActivity, reads the
 * code typed into mAuth, and sends a SignUpCheckAuthReq carrying the response's access token. The
 * screen lasts only while the SMS timer for the request's mobile number runs. redrawCountDown runs
 * at start and on every timer broadcast, and finishes the activity once the count reaches zero. A
 * successful check stops the timer and closes the screen.
 */
package com.lanbevex.lanbevex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.SignUpCheckAuthReq;
import com.lanbevex.lanbevex.ps.SignUpCheckAuthRsp;
import com.lanbevex.lanbevex.ps.SignUpReq;
import com.lanbevex.lanbevex.ps.SignUpRsp;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;

public class SignUpCheckAuthActivity extends ActivityBase {
    private static final String TAG = "SignUpCheckAuthActivity";
    private SignUpReq mSignUpReq = null;
    private SignUpRsp mSignUpRsp = null;
    private EditTextBase mAuth = null;
    private TextViewBase mCountDown = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BroadcastSignUpSmsTimerUpdate");
        registerReceiver(mBroadcastListener, intentFilter);

        if(!setContentViewCatchException(R.layout.sign_up_check_auth)) {
            return;
        }

        // The activity must be started through showActivity, which writes the "REQ" and "RSP"
        // extras read here; submitOnClick and redrawCountDown both depend on these two fields.
        Intent intent = getIntent(); //the intent who pass Parameter to this activity
        Bundle bundle = intent.getExtras();
        mSignUpReq = (SignUpReq) bundle.get("REQ");
        mSignUpRsp = (SignUpRsp) bundle.get("RSP");

        mAuth = (EditTextBase) findViewById(R.id.sign_up_check_auth_auth);
        mCountDown = (TextViewBase)findViewById(R.id.sign_up_check_auth_countdown);
        // Called once here so the count shows before the first broadcast arrives; if the timer has
        // already run out, the activity finishes at once.
        redrawCountDown();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastListener);
        super.onDestroy();
    }

    public void submitOnClick(View view) {
        DebugBase.Log(TAG, "submitOnClick");
        // The access token comes from the earlier sign-up response, and the original sign-up
        // request is attached as the tag of the new request.
        SignUpCheckAuthReq req = new SignUpCheckAuthReq(mSignUpRsp.getAccessToken(), mAuth.getText().toString());
        req.setTag(mSignUpReq);
        sendMsgToServer(new MessageBase(req, mActivityMessenger));
    }

    public static void showActivity(Context from, SignUpReq req, SignUpRsp rsp) {
        Intent intent = new Intent(from, SignUpCheckAuthActivity.class);
        intent.putExtra("REQ", req);
        intent.putExtra("RSP", rsp);
        from.startActivity(intent);
    }

    private void redrawCountDown() {
        int countdown = ApplicationBase.getSignUpSmsTimerCountDown(mSignUpReq.getMobileNo());
        mCountDown.setText("" + countdown);

        // A count of 0 or below means the timer has ended, so this screen closes instead of
        // accepting a code.
        if(countdown <= 0) {
            finish();
        }
    }

    /**
     * Only replies to the check-auth request are handled here, and no waiting popup is shown or
     * dismissed on this screen.
     */
    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_ID_NET_SEND_RSP: // server response
                {
                    MessageBase sendRsp = (MessageBase)msg.obj;
                    PSUACBase sendUac = (PSUACBase)sendRsp.getReq();

                    switch(sendUac.getAId()) {
                        case PS_AID_SIGN_UP_CHECK_AUTH_REQ: {
                            if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                                SignUpCheckAuthRsp checkAuthRsp = (SignUpCheckAuthRsp)sendRsp.getRsp();
                                if(0 == checkAuthRsp.getErrorId()) {
                                    // The timer is stopped before closing. Other error ids are
                                    // shown through showErrorInfo and leave the screen open for
                                    // another attempt.
                                    ApplicationBase.stopSignUpSmsTimer();
                                    finish();
                                }
                                else {
                                    ActivityBase.showErrorInfo(checkAuthRsp.getErrorId());
                                }
                            }
                            else {
                                ToastBase.show(R.string.net_error);
                            }
                        }
                        break;

                    }
                }
                break;

            }
        }
    };

    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("BroadcastSignUpSmsTimerUpdate")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_SIGN_UP_SMS_TIMER_UPDATE");
                redrawCountDown();
            }
        }
    };
}
