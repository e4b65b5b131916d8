/*
 * Holds the server's reply to a page-list request. The public constructor passes the raw reply
 * string to the base. deserialize reads ErrorId and, only when it is 0, the page list, update
 * list, response time and continue flag, which the getters then return. writeToParcel and the
 * Parcel constructor move the same four fields after the base state, so their order must stay in
 * step.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPageListRsp extends PSUASBase {
    private static final String TAG = "GetPageListRsp";
    public static final Parcelable.Creator<GetPageListRsp> CREATOR = new Creator<GetPageListRsp>() {
        @Override
        public GetPageListRsp createFromParcel(Parcel in) {
            return new GetPageListRsp(in);
        }

        @Override
        public GetPageListRsp[] newArray(int size) {
            return new GetPageListRsp[size];
        }
    };
    private PageInfo mPageList[];
    private UpdateInfo mUpdateList[];
    private String mResponseTime;
    private int mIsContinue;
    
    @Override  
    public int describeContents() {
        return 0;
    }  
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelableArray(mPageList, flags);
        out.writeParcelableArray(mUpdateList, flags);
        out.writeString(mResponseTime);
        out.writeInt(mIsContinue);
    }

    protected GetPageListRsp(Parcel in) {
        super(in);
        // readParcelableArray returns a plain Parcelable[], which cannot be cast to PageInfo[] as
        // a whole. Each element is therefore cast into a fresh typed array: three parcelled pages
        // give a new PageInfo[3] filled by index. A null result leaves mPageList null.
        mPageList = null;
        Parcelable[] list = in.readParcelableArray(PageInfo.class.getClassLoader());;
 
       if (list!=null){
            mPageList = new PageInfo[list.length] ;
        for (int i=0;i<list.length;i++){
            mPageList[i] = (PageInfo)list[i];
        }
       }
        
        mUpdateList = null;
        // The same copy is done for the update list. The UpdateInfo class loader lets the elements
        // come back as UpdateInfo.
        list = in.readParcelableArray(UpdateInfo.class.getClassLoader());;
        
        if (list!=null){
        mUpdateList = new UpdateInfo[list.length] ;
        for (int i=0;i<list.length;i++){
            mUpdateList[i] = (UpdateInfo)list[i];
        }
       }
        
        mResponseTime = in.readString();
        mIsContinue = in.readInt();
        
    }
    
    public GetPageListRsp(short tid, String byteSS) {
        super((short) 132, tid, byteSS);
    }
    
    protected int deserialize(String byteSS) {
//        {“AId”:21,“TId”:15,”ErrorId”:0, "PageList":
//            [{"PageId":33585,"PageThumbnailUrl":aaaaaa"}],
//                "UpdateList":[{"LocalId":11,"ServerId":22}],
//                    "ResponseTime":"2014-05-06 23:33:33","IsContinue:"0”} 

         JSONObject jo = decodeByte(byteSS);
        try {
            // The integer is narrowed to a byte, so codes above 127 wrap; for example, 200 becomes
            // -56. Any non-zero value leaves all four result fields as they were.
            mErrorId = (byte)getJsonInteger(jo, "ErrorId");
            if (mErrorId == 0) {
                mPageList = decodePageInfo(jo, "PageList");
                mUpdateList = decodeUpdateInfo(jo,"UpdateList");
                mResponseTime = getJsonString(jo, "ResponseTime");
                mIsContinue = getJsonInteger(jo, "IsContinue");
            }
        } catch (JSONException e) {
            // A JSONException from any of the reads is logged and swallowed. Fields decoded before
            // the failing key keep their new values, and the rest stay as they were.
            DebugBase.Log_e(TAG,"deserialize e[" + e.toString() + "]");
        }

        // 0 is returned on every path, including after a logged JSONException.
        return 0;
    }
    
    public PageInfo[] getPageList(){
        return mPageList;
    }
    
    public UpdateInfo[] getUpdateList(){
        return mUpdateList;
    }
    
    public String getResponseTime(){
        return mResponseTime;
    }
    
    /**
     * Holds the IsContinue value as decoded; it stays 0 when ErrorId was non-zero and nothing was
     * read.
     */
    public int getIsContinue(){
        return mIsContinue;
    }
}
