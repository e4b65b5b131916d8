/*
 * Holds one stroll entry together with the page and the author it refers to. It can be filled from
 * a database cursor row, rebuilt from a parcel, or merged from another instance. Most scalar
 * fields live in mValues under their column names, and their setters mirror each value into
 * mPageInfo, while nickname, portrait and remarks live only in mUserInfo. The has* methods test
 * key presence, which lets update() copy just the fields the other instance actually set. The
 * cursor constructor also makes three DBBase lookups: the author record, the page's local id and
 * the new-comment count.
 */
package com.lanbevex.lanbevex.ps;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.util.Util;

public class StrollPageInfo extends BaseInfo  {
    
    /**
     * Android's Parcelable contract needs this public static CREATOR; it rebuilds an instance
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<StrollPageInfo> CREATOR = new Parcelable.Creator<StrollPageInfo>() {
        public StrollPageInfo createFromParcel(Parcel in) {
            return new StrollPageInfo(in); 
        }   
        public StrollPageInfo[] newArray(int size) {
            return new StrollPageInfo[size];
        }   
    };
    
    /**
     * Stores the stroll's own fields keyed by column name; a key exists only once its setter has
     * run, and that presence is what every has* method backed by this map checks.
     */
    private ContentValues   mValues     = new ContentValues();
    /**
     * Page view of the same data, kept in step by the setters that mirror into it; the cursor
     * constructor also gives it a local id looked up in the database.
     */
    private PageInfo        mPageInfo   = new PageInfo();
    /**
     * Author data; nickname, portrait and remarks are stored only here and never in mValues.
     */
    private UserInfo        mUserInfo   = new UserInfo();
    /**
     * Copied by update() and by parceling, defaults to 0, and is not read from the cursor.
     */
    private byte            mState      = 0;
    /**
     * Set to true by every non-null merge through update(); only an explicit setUpdateView(false)
     * clears it again.
     */
    private boolean         mUpdateView = false;
    
    public StrollPageInfo() {}
    
    /**
     * Builds an instance from one row whose columns carry the names used below; getColumnIndex
     * returns -1 for a name the query did not select, so every listed column has to be in the
     * result.
     */
    public StrollPageInfo(Cursor cursor) {
        setStrollIndex(cursor.getInt(cursor.getColumnIndex("StrollIndex")));
        setStrollServerId(cursor.getInt(cursor.getColumnIndex("StrollServerId")));
        setStrollPageServerId(cursor.getInt(cursor.getColumnIndex("StrollPageServerId")));
        
        // The user id is set before the author lookup so that mValues, mUserInfo and mPageInfo all
        // hold it even when no author record is found.
        int userId =  cursor.getInt(cursor.getColumnIndex("UserId"));
        setUserId(userId);
        UserInfo userInfo = DBBase.getInstance().getUserInfo(userId);
        // Author details are copied only when the database has a record for this user with a
        // non-empty nickname; otherwise nickname, portrait and remarks stay unset here.
        if(userInfo != null && !Util.isEmptyString(userInfo.getNickName())){
            setNickName(userInfo.getNickName());
            setPortraitUrl(userInfo.getPortraitUrl());
            setUserRemarks(userInfo.getRemarks());
        }
        // Must run before the two lookups below, since both read the page id back through
        // getPageServerId().
        setPageServerId(cursor.getInt(cursor.getColumnIndex("PageServerId")));
        
        // Resolves the page's local id from its server id; the result goes only into mPageInfo,
        // there is no matching key in mValues.
        mPageInfo.setLocalId(DBBase.getInstance().getPageLocalId(getPageServerId()));
        
        setStrollPageTitle(cursor.getString(cursor.getColumnIndex("StrollPageTitle")));
        setStrollPageContent(cursor.getString(cursor.getColumnIndex("StrollPageContent")));
        setStrollPageSummary(cursor.getString(cursor.getColumnIndex("StrollPageSummary")));
        setStrollPageSumImg(cursor.getString(cursor.getColumnIndex("StrollPageSumImg")));
        setStrollPageCreateTime(cursor.getString(cursor.getColumnIndex("StrollPageCreateTime")));
        setStrollPageEventTime(cursor.getString(cursor.getColumnIndex("StrollPageEventTime")));
        // The version is kept only in mValues; unlike its neighbours this setter makes no
        // page-side copy.
        setStrollPageVersion(cursor.getString(cursor.getColumnIndex("StrollPageVersion")));
        setStrollPageCommentCount(cursor.getInt(cursor.getColumnIndex("StrollPageCommentCount")));
        setStrollPageReadCount(cursor.getInt(cursor.getColumnIndex("StrollPageReadCount")));
        setStrollPageIsFavorite(cursor.getInt(cursor.getColumnIndex("StrollPageIsFavorite")));
        setStrollPageFavoriteCount(cursor.getInt(cursor.getColumnIndex("StrollPageFavoriteCount")));
        setStrollPageWeather(cursor.getInt(cursor.getColumnIndex("StrollPageWeather")));    
        setPageNeedUpdate(cursor.getInt(cursor.getColumnIndex("PageNeedUpdate")));
        
        // The unread-comment count comes from the page comment records for this page's server id,
        // not from the cursor row.
        setNewCommentCount(DBBase.getInstance().getNewCommentCountFromPageComment(getPageServerId()));
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them: values, page, user, state byte,
     * then the update flag as an int; changing one side without the other shifts every later
     * field.
     */
    private StrollPageInfo(Parcel in) {
        mValues = in.readParcelable(getClass().getClassLoader());
        mPageInfo = in.readParcelable(getClass().getClassLoader());
        mUserInfo = in.readParcelable(getClass().getClassLoader());
        mState = in.readByte();
        // Any value other than 1 reads as false, matching the 1 or 0 written by writeToParcel.
        mUpdateView =  1 == in.readInt() ? true : false;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mValues, flags);
        out.writeParcelable(mPageInfo, flags);
        out.writeParcelable(mUserInfo, flags);
        out.writeByte(mState);
        out.writeInt(mUpdateView ? 1 : 0);
    }
    
