// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: friends, letters and system messages.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The request aids of friends, letters and system messages, on the shared Store.
 *
 * A friend map (UserId, FUserId) holds in State the relation of UserId to FUserId as the app's
 * E.PS codes it: 1 asked and not answered, 0 friends, -6 strangers again (refused or removed).
 * Its Version is the time of the last change, as the app compares friend versions as dates.
 * A friend request, an answer and a removal are also system messages from the one who acts to
 * the other (MessType 1 to 4); letters are MessType 5. A message's RState is 0 until its
 * receiver has read the letter or answered the request. Pushed marks a message that the unread
 * poll has handed to its receiver, DeletedBy lists the users that deleted it from their side.
 */
final class SocialAids {


	private static final int RELATION_FRIEND = 0;
	private static final int RELATION_APPLY = 1;
	private static final int RELATION_OWNER = -3;
	private static final int RELATION_STRANGER = -6;

	private static final int TYPE_FRIEND_APPLY = 1;
	private static final int TYPE_LETTER = 5;
	private static final int TYPE_CHOSEN = 7;
	/** Letter user list types of aid 211: system messages, letter users, and the unread poll. */
	private static final int LIST_SYSTEM_MESSAGE = 1;
	private static final int LIST_LETTER_USER = 2;
	private static final int LIST_ALL_UNREAD = 0x0803;
	private static final int DIRECTION_OLD = 2;

	private final Store mStore;

	SocialAids(StandInServer server, Store store) {
		mStore = store;
		server.handle(161, this::findFriends);
		server.handle(171, this::pbMatch);
		server.handle(181, this::friendAction);
		server.handle(191, this::getFriendList);
		server.handle(201, this::sendLetter);
		server.handle(211, this::getLetterUserList);
		server.handle(221, this::getLetter);
		server.handle(351, this::deleteLetter);
		server.handle(381, this::getMessageList);
	}

