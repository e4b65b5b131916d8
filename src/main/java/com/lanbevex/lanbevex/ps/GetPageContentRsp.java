/*
 * Parses the reply to a page content request into an array of PageInfo and carries it across
 * processes as a Parcelable. deserialize fills mPageContent from the PageContent key only when
 * ErrorId is 0, so on a fresh reply with an error the array stays null. The Parcel constructor
 * reads back the single array that writeToParcel writes after the base fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPageContentRsp extends PSUASBase {
    private static final String TAG = "GetPageContentRsp";
    private PageInfo[] mPageContent;

    public static final Creator<GetPageContentRsp> CREATOR = new Creator<GetPageContentRsp>() {
        @Override
        public GetPageContentRsp createFromParcel(Parcel in) {
            return new GetPageContentRsp(in);
        }

        @Override
        public GetPageContentRsp[] newArray(int size) {
            return new GetPageContentRsp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelableArray(mPageContent, flags);
    }

    protected GetPageContentRsp(Parcel in) {
        super(in);

        // A Parcelable[] cannot be cast to PageInfo[] directly, so the elements are copied one by
        // one; a null written for an unset array stays null.
        Parcelable p[] = in.readParcelableArray(PageInfo.class.getClassLoader());
        if (p!=null) {
            mPageContent = new PageInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mPageContent[i] = (PageInfo)p[i];
            }
        }
    }

    public GetPageContentRsp(short tid, String data) {
        super((short) 142, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);

        try {
            mErrorId = (byte)getJsonInteger(jsonObj, "ErrorId");
            if (mErrorId == 0)
                mPageContent = decodePageContent(jsonObj, "PageContent");
        }
        catch (JSONException e) {
            // The exception is logged and not rethrown; mPageContent stays as it was, and 0 is
            // returned either way.
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }

        return 0;
    }

    public PageInfo[] getPageContent() {
        return mPageContent;
    }
}
