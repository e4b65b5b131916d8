/*
 * Lets the user search for users by typed text and open a profile from the results. searchOnClick
 * sends a FindFriendsReq through sendMsgToServer with this activity's messenger. The reply comes
 * back to mHandler as MESSAGE_ID_NET_SEND_RSP, and a successful one replaces the contents of mList
 * and refreshes the adapter. The list view shows mList through FriendAdapter, and item clicks map
 * back to mList entries to open ProfileActivity.
 */
package com.lanbevex.lanbevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.adapter.FriendAdapter;
import com.lanbevex.lanbevex.ps.FindFriendsReq;
import com.lanbevex.lanbevex.ps.FindFriendsRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.ui.EditTextBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshListView;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.UserList;
import com.lanbevex.lanbevex.util.Util;

public class AddFriendByIdActivity extends ActivityBase {
    private static final String TAG = "AddFriendByIdActivity";

    private EditTextBase mText = null;
    private PullToRefreshListView mListView = null;
    /**
     * Backing data for mAdapter; each successful search replaces all of it.
     */
    private UserList mList = null;
    private FriendAdapter mAdapter = null;

    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MESSAGE_ID_NET_SEND_RSP: // server response
                MessageBase rsp = (MessageBase) msg.obj;
                PSUACBase req = (PSUACBase) rsp.getReq();
                // Every server reply arrives under the same message id, so the request's action id
                // decides how it is handled.
                switch (req.getAId()) {
                case PS_AID_FIND_FRIENDS_REQ: // find friends
                    // There are two failure levels: a transport result other than ERROR_NONE shows
                    // a generic toast, and a nonzero errorId inside the reply goes to
                    // showErrorInfo.
                    if (E.NET_RESULT.ERROR_NONE == rsp.getResult()) {
                        FindFriendsRsp ffrsp = (FindFriendsRsp) rsp.getRsp();
                        if (ffrsp.getErrorId() == 0) {
                            // Clearing first keeps results from an earlier search out of the new
                            // list; a null result array leaves the list empty but still refreshes
                            // the view.
                            mList.clear();
                            UserInfo[] result = ffrsp.getResult();
                            if (result != null) {
                                for (UserInfo info : result) {
                                    mList.add(info);
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            showErrorInfo(ffrsp.getErrorId());
                        }
                    } else {
                        ToastBase.show(R.string.find_string_fail);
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

        if (setContentViewCatchException(R.layout.add_friend_by_id)) {
            mText = (EditTextBase) findViewById(R.id.add_friend_by_id_text);

            mListView = (PullToRefreshListView) findViewById(R.id.add_friend_by_id_listview);
            mList = new UserList();
            mAdapter = new FriendAdapter(this, mList);
            mListView.getRefreshableView().setAdapter(mAdapter);
            mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions are one ahead of mList indexes: position 1 maps to index 0.
                    // Position 0 and positions past getCount are ignored.
                    if (position > 0 && position <= mAdapter.getCount()) {
                        UserInfo info = mList.get(position - 1);
                        ProfileActivity.showActivity(AddFriendByIdActivity.this, info.getUserId());
                    }
                }

            });
        }
    }

    public static void showActivity(Context from) {
        Intent it = new Intent(from, AddFriendByIdActivity.class);

        from.startActivity(it);
    }

    public void searchOnClick(View view) {
        String text = mText.getText().toString();
        DebugBase.Log(TAG, "searchOnClick text[" + text + "]");
        // Empty input shows a toast instead of sending; the results arrive later in mHandler.
        if (!Util.isEmptyString(text)) {
            sendMsgToServer(new MessageBase(new FindFriendsReq(text), mActivityMessenger));
        } else {
            ToastBase.show(R.string.find_string_empty);
        }
    }
}
