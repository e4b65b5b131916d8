/*
 * Walks the password reset from Home's login item through LoginActivity's forget link,
 * ForgetPasswordActivity and ForgetPasswordResetActivity. It then checks that only the new
 * password logs in. Each code is taken from what AppHost logs when getAuth is tapped, so the test
 * never needs a fixed code. The activities are built separately, so the reset screen's result is
 * handed back to the forget screen with receiveResult. The login screen built at the start is
 * reused for the final login and logout checks.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void resetsWithTheLoggedCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
        mServer = AppHost.startServer();
        HomeActivity home = AppHost.startLoggedOutAtHome();
        home.findViewById(R.id.home_menu_login).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppHost.nextStartedActivity()).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, AppHost.nextStartedActivity()).setup().get();
        final View getAuth = forget.findViewById(R.id.forget_password_get_auth);
        final View next = forget.findViewById(R.id.forget_password_next);
        EditText account = forget.findViewById(R.id.forget_password_account);
        EditText auth = forget.findViewById(R.id.forget_password_auth);

        // An account the server does not know gets the error_unsignup toast instead of a code.
        account.setText("13800000009");
        assertTrue(AppHost.showsToast(forget.getString(R.string.error_unsignup), getAuth::performClick));
        account.setText("13800000001");
        // The code is whatever the app logged for this request; next becomes enabled only once the
        // request has come back.
        String code = AppHost.authCodeLogged(getAuth::performClick);
        assertTrue(AppHost.runUntil(next::isEnabled));
        // Types a code sure to differ from the real one: "000001" when the logged code is
        // "000000", otherwise "000000".
        auth.setText(code.equals("000000") ? "000001" : "000000");
        assertTrue(AppHost.showsToast(forget.getString(R.string.error_auth_error), next::performClick));
        // A refused code leaves next disabled until a fresh code is requested, which the following
        // lines do.
        assertFalse(next.isEnabled());

        // A refused code needs a new one.
        code = AppHost.authCodeLogged(getAuth::performClick);
        assertTrue(AppHost.runUntil(next::isEnabled));
        auth.setText(code);
        next.performClick();
        Intent started = AppHost.nextStartedActivity();
        final ForgetPasswordResetActivity reset = Robolectric.buildActivity(ForgetPasswordResetActivity.class, started).setup().get();
        // Mismatched entries are refused on the spot with confirm_password_error, so typeAndSubmit
        // gets that toast back without waiting.
        assertEquals(login.getString(R.string.confirm_password_error), typeAndSubmit(reset, "newpass1", "newpass2"));
        typeAndSubmit(reset, "newpass1", "newpass1");
        assertTrue(AppHost.runUntil(reset::isFinishing));
        assertEquals(login.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
        ShadowActivity shadowReset = shadowOf(reset);
        assertEquals(Activity.RESULT_OK, shadowReset.getResultCode());
        // Delivers the reset screen's RESULT_OK and intent to the forget screen as its activity
        // result, which must make it finish.
        shadowOf(forget).receiveResult(started, shadowReset.getResultCode(), shadowReset.getResultIntent());
        assertTrue(forget.isFinishing());

        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        // The old password is refused once the reset has reached the server.
        assertTrue(AppHost.showsToast(login.getString(R.string.error_password_error), login.findViewById(R.id.login_login)::performClick));
        ((EditText) login.findViewById(R.id.login_password)).setText("newpass1");
        login.findViewById(R.id.login_login).performClick();
        assertTrue(AppHost.runUntil(login::isFinishing));
        // The reset account logs in as user 10001.
        assertEquals(10001, ApplicationBase.getLoginUserId());
        home.findViewById(R.id.home_menu_logout).performClick();
        // Logging out through Home's menu completes asynchronously, so the test waits until
        // isLogin turns false.
        assertTrue(AppHost.runUntil(() -> !ApplicationBase.isLogin()));
    }

    /** Types the new password twice, submits, and gives the toast it showed at once, if any. */
    private static String typeAndSubmit(ForgetPasswordResetActivity reset, String password, String confirm) {
        // Clears earlier toasts so that a null result means this submit showed none at once.
        ShadowToast.reset();
        ((EditText) reset.findViewById(R.id.forget_password_reset_new)).setText(password);
        ((EditText) reset.findViewById(R.id.forget_password_reset_confirm)).setText(confirm);
        reset.findViewById(R.id.forget_password_reset_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
