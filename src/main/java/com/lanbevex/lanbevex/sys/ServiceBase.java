package com.lanbevex.lanbevex.sys;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.activity.LetterActivity;
import com.lanbevex.lanbevex.activity.MessageActivity;
import com.lanbevex.lanbevex.activity.SloganActivity;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.net.NetBase;
import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.ps.AddressInfo;
import com.lanbevex.lanbevex.ps.BaseInfo;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.Comment;
import com.lanbevex.lanbevex.ps.CommentReq;
import com.lanbevex.lanbevex.ps.CommentRsp;
import com.lanbevex.lanbevex.ps.DeleteCommentReq;
import com.lanbevex.lanbevex.ps.DeleteCommentRsp;
import com.lanbevex.lanbevex.ps.DeleteLetterReq;
import com.lanbevex.lanbevex.ps.DeleteLetterRsp;
import com.lanbevex.lanbevex.ps.FavoriteReq;
import com.lanbevex.lanbevex.ps.FavoriteRsp;
import com.lanbevex.lanbevex.ps.FriendActionReq;
import com.lanbevex.lanbevex.ps.FriendActionRsp;
import com.lanbevex.lanbevex.ps.GetCollectionListReq;
import com.lanbevex.lanbevex.ps.GetCollectionListRsp;
import com.lanbevex.lanbevex.ps.GetCommentListReq;
import com.lanbevex.lanbevex.ps.GetCommentListRsp;
import com.lanbevex.lanbevex.ps.GetFavoriteListReq;
import com.lanbevex.lanbevex.ps.GetFavoriteListRsp;
import com.lanbevex.lanbevex.ps.GetFriendListReq;
import com.lanbevex.lanbevex.ps.GetFriendListRsp;
import com.lanbevex.lanbevex.ps.GetLetterReq;
import com.lanbevex.lanbevex.ps.GetLetterRsp;
import com.lanbevex.lanbevex.ps.GetLetterUserListReq;
import com.lanbevex.lanbevex.ps.GetLetterUserListRsp;
import com.lanbevex.lanbevex.ps.GetMessageListReq;
import com.lanbevex.lanbevex.ps.GetMessageListRsp;
import com.lanbevex.lanbevex.ps.GetNavInfoReq;
import com.lanbevex.lanbevex.ps.GetNavInfoRsp;
import com.lanbevex.lanbevex.ps.GetPageContentReq;
import com.lanbevex.lanbevex.ps.GetPageContentRsp;
import com.lanbevex.lanbevex.ps.GetPageListReq;
import com.lanbevex.lanbevex.ps.GetPageListRsp;
import com.lanbevex.lanbevex.ps.GetStrollListRsp;
import com.lanbevex.lanbevex.ps.GetStrollPageRsp;
import com.lanbevex.lanbevex.ps.GetStrollSubListReq;
import com.lanbevex.lanbevex.ps.GetStrollSubListRsp;
import com.lanbevex.lanbevex.ps.GetUserInfoRsp;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.LetterReq;
import com.lanbevex.lanbevex.ps.LetterRsp;
import com.lanbevex.lanbevex.ps.LoginReq;
import com.lanbevex.lanbevex.ps.LoginRsp;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PSUASBase;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.SearchReq;
import com.lanbevex.lanbevex.ps.SearchRsp;
import com.lanbevex.lanbevex.ps.SetUserInfoReq;
import com.lanbevex.lanbevex.ps.SetUserInfoRsp;
import com.lanbevex.lanbevex.ps.SignUpCheckAuthReq;
import com.lanbevex.lanbevex.ps.SignUpCheckAuthRsp;
import com.lanbevex.lanbevex.ps.SignUpReq;
import com.lanbevex.lanbevex.ps.StrollCollectionInfo;
import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ToastBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

