/*
 * Reads the device contacts in the background, keeps those with valid phone numbers and shows them
 * in a list that works in one of two modes chosen by the IsSend extra. In lookup mode each batch
 * of ten contacts goes to the server as a PbMatchReq, and replies mark contacts matched. Once the
 * loader has finished and every contact is matched, the waiting popup closes and the list is
 * sorted. Row clicks and state buttons then open a profile, an SMS invitation or a friend-request
 * popup depending on the user's relation value. In send mode no match requests go out; rows toggle
 * a checked flag, and the save button texts mSendMessage to each checked contact.
 */
package com.lanbevex.lanbevex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.PbAdapter;
import com.lanbevex.lanbevex.ps.FriendActionReq;
import com.lanbevex.lanbevex.ps.FriendActionRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PbMatchReq;
import com.lanbevex.lanbevex.ps.PbMatchRsp;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.ButtonBase;
import com.lanbevex.lanbevex.ui.PopupAddFriend;
import com.lanbevex.lanbevex.ui.TextViewBase;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.PbList;
import com.lanbevex.lanbevex.util.PhoneBookInfo;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

public class AddFriendByPbActivity extends ActivityBase {
    private static final String TAG = "AddFriendByPbActivity";

    private ListView mListView = null;
    private PbList mList = new PbList();
    private PbAdapter mAdapter = null;

    private LoadAsyncTask mLoadTask = null;

    private PopupAddFriend mPopupAddFriend = null;

    /**
     * Set on the loader thread when the contact scan ends; match replies check it so the popup is
     * not closed while more batches may still be coming.
     */
    private boolean mGetPBFinish = false;

    private TextViewBase mTitle = null;
    private ButtonBase mSave = null;
    /**
     * True for send mode: rows are checkable, the save button is shown and no match requests are
     * sent.
     */
    private boolean mIsSend = false;
    /**
     * SMS text sent to each checked contact in send mode.
     */
    private String mSendMessage = null;

    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MESSAGE_ID_NET_SEND_RSP: // server response
                MessageBase rsp = (MessageBase) msg.obj;
                PSUACBase req = (PSUACBase) rsp.getReq();
                switch (req.getAId()) {
                case PS_AID_PB_MATCH_REQ: { // phone book match
                    // The request is kept because its mobiles are the fallback for contacts the
                    // server result leaves unmatched.
                    PbMatchReq pbreq = (PbMatchReq) rsp.getReq();
                    if (E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
                        PbMatchRsp pbrsp = (PbMatchRsp) rsp.getRsp();
                        // Only contacts not yet matched take this reply, so results from earlier
                        // batches are kept.
                        if (pbrsp.getErrorId() == 0) {
                            for (PhoneBookInfo info : mList) {
                                if (!info.isMatched()) {
                                    info.match(pbrsp.getResult());
                                }
                            }
                        }
                    }

                    /**
                     * 无论服务器返回成功与否，都设置未匹配的通讯录匹配结果
                     */
                    for (PhoneBookInfo info : mList) {
                        if (!info.isMatched()) {
                            info.match(pbreq.getMobiles());
                        }
                    }

                    DebugBase.Log(TAG, "handleMessage PS_AID_PB_MATCH_REQ mGetPBFinish[" + mGetPBFinish + "]");
                    // Before the loader has finished, more batches may still be pending, so the
                    // all-matched check is left to onPostExecute.
                    if (mGetPBFinish) {
                        closeWhenAllMatched();
                    }
                }
                    break;
                case PS_AID_FRIEND_ACTION_REQ: { // friend action
                    // The popup closes whenever the server answered, even with an error id; on a
                    // network failure it stays open so the request can be retried.
                    if (E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
                        FriendActionRsp ffrsp = (FriendActionRsp) rsp.getRsp();
                        if (ffrsp.getErrorId() == 0) {
                            ToastBase.show(R.string.friend_action_sended);
                        } else {
                            showErrorInfo(ffrsp.getErrorId());
                        }
                        mPopupAddFriend.dismiss();
                    } else {
                        ToastBase.show(R.string.net_error);
                    }
                }

                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mHandler);

        if (setContentViewCatchException(R.layout.add_friend_by_pb)) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // Start this activity through showActivity, which puts all three extras; the bundle is
            // used with no null check. A titleId of 0 keeps the layout's title.
            int titleId = bundle.getInt("TitleId");
            mIsSend = bundle.getBoolean("IsSend");
            mSendMessage = bundle.getString("Content");

