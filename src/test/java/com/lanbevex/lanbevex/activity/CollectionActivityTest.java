/*
 * Checks the collection list under My: it adds a private collection with a photo cover, renames it
 * and makes it public, then deletes it with a long press. Each step is checked both in the visible
 * list and in DBBase, while the StandInServer receives the uploads. names() reads every data row
 * between the headers and footers into one string, so a single assertion pins the whole order. The
 * server field is shared with tearDown, which stops it.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void addsAPrivateCollectionWithAPhotoCoverThenRenamesItAndMakesItPublic() throws Exception {
        mServer = AppHost.startServer();
        CollectionActivity collections = Screens.tab(Screens.openMy(), CollectionActivity.class);
        ListView list = Screens.list(collections.getWindow().getDecorView(), R.id.collection_list);
        // Waits for the seeded collections to arrive. The "All pages" row always heads the data
        // rows.
        assertTrue(AppHost.runUntil(() -> names(list).equals("[All pages, Private thoughts, Spring notebook]")));

        Screens.tap(collections.getWindow().getDecorView(), Screens.string(R.string.add_collection));
        EditCollectionActivity edit = Screens.next(EditCollectionActivity.class);
        ((EditText) edit.findViewById(R.id.edit_collection_title)).setText("Trips");
        edit.findViewById(R.id.edit_collection_private).performClick();
        edit.findViewById(R.id.edit_collection_cover).performClick();
        Screens.tap(Screens.popup(), Screens.string(R.string.take_photo));
        Screens.takeAndCropPhoto(edit);
        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.save));
        assertTrue(edit.isFinishing());
        // The new collection must come right after "All pages". The rows that follow it are not
        // pinned.
        assertTrue(AppHost.runUntil(() -> names(list).startsWith("[All pages, Trips, ")));

        // Header count plus one is the second data row, the one after "All pages". Its local id is
        // kept for the database checks and for the deletion check at the end.
        int trips = ((CollectionInfo) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getLocalId();
        // Waits until the database records a server id above zero for the collection, meaning the
        // save reached the server.
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getCollectionServerId(trips) > 0));
        CollectionInfo saved = DBBase.getInstance().getCollectionInfo(trips);
        // Choosing private stores privacy 0, and choosing public stores 1 further down. The test
        // pins this mapping.
        assertEquals(0, saved.getPrivacy());
        // The cover URL is passed as the message, so a failure shows which URL was stored instead.
        assertTrue(saved.getCoverURL(), saved.getCoverURL().startsWith("upload/"));

        // Without a measure and layout pass the list has created no row views, so getChildAt would
        // find nothing to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The child index matches the adapter position only because the list is at its top, with
        // position 0 as its first child.
        View row = list.getChildAt(list.getHeaderViewsCount() + 1);
        row.findViewById(R.id.collection_item_edit).performClick();
        edit = Screens.next(EditCollectionActivity.class);
        EditText name = edit.findViewById(R.id.edit_collection_title);
        assertEquals("Trips", name.getText().toString());
        name.setText("Journeys");
        edit.findViewById(R.id.edit_collection_public).performClick();
        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.save));
        assertTrue(AppHost.runUntil(() -> names(list).startsWith("[All pages, Journeys, ")));
        assertEquals(1, DBBase.getInstance().getCollectionInfo(trips).getPrivacy());

        // A long press deletes it, here and then at the stand-in.
        list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, 1), list.getHeaderViewsCount() + 1, 0);
        // Confirms the delete dialog that the long press opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> names(list).equals("[All pages, Private thoughts, Spring notebook]")));
        // Polls until the local record is gone, because the deletion finishes asynchronously.
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getCollectionInfo(trips) == null));
    }

    /** The names that the list shows, in order. */
    private static String names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Skips header and footer views, which are not CollectionInfo. For example, with one
        // header, three collections and no footer, getCount is 4 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((CollectionInfo) list.getItemAtPosition(i)).getName());
        }
        // List.toString gives "[a, b, c]", which is the form the assertions compare against.
        return names.toString();
    }
}
