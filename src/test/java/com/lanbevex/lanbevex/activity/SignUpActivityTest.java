/*
 * Follows one new account through sign-up under Robolectric against a server started for the test.
 * The steps are the form's checks, an account that already exists, the SMS code screen and its
 * 60-second countdown, a wrong code and then the right one. A restart then logs in automatically,
 * followed by a logout. Codes are captured from what the app logs, through AppHost.authCodeLogged,
 * and toasts through AppHost.showsToast. The type helper fills the nick, account, password and
 * confirmation fields in that order.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signsUpWithTheLoggedCodeAndLandsLoggedInThenAutoLogsInAfterARestartThenLogsOut() throws Exception {
        mServer = AppHost.startServer();
        HomeActivity home = AppHost.startLoggedOutAtHome();
        home.findViewById(R.id.home_menu_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppHost.nextStartedActivity()).setup().get();
        login.findViewById(R.id.login_sign_up).performClick();
        final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, AppHost.nextStartedActivity()).setup().get();

        // Sign up stays off while the screen's checks fail, here the confirmation.
        type(signUp, "Carol", "13800000001", "carol1", "carol2");
        assertFalse(signUp.findViewById(R.id.sign_up_sign_up).isEnabled());
        type(signUp, "Carol", "13800000001", "carol1", "carol1");
        assertTrue(signUp.findViewById(R.id.sign_up_sign_up).isEnabled());
        // With the form valid, the already registered account is refused with the
        // error_account_exist toast during the click.
        assertTrue(AppHost.showsToast(signUp.getString(R.string.error_account_exist), () -> signUp.findViewById(R.id.sign_up_sign_up).performClick()));

        type(signUp, "Carol", "13800000003", "carol1", "carol1");
        // authCodeLogged returns the code that the click caused to be logged. This first code is
        // replaced after the countdown.
        String code = AppHost.authCodeLogged(() -> signUp.findViewById(R.id.sign_up_sign_up).performClick());
        SignUpCheckAuthActivity first = Robolectric.buildActivity(SignUpCheckAuthActivity.class, AppHost.nextStartedActivity()).setup().get();
        // The code screen's countdown starts at 60.
        assertEquals("60", ((TextView) first.findViewById(R.id.sign_up_check_auth_countdown)).getText().toString());
        // The end of the SMS countdown closes the code screen and lets sign up send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Right after the idle, with no runUntil, the code screen has to be finishing and the
        // sign-up button enabled again.
        assertTrue(first.isFinishing());
        assertTrue(signUp.findViewById(R.id.sign_up_sign_up).isEnabled());
        // A second send logs a new code, and only that code is used from here on.
        code = AppHost.authCodeLogged(() -> signUp.findViewById(R.id.sign_up_sign_up).performClick());

        final SignUpCheckAuthActivity check = Robolectric.buildActivity(SignUpCheckAuthActivity.class, AppHost.nextStartedActivity()).setup().get();
        final EditText auth = check.findViewById(R.id.sign_up_check_auth_auth);
        // The typed code is chosen to differ from the logged one either way, so this submit always
        // sends a wrong code.
        auth.setText(code.equals("000000") ? "000001" : "000000");
        assertTrue(AppHost.showsToast(check.getString(R.string.error_auth_error), () -> check.findViewById(R.id.sign_up_check_auth_submit).performClick()));
        auth.setText(code);
        check.findViewById(R.id.sign_up_check_auth_submit).performClick();
        // The right code finishes the code screen, sign-up and login together.
        assertTrue(AppHost.runUntil(() -> check.isFinishing() && signUp.isFinishing() && login.isFinishing()));
        int userId = ApplicationBase.getLoginUserId();
        // The new user id must be above 10002, and the SMS timer for the new number must be back
        // at 0.
        assertTrue(userId > 10002);
        assertEquals(0, ApplicationBase.getSignUpSmsTimerCountDown("13800000003"));

        // A restart logs in again with the account that sign up saved.
        String token = ApplicationBase.getLoginToken();
        // Restarting gives a different login token for the same user id, which shows that the
        // account saved by sign-up logged in again.
        AppHost.startApp();
        home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        assertNotEquals(token, ApplicationBase.getLoginToken());
        assertEquals(userId, ApplicationBase.getLoginUserId());
        home.findViewById(R.id.home_menu_logout).performClick();
        // Logout completes asynchronously, so the test polls for isLogin to turn false.
        assertTrue(AppHost.runUntil(() -> !ApplicationBase.isLogin()));
    }

    /**
     * All four fields are set on every call, so each call fully replaces the values of an earlier
     * one.
     */
    private static void type(SignUpActivity signUp, String nick, String account, String password, String confirm) {
        ((EditText) signUp.findViewById(R.id.sign_up_nick)).setText(nick);
        ((EditText) signUp.findViewById(R.id.sign_up_account)).setText(account);
        ((EditText) signUp.findViewById(R.id.sign_up_password)).setText(password);
        ((EditText) signUp.findViewById(R.id.sign_up_password_confirm)).setText(confirm);
    }
}
