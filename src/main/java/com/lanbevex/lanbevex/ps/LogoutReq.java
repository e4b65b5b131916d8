/*
 * Builds the logout request and sends it. The constructor takes the next transaction id from the
 * shared counter in PS and the current login token from ApplicationBase. send then posts AId, TId
 * and Token through sendWebservice. The token is parceled after the base-class fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

public class LogoutReq extends PSUACBase {

	// -------------------------------------------------------------------------
	// 2. Constructor Management.
	// -------------------------------------------------------------------------

	private String mToken;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		out.writeString(mToken);
	}

	public static final Parcelable.Creator<LogoutReq> CREATOR = new Parcelable.Creator<LogoutReq>() {
		public LogoutReq createFromParcel(Parcel in) {
			return new LogoutReq(in);
		}

		public LogoutReq[] newArray(int size) {
			return new LogoutReq[size];
		}
	};

	protected LogoutReq(Parcel in) {
		super(in);
		
		mToken = in.readString();
	}

	// -------------------------------------------------------------------------
	// 3. Public Method Management.
	// -------------------------------------------------------------------------

	public LogoutReq() {
		super((short) 51);
		// Each new request takes a fresh id from the shared, locked counter, so two requests share
		// an id only after the counter wraps or is reset.
		mTId = PS.getAndUpdateTid();
		mToken = ApplicationBase.getLoginToken();
	}

	@Override
	protected byte[] serialize() {
		// No byte form is produced; this request travels only as the map built in send.
		return null;
	}
	
	@Override
	protected String send(URLAddressBase url) {
		// LinkedHashMap keeps the keys in insertion order: AId, TId, Token.
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("AId", mAId);
		map.put("TId", mTId);
		map.put("Token", mToken);
		return sendWebservice(url, map);
	}
}
