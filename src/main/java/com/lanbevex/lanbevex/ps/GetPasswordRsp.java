/*
 * Holds the reply to the mobile-number request. deserialize reads ErrorId and, only when it is 0,
 * the ResetPWToken. getResetPWToken returns that token, and it is also carried through
 * writeToParcel and the Parcel constructor after the base state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GetPasswordRsp extends PSUASBase {
    /*
     * { "AId" : 17, "TId" : 15, "ErrorId" : 0, "ResetPWToken" : "aaaaaa" }
     */
    public static final Parcelable.Creator<GetPasswordRsp> CREATOR = new Creator<GetPasswordRsp>() {
        @Override
		public GetPasswordRsp createFromParcel(Parcel source) {
			return new GetPasswordRsp(source);
		}

		@Override
		public GetPasswordRsp[] newArray(int size) {
			return new GetPasswordRsp[size];
		}
	};
	private String mResetPWToken;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mResetPWToken);
	}

	protected GetPasswordRsp(Parcel in) {
		super(in);
		mResetPWToken = in.readString();
	}

	public GetPasswordRsp(short tid, String byteSS) {
		super((short) 62, tid, byteSS);

	}

	protected int deserialize(String byteSS) {
		JSONObject jo = decodeByte(byteSS);
		mErrorId = (byte) getJsonInteger(jo, "ErrorId");
		// On a non-zero code the token is not read and stays null, so getResetPWToken returns null
		// for such a reply.
		if (mErrorId == 0) {
			mResetPWToken = getJsonString(jo, "ResetPWToken");
		}

		return 0;
	}

	/**
	 * Null until deserialize sees ErrorId 0, or after unparcelling a null string.
	 */
	public String getResetPWToken() {
		return mResetPWToken;
	}

}
