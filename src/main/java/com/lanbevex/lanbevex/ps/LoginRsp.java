/*
 * Turns the login reply into a message object and carries it across Parcel boundaries. deserialize
 * reads ErrorId first, then, on 0, the session token, user id and user-info version, or, on -2, an
 * update URL and description. writeToParcel and the Parcel constructor must handle these fields in
 * the same order, after the base-class fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONObject;

public class LoginRsp extends PSUASBase {

	private static final String TAG = "LoginRsp";
	
	private String mUpdateUrl;
	private String mUpdateDescription;
	private String mToken;
	private int mUserId;
	private int mUserInfoVersion;

	// -------------------------------------------------------------------------
	// 2. Constructor Management.
	// -------------------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor, or every later
	 * field would be read into the wrong member.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		out.writeString(mUpdateUrl);
		out.writeString(mUpdateDescription);
		out.writeString(mToken);
		out.writeInt(mUserId);
		out.writeInt(mUserInfoVersion);
	}

	public static final Parcelable.Creator<LoginRsp> CREATOR = new Parcelable.Creator<LoginRsp>() {
		public LoginRsp createFromParcel(Parcel in) {
			return new LoginRsp(in);
		}

		public LoginRsp[] newArray(int size) {
			return new LoginRsp[size];
		}
	};

	protected LoginRsp(Parcel in) {
		super(in);

		mUpdateUrl = in.readString();
		mUpdateDescription = in.readString();
		mToken = in.readString();
		mUserId = in.readInt();
		mUserInfoVersion = in.readInt();
	}

	// -------------------------------------------------------------------------
	// 3. Public Method Management.
	// -------------------------------------------------------------------------

	public LoginRsp(short tid, String rsp) {
		// Aid 42 matches the case in PS.deserialize that builds this class.
		super((short) 42, tid, rsp);
	}

	@Override
	protected int deserialize(String rsp) {
		// Only the fields of the branch that matches ErrorId are filled. For example, an ErrorId
		// of -2 leaves the token null and the user id 0. The return value is 0 in every case.
		JSONObject jsonObj = decodeByte(rsp);
		mErrorId = (byte) getJsonInteger(jsonObj, "ErrorId");
		if(mErrorId == 0) {
			mToken = getJsonString(jsonObj, "Token");
			DebugBase.Log(TAG, "deserialize token received");
			mUserId = getJsonInteger(jsonObj, "UserId");
			mUserInfoVersion = getJsonInteger(jsonObj, "UserInfoVersion");
		}else if(-2 == mErrorId){
			mUpdateUrl = getJsonString(jsonObj, "UpdateUrl");
			mUpdateDescription = getJsonString(jsonObj, "UpdateDescription");
		}
		
		return 0;
	}

	public String getUpdateUrl() {
		return mUpdateUrl;
	}
	
	public String getUpdateDescription() {
		return mUpdateDescription;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public int getUserId() {
		return mUserId;
	}
	
	/**
	 * The stored int is widened to long on return.
	 */
	public long getUserInfoVersion() {
		return mUserInfoVersion;
	}
}
