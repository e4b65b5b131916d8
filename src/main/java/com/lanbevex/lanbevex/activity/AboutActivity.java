/*
 * Shows the app name and client version, and watches every finger lift for an eight-tap pattern
 * that turns debug logging on or off. check sorts each lift into a screen half, and
 * dispatchTouchEvent moves mTouchIndex along one of the two pattern rows in mTouchs, picking the
 * row on the first tap. A two-second timer, restarted after each correct tap, clears the progress,
 * so the taps must come quickly; a wrong tap clears it at once. Every touch event is still passed
 * to the base class afterwards.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class AboutActivity extends ActivityBase {
    private static final String TAG = "AboutActivity";

    private TextViewBase mVersion = null;

    /**
     * Length of each pattern; both rows of mTouchs hold exactly this many entries.
     */
    private static final int TOUCH_COUNT = 8;

    private static final int TOUCH_POINT_UP = 0;
    private static final int TOUCH_POINT_DOWN = 1;
    private static final int TOUCH_POINT_LEFT = 2;
    private static final int TOUCH_POINT_RIGHT = 3;

    /**
     * Enables debug: top, top, bottom, bottom, left, right, left, right halves.
     */
    private static final int[] mStartDebugTouchs = { TOUCH_POINT_UP, TOUCH_POINT_UP, TOUCH_POINT_DOWN, TOUCH_POINT_DOWN,
            TOUCH_POINT_LEFT, TOUCH_POINT_RIGHT, TOUCH_POINT_LEFT, TOUCH_POINT_RIGHT };

    /**
     * Disables debug; it starts with left where the start pattern starts with up, so the first tap
     * can pick the row.
     */
    private static final int[] mStopDebugTouchs = { TOUCH_POINT_LEFT, TOUCH_POINT_RIGHT, TOUCH_POINT_LEFT,
            TOUCH_POINT_RIGHT, TOUCH_POINT_UP, TOUCH_POINT_UP, TOUCH_POINT_DOWN, TOUCH_POINT_DOWN };

    /**
     * Row 0 enables and row 1 disables; mTouchTypeIndex picks the row.
     */
    private static final int[][] mTouchs = { mStartDebugTouchs, mStopDebugTouchs };

    /**
     * Count of correct taps so far; it is back to 0 after a completed, wrong or timed-out pattern.
     */
    private int mTouchIndex = 0;
    private int mTouchTypeIndex = 0;

    private Timer mTimer = null;
    private TimerTask mTask = null;

    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);

        if (setContentViewCatchException(R.layout.about)) {
            mVersion = (TextViewBase) findViewById(R.id.about_version);
            mVersion.setEmojiText(getResources().getString(R.string.app_name) + " " + PhoneInfoBase.getClientVersion());
        }
    }

    public static void showActivity(Context from) {
        Intent it = new Intent(from, AboutActivity.class);

        from.startActivity(it);
    }

    /*
     *  Judge the point in which direction
     *
     *  @type :
     *       0 : up
     *       1 : down
     *       2 : left
     *       3 : right
     */
    private boolean check(int type, float x, float y) {
        boolean result = false;
        switch (type) {
        case TOUCH_POINT_UP:
            // A y exactly on the midpoint counts as up; for a height of 1920, y=960 is up and
            // y=961 is down. LEFT and RIGHT split the width the same way.
            if (y <= Util.getScreenHeight() / 2) {
                result = true;
            }
            break;
        case TOUCH_POINT_DOWN:
            if (y > Util.getScreenHeight() / 2) {
                result = true;
            }
            break;
        case TOUCH_POINT_LEFT:
            if (x <= Util.getScreenWidth() / 2) {
                result = true;
            }
            break;
        case TOUCH_POINT_RIGHT:
            if (x > Util.getScreenWidth() / 2) {
                result = true;
            }
            break;
        }
        DebugBase.Log(TAG, "check result[" + result + "] type[" + type + "]");
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger lifts are counted, so each tap counts once however the finger moved.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_UP: {

            // On the first tap a top-half lift picks the start row; otherwise a left-half lift
            // picks the stop row; otherwise the start row is kept and the check below rejects the
            // tap. A top-left tap fits both and picks start.
            if (mTouchIndex == 0) {
                if (check(mStartDebugTouchs[mTouchIndex], ev.getX(), ev.getY())) {
                    mTouchTypeIndex = 0;
                } else if (check(mStopDebugTouchs[mTouchIndex], ev.getX(), ev.getY())) {
                    mTouchTypeIndex = 1;
                } else {
                    mTouchTypeIndex = 0;
                }
            }

            if (mTouchIndex < TOUCH_COUNT) {
                // On a correct tap the pending reset is cancelled and the index advances; the
                // eighth correct tap runs the row's action and restarts, and earlier ones arm a
                // new two-second reset.
                if (check(mTouchs[mTouchTypeIndex][mTouchIndex], ev.getX(), ev.getY())) {
                    stopTimer();
                    mTouchIndex++;
                    if (mTouchIndex >= TOUCH_COUNT) {
                        if (mTouchTypeIndex == 0) {
                            DebugBase.setDebugState(true);
                            DebugBase.Log(TAG, "dispatchTouchEvent ACTION_UP debug start");
                        } else {
                            DebugBase.Log(TAG, "dispatchTouchEvent ACTION_UP debug stop");
                            DebugBase.setDebugState(false);
                        }

                        mTouchIndex = 0;
                    } else {
                        startTimer();
                    }
                } else {
                    // A wrong tap drops all progress and is not re-tried as a new first tap.
                    mTouchIndex = 0;
                    mTouchTypeIndex = 0;
                }
            } else {
                // Reached only when the index is at or past TOUCH_COUNT; resetting keeps the row
                // lookup in range.
                mTouchIndex = 0;
                mTouchTypeIndex = 0;
            }
            DebugBase.Log(TAG, "dispatchTouchEvent ACTION_UP mTouchIndex[" + mTouchIndex + "] mTouchTypeIndex["
                    + mTouchTypeIndex + "]");
        }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startTimer() {
        // Cancels any earlier timer first, so only one reset is ever pending.
        stopTimer();

        mTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread two seconds after the last correct tap and drops
                // the partial pattern.
                mTouchIndex = 0;
                mTouchTypeIndex = 0;
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTask, 2 * 1000);
    }

    private void stopTimer() {
        // Does nothing for fields that are already null, so it can be called with no timer
        // running.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
