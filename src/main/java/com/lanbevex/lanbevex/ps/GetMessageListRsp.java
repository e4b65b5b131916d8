/*
 * Parses the reply to a message list request into Letter entries and a continuation flag, and
 * carries it across processes as a Parcelable. deserialize reads the MessList and IsContinue keys
 * only when ErrorId is 0; otherwise both fields keep their earlier values. writeToParcel writes
 * the array and then the byte after the base fields, and the Parcel constructor reads them back in
 * that order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListRsp extends PSUASBase {
    private static final String TAG = "GetLetterRsp";
    private Letter[] mMessList;
    private byte mIsContinue;

    public static final Creator<GetMessageListRsp> CREATOR = new Creator<GetMessageListRsp>() {
        @Override
        public GetMessageListRsp createFromParcel(Parcel in) {
            return new GetMessageListRsp(in);
        }

        @Override
        public GetMessageListRsp[] newArray(int size) {
            return new GetMessageListRsp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must stay in the same order as the reads in the Parcel constructor: array first, then
        // the byte.
        out.writeParcelableArray(mMessList, flags);
        out.writeByte(mIsContinue);
    }

    protected GetMessageListRsp(Parcel in) {
        super(in);
        // Elements are cast one by one because a Parcelable[] cannot be cast to Letter[] directly;
        // a null array stays null.
        Parcelable p[] = in.readParcelableArray(Letter.class.getClassLoader());
        if (p!=null) {
            mMessList = new Letter[p.length];
            for (int i = 0; i < p.length; i++) {
                mMessList[i] = (Letter)p[i];
            }
        }
        mIsContinue = in.readByte();
    }

    public GetMessageListRsp(short tid, String data) {
        super((short) 382, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);

        try {
            mErrorId = (byte)getJsonInteger(jsonObj, "ErrorId");
            if (mErrorId == 0)
            {
                // Passes 0 as the third argument of decodeUnreadLetter, where the letter user list
                // reply passes 0x200.
                mMessList = decodeUnreadLetter(jsonObj, "MessList", 0);
                mIsContinue = (byte)getJsonInteger(jsonObj, "IsContinue");
            }
        }
        catch (JSONException e) {
            // The exception is only logged; fields read before the failure keep their values and 0
            // is returned either way.
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }

        return 0;
    }

    public Letter[] getMessList() {
        return mMessList;
    }

    public byte getIsContinue() {
        return mIsContinue;
    }
}
