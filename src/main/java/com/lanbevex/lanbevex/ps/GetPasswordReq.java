/*
 * Builds the password-reset request that carries only a mobile number. The constructor stores the
 * number, and send maps AId, TId and MobileNo in insertion order for sendWebservice. The Parcel
 * pair carries the number after the base state, and needLogin returns false.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;

import java.util.LinkedHashMap;

public class GetPasswordReq extends PSUACBase {
    /*
     * { "AId" : 17, "TId" : 15, "MobileNo":"xxxxxxxxx" }
     */

    public static final Parcelable.Creator<GetPasswordReq> CREATOR = new Creator<GetPasswordReq>() {
        @Override
		public GetPasswordReq createFromParcel(Parcel source) {
			return new GetPasswordReq(source);
		}

		@Override
		public GetPasswordReq[] newArray(int size) {
			return new GetPasswordReq[size];
		}
	};
	private String mMobileNo;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mMobileNo);
	}

	protected GetPasswordReq(Parcel in) {
		super(in);
		mMobileNo = in.readString();
	}

	public GetPasswordReq(String MobileNo) {
		// Passes 61 to the base, while GetPasswordRsp passes 62.
		super((short) 61);
		mTId = PS.getAndUpdateTid();
		mMobileNo = MobileNo;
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
		// The number is sent as given, without trimming or format checks.
		jm.put("MobileNo", mMobileNo);

		return sendWebservice(urlAddress, jm);
	}

}
