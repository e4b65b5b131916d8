package com.lanbevex.lanbevex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanbevex.lanbevex.sys.ApplicationBase;

/**
 * @see 调试信息日志
 * */
public class DebugBase {	
    private static final String TAG = "DebugBase";
	/**
	 * Read once when the class loads, from the DEBUG_MODE manifest meta-data; any failure gives
	 * false.
	 */
	public static final boolean TEST_ENVIRONMENT_VERSION = getDebugMode(); 
	public static final boolean SHARE_TEST = TEST_ENVIRONMENT_VERSION && true;

	private static boolean mDebugState = TEST_ENVIRONMENT_VERSION;

	/**
	 * @brief	Get debug mode
	 * @return	the boolean value of debug mode
	 */
	public static boolean getDebugMode() {
		boolean ret = false;

		try {
			Context context = ApplicationBase.getContext();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Missing or non-"TRUE" meta-data values leave debug mode off; case is ignored.
			Object value = ai.metaData.get("DEBUG_MODE");
			if (value != null) {
				ret = value.toString().equalsIgnoreCase("TRUE");
			}
		} catch (Throwable e) {
			Log.e(TAG, "getDebugMode e[" + e.toString() + "]");
		}

		return ret;
	}
    
    /**
     * @brief	Print out the log if the debug mode is TRUE
     */
    public static void Log(String tagName, String log) {
    	if(getDebugState()) {
    		Log.i(tagName, log);
    	}
    }

    /**
     * @brief	Print out the log if the debug mode is TRUE
     */
    public static void Log_e(String tagName, String log) {
    	if(getDebugState()) {
    		Log.e(tagName, log);
    	}
    }
    
    public static boolean getDebugState() {
    	return mDebugState;
    }
    
    /**
     * Overrides logging at runtime; TEST_ENVIRONMENT_VERSION and SHARE_TEST keep their load-time
     * value.
     */
    public static void setDebugState(boolean state) {
    	mDebugState = state;
    }
}