            mTitle = (TextViewBase) findViewById(R.id.add_friend_by_pb_title);
            mSave = (ButtonBase) findViewById(R.id.add_friend_by_pb_title_button_save);

            mListView = (ListView) findViewById(R.id.add_friend_by_pb_list);

            if (titleId != 0) {
                mTitle.setText(titleId);
            }

            if (mIsSend) {
                mSave.setVisibility(View.VISIBLE);
            } else {
                mSave.setVisibility(View.GONE);
            }

            // The mode decides the adapter flags: the first two are on only in lookup mode and the
            // third only in send mode.
            mAdapter = new PbAdapter(this, mList, !mIsSend, !mIsSend, mIsSend);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DebugBase.Log(TAG, "onItemClick position[" + position + "]");
                    // There is no offset here: position indexes mList directly, and rows with no
                    // user do nothing.
                    PhoneBookInfo pb = mList.get(position);
                    UserInfo user = pb.getUser();
                    if (user != null) {
                        // Send mode toggles the selection; lookup mode opens a profile only for
                        // relation values -6, -3, 0 and 1 and a positive user id.
                        if (mIsSend) {
                            user.setChecked(!user.getChecked());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            int relation = user.getRelation();
                            switch (relation) {
                            case -6:
                            case -3:
                            case 0:
                            case 1: {
                                int userId = user.getUserId();
                                DebugBase.Log(TAG, "onItemClick userId[" + userId + "]");

                                if (userId > 0) {
                                    ProfileActivity.showActivity(AddFriendByPbActivity.this, userId);
                                }
                            }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }

            });

            mPopupAddFriend = new PopupAddFriend(this);

            // The load starts before the waiting popup is set up; post delays showing the popup
            // until after onCreate returns, so the list view can serve as its anchor.
            mLoadTask = new LoadAsyncTask();
            mLoadTask.execute();

