/*
 * Holds the parsed reply for message code 102, a page of CollectionInfo entries, and lets it pass
 * between Android components as a Parcelable. A reply is built from a tid and conditions.
 * deserialize then turns the server's JSON text into an error id, the entry array and a
 * continuation flag, which getNList and getIsContinue expose. writeToParcel and the Parcel
 * constructor must stay in step: base fields first, then the array, then the flag.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCollectionListRsp extends PSUASBase {
    private static final String TAG = "GetCollectionListRsp";
    public static final Parcelable.Creator<GetCollectionListRsp> CREATOR
            = new Parcelable.Creator<GetCollectionListRsp>() {
            public GetCollectionListRsp createFromParcel(Parcel in) {
                return new GetCollectionListRsp(in);
            }

            public GetCollectionListRsp[] newArray(int size) {
                return new GetCollectionListRsp[size];
            }
        };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null array is written as a null marker, so mNList can come back null after a round
        // trip.
        out.writeParcelableArray(mNList, flags);
        out.writeInt(mIsContinue);
    }

    protected GetCollectionListRsp(Parcel in) {
        super(in);
        Parcelable[] temp = in.readParcelableArray(CollectionInfo.class.getClassLoader());
        if (temp != null) {
            mNList = new CollectionInfo[temp.length];
            for (int i = 0; i < temp.length; i++) {
                mNList[i] = (CollectionInfo) temp[i];
            }
        }
        mIsContinue = in.readInt();
    }

    public GetCollectionListRsp (short tid, String conditions) {
        super((short) 102, tid, conditions);
    }

    @Override
    protected int deserialize(String data) {
        int ret = 0;
        JSONObject jObject = decodeByte(data);
        try {
            // The cast keeps only the low 8 bits, so an ErrorId of 300 is stored as 44.
            mErrorId = (byte)getJsonInteger(jObject, "ErrorId");
            // The list and flag are filled only when ErrorId is 0; otherwise they keep their
            // earlier values, which are null and 0 on a fresh object.
            if (mErrorId == 0) {
                mNList = decodeCollectionInfo(jObject, "NList");
                mIsContinue = getJsonInteger(jObject, "IsContinue");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }
        // Returns 0 even after a JSONException, so the outcome is carried by mErrorId rather than
        // by the return value.
        return ret;
    }

    public CollectionInfo[] getNList() {
        return mNList;
    }

    public int getIsContinue() {
        return mIsContinue;
    }

    /*
     * properties
     */
    private CollectionInfo[] mNList;
    private int mIsContinue;//whether more entries follow
}
