/*
 * Provides a reusable text-editing screen configured entirely by the intent extras that
 * showActivity writes: title, hint, length limit, single-line mode, whether empty text is allowed,
 * a purpose code and an optional parcelable tag. When the user saves, purpose 0 returns the text
 * at once. Purpose 1 sends a comment request, and purposes 2–4 send a user-info update with one
 * field replaced. Server replies arrive in mHandler as message 7, and success ends the screen
 * through finishWithResult. finishWithResult returns RESULT_OK with the result under
 * "EditorResult" to the caller that started this screen with request code 11.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.Comment;
import com.lanbevex.lanbevex.ps.CommentReq;
import com.lanbevex.lanbevex.ps.CommentRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.SetUserInfoReq;
import com.lanbevex.lanbevex.ps.SetUserInfoRsp;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.CheckBoxBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.ui.TextWatcherBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ObjectParcelable;
import com.lanbevex.lanbevex.util.ToastBase;

public class EditorActivity extends ActivityBase{
	private static final String TAG = "EditorActivity";
	
	private TextViewBase mTitle;
	private CheckBoxBase mAnonymous;
	private EditTextBase mEditor;
	
	/**
	 * When false, saving empty text shows a toast and keeps the screen open.
	 */
	private boolean mAllowEmpty;
	/**
	 * Purpose code from "EditorFor"; it chooses the branch in TitleButtonSaveOnClick.
	 */
	private int mEditorFor;
	private boolean mShowAnonymous;
	
	/**
	 * Optional tag; the purpose 1 branch casts it to Comment and purposes 2–4 cast it to UserInfo.
	 */
	private ObjectParcelable mTag;
	
	public EditorActivity() {
		mTitle = null;
		mAnonymous = null;
		mEditor = null;
		
		mAllowEmpty = false;
		mEditorFor = 0;
		mShowAnonymous = false;
		
		mTag = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, mHandler);
		
		if(setContentViewCatchException(R.layout.editor)) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 for any int extra that is absent.
			int titleId = bundle.getInt("TitleId");
			String defaultContent = bundle.getString("EditorDefaultContent");
			int editorHintId = bundle.getInt("EditorHintId");
			int editorMaxLength = bundle.getInt("EditorMaxLength");
			boolean editorSingleLine = bundle.getBoolean("EditorSingleLine");
			mAllowEmpty = bundle.getBoolean("EditorAllowEmpty");
			mEditorFor = bundle.getInt("EditorFor");
			mShowAnonymous = bundle.getBoolean("EditorShowAnonymous");
			
			if(bundle.containsKey("EditorTag")){
				mTag = (ObjectParcelable) bundle.getParcelable("EditorTag");
			}
			
			mTitle = (TextViewBase) findViewById(R.id.editor_title);
			mAnonymous = (CheckBoxBase) findViewById(R.id.editor_anonymous);
			mEditor = (EditTextBase) findViewById(R.id.editor_content);
			
			mTitle.setText(titleId);
			
			// The anonymous checkbox is read only when a comment request is built.
			if(mShowAnonymous){
				mAnonymous.setVisibility(View.VISIBLE);
			}
			else{
				mAnonymous.setVisibility(View.GONE);
			}
			
			mEditor.setHint(editorHintId);
			mEditor.addTextChangedListener(new TextWatcherBase(mEditor, editorMaxLength));
			
			mEditor.setSingleLine(editorSingleLine);
			// defaultContent is measured on the next line to place the cursor at its end, so
			// callers pass a non-null string.
			mEditor.setEmojiText(defaultContent);
			mEditor.setSelection(defaultContent.length());
		}
	}

	/**
	 * Starts the editor for a result with request code 11; the "EditorResult" extra is a String
	 * for purpose 0 and the parcelable result for the other purposes.
	 */
	public static void showActivity(ActivityBase activity, 
			String defaultContent, int titleId, 
			int hintId, int maxLength, boolean singleLine, 
			boolean allowEmpty, int editorFor, ObjectParcelable tag, 
			boolean showAnonymous) {
		Intent it = new Intent(activity, EditorActivity.class);
		
		it.putExtra("TitleId", titleId);
		
		it.putExtra("EditorDefaultContent", defaultContent);
		it.putExtra("EditorHintId", hintId);
		it.putExtra("EditorMaxLength", maxLength);
		it.putExtra("EditorSingleLine", singleLine);
		it.putExtra("EditorAllowEmpty", allowEmpty);
		it.putExtra("EditorFor", editorFor);
		
		// When no tag is given the extra is omitted and onCreate leaves mTag null.
		if(tag!=null){
			it.putExtra("EditorTag", tag);
		}
		
		it.putExtra("EditorShowAnonymous", showAnonymous);
		
		activity.startActivityForResult(it, 11);
	}
		
	private BaseHandler mHandler = new BaseHandler(){
		@Override
		public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            
            int msgId = msg.what;
            
            switch (msgId) {
            case 7:
				// response to a request sent to the server
				MessageBase msgBase = (MessageBase)msg.obj;
				// The original request travels back with the reply, and its action id selects
				// which branch handles the reply.
				PSUACBase ps = (PSUACBase)msgBase.getReq();
				
				switch (ps.getAId()) {
				case PS_AID_SET_USER_INFO_REQ:
					if (E.NET_RESULT.ERROR_NONE == msgBase.getResult()) {
						SetUserInfoReq req = (SetUserInfoReq)msgBase.getReq();
						SetUserInfoRsp rsp = (SetUserInfoRsp)msgBase.getRsp();
						if (rsp.getErrorId() == 0) {
							// Copies every field of the sent request into the tag so the caller
							// receives the updated profile without fetching it again.
							UserInfo userInfo = (UserInfo)mTag;
							userInfo.setPortraitUrl(req.getPortraitUrl());
							userInfo.setNickName(req.getNickName());
							userInfo.setRemarks(req.getRemarks());
							userInfo.setGender(req.getGender());
							userInfo.setBirthday(req.getBirthday());
							userInfo.setLocatedProID(req.getLocatedProID());
							userInfo.setLocatedCityID(req.getLocatedCityID());
							userInfo.setHomeProID(req.getHomeProID());
							userInfo.setHomeCityID(req.getHomeCityID());
							userInfo.setIntroduce(req.getIntroduce());
							
							EditorActivity.this.finishWithResult(userInfo);
						}
						else{
							// A server-side error shows its message and leaves the editor open.
							ActivityBase.showErrorInfo(rsp.getErrorId());
						}
					}
					else{
	                	// A network failure shows a toast and keeps the editor open so saving can
	                	// be retried.
	                	ToastBase.show(R.string.net_error);
					}
					break;
				case PS_AID_COMMENT_REQ:
					if (E.NET_RESULT.ERROR_NONE == msgBase.getResult()) {
						CommentReq req = (CommentReq)msgBase.getReq();
						CommentRsp rsp = (CommentRsp)msgBase.getRsp();
						if (rsp.getErrorId() == 0) {
							// The Comment attached with setTag when the request was sent is
							// recovered here.
							Comment comment = (Comment)req.getTag();
							// Adds one to the stored comment count of the commented page.
							DBBase.getInstance().addPageComment(comment.getPageServerId(), +1);
							EditorActivity.this.finishWithResult(comment);
						}
						else{
							ActivityBase.showErrorInfo(rsp.getErrorId());
						}
					}
					else{
	                	ToastBase.show(R.string.comment_fail);
					}
					break;
				}
            	
                break;
            }
		};
	};
	
	/**
	 * Both overloads use the same key, so the caller must know the result type from the purpose it
	 * passed.
	 */
	private void finishWithResult(ObjectParcelable obj){
		Intent it = new Intent();
		DebugBase.Log(TAG, "finishWithResult result[" + obj + "]");
		it.putExtra("EditorResult", obj);
		setResult(RESULT_OK, it);
		finish();
	}
	
	private void finishWithResult(String string){
		Intent it = new Intent();
		DebugBase.Log(TAG, "finishWithResult string[" + string + "]");
		it.putExtra("EditorResult", string);
		setResult(RESULT_OK, it);
		finish();
	}
	
	public void TitleButtonSaveOnClick(View v){
		String result = mEditor.getEmojiText();
		
		// For example, with mAllowEmpty false and the text "", only the empty toast is shown and
		// nothing is sent.
		if(!mAllowEmpty && result.equals("")){
			ToastBase.show(R.string.empty);
		}
		else{
			// 0: plain text, 1: comment, 2: nick name, 3: introduction, 4: remarks
			if(mEditorFor==0){
				finishWithResult(result);
			}
			else if (1 == mEditorFor) {
				// The reply target comes from the tag, and the checkbox state is sent as 1
				// (anonymous) or 0.
				Comment comment = (Comment)mTag;
				CommentReq req = new CommentReq(comment.getPageServerId(), result, 
						mAnonymous.isChecked() ? 1 : 0, comment.getRepliedCommentServerId());
				req.setTag(comment);
				// Passes mActivityMessenger along with the request so the reply can be delivered
				// to mHandler.
				sendMsgToServer(new MessageBase(req, mActivityMessenger));
			}
			else if (2 == mEditorFor) {
				UserInfo userInfo = (UserInfo)mTag;
				// An unchanged nick name returns the tag at once without a server call; purposes 3
				// and 4 do the same for their fields.
				if (userInfo.getNickName().equals(result)) {
					finishWithResult(userInfo);
				}
				else {
					// Resends every current profile value with only the nick name replaced by the
					// edited text.
					SetUserInfoReq req = new SetUserInfoReq(
							userInfo.getPortraitUrl(), 
							result, 
							userInfo.getRemarks(), 
							userInfo.getGender(), 
							userInfo.getBirthday(), 
							userInfo.getLocatedProID(), 
							userInfo.getLocatedCityID(), 
							userInfo.getHomeProID(), 
							userInfo.getHomeCityID(), 
							userInfo.getIntroduce(), 
							userInfo.getUserId());
					sendMsgToServer(new MessageBase(req, mActivityMessenger));
				}
			}
			else if (3 == mEditorFor) {
				UserInfo userInfo = (UserInfo)mTag;
				if (userInfo.getIntroduce().equals(result)) {
					finishWithResult(userInfo);
				}
				else {
					// Same full update, with the edited text replacing only the introduction
					// argument.
					SetUserInfoReq req = new SetUserInfoReq(
							userInfo.getPortraitUrl(), 
							userInfo.getNickName(), 
							userInfo.getRemarks(), 
							userInfo.getGender(), 
							userInfo.getBirthday(), 
							userInfo.getLocatedProID(), 
							userInfo.getLocatedCityID(), 
							userInfo.getHomeProID(), 
							userInfo.getHomeCityID(), 
							result, 
							userInfo.getUserId());
					sendMsgToServer(new MessageBase(req, mActivityMessenger));
				}
			}
			else if (4 == mEditorFor) {
				UserInfo userInfo = (UserInfo)mTag;
				if (userInfo.getRemarks().equals(result)) {
					finishWithResult(userInfo);
				}
				else {
					// Same full update, with the edited text replacing only the remarks argument.
					SetUserInfoReq req = new SetUserInfoReq(
							userInfo.getPortraitUrl(), 
							userInfo.getNickName(), 
							result, 
							userInfo.getGender(), 
							userInfo.getBirthday(), 
							userInfo.getLocatedProID(), 
							userInfo.getLocatedCityID(), 
							userInfo.getHomeProID(), 
							userInfo.getHomeCityID(), 
							userInfo.getIntroduce(), 
							userInfo.getUserId());
					sendMsgToServer(new MessageBase(req, mActivityMessenger));
				}
			}
		}
		
	}
}
