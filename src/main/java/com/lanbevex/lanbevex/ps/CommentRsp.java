/*
 * Reads the server reply to a comment request: the body is decoded into JSON, ErrorId is stored as
 * a byte, and CId is read only when ErrorId is 0. The Parcel form adds CId after the base class
 * state.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CommentRsp extends PSUASBase {
	// ======================
	// Parcelable
	// ======================
	public final static Parcelable.Creator<CommentRsp> CREATOR = new Parcelable.Creator<CommentRsp>() {
		public CommentRsp createFromParcel(Parcel in) {
			return new CommentRsp(in);
		}

		public CommentRsp[] newArray(int size) {
			return new CommentRsp[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Must match the read after super(in) in the Parcel constructor.
		dest.writeInt(mCId);
	}

	protected CommentRsp(Parcel in) {
		super(in);

		mCId = in.readInt();
	}

	// ======================
	// member
	// ======================
	private int mCId;

	// ======================
	// constructor
	// ======================
	public CommentRsp(short tid, String data) {
		super((short) 282, tid, data);
	}

	// ======================
	// deserialize
	// ======================
	@Override
	protected int deserialize(String data) {
		JSONObject jsonObj = decodeByte(data);
		// ErrorId is narrowed to a byte to fit mErrorId.
		mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
		if (mErrorId == 0) {
			mCId = getJsonInteger(jsonObj, "CId");
		}
		// Returns 0 whatever the error code; callers check mErrorId to learn the outcome.
		return 0;
	}

	public int getCId() {
		return mCId;
	}
}
