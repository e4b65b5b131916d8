/*
 * Holds a host URL and port and renders them as a slash-terminated base URL, with ":port" before
 * the final slash when the port is nonzero.
 */
package com.lanbevex.lanbevex.net;

import com.lanbevex.lanbevex.util.Util;

public class URLAddressBase {
	public String mURL = null;
	public int mPort = 0;

	public URLAddressBase() {
		mURL = null;
		mPort = 0;

	}

	public URLAddressBase(String url, int port) {
		mURL = Util.addSlashToEnd(url);
		mPort = port;

	}

	public String getUrlString() {
		String url = null;
		if (mPort != 0) {
			url = Util.removeSlashFromEnd(mURL) + ":" + mPort + "/";
		} else {
			url = Util.addSlashToEnd(mURL);
		}
		return url;
	}

	@Override
	public String toString() {
		return getUrlString();
	}
}