    /**
     * Merges another instance into this one: each field is copied only when the source has it, so
     * unset source fields never overwrite local ones, and a null argument changes nothing. After
     * the field copies, the source's nested page and user objects are merged into ours as well.
     */
    public void update(StrollPageInfo strollPageInfo) {
        if(null != strollPageInfo){
            if(strollPageInfo.hasStrollIndex()){
                setStrollIndex(strollPageInfo.getStrollIndex());
            }
            if(strollPageInfo.hasStrollServerId()){
                setStrollServerId(strollPageInfo.getStrollServerId());
            }
            if(strollPageInfo.hasStrollPageServerId()){
                setStrollPageServerId(strollPageInfo.getStrollPageServerId());
            }
            // setUserId pushes the id into mUserInfo and mPageInfo as well as mValues.
            if(strollPageInfo.hasUserId()){
                setUserId(strollPageInfo.getUserId());
            }
            // Portrait, nickname and remarks are checked through the source's mUserInfo, since
            // they have no key in mValues.
            if(strollPageInfo.hasPortraitUrl()){
                setPortraitUrl(strollPageInfo.getPortraitUrl());
            }
            if(strollPageInfo.hasNickName()){
                setNickName(strollPageInfo.getNickName());
            }
            if(strollPageInfo.hasUserRemarks()){
                setUserRemarks(strollPageInfo.getUserRemarks());
            }
            if(strollPageInfo.hasPageServerId()){
                setPageServerId(strollPageInfo.getPageServerId());
            }
            if(strollPageInfo.hasStrollPageTitle()){
                setStrollPageTitle(strollPageInfo.getStrollPageTitle());
            }
            if(strollPageInfo.hasStrollPageContent()){
                setStrollPageContent(strollPageInfo.getStrollPageContent());
            }
            if(strollPageInfo.hasStrollPageSummary()){
                setStrollPageSummary(strollPageInfo.getStrollPageSummary());
            }
            if(strollPageInfo.hasStrollPageSumImg()){
                setStrollPageSumImg(strollPageInfo.getStrollPageSumImg());
            }
            if(strollPageInfo.hasStrollPageCreateTime()){
                setStrollPageCreateTime(strollPageInfo.getStrollPageCreateTime());
            }
            if(strollPageInfo.hasStrollPageEventTime()){
                setStrollPageEventTime(strollPageInfo.getStrollPageEventTime());
            }
            if(strollPageInfo.hasStrollPageVersion()){
                setStrollPageVersion(strollPageInfo.getStrollPageVersion());
            }
            if(strollPageInfo.hasStrollPageCommentCount()){
                setStrollPageCommentCount(strollPageInfo.getStrollPageCommentCount());
            }
            if(strollPageInfo.hasStrollPageReadCount()){
                setStrollPageReadCount(strollPageInfo.getStrollPageReadCount());
            }
            if(strollPageInfo.hasStrollPageIsFavorite()){
                setStrollPageIsFavorite(strollPageInfo.getStrollPageIsFavorite());
            }
            if(strollPageInfo.hasStrollPageFavoriteCount()){
                setStrollPageFavoriteCount(strollPageInfo.getStrollPageFavoriteCount());
            }
            if(strollPageInfo.hasStrollPageWeather()){
                setStrollPageWeather(strollPageInfo.getStrollPageWeather());
            }
            if(strollPageInfo.hasPageNeedUpdate()){
                setPageNeedUpdate(strollPageInfo.getPageNeedUpdate());
            }
            // hasState() always returns true, so the source's state is always copied, including
            // its default 0.
            if(strollPageInfo.hasState()){
                setState(strollPageInfo.getState());
            }
            // Every non-null merge flags the view for refresh, even when the source had no fields
            // set.
            setUpdateView(true);
            // These nested merges run after the field copies, so anything they set overrides the
            // values mirrored into mPageInfo and mUserInfo just above.
            mPageInfo.update(strollPageInfo.getPageInfo());
            mUserInfo.update(strollPageInfo.getUserInfo());
        }
    }
    
