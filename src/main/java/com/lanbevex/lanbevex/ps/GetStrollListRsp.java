/*
 * Holds the reply that lists StrollInfo entries. deserialize reads ErrorId and, only when it is 0,
 * the List array via decodeStroll. getList returns the result, and writeList with readList carry
 * it across a Parcel after the base state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStrollListRsp extends PSUASBase {
    private static final String TAG = "GetStrollListRsp";

    public static final Parcelable.Creator<GetStrollListRsp> CREATOR = new Creator<GetStrollListRsp>() {
        @Override
		public GetStrollListRsp createFromParcel(Parcel source) {
			return new GetStrollListRsp(source);
		}

		@Override
		public GetStrollListRsp[] newArray(int size) {
			return new GetStrollListRsp[size];
		}
	};

	private ArrayList<StrollInfo> mList;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(mList);
	}

	protected GetStrollListRsp(Parcel in) {
		super(in);
		// readList fills an existing list rather than creating one, so the list is made first. An
		// unparcelled reply therefore always has a list, possibly empty, whereas a decoded reply
		// with a non-zero ErrorId leaves mList null.
		mList = new ArrayList<StrollInfo>();
		in.readList(mList, StrollInfo.class.getClassLoader());
	}

	public GetStrollListRsp(short tid, String byteSS) {
		super((short) 232, tid, byteSS);
	}

	protected int deserialize(String byteSS) {
		try {
			JSONObject jo = decodeByte(byteSS);
			mErrorId = (byte) getJsonInteger(jo, "ErrorId");
			if (mErrorId == 0) {
				// A JSONException from ErrorId or List is logged by the catch below and leaves
				// mList as it was; 0 is returned either way.
				mList = decodeStroll(jo, "List");

			}
		} catch (JSONException ex) {
			DebugBase.Log_e(TAG, "deserialize e[" + ex.toString() + "]");
		}
		return 0;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList<StrollInfo> getList() {
		return mList;
	}

}
