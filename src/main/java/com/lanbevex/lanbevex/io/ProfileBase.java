/*
 * Process-wide singleton over one private SharedPreferences file named "ProfileBase", giving typed
 * get and set access to settings. init must run with a non-null Context before getInstance is
 * used, and getInstance returns null until then. Each setter commits its single change
 * synchronously.
 */
package com.lanbevex.lanbevex.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;

public class ProfileBase implements E.Profile {

	private static final String TAG = "ProfileBase";
	private static Context mContext = null;
	private static ProfileBase mInstance = null;
	private static SharedPreferences mProfile = null;

	private ProfileBase(Context context) {

		DebugBase.Log(TAG, "ProfileBase context[" + context + "]");
		// A null context still creates the instance but leaves mProfile null. Because init skips
		// once mInstance is set, a later call with a real context does not fill it in, and any
		// getter or setter would then throw NullPointerException.
		if (context != null) {
			mContext = context;
			if (mProfile == null) {
				mProfile = mContext.getSharedPreferences(TAG,
						Context.MODE_PRIVATE);
				DebugBase.Log(TAG, "ProfileBase mProfile[" + mProfile + "]");
			}
		}
	}

	public static void init(Context context) {
		DebugBase.Log(TAG, "init context[" + context + "]");
		if (mInstance == null) {
			mInstance = new ProfileBase(context);
		}
	}

	public static ProfileBase getInstance() {
		DebugBase.Log(TAG, "getInstance mInstance[" + mInstance + "]");
		return mInstance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mProfile.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		SharedPreferences.Editor mEditor = mProfile.edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public String getString(String key, String defValue) {
		return mProfile.getString(key, defValue);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor mEditor = mProfile.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public int getInt(String key, int defValue) {
		return mProfile.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		SharedPreferences.Editor mEditor = mProfile.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	/**
	 * Resets the 11 login and message keys, with a separate commit for each; the two notification
	 * flags go back to true, not false.
	 */
	public void clearUserInfo() {
		setString("Account", "");
		setString("Password", "");
		setString("Token", "");
		setInt("UserId", 0);
		setString("UserInfoVersion", "");
		setString("ResponseTime", "");
		setInt("MyTab", 0);
		setInt("NewLetter", 0);
		setInt("NewSystemMessage", 0);
		setBoolean("NotificationAlert", true);
		setBoolean("NotificationVibrate", true);
	}
}
