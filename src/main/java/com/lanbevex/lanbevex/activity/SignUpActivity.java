/*
 * Collects nick, account, password and confirmation for a new account and sends a SignUpReq to the
 * server through the base activity's messaging. Every text change and every SMS timer broadcast
 * runs redrawCountDownButton. It enables the sign-up button only when all fields pass the checks
 * and no SMS countdown is running for that account; otherwise it shows the remaining count. The
 * server reply arrives in mHandler, which on success starts the SMS timer for the request's mobile
 * number and opens SignUpCheckAuthActivity with the request and response. A login broadcast closes
 * the screen.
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
import com.lanbevex.lanbevex.interfaces.TextWatcherCallback;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.SignUpReq;
import com.lanbevex.lanbevex.ps.SignUpRsp;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class SignUpActivity extends ActivityBase {
    private static final String TAG = "SignUpActivity";
    private EditTextBase mNick = null;
    private EditTextBase mAccount = null;
    private EditTextBase mPassword = null;
    private EditTextBase mPasswordConfirm = null;
    private ButtonBase mSignUp = null;
    private TextViewBase mCountDown = null;

    /**
     * Shared by all four field watchers, so editing any field re-evaluates the button and
     * countdown state.
     */
    private TextWatcherCallback mCallback = new TextWatcherCallback() {
        @Override
        public void afterTextChangedCallback() {
            redrawCountDownButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mHandler is a field initializer, so it already exists here even though it is declared
        // further down the class; the base class receives server replies through it.
        super.onCreate(savedInstanceState, mHandler);

        // The receiver is registered before the layout check, so the unregister in onDestroy has a
        // matching registration even when the early return below is taken.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BroadcastLogin");
        intentFilter.addAction("BroadcastSignUpSmsTimerUpdate");
        registerReceiver(mBroadcastListener, intentFilter);

        if(!setContentViewCatchException(R.layout.sign_up)) {
            return;
        }

        initWaitingPopupWindow();

        mNick = (EditTextBase)findViewById(R.id.sign_up_nick);
        mAccount = (EditTextBase)findViewById(R.id.sign_up_account);
        mPassword = (EditTextBase)findViewById(R.id.sign_up_password);
        mPasswordConfirm = (EditTextBase)findViewById(R.id.sign_up_password_confirm);
        mSignUp = (ButtonBase)findViewById(R.id.sign_up_sign_up);
        mCountDown = (TextViewBase)findViewById(R.id.sign_up_count_down);

        // maximum input lengths: nick, account, password
        mNick.addTextChangedListener(new TextWatcherBase(mNick, 32, mCallback));
        mAccount.addTextChangedListener(new TextWatcherBase(mAccount, 11, mCallback));
        mPassword.addTextChangedListener(new TextWatcherBase(mPassword, 20, mCallback));
        mPasswordConfirm.addTextChangedListener(new TextWatcherBase(mPasswordConfirm, 20, mCallback));

        // Start with sign-up disabled and no countdown shown; after this only
        // redrawCountDownButton changes either of them.
        mSignUp.setEnabled(false);
        mCountDown.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastListener);
        super.onDestroy();
    }

    public static void showActivity(Context from) {
        Intent intent = new Intent(from, SignUpActivity.class);
        from.startActivity(intent);
    }

    /**
     * The order of checks decides which message the user sees: an empty nick wins over a password
     * mismatch, which wins over account or password format. For example, a filled nick, matching
     * passwords, a valid account and a password rejected by Util.isValidPassWord reach the last
     * branch and show invalid_password. Only when every check passes is the waiting popup shown
     * and the request sent; mHandler closes that popup when the reply comes back.
     */
    public void signUpOnClick(View view) {
        String temNick = mNick.getText().toString();
        String tempAccount = mAccount.getText().toString();
        String tempPsw = mPassword.getText().toString();
        String tempPswConfirm = mPasswordConfirm.getText().toString();
        boolean isValidAccount = Util.isValidAccount(tempAccount);
        boolean isValidPsw = Util.isValidPassWord(tempPsw);

        DebugBase.Log(TAG, "signUpOnClick isValidAccount[" + isValidAccount + "] isValidPsw[" + isValidPsw + "]");

        if(Util.isEmptyString(temNick)) {
            ToastBase.show(R.string.nick_empty);
        }
        else if(!tempPsw.equals(tempPswConfirm)) {
            ToastBase.show(R.string.confirm_password_error);
        }
        else if(isValidAccount && isValidPsw) {
            showWaitingPopupWindow(view);
            sendMsgToServer(new MessageBase(new SignUpReq(temNick, tempAccount, tempPsw), mActivityMessenger));
        }
        else if(!isValidAccount) {
            ToastBase.show(R.string.invalid_account);
        }
        else if(!isValidPsw) {
            ToastBase.show(R.string.invalid_password);
        }
    }

    /**
     * Repeats the checks of signUpOnClick but only toggles the views. With valid input, the
     * countdown for the typed account decides the result: 0 enables the button, and any other
     * value, say 45, keeps it disabled and shows "45". This blocks another sign-up for that
     * account while its timer runs.
     */
    private void redrawCountDownButton() {
        String temNick = mNick.getText().toString();
        String tempAccount = mAccount.getText().toString();
        String tempPsw = mPassword.getText().toString();
        String tempPswConfirm = mPasswordConfirm.getText().toString();
        boolean isValidAccount = Util.isValidAccount(tempAccount);
        boolean isValidPsw = Util.isValidPassWord(tempPsw);

        DebugBase.Log(TAG, "redrawCountDownButton isValidAccount[" + isValidAccount + "] isValidPsw[" + isValidPsw + "]");

        if(Util.isEmptyString(temNick)) {
            mSignUp.setEnabled(false);
            mCountDown.setVisibility(View.INVISIBLE);
        }
        else if(!tempPsw.equals(tempPswConfirm)) {
            mSignUp.setEnabled(false);
            mCountDown.setVisibility(View.INVISIBLE);
        }
        else if(isValidAccount && isValidPsw) {
            int countdown = ApplicationBase.getSignUpSmsTimerCountDown(tempAccount);

            if(0 == countdown) {
                mSignUp.setEnabled(true);
                mCountDown.setVisibility(View.INVISIBLE);
            }
            else {
                mSignUp.setEnabled(false);
                mCountDown.setText("" + countdown);
                mCountDown.setVisibility(View.VISIBLE);
            }
        }
        else {
            mSignUp.setEnabled(false);
            mCountDown.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles replies sent with mActivityMessenger. Only sign-up replies are acted on, but the
     * waiting popup is dismissed for every send reply that reaches this case.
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
                        case PS_AID_SIGN_UP_REQ: {
                            // The transport result is checked first; after that, an error id of 0
                            // in the decoded response is what counts as an accepted sign-up.
                            if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                                SignUpReq signUpReq = (SignUpReq)sendRsp.getReq();
                                SignUpRsp signUpRsp = (SignUpRsp)sendRsp.getRsp();

                                if(0 == signUpRsp.getErrorId()) {
                                    // The timer is started with the request's getMobileNo(), while
                                    // redrawCountDownButton looks the countdown up by the account
                                    // text.
                                    ApplicationBase.startSignUpSmsTimer(signUpReq.getMobileNo());
                                    SignUpCheckAuthActivity.showActivity(SignUpActivity.this, (SignUpReq)sendUac, signUpRsp);
                                }
                                else {
                                    ActivityBase.showErrorInfo(signUpRsp.getErrorId());
                                }
                            }
                            else {
                                ToastBase.show(R.string.sign_up_error);
                            }
                        }
                        break;

                    }

                    dismissWaitingPopupWindow();
                }
                break;

            }
        }
    };

    /**
     * BroadcastLogin ends this screen; each timer update refreshes the button state and the
     * displayed count.
     */
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("BroadcastLogin")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
                finish();
            }
            else if(intent.getAction().equals("BroadcastSignUpSmsTimerUpdate")) {
                DebugBase.Log(TAG, "mBroadcastListener BROADCAST_SIGN_UP_SMS_TIMER_UPDATE");
                redrawCountDownButton();
            }
        }
    };
}
