/*
 * Lets the user type a feedback message, sends it to the server, and closes the screen once the
 * server accepts it. TitleButtonSaveOnClick sends a FeedbackReq through the base class messaging.
 * The handler passed to the base onCreate gets the reply and shows a success toast and finishes,
 * shows the error, or shows a send-failure toast.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.ps.FeedbackReq;
import com.lanbevex.lanbevex.ps.FeedbackRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

public class FeedbackActivity extends ActivityBase {

	private EditTextBase mEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mHandler is an instance field set up when the object is constructed, so it is already
		// non-null here even though it is declared further down.
		super.onCreate(savedInstanceState, mHandler);
		
		// Views are looked up only when the layout was set; otherwise mEdit stays null.
		if(setContentViewCatchException(R.layout.feedback)) {
			
	        mEdit = (EditTextBase)findViewById(R.id.feedback_edit);
	        mEdit.addTextChangedListener(new TextWatcherBase(mEdit, 200));
	        
	        mEdit.setEmojiText("");
		}
    }
	
	public static void showActivity(Context from) {
		
		Intent it = new Intent(from, FeedbackActivity.class);
		
		from.startActivity(it);
	}
	
	public void TitleButtonSaveOnClick(View view) {
		
		String msg = mEdit.getEmojiText();
		
		// Blank input is rejected with a toast and nothing is sent.
		if(Util.isEmptyString(msg)) {
			
			ToastBase.show(R.string.empty);
		}
		else {
			
	    	sendMsgToServer(new MessageBase(new FeedbackReq(0, msg), mActivityMessenger));
		}
	}

	private BaseHandler mHandler = new BaseHandler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case MESSAGE_ID_NET_SEND_RSP:
			{
				MessageBase sendRsp = (MessageBase)msg.obj;
				PSUACBase sendUac = (PSUACBase)sendRsp.getReq();
				// Only feedback replies are acted on; replies for any other request id fall
				// through.
				switch(sendUac.getAId())
				{
				case PS_AID_FEEDBACK_REQ:
					if(E.NET_RESULT.ERROR_NONE == sendRsp.getResult())
					{
						FeedbackRsp feedbackRsp = (FeedbackRsp)sendRsp.getRsp();
						// An error id of 0 means success; any other id goes to showErrorInfo and
						// the screen stays open so the user can retry.
						if(feedbackRsp.getErrorId() == 0)
						{
							ToastBase.show(R.string.feedback_sended);
							
							finish();
						}
						else
						{
							showErrorInfo(feedbackRsp.getErrorId());
						}
					}
					else
					{
						ToastBase.show(R.string.send_fail);
					}
					
					break;
				}
			}
				break;
			}
		}
    };
}
