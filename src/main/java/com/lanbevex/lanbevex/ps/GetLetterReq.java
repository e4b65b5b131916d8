/*
 * Builds a request for a page of letters exchanged with one user under message code 221 and sends
 * it as named web-service parameters. The constructor assigns a fresh transaction id and the login
 * token, fixes the message type and stores the paging input. send copies everything into an
 * ordered map for sendWebservice. As a Parcelable, writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

public class GetLetterReq extends PSUACBase {
    public static final Parcelable.Creator<GetLetterReq> CREATOR
        = new Parcelable.Creator<GetLetterReq>() {
        public GetLetterReq createFromParcel(Parcel in) {
            return new GetLetterReq(in);
        }

        public GetLetterReq[] newArray(int size) {
            return new GetLetterReq[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Here Version is written after PageSize, a different order from the other requests, and
        // the Parcel constructor must read it in exactly this position.
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeInt(mUserId);
        out.writeInt(mMessType);
        out.writeInt(mMId);
        out.writeInt(mPageSize);
        out.writeString(mVersion);
        out.writeInt(mDirection);
    }

    protected GetLetterReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mUserId = in.readInt();
        mMessType = in.readInt();
        mMId = in.readInt();
        mPageSize = in.readInt();
        mVersion = in.readString();
        mDirection = in.readInt();
    }

    public GetLetterReq(int userId, int mId, int pageSize, String version, int direction) {
        super((short) 221);
        // A new tid is drawn per request, and the token is taken at construction time, not at send
        // time.
        this.mTId = PS.getAndUpdateTid();
        this.mToken = ApplicationBase.getLoginToken();

        this.mUserId = userId;
        // The message type is not a constructor argument; every request built here sends 5, though
        // a request restored from a parcel carries whatever value was written.
        this.mMessType = 5;
        this.mMId = mId;
        this.mPageSize = pageSize;
        this.mVersion = version;
        this.mDirection = direction;
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase base) {
        // Insertion order is kept, so AId, TId and Token lead the parameters.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();

        param.put("AId", mAId);
        param.put("TId", mTId);
        param.put("Token", mToken);
        param.put("UserId", mUserId);
        param.put("MessType", mMessType);
        param.put("MId", mMId);
        param.put("PageSize", mPageSize);
        // Unlike the list requests, Version is put unconditionally, so a null or empty version is
        // still sent under this key.
        param.put("Version", mVersion);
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
    private int mUserId;//user id who send letter
    private int mMessType;
    private int mMId;//latest dialog id
    private int mPageSize;
    private String mVersion;
    private int mDirection;
}