	/* aid 161: users whose id is the search text, or whose nick holds it. */
	private void findFriends(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		String search = StandInServer.stringOf(req.get("Search")).trim().toLowerCase();
		List<Object> result = new ArrayList<Object>();
		for (Map<String, Object> user : mStore.users) {
			String nick = StandInServer.stringOf(user.get("NickName")).toLowerCase();
			if (!search.isEmpty() && (search.equals(StandInServer.stringOf(user.get("UserId"))) || nick.contains(search))) {
				result.add(userItem(user, userId));
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("Result", result);
	}

	/* aid 171: the users among the given mobile numbers; numbers with no account are left out. */
	@SuppressWarnings("unchecked")
	private void pbMatch(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		List<Object> mobiles = req.get("Mobiles") == null ? new ArrayList<Object>() : (List<Object>) req.get("Mobiles");
		List<Object> result = new ArrayList<Object>();
		for (Object mobile : mobiles) {
			Map<String, Object> user = mStore.users.stream()
					.filter(u -> StandInServer.stringOf(u.get("MobileNo")).equals(StandInServer.stringOf(mobile))).findFirst().orElse(null);
			if (user != null) {
				Map<String, Object> item = userItem(user, userId);
				item.put("MobileNo", StandInServer.stringOf(user.get("MobileNo")));
				result.add(item);
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("Result", result);
	}

	/* aid 181: 1 ask, 2 accept and 3 refuse the other's request, 4 remove a friend. */
	private void friendAction(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int other = StandInServer.intOf(req.get("FUserId"));
		int action = StandInServer.intOf(req.get("ActionType"));
		if (mStore.user(other) == null || other == userId) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
			return;
		}
		int mine = relation(userId, other);
		int theirs = relation(other, userId);
		boolean allowed = (action == 1 && mine != RELATION_FRIEND) || (action == 4 && mine == RELATION_FRIEND)
				|| ((action == 2 || action == 3) && theirs == RELATION_APPLY);
		if (action < 1 || action > 4) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_FORMAT_ERROR);
			return;
		} else if (!allowed) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NO_PERMISSION);
			return;
		}
		if (action == 1) {
			setRelation(userId, other, RELATION_APPLY);
		} else if (action == 2) {
			setRelation(other, userId, RELATION_FRIEND);
			setRelation(userId, other, RELATION_FRIEND);
		} else {
			setRelation(other, userId, RELATION_STRANGER);
			if (action == 4) {
				setRelation(userId, other, RELATION_STRANGER);
			}
		}
		// An answer marks the request it answers.
		for (Map<String, Object> message : mStore.messages) {
			if ((action == 2 || action == 3) && StandInServer.intOf(message.get("MessType")) == TYPE_FRIEND_APPLY
					&& StandInServer.intOf(message.get("UserId")) == other && StandInServer.intOf(message.get("ToUserId")) == userId) {
				message.put("RState", 1);
			}
		}
		mStore.addMessage(userId, other, action, action == 1 ? StandInServer.stringOf(req.get("Message")) : "");
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
	}

	/* aid 191: the user's friends, latest change first; a pull up gives those changed before
	 * Version. */
	private void getFriendList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		long before = StandInServer.intOf(req.get("Direction")) == DIRECTION_OLD ? timeOf(req.get("Version")) : Long.MAX_VALUE;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> friend : mStore.friends) {
			if (StandInServer.intOf(friend.get("UserId")) == userId && StandInServer.intOf(friend.get("State")) == RELATION_FRIEND
					&& timeOf(friend.get("Version")) < before) {
				rows.add(friend);
			}
		}
		rows.sort(Comparator.comparingLong((Map<String, Object> f) -> timeOf(f.get("Version"))).reversed());
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> friend : page(rows, req, rsp)) {
			int friendId = StandInServer.intOf(friend.get("FUserId"));
			Map<String, Object> item = userItem(mStore.user(friendId), userId);
			item.put("Version", StandInServer.stringOf(friend.get("Version")));
			item.put("NoteName", StandInServer.stringOf(friend.get("NoteName")));
			item.put("NotesCount", mStore.collections.stream().filter(c -> StandInServer.intOf(c.get("UserId")) == friendId).count());
			list.add(item);
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("Friends", list);
	}

	/* aid 201: a letter to one user. */
	private void sendLetter(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int to = StandInServer.intOf(req.get("ToUserId"));
		if (mStore.user(to) == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
			return;
		}
		Map<String, Object> letter = mStore.addMessage(userId, to, TYPE_LETTER, StandInServer.stringOf(req.get("Content")));
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("MId", letter.get("MId"));
		rsp.put("ResponseTime", letter.get("CreateTime"));
	}

	/*
	 * aid 211 by Type: 2 the latest letter with each user one has letters with, 1 the system
	 * messages to and from one, 0x0803 the unread letters and messages to one that no poll has
	 * handed over yet. A row that is not read shows as new, and counts as unread, in the app.
	 */
	private void getLetterUserList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int type = StandInServer.intOf(req.get("Type"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Integer> others = new ArrayList<Integer>();
		for (Map<String, Object> message : newestFirst(m -> isVisible(m, userId))) {
			boolean letter = StandInServer.intOf(message.get("MessType")) == TYPE_LETTER;
			int other = otherOf(message, userId);
			if (type == LIST_LETTER_USER && letter && !others.contains(other)) {
				others.add(other);
				rows.add(message);
			} else if ((type == LIST_SYSTEM_MESSAGE && !letter) || (type == LIST_ALL_UNREAD
					&& StandInServer.intOf(message.get("ToUserId")) == userId && StandInServer.intOf(message.get("RState")) == 0
					&& !Boolean.TRUE.equals(message.get("Pushed")))) {
				rows.add(message);
			}
		}
		List<Map<String, Object>> shown = type == LIST_ALL_UNREAD ? rows : page(rows, req, rsp);
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("List", messageItems(shown));
		rsp.putIfAbsent("IsContinue", 0);
		for (Map<String, Object> message : shown) {
			if (type == LIST_ALL_UNREAD) {
				message.put("Pushed", true);
			} else if (type == LIST_SYSTEM_MESSAGE && StandInServer.intOf(message.get("ToUserId")) == userId
					&& StandInServer.intOf(message.get("MessType")) != TYPE_FRIEND_APPLY) {
				message.put("RState", 1);
			}
		}
	}

	/* aid 221: the letters with one user, newest page first; the other's letters are read now. */
	private void getLetter(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int other = StandInServer.intOf(req.get("UserId"));
		List<Map<String, Object>> rows = newestFirst(m -> isVisible(m, userId) && StandInServer.intOf(m.get("MessType")) == TYPE_LETTER
				&& otherOf(m, userId) == other);
		List<Map<String, Object>> shown = page(rows, req, rsp);
		for (Map<String, Object> letter : shown) {
			if (StandInServer.intOf(letter.get("ToUserId")) == userId) {
				letter.put("RState", 1);
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("MessList", messageItems(shown));
	}

	/* aid 351: Type 1 deletes the letters MIds, Type 2 every letter with the users UserIds; from
	 * the deleting user's side only. */
	@SuppressWarnings("unchecked")
	private void deleteLetter(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int type = StandInServer.intOf(req.get("Type"));
		List<Object> ids = (List<Object>) req.get(type == 1 ? "MIds" : "UserIds");
		if (ids == null || (type != 1 && type != 2)) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_FORMAT_ERROR);
			return;
		}
		for (Map<String, Object> message : newestFirst(m -> isVisible(m, userId))) {
			Object key = type == 1 ? message.get("MId") : (Object) otherOf(message, userId);
			if (ids.stream().anyMatch(id -> StandInServer.intOf(id) == StandInServer.intOf(key))
					&& (type == 1 || StandInServer.intOf(message.get("MessType")) == TYPE_LETTER)) {
				((List<Object>) message.computeIfAbsent("DeletedBy", k -> new ArrayList<Object>())).add(userId);
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
	}

	/* aid 381: messages of MessType (0x0803 any) from FUserId (0 anyone), RState -1 any; one's own
	 * messages, and anyone's medals (a page or collection chosen), which are public. */
	private void getMessageList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int from = StandInServer.intOf(req.get("FUserId"));
		int type = StandInServer.intOf(req.get("MessType"));
		int read = StandInServer.intOf(req.get("RState"));
		List<Map<String, Object>> rows = newestFirst(m -> (isVisible(m, userId) || StandInServer.intOf(m.get("MessType")) == TYPE_CHOSEN)
				&& (from == 0 || StandInServer.intOf(m.get("UserId")) == from)
				&& (type == LIST_ALL_UNREAD || StandInServer.intOf(m.get("MessType")) == type)
				&& (read == -1 || StandInServer.intOf(m.get("RState")) == read));
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("MessList", messageItems(page(rows, req, rsp)));
	}

	// -------------------------------------------------------------------------
	// Helpers.
	// -------------------------------------------------------------------------

	/** The relation of userId to other, as the app codes it. */
	private int relation(int userId, int other) {
		if (userId == other) {
			return RELATION_OWNER;
		}
		Map<String, Object> friend = friendOf(userId, other);
		return friend == null ? RELATION_STRANGER : StandInServer.intOf(friend.get("State"));
	}

	private Map<String, Object> friendOf(int userId, int other) {
		for (Map<String, Object> friend : mStore.friends) {
			if (StandInServer.intOf(friend.get("UserId")) == userId && StandInServer.intOf(friend.get("FUserId")) == other) {
				return friend;
			}
		}
		return null;
	}

	private void setRelation(int userId, int other, int state) {
		Map<String, Object> friend = friendOf(userId, other);
		if (friend == null) {
			friend = new LinkedHashMap<String, Object>();
			friend.put("UserId", userId);
			friend.put("FUserId", other);
			friend.put("NoteName", "");
			mStore.friends.add(friend);
		}
		friend.put("State", state);
		friend.put("Version", Store.now());
	}

	/** A user as the app's user lists read it, with its relation to the viewer. */
	private Map<String, Object> userItem(Map<String, Object> user, int viewer) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		int userId = StandInServer.intOf(user.get("UserId"));
		item.put("UserId", userId);
		item.put("NickName", StandInServer.stringOf(user.get("NickName")));
		item.put("Logo", StandInServer.stringOf(user.get("PortraitUrl")));
		item.put("LocatedProID", StandInServer.intOf(user.get("LocatedProID")));
		item.put("LocatedCityID", StandInServer.intOf(user.get("LocatedCityID")));
		item.put("Gender", StandInServer.intOf(user.get("Gender")));
		item.put("Introduce", StandInServer.stringOf(user.get("Introduce")));
		item.put("Relation", relation(viewer, userId));
		return item;
	}

	private List<Object> messageItems(List<Map<String, Object>> messages) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> message : messages) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			Map<String, Object> from = mStore.user(StandInServer.intOf(message.get("UserId")));
			Map<String, Object> to = mStore.user(StandInServer.intOf(message.get("ToUserId")));
			item.put("MId", message.get("MId"));
			item.put("UserId", message.get("UserId"));
			item.put("NickName", from == null ? "" : StandInServer.stringOf(from.get("NickName")));
			item.put("Logo", from == null ? "" : StandInServer.stringOf(from.get("PortraitUrl")));
			item.put("ToUserId", message.get("ToUserId"));
			item.put("ToNickName", to == null ? "" : StandInServer.stringOf(to.get("NickName")));
			item.put("ToLogo", to == null ? "" : StandInServer.stringOf(to.get("PortraitUrl")));
			for (String key : new String[] { "MessType", "Mess", "CreateTime", "Version", "RState" }) {
				item.put(key, message.get(key));
			}
			list.add(item);
		}
		return list;
	}

	/** A message one sent or got and has not deleted. */
	@SuppressWarnings("unchecked")
	private static boolean isVisible(Map<String, Object> message, int userId) {
		List<Object> deletedBy = (List<Object>) message.get("DeletedBy");
		return (StandInServer.intOf(message.get("UserId")) == userId || StandInServer.intOf(message.get("ToUserId")) == userId)
				&& (deletedBy == null || deletedBy.stream().noneMatch(id -> StandInServer.intOf(id) == userId));
	}

	private static int otherOf(Map<String, Object> message, int userId) {
		int from = StandInServer.intOf(message.get("UserId"));
		return from == userId ? StandInServer.intOf(message.get("ToUserId")) : from;
	}

	private List<Map<String, Object>> newestFirst(Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> message : mStore.messages) {
			if (filter.test(message)) {
				rows.add(message);
			}
		}
		rows.sort(Comparator.comparingInt((Map<String, Object> m) -> StandInServer.intOf(m.get("MId"))).reversed());
		return rows;
	}

	/**
	 * One page of the rows (newest first): a pull up (Direction 2) starts after MId when it gives
	 * one; PageSize 0 takes all. Puts IsContinue: 1 when more follow, and for a pull up always, as
	 * the app keeps its list for an answer that continues it and replaces it for one with 0.
	 */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> req, Map<String, Object> rsp) {
		int mId = StandInServer.intOf(req.get("MId"));
		int pageSize = StandInServer.intOf(req.get("PageSize"));
		boolean pullUp = StandInServer.intOf(req.get("Direction")) == DIRECTION_OLD;
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		int left = 0;
		for (Map<String, Object> row : rows) {
			if (pullUp && mId > 0 && row.get("MId") != null
					&& StandInServer.intOf(row.get("MId")) >= mId) {
				continue;
			}
			if (pageSize > 0 && result.size() >= pageSize) {
				left++;
			} else {
				result.add(row);
			}
		}
		rsp.put("IsContinue", left > 0 || pullUp ? 1 : 0);
		return result;
	}

	/** A friend version (a date and time) in milliseconds; 0 when it is none. */
	private static long timeOf(Object version) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(StandInServer.stringOf(version)).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
