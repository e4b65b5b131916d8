/*
 * Builds a request with no parameters beyond AId and TId. The no-argument constructor sets the
 * base code and mTId, send puts just those two keys into the map for sendWebservice, and
 * parcelling covers only the base state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;

import java.util.LinkedHashMap;

public class GetStrollListReq extends PSUACBase {

    public static final Parcelable.Creator<GetStrollListReq> CREATOR = new Creator<GetStrollListReq>() {

        @Override
		public GetStrollListReq createFromParcel(Parcel source) {
			return new GetStrollListReq(source);
		}

		@Override
		public GetStrollListReq[] newArray(int size) {
			return new GetStrollListReq[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	protected GetStrollListReq(Parcel in) {
		super(in);
	}

	public GetStrollListReq() {
		// Passes 231 to the base, while GetStrollListRsp passes 232.
		super((short) 231);
		mTId = PS.getAndUpdateTid();
	}

	@Override
	protected byte[] serialize() {
		return null;
	}

	@Override
	protected String send(URLAddressBase urlAddress) {
		LinkedHashMap<String, Object> jm = new LinkedHashMap<String, Object>();
		// No Token key is added here, although this class does not override needLogin.
		jm.put("AId", mAId);
		jm.put("TId", mTId);

		return sendWebservice(urlAddress, jm);

	}

}
