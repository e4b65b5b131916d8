/*
 * Holds the reply to a file upload packet. It reads an error code and, only when that code is 0, a
 * path string, and carries the path across a Parcel after the base class data.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdateFileRsp extends PSUASBase{
	
	public static final Parcelable.Creator<UpdateFileRsp> CREATOR = new Parcelable.Creator<UpdateFileRsp>() {
		@Override
		public UpdateFileRsp createFromParcel(Parcel in) {
			return new UpdateFileRsp(in);
		}

		@Override
		public UpdateFileRsp[] newArray(int size) {
			return new UpdateFileRsp[size];
		}
	};
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		
		out.writeString(mPath);
	}
	
	protected UpdateFileRsp(Parcel in){
		super(in);
		
		mPath = in.readString();
	}

	public UpdateFileRsp(short tId, String json) {
		super((short) 92, tId, json);
	}
	
	@Override
	protected int deserialize(String json) {
		JSONObject jo = decodeByte(json);
		
		// A nonzero error code leaves mPath unset, so callers of getPath must expect null after a
		// failure.
		mErrorId = (byte) getJsonInteger(jo, "ErrorId");
		
		if(mErrorId == 0){
			
			mPath = getJsonString(jo, "Path");
		}
		
		return 0;
	}

	/**
	 * 获取路径
	 */
	public String getPath() {
		return mPath;
	}
	
	private String mPath;
}
