/*
 * Builds a request, created with code 71, that sends a user id to a web service. The constructor
 * captures the login token and takes a TId from PS.getAndUpdateTid(), and send() puts AId, TId,
 * Token and UserId into an ordered map for sendWebservice. Because the token is stored and
 * parcelled, the token sent is the one current when the request was constructed.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetUserInfoReq extends PSUACBase
{
    public static final Parcelable.Creator<GetUserInfoReq> CREATOR =
            new Parcelable.Creator<GetUserInfoReq>()
            {
                @Override
                public GetUserInfoReq createFromParcel(Parcel parcel)
                {
                    return new GetUserInfoReq(parcel);
                }

                @Override
                public GetUserInfoReq[] newArray(int size)
                {
                    return new GetUserInfoReq[size];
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

        // Token then UserId, after super's fields; the Parcel constructor must read them in this
        // same order.
        out.writeString(mToken);
        out.writeInt(mUserId);
    }

    protected GetUserInfoReq(Parcel in)
    {
        super(in);
        mToken = in.readString();
        mUserId = in.readInt();
    }

    private String mToken;
    private int mUserId;

    public GetUserInfoReq(int userId)
    {
        super((short) 71);
        mTId = PS.getAndUpdateTid();

        // Captured once here, so a token refreshed after construction is not picked up by this
        // request.
        mToken = ApplicationBase.getLoginToken();
        mUserId = userId;
    }

    @Override
    protected byte[] serialize()
    {
        return null;
    }

    @Override
    protected String send(URLAddressBase urlBase)
    {
        // LinkedHashMap keeps the keys in the order put, so they reach sendWebservice as AId, TId,
        // Token, UserId.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId", mAId);
        map.put("TId", mTId);
        map.put("Token", mToken);
        map.put("UserId", mUserId);

        return sendWebservice(urlBase, map);
    }
}
