/*
 * Builds the change-password request, passing code 271 to the base. The constructor stamps a fresh
 * transaction id from PS and the current login token. send packs the ids, the token and both
 * passwords into named parameters for sendWebservice.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.LinkedHashMap;

public class ChangePasswordReq extends PSUACBase {

    private String mToken;
    private String mOldPW;
    private String mNewPW;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    	out.writeString(mToken);
        out.writeString(mOldPW);
        out.writeString(mNewPW);
    }

    public static final Parcelable.Creator<ChangePasswordReq> CREATOR =
            new Parcelable.Creator<ChangePasswordReq>() {
                @Override
                public ChangePasswordReq createFromParcel(Parcel in) {
                    return new ChangePasswordReq(in);
                }

                @Override
                public ChangePasswordReq[] newArray(int size) {
                    return new ChangePasswordReq[size];
                }
            };

    protected ChangePasswordReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mOldPW = in.readString();
        mNewPW = in.readString();
    }

    /**
     * The login token is read once here, so a token that changes later is not seen by this
     * request.
     */
    public ChangePasswordReq(String oldPW, String newPW) {
        super((short) 271);
        mTId = PS.getAndUpdateTid();
        mToken = ApplicationBase.getLoginToken();
        mOldPW = oldPW;
        mNewPW = newPW;
    }

	@Override
	protected byte[] serialize() {
		return null;
	}

    @Override
	protected String send(URLAddressBase url) {
    	// LinkedHashMap keeps insertion order, so parameters reach sendWebservice as AId, TId,
    	// Token, OldPW, NewPW.
    	LinkedHashMap<String, Object> paraMap = new LinkedHashMap<String, Object>();
    	paraMap.put("AId", mAId);
        paraMap.put("TId", mTId);
        paraMap.put("Token", mToken);
        // Both passwords are sent as Util.MD5Encode digests, while the fields themselves and the
        // parcel keep the plain text.
        paraMap.put("OldPW", Util.MD5Encode(mOldPW));
        paraMap.put("NewPW", Util.MD5Encode(mNewPW));
        return sendWebservice(url, paraMap);
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	public String getNewPW() {
		return mNewPW;
	}
}
