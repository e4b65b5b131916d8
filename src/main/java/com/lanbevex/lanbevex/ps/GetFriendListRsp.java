/*
 * Holds the parsed reply for message code 192: an array of UserInfo friends, an error id and a
 * continuation flag. deserialize fills these from the server's JSON text, and getFriends and
 * getIsContinue expose the result. As a Parcelable it writes the base fields, the friend array and
 * then the flag. The Parcel constructor reads them back in exactly that order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendListRsp extends PSUASBase {
    private static final String TAG = "GetFriendListRsp";
    public static final Parcelable.Creator<GetFriendListRsp> CREATOR
            = new Parcelable.Creator<GetFriendListRsp>() {
        public GetFriendListRsp createFromParcel(Parcel in) {
            return new GetFriendListRsp(in);
        }

        public GetFriendListRsp[] newArray(int size) {
            return new GetFriendListRsp[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelableArray(mFriends, flags);
        out.writeInt(mIsContinue);
    }

    protected GetFriendListRsp(Parcel in) {
        super(in);
        // Elements are rebuilt with UserInfo's class loader and then cast one by one into a typed
        // array; a null array leaves mFriends null.
        Parcelable[] temp = in.readParcelableArray(UserInfo.class.getClassLoader());
        if (temp != null) {
            mFriends = new UserInfo[temp.length];
            for (int i = 0; i < temp.length; i++) {
                mFriends[i] = (UserInfo)temp[i];
            }
        }
        mIsContinue = in.readInt();
    }

    public  GetFriendListRsp(short tid, String conditions) {
        super((short) 192, tid, conditions);
    }

    @Override
    protected int deserialize(String data) {
        int ret = 0;
        JSONObject jObject = decodeByte(data);
        try {
            // Only the low byte of ErrorId survives the cast, so 256 is stored as 0.
            mErrorId = (byte)getJsonInteger(jObject, "ErrorId");
            // The friend list and the continuation flag are read only on success; otherwise they
            // keep their prior values, null and 0 on a fresh object.
            if (mErrorId == 0) {
                mFriends = decodeUserList(jObject, "Friends");
                mIsContinue = getJsonInteger(jObject, "IsContinue");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }
        // Returns 0 in every case, including after a JSONException, so success is judged from
        // mErrorId.
        return ret;
    }

    public UserInfo[] getFriends() {
        return mFriends;
    }

    public int getIsContinue() {
        return mIsContinue;
    }

    /*
     * properties
     */
    private UserInfo[] mFriends;
    private int mIsContinue;
}
