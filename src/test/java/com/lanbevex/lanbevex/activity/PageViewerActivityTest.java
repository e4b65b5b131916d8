/*
 * Covers the page viewer from two sides under Robolectric, and each test starts its own server.
 * One test browses another user's public pages through that user's collection list. The other acts
 * on the logged-in user's own pages from My's page tab. The helpers pager and current unwrap the
 * PullToRefreshViewPager and find the page view the pager is showing, and Screens.shows then looks
 * for text in that view. Assertions wait with AppHost.runUntil wherever content arrives from the
 * server or the database asynchronously.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageViewerActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void anotherUsersPublicPagesArePagedThroughWithTheirContentFromTheServer() throws Exception {
        mServer = AppHost.startServer();
        // CollectionActivity is built straight from its intent for user 10001, with the second
        // account logged in and the flag true as given, instead of being reached through the home
        // menu.
        CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class,
                CollectionActivity.getActivityIntent(Screens.startLoggedIn("13800000002", "secret2"), 10001, true)).setup().get();
        ListView list = Screens.list(collections.getWindow().getDecorView(), R.id.collection_list);
        // Bob sees Alice's public collection only, and cannot add to her list.
        assertTrue(AppHost.runUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
        assertEquals(View.GONE, collections.findViewById(R.id.collection_add_layout).getVisibility());
        // Position header count + 1 is the second collection row.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        PageListActivity pages = Screens.next(PageListActivity.class);
        ListView pageList = Screens.list(pages.getWindow().getDecorView(), R.id.page_list_list);
        assertTrue(AppHost.runUntil(() -> pageList.getCount() - pageList.getHeaderViewsCount() - pageList.getFooterViewsCount() == 2));
        // Opens the first page row.
        pageList.performItemClick(null, pageList.getHeaderViewsCount(), 0);

        PageViewerActivity viewer = Screens.next(PageViewerActivity.class);
        // The page text comes from the server. current only finds the page once a pager child
        // tagged with the current index exists, so the test waits.
        assertTrue(AppHost.runUntil(() -> Screens.shows(current(viewer), "The wind on the hill took three kites at once.")));
        assertEquals(View.GONE, viewer.findViewById(R.id.page_viewer_edit).getVisibility());
        // Setting index 1 changes which child current returns, so the next check reads the second
        // page.
        pager(viewer).setCurrentItem(1);
        assertTrue(AppHost.runUntil(() -> Screens.shows(current(viewer), "Pink petals drifted over the water all morning.")));
    }

    @Test
    public void ownPageFromMyPagesIsCopiedToACollectionEditedAndDeleted() throws Exception {
        mServer = AppHost.startServer();
        MyActivity my = Screens.openMy();
        TabHost tabs = my.findViewById(R.id.my_tabhost);
        // My shows its collections first, which come from the stand-in.
        Screens.tab(my, CollectionActivity.class);
        // Waits until collection 503 has a local id, meaning the collections are stored, before
        // the view is switched.
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getCollectionLocalId(503) > 0));
        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.switch_view));
        // After switch_view, My's current tab must carry the page string as its tag before the
        // viewer is built from that tab.
        assertTrue(AppHost.runUntil(() -> my.getString(R.string.page).equals(tabs.getCurrentTabTag())));
        PageViewerActivity viewer = Screens.tab(my, PageViewerActivity.class);
        View root = viewer.getWindow().getDecorView();
        // The adapter must hold four own pages before the shown one is checked.
        assertTrue(AppHost.runUntil(() -> pager(viewer).getAdapter().getCount() == 4));
        assertTrue(AppHost.runUntil(() -> Screens.shows(current(viewer), "Not for anyone else.")));

        viewer.findViewById(R.id.page_viewer_more).performClick();
        Screens.popup().findViewById(R.id.popup_page_viewer_copy).performClick();
        ListView choices = Screens.list(Screens.popup(), R.id.popup_collection_list_listview);
        // Screens.row index 1 and position header count + 1 both point at the second collection
        // choice.
        choices.performItemClick(Screens.row(choices, 1), choices.getHeaderViewsCount() + 1, 0);
        Screens.tap(Screens.popup(), Screens.string(R.string.ok));
        assertEquals(Screens.string(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The shown page is server id 605. After the copy it belongs to both 501 and 503, so
        // copying adds a membership instead of moving the page.
        PageInfo page = DBBase.getInstance().getPageInfo(DBBase.getInstance().getPageLocalId(605));
        DBBase.getInstance().getPageCollectionIds(page, 0);
        assertTrue(page.isInCollection(DBBase.getInstance().getCollectionLocalId(501)));
        assertTrue(page.isInCollection(DBBase.getInstance().getCollectionLocalId(503)));

        Screens.tap(root, Screens.string(R.string.edit));
        EditPageActivity edit = Screens.next(EditPageActivity.class);
        EditText title = edit.findViewById(R.id.edit_page_edit_title);
        // The title is cut to the editor's 20 characters.
        assertEquals("Secret lighthouse pl", title.getText().toString());
        title.setText("Lighthouse plans");
        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.save));
        // Saving opens a confirm popup, and its OK is tapped. The editor must then finish before
        // the viewer is checked for the new title.
        Screens.tap(Screens.popup(), Screens.string(R.string.ok));
        assertTrue(AppHost.runUntil(edit::isFinishing));
        assertTrue(AppHost.runUntil(() -> Screens.shows(current(viewer), "Lighthouse plans")));

        Screens.tap(root, Screens.string(R.string.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the delete is confirmed, the adapter shrinks from four pages to three.
        assertTrue(AppHost.runUntil(() -> pager(viewer).getAdapter().getCount() == 3));
        // The next page takes the deleted one's place.
        assertTrue(AppHost.runUntil(() -> Screens.shows(current(viewer), "A map of the bay, redrawn from memory.")));
    }

    /** The view of the page the pager shows. */
    private static View current(PageViewerActivity viewer) {
        // Each child's tag is compared with the current item boxed as an Integer, so page views
        // have to be tagged with their position. When no child matches, the pager itself is
        // returned, and shows then searches all of its pages.
        ViewPager pager = pager(viewer);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        return pager;
    }

    private static ViewPager pager(PageViewerActivity viewer) {
        // The viewpager id holds a PullToRefreshViewPager, and its refreshable view is the
        // ViewPager that carries the pages.
        return ((PullToRefreshViewPager) viewer.findViewById(R.id.page_viewer_viewpager)).getRefreshableView();
    }
}
