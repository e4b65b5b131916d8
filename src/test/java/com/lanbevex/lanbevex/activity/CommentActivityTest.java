/*
 * Covers the comment screen from three sides: which users can see and delete a comment, the
 * new-comment badge on the writer's own pages, and the refusal to comment on a page saved only on
 * the phone. The helpers chain screens: openBobsPage goes from home through the stroll page list
 * to the stroll viewer, and openComments adds the comment screen and waits for its first refresh.
 * logIn, logOut and switchUser change the account through the home menu and the login screen.
 * Every screen is built from the next intent that AppHost recorded, so each helper must take
 * intents in the order its clicks start them.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aCommentOnBobsPageShowsForBothAndBobNotDoraDeletesIt() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();

        // Logged out, commenting opens the login screen: Alice logs in there, then writes on
        // Bob's page through the editor.
        CommentActivity alice = openComments(home);
        // Called with a null view while logged out, so the next started intent must be the login
        // screen, which logIn asserts.
        alice.TitleButtonCommentOnClick(null);
        logIn(AppHost.nextStartedActivity(), "13800000001", "123456");
        write(alice, "Lovely boats");
        // rows gives each comment as "nick:content", so both the author and the text are checked
        // together.
        assertEquals(Arrays.asList("Alice:Lovely boats"), rows(alice));

        // Dora sees it and may not delete it: a long press offers nothing.
        switchUser(home, "13800000004", "dora44");
        CommentActivity dora = openComments(home);
        // The other user must see the single comment before the long press is tried.
        assertTrue(AppHost.runUntil(() -> rows(dora).size() == 1));
        // Resetting first means that a dialog left over from earlier cannot hide a missing one.
        ShadowAlertDialog.reset();
        longPressFirst(dora);
        // No dialog at all means this user is offered no delete action.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Bob, the page's writer, sees it too and deletes it.
        switchUser(home, "13800000002", "secret2");
        CommentActivity bob = openComments(home);
        assertTrue(AppHost.runUntil(() -> rows(bob).equals(Arrays.asList("Alice:Lovely boats"))));
        longPressFirst(bob);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> rows(bob).isEmpty()));
        // A comment screen opened anew, after waiting for its own refresh, must also be empty, so
        // the deletion held beyond the list it was made in.
        assertEquals(Collections.emptyList(), rows(openComments(home)));
        logOut(home);
    }

    @Test
    public void bobsPageShowsItsNewCommentCountUntilHeOpensItsCommentsAndNotForHisOwn() throws Exception {
        mServer = AppHost.startServer();
        // The page's writer starts logged in and opens My, then switches to the page view.
        HomeActivity home = Screens.startLoggedIn("13800000002", "secret2");
        home.findViewById(R.id.home_menu_my).performClick();
        MyActivity my = Screens.next(MyActivity.class);
        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.switch_view));
        // Bob's pages, newest first: the lighthouse path, with Dora's comment (seeded), then the harbour.
        ViewPager pager = ownPages(my);
        PageViewerActivity viewer = (PageViewerActivity) pager.getContext();
        TextView count = viewer.findViewById(R.id.page_viewer_new_comment);
        // The first pager page is the newest one and carries the one seeded comment, so the badge
        // must show 1.
        assertTrue(AppHost.runUntil(() -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString())));
        pager.setCurrentItem(1);
        // The badge belongs to the current page, and the second page has no new comment.
        assertEquals(View.GONE, count.getVisibility());

        pager.setCurrentItem(0);
        viewer.findViewById(R.id.page_viewer_comment).performClick();
        // Tapping comment hides the badge at once, before the comment screen has loaded.
        assertEquals(View.GONE, count.getVisibility());
        CommentActivity comments = Screens.next(CommentActivity.class);
        assertTrue(AppHost.runUntil(() -> rows(comments).equals(Arrays.asList("Dora:Is the lighthouse open to visitors?"))));
        // Seen, and with Bob's own answer, nothing is new when the page list comes again from the stand-in.
        write(comments, "On Sundays");
        // The writer's own answer makes two rows.
        assertTrue(AppHost.runUntil(() -> rows(comments).size() == 2));
        // ownPages is called again so that the page list is fetched anew and the counts come from
        // the server.
        ViewPager again = ownPages(my);
        // Polls the stored page until its comment count reaches 2, the seeded comment plus the
        // answer.
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getPageInfo(DBBase.getInstance().getPageLocalId(604)).getCommentCount() == 2));
        // Nothing counts as new: the seeded comment has been seen, and the writer's own answer is
        // not counted.
        assertEquals(0, DBBase.getInstance().getNewCommentCountFromPageComment(604));
        assertEquals(View.GONE, ((Activity) again.getContext()).findViewById(R.id.page_viewer_new_comment).getVisibility());
        logOut(home);
    }

    @Test
    public void aPageNotYetSyncedCannotBeCommented() throws Exception {
        mServer = AppHost.startServer();
        MyActivity my = Screens.openMy();
        Screens.tab(my, CollectionActivity.class);
        // Waits until the seeded collection has a local id, so the save popup below has a row to
        // pick.
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getCollectionLocalId(501) > 0));
        // Written while the server cannot be reached, the page is saved on the phone only.
        mServer.stop();
        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.write));
        EditPageActivity edit = Screens.next(EditPageActivity.class);
        // A new page opens with a date dialog. Cancelling it keeps whatever date the editor
        // already set.
        ShadowDialog.getLatestDialog().findViewById(R.id.date_time_dialog_cancel).performClick();
        ((EditText) edit.findViewById(R.id.edit_page_edit_title)).setText("Offline notes");
        ((EditText) edit.findViewById(R.id.edit_page_content)).setText("Written on the ferry.");
        Screens.tap(edit.getWindow().getDecorView(), Screens.string(R.string.save));
        ListView choices = Screens.list(Screens.popup(), R.id.popup_collection_list_listview);
        // Picks the first collection row, which sits at the header count.
        choices.performItemClick(Screens.row(choices, 0), choices.getHeaderViewsCount(), 0);
        Screens.tap(Screens.popup(), Screens.string(R.string.ok));
        // The failure toast shows the upload failed, while the page stays saved locally.
        assertTrue(AppHost.runUntil(() -> edit.getString(R.string.update_page_fail).equals(ShadowToast.getTextOfLatestToast())));
        edit.onBackPressed();

        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.switch_view));
        TabHost tabs = my.findViewById(R.id.my_tabhost);
        // Switching view is done only once the current tab is the page tab.
        assertTrue(AppHost.runUntil(() -> my.getString(R.string.page).equals(tabs.getCurrentTabTag())));
        PageViewerActivity viewer = Screens.tab(my, PageViewerActivity.class);
        // Polls until the viewer shows the page that exists only locally.
        assertTrue(AppHost.runUntil(() -> Screens.shows(viewer.getWindow().getDecorView(), "Offline notes")));
        viewer.findViewById(R.id.page_viewer_comment).performClick();
        CommentActivity comments = Screens.next(CommentActivity.class);
        // The viewer's refresh, failing with the server down, may toast after it.
        assertTrue(ShadowToast.showedToast(comments.getString(R.string.page_not_update_cannot_comment)));
        // The comment screen finishes itself right after refusing.
        assertTrue(comments.isFinishing());
    }

    /** The pager of My's page tab, once it holds Bob's two pages. */
    private static ViewPager ownPages(MyActivity my) throws Exception {
        // Waits for the page tab, then reaches the pager inside the PullToRefreshViewPager.
        TabHost tabs = my.findViewById(R.id.my_tabhost);
        assertTrue(AppHost.runUntil(() -> my.getString(R.string.page).equals(tabs.getCurrentTabTag())));
        PageViewerActivity viewer = Screens.tab(my, PageViewerActivity.class);
        ViewPager pager = ((PullToRefreshViewPager) viewer.findViewById(R.id.page_viewer_viewpager)).getRefreshableView();
        // Two pages is the count this account is expected to have, so the helper only fits that
        // account.
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        return pager;
    }

    /** Writes a comment through the editor that the comment screen opens. */
    static void write(CommentActivity comments, String text) throws Exception {
        comments.TitleButtonCommentOnClick(null);
        // The intent is kept so that receiveResult can match the result to the request the comment
        // screen made.
        Intent editing = AppHost.nextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editing).setup().get();
        ((EditText) editor.findViewById(R.id.editor_content)).setText(text);
        // Saving finishes the editor asynchronously, hence the poll below.
        editor.TitleButtonSaveOnClick(null);
        assertTrue(AppHost.runUntil(editor::isFinishing));
        // Activities built one by one get no results from each other, so the editor's result
        // intent is handed back to the comment screen by hand, as RESULT_OK.
        shadowOf(comments).receiveResult(editing, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    static void logOut(HomeActivity home) throws Exception {
        // The login menu entry is looked up before the click, and it becoming visible is taken as
        // the sign that logout finished.
        final View login = home.findViewById(R.id.home_menu_login);
        home.findViewById(R.id.home_menu_logout).performClick();
        assertTrue(AppHost.runUntil(() -> login.getVisibility() == View.VISIBLE));
    }

    /** Logs out from the home menu, then in through the login screen. */
    static void switchUser(HomeActivity home, String account, String password) throws Exception {
        logOut(home);
        home.findViewById(R.id.home_menu_login).performClick();
        logIn(AppHost.nextStartedActivity(), account, password);
    }

    static void logIn(Intent loginScreen, String account, String password) throws Exception {
        // Fails early if the last click started some screen other than the login screen.
        assertEquals(LoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get();
        ((EditText) screen.findViewById(R.id.login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_login).performClick();
        // The login screen finishes only after the login succeeds, and isLogin confirms that
        // state.
        assertTrue(AppHost.runUntil(screen::isFinishing));
        assertTrue(ApplicationBase.isLogin());
    }

    /** Opens Bob's "Morning at the harbour" from the home screen's first stroll and its comments. */
    static CommentActivity openComments(HomeActivity home) throws Exception {
        StrollPageViewerActivity viewer = openBobsPage(home);
        viewer.findViewById(R.id.page_viewer_comment).performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, AppHost.nextStartedActivity()).setup().get();
        final PullToRefreshListView list = comments.findViewById(R.id.comment_list);
        // Waiting out the first refresh means the rows that callers read come from the server.
        assertTrue(AppHost.runUntil(() -> !list.isRefreshing()));
        return comments;
    }

    static StrollPageViewerActivity openBobsPage(HomeActivity home) throws Exception {
        // The pager rebuilds its page when the strolls come: look the cover up each time.
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.home_stroll_page_image1).getTag() != null));
        home.findViewById(R.id.home_stroll_page_image1).performClick();
        final StrollPageListActivity list = Robolectric.buildActivity(StrollPageListActivity.class, AppHost.nextStartedActivity()).setup().get();
        // Waits for the expected first title and for the refresh to end, so the tap below opens
        // that page.
        assertTrue(AppHost.runUntil(() -> "Morning at the harbour".equals(
                ((TextView) list.findViewById(R.id.stroll_page_list_item_title1)).getText().toString())
                && !((PullToRefreshViewPager) list.findViewById(R.id.stroll_page_list_list)).isRefreshing()));
        list.findViewById(R.id.stroll_page_list_item_layout1).performClick();
        final StrollPageViewerActivity viewer = Robolectric.buildActivity(StrollPageViewerActivity.class, AppHost.nextStartedActivity()).setup().get();
        // Waits until the viewer shows the page's text, which StrollTest.pageContent finds by the
        // title.
        assertTrue(AppHost.runUntil(() -> StrollTest.pageContent(viewer, "Morning at the harbour").contains("Fishing boats")));
        return viewer;
    }

    /** "nick:content" of each comment row. */
    private static java.util.List<String> rows(CommentActivity comments) {
        // The list inside the pull-to-refresh wrapper holds the rows.
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        java.util.List<String> nicks = StrollTest.rowTexts(list, R.id.comment_item_nick);
        java.util.List<String> texts = StrollTest.rowTexts(list, R.id.comment_item_content);
        java.util.List<String> rows = new java.util.ArrayList<String>();
        // Nicks and contents are paired by index over the contents. A list with fewer nicks than
        // contents would throw.
        for (int i = 0; i < texts.size(); i++) {
            rows.add(nicks.get(i) + ":" + texts.get(i));
        }
        return rows;
    }

    private static void longPressFirst(CommentActivity comments) {
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        // The listener is called directly with a null view at the first data position, so no
        // laid-out row is needed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
    }
}
