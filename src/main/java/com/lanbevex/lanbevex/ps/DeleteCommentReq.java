/*
 * Builds a request to delete comments on one page. The constructor captures a transaction id, the
 * current login token, the page id and the comment id list. send lays these out in a
 * LinkedHashMap, whose insertion order fixes the key order, and returns the result of
 * sendWebservice. writeToParcel and the Parcel constructor must handle the fields in the same
 * order after the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class DeleteCommentReq extends PSUACBase {

    private String 			mToken;
    private int 			mPageId;
    /**
     * Holds the caller's list itself, not a copy, so later changes by the caller show up both in
     * what send posts and in getCIds.
     */
    private ArrayList<Integer> mCIds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mToken);
        dest.writeInt(mPageId);
        dest.writeList(mCIds);
    }

    protected DeleteCommentReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mPageId = in.readInt();
        mCIds = new ArrayList<Integer>();
        // A list parcelled as null by writeList reads back here as an empty list, not null.
        in.readList(mCIds, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<DeleteCommentReq> CREATOR = new Parcelable.Creator<DeleteCommentReq>() {
        @Override
        public DeleteCommentReq createFromParcel(Parcel in) {
            return new DeleteCommentReq(in);
        }

        @Override
        public DeleteCommentReq[] newArray(int size) {
            return new DeleteCommentReq[size];
        }
    };

    public DeleteCommentReq(int pageId, ArrayList<Integer> cIds) {
        super((short) 331);

        mTId 					= PS.getAndUpdateTid();
        // The token is read once at construction, so a later login change does not alter this
        // request.
        mToken					= ApplicationBase.getLoginToken();
        mPageId                 = pageId;
        mCIds                   = cIds;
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
        map.put("PageId",       mPageId);
        JSONArray ja = this.getJsonArrayList(mCIds);
        // When getJsonArrayList yields null, the CIds key is left out of the map instead of being
        // sent with a null value.
        if (ja != null) {
            map.put("CIds", ja);
        }

        return sendWebservice(urlBase, map);
    }

    public int getPageId() { return (mPageId); }
    public ArrayList<Integer> getCIds() { return mCIds; }
}
