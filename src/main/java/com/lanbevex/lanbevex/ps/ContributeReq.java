/*
 * Builds a request with two integer id lists, a type, an optional message and a state, and sends
 * them as a map through sendWebservice; serialize returns null. Every request built by the public
 * constructor starts with state 0. send leaves out Ids or SIds when the base class's
 * getJsonArrayList returns null, and leaves out Message when it is empty, while AId, TId, Token,
 * Type and State are always sent. The lists are written to a Parcel with writeList and read back
 * into new Integer lists.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class ContributeReq extends PSUACBase {
	// ======================
	// Parcelable
	// ======================
	public final static Parcelable.Creator<ContributeReq> CREATOR = new Parcelable.Creator<ContributeReq>() {
		public ContributeReq createFromParcel(Parcel in) {
			return new ContributeReq(in);
		}

		public ContributeReq[] newArray(int size) {
			return new ContributeReq[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(mToken);
		// The order of these writes must match the reads in the Parcel constructor.
		dest.writeList(mIds);
		dest.writeInt(mType);
		dest.writeString(mMessage);
		dest.writeInt(mState);
		dest.writeList(mSIds);
	}

	protected ContributeReq(Parcel in) {
		super(in);

		mToken = in.readString();
		// Parcel.readList fills an existing list, so a new one is created before each read.
		mIds = new ArrayList<Integer>();
		in.readList(mIds, Integer.class.getClassLoader());
		mType = in.readInt();
		mMessage = in.readString();
		mState = in.readInt();
		mSIds = new ArrayList<Integer>();
		in.readList(mSIds, Integer.class.getClassLoader());
	}

	// ======================
	// member
	// ======================
	private String mToken;
	private ArrayList<Integer> mIds;
	private int mType;
	private String mMessage;
	private int mState;
	private ArrayList<Integer> mSIds;

	// ======================
	// constructor
	// ======================
	public ContributeReq(ArrayList<Integer> ids, int type, String message, ArrayList<Integer> sids) {
		super((short) 371);

		// Takes the next transaction id from PS and the current login token, in the same way as
		// the other requests.
		mTId = PS.getAndUpdateTid();
		mToken = ApplicationBase.getLoginToken();

		// Both lists are kept by reference, not copied, so changes the caller makes before send
		// show up in the request.
		mIds = ids;
		mType = type;
		mMessage = message;
		// State is always 0 for requests built through this constructor.
		mState = 0;
		mSIds = sids;
	}

	// ======================
	// send
	// ======================
	@Override
	protected byte[] serialize() {
		return null;
	}

	@Override
	protected String send(URLAddressBase url) {
		LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("AId", mAId);
		values.put("TId", mTId);
		values.put("Token", mToken);

		// When the list cannot be turned into a JSON array, the key is left out rather than sent
		// empty or as null.
		JSONArray array = getJsonArrayList(mIds);
		if (array != null) {
			values.put("Ids", array);
		}

		values.put("Type", mType);

		// Message is sent only when it is non-empty.
		if (!Util.isEmptyString(mMessage)) {
			values.put("Message", mMessage);
		}
		values.put("State", mState);

		array = getJsonArrayList(mSIds);
		if (array != null) {
			values.put("SIds", array);
		}
		return sendWebservice(url, values);
	}
}
