/*
 * Builds a request, created with code 241, that sends one page's worth of list paging values (SId,
 * CType, SPId, PageSize, Version, Direction, Index) to a web service. The constructor stores those
 * arguments and takes a TId from PS.getAndUpdateTid(). send() packs AId, TId, the current login
 * token and the stored fields into an ordered map for sendWebservice, while serialize() yields no
 * bytes. As a Parcelable, the request writes its own fields after the base class's fields and
 * reads them back in the same order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetStrollSubListReq extends PSUACBase
{
    public static final Parcelable.Creator<GetStrollSubListReq> CREATOR =
            new Parcelable.Creator<GetStrollSubListReq>()
            {
                @Override
                public GetStrollSubListReq createFromParcel(Parcel parcel)
                {
                    return new GetStrollSubListReq(parcel);
                }

                @Override
                public GetStrollSubListReq[] newArray(int size)
                {
                    return new GetStrollSubListReq[size];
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

        // Fields are written after super's fields and in exactly the order the Parcel constructor
        // reads them, so reordering only one side shifts every later value.
        out.writeInt(mSId);
        out.writeInt(mCType);
        out.writeInt(mSPId);
        out.writeInt(mPageSize);
        out.writeString(mVersion);
        out.writeInt(mDirection);
        out.writeInt(mIndex);
    }

    protected GetStrollSubListReq(Parcel in)
    {
        super(in);
        // Read order must mirror writeToParcel: SId, CType, SPId, PageSize, Version, Direction,
        // Index.
        mSId = in.readInt();
        mCType = in.readInt();
        mSPId = in.readInt();
        mPageSize = in.readInt();
        mVersion = in.readString();
        mDirection = in.readInt();
        mIndex = in.readInt();
    }

    private int mSId;
    private int mCType;
    private int mSPId;
    private int mPageSize;
    private String mVersion;
    private int mDirection;
    private int mIndex;

    public GetStrollSubListReq(int sid, int ctype, int spid, int pageSize, String version, int direction, int index)
    {
        super((short) 241);
        // Each newly built request takes its TId from PS.getAndUpdateTid(); a copy rebuilt from a
        // Parcel goes through the other constructor instead.
        mTId = PS.getAndUpdateTid();

        mSId = sid;
        mCType = ctype;
        mSPId = spid;
        mPageSize = pageSize;
        mVersion = version;
        mDirection = direction;
        mIndex = index;
    }

    @Override
    protected byte[] serialize()
    {
        return null;
    }

    @Override
    protected String send(URLAddressBase urlBase)
    {
        // LinkedHashMap keeps insertion order, so sendWebservice receives the keys in the order
        // they are put here.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId", mAId);
        map.put("TId", mTId);
        // The token is read from ApplicationBase when sending rather than stored, so it is not
        // parcelled and the token current at send time is the one used.
        map.put("Token", ApplicationBase.getLoginToken());
        map.put("SId", mSId);
        map.put("CType", mCType);
        map.put("SPId", mSPId);
        map.put("PageSize", mPageSize);
        map.put("Version", mVersion);
        map.put("Direction", mDirection);
        map.put("Index", mIndex);

        return sendWebservice(urlBase, map);
    }

    public int getSId()
    {
        return mSId;
    }

    /**
     * Returns the value held as CType.
     */
    public int getStrollType()
    {
        return mCType;
    }

    public int getDirection()
    {
        return mDirection;
    }
}
