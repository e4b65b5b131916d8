// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: user info get and set.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

/** The request aids of user info get and set, on the shared Store. */
final class ProfileAids {

	private final Store mStore;

	ProfileAids(StandInServer server, Store store) {
		mStore = store;
	}
}
