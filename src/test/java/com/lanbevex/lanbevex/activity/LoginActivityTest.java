/*
 * Checks LoginActivity's local field checks and its login request. A malformed account or password
 * is refused at once with a toast. A well-formed pair with the wrong password is refused only
 * after StandInServer replies, which leaves the app logged out and the screen open. The right pair
 * finishes the screen and sets the logged-in user id.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void checksTheFieldsThenLogsInWithTheRightPasswordOnly() throws Exception {
        mServer = AppHost.startServer();
        AppHost.startApp();
        // Discards the screen the launch started; the test builds LoginActivity itself.
        AppHost.nextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each bad shape below is refused locally, so its toast is returned at once: a malformed
        // account, a five-character password and a password holding a space.
        assertEquals(login.getString(R.string.invalid_account), typeAndLogin(login, "2380000000", "123456"));
        assertEquals(login.getString(R.string.invalid_password), typeAndLogin(login, "13800000001", "12345"));
        assertEquals(login.getString(R.string.invalid_password), typeAndLogin(login, "13800000001", "123 456"));

        String refused = login.getString(R.string.error_password_error);
        typeAndLogin(login, "13800000001", "secret2");
        // This refusal needs the server's reply, so the toast is polled for instead of read at
        // once.
        assertTrue(AppHost.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ApplicationBase.isLogin());
        assertFalse(login.isFinishing());

        // The same password is right for the second account, which logs in as user 10002.
        typeAndLogin(login, "13800000002", "secret2");
        assertTrue(AppHost.runUntil(login::isFinishing));
        assertEquals(10002, ApplicationBase.getLoginUserId());
    }

    /** Types the account and password, taps login, and gives the toast it showed at once, if any. */
    private static String typeAndLogin(LoginActivity login, String account, String password) {
        // Clears earlier toasts so a null result means this tap showed none at once.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
