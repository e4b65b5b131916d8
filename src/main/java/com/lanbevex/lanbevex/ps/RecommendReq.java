/*
 * Builds a recommend request that carries the login token and three integer id lists (notes,
 * pages, friends), and sends them as a key-value map through sendWebservice. The token and TId are
 * fixed when the object is constructed, and the object can also travel as a Parcel.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;

public class RecommendReq extends PSUACBase {

    private String mToken;
    private ArrayList<Integer> mNoteIds;
    private ArrayList<Integer> mPageIds;
    private ArrayList<Integer> mFriends;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The fields come after the base class data, and the Parcel constructor must read them in
        // exactly this order; swapping two writes would shift every later field.
        super.writeToParcel(out, flags);
        out.writeString(mToken);
        out.writeList(mNoteIds);
        out.writeList(mPageIds);
        out.writeList(mFriends);
    }

    protected RecommendReq(Parcel in) {
        super(in);
        mToken = in.readString();
        // Each list is created here before readList fills it, so a request rebuilt from a Parcel
        // always holds non-null lists.
        mNoteIds = new ArrayList<Integer>();
        in.readList(mNoteIds, Integer.class.getClassLoader());
        mPageIds = new ArrayList<Integer>();
        in.readList(mPageIds, Integer.class.getClassLoader());
        mFriends = new ArrayList<Integer>();
        in.readList(mFriends, Integer.class.getClassLoader());
    }

    public static final Creator<RecommendReq> CREATOR = new Creator<RecommendReq>() {
        public RecommendReq createFromParcel(Parcel in) {
            return new RecommendReq(in);
        }

        public RecommendReq[] newArray(int size) {
            return new RecommendReq[size];
        }
    };

    public RecommendReq(ArrayList<Integer> noteIds, ArrayList<Integer> pageIds, ArrayList<Integer> friends) {
        super((short) 301);

        mTId = PS.getAndUpdateTid();
        // The token is read once here, so a later change of login does not alter a request that is
        // already built.
        mToken = ApplicationBase.getLoginToken();
        mNoteIds = noteIds;
        mPageIds = pageIds;
        mFriends = friends;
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
        map.put("Token", mToken);
        // A list is sent only when getJsonArrayList gives a non-null array; otherwise its key is
        // left out of the map.
        JSONArray jsonArray = getJsonArrayList(mNoteIds);
        if (null != jsonArray) {
            map.put("NoteIds", jsonArray);
        }
        jsonArray = getJsonArrayList(mPageIds);
        if (null != jsonArray) {
            map.put("PageIds", jsonArray);
        }
        jsonArray = getJsonArrayList(mFriends);
        if (null != jsonArray) {
            map.put("Friends", jsonArray);
        }
        return sendWebservice(url, map);
    }

}
