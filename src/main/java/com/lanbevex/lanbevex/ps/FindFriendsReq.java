/*
 * Builds a friend search request holding a search string, with the transaction id and login token
 * captured in the constructor. send posts AId, TId, Token and Search in that order through
 * sendWebservice.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

public class FindFriendsReq extends PSUACBase {

    private String 			mToken;
    private String          mSearch;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
        // The Parcel constructor reads the token first and then the search string, matching this
        // write order after the base fields.
        dest.writeString(mSearch);
    }

    protected FindFriendsReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mSearch = in.readString();
    }

    public static final Parcelable.Creator<FindFriendsReq> CREATOR = new Parcelable.Creator<FindFriendsReq>() {
        @Override
        public FindFriendsReq createFromParcel(Parcel in) {
            return new FindFriendsReq(in);
        }

        @Override
        public FindFriendsReq[] newArray(int size) {
            return new FindFriendsReq[size];
        }
    };

    public FindFriendsReq(String search) {
        super((short) 161);

        mTId 					= PS.getAndUpdateTid();
        mToken					= ApplicationBase.getLoginToken();
        mSearch                 = search;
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
        // The search string is put as given with no empty check, so a null or empty search still
        // goes into the map.
        map.put("Search",       mSearch);

        return sendWebservice(urlBase, map);
    }

}
