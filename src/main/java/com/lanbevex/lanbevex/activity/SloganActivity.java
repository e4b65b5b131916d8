/*
 * Splash screen that shows the client version, starts ServiceBase, and drives a startup chain of
 * replies ending at the next screen. Replies arrive in mHandler. A client registration reply runs
 * getNavi, and a navigation or server address reply leads to a version check. A version reply
 * leads to login or an update dialog, and a login reply leads to showMainTab whatever its result.
 * showMainTab and showIntroduce go through checkOverTime, which holds the splash for at least
 * SHOW_SLOGAN_MIN_TIME by reposting them. First use goes to IntroduceActivity instead of
 * HomeActivity.
 */
package com.lanbevex.lanbevex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.interfaces.VoidCallBack;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.CheckVersionReq;
import com.lanbevex.lanbevex.ps.CheckVersionRsp;
import com.lanbevex.lanbevex.ps.GetNavInfoRsp;
import com.lanbevex.lanbevex.ps.LoginReq;
import com.lanbevex.lanbevex.ps.LoginRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.sys.ServiceBase;
import com.lanbevex.lanbevex.ui.PopupDownload;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;
import com.lanbevex.lanbevex.util.Util;

public class SloganActivity extends ActivityBase {
    private static final String TAG = "SloganActivity";
    /**
     * In milliseconds; the slogan stays on screen at least this long, counted from the service
     * start in onCreate.
     */
    private static final long SHOW_SLOGAN_MIN_TIME = 2000;
    /**
     * Static, so it is shared by every instance of this activity and overwritten each time
     * onCreate reaches the service start.
     */
    private static long mStartTime = 0;
    private TextViewBase mVersion = null;
    private PopupDownload mPopupDownload = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);

        if(!setContentViewCatchException(R.layout.slogan)) {
            DebugBase.Log(TAG, "onCreate exception");
            return;
        }

        mVersion = (TextViewBase)findViewById(R.id.slogan_version);
        mVersion.setEmojiText(getResources().getString(R.string.version_title) + PhoneInfoBase.getClientVersion());

        // The start time is taken right after starting the service, so the minimum display time
        // counts from here.
        Intent intent = new Intent(getApplicationContext(), ServiceBase.class);
        startService(intent);
        mStartTime = System.currentTimeMillis();

        mPopupDownload = new PopupDownload(this);
    }

    /**
     * Back is consumed by returning true, so the splash cannot be left with the back key while the
     * startup chain is running.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            DebugBase.Log(TAG, "dispatchKeyEvent KEYCODE_BACK");
            ret = true;
        }
        else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    private void checkVersion() {
        sendMsgToServer(new MessageBase(new CheckVersionReq(), mActivityMessenger));
    }

    /**
     * An application state of 0 skips the stored-credential login. Otherwise a LoginReq is sent
     * only when the stored Account and Password are both non-empty. The single | evaluates both
     * emptiness checks, and if either string is empty the flow goes straight to showMainTab.
     */
    protected void login() {
        if(ApplicationBase.getApplicationState() == 0) {
            showMainTab();
        }
        else {
            String account = ProfileBase.getInstance().getString("Account", "");
            String pw = ProfileBase.getInstance().getString("Password", "");

            if(Util.isEmptyString(account) | Util.isEmptyString(pw)) {
                showMainTab();
            }
            else {
                sendMsgToServer(new MessageBase(new LoginReq(account, pw), mActivityMessenger));
            }
        }
    }

    /**
     * Lets showIntroduce and showMainTab pass checkOverTime a way to call themselves again later.
     */
    private interface Callback {
        void callback();
    }

    /**
     * Once the minimum time has passed, the FirstUse flag is cleared, so later starts skip the
     * introduction and go through the HomeActivity branch of showMainTab.
     */
    private void showIntroduce() {
        if(checkOverTime(new Callback() {
            @Override
            public void callback() {
                showIntroduce();
            }
        }))
        {
            IntroduceActivity.showActivity(SloganActivity.this);
            ProfileBase.getInstance().setBoolean("FirstUse", false);
            finish();
        }
    }

    private void showMainTab() {
        // FirstUse defaults to true when the profile has no value, so a first start goes to the
        // introduction; showIntroduce then does its own time check.
        if(ProfileBase.getInstance().getBoolean("FirstUse", true)) {
            showIntroduce();
        }
        else if(checkOverTime(new Callback() {
                    @Override
                    public void callback() {
                        showMainTab();
                    }
        }))
        {
            HomeActivity.showActivity(SloganActivity.this);
            finish();
        }
    }

    // Returns true once the slogan has been shown long enough; otherwise reschedules cb and returns false.
    private boolean checkOverTime(final Callback cb) {
        long curTime = System.currentTimeMillis();
        boolean ready = true;
        if(curTime - mStartTime < SHOW_SLOGAN_MIN_TIME) {
            // Example: with 500 ms elapsed, the delay is 2000 - 500 + 1 = 1501 ms. When the
            // callback reruns, at least 2001 ms have passed, so the < check fails and this returns
            // true instead of posting again.
            final long delayTime = (SHOW_SLOGAN_MIN_TIME - (curTime - mStartTime) + 1);
            DebugBase.Log(TAG, "Login delayTime[" + delayTime + "]");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cb.callback();
                }
            }, delayTime);
            ready = false;
        }
        return ready;
    }

    /**
     * Each startup step runs only after the previous reply arrives here. Failures at the
     * navigation and login steps fall through to showMainTab, and version failures fall through to
     * login. The only branches that stop startup are those of the mandatory-update dialog, which
     * call exitApp.
     */
    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_ID_NET_SEND_RSP: // server response
                    MessageBase sendRsp = (MessageBase)msg.obj;
                    PSUACBase sendUac = (PSUACBase)sendRsp.getReq();

                    switch (sendUac.getAId()) {
                        case PS_AID_GET_NAVINFO_REQ:
                        {
                            if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                                GetNavInfoRsp getNavInfoRsp = (GetNavInfoRsp)sendRsp.getRsp();
                                // Only a successful navigation reply continues to the version
                                // check; any failure skips both the version check and login.
                                if(0 == getNavInfoRsp.getErrorId()) {
                                    checkVersion();
                                }
                                else {
                                    DebugBase.Log(TAG, "handleMessage get nav err[" + (int) getNavInfoRsp.getErrorId() + "]");
                                    showMainTab();
                                }
                            }
                            else {
                                DebugBase.Log(TAG, "handleMessage get nav err");
                                showMainTab();
                            }
                        }
                        break;

                        case PS_AID_CHECK_VERSION_REQ:
                        {
                            if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                                final CheckVersionRsp checkRsp = (CheckVersionRsp) sendRsp.getRsp();
                                // Error id 0 means no update is offered. -1 and -2 open the
                                // mandatory and optional update dialogs, and any other id is
                                // treated like a failed check and goes on to login.
                                if (0 == checkRsp.getErrorId()) {
                                    login();
                                } else if (-1 == checkRsp.getErrorId()) {
                                    // update is mandatory
                                    showDialog(R.string.must_update_title, checkRsp.getUpdateDescription(), R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The callback given to mPopupDownload exits the
                                                    // app, as do the cancel button and dismissing the
                                                    // dialog, so no path out of this dialog reaches
                                                    // login.
                                                    mPopupDownload.show(mVersion, checkRsp.getUpdateUrl(), new VoidCallBack() {
                                                        @Override
                                                        public void callback() {
                                                            exitApp();
                                                        }
                                                    });
                                                }
                                            }, R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    exitApp();
                                                }
                                            }, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    exitApp();
                                                }
                                            });
                                } else if (-2 == checkRsp.getErrorId()) {
                                    // update is optional
                                    showDialog(R.string.need_update_title, checkRsp.getUpdateDescription(), R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // In the optional case every path continues to
                                                    // login: the popup callback, the cancel button and
                                                    // dismissing the dialog.
                                                    mPopupDownload.show(mVersion, checkRsp.getUpdateUrl(), new VoidCallBack() {
                                                        @Override
                                                        public void callback() {
                                                            login();
                                                        }
                                                    });
                                                }
                                            }, R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    DebugBase.Log(TAG, "cancel onClick login");
                                                    login();
                                                }
                                            }, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    DebugBase.Log(TAG, "cancel onCancel login");
                                                    login();
                                                }
                                            });
                                } else {
                                    DebugBase.Log(TAG, "handleMessage check version err");
                                    login();
                                }
                            } else {
                                DebugBase.Log(TAG, "handleMessage check version err");
                                login();
                            }
                        }
                        break;

                        case PS_AID_LOGIN_REQ:
                        {
                            // Login failures are only logged; showMainTab runs on every branch of
                            // this reply.
                            if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
                                LoginRsp loginRsp = (LoginRsp)sendRsp.getRsp();
                                if(0 == loginRsp.getErrorId()) {
                                    showMainTab();
                                }
                                else {
                                    DebugBase.Log(TAG, "handleMessage login err[" + (int) loginRsp.getErrorId() + "]");
                                    showMainTab();
                                }
                            }
                            else {
                                DebugBase.Log(TAG, "handleMessage login err");
                                showMainTab();
                            }
                        }
                        break;

                    }
                    break;

                // A server address reply goes straight to the version check, while a client
                // registration reply first runs getNavi.
                case MESSAGE_ID_SET_SERVER_ADDRESS_RSP:
                    checkVersion();
                    break;

                case MESSAGE_ID_REGISTER_CLIENT_RSP:
                    getNavi();
                    break;
            }
        }
    };
}