    public void setStrollIndex(int index) {
        mValues.put("StrollIndex", index);
    }
    
    public int getStrollIndex() {
        return Util.getContentValueAsInteger(mValues, "StrollIndex");
    }
    
    public boolean hasStrollIndex(){
        return mValues.containsKey("StrollIndex"); 
    }
    
    public void setStrollServerId(int serverId) {
        mValues.put("StrollServerId", serverId);
    }
    
    public int getStrollServerId() {
        return Util.getContentValueAsInteger(mValues, "StrollServerId");
    }
    
    public boolean hasStrollServerId(){
        return mValues.containsKey("StrollServerId"); 
    }
    
    public void setStrollPageServerId(int serverId){
        mValues.put("StrollPageServerId", serverId);
    }
    
    public int getStrollPageServerId() {
        return Util.getContentValueAsInteger(mValues, "StrollPageServerId");
    }
    
    public boolean hasStrollPageServerId(){
        return mValues.containsKey("StrollPageServerId"); 
    }
    
    /**
     * One id, three stores: the stroll row, the author and the page all receive it.
     */
    public void setUserId(int userId){
        mValues.put("UserId", userId);
        mUserInfo.setUserId(userId);
        mPageInfo.setUserId(userId);
    }
    
    public int getUserId() {
        return Util.getContentValueAsInteger(mValues, "UserId");
    }
    
    public boolean hasUserId(){
        return mValues.containsKey("UserId"); 
    }
    
    /**
     * Nickname, portrait and remarks delegate to mUserInfo, so their has* answers come from it
     * rather than from mValues.
     */
    public void setNickName(String nickName){
        mUserInfo.setNickName(nickName);
    }
    
    public String getNickName() {
        return mUserInfo.getNickName();
    }
    
    public boolean hasNickName(){
        return mUserInfo.hasNickName(); 
    } 
    
    public void setPortraitUrl(String portraitUrl){
        mUserInfo.setPortraitUrl(portraitUrl);
    }
    
    public String getPortraitUrl() {
        return mUserInfo.getPortraitUrl();
    }
    
    public boolean hasPortraitUrl(){
        return mUserInfo.hasPortraitUrl(); 
    }
    
    /**
     * The page server id is kept both as a column of this row and as the page object's own server
     * id.
     */
    public void setPageServerId(int pageId){
        mValues.put("PageServerId", pageId);
        mPageInfo.setServerId(pageId);
    }
    
    public int getPageServerId() {
        return Util.getContentValueAsInteger(mValues, "PageServerId");
    }

