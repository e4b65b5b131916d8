/*
 * Holds one row of a stroll collection listing in three linked forms: a ContentValues keyed by the
 * column names the cursor constructor reads, a CollectionInfo and a UserInfo. Most setters write
 * the value into mValues and copy it into one or both nested objects, so the three stay in step as
 * long as callers go through the setters. Nickname and remarks live only in the UserInfo, while
 * create time, favorite flag and version live only in mValues. update merges another instance
 * field by field, guided by the has-methods. Parcelable writes and reads the three containers in a
 * fixed order.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.util.Util;

/**
 * 随便走走专辑信息
 *
 */
public class StrollCollectionInfo extends BaseInfo {
    //数据
    private ContentValues mValues = new ContentValues();
    //专辑信息
    private CollectionInfo mCollectionInfo = new CollectionInfo();
    //创建者信息
    private UserInfo mUserInfo = new UserInfo();
    
    /**
     * 构造函数，默认构造出一个新的
     */
    public StrollCollectionInfo() {
        // Both nested objects get the same owner value, because getOwner reads one and setOwner
        // always writes both.
        mCollectionInfo.setOwner(4);
        mUserInfo.setOwner(4);
    }
    
    /**
     * 根据游标构造对象
     * @param cursor
     */
    public StrollCollectionInfo(Cursor cursor) {
        // Expects the cursor to sit on a row that has every column named here; each value goes
        // through its setter, so the nested objects are filled as well as mValues.
        setStrollIndex(cursor.getInt(cursor.getColumnIndex("StrollIndex")));
        setStrollServerId(cursor.getInt(cursor.getColumnIndex("StrollServerId")));
        setStrollCollectionServerId(cursor.getInt(cursor.getColumnIndex("StrollCollectionServerId")));
        setCollectionServerId(cursor.getInt(cursor.getColumnIndex("CollectionServerId")));
        setStrollCollectionName(cursor.getString(cursor.getColumnIndex("StrollCollectionName")));
        setStrollCollectionCover(cursor.getString(cursor.getColumnIndex("StrollCollectionCover")));
        final int id = cursor.getInt(cursor.getColumnIndex("UserId"));
        setUserId(id);
        //根据id从用户表获取用户信息，然后获取用户自定义的备注
        final UserInfo userInfo = DBBase.getInstance().getUserInfo(id);
        // Both are copied only when the user is found and has a non-empty nickname, and then the
        // remarks are copied as they are, even when empty; otherwise neither is set here.
        if(null != userInfo && !Util.isEmptyString(userInfo.getNickName())){
            setNickName(userInfo.getNickName());
            setUserRemarks(userInfo.getRemarks());
        }
        setStrollCollectionPageCount(cursor.getInt(cursor.getColumnIndex("StrollCollectionPageCount")));
        setStrollCollectionCreateTime(cursor.getString(cursor.getColumnIndex("StrollCollectionCreateTime")));
        setStrollCollectionIsFavorite(cursor.getInt(cursor.getColumnIndex("StrollCollectionIsFavorite")));
        setStrollCollectionVersion(cursor.getString(cursor.getColumnIndex("StrollCollectionVersion")));
        // Owner is set here too because this constructor does not call the default one, and it
        // uses the same value.
        mCollectionInfo.setOwner(4);
        mUserInfo.setOwner(4);
    }

    // Parcelable的实现 --- begin

    public static final Parcelable.Creator<StrollCollectionInfo> CREATOR = new Parcelable.Creator<StrollCollectionInfo>() {
        // Delegates to the private Parcel constructor, which reads back what writeToParcel wrote.
        public StrollCollectionInfo createFromParcel(Parcel in) {
            return new StrollCollectionInfo(in);
        }

        public StrollCollectionInfo[] newArray(int size) {
            return new StrollCollectionInfo[size];
        }
    };

    /**
     * 从序列化容器中重建出对象
     * @param in
     */
    private StrollCollectionInfo(Parcel in) {
        // Reads must keep the order of writeToParcel (values, collection, user); the objects read
        // here replace those made by the field initializers, owner included.
        mValues = in.readParcelable(getClass().getClassLoader());
        mCollectionInfo = in.readParcelable(getClass().getClassLoader());
        mUserInfo = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is shared with the Parcel constructor; a new field must be added at the same
        // position in both.
        out.writeParcelable(mValues, flags);
        out.writeParcelable(mCollectionInfo, flags);
        out.writeParcelable(mUserInfo, flags);
    }

