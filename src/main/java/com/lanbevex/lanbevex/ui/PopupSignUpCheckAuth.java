/*
 * Shows the SMS code step of sign-up as a full-screen popup opened by PopupSignUp after a
 * successful sign-up reply. show stores that reply and its request, and submit sends the typed
 * code with the access token from the reply. A response with error id 0 stops the SMS timer and
 * closes the popup. PopupSignUp calls redrawCountDown, which shows the remaining count for the
 * stored mobile number and closes the popup once the count reaches zero.
 */
package com.lanbevex.lanbevex.ui;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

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
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class PopupSignUpCheckAuth extends PopupBase implements
		E.MessageIDBase,
		E.PS
{
	private static final String TAG = "PopupSignUpCheckAuth";
	
	private ActivityBase mActivity = null;
	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;
	/**
	 * Set by show, and must be set before submit or redrawCountDown runs while the window is open.
	 */
	private SignUpReq mSignUpReq = null;
	private SignUpRsp mSignUpRsp = null;
	private EditTextBase mAuth = null; 
	private TextViewBase mCountDown = null; 
	private ButtonBase mSubmit = null; 
	
	/**
	 * Only acts on net-send responses to a check-auth request.
	 */
	private ActivityBase.BaseHandler mHandler = new ActivityBase.BaseHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				case MESSAGE_ID_NET_SEND_RSP:
				{
					MessageBase sendRsp = (MessageBase)msg.obj;
					PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
					switch(sendUac.getAId())
					{
						case PS_AID_SIGN_UP_CHECK_AUTH_REQ:
						{
							// A network failure shows a general net error, and a server error id
							// is shown through showErrorInfo.
							if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
							{
								SignUpCheckAuthRsp checkAuthRsp = (SignUpCheckAuthRsp)(SignUpCheckAuthRsp)sendRsp.getRsp();
								if(checkAuthRsp.getErrorId() == 0)
								{
									// Stopping the timer after success means later redraws no
									// longer find a running countdown.
									ApplicationBase.stopSignUpSmsTimer();
									PopupSignUpCheckAuth.this.dismiss();
								}
								else
								{
									ActivityBase.showErrorInfo(checkAuthRsp.getErrorId());
								}
							}
							else
							{
								ToastBase.show(R.string.net_error);
							}
							break;
						}
					}
					break;
				}
			}
		}
	};
	private Messenger mMessenger = new Messenger(mHandler);
	
	public PopupSignUpCheckAuth(ActivityBase activity)
	{
		super(activity);
		
		mActivity = activity;
		
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup)mInflater.inflate(R.layout.popup_sign_up_check_auth, null);
		setContentView(mRootView);
		mAuth = (EditTextBase) mRootView.findViewById(R.id.popup_sign_up_check_auth_auth);
		mCountDown = (TextViewBase) mRootView.findViewById(R.id.popup_sign_up_check_auth_countdown);
		mSubmit = (ButtonBase) mRootView.findViewById(R.id.popup_sign_up_check_auth_submit);
		
		mSubmit.setOnClickListener
		(
			new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					DebugBase.Log(TAG, "mSubmit onClick");
					// The access token from the sign-up reply goes with the code exactly as typed,
					// with no check of its own.
					SignUpCheckAuthReq req = new SignUpCheckAuthReq(mSignUpRsp.getAccessToken(), mAuth.getText().toString());
					// Carries the original sign-up request on the new request.
					req.setTag(mSignUpReq);
					ActivityBase.sendMsgToServer(new MessageBase(req, mMessenger));
				}
			}
		);
		// close
		ButtonBase close = (ButtonBase)mRootView.findViewById(R.id.popup_close);
		close.setOnClickListener
		(
			new OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					PopupSignUpCheckAuth.this.dismiss();
				}
			}
		);
	}
	
	public void show(View view, SignUpReq signUpReq, SignUpRsp signUpRsp)
	{
		if(view != null)
		{
			try
			{
				// Stored before showing so the countdown redraw can read the mobile number once
				// the window is open.
				mSignUpReq = signUpReq;
				mSignUpRsp = signUpRsp;
				
				preShow();
				
				int screenWidth = Util.getScreenWidth();
				int screenHeight = Util.getScreenHeight();
				int popX = 0;
				int popY = 0;
				int popW = screenWidth;
				int popH = screenHeight;
				// An open window is moved and resized in place, and a closed one is shown first
				// and then given its size.
				if(mWindow.isShowing())
				{
					mWindow.update(popX, popY, popW, popH);
				}
				else
				{
					mWindow.showAtLocation(view, Gravity.NO_GRAVITY, popX, popY);
					mWindow.update(popW, popH);
				}
				
				DebugBase.Log(TAG, "show popX[" + popX + "] popY[" + popY + "] popW[" + popW + "] popH[" + popH 
					+ "] screenWidth[" + screenWidth + "] screenHeight[" + screenHeight + "]");
			}
			catch(Throwable e)
			{
				DebugBase.Log_e(TAG, "show e[" + e.toString() + "]");
			}
		}
	}
	
	public void redrawCountDown()
	{
		if(mWindow.isShowing())
		{
			// For example, a count of 30 shows "30", and a count of 0 or less also closes the
			// popup.
			int countdown = ApplicationBase.getSignUpSmsTimerCountDown(mSignUpReq.getMobileNo());
			mCountDown.setText("" + countdown);
			if(countdown <= 0)
			{
				dismiss();
			}
		}
	}
	
	public void clear()
	{
		mAuth.setText("");
		// Only changes the countdown if the window is open, since redrawCountDown checks that
		// first.
		redrawCountDown();
	}
}
