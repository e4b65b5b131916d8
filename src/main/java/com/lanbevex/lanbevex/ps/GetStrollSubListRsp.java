/*
 * Holds the reply created with code 242 for a paged list: deserialize reads ErrorId from the
 * decoded JSON and, only when it is 0, fills the entry list from "List" and the IsContinue value.
 * On a nonzero ErrorId the list stays null and IsContinue stays 0. A JSONException is logged and
 * the method still returns 0. The parcel form writes the list and then IsContinue after the base
 * fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStrollSubListRsp extends PSUASBase
{
    private static final String TAG = "GetStrollSubListRsp";

    public static final Parcelable.Creator<GetStrollSubListRsp> CREATOR =
            new Parcelable.Creator<GetStrollSubListRsp>()
            {
                @Override
                public GetStrollSubListRsp createFromParcel(Parcel parcel)
                {
                    return new GetStrollSubListRsp(parcel);
                }

                @Override
                public GetStrollSubListRsp[] newArray(int size)
                {
                    return new GetStrollSubListRsp[size];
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
        // The list is written before IsContinue, matching the read order in the Parcel
        // constructor.
        out.writeList(mList);
        out.writeInt(mIsContinue);
    }

    protected GetStrollSubListRsp(Parcel in)
    {
        super(in);
        mList = new ArrayList<BaseInfo>();
        // Entries are read into a fresh ArrayList, resolving parcelled classes with
        // StrollPageInfo's class loader.
        in.readList(mList, StrollPageInfo.class.getClassLoader());
        mIsContinue = in.readInt();
    }

    private ArrayList<BaseInfo> mList;
    private int mIsContinue;

    public GetStrollSubListRsp(short tid, String data)
    {
        super((short) 242, tid, data);
    }

    @Override
    protected int deserialize(String jsonString)
    {
        JSONObject jObj = decodeByte(jsonString);

        try
        {
            // ErrorId is narrowed to a byte, and the payload is decoded only when that byte equals
            // 0.
            mErrorId = (byte) getJsonInteger(jObj, "ErrorId");
            if (0 == mErrorId)
            {
                mList = decodeStrollSubInfo(jObj, "List");
                // If decoding the list throws a JSONException, this line is skipped and IsContinue
                // keeps its previous value.
                mIsContinue = getJsonInteger(jObj, "IsContinue");
            }
        }
        catch (JSONException e)
        {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }

        return 0;
    }

    public ArrayList<BaseInfo> getList()
    {
        return mList;
    }

    public int getIsContinue()
    {
        return mIsContinue;
    }
}
