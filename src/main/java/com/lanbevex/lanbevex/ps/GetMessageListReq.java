/*
 * Builds a request for a page of messages and sends it as named fields rather than bytes. The
 * constructor takes a new transaction id and reads the login token once, so the token sent is the
 * one current at construction. send copies every field into an insertion-ordered map under the
 * server's key names and passes it to sendWebservice. writeToParcel and the Parcel constructor
 * move the same eight fields, after the base fields, in matching order.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

public class GetMessageListReq extends PSUACBase {
    private int mUserId;		    /*指定发件人的用户ID*/
    private int mMessType;      /*指定读取的留言类型*/
    private int mRState;		    /*留言读取类型*/
    private int mMId;          /*留言ID号*/
    private int mPageSize;      /*请求的此类型留言条数*/
    private String mVersion;
    private int mDirection;     /*新老留言读取方向*/
    private String mToken;

    public static final Creator<GetMessageListReq> CREATOR = new Creator<GetMessageListReq>() {
        @Override
        public GetMessageListReq createFromParcel(Parcel in) {
            return new GetMessageListReq(in);
        }

        @Override
        public GetMessageListReq[] newArray(int size) {
            return new GetMessageListReq[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The token is parcelled first even though it is declared last; the Parcel constructor
        // also reads it first, and both lists must stay in step or every later field is misread.
        out.writeString(mToken);
        out.writeInt(mUserId);
        out.writeInt(mMessType);
        out.writeInt(mRState);
        out.writeInt(mMId);
        out.writeInt(mPageSize);
        out.writeString(mVersion);
        out.writeInt(mDirection);
    }

    protected GetMessageListReq(Parcel in) {
        super(in);
        mToken = in.readString();
        mUserId = in.readInt();
        mMessType = in.readInt();
        mRState = in.readInt();
        mMId = in.readInt();
        mPageSize = in.readInt();
        mVersion = in.readString();
        mDirection = in.readInt();
    }

    public GetMessageListReq(int userId, int messageType, int readState, int mId, int pageSize, String version, int direcion) {
        super((short) 381);
        // Each new request takes its transaction id from PS.getAndUpdateTid(), and that value goes
        // out as TId in send.
        mTId = PS.getAndUpdateTid();
        mToken = ApplicationBase.getLoginToken();
        mUserId = userId;
        mMessType = messageType;
        mRState = readState;
        mMId = mId;
        mPageSize = pageSize;
        mVersion = version;
        mDirection = direcion;
    }

    @Override
    protected byte[] serialize() {
        return null;
    }

    @Override
    protected String send(URLAddressBase serverBase) {
        // LinkedHashMap keeps insertion order, so the fields reach sendWebservice in the order
        // they are put below, starting with AId and TId.
        LinkedHashMap<String, Object> content = new LinkedHashMap<String, Object>();

        content.put("AId", mAId);
        content.put("TId", mTId);
        content.put("Token", mToken);
        // The sender's user id goes out under the key FUserId, not UserId, so the key and the
        // field name differ.
        content.put("FUserId", mUserId);
        content.put("MessType", mMessType);
        content.put("RState", mRState);
        content.put("MId", mMId);
        content.put("PageSize", mPageSize);
        content.put("Version", mVersion);
        content.put("Direction", mDirection);

        return sendWebservice(serverBase, content);
    }

    public int getUserId() {
        return mUserId;
    }

    public int getDirection() {
        return mDirection;
    }
}
