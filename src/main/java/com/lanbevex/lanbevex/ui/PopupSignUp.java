/*
 * Runs the sign-up form in a full-screen popup and passes a successful sign-up on to the SMS code
 * popup. Every text change calls redrawCountDownButton, which enables the sign-up button only when
 * the form passes checks and no request or SMS timer blocks it. A click sends a SignUpReq to the
 * server, and the reply comes back through mMessenger to mHandler. On an error id of 0, the
 * handler starts the SMS timer, closes this popup and shows mCheckAuth. dismiss and clear also act
 * on mCheckAuth.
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
import com.lanbevex.lanbevex.interfaces.TextWatcherCallback;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.SignUpReq;
import com.lanbevex.lanbevex.ps.SignUpRsp;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class PopupSignUp extends PopupBase implements
		E.MessageIDBase,
		E.PS
{
	private static final String TAG = "PopupSignUp";
	
	private ActivityBase mActivity = null;
	/**
	 * Owned by this popup, which shows it after a successful sign-up and closes, clears and
	 * redraws it along with itself.
	 */
	private PopupSignUpCheckAuth mCheckAuth = null; 
	private LayoutInflater mInflater = null;
	private ViewGroup mRootView = null;
	private EditTextBase mNick = null; 
	private EditTextBase mAccount = null; 
	private EditTextBase mPassword = null; 
	private EditTextBase mPasswordConfirm = null; 
	private ButtonBase mSignUp = null; 
	private TextViewBase mCountDown = null; 
	/**
	 * True from the click that sends a sign-up request until its response arrives, so a text
	 * change during that time cannot re-enable the button.
	 */
	private boolean mSignUpSending = false; 
	
	/**
	 * Shared by all four text watchers, so any edit in any field re-checks the whole form.
	 */
	private TextWatcherCallback mCallback = new TextWatcherCallback()
	{
		@Override
		public void afterTextChangedCallback()
		{
			redrawCountDownButton();
		}
	};
	
	/**
	 * Runs the replies to requests sent with mMessenger, and only acts on net-send responses to a
	 * sign-up request.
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
						case PS_AID_SIGN_UP_REQ:
						{
							// Cleared before checking the result, so a failed or rejected request
							// also lets the button be enabled again by the redraw below.
							mSignUpSending = false;
							if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
							{
								SignUpReq signUpReq = (SignUpReq)(SignUpReq)sendRsp.getReq();
								SignUpRsp signUpRsp = (SignUpRsp)(SignUpRsp)sendRsp.getRsp();
								// An error id of 0 counts as success, and any other id is passed
								// to showErrorInfo.
								if(signUpRsp.getErrorId() == 0)
								{
									// Starts the SMS timer for the mobile number that was sent,
									// which redrawCountDownButton and mCheckAuth later read back.
									ApplicationBase.startSignUpSmsTimer(signUpReq.getMobileNo());
									// Must come before showing mCheckAuth, because this dismiss
									// also dismisses mCheckAuth and would close it again at once.
									PopupSignUp.this.dismiss();
									mCheckAuth.show(mSignUp, (SignUpReq)sendUac, signUpRsp);
								}
								else
								{
									ActivityBase.showErrorInfo(signUpRsp.getErrorId());
								}
							}
							else
							{
								ToastBase.show(R.string.sign_up_error);
							}
							// Runs on every outcome, so the button state matches the cleared
							// sending flag and any timer just started.
							redrawCountDownButton();
							break;
						}
					}
					break;
				}
			}
		}
	};
	/**
	 * Passed with each request so the response is delivered to mHandler.
	 */
	private Messenger mMessenger = new Messenger(mHandler);
	
	public PopupSignUp(ActivityBase activity)
	{
		super(activity);
		
		mActivity = activity;

		mCheckAuth = new PopupSignUpCheckAuth(mActivity);
		
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup)mInflater.inflate(R.layout.popup_sign_up, null);
		setContentView(mRootView);
		mNick = (EditTextBase) mRootView.findViewById(R.id.popup_sign_up_nick);
		mAccount = (EditTextBase) mRootView.findViewById(R.id.popup_sign_up_account);
		mPassword = (EditTextBase) mRootView.findViewById(R.id.popup_sign_up_password);
		mPasswordConfirm = (EditTextBase) mRootView.findViewById(R.id.popup_sign_up_password_confirm);
		mSignUp = (ButtonBase) mRootView.findViewById(R.id.popup_sign_up_sign_up);
		mCountDown = (TextViewBase) mRootView.findViewById(R.id.popup_sign_up_count_down);

		// Each watcher gets its field, a number and the shared callback, so a change in any of the
		// four fields reaches redrawCountDownButton.
		mNick.addTextChangedListener(new TextWatcherBase(mNick, 32, mCallback));
		mAccount.addTextChangedListener(new TextWatcherBase(mAccount, 11, mCallback));
		mPassword.addTextChangedListener(new TextWatcherBase(mPassword, 20, mCallback));
		mPasswordConfirm.addTextChangedListener(new TextWatcherBase(mPasswordConfirm, 20, mCallback));
		
		// The form starts empty, so sign-up stays disabled and no countdown shows until the first
		// redraw finds valid input.
		mSignUp.setEnabled(false);
		mCountDown.setVisibility(View.INVISIBLE);

		mSignUp.setOnClickListener
		(
			new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String temNick = mNick.getText().toString();
					String tempAccount = mAccount.getText().toString();
					String tempPsw = mPassword.getText().toString();
					String tempPswConfirm = mPasswordConfirm.getText().toString();
					boolean isValidAccount = Util.isValidAccount(tempAccount);
					boolean isValidPsw = Util.isValidPassWord(tempPsw);
					DebugBase.Log(TAG, "signUpOnClick isValidAccount[" + isValidAccount + "] isValidPsw[" + isValidPsw + "]");
					// Checks run in a fixed order: empty nick, then password mismatch, then
					// account and password validity, and only the first failure shows a toast.
					if(Util.isEmptyString(temNick))
					{
						ToastBase.show(R.string.nick_empty);
					}
					else if(!tempPsw.equals(tempPswConfirm))
					{
						ToastBase.show(R.string.confirm_password_error);
					}
					else if(isValidAccount && isValidPsw)
					{
						// Set before sending so a redraw caused by the send path cannot enable the
						// button while the request is outstanding.
						mSignUpSending = true;
						mSignUp.setEnabled(false);
						ActivityBase.sendMsgToServer
						(
							new MessageBase
							(
								new SignUpReq
								(
									temNick, 
									tempAccount, 
									tempPsw
								), 
								mMessenger
							)
						);
					}
					else
					{
						if(!isValidAccount)
						{
							ToastBase.show(R.string.invalid_account);
						}
						else if(!isValidPsw)
						{
							ToastBase.show(R.string.invalid_password);
						}
					}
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
					PopupSignUp.this.dismiss();
				}
			}
		);
	}
	
	/**
	 * Also closes the SMS code popup, so closing the sign-up form never leaves it open.
	 */
	public void dismiss()
	{
		super.dismiss();
		mCheckAuth.dismiss();
	}
	
	public void show(View view)
	{
		if(view != null)
		{
			try
			{
				// Resets the fields and the sending flag before the window opens, so each show
				// starts with an empty form.
				clear();
				
				preShow();
				
				int screenWidth = Util.getScreenWidth();
				int screenHeight = Util.getScreenHeight();
				int popX = 0;
				int popY = 0;
				// The popup covers the whole screen from the top-left corner, so its size is the
				// screen size.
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
				// Sets the button and countdown for the empty form and for any SMS timer still
				// running.
				redrawCountDownButton();
				
				DebugBase.Log(TAG, "show popX[" + popX + "] popY[" + popY + "] popW[" + popW + "] popH[" + popH 
					+ "] screenWidth[" + screenWidth + "] screenHeight[" + screenHeight + "]");
			}
			catch(Throwable e)
			{
				// Any failure while showing is only logged, and the window may stay hidden.
				DebugBase.Log_e(TAG, "show e[" + e.toString() + "]");
			}
		}
	}
	
	public void redrawCountDownButton()
	{
		// Does nothing to this form while it is closed, but the SMS code popup is still redrawn
		// below.
		if(mWindow.isShowing())
		{
			String temNick = mNick.getText().toString();
			String tempAccount = mAccount.getText().toString();
			String tempPsw = mPassword.getText().toString();
			String tempPswConfirm = mPasswordConfirm.getText().toString();
			boolean isValidAccount = Util.isValidAccount(tempAccount);
			boolean isValidPsw = Util.isValidPassWord(tempPsw);
			DebugBase.Log(TAG, "redrawCountDownButton isValidAccount[" + isValidAccount + "] isValidPsw[" + isValidPsw + "]");
			// Any failed check disables the button and hides the countdown, which matches the
			// order used on click.
			if(Util.isEmptyString(temNick))
			{
				mSignUp.setEnabled(false);
				mCountDown.setVisibility(View.INVISIBLE);
			}
			else if(!tempPsw.equals(tempPswConfirm))
			{
				mSignUp.setEnabled(false);
				mCountDown.setVisibility(View.INVISIBLE);
			}
			else if(!isValidAccount || !isValidPsw)
			{
				mSignUp.setEnabled(false);
				mCountDown.setVisibility(View.INVISIBLE);
			}
			else
			{
				// The timer is looked up by the typed account. For example, 0 with no request
				// pending enables the button, and 45 disables it and shows "45".
				int countdown = ApplicationBase.getSignUpSmsTimerCountDown(tempAccount);
				if(countdown == 0)
				{
					if(mSignUpSending)
					{
						mSignUp.setEnabled(false);
					}
					else
					{
						mSignUp.setEnabled(true);
					}
					mCountDown.setVisibility(View.INVISIBLE);
				}
				else
				{
					mSignUp.setEnabled(false);
					mCountDown.setText("" + countdown);
					mCountDown.setVisibility(View.VISIBLE);
				}
			}
		}
		// Runs even when this form is closed, so a running timer keeps updating or closing the SMS
		// code popup.
		mCheckAuth.redrawCountDown();
	}
	
	public void clear()
	{
		// Reset before the fields are emptied, so a request that never answered cannot keep the
		// button disabled after the next show.
		mSignUpSending = false;
		mNick.setText("");
		mAccount.setText("");
		mPassword.setText("");
		mPasswordConfirm.setText("");
		mCheckAuth.clear();
	}
}
