// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
// Written from its callers (sys/ActivityBase, wxapi/WXEntryActivity): only the members they use.
// It talks to no WeChat app and no network: nothing is sent and no callback ever comes.
package com.tencent.mm.sdk.openapi;

/**
 * What is shared: a media object with its title, description and thumbnail (JPEG bytes).
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
