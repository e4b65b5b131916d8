/*
 * Common base for request and response messages. It holds the action id, transaction id and a
 * caller-supplied tag, and parcels them in that order. Subclasses call super.writeToParcel first
 * and super(in) first so their own fields follow these three.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.ObjectParcelable;

public class PSMsgBase extends ObjectParcelable implements E.PS, E.DataBase {

	// -------------------------------------------------------------------------
	// 2. Constructor Management.
	// -------------------------------------------------------------------------

	public PSMsgBase() {
		// The no-argument form leaves both ids at 0 and the tag null.
		mAId = 0;
		mTId = 0;
		mTag = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Both shorts are written as ints and cast back to short when read, which keeps their
		// values intact.
		out.writeInt(mAId);
		out.writeInt(mTId);
		// writeValue accepts only types Parcel can write, so the tag must be one of them or
		// writing fails.
		out.writeValue(mTag);
	}

	public static final Parcelable.Creator<PSMsgBase> CREATOR = new Parcelable.Creator<PSMsgBase>() {
		public PSMsgBase createFromParcel(Parcel in) {
			return new PSMsgBase(in);
		}

		public PSMsgBase[] newArray(int size) {
			return new PSMsgBase[size];
		}
	};

	protected PSMsgBase(Parcel in) {
		mAId = (short) in.readInt();
		mTId = (short) in.readInt();
		// The loader of the runtime class is used so tag types from the app can be resolved.
		mTag = in.readValue(getClass().getClassLoader());
	}

	/**
	 * Only the aid is set; the tid stays 0 until setTId or a subclass assigns it.
	 */
	public PSMsgBase(short aid) {
		mAId = aid;
	}

	// -------------------------------------------------------------------------
	// 3. Public Method Management.
	// -------------------------------------------------------------------------

	public short getAId() {
		return mAId;
	}

	public void setTId(short tid) {
		mTId = tid;
	}

	public short getTId() {
		return mTId;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	// -------------------------------------------------------------------------
	// 5. Member Variable Management.
	// -------------------------------------------------------------------------

	protected short mAId = 0;
	protected short mTId = 0;
	/**
	 * An opaque object for callers. The shown code only stores it, returns it and parcels it.
	 */
	protected Object mTag = null;
}
