/*
 * Builds one packet of a file upload: the login token, use and file types, a CRC over the whole
 * file, the packet count, the file and packet sizes, this packet's offset and its raw bytes. The
 * public constructor stores these values as given and adds the login token and a fresh transaction
 * id. send maps them to JSON with the bytes Base64-encoded, and the Parcel pair copies them in one
 * fixed order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class UpdateFileReq extends PSUACBase{
	
	public static final Parcelable.Creator<UpdateFileReq> CREATOR = new Parcelable.Creator<UpdateFileReq>() {
		@Override
		public UpdateFileReq createFromParcel(Parcel in) {
			return new UpdateFileReq(in);
		}

		@Override
		public UpdateFileReq[] newArray(int size) {
			return new UpdateFileReq[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The subclass fields follow the base data in the same order the Parcel constructor reads
		// them back, so a mismatch shifts every later value.
		super.writeToParcel(out, flags);
		
		out.writeString(mToken);
		
		out.writeByte(mUseType);
		
		out.writeByte(mFileType);
		
		out.writeLong(mCRC);
		
		out.writeInt(mPCount);
		
		out.writeInt(mLength);
		
		out.writeInt(mPLength);
		
		out.writeInt(mOffset);
		
		out.writeByteArray(mData);
	}
	
	protected UpdateFileReq(Parcel in){
		super(in);
		
		mToken = in.readString();
		
		mUseType = in.readByte();
		
		mFileType = in.readByte();
		
		mCRC = in.readLong();
		
		mPCount = in.readInt();
		
		mLength = in.readInt();
		
		mPLength = in.readInt();
		
		mOffset = in.readInt();
		
		// createByteArray reads the length prefix written by writeByteArray and allocates an array
		// of that size.
		mData = in.createByteArray();
	}
	
	public UpdateFileReq(byte useType, byte fileType, long crc, int pCount, int length, 
			int pLength, int offset, byte[] data){
		super((short) 91);
		
		// A fresh transaction id is drawn for every constructed packet, so packets of the same
		// file each get their own id.
		mTId = PS.getAndUpdateTid();
		
		mToken = ApplicationBase.getLoginToken();

		mUseType = useType;
		
		mFileType = fileType;
		
		mCRC = crc;
		
		mPCount = pCount;
		
		mLength = length;
		
		mPLength = pLength;
		
		mOffset = offset;
		
		mData = data;
	}

	@Override
	protected byte[] serialize() {
		byte[] workBuffer = null;
		
		return workBuffer;
	}

	@Override
	protected String send(URLAddressBase urlBase) {
		LinkedHashMap<String, Object> json = new LinkedHashMap<String, Object>();
		
		json.put("AId", mAId);
		
		json.put("TId", mTId);
		
		json.put("Token", mToken);
		
		json.put("UseType", mUseType);
		
		json.put("FileType", mFileType);
		
		json.put("CRC", mCRC);
		
		json.put("PCount", mPCount);
		
		json.put("Length", mLength);
		
		json.put("PLength", mPLength);
		
		json.put("Offset", mOffset);
		
		// The packet bytes go out as a Base64 string from Util.encodeToBase64, while the Parcel
		// keeps them raw.
		json.put("Data", Util.encodeToBase64(mData));
		
		return sendWebservice(urlBase, json);
	}
	
	private String mToken; //登录令牌
	
	private byte mUseType; //使用用途

	private byte mFileType; //文件类型
	
	private long mCRC; //文件所有数据的CRC验证值
	
	private int mPCount; //总包数
	
	private int mLength; //文件大小
	
	private int mPLength; //包大小
	
	private int mOffset; //偏移值

	private byte[] mData; //包数据，发送时以Base64编码
}
