/*
 * Holds the reply carrying stroll page content. deserialize reads ErrorId and, only when it is 0,
 * the Info array through decodeStrollPageContent. getPageContent returns the list, and writeList
 * with readList carry it across a Parcel after the base state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStrollPageRsp extends PSUASBase {
    private static final String TAG = "GetStrollPageRsp";

    public static final Parcelable.Creator<GetStrollPageRsp> CREATOR = new Creator<GetStrollPageRsp>() {
        @Override
		public GetStrollPageRsp createFromParcel(Parcel source) {
			return new GetStrollPageRsp(source);
		}

		@Override
		public GetStrollPageRsp[] newArray(int size) {
			return new GetStrollPageRsp[size];
		}
	};

	private ArrayList<StrollPageInfo> mPageContent;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(mPageContent);
	}

	protected GetStrollPageRsp(Parcel in) {
		super(in);
		// The list must exist before readList, which fills a given list instead of creating one,
		// so an unparcelled reply always has a list, possibly empty.
		mPageContent = new ArrayList<StrollPageInfo>();
		in.readList(mPageContent, StrollPageInfo.class.getClassLoader());
	}

	public GetStrollPageRsp(short tid, String byteSS) {
		super((short) 252, tid, byteSS);
	}

	protected int deserialize(String byteSS) {
		try {
			JSONObject jo = decodeByte(byteSS);
			// Narrowed to a byte as in the other replies. A non-zero code skips the Info key, and
			// mPageContent stays null.
			mErrorId = (byte) getJsonInteger(jo, "ErrorId");
			if (mErrorId == 0) {
				mPageContent = decodeStrollPageContent(jo, "Info");
			}
		} catch (JSONException ex) {
			// The exception is only logged under TAG. deserialize still returns 0, and
			// mPageContent keeps whatever it held.
			DebugBase.Log_e(TAG, "deserialize e[" + ex.toString() + "]");
		}
		return 0;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<StrollPageInfo> getPageContent() {
		return mPageContent;
	}

}
