/*
 * Holds one stroll entry as a ContentValues keyed by the column names its cursor constructor
 * reads, plus a state byte and a checked flag kept outside that map. Setters and getters go
 * straight to mValues, with no copying into other objects. Parcelable carries all three, in order:
 * the map, the state byte, then the checked flag as an int.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.util.Util;

/**
 * 随便走走信息
 *
 */
public class StrollInfo extends BaseInfo {
    //数据
    private ContentValues mValues = new ContentValues();
    //状态
    private byte mState = 0;
    //是否选中的
    private boolean mChecked = false;

    /**
     * 构造函数
     */
    public StrollInfo() {
        
    }
    
    /**
     * 根据游标构造对象
     * @param cursor
     */
    public StrollInfo(Cursor cursor) {
        // Expects the cursor to sit on a row with all six columns; state and checked are not
        // columns, so they keep their defaults of 0 and false.
        setStrollServerId(cursor.getInt(cursor.getColumnIndex("StrollServerId")));
        setStrollCover(cursor.getString(cursor.getColumnIndex("StrollCover")));
        setStrollName(cursor.getString(cursor.getColumnIndex("StrollName")));
        setStrollCreateTime(cursor.getString(cursor.getColumnIndex("StrollCreateTime")));
        setStrollType(cursor.getInt(cursor.getColumnIndex("StrollType")));
        setStrollItemCount(cursor.getInt(cursor.getColumnIndex("StrollItemCount")));
    }

    // Parcelable的实现 --- begin

    public static final Parcelable.Creator<StrollInfo> CREATOR = new Parcelable.Creator<StrollInfo>() {
        public StrollInfo createFromParcel(Parcel in) {
            return new StrollInfo(in);
        }

        public StrollInfo[] newArray(int size) {
            return new StrollInfo[size];
        }
    };

    /**
     * 从序列化容器中重建出对象
     * @param in
     */
    private StrollInfo(Parcel in) {
        // Order must match writeToParcel; the checked flag comes back true only when the stored
        // int is 1.
        mValues = in.readParcelable(getClass().getClassLoader());
        mState = in.readByte();
        mChecked = 1 == in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // State and checked follow the map; changing this order without changing the Parcel
        // constructor would mix up the fields.
        out.writeParcelable(mValues, flags);
        out.writeByte(mState);
        out.writeInt(mChecked ? 1 : 0);
    }

    // Parcelable的实现 --- end

    /**
     * 设置随便走走Id
     * @param value 随便走走Id
     */
    public void setStrollServerId(int value){
        mValues.put("StrollServerId", value);
    }
    
    /**
     * 获取随便走走Id
     * @return 随便走走Id
     */
    public int getStrollServerId(){
        // The result for an unset key depends on Util.getContentValueAsInteger; this class has no
        // has-methods to tell absence apart.
        return Util.getContentValueAsInteger(mValues, "StrollServerId");
    }
    
    /**
     * 设置随便走走封面
     * @param value 随便走走封面
     */
    public void setStrollCover(String value){
        Util.putContentValue(mValues, "StrollCover", value);
    }
    
    /**
     * 获取随便走走封面
     * @return 随便走走封面
     */
    public String getStrollCover(){
        return Util.getContentValueAsString(mValues, "StrollCover");
    }
    
    /**
     * 设置随便走走状态
     * @param value 随便走走状态
     */
    public void setState(byte value){
        // State is a plain field, carried by the parcel but never by getValues.
        mState = value;
    }
    
    /**
     * 获取随便走走状态
     * @return 随便走走状态
     */
    public byte getState(){
        return mState;
    }
    
    /**
     * 设置随便走走名称
     * @param value 随便走走名称
     */
    public void setStrollName(String value){
        Util.putContentValue(mValues, "StrollName", value);
    }
    
    /**
     * 获取随便走走名称
     * @return 随便走走名称
     */
    public String getStrollName(){
        return Util.getContentValueAsString(mValues, "StrollName");
    }
    
    /**
     * 设置随便走走创建时间
     * @param value 随便走走创建时间
     */
    public void setStrollCreateTime(String value){
        Util.putContentValue(mValues, "StrollCreateTime", value);
    }
    
    /**
     * 获取随便走走创建时间
     * @return 随便走走创建时间
     */
    public String getStrollCreateTime(){
        return Util.getContentValueAsString(mValues, "StrollCreateTime");
    }
    
    /**
     * 设置随便走走类型
     * @param value 随便走走类型
     */
    public void setStrollType(int value){
        mValues.put("StrollType", value);
    }
    
    /**
     * 获取随便走走类型
     * @return 随便走走类型
     */
    public int getStrollType(){
        return Util.getContentValueAsInteger(mValues, "StrollType");
    }
    
    /**
     * 设置随便走走Item数
     * @param value 随便走走Item数
     */
    public void setStrollItemCount(int value){
        mValues.put("StrollItemCount", value);
    }
    
    /**
     * 获取随便走走Item数
     * @return 随便走走Item数
     */
    public int getStrollItemCount(){
        return Util.getContentValueAsInteger(mValues, "StrollItemCount");
    }
    
    /**
     * 设置是否选中
     * @param value 是否选中
     */
    public void setChecked(boolean value){
        // Checked is kept outside mValues, so it never reaches the map returned by getValues.
        mChecked = value;
    }
    
    /**
     * 获取是否选中
     * @return 是否选中
     */
    public boolean getChecked(){
        return mChecked;
    }
    
    /**
     * 返回数据
     * @return 数据
     */
    public ContentValues getValues(){
        // Returns the live map, which holds only the six column values, never state or checked.
        return mValues;
    }

}
