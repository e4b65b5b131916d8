// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: collections and pages of users.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

/** The request aids of collections and pages of users, on the shared Store. */
final class NoteAids {

	private final Store mStore;

	NoteAids(StandInServer server, Store store) {
		mStore = store;
	}
}
