package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.ui.DistrictDialog;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "123456");
        ActivityController<ProfileActivity> controller = openOwnProfile();
        final ProfileActivity profile = controller.get();
        assertEquals("13800000001", text(profile, R.id.profile_phone_number));
        assertEquals(profile.getString(R.string.gender_man), text(profile, R.id.profile_gender));

        // An empty nick is refused by the editor before anything is sent.
        EditorActivity editor = openEditor(profile, R.id.profile_nick_name, "");
        assertEquals(profile.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        editor.finish();
        editor = openEditor(profile, R.id.profile_nick_name, "Alicia");
        assertTrue(AppHost.runUntil(editor::isFinishing));
        ShadowActivity shadowEditor = shadowOf(editor);
        profile.onActivityResult(11, shadowEditor.getResultCode(), shadowEditor.getResultIntent());
        assertEquals("Alicia", text(profile, R.id.profile_nick_name));

        tapRow(profile, R.id.profile_gender);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        final String woman = profile.getString(R.string.gender_woman);
        assertTrue(AppHost.runUntil(() -> woman.equals(text(profile, R.id.profile_gender))));

        tapRow(profile, R.id.profile_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> "1990-5-6".equals(text(profile, R.id.profile_birthday))));

        // Province 5 is the fifth one; its third city is 41.
        tapRow(profile, R.id.profile_location);
        DistrictDialog district = (DistrictDialog) ShadowDialog.getLatestDialog();
        ((Spinner) district.findViewById(R.id.district_province)).setSelection(4);
        AppHost.runUntil(() -> true);
        ((Spinner) district.findViewById(R.id.district_city)).setSelection(2);
        district.findViewById(R.id.district_ok).performClick();
        final String city = profile.getString(R.string.district_5) + " " + profile.getString(R.string.district_41);
        assertTrue(AppHost.runUntil(() -> city.equals(text(profile, R.id.profile_location))));

        // A restart: the edits are in the app's database, and the stand-in sends them back.
        controller.pause().stop().destroy();
        UserInfo kept = DBBase.getInstance().getUserInfo(10001);
        assertEquals("Alicia", kept.getNickName());
        assertEquals("1990-5-6", kept.getBirthday());
        assertEquals(41, kept.getLocatedCityID());
        final ProfileActivity again = openOwnProfile().get();
        assertEquals(woman, text(again, R.id.profile_gender));
        assertEquals("1990-5-6", text(again, R.id.profile_birthday));
        assertEquals(city, text(again, R.id.profile_location));
    }

    /** Starts the app, logged in as it saved, and opens the profile from the home menu. */
    private static ActivityController<ProfileActivity> openOwnProfile() throws Exception {
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        home.findViewById(R.id.home_menu_profile).performClick();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                AppHost.nextStartedActivity()).setup();
        final ProfileActivity profile = controller.get();
        assertTrue(AppHost.runUntil(() -> !text(profile, R.id.profile_nick_name).isEmpty()));
        return controller;
    }

    /** Taps a field that opens the editor, types the text and saves. */
    private static EditorActivity openEditor(Activity profile, int field, String typed) {
        ShadowToast.reset();
        tapRow(profile, field);
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.editor_content)).setText(typed);
        editor.TitleButtonSaveOnClick(null);
        return editor;
    }

    /** Taps the profile row that holds the field. */
    private static void tapRow(Activity profile, int field) {
        ((View) profile.findViewById(field).getParent()).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
