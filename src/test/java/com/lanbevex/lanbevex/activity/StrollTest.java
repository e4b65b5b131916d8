/*
 * Drives the app's stroll screens under Robolectric against a local server that AppHost starts
 * before each test and stops after it, checking search, the stroll page and collection lists, the
 * page viewers, sharing and recommending. Each test starts the app or builds one screen, turns
 * every started intent from AppHost.nextStartedActivity() into a live activity with
 * Robolectric.buildActivity(...).setup(), and then polls with AppHost.runUntil until the server's
 * reply has reached the views. Helpers read texts from views, adapter rows and pager pages, and
 * tap views found by the string they show. ShareApps swaps a page viewer's two share API fields by
 * reflection so that the requests it sends can be read back.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.GetStrollSubListReq;
import com.lanbevex.lanbevex.ps.SearchReq;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.util.Util;
import com.lanbevex.lanbevex.wxapi.WXEntryActivity;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshGridView;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.stub.StandInServer;
import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Strolls from the app's start against the stand-in's seeded pages and collections of Alice and
 * Bob: browse a stroll of pages and one of collections.
 */
@RunWith(RobolectricTestRunner.class)
public class StrollTest {

    /**
     * Kept in a field only so that tearDown can stop the same server that setUp started.
     */
    private StandInServer mServer = null;
    /**
     * Set only by openSpringWalks; JUnit builds a fresh instance for each test, so tests that
     * never call it must not touch this field.
     */
    HomeActivity mHome = null;

    /**
     * Runs before each test: the server comes up and the FirstUse flag is written before any test
     * starts the app.
     */
    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Starts the app, builds the first started intent as the home screen, and returns only once
     * the second stroll cover has its tag.
     */
    private static HomeActivity startHome() throws Exception {
        AppHost.startApp();
        // setup() takes the screen through create, start and resume; passing the started intent
        // lets the screen read its extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        // The pager rebuilds its page when the strolls come: look the cover up each time.
        assertTrue(AppHost.runUntil(() -> home.findViewById(R.id.home_stroll_page_image2).getTag() != null));
        return home;
    }

    /**
     * Gives "" for an id the screen lacks, so an empty slot such as a missing third title compares
     * equal to "". Any view found is cast to TextView.
     */
    static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Clicks the view on screen that shows the string (a button without an id). */
    private static void click(Activity activity, int resId) {
        // Searches the whole window of the activity, from its decor view down.
        click(activity.getWindow().getDecorView(), resId);
    }

