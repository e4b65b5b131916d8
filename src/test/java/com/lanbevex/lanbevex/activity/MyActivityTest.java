/*
 * Opens MyActivity through Screens.openMy and checks its TabHost. The first tab shows
 * CollectionActivity for user 10001. Tapping the switch_view text turns to the page tab, which
 * shows PageViewerActivity for that user's pages starting from the first. Tapping it again turns
 * back to collections. The current tab is kept in the MyTab profile value: 1 for pages and 0 for
 * collections.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void homeMenuOpensMyCollectionsAndTheSwitchTurnsToMyPagesAndBack() throws Exception {
        mServer = AppHost.startServer();
        MyActivity my = Screens.openMy();
        TabHost tabs = my.findViewById(R.id.my_tabhost);
        // Each tab's content is an intent; the shadows expose it, so its target and extras are
        // checked without launching it.
        Intent shown = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(CollectionActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(10001, shown.getIntExtra("UserId", 0));

        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.switch_view));
        // The tab change is polled for by the current tab tag, which matches the page string.
        assertTrue(AppHost.runUntil(() -> my.getString(R.string.page).equals(tabs.getCurrentTabTag())));
        shown = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(PageViewerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(10001, shown.getIntExtra("UserId", 0));
        // All the user's pages, the ones from the server too, from the first.
        assertEquals(2, shown.getIntExtra("PageOwner", 0));
        assertEquals(0, shown.getIntExtra("PageLocalId", -1));
        // Switching to the page tab stores 1 in MyTab; the default of 0 here makes sure the value
        // was really written.
        assertEquals(1, ProfileBase.getInstance().getInt("MyTab", 0));

        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.switch_view));
        assertTrue(AppHost.runUntil(() -> my.getString(R.string.collection).equals(tabs.getCurrentTabTag())));
        // The default of 1 makes sure 0 was written when switching back.
        assertEquals(0, ProfileBase.getInstance().getInt("MyTab", 1));
    }
}
