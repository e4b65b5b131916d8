/*
 * Queues request messages and sends them on background threads, handing each outcome to the
 * caller's Handler as message id 7 with the MessageBase attached. send appends to mSendList under
 * mNetLock and starts a SendThread. That thread drains the whole queue under the lock, then does
 * the network calls outside it so other callers are not blocked. The target address comes from the
 * request's server type: the nav address is fixed, and the others stay null until setServerAddress
 * copies them in. close answers every queued message with an error instead of sending it, and
 * static helpers report connectivity state.
 */
package com.lanbevex.lanbevex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.lanbevex.lanbevex.ps.PS;
import com.lanbevex.lanbevex.ps.PSUACBase;
import com.lanbevex.lanbevex.ps.PSUASBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.MessageBase;
import com.lanbevex.lanbevex.sys.ServerAddress;
import com.lanbevex.lanbevex.util.DebugBase;

import java.util.ArrayList;
import java.util.LinkedList;

public class NetBase implements E.MessageIDBase, E.DataBase {
	private static final String TAG = "NetBase";

	/**
	 * Both builds use port 6001; only the host depends on the test flag.
	 */
	private static final String NAV_IP = DebugBase.TEST_ENVIRONMENT_VERSION ? "http://192.168.0.151"
			: "http://nav.service.example";
	private static final int NAV_PORT = DebugBase.TEST_ENVIRONMENT_VERSION ? 6001
			: 6001;
	private URLAddressBase mNavAddress = new URLAddressBase(NAV_IP, NAV_PORT);

	private URLAddressBase mGatewayAddress = null;
	private URLAddressBase mImageLogoAddress = null;
	private URLAddressBase mImageContentAddress = null;
	private URLAddressBase mImageCoverAddress = null;
	private URLAddressBase mVideoAddress = null;
	private URLAddressBase mAudioAddress = null;
	private URLAddressBase mFileAddress = null;

	private Handler mHandler;
	private LinkedList<MessageBase> mSendList = null;
	private Object mNetLock = new Object();

	public NetBase(Handler handler) {
		mHandler = handler;
		mSendList = new LinkedList<MessageBase>();
	}

	public void setServerAddress(ServerAddress address) {
		synchronized (mNetLock) {
			mGatewayAddress = address.mGatewayAddress;
			mImageLogoAddress = address.mImageLogoAddress;
			mImageContentAddress = address.mImageContentAddress;
			mImageCoverAddress = address.mImageCoverAddress;
			mVideoAddress = address.mVideoAddress;
			mAudioAddress = address.mAudioAddress;
			mFileAddress = address.mFileAddress;
		}
	}

	public URLAddressBase getServerAddress(PSUACBase uac) {
		return getServerAddress(uac.getServerType());
	}

	/**
	 * Types 0-7 pick an address, and any other value falls back to the nav address. Types 1-7
	 * return null until setServerAddress has run, which SendThread reports as ERROR_ADDRESS.
	 */
	public URLAddressBase getServerAddress(int serverType) {
		URLAddressBase result = mNavAddress;

		switch (serverType) {
		case 0: // nav
			result = mNavAddress;
			break;
		case 1: // gateway
			result = mGatewayAddress;
			break;
		case 2: // image logo
			result = mImageLogoAddress;
			break;
		case 3: // image content
			result = mImageContentAddress;
			break;
		case 4: // image cover
			result = mImageCoverAddress;
			break;
		case 5: // video
			result = mVideoAddress;
			break;
		case 6: // audio
			result = mAudioAddress;
			break;
		case 7: // file
			result = mFileAddress;
			break;
		default:
			break;
		}

		DebugBase.Log(TAG, "getServerAddress serverType[" + serverType + "] result[" + result + "]");
		return result;
	}

	public boolean connect() {
		synchronized (mNetLock) {
		}
		return true;
	}

	/**
	 * Does nothing without a handler; the message is posted, so the caller sees it later on the
	 * handler's thread.
	 */
	public void notifyCaller(int msgId, MessageBase result) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(msgId, result);
			mHandler.sendMessage(msg);
		}
	}

	public void send(MessageBase msg) {
		synchronized (mNetLock) {
			if (mSendList != null) {
				mSendList.addLast(msg);
			} else {
				msg.setResult(E.NET_RESULT.ERROR_UNCONNECTED);
				notifyCaller(7, msg);
			}
		}
		// One new thread per call; each thread drains everything queued, so a later thread may
		// find the queue empty and send nothing.
		new SendThread().start();
	}

	private class SendThread extends Thread {
		@Override
		public void run() {
			ArrayList<MessageBase> sendList = null;

			// Takes and empties the queue under the lock, so each message is handled by exactly
			// one thread.
			synchronized (mNetLock) {
				if (mSendList != null) {
					int count = mSendList.size();
					if (count > 0) {
						sendList = new ArrayList<MessageBase>(count);

						for (int i = 0; i < count; i++) {
							MessageBase msg = mSendList.removeFirst();
							if (msg != null) {
								sendList.add(msg);
							}
						}
					}
				}
			}

			if (sendList != null) {
				int count = sendList.size();
				for (int i = 0; i < count; i++) {
					MessageBase msg = sendList.get(i);
					if (msg != null) {
						E.NET_RESULT result = E.NET_RESULT.ERROR_NONE;

						// getReq must hold a PSUACBase, because it is cast without a check.
						PSUACBase uac = (PSUACBase) msg.getReq();
						URLAddressBase address = getServerAddress(uac);
						if (address == null) {
							result = E.NET_RESULT.ERROR_ADDRESS;
						} else {
							String rsp = PS.send(address, uac);
							if (rsp == null) {
								result = E.NET_RESULT.ERROR_SEND;
							} else {
								// The response is parsed with the request's getAId() value plus
								// one and the same getTId(), so a request with AId 100 expects a
								// response with AId 101.
								PSUASBase uas = PS.deserialize((short) (uac.getAId() + 1), uac.getTId(), rsp);
								if (uas == null) {
									result = E.NET_RESULT.ERROR_RECEIVE;
								} else {
									msg.setRsp(uas);
								}
							}
						}

						// Each taken message gets one notification: ERROR_NONE with its response
						// set, or the result of the first step that failed.
						msg.setResult(result);
						notifyCaller(7, msg);
					}
				}
			}
		}
	}

	private void clearSendList(E.NET_RESULT result) {
		synchronized (mNetLock) {
			if (mSendList != null) {
				int count = mSendList.size();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						// Each queued message is given the passed result instead of being sent, so
						// no caller is left without a reply.
						MessageBase msg = mSendList.removeFirst();
						if (msg != null) {
							msg.setResult(result);
							notifyCaller(7, msg);
						}
					}
				}
				mSendList.clear();
			}
		}
	}

	public void close() {
		synchronized (mNetLock) {
			DebugBase.Log(TAG, "close");
			// clearSendList takes mNetLock again; Java monitors are reentrant, so the nested lock
			// does not deadlock.
			clearSendList(E.NET_RESULT.ERROR_CLOSE);
		}
	}

	/**
	 * 网络连接状态
	 * 
	 * @return true或false
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) ApplicationBase
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 判断是否是wifi连接
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) ApplicationBase
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo != null) {
			return mWiFiNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 判断是否是移动网络
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) ApplicationBase
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mMobileNetworkInfo != null) {
			return mMobileNetworkInfo.isAvailable();
		}
		return false;
	}

}
