/*
 * Tracks the app's open ActivityBase instances in one process-wide list of weak references,
 * ordered from oldest to newest. Activities are appended by add(), so the last live entry is
 * treated as the current one. Other methods search that list by instance or by simple class name
 * to finish activities, unwind back to a named one, check whether a name is present, or restart
 * one screen. Every pass over the list holds mLockObject. Most passes walk from the end toward the
 * start, so removing index i does not shift entries still waiting to be visited.
 */
package com.lanbevex.lanbevex.sys;

import android.content.Intent;

import com.lanbevex.lanbevex.util.DebugBase;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class ActivitiesManagerBase {
    private static String TAG = "ActivitiesManagerBase";
    /**
     * Weak references let activities be collected even while they are listed. Entries whose
     * referent is gone stay in the list until clear() or an index-based removal takes them out.
     */
    private static Vector<WeakReference<ActivityBase>> mActivities = new Vector<WeakReference<ActivityBase>>();
    /**
     * Created when the class loads, so getInstance hands back this same object in every call.
     */
    private static ActivitiesManagerBase mInstance = new ActivitiesManagerBase();
    /**
     * Guards each multi-step read or change of mActivities; the Vector's own per-call locking
     * would not cover a whole search-then-remove.
     */
    private static Object mLockObject = new Object();

    public static ActivitiesManagerBase getInstance() {
        DebugBase.Log(TAG, "getInstance");
        if (mInstance == null) {
            mInstance = new ActivitiesManagerBase();
        }
        return mInstance;
    }

    /**
     * Rejects a null activity and any activity already listed, comparing by equals against each
     * live referent. Otherwise it appends the activity, which makes it the current activity.
     */
    public boolean add(ActivityBase activity) {
        DebugBase.Log(TAG, "add activity[" + activity + "]");
        if (null != activity) {
            synchronized (mLockObject) {
                for (int i = 0; i < mActivities.size(); i++) {
                    if (activity.equals(mActivities.elementAt(i).get())) {
                        DebugBase.Log(TAG, "add activity exist");
                        return false;
                    }
                }
                DebugBase.Log(TAG, "add activity add");
                mActivities.add(new WeakReference<ActivityBase>(activity));
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the newest entry equal to the given activity and does not finish it; the caller
     * keeps control of that activity's lifecycle.
     */
    public boolean remove(ActivityBase activity) {
        boolean bRet = false;
        DebugBase.Log(TAG, "remove activity[" + activity + "]");
        if (null == activity) {
            return bRet;
        }
        synchronized (mLockObject) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                if (activity.equals(mActivities.elementAt(i).get())) {
                    DebugBase.Log(TAG, "remove activity remove");
                    mActivities.remove(i);
                    return true;
                }
            }
        }
        DebugBase.Log(TAG, "remove not exist");
        return bRet;
    }

    /**
     * Unlike remove(ActivityBase), this finishes every live activity whose simple class name
     * matches and removes each one, not just the first match.
     */
    public boolean remove(String activityName) {
        DebugBase.Log(TAG, "remove activityName[" + activityName + "]");
        if (activityName != null) {
            synchronized (mLockObject) {
                for (int i = mActivities.size() - 1; i >= 0; i--) {
                    if (mActivities.elementAt(i).get() == null) {
                        continue;
                    }
                    ActivityBase activity = mActivities.elementAt(i).get();
                    String temp = activity.getClass().getSimpleName();
                    if (temp.equals(activityName)) {
                        DebugBase.Log(TAG, "backToActivity remove name[" + temp + "]");
                        mActivities.remove(i);
                        activity.finish();
                    }
                }
            }
            DebugBase.Log(TAG, "remove not exist");
        }
        return false;
    }

    /**
     * Empties the list, including entries whose referent is already gone, and finishes each
     * activity that is still alive.
     */
    public void clear() {
        DebugBase.Log(TAG, "clear");
        synchronized (mLockObject) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                ActivityBase activity = mActivities.elementAt(i).get();
                mActivities.remove(i);
                if (activity != null) {
                    DebugBase.Log(TAG, "clear activity[" + activity + "]");
                    activity.finish();
                }
            }
        }
    }

    /**
     * Unwinds from the newest entry toward the named activity, finishing and removing each one
     * passed, except main tab items, which stay listed. For example, with [Main(tab), A, B, C],
     * backToActivity("A") finishes C and B and stops at A. If no name matches, every non-tab
     * activity is finished.
     */
    public void backToActivity(String activityName) {
        DebugBase.Log(TAG, "backToActivity activityName[" + activityName + "] size[" + mActivities.size() + "]");
        if (activityName != null) {
            synchronized (mLockObject) {
                for (int i = mActivities.size() - 1; i >= 0; i--) {
                    if (mActivities.elementAt(i).get() == null) {
                        continue;
                    }
                    ActivityBase activity = mActivities.elementAt(i).get();
                    String temp = activity.getClass().getSimpleName();

                    if (temp.equals(activityName)) {
                        DebugBase.Log(TAG, "backToActivity break name[" + temp + "]");
                        break;
                    } else if (!activity.isMainTabItem()) {
                        DebugBase.Log(TAG, "backToActivity remove[" + temp + "]");
                        mActivities.remove(i);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Returns the referent of the last entry, which is null when the list is empty or that
     * activity has already been collected.
     */
    public ActivityBase getCurrentActivity() {
        ActivityBase activity = null;
        synchronized (mLockObject) {
            if (mActivities.size() == 0) {
                DebugBase.Log(TAG, "getCurrentActivity no activity");
                return activity;
            }
            activity = mActivities.elementAt(mActivities.size() - 1).get();
        }
        DebugBase.Log(TAG, "getCurrentActivity activity[" + activity + "]");
        return activity;
    }

    /**
     * Reports true when the list is empty or every live activity's getActivityStopState() is true,
     * and stops at the first live activity for which it is false.
     */
    public boolean IsBackgroundRun() {
        synchronized (mLockObject) {
            boolean bRet = true;
            if (mActivities.size() == 0) {
                DebugBase.Log(TAG, "getCurrentActivity no activity");
                return bRet;
            }

            for (int i = mActivities.size() - 1; i >= 0; i--) {
                ActivityBase activity = mActivities.elementAt(i).get();
                // Like the other loops this skips cleared references.
                if (activity == null) {
                    continue;
                }
                if (!activity.getActivityStopState()) {
                    bRet = false;
                    break;
                }
            }
            return bRet;
        }
    }

    /**
     * Matches on the simple class name only, so two activity classes with the same simple name in
     * different packages both count as a match.
     */
    public boolean haveActivity(String activityName) {
        DebugBase.Log(TAG, "haveActivity activityName[" + activityName + "] size[" + mActivities.size() + "]");
        boolean bRet = false;
        if (activityName == null) {
            return bRet;
        }

        synchronized (mLockObject) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                if (mActivities.elementAt(i).get() == null) {
                    continue;
                }
                ActivityBase activity = mActivities.elementAt(i).get();
                String temp = activity.getClass().getSimpleName();
                if (temp.equals(activityName)) {
                    DebugBase.Log(TAG, "backToActivity break name[" + temp + "]");
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    /**
     * Restarts only the newest live activity whose simple name differs from exceptActivityName,
     * relaunching it with its own intent, and then stops. The restarted activity's entry is left
     * in the list here.
     */
    public void reload(String exceptActivityName) {
        DebugBase.Log(TAG, "reload exceptActivityName[" + exceptActivityName + "] size[" + mActivities.size() + "]");
        if (exceptActivityName != null) {
            synchronized (mLockObject) {
                for (int i = mActivities.size() - 1; i >= 0; i--) {
                    if (mActivities.elementAt(i).get() == null) {
                        continue;
                    }
                    ActivityBase activity = mActivities.elementAt(i).get();
                    String temp = activity.getClass().getSimpleName();
                    if (!temp.equals(exceptActivityName)) {
                        Intent intent = activity.getIntent();
                        // Passing 0 for both enter and exit animations here and after finish(),
                        // together with FLAG_ACTIVITY_NO_ANIMATION, keeps the finish-and-relaunch
                        // from showing transitions.
                        activity.overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        activity.startActivity(intent);
                        // Only one activity is reloaded per call, however many others differ from
                        // the excepted name.
                        break;
                    }
                }
            }
        }
    }
}
