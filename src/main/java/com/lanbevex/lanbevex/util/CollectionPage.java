/*
 * Holds a collection's local id and update state as two ints, read from the current row of a
 * database cursor or rebuilt from a Parcel.
 */
package com.lanbevex.lanbevex.util;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.sys.E;

@SuppressWarnings({ "serial" })
public class CollectionPage extends ObjectParcelable implements E.DataBase {
    
	public int mCollectionLocalId = 0;
	public int mUpdateState = 0;

	public CollectionPage() {
		
	}

	public CollectionPage(Cursor cursor) {
		if (cursor != null) {
			// A null cursor leaves both fields at 0; otherwise the cursor must already sit on a
			// row that has both columns.
			mCollectionLocalId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));
			mUpdateState = cursor.getInt(cursor.getColumnIndex("UpdateState"));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// Reads the fields in the order writeToParcel writes them; changing one order without the
	// other swaps the two values.
	protected CollectionPage(Parcel in) {
		mCollectionLocalId = in.readInt();
		mUpdateState = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.mCollectionLocalId);
		out.writeInt(this.mUpdateState);
	}

	// Android uses this to rebuild instances from a Parcel through the protected constructor.
	public static final Parcelable.Creator<CollectionPage> CREATOR = new Parcelable.Creator<CollectionPage>() {
        public CollectionPage createFromParcel(Parcel in) {
            return new CollectionPage(in);
        }

        @Override
        public CollectionPage[] newArray(int size) {
            return new CollectionPage[size];
        }
	};
}
