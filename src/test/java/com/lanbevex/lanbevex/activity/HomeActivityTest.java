/*
 * Launches the app logged in with a saved account and checks HomeActivity's strolls and sliding
 * menu. It waits for strolls from StandInServer and then taps the second cover, which starts
 * StrollCollectionActivity. The title menu button opens the menu, and picking About closes it and
 * starts AboutActivity. Logging out shows the login item and hides the logout item.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.SlidingMenu;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void coverTapOpensItsStrollAndTheMenuOpensScreensAndLogsOut() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        // Saving the account before startApp makes the app log in at launch, so the login item
        // starts hidden.
        AppHost.saveAccount("13800000001", "123456");
        AppHost.startApp();
        Intent started = AppHost.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        // The pager rebuilds its page when the strolls come: look the cover up each time.
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.home_stroll_page_image2).getTag() != null));
        View cover = home.findViewById(R.id.home_stroll_page_image2);

        // The second cover is the collection stroll of the stand-in's data.
        cover.performClick();
        Intent stroll = AppHost.nextStartedActivity();
        assertEquals(StrollCollectionActivity.class.getName(), stroll.getComponent().getClassName());

        SlidingMenu menu = home.findViewById(R.id.home_sliding_menu);
        final View login = home.findViewById(R.id.home_menu_login);
        View logout = home.findViewById(R.id.home_menu_logout);
        assertEquals(View.GONE, login.getVisibility());
        home.findViewById(R.id.home_title_button_menu).performClick();
        assertTrue(menu.isMenuShowing());
        home.findViewById(R.id.home_menu_about).performClick();
        // Picking a menu item closes the menu before its screen is started.
        assertFalse(menu.isMenuShowing());
        assertEquals(AboutActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());

        logout.performClick();
        // Logout completes asynchronously; once the login item shows, the login state and the
        // logout item are checked.
        assertTrue(AppHost.runUntil(() -> login.getVisibility() == View.VISIBLE));
        assertFalse(ApplicationBase.isLogin());
        assertEquals(View.GONE, logout.getVisibility());
    }
}
