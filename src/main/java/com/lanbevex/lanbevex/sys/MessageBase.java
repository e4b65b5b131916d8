package com.lanbevex.lanbevex.sys;

import android.os.Messenger;

import com.lanbevex.lanbevex.ps.PSUASBase;

/**
 * The message passed between the screens and ServiceBase. It carries the request (a PSUACBase for
 * server requests, a ServerAddress or null for service requests), the messenger of the caller that
 * gets the answer, and, once sent, the server response and the network result.
 */
public class MessageBase {
	private Object mReq = null;
	/**
	 * Stays null until the service stores the server answer.
	 */
	private PSUASBase mRsp = null;
	/**
	 * Stays ERROR_NONE until setResult is called.
	 */
	private E.NET_RESULT mResult = E.NET_RESULT.ERROR_NONE;
	private Messenger mCaller = null;

	public MessageBase(Object req, Messenger caller) {
		mReq = req;
		mCaller = caller;
	}

	public Object getReq() {
		return mReq;
	}

	public PSUASBase getRsp() {
		return mRsp;
	}

	public void setRsp(PSUASBase rsp) {
		mRsp = rsp;
	}

	public E.NET_RESULT getResult() {
		return mResult;
	}

	public void setResult(E.NET_RESULT result) {
		mResult = result;
	}

	public Messenger getCaller() {
		return mCaller;
	}

	/**
	 * Sends this message back to the caller's messenger with the given message id as what.
	 */
	public void sendMsgToCaller(int msgId) {
		// The whole message is passed along, so the caller reads req, rsp and result from it.
		ServiceBase.sendMsgByMessenger(mCaller, msgId, this);
	}
}
