package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.ps.FindFriendsReq;
import com.lanbevex.lanbevex.ps.FindFriendsRsp;
import com.lanbevex.lanbevex.ps.FriendActionReq;
import com.lanbevex.lanbevex.ps.GetFriendListReq;
import com.lanbevex.lanbevex.ps.GetFriendListRsp;
import com.lanbevex.lanbevex.ps.GetLetterReq;
import com.lanbevex.lanbevex.ps.GetLetterRsp;
import com.lanbevex.lanbevex.ps.GetLetterUserListReq;
import com.lanbevex.lanbevex.ps.GetLetterUserListRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.LetterReq;
import com.lanbevex.lanbevex.ps.LoginReq;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PSUASBase;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivitiesManagerBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.sys.ServiceBase;
import com.lanbevex.lanbevex.ui.GridViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.PhoneBookInfo;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Friends, letters and messages between the stand-in's two accounts, Alice (10001) and Bob
 * (10002), from the app's start: the app runs one user at a time, so a test logs one out and the
 * other in from the home menu, or sends the login request through the service as the screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private StandInServer mServer = null;
    private HomeActivity mHome = null;
    private ArrayList<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000001", "123456");
        AppHost.startApp();
        mHome = open(AppHost.nextStartedActivity());
        assertTrue(AppHost.runUntil(ApplicationBase::isLogin));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aliceFindsAndAsksBobWhoAcceptsThenBothAreFriends() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ContactsStandIn.addContact("Bob", "+86 138-0000-0002");
        ContactsStandIn.addContact("Carol", "13900000003");

        FriendActivity friends = menu(R.id.home_menu_friend);
        click(friends.getWindow().getDecorView(), R.string.add);
        click(latestPopup(), R.string.add_friend_by_id);
        AddFriendByIdActivity byId = open(AppHost.nextStartedActivity());
        ListView found = ((PullToRefreshListView) byId.findViewById(R.id.add_friend_by_id_listview)).getRefreshableView();
        EditText search = byId.findViewById(R.id.add_friend_by_id_text);
        search.setText("10002");
        click(byId.getWindow().getDecorView(), R.string.search);
        assertTrue(AppHost.runUntil(() -> rows(found) == 1));
        assertEquals("Bob", ((UserInfo) found.getItemAtPosition(1)).getNickName());
        found.performItemClick(null, 1, 1);
        Intent profile = AppHost.nextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(10002, profile.getIntExtra("UserId", 0));
        search.setText("99999");
        click(byId.getWindow().getDecorView(), R.string.search);
        assertTrue(AppHost.runUntil(() -> rows(found) == 0));

        // The phone book: Bob's number, written with its country code and dashes, has an account
        // and is asked; Carol's gets the invite.
        click(friends.getWindow().getDecorView(), R.string.add);
        click(latestPopup(), R.string.add_friend_by_pb);
        AddFriendByPbActivity byPb = open(AppHost.nextStartedActivity());
        ListView book = byPb.findViewById(R.id.add_friend_by_pb_list);
        assertTrue(AppHost.runUntil(() -> book.getCount() == 2
                && ((PhoneBookInfo) book.getItemAtPosition(0)).getUser().getRelation() == -6));
        assertEquals("Carol", ((PhoneBookInfo) book.getItemAtPosition(1)).getName());
        click(row(book, 1), R.string.pb_state_invite);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()));
        assertTrue(AppHost.runUntil(() -> sms.getLastSentTextMessageParams() != null));
        assertEquals("13900000003", sms.getLastSentTextMessageParams().getDestinationAddress());
        click(row(book, 0), R.string.pb_state_add);
        ((EditText) latestPopup().findViewById(R.id.popup_add_friend_edit)).setText("Hi Bob");
        latestPopup().findViewById(R.id.popup_add_friend_ok).performClick();
        String sent = byPb.getString(R.string.friend_action_sended);
        assertTrue(AppHost.runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast())));

        switchTo("13800000002", "secret2");
        MessageActivity messages = menu(R.id.home_menu_message);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.message_list)).getRefreshableView();
        // Alice's request, above the seeded medal of Bob's page.
        assertTrue(AppHost.runUntil(() -> rows(list) == 2));
        ShadowToast.reset();
        row(list, 1).findViewById(R.id.message_item_agree).performClick();
        assertTrue(AppHost.runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Alice", friendNames(menu(R.id.home_menu_friend)));

        switchTo("13800000001", "123456");
        FriendActivity mine = menu(R.id.home_menu_friend);
        assertEquals("Bob", friendNames(mine));
        click(mine.getWindow().getDecorView(), R.string.medal);
        ListView medals = ((PullToRefreshListView) latestPopup().findViewById(R.id.popup_medal_list_listview)).getRefreshableView();
        assertTrue(AppHost.runUntil(() -> rows(medals) == 1));
        TextView medal = row(medals, 1).findViewById(R.id.popup_medal_item_content);
        assertTrue(medal.getText().toString(), medal.getText().toString().contains("Bob(10002)"));
        assertTrue(medal.getText().toString().contains("Morning at the harbour"));
    }

    @Test
    public void aLetterWithAnEmojiNotifiesBobInTheBackgroundAsHeSetItShowsUnreadAndIsAnsweredAndDeleted() throws Exception {
        // Alice writes to Bob from his profile (as a found user's row opens it), with an emoji.
        ProfileActivity.showActivity(mHome, 10002);
        ProfileActivity profile = open(AppHost.nextStartedActivity());
        assertTrue(AppHost.runUntil(() -> DBBase.getInstance().getUserInfo(10002) != null));
        profile.findViewById(R.id.profile_send_message).performClick();
        ChatActivity chat = open(AppHost.nextStartedActivity());
        send(chat, "Hi Bob", true);
        assertTrue(AppHost.runUntil(() -> rows(chatList(chat)) == 1));

        // Bob leaves the app after logging in: back out of every screen; the service runs on.
        switchTo("13800000002", "secret2");
        // Bob turns the notification's sound off in the message settings.
        click(menu(R.id.home_menu_message).getWindow().getDecorView(), R.string.setting);
        MessageSettingActivity settings = open(AppHost.nextStartedActivity());
        View sound = settings.findViewById(R.id.message_setting_system);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            sound.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
        // The start screen finished itself at the start.
        ActivitiesManagerBase.getInstance().clear();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(AppHost.runUntil(() -> notifications.getAllNotifications().size() == 1));
        assertEquals(1, ProfileBase.getInstance().getInt("NewLetter", 0));
        assertEquals(Notification.DEFAULT_VIBRATE, notifications.getAllNotifications().get(0).defaults);
        Intent tapped = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SloganActivity.class.getName(), tapped.getComponent().getClassName());

        // Its tap starts the app; the letter list shows Alice's letter as unread.
        Robolectric.buildActivity(SloganActivity.class, tapped).setup();
        mHome = open(AppHost.nextStartedActivity());
        LetterActivity letters = menu(R.id.home_menu_letter);
        ListView users = ((PullToRefreshListView) letters.findViewById(R.id.letter_list)).getRefreshableView();
        assertTrue(AppHost.runUntil(() -> rows(users) == 1));
        assertEquals(View.VISIBLE, row(users, 1).findViewById(R.id.letter_item_new).getVisibility());
        assertEquals(0, ProfileBase.getInstance().getInt("NewLetter", 0));
        int chats = chatBroadcasts();
        users.performItemClick(row(users, 1), 1, 1);
        ChatActivity answer = open(AppHost.nextStartedActivity());
        // The chat's first fetch has come back, so its answer can't replace the letter sent next.
        assertTrue(AppHost.runUntil(() -> rows(chatList(answer)) == 1 && chatBroadcasts() > chats));
        Spanned got = (Spanned) ((TextView) row(chatList(answer), 1).findViewById(R.id.chat_item_content)).getText();
        assertTrue(got.toString().contains("Hi Bob"));
        assertEquals(1, got.getSpans(0, got.length(), ImageSpan.class).length);

        // Bob answers, deletes his answer, then the whole conversation from the letter list.
        send(answer, "Hello Alice", false);
        assertTrue(AppHost.runUntil(() -> rows(chatList(answer)) == 2));
        answer.findViewById(R.id.chat_title_button_delete).performClick();
        AppHost.runUntil(() -> true);
        row(chatList(answer), 2).findViewById(R.id.chat_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> rows(chatList(answer)) == 1));
        letters.findViewById(R.id.letter_title_button_delete).performClick();
        AppHost.runUntil(() -> true);
        row(users, 1).findViewById(R.id.letter_item_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> rows(users) == 0));
        LetterActivity again = menu(R.id.home_menu_letter);
        PullToRefreshListView list = again.findViewById(R.id.letter_list);
        assertTrue(AppHost.runUntil(() -> !list.isRefreshing()));
        assertEquals(0, rows(list.getRefreshableView()));
    }

    @Test
    public void friendStatesFollowTheAsksAnswersAndRemovals() throws Exception {
        // An answer needs an open request: Bob can't accept what Alice never asked.
        logIn("13800000002", "secret2");
        assertEquals(-12, request(new FriendActionReq(10001, 2, null)).getErrorId());
        logIn("13800000001", "123456");
        assertEquals(0, request(new FriendActionReq(10002, 1, "hi")).getErrorId());
        assertEquals(1, relationTo("Bob"));
        logIn("13800000002", "secret2");
        assertEquals(0, request(new FriendActionReq(10001, 3, null)).getErrorId());
        assertEquals(-12, request(new FriendActionReq(10001, 2, null)).getErrorId());

        // Refused, Alice is a stranger to Bob again and may ask anew; accepted, both are friends.
        logIn("13800000001", "123456");
        assertEquals(-6, relationTo("Bob"));
        assertEquals(0, request(new FriendActionReq(10002, 1, null)).getErrorId());
        logIn("13800000002", "secret2");
        assertEquals(0, request(new FriendActionReq(10001, 2, null)).getErrorId());
        assertEquals(0, relationTo("Alice"));
        logIn("13800000001", "123456");
        assertEquals(0, relationTo("Bob"));
        assertEquals(-12, request(new FriendActionReq(10002, 1, null)).getErrorId());

        // Removed, both are strangers; the app keeps the new relation.
        assertEquals(0, request(new FriendActionReq(10002, 4, null)).getErrorId());
        assertEquals(-6, DBBase.getInstance().getUserInfo(10002).getRelation());
        assertEquals(-12, request(new FriendActionReq(10002, 4, null)).getErrorId());
        assertEquals(0, ((GetFriendListRsp) request(new GetFriendListReq(0, "1753-1-1 00:00:00", 50, 1))).getFriends().length);
        logIn("13800000002", "secret2");
        assertEquals(-6, relationTo("Alice"));
    }

    @Test
    public void unreadLettersAreHandedOverOnceCountedReadWhenTheChatOpensAndPaged() throws Exception {
        // As the chat screen sends them: tagged with the other user.
        UserInfo bob = new UserInfo();
        bob.setUserId(10002);
        for (String text : new String[] { "one", "two" }) {
            LetterReq letter = new LetterReq(10002, text);
            letter.setTag(bob);
            request(letter);
        }
        assertEquals(0, request(new FriendActionReq(10002, 1, "hi")).getErrorId());
        logIn("13800000002", "secret2");

        // The poll hands the two letters and the request over, once; they count as new.
        assertEquals(3, poll().length);
        assertEquals(0, poll().length);
        assertEquals(2, ProfileBase.getInstance().getInt("NewLetter", 0));
        assertEquals(1, ProfileBase.getInstance().getInt("NewSystemMessage", 0));

        // Alice's row holds her latest letter, unread until Bob opens the chat with her.
        Letter row = letterUsers()[0];
        assertEquals("two", row.getContent());
        assertEquals(0, row.getRead());
        GetLetterRsp latest = (GetLetterRsp) request(new GetLetterReq(10001, 0, 1, "1753-1-1 00:00:00", 1));
        assertEquals("two", latest.getMessList()[0].getContent());
        assertEquals(1, latest.getIsContinue());
        assertEquals(1, letterUsers()[0].getRead());

        // Loading older letters (a pull down in the chat) goes on before the oldest one shown.
        int shown = latest.getMessList()[0].getServerId();
        GetLetterRsp older = (GetLetterRsp) request(new GetLetterReq(10001, shown, 1, "1753-1-1 00:00:00", 2));
        assertEquals("one", older.getMessList()[0].getContent());
        assertEquals(1, older.getIsContinue());
    }

    /** The unread letters and messages the service's poll asks for. */
    private static Letter[] poll() throws InterruptedException {
        return ((GetLetterUserListRsp) request(new GetLetterUserListReq(0x0803, 0, "1753-1-1 00:00:00", 1))).getList();
    }

    private static Letter[] letterUsers() throws InterruptedException {
        return ((GetLetterUserListRsp) request(new GetLetterUserListReq(2, 0, "1753-1-1 00:00:00", 1))).getList();
    }

    /** The logged in user's relation to the user found by nick name. */
    private static int relationTo(String nick) throws InterruptedException {
        return ((FindFriendsRsp) request(new FindFriendsReq(nick))).getResult()[0].getRelation();
    }

    private static void logIn(String account, String password) throws InterruptedException {
        assertEquals(0, request(new LoginReq(account, password)).getErrorId());
    }

    /** Sends a request through the service as a screen does and gives the reply. */
    private static PSUASBase request(PSUACBase req) throws InterruptedException {
        final MessageBase[] reply = new MessageBase[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = (MessageBase) msg.obj;
            }
        };
        ServiceBase.sendMsgToServer(new MessageBase(req, new Messenger(handler)));
        assertTrue(AppHost.runUntil(() -> reply[0] != null));
        return (PSUASBase) reply[0].getRsp();
    }

    private static ListView chatList(ChatActivity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
    }

    /** Types a letter, with the emoji panel's first emoji when asked, and sends it. */
    private static void send(ChatActivity chat, String text, boolean emoji) {
        ((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
        if (emoji) {
            chat.findViewById(R.id.chat_emoji_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            GridViewBase grid = chat.findViewById(R.id.chat_emoji_gridview);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
        }
        click(chat.getWindow().getDecorView(), R.string.send);
    }

    /** The nick names in the friend list, once it has its reply. */
    private String friendNames(FriendActivity friends) throws InterruptedException {
        PullToRefreshListView list = friends.findViewById(R.id.friend_listview);
        assertTrue(AppHost.runUntil(() -> !list.isRefreshing() && rows(list.getRefreshableView()) > 0));
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 1; i <= rows(list.getRefreshableView()); i++) {
            names.add(((UserInfo) list.getRefreshableView().getItemAtPosition(i)).getNickName());
        }
        return String.join(",", names);
    }

    /** How many chat broadcasts the app has sent: each chat screen sends one when its list changes. */
    private static int chatBroadcasts() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += E.Broadcast.BROADCAST_CHAT.equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** The rows of a list's adapter, without the pull to refresh header. */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of the list's row at position (a pull to refresh header is position 0), once laid out. */
    private static View row(ListView list, int position) throws InterruptedException {
        AppHost.runUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Logs out from the home menu and logs the other account in through the login screen. */
    private void switchTo(String account, String password) throws InterruptedException {
        mHome.findViewById(R.id.home_menu_logout).performClick();
        assertTrue(AppHost.runUntil(() -> !ApplicationBase.isLogin()));
        LoginActivity login = menu(R.id.home_menu_login);
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        assertTrue(AppHost.runUntil(login::isFinishing));
    }

    private <T extends Activity> T menu(int item) throws InterruptedException {
        mHome.findViewById(item).performClick();
        return open(AppHost.nextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws InterruptedException {
        try {
            ActivityController<? extends Activity> screen = Robolectric
                    .buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            mScreens.add(screen);
            AppHost.runUntil(() -> true);
            return (T) screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Taps the shown view under root that shows the string (its row, when the row takes the tap). */
    private static void click(View root, int resId) {
        ArrayList<View> views = new ArrayList<View>();
        root.findViewsWithText(views, root.getContext().getString(resId), View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown()) {
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + root.getContext().getString(resId));
    }
}
