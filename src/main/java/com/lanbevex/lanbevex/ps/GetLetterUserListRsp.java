/*
 * Parses the server's JSON reply holding a list of Letter entries and a continuation flag, and
 * lets that reply cross process boundaries as a Parcelable. The (short, String) constructor hands
 * the raw text to PSUASBase, and deserialize fills mList and mIsContinue only when ErrorId is 0.
 * The Parcel constructor reads back the same two fields, after the base fields, in the order
 * writeToParcel wrote them.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLetterUserListRsp extends PSUASBase {
    private static final String TAG = "GetLetterUserListRsp";
    private Letter[] mList;
    private byte mIsContinue;

    public static final Creator<GetLetterUserListRsp> CREATOR = new Creator<GetLetterUserListRsp>() {
        @Override
        public GetLetterUserListRsp createFromParcel(Parcel in) {
            return new GetLetterUserListRsp(in);
        }

        @Override
        public GetLetterUserListRsp[] newArray(int size) {
            return new GetLetterUserListRsp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The array and then the byte follow the base class fields; the Parcel constructor reads
        // them in this same order, so any change must be made in both places.
        out.writeParcelableArray(mList, flags);
        out.writeByte(mIsContinue);
    }

    protected GetLetterUserListRsp(Parcel in) {
        super(in);
        // readParcelableArray returns a Parcelable[], which cannot be cast to Letter[] as a whole,
        // so each element is cast in turn; a null written for an unset mList stays null here.
        Parcelable p[] = in.readParcelableArray(Letter.class.getClassLoader());
        if (p!=null) {
            mList = new Letter[p.length];
            for (int i = 0; i < p.length; i++) {
                mList[i] = (Letter)p[i];
            }
        }
        mIsContinue = in.readByte();
    }

    public GetLetterUserListRsp(short tid, String data) {
        super((short) 212, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);

        try {
            mErrorId = (byte)getJsonInteger(jsonObj, "ErrorId");
            // On a non-zero ErrorId the list and flag keep their earlier values, null and 0 on a
            // freshly built reply; a JSONException is logged, not rethrown, and 0 is still
            // returned.
            if (mErrorId == 0)
            {
                mList = decodeUnreadLetter(jsonObj, "List", 0x200);
                // The integer is narrowed to a byte, so only its low 8 bits survive: 1 stays 1,
                // while 257 would also become 1.
                mIsContinue = (byte)getJsonInteger(jsonObj, "IsContinue");
            }
        }
        catch (JSONException e) {
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }

        return 0;
    }

    public Letter[] getList() {
        return mList;
    }

    public byte getIsContinue() {
        return mIsContinue;
    }
}
