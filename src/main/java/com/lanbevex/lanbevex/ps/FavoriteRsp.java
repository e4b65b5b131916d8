/*
 * Parses the reply to a favorite request. It decodes the raw text and stores its ErrorId, and
 * parceling only passes through the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FavoriteRsp extends PSUASBase {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FavoriteRsp(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FavoriteRsp> CREATOR = new Parcelable.Creator<FavoriteRsp>() {
        @Override
        public FavoriteRsp createFromParcel(Parcel in) {
            return new FavoriteRsp(in);
        }

        @Override
        public FavoriteRsp[] newArray(int size) {
            return new FavoriteRsp[size];
        }
    };

    public FavoriteRsp(short tId, String rawData) {
        super((short) 292, tId, rawData);
    }

    @Override
    protected int deserialize(final String rawData) {
        JSONObject jsonObj = decodeByte(rawData);
        // The byte cast keeps the low eight bits, so an ErrorId of 300 would read as 44. The
        // return value is always 0.
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");

        return 0;
    }

}
