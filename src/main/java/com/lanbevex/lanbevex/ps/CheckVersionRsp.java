/*
 * Parses the version-check reply, code 22, keeping the update link and description for callers
 * through its getters. Those two fields are parcelled after the base fields and read back in the
 * same order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CheckVersionRsp extends PSUASBase {

    /**
     * Both stay null unless the reply's ErrorId is non-zero.
     */
    private String mUpdateUrl;
    private String mUpdateDescription;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mUpdateUrl);
        out.writeString(mUpdateDescription);
    }

    public static final Parcelable.Creator<CheckVersionRsp> CREATOR =
            new Parcelable.Creator<CheckVersionRsp>() {
                @Override
                public CheckVersionRsp createFromParcel(Parcel in) {
                    return new CheckVersionRsp(in);
                }

                @Override
                public CheckVersionRsp[] newArray(int size) {
                    return new CheckVersionRsp[size];
                }
            };

    protected CheckVersionRsp(Parcel in) {
        super(in);
        mUpdateUrl = in.readString();
        mUpdateDescription = in.readString();
    }

    public CheckVersionRsp(short tid, String jsonResult) {
        super((short) 22, tid, jsonResult);
    }

    @Override
    protected int deserialize(String jsonResult) {
        JSONObject jsonObj = decodeByte(jsonResult);
        mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
        // The update fields are read only on a non-zero ErrorId: a reply with ErrorId 0 leaves
        // both null, one with 3 fills both from the JSON.
        if (mErrorId != 0) {
            mUpdateUrl = getJsonString(jsonObj, "UpdateUrl");
            mUpdateDescription = getJsonString(jsonObj, "UpdateDescription");
        }
        // Returns 0 on both branches.
        return 0;
    }

    /**
     * Null when the reply carried ErrorId 0.
     */
    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public String getUpdateDescription() {
        return mUpdateDescription;
    }
}
