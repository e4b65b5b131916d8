/*
 * A single argument-less hook called once watched text has changed.
 */
package com.lanbevex.lanbevex.interfaces;

public interface TextWatcherCallback {
	void afterTextChangedCallback();
}
