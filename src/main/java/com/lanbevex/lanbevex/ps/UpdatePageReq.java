/*
 * Builds a page update request with the login token, page id, title, content, a list of UpdateInfo
 * entries, event time, summary, summary image, weather type, open flag and state byte. The public
 * constructor stores these with the login token and a fresh transaction id. send turns them into
 * an ordered JSON map for sendWebservice, and the Parcel pair copies them in one fixed order after
 * the base data.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class UpdatePageReq extends PSUACBase{
	
	public static final Parcelable.Creator<UpdatePageReq> CREATOR = new Parcelable.Creator<UpdatePageReq>() {
		@Override
		public UpdatePageReq createFromParcel(Parcel in) {
			return new UpdatePageReq(in);
		}

		@Override
		public UpdatePageReq[] newArray(int size) {
			return new UpdatePageReq[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Eleven subclass fields are written here in the same order the Parcel constructor reads
		// them, so adding or moving one means changing both sides.
		super.writeToParcel(out, flags);
		
		out.writeString(mToken);
		
		out.writeInt(mPageId);
		
		out.writeString(mTitle);
		
		out.writeString(mContent);
		
		out.writeList(mNoteIds);
		
		out.writeString(mEventTime);
		
		out.writeString(mSummary);
		
		out.writeString(mSumImg);
		
		out.writeInt(mWeatherType);
		
		out.writeInt(mIsOpen);
		
		out.writeByte(mState);
	}
	
	protected UpdatePageReq(Parcel in){
		super(in);
		
		mToken = in.readString();
		
		mPageId = in.readInt();
		
		mTitle = in.readString();
		
		mContent = in.readString();
		
		// The target list must exist before readList fills it, and its elements are rebuilt with
		// the UpdateInfo class loader.
		mNoteIds = new ArrayList<UpdateInfo>();
		in.readList(mNoteIds, UpdateInfo.class.getClassLoader());
		
		mEventTime = in.readString();
		
		mSummary = in.readString();
		
		mSumImg = in.readString();
		
		mWeatherType = in.readInt();
		
		mIsOpen = in.readInt();
		
		mState = in.readByte();
	}
	
	public UpdatePageReq(int pageId, String title, String content, 
			ArrayList<UpdateInfo> noteIds, String eventTime, 
			String summary, String sumImg, int weatherType, 
			int isOpen, byte state){
		super((short) 111);
		
		mTId = PS.getAndUpdateTid();
		
		mToken = ApplicationBase.getLoginToken();
		
		mPageId = pageId;
		
		mTitle = title;
		
		mContent = content;
		
		mNoteIds = noteIds;
		
		mEventTime = eventTime;
		
		mSummary = summary;

		mSumImg = sumImg;
		
		mWeatherType = weatherType;
		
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
		
		json.put("PageId", mPageId);
		
		// Each string field is put only when it is non-null, so a caller can leave such fields out
		// of the request by passing null. The id, weather type, open flag and state are always
		// sent.
		if(mTitle != null){
			json.put("Title", mTitle);
		}
		
		if(mContent != null){
			json.put("Content", mContent);
		}
		
		JSONArray array = getUpdateList(mNoteIds);
		// A null result from getUpdateList drops the NoteIds key as well.
		if (array != null) {
			json.put("NoteIds", array);
		}
		
		if(mEventTime != null){
			json.put("EventTime", mEventTime);
		}
		
		if(mSummary != null){
			json.put("Summary", mSummary);
		}
		
		if(mSumImg != null){
			json.put("SumImg", mSumImg);
		}
		
		json.put("WeatherType", mWeatherType);
		
		json.put("IsOpen", mIsOpen);
		
		json.put("State", mState);
		
		return sendWebservice(urlBase, json);
	}
	
	private String mToken; //登录令牌
	
	private int mPageId; // 日记ID
	
	private String mTitle; //标题
	
	private String mContent; //内容
	
	private ArrayList<UpdateInfo> mNoteIds; //收集列表
	
	private String mEventTime; //事件发生时间
	
	private String mSummary; //摘要
	
	private String mSumImg; //封面图片、视频
	
	private int mWeatherType; //天气类型
	
	private int mIsOpen; //是否对外公开

	private byte mState; //执行操作
}
