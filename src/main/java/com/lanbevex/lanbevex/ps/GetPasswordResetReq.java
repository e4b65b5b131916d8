/*
 * Builds the password-reset request from a reset token and a new password. The constructor stores
 * both strings. send maps AId, TId, the token and an MD5 form of the password for sendWebservice,
 * and the Parcel pair carries the two strings after the base state. needLogin returns false.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class GetPasswordResetReq extends PSUACBase {
    /*
     * { "AId" : 17, "TId" : 15, "ResetPWToken" : "aaaaa", "NewPW" : "xxxxxx" }
     */
	
    public static final Parcelable.Creator<GetPasswordResetReq> CREATOR = new Creator<GetPasswordResetReq>() {
        @Override
		public GetPasswordResetReq createFromParcel(Parcel source) {
			return new GetPasswordResetReq(source);
		}

		@Override
		public GetPasswordResetReq[] newArray(int size) {
			return new GetPasswordResetReq[size];
		}
	};
	private String mResetPWToken;
	private String mNewPW;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// mNewPW is written here exactly as it was passed to the constructor; only send applies
		// the encoding.
		out.writeString(mResetPWToken);
		out.writeString(mNewPW);
	}
	
	protected GetPasswordResetReq(Parcel in) {
		super(in);
		mResetPWToken = in.readString();
		mNewPW = in.readString();
	}

	public GetPasswordResetReq(String resetPWToken, String NewPW) {
		// Passes 65 to the base, while GetPasswordResetRsp passes 66.
		super((short) 65);
		mTId = PS.getAndUpdateTid();;
		mResetPWToken = resetPWToken;
		mNewPW = NewPW;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected byte[] serialize() {
		return null;
	}

	@Override
	protected String send(URLAddressBase urlAddress) {
		LinkedHashMap<String, Object> jm = new LinkedHashMap<String, Object>();

		jm.put("AId", mAId);
		jm.put("TId", mTId);
		jm.put("ResetPWToken", mResetPWToken);
		// Util.MD5Encode runs on each send, so the map holds the encoded value while mNewPW keeps
		// the text it was given.
		jm.put("NewPW", Util.MD5Encode(mNewPW));

		return sendWebservice(urlAddress, jm);
	}

}
