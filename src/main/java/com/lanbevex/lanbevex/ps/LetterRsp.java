/*
 * Holds the reply created with code 202. deserialize reads ErrorId and, only when it is 0, the MId
 * and ResponseTime values. Otherwise MId stays 0 and ResponseTime stays null. Both fields are
 * parcelled after the base class's fields in matching order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LetterRsp extends PSUASBase
{
    public static final Parcelable.Creator<LetterRsp> CREATOR = new Parcelable.Creator<LetterRsp>()
    {
        @Override
        public LetterRsp createFromParcel(Parcel parcel)
        {
            return new LetterRsp(parcel);
        }

        @Override
        public LetterRsp[] newArray(int size)
        {
            return new LetterRsp[size];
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

        // MId then ResponseTime; the Parcel constructor reads them in the same order.
        out.writeInt(mMId);
        out.writeString(mResponseTime);
    }

    protected LetterRsp(Parcel in)
    {
        super(in);
        mMId = in.readInt();
        mResponseTime = in.readString();
    }

    private int mMId;
    private String mResponseTime;

    public LetterRsp(short tid, String data)
    {
        super((short) 202, tid, data);
    }

    @Override
    protected int deserialize(String jsonString)
    {
        JSONObject jObj = decodeByte(jsonString);
        // ErrorId is narrowed to a byte, and the payload fields are read only when it equals 0.
        mErrorId = (byte) getJsonInteger(jObj, "ErrorId");
        if (0 == mErrorId)
        {
            mMId = getJsonInteger(jObj, "MId");
            mResponseTime = getJsonString(jObj, "ResponseTime");
        }

        return 0;
    }

    public int getMId()
    {
        return mMId;
    }

    public String getResponseTime()
    {
        return mResponseTime;
    }
}
