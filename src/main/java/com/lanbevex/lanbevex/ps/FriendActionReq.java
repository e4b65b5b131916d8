/*
 * Builds a request that applies an action to another user. It holds the target user id, an action
 * type and an optional message, plus the transaction id and login token taken at construction.
 * send orders the keys AId, TId, Token, FUserId, then Message when present, then ActionType, and
 * passes the map to sendWebservice. writeToParcel and the Parcel constructor share the order
 * token, user id, action type, message.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class FriendActionReq extends PSUACBase {

    private String 			mToken;
    private int 			mFUserId;
    private int 			mActionType;
    private String          mMessage;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
        dest.writeInt(mFUserId);
        dest.writeInt(mActionType);
        dest.writeString(mMessage);
    }

    protected FriendActionReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mFUserId = in.readInt();
        mActionType = in.readInt();
        mMessage = in.readString();
    }

    public static final Parcelable.Creator<FriendActionReq> CREATOR = new Parcelable.Creator<FriendActionReq>() {
        @Override
        public FriendActionReq createFromParcel(Parcel in) {
            return new FriendActionReq(in);
        }

        @Override
        public FriendActionReq[] newArray(int size) {
            return new FriendActionReq[size];
        }
    };

    public FriendActionReq(int userId, int actionType, String message) {
        super((short) 181);

        mTId 					= PS.getAndUpdateTid();
        mToken					= ApplicationBase.getLoginToken();
        mFUserId				= userId;
        mActionType             = actionType;
        mMessage				= message;
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase urlBase) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId",			mAId);
        map.put("TId", 			mTId);
        map.put("Token",		mToken);
        map.put("FUserId",		mFUserId);
        // When Util.isEmptyString reports the message empty, no Message key is sent at all, not
        // even an empty one.
        if (!Util.isEmptyString(mMessage)) {
            map.put("Message",      mMessage);
        }
        map.put("ActionType",   mActionType);

        return sendWebservice(urlBase, map);
    }

    public int getActionType() { return mActionType; }
    /**
     * Returns the target user id given to the constructor as userId, which is stored in mFUserId
     * and sent as FUserId.
     */
    public int getUserId() { return mFUserId; }
}
