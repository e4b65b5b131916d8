// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: sign up, check auth, forgotten password, change password.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

/** The request aids of sign up, check auth, forgotten password, change password, on the shared Store. */
final class AccountAids {

	private final Store mStore;

	AccountAids(StandInServer server, Store store) {
		mStore = store;
	}
}