    // Parcelable的实现 --- end

    /**
     * 更新内容
     * @param info
     */
    public void update(StrollCollectionInfo info){
        // Copies only the fields the source has, so absent ones leave this object untouched; each
        // copy goes through a setter, so the nested objects update too. Example: a source holding
        // only StrollCollectionName changes the name here and in mCollectionInfo, and nothing
        // else.
        if(info.hasStrollIndex()){
            setStrollIndex(info.getStrollIndex());
        }
        if(info.hasStrollServerId()){
            setStrollServerId(info.getStrollServerId());
        }
        if(info.hasStrollCollectionServerId()){
            setStrollCollectionServerId(info.getStrollCollectionServerId());
        }
        if(info.hasCollectionServerId()){
            setCollectionServerId(info.getCollectionServerId());
        }
        if(info.hasStrollCollectionName()){
            setStrollCollectionName(info.getStrollCollectionName());
        }
        if(info.hasStrollCollectionCover()){
            setStrollCollectionCover(info.getStrollCollectionCover());
        }
        if(info.hasUserId()){
            setUserId(info.getUserId());
        }
        // Nickname and remarks are checked on the source's UserInfo, not on its mValues.
        if(info.hasNickName()){
            setNickName(info.getNickName());
        }
        if(info.hasUserRemarks()){
            setUserRemarks(info.getUserRemarks());
        }
        if(info.hasStrollCollectionPageCount()){
            setStrollCollectionPageCount(info.getStrollCollectionPageCount());
        }
        if(info.hasStrollCollectionCreateTime()){
            setStrollCollectionCreateTime(info.getStrollCollectionCreateTime());
        }
        if(info.hasStrollCollectionIsFavorite()){
            setStrollCollectionIsFavorite(info.getStrollCollectionIsFavorite());
        }
        if(info.hasStrollCollectionVersion()){
            setStrollCollectionVersion(info.getStrollCollectionVersion());
        }
        // Owner presence comes from the source's CollectionInfo; setOwner then writes it into both
        // nested objects.
        if(info.hasOwner()){
            setOwner(info.getOwner());
        }
    }
    
    /**
     * 设置随便走走专辑序号
     * @param value 随便走走专辑序号
     */
    public void setStrollIndex(int value){
        // The index is kept in mValues only; CollectionInfo gets no copy.
        mValues.put("StrollIndex", value);
    }
    
    /**
     * 获取随便走走专辑序号
     * @return 随便走走专辑序号
     */
    public int getStrollIndex(){
        // The result for an absent key depends on Util.getContentValueAsInteger; call
        // hasStrollIndex first to tell absence from a stored value.
        return Util.getContentValueAsInteger(mValues, "StrollIndex");
    }
    
