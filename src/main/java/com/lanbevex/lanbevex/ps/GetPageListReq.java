/*
 * Builds a request for a page list of one notebook. The public constructor fills the fields from
 * its arguments and from the login token. send turns those fields into an ordered key-value map
 * and hands it to sendWebservice. writeToParcel and the Parcel constructor carry the same ten
 * fields across a Parcel. The nested GetPageListTag holds three ints that are attached to the
 * request through setTag.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class GetPageListReq extends PSUACBase {
//	{“AId”:17,“TId”:15,“Token”:”aaabbb”,"NoteId":33664,"PageId":3669,"UserId":4240,"PageSize":20,"Direction":1, "LastRequestTime":”2014-05-06 23:33:33”,”Version”:”1:79:76:11:22”,”OrderValue”:"2014.4.21 10:17:55",”OrderType”:1} 
  
	private String mToken;// token
    private int mNoteId;//笔记本Id
    private int mPageId;//页码
    private int mUserId;//页码所属者Id
    private int mPageSize;
    /**
     * Sent only when Util.isEmptyString reports it non-empty, and the same holds for mVersion.
     */
    private String mLastRequestTime;
    private String mVersion;
    private int mDirection;
    private String mOrderValue;
    private int mOrderType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The base state is written first, and the Parcel constructor reads it first through
		// super(in). The ten fields below must be read back in exactly this order and with the
		// same types, or every later value shifts.
		super.writeToParcel(out, flags);		
		out.writeString(mToken);
		out.writeInt(mNoteId);
		out.writeInt(mPageId);
        out.writeInt(mUserId);
        out.writeInt(mPageSize);
        out.writeString(mLastRequestTime);
        out.writeString(mVersion);
        out.writeInt(mDirection);
        out.writeString(mOrderValue);
        out.writeInt(mOrderType);
	}
	
    public static final Parcelable.Creator<GetPageListReq> CREATOR = new Creator<GetPageListReq>(){

		@Override
		public GetPageListReq createFromParcel(Parcel source) {
			return new GetPageListReq(source);
		}

		@Override
		public GetPageListReq[] newArray(int size) {
			return new GetPageListReq[size];
		}
	};

	/**
	 * Mirrors writeToParcel field by field, so a new field added to one method must be added at
	 * the same position in the other.
	 */
	protected GetPageListReq(Parcel in){
		super(in);
		mToken = in.readString();
		mNoteId = in.readInt();
		mPageId = in.readInt();
        mUserId = in.readInt();
        mPageSize = in.readInt();
        mLastRequestTime = in.readString();
        mVersion = in.readString();
        mDirection = in.readInt();
        mOrderValue = in.readString();
        mOrderType = in.readInt();
	}	

	public GetPageListReq(int noteId, int pageId, int userId,int pageSize, String lastRequestTime, String version,int direction, String orderValue, int orderType,GetPageListTag tag) {
		// Passes 131 to the base, while GetPageListRsp passes 132.
		super((short) 131);
		mTId = PS.getAndUpdateTid();
		// The token is read once at construction and kept in mTId's neighbour mToken, so it goes
		// into the map in send as stored here. A request restored from a Parcel keeps the token it
		// was written with.
		mToken = ApplicationBase.getLoginToken();
		mNoteId = noteId;
		mPageId = pageId;
        mUserId = userId;
        mPageSize = pageSize;
        mLastRequestTime = lastRequestTime;
        mVersion = version;
        mDirection = direction;
        mOrderValue = orderValue;
        mOrderType = orderType;
        // The tag goes to the base through setTag and is not among the keys send builds.
        setTag(tag);
	}
	
	@Override
	protected byte[] serialize(){		
		return null;
	}

	@Override
	protected String send(URLAddressBase urlAddress) {
        // LinkedHashMap keeps insertion order, so the keys are iterated in the order they are put
        // here, matching the sample above.
        LinkedHashMap<String, Object> jm = new LinkedHashMap<String, Object>();
        jm.put("AId", mAId);
        jm.put("TId", mTId);     
        jm.put("Token", mToken);     
        jm.put("NoteId", mNoteId);     
        jm.put("PageId",mPageId);
        jm.put("UserId", mUserId);
        jm.put("PageSize", mPageSize);
        // When Util.isEmptyString reports either string empty, its key is left out of the map
        // entirely rather than sent blank. OrderValue, by contrast, is put whatever it holds.
        if (!Util.isEmptyString(mLastRequestTime)){
                jm.put("LastRequestTime", mLastRequestTime);                  
        }
        if (!Util.isEmptyString(mVersion)){
            jm.put("Version", mVersion);                  
    }
        jm.put("Direction", mDirection);
        jm.put("OrderValue", mOrderValue);
        jm.put("OrderType", mOrderType);
		return sendWebservice(urlAddress, jm);

	}

	public int getUserId() {
	    return mUserId;
	}
	
	public int getDirection() {
	    return mDirection;
	}
	
    /**
     * Carries three ints with the request via setTag. Its public fields can be changed after
     * construction, and its Parcel constructor reads them in the order writeToParcel writes them.
     */
    public static class GetPageListTag implements Parcelable{
        public int mCollectionLocalId = 0;
        public int mPageOwner = 0;
        public int mForCollectionLocalId = 0;
        
        public GetPageListTag(int collectionLocalId,int pageOwner,int forCollectionLocalId){
            mCollectionLocalId = collectionLocalId;
            mPageOwner = pageOwner;
            mForCollectionLocalId = forCollectionLocalId;
        }
        
        protected GetPageListTag(Parcel in){
            mCollectionLocalId = in.readInt();
            mPageOwner = in.readInt();
            mForCollectionLocalId = in.readInt();
        }   

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel out, int arg1) {
            out.writeInt(mCollectionLocalId);
            out.writeInt(mPageOwner);
            out.writeInt(mForCollectionLocalId);
        }
        public static final Parcelable.Creator<GetPageListReq.GetPageListTag> CREATOR = new Creator<GetPageListReq.GetPageListTag>(){
            @Override
            public GetPageListReq.GetPageListTag     createFromParcel(Parcel source) {
                return new GetPageListReq.GetPageListTag(source);
            }
            @Override
            public GetPageListReq.GetPageListTag []newArray(int size) {
                return new GetPageListReq.GetPageListTag[size];
            }
        };

    }
	
}
