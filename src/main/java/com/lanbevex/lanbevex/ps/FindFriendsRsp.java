/*
 * Parses a friend search reply. deserialize decodes the raw text and stores ErrorId, and only when
 * ErrorId is 0 does it fill mResult from the Result entry through decodeUserList. A JSONException
 * is logged under TAG and swallowed without assigning mResult. The user array travels through
 * parcels as a Parcelable array.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsRsp extends PSUASBase {

    private final static String 		TAG = "FindFriendsRsp";

    private UserInfo[]                  mResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelableArray(mResult, flags);
    }

    protected FindFriendsRsp(Parcel in) {
        super(in);
        // readParcelableArray returns a Parcelable[] that cannot be cast to UserInfo[] as a whole,
        // so each element is cast in turn. A null array written by writeParcelableArray reads back
        // as null and leaves mResult null.
        android.os.Parcelable p[] = in.readParcelableArray(UserInfo.class.getClassLoader());
        if (p != null) {
            mResult = new UserInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mResult[i] = (UserInfo) p[i];
            }
        }
    }

    public static final Parcelable.Creator<FindFriendsRsp> CREATOR = new Parcelable.Creator<FindFriendsRsp>() {
        @Override
        public FindFriendsRsp createFromParcel(Parcel in) {
            return new FindFriendsRsp(in);
        }

        @Override
        public FindFriendsRsp[] newArray(int size) {
            return new FindFriendsRsp[size];
        }
    };

    public FindFriendsRsp(short tId, String rawData) {
        super((short) 162, tId, rawData);
    }

    @Override
    protected int deserialize(final String rawData) {
        JSONObject jsonObj = decodeByte(rawData);

        try {
            mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
            if (mErrorId == 0) {
                // For any nonzero ErrorId this line is skipped, so mResult keeps its prior value,
                // null on a fresh object.
                mResult      =       decodeUserList(jsonObj, "Result");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }

        return 0;
    }

    public UserInfo[] getResult() { return mResult; }
}
