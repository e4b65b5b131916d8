/*
 * Parses the reply to the address-list request into a nav version and seven arrays of AddressInfo,
 * one for each kind of server, and carries them across processes as a Parcelable. deserialize
 * reads them only when ErrorId is 0, each through decodeAddressList under its own JSON key.
 * writeToParcel writes the version and then the seven arrays in a fixed order that the Parcel
 * constructor reads back one for one. The getters return the stored arrays themselves, so a caller
 * that changes an element changes this object.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNavInfoRsp extends PSUASBase {
    private static final String TAG = "GetNavInfoRsp";
    private int mNavVersion;
    private AddressInfo[] mGatewayList;
    private AddressInfo[] mImageLogoServerList;
    private AddressInfo[] mImageContentServerList;
    private AddressInfo[] mImageCoverServerList;
    private AddressInfo[] mVideoServerList;
    private AddressInfo[] mAudioServerList;
    private AddressInfo[] mFileServerList;

    public static final Creator<GetNavInfoRsp> CREATOR = new Creator<GetNavInfoRsp>() {
        @Override
        public GetNavInfoRsp createFromParcel(Parcel in) {
            return new GetNavInfoRsp(in);
        }

        @Override
        public GetNavInfoRsp[] newArray(int size) {
            return new GetNavInfoRsp[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mNavVersion);
        // The order is gateway, logo, content, cover, video, audio, file. The Parcel constructor
        // reads the arrays in exactly this order, so a new list must be added at matching
        // positions in both places.
        out.writeParcelableArray(mGatewayList, flags);
        out.writeParcelableArray(mImageLogoServerList, flags);
        out.writeParcelableArray(mImageContentServerList, flags);
        out.writeParcelableArray(mImageCoverServerList, flags);
        out.writeParcelableArray(mVideoServerList, flags);
        out.writeParcelableArray(mAudioServerList, flags);
        out.writeParcelableArray(mFileServerList, flags);
    }

    protected GetNavInfoRsp(Parcel in) {
        super(in);

        mNavVersion = in.readInt();

        // Each array comes back as Parcelable[] and is copied element by element into an
        // AddressInfo[]; one local p is reused for all seven reads, and a null written for an
        // unset list stays null.
        Parcelable p[] = in.readParcelableArray(AddressInfo.class.getClassLoader());
        if (p!=null) {
            mGatewayList = new AddressInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mGatewayList[i] = (AddressInfo)p[i];
            }
        }

        // Second read, the logo servers, following the gateway list just as in writeToParcel.
        p = in.readParcelableArray(AddressInfo.class.getClassLoader());
        if (p!=null) {
            mImageLogoServerList = new AddressInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mImageLogoServerList[i] = (AddressInfo)p[i];
            }
        }

        p = in.readParcelableArray(AddressInfo.class.getClassLoader());
        if (p!=null) {
            mImageContentServerList = new AddressInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mImageContentServerList[i] = (AddressInfo)p[i];
            }
        }

        p = in.readParcelableArray(AddressInfo.class.getClassLoader());
        if (p!=null) {
            mImageCoverServerList = new AddressInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mImageCoverServerList[i] = (AddressInfo)p[i];
            }
        }
        
        p = in.readParcelableArray(AddressInfo.class.getClassLoader());
        if (p!=null) {
            mVideoServerList = new AddressInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mVideoServerList[i] = (AddressInfo)p[i];
            }
        }

        p = in.readParcelableArray(AddressInfo.class.getClassLoader());
        if (p!=null) {
            mAudioServerList = new AddressInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mAudioServerList[i] = (AddressInfo)p[i];
            }
        }

        // Seventh and last read; nothing is written after the file server list.
        p = in.readParcelableArray(AddressInfo.class.getClassLoader());
        if (p!=null) {
            mFileServerList = new AddressInfo[p.length];
            for (int i = 0; i < p.length; i++) {
                mFileServerList[i] = (AddressInfo)p[i];
            }
        }
    }

    public GetNavInfoRsp(short tid, String data) {
        super((short) 12, tid, data);
    }

    @Override
    protected int deserialize(String data) {
        JSONObject jsonObj = decodeByte(data);

        try {
            mErrorId = (byte)getJsonInteger(jsonObj, "ErrorId");
            if (mErrorId == 0) {
                // The value is narrowed to short before it is stored in the int field, so only
                // -32768 to 32767 come through unchanged; for example, 40000 becomes -25536.
                mNavVersion = (short)getJsonInteger(jsonObj, "NavVersion");
                // The JSON keys differ from the field names: GWS feeds the gateways, IMGS_NOTE the
                // content images, and VS, AS and FS the video, audio and file lists.
                mGatewayList = decodeAddressList(jsonObj, "GWS");
                mImageLogoServerList = decodeAddressList(jsonObj, "IMGS_LOGO");
                mImageContentServerList = decodeAddressList(jsonObj, "IMGS_NOTE");
                mImageCoverServerList = decodeAddressList(jsonObj,"IMGS_COVER");
                mVideoServerList = decodeAddressList(jsonObj, "VS");
                mAudioServerList = decodeAddressList(jsonObj, "AS");
                mFileServerList = decodeAddressList(jsonObj, "FS");
            }
        }
        catch (JSONException e) {
            // A JSONException stops the remaining reads, so lists after the failing key keep their
            // earlier values (null on a fresh reply); the error is only logged, and 0 is still
            // returned.
            DebugBase.Log_e(TAG, "deserialize e[" + e.toString() + "]");
        }

        return 0;
    }

    public int getNavVersion() {
        return mNavVersion;
    }

    /**
     * The stored array is returned without copying, and it is null when the reply carried no list
     * or parsing stopped early.
     */
    public AddressInfo[] getGatewayList() {
        return mGatewayList;
    }

    public AddressInfo[] getImageLogoServerList() {
        return mImageLogoServerList;
    }
    
    public AddressInfo[] getImageContentServerList() {
        return mImageContentServerList;
    }
    
    public AddressInfo[] getImageCoverServerList() {
        return mImageCoverServerList;
    }

    public AddressInfo[] getVideoServerList() {
        return mVideoServerList;
    }

    public AddressInfo[] getAudioServerList() {
        return mAudioServerList;
    }

    public AddressInfo[] getFileServerList() {
        return mFileServerList;
    }
}
