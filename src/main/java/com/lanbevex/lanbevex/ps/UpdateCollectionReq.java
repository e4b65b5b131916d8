/*
 * Builds a collection update request holding the login token, collection id, name, cover, a list
 * of UpdateInfo entries, an open flag and a state byte, and sends them as a JSON map through
 * sendWebservice. The public constructor fills every field and draws a fresh transaction id. The
 * Parcel constructor and writeToParcel copy the same fields in one fixed order after the base
 * class data.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class UpdateCollectionReq extends PSUACBase{
	
	public static final Parcelable.Creator<UpdateCollectionReq> CREATOR = new Parcelable.Creator<UpdateCollectionReq>() {
		@Override
		public UpdateCollectionReq createFromParcel(Parcel in) {
			return new UpdateCollectionReq(in);
		}

		@Override
		public UpdateCollectionReq[] newArray(int size) {
			return new UpdateCollectionReq[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The subclass fields follow the base data in the exact order the Parcel constructor reads
		// them, so changing either side misreads every later field.
		super.writeToParcel(out, flags);
		
		out.writeString(mToken);
		
		out.writeInt(mNoteId);
		
		out.writeString(mName);
		
		out.writeString(mCover);
		
		out.writeList(mPageIds);
		
		out.writeInt(mIsOpen);
		
		out.writeByte(mState);
	}
	
	protected UpdateCollectionReq(Parcel in){
		super(in);
		
		mToken = in.readString();
		
		mNoteId = in.readInt();
		
		mName = in.readString();
		
		mCover = in.readString();
		
		// readList fills an existing list, so an empty one is created first, and its elements are
		// rebuilt with the UpdateInfo class loader.
		mPageIds = new ArrayList<UpdateInfo>();
		in.readList(mPageIds, UpdateInfo.class.getClassLoader());
		
		mIsOpen = in.readInt();
		
		mState = in.readByte();
	}
	
	public UpdateCollectionReq(int noteId, String name, String cover, 
			ArrayList<UpdateInfo> pageIds, int isOpen, byte state){
		super((short) 121);
		
		// Each new request takes the next transaction id here, while a request rebuilt from a
		// Parcel keeps the id the base class read.
		mTId = PS.getAndUpdateTid();
		
		mToken = ApplicationBase.getLoginToken();
		
		mNoteId = noteId;
		
		mName = name;
		
		mCover = cover;
		
		mPageIds = pageIds;
		
		mIsOpen = isOpen;
		
		mState = state;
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
		
		json.put("NoteId", mNoteId);
		
		json.put("Name", mName);
		
		json.put("Cover", mCover);
		
		JSONArray array = getUpdateList(mPageIds);
		// When getUpdateList yields null, the PageIds key is left out rather than sent as null.
		if (array != null) {
			json.put("PageIds", array);
		}
		
		json.put("IsOpen", mIsOpen);
		
		json.put("State", mState);
		
		return sendWebservice(urlBase, json);
	}
	
	private String mToken; //登录令牌
	
	private int mNoteId; // 收集ID
	
	private String mName; //收集的名称
	
	private String mCover; //收集的封面图片名
	
	private ArrayList<UpdateInfo> mPageIds; //日记列表
	
	private int mIsOpen; //是否对外公开

	private byte mState; //执行操作
}