    public boolean hasPageServerId(){
        return mValues.containsKey("PageServerId"); 
    }
    
    /**
     * String fields go through Util.putContentValue while int fields use put directly; each string
     * is also mirrored into mPageInfo.
     */
    public void setStrollPageTitle(String title){
        Util.putContentValue(mValues, "StrollPageTitle", title);
        mPageInfo.setTitle(title);
    }
    
    public String getStrollPageTitle() {
        return Util.getContentValueAsString(mValues, "StrollPageTitle");
    }
    
    public boolean hasStrollPageTitle(){
        return mValues.containsKey("StrollPageTitle"); 
    }
    
    public void setStrollPageContent(String content){
        Util.putContentValue(mValues, "StrollPageContent", content);
        mPageInfo.setContent(content);
    }
    
    public String getStrollPageContent() {
        return Util.getContentValueAsString(mValues, "StrollPageContent");
    }
    
    public boolean hasStrollPageContent() {
        return mValues.containsKey("StrollPageContent"); 
    }
    
    public void setStrollPageSummary(String summary){
        Util.putContentValue(mValues, "StrollPageSummary", summary);
        mPageInfo.setSummary(summary);
    }

    public String getStrollPageSummary() {
        return Util.getContentValueAsString(mValues, "StrollPageSummary");
    }
    
    public boolean hasStrollPageSummary() {
        return mValues.containsKey("StrollPageSummary"); 
    }
    
    public void setStrollPageSumImg(String sumImg){
        Util.putContentValue(mValues, "StrollPageSumImg", sumImg);
        mPageInfo.setSumImg(sumImg);
    }

    public String getStrollPageSumImg() {
        return Util.getContentValueAsString(mValues, "StrollPageSumImg");
    }
    
    public boolean hasStrollPageSumImg() {
        return mValues.containsKey("StrollPageSumImg"); 
    }
    
    public void setStrollPageCreateTime(String createTime){
        Util.putContentValue(mValues, "StrollPageCreateTime", createTime);
        mPageInfo.setCreateTime(createTime);
    }
    
    public String getStrollPageCreateTime(){
        return Util.getContentValueAsString(mValues, "StrollPageCreateTime");
    }
    
    public boolean hasStrollPageCreateTime(){
        return mValues.containsKey("StrollPageCreateTime"); 
    }
    
    public void setStrollPageEventTime(String eventTime){
        Util.putContentValue(mValues, "StrollPageEventTime", eventTime);
        mPageInfo.setEventTime(eventTime);
    }
    
    public String getStrollPageEventTime(){
        return Util.getContentValueAsString(mValues, "StrollPageEventTime");
    }
    
    public boolean hasStrollPageEventTime(){
        return mValues.containsKey("StrollPageEventTime"); 
    }
    
    /**
     * The state has no presence tracking; see hasState().
     */
    public void setState(byte state){
        mState = state;
    }
    
    public byte getState() {
        return mState;
    }
    
    /**
     * Always true, so update() treats the state as set on every source.
     */
    public boolean hasState() {
        return true;
    }
    
    public void setStrollPageVersion(String version){
        Util.putContentValue(mValues, "StrollPageVersion", version);
    }
    
    public String getStrollPageVersion() {
        return Util.getContentValueAsString(mValues, "StrollPageVersion");
    }
    
    public boolean hasStrollPageVersion() {
        return mValues.containsKey("StrollPageVersion"); 
    }
    
    /**
     * Weather, counts, favourite flag and need-update are stored as ints and mirrored into the
     * page object like the string fields.
     */
    public void setStrollPageWeather(int weather){
        mValues.put("StrollPageWeather", weather);
        mPageInfo.setWeather(weather);
    }
    
    public int getStrollPageWeather(){
        return Util.getContentValueAsInteger(mValues, "StrollPageWeather");
    }
    
    public boolean hasStrollPageWeather(){
        return mValues.containsKey("StrollPageWeather"); 
    }
        
    public void setStrollPageCommentCount(int commentCount){
        mValues.put("StrollPageCommentCount", commentCount);
        mPageInfo.setCommentCount(commentCount);
    }
    
    public int getStrollPageCommentCount() {
        return Util.getContentValueAsInteger(mValues, "StrollPageCommentCount");
    }
    
