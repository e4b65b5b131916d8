/*
 * Builds a request carrying the login token and a list of mobile numbers, and sends it as named
 * arguments through the base web-service call. It can also be parcelled, with its own fields
 * following the base class data.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class PbMatchReq extends PSUACBase {

	//登录令牌
	private String mToken;
	private ArrayList<Long> mMobiles;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mToken);
		dest.writeList(mMobiles);
	}

	/**
	 * Reads the token, then the list, matching the write order in writeToParcel after the base
	 * class data.
	 */
	protected PbMatchReq(Parcel in) {
		super(in);
		mToken = in.readString();
		mMobiles = new ArrayList<Long>();
		in.readList(mMobiles, Long.class.getClassLoader());
	}

	/**
	 * The transaction id is drawn from PS.getAndUpdateTid at construction, and the token is
	 * captured at that moment, not at send time.
	 */
	public PbMatchReq(ArrayList<Long> mobiles) {
		super((short) 171);
		mTId = PS.getAndUpdateTid();
		mToken = ApplicationBase.getLoginToken();
		mMobiles = mobiles;
	}

	@Override
	protected byte[] serialize() {
		return null;
	}

	@Override
	protected String send(URLAddressBase url) {
		//构造元素
		LinkedHashMap<String, Object> arguments = new LinkedHashMap<String, Object>();
		arguments.put("AId", mAId);
		arguments.put("TId", mTId);
		arguments.put("Token", mToken);

		// Mobiles is omitted from the arguments whenever the helper returns null. The other three
		// arguments are always sent.
		final JSONArray mobiles = getLongJsonArrayList(mMobiles);
		if (mobiles != null) {
			arguments.put("Mobiles", mobiles);
		}

		return sendWebservice(url, arguments);
	}

	public static final Parcelable.Creator<PbMatchReq> CREATOR = new Parcelable.Creator<PbMatchReq>() {
		public PbMatchReq createFromParcel(Parcel in) {
			return new PbMatchReq(in);
		}

		public PbMatchReq[] newArray(int size) {
			return new PbMatchReq[size];
		}
	};

	public ArrayList<Long> getMobiles() {
		return mMobiles;
	}
}
