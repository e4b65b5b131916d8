/*
 * Collects and confirms a new password for the reset token passed in by ForgetPasswordActivity,
 * and sends it to the server. showActivity starts this screen for result with request code 12 and
 * puts the token under the "Token" extra, which onCreate reads back. submitOnClick checks both
 * fields and sends GetPasswordResetReq. On success the handler closes the screen with RESULT_OK,
 * so the caller finishes as well.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ps.GetPasswordResetReq;
import com.lanbevex.lanbevex.ps.GetPasswordResetRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class ForgetPasswordResetActivity extends ActivityBase {
		
	private static final String TAG = "ForgetPasswordResetActivity";		
	
	private EditTextBase mPassword = null;
	private EditTextBase mPasswordConfirm = null;
	private String mToken = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, mHandler);
		
		if(setContentViewCatchException(R.layout.forget_password_reset)) {

	        Intent intent = getIntent();  	        
	        // Reads the token that showActivity stored; the "Token" key must match in both places.
	        mToken = intent.getExtras().getString("Token");
	      
	        mPassword = (EditTextBase)findViewById(R.id.forget_password_reset_new);
	        mPassword.addTextChangedListener(new TextWatcherBase(mPassword, 20));
	        
	        mPasswordConfirm = (EditTextBase)findViewById(R.id.forget_password_reset_confirm);
	        mPasswordConfirm.addTextChangedListener(new TextWatcherBase(mPasswordConfirm, 20));
		}
    }

	public static void showActivity(ActivityBase from, String token) {
		
		Intent it = new Intent(from, ForgetPasswordResetActivity.class);

		it.putExtra("Token", token);
		
		// startActivityForResult needs an activity, so the parameter is ActivityBase rather than
		// Context; the caller's onActivityResult looks for 12.
		from.startActivityForResult(it, 12);
	}
	
	private void finishWithResult()
	{
		Intent it = new Intent();
		
		DebugBase.Log(TAG, "finishWithResult");
		
		// RESULT_OK is what ForgetPasswordActivity waits for before finishing itself; the empty
		// intent carries no data.
		setResult(RESULT_OK, it);
		
		finish();
	}

	public void submitOnClick(View view) {

		String tempPsw = mPassword.getText().toString();
		String tempPswConfirm = mPasswordConfirm.getText().toString();
		
        boolean isValidPsw = Util.isValidPassWord(tempPsw);
		
		DebugBase.Log(TAG, "submitOnClick isValidPsw[" + isValidPsw + "]");
		
		// The mismatch is checked before validity, so "abc" against "abd" shows the confirm error
		// even if "abc" would also fail isValidPassWord.
		if(!tempPsw.equals(tempPswConfirm))
		{
			ToastBase.show(R.string.confirm_password_error);
		}
		else
		{
			if(isValidPsw)
			{
				sendMsgToServer(new MessageBase(new GetPasswordResetReq(mToken, tempPsw), mActivityMessenger));
			}
			else
			{
				ToastBase.show(R.string.invalid_password);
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
				case PS_AID_GET_PASSWORD_RESET_PASSWORD_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						
						GetPasswordResetRsp resetRsp = (GetPasswordResetRsp)sendRsp.getRsp();
						// On a non-zero error id the screen stays open with both fields kept, so
						// the user can correct them and resubmit.
						if(resetRsp.getErrorId() == 0) {
							
							ToastBase.show(R.string.password_reset_success);
							
							finishWithResult();
						}
						else {
							
							showErrorInfo(resetRsp.getErrorId());
						}
					}
					else {

						ToastBase.show(R.string.net_error);
					}
					break;
				}
			}
				break;
			}
		}
    };
}
