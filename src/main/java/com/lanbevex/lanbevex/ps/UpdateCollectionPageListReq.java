/*
 * Builds the request with code 151 that sends an update list for one collection to the server, and
 * lets it be parceled and rebuilt. The public constructor fixes a fresh transaction id, the
 * current login token and a Type of 1. send() packs these, the collection id and the update list
 * into an ordered parameter map for sendWebservice.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class UpdateCollectionPageListReq extends PSUACBase {
    
    public static final Parcelable.Creator<UpdateCollectionPageListReq> CREATOR = new Parcelable.Creator<UpdateCollectionPageListReq>() {
        public UpdateCollectionPageListReq createFromParcel(Parcel in) {
            return new UpdateCollectionPageListReq(in);     
        }   
        public UpdateCollectionPageListReq[] newArray(int size) {
            return new UpdateCollectionPageListReq[size];
        }   
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // mType is written last, so an instance rebuilt from a parcel sends the same Type that was
        // set by the public constructor.
        out.writeString(mToken);
        out.writeInt(mId);
        out.writeList(mUpdate);
        out.writeInt(mType);
    }

    private String mToken;
    private int mId;
    private ArrayList<UpdateInfo> mUpdate;
    private int mType;

    /**
     * Reads the base fields first, then token, id, update list and type, in the order
     * writeToParcel writes them.
     */
    protected UpdateCollectionPageListReq(Parcel in) {
        super(in);  
        mToken = in.readString();
        mId = in.readInt();
        mUpdate = new ArrayList<UpdateInfo>();
        in.readList(mUpdate, UpdateInfo.class.getClassLoader());
        mType = in.readInt();
    }

    public UpdateCollectionPageListReq(int collectionId, ArrayList<UpdateInfo> update) {       
        super((short) 151);
        // Each new request takes the next transaction id from PS.
        mTId = PS.getAndUpdateTid();
        // The token is captured once here, so a request built before a login change still sends
        // the token from construction time.
        mToken = ApplicationBase.getLoginToken();
        mId = collectionId;
        mUpdate = update;
        mType = 1;        
    }

    @Override
    protected byte[] serialize() {
        return null;
    }
    
    @Override
    protected String send(URLAddressBase url){
        // LinkedHashMap keeps insertion order, so the parameters go out as AId, TId, Token, Id,
        // Update, Type.
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("AId",    mAId);
        params.put("TId",    mTId);
        params.put("Token",  mToken);
        params.put("Id",     mId);
        JSONArray jArr =  getUpdateList(mUpdate);
        // The Update entry is left out entirely when getUpdateList returns null.
        if(jArr != null){
            params.put("Update", jArr);
        }
        params.put("Type",   mType);
        return sendWebservice(url, params);
    }
}
