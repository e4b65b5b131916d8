/*
 * Parses a search reply into an array of CollectionInfo results, which is read from the List field
 * only when ErrorId is 0. The array is also written to and read back from a Parcel.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRsp extends PSUASBase {

    private static final String TAG = "SearchRsp";

    public static final Creator<SearchRsp> CREATOR = new Creator<SearchRsp>() {
        public SearchRsp createFromParcel(Parcel in) {
            return new SearchRsp(in);
        }

        public SearchRsp[] newArray(int size) {
            return new SearchRsp[size];
        }
    };

    private CollectionInfo[] mList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null mList is written as well, and the Parcel constructor then gets a null array back
        // and leaves mList null.
        out.writeParcelableArray(mList, flags);
    }

    protected SearchRsp(Parcel in) {
        super(in);
        Parcelable[] array = in.readParcelableArray(CollectionInfo.class.getClassLoader());
        if (null != array) {
            mList = new CollectionInfo[array.length];
            // readParcelableArray returns Parcelable[], so each element is cast and copied into a
            // new CollectionInfo[] of the same length.
            for (int i=0; i<array.length; ++i) {
                mList[i] = (CollectionInfo)(array[i]);
            }
        }
    }

    public SearchRsp(short tid, String data) {
        super((short) 342, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);
        try {
            mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
            // On a non-zero ErrorId, or when decodeSearch throws, mList stays null; a
            // JSONException is only logged, and deserialize still returns 0.
            if (0 == mErrorId) {
                mList = decodeSearch(jsonObj, "List");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }
        return 0;
    }

    /**
     * Returns null when the reply carried an error or could not be parsed.
     */
    public CollectionInfo[] getList() {
        return mList;
    }

}
