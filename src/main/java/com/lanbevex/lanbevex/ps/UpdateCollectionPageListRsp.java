/*
 * Reply to the collection page-list update, built with code 152 and the transaction id of the
 * request it answers; deserialize() takes only the error id from the JSON.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdateCollectionPageListRsp extends PSUASBase{
    
    public static final Parcelable.Creator<UpdateCollectionPageListRsp> CREATOR = new Parcelable.Creator<UpdateCollectionPageListRsp>() {
        public UpdateCollectionPageListRsp createFromParcel(Parcel in) {
            return new UpdateCollectionPageListRsp(in);    
        }   
        public UpdateCollectionPageListRsp[] newArray(int size) {
            return new UpdateCollectionPageListRsp[size];
        }   
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
    
    protected UpdateCollectionPageListRsp(Parcel in){
        super(in);
    }
    
    public UpdateCollectionPageListRsp(short tId, String json) {
        super((short) 152, tId, json);
    }
    
    @Override
    protected int deserialize(String jsonString) {
        JSONObject jsonObj = decodeByte(jsonString);
        // Only ErrorId is read, cast to a byte; the method returns 0 whether or not the reply
        // reports an error.
        mErrorId = (byte)getJsonInteger(jsonObj, "ErrorId");
        return 0;
    }
}