    /**
     * 判断是否有随便走走专辑序号
     * @return 是否有随便走走专辑序号
     */
    public boolean hasStrollIndex(){
        return mValues.containsKey("StrollIndex");
    }
    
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
        return Util.getContentValueAsInteger(mValues, "StrollServerId");
    }
    
    /**
     * 判断是否有随便走走Id
     * @return 是否有随便走走Id
     */
    public boolean hasStrollServerId(){
        return mValues.containsKey("StrollServerId");
    }
    
    /**
     * 设置随便走走专辑服务器Id
     * @param value 随便走走专辑服务器Id
     */
    public void setStrollCollectionServerId(int value){
        mValues.put("StrollCollectionServerId", value);
    }
    
    /**
     * 获取随便走走专辑服务器Id
     * @return 随便走走专辑服务器Id
     */
    public int getStrollCollectionServerId(){
        return Util.getContentValueAsInteger(mValues, "StrollCollectionServerId");
    }
    
    /**
     * 判断是否有随便走走专辑服务器Id
     * @return 是否有随便走走专辑服务器Id
     */
    public boolean hasStrollCollectionServerId(){
        return mValues.containsKey("StrollCollectionServerId");
    }
    
    /**
     * 设置专辑服务器Id
     * @param value 专辑服务器Id
     */
    public void setCollectionServerId(int value){
        mValues.put("CollectionServerId", value);
        // The same id becomes the CollectionInfo server id, so both views agree.
        mCollectionInfo.setServerId(value);
    }
    
    /**
     * 获取专辑服务器Id
     * @return 专辑服务器Id
     */
    public int getCollectionServerId(){
        return Util.getContentValueAsInteger(mValues, "CollectionServerId");
    }
    
    /**
     * 判断是否有专辑服务器Id
     * @return 是否有专辑服务器Id
     */
    public boolean hasCollectionServerId(){
        return mValues.containsKey("CollectionServerId");
    }
    
    /**
     * 设置随便走走专辑名称
     * @param value 随便走走专辑名称
     */
    public void setStrollCollectionName(String value){
        // Strings go through Util.putContentValue rather than a direct put; the name is also set
        // on CollectionInfo.
        Util.putContentValue(mValues, "StrollCollectionName", value);
        mCollectionInfo.setName(value);
    }
    
    /**
     * 获取随便走走专辑名称
     * @return 随便走走专辑名称
     */
    public String getStrollCollectionName(){
        return Util.getContentValueAsString(mValues, "StrollCollectionName");
    }
    
    /**
     * 判断是否有随便走走专辑名称
     * @return 是否有随便走走专辑名称
     */
    public boolean hasStrollCollectionName(){
        return mValues.containsKey("StrollCollectionName");
    }
    
    /**
     * 设置随便走走专辑封面
     * @param value 随便走走专辑封面
     */
    public void setStrollCollectionCover(String value){
        Util.putContentValue(mValues, "StrollCollectionCover", value);
        // The cover is stored as the CollectionInfo cover URL.
        mCollectionInfo.setCoverURL(value);
    }
    
    /**
     * 获取随便走走专辑封面
     * @return 随便走走专辑封面
     */
    public String getStrollCollectionCover(){
        return Util.getContentValueAsString(mValues, "StrollCollectionCover");
    }
    
    /**
     * 判断是否有随便走走专辑封面
     * @return 是否有随便走走专辑封面
     */
    public boolean hasStrollCollectionCover(){
        return mValues.containsKey("StrollCollectionCover");
    }
    
    /**
     * 设置创建者Id
     * @param value 创建者Id
     */
    public void setUserId(int value){
        // The user id is written to three places: mValues, CollectionInfo and UserInfo.
        mValues.put("UserId", value);
        mCollectionInfo.setUserId(value);
        mUserInfo.setUserId(value);
    }
    
    /**
     * 获取创建者Id
     * @return 创建者Id
     */
    public int getUserId(){
        return Util.getContentValueAsInteger(mValues, "UserId");
    }
    
    /**
     * 判断是否有创建者Id
     * @return 是否有创建者Id
     */
    public boolean hasUserId(){
        return mValues.containsKey("UserId");
    }
    
    /**
     * 设置创建者昵称
     * @param value 创建者昵称
     */
    public void setNickName(String value){
        // Not stored in mValues, so the map from getValues never carries the nickname.
        mUserInfo.setNickName(value);
    }
    
    /**
     * 获取创建者昵称
     * @return 创建者昵称
     */
    public String getNickName(){
        return mUserInfo.getNickName();
    }
    
    /**
     * 判断是否有创建者昵称
     * @return 是否有创建者昵称
     */
    public boolean hasNickName(){
        return mUserInfo.hasNickName();
    }
    
    /**
     * 设置随便走走专辑卡片数
     * @param value 随便走走专辑卡片数
     */
    public void setStrollCollectionPageCount(int value){
        // The page count is also set on CollectionInfo.
        mValues.put("StrollCollectionPageCount", value);
        mCollectionInfo.setPageCount(value);
    }
    
    /**
     * 获取随便走走专辑卡片数
     * @return 随便走走专辑卡片数
     */
    public int getStrollCollectionPageCount(){
        return Util.getContentValueAsInteger(mValues, "StrollCollectionPageCount");
    }
    
    /**
     * 判断是否有随便走走专辑卡片数
     * @return 是否有随便走走专辑卡片数
     */
    public boolean hasStrollCollectionPageCount(){
        return mValues.containsKey("StrollCollectionPageCount");
    }
    
    /**
     * 设置随便走走专辑创建时间
     * @param value 随便走走专辑创建时间
     */
    public void setStrollCollectionCreateTime(String value){
        // Create time, like favorite and version below, stays in mValues only, so CollectionInfo
        // never sees it.
        Util.putContentValue(mValues, "StrollCollectionCreateTime", value);
    }
    
    /**
     * 获取随便走走专辑创建时间
     * @return 随便走走专辑创建时间
     */
    public String getStrollCollectionCreateTime(){
        return Util.getContentValueAsString(mValues, "StrollCollectionCreateTime");
    }
    
    /**
     * 判断是否有随便走走专辑创建时间
     * @return 是否有随便走走专辑创建时间
     */
    public boolean hasStrollCollectionCreateTime(){
        return mValues.containsKey("StrollCollectionCreateTime");
    }
    
    /**
     * 设置随便走走专辑是否为收藏
     * @param value 随便走走专辑是否为收藏
     */
    public void setStrollCollectionIsFavorite(int value){
        // Favorite is kept as an int, stored as given, not as a boolean.
        mValues.put("StrollCollectionIsFavorite", value);
    }
    
    /**
     * 获取随便走走专辑是否为收藏
     * @return 随便走走专辑是否为收藏
     */
    public int getStrollCollectionIsFavorite(){
        return Util.getContentValueAsInteger(mValues, "StrollCollectionIsFavorite");
    }
    
    /**
     * 判断是否有随便走走专辑是否为收藏
     * @return 是否有随便走走专辑是否为收藏
     */
    public boolean hasStrollCollectionIsFavorite(){
        return mValues.containsKey("StrollCollectionIsFavorite");
    }
    
    /**
     * 设置随便走走专辑版本
     * @param value 随便走走专辑版本
     */
    public void setStrollCollectionVersion(String value){
        Util.putContentValue(mValues, "StrollCollectionVersion", value);
    }
    
    /**
     * 获取随便走走专辑版本
     * @return 随便走走专辑版本
     */
    public String getStrollCollectionVersion(){
        return Util.getContentValueAsString(mValues, "StrollCollectionVersion");
    }
    
    /**
     * 判断是否有随便走走专辑版本
     * @return 是否有随便走走专辑版本
     */
    public boolean hasStrollCollectionVersion(){
        return mValues.containsKey("StrollCollectionVersion");
    }
    
    /**
     * 设置拥有者
     * @param value 拥有者
     */
    public void setOwner(int value){
        // Owner lives only in the nested objects, never in mValues; both are set so they agree.
        mCollectionInfo.setOwner(value);
        mUserInfo.setOwner(value);
    }
    
    /**
     * 获取拥有者
     * @return 拥有者
     */
    public int getOwner(){
        // Only CollectionInfo is read; it matches UserInfo while owner is changed only through
        // setOwner or the constructors.
        return mCollectionInfo.getOwner();
    }
    
    /**
     * 判断是否有拥有者
     * @return 是否有拥有者
     */
    public boolean hasOwner(){
        return mCollectionInfo.hasOwner();
    }
    
    /**
     * 返回数据
     * @return 数据
     */
    public ContentValues getValues(){
        // Returns the live map, not a copy; writes through it skip the copying into the nested
        // objects.
        return mValues;
    }
    
    /**
     * 返回专辑信息
     * @return 专辑信息
     */
    public CollectionInfo getCollectionInfo(){
        // This is the live nested object, so it changes with this object's setters.
        return mCollectionInfo;
    }
    
    /**
     * 返回创建者信息
     * @return 创建者信息
     */
    public UserInfo getUserInfo(){
        return mUserInfo;
    }
    
    /**
     * 设置创建者备注
     * @param value 创建者备注
     */
    public void setUserRemarks(String value){
        // Remarks live only in UserInfo, like the nickname.
        mUserInfo.setRemarks(value);
    }
    
    /**
     * 获取创建者备注
     * @return 创建者备注
     */
    public String getUserRemarks(){
        return mUserInfo.getRemarks();
    }
    
    /**
     * 判断是否有创建者备注
     * @return 是否有创建者备注
     */
    public boolean hasUserRemarks(){
        return mUserInfo.hasRemarks();
    }
    
    /**
     * 获取创建者显示名称，如果有备注，取备注，如果无备注，取昵称
     * @return 创建者显示名称
     */
    public String getUserShowName(){
        // Remarks win unless Util.isEmptyString rejects them: remarks "" with nickname "A" gives
        // "A", and remarks "B" gives "B" whatever the nickname.
        return Util.isEmptyString(getUserRemarks()) ? getNickName() : getUserRemarks();
    }
    
}
