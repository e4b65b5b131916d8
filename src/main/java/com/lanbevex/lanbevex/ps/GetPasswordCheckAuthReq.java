/*
 * Builds the request that checks a password-reset token together with an SMS code. The constructor
 * stores both strings, and send puts AId, TId and the two values into an ordered map for
 * sendWebservice. The Parcel pair carries the two strings after the base state. needLogin returns
 * false and, unlike GetPageListReq, no Token key is added.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;

import java.util.LinkedHashMap;

public class GetPasswordCheckAuthReq extends PSUACBase {

	/*
	 * { "AId" : 17, "TId" : 15, "ResetPWToken" : "aaaaa", "ResetSMSCode" : "aaaaa" }
	 */
	
    public static final Parcelable.Creator<GetPasswordCheckAuthReq> CREATOR = new Creator<GetPasswordCheckAuthReq>() {
        @Override
		public GetPasswordCheckAuthReq createFromParcel(Parcel source) {
			return new GetPasswordCheckAuthReq(source);
		}

		@Override
		public GetPasswordCheckAuthReq[] newArray(int size) {
			return new GetPasswordCheckAuthReq[size];
		}
	};
	private String mResetPWToken;
	private String mResetSMSCode;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The base state goes first, then the two strings in the order the Parcel constructor
		// reads them back.
		super.writeToParcel(out, flags);
		out.writeString(mResetPWToken);
		out.writeString(mResetSMSCode);
	}

	protected GetPasswordCheckAuthReq(Parcel in) {
		super(in);
		mResetPWToken = in.readString();
		mResetSMSCode = in.readString();
	}

	public GetPasswordCheckAuthReq(String resetPWToken, String resetSMSCode) {
		// Passes 63 to the base, while GetPasswordCheckAuthRsp passes 64.
		super((short) 63);
		mTId = PS.getAndUpdateTid();
		mResetPWToken = resetPWToken;
		mResetSMSCode = resetSMSCode;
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
		// Both values are put as stored with no empty check, so a null token or code becomes a
		// null map value.
		jm.put("ResetSMSCode", mResetSMSCode);

		return sendWebservice(urlAddress, jm);
	}

}
