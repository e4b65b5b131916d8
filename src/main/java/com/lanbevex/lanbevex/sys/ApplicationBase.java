package com.lanbevex.lanbevex.sys;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.GetLetterUserListRsp;
import com.lanbevex.lanbevex.ps.GetPageListRsp;
import com.lanbevex.lanbevex.ps.GetStrollSubListRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;
import com.lanbevex.lanbevex.util.Util;

import java.io.File;

/**
 * The application: starts the process-wide helpers, holds the application and login state, the
 * app's folders, the broadcasts the screens listen to and the sign-up SMS countdown. Everything is
 * static, so it is reached as ApplicationBase.xxx from any class.
 */
public class ApplicationBase extends Application implements E.ApplicationState, E.Broadcast, E.Extra,
		E.Profile, E.PS {
	/**
	 * The application object: it starts the process-wide helpers and keeps the login state, the
	 * app folders, the screen broadcasts and the sign-up SMS countdown in static fields.
	 */
	private static final String TAG = "ApplicationBase";
	
	/**
	 * Largest heap the VM will try to use, in bytes. The image memory cache takes half of it.
	 */
	public static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
	
	/**
	 * Fixed file-system name of the app (database file name). Not the shown label, which may be
	 * translated.
	 */
	private static final String APP_NAME = "lanbevex";
	private static final String FOLDER_IMAGE = "image";
	private static final String FOLDER_DOWNLOAD = "download";
	private static final String FOLDER_SAVE = "save";
	
	/**
	 * Seconds to wait before another sign-up SMS can be asked for the same account.
	 */
	private static final int SIGN_UP_SMS_TIMER_LENGTH = 60;
	
	/**
	 * Set in onCreate. The folder and broadcast methods dereference it, so they must not run
	 * before the application is created.
	 */
	private static Context mContext = null;
	private static int mApplicationState = APPLICATION_STATE_INIT;
	
	/**
	 * Created in onCreate on the main looper, so every countdown tick runs on the main thread. The
	 * timer methods throw if they are called before onCreate.
	 */
	private static Handler mTimerHandler = null;
	private static String mSignUpSmsAccount = null;
	private static int mSignUpSmsCountDown = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: DebugBase reads the manifest through getContext() when it loads.
		mContext = this;
		DebugBase.Log(TAG, "onCreate");
		
		ProfileBase.init(this);
		PhoneInfoBase.init(this);
		DBBase.init(this);
		mTimerHandler = new Handler(Looper.getMainLooper());
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	public static String getAppName() {
		return APP_NAME;
	}
	
	public static int getApplicationState() {
		return mApplicationState;
	}
	
	public static void setApplicationState(int state) {
		DebugBase.Log(TAG, "setApplicationState state[" + mApplicationState + "->" + state + "]");
		mApplicationState = state;
	}
	
	/**
	 * Logged in while a login token is stored; the token stays across restarts until logout.
	 */
	public static boolean isLogin() {
		return !Util.isEmptyString(getLoginToken());
	}
	
	public static String getLoginToken() {
		return ProfileBase.getInstance().getString(PROFILE_TOKEN, "");
	}
	
	/**
	 * The logged-in user's id, or 0 when logged out. Not named getUserId: Context has an instance
	 * getUserId() (the Android user), which a static method here cannot hide.
	 */
	public static int getLoginUserId() {
		return ProfileBase.getInstance().getInt(PROFILE_USER_ID, 0);
	}
	
	/**
	 * True when userId is the current user. Logged out, the current user is 0, the id that local
	 * rows carry before any login.
	 */
	public static boolean isOwner(int userId) {
		return getLoginUserId() == userId;
	}
	
	public static void loginSuccess(String account, String password, String token, int userId) {
		DebugBase.Log(TAG, "loginSuccess account[" + account + "] userId[" + userId + "]");
		ProfileBase profile = ProfileBase.getInstance();
		// Everything is stored before the state change and the broadcast, so BROADCAST_LOGIN
		// receivers already read the new token and user id.
		profile.setString(PROFILE_ACCOUNT, account);
		profile.setString(PROFILE_PASSWORD, password);
		profile.setString(PROFILE_TOKEN, token);
		profile.setInt(PROFILE_USER_ID, userId);
		setApplicationState(APPLICATION_STATE_LOGIN);
		
		broadcast(new Intent(BROADCAST_LOGIN));
	}
	
	public static void logoutSuccess() {
		DebugBase.Log(TAG, "logoutSuccess");
		// The user info is cleared before the broadcast, so BROADCAST_LOGOUT receivers already see
		// isLogin() as false.
		ProfileBase.getInstance().clearUserInfo();
		// Only LOGIN falls back to APPLICATION_STATE_GET_NAV. Any other state is kept as it is.
		if (APPLICATION_STATE_LOGIN == mApplicationState) {
			setApplicationState(APPLICATION_STATE_GET_NAV);
		}
		
		broadcast(new Intent(BROADCAST_LOGOUT));
	}
	
	/**
	 * Some screen of the app is started and not stopped.
	 */
	public static boolean isAppOnForeground() {
		return !ActivitiesManagerBase.getInstance().IsBackgroundRun();
	}
	
	/**
	 * The app's own folder on external storage (its internal files folder when there is none),
	 * ending with a separator.
	 */
	public static String getAppFolder() {
		File folder = mContext.getExternalFilesDir(null);
		if (null == folder) {
			folder = mContext.getFilesDir();
		}
		return getFolder(folder);
	}
	
	public static String getImageFolder() {
		return getFolder(new File(getAppFolder(), FOLDER_IMAGE));
	}
	
	public static String getDownloadFolder() {
		return getFolder(new File(getAppFolder(), FOLDER_DOWNLOAD));
	}
	
	public static String getSaveFolder() {
		return getFolder(new File(getAppFolder(), FOLDER_SAVE));
	}
	
	private static String getFolder(File folder) {
		// A mkdirs failure is only logged. The path is still returned, so later writes under it
		// can fail.
		if (!folder.exists() && !folder.mkdirs()) {
			DebugBase.Log_e(TAG, "getFolder mkdirs fail[" + folder + "]");
		}
		// The trailing separator lets callers append a file name directly, e.g. ".../files/image/"
		// + name.
		return folder.getAbsolutePath() + File.separator;
	}
	
	private static void broadcast(Intent intent) {
		DebugBase.Log(TAG, "broadcast action[" + intent.getAction() + "]");
		// Restricting the intent to the own package keeps these broadcasts inside this app.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
	
	private static void broadcast(String action, String extraName, Parcelable extra) {
		Intent intent = new Intent(action);
		intent.putExtra(extraName, extra);
		broadcast(intent);
	}
	
	public static void sendChatBroadcast(Letter letter) {
		broadcast(BROADCAST_CHAT, EXTRA_LETTER, letter);
	}
	
	public static void sendEditCollectionBroadcast(CollectionInfo info) {
		broadcast(BROADCAST_EDIT_COLLECTION, EXTRA_COLLECTION_INFORMATION, info);
	}
	
	public static void sendEditPageBroadcast(PageInfo info) {
		broadcast(BROADCAST_EDIT_PAGE, EXTRA_PAGE_INFORMATION, info);
	}
	
	public static void sendEditUserBroadcast(UserInfo info) {
		broadcast(BROADCAST_EDIT_USER, EXTRA_USER_INFORMATION, info);
	}
	
	public static void sendGetPageListRspBroadcast(GetPageListRsp rsp) {
		broadcast(BROADCAST_GET_PAGE_LIST_RSP, EXTRA_GET_PAGE_LIST_RSP, rsp);
	}
	
	public static void sendGetStrollPageListRspBroadcast(GetStrollSubListRsp rsp) {
		broadcast(BROADCAST_GET_STROLL_PAGE_LIST_RSP, EXTRA_GET_STROLL_SUB_LIST_RSP, rsp);
	}
	
	/**
	 * Tells the screens about letters got from the server. The unread ones raise the new-letter
	 * (chat letters) and new-system-message (all other types) marks. A null rsp sends the
	 * broadcast without extras, so the screens only redraw those marks.
	 * @return the number of unread letters in rsp
	 */
	public static int sendNewLetterBroadcast(GetLetterUserListRsp rsp) {
		int newCount = 0;
		Intent intent = new Intent(BROADCAST_NEW_LETTER);
		if (null != rsp) {
			int newLetter = 0;
			int newSystemMessage = 0;
			Letter[] letters = rsp.getList();
			if (null != letters) {
				for (Letter letter : letters) {
					if (PS_LETTER_READ_STATE_UNREAD == letter.getRead()) {
						if (PS_LETTER_TYPE_LETTER == letter.getType()) {
							newLetter++;
						} else {
							newSystemMessage++;
						}
					}
				}
			}
			ProfileBase profile = ProfileBase.getInstance();
			if (newLetter > 0) {
				// The unread count is added to the stored count rather than replacing it.
				profile.setInt(PROFILE_NEW_LETTER, profile.getInt(PROFILE_NEW_LETTER, 0) + newLetter);
			}
			if (newSystemMessage > 0) {
				profile.setInt(PROFILE_NEW_SYSTEM_MESSAGE, profile.getInt(PROFILE_NEW_SYSTEM_MESSAGE, 0) + newSystemMessage);
			}
			newCount = newLetter + newSystemMessage;
			// The whole rsp is attached, including when none of its letters is unread.
			intent.putExtra(EXTRA_UNREAD_LETTER, rsp);
		}
		DebugBase.Log(TAG, "sendNewLetterBroadcast newCount[" + newCount + "]");
		broadcast(intent);
		return newCount;
	}
	
	public static void sendStopShakeBroadcast() {
		broadcast(new Intent(BROADCAST_STOP_SHAKE));
	}
	
	public static void sendUpdateBroadcast(UploadInfo info) {
		broadcast(BROADCAST_UPDATE, EXTRA_UPDATE_INFORMATION, info);
	}
	
	/**
	 * Starts the countdown after a sign-up SMS was sent to account. There is one countdown: a new
	 * start replaces the running one. Each second BROADCAST_SIGN_UP_SMS_TIMER_UPDATE is sent, the
	 * last one when it reaches 0.
	 */
	public static void startSignUpSmsTimer(String account) {
		DebugBase.Log(TAG, "startSignUpSmsTimer account[" + account + "]");
		// Stopping first removes any queued tick, so only one tick chain runs at a time.
		stopSignUpSmsTimer();
		mSignUpSmsAccount = account;
		mSignUpSmsCountDown = SIGN_UP_SMS_TIMER_LENGTH;
		mTimerHandler.postDelayed(mSignUpSmsTick, 1000);
	}
	
	public static void stopSignUpSmsTimer() {
		DebugBase.Log(TAG, "stopSignUpSmsTimer");
		mTimerHandler.removeCallbacks(mSignUpSmsTick);
		mSignUpSmsAccount = null;
		mSignUpSmsCountDown = 0;
	}
	
	/**
	 * Seconds left before another sign-up SMS can be asked for account; 0 when its countdown is
	 * not running.
	 */
	public static int getSignUpSmsTimerCountDown(String account) {
		// A null stored account never matches. Accounts are compared with equals.
		if (null != mSignUpSmsAccount && mSignUpSmsAccount.equals(account)) {
			return mSignUpSmsCountDown;
		}
		return 0;
	}
	
	private static Runnable mSignUpSmsTick = new Runnable() {
		@Override
		public void run() {
			// Starting at 60, the first broadcast comes after 1 s with 59 and the last after 60 s
			// with 0.
			mSignUpSmsCountDown--;
			if (mSignUpSmsCountDown > 0) {
				mTimerHandler.postDelayed(this, 1000);
			} else {
				mSignUpSmsCountDown = 0;
				// Clearing the account makes getSignUpSmsTimerCountDown return 0 for every
				// account.
				mSignUpSmsAccount = null;
			}
			broadcast(new Intent(BROADCAST_SIGN_UP_SMS_TIMER_UPDATE));
		}
	};
}
