/*
 * Holds the reply to the password reset. With no fields of its own, parcelling covers only the
 * base state and deserialize only reads ErrorId.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GetPasswordResetRsp extends PSUASBase {

	/*
	 * { "AId" : 17, "TId" : 15, "ErrorId" : 0, }
	 */

    public static final Parcelable.Creator<GetPasswordResetRsp> CREATOR = new Creator<GetPasswordResetRsp>() {
        @Override
		public GetPasswordResetRsp createFromParcel(Parcel source) {
			return new GetPasswordResetRsp(source);
		}

		@Override
		public GetPasswordResetRsp[] newArray(int size) {
			return new GetPasswordResetRsp[size];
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

	protected GetPasswordResetRsp(Parcel in) {
		super(in);
	}

	public GetPasswordResetRsp(short tid, String byteSS) {
		super((short) 66, tid, byteSS);
	}

	protected int deserialize(String byteSS) {
		JSONObject jo = decodeByte(byteSS);
		// The code is narrowed to a byte, so for example 300 becomes 44. The method returns 0 on
		// every path.
		mErrorId = (byte) getJsonInteger(jo, "ErrorId");

		return 0;
	}

}
