/*
 * Lets the user change the account password. changePasswordOnClick checks the three fields, shows
 * a waiting popup and sends a ChangePasswordReq through sendMsgToServer. The reply comes back to
 * mHandler as MESSAGE_ID_NET_SEND_RSP. On success the new password is stored in the profile under
 * "Password", a toast is shown and the screen closes; otherwise an error toast is shown.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.ChangePasswordReq;
import com.lanbevex.lanbevex.ps.ChangePasswordRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

/**
 * @ClassName: ChangePasswordActivity
 * @Description:
 * 		界面元素描述
 * 		mOld 旧密码
 * 		mNew 新密码
 * 		mConfirm 确认密码
 * 		成功时，会弹提示，自动关闭界面
 * 		失败会弹出不同情况下的错误提示
 */
public class ChangePasswordActivity extends ActivityBase {

	private EditTextBase mOld = null ;
	private EditTextBase mNew = null ;
	private EditTextBase mConfirm = null ;
	
	/**
	 * Dispatches on the request's AId, so only change-password replies are handled here; other
	 * replies fall through.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case MESSAGE_ID_NET_SEND_RSP:
				MessageBase sendRsp = (MessageBase) msg.obj;
				PSUACBase sendUac =(PSUACBase) sendRsp.getReq();
				switch (sendUac.getAId()) {
				case PS_AID_CHANGE_PASSWORD_REQ:
					// Two failure levels: a transport result other than ERROR_NONE shows
					// net_error, while a non-zero errorId from the server goes to showErrorInfo.
					if (E.NET_RESULT.ERROR_NONE == sendRsp.getResult()) {
						ChangePasswordRsp changeRsp = (ChangePasswordRsp) sendRsp.getRsp();
						if (changeRsp.getErrorId() == 0) {
							ChangePasswordReq changeReq = (ChangePasswordReq) sendRsp.getReq();
							// The new password is read from the request carried in the reply, not
							// from the edit field, so the stored value matches what was sent.
							ProfileBase.getInstance().setString("Password", changeReq.getNewPW());
							ToastBase.show(R.string.change_password_success);
							finish();
						} else {
							showErrorInfo(changeRsp.getErrorId());
						}
					} else {
						ToastBase.show(R.string.net_error);
					}
					// The popup is dismissed on both success and failure.
					dismissWaitingPopupWindow();
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,mHandler);
		if (setContentViewCatchException(R.layout.change_password)) {
			mOld = (EditTextBase) findViewById(R.id.change_password_old);
			mNew = (EditTextBase) findViewById(R.id.change_password_new);
			mConfirm = (EditTextBase) findViewById(R.id.change_password_confirm);
			mOld.addTextChangedListener(new TextWatcherBase(mOld,20));
			mNew.addTextChangedListener(new TextWatcherBase(mNew,20));
			mConfirm.addTextChangedListener(new TextWatcherBase(mConfirm,20));
			// Prepared here so that changePasswordOnClick can show it.
			initWaitingPopupWindow();
		}
	}
	
	public void changePasswordOnClick(View view) {
		String old = mOld.getText().toString();
		String newPw = mNew.getText().toString();
		String confirm = mConfirm.getText().toString();
		boolean isValidOld = Util.isValidPassWord(old);
		boolean isValidNew = Util.isValidPassWord(newPw);

		// The mismatch check comes first: new "abc" with confirm "abd" shows the confirm error
		// even if the old password is invalid. Confirm needs no separate check because it equals
		// the new password.
		if (!newPw.equals(confirm)) {
			ToastBase.show(R.string.confirm_password_error);
		} else if (!isValidOld || !isValidNew) {
			ToastBase.show(R.string.invalid_password);
		} else {
			showWaitingPopupWindow(view);
			// Replies are delivered to mHandler through mActivityMessenger.
			sendMsgToServer(new MessageBase(new ChangePasswordReq(old, newPw), mActivityMessenger));
		}
	}
	
	/**
	 * No extras are needed; the screen starts with empty fields.
	 */
	public static void showActivity(Context from ) {
		Intent it = new Intent(from, ChangePasswordActivity.class);
		from.startActivity(it);
	}
	
}
