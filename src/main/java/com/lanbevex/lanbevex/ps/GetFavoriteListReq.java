/*
 * Builds a paged request for a favorites list under message code 361 and sends it as named
 * web-service parameters. The constructor assigns a fresh transaction id and captures the login
 * token, then stores the id, version, type, page size and direction. send copies these into an
 * ordered map for sendWebservice. As a Parcelable, writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, after the base class's own fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class GetFavoriteListReq extends PSUACBase {
    public static final Parcelable.Creator<GetFavoriteListReq> CREATOR
        = new Parcelable.Creator<GetFavoriteListReq>() {
        public GetFavoriteListReq createFromParcel(Parcel in) {
            return new GetFavoriteListReq(in);
        }

        public GetFavoriteListReq[] newArray(int size) {
            return new GetFavoriteListReq[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base fields go first, and the Parcel constructor relies on the order Token, Id,
        // Version, Type, PageSize, Direction that follows.
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeInt(mId);
        out.writeString(mVersion);
        out.writeInt(mType);
        out.writeInt(mPageSize);
        out.writeInt(mDirection);
    }

    protected GetFavoriteListReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mId = in.readInt();
        mVersion = in.readString();
        mType = in.readInt();
        mPageSize = in.readInt();
        mDirection = in.readInt();
    }

    public GetFavoriteListReq(int id, String version, int type, int pageSize, int direction) {
        super((short) 361);
        // A new tid is drawn for each request, and the token is read once here rather than when
        // send runs.
        this.mTId = PS.getAndUpdateTid();
        this.mToken = ApplicationBase.getLoginToken();

        this.mId = id;
        this.mVersion = version;
        this.mType = type;
        this.mPageSize = pageSize;
        this.mDirection = direction;
    }

    @Override
    protected byte[] serialize() {
        // No byte payload is produced; the request content is built as parameters in send.
        return null;
    }

    @Override
    protected String send(URLAddressBase base) {
        // Insertion order is preserved, so AId, TId and Token always precede the list fields in
        // the call.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();

        param.put("AId", mAId);
        param.put("TId", mTId);
        param.put("Token", mToken);
        param.put("Id", mId);
        // An empty version, as judged by Util.isEmptyString, drops the Version key altogether,
        // while Type, PageSize and Direction are always sent.
        if (!Util.isEmptyString(mVersion))
            param.put("Version", mVersion);
        param.put("Type", mType);
        param.put("PageSize", mPageSize);
        param.put("Direction", mDirection);

        return sendWebservice(base, param);
    }

    public int getId() {
        return mId;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getType() {
        return mType;
    }

    /*
     * properties
     */
    private String mToken;
    private int mId;
    private String mVersion;
    private int mType;
    private int mPageSize;
    private int mDirection;
}
