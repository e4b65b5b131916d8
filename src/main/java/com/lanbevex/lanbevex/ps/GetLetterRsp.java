/*
 * Holds the parsed reply for message code 222: an array of Letter messages, an error id and a
 * one-byte continuation flag. deserialize fills these from the server's JSON text, and getMessList
 * and getIsContinue expose the result. As a Parcelable it writes the base fields, the letter array
 * and then the flag. The Parcel constructor reads them back in that order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLetterRsp extends PSUASBase {
    private static final String TAG = "GetLetterRsp";
    public static final Parcelable.Creator<GetLetterRsp> CREATOR
            = new Parcelable.Creator<GetLetterRsp>() {
        public GetLetterRsp createFromParcel(Parcel in) {
            return new GetLetterRsp(in);
        }

        public GetLetterRsp[] newArray(int size) {
            return new GetLetterRsp[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelableArray(mMessList, flags);
        // The flag is a byte here, so writeByte must pair with the readByte in the Parcel
        // constructor; an int write would misalign the parcel.
        out.writeByte(mIsContinue);
    }

    protected GetLetterRsp(Parcel in) {
        super(in);
        // A null array in the parcel leaves mMessList null; otherwise each element is cast to
        // Letter.
        Parcelable[] temp = in.readParcelableArray(Letter.class.getClassLoader());
        if (temp != null) {
            mMessList = new Letter[temp.length];
            for (int i = 0; i < temp.length; i++) {
                mMessList[i] = (Letter) temp[i];
            }
        }
        mIsContinue = in.readByte();
    }

    public GetLetterRsp(short tid, String conditions) {
        super((short) 222, tid, conditions);
    }

    @Override
    protected int deserialize(String data) {
        int ret = 0;
        JSONObject jObject = decodeByte(data);
        try {
            // The cast keeps only the low 8 bits of ErrorId, so 300 becomes 44.
            mErrorId = (byte)getJsonInteger(jObject, "ErrorId");
            // The letters and the flag are decoded only when ErrorId is 0; otherwise both keep
            // their earlier values.
            if (mErrorId == 0) {
                mMessList = decodeUnreadLetter(jObject, "MessList", 1024);
                // IsContinue is narrowed to a byte to fit the field, so values outside -128 to 127
                // wrap around.
                mIsContinue = (byte)getJsonInteger(jObject, "IsContinue");
            }
        } catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }
        // Always returns 0; a parse failure is only logged.
        return ret;
    }

    public Letter[] getMessList() {
        return mMessList;
    }

    public byte getIsContinue() {
        return mIsContinue;
    }

    /*
     * properties
     */
    private Letter[] mMessList;//For list of letter
    private byte mIsContinue;
}
