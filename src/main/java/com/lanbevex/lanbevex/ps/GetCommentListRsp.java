/*
 * Holds the parsed reply for message code 322: a page of Comment objects, an error id and a
 * continuation flag. deserialize fills these from the server's JSON text, and getList and
 * getIsContinue expose the result. As a Parcelable it writes the base fields, then the comment
 * array, then the flag. The Parcel constructor reads them back in that same order, so any change
 * to one side must be mirrored in the other.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentListRsp extends PSUASBase {
    private static final String TAG = "GetCommentListRsp";
    public static final Parcelable.Creator<GetCommentListRsp> CREATOR
            = new Parcelable.Creator<GetCommentListRsp>() {
        public GetCommentListRsp createFromParcel(Parcel in) {
            return new GetCommentListRsp(in);
        }

        public GetCommentListRsp[] newArray(int size) {
            return new GetCommentListRsp[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelableArray(mList, flags);
        out.writeInt(mIsContinue);
    }

    protected GetCommentListRsp(Parcel in) {
        super(in);
        Parcelable[] temp = in.readParcelableArray(CollectionInfo.class.getClassLoader());
        // The elements come back typed as Parcelable and are copied one by one into a Comment
        // array; if the parcel held null, mList stays null.
        if (temp != null) {
            mList = new Comment[temp.length];
            for (int i = 0; i < temp.length; i++) {
                mList[i] = (Comment) temp[i];
            }
        }
        mIsContinue = in.readInt();
    }

    public GetCommentListRsp (short tid, String conditions) {
        super((short) 322, tid, conditions);
    }

    @Override
    protected int deserialize(String data) {
        int ret = 0;
        JSONObject jObject = decodeByte(data);
        try {
            // The byte cast keeps only the low 8 bits, so 256 becomes 0.
            mErrorId = (byte)getJsonInteger(jObject, "ErrorId");
            // Only an ErrorId of 0 fills the list and the flag; any other value leaves both as
            // they were before the call.
            if (mErrorId == 0) {
                mList = decodeComment(jObject, "List");
                mIsContinue = getJsonInteger(jObject, "IsContinue");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }
        // Always 0, including after a JSONException; the result is judged by mErrorId.
        return ret;
    }

    public Comment[] getList() {
        return mList;
    }

    public int getIsContinue() {
        return mIsContinue;
    }

    /*
     * properties
     */
    private Comment[] mList;
    private int mIsContinue;
}
