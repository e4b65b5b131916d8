/*
 * Holds the reply to a page update. It reads the error code and, only when that code is 0, the
 * page id, which writeToParcel and the Parcel constructor carry after the base class data.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdatePageRsp extends PSUASBase{
	
	public static final Parcelable.Creator<UpdatePageRsp> CREATOR = new Parcelable.Creator<UpdatePageRsp>() {
		@Override
		public UpdatePageRsp createFromParcel(Parcel in) {
			return new UpdatePageRsp(in);
		}

		@Override
		public UpdatePageRsp[] newArray(int size) {
			return new UpdatePageRsp[size];
		}
	};
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		
		out.writeInt(mPageId);
	}
	
	protected UpdatePageRsp(Parcel in){
		super(in);
		
		mPageId = in.readInt();
	}

	public UpdatePageRsp(short tId, String json) {
		super((short) 112, tId, json);
	}
	
	@Override
	protected int deserialize(String json) {
		JSONObject jo = decodeByte(json);
		
		mErrorId = (byte) getJsonInteger(jo, "ErrorId");
		
		if(mErrorId == 0){
			
			// This read is skipped on any nonzero error code, leaving mPageId at 0, and
			// deserialize returns 0 either way.
			mPageId = getJsonInteger(jo, "PageId");
		}
		
		return 0;
	}

	/**
	 * 获取日记ID
	 */
	public int getPageId() {
		return mPageId;
	}
	
	private int mPageId; // 日记ID
}
