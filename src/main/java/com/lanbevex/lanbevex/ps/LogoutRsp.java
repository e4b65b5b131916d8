/*
 * Logout reply: only the ErrorId is decoded, so parceling carries just the base-class state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoutRsp extends PSUASBase {

	// -------------------------------------------------------------------------
	// 2. Constructor Management.
	// -------------------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	public static final Parcelable.Creator<LogoutRsp> CREATOR = new Parcelable.Creator<LogoutRsp>() {
		public LogoutRsp createFromParcel(Parcel in) {
			return new LogoutRsp(in);
		}

		public LogoutRsp[] newArray(int size) {
			return new LogoutRsp[size];
		}
	};

	protected LogoutRsp(Parcel in) {
		super(in);
	}

	// -------------------------------------------------------------------------
	// 3. Public Method Management.
	// -------------------------------------------------------------------------

	public LogoutRsp(short tid, String rsp) {
		// Aid 52 matches the case in PS.deserialize that builds this class.
		super((short) 52, tid, rsp);
	}

	@Override
	protected int deserialize(String rsp) {
		// ErrorId is the only field read; the reply carries nothing else the class keeps.
		mErrorId = (byte) getJsonInteger(decodeByte(rsp), "ErrorId");
		return 0;
	}
}
