/*
 * Builds a collection list request for a user. It holds an optional version string, a note id, a
 * page size and a direction, with the transaction id and login token taken at construction. send
 * posts them in a LinkedHashMap, so key order follows insertion, through sendWebservice. getUserId
 * and getDirection expose two of the inputs.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class GetCollectionListReq extends PSUACBase {

    private String 			mToken;
    private int 			mUserId;
    private int 			mNoteId;
    private int				mDirection;
    private int             mPageSize;
    private String          mVersion;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
        dest.writeInt(mUserId);
        dest.writeString(mVersion);
        dest.writeInt(mNoteId);
        dest.writeInt(mPageSize);
        // Fields are parcelled in this order, not declaration order. The Parcel constructor reads
        // token, user id, version, note id, page size, direction in the same sequence, and
        // changing only one side misaligns every later read.
        dest.writeInt(mDirection);
    }

    protected GetCollectionListReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mUserId = in.readInt();
        mVersion = in.readString();
        mNoteId = in.readInt();
        mPageSize = in.readInt();
        mDirection = in.readInt();
    }

    public static final Parcelable.Creator<GetCollectionListReq> CREATOR = new Parcelable.Creator<GetCollectionListReq>() {
        @Override
        public GetCollectionListReq createFromParcel(Parcel in) {
            return new GetCollectionListReq(in);
        }

        @Override
        public GetCollectionListReq[] newArray(int size) {
            return new GetCollectionListReq[size];
        }
    };

    public GetCollectionListReq(int userId, String version, int cId,
                                int pageSize, int direction) {
        super((short) 101);

        mTId 					= PS.getAndUpdateTid();
        mToken					= ApplicationBase.getLoginToken();
        mUserId             	=       userId;
        mVersion                =       version;
        // The constructor parameter cId is stored in mNoteId and sent under the NoteId key.
        mNoteId                 =       cId;
        mPageSize               =       pageSize;
        mDirection              =       direction;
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
        map.put("UserId",   mUserId);
        // Version is sent only when Util.isEmptyString reports it non-empty; otherwise the key is
        // absent from the map.
        if (!Util.isEmptyString(mVersion)) {
            map.put("Version", mVersion);
        }
        map.put("NoteId",       mNoteId);
        map.put("PageSize",     mPageSize);
        map.put("Direction",    mDirection);

        return sendWebservice(urlBase, map);
    }

    public int getUserId() { return mUserId; }

    public int getDirection() { return mDirection; }

}
