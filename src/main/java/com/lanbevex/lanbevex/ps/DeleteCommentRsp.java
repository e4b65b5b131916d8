/*
 * Parses the reply to a comment delete. deserialize decodes the raw text into a JSON object and
 * keeps only its ErrorId, and parceling adds nothing beyond the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DeleteCommentRsp extends PSUASBase {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DeleteCommentRsp(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeleteCommentRsp> CREATOR = new Parcelable.Creator<DeleteCommentRsp>() {
        @Override
        public DeleteCommentRsp createFromParcel(Parcel in) {
            return new DeleteCommentRsp(in);
        }

        @Override
        public DeleteCommentRsp[] newArray(int size) {
            return new DeleteCommentRsp[size];
        }
    };

    public DeleteCommentRsp(short tId, String rawData) {
        super((short) 332, tId, rawData);
    }

    @Override
    protected int deserialize(final String rawData) {
        JSONObject jsonObj = decodeByte(rawData);
        // The cast keeps only the low eight bits, so an ErrorId of 300 is stored as 44.
        // deserialize returns 0 whatever the value.
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");

        return 0;
    }

}
