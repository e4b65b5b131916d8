/*
 * Builds a request for the contents of chosen pages in one collection. A nested GetPageContentTag
 * holds local bookkeeping values that travel with the request for use when its reply is handled.
 * The constructor takes a new transaction id, reads the login token, keeps the page id array as
 * given and attaches the tag through setTag. send puts AId, TId, Token and NoteId into an ordered
 * map and adds PageId as a JSON array only when ids are present. Parcelling moves the token, note
 * id and page ids after the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

import org.json.JSONArray;

public class GetPageContentReq extends PSUACBase {
    private int mNoteId;		    /*页面集合ID*/
    private int mPageId[];      /*要读取的页面序列号*/
    private String mToken;

    /**
     * GetPageContentTag
     * 随请求一同保存的附加信息，供处理GetPageContentRsp时取回
     */
    public static class GetPageContentTag implements Parcelable {
        /**
         * All three fields are public and mutable; they start at 0 and the public constructor
         * overwrites each of them.
         */
        public int mCollectionLocalId = 0;
        public int mPageOwner = 0;
        public int mForCollectionLocalId = 0;

        public GetPageContentTag(int collectionLocalId, int pageOwner, int forCollectionLocalId) {
            this.mCollectionLocalId = collectionLocalId;
            this.mPageOwner = pageOwner;
            this.mForCollectionLocalId = forCollectionLocalId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The order is collection ID, owner, then for-collection ID; the Parcel constructor
            // reads in the same order.
            out.writeInt(mCollectionLocalId);
            out.writeInt(mPageOwner);
            out.writeInt(mForCollectionLocalId);
        }

        public static final Creator<GetPageContentTag> CREATOR = new Creator<GetPageContentTag>() {
            @Override
            public GetPageContentTag createFromParcel(Parcel in) {
                return new GetPageContentTag(in);
            }

            @Override
            public GetPageContentTag[] newArray(int size) {
                return new GetPageContentTag[size];
            }
        };

        protected GetPageContentTag(Parcel in) {
            mCollectionLocalId = in.readInt();
            mPageOwner = in.readInt();
            mForCollectionLocalId = in.readInt();
        }
    }

    public static final Creator<GetPageContentReq> CREATOR = new Creator<GetPageContentReq>() {
        @Override
        public GetPageContentReq createFromParcel(Parcel in) {
            return new GetPageContentReq(in);
        }

        @Override
        public GetPageContentReq[] newArray(int size) {
            return new GetPageContentReq[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeInt(mNoteId);
        // writeIntArray accepts null and createIntArray gives null back for it, so a request built
        // with null pageIds is still null after parcelling.
        out.writeIntArray(mPageId);
    }

    protected GetPageContentReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mNoteId = in.readInt();
        // Read order is token, note id, page ids, matching writeToParcel exactly.
        mPageId = in.createIntArray();
    }

    /**
     * @param collectionId[in]
     * @param pageIds[in]
     * @param tag[in]
     */
    public GetPageContentReq(int collectionId, int [] pageIds, GetPageContentTag tag) {
        super((short) 141);
        mTId = PS.getAndUpdateTid();
        mToken = ApplicationBase.getLoginToken();
        mNoteId = collectionId;
        // The caller's array is kept by reference, not copied, so changing it before send changes
        // the ids that are sent.
        mPageId = pageIds;

        // The tag is not stored in a field of this class; it is passed only through setTag.
        setTag(tag);
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase serverBase) {
        LinkedHashMap<String, Object> content = new LinkedHashMap<String, Object>();

        content.put("AId", mAId);
        content.put("TId", mTId);
        content.put("Token", mToken);
        content.put("NoteId", mNoteId);
        // PageId is left out entirely when pageIds is null or empty. For example, {3, 5} goes out
        // as the array [3,5], while {} sends only AId, TId, Token and NoteId.
        if (mPageId != null && mPageId.length > 0) {
            JSONArray jsonArray = new JSONArray();

            for (int value : mPageId) {
                jsonArray.put(value);
            }

            content.put("PageId", jsonArray);
        }

        return sendWebservice(serverBase, content);
    }
}
