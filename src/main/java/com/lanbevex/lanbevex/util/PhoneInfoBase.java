/*
 * Caches the WebView user agent and the app's version name in static fields. init(context) fills
 * them and must run first; until then the getters return an empty string.
 */
package com.lanbevex.lanbevex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

public class PhoneInfoBase {
	private static final String TAG = "PhoneInfoBase";
	private static String mUserAgent = null;
	private static String mClientVersion = null;
	
	public static void init(Context context){
		WebView web = new WebView(context);
		mUserAgent = web.getSettings().getUserAgentString();
    	// If the version lookup fails, it is logged and the version stays empty, while the user
    	// agent already read is kept.
    	try{    		
    		PackageManager mPackageManager = context.getPackageManager();        
    		PackageInfo mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);            
    		mClientVersion = mPackageInfo.versionName;
    	}catch(Throwable e){
    		DebugBase.Log_e(TAG, "init get version err[" + e.toString() + "]");
    	}
	}
	
	public static String getUserAgent(){
		if(null == mUserAgent) return "";
		return mUserAgent;
	}
	
	public static String getClientVersion(){
		if(null == mClientVersion) return "";
		return mClientVersion;
	}

}
