/*
 * Builds a request, created with code 201, that sends text content addressed to another user id.
 * The constructor captures the login token and takes a TId from PS.getAndUpdateTid(). send() packs
 * AId, TId, Token, ToUserId and Content into an ordered map for sendWebservice. The parcel form
 * writes token, recipient and content after the base fields, and the Parcel constructor reads them
 * back in that same order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;
import java.util.Map;

public class LetterReq extends PSUACBase
{
    public static final Parcelable.Creator<LetterReq> CREATOR = new Parcelable.Creator<LetterReq>()
    {
        @Override
        public LetterReq createFromParcel(Parcel parcel)
        {
            return new LetterReq(parcel);
        }

        @Override
        public LetterReq[] newArray(int size)
        {
            return new LetterReq[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        // Token, ToUserId, Content, after super's fields; the Parcel constructor must read them in
        // this order.
        out.writeString(mToken);
        out.writeInt(mToUserId);
        out.writeString(mContent);
    }

    protected LetterReq(Parcel in)
    {
        super(in);
        mToken = in.readString();
        mToUserId = in.readInt();
        mContent = in.readString();
    }

    private String mToken;
    private int mToUserId;
    private String mContent;

    public LetterReq(int toUserId, String content)
    {
        super((short) 201);
        mTId = PS.getAndUpdateTid();

        // The token is captured at construction and parcelled with the request, so the same token
        // is sent even if the request is sent later or rebuilt from a Parcel.
        mToken = ApplicationBase.getLoginToken();
        mToUserId = toUserId;
        mContent = content;
    }

    @Override
    protected byte[] serialize()
    {
        return null;
    }

    @Override
    protected String send(URLAddressBase urlBase)
    {
        // LinkedHashMap preserves insertion order, so the keys reach sendWebservice as listed.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId", mAId);
        map.put("TId", mTId);
        map.put("Token", mToken);
        map.put("ToUserId", mToUserId);
        map.put("Content", mContent);

        return sendWebservice(urlBase, map);
    }

    public int getToUserId()
    {
        return mToUserId;
    }

    public String getContent()
    {
        return mContent;
    }
}
