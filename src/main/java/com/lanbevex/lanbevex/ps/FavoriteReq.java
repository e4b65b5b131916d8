/*
 * Builds a favorite request holding a type and a list of UpdateInfo entries, with the transaction
 * id and login token taken at construction. send posts AId, TId, Token and Type, then the entries
 * converted by getUpdateList under Ids, through sendWebservice. writeToParcel and the Parcel
 * constructor must agree on the order token, type, list.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class FavoriteReq extends PSUACBase {

    private String 			mToken;
    private int             mType;
    private ArrayList<UpdateInfo> mIds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
        dest.writeInt(mType);
        dest.writeList(mIds);
    }

    protected FavoriteReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mType = in.readInt();
        mIds = new ArrayList<UpdateInfo>();
        // readList needs UpdateInfo's class loader to recreate the entries. A list parcelled as
        // null comes back as an empty list.
        in.readList(mIds, UpdateInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<FavoriteReq> CREATOR = new Parcelable.Creator<FavoriteReq>() {
        @Override
        public FavoriteReq createFromParcel(Parcel in) {
            return new FavoriteReq(in);
        }

        @Override
        public FavoriteReq[] newArray(int size) {
            return new FavoriteReq[size];
        }
    };

    public FavoriteReq(int type, ArrayList<UpdateInfo> ids) {
        super((short) 291);

        mTId 					= PS.getAndUpdateTid();
        mToken					= ApplicationBase.getLoginToken();
        mType                   = type;
        // The caller's list is stored as is, and getIds returns that same list object.
        mIds                    = ids;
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
        map.put("Type",         mType);
        JSONArray ja = this.getUpdateList(mIds);
        // If getUpdateList yields null, Ids is omitted and only the type is sent.
        if (ja != null) {
            map.put("Ids", ja);
        }

        return sendWebservice(urlBase, map);
    }

    public int getType() {
        return(mType);
    }

    public ArrayList<UpdateInfo> getIds() { return(mIds); }
}
