// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: comments, favorites and feedback.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

import static com.lanbevex.stub.StandInServer.intOf;
import static com.lanbevex.stub.StandInServer.stringOf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The request aids of comments, favorites and feedback, on the shared Store. A comment or a
 * favorite is on a page (or collection) that the asker may see: its own, or a public one.
 */
final class CommentAids {


	private final Store mStore;

	CommentAids(StandInServer server, Store store) {
		mStore = store;
		server.handle(261, this::feedback);
		server.handle(281, this::comment);
		server.handle(291, this::favorite);
		server.handle(321, this::getCommentList);
		server.handle(331, this::deleteComment);
		server.handle(361, this::getFavoriteList);
	}

	/** The page (type 0) or collection (1) by id when the user may see it, else null. */
	private Map<String, Object> visible(int type, int id, Integer userId) {
		Map<String, Object> item = type == 0 ? Store.find(mStore.pages, "PageId", id) : Store.find(mStore.collections, "NoteId", id);
		boolean own = item != null && userId != null && intOf(item.get("UserId")) == userId;
		return Store.isPublic(item) || own && intOf(item.get("State")) != 1 ? item : null;
	}

	/* aid 281: a new comment, or a reply to the comment PCId, on a page the writer may see. */
	private void comment(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req);
		int pageId = intOf(req.get("PageId"));
		if (userId == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_TOKEN_ERROR);
		} else if (visible(0, pageId, userId) == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
		} else {
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("CId", mStore.nextId(mStore.comments, "CId"));
			comment.put("PageId", pageId);
			comment.put("UserId", userId);
			comment.put("Content", stringOf(req.get("Comment")));
			comment.put("IsAnonymous", intOf(req.get("IsAnonymous")));
			comment.put("PCId", intOf(req.get("PCId")));
			comment.put("CreateTime", Store.now());
			comment.put("Version", mStore.nextVersion());
			mStore.comments.add(comment);
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
			rsp.put("CId", comment.get("CId"));
		}
	}

	/*
	 * aid 321: a page's comments, newest (highest CId) first, PageSize at a time. Direction 1
	 * gives the newest; direction 2 those before the client's last one (CId). IsContinue 1 says
	 * the answer follows on from the client's list, 0 that it replaces it.
	 */
	private void getCommentList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req);
		int pageId = intOf(req.get("PageId"));
		if (visible(0, pageId, userId) == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_NOT_FIND);
			return;
		}
		boolean older = intOf(req.get("Direction")) == 2 && intOf(req.get("CId")) > 0;
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : mStore.comments) {
			if (intOf(comment.get("PageId")) == pageId && (!older || intOf(comment.get("CId")) < intOf(req.get("CId")))) {
				comments.add(comment);
			}
		}
		comments.sort((a, b) -> Integer.compare(intOf(b.get("CId")), intOf(a.get("CId"))));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> comment : comments.subList(0, Math.min(comments.size(), intOf(req.get("PageSize"))))) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("CId", comment.get("CId"));
			out.put("NPId", pageId);
			putComment(out, "", comment);
			Map<String, Object> replied = Store.find(mStore.comments, "CId", intOf(comment.get("PCId")));
			out.put("PCId", intOf(comment.get("PCId")));
			if (replied != null) {
				putComment(out, "P", replied);
			}
			out.put("PStatus", intOf(comment.get("PCId")) > 0 && replied == null ? 1 : 0);
			list.add(out);
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("List", list);
		rsp.put("IsContinue", older ? 1 : 0);
	}

	/** The comment's writer and text under the keys of PSUASBase.decodeComment, with the prefix. */
	private void putComment(Map<String, Object> out, String prefix, Map<String, Object> comment) {
		Map<String, Object> writer = mStore.user(intOf(comment.get("UserId")));
		out.put(prefix + "UserId", intOf(comment.get("UserId")));
		out.put(prefix + "NickName", writer == null ? "" : stringOf(writer.get("NickName")));
		out.put(prefix.isEmpty() ? "Logo" : "PUlogo", writer == null ? "" : stringOf(writer.get("PortraitUrl")));
		out.put(prefix + "Content", stringOf(comment.get("Content")));
		out.put(prefix + "CreateTime", stringOf(comment.get("CreateTime")));
		out.put(prefix + "Version", stringOf(comment.get("Version")));
		out.put(prefix + "IsAnonymous", intOf(comment.get("IsAnonymous")) == 1);
		out.put(prefix.isEmpty() ? "Status" : "PStatus", 0);
	}

	/* aid 331: deletes the page's comments CIds; each one's writer or the page's owner may. */
	private void deleteComment(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req);
		Map<String, Object> page = Store.find(mStore.pages, "PageId", intOf(req.get("PageId")));
		List<Map<String, Object>> doomed = new ArrayList<Map<String, Object>>();
		int errorId = userId == null ? StandInServer.PS_ERROR_ID_TOKEN_ERROR : StandInServer.PS_ERROR_ID_SUCCESS;
		Object ids = req.get("CIds");
		for (Object id : ids instanceof List ? (List<?>) ids : new ArrayList<Object>()) {
			Map<String, Object> comment = Store.find(mStore.comments, "CId", intOf(id));
			if (errorId != StandInServer.PS_ERROR_ID_SUCCESS) {
				break;
			} else if (comment == null || page == null || intOf(comment.get("PageId")) != intOf(page.get("PageId"))) {
				errorId = StandInServer.PS_ERROR_ID_NOT_FIND;
			} else if (intOf(comment.get("UserId")) != userId && intOf(page.get("UserId")) != userId) {
				errorId = StandInServer.PS_ERROR_ID_NO_PERMISSION;
			}
			doomed.add(comment);
		}
		if (errorId == StandInServer.PS_ERROR_ID_SUCCESS) {
			mStore.comments.removeAll(doomed);
		}
		rsp.put("ErrorId", errorId);
	}

	/* aid 291: favorites (STATUS 0) or un-favorites (1) the pages (Type 0) or collections (1) KEY. */
	private void favorite(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req);
		int type = intOf(req.get("Type"));
		int errorId = userId == null ? StandInServer.PS_ERROR_ID_TOKEN_ERROR : StandInServer.PS_ERROR_ID_SUCCESS;
		Object ids = req.get("Ids");
		for (Object entry : errorId == 0 && ids instanceof List ? (List<?>) ids : new ArrayList<Object>()) {
			Map<?, ?> change = (Map<?, ?>) entry;
			int id = intOf(change.get("KEY"));
			Map<String, Object> favorite = mStore.favorite(userId, type, id);
			if (intOf(change.get("STATUS")) == 1) {
				mStore.favorites.remove(favorite);
			} else if (visible(type, id, userId) == null) {
				errorId = StandInServer.PS_ERROR_ID_NOT_FIND;
			} else if (favorite == null) {
				favorite = new LinkedHashMap<String, Object>();
				favorite.put("UserId", userId);
				favorite.put("Type", type);
				favorite.put("Id", id);
				favorite.put("CreateTime", Store.now());
				favorite.put("Version", mStore.nextVersion());
				mStore.favorites.add(favorite);
			}
		}
		rsp.put("ErrorId", errorId);
	}

	/*
	 * aid 361: the asker's favorite pages (Type 0) or collections (1) that still show, newest
	 * first, PageSize at a time; direction 2 gives those favorited before the one of Version.
	 */
	private void getFavoriteList(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		int type = intOf(req.get("Type"));
		boolean older = intOf(req.get("Direction")) == 2 && intOf(req.get("Id")) > 0;
		List<Map<String, Object>> favorites = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> favorite : mStore.favorites) {
			if (intOf(favorite.get("UserId")) == userId && intOf(favorite.get("Type")) == type
					&& visible(type, intOf(favorite.get("Id")), userId) != null
					&& (!older || stringOf(favorite.get("Version")).compareTo(stringOf(req.get("Version"))) < 0)) {
				favorites.add(favorite);
			}
		}
		favorites.sort((a, b) -> stringOf(b.get("Version")).compareTo(stringOf(a.get("Version"))));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> favorite : favorites.subList(0, Math.min(favorites.size(), intOf(req.get("PageSize"))))) {
			Map<String, Object> item = visible(type, intOf(favorite.get("Id")), userId);
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			if (type == 0) {
				out.put("PageId", intOf(item.get("PageId")));
				for (String key : new String[] { "Title", "Summary", "SumImg", "EventTime" }) {
					out.put(key, stringOf(item.get(key)));
				}
			} else {
				out.put("NoteId", intOf(item.get("NoteId")));
				out.put("NoteName", stringOf(item.get("NoteName")));
				out.put("Cover", stringOf(item.get("CoverURL")));
				out.put("PageCount", pageCount(intOf(item.get("NoteId")), userId));
			}
			Map<String, Object> author = mStore.user(intOf(item.get("UserId")));
			out.put("CUserId", intOf(item.get("UserId")));
			out.put("CNickName", author == null ? "" : stringOf(author.get("NickName")));
			out.put("CLogo", author == null ? "" : stringOf(author.get("PortraitUrl")));
			out.put("State", 0);
			out.put("CreateTime", stringOf(favorite.get("CreateTime")));
			out.put("Version", stringOf(favorite.get("Version")));
			list.add(out);
		}
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("List", list);
		rsp.put("IsContinue", older ? 1 : 0);
	}

	/** The pages of the collection that the user may see. */
	private int pageCount(int noteId, Integer userId) {
		int count = 0;
		for (Map<String, Object> page : mStore.pages) {
			Object noteIds = page.get("NoteIds");
			if (visible(0, intOf(page.get("PageId")), userId) != null && noteIds instanceof List
					&& ((List<?>) noteIds).stream().anyMatch(id -> intOf(id) == noteId)) {
				count++;
			}
		}
		return count;
	}

	/* aid 261: feedback needs no login (FeedbackReq.needLogin); a known token names its sender. */
	private void feedback(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("UserId", userId == null ? 0 : userId);
		for (String key : new String[] { "ContentType", "Content", "ClientType", "ClientVersion", "UserAgent" }) {
			item.put(key, req.get(key));
		}
		item.put("CreateTime", Store.now());
		mStore.feedback.add(item);
		StandInServer.log("feedback " + Json.write(item));
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
	}
}
