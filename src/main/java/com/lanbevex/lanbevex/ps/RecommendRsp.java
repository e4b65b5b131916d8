/*
 * Parses the reply to a recommend request and keeps only the error id; the response code 302 pairs
 * with the request code 301.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import org.json.JSONObject;

public class RecommendRsp extends PSUASBase {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected RecommendRsp(Parcel in) {
        super(in);
    }

    public static final Creator<RecommendRsp> CREATOR = new Creator<RecommendRsp>() {
        public RecommendRsp createFromParcel(Parcel in) {
            return new RecommendRsp(in);
        }

        public RecommendRsp[] newArray(int size) {
            return new RecommendRsp[size];
        }
    };

    public RecommendRsp(short tid, String data) {
        super((short) 302, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);
        // The value is narrowed to a byte, so only the low eight bits of ErrorId are kept, and
        // deserialize returns 0 whatever the error id.
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
        return 0;
    }

}
