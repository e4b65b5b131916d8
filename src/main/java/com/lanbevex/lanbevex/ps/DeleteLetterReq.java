/*
 * Builds a request that deletes letters. It carries a list of user ids, a list of message ids and
 * a type, along with the transaction id and login token captured at construction. send puts these
 * in a LinkedHashMap, so keys go out in insertion order, and passes it to sendWebservice.
 * writeToParcel and the Parcel constructor must both use the order token, user ids, message ids,
 * type, after the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class DeleteLetterReq extends PSUACBase {

    private String 			mToken;
    private ArrayList<Integer> mUserIds;
    private ArrayList<Integer> mMIds;
    private int 			mType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
        dest.writeList(mUserIds);
        dest.writeList(mMIds);
        dest.writeInt(mType);
    }

    protected DeleteLetterReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mUserIds = new ArrayList<Integer>();
        // Each list is created fresh before readList fills it, and a list parcelled as null comes
        // back empty rather than null.
        in.readList(mUserIds, Integer.class.getClassLoader());
        mMIds = new ArrayList<Integer>();
        in.readList(mMIds, Integer.class.getClassLoader());
        mType = in.readInt();
    }

    public static final Parcelable.Creator<DeleteLetterReq> CREATOR = new Parcelable.Creator<DeleteLetterReq>() {
        @Override
        public DeleteLetterReq createFromParcel(Parcel in) {
            return new DeleteLetterReq(in);
        }

        @Override
        public DeleteLetterReq[] newArray(int size) {
            return new DeleteLetterReq[size];
        }
    };

    public DeleteLetterReq(ArrayList<Integer> userIds, ArrayList<Integer> mIds, int type) {
        super((short) 351);

        mTId 					= PS.getAndUpdateTid();
        mToken					= ApplicationBase.getLoginToken();
        mUserIds                = userIds;
        mMIds                   = mIds;
        mType                   = type;
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase urlBase) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId",			mAId);
        map.put("TId", 			mTId);
        map.put("Token",		mToken);
        // Each list is converted on its own and its key is dropped only when that conversion
        // yields null, so one list may be sent without the other. ja is reused for the second
        // list.
        JSONArray ja = this.getJsonArrayList(mUserIds);
        if (ja != null) {
            map.put("UserIds", ja);
        }
        ja = this.getJsonArrayList(mMIds);
        if (ja != null) {
            map.put("MIds", ja);
        }
        map.put("Type",       mType);

        return sendWebservice(urlBase, map);
    }

    public ArrayList<Integer> getUserIds() { return mUserIds; }
    public ArrayList<Integer> getMIds() { return(mMIds); }
    public int getType() { return(mType); }
}
