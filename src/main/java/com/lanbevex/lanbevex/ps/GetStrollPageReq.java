/*
 * Builds a request for stroll page content chosen by id. The constructor keeps the id array. send
 * adds AId, TId and, when ids are present, a JSON array of them. The Parcel pair writes and
 * recreates the array after the base state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;

import java.util.LinkedHashMap;

import org.json.JSONArray;

public class GetStrollPageReq extends PSUACBase {

	private int[] mSPIds;

    public static final Parcelable.Creator<GetStrollPageReq> CREATOR = new Creator<GetStrollPageReq>() {
        @Override
		public GetStrollPageReq createFromParcel(Parcel source) {
			return new GetStrollPageReq(source);
		}

		@Override
		public GetStrollPageReq[] newArray(int size) {
			return new GetStrollPageReq[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeIntArray(mSPIds);
	}

	protected GetStrollPageReq(Parcel in) {
		super(in);
		mSPIds = in.createIntArray();
	}

	public GetStrollPageReq(final int[] SPIds) {
		// Passes 251 to the base, while GetStrollPageRsp passes 252.
		super((short) 251);
		mTId = PS.getAndUpdateTid();
		// The array reference is stored as given, so later changes the caller makes to its
		// elements appear in what send builds.
		mSPIds = SPIds;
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
		// The SPIds key is left out for a null or empty array rather than sent as an empty array.
		// For ids {5, 9} the map gets a JSONArray [5,9] in the same order.
		if (mSPIds != null && mSPIds.length > 0) {
			JSONArray ja = new JSONArray();
			for (int i : mSPIds) {
				ja.put(i);
			}
			jm.put("SPIds", ja);
		}

		return sendWebservice(urlAddress, jm);

	}

}
