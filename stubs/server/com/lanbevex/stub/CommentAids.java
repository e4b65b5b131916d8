// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: comments, favorites and feedback.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/** The request aids of comments, favorites and feedback, on the shared Store. */
final class CommentAids {

	private final Store mStore;

	CommentAids(StandInServer server, Store store) {
		mStore = store;
		server.handle(261, this::feedback);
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
