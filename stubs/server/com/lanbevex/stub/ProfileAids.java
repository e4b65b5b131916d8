// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: user info get and set.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request aids of user info get and set, on the shared Store. A user's info lives in its
 * Store.users map; the remark and the relation to the asker come from the asker's Store.friends
 * map to that user, whose State is the relation (E.PS PS_USER_RELATION_*: 0 friend, 1 applied).
 */
final class ProfileAids {

	private static final int PS_USER_RELATION_OWNER = -3;
	private static final int PS_USER_RELATION_STRANGER = -6;

	/** The profile keys that SetUserInfoReq sends and the user's map keeps under the same name. */
	private static final String[] SET_KEYS = { "PortraitUrl", "NickName", "Gender", "Birthday", "LocatedProID",
			"LocatedCityID", "HomeProID", "HomeCityID", "Introduce" };
	/** The number keys of UserInfo (PSUASBase.decodeUserInfo), which read 0 when not stored. */
	private static final String[] NUMBER_KEYS = { "Credit", "Gender", "LocatedProID", "LocatedCityID", "HomeProID",
			"HomeCityID" };
	private static final String[] TEXT_KEYS = { "PortraitUrl", "Email", "NickName", "Birthday", "Introduce" };

	private final Store mStore;

	ProfileAids(StandInServer server, Store store) {
		mStore = store;
		server.handle(71, this::getUserInfo);
		server.handle(81, this::setUserInfo);
	}

	/* aid 71: the user's info as the asker sees it, and its version (UserInfoVersion). */
	private void getUserInfo(Map<String, Object> req, Map<String, Object> rsp) {
		Integer asker = mStore.userOf(req);
		Map<String, Object> user = mStore.user(StandInServer.intOf(req.get("UserId")));
		if (asker == null || user == null) {
			rsp.put("ErrorId", asker == null ? StandInServer.PS_ERROR_ID_TOKEN_ERROR : StandInServer.PS_ERROR_ID_NOT_FIND);
			return;
		}
		int userId = StandInServer.intOf(user.get("UserId"));
		Map<String, Object> friend = friend(asker, userId);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("UserId", userId);
		info.put("PhoneNumber", StandInServer.stringOf(user.get("MobileNo")));
		for (String key : NUMBER_KEYS) {
			info.put(key, StandInServer.intOf(user.get(key)));
		}
		for (String key : TEXT_KEYS) {
			info.put(key, StandInServer.stringOf(user.get(key)));
		}
		info.put("NoteName", friend == null ? "" : StandInServer.stringOf(friend.get("NoteName")));
		info.put("Relation", asker == userId ? PS_USER_RELATION_OWNER
				: friend == null ? PS_USER_RELATION_STRANGER : StandInServer.intOf(friend.get("State")));
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("UserInfoVersion", StandInServer.intOf(user.get("UserInfoVersion")));
		rsp.put("UserInfo", info);
	}

	/*
	 * aid 81: for the asker's own FUserId the sent profile keys replace the stored ones and the
	 * info version grows; for another user only the asker's remark on that friend (NoteName).
	 */
	private void setUserInfo(Map<String, Object> req, Map<String, Object> rsp) {
		Integer asker = mStore.userOf(req, rsp);
		if (asker == null) {
			return;
		}
		int userId = StandInServer.intOf(req.get("FUserId"));
		Map<String, Object> user = mStore.user(asker);
		if (userId == asker) {
			for (String key : SET_KEYS) {
				if (req.containsKey(key)) {
					user.put(key, req.get(key));
				}
			}
			user.put("UserInfoVersion", StandInServer.intOf(user.get("UserInfoVersion")) + 1);
		} else {
			Map<String, Object> friend = friend(asker, userId);
			if (friend == null) {
				rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
				return;
			}
			friend.put("NoteName", StandInServer.stringOf(req.get("NoteName")));
		}
		StandInServer.log("setUserInfo user[" + asker + "] for[" + userId + "]");
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("UserInfoVersion", StandInServer.intOf(user.get("UserInfoVersion")));
	}

	/** The asker's friends map to the user, or null. */
	private Map<String, Object> friend(int asker, int userId) {
		for (Map<String, Object> friend : mStore.friends) {
			if (StandInServer.intOf(friend.get("UserId")) == asker && StandInServer.intOf(friend.get("FUserId")) == userId) {
				return friend;
			}
		}
		return null;
	}
}
