/*
 * Parses the reply to a feedback request. It turns the raw text into JSON and records only
 * ErrorId, and parceling passes through the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FeedbackRsp extends PSUASBase {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FeedbackRsp(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FeedbackRsp> CREATOR = new Parcelable.Creator<FeedbackRsp>() {
        @Override
        public FeedbackRsp createFromParcel(Parcel in) {
            return new FeedbackRsp(in);
        }

        @Override
        public FeedbackRsp[] newArray(int size) {
            return new FeedbackRsp[size];
        }
    };

    public FeedbackRsp(short tId, String rawData) {
        super((short) 262, tId, rawData);
    }

    @Override
    protected int deserialize(final String rawData) {
        JSONObject jsonObj = decodeByte(rawData);
        // Narrowing to byte wraps large values, so an ErrorId of 300 is kept as 44. The result is
        // 0 in every case.
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");

        return 0;
    }

}
