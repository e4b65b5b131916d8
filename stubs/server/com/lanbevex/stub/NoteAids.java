// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: collections and pages of users.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The request aids of collections and pages of users, on the shared Store (keys as Store
 * documents). Every change takes a new Version; a deleted collection or page stays as State 1
 * (PS_OPERATION_DELETE), so that the lists can tell their owner of it. A user sees another
 * user's collections and pages only where they are public (IsOpen 1).
 *
 * Paging (101 and 131): the list is sorted newest first (collections by Version, pages by the
 * request's OrderType: 1 UpdateTime, 2 EventTime, then PageId). Direction 1 answers the first
 * PageSize items, IsContinue 1 when more follow. Direction 2 answers the PageSize items after the
 * cursor the client names (NoteId, or PageId with OrderValue) with IsContinue 1, as the app
 * appends such an answer to its list; when the server no longer holds the cursor at the Version
 * the client names, it answers the first items with IsContinue 0, and the app replaces its list.
 */
final class NoteAids {


	private static final int OPERATION_DELETE = 1;
	private static final int ORDER_TYPE_UPDATE_TIME = 1;
	private static final int DIRECTION_OLD = 2;

	private final Store mStore;

	NoteAids(StandInServer server, Store store) {
		mStore = store;
		server.handle(101, this::getCollectionList);
		server.handle(111, this::updatePage);
		server.handle(121, this::updateCollection);
		server.handle(131, this::getPageList);
		server.handle(141, this::getPageContent);
		server.handle(151, this::updateCollectionPageList);
	}

	/* aid 101: UserId's collections, paged by NoteId and Version. */
	private void getCollectionList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer viewer = mStore.userOf(req);
		int userId = StandInServer.intOf(req.get("UserId"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> collection : mStore.collections) {
			if (StandInServer.intOf(collection.get("UserId")) == userId && visible(collection, viewer)) {
				list.add(collection);
			}
		}
		list.sort(Comparator.comparingLong((Map<String, Object> c) -> versionOf(c)).reversed());
		Map<String, Object> cursor = Store.find(list, "NoteId", StandInServer.intOf(req.get("NoteId")));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> collection : page(list, cursor, req, rsp)) {
			Map<String, Object> item = copy(collection, "NoteId", "NoteName", "CoverURL", "IsOpen", "CreateTime",
					"UpdateTime", "Version", "State");
			item.put("PageSize", pagesOf(StandInServer.intOf(collection.get("NoteId")), viewer).size());
			item.put("FState", mStore.favoriteState(viewer, 1, StandInServer.intOf(collection.get("NoteId"))));
			items.add(item);
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("NList", items);
	}

	/* aid 111: adds (PageId 0), changes or deletes (State 1) a page of the user. */
	private void updatePage(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int pageId = StandInServer.intOf(req.get("PageId"));
		Map<String, Object> page = Store.find(mStore.pages, "PageId", pageId);
		if (pageId == 0) {
			page = new LinkedHashMap<String, Object>();
			page.put("PageId", mStore.nextId(mStore.pages, "PageId"));
			page.put("UserId", userId);
			page.put("NoteIds", new ArrayList<Object>());
			page.put("CreateTime", Store.now());
			page.put("ReadTimes", 0);
		} else if (page == null || isDeleted(page)) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
			return;
		} else if (StandInServer.intOf(page.get("UserId")) != userId) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NO_PERMISSION);
			return;
		}
		if (StandInServer.intOf(req.get("State")) == OPERATION_DELETE) {
			page.put("State", OPERATION_DELETE);
		} else {
			List<Map<String, Object>> updates = updatesOf(req.get("NoteIds"));
			for (Map<String, Object> update : updates) {
				if (ownCollection(StandInServer.intOf(update.get("KEY")), userId) == null) {
					rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
					return;
				}
			}
			for (String key : new String[] { "Title", "Content", "EventTime", "Summary", "SumImg", "WeatherType", "IsOpen" }) {
				if (req.containsKey(key)) {
					page.put(key, req.get(key));
				}
			}
			page.put("State", 0);
			for (Map<String, Object> update : updates) {
				setMember(page, StandInServer.intOf(update.get("KEY")), StandInServer.intOf(update.get("STATUS")) != OPERATION_DELETE);
			}
		}
		touch(page);
		if (pageId == 0) {
			mStore.pages.add(page);
		}
		StandInServer.log("updatePage user[" + userId + "] page[" + page.get("PageId") + "] state[" + page.get("State") + "]");
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("PageId", page.get("PageId"));
	}

	/* aid 121: adds (NoteId 0), changes or deletes (State 1) a collection of the user. */
	private void updateCollection(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int noteId = StandInServer.intOf(req.get("NoteId"));
		Map<String, Object> collection;
		if (noteId == 0) {
			collection = new LinkedHashMap<String, Object>();
			collection.put("NoteId", mStore.nextId(mStore.collections, "NoteId"));
			collection.put("UserId", userId);
			collection.put("CreateTime", Store.now());
			mStore.collections.add(collection);
		} else if ((collection = ownCollection(noteId, userId)) == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
			return;
		}
		if (StandInServer.intOf(req.get("State")) == OPERATION_DELETE) {
			collection.put("State", OPERATION_DELETE);
			for (Map<String, Object> page : pagesOf(noteId, userId)) {
				setMember(page, noteId, false);
				touch(page);
			}
		} else {
			collection.put("NoteName", StandInServer.stringOf(req.get("Name")));
			collection.put("CoverURL", StandInServer.stringOf(req.get("Cover")));
			collection.put("IsOpen", StandInServer.intOf(req.get("IsOpen")));
			collection.put("State", 0);
		}
		touch(collection);
		StandInServer.log("updateCollection user[" + userId + "] note[" + collection.get("NoteId") + "] state[" + collection.get("State") + "]");
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("NoteId", collection.get("NoteId"));
	}

	/* aid 131: UserId's pages, of the collection NoteId or all (NoteId 0), paged as the class says. */
	private void getPageList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer viewer = mStore.userOf(req);
		int userId = StandInServer.intOf(req.get("UserId"));
		int noteId = StandInServer.intOf(req.get("NoteId"));
		if (noteId > 0) {
			Map<String, Object> collection = Store.find(mStore.collections, "NoteId", noteId);
			if (collection == null || isDeleted(collection)) {
				rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
				return;
			} else if (!visible(collection, viewer)) {
				rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NO_PERMISSION);
				return;
			}
		}
		final String order = StandInServer.intOf(req.get("OrderType")) == ORDER_TYPE_UPDATE_TIME ? "UpdateTime" : "EventTime";
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> page : mStore.pages) {
			if (StandInServer.intOf(page.get("UserId")) == userId && visible(page, viewer) && (noteId == 0 || isMember(page, noteId))) {
				list.add(page);
			}
		}
		Comparator<Map<String, Object>> byOrder = Comparator.comparing((Map<String, Object> p) -> StandInServer.stringOf(p.get(order)));
		list.sort(byOrder.thenComparingInt(p -> StandInServer.intOf(p.get("PageId"))).reversed());
		Map<String, Object> cursor = Store.find(list, "PageId", StandInServer.intOf(req.get("PageId")));
		if (cursor != null && !StandInServer.stringOf(cursor.get(order)).equals(StandInServer.stringOf(req.get("OrderValue")))) {
			cursor = null;
		}
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> page : page(list, cursor, req, rsp)) {
			Map<String, Object> item = copy(page, "PageId", "Title", "State", "Summary", "SumImg", "CreateTime", "UpdateTime",
					"EventTime", "Version", "IsOpen", "ReadTimes", "WeatherType");
			item.put("NoteIds", visibleNoteIds(page, viewer));
			item.put("Comments", mStore.commentCount(StandInServer.intOf(page.get("PageId"))));
			item.put("FState", mStore.favoriteState(viewer, 0, StandInServer.intOf(page.get("PageId"))));
			items.add(item);
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("PageList", items);
		rsp.put("ResponseTime", Store.now());
	}

	/* aid 141: the content of the pages PageId that the user may read; another user's reading counts. */
	private void getPageContent(Map<String, Object> req, Map<String, Object> rsp) {
		Integer viewer = mStore.userOf(req);
		List<Object> items = new ArrayList<Object>();
		if (req.get("PageId") instanceof List) {
			for (Object id : (List<?>) req.get("PageId")) {
				Map<String, Object> page = Store.find(mStore.pages, "PageId", StandInServer.intOf(id));
				if (page == null || isDeleted(page) || !visible(page, viewer)) {
					continue;
				}
				if (viewer == null || StandInServer.intOf(page.get("UserId")) != viewer) {
					page.put("ReadTimes", StandInServer.intOf(page.get("ReadTimes")) + 1);
				}
				items.add(copy(page, "PageId", "Title", "Content", "CreateTime", "UpdateTime", "EventTime", "IsOpen", "WeatherType"));
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("PageContent", items);
	}

	/* aid 151: adds pages to (STATUS 0) or takes them out of (STATUS 1) the user's collection Id. */
	private void updateCollectionPageList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int noteId = StandInServer.intOf(req.get("Id"));
		Map<String, Object> collection = ownCollection(noteId, userId);
		List<Map<String, Object>> updates = updatesOf(req.get("Update"));
		List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> update : updates) {
			Map<String, Object> page = Store.find(mStore.pages, "PageId", StandInServer.intOf(update.get("KEY")));
			if (collection == null || page == null || isDeleted(page) || StandInServer.intOf(page.get("UserId")) != userId) {
				rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
				return;
			}
			pages.add(page);
		}
		for (int i = 0; i < updates.size(); i++) {
			setMember(pages.get(i), noteId, StandInServer.intOf(updates.get(i).get("STATUS")) != OPERATION_DELETE);
			touch(pages.get(i));
		}
		if (collection != null) {
			touch(collection);
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
	}

	// -------------------------------------------------------------------------
	// Helpers.
	// -------------------------------------------------------------------------

	/**
	 * The items of one answer from the sorted list, as the class comment says; sets IsContinue.
	 */
	private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, Object> cursor,
			Map<String, Object> req, Map<String, Object> rsp) {
		int size = Math.max(StandInServer.intOf(req.get("PageSize")), 1);
		boolean old = StandInServer.intOf(req.get("Direction")) == DIRECTION_OLD;
		boolean continues = old && cursor != null
				&& StandInServer.stringOf(cursor.get("Version")).equals(StandInServer.stringOf(req.get("Version")));
		int from = continues ? list.indexOf(cursor) + 1 : 0;
		int to = Math.min(from + size, list.size());
		rsp.put("IsContinue", continues || (!old && to < list.size()) ? 1 : 0);
		return list.subList(from, to);
	}

	private static Map<String, Object> copy(Map<String, Object> from, String... keys) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			if (from.containsKey(key)) {
				item.put(key, from.get(key));
			}
		}
		return item;
	}

	/** A collection or page: its owner sees it, deleted or not; others only a public one not deleted. */
	private static boolean visible(Map<String, Object> item, Integer viewer) {
		if (viewer != null && StandInServer.intOf(item.get("UserId")) == viewer) {
			return true;
		}
		return Store.isPublic(item);
	}

	private static boolean isDeleted(Map<String, Object> item) {
		return StandInServer.intOf(item.get("State")) == OPERATION_DELETE;
	}

	private Map<String, Object> ownCollection(int noteId, int userId) {
		Map<String, Object> collection = Store.find(mStore.collections, "NoteId", noteId);
		boolean own = collection != null && !isDeleted(collection) && StandInServer.intOf(collection.get("UserId")) == userId;
		return own ? collection : null;
	}

	/** The pages in the collection that the viewer sees and that are not deleted. */
	private List<Map<String, Object>> pagesOf(int noteId, Integer viewer) {
		List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> page : mStore.pages) {
			if (isMember(page, noteId) && !isDeleted(page) && visible(page, viewer)) {
				pages.add(page);
			}
		}
		return pages;
	}

	private List<Object> visibleNoteIds(Map<String, Object> page, Integer viewer) {
		List<Object> ids = new ArrayList<Object>();
		for (Object id : noteIdsOf(page)) {
			Map<String, Object> collection = Store.find(mStore.collections, "NoteId", StandInServer.intOf(id));
			if (collection != null && !isDeleted(collection) && visible(collection, viewer)) {
				ids.add(StandInServer.intOf(id));
			}
		}
		return ids;
	}

	private static boolean isMember(Map<String, Object> page, int noteId) {
		for (Object id : noteIdsOf(page)) {
			if (StandInServer.intOf(id) == noteId) {
				return true;
			}
		}
		return false;
	}

	/** The page's NoteIds list, made (empty) for a page stored without one. */
	@SuppressWarnings("unchecked")
	private static List<Object> noteIdsOf(Map<String, Object> page) {
		if (!(page.get("NoteIds") instanceof List)) {
			page.put("NoteIds", new ArrayList<Object>());
		}
		return (List<Object>) page.get("NoteIds");
	}

	private static void setMember(Map<String, Object> page, int noteId, boolean member) {
		List<Object> ids = noteIdsOf(page);
		ids.removeIf(id -> StandInServer.intOf(id) == noteId);
		if (member) {
			ids.add(noteId);
		}
	}

	/** The {KEY, STATUS} entries of an update list (PSUACBase.getUpdateList), or none. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> updatesOf(Object list) {
		return list instanceof List ? (List<Map<String, Object>>) list : new ArrayList<Map<String, Object>>();
	}

	private void touch(Map<String, Object> item) {
		item.put("UpdateTime", Store.now());
		item.put("Version", mStore.nextVersion());
	}

	private static long versionOf(Map<String, Object> item) {
		String version = StandInServer.stringOf(item.get("Version"));
		return version.matches("\\d+") ? Long.parseLong(version) : 0;
	}
}
