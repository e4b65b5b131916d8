/*
 * Builds a paged request for a user's friend list under message code 191 and sends it as named
 * web-service parameters. The constructor takes a fresh transaction id and the current login token
 * along with the target user id, version, page size and direction. send turns these into an
 * ordered parameter map for sendWebservice. writeToParcel and the Parcel constructor mirror each
 * other so the request can travel as a Parcelable.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class GetFriendListReq extends PSUACBase {
    public static final Parcelable.Creator<GetFriendListReq> CREATOR
        = new Parcelable.Creator<GetFriendListReq>() {
        public GetFriendListReq createFromParcel(Parcel in) {
            return new GetFriendListReq(in);
        }

        public GetFriendListReq[] newArray(int size) {
            return new GetFriendListReq[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here (Token, UserId, Version, PageSize, Direction) must match the reads
        // in the Parcel constructor, or fields would be shifted.
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeInt(mUserId);
        out.writeString(mVersion);
        out.writeInt(mPageSize);
        out.writeInt(mDirection);
    }

    protected GetFriendListReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mUserId = in.readInt();
        mVersion = in.readString();
        mPageSize = in.readInt();
        mDirection = in.readInt();
    }

    public GetFriendListReq(int userId, String version, int pageSize, int direction) {
        super((short) 191);
        // Every request consumes a new tid from PS, and the login token is fixed at this moment.
        this.mTId = PS.getAndUpdateTid();
        this.mToken = ApplicationBase.getLoginToken();

        this.mUserId = userId;
        this.mVersion = version;
        this.mPageSize = pageSize;
        this.mDirection = direction;
    }

    @Override
    protected byte[] serialize() {
        // No binary payload is returned; send builds the request from parameters instead.
        return null;
    }

    @Override
    protected String send(URLAddressBase base) {
        // The LinkedHashMap keeps the keys in the order they are put, so the parameter order is
        // stable.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();

        param.put("AId", mAId);
        param.put("TId", mTId);
        param.put("Token", mToken);
        param.put("UserId", mUserId);
        // Version is skipped when Util.isEmptyString reports it empty, so the server then receives
        // no Version key at all.
        if (!Util.isEmptyString(mVersion))
            param.put("Version", mVersion);
        param.put("PageSize", mPageSize);
        param.put("Direction", mDirection);

        return sendWebservice(base, param);
    }

    public int getUserId() {
        return mUserId;
    }

    public int getDirection() {
        return mDirection;
    }
    /*
     * properties
     */
    private String mToken;
    private int mUserId;//user id for list
    private String mVersion;
    private int mPageSize;
    private int mDirection;
}
