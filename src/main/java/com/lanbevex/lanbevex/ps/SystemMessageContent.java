/*
 * Turns the JSON body of a system message into a shared-page or shared-collection descriptor and
 * carries it across parcels. Only message types 6, 7 and 8 are parsed. For any other type the
 * object keeps mType 0 with both descriptors null, so a type of 0 alone does not mean a page is
 * present. Each descriptor takes its server id and user id from the JSON, a local id from the
 * database when one exists, and the fixed owner value 4096.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ObjectParcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageContent extends ObjectParcelable implements E.PS, E.DataBase {
    
    private static final String TAG = "SystemMessageContent";
    
    public static final Parcelable.Creator<SystemMessageContent> CREATOR = new Parcelable.Creator<SystemMessageContent>() {
        public SystemMessageContent createFromParcel(Parcel in) {
            return new SystemMessageContent(in); 
        }   
        public SystemMessageContent[] newArray(int size) {
            return new SystemMessageContent[size];
        }   
    };
    
    /**
     * Kind of shared item parsed from the JSON "type" field; 0 or 1 selects which descriptor below
     * is filled, and any other value fills neither.
     */
    private int                 mType               = 0;
    private CollectionInfo      mCollectionInfo     = null;
    private PageInfo            mPageInfo           = null;
    public SystemMessageContent() {}
    
    public SystemMessageContent(int msgType, String jsonString) {
        switch (msgType) {
            case 6:
            case 7:
            case 8:
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // The byte cast keeps only the low eight bits, so a JSON type of 256 becomes 0
                    // and is handled as a page.
                    mType = (byte) PSUASBase.getJsonInteger(jsonObj, "type");
                    // type 0 is a shared page, type 1 a shared collection
                    if(mType == 0){
                        mPageInfo = new PageInfo();
                        mPageInfo.setTitle(PSUASBase.getJsonString(jsonObj, "title"));
                        mPageInfo.setServerId(PSUASBase.getJsonInteger(jsonObj, "id"));
                        int pageLocalId = DBBase.getInstance().getPageLocalId(mPageInfo.getServerId());
                        // A lookup result of 0 or less means no local copy, and the local id is
                        // left unset.
                        if(pageLocalId > 0){
                            mPageInfo.setLocalId(pageLocalId);
                        }
                        mPageInfo.setUserId(PSUASBase.getJsonInteger(jsonObj, "userid"));
                        mPageInfo.setOwner(4096);
                        // Need-update, change state and update state are fixed starting values
                        // here, not read from the JSON.
                        mPageInfo.setNeedUpdate(1);
                        mPageInfo.setChangeState(0);
                        mPageInfo.setUpdateState(0);
                    }else if(1 == mType){
                        mCollectionInfo = new CollectionInfo();
                        mCollectionInfo.setName(PSUASBase.getJsonString(jsonObj, "notename"));
                        mCollectionInfo.setCoverURL(PSUASBase.getJsonString(jsonObj, "cover"));
                        mCollectionInfo.setServerId(PSUASBase.getJsonInteger(jsonObj, "id"));
                        int collectionLocalId = DBBase.getInstance().getCollectionLocalId(mCollectionInfo.getServerId());
                        if(collectionLocalId > 0){
                            mCollectionInfo.setLocalId(collectionLocalId);
                        }
                        mCollectionInfo.setUserId(PSUASBase.getJsonInteger(jsonObj, "userid"));
                        mCollectionInfo.setOwner(4096);
                    }
                    
                } catch (JSONException e) {
                    // Invalid JSON makes the JSONObject constructor throw before any descriptor is
                    // built; the error is only logged and the object keeps its defaults.
                    DebugBase.Log_e(TAG, "SystemMessageContent e[" + e.toString() + "]");
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * Reads in the order writeToParcel writes: type, collection, page; Parcel's parcelable methods
     * carry a null descriptor through as null.
     */
    private SystemMessageContent(Parcel in) {
        mType               = in.readInt();
        mCollectionInfo     = in.readParcelable(getClass().getClassLoader());
        mPageInfo           = in.readParcelable(getClass().getClassLoader());    
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mType);
        out.writeParcelable(mCollectionInfo, flags);
        out.writeParcelable(mPageInfo, flags);
    }

    public int getType(){
        return mType;
    }
    
    public CollectionInfo getCollectionInfo(){
        return mCollectionInfo;
    }
    
    public PageInfo getPageInfo(){
        return mPageInfo;
    }

}
