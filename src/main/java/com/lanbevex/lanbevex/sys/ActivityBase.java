package com.lanbevex.lanbevex.sys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.BaseInfo;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.Comment;
import com.lanbevex.lanbevex.ps.GetNavInfoReq;
import com.lanbevex.lanbevex.ps.GetPageListReq;
import com.lanbevex.lanbevex.ps.GetPageListRsp;
import com.lanbevex.lanbevex.ps.GetStrollSubListReq;
import com.lanbevex.lanbevex.ps.GetStrollSubListRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.StrollCollectionInfo;
import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.ui.OpenFileDialog;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.CommentList;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.DraftList;
import com.lanbevex.lanbevex.util.ImageUtil;
import com.lanbevex.lanbevex.util.LetterList;
import com.lanbevex.lanbevex.util.PageList;
import com.lanbevex.lanbevex.util.StrollCollectionList;
import com.lanbevex.lanbevex.util.StrollList;
import com.lanbevex.lanbevex.util.StrollPageList;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.UserList;
import com.lanbevex.lanbevex.util.Util;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;

/**
 * Base of every screen. onCreate(Bundle, BaseHandler) registers the screen's handler with
 * ServiceBase, which then sends it server responses (message 7) and the other service messages.
 * It also holds what the screens share: the waiting popup, dialogs, error toasts, the share
 * handles and the lists read from the local database.
 */
