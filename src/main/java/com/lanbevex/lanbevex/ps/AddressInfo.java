package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.ObjectParcelable;

/**
 * One server address from the nav reply: its URL and port. A port of 0 means the URL is used as it
 * stands (see URLAddressBase.getUrlString).
 */
public class AddressInfo extends ObjectParcelable {

	public String mURL = null;
	public int mPort = 0;

	/**
	 * Parcel looks up the public static field by the name CREATOR; renaming it breaks
	 * unparcelling.
	 */
	public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
		@Override
		public AddressInfo createFromParcel(Parcel in) {
			return new AddressInfo(in);
		}

		@Override
		public AddressInfo[] newArray(int size) {
			return new AddressInfo[size];
		}
	};

	public AddressInfo() {
	}

	// Same order as writeToParcel: URL, then port.
	private AddressInfo(Parcel in) {
		mURL = in.readString();
		mPort = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Written in the order the Parcel constructor reads them; swapping one side mixes up the
		// fields.
		out.writeString(mURL);
		out.writeInt(mPort);
	}
}
