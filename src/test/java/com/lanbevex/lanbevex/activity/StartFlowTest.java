/*
 * Drives the app's start sequence end to end against a server started through AppHost. Version
 * system properties are set before the server starts and cleared in tearDown. Each test checks
 * where the start leads: first use through the introduction to a home screen whose stroll covers
 * load, a forced or optional update that downloads a file, a download popup that survives repeated
 * cancel taps, and, when auto-login fails or the server is unreachable, home without a login.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.PopupDownload;
import com.lanbevex.lanbevex.ui.ViewPagerBase;
import com.lanbevex.stub.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics mode gives real rendering and decoding, so the stroll covers draw and the
 * screenshot holds real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFlowTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        // System properties persist across tests in one JVM, so clearing them keeps one test's
        // update scenario out of the next.
        System.clearProperty("standin.currentVersion");
        System.clearProperty("standin.minVersion");
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void firstUseGoesThroughNavAndVersionCheckToIntroduceThenHomeWithTheStoredStrolls() throws Exception {
        mServer = AppHost.startServer();
        // FirstUse true routes the start to IntroduceActivity instead of home.
        ProfileBase.getInstance().setBoolean("FirstUse", true);
        AppHost.startApp();
        Intent introduce = AppHost.nextStartedActivity();
        assertEquals(IntroduceActivity.class.getName(), introduce.getComponent().getClassName());
        assertEquals(1, ApplicationBase.getApplicationState());

        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, introduce).setup().get();
        intro.findViewById(R.id.introduce_start).performClick();
        Intent home = AppHost.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        final HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        final ViewPagerBase pager = homeActivity.findViewById(R.id.home_stroll_pager);
        assertTrue(AppHost.runUntil(() -> pager.getAdapter().getCount() > 0));
        // A stroll's title stands in for its cover only until the cover comes from the stand-in.
        final int[] titles = { R.id.home_stroll_page_text1, R.id.home_stroll_page_text2, R.id.home_stroll_page_text3 };
        // Covers replace titles; the loop reports false while any of the three title views is
        // still not GONE.
        assertTrue(AppHost.runUntil(() -> {
            for (int id : titles) {
                if (homeActivity.findViewById(id).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        }));
        // Writes the rendered home screen to target/home.png.
        AppHost.saveScreenshot(homeActivity.getWindow().getDecorView(), "target/home.png");
    }

    @Test
    public void mustUpdateShowsTheDialogAndDownloadsTheUpdateFile() throws Exception {
        System.setProperty("standin.currentVersion", "2.0");
        // With the minimum version also at 2.0 the start takes the must-update path, whose dialog
        // this test answers.
        System.setProperty("standin.minVersion", "2.0");
        mServer = AppHost.startServer();
        AppHost.startApp();

        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String finished = RuntimeEnvironment.getApplication().getString(R.string.download_finish);
        assertTrue(AppHost.runUntil(() -> finished.equals(ShadowToast.getTextOfLatestToast())));
        File[] downloaded = new File(ApplicationBase.getDownloadFolder()).listFiles();
        // listFiles gives null when the folder does not exist, which this check turns into a clear
        // failure.
        assertNotNull(downloaded);
        assertEquals(1, downloaded.length);
    }

    @Test
    public void aSecondTapOnCancelBeforeTheDownloadHasEndedInstallsNothing() throws Exception {
        mServer = AppHost.startServer();
        // The returned start activity hosts the download popup built below.
        SloganActivity slogan = AppHost.startApp();
        // An update of 1000 bytes whose server sends 100 and waits.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // URL.
        HttpServer update = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        update.createContext("/update.apk", exchange -> {
            // The response declares 1000 bytes but sends only 100, then blocks on the latch,
            // holding the download at 10%.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
            // Closing early leaves the response short of its declared length, so the client's
            // download ends in failure.
            exchange.close();
        });
        update.start();
        try {
            PopupDownload popup = new PopupDownload(slogan);
            popup.show(slogan.getWindow().getDecorView(), "http://localhost:" + update.getAddress().getPort() + "/update.apk", null);
            View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            TextView progress = content.findViewById(R.id.popup_download_progress);
            // 10% is the 100 of 1000 bytes already sent.
            assertTrue(AppHost.runUntil(() -> "10%".equals(progress.getText().toString())));
            TextView control = content.findViewById(R.id.popup_download_control);
            control.performClick();
            // A second tap while the transfer is stalled must leave the popup open.
            control.performClick();
            assertTrue(popup.isShowing());

            release.countDown();
            String failed = RuntimeEnvironment.getApplication().getString(R.string.download_fail);
            assertTrue(AppHost.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
            // After the failure the control button offers a retry.
            assertEquals(slogan.getString(R.string.retry), control.getText().toString());
        } finally {
            // Counting down again has no effect if already released, but frees the handler thread
            // if an assertion failed earlier.
            release.countDown();
            update.stop(0);
        }
    }

    @Test
    public void mayUpdateDownloadsOnOkThenLogsInWithTheSavedAccountAndGoesHome() throws Exception {
        // Only the current version is raised, so the update is optional.
        System.setProperty("standin.currentVersion", "2.0");
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "123456");
        AppHost.startApp();
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String finished = RuntimeEnvironment.getApplication().getString(R.string.download_finish);
        assertTrue(AppHost.runUntil(() -> finished.equals(ShadowToast.getTextOfLatestToast())));
        // The start waits on the download popup, so no login has happened yet.
        assertFalse(ApplicationBase.isLogin());

        // Closing the download popup goes on with the start: the saved account logs in, then home.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_close).performClick();
        Intent home = AppHost.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ApplicationBase.isLogin());
        assertEquals(10001, ApplicationBase.getLoginUserId());
    }

    @Test
    public void refusedAutoLoginStillGoesHomeLoggedOut() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "wrong");
        AppHost.startApp();
        assertEquals(HomeActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        // A refused password still reaches home, just without a login.
        assertFalse(ApplicationBase.isLogin());
    }

    @Test
    public void unreachableServerStillGoesHome() throws Exception {
        mServer = AppHost.startServer();
        // Stopping the server before the app starts leaves every request unanswered.
        mServer.stop();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.startApp();
        assertEquals(HomeActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
    }
}
