// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: strolls' items, search, recommend and contribute.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

import static com.lanbevex.stub.StandInServer.intOf;
import static com.lanbevex.stub.StandInServer.stringOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The request aids of strolls' items, search, recommend and contribute, on the shared Store.
 *
 * A stroll's items (Store.strollItems) point at real pages and collections; only the public ones
 * (IsOpen 1, State not 1) show. A stroll lists them newest first, by falling Index.
 */
final class StrollAids {

	private static final int PS_LETTER_TYPE_RECOMMEND = 6;

	private final Store mStore;

	StrollAids(StandInServer server, Store store) {
		mStore = store;
		server.handle(241, this::getStrollSubList);
		server.handle(251, this::getStrollPage);
		server.handle(301, this::recommend);
		server.handle(341, this::search);
		server.handle(371, this::contribute);
	}

	/** The shown items of stroll sid, newest (highest Index) first. */
	static List<Map<String, Object>> shownItems(Store store, int sid) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : store.strollItems) {
			if (intOf(item.get("SId")) == sid && target(store, item) != null) {
				items.add(item);
			}
		}
		items.sort((a, b) -> Integer.compare(intOf(b.get("Index")), intOf(a.get("Index"))));
		return items;
	}

	/** The public page or collection that the stroll item points at, or null. */
	private static Map<String, Object> target(Store store, Map<String, Object> item) {
		Map<String, Object> target = item.get("PageId") != null ? Store.find(store.pages, "PageId", intOf(item.get("PageId")))
				: Store.find(store.collections, "NoteId", intOf(item.get("NoteId")));
		return Store.isPublic(target) ? target : null;
	}

	/*
	 * aid 241: a stroll's pages (CType 0) or collections (CType 1), PageSize at a time. Direction 1
	 * gives the newest; direction 2 those after the client's last item (its Index). IsContinue 1
	 * says the answer follows on from the client's list, 0 that it replaces it.
	 */
	private void getStrollSubList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer viewer = mStore.userOf(req);
		int sid = intOf(req.get("SId"));
		boolean pages = intOf(req.get("CType")) == 0;
		boolean older = intOf(req.get("Direction")) == 2 && intOf(req.get("Index")) >= 0;
		int index = intOf(req.get("Index"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> item : shownItems(mStore, sid)) {
			if (list.size() < intOf(req.get("PageSize")) && (item.get("PageId") != null) == pages
					&& (!older || intOf(item.get("Index")) < index)) {
				list.add(pages ? pageItem(item, viewer) : collectionItem(item, viewer));
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("List", list);
		rsp.put("IsContinue", older ? 1 : 0);
	}

	private Map<String, Object> pageItem(Map<String, Object> item, Integer viewer) {
		Map<String, Object> page = target(mStore, item);
		Map<String, Object> out = itemHead(item, "SPId", page);
		out.put("PageId", intOf(page.get("PageId")));
		for (String key : new String[] { "Title", "Summary", "SumImg", "EventTime" }) {
			out.put(key, stringOf(page.get(key)));
		}
		out.put("WeatherType", intOf(page.get("WeatherType")));
		out.put("ReadTimes", intOf(page.get("ReadTimes")));
		out.put("Comments", mStore.commentCount(intOf(page.get("PageId"))));
		out.put("FState", mStore.favoriteState(viewer, 0, intOf(page.get("PageId"))));
		return out;
	}

	private Map<String, Object> collectionItem(Map<String, Object> item, Integer viewer) {
		Map<String, Object> collection = target(mStore, item);
		Map<String, Object> out = itemHead(item, "SNID", collection);
		out.put("NoteId", intOf(collection.get("NoteId")));
		out.put("NoteName", stringOf(collection.get("NoteName")));
		out.put("Cover", stringOf(collection.get("CoverURL")));
		out.put("PageCount", pagesOf(collection).size());
		out.put("FState", mStore.favoriteState(viewer, 1, intOf(collection.get("NoteId"))));
		return out;
	}

	/** The keys that a stroll's page and collection items share, and the author's. */
	private Map<String, Object> itemHead(Map<String, Object> item, String idKey, Map<String, Object> target) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("Index", intOf(item.get("Index")));
		out.put("SId", intOf(item.get("SId")));
		out.put(idKey, intOf(item.get(idKey)));
		out.put("CreateTime", stringOf(item.get("CreateTime")));
		out.put("Version", stringOf(item.get("CreateTime")));
		out.put("State", 0);
		putAuthor(out, intOf(target.get("UserId")), "UserId");
		return out;
	}

	private void putAuthor(Map<String, Object> out, int userId, String idKey) {
		Map<String, Object> user = mStore.user(userId);
		out.put(idKey, userId);
		out.put("NickName", user == null ? "" : stringOf(user.get("NickName")));
		out.put("Logo", user == null ? "" : stringOf(user.get("PortraitUrl")));
	}

	/** The public pages of a collection. */
	private List<Map<String, Object>> pagesOf(Map<String, Object> collection) {
		List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> page : mStore.pages) {
			Object noteIds = page.get("NoteIds");
			if (Store.isPublic(page) && noteIds instanceof List && ((List<?>) noteIds).stream()
					.anyMatch(id -> intOf(id) == intOf(collection.get("NoteId")))) {
				pages.add(page);
			}
		}
		return pages;
	}

	/* aid 251: the content of stroll pages, by their SPIds; a page no longer shown is left out. */
	private void getStrollPage(Map<String, Object> req, Map<String, Object> rsp) {
		List<Object> list = new ArrayList<Object>();
		Object ids = req.get("SPIds");
		for (Object id : ids instanceof List ? (List<?>) ids : new ArrayList<Object>()) {
			Map<String, Object> item = Store.find(mStore.strollItems, "SPId", intOf(id));
			Map<String, Object> page = item == null || item.get("PageId") == null ? null : target(mStore, item);
			if (page != null) {
				Map<String, Object> out = new LinkedHashMap<String, Object>();
				out.put("SPId", intOf(item.get("SPId")));
				out.put("SId", intOf(item.get("SId")));
				putAuthor(out, intOf(page.get("UserId")), "OrUserId");
				out.put("NPId", intOf(page.get("PageId")));
				out.put("Title", stringOf(page.get("Title")));
				out.put("NContent", stringOf(page.get("Content")));
				out.put("Summary", stringOf(page.get("Summary")));
				out.put("SumImg", stringOf(page.get("SumImg")));
				out.put("CreateTime", stringOf(item.get("CreateTime")));
				out.put("State", 0);
				list.add(out);
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("Info", list);
	}

	/*
	 * aid 341: the public collections whose name, or a public page's title or content, holds
	 * every word of Key (any case), PageSize at a time, PageIndex counting from 1.
	 */
	private void search(Map<String, Object> req, Map<String, Object> rsp) {
		String[] words = stringOf(req.get("Key")).toLowerCase(Locale.ROOT).trim().split("\\s+");
		int pageSize = intOf(req.get("PageSize"));
		int skip = (intOf(req.get("PageIndex")) - 1) * pageSize;
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> collection : mStore.collections) {
			StringBuilder text = new StringBuilder(stringOf(collection.get("NoteName")));
			for (Map<String, Object> page : pagesOf(collection)) {
				text.append('\n').append(page.get("Title")).append('\n').append(page.get("Content"));
			}
			String found = text.toString().toLowerCase(Locale.ROOT);
			if (!Store.isPublic(collection) || words[0].isEmpty() || !Arrays.stream(words).allMatch(found::contains)) {
				continue;
			}
			if (skip-- <= 0 && list.size() < pageSize) {
				Map<String, Object> out = new LinkedHashMap<String, Object>();
				out.put("NoteId", intOf(collection.get("NoteId")));
				out.put("NoteName", stringOf(collection.get("NoteName")));
				out.put("Cover", stringOf(collection.get("CoverURL")));
				out.put("PageSize", pagesOf(collection).size());
				out.put("CreateTime", stringOf(collection.get("CreateTime")));
				out.put("UpdateTime", stringOf(collection.get("UpdateTime")));
				putAuthor(out, intOf(collection.get("UserId")), "UserId");
				out.put("UserName", out.remove("NickName"));
				out.remove("Logo");
				list.add(out);
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("List", list);
	}

	/*
	 * aid 301: each page (PageIds) or collection (NoteIds) becomes a recommend message (MessType
	 * PS_LETTER_TYPE_RECOMMEND) from the user to each of Friends, its Mess the JSON that the app's
	 * SystemMessageContent reads.
	 */
	private void recommend(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		List<String> contents = new ArrayList<String>();
		for (Object id : listOf(req.get("PageIds"))) {
			Map<String, Object> page = Store.find(mStore.pages, "PageId", intOf(id));
			if (page != null) {
				contents.add(Json.write(Map.of("type", 0, "id", intOf(id), "title", stringOf(page.get("Title")),
						"userid", intOf(page.get("UserId")))));
			}
		}
		for (Object id : listOf(req.get("NoteIds"))) {
			Map<String, Object> note = Store.find(mStore.collections, "NoteId", intOf(id));
			if (note != null) {
				contents.add(Json.write(Map.of("type", 1, "id", intOf(id), "notename",
						stringOf(note.get("NoteName")), "cover", stringOf(note.get("CoverURL")),
						"userid", intOf(note.get("UserId")))));
			}
		}
		if (contents.isEmpty()) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
			return;
		}
		for (Object friend : listOf(req.get("Friends"))) {
			for (String content : contents) {
				mStore.addMessage(userId, intOf(friend), PS_LETTER_TYPE_RECOMMEND, content);
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
	}

	/*
	 * aid 371: the user's own pages (Ids, Type 0) join the page strolls SIds, each once, as their
	 * newest item. Another user's page is refused.
	 */
	private void contribute(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
		for (Object id : listOf(req.get("Ids"))) {
			Map<String, Object> page = Store.find(mStore.pages, "PageId", intOf(id));
			if (page == null || intOf(page.get("UserId")) != userId) {
				rsp.put("ErrorId", page == null ? StandInServer.PS_ERROR_ID_NOT_FIND : StandInServer.PS_ERROR_ID_NO_PERMISSION);
				return;
			}
			pages.add(page);
		}
		for (Object sid : listOf(req.get("SIds"))) {
			Map<String, Object> stroll = Store.find(mStore.strolls, "SId", intOf(sid));
			if (stroll == null || intOf(stroll.get("CType")) != 0) {
				continue;
			}
			for (Map<String, Object> page : pages) {
				if (!contains(intOf(sid), page)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("SId", intOf(sid));
					item.put("Index", nextIndex(intOf(sid)));
					item.put("SPId", mStore.nextId(mStore.strollItems, "SPId"));
					item.put("PageId", intOf(page.get("PageId")));
					item.put("CreateTime", Store.now());
					mStore.strollItems.add(item);
				}
			}
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
	}

	private boolean contains(int sid, Map<String, Object> page) {
		for (Map<String, Object> item : mStore.strollItems) {
			if (intOf(item.get("SId")) == sid && intOf(page.get("PageId")) == intOf(item.get("PageId"))) {
				return true;
			}
		}
		return false;
	}

	private int nextIndex(int sid) {
		int last = 0;
		for (Map<String, Object> item : mStore.strollItems) {
			if (intOf(item.get("SId")) == sid) {
				last = Math.max(last, intOf(item.get("Index")));
			}
		}
		return last + 1;
	}

	private static List<?> listOf(Object value) {
		return value instanceof List ? (List<?>) value : new ArrayList<Object>();
	}
}