public class ActivityBase extends Activity implements E.MessageIDBase, E.ContentProvider, E.DataBase,
		E.PS, E.Profile, E.SortType {
	private static final String TAG = "ActivityBase";
	
	/**
	 * The app's id at WeChat and its key at Sina Weibo. They are not in the sources; the share
	 * SDKs need them filled in to share.
	 */
	private static final String WEIXIN_APP_ID = "";
	private static final String SINA_WEIBO_APP_KEY = "";
	/**
	 * Largest share thumbnail, in bytes (WeChat refuses more than 32 KB).
	 */
	private static final long SHARE_THUMBNAIL_MAX_SIZE = 32 * 1024;
	
	protected Messenger mActivityMessenger = null;
	protected IWXAPI mWeixinAPI = null;
	protected IWeiboAPI mSinaWeiboAPI = null;
	
	private BaseHandler mBaseHandler = null;
	private boolean mStopState = false;
	private PopupWindow mWaitingPopupWindow = null;
	private Dialog mOpenFileDialog = null;
	
	/**
	 * Handler of a screen. Screens subclass it and call super.handleMessage first.
	 */
	public static class BaseHandler extends Handler {
		public BaseHandler() {
			// Bound to the main looper, so service messages run on the UI thread whichever thread
			// builds the handler.
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			// This only logs; the subclass does the handling after calling it.
			DebugBase.Log(TAG, "handleMessage what[" + msg.what + "]");
		}
	}
	
	/**
	 * Every screen calls this from onCreate(Bundle) instead of super.onCreate(Bundle). handler
	 * gets the messages ServiceBase sends back, first MESSAGE_ID_REGISTER_CLIENT_RSP.
	 */
	protected void onCreate(Bundle savedInstanceState, BaseHandler handler) {
		super.onCreate(savedInstanceState);
		DebugBase.Log(TAG, "onCreate activity[" + this + "]");
		
		mBaseHandler = handler;
		// ServiceBase replies to handler through this Messenger, and onDestroy sends the same one
		// with the unregister request.
		mActivityMessenger = new Messenger(mBaseHandler);
		ActivitiesManagerBase.getInstance().add(this);
		// Sent once the Messenger exists, since the request carries it as the reply address.
		sendMsgToService(MESSAGE_ID_REGISTER_CLIENT_REQ, new MessageBase(null, mActivityMessenger));
		
		// Each screen makes and registers its own share handles, even when the screen never
		// shares.
		mWeixinAPI = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
		mWeixinAPI.registerApp(WEIXIN_APP_ID);
		mSinaWeiboAPI = WeiboSDK.createWeiboAPI(this, SINA_WEIBO_APP_KEY);
		mSinaWeiboAPI.registerApp();
	}
	
	/**
	 * The screens listen only for the app's own broadcasts, so no other app may send them one.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The flag argument exists from API 33 (TIRAMISU); older releases take the two-argument
		// call without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mStopState = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mStopState = false;
	}
	
	@Override
	protected void onStop() {
		// Set before super.onStop, so the flag already reads true while the stop runs.
		mStopState = true;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		DebugBase.Log(TAG, "onDestroy activity[" + this + "]");
		// The popup and dialog go before the window does; a popup still showing when the activity
		// is destroyed is reported as a leaked window.
		dismissWaitingPopupWindow();
		dismissOpenFileDialog();
		// Sends the same Messenger that onCreate registered.
		sendMsgToService(MESSAGE_ID_UNREGISTER_CLIENT_REQ, new MessageBase(null, mActivityMessenger));
		ActivitiesManagerBase.getInstance().remove(this);
		super.onDestroy();
	}
	
	public Messenger getActivityMessenger() {
		return mActivityMessenger;
	}
	
	/**
	 * True between onStop and the next onStart.
	 */
	public boolean getActivityStopState() {
		return mStopState;
	}
	
	/**
	 * Screens shown as a tab of the main screen return true, so going back to another screen does
	 * not finish them.
	 */
	public boolean isMainTabItem() {
		return false;
	}
	
	public static void sendMsgToServer(MessageBase msg) {
		ServiceBase.sendMsgToServer(msg);
	}
	
	public static void sendMsgToService(int msgId, Object obj) {
		ServiceBase.sendMsgToService(msgId, obj);
	}
	
	/**
	 * Asks the navigation server for the server addresses, giving the version of the ones stored.
	 */
	protected void getNavi() {
		// 0 when the profile holds no navigation version yet.
		int navVersion = ProfileBase.getInstance().getInt(PROFILE_NAVIGATION_VERSION, 0);
		sendMsgToServer(new MessageBase(new GetNavInfoReq(navVersion), mActivityMessenger));
	}
	
	/**
	 * Closes every screen, stops the service and ends the process.
	 */
	protected void exitApp() {
		sendMsgToService(MESSAGE_ID_EXIT, null);
	}
	
	/**
	 * setContentView that reports a failure (such as a layout that cannot be inflated) as false
	 * instead of throwing.
	 */
	public boolean setContentViewCatchException(int layoutResID) {
		boolean result = true;
		// Catches Throwable, so Errors raised while inflating also become false, not only
		// exceptions.
		try {
			setContentView(layoutResID);
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setContentViewCatchException e[" + e.toString() + "]");
			result = false;
		}
		return result;
	}
	
	public void showDialog(int titleId, String message, int okId, DialogInterface.OnClickListener okListener,
			int cancelId, DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(okId, okListener);
		builder.setNegativeButton(cancelId, cancelListener);
		builder.setOnCancelListener(onCancelListener);
		builder.show();
	}
	
	/**
	 * Shows a file picker; suffix lists the extensions shown, as ".ext;.ext;".
	 */
	public void showOpenFileDialog(String title, OpenFileDialog.CallbackBundle callback, String suffix) {
		// Any file dialog already up is dismissed first, so only one is held and onDestroy can
		// close it.
		dismissOpenFileDialog();
		mOpenFileDialog = OpenFileDialog.createDialog(this, title, callback, suffix);
		mOpenFileDialog.show();
	}
	
	public void dismissOpenFileDialog() {
		if (null != mOpenFileDialog) {
			mOpenFileDialog.dismiss();
			// Cleared so a second call, or the one from onDestroy, does nothing.
			mOpenFileDialog = null;
		}
	}
	
	/**
	 * Shows the message for an error id the server answered with. Success and the "next package"
	 * mark are no errors and show nothing.
	 */
	public static void showErrorInfo(int errorId) {
		DebugBase.Log(TAG, "showErrorInfo errorId[" + errorId + "]");
		switch (errorId) {
		// Both fall through to the break, so no toast is shown.
		case PS_ERROR_ID_SUCCESS:
		case PS_ERROR_ID_NEXT_PACKAGE:
			break;
		case PS_ERROR_ID_MUST_UPDATE:
			ToastBase.show(R.string.error_must_update);
			break;
		case PS_ERROR_ID_NEED_UPDATE:
			ToastBase.show(R.string.error_need_update);
			break;
		case PS_ERROR_ID_NOT_FIND:
			ToastBase.show(R.string.error_not_find);
			break;
		case PS_ERROR_ID_SERVER_ERROR:
			ToastBase.show(R.string.error_server_error);
			break;
		case PS_ERROR_ID_NICK_EXIST:
			ToastBase.show(R.string.error_nick_exist);
			break;
		case PS_ERROR_ID_NICK_LENGTH:
			ToastBase.show(R.string.error_nick_length);
			break;
		case PS_ERROR_ID_PASSWORD_LENGTH:
			ToastBase.show(R.string.error_password_length);
			break;
		case PS_ERROR_ID_PASSWORD_ERROR:
			ToastBase.show(R.string.error_password_error);
			break;
		case PS_ERROR_ID_TOKEN_ERROR:
			ToastBase.show(R.string.error_token_error);
			break;
		case PS_ERROR_ID_FORMAT_ERROR:
			ToastBase.show(R.string.error_format_error);
			break;
		case PS_ERROR_ID_UNSUPPORT_ERROR:
			ToastBase.show(R.string.error_unsupport_error);
			break;
		case PS_ERROR_ID_NO_PERMISSION:
			ToastBase.show(R.string.error_no_permission);
			break;
		case PS_ERROR_ID_AUTH_ERROR:
			ToastBase.show(R.string.error_auth_error);
			break;
		case PS_ERROR_ID_ACCOUNT_EXIST:
			ToastBase.show(R.string.error_account_exist);
			break;
		case PS_ERROR_ID_ACCOUNT_FORMAT_ERROR:
			ToastBase.show(R.string.error_account_format_error);
			break;
		case PS_ERROR_ID_TOKEN_OVERTIME:
			ToastBase.show(R.string.error_token_overtime);
			break;
		case PS_ERROR_ID_UNSIGNUP:
			ToastBase.show(R.string.error_unsignup);
			break;
		case PS_ERROR_ID_CHANGE_PASSWORD_TOKEN_ERROR:
			ToastBase.show(R.string.error_change_password_token_error);
			break;
		case PS_ERROR_ID_OLD_PASSWORD_ERROR:
			ToastBase.show(R.string.error_old_password_error);
			break;
		default:
			// Unknown ids show the generic text with the id: errorId 42 gives the error_unknown
			// text followed by "(42)".
			ToastBase.show(Util.getResString(R.string.error_unknown) + "(" + errorId + ")");
			break;
		}
	}
	
	/**
	 * The back button of the title bars (android:onClick in the layouts).
	 */
	public void TitleButtonBackOnClick(View view) {
		// Must stay public with a single View parameter for android:onClick to find it.
		finish();
	}
	
	public void initWaitingPopupWindow() {
		// Built once per screen and reused by every later show.
		if (null == mWaitingPopupWindow) {
			// The popup holds only a ProgressBar, sized to fit it.
			mWaitingPopupWindow = new PopupWindow(new ProgressBar(this), ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Shows the waiting popup in the middle of parent's window.
	 */
	public void showWaitingPopupWindow(View parent) {
		initWaitingPopupWindow();
		// While it shows, further calls leave it where it is.
		if (!mWaitingPopupWindow.isShowing()) {
			mWaitingPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}
	
	public void dismissWaitingPopupWindow() {
		// Does nothing when the popup was never built or is hidden, so onDestroy can always call
		// it.
		if (null != mWaitingPopupWindow && mWaitingPopupWindow.isShowing()) {
			mWaitingPopupWindow.dismiss();
		}
	}
	
	/**
	 * Shares a web page to a WeChat chat, or to the WeChat timeline when isTimeline.
	 */
	public void sendWebPageToWeixin(String url, String title, String description, String imageUrl, boolean isTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = description;
		// The thumbnail is bounded by SHARE_THUMBNAIL_MAX_SIZE bytes, 32 * 1024 = 32768.
		message.thumbData = ImageUtil.getThumbnailByte(this, imageUrl, SHARE_THUMBNAIL_MAX_SIZE);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request; two shares in the same millisecond
		// get the same tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// The result is only logged; a refused request shows the user nothing.
		boolean result = mWeixinAPI.sendReq(req);
		DebugBase.Log(TAG, "sendWebPageToWeixin url[" + url + "] isTimeline[" + isTimeline + "] result[" + result + "]");
	}
	
	/**
	 * Shares a web page on Sina Weibo; the answer comes to ShareResponseActivity.
	 */
	public void sendWebPageToSinaWeibo(String url, String title, String description, String imageUrl) {
		WebpageObject webpage = new WebpageObject();
		webpage.actionUrl = url;
		webpage.title = title;
		webpage.description = description;
		webpage.thumbData = ImageUtil.getThumbnailByte(this, imageUrl, SHARE_THUMBNAIL_MAX_SIZE);
		WeiboMessage message = new WeiboMessage();
		message.mediaObject = webpage;
		
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = message;
		// As with WeChat, the result is only logged.
		boolean result = mSinaWeiboAPI.sendRequest(this, request);
		DebugBase.Log(TAG, "sendWebPageToSinaWeibo url[" + url + "] result[" + result + "]");
	}
	
	/**
	 * Tencent Weibo's share service can't be had here (no SDK, an outside service): a plain
	 * stand-in that sends nothing.
	 */
	public void sendWebPageToTencentWeibo(String url, String title, String description, String imageUrl) {
		DebugBase.Log(TAG, "sendWebPageToTencentWeibo url[" + url + "] not sent: no Tencent Weibo service");
	}
	
	/**
	 * Reloads a page list from the database after a page list response (sent by
	 * sendGetPageListRspBroadcast) for the same list: ServiceBase has stored the response there.
	 * A response for another collection or owner leaves the list as it is.
	 */
	public static void refreshPageList(GetPageListRsp rsp, PageList list, int collectionLocalId, int pageOwner,
			int forCollectionLocalId, int sortType) {
		// The response's tag must be its GetPageListReq, and that request's tag a GetPageListTag;
		// anything else throws ClassCastException here.
		GetPageListReq req = (GetPageListReq) rsp.getTag();
		GetPageListReq.GetPageListTag tag = (GetPageListReq.GetPageListTag) req.getTag();
		DebugBase.Log(TAG, "refreshPageList collectionLocalId[" + collectionLocalId + "] pageOwner[" + pageOwner
				+ "] tag[" + tag.mCollectionLocalId + "," + tag.mPageOwner + "]");
		// Both the collection and the owner must match, or the list is left alone.
		if (collectionLocalId != tag.mCollectionLocalId || pageOwner != tag.mPageOwner) {
			return;
		}
		// Cleared first so the list holds only what the database now gives.
		list.clear();
		// Uses the user id the request was made for.
		DBBase.getInstance().getPageList(list, collectionLocalId, pageOwner, forCollectionLocalId, req.getUserId(), sortType);
	}
	
	/**
	 * Merges a stroll sub-list response (sent by sendGetStrollPageListRspBroadcast) into the page
	 * list of the stroll strollServerId. A response for another stroll, or for its collections,
	 * leaves the list as it is.
	 */
	public static void refreshStrollPageList(GetStrollSubListRsp rsp, StrollPageList list, int strollServerId) {
		// The tag must be null or a GetStrollSubListReq; the null case returns below.
		GetStrollSubListReq req = (GetStrollSubListReq) rsp.getTag();
		if (null == req || strollServerId != req.getSId() || PS_STROLL_TYPE_PAGE != req.getStrollType()) {
			return;
		}
		// A pull-down, or an answer with nothing after it, replaces the list as the database does.
		if (PS_DIRECTION_LASTEST == req.getDirection() || PS_CONTINUE_NO == rsp.getIsContinue()) {
			list.clear();
		}
		ArrayList<BaseInfo> infos = rsp.getList();
		if (null != infos) {
			for (BaseInfo temp : infos) {
				StrollPageInfo info = (StrollPageInfo) temp;
				// A delete entry removes the stored page by server id; every other state is added.
				if (PS_OPERATION_DELETE == info.getState()) {
					list.removeByServerId(info.getStrollPageServerId());
				} else {
					list.add(info);
				}
			}
		}
		// Sorted once at the end, since entries were added in arrival order.
		list.sort(STROLL_DEFAULT_SORT_TYPE, STROLL_DEFAULT_SORT_ORDER);
	}
	
	/*
	 * The lists below are read through the content provider from the rows DBBase and ServiceBase
	 * store. A row belongs to a list by its Owner bits (DATABASE_OWNER_*); each list is sorted as
	 * its screen sorts the server's answers.
	 */
	
	private static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Uses the application context, so these static readers need no screen.
		ContentResolver resolver = ApplicationBase.getContext().getContentResolver();
		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * The collections of userId. The current user's own list also holds the ones not yet sent
	 * (owner NEW, and user id 0 when made before any login). With showCompleteWorks, an entry with
	 * local id 0 stands for all of the user's pages.
	 */
	public static void getCollectionListFromDB(CollectionList list, int userId, boolean showCompleteWorks) {
		int owner = DATABASE_OWNER_COLLECTION;
		// The UserId alternatives are in parentheses so the Owner and ChangeState tests hold for
		// both: for the current user it reads "(Owner&?)!=0 AND ChangeState<>? AND (UserId=? OR
		// UserId=0)".
		String selection = "(Owner&?)!=0 AND ChangeState<>? AND (UserId=?";
		if (ApplicationBase.isOwner(userId)) {
			// One mask with both bits: a row with either bit matches.
			owner |= DATABASE_OWNER_NEW;
			selection += " OR UserId=0";
		}
		selection += ")";
		// In the order of the placeholders: owner mask, deleted state, user id.
		String[] args = new String[] {String.valueOf(owner), String.valueOf(DATABASE_CHANGE_STATE_DELETE),
				String.valueOf(userId)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_COLLECTION, null, selection, args, null);
		// A null cursor leaves the list without rows from the database; the complete works entry
		// is still added.
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new CollectionInfo(cursor));
			}
			cursor.close();
		}
		
		if (showCompleteWorks) {
			CollectionInfo completeWorks = new CollectionInfo();
			// Local id 0 marks this entry; it is added before sorting, so the sort decides its
			// place.
			completeWorks.setLocalId(0);
			completeWorks.setUserId(userId);
			completeWorks.setName(Util.getResString(R.string.complete_works));
			list.add(completeWorks);
		}
		list.sort(COLLECTION_DEFAULT_SORT_TYPE, COLLECTION_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getCollectionListFromDB userId[" + userId + "] size[" + list.size() + "]");
	}
	
	public static void getFavoriteCollectionListFromDB(CollectionList list) {
		String selection = "(Owner&?)!=0 AND ChangeState<>?";
		String[] args = new String[] {String.valueOf(DATABASE_OWNER_FAVORITE),
				String.valueOf(DATABASE_CHANGE_STATE_DELETE)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_COLLECTION, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new CollectionInfo(cursor));
			}
			cursor.close();
		}
		list.sort(FAVORITE_DEFAULT_SORT_TYPE, FAVORITE_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getFavoriteCollectionListFromDB size[" + list.size() + "]");
	}
	
	/**
	 * Favorite pages are listed in PageFrom (no collection) with owner FAVORITE.
	 */
	public static void getFavoritePageListFromDB(PageList list) {
		// A page counts as a favorite by the Owner bits of its PageFrom rows, not of its own row.
		String selection = "PageLocalId IN (SELECT PageLocalId FROM PageFrom WHERE (Owner&?)!=0)"
				+ " AND ChangeState<>?";
		String[] args = new String[] {String.valueOf(DATABASE_OWNER_FAVORITE),
				String.valueOf(DATABASE_CHANGE_STATE_DELETE)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_PAGE, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new PageInfo(cursor));
			}
			cursor.close();
		}
		list.sort(FAVORITE_DEFAULT_SORT_TYPE, FAVORITE_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getFavoritePageListFromDB size[" + list.size() + "]");
	}
	
	/**
	 * Drafts: the collections, then the pages, edited here and not yet sent to the server, newest
	 * first.
	 */
	public static void getDraftListFromDB(DraftList list) {
		String selection = "ChangeState=?";
		String[] args = new String[] {String.valueOf(DATABASE_CHANGE_STATE_MODIFY)};
		// Collections come before pages, each newest first; the list is not sorted afterwards, so
		// this order stays.
		Cursor cursor = query(CONTENT_PROVIDER_URI_COLLECTION, null, selection, args, DATABASE_ORDER_COLLECIONT_UPDATE_TIME_DESC);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new CollectionInfo(cursor));
			}
			cursor.close();
		}
		cursor = query(CONTENT_PROVIDER_URI_PAGE, null, selection, args, "PageUpdateTime DESC");
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new PageInfo(cursor));
			}
			cursor.close();
		}
		DebugBase.Log(TAG, "getDraftListFromDB size[" + list.size() + "]");
	}
	
	/**
	 * The comments of a page, each with its author's nickname, remarks and portrait.
	 */
	public static void getCommentListFromDB(CommentList list, int pageLocalId) {
		// The User columns are aliased so the cursor gives them under their plain names.
		String[] projection = new String[] {"Comment.*", "User.NickName AS NickName", "User.Remarks AS Remarks",
				"User.PortraitUrl AS PortraitUrl"};
		// The join is made in the selection, so a comment whose author has no User row is left
		// out.
		String selection = "Comment.UserId=User.UserId AND Comment.PageLocalId=?";
		String[] args = new String[] {String.valueOf(pageLocalId)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_COMMENT_USER, projection, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new Comment(cursor));
			}
			cursor.close();
		}
		list.sort(COMMENT_DEFAULT_SORT_TYPE, COMMENT_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getCommentListFromDB pageLocalId[" + pageLocalId + "] size[" + list.size() + "]");
	}
	
	public static void getFriendListFromDB(UserList list) {
		String selection = "(Owner&?)!=0";
		String[] args = new String[] {String.valueOf(DATABASE_OWNER_FRIEND)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_USER, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new UserInfo(cursor));
			}
			cursor.close();
		}
		list.sort(FRIEND_DEFAULT_SORT_TYPE, FRIEND_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getFriendListFromDB size[" + list.size() + "]");
	}
	
	/**
	 * The letters exchanged with userId that carry any of the owner bits, oldest first.
	 */
	public static void getLetterListFromDB(LetterList list, int userId, int owner) {
		String selection = "UserId=? AND (Owner&?)!=0";
		String[] args = new String[] {String.valueOf(userId), String.valueOf(owner)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_LETTER, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new Letter(cursor));
			}
			cursor.close();
		}
		list.sort(CHAT_DEFAULT_SORT_TYPE, CHAT_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getLetterListFromDB userId[" + userId + "] size[" + list.size() + "]");
	}
	
	/**
	 * The medals of userId, or of everyone when userId is 0 (stored as ServiceBase stores them).
	 */
	public static void getMedalListFromDB(LetterList list, int userId) {
		String selection = "(Owner&?)!=0";
		String[] args;
		// userId 0 selects by the all-medals bit, with no user filter.
		if (0 == userId) {
			args = new String[] {String.valueOf(DATABASE_OWNER_MEDAL_ALL)};
		} else {
			selection += " AND UserId=?";
			args = new String[] {String.valueOf(DATABASE_OWNER_MEDAL_USER), String.valueOf(userId)};
		}
		Cursor cursor = query(CONTENT_PROVIDER_URI_LETTER, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new Letter(cursor));
			}
			cursor.close();
		}
		list.sort(MEDAL_DEFAULT_SORT_TYPE, MEDAL_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getMedalListFromDB userId[" + userId + "] size[" + list.size() + "]");
	}
	
	/**
	 * The system messages: every letter of the system message list and of the unread list that is
	 * not a chat letter.
	 */
	public static void getMessageListFromDB(LetterList list) {
		String selection = "(Owner&?)!=0 AND LetterType<>?";
		// One mask of both bits, so a letter in either list matches.
		String[] args = new String[] {String.valueOf(DATABASE_OWNER_LETTER_SYSTEM_MESSAGE | DATABASE_OWNER_LETTER_ALL),
				String.valueOf(PS_LETTER_TYPE_LETTER)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_LETTER, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new Letter(cursor));
			}
			cursor.close();
		}
		list.sort(SYSTEM_MESSAGE_DEFAULT_SORT_TYPE, SYSTEM_MESSAGE_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getMessageListFromDB size[" + list.size() + "]");
	}
	
	/**
	 * The strolls in the order the server listed them.
	 */
	public static void getStrollListFromDB(StrollList list) {
		// Ordered by id and not sorted afterwards, so the stored order stands.
		Cursor cursor = query(CONTENT_PROVIDER_URI_STROLL, null, null, null, DATABASE_ORDER_ID_ASC);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new StrollInfo(cursor));
			}
			cursor.close();
		}
		DebugBase.Log(TAG, "getStrollListFromDB size[" + list.size() + "]");
	}
	
	public static void getStrollCollectionListFromDB(StrollCollectionList list, int strollServerId) {
		// Every stored row of the stroll, with no Owner or ChangeState test.
		String selection = "StrollServerId=?";
		String[] args = new String[] {String.valueOf(strollServerId)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_STROLL_COLLECTION, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new StrollCollectionInfo(cursor));
			}
			cursor.close();
		}
		list.sort(STROLL_DEFAULT_SORT_TYPE, STROLL_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getStrollCollectionListFromDB strollServerId[" + strollServerId + "] size[" + list.size() + "]");
	}
	
	public static void getStrollPageListFromDB(StrollPageList list, int strollServerId) {
		String selection = "StrollServerId=?";
		String[] args = new String[] {String.valueOf(strollServerId)};
		Cursor cursor = query(CONTENT_PROVIDER_URI_STROLL_PAGE, null, selection, args, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				list.add(new StrollPageInfo(cursor));
			}
			cursor.close();
		}
		list.sort(STROLL_DEFAULT_SORT_TYPE, STROLL_DEFAULT_SORT_ORDER);
		DebugBase.Log(TAG, "getStrollPageListFromDB strollServerId[" + strollServerId + "] size[" + list.size() + "]");
	}
}
