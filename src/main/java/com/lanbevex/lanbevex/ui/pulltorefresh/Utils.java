package com.lanbevex.lanbevex.ui.pulltorefresh;

import com.lanbevex.lanbevex.util.DebugBase;

public class Utils {

    static final String LOG_TAG = "PullToRefresh";
    
    /**
     * Only logs, and only when the debug state is on, so deprecated attributes go unreported in
     * release builds.
     */
    static public void warnDeprecation(String depreacted, String replacement) {
    	DebugBase.Log_e(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }
}
