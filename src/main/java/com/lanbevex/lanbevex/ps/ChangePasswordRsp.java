/*
 * Parses the change-password reply, passing code 272 and the transaction id to the base; it adds
 * no fields, so its parcel form is just the base's.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChangePasswordRsp extends PSUASBase {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<ChangePasswordRsp> CREATOR =
            new Parcelable.Creator<ChangePasswordRsp>() {
                @Override
                public ChangePasswordRsp createFromParcel(Parcel in) {
                    return new ChangePasswordRsp(in);
                }

                @Override
                public ChangePasswordRsp[] newArray(int size) {
                    return new ChangePasswordRsp[size];
                }
            };

    protected ChangePasswordRsp(Parcel in) {
        super(in);
    }

    public ChangePasswordRsp(short tid, String jsonResult) {
        super((short) 272, tid, jsonResult);
    }

    /**
     * Only ErrorId is read, and deserialize returns 0 whatever that value is; the reported error
     * stays in mErrorId.
     */
    @Override
    protected int deserialize(String jsonResult) {
    	JSONObject jsonObj = decodeByte(jsonResult);
    	// Narrowed to byte, so a value above 127 wraps: 300 becomes 44.
    	mErrorId = (byte)getJsonInteger(jsonObj, "ErrorId");
    	return 0;
    }
}
