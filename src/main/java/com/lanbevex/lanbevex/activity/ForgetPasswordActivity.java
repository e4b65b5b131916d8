/*
 * Runs the first step of password recovery: request a code for an account, verify it, and pass the
 * returned token to ForgetPasswordResetActivity. getAuthOnClick sends GetPasswordReq, and its
 * reply stores mToken and enables the next button. nextOnClick then sends the entered code with
 * that token. The account watcher and a broadcast receiver (registered in onCreate, unregistered
 * in onDestroy) both redraw the get-code button from the shared SMS countdown. The activity
 * finishes itself when the reset screen reports success under request code 12.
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
import com.lanbevex.lanbevex.ps.GetPasswordCheckAuthReq;
import com.lanbevex.lanbevex.ps.GetPasswordCheckAuthRsp;
import com.lanbevex.lanbevex.ps.GetPasswordReq;
import com.lanbevex.lanbevex.ps.GetPasswordRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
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

public class ForgetPasswordActivity extends ActivityBase {

	private static final String TAG = "ForgetPasswordActivity";

	private EditTextBase mAccount = null;
	private EditTextBase mAuth = null;
	
	private ButtonBase mNext = null;
	private ButtonBase mGetAuth = null;
	private TextViewBase mCountDown = null;
	
	/**
	 * Runs after each edit of the account field, so the get-code button follows whether the
	 * current text is a valid account.
	 */
	private TextWatcherCallback mCallback = new TextWatcherCallback() {

		public void afterTextChangedCallback() {

			redrawCountDownButton();
		}
	};
	
	/**
	 * Token from a successful GetPasswordReq reply. It is null until then and cleared once handed
	 * to the reset screen, so nextOnClick does nothing without it.
	 */
	private String mToken = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, mHandler);
		
		// Registered before the layout is set; onDestroy must unregister it, or the receiver
		// outlives the activity.
		IntentFilter f = new IntentFilter();
		f.addAction("BroadcastSignUpSmsTimerUpdate");
		registerReceiver(mBroadcastListener, f);
		
		if(setContentViewCatchException(R.layout.forget_password)) {

			mAccount = (EditTextBase)findViewById(R.id.forget_password_account);
			mAuth = (EditTextBase)findViewById(R.id.forget_password_auth);
		
			mNext = (ButtonBase)findViewById(R.id.forget_password_next);
			mGetAuth = (ButtonBase)findViewById(R.id.forget_password_get_auth);
			mCountDown = (TextViewBase)findViewById(R.id.forget_password_count_down);
			
			mAccount.addTextChangedListener(new TextWatcherBase(mAccount, 11, mCallback));
			
			// Next stays disabled until a code request succeeds and a token is held.
			mNext.setEnabled(false);
		}
	}
	
	@Override
	protected void onDestroy() {

		unregisterReceiver(mBroadcastListener);
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		DebugBase.Log(TAG, "onActivityResult requestCode[" + requestCode + "] resultCode[" + resultCode + "] data[" + data + "]");
	
		switch(requestCode) {

		// 12 matches the request code that ForgetPasswordResetActivity.showActivity starts with.
		// RESULT_OK means the password was reset, so this screen closes too; any other result
		// leaves it open.
		case 12:

			if(RESULT_OK == resultCode) {
				
				finish();
			}
			break;
			
		default:
			break;
		}
	}
	
	public static void showActivity(Context from) {
		
		Intent it = new Intent(from, ForgetPasswordActivity.class);
		
		from.startActivity(it);
	}
	
	public void getAuthOnClick(View view) {

		String tempAccount = mAccount.getText().toString();
		
		boolean isValidAccount = Util.isValidAccount(tempAccount);
		
		DebugBase.Log(TAG, "getAuthOnClick isValidAccount[" + isValidAccount + "]");
		
		if(!isValidAccount) {

			ToastBase.show(R.string.invalid_account);
		}
		else {

			sendMsgToServer(new MessageBase(new GetPasswordReq(tempAccount), mActivityMessenger));
		}
	}
	
	public void nextOnClick(View view) {
		
		if(mToken != null) {

			sendMsgToServer(new MessageBase(new GetPasswordCheckAuthReq(mToken, mAuth.getText().toString()), mActivityMessenger));
		}
	}

	private void redrawCountDownButton() {
		
		String tempAccount = mAccount.getText().toString();
		
        boolean isValidAccount = Util.isValidAccount(tempAccount);
		
		DebugBase.Log(TAG, "redrawCountDownButton isValidAccount[" + isValidAccount + "]");
		
		if(!isValidAccount) {

			mGetAuth.setEnabled(false);
			mCountDown.setVisibility(View.INVISIBLE);
		}
		else {
			
	        // Countdown for this account from the application-wide timer: 45 disables the button
	        // and shows "45", while 0 re-enables it and hides the counter.
	        int countdown = ApplicationBase.getSignUpSmsTimerCountDown(tempAccount);	        
	        if(countdown == 0)
	        {
	        	mGetAuth.setEnabled(true);
	        	mCountDown.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	        	mGetAuth.setEnabled(false);
	        	
	        	mCountDown.setText(countdown + "");
	        	mCountDown.setVisibility(View.VISIBLE);
	        }
		}
	}
	
	private BaseHandler mHandler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what) {
			case MESSAGE_ID_NET_SEND_RSP:
			{
				MessageBase sendRsp = (MessageBase)msg.obj;
				PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
				switch(sendUac.getAId()) {
				case PS_AID_GET_PASSWORD_REQ:
					
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						
						GetPasswordRsp passwordRsp = (GetPasswordRsp)sendRsp.getRsp();
						if(passwordRsp.getErrorId() == 0) {

							// Kept for the later check-auth request and for the reset screen.
							mToken = passwordRsp.getResetPWToken();
							
							mNext.setEnabled(true);
						}
						else {
							
							showErrorInfo(passwordRsp.getErrorId());
							
							mNext.setEnabled(false);
						}
					}
					else {

						ToastBase.show(R.string.net_error);
						
						mNext.setEnabled(false);
					}
					break;
					
				case PS_AID_GET_PASSWORD_CHECK_AUTH_REQ:
					
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {

						GetPasswordCheckAuthRsp checkAuthRsp = (GetPasswordCheckAuthRsp)sendRsp.getRsp();
						if(checkAuthRsp.getErrorId() == 0) {
							
							// The token is passed on before mToken is cleared, so from here the
							// reset screen holds it.
							ForgetPasswordResetActivity.showActivity(ForgetPasswordActivity.this, mToken);
							
							mToken = null;
						}
						else {

							showErrorInfo(checkAuthRsp.getErrorId());
						}
					}
					else {

						ToastBase.show(R.string.net_error);
					}
					
					// Whatever the outcome, the code field is cleared and next is disabled, so the
					// user must request a new code before checking again.
					mAuth.setText("");
					mNext.setEnabled(false);
					break;
				}

				// Runs for every send reply, including request ids not handled above.
				dismissWaitingPopupWindow();
			}
				break;
			}
		}
    };
    
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the SMS timer action is registered, but the action is still checked before
			// redrawing.
			if(intent.getAction().equals("BroadcastSignUpSmsTimerUpdate")) {

				DebugBase.Log(TAG, "mBroadcastListener BROADCAST_SIGN_UP_SMS_TIMER_UPDATE");
				
				redrawCountDownButton();
			}
		}
	};
}
