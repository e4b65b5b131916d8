/*
 * Parses a JSON reply into an error code and, on success, an array of UserInfo matches read from
 * its "Result" field. It can also be parcelled, with the array following the base class data.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.DebugBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PbMatchRsp extends PSUASBase
{
	private static final String TAG = "PbMatchRsp";

	private UserInfo [] mResult;		//匹配结果

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelableArray(mResult, flags);
	}

	protected PbMatchRsp(Parcel in) {
		super(in);
		// readParcelableArray returns Parcelable[], which cannot be cast to UserInfo[] directly,
		// so each element is cast in turn. A null array leaves mResult null.
		Parcelable[] parcelables = in.readParcelableArray(UserInfo.class.getClassLoader());
		if (parcelables != null) {
			mResult = new UserInfo[parcelables.length];
			for(int i=0;i < parcelables.length;i++) {
				mResult[i] = (UserInfo) parcelables[i];
			}
		}
	}

	public PbMatchRsp(short tid,String sBuffer)
	{
		super((short) 172,tid,sBuffer);
	}

	@Override
	protected int deserialize(final String sBuffer)
	{
		// index is never changed, so deserialize always returns 0.
		int index = 0;
		JSONObject bytearray = decodeByte(sBuffer);	//获取json数据
		try
		{
			//包头数据
			mErrorId = (byte) getJsonInteger(bytearray, "ErrorId");
			// Only an ErrorId of 0 fills mResult. Any other code, or a JSONException, leaves it as
			// it was, null for a new object.
			if(mErrorId == 0)//成功,具体参数
			{
				mResult = decodePbMatchList(bytearray, "Result");
			}
		}
		catch (JSONException e)
		{
			DebugBase.Log_e(TAG,"deserialize e["+e.toString()+"]");
		}
		return index;
	}

	/**
	 * May return null when the reply reported an error or failed to parse.
	 */
	public UserInfo[] getResult()
	{
		return mResult;
	}

	public static final Parcelable.Creator<PbMatchRsp> CREATOR = new Parcelable.Creator<PbMatchRsp>() {
		public PbMatchRsp createFromParcel(Parcel in) {
			return new PbMatchRsp(in);
		}

		public PbMatchRsp[] newArray(int size) {
			return new PbMatchRsp[size];
		}
	};

}
