/*
 * Exercises the profile screen under Robolectric against a server started for each test. The first
 * test edits the logged-in user's own fields and checks that they survive a restart. The second
 * replaces the portrait through a pick and crop flow, and the third views another user's profile
 * with its letter and friend request actions. Each test clears FirstUse and saves an account
 * before the app starts, then reaches the profile through HomeActivity. The nested Gallery
 * provider answers the pick's media store query, and the helpers tap a field's parent row, read
 * text, write solid-colour PNGs and read the portrait's centre pixel.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.DistrictDialog;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void ownProfileShowsTheStandInsInfoAndKeepsEditsAcrossARestart() throws Exception {
        mServer = AppHost.startServer();
        // FirstUse is cleared and the account saved before AppHost.startApp, so both are in place
        // when the app starts.
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "123456");
        ActivityController<ProfileActivity> controller = openOwnProfile();
        final ProfileActivity profile = controller.get();
        assertEquals("13800000001", text(profile, R.id.profile_phone_number));
        assertEquals(profile.getString(R.string.gender_man), text(profile, R.id.profile_gender));

        // An empty nick is refused by the editor before anything is sent.
        EditorActivity editor = openEditor(profile, R.id.profile_nick_name, "");
        // openEditor resets toasts first, so this toast can only come from the empty save.
        assertEquals(profile.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        // The test finishes the refused editor itself before opening a new one for a valid nick.
        editor.finish();
        editor = openEditor(profile, R.id.profile_nick_name, "Alicia");
        assertTrue(AppHost.runUntil(editor::isFinishing));
        ShadowActivity shadowEditor = shadowOf(editor);
        // The editor runs as a separately built activity, so its result code and intent are passed
        // to onActivityResult by hand with request code 11. The nick then shows without waiting.
        profile.onActivityResult(11, shadowEditor.getResultCode(), shadowEditor.getResultIntent());
        assertEquals("Alicia", text(profile, R.id.profile_nick_name));

        tapRow(profile, R.id.profile_gender);
        // Item 1 of the gender choice dialog gives the woman string, as the next assertion checks.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        final String woman = profile.getString(R.string.gender_woman);
        assertTrue(AppHost.runUntil(() -> woman.equals(text(profile, R.id.profile_gender))));

        tapRow(profile, R.id.profile_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 4, 6) means 6 May 1990. The field shows it
        // unpadded as 1990-5-6.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> "1990-5-6".equals(text(profile, R.id.profile_birthday))));

        // Province 5 is the fifth one; its third city is 41.
        tapRow(profile, R.id.profile_location);
        DistrictDialog district = (DistrictDialog) ShadowDialog.getLatestDialog();
        ((Spinner) district.findViewById(R.id.district_province)).setSelection(4);
        // The condition is always true and the result is ignored. The call only lets queued work
        // run, so the city spinner is refilled for the new province before a city is picked.
        AppHost.runUntil(() -> true);
        ((Spinner) district.findViewById(R.id.district_city)).setSelection(2);
        district.findViewById(R.id.district_ok).performClick();
        // The expected location is the province string and the city string joined by a single
        // space.
        final String city = profile.getString(R.string.district_5) + " " + profile.getString(R.string.district_41);
        assertTrue(AppHost.runUntil(() -> city.equals(text(profile, R.id.profile_location))));

        // A restart: the edits are in the app's database, and the stand-in sends them back.
        controller.pause().stop().destroy();
        UserInfo kept = DBBase.getInstance().getUserInfo(10001);
        assertEquals("Alicia", kept.getNickName());
        assertEquals("1990-5-6", kept.getBirthday());
        assertEquals(41, kept.getLocatedCityID());
        // After a fresh start, the profile shows all three edits again. Gender is checked only on
        // screen and not in UserInfo.
        final ProfileActivity again = openOwnProfile().get();
        assertEquals(woman, text(again, R.id.profile_gender));
        assertEquals("1990-5-6", text(again, R.id.profile_birthday));
        assertEquals(city, text(again, R.id.profile_location));
    }

    /**
     * Native graphics mode makes Bitmap compress and decode real pixels, which the centre colour
     * check depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsCroppedUploadedStoredAndShownAsThePortrait() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "123456");
        final ProfileActivity profile = openOwnProfile().get();
        File picked = new File(ApplicationBase.getImageFolder(), "picked.png");
        writePicture(picked, Color.BLUE);
        // sFile is set before the provider is registered under the media store authority, so the
        // pick's query returns this path.
        Gallery.sFile = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // Tapping the portrait opens a popup window, whose choose-picture entry is found by its
        // text and clicked.
        profile.findViewById(R.id.profile_portrait).performClick();
        ArrayList<View> choose = new ArrayList<View>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(choose, profile.getString(R.string.choose_picture), View.FIND_VIEWS_WITH_TEXT);
        choose.get(0).performClick();
        // getNextStartedActivityForResult takes each started intent off the queue, so the pick
        // intent is read here and the crop intent after it.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries image content id 1. Gallery ignores the URI and answers with the
        // picked path, which the activity then passes on to crop.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        // The crop of the picked file writes where it was asked to.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A crop data path equal to the picked file shows that the path came from Gallery's DATA
        // column.
        assertEquals(picked.getPath(), crop.getData().getPath());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The picked file is blue and the crop output red, so a red centre pixel means the
        // portrait came from the cropped file.
        writePicture(cropped, Color.RED);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        final ImageView portrait = profile.findViewById(R.id.profile_portrait);
        // centre returns 0 until the ImageView holds a BitmapDrawable, so the wait also covers the
        // image load.
        assertTrue(AppHost.runUntil(() -> centre(portrait) == Color.RED));
        String url = DBBase.getInstance().getUserInfo(10001).getPortraitUrl();
        try (InputStream stored = new URL("http://127.0.0.1:" + mServer.getPort() + "/" + url).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), stored.readAllBytes());
        }
    }

    @Test
    public void anotherUsersProfileShowsThatUserAndOffersALetterAndAFriendRequest() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000002", "secret2");
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        // Logging in is asynchronous, so the test waits for isLogin before it opens user 10001's
        // profile with showActivity.
        assertTrue(AppHost.runUntil(ApplicationBase::isLogin));
        ProfileActivity.showActivity(home, 10001);
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, AppHost.nextStartedActivity()).setup().get();
        // The other user's nick comes from the server and is polled for. The id, the hidden
        // password row and the visible add-friend button are then read directly.
        assertTrue(AppHost.runUntil(() -> "Alice".equals(text(profile, R.id.profile_nick_name))));
        assertEquals("10001", text(profile, R.id.profile_id));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_password_layout).getVisibility());
        View add = profile.findViewById(R.id.profile_title_button_add_friend);
        assertEquals(View.VISIBLE, add.getVisibility());

        profile.findViewById(R.id.profile_send_message).performClick();
        // The letter action must start ChatActivity. Only the component's class name is checked,
        // and that activity is not built.
        Intent chat = AppHost.nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        add.performClick();
        // The add-friend popup is the application's most recent PopupWindow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.popup_add_friend_edit)).setText("Hi Alice");
        popup.findViewById(R.id.popup_add_friend_ok).performClick();
        final String sent = profile.getString(R.string.friend_action_sended);
        // The friend request toast appears after a server round trip, so it is polled for.
        assertTrue(AppHost.runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Starts the app, logged in as it saved, and opens the profile from the home menu. */
    private static ActivityController<ProfileActivity> openOwnProfile() throws Exception {
        // Home is built from the intent startApp started, then the profile from the intent the
        // menu tap started. Each intent is taken in turn from AppHost.nextStartedActivity.
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        home.findViewById(R.id.home_menu_profile).performClick();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                AppHost.nextStartedActivity()).setup();
        final ProfileActivity profile = controller.get();
        // Returns only after the nick field is filled. The controller is returned so that a caller
        // can drive the lifecycle, as the restart step does.
        assertTrue(AppHost.runUntil(() -> !text(profile, R.id.profile_nick_name).isEmpty()));
        return controller;
    }

    /** Taps a field that opens the editor, types the text and saves. */
    private static EditorActivity openEditor(Activity profile, int field, String typed) {
        // Resetting toasts first means that any toast read after this call came from this save.
        ShadowToast.reset();
        tapRow(profile, field);
        // The field row starts EditorActivity for a result, and its intent builds the editor. The
        // text is typed and then saved by calling TitleButtonSaveOnClick with a null view.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.editor_content)).setText(typed);
        editor.TitleButtonSaveOnClick(null);
        return editor;
    }

    private static void writePicture(File file, int color) throws Exception {
        // A 320 by 320 bitmap filled with one colour and written as a lossless PNG has that colour
        // at every pixel, the centre included.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int centre(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Any other drawable, or none at all, gives 0, which never equals an opaque colour such as
        // Color.RED.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Integer division picks the middle pixel. For even sizes it takes the lower middle, for
        // example 160 of 320.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The gallery's side of a pick: the picked picture's row, with its file in DATA. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider instance.
         */
        static String sFile = null;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI, projection or selection, gets one row with a single
            // DATA column that holds sFile.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { sFile });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the profile row that holds the field. */
    private static void tapRow(Activity profile, int field) {
        ((View) profile.findViewById(field).getParent()).performClick();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass of it, because of the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
