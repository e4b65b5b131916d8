/*
 * Drives the feedback screen in Robolectric against a StandInServer started for the test. The app
 * is launched with first use turned off, and Home's feedback item starts FeedbackActivity, whose
 * send handler is then called directly. An empty send must toast and leave the screen open. A
 * typed send must finish the screen and toast the sent message.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Assigned at the start of the test so tearDown stops the server that this test started.
     */
    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void emptyFeedbackIsRefusedThenTheTextReachesTheStandIn() throws Exception {
        mServer = AppHost.startServer();
        // With FirstUse cleared, the first activity the launch starts is HomeActivity, which the
        // next lines build.
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        home.findViewById(R.id.home_menu_feedback).performClick();
        Intent started = AppHost.nextStartedActivity();
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();

        // The title bar's send button (android:onClick) with nothing typed.
        feedback.TitleButtonSaveOnClick(null);
        // The empty-text refusal shows at once, so the toast is read without waiting.
        assertEquals(feedback.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("Pages load slowly");
        feedback.TitleButtonSaveOnClick(null);
        // Sending takes a server reply, so the test waits for the screen to finish before reading
        // the success toast.
        assertTrue(AppHost.runUntil(feedback::isFinishing));
        assertEquals(feedback.getString(R.string.feedback_sended), ShadowToast.getTextOfLatestToast());
    }
}