    public boolean hasStrollPageCommentCount(){
        return mValues.containsKey("StrollPageCommentCount"); 
    }
    
    public void setStrollPageReadCount(int readCount){
        mValues.put("StrollPageReadCount", readCount);
        mPageInfo.setReadCount(readCount);
    }
    
    public int getStrollPageReadCount(){
        return Util.getContentValueAsInteger(mValues, "StrollPageReadCount");
    }
    
    public boolean hasStrollPageReadCount(){
        return mValues.containsKey("StrollPageReadCount"); 
    }
    
    public void setStrollPageIsFavorite(int isFavorite) {
        mValues.put("StrollPageIsFavorite", isFavorite);
        mPageInfo.setIsFavorite(isFavorite);
    }
    
    public int getStrollPageIsFavorite(){
        return Util.getContentValueAsInteger(mValues, "StrollPageIsFavorite");
    }
    
    public boolean hasStrollPageIsFavorite() {
        return mValues.containsKey("StrollPageIsFavorite"); 
    }
    
    public void setStrollPageFavoriteCount(int favoriteCount) {
        mValues.put("StrollPageFavoriteCount", favoriteCount);
        mPageInfo.setFavoriteCount(favoriteCount);
    }
    
    public int getStrollPageFavoriteCount(){
        return Util.getContentValueAsInteger(mValues, "StrollPageFavoriteCount");
    }
    
    public boolean hasStrollPageFavoriteCount() {
        return mValues.containsKey("StrollPageFavoriteCount"); 
    }
    
    public void setPageNeedUpdate(int needUpdate) {
        mValues.put("PageNeedUpdate", needUpdate);
        mPageInfo.setNeedUpdate(needUpdate);
    }
    
    public int getPageNeedUpdate() {
        return Util.getContentValueAsInteger(mValues, "PageNeedUpdate");
    }
    
    public boolean hasPageNeedUpdate() {
        return mValues.containsKey("PageNeedUpdate"); 
    }
    
    public void setUpdateView(boolean isUpdateView){
        mUpdateView = isUpdateView;
    }
    
    public boolean getUpdateView() {
        return mUpdateView;
    }
    
    /**
     * Always true, like hasState(); the update flag has no unset state.
     */
    public boolean hasUpdateView(){
        return true;
    }
    
    /**
     * Owner is written to both nested objects but read back and presence-checked only through the
     * page.
     */
    public void setOwner(int owner){
        mPageInfo.setOwner(owner);
        mUserInfo.setOwner(owner);
    }
    
    public int getOwner() {
        return mPageInfo.getOwner();
    }
    
    public boolean hasOwner(){
        return mPageInfo.hasOwner();
    }
    
    /**
     * The new-comment count lives only on the page object and has no column in mValues.
     */
    public void setNewCommentCount(int newCommentCount){
        mPageInfo.setNewCommentCount(newCommentCount);
    }
    
    public int getNewCommentCount() {
        return mPageInfo.getNewCommentCount();
    }
    
    public boolean hasNewCommentCount() {
        return mPageInfo.hasNewCommentCount(); 
    }
    
    /**
     * Returns the live map rather than a copy, so edits through it change this object without
     * mirroring into mPageInfo.
     */
    public ContentValues getValues(){
        return mValues;
    }
    
    /**
     * Returns the live author object; changes through it show up in the delegated nickname,
     * portrait and remarks getters.
     */
    public UserInfo getUserInfo(){
        return mUserInfo;
    }
    
    public PageInfo getPageInfo(){
        return mPageInfo;
    }
    
    public void setUserRemarks(String remarks) {
        mUserInfo.setRemarks(remarks);
    }
    
    public String getUserRemarks(){
        return mUserInfo.getRemarks();
    }
    
    public boolean hasUserRemarks(){
        return mUserInfo.hasRemarks();
    }
    
    /**
     * Prefers remarks over nickname: remarks "Boss" with nickname "kai" gives "Boss", while
     * remarks that Util.isEmptyString reports empty give "kai".
     */
    public String getUserShowName(){
        return Util.isEmptyString(getUserRemarks()) ? getNickName() : getUserRemarks();
    }
}
