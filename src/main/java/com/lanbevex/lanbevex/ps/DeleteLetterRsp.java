/*
 * Parses the reply to a letter delete by decoding the raw text to JSON and keeping only ErrorId.
 * Parceling carries just what the base class writes.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DeleteLetterRsp extends PSUASBase {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DeleteLetterRsp(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeleteLetterRsp> CREATOR = new Parcelable.Creator<DeleteLetterRsp>() {
        @Override
        public DeleteLetterRsp createFromParcel(Parcel in) {
            return new DeleteLetterRsp(in);
        }

        @Override
        public DeleteLetterRsp[] newArray(int size) {
            return new DeleteLetterRsp[size];
        }
    };

    public DeleteLetterRsp(short tId, String rawData) {
        super((short) 352, tId, rawData);
    }

    @Override
    protected int deserialize(final String rawData) {
        JSONObject jsonObj = decodeByte(rawData);
        // Narrowing to byte wraps values outside -128 to 127, for example 300 becomes 44. The
        // method reports 0 regardless of the error id.
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");

        return 0;
    }

}
