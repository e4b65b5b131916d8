package com.lanbevex.lanbevex.sys;

import com.lanbevex.lanbevex.net.URLAddressBase;

/**
 * The server addresses got from the navigation server, one per server type
 * (E.DataBase.DATABASE_SERVER_TYPE_*). A null address means none of that type is known yet.
 */
public class ServerAddress {
	/**
	 * The fields are public and assigned directly. Each one stays null until the navigation server
	 * gives that type.
	 */
	public URLAddressBase mGatewayAddress = null;
	public URLAddressBase mImageLogoAddress = null;
	public URLAddressBase mImageContentAddress = null;
	public URLAddressBase mImageCoverAddress = null;
	public URLAddressBase mVideoAddress = null;
	public URLAddressBase mAudioAddress = null;
	public URLAddressBase mFileAddress = null;
}
