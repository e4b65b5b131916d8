// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: comments, favorites and feedback.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

/** The request aids of comments, favorites and feedback, on the shared Store. */
final class CommentAids {

	private final Store mStore;

	CommentAids(StandInServer server, Store store) {
		mStore = store;
	}
}
