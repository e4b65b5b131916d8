package com.lanbevex.lanbevex.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common base of the data objects that travel in intents, bundles and messages. It holds no data
 * of its own, so the base parcel is empty; each subclass writes its own fields and supplies its
 * own CREATOR. BaseInfo relies on these defaults because it overrides nothing.
 */
public abstract class ObjectParcelable implements Parcelable {

	@Override
	public int describeContents() {
		// 0: no special objects such as file descriptors.
		return 0;
	}

	/**
	 * Writes nothing, so a subclass gives the same parcel whether it calls super or not.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}
