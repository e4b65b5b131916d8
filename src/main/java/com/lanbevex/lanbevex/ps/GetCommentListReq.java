/*
 * Builds a paged request for a comment list under message code 321 and sends it as named
 * web-service parameters. The constructor stamps a fresh transaction id and the current login
 * token, then stores the paging input. send later copies all of it into an ordered map and hands
 * it to sendWebservice. The request can also cross process boundaries as a Parcelable;
 * writeToParcel and the Parcel constructor mirror each other field by field.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class GetCommentListReq extends PSUACBase {
    public GetCommentListReq(int pageId, int cId, String version, int pageSize, int direction) {
        super((short) 321);
        // Each request draws a new tid from PS. The token is captured at construction time, so a
        // request built before a login change still carries the old token.
        this.mTId = PS.getAndUpdateTid();
        this.mToken = ApplicationBase.getLoginToken();

        this.mPageId = pageId;
        this.mVersion = version;
        this.mCId = cId;
        this.mPageSize = pageSize;
        this.mDirection = direction;
    }
    public static final Parcelable.Creator<GetCommentListReq> CREATOR
        = new Parcelable.Creator<GetCommentListReq>() {
        public GetCommentListReq createFromParcel(Parcel in) {
            return new GetCommentListReq(in);
        }

        public GetCommentListReq[] newArray(int size) {
            return new GetCommentListReq[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reads in the Parcel constructor exactly; CId goes after
        // PageId here, not in declaration order.
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeInt(mPageId);
        out.writeInt(mCId);
        out.writeString(mVersion);
        out.writeInt(mPageSize);
        out.writeInt(mDirection);
    }

    protected GetCommentListReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mPageId = in.readInt();
        mCId = in.readInt();
        mVersion = in.readString();
        mPageSize = in.readInt();
        mDirection = in.readInt();
    }

    @Override
    protected byte[] serialize() {
        // There is no binary body; the payload is assembled as parameters in send instead.
        return null;
    }

    @Override
    protected String send(URLAddressBase base) {
        // LinkedHashMap keeps insertion order, so the parameters reach sendWebservice as AId, TId,
        // Token, then the paging fields.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();

        param.put("AId", mAId);
        param.put("TId", mTId);
        param.put("Token", mToken);

        param.put("PageId", mPageId);
        param.put("CId", mCId);
        // Version is left out of the map entirely when Util.isEmptyString reports it empty, rather
        // than being sent blank.
        if (!Util.isEmptyString(mVersion))
            param.put("Version", mVersion);
        param.put("PageSize", mPageSize);
        param.put("Direction", mDirection);

        return sendWebservice(base, param);
    }

    public int getPageId() {
        return mPageId;
    }

    public int getDirection() {
        return mDirection;
    }
    /*
     * properties
     */
    private String mToken;
    private int mPageId;
    private String mVersion;
    private int mPageSize;
    private int mDirection;
    private int mCId;
}
