/*
 * Checks the account and password locally, shows a waiting popup and sends a LoginReq. The handler
 * hides the popup on any reply and closes the screen when the server's error id is 0; otherwise it
 * shows the error or a login_fail toast. A BroadcastLogin also closes the screen, so a login
 * completed from another screen ends this one too. The receiver is registered in onCreate and
 * removed in onDestroy.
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
import com.lanbevex.lanbevex.ps.LoginReq;
import com.lanbevex.lanbevex.ps.LoginRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

/**
 * Log in with account (mobile number) and password. ServiceBase stores a successful login; this
 * screen then closes. It links to sign up and to password recovery.
 */
public class LoginActivity extends ActivityBase {
	private static final String TAG = "LoginActivity";

	private EditTextBase mAccount = null;
	private EditTextBase mPassword = null;

	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MESSAGE_ID_NET_SEND_RSP: // server response
			{
				MessageBase sendRsp = (MessageBase)msg.obj;
				PSUACBase sendUac = (PSUACBase)sendRsp.getReq();

				switch (sendUac.getAId()) {
				case PS_AID_LOGIN_REQ: // login
					// Dismissed before the result is checked, so the popup disappears on failures
					// as well as on success.
					dismissWaitingPopupWindow();
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						LoginRsp loginRsp = (LoginRsp)sendRsp.getRsp();
						if (0 == loginRsp.getErrorId()) {
							finish();
						} else {
							DebugBase.Log(TAG, "handleMessage login err[" + (int)loginRsp.getErrorId() + "]");
							showErrorInfo(loginRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.login_fail);
					}
					break;
				default:
					break;
				}
			}
				break;
			default:
				break;
			}
		}
	};

	// 注册成功后(SignUpCheckAuthActivity)也已登录, 本页面随之关闭
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BroadcastLogin")) {
				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_LOGIN");
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, mHandler);

		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastLogin");
		registerReceiver(mBroadcastListener, filter);

		if (setContentViewCatchException(R.layout.login)) {
			// Prepared here because loginOnClick shows the popup, and it must exist by then.
			initWaitingPopupWindow();

			mAccount = (EditTextBase)findViewById(R.id.login_account);
			mPassword = (EditTextBase)findViewById(R.id.login_password);

			// maximum input lengths as on the sign up screen: account, password
			mAccount.addTextChangedListener(new TextWatcherBase(mAccount, 11));
			mPassword.addTextChangedListener(new TextWatcherBase(mPassword, 20));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastListener);
		super.onDestroy();
	}

	public static void showActivity(Context from) {
		Intent it = new Intent(from, LoginActivity.class);
		from.startActivity(it);
	}

	public void loginOnClick(View view) {
		String account = mAccount.getText().toString();
		String password = mPassword.getText().toString();

		// The account is checked first, so when both fields are invalid only the account error is
		// shown and nothing is sent.
		if (!Util.isValidAccount(account)) {
			ToastBase.show(R.string.invalid_account);
		} else if (!Util.isValidPassWord(password)) {
			ToastBase.show(R.string.invalid_password);
		} else {
			// The popup is anchored to the clicked view and stays up until the handler receives
			// the login reply.
			showWaitingPopupWindow(view);
			sendMsgToServer(new MessageBase(new LoginReq(account, password), mActivityMessenger));
		}
	}

	public void signUpOnClick(View view) {
		SignUpActivity.showActivity(this);
	}

	public void forgetPasswordOnClick(View view) {
		ForgetPasswordActivity.showActivity(this);
	}
}
