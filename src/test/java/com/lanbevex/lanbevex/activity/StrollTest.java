package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.SearchReq;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Strolls from the app's start against the stand-in's seeded pages and collections of Alice and
 * Bob: browse a stroll of pages and one of collections.
 */
@RunWith(RobolectricTestRunner.class)
public class StrollTest {

    private StandInServer mServer = null;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static HomeActivity startHome() throws Exception {
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        final View cover = home.findViewById(R.id.home_stroll_page_image2);
        assertTrue(AppHost.runUntil(() -> cover.getTag() != null));
        return home;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Clicks the view on screen that shows the string (a button without an id). */
    private static void click(Activity activity, int resId) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(resId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Searches for words on the search screen and waits for the answer's collection names. */
    private static List<String> search(StrollSearchActivity screen, String words) throws Exception {
        final ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.stroll_search_collection_list)).getRefreshableView();
        ((TextView) screen.findViewById(R.id.stroll_search_edit)).setText(words);
        ShadowToast.reset();
        click(screen, R.string.search);
        // The list is emptied at once; the answer fills it, or says there is nothing new.
        AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0 || !rowTexts(rows, R.id.collection_item_name).isEmpty());
        return rowTexts(rows, R.id.collection_item_name);
    }

    /** The content that a page viewer shows for the page of this title, or "". */
    static String pageContent(Activity viewer, String title) {
        ViewGroup pager = ((PullToRefreshViewPager) viewer.findViewById(R.id.page_viewer_viewpager)).getRefreshableView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.page_viewer_item_title)).getText().toString())) {
                return ((TextView) page.findViewById(R.id.page_viewer_item_content)).getText().toString();
            }
        }
        return "";
    }

    /** The text of view id in each row of a list screen's rows (header left out). */
    static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theSearchEntryFindsACollectionByAWordOfItsPageTitleAndAnUnknownWordFindsNothing() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.home_menu_stroll).performClick();
        StrollActivity strolls = Robolectric.buildActivity(StrollActivity.class, AppHost.nextStartedActivity()).setup().get();
        click(strolls, R.string.search);
        StrollSearchActivity screen = Robolectric.buildActivity(StrollSearchActivity.class, AppHost.nextStartedActivity()).setup().get();

        // "Kite day" is a page of Alice's public collection.
        assertEquals("[Spring notebook]", search(screen, "kite").toString());
        assertEquals("[]", search(screen, "zebra").toString());
        assertEquals(strolls.getString(R.string.no_new), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchMatchesEveryWordInAnyCaseInPublicCollectionsOnlyAndPagesOn() throws Exception {
        AppHost.startApp();
        AppHost.nextStartedActivity();
        StrollSearchActivity screen = Robolectric.buildActivity(StrollSearchActivity.class).setup().get();
        // Bob's public page and Alice's private one both name the lighthouse.
        assertEquals("[Harbour log]", search(screen, "LIGHTHOUSE").toString());
        // Both collections hold "morning"; only Alice's holds "petals" too.
        assertEquals("[Spring notebook]", search(screen, "petals Morning").toString());

        // One a page: the second page adds to the first, a page past the end adds nothing.
        final ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.stroll_search_collection_list)).getRefreshableView();
        ActivityBase.sendMsgToServer(new MessageBase(new SearchReq("morning", 1, 2), screen.getActivityMessenger()));
        assertTrue(AppHost.runUntil(() -> rowTexts(rows, R.id.collection_item_name).size() == 2));
        assertTrue(rowTexts(rows, R.id.collection_item_name).containsAll(Arrays.asList("Spring notebook", "Harbour log")));
        ShadowToast.reset();
        ActivityBase.sendMsgToServer(new MessageBase(new SearchReq("morning", 1, 3), screen.getActivityMessenger()));
        assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0));
        assertEquals(2, rowTexts(rows, R.id.collection_item_name).size());
    }

    @Test
    public void aStrollOpensToTheContributedPagesOrCollectionsAndAPageToItsContent() throws Exception {
        HomeActivity home = startHome();
        assertEquals("Spring walks", text(home, R.id.home_stroll_page_text1));

        home.findViewById(R.id.home_stroll_page_image1).performClick();
        final StrollPageListActivity list = Robolectric.buildActivity(StrollPageListActivity.class,
                AppHost.nextStartedActivity()).setup().get();
        // Newest contribution first: Bob's page, then Alice's.
        assertTrue(AppHost.runUntil(() -> "Morning at the harbour".equals(text(list, R.id.stroll_page_list_item_title1))));
        assertEquals("Bob", text(list, R.id.stroll_page_list_item_nick1));
        assertEquals("Cherry blossoms by the river", text(list, R.id.stroll_page_list_item_title2));
        assertEquals("Alice", text(list, R.id.stroll_page_list_item_nick2));
        assertEquals("", text(list, R.id.stroll_page_list_item_title3));
        assertEquals("1/1", text(list, R.id.stroll_page_list_page_count));

        list.findViewById(R.id.stroll_page_list_item_layout1).performClick();
        Intent viewer = AppHost.nextStartedActivity();
        assertEquals(StrollPageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        final StrollPageViewerActivity page = Robolectric.buildActivity(StrollPageViewerActivity.class, viewer).setup().get();
        assertTrue(AppHost.runUntil(() -> pageContent(page, "Morning at the harbour").contains("Fishing boats came back at dawn")));

        home.findViewById(R.id.home_stroll_page_image2).performClick();
        StrollCollectionActivity collections = Robolectric.buildActivity(StrollCollectionActivity.class,
                AppHost.nextStartedActivity()).setup().get();
        final ListView rows = ((PullToRefreshListView) collections.findViewById(R.id.stroll_collection_list)).getRefreshableView();
        assertTrue(AppHost.runUntil(() -> rowTexts(rows, R.id.collection_item_name).size() == 2));
        assertEquals("[Harbour log, Spring notebook]", rowTexts(rows, R.id.collection_item_name).toString());
    }
}
