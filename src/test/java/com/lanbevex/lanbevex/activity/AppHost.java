package com.lanbevex.lanbevex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ServiceBase;
import com.lanbevex.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app as Android would under Robolectric: the launcher activity first (after
 * ApplicationBase), then the service it starts, against the server stand-in reached through the
 * JVM's http.proxyHost/http.proxyPort in place of the fixed nav address.
 */
public final class AppHost {

    private AppHost() {
    }

    public static StandInServer startServer() throws Exception {
        newInstall();
        StandInServer server = StandInServer.start(0, Paths.get("stubs/server/data.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * Robolectric keeps static fields from one test to the next: the app's settings and database
     * singletons start anew on this test's application, as on a new install.
     */
    private static void newInstall() throws Exception {
        // The fields are cleared before init, so init builds them again on this test's
        // application.
        Field[] singletons = { ProfileBase.class.getDeclaredField("mInstance"),
                ProfileBase.class.getDeclaredField("mProfile"), DBBase.class.getDeclaredField("mInstance") };
        for (Field singleton : singletons) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        ProfileBase.init(RuntimeEnvironment.getApplication());
        DBBase.init(RuntimeEnvironment.getApplication());
    }

    /** The account and password that the start flow logs in with, as a login saves them. */
    public static void saveAccount(String account, String password) {
        ProfileBase.getInstance().setString("Account", account);
        ProfileBase.getInstance().setString("Password", password);
    }

    public static SloganActivity startApp() {
        SloganActivity slogan = Robolectric.buildActivity(SloganActivity.class).setup().get();
        // Robolectric does not run services by itself. The service the launcher asked for is
        // created and started here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ServiceBase.class, service).create().startCommand(0, 1);
        return slogan;
    }

    /** Starts the app with no account saved, the introduction seen, and gives the home screen it shows. */
    public static HomeActivity startLoggedOutAtHome() throws InterruptedException {
        ProfileBase.getInstance().clearUserInfo();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        startApp();
        return Robolectric.buildActivity(HomeActivity.class, nextStartedActivity()).setup().get();
    }

    /** Lets the main looper, its clock and the app's network threads run until done says so. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs 400 rounds of 50 ms on the looper clock, about 20 s in all, with a 20 ms
        // real sleep each round so the network threads can answer.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextStartedActivity() throws InterruptedException {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs action (a tap that asks for an SMS) and gives the auth code the stand-in logs in its place. */
    public static String authCodeLogged(Runnable action) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Matcher code = Pattern.compile("auth code\\[(\\d+)\\]").matcher("");
        System.setOut(new PrintStream(log, true));
        try {
            action.run();
            runUntil(() -> code.reset(log.toString()).find());
        } finally {
            System.setOut(out);
            out.print(log);
        }
        // If no code was logged in time, group(1) throws IllegalStateException.
        return code.group(1);
    }

    /** Taps, then lets the app run until it shows the toast text (a refusal's error), if it does. */
    public static boolean showsToast(String text, Runnable tap) throws InterruptedException {
        ShadowToast.reset();
        tap.run();
        return runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void saveScreenshot(View root, String file) throws Exception {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