    /**
     * Taps the first view that shows the string, shown or not; if none shows it, found.get(0)
     * throws IndexOutOfBoundsException.
     */
    private static void click(View root, int resId) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, root.getContext().getString(resId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Searches for words on the search screen and waits for the answer's collection names. */
    private static List<String> search(StrollSearchActivity screen, String words) throws Exception {
        // The list is looked up once here and read again after the reply, since the wait below
        // polls it.
        final ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.stroll_search_collection_list)).getRefreshableView();
        ((TextView) screen.findViewById(R.id.stroll_search_edit)).setText(words);
        // Cleared so that a toast counted in the wait can only come from this search's answer.
        ShadowToast.reset();
        click(screen, R.string.search);
        // The list is emptied at once; the answer fills it, or says there is nothing new.
        AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0 || !rowTexts(rows, R.id.collection_item_name).isEmpty());
        return rowTexts(rows, R.id.collection_item_name);
    }

    /** The content that a page viewer shows for the page of this title, or "". */
    static String pageContent(Activity viewer, String title) {
        // Only the pages the pager has built as children are searched, so a page must be at or
        // next to the current item to be found.
        ViewGroup pager = ((PullToRefreshViewPager) viewer.findViewById(R.id.page_viewer_viewpager)).getRefreshableView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Matches the title exactly, as shown text, against each built page in turn.
            if (title.equals(((TextView) page.findViewById(R.id.page_viewer_item_title)).getText().toString())) {
                return ((TextView) page.findViewById(R.id.page_viewer_item_content)).getText().toString();
            }
        }
        return "";
    }

    /** The text of view id in each row of a list screen's rows (header left out). */
    static List<String> rowTexts(ListView list, int id) {
        // Builds each row afresh through the adapter, so rows that are not yet laid out on screen
        // are read too.
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list with headers hands out an adapter whose count includes them: with one header, two
        // rows and no footer, i runs from 1 to 2.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A null convert view makes the adapter inflate a new row for each call; the list is
            // passed as its parent.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Goes from the home menu to the stroll screen, then to its search screen, both built from the
     * intents they start.
     */
    @Test
    public void theSearchEntryFindsACollectionByAWordOfItsPageTitleAndAnUnknownWordFindsNothing() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.home_menu_stroll).performClick();
        StrollActivity strolls = Robolectric.buildActivity(StrollActivity.class, AppHost.nextStartedActivity()).setup().get();
        // The search button has no id, so it is found by its string.
        click(strolls, R.string.search);
        StrollSearchActivity screen = Robolectric.buildActivity(StrollSearchActivity.class, AppHost.nextStartedActivity()).setup().get();

        // "Kite day" is a page of Alice's public collection.
        assertEquals("[Spring notebook]", search(screen, "kite").toString());
        // An unknown word leaves the list empty and the answer shows the no_new toast, which the
        // next line checks.
        assertEquals("[]", search(screen, "zebra").toString());
        assertEquals(strolls.getString(R.string.no_new), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchMatchesEveryWordInAnyCaseInPublicCollectionsOnlyAndPagesOn() throws Exception {
        // The start screen's intent is taken off the queue and not built; the search screen is
        // then built on its own, with no intent.
        AppHost.startApp();
        AppHost.nextStartedActivity();
        // Built without an intent, so it starts with no words and an empty list.
        StrollSearchActivity screen = Robolectric.buildActivity(StrollSearchActivity.class).setup().get();
        // Bob's public page and Alice's private one both name the lighthouse.
        assertEquals("[Harbour log]", search(screen, "LIGHTHOUSE").toString());
        // Both collections hold "morning"; only Alice's holds "petals" too.
        assertEquals("[Spring notebook]", search(screen, "petals Morning").toString());

        // One a page: the second page adds to the first, a page past the end adds nothing.
        final ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.stroll_search_collection_list)).getRefreshableView();
        // Sent through ActivityBase with the screen's own messenger, so the reply is handled by
        // the screen as if the screen had asked.
        ActivityBase.sendMsgToServer(new MessageBase(new SearchReq("morning", 1, 2), screen.getActivityMessenger()));
        // After "petals Morning" the list held one row; the next page adds the other collection,
        // making two.
        assertTrue(AppHost.runUntil(() -> rowTexts(rows, R.id.collection_item_name).size() == 2));
        assertTrue(rowTexts(rows, R.id.collection_item_name).containsAll(Arrays.asList("Spring notebook", "Harbour log")));
        // Cleared so the wait below sees only the answer to the page past the end.
        ShadowToast.reset();
        ActivityBase.sendMsgToServer(new MessageBase(new SearchReq("morning", 1, 3), screen.getActivityMessenger()));
        assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0));
        // The page past the end answers with a toast and leaves the two rows as they were.
        assertEquals(2, rowTexts(rows, R.id.collection_item_name).size());
    }

    @Test
    public void aStrollOpensToTheContributedPagesOrCollectionsAndAPageToItsContent() throws Exception {
        // Newest contribution first: the other user's page takes slot 1.
        StrollPageListActivity list = openSpringWalks();
        // Newest contribution first: Bob's page, then Alice's.
        assertEquals("Bob", text(list, R.id.stroll_page_list_item_nick1));
        assertEquals("Cherry blossoms by the river", text(list, R.id.stroll_page_list_item_title2));
        assertEquals("Alice", text(list, R.id.stroll_page_list_item_nick2));
        // Only two pages are contributed, so the third slot is empty and text gives "".
        assertEquals("", text(list, R.id.stroll_page_list_item_title3));
        assertEquals("1/1", text(list, R.id.stroll_page_list_page_count));
        // Opens the first page and waits for its content; the returned viewer is not used here.
        openFirstPage(list);

        // mHome was set by openSpringWalks, and startHome has already waited for this cover's tag.
        mHome.findViewById(R.id.home_stroll_page_image2).performClick();
        StrollCollectionActivity collections = Robolectric.buildActivity(StrollCollectionActivity.class,
                AppHost.nextStartedActivity()).setup().get();
        final ListView rows = ((PullToRefreshListView) collections.findViewById(R.id.stroll_collection_list)).getRefreshableView();
        // The collections come from the server, so the check waits for both rows before reading
        // them.
        assertTrue(AppHost.runUntil(() -> rowTexts(rows, R.id.collection_item_name).size() == 2));
        assertEquals("[Harbour log, Spring notebook]", rowTexts(rows, R.id.collection_item_name).toString());
        // A collection opens to its pages.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent pages = AppHost.nextStartedActivity();
        assertEquals(PageListActivity.class.getName(), pages.getComponent().getClassName());
        // That row must open its pages under the local id the database holds for server collection
        // 502.
        assertEquals(DBBase.getInstance().getCollectionLocalId(502), pages.getIntExtra("CollectionLocalId", 0));
    }

    @Test
    public void aStrollListsItsShownPagesNewestFirstAndAPullUpFollowsOnFromTheLastOne() throws Exception {
        // The start screen's intent is taken off the queue and not built, as in the search test.
        AppHost.startApp();
        AppHost.nextStartedActivity();
        // The stroll's intent comes straight from getActivityIntent, so the list opens without
        // going through the home screen.
        final StrollPageListActivity list = Robolectric.buildActivity(StrollPageListActivity.class,
                StrollPageListActivity.getActivityIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        // "Green hills" holds four pages; Alice's private one is not shown.
        assertTrue(AppHost.runUntil(() -> "Cherry blossoms by the river".equals(text(list, R.id.stroll_page_list_item_title3))));
        assertEquals("Hill path to the lighthouse", text(list, R.id.stroll_page_list_item_title1));
        assertEquals("Morning at the harbour", text(list, R.id.stroll_page_list_item_title2));
        // The fourth slot stays empty because the private page is not listed.
        assertEquals("", text(list, R.id.stroll_page_list_item_title4));

        // Two at a time: the newest two, then from after the second (its id, version and index).
        ActivityBase.sendMsgToServer(new MessageBase(new GetStrollSubListReq(3, 0, 0, 2, "1753-1-1 00:00:00", 1, -1),
                list.getActivityMessenger()));
        // The reply replaces the three rows with two, so the third slot emptying shows it was not
        // appended.
        assertTrue(AppHost.runUntil(() -> text(list, R.id.stroll_page_list_item_title3).isEmpty()));
        assertEquals("Morning at the harbour", text(list, R.id.stroll_page_list_item_title2));
        ActivityBase.sendMsgToServer(new MessageBase(new GetStrollSubListReq(3, 0, 704, 2, "2014-05-20 19:10:00", 2, 2),
                list.getActivityMessenger()));
        // The follow-on reply appends after the two rows: slot 1 still holds the newest page and
        // slot 3 fills with the oldest.
        assertTrue(AppHost.runUntil(() -> "Cherry blossoms by the river".equals(text(list, R.id.stroll_page_list_item_title3))));
        assertEquals("Hill path to the lighthouse", text(list, R.id.stroll_page_list_item_title1));
    }

    @Test
    public void bothPageViewersShareBySmsWeChatAndWeibo() throws Exception {
        StrollPageViewerActivity stroll = openFirstPage(openSpringWalks());
        // The share link of server page 602, the page that openFirstPage opens.
        String url = Util.getShareUrl(602);
        // Made after the viewer is built, because it writes into that activity's fields, and
        // before any share click.
        ShareApps apps = new ShareApps(stroll);
        clickInMore(stroll, R.string.share_weixin);
        // Item 1 of the WeChat choice dialog picks the timeline scene; item 0 picks a chat, as the
        // second viewer shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, apps.mWeixin.scene);
        assertEquals("Morning at the harbour", apps.mWeixin.message.title);
        assertEquals(url, apps.mWeixin.message.mediaObject.webpageUrl);
        clickInMore(stroll, R.string.share_sina_weibo);
        assertEquals(url, apps.mWeibo.message.mediaObject.actionUrl);
        clickInMore(stroll, R.string.share_tencent_weibo);
        clickInMore(stroll, R.string.share_sms);
        // Sharing by SMS opens the phone book screen with the text in its Content extra.
        Intent sms = AppHost.nextStartedActivity();
        assertEquals(AddFriendByPbActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals(Util.getShareStringBySms("Morning at the harbour", 602), sms.getStringExtra("Content"));
        // The SMS text carries the same share link as WeChat and Weibo.
        assertTrue(sms.getStringExtra("Content").contains(url));

        // The same page opened alone, as a recommend message opens it, shares to a WeChat chat.
        PageViewerActivity.showActivity(stroll, DBBase.getInstance().getPageLocalId(602), 10002, 4096);
        // Built from the intent that showActivity started, as any started screen is here.
        PageViewerActivity page = Robolectric.buildActivity(PageViewerActivity.class, AppHost.nextStartedActivity()).setup().get();
        // A new ShareApps, since the fields it swaps belong to each viewer instance.
        apps = new ShareApps(page);
        clickInMore(page, R.string.share_weixin);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, apps.mWeixin.scene);
        assertEquals(url, apps.mWeixin.message.mediaObject.webpageUrl);
        clickInMore(page, R.string.share_sina_weibo);
        assertEquals(url, apps.mWeibo.message.mediaObject.actionUrl);
        clickInMore(page, R.string.share_sms);
        assertEquals(Util.getShareStringBySms("Morning at the harbour", 602), AppHost.nextStartedActivity().getStringExtra("Content"));
    }

    @Test
    public void theShareAppsAnswersShowAsToastsOnTheResponseScreens() throws Exception {
        // Each pair holds a WeChat response code and the string its toast must show.
        int[][] weixin = { { 0, R.string.weixin_errcode_success }, { -2, R.string.weixin_errcode_cancel },
                { -4, R.string.weixin_errcode_deny }, { -3, R.string.weixin_errcode_unknown } };
        for (int[] answer : weixin) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = answer[0];
            Bundle extras = new Bundle();
            // The response is written into the extras, so the screen reads it from its starting
            // intent.
            resp.toBundle(extras);
            Activity screen = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)).setup().get();
            assertEquals(screen.getString(answer[1]), ShadowToast.getTextOfLatestToast());
            // Each response screen finishes itself once it has shown the toast.
            assertTrue(screen.isFinishing());
        }
        // Indexed by the Weibo response code 0, 1 and 2; only the failure text appends errMsg,
        // after the colon.
        String[] weibo = { "Shared to Weibo", "Sharing to Weibo cancelled", "Sharing to Weibo failed:token expired" };
        for (int code = 0; code < weibo.length; code++) {
            BaseResponse response = new BaseResponse();
            response.errCode = code;
            // Set for every code, but only the failed text (code 2) shows it.
            response.errMsg = "token expired";
            Bundle extras = new Bundle();
            response.toBundle(extras);
            Activity screen = Robolectric.buildActivity(ShareResponseActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ShareResponseActivity.class).putExtras(extras)).setup().get();
            assertEquals(weibo[code], ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aPageRecommendedToAFriendIsAmongTheFriendsMessagesAndOpensThere() throws Exception {
        // Saved before openSpringWalks starts the app, so the app logs in with this account.
        AppHost.saveAccount("13700000003", "secret3");
        StrollPageViewerActivity page = openFirstPage(openSpringWalks());
        // The login has finished by the time the page's content has come.
        assertTrue(ApplicationBase.isLogin());
        page.findViewById(R.id.page_viewer_more).performClick();
        Screens.popup().findViewById(R.id.popup_page_viewer_recommend).performClick();
        // Dave's friends come with a pull on the popup's list; he ticks Erin and sends.
        final PullToRefreshListView friends = Screens.popup().findViewById(R.id.popup_friend_list_listview);
        // Starts the popup list's refresh, and the wait below lets the friends' reply arrive.
        friends.setRefreshing(false);
        assertTrue(AppHost.runUntil(() -> !friends.isRefreshing()));
        ListView rows = friends.getRefreshableView();
        assertEquals("[Erin]", rowTexts(rows, R.id.popup_friend_item_name).toString());
        // Position 1, the first row after the pull header, ticks the only friend.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // Cleared so the awaited toast can only be the answer to this send.
        ShadowToast.reset();
        click(Screens.popup(), R.string.ok);
        assertTrue(AppHost.runUntil(() -> page.getString(R.string.recommend_success).equals(ShadowToast.getTextOfLatestToast())));

        // Erin, on her phone, finds it among her messages and opens the page from there.
        mHome.findViewById(R.id.home_menu_logout).performClick();
        assertTrue(AppHost.runUntil(() -> !ApplicationBase.isLogin()));
        AppHost.saveAccount("13700000004", "secret4");
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        assertTrue(AppHost.runUntil(ApplicationBase::isLogin));
        home.findViewById(R.id.home_menu_message).performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, AppHost.nextStartedActivity()).setup().get();
        final PullToRefreshListView list = messages.findViewById(R.id.message_list);
        // The message list fills by its own refresh; its end means the reply has come.
        assertTrue(AppHost.runUntil(() -> !list.isRefreshing()));
        ListView received = list.getRefreshableView();
        assertEquals(1, rowTexts(received, R.id.message_item_content).size());
        // The message text names the sender with the id in brackets, and the page title.
        assertTrue(rowTexts(received, R.id.message_item_content).get(0).contains("Dave(10004)"));
        assertTrue(rowTexts(received, R.id.message_item_content).get(0).contains("Morning at the harbour"));
        received.performItemClick(received.getAdapter().getView(1, null, received), 1, 1);
        Intent opened = AppHost.nextStartedActivity();
        assertEquals(PageViewerActivity.class.getName(), opened.getComponent().getClassName());
        // Opening the message starts the page viewer with the local id of server page 602.
        assertEquals(DBBase.getInstance().getPageLocalId(602), opened.getIntExtra("PageLocalId", 0));
    }

    @Test
    public void anOwnPageContributedFromThePageViewerShowsFirstInThatStroll() throws Exception {
        HomeActivity home = Screens.startLoggedIn();
        home.findViewById(R.id.home_menu_my).performClick();
        MyActivity my = Screens.next(MyActivity.class);
        Screens.tab(my, CollectionActivity.class);
        // Switching the view moves the tab host from collections to pages; the wait checks the tab
        // tag.
        Screens.tap(my.getWindow().getDecorView(), Screens.string(R.string.switch_view));
        final TabHost tabs = my.findViewById(R.id.my_tabhost);
        assertTrue(AppHost.runUntil(() -> my.getString(R.string.page).equals(tabs.getCurrentTabTag())));
        PageViewerActivity viewer = Screens.tab(my, PageViewerActivity.class);
        final ViewPager pager = ((PullToRefreshViewPager) viewer.findViewById(R.id.page_viewer_viewpager)).getRefreshableView();
        // Four pages are expected from the server before the pager is moved.
        assertTrue(AppHost.runUntil(() -> pager.getAdapter().getCount() == 4));
        // Alice's pages, latest event first: her two private ones, then "Kite day".
        pager.setCurrentItem(2);
        assertTrue(AppHost.runUntil(() -> !pageContent(viewer, "Kite day").isEmpty()));

        viewer.findViewById(R.id.page_viewer_more).performClick();
        // Contribute is offered on one's own pages only.
        assertTrue(Screens.popup().findViewById(R.id.popup_page_viewer_contribute).isEnabled());
        Screens.popup().findViewById(R.id.popup_page_viewer_contribute).performClick();
        ((TextView) Screens.popup().findViewById(R.id.popup_add_friend_edit)).setText("For the spring walks");
        GridView strolls = ((PullToRefreshGridView) Screens.popup().findViewById(R.id.popup_add_friend_stroll_grid)).getRefreshableView();
        // Three strolls are offered; the first in the grid is picked.
        assertEquals(3, strolls.getAdapter().getCount());
        strolls.performItemClick(strolls.getAdapter().getView(0, null, strolls), 0, 0);
        Screens.popup().findViewById(R.id.popup_add_friend_ok).performClick();
        assertTrue(AppHost.runUntil(() -> viewer.getString(R.string.contribute_success).equals(ShadowToast.getTextOfLatestToast())));

        // The first stroll on the home screen, where the contributed page must now come first.
        home.findViewById(R.id.home_stroll_page_image1).performClick();
        final StrollPageListActivity list = Screens.next(StrollPageListActivity.class);
        assertTrue(AppHost.runUntil(() -> "Kite day".equals(text(list, R.id.stroll_page_list_item_title1))));
        assertEquals("Alice", text(list, R.id.stroll_page_list_item_nick1));
        // The page that was first before the contribution moves to the second slot.
        assertEquals("Morning at the harbour", text(list, R.id.stroll_page_list_item_title2));
    }

    /** Clicks a button of a page viewer's "more" popup. */
    private static void clickInMore(Activity viewer, int resId) {
        // Opens the more popup afresh for each button, then taps the button by its string in the
        // newest popup.
        viewer.findViewById(R.id.page_viewer_more).performClick();
        click(Screens.popup(), resId);
    }

    /** The WeChat and Weibo apps a page viewer shares with: they keep what they are handed. */
    private static final class ShareApps {
        SendMessageToWX.Req mWeixin = null;
        SendMessageToWeiboRequest mWeibo = null;

        ShareApps(ActivityBase viewer) throws Exception {
            // The fields are declared on ActivityBase, so this works for every viewer that extends
            // it; setAccessible lets the write through whatever access the fields have.
            Field weixin = ActivityBase.class.getDeclaredField("mWeixinAPI");
            weixin.setAccessible(true);
            weixin.set(viewer, new IWXAPI() {
                public boolean registerApp(String appId) {
                    return true;
                }

                // Returns false: the test never feeds intents back to it.
                public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                    return false;
                }

                // Keeps the request; any other kind than SendMessageToWX.Req would throw
                // ClassCastException on this cast.
                public boolean sendReq(BaseReq req) {
                    mWeixin = (SendMessageToWX.Req) req;
                    return true;
                }
            });
            Field weibo = ActivityBase.class.getDeclaredField("mSinaWeiboAPI");
            weibo.setAccessible(true);
            weibo.set(viewer, new IWeiboAPI() {
                public boolean registerApp() {
                    return true;
                }

                public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
                    return false;
                }

                // Keeps the request the same way; the cast expects SendMessageToWeiboRequest.
                public boolean sendRequest(Activity activity, BaseRequest request) {
                    mWeibo = (SendMessageToWeiboRequest) request;
                    return true;
                }
            });
        }
    }

    /** From the app's start, the first stroll on the home screen ("Spring walks"), loaded. */
    StrollPageListActivity openSpringWalks() throws Exception {
        // Sets mHome, so the test can tap the home screen again after the stroll is open.
        mHome = startHome();
        assertEquals("Spring walks", text(mHome, R.id.home_stroll_page_text1));
        mHome.findViewById(R.id.home_stroll_page_image1).performClick();
        final StrollPageListActivity list = Robolectric.buildActivity(StrollPageListActivity.class,
                AppHost.nextStartedActivity()).setup().get();
        // Waits for the first slot to show the newest page, which means the list reply has come.
        assertTrue(AppHost.runUntil(() -> "Morning at the harbour".equals(text(list, R.id.stroll_page_list_item_title1))));
        return list;
    }

    /** The stroll's first page ("Morning at the harbour") opened, once its content has come. */
    static StrollPageViewerActivity openFirstPage(StrollPageListActivity list) throws Exception {
        // Taps the first slot of the list and checks that it starts the stroll page viewer, not
        // another screen.
        list.findViewById(R.id.stroll_page_list_item_layout1).performClick();
        Intent viewer = AppHost.nextStartedActivity();
        assertEquals(StrollPageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        final StrollPageViewerActivity page = Robolectric.buildActivity(StrollPageViewerActivity.class, viewer).setup().get();
        // Waits until the built pager shows this title with its content text.
        assertTrue(AppHost.runUntil(() -> pageContent(page, "Morning at the harbour").contains("Fishing boats came back at dawn")));
        return page;
    }
}
