/*
 * Runs the password change screen end to end against a StandInServer, reached through the home and
 * profile screens, then checks that the new password survives an app restart and that the old one
 * is refused at the login screen. Each screen is built from the intent that the previous click
 * started, taken with AppHost.nextStartedActivity, so the clicks must come in the same order as
 * the builds. The server field is shared with tearDown, which stops the server after the test.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Assigned by the test and stopped in tearDown.
     */
    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void changesThePasswordFromTheProfileThenTheNewOneLogsInAfterARestartAndTheOldOneNoLonger() throws Exception {
        mServer = AppHost.startServer();
        // Clears the FirstUse flag before startApp reads the profile, so the next started intent
        // is the one HomeActivity is built from.
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "123456");
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        home.findViewById(R.id.home_menu_profile).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, AppHost.nextStartedActivity()).setup().get();
        profile.findViewById(R.id.profile_password_layout).performClick();
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, AppHost.nextStartedActivity()).setup().get();

        // Three tries in a fixed order: a confirmation that doesn't match, then a wrong old
        // password, then a valid change. Each toast is checked around the click that should raise
        // it, and only the last try may finish the screen.
        type(change, "123456", "changed1", "changed2");
        assertTrue(AppHost.showsToast(change.getString(R.string.confirm_password_error), change.findViewById(R.id.change_password_change)::performClick));
        type(change, "654321", "changed1", "changed1");
        assertTrue(AppHost.showsToast(change.getString(R.string.error_old_password_error), change.findViewById(R.id.change_password_change)::performClick));
        type(change, "123456", "changed1", "changed1");
        assertTrue(AppHost.showsToast(change.getString(R.string.change_password_success), change.findViewById(R.id.change_password_change)::performClick));
        assertTrue(change.isFinishing());

        // A restart logs in with the password that the change saved.
        String token = ApplicationBase.getLoginToken();
        // The second startApp runs on the saved account, which now holds the changed password.
        AppHost.startApp();
        home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        // A token that differs from the one taken before the restart shows that a new login took
        // place rather than the old session being kept.
        assertNotEquals(token, ApplicationBase.getLoginToken());
        assertEquals(10001, ApplicationBase.getLoginUserId());

        home.findViewById(R.id.home_menu_logout).performClick();
        // runUntil polls, because logging out completes after the click returns.
        assertTrue(AppHost.runUntil(() -> !ApplicationBase.isLogin()));
        home.findViewById(R.id.home_menu_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppHost.nextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        // The old password, typed on a fresh login screen, must now give the password error toast.
        assertTrue(AppHost.showsToast(login.getString(R.string.error_password_error), login.findViewById(R.id.login_login)::performClick));
    }

    /**
     * Overwrites all three fields each time, so no text from an earlier try carries over into the
     * next one.
     */
    private static void type(ChangePasswordActivity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.change_password_old)).setText(old);
        ((EditText) change.findViewById(R.id.change_password_new)).setText(password);
        ((EditText) change.findViewById(R.id.change_password_confirm)).setText(confirm);
    }
}
