/*
 * Saves collections and pages straight into DBBase and starts the sync, either from
 * DraftActivity's restart or by service message 15. Each test waits until no row is left with a
 * nonzero ChangeState. It then clears local data and fetches from StandInServer to check what the
 * server stored. Fetch requests go out through sendMsgToServer with mCaller as the reply
 * messenger, and their results are read back from the database by polling with AppHost.runUntil.
 * The four tests cover a round trip with pictures and privacy, an edit with a delete and a move,
 * what a second user sees, and a failed picture upload.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.GetCollectionListReq;
import com.lanbevex.lanbevex.ps.GetPageContentReq;
import com.lanbevex.lanbevex.ps.GetPageListReq;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.util.CollectionList;
import com.lanbevex.lanbevex.util.PageList;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Collections and pages saved the way EditCollectionActivity and EditPageActivity save them, synced
 * by the service's UpdateTask while DraftActivity shows them, and fetched back from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {

    /**
     * Passed both in the request tags and to getPageList, so fetched pages are stored and read
     * back under the same owner value.
     */
    private static final int OWNER_COLLECTION = 2;

    private StandInServer mServer = null;
    /**
     * Counts the pages made in this test, so each page gets a create and event time one minute
     * later than the one before.
     */
    private int mPages = 0;
    /**
     * Replies are posted to the main looper; the handler handles nothing itself, so results are
     * read from the database instead.
     */
    private final Messenger mCaller = new Messenger(new Handler(Looper.getMainLooper()));

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void draftsSyncAndComeBackAfterTheAppDataIsCleared() throws Exception {
        startLoggedIn();
        String picture = "file:///" + picture("cover.png");
        // Privacy 1 makes the item visible to other users and 0 keeps it hidden, as the
        // public-visibility test checks.
        int trips = newCollection("Trips", picture, 1);
        int secrets = newCollection("Secrets", "", 0);
        newPage("Harbour", "<p>boats</p><img src=\"" + picture + "\">", 1, trips);
        newPage("Locked", "<p>mine</p>", 0, secrets);
        newPage("Both", "<p>two</p>", 1, trips, secrets);

        DraftActivity draft = Robolectric.buildActivity(DraftActivity.class).setup().get();
        final ListView drafts = draft.findViewById(R.id.draft_list);
        // Five drafts are listed: the two collections and the three pages.
        assertEquals(5, drafts.getAdapter().getCount());
        drafts.performItemClick(null, 0, 0);
        drafts.performItemClick(null, 2, 0);
        // Only one of the two taps starts a screen, PageViewerActivity; the next check confirms
        // that nothing else was started.
        assertEquals(PageViewerActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        draft.TitleButtonRestartOnClick(drafts);
        // The restart uploads every draft; the test waits until the list is empty and no page or
        // link is pending.
        assertTrue(AppHost.runUntil(() -> drafts.getAdapter().getCount() == 0 && !hasPending()));

        // Clear the app's data, log in again, and fetch as the screens do.
        DBBase.getInstance().clearDB(false);
        ProfileBase.getInstance().clearUserInfo();
        logIn("13800000001", "123456");
        CollectionList collections = fetchCollections("Trips");
        CollectionInfo trip = named(collections, "Trips");
        // After the upload, the cover's local file path is replaced by the server's upload path.
        assertTrue(trip.getCoverURL().startsWith("upload/"));

        PageList tripPages = fetchPages(trip.getLocalId(), trip.getServerId(), 2, 1, null);
        // Trips holds Harbour and Both in no fixed order, so Harbour is picked by its title.
        PageInfo harbour = tripPages.get(0).getTitle().equals("Harbour") ? tripPages.get(0) : tripPages.get(1);
        ActivityBase.sendMsgToServer(new MessageBase(new GetPageContentReq(trip.getServerId(), new int[] {harbour.getServerId()},
                new GetPageContentReq.GetPageContentTag(trip.getLocalId(), OWNER_COLLECTION, 0)), mCaller));
        // Page content is fetched separately from the list; the image src must now point at the
        // uploaded copy.
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getPageInfo(harbour.getLocalId()).getContent().contains("src=\"upload/")));

        CollectionInfo secret = named(collections, "Secrets");
        // Privacy 0 survives the round trip for both the collection and its page.
        assertEquals(0, secret.getPrivacy());
        PageList secretPages = fetchPages(secret.getLocalId(), secret.getServerId(), 2, 1, null);
        PageInfo locked = secretPages.get(0).getTitle().equals("Locked") ? secretPages.get(0) : secretPages.get(1);
        assertEquals(0, locked.getPrivacy());
    }

    @Test
    public void editsDeletesAndAMoveToAnotherCollectionReachTheStandIn() throws Exception {
        startLoggedIn();
        int from = newCollection("From", "", 1);
        int to = newCollection("To", "", 1);
        int dropped = newCollection("Dropped", "", 1);
        int moved = newPage("Moved", "<p>m</p>", 1, from);
        int deleted = newPage("Deleted", "<p>d</p>", 1, from);
        // The wait also needs the page being deleted to have a server id, so both pages exist on
        // the server before they are changed.
        ActivityBase.sendMsgToService(15, null);
        assertTrue(AppHost.runUntil(() -> !hasPending() && DBBase.getInstance().getPageServerId(deleted) > 0));

        // As EditPageActivity saves an edit, PageListActivity deletes and PageViewerActivity moves.
        PageInfo edit = DBBase.getInstance().getPageInfo(moved);
        edit.setTitle("Moved and edited");
        // A nonzero ChangeState marks the row for the next sync, which hasPending detects.
        edit.setChangeState(1);
        assertTrue(DBBase.getInstance().insertPage(edit, from, 0, true, 1, true));
        DBBase.getInstance().deletePageByLocalId(deleted);
        DBBase.getInstance().deleteCollectionByLocalId(dropped);
        // Records the move from From to To through the same sequence of calls PageViewerActivity
        // uses.
        DBBase.getInstance().insertCollectionPage(from, moved, 2);
        DBBase.getInstance().deletePageFromByPageId(from, moved);
        DBBase.getInstance().insertCollectionPage(to, moved, 1);
        DBBase.getInstance().insertPageFrom(edit, to, 1, false);
        ActivityBase.sendMsgToService(15, null);
        // The deleted page's row is removed only once the sync has handled it.
        assertTrue(AppHost.runUntil(() -> !hasPending() && DBBase.getInstance().getPageInfo(deleted) == null));
        // Read before clearDB wipes it, because fetchPages needs the collection's server id.
        int toServerId = DBBase.getInstance().getCollectionServerId(to);
        DBBase.getInstance().clearDB(false);

        CollectionList collections = fetchCollections("From");
        assertEquals(null, named(collections, "Dropped"));
        // From is empty: one of its pages moved away and the other was deleted.
        assertEquals(0, named(collections, "From").getPageCount());
        assertEquals(1, named(collections, "To").getPageCount());
        // The edited title reached the server through the move.
        assertEquals("Moved and edited", fetchPages(to, toServerId, 1, 1, null).get(0).getTitle());
    }

    @Test
    public void anotherUserGetsOnlyThePublicCollectionsAndPages() throws Exception {
        startLoggedIn();
        int open = newCollection("Open", "", 1);
        newCollection("Closed", "", 0);
        newPage("Shown", "<p>s</p>", 1, open);
        newPage("Hidden", "<p>h</p>", 0, open);
        ActivityBase.sendMsgToService(15, null);
        assertTrue(AppHost.runUntil(() -> !hasPending() && DBBase.getInstance().getCollectionServerId(open) > 0));
        int openServerId = DBBase.getInstance().getCollectionServerId(open);
        DBBase.getInstance().clearDB(false);
        ProfileBase.getInstance().clearUserInfo();

        // A second account, which must see only items with privacy 1.
        logIn("13800000002", "secret2");
        assertEquals(null, named(fetchCollections("Open"), "Closed"));
        // Exactly one page comes back, so the private page is not listed for this user.
        assertEquals("Shown", fetchPages(open, openServerId, 1, 1, null).get(0).getTitle());
    }

    @Test
    public void aPageWhoseSecondPictureFailsToUploadStaysInTheDraftsAsFailedAtItsProgress() throws Exception {
        startLoggedIn();
        String picture = "file:///" + picture("kept.png");
        // The second img names a file that picture never wrote, so its upload fails; the page is
        // in no collection.
        int localId = newPage("Lost", "<img src=\"" + picture + "\"><img src=\"" + picture + "x\">", 1);
        DraftActivity draft = Robolectric.buildActivity(DraftActivity.class).setup().get();
        ListView drafts = draft.findViewById(R.id.draft_list);
        draft.TitleButtonRestartOnClick(drafts);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.update_page_fail);
        assertTrue(AppHost.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // The page never got a server id and stays as the only draft.
        assertEquals(0, DBBase.getInstance().getPageServerId(localId));
        assertEquals(1, drafts.getAdapter().getCount());
        // Update state 2 is what marks the draft as failed.
        assertEquals(2, ((PageInfo) drafts.getAdapter().getItem(0)).getUpdateState());
        // One of the page's two pictures and its request: a third of the upload done.
        TextView state = drafts.getAdapter().getView(0, null, drafts).findViewById(R.id.page_list_item_upload_state);
        assertEquals("33%", state.getText().toString());
    }

    /**
     * Starts the server, skips first use and saves an account so the launch logs in. It then
     * discards the started screen and waits for the login.
     */
    private void startLoggedIn() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "123456");
        AppHost.startApp();
        AppHost.nextStartedActivity();
        assertTrue(AppHost.runUntil(ApplicationBase::isLogin));
    }

    /**
     * Writes an 8×8 PNG into the app's files directory and returns its absolute path, so pages can
     * point at a real picture.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** As EditCollectionActivity.TitleButtonSaveOnClick saves a new collection; its local id. */
    private static int newCollection(String name, String cover, int privacy) {
        CollectionInfo info = new CollectionInfo();
        info.setName(name);
        info.setCoverURL(cover);
        info.setPrivacy(privacy);
        info.setCreateTime("2026-01-01 10:00:00");
        // The create time is reused as the update time and the version.
        info.setUpdateTime(info.getCreateTime());
        info.setVersion(info.getCreateTime());
        info.setOwner(1);
        // A ChangeState of 1 puts the new collection in line for the next sync.
        info.setChangeState(1);
        info.setUpdateState(0);
        // The insert fills in the local id that the method returns.
        assertTrue(DBBase.getInstance().insertCollection(info, true));
        return info.getLocalId();
    }

    /** As EditPageActivity.savePage saves a new page into the checked collections; its local id. */
    private int newPage(String title, String html, int privacy, int... collectionLocalIds) {
        PageInfo info = new PageInfo();
        info.setTitle(title);
        info.setContent(html);
        info.setSummary(title);
        info.setPrivacy(privacy);
        // The pre-increment gives the first page minute 01; each later page is one minute on.
        info.setCreateTime(String.format("2026-01-01 10:%02d:00", ++mPages));
        info.setUpdateTime(info.getCreateTime());
        info.setEventTime(info.getCreateTime());
        info.setOwner(1);
        info.setChangeState(1);
        info.setUpdateState(0);
        // Each collection id becomes an UpdateInfo with state 0; with no ids the page is in no
        // collection.
        for (int collectionLocalId : collectionLocalIds) {
            UpdateInfo in = new UpdateInfo();
            in.mKeyLocalId = collectionLocalId;
            in.mState = 0;
            info.mCollectionIds.add(in);
        }
        // The insert fills in the page's local id, which is returned below.
        assertTrue(DBBase.getInstance().insertPage(info, 0, 0, true, 1, true));
        return info.getLocalId();
    }

    /**
     * Logs in through the login screen itself and waits until the app reports the login.
     */
    private static void logIn(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        assertTrue(AppHost.runUntil(ApplicationBase::isLogin));
    }

    /** Fetches Alice's collections as CollectionActivity's pull-down does, until the one named is in. */
    private CollectionList fetchCollections(String name) throws Exception {
        final CollectionList collections = new CollectionList();
        // The reply is written to the database, so the list is re-read until the named collection
        // shows that the fetch has landed.
        ActivityBase.sendMsgToServer(new MessageBase(new GetCollectionListReq(10001, "1753-1-1 00:00:00", 0, 50, 1), mCaller));
        assertTrue(AppHost.runUntil(() -> {
            // Emptied before each poll so earlier reads are not added twice.
            collections.clear();
            ActivityBase.getCollectionListFromDB(collections, 10001, false);
            return named(collections, name) != null;
        }));
        return collections;
    }

    /**
     * Returns the first collection with that name, or null; the tests use null to show a
     * collection is absent.
     */
    private static CollectionInfo named(CollectionList collections, String name) {
        for (CollectionInfo collection : collections) {
            if (collection.getName().equals(name)) {
                return collection;
            }
        }
        return null;
    }

    /** Some page or link of a page to a collection is still to be synced. */
    private static boolean hasPending() {
        // Sums the rows with a nonzero ChangeState from the page and collection-page providers,
        // closing each cursor after counting.
        int count = 0;
        for (Uri uri : new Uri[] {ActivityBase.CONTENT_PROVIDER_URI_PAGE, ActivityBase.CONTENT_PROVIDER_URI_COLLECTION_PAGE}) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "ChangeState<>0", null, null);
            count += c.getCount();
            c.close();
        }
        return count > 0;
    }

    /**
     * Fetches a collection's pages by event time as PageListActivity's pull-down (direction 1) or
     * pull-up after the cursor (direction 2) does; waits until the list holds count pages.
     */
    private PageList fetchPages(int collectionLocalId, int collectionServerId, int count, int direction, PageInfo cursor)
            throws Exception {
        final PageList pages = new PageList();
        // With no cursor, this floor is used for both the version and the event time, so the fetch
        // starts from the earliest pages.
        String floor = "1753-1-1 00:00:00";
        // With no cursor, the page server id sent is 0.
        ActivityBase.sendMsgToServer(new MessageBase(new GetPageListReq(collectionServerId,
                cursor == null ? 0 : cursor.getServerId(), 10001, 20, null, cursor == null ? floor : cursor.getVersion(),
                direction, cursor == null ? floor : cursor.getEventTime(), 2,
                new GetPageListReq.GetPageListTag(collectionLocalId, OWNER_COLLECTION, 0)), mCaller));
        assertTrue(AppHost.runUntil(() -> {
            pages.clear();
            // The list is cleared before each poll and must hold exactly count pages.
            DBBase.getInstance().getPageList(pages, collectionLocalId, OWNER_COLLECTION, 0, 10001, 2);
            return pages.size() == count;
        }));
        return pages;
    }
}
