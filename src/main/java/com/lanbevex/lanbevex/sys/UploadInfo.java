/*
 * Carries one CollectionInfo or PageInfo together with an upload percentage, so UpdateTask can
 * broadcast upload progress and state for either kind of item in a single parcelable type.
 */
package com.lanbevex.lanbevex.sys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.util.ObjectParcelable;

public class UploadInfo extends ObjectParcelable implements E.DataBase
{
	private ObjectParcelable mObject = null;
	private int mProgress = 0;
	
	public static final Parcelable.Creator<UploadInfo> CREATOR
    	= new Parcelable.Creator<UploadInfo>() 
    {
        public UploadInfo createFromParcel(Parcel in) 
        {
            return new UploadInfo(in);
        }
        
        public UploadInfo[] newArray(int size) 
        {
            return new UploadInfo[size];
        }        
    };
    	
	/**
	 * Reads the wrapped object and then the progress, matching the write order in writeToParcel.
	 */
	private UploadInfo(Parcel in) 
	{
		mObject = in.readParcelable(getClass().getClassLoader());	
		mProgress = in.readInt();
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}	
		
	@Override
	public void writeToParcel(Parcel parcel, int flags) 
	{
		parcel.writeParcelable(mObject, flags);
		parcel.writeInt(mProgress);
	}
	
	public UploadInfo()
	{
	}
	
	public UploadInfo(ObjectParcelable obj)
	{
		mObject = obj;
	}
	
	/**
	 * Reads the state from the wrapped item; with no object or another type it returns 0.
	 */
	public int getUpdateState()
	{
		int state = 0;
		
		if(mObject instanceof CollectionInfo)
		{
			state = ((CollectionInfo)mObject).getUpdateState();
		}
		else if(mObject instanceof PageInfo)
		{
			state = ((PageInfo)mObject).getUpdateState();
		}
		
		return state;
	}
	
	public ObjectParcelable getObject()
	{
		return mObject;
	}
	
	public int getProgress()
	{
		return mProgress;
	}
	
	public void setProgress(int progress)
	{
		mProgress = progress;
	}

}
