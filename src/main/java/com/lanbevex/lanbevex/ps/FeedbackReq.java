/*
 * Builds a feedback request carrying a content type and text. It also gathers client details at
 * construction: a client type fixed at 0, plus the client version and user agent from
 * PhoneInfoBase. send posts every field after AId, TId and Token, in declaration order, through
 * sendWebservice. The class also overrides needLogin to answer false.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.PhoneInfoBase;

import java.util.LinkedHashMap;

public class FeedbackReq extends PSUACBase {

    private String 			mToken;
    private int 			mContentType;
    private String			mContent;
    private int				mClientType;
    private String          mClientVersion;
    private String          mUserAgent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
        dest.writeInt(mContentType);
        dest.writeString(mContent);
        dest.writeInt(mClientType);
        dest.writeString(mClientVersion);
        // The six fields are written in the same order the Parcel constructor reads them back, so
        // a new field must go in at the same spot in both.
        dest.writeString(mUserAgent);
    }

    protected FeedbackReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mContentType = in.readInt();
        mContent = in.readString();
        mClientType = in.readInt();
        mClientVersion = in.readString();
        mUserAgent = in.readString();
    }

    public static final Parcelable.Creator<FeedbackReq> CREATOR = new Parcelable.Creator<FeedbackReq>() {
        @Override
        public FeedbackReq createFromParcel(Parcel in) {
            return new FeedbackReq(in);
        }

        @Override
        public FeedbackReq[] newArray(int size) {
            return new FeedbackReq[size];
        }
    };

    public FeedbackReq(int contentType, String content) {
        super((short) 261);

        mTId 					= PS.getAndUpdateTid();
        mToken					= ApplicationBase.getLoginToken();
        mContentType            = contentType;
        mContent                = content;
        // This constructor always sets the client type to 0; callers cannot choose it.
        mClientType             = 0;
        // Version and user agent are captured once here. A parcelled copy restores these stored
        // values instead of reading them again.
        mClientVersion          = PhoneInfoBase.getClientVersion();
        mUserAgent              = PhoneInfoBase.getUserAgent();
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
        map.put("ContentType",  mContentType);
        map.put("Content",      mContent);
        map.put("ClientType",   mClientType);
        map.put("ClientVersion", mClientVersion);
        map.put("UserAgent",    mUserAgent);

        return sendWebservice(urlBase, map);
    }

    @Override
    public boolean needLogin() {
        return(false);
    }
}
