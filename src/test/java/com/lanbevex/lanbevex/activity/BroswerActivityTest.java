package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BroswerActivityTest {

    /**
     * Set by the test itself and stopped in tearDown after it.
     */
    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void startedWithItsUrlExtraLoadsThePageTheStandInServes() throws Exception {
        mServer = AppHost.startServer();
        AppHost.startApp();
        // Waits for the launcher screen to start its next activity, so the start flow is under way
        // before the browser is built.
        AppHost.nextStartedActivity();
        // Nothing in the app starts the browser: it is started as Android would, with its URL extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BroswerActivity.class);
        // The port comes from the running server, because startServer asks for port 0 and so gets
        // any free port.
        intent.putExtra(BroswerActivity.EXTRA_BROSWER_URL, "127.0.0.1:" + mServer.getPort() + "/page/welcome.html");
        ActivityController<BroswerActivity> controller = Robolectric.buildActivity(BroswerActivity.class, intent).setup();

        // The scheme is added to a bare address.
        WebView web = controller.get().findViewById(R.id.broswer_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + mServer.getPort() + "/page/welcome.html", url);

        // Robolectric's WebView draws nothing: what it would show is what that address serves.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Status and content type show the address serves html, which the WebView would render.
        assertEquals(200, connection.getResponseCode());
        assertEquals("text/html; charset=utf-8", connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Welcome to Lanbevex</title>"));
        }
        // Takes the activity through its full end of life so its WebView is torn down before the
        // next test.
        controller.pause().stop().destroy();
    }
}
