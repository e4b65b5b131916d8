/*
 * Provides the shared base for UAS protocol messages that are built from a JSON reply string, and
 * helpers that turn parts of such a reply into model objects. Constructing a message from an aid,
 * a tid and text runs the subclass's deserialize. The Parcel constructor and writeToParcel carry
 * the length and error id alongside the superclass fields. decodeByte parses a whole reply into a
 * JSONObject. Each protected decode* helper reads one key, re-parses its text as a JSON array or
 * object, and maps fields onto UserInfo, PageInfo, CollectionInfo, Letter, Comment and the Stroll
 * types. All field reads go through the static getJson* accessors, which substitute 0, 0L, "" or
 * false for absent, null or mistyped values, so a sparse reply yields defaults; the helpers'
 * JSONException comes from re-parsing a key's text.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PS协议之UAS协议集合
 */
public abstract class PSUASBase extends PSMsgBase implements E.PS {
	private static final String TAG = "PSUASBase";

    /**
     * Starts at 0 and only changes through setDeserializeLen or when restored from a Parcel.
     */
    private int mDeserializeLen = 0;
    /**
     * Protected, so subclasses can assign it directly as well as through setErrorId; it is written
     * to and read from the parcel as one byte.
     */
    protected byte mErrorId;

    /**
     * Restores state in exactly the order writeToParcel wrote it: the superclass's fields first,
     * then the int length, then the error byte. Changing either side alone misaligns every later
     * read. deserialize is not called on this path.
     */
    protected PSUASBase(Parcel in) {
		super(in);
		mDeserializeLen = in.readInt();
		mErrorId = in.readByte();
	}

	/**
	 * The tid is set before deserialize runs, so it is already in place when the text is parsed.
	 * deserialize runs during construction, before any subclass field initializer or constructor
	 * body, so those must not overwrite what it stores. The int it returns is discarded here.
	 */
	public PSUASBase(short aid, short tid, String data) {
        super(aid);
        setTId(tid);
        deserialize(data);
    }

