/*
 * Holds the reply created with code 72 that carries a user's data. deserialize checks ErrorId and,
 * when it is 0, reads UserInfoVersion as a long and decodes UserInfo through decodeUserInfo. For a
 * nonzero ErrorId both fields keep their defaults, 0 and null; a JSONException is logged and 0 is
 * still returned. Parcelling writes the version and then the UserInfo as a nested Parcelable.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRsp extends PSUASBase
{
    private static final String TAG = "GetUserInfoRsp";

    public static final Parcelable.Creator<GetUserInfoRsp> CREATOR =
            new Parcelable.Creator<GetUserInfoRsp>()
            {
                @Override
                public GetUserInfoRsp createFromParcel(Parcel parcel)
                {
                    return new GetUserInfoRsp(parcel);
                }

                @Override
                public GetUserInfoRsp[] newArray(int size)
                {
                    return new GetUserInfoRsp[size];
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

        // Version first, then the nested UserInfo; the Parcel constructor reads them in that
        // order.
        out.writeLong(mUserInfoVersion);
        out.writeParcelable(mUserInfo, flags);
    }

    protected GetUserInfoRsp(Parcel in)
    {
        super(in);

        mUserInfoVersion = in.readLong();
        // This class's loader is used to resolve the nested UserInfo object written by
        // writeParcelable.
        mUserInfo = in.readParcelable(getClass().getClassLoader());
    }

    private long mUserInfoVersion;
    private UserInfo mUserInfo;

    public GetUserInfoRsp(short tid, String data)
    {
        super((short) 72, tid, data);
    }

    @Override
    protected int deserialize(String jsonString)
    {
        JSONObject jObj = decodeByte(jsonString);

        try
        {
            mErrorId = (byte) getJsonInteger(jObj, "ErrorId");
            if (0 == mErrorId)
            {
                // JSONObject.getLong throws JSONException when UserInfoVersion is missing or not
                // numeric, which skips the UserInfo decode so mUserInfo stays null.
                mUserInfoVersion = jObj.getLong("UserInfoVersion");
                mUserInfo = decodeUserInfo(jObj, "UserInfo");
            }
        }
        catch (JSONException e)
        {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }

        return 0;
    }

    public long getUserInfoVersion()
    {
        return mUserInfoVersion;
    }

    public UserInfo getUserInfo()
    {
        return mUserInfo;
    }
}
