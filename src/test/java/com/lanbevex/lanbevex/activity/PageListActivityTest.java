/*
 * Drives the page list of one of the logged-in user's own collections, under Robolectric and
 * against a server started fresh for the test. The collection is opened from My's collection tab,
 * then the test toggles the sort order, moves a page through the batch move popup and deletes the
 * last page with a long press. Each step checks the result on screen through the titles helper,
 * and in the app database through DBBase. The test ends by waiting until the collection-page
 * content provider has no rows with a nonzero ChangeState. AppHost.runUntil polls wherever the
 * result depends on asynchronous work.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageListActivityTest {

    /**
     * Assigned at the start of the test and stopped in tearDown after each run.
     */
    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void sortsACollectionsPagesMovesOneToAnotherCollectionAndDeletesOne() throws Exception {
        mServer = AppHost.startServer();
        ListView collectionList = Screens.list(Screens.tab(Screens.openMy(), CollectionActivity.class).getWindow().getDecorView(),
                R.id.collection_list);
        // Collection rows load asynchronously, so the test waits until the named row sits past
        // position 0. indexOf gives -1 when the row is absent, so the condition also fails while
        // the list is empty.
        assertTrue(AppHost.runUntil(() -> indexOf(collectionList, "Private thoughts") > 0));
        // Server ids 503 and 501 are turned into local ids, because isInCollection is checked
        // against local ids further down.
        int privateThoughts = DBBase.getInstance().getCollectionLocalId(503);
        int springNotebook = DBBase.getInstance().getCollectionLocalId(501);
        collectionList.performItemClick(null, indexOf(collectionList, "Private thoughts"), 0);
        PageListActivity pages = Screens.next(PageListActivity.class);
        ListView list = Screens.list(pages.getWindow().getDecorView(), R.id.page_list_list);

        // Newest event first, then newest change first.
        assertTrue(AppHost.runUntil(() -> titles(list).equals("[Secret lighthouse plans, Old map]")));
        // With two pages, one tap on sort flips their order. It also stores sort type 3 for user
        // 10001 and this collection, which getSortType reads back.
        pages.findViewById(R.id.page_list_title_button_sort).performClick();
        assertTrue(AppHost.runUntil(() -> titles(list).equals("[Old map, Secret lighthouse plans]")));
        assertEquals(3, DBBase.getInstance().getSortType(10001, privateThoughts));

        // A move confirmed with no collection ticked leaves the page where it is.
        Screens.tap(pages.getWindow().getDecorView(), Screens.string(R.string.batch));
        // Position getHeaderViewsCount() is the first page row. Screens.row lays the list out so
        // that a row view exists to pass with the click.
        list.performItemClick(Screens.row(list, 0), list.getHeaderViewsCount(), 0);
        Screens.tap(pages.getWindow().getDecorView(), Screens.string(R.string.move));
        // OK is tapped with nothing ticked. The next line checks the unchanged order at once,
        // without runUntil.
        Screens.tap(Screens.popup(), Screens.string(R.string.ok));
        assertEquals("[Old map, Secret lighthouse plans]", titles(list));

        Screens.tap(pages.getWindow().getDecorView(), Screens.string(R.string.batch));
        list.performItemClick(Screens.row(list, 0), list.getHeaderViewsCount(), 0);
        Screens.tap(pages.getWindow().getDecorView(), Screens.string(R.string.move));
        ListView choices = Screens.list(Screens.popup(), R.id.popup_collection_list_listview);
        int spring = indexOf(choices, "Spring notebook");
        // indexOf returns a position that counts headers, while Screens.row counts without them.
        // The header count is therefore subtracted for the view but not for the position.
        choices.performItemClick(Screens.row(choices, spring - choices.getHeaderViewsCount()), spring, 0);
        Screens.tap(Screens.popup(), Screens.string(R.string.ok));
        // The first row, Old map, leaves this list right away. The database check below shows it
        // is the page with server id 606.
        assertEquals("[Secret lighthouse plans]", titles(list));
        PageInfo moved = DBBase.getInstance().getPageInfo(DBBase.getInstance().getPageLocalId(606));
        // getPageCollectionIds is called before isInCollection is read, so the membership checks
        // see the page's collections after the move.
        DBBase.getInstance().getPageCollectionIds(moved, 0);
        assertTrue(moved.isInCollection(springNotebook));
        assertFalse(moved.isInCollection(privateThoughts));

        // The long-click listener is called directly. It opens a confirm dialog, and that dialog's
        // positive button deletes the remaining page.
        list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, 0), list.getHeaderViewsCount(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously, so the test polls for an empty list, shown by titles
        // as "[]", before it reads the toast.
        assertTrue(AppHost.runUntil(() -> titles(list).equals("[]")));
        assertEquals(Screens.string(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // The stand-in took the move and the removal: no change waits to be sent.
        assertTrue(AppHost.runUntil(() -> {
            // Each poll opens and closes its own cursor through try-with-resources. Only rows
            // whose ChangeState is not 0 are counted.
            try (Cursor pending = RuntimeEnvironment.getApplication().getContentResolver().query(
                    E.ContentProvider.CONTENT_PROVIDER_URI_COLLECTION_PAGE, null, "ChangeState<>0", null, null)) {
                return pending.getCount() == 0;
            }
        }));
    }

    /** The list position of the collection with the name, or -1. */
    private static int indexOf(ListView list, String name) {
        // Scans every position, headers and footers included. The instanceof test skips items that
        // are not CollectionInfo, and the first name match wins.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CollectionInfo && name.equals(((CollectionInfo) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static String titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Reads only the positions between headers and footers, and casts each item there to
        // PageInfo. Two pages render as "[A, B]" and none as "[]".
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((PageInfo) list.getItemAtPosition(i)).getTitle());
        }
        return titles.toString();
    }
}
