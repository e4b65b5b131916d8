// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This class is that state, shared by
// every area of request aids. Plain Java 17, no Android classes.
package com.lanbevex.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's stored state. Each list holds maps keyed by the wire names of the app's JSON
 * (the Req/Rsp classes and PSUASBase's decoders), so that a stored item is written back as it is
 * read. A list is seeded from the data file's key of the same name, or starts empty.
 *
 * Users ("Accounts"): UserId, MobileNo, Password (the MD5 hex digest, as the app sends it; the
 *   data file gives plain text, digested on load), NickName, UserInfoVersion, and the
 *   profile keys of UserInfo (Gender, Birthday, LocatedProID, LocatedCityID, HomeProID,
 *   HomeCityID, Introduce, PortraitUrl, Email, Credit).
 * Strolls ("Strolls"): SId, SName, SCover, State, CreateTime, CType (0 pages, 1 collections).
 * Collections ("Collections"): NoteId, UserId, NoteName, CoverURL, IsOpen, CreateTime,
 *   UpdateTime, Version, State.
 * Pages ("Pages"): PageId, UserId, NoteIds (list of NoteId), Title, Content, Summary, SumImg,
 *   EventTime, WeatherType, IsOpen, CreateTime, UpdateTime, Version, State, ReadTimes.
 * Stroll items ("StrollItems"): SId, Index (later items higher), CreateTime, and SPId with the
 *   PageId of a page or SNID with the NoteId of a collection; only public ones show.
 * Friends ("Friends"): UserId, FUserId, State, NoteName (remark), Version; one map per direction.
 *   State is UserId's relation to FUserId (E.PS PS_USER_RELATION_*: 1 asked, 0 friends, -6 not).
 * Messages ("Messages"): MId, UserId (sender), ToUserId, MessType (E.PS PS_LETTER_TYPE_*), Mess,
 *   CreateTime, Version, RState (0 unread, 1 read), Pushed (handed over by the unread poll),
 *   DeletedBy (list of UserIds that deleted it from their side).
 * Comments ("Comments"): CId, PageId, UserId (writer), Content, IsAnonymous (as the app sends
 *   it), PCId (the CId replied to, 0 for none), CreateTime, Version; a deleted one is removed.
 *   A page's count (the "Comments" key of page replies) is commentCount(PageId).
 * Favorites ("Favorites"): UserId, Type (0 page, 1 collection, as FavoriteReq), Id (the PageId
 *   or NoteId), CreateTime, Version; an un-favorited one is removed. The "FState" key of page and
 *   collection replies is favoriteState(asker, Type, Id).
 * Feedback ("Feedback"): UserId (0 when sent logged out), ContentType, Content, ClientType,
 *   ClientVersion, UserAgent, CreateTime.
 */
final class Store {

	final List<Map<String, Object>> users;
	final List<Map<String, Object>> strolls;
	final List<Map<String, Object>> collections;
	final List<Map<String, Object>> pages;
	final List<Map<String, Object>> strollItems;
	final List<Map<String, Object>> friends;
	final List<Map<String, Object>> messages;
	final List<Map<String, Object>> comments;
	final List<Map<String, Object>> favorites;
	final List<Map<String, Object>> feedback;

	/** Login token -> UserId of every session not logged out. */
	final Map<String, Integer> tokens = new HashMap<String, Integer>();

	private final Map<String, Integer> mLastIds = new HashMap<String, Integer>();
	private long mVersion = 0;

	Store(Map<String, Object> data) {
		users = listOf(data, "Accounts");
		for (Map<String, Object> user : users) {
			user.put("Password", StandInServer.md5Hex(StandInServer.stringOf(user.get("Password"))));
		}
		strolls = listOf(data, "Strolls");
		collections = listOf(data, "Collections");
		pages = listOf(data, "Pages");
		strollItems = listOf(data, "StrollItems");
		friends = listOf(data, "Friends");
		messages = listOf(data, "Messages");
		comments = listOf(data, "Comments");
		favorites = listOf(data, "Favorites");
		feedback = listOf(data, "Feedback");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> listOf(Map<String, Object> data, String key) {
		Object list = data.get(key);
		return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
	}

	/** The first item of the list whose key holds the number id, or null. */
	static Map<String, Object> find(List<Map<String, Object>> list, String key, int id) {
		for (Map<String, Object> item : list) {
			if (item.get(key) != null && StandInServer.intOf(item.get(key)) == id) {
				return item;
			}
		}
		return null;
	}

	/** A new id for the key (e.g. "PageId"): one above every id the list holds or was given. */
	int nextId(List<Map<String, Object>> list, String key) {
		int last = mLastIds.containsKey(key) ? mLastIds.get(key) : 0;
		for (Map<String, Object> item : list) {
			if (item.get(key) != null) {
				last = Math.max(last, StandInServer.intOf(item.get(key)));
			}
		}
		mLastIds.put(key, last + 1);
		return last + 1;
	}

	/** A new version: grows with every change, so "newer than version v" is a plain comparison. */
	String nextVersion() {
		mVersion = Math.max(mVersion + 1, System.currentTimeMillis());
		return String.valueOf(mVersion);
	}

	/** The UserId of the request's login token, or null when the token is unknown. */
	Integer userOf(Map<String, Object> req) {
		return tokens.get(StandInServer.stringOf(req.get("Token")));
	}

	int commentCount(int pageId) {
		int count = 0;
		for (Map<String, Object> comment : comments) {
			count += StandInServer.intOf(comment.get("PageId")) == pageId ? 1 : 0;
		}
		return count;
	}

	/** The favorite of the user (null for one logged out) for the page (type 0) or collection (1). */
	Map<String, Object> favorite(Integer userId, int type, int id) {
		for (Map<String, Object> favorite : favorites) {
			if (userId != null && StandInServer.intOf(favorite.get("UserId")) == userId
					&& StandInServer.intOf(favorite.get("Type")) == type && StandInServer.intOf(favorite.get("Id")) == id) {
				return favorite;
			}
		}
		return null;
	}

	/** The "FState" of a page or collection reply: 1 when the user has favorited it, else 0. */
	int favoriteState(Integer userId, int type, int id) {
		return favorite(userId, type, id) != null ? 1 : 0;
	}

	/** The request's user, or null with the token error answered. */
	Integer userOf(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = userOf(req);
		if (userId == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_TOKEN_ERROR);
		}
		return userId;
	}

	/** A collection or page that anyone may see: public (IsOpen 1) and not deleted (State 1). */
	static boolean isPublic(Map<String, Object> item) {
		return item != null && StandInServer.intOf(item.get("IsOpen")) == 1 && StandInServer.intOf(item.get("State")) != 1;
	}

	Map<String, Object> user(int userId) {
		return find(users, "UserId", userId);
	}

	/** Stores a new unread message from one user to another and gives it. */
	Map<String, Object> addMessage(int from, int to, int type, String mess) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("MId", nextId(messages, "MId"));
		message.put("UserId", from);
		message.put("ToUserId", to);
		message.put("MessType", type);
		message.put("Mess", mess);
		message.put("CreateTime", now());
		message.put("Version", nextVersion());
		message.put("RState", 0);
		messages.add(message);
		return message;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
