// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: strolls' items, search, recommend and contribute.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

/** The request aids of strolls' items, search, recommend and contribute, on the shared Store. */
final class StrollAids {

	private final Store mStore;

	StrollAids(StandInServer server, Store store) {
		mStore = store;
	}
}
