// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: friends, letters and system messages.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

/** The request aids of friends, letters and system messages, on the shared Store. */
final class SocialAids {

	private final Store mStore;

	SocialAids(StandInServer server, Store store) {
		mStore = store;
	}
}
