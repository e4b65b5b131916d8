/*
 * Holds the reply to the reset check. With no fields of its own, parcelling covers only the base
 * state and deserialize only sets mErrorId.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GetPasswordCheckAuthRsp extends PSUASBase {

	/*
	 * { "AId" : 17, "TId" : 15, "ErrorId" : 0, }
	 */

    public static final Parcelable.Creator<GetPasswordCheckAuthRsp> CREATOR = new Creator<GetPasswordCheckAuthRsp>() {
        @Override
		public GetPasswordCheckAuthRsp createFromParcel(Parcel source) {
			return new GetPasswordCheckAuthRsp(source);
		}

		@Override
		public GetPasswordCheckAuthRsp[] newArray(int size) {
			return new GetPasswordCheckAuthRsp[size];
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

	protected GetPasswordCheckAuthRsp(Parcel in) {
		super(in);
	}

	public GetPasswordCheckAuthRsp(short tid, String byteSS) {
		super((short) 64, tid, byteSS);
	}

	protected int deserialize(String byteSS) {
		JSONObject jo = decodeByte(byteSS);
		// Only ErrorId is read, narrowed to a byte so that, for example, 300 becomes 44. The
		// method returns 0 in every case.
		mErrorId = (byte) getJsonInteger(jo, "ErrorId");

		return 0;
	}

}
