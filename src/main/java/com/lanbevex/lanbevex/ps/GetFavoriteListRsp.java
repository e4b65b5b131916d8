/*
 * Holds the parsed reply for message code 362: favorites as an ArrayList of BaseInfo, an error id
 * and a continuation flag. deserialize fills these from the server's JSON text, and getList and
 * getIsContinue expose the result. Unlike the array-based replies, it parcels the entries with
 * writeList and readList. Any change to the order on one side must be mirrored on the other.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoriteListRsp extends PSUASBase {
    private static final String TAG = "GetFavoriteListRsp";
    public static final Parcelable.Creator<GetFavoriteListRsp> CREATOR
            = new Parcelable.Creator<GetFavoriteListRsp>() {
        public GetFavoriteListRsp createFromParcel(Parcel in) {
            return new GetFavoriteListRsp(in);
        }

        public GetFavoriteListRsp[] newArray(int size) {
            return new GetFavoriteListRsp[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // writeList records each element with its own type, so the reader needs a class loader to
        // rebuild them.
        out.writeList(mList);
        out.writeInt(mIsContinue);
    }

    protected GetFavoriteListRsp(Parcel in) {
        super(in);
        // readList appends into the list it is given, so an empty list is created first; after
        // unparceling, mList is never null.
        mList = new ArrayList<BaseInfo>();
        in.readList(mList, StrollPageInfo.class.getClassLoader());
        mIsContinue = in.readInt();
    }

    public GetFavoriteListRsp (short tid, String conditions) {
        super((short) 362, tid, conditions);
    }

    @Override
    protected int deserialize(String data) {
        int ret = 0;
        JSONObject jObject = decodeByte(data);
        try {
            // The cast to byte keeps the low 8 bits only, so 300 is stored as 44.
            mErrorId = (byte)getJsonInteger(jObject, "ErrorId");
            if (mErrorId == 0) {
                // On success the decoded list replaces mList outright; on a nonzero ErrorId the
                // list and flag are left untouched.
                mList = decodeFavoriteInfo(jObject, "List");
                mIsContinue = getJsonInteger(jObject, "IsContinue");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }
        // Returns 0 whether or not parsing threw; check mErrorId instead.
        return ret;
    }

    public ArrayList<BaseInfo> getList() {
        return mList;
    }

    public int getIsContinue() {
        return mIsContinue;
    }

    /*
     * properties
     */
    private ArrayList<BaseInfo> mList;
    private int mIsContinue;//whether more entries follow
}