public class ServiceBase extends Service implements E.MessageIDBase, E.ApplicationState, E.ContentProvider, E.DataBase,
        E.ClientType, E.PS, E.Profile {
    private final static String TAG = "ServiceBase";
    private static Context mContext = null;
    private static ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    private static ServiceHandler mHandler = new ServiceHandler();
    private static final Messenger mMessenger = new Messenger(mHandler);
    private static NetBase mNet = new NetBase(mHandler);
    private static UpdateTask mUpdateTask = null;
    private static NotificationManager mNotificationManager = null;
    private static final long UNREAD_LETTER_PERIOD = 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        DebugBase.Log(TAG, "onBind intent[" + intent + "]");
        return mMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        DebugBase.Log(TAG, "onRebind intent[" + intent + "]");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugBase.Log(TAG, "onUnbind intent[" + intent + "]");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugBase.Log(TAG, "onCreate");
        mContext = this;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mUpdateTask = new UpdateTask(mContext);
        mHandler.sendEmptyMessageDelayed(17, UNREAD_LETTER_PERIOD);
    }

    @Override
    public void onDestroy() {
        DebugBase.Log(TAG, "onDestroy");
        clearNotification();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugBase.Log(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    public static void sendMsgToServer(MessageBase Msg) {
        sendMsgToService(MESSAGE_ID_NET_SEND_REQ, Msg);
    }

    public static void sendMsgToService(int msgId, Object obj) {
        sendMsgByMessenger(mMessenger, msgId, obj);
    }

    public static void sendMsgToActivity(int msgId, Object obj) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, msgId, obj));
            } catch (RemoteException e) {
                mClients.remove(i);
            }
        }
    }

    public static void sendMsgByMessenger(Messenger messenger, int msgId, Object obj) {
        try {
            Message msg = Message.obtain(null, msgId, obj);
            messenger.send(msg);
        } catch (RemoteException e) {
            DebugBase.Log(TAG, "sendMsgByMessenger err[" + e.getMessage() + "]");
        }
    }

    private static void setServerAddress(ServerAddress address) {
        mNet.setServerAddress(address);
        if (0 == ApplicationBase.getApplicationState()) {
            ApplicationBase.setApplicationState(1);
        }
    }

    public static URLAddressBase getServerAddress(PSUACBase uac) {
        return mNet.getServerAddress(uac);
    }

    public static URLAddressBase getServerAddress(int serverType) {
        return mNet.getServerAddress(serverType);
    }

    private static void showNotification(int letterType) {
        Notification notification = new Notification(R.drawable.notification_icon,
                mContext.getString(R.string.notice_ticker), System.currentTimeMillis());
        ProfileBase profile = ProfileBase.getInstance();
        boolean notificationAlert = profile.getBoolean("NotificationAlert", true);
        boolean notificationVibrate = profile.getBoolean("NotificationVibrate", true);
        if(notificationAlert) {
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.audioStreamType = -1;
        }
        if(notificationVibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = null;
        Intent intent = null;
        if ( !ApplicationBase.isAppOnForeground()) {
            intent = new Intent(mContext, SloganActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            if(5 == letterType) {
                intent = LetterActivity.getActivityIntent(mContext);
                contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = MessageActivity.getActivityIntent(mContext);
                contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }
        }
        notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(mContext.getString(R.string.notice))
                .setContentText(mContext.getString(R.string.notice_ticker)).setContentIntent(contentIntent).build();
        mNotificationManager.notify(R.string.notice, notification);
    }

    public static void sendUnreadLetterReq() {
        int serverId = 0;
        String version = "1753-1-1 00:00:00";
        Letter letter = DBBase.getInstance().getLatestLetter(2048);
        if (null != letter) {
            serverId = letter.getServerId();
            version = letter.getVersion();
        }
        sendMsgToServer(new MessageBase(new GetLetterUserListReq(2051, serverId, version,
                1), mMessenger));
    }
    
    public static void clearNotification() {
        if(null != mNotificationManager) {
            mNotificationManager.cancel(R.string.notice);
        }
    }
    
    public static void sendPageUpdateFail() {
        sendMsgToService(MESSAGE_ID_PAGE_UPDATE_FAIL, null);
    }
    
    private static class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MESSAGE_ID_NET_SEND_REQ:
                MessageBase netSend = (MessageBase) msg.obj;
                PSUACBase uac = (PSUACBase) netSend.getReq();
                if (0 == ApplicationBase.getApplicationState()
                        && (uac.getServerType() != 0)) {
                    if (mMessenger != netSend.getCaller()) {
                        netSend.setResult(E.NET_RESULT.ERROR_ADDRESS);
                        netSend.sendMsgToCaller(7);
                    }
                    if (51 == uac.getAId()) {
                        ApplicationBase.logoutSuccess();
                    }
                    sendMsgToServer(new MessageBase(new GetNavInfoReq(0), mMessenger));
                } else {
                    mNet.send(netSend);
                }
                break;
            case MESSAGE_ID_NET_SEND_RSP:
                MessageBase netResult = (MessageBase) msg.obj;
                if (E.NET_RESULT.ERROR_ADDRESS == netResult.getResult()) {
                    sendMsgToServer(new MessageBase(new GetNavInfoReq(0), mMessenger));
                }
                if ((E.NET_RESULT.ERROR_NONE == netResult.getResult())
                        && (-9 == ((PSUASBase) netResult.getRsp()).getErrorId())) {
                    String account = ProfileBase.getInstance().getString("Account", "");
                    String password = ProfileBase.getInstance().getString("Password", "");
                    if (!Util.isEmptyString(account) && !Util.isEmptyString(password)) {
                        sendMsgToServer(new MessageBase(new LoginReq(account, password), mMessenger));
                    }
                }
                switch (((PSUACBase) netResult.getReq()).getAId()) {
                case PS_AID_GET_NAVINFO_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetNavInfoRsp getNavInfoRsp = (GetNavInfoRsp) netResult.getRsp();
                        if (0 == getNavInfoRsp.getErrorId()) {
                            AddressInfo[] gatewayList = getNavInfoRsp.getGatewayList();
                            AddressInfo[] imageLogoServerList = getNavInfoRsp.getImageLogoServerList();
                            AddressInfo[] imageContentServerList = getNavInfoRsp.getImageContentServerList();
                            AddressInfo[] imageCoverServerList = getNavInfoRsp.getImageCoverServerList();
                            AddressInfo[] videoServerList = getNavInfoRsp.getVideoServerList();
                            AddressInfo[] audioServerList = getNavInfoRsp.getAudioServerList();
                            AddressInfo[] fileServerList = getNavInfoRsp.getFileServerList();

                            insertServer(gatewayList, 1);
                            insertServer(imageLogoServerList, 2);
                            insertServer(imageContentServerList, 3);
                            insertServer(imageCoverServerList, 4);
                            insertServer(videoServerList, 5);
                            insertServer(audioServerList, 6);
                            insertServer(fileServerList, 7);
                            ProfileBase.getInstance().setInt("GatewayVersion", getNavInfoRsp.getNavVersion());
                        }
                    }
                    ServerAddress address = new ServerAddress();
                    address.mGatewayAddress = DBBase.getInstance().getServerAddress(1);
                    address.mImageLogoAddress = DBBase.getInstance().getServerAddress(
                            2);
                    address.mImageContentAddress = DBBase.getInstance().getServerAddress(
                            3);
                    address.mImageCoverAddress = DBBase.getInstance().getServerAddress(
                            4);
                    address.mVideoAddress = DBBase.getInstance().getServerAddress(5);
                    address.mAudioAddress = DBBase.getInstance().getServerAddress(6);
                    address.mFileAddress = DBBase.getInstance().getServerAddress(7);
                    setServerAddress(address);
                    break;
                case PS_AID_LOGIN_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        LoginReq loginReq = (LoginReq) netResult.getReq();
                        LoginRsp loginRsp = (LoginRsp) netResult.getRsp();
                        if (0 == loginRsp.getErrorId()) {
                            ApplicationBase.loginSuccess(loginReq.getMobileNo(), loginReq.getPassword(),
                                    loginRsp.getToken(), loginRsp.getUserId());
                            DBBase db = DBBase.getInstance();
                            int userId = loginRsp.getUserId();
                            db.insertUser(userId);
                            db.updateCollectionUserId(userId);
                            db.updatePageUserId(userId);
                        }
                    }
                    break;
                case PS_AID_LOGOUT_REQ:
                    ApplicationBase.logoutSuccess();
                    break;
                case PS_AID_SIGN_UP_CHECK_AUTH_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        SignUpCheckAuthReq signUpCheckAuthReq = (SignUpCheckAuthReq) netResult.getReq();
                        SignUpCheckAuthRsp signUpCheckAuthRsp = (SignUpCheckAuthRsp) netResult.getRsp();
                        if (0 == signUpCheckAuthRsp.getErrorId()) {
                            SignUpReq signUpReq = (SignUpReq) signUpCheckAuthReq.getTag();
                            ApplicationBase.loginSuccess(signUpReq.getMobileNo(), signUpReq.getPassword(),
                                    signUpCheckAuthRsp.getToken(), signUpCheckAuthRsp.getUserId());
                            DBBase.getInstance().insertUser(signUpCheckAuthRsp.getUserId());
                        }
                    }
                    break;
                case PS_AID_SET_USER_INFO_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        SetUserInfoReq userInfoReq = (SetUserInfoReq) netResult.getReq();
                        SetUserInfoRsp userInfoRsp = (SetUserInfoRsp) netResult.getRsp();
                        if (0 == userInfoRsp.getErrorId()) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUserId(userInfoReq.getUserId());
                            userInfo.setPortraitUrl(userInfoReq.getPortraitUrl());
                            userInfo.setNickName(userInfoReq.getNickName());
                            userInfo.setRemarks(userInfoReq.getRemarks());
                            userInfo.setGender(userInfoReq.getGender());
                            userInfo.setBirthday(userInfoReq.getBirthday());
                            userInfo.setLocatedProID(userInfoReq.getLocatedProID());
                            userInfo.setLocatedCityID(userInfoReq.getLocatedCityID());
                            userInfo.setHomeProID(userInfoReq.getHomeProID());
                            userInfo.setHomeCityID(userInfoReq.getHomeCityID());
                            userInfo.setIntroduce(userInfoReq.getIntroduce());
                            userInfo.setOwner(64);
                            userInfo.setChangeState(0);
                            userInfo.setUpdateState(0);
                            DBBase.getInstance().insertUser(userInfo);
                            if (!ApplicationBase.isOwner(userInfo.getUserId())) {
                                userInfo.setRelation((byte) 0);
                            }
                            ApplicationBase.sendEditUserBroadcast(userInfo);
                        }
                    } else {
                        ToastBase.show(R.string.net_error);
                    }
                    break;
                case PS_AID_GET_USER_INFO_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetUserInfoRsp userInfoRsp = (GetUserInfoRsp) netResult.getRsp();
                        if (0 == userInfoRsp.getErrorId()) {
                            DBBase.getInstance().insertUser(userInfoRsp.getUserInfo());
                        }
                    }
                    break;
                case PS_AID_GET_COLLECTION_LIST_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetCollectionListReq collectionReq = (GetCollectionListReq) netResult.getReq();
                        GetCollectionListRsp collectionRsp = (GetCollectionListRsp) netResult.getRsp();
                        if (0 == collectionRsp.getErrorId()) {
                            CollectionInfo[] collections = collectionRsp.getNList();
                            if (1 == collectionReq.getDirection() || (0 == collectionRsp.getIsContinue())) {
                                DBBase.getInstance().clearCollection(2, collectionReq.getUserId());
                            }
                            if (null != collections) {
                                for (int i = collections.length - 1; i >= 0; i--) {
                                    CollectionInfo info = collections[i];
                                    info.setOwner(info.getOwner() | 2);
                                    info.setUserId(collectionReq.getUserId());
                                    info.setChangeState(0);
                                    if (1 == info.getOperation()) {
                                        DBBase.getInstance().deleteCollectionByServerId(info.getServerId());
                                    } else {
                                        DBBase.getInstance().insertCollection(info);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_GET_PAGE_LIST_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetPageListReq pageReq = (GetPageListReq) netResult.getReq();
                        GetPageListRsp pageRsp = (GetPageListRsp) netResult.getRsp();
                        pageRsp.setTag(pageReq);
                        if (0 == pageRsp.getErrorId()) {
                            GetPageListReq.GetPageListTag tag = (GetPageListReq.GetPageListTag) pageReq.getTag();
                            if (1 == pageReq.getDirection() || (0 == pageRsp.getIsContinue())) {
                                DBBase.getInstance().clearPage(tag.mCollectionLocalId, tag.mPageOwner);
                            }
                            PageInfo[] pageList = pageRsp.getPageList();
                            if (null != pageList) {
                                for (int i = pageList.length - 1; i >= 0; i--) {
                                    PageInfo info = pageList[i];
                                    info.setOwner(info.getOwner() | tag.mPageOwner);
                                    info.setUserId(pageReq.getUserId());
                                    DBBase.getInstance().insertPage(info, tag.mCollectionLocalId,
                                            tag.mForCollectionLocalId, false, tag.mPageOwner, false);
                                }
                            }
                            UpdateInfo[] pageUpdates = pageRsp.getUpdateList();
                            if (null != pageUpdates) {
                                for (int i = 0; i < pageUpdates.length; i++) {
                                }
                            }
                            ProfileBase.getInstance().setString("ResponseTime", pageRsp.getResponseTime());
                        }
                    }
                    break;
                case PS_AID_GET_PAGE_CONTENT_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetPageContentReq pageContentReq = (GetPageContentReq) netResult.getReq();
                        GetPageContentRsp pageContentRsp = (GetPageContentRsp) netResult.getRsp();
                        if (0 == pageContentRsp.getErrorId()) {
                            PageInfo[] pages = pageContentRsp.getPageContent();
                            GetPageContentReq.GetPageContentTag contentTag = (GetPageContentReq.GetPageContentTag) pageContentReq.getTag();
                            if(null != pages) {
                                for(PageInfo info : pages) {
                                    DBBase.getInstance().insertPage(info, contentTag.mCollectionLocalId, contentTag
                                            .mForCollectionLocalId, false, 0, false);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_FRIEND_ACTION_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        FriendActionReq actionReq = (FriendActionReq) netResult.getReq();
                        FriendActionRsp actionRsp = (FriendActionRsp) netResult.getRsp();
                        if (0 == actionRsp.getErrorId()) {
                            UserInfo user = new UserInfo();
                            user.setUserId(actionReq.getUserId());
                            if (1 == actionReq.getActionType()) {
                                user.setRelation((byte) 1);
                            } else if (4 == actionReq.getActionType()) {
                                user.setRelation((byte) -6);
                            }
                            DBBase.getInstance().insertUser(user);
                            ApplicationBase.sendEditUserBroadcast(user);
                        }
                    }
                    break;
                case PS_AID_GET_FRIEND_LIST_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetFriendListReq friendListReq = (GetFriendListReq) netResult.getReq();
                        GetFriendListRsp friendListRsp = (GetFriendListRsp) netResult.getRsp();
                        if (0 == friendListRsp.getErrorId()) {
                            if (1 == friendListReq.getDirection() || (0 == friendListRsp.getIsContinue())) {
                                DBBase.getInstance().clearUser(128);
                            }
                            UserInfo[] friendList = friendListRsp.getFriends();
                            if (null != friendList) {
                                for (UserInfo info : friendList) {
                                    info.setOwner(128);
                                    DBBase.getInstance().insertUser(info);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_LETTER_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        LetterReq letterReq = (LetterReq) netResult.getReq();
                        LetterRsp letterRsp = (LetterRsp) netResult.getRsp();
                        if (0 == letterRsp.getErrorId()) {
                            UserInfo userInfo = (UserInfo) letterReq.getTag();
                            Letter letter = new Letter();
                            letter.setServerId(letterRsp.getMId());
                            letter.setUserInfo(userInfo);
                            letter.setIsSender(true);
                            letter.setType(5);
                            letter.setContent(letter.getType(), letterReq.getContent());
                            letter.setTime(letterRsp.getResponseTime());
                            letter.setReplied(true);
                            letter.setRead(1);
                            letter.setOwner(1);
                            DBBase.getInstance().insertLetter(letter);
                        }
                    } else {
                        ToastBase.show(R.string.send_fail);
                    }
                    break;
                case PS_AID_GET_LETTER_USER_LIST_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetLetterUserListReq userListReq = (GetLetterUserListReq) netResult.getReq();
                        GetLetterUserListRsp userListRsp = (GetLetterUserListRsp) netResult.getRsp();
                        userListRsp.setTag(userListReq);
                        if (0 == userListRsp.getErrorId()) {
                            int owner = 2048;
                            if (2051 == userListReq.getType()) {
                                owner = 2048;
                            } else if (2 == userListReq.getType()) {
                                owner = 512;
                            } else if (1 == userListReq.getType()) {
                                owner = 4096;
                            }
                            if(1 == userListReq.getDirection() || (0 == userListRsp.getIsContinue())) {
                                DBBase.getInstance().clearLetter(owner, 0);
                            }
                            Letter[] letters = userListRsp.getList();
                            if (null != letters) {
                                int letterType = 1;
                                for (Letter info : letters) {
                                    if(5 == info.getType()) {
                                        letterType = 5;
                                    }
                                    info.setOwner(owner);
                                    DBBase.getInstance().insertLetter(info);
                                }
                                int newMessageCount = ApplicationBase.sendNewLetterBroadcast(userListRsp);
                                if(2051 == userListReq.getType()
                                        && newMessageCount > 0) {
                                    showNotification(letterType);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_GET_LETTER_REQ:
                    if (E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetLetterReq letterReq = (GetLetterReq) netResult.getReq();
                        GetLetterRsp letterRsp = (GetLetterRsp) netResult.getRsp();
                        if (0 == letterRsp.getErrorId()) {
                            if (1 == letterReq.getDirection() || (0 == letterRsp.getIsContinue())) {
                                DBBase.getInstance().clearLetter(1024, letterReq.getUserId());
                            }
                            Letter[] letters = letterRsp.getMessList();
                            if (null != letters) {
                                for (Letter info : letters) {
                                    DBBase.getInstance().insertLetter(info);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_GET_STROLL_LIST_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetStrollListRsp strollListRsp = (GetStrollListRsp) netResult.getRsp();
                        if(0 == strollListRsp.getErrorId()) {
                            DBBase.getInstance().clearStroll();
                            ArrayList<StrollInfo> strollList = strollListRsp.getList();
                            for(StrollInfo info : strollList) {
                                DBBase.getInstance().insertStroll(info);
                            }
                        }
                    }
                    break;
                case PS_AID_GET_STROLL_SUB_LIST_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetStrollSubListReq strollSubListReq = (GetStrollSubListReq) netResult.getReq();
                        GetStrollSubListRsp strollSubListRsp = (GetStrollSubListRsp) netResult.getRsp();
                        strollSubListRsp.setTag(strollSubListReq);
                        if(0 == strollSubListRsp.getErrorId()) {
                            if(1 == strollSubListReq.getDirection() || (0 == strollSubListRsp.getIsContinue())) {
                                if(0 == strollSubListReq.getStrollType()) {
                                    DBBase.getInstance().clearStrollPage(strollSubListReq.getSId());
                                } else if(1 == strollSubListReq.getStrollType()) {
                                    DBBase.getInstance().clearStrollCollection(strollSubListReq.getSId());
                                }
                            }
                            ArrayList<BaseInfo> strollSubList = strollSubListRsp.getList();
                            if(null != strollSubList) {
                                for(BaseInfo info : strollSubList) {
                                    if(0 == strollSubListReq.getStrollType()) {
                                        StrollPageInfo pageInfo = (StrollPageInfo) info;
                                        DBBase.getInstance().insertStrollPage(pageInfo);
                                    } else if(1 == strollSubListReq.getStrollType()) {
                                        StrollCollectionInfo collectionInfo = (StrollCollectionInfo) info;
                                        DBBase.getInstance().insertStrollCollection(collectionInfo);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_GET_STROLL_PAGE_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetStrollPageRsp pageRsp = (GetStrollPageRsp) netResult.getRsp();
                        if(0 == pageRsp.getErrorId()) {
                            ArrayList<StrollPageInfo> strollPageList = pageRsp.getPageContent();
                            if(null != strollPageList) {
                                for(StrollPageInfo info : strollPageList) {
                                    DBBase.getInstance().insertStrollPage(info);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_COMMENT_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        CommentReq commentReq = (CommentReq) netResult.getReq();
                        CommentRsp commentRsp = (CommentRsp) netResult.getRsp();
                        if(0 == commentRsp.getErrorId()) {
                            Comment comment = (Comment) commentReq.getTag();
                            comment.setCommentServerId(commentRsp.getCId());
                            comment.setCommentTime(Util.getCurrentDateTime());
                            comment.setUserId(ApplicationBase.getLoginUserId());
                            comment.setCommentContent(commentReq.getComment());
                            comment.setCommentAnonymous(commentReq.getIsAnonymous());
                            DBBase.getInstance().insertComment(comment);
                        }
                    }
                    break;
                case PS_AID_FAVORITE_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        FavoriteReq favoriteReq = (FavoriteReq) netResult.getReq();
                        FavoriteRsp favoriteRsp = (FavoriteRsp) netResult.getRsp();
                        if(0 == favoriteRsp.getErrorId()) {
                            int type = favoriteReq.getType();
                            ArrayList<UpdateInfo> favoriteInfo = favoriteReq.getIds();
                            if(null != favoriteInfo) {
                                for(UpdateInfo info : favoriteInfo) {
                                    if(1 == type) {
                                        CollectionInfo collection = new CollectionInfo();
                                        collection.setServerId(info.mKeyServerId);
                                        if(0 == info.mState) {
                                            collection.setIsFavorite(1);
                                        } else if(1 == info.mState) {
                                            collection.setIsFavorite(0);
                                        }
                                        DBBase.getInstance().insertCollection(collection);
                                    } else if(0 == type) {
                                        Object obj = favoriteReq.getTag();
                                        if(null != obj && obj instanceof StrollPageInfo) {
                                            StrollPageInfo page = (StrollPageInfo) obj;
                                            if(0 == info.mState) {
                                                page.setStrollPageIsFavorite(1);
                                            } else if(1 == info.mState) {
                                                page.setStrollPageIsFavorite(0);
                                            }
                                            DBBase.getInstance().insertStrollPage(page);
                                        } else {
                                            PageInfo page = new PageInfo();
                                            page.setServerId(info.mKeyServerId);
                                            if(0 == info.mState) {
                                                page.setIsFavorite(1);
                                            } else if(1 == info.mState) {
                                                page.setIsFavorite(0);
                                            }
                                            DBBase.getInstance().insertPage(page, 0, 0, false, 0, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_GET_COMMENT_LIST_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetCommentListReq commentListReq = (GetCommentListReq) netResult.getReq();
                        GetCommentListRsp commentListRsp = (GetCommentListRsp) netResult.getRsp();
                        if(0 == commentListRsp.getErrorId()) {
                            Comment[] comments = commentListRsp.getList();
                            int pageLocalId = (Integer) commentListReq.getTag();
                            if(1 == commentListReq.getDirection() || (0 == commentListRsp.getIsContinue())) {
                                DBBase.getInstance().clearComment(pageLocalId);
                            }
                            if(null != comments) {
                                for(int i = comments.length - 1; i >= 0; i--) {
                                    Comment comment = comments[i];
                                    comment.setPageLocalId(pageLocalId);
                                    if(1 == comment.getChangeState()) {
                                        DBBase.getInstance().deleteCommentByServerId(comment.getCommentServerId());
                                    } else {
                                        DBBase.getInstance().insertComment(comment);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_DELETE_COMMENT_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        DeleteCommentReq deleteCommentReq = (DeleteCommentReq) netResult.getReq();
                        DeleteCommentRsp deleteCommentRsp = (DeleteCommentRsp) netResult.getRsp();
                        if(0 == deleteCommentRsp.getErrorId()) {
                            ArrayList<Integer> commentServerIds = deleteCommentReq.getCIds();
                            if(null != commentServerIds) {
                                for(int commentServerId : commentServerIds) {
                                    DBBase.getInstance().deleteCommentByServerId(commentServerId);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_SEARCH_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        SearchReq searchReq = (SearchReq) netResult.getReq();
                        SearchRsp searchRsp = (SearchRsp) netResult.getRsp();
                        if(0 == searchRsp.getErrorId()) {
                            CollectionInfo[] searchInfo = searchRsp.getList();
                            if(1 == searchReq.getPageIndex()) {
                                DBBase.getInstance().clearCollection(8);
                            }
                            if(null != searchInfo) {
                                for(int i = searchInfo.length - 1; i >= 0; i--) {
                                    CollectionInfo info = searchInfo[i];
                                    info.setChangeState(0);
                                    DBBase.getInstance().insertCollection(info);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_DELETE_LETTER_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        DeleteLetterReq deleteLetterReq = (DeleteLetterReq) netResult.getReq();
                        DeleteLetterRsp deleteLetterRsp = (DeleteLetterRsp) netResult.getRsp();
                        if(0 == deleteLetterRsp.getErrorId()) {
                            if(2 == deleteLetterReq.getType()) {
                                ArrayList<Integer> contactUserIds = deleteLetterReq.getUserIds();
                                for(int userId : contactUserIds) {
                                    DBBase.getInstance().deleteLetterByUserId(userId);
                                }
                            } else if(1 == deleteLetterReq.getType()) {
                                ArrayList<Integer> letterServerIds = deleteLetterReq.getMIds();
                                for(int letterId : letterServerIds) {
                                    DBBase.getInstance().deleteLetterByLetterId(letterId);
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_GET_FAVORITE_LIST_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetFavoriteListReq favoriteReq = (GetFavoriteListReq) netResult.getReq();
                        GetFavoriteListRsp favoriteRsp = (GetFavoriteListRsp) netResult.getRsp();
                        if(0 == favoriteRsp.getErrorId()) {
                            if(1 == favoriteReq.getDirection()
                                    || (0 == favoriteRsp.getIsContinue())) {
                                if(0 == favoriteReq.getType()) {
                                   DBBase.getInstance().clearPage(32);
                                } else if(1 == favoriteReq.getType()) {
                                   DBBase.getInstance().clearCollection(32);
                                }
                            }
                            ArrayList<BaseInfo> favoriteList = favoriteRsp.getList();
                            if(null != favoriteList) {
                                for(BaseInfo temp : favoriteList) {
                                    if(0 == favoriteReq.getType()) {
                                        PageInfo info = (PageInfo) temp;
                                        DBBase.getInstance().insertPage(info, 0, 0, false, 32, false);
                                    } else if(1 == favoriteReq.getType()) {
                                        CollectionInfo info = (CollectionInfo) temp;
                                        DBBase.getInstance().insertCollection(info);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case PS_AID_GET_MESSAGE_LIST_REQ:
                    if(E.NET_RESULT.ERROR_NONE == netResult.getResult()) {
                        GetMessageListReq messageReq = (GetMessageListReq) netResult.getReq();
                        GetMessageListRsp messageRsp = (GetMessageListRsp) netResult.getRsp();
                        messageRsp.setTag(messageReq);
                        if(0 == messageRsp.getErrorId()) {
                            int owner;
                            if(0 == messageReq.getUserId()) {
                                owner = 16384;
                            } else {
                                owner = 8192;
                            }
                            if(1 == messageReq.getDirection() || (0 == messageRsp.getIsContinue())) {
                                DBBase.getInstance().clearLetter(owner, messageReq.getUserId());
                            }
                            Letter[] letters = messageRsp.getMessList();
                            if(null != letters) {
                                for(Letter info : letters) {
                                    info.setOwner(owner);
                                    DBBase.getInstance().insertLetter(info);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                if (mMessenger != netResult.getCaller()) {
                    netResult.sendMsgToCaller(7);
                }
                break;

            case MESSAGE_ID_EXIT:
                clearNotification();
                ActivitiesManagerBase.getInstance().clear();
                ((ServiceBase) mContext).stopSelf();
                DBBase.getInstance().closeDB();
                System.exit(0);
                break;
            case MESSAGE_ID_SET_SERVER_ADDRESS_REQ:
                MessageBase setNavReq = (MessageBase) msg.obj;
                ServerAddress navURL = (ServerAddress) setNavReq.getReq();
                setServerAddress(navURL);
                setNavReq.sendMsgToCaller(10);
                break;
            case MESSAGE_ID_REGISTER_CLIENT_REQ:
                MessageBase regClient = (MessageBase) msg.obj;
                mClients.add(regClient.getCaller());
                regClient.sendMsgToCaller(12);
                break;
            case MESSAGE_ID_UNREGISTER_CLIENT_REQ:
                MessageBase unregClient = (MessageBase) msg.obj;
                mClients.remove(unregClient.getCaller());
                unregClient.sendMsgToCaller(14);
                break;
            case MESSAGE_ID_DATA_UPDATE:
                mUpdateTask.start();
                break;
            case MESSAGE_ID_PAGE_UPDATE_FAIL:
                ToastBase.show(R.string.update_page_fail);
                break;
            case 17:
                // While logged in, ask for unread letters now and then; the reply shows the
                // new-letter notification and the broadcast refreshes the open screens.
                if (ApplicationBase.isLogin()) {
                    sendUnreadLetterReq();
                }
                sendEmptyMessageDelayed(17, UNREAD_LETTER_PERIOD);
                break;
            default:
                break;
            }
        }
        
        private void insertServer(AddressInfo[] infos, int type) {
            if (null != infos) {
                ApplicationBase.getContext().getContentResolver()
                        .delete(E.ContentProvider.CONTENT_PROVIDER_URI_SERVER, "ServerType=" + type, null);
                for (AddressInfo address : infos) {
                    ContentValues value = new ContentValues();
                    value.put("URL", address.mURL);
                    value.put("Port", address.mPort);
                    value.put("ServerType", type);
                    ApplicationBase.getContext().getContentResolver()
                            .insert(E.ContentProvider.CONTENT_PROVIDER_URI_SERVER, value);
                }
            }
        }
    }
}
