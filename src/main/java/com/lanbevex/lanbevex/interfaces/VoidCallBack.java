/*
 * A single callback that takes no arguments and returns nothing.
 */
package com.lanbevex.lanbevex.interfaces;

public interface VoidCallBack {
	void callback();
}
