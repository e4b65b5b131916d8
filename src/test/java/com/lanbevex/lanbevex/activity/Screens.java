package com.lanbevex.lanbevex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.function.Predicate;

/** Going through the screens of collections and pages: the app started, taps and results. */
final class Screens {

    private Screens() {
    }

    /** The home screen, once the app started and logged in as Alice (10001). */
    static HomeActivity startLoggedIn() throws Exception {
        // This is the account of user 10001.
        return startLoggedIn("13800000001", "123456");
    }

    static HomeActivity startLoggedIn(String account, String password) throws Exception {
        // This must be set before startApp.
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount(account, password);
        AppHost.startApp();
        // HomeActivity is built from the intent that startApp started.
        return Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
    }

    /** My, opened from the home menu once logged in as Alice. */
    static MyActivity openMy() throws Exception {
        startLoggedIn().findViewById(R.id.home_menu_my).performClick();
        return next(MyActivity.class);
    }

    /** The screen that My's current tab shows, built from the intent the tab holds. */
    static <T extends Activity> T tab(MyActivity my, Class<T> type) {
        TabHost tabs = my.findViewById(R.id.my_tabhost);
        // The screen is built from the current tab's intent, so it must follow any tab switch.
        return Robolectric.buildActivity(type, shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()).setup().get();
    }

    /** The list of the pull-to-refresh list view with the id under root. */
    static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Builds the activity the app started next, checking that it is of the given class. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        // Each call takes the next started intent, so calls must come in the order the activities
        // were started.
        Intent started = AppHost.nextStartedActivity();
        if (!type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("started " + started);
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Taps the view showing the text (a button or menu item) under root. */
    static void tap(View root, String text) {
        // Only shown views match, and the text must be exact. The first match in depth-first order
        // is tapped.
        View view = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown());
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    /** Whether a view under root shows text that holds the text. */
    static boolean shows(View root, String text) {
        // This matches part of the text, unlike tap.
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) != null;
    }

    /** The row view of the list's item index (headers not counted), laid out as on a screen. */
    static View row(ListView list, int index) {
        // Without a layout the list has no child rows. A 480x800 frame holds only the rows that
        // fit, and getChildAt returns null for rows beyond them. The list is taken as unscrolled.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(list.getHeaderViewsCount() + index);
    }

    /** The first view of the type under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    private static View find(View view, Predicate<View> wanted) {
        // The root itself is tested first, then children depth-first, in order.
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The root of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Answers the camera and then the crop that the activity started for results, each writing a
     * picture into the file the activity asked for.
     */
    static void takeAndCropPhoto(Activity activity) throws Exception {
        // The camera comes first and the crop second; each call takes the next activity started
        // for a result.
        answerCamera(activity);
        answerCamera(activity);
    }

    /** Answers the camera (or crop) that the activity started last, writing a picture. */
    static void answerCamera(Activity activity) throws Exception {
        {
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The 40x30 JPEG is written to the EXTRA_OUTPUT path. The result carries no data, so
            // the activity must read the file.
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF3366CC);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        }
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
