package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ActivitiesManagerBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.ServiceBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;
import com.lanbevex.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void startsAfterTheApplicationShowsTheVersionAndRegistersWithTheService() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationBase);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs the work posted to the main thread, such as the registration messages, before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        TextView version = about.findViewById(R.id.about_version);
        assertEquals("Lanbevex 1.0", version.getText().toString());

        // ServiceBase answered the screen's registration: its messenger is now among the service's clients.
        Field clients = ServiceBase.class.getDeclaredField("mClients");
        clients.setAccessible(true);
        assertTrue(((List<?>) clients.get(null)).contains(about.getActivityMessenger()));
        assertSame(about, ActivitiesManagerBase.getInstance().getCurrentActivity());
    }

    @Test
    public void fromTheMenuShowsTheVersionAndItsTouchSequencesTurnDebugLoggingOnAndOff() throws Exception {
        StandInServer server = AppHost.startServer();
        try {
            // With the introduction marked as seen, the start flow goes on to the home screen.
            ProfileBase.getInstance().setBoolean("FirstUse", false);
            AppHost.startApp();
            // The home screen is built from the intent the launcher screen started, so it opens as
            // the app itself opened it.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
            home.findViewById(R.id.home_menu_about).performClick();
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, AppHost.nextStartedActivity()).setup().get();
            assertEquals("Lanbevex 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

            // Floats keep the quarter points exact: with w 320 the x values are 80 and 240, one in
            // each half.
            float w = Util.getScreenWidth();
            float h = Util.getScreenHeight();
            assertFalse(DebugBase.getDebugState());
            // Start: up, up, down, down, left, right, left, right (upper and lower, left and right halves).
            float[][] start = { { w / 4, h / 4 }, { w / 4, h / 4 }, { w / 4, h * 3 / 4 }, { w / 4, h * 3 / 4 },
                    { w / 4, h / 4 }, { w * 3 / 4, h / 4 }, { w / 4, h / 4 }, { w * 3 / 4, h / 4 } };
            // A wrong step (down instead of up) starts the sequence over.
            release(about, w / 4, h / 4);
            release(about, w / 4, h * 3 / 4);
            // Only the first seven steps are played here, so the check below shows the eighth step
            // is still needed.
            for (int i = 0; i < 7; i++) {
                release(about, start[i][0], start[i][1]);
            }
            assertFalse(DebugBase.getDebugState());
            release(about, start[7][0], start[7][1]);
            assertTrue(DebugBase.getDebugState());

            // Stop: left, right, left, right, up, up, down, down; its first touch is in the lower half.
            float[][] stop = { { w / 4, h * 3 / 4 }, { w * 3 / 4, h * 3 / 4 }, { w / 4, h * 3 / 4 }, { w * 3 / 4, h * 3 / 4 },
                    { w / 4, h / 4 }, { w / 4, h / 4 }, { w / 4, h * 3 / 4 }, { w / 4, h * 3 / 4 } };
            for (float[] point : stop) {
                release(about, point[0], point[1]);
            }
            assertFalse(DebugBase.getDebugState());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Each touch is sent as a single ACTION_UP at one point, with equal down and event times and
     * no meta state.
     */
    private static void release(AboutActivity about, float x, float y) {
        long now = SystemClock.uptimeMillis();
        about.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
