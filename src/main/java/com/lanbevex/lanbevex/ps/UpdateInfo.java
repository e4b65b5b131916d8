package com.lanbevex.lanbevex.ps;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.ObjectParcelable;

/**
 * One entry of an update list: the local and server id of the item it names and the operation on
 * it. mState follows the protocol's operation codes: 0 add, 1 delete, -1 none (PS_OPERATION_*).
 * It is sent as {"KEY": mKeyServerId, "STATUS": mState} by PSUACBase.getUpdateList.
 */
public class UpdateInfo extends ObjectParcelable {

	public int mKeyLocalId = 0;
	/**
	 * The Cursor constructor leaves this 0; the caller sets it before the entry is sent.
	 */
	public int mKeyServerId = 0;
	public int mState = 0;

	public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
		@Override
		public UpdateInfo createFromParcel(Parcel in) {
			return new UpdateInfo(in);
		}

		@Override
		public UpdateInfo[] newArray(int size) {
			return new UpdateInfo[size];
		}
	};

	public UpdateInfo() {
	}

	/**
	 * Builds the entry from the current row of a CollectionPage query: the key is the collection's
	 * local id, and the row's ChangeState is turned back into an operation, the reverse of the
	 * mapping DBBase.insertCollectionPage writes (ChangeState 2 removal pending gives 1, 1
	 * addition pending gives 0, 0 in sync gives -1). The server id is left 0 for the caller.
	 */
	public UpdateInfo(Cursor cursor) {
		// The cursor must carry CollectionLocalId and ChangeState; getColumnIndex gives -1 for a
		// missing column.
		mKeyLocalId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));
		switch (cursor.getInt(cursor.getColumnIndex("ChangeState"))) {
		case 2:
			mState = 1;
			break;
		case 1:
			mState = 0;
			break;
		// Any other ChangeState, 0 included, means no operation.
		default:
			mState = -1;
			break;
		}
	}

	// Reads the three ints in the order writeToParcel writes them.
	private UpdateInfo(Parcel in) {
		mKeyLocalId = in.readInt();
		mKeyServerId = in.readInt();
		mState = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Same order the Parcel constructor reads: local id, server id, state.
		out.writeInt(mKeyLocalId);
		out.writeInt(mKeyServerId);
		out.writeInt(mState);
	}
}