            initWaitingPopupWindow();
            mListView.post(new Runnable() {

                @Override
                public void run() {
                    showWaitingPopupWindow(mListView);
                }
            });
        }
    }

    /** Closes the waiting popup and sorts the list once every contact is matched. */
    private void closeWhenAllMatched() {
        // The scan does not stop early, so every unmatched name is logged.
        boolean isAllMatched = true;
        for (PhoneBookInfo info : mList) {
            if (!info.isMatched()) {
                DebugBase.Log(TAG, "closeWhenAllMatched unmatch name[" + info.getName() + "]");
                isAllMatched = false;
            }
        }

        if (isAllMatched) {
            dismissWaitingPopupWindow();
            // Sorting waits until every contact is matched, then the view is refreshed.
            mList.sort(9, true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A titleId of 0 keeps the default title; sendMessage is used only when isSend is true.
     */
    public static void showActivity(Context from, int titleId, boolean isSend, String sendMessage) {
        Intent it = new Intent(from, AddFriendByPbActivity.class);
        it.putExtra("TitleId", titleId);
        it.putExtra("IsSend", isSend);
        it.putExtra("Content", sendMessage);

        from.startActivity(it);
    }

    private class LoadAsyncTask extends AsyncTask<Void, ArrayList<PhoneBookInfo>, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int count = 0;
            // Contacts come back ordered by display name using the device's locale.
            String sortOrder = "display_name COLLATE LOCALIZED ASC";
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    sortOrder);
            if (cursor != null) {
                ArrayList<PhoneBookInfo> list = new ArrayList<PhoneBookInfo>();
                while (cursor.moveToNext()) {
                    PhoneBookInfo pb = new PhoneBookInfo();
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    pb.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                    // One phone query runs per contact, selected by CONTACT_ID.
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId },
                            null);
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            String num = phones.getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // keep only the last 11 digits
                            num = num.replaceAll("[^0-9]", "");
                            // Example: "+1 (555) 123-4567 89" is stripped to "1555123456789" (13
                            // digits) and cut to "55123456789".
                            if (num.length() > 11) {
                                num = num.substring(num.length() - 11, num.length());
                            }
                            // Numbers that fail Util.isPhone are dropped, and contacts left with
                            // no number are skipped below.
                            if (Util.isPhone(num)) {
                                pb.addPhone(num);
                            }
                        }
                        phones.close();
                    }

                    // Every tenth kept contact sends the batch to the UI thread; a new list is
                    // started so the published one is not changed while the UI thread reads it.
                    if (pb.getPhoneCount() > 0) {
                        list.add(pb);
                        count++;
                        if (count % 10 == 0) {
                            publishProgress(list);
                            list = new ArrayList<PhoneBookInfo>();
                        }
                    }
                }

                // Sends the last partial batch; for example, 23 contacts give batches of 10, 10
                // and 3.
                if (list.size() > 0) {
                    publishProgress(list);
                }

                cursor.close();
            }

            // Set even when the contacts query returned null, so the flow can still finish.
            mGetPBFinish = true;

            return count;
        }

        @Override
        protected void onProgressUpdate(ArrayList<PhoneBookInfo>... values) {
            // Runs on the UI thread once per batch: it appends and refreshes, then collects every
            // phone number in the batch as a long. Numbers that do not parse are logged and
            // skipped.
            mList.addAll(values[0]);
            mAdapter.notifyDataSetChanged();

            ArrayList<Long> mobiles = new ArrayList<Long>();
            for (PhoneBookInfo info : values[0]) {
                for (UserInfo user : info.getUsers()) {
                    try {
                        mobiles.add(Long.parseLong(user.getPhoneNumber()));
                    } catch (Throwable e) {
                        DebugBase.Log_e(TAG, "onProgressUpdate e[" + e.toString() + "]");
                    }
                }
            }
            // In send mode the batch is only shown, not matched.
            if (!mIsSend) {
                PbMatchReq pbreq = new PbMatchReq(mobiles);
                sendMsgToServer(new MessageBase(pbreq, getActivityMessenger()));
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // With no contacts, or in send mode, no match replies are awaited, so the popup closes
            // directly.
            if (mList.size() == 0 || mIsSend) {
                mAdapter.notifyDataSetChanged();
                dismissWaitingPopupWindow();
            } else {
                // Every match reply may have come before the loader finished.
                closeWhenAllMatched();
            }
        }
    }

    public void stateOnClick(View view) {
        // The clicked view's tag holds its PhoneBookInfo. Relation -1 offers an SMS invitation
        // after confirmation, -6 and 1 open the add-friend popup for a positive user id, and other
        // values do nothing.
        PhoneBookInfo pb = (PhoneBookInfo) view.getTag();
        if (pb != null) {
            final UserInfo user = pb.getUser();
            if (user != null) {
                int relation = user.getRelation();
                switch (relation) {
                case -1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.invite_title);
                    builder.setMessage(R.string.invite_confirm);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // 调用系统发送短信
                            String phone = "" + user.getPhoneNumber();
                            // The invitation text comes from resources, and the success toast is
                            // shown as soon as Util.sendSms returns.
                            String content = getResources().getString(R.string.invite_sms);
                            Util.sendSms(AddFriendByPbActivity.this, AddFriendByPbActivity.class, phone, content, true);
                            ToastBase.show(R.string.send_success);
                        }
                    });
                    // Both the cancel button and the back key only close the dialog.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // 取消
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {//按返回键，取消

                        }
                    });
                    builder.show();
                    break;
                case -6:
                case 1: {
                    int userId = user.getUserId();
                    DebugBase.Log(TAG, "onItemClick userId[" + userId + "]");

                    if (userId > 0) {
                        mPopupAddFriend.setUserId(userId);
                        mPopupAddFriend.show(view);
                    }
                }
                    break;
                default:
                    break;
                }
            }
        }
    }

    public void popupAddFriendOkOnClick(View view) {
        // Sends a friend action with code 1, the popup's user id and the typed text; the reply is
        // handled under PS_AID_FRIEND_ACTION_REQ in mHandler.
        sendMsgToServer(new MessageBase(new FriendActionReq(mPopupAddFriend.getUserId(), 1, mPopupAddFriend.getEditString()),
                mActivityMessenger));
    }

    public void pupupCloseOnClick(View view) {
        mPopupAddFriend.dismiss();
    }

    public void TitleButtonSaveOnClick(View view) {
        // Sends one SMS per checked contact to its user's number and then closes; with nothing
        // checked it shows a toast and stays open.
        boolean isAnySelected = false;
        for (PhoneBookInfo info : mList) {
            UserInfo user = info.getUser();
            if (user.getChecked()) {
                isAnySelected = true;
                Util.sendSms(AddFriendByPbActivity.this, AddFriendByPbActivity.class, user.getPhoneNumber(), mSendMessage, true);
            }
        }

        if (isAnySelected) {
            finish();
        } else {
            ToastBase.show(R.string.pb_select_nothing);
        }
    }
}
