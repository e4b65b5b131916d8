/*
 * Follows a page favorite and a collection favorite through their whole life. Both are favorited
 * from the stroll screens, then un-favorited and re-favorited from freshly opened screens, and
 * finally listed, opened and removed on the favorites screen. CommentActivityTest.openBobsPage
 * reaches the page, and first() reads row texts through StrollTest.rowTexts. Toast texts mark when
 * each request has finished, so the waits compare against the latest toast or use
 * AppHost.showsToast around an action.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aFavoritedPageAndCollectionShowInTheirTabsOpenAndLeaveWhenUnfavorited() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        // The account is saved before startApp, so the app starts logged in.
        AppHost.saveAccount("13800000001", "123456");
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();

        // Alice favorites Bob's page from the stroll's page viewer (its "more" popup) ...
        StrollPageViewerActivity page = CommentActivityTest.openBobsPage(home);
        // The handler is called directly with a null view, skipping the popup that holds it.
        page.favoriteOnClick(null);
        assertTrue(AppHost.runUntil(() -> page.getString(R.string.favorited).equals(ShadowToast.getTextOfLatestToast())));

        // ... and Bob's collection from its page list, opened from the stroll of collections.
        home.findViewById(R.id.home_stroll_page_image2).performClick();
        StrollCollectionActivity strolls = Robolectric.buildActivity(StrollCollectionActivity.class, AppHost.nextStartedActivity()).setup().get();
        final ListView strollRows = list(strolls, R.id.stroll_collection_list);
        // Polls until the first collection row has the expected name, so the tap below opens that
        // collection.
        assertTrue(AppHost.runUntil(() -> "Harbour log".equals(first(strollRows, R.id.collection_item_name))));
        // The first data row sits at the header count.
        strollRows.performItemClick(null, strollRows.getHeaderViewsCount(), 0);
        PageListActivity harbourLog = Robolectric.buildActivity(PageListActivity.class, AppHost.nextStartedActivity()).setup().get();
        // The page's favorited toast has the same text as the one awaited next, so toasts are
        // cleared first.
        ShadowToast.reset();
        harbourLog.TitleButtonFavoriteOnClick(null);
        assertTrue(AppHost.runUntil(() -> harbourLog.getString(R.string.favorited).equals(ShadowToast.getTextOfLatestToast())));

        // Opened anew, their lists fetched again (the stroll's pages, Bob's collections as a
        // friend's row opens them), each still shows as favorited, and a tap there un-favorites
        // it: gone from the favorites. Tapped once more, each is favorited again.
        page.finish();
        harbourLog.finish();
        StrollPageViewerActivity pageAgain = CommentActivityTest.openBobsPage(home);
        // The new viewer knows the page is favorited, so the same call now un-favorites it and
        // toasts unfavorite.
        assertTrue(AppHost.showsToast(page.getString(R.string.unfavorite), () -> pageAgain.favoriteOnClick(null)));
        CollectionActivity.showActivity(home, 10002, true);
        CollectionActivity bobs = Robolectric.buildActivity(CollectionActivity.class, AppHost.nextStartedActivity()).setup().get();
        final ListView bobsRows = list(bobs, R.id.collection_list);
        // Waits for the collection list's refresh to end before tapping a row.
        assertTrue(AppHost.runUntil(() -> !((PullToRefreshListView) bobs.findViewById(R.id.collection_list)).isRefreshing()));
        // Below the row of all his pages.
        bobsRows.performItemClick(null, bobsRows.getHeaderViewsCount() + 1, 0);
        PageListActivity harbourLogAgain = Robolectric.buildActivity(PageListActivity.class, AppHost.nextStartedActivity()).setup().get();
        assertTrue(AppHost.showsToast(page.getString(R.string.unfavorite), () -> harbourLogAgain.TitleButtonFavoriteOnClick(null)));
        home.findViewById(R.id.home_menu_favorite).performClick();
        FavoriteActivity emptied = Robolectric.buildActivity(FavoriteActivity.class, AppHost.nextStartedActivity()).setup().get();
        assertTrue(AppHost.runUntil(() -> !((PullToRefreshListView) emptied.findViewById(R.id.favorite_collection_list)).isRefreshing()
                && !((PullToRefreshListView) emptied.findViewById(R.id.favorite_page_list)).isRefreshing()));
        // first() gives "" for an empty list, so an empty concatenation means neither tab has a
        // row.
        assertEquals("", first(list(emptied, R.id.favorite_collection_list), R.id.collection_item_name)
                + first(list(emptied, R.id.favorite_page_list), R.id.page_list_item_content));
        assertTrue(AppHost.showsToast(page.getString(R.string.favorited), () -> pageAgain.favoriteOnClick(null)));
        // Each toggle favorites again, bringing both back for the checks on the favorites screen.
        assertTrue(AppHost.showsToast(page.getString(R.string.favorited), () -> harbourLogAgain.TitleButtonFavoriteOnClick(null)));

        home.findViewById(R.id.home_menu_favorite).performClick();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, AppHost.nextStartedActivity()).setup().get();
        final ListView collections = list(favorites, R.id.favorite_collection_list);
        final ListView pages = list(favorites, R.id.favorite_page_list);
        // Both first rows must show the items favorited again.
        assertTrue(AppHost.runUntil(() -> "Harbour log".equals(first(collections, R.id.collection_item_name))
                && "Morning at the harbour".equals(first(pages, R.id.page_list_item_content))));

        // Each opens: the collection to its pages, the page to its viewer.
        collections.performItemClick(null, collections.getHeaderViewsCount(), 0);
        // A collection row opens its page list.
        assertEquals(PageListActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        pages.performItemClick(null, pages.getHeaderViewsCount(), 0);
        // A page row opens the page viewer.
        assertEquals(PageViewerActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());

        // Un-favorited in delete mode, each leaves its tab.
        unfavoriteFirst(favorites, collections, R.id.collection_item_delete);
        // Switches to the page tab before removing its row.
        favorites.findViewById(R.id.favorite_tab_page_layout).performClick();
        unfavoriteFirst(favorites, pages, R.id.page_list_item_delete);
    }

    private static ListView list(android.app.Activity activity, int id) {
        // Unwraps the ListView inside the pull-to-refresh list.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static String first(ListView list, int id) {
        // Gives "" for a list without rows instead of throwing.
        return StrollTest.rowTexts(list, id).stream().findFirst().orElse("");
    }

    private static void unfavoriteFirst(FavoriteActivity favorites, final ListView list, int deleteId) throws Exception {
        // Enters delete mode, which exposes each row's delete button.
        favorites.TitleButtonDeleteOnClick(null);
        // The first row's view is built from the adapter, not taken from layout, and its delete
        // button is clicked.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(deleteId).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until only headers and footers remain, meaning the removed item has left the tab.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }
}
