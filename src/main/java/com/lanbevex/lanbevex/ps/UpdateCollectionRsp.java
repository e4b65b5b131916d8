/*
 * Holds the reply to a collection update. It reads an error code from the JSON reply and, only on
 * success, the collection id, and carries that id across a Parcel after the base class data.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdateCollectionRsp extends PSUASBase{
	
	public static final Parcelable.Creator<UpdateCollectionRsp> CREATOR = new Parcelable.Creator<UpdateCollectionRsp>() {
		@Override
		public UpdateCollectionRsp createFromParcel(Parcel in) {
			return new UpdateCollectionRsp(in);
		}

		@Override
		public UpdateCollectionRsp[] newArray(int size) {
			return new UpdateCollectionRsp[size];
		}
	};
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		
		out.writeInt(mNoteId);
	}
	
	protected UpdateCollectionRsp(Parcel in){
		super(in);
		
		mNoteId = in.readInt();
	}

	public UpdateCollectionRsp(short tId, String json) {
		super((short) 122, tId, json);
	}
	
	@Override
	protected int deserialize(String json) {
		JSONObject jo = decodeByte(json);
		
		// The error code is narrowed to a byte, so 300 becomes 44. Any nonzero value skips reading
		// NoteId, which then stays 0.
		mErrorId = (byte) getJsonInteger(jo, "ErrorId");
		
		if(mErrorId == 0){
			
			mNoteId = getJsonInteger(jo, "NoteId");
		}
		
		return 0;
	}

	/**
	 * 获取收集ID
	 */
	public int getNoteId(){
		return mNoteId;
	}
	
	private int mNoteId; // 收集ID
}
