/*
 * Builds a paged search request for a key string and sends it as a key-value map, adding the login
 * token only when one exists. The key, page size and page index are stored as given and also
 * travel through the Parcel.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class SearchReq extends PSUACBase {

    private String mToken;
    private String mKey;
    private int mPageSize;
    private int mPageIndex;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // These fields come after the base class data, and the Parcel constructor reads the same
        // four fields in the same order.
        out.writeString(mToken);
        out.writeString(mKey);
        out.writeInt(mPageSize);
        out.writeInt(mPageIndex);
    }

    protected SearchReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mKey = in.readString();
        mPageSize = in.readInt();
        mPageIndex = in.readInt();
    }

    public static final Creator<SearchReq> CREATOR = new Creator<SearchReq>() {
        public SearchReq createFromParcel(Parcel in) {
            return new SearchReq(in);
        }

        public SearchReq[] newArray(int size) {
            return new SearchReq[size];
        }
    };

    public SearchReq(String key, int pageSize, int pageIndex) {
        super((short) 341);

        mTId = PS.getAndUpdateTid();
        mToken = ApplicationBase.getLoginToken();
        mKey = key;
        mPageSize = pageSize;
        mPageIndex = pageIndex;
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase url) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("AId", mAId);
        map.put("TId", mTId);
        // Unlike RecommendReq, the token is optional here: when Util.isEmptyString reports it
        // empty, the Token key is dropped and the request is still sent without it.
        if (!Util.isEmptyString(mToken)) {
            map.put("Token", mToken);
        }
        map.put("Key", mKey);
        map.put("PageSize", mPageSize);
        map.put("PageIndex", mPageIndex);
        return sendWebservice(url, map);
    }

    /**
     * Returns the page index fixed at construction or restored from the Parcel.
     */
    public int getPageIndex() {
        return mPageIndex;
    }

}
