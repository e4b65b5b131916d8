/*
 * Parses the reply to a friend action. It decodes the raw text to JSON and keeps only ErrorId, and
 * parceling passes through the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FriendActionRsp extends PSUASBase {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FriendActionRsp(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FriendActionRsp> CREATOR = new Parcelable.Creator<FriendActionRsp>() {
        @Override
        public FriendActionRsp createFromParcel(Parcel in) {
            return new FriendActionRsp(in);
        }

        @Override
        public FriendActionRsp[] newArray(int size) {
            return new FriendActionRsp[size];
        }
    };

    public FriendActionRsp(short tId, String rawData) {
        super((short) 182, tId, rawData);
    }

    @Override
    protected int deserialize(final String rawData) {
        JSONObject jsonObj = decodeByte(rawData);
        // The byte cast keeps only the low eight bits, so 300 would be stored as 44. deserialize
        // returns 0 whatever was parsed.
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");

        return 0;
    }
}