    /**
     * Parses src into this message's fields; invoked from the String constructor.
     */
    abstract protected int deserialize(String src);

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(mDeserializeLen);
		out.writeByte(mErrorId);
	}
	
	public int getDeserializeLen() {
		return mDeserializeLen;
	}
	public void setDeserializeLen(int len) {
		mDeserializeLen = len;
	}
	public byte getErrorId() {
		return mErrorId;
	}
	public void setErrorId(byte mErrorId) {
		this.mErrorId = mErrorId;
	}

    /**
     * On malformed text it logs and returns null. Callers must check for null before passing the
     * result to the decode helpers, whose first isNull call would otherwise throw.
     */
    public JSONObject decodeByte(String jsonStr) {
    	JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			DebugBase.Log_e(TAG, "decodeByte error");
		}
    	return jsonObj;
    }

	/**
	 * Returns 0 when the key is missing or JSON null, and also when the value cannot be read as an
	 * int; it catches every Throwable, not only JSONException. org.json coerces numbers and
	 * numeric strings, so 7, 7.9 and "7" all give 7, while "abc" is logged and gives 0.
	 */
	public static int getJsonInteger(JSONObject jsonObject, String name) {
		int result = 0;
        try {
			if (!jsonObject.isNull(name)) {	
				result = jsonObject.getInt(name);
			}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getJsonInteger e[" + e.toString() + "]");
		}
        return result;
    }

	/**
	 * Same defaults as getJsonInteger but yields 0L, and only JSONException is caught.
	 */
	public static long getJsonLong(JSONObject jsonObject, String name) {
		long result = 0;
        try {
			if (!jsonObject.isNull(name)) {	
				result = jsonObject.getLong(name);
			}
		} catch (JSONException e) {
			DebugBase.Log_e(TAG, "getJsonInteger e[" + e.toString() + "]");
		}
        return result;
    }
    
	/**
	 * Returns "" for a missing or JSON-null key or an unreadable value. Under Android's org.json a
	 * non-string value is rendered as text, so 8080 comes back as "8080" and a nested array or
	 * object as its JSON text. That is what lets the decode helpers below re-parse list fields
	 * from this string.
	 */
	public static String getJsonString(JSONObject jsonObject, String name) {
		String result = "";
        try {
			if (!jsonObject.isNull(name)) {	
				result = jsonObject.getString(name);
			}
		} catch (JSONException e) {
			DebugBase.Log_e(TAG, "getJsonString e[" + e.toString() + "]");
		}
        return result;
    }
	
    /**
     * Gives false for a missing, null or non-boolean value. Android's org.json also accepts the
     * strings "true" and "false" in any case.
     */
    public static boolean getJsonBoolean(JSONObject jsonObject, String name) {
    	boolean result = false;
		try {
			if (!jsonObject.isNull(name)) {	
				result = jsonObject.getBoolean(name);
			}
		} catch (JSONException e) {
			DebugBase.Log_e(TAG, "getJsonBoolean e[" + e.toString() + "]");
		}
		return result;
	}

    /* 解析地址列表*/
	protected AddressInfo[] decodeAddressList(JSONObject jsonObj, String key) throws JSONException {
    	// Returns null when the key is missing or null; otherwise an array with one AddressInfo
    	// per element. An element that is not an object stays as a default AddressInfo rather than
    	// null, so indexes match the server array.
    	AddressInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			// The value is fetched as text and re-parsed as an array, so it may arrive as a nested
			// JSON array or as a string holding one. Text that is not an array makes the
			// constructor throw JSONException out of this method.
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new AddressInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new AddressInfo();
				JSONObject itemJSONObj = (JSONObject)jsonArray.optJSONObject(i);
				if(itemJSONObj != null) {
	    			list[i].mURL = PSUASBase.getJsonString (itemJSONObj, "Url");
	    			try {
	    				// Port is read as text and parsed, so both 8080 and "8080" give 8080. A
	    				// missing Port gives "", which parseInt rejects, and the catch then leaves
	    				// the port at 0.
	    				list[i].mPort = Integer.parseInt(PSUASBase.getJsonString (itemJSONObj, "Port"));
	    			} catch (Throwable e) {
	    				DebugBase.Log_e(TAG, "decodeAddressList e[" + e.toString() + "]");
	    				list[i].mPort = 0;
	    			}
	    		}
			}
		}
		return list;
	}

	/* 解析用户信息*/
	protected UserInfo decodeUserInfo(JSONObject jsonObj, String key) throws JSONException {
    	// The key holds a single object, not an array; null is returned when it is missing or
    	// null.
    	UserInfo info = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONObject obj = new JSONObject(strJson);
			info = new UserInfo();
			info.setUserId(PSUASBase.getJsonInteger(obj, "UserId"));
			info.setPortraitUrl(PSUASBase.getJsonString(obj, "PortraitUrl"));
			info.setEmail(PSUASBase.getJsonString(obj, "Email"));
			info.setNickName(PSUASBase.getJsonString(obj, "NickName"));
			// The server's NoteName feeds the remarks field.
			info.setRemarks(PSUASBase.getJsonString(obj, "NoteName"));
			info.setCredit(PSUASBase.getJsonInteger(obj, "Credit"));
			info.setPhoneNumber(PSUASBase.getJsonString(obj, "PhoneNumber"));
			// The byte cast keeps only the low eight bits, e.g. 1 stays 1 but 257 becomes 1;
			// Relation below is cast the same way.
			info.setGender((byte)PSUASBase.getJsonInteger(obj, "Gender"));
			info.setBirthday(PSUASBase.getJsonString(obj, "Birthday"));
			info.setLocatedProID(PSUASBase.getJsonInteger(obj, "LocatedProID"));
			info.setLocatedCityID(PSUASBase.getJsonInteger(obj, "LocatedCityID"));
			info.setHomeProID(PSUASBase.getJsonInteger(obj, "HomeProID"));
			info.setHomeCityID(PSUASBase.getJsonInteger(obj, "HomeCityID"));
			info.setIntroduce(PSUASBase.getJsonString(obj, "Introduce"));
			info.setRelation((byte)PSUASBase.getJsonInteger(obj, "Relation"));
			// Stamps owner code 64. The other decoders stamp 4, 8, 32, 256, a caller-given code,
			// or nothing.
			info.setOwner(64);
			// 将变化状态与更新状态设置为0
			info.setChangeState(0);
			info.setUpdateState(0);
		}
		return info;
	}

	/* 解析用户列表*/
	protected UserInfo[] decodeUserList(JSONObject jsonObj, String key) throws JSONException {
    	// Same null-on-missing and placeholder-per-element rules as decodeAddressList; here the
    	// portrait comes from Logo rather than PortraitUrl.
    	UserInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new UserInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new UserInfo();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					list[i].setUserId(PSUASBase.getJsonInteger(itemJSONObj, "UserId"));
					list[i].setNickName(PSUASBase.getJsonString(itemJSONObj, "NickName"));
					list[i].setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "Logo"));
					list[i].setLocatedProID(PSUASBase.getJsonInteger(itemJSONObj, "LocatedProID"));
					list[i].setLocatedCityID(PSUASBase.getJsonInteger(itemJSONObj, "LocatedCityID"));
					list[i].setGender((byte)PSUASBase.getJsonInteger(itemJSONObj, "Gender"));
					list[i].setIntroduce(PSUASBase.getJsonString(itemJSONObj, "Introduce"));
					list[i].setRelation((byte)PSUASBase.getJsonInteger(itemJSONObj, "Relation"));
					// Version, NotesCount and NoteName are optional: without the key the UserInfo
					// keeps its existing value instead of being overwritten with "" or 0. has() is
					// still true for an explicit JSON null, which then writes the default.
					if (itemJSONObj.has("Version")) {
						list[i].setFriendVersion(PSUASBase.getJsonString(itemJSONObj, "Version"));
					}
					if (itemJSONObj.has("NotesCount")) {
						list[i].setCollectionCount(PSUASBase.getJsonInteger(itemJSONObj, "NotesCount"));
					}
					if (itemJSONObj.has("NoteName")) {
						list[i].setRemarks(PSUASBase.getJsonString(itemJSONObj, "NoteName"));
					}
					//将变化状态与更新状态设置为0
					list[i].setChangeState(0);
					list[i].setUpdateState(0);
				}
			}
		}
		return list;
	}

	/* 解析手机匹配分享用户列表*/
	protected UserInfo[] decodePbMatchList(JSONObject jsonObj, String key) throws JSONException {
		// Decodes the phone-number match list: the phone number comes from MobileNo. Unlike
		// decodeUserList, no owner, change state or update state is set here.
		UserInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new UserInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new UserInfo();
				JSONObject itemJSONObj = (JSONObject)jsonArray.optJSONObject(i);
				if(itemJSONObj != null) {
					list[i].setUserId(PSUASBase.getJsonInteger (itemJSONObj, "UserId"));
					list[i].setPhoneNumber(PSUASBase.getJsonString (itemJSONObj, "MobileNo"));
					list[i].setRelation((byte)PSUASBase.getJsonInteger (itemJSONObj, "Relation"));
					list[i].setNickName(PSUASBase.getJsonString(itemJSONObj, "NickName"));
					list[i].setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "Logo"));
					// Remarks come from DBBase, keyed by the user id just decoded, not from the
					// reply. Only a value that Util.isEmptyString does not reject is applied;
					// otherwise remarks are left unset.
					String remarks = DBBase.getInstance().getUserRemarks(list[i].getUserId());
					if (!Util.isEmptyString(remarks)) {
						list[i].setRemarks(remarks);
					}
				}
			}
		}
		return list;
	}

	/* 解析分享信息#本地解析 */
	protected CollectionInfo[] decodeCollectionInfo(JSONObject jsonObj, String key) throws JSONException {
    	// Array result with a default CollectionInfo for each non-object element; the server id is
    	// NoteId and the page count comes from PageSize.
    	CollectionInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new CollectionInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new CollectionInfo();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if(itemJSONObj != null) {
					// 基础数据
					list[i].setServerId(PSUASBase.getJsonInteger (itemJSONObj, "NoteId"));
		    		list[i].setName(PSUASBase.getJsonString (itemJSONObj, "NoteName"));
		    		list[i].setPageCount(PSUASBase.getJsonInteger (itemJSONObj, "PageSize"));
		    		list[i].setCoverURL(PSUASBase.getJsonString (itemJSONObj, "CoverURL"));
		    		list[i].setFavoriteCount(PSUASBase.getJsonInteger (itemJSONObj, "FCount"));
		    		// 特殊数据
		    		list[i].setCreateTime(PSUASBase.getJsonString (itemJSONObj, "CreateTime"));
		    		list[i].setUpdateTime(PSUASBase.getJsonString (itemJSONObj, "UpdateTime"));
		    		list[i].setVersion(PSUASBase.getJsonString (itemJSONObj, "Version"));
		    		// Privacy takes the IsOpen value, and the operation takes the low byte of
		    		// State.
		    		list[i].setPrivacy(PSUASBase.getJsonInteger (itemJSONObj, "IsOpen"));
		    		list[i].setOperation((byte)PSUASBase.getJsonInteger (itemJSONObj, "State"));
		    		//收藏中添加的特殊数据
		    		list[i].setIsFavorite(PSUASBase.getJsonInteger (itemJSONObj, "FState"));
		    		list[i].setCommentCount(PSUASBase.getJsonInteger (itemJSONObj, "SUMCS"));
				}
			}
		}
		return list;
	}

	/* 解析页面信息列表*/
    protected PageInfo[] decodePageInfo(JSONObject jsonObj, String key) throws JSONException {
    	// Decodes page summaries without their Content. Each page's NoteIds list is decoded by
    	// decodeCollectionIds, and each page is flagged NeedUpdate 1, whereas decodePageContent,
    	// which carries Content, flags 0.
    	PageInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new PageInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new PageInfo();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					// 基础数据
					list[i].setServerId(PSUASBase.getJsonInteger(itemJSONObj, "PageId"));
					// NoteIds takes the same string-then-re-parse path, so a NoteIds value that is
					// not array text throws JSONException out of the whole call, and the pages
					// decoded so far are lost.
					list[i].mCollectionIds = decodeCollectionIds(itemJSONObj, "NoteIds");
					// 特殊数据
					list[i].setTitle(PSUASBase.getJsonString(itemJSONObj, "Title"));
					list[i].setOperation((byte)(PSUASBase.getJsonInteger(itemJSONObj, "State")));
					list[i].setSummary(PSUASBase.getJsonString(itemJSONObj, "Summary"));
					list[i].setSumImg(PSUASBase.getJsonString(itemJSONObj, "SumImg"));
					list[i].setCreateTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
					list[i].setUpdateTime(PSUASBase.getJsonString(itemJSONObj, "UpdateTime"));
					list[i].setEventTime(PSUASBase.getJsonString(itemJSONObj, "EventTime"));
					list[i].setVersion(PSUASBase.getJsonString(itemJSONObj, "Version"));
					list[i].setPrivacy(PSUASBase.getJsonInteger(itemJSONObj, "IsOpen"));
					// 其他数据
					list[i].setIsFavorite(PSUASBase.getJsonInteger(itemJSONObj, "FState"));
					list[i].setCommentCount(PSUASBase.getJsonInteger(itemJSONObj, "Comments"));
					list[i].setReadCount(PSUASBase.getJsonInteger(itemJSONObj, "ReadTimes"));
					list[i].setWeather(PSUASBase.getJsonInteger(itemJSONObj, "WeatherType"));
					list[i].setFavoriteCount(PSUASBase.getJsonInteger(itemJSONObj, "FCount"));
					// 本地设置
					list[i].setNeedUpdate(1);
	    			// 将变化状态与更新状态设置为0
					list[i].setChangeState(0);
					list[i].setUpdateState(0);
				}
			}
		}
		return list;
    }

    /* 解析资源更新列表*/
    protected UpdateInfo[] decodeUpdateInfo(JSONObject jsonObj, String key) throws JSONException {
    	// Pairs a page id with its State. Returns null when the key is absent; non-object elements
    	// stay as UpdateInfo with default fields.
    	UpdateInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new UpdateInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new UpdateInfo();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					list[i].mKeyServerId = PSUASBase.getJsonInteger(itemJSONObj, "PageId");
					list[i].mState = PSUASBase.getJsonInteger(itemJSONObj, "State");
				}
			}
		}
		return list;
    }

    /* 解析集合ID列表*/
    protected ArrayList<UpdateInfo> decodeCollectionIds(JSONObject jsonObj, String key) throws JSONException {
    	// Unlike the array decoders, this always returns a list, empty when the key is missing or
    	// null. Elements are plain ids, and optInt gives 0 for one that is not numeric: [3, "x",
    	// 5] gives ids 3, 0 and 5.
    	ArrayList<UpdateInfo> list =  new ArrayList<UpdateInfo>();
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			if (len > 0) {
				for (int i = 0; i < len; ++i) {
					UpdateInfo updateInfo = new UpdateInfo();
					updateInfo.mKeyServerId = jsonArray.optInt(i);
					// The id list carries no per-id state, so -1 is stored instead of a value from
					// the server.
					updateInfo.mState = -1;
					list.add(updateInfo);
				}
			}
		}
		return list;
    }

    /* 解析页面内容*/
    protected PageInfo[] decodePageContent(JSONObject jsonObj, String key) throws JSONException {
    	// Decodes full page bodies including Content. No summary, version, favorite or count
    	// fields are read here, and NeedUpdate is 0.
    	PageInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new PageInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new PageInfo();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					// 基础数据
					list[i].setServerId(PSUASBase.getJsonInteger(itemJSONObj, "PageId"));
					// 特殊数据
					list[i].setTitle(PSUASBase.getJsonString(itemJSONObj, "Title"));
					list[i].setContent(PSUASBase.getJsonString(itemJSONObj, "Content"));
					list[i].setCreateTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
					list[i].setUpdateTime(PSUASBase.getJsonString(itemJSONObj, "UpdateTime"));
					list[i].setEventTime(PSUASBase.getJsonString(itemJSONObj, "EventTime"));
					list[i].setPrivacy(PSUASBase.getJsonInteger(itemJSONObj, "IsOpen"));
					list[i].setWeather(PSUASBase.getJsonInteger(itemJSONObj, "WeatherType"));
					// 本地设置
					list[i].setNeedUpdate(0);
	    			// 将变化状态与更新状态设置为0
					list[i].setChangeState(0);
					list[i].setUpdateState(0);
				}
			}
		}
		return list;
    }

    /* 解析未读或未回复私信*/
    protected Letter[] decodeUnreadLetter(JSONObject jsonObj, String key, int owner) throws JSONException {
    	// The owner code comes from the caller and is stamped on each decoded letter; non-object
    	// elements remain default Letter objects without it.
    	Letter[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new Letter[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new Letter();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					// 基础数据
					list[i].setServerId(PSUASBase.getJsonInteger(itemJSONObj, "MId"));
					// 特殊数据
					int userId = PSUASBase.getJsonInteger(itemJSONObj, "UserId");
					// The counterpart depends on who sent the letter. If isOwner accepts the
					// sender's UserId, the letter is marked as sent and the other party's id, name
					// and logo come from the To* keys; otherwise the sender's own fields are used.
					// Example: if isOwner(10) is true, UserId 10 with ToUserId 22 stores user 22.
					if (ApplicationBase.isOwner(userId)) {
						// 本人发表
						list[i].setIsSender(true);
						list[i].setUserId(PSUASBase.getJsonInteger(itemJSONObj, "ToUserId"));
						list[i].setNickName(PSUASBase.getJsonString(itemJSONObj, "ToNickName"));
						list[i].setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "ToLogo"));
					} else {
						// 他人发表
						list[i].setIsSender(false);
						list[i].setUserId(userId);
						list[i].setNickName(PSUASBase.getJsonString(itemJSONObj, "NickName"));
						list[i].setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "Logo"));
					}
					// Remarks are looked up for the counterpart chosen above, so this must stay
					// after the branch.
					String remarks = DBBase.getInstance().getUserRemarks(list[i].getUserId());
					if (!Util.isEmptyString(remarks)) {
						list[i].setUserRemarks(remarks);
					}
					// Type must be set first because setContent receives getType() along with the
					// Mess text.
					list[i].setType(PSUASBase.getJsonInteger(itemJSONObj, "MessType"));
					list[i].setContent(list[i].getType(), PSUASBase.getJsonString(itemJSONObj, "Mess"));
					list[i].setTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
					list[i].setVersion(PSUASBase.getJsonString(itemJSONObj, "Version"));
					list[i].setRead(PSUASBase.getJsonInteger(itemJSONObj, "RState"));
					// Replied mirrors RState: only 1 gives true, while 0, any other value or a
					// missing key gives false.
					if (1 == list[i].getRead()) {
						list[i].setReplied(true);
					} else {
						list[i].setReplied(false);
					}
					list[i].setOwner(owner);
				}
			}
		}
		return list;
    }

    /* 解析策划信息列表*/
    protected ArrayList<StrollInfo> decodeStroll(JSONObject jsonObj, String key) throws JSONException {
    	// Returns a list that is empty when the key is absent. Non-object elements are skipped
    	// rather than kept as placeholders, so positions need not match the server array.
    	ArrayList<StrollInfo> list = new ArrayList<StrollInfo>();
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					StrollInfo info = new StrollInfo();
					info.setStrollServerId(PSUASBase.getJsonInteger(itemJSONObj, "SId"));
					info.setStrollCover(PSUASBase.getJsonString(itemJSONObj, "SCover"));
					info.setState((byte)PSUASBase.getJsonInteger(itemJSONObj, "State"));
					info.setStrollName(PSUASBase.getJsonString(itemJSONObj, "SName"));
					info.setStrollCreateTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
					info.setStrollType(PSUASBase.getJsonInteger(itemJSONObj, "CType"));
					info.setStrollItemCount(PSUASBase.getJsonInteger(itemJSONObj, "ItemCount"));
					list.add(info);
				}
			}
		}
		return list;
    }

    /* 解析策划集合与页面列表*/
    protected ArrayList<BaseInfo> decodeStrollSubInfo(JSONObject jsonObj, String key) throws JSONException {
    	// Mixes two kinds in one list, told apart by key presence. An element with SPId becomes a
    	// StrollPageInfo; otherwise one with SNID becomes a StrollCollectionInfo. An element with
    	// both keys is treated as a page, and one with neither is dropped. Both kinds get owner
    	// code 4.
    	ArrayList<BaseInfo> list = new ArrayList<BaseInfo>();
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					if (itemJSONObj.has("SPId")) {
						StrollPageInfo info = new StrollPageInfo();
						info.setStrollIndex(PSUASBase.getJsonInteger(itemJSONObj, "Index"));
						info.setStrollServerId(PSUASBase.getJsonInteger(itemJSONObj, "SId"));
						info.setStrollPageServerId(PSUASBase.getJsonInteger(itemJSONObj, "SPId"));
						info.setPageServerId(PSUASBase.getJsonInteger(itemJSONObj, "PageId"));
						info.setStrollPageTitle(PSUASBase.getJsonString(itemJSONObj, "Title"));
						info.setStrollPageSummary(PSUASBase.getJsonString(itemJSONObj, "Summary"));
						info.setStrollPageSumImg(PSUASBase.getJsonString(itemJSONObj, "SumImg"));
						info.setStrollPageCreateTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
						info.setState((byte)PSUASBase.getJsonInteger(itemJSONObj, "State"));
						info.setStrollPageVersion(PSUASBase.getJsonString(itemJSONObj, "Version"));
						info.setStrollPageIsFavorite(PSUASBase.getJsonInteger(itemJSONObj, "FState"));
						info.setStrollPageCommentCount(PSUASBase.getJsonInteger(itemJSONObj, "Comments"));
						info.setStrollPageWeather(PSUASBase.getJsonInteger(itemJSONObj, "WeatherType"));
						info.setStrollPageReadCount(PSUASBase.getJsonInteger(itemJSONObj, "ReadTimes"));
						info.setStrollPageEventTime(PSUASBase.getJsonString(itemJSONObj, "EventTime"));
						info.setUserId(PSUASBase.getJsonInteger(itemJSONObj, "UserId"));
						info.setNickName(PSUASBase.getJsonString(itemJSONObj, "NickName"));
						// The lookup uses the id just set, so it must follow setUserId.
						String remarks = DBBase.getInstance().getUserRemarks(info.getUserId());
						if (!Util.isEmptyString(remarks)) {
							info.setUserRemarks(remarks);
						}
						info.setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "Logo"));
						// Page entries here carry no Content and are flagged PageNeedUpdate 1,
						// while decodeStrollPageContent, which reads NContent, flags 0.
						info.setPageNeedUpdate(1);
						info.setOwner(4);
						list.add(info);
					} else if (itemJSONObj.has("SNID")) {
						StrollCollectionInfo info = new StrollCollectionInfo();
						info.setStrollIndex(PSUASBase.getJsonInteger(itemJSONObj, "Index"));
						info.setStrollServerId(PSUASBase.getJsonInteger(itemJSONObj, "SId"));
						info.setStrollCollectionServerId(PSUASBase.getJsonInteger(itemJSONObj, "SNID"));
						info.setCollectionServerId(PSUASBase.getJsonInteger(itemJSONObj, "NoteId"));
						info.setStrollCollectionName(PSUASBase.getJsonString(itemJSONObj, "NoteName"));
						info.setStrollCollectionCover(PSUASBase.getJsonString(itemJSONObj, "Cover"));
						info.setUserId(PSUASBase.getJsonInteger(itemJSONObj, "UserId"));
						info.setNickName(PSUASBase.getJsonString(itemJSONObj, "NickName"));
						String remarks = DBBase.getInstance().getUserRemarks(info.getUserId());
						if (!Util.isEmptyString(remarks)) {
							info.setUserRemarks(remarks);
						}
						info.setStrollCollectionPageCount(PSUASBase.getJsonInteger(itemJSONObj, "PageCount"));
						info.setStrollCollectionCreateTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
						info.setStrollCollectionVersion(PSUASBase.getJsonString(itemJSONObj, "Version"));
						info.setStrollCollectionIsFavorite(PSUASBase.getJsonInteger(itemJSONObj, "FState"));
						info.setOwner(4);
						list.add(info);
					}
				}
			}
		}
		return list;
    }

    /* 解析策划页面列表*/
    protected ArrayList<StrollPageInfo> decodeStrollPageContent(JSONObject jsonObj, String key) throws JSONException {
    	// Decodes full stroll pages: the author comes from OrUserId rather than UserId, the page
    	// id from NPId and the body from NContent.
    	ArrayList<StrollPageInfo> list = new ArrayList<StrollPageInfo>();
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					StrollPageInfo info = new StrollPageInfo();
					// 基础数据
					info.setStrollPageServerId(PSUASBase.getJsonInteger(itemJSONObj, "SPId"));
					info.setStrollServerId(PSUASBase.getJsonInteger(itemJSONObj, "SId"));
					// 特殊数据
					info.setUserId(PSUASBase.getJsonInteger(itemJSONObj, "OrUserId"));
					info.setPageServerId(PSUASBase.getJsonInteger(itemJSONObj, "NPId"));
					info.setStrollPageTitle(PSUASBase.getJsonString(itemJSONObj, "Title"));
					info.setStrollPageContent(PSUASBase.getJsonString(itemJSONObj, "NContent"));
					info.setState((byte)PSUASBase.getJsonInteger(itemJSONObj, "State"));
					info.setStrollPageCreateTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
					info.setStrollPageSummary(PSUASBase.getJsonString(itemJSONObj, "Summary"));
					info.setStrollPageSumImg(PSUASBase.getJsonString(itemJSONObj, "SumImg"));
					info.setNickName(PSUASBase.getJsonString(itemJSONObj, "NickName"));
					String remarks = DBBase.getInstance().getUserRemarks(info.getUserId());
					if (!Util.isEmptyString(remarks)) {
						info.setUserRemarks(remarks);
					}
					info.setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "Logo"));
					// 其他数据
					info.setOwner(4);
					info.setPageNeedUpdate(0);
					list.add(info);
				}
			}
		}
		return list;
    }

    /* 解析评论列表*/
    protected Comment[] decodeComment(JSONObject jsonObj, String key) throws JSONException {
    	// Array result with a default Comment for each non-object element. Each comment may quote
    	// another, whose fields use P-prefixed keys.
    	Comment[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new Comment[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new Comment();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					// 基础数据
					list[i].setCommentServerId(PSUASBase.getJsonInteger(itemJSONObj, "CId"));
					list[i].setPageServerId(PSUASBase.getJsonInteger(itemJSONObj, "NPId"));
					// 特殊数据
					list[i].setUserId(PSUASBase.getJsonInteger(itemJSONObj, "UserId"));
					list[i].setNickName(PSUASBase.getJsonString(itemJSONObj, "NickName"));
					String remarks = DBBase.getInstance().getUserRemarks(list[i].getUserId());
					if (!Util.isEmptyString(remarks)) {
						list[i].setUserRemarks(remarks);
					}
					list[i].setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "Logo"));
					list[i].setCommentContent(PSUASBase.getJsonString(itemJSONObj, "Content"));
					list[i].setCommentTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
					list[i].setCommentVersion(PSUASBase.getJsonString(itemJSONObj, "Version"));
					// 其他数据
					list[i].setOwner(256);
					// Unlike the other decoders, the change state is taken from the server's
					// Status instead of being reset to 0. IsAnonymous becomes 1 or 0, and a
					// missing or non-boolean value gives 0.
					list[i].setChangeState((byte)PSUASBase.getJsonInteger(itemJSONObj, "Status"));
					list[i].setCommentAnonymous(PSUASBase.getJsonBoolean(itemJSONObj, "IsAnonymous") ? 1 : 0);
					// 引用评论
					list[i].setRepliedCommentServerId(PSUASBase.getJsonInteger(itemJSONObj, "PCId"));
					list[i].setRepliedUserId(PSUASBase.getJsonInteger(itemJSONObj, "PUserId"));
					list[i].setRepliedNickName(PSUASBase.getJsonString(itemJSONObj, "PNickName"));
					// When nothing is quoted, PUserId is absent and the lookup runs with user id
					// 0; its result is applied only if it is non-empty.
					String repliedRemarks = DBBase.getInstance().getUserRemarks(list[i].getRepliedUserId());
					if (!Util.isEmptyString(repliedRemarks)) {
						list[i].setRepliedUserRemarks(repliedRemarks);
					}
					list[i].setRepliedPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "PUlogo"));
					list[i].setRepliedCommentContent(PSUASBase.getJsonString(itemJSONObj, "PContent"));
					list[i].setRepliedCommentTime(PSUASBase.getJsonString(itemJSONObj, "PCreateTime"));
					list[i].setRepliedCommentVersion(PSUASBase.getJsonString(itemJSONObj, "PVersion"));
					list[i].setRepliedCommentAnonymous(PSUASBase.getJsonBoolean(itemJSONObj, "PIsAnonymous") ? 1 : 0);
					list[i].setRepliedCommentState(PSUASBase.getJsonInteger(itemJSONObj, "PStatus"));
				}
			}
		}
		return list;
    }

    /* 解析收藏列表*/
    protected ArrayList<BaseInfo> decodeFavoriteInfo(JSONObject jsonObj, String key) throws JSONException {
    	// Mixes pages and collections: PageId selects a PageInfo, otherwise NoteId selects a
    	// CollectionInfo, and elements with neither are dropped. Both kinds take the user from the
    	// C-prefixed keys and get owner code 32.
    	ArrayList<BaseInfo> list = new ArrayList<BaseInfo>();
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if (itemJSONObj != null) {
					if (itemJSONObj.has("PageId")) {
						// 页面
						PageInfo info = new PageInfo();
						// 基础数据
						info.setServerId(PSUASBase.getJsonInteger(itemJSONObj, "PageId"));
						// 特殊数据
						info.setTitle(PSUASBase.getJsonString(itemJSONObj, "Title"));
						info.setSummary(PSUASBase.getJsonString(itemJSONObj, "Summary"));
						info.setSumImg(PSUASBase.getJsonString(itemJSONObj, "SumImg"));
						info.setFavoriteCreateTime(PSUASBase.getJsonString(itemJSONObj, "CreateTime"));
						info.setOperation((byte)PSUASBase.getJsonInteger(itemJSONObj, "State"));
						info.setFavoriteVersion(PSUASBase.getJsonString(itemJSONObj, "Version"));
						info.setEventTime(PSUASBase.getJsonString(itemJSONObj, "EventTime"));
						info.setUserId(PSUASBase.getJsonInteger(itemJSONObj, "CUserId"));
						info.setNickName(PSUASBase.getJsonString(itemJSONObj, "CNickName"));
						info.setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "CLogo"));
						// 本地设置
						if (1 == info.getOperation()) {
							info.setIsFavorite(0);
						} else {
							info.setIsFavorite(1);
						}
						info.setNeedUpdate(1);
		    			// 将变化状态与更新状态设置为0
						info.setChangeState(0);
						info.setUpdateState(0);
						// 其他数据
						info.setOwner(32);
						list.add(info);
					} else if (itemJSONObj.has("NoteId")) {
						// 集合
						CollectionInfo info = new CollectionInfo();
						// 基础数据
						info.setServerId(PSUASBase.getJsonInteger (itemJSONObj, "NoteId"));
						// 特殊数据
						info.setName(PSUASBase.getJsonString (itemJSONObj, "NoteName"));
						info.setCoverURL(PSUASBase.getJsonString (itemJSONObj, "Cover"));
						info.setUserId(PSUASBase.getJsonInteger (itemJSONObj, "CUserId"));
						info.setNickName(PSUASBase.getJsonString(itemJSONObj, "CNickName"));
			    		info.setPortraitUrl(PSUASBase.getJsonString(itemJSONObj, "CLogo"));
			    		info.setPageCount(PSUASBase.getJsonInteger (itemJSONObj, "PageCount"));
			    		// State is stored only as the operation; unlike pages, collections are
			    		// flagged IsFavorite 1 whatever it holds.
			    		info.setOperation((byte)PSUASBase.getJsonInteger (itemJSONObj, "State"));
						info.setFavoriteCreateTime(PSUASBase.getJsonString (itemJSONObj, "CreateTime"));
						info.setFavoriteVersion(PSUASBase.getJsonString (itemJSONObj, "Version"));
			    		// 本地设置
			    		info.setIsFavorite(1);
			    		// 其他数据
			    		info.setOwner(32);
						list.add(info);
					}
				}
			}
		}
		return list;
    }

	/* 解析搜索分享列表#本地解析 */
    protected CollectionInfo[] decodeSearch(JSONObject jsonObj, String key) throws JSONException {
    	// Array result with a default CollectionInfo for each non-object element. The nickname
    	// comes from UserName and the page count from PageSize. Each decoded entry gets owner code
    	// 8 and change state 0; the update state is not set here.
    	CollectionInfo[] list = null;
		if (!jsonObj.isNull(key)) {
			String strJson = PSUASBase.getJsonString(jsonObj, key);
			JSONArray jsonArray = new JSONArray(strJson);
			int len = jsonArray.length();
			list = new CollectionInfo[len];
			for (int i = 0; i < len; ++i) {
				list[i] = new CollectionInfo();
				JSONObject itemJSONObj = jsonArray.optJSONObject(i);
				if(itemJSONObj != null) {
					// 基础数据
	    			list[i].setName(PSUASBase.getJsonString (itemJSONObj, "NoteName"));
	    			list[i].setServerId(PSUASBase.getJsonInteger (itemJSONObj, "NoteId"));
	    			// 特殊数据
	    			list[i].setUserId(PSUASBase.getJsonInteger (itemJSONObj, "UserId"));
	    			list[i].setNickName(PSUASBase.getJsonString(itemJSONObj, "UserName"));
	    			list[i].setCoverURL(PSUASBase.getJsonString (itemJSONObj, "Cover"));
	    			list[i].setPageCount(PSUASBase.getJsonInteger (itemJSONObj, "PageSize"));
	    			list[i].setCreateTime(PSUASBase.getJsonString (itemJSONObj, "CreateTime"));
	    			list[i].setUpdateTime(PSUASBase.getJsonString (itemJSONObj, "UpdateTime"));
	    			// 本地数据
	    			list[i].setOwner(8);
	    			// 将变化状态设置为0
					list[i].setChangeState(0);
	    		}
			}
		}
		return list;
	}
}
