/*
 * Reads the server reply to a contribute request: only ErrorId is taken from the decoded JSON and
 * stored as a byte. It carries no fields of its own, so its Parcel form holds only the base class
 * state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ContributeRsp extends PSUASBase {
	// ======================
	// Parcelable
	// ======================
	public final static Parcelable.Creator<ContributeRsp> CREATOR = new Parcelable.Creator<ContributeRsp>() {
		public ContributeRsp createFromParcel(Parcel in) {
			return new ContributeRsp(in);
		}

		public ContributeRsp[] newArray(int size) {
			return new ContributeRsp[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected ContributeRsp(Parcel in) {
		super(in);
	}

	// ======================
	// constructor
	// ======================
	public ContributeRsp(short tid, String data) {
		super((short) 372, tid, data);
	}

	// ======================
	// deserialize
	// ======================
	@Override
	protected int deserialize(String data) {
		JSONObject jsonObj = decodeByte(data);
		mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
		// Returns 0 whatever the error code; the outcome is read from mErrorId.
		return 0;
	}
}
