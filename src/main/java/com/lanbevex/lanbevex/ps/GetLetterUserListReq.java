/*
 * Builds a request for a page of letter conversations under message code 211 and sends it as named
 * web-service parameters. The constructor assigns a fresh transaction id and the login token,
 * stores the type, message id, version and direction, and fixes the page size. send copies these
 * into an ordered map for sendWebservice. writeToParcel and the Parcel constructor mirror each
 * other so the request can travel as a Parcelable.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

public class GetLetterUserListReq extends PSUACBase {
    public static final Parcelable.Creator<GetLetterUserListReq> CREATOR
        = new Parcelable.Creator<GetLetterUserListReq>() {
        public GetLetterUserListReq createFromParcel(Parcel in) {
            return new GetLetterUserListReq(in);
        }

        public GetLetterUserListReq[] newArray(int size) {
            return new GetLetterUserListReq[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The fields go after the base fields in the order Token, Type, MId, PageSize, Version,
        // Direction, and the Parcel constructor reads them in that order.
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeInt(mType);
        out.writeInt(mMId);
        out.writeInt(mPageSize);
        out.writeString(mVersion);
        out.writeInt(mDirection);
    }

    protected GetLetterUserListReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mType = in.readInt();
        mMId = in.readInt();
        mPageSize = in.readInt();
        mVersion = in.readString();
        mDirection = in.readInt();
    }

    public GetLetterUserListReq(int type, int mId, String version, int direction) {
        super((short) 211);
        // Every request draws a new tid from PS and captures the login token now.
        this.mTId = PS.getAndUpdateTid();
        this.mToken = ApplicationBase.getLoginToken();

        this.mType = type;
        this.mMId = mId;
        // The constructor takes no size argument, so every request built here asks for 20 entries;
        // a request restored from a parcel keeps whatever size was written.
        this.mPageSize = 20;
        this.mVersion = version;
        this.mDirection = direction;
    }

    @Override
    protected byte[] serialize() {
        // No byte payload is produced; the content is built as parameters in send.
        return null;
    }

    @Override
    protected String send(URLAddressBase base) {
        // The LinkedHashMap keeps the keys in insertion order.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();

        param.put("AId", mAId);
        param.put("TId", mTId);
        param.put("Token", mToken);
        param.put("Type", mType);
        param.put("MId", mMId);
        param.put("PageSize", mPageSize);
        // Version is added even when null or empty; there is no emptiness check as in the list
        // requests.
        param.put("Version", mVersion);
        param.put("Direction", mDirection);

        return sendWebservice(base, param);
    }

    public int getType() {
        return mType;
    }

    public int getDirection() {
        return mDirection;
    }

    /*
     * properties
     */
    private String mToken;
    private int mType;
    private int mMId;
    private int mPageSize;
    private String mVersion;
    private int mDirection;
}
