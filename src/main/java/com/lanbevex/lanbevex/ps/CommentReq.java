/*
 * Builds the request that posts a comment text on a page, with an anonymous flag and a comment id.
 * The constructor takes a new transaction id from PS and the current login token; send then puts
 * these together with the base AId into an ordered map and hands it to sendWebservice. serialize
 * returns null, so the map built in send is the only payload. The Parcel form writes the base
 * class state first, then this class's five fields.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;

import java.util.LinkedHashMap;

public class CommentReq extends PSUACBase {
	// ======================
	// Parcelable
	// ======================
	public final static Parcelable.Creator<CommentReq> CREATOR = new Parcelable.Creator<CommentReq>() {
		public CommentReq createFromParcel(Parcel in) {
			return new CommentReq(in);
		}

		public CommentReq[] newArray(int size) {
			return new CommentReq[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// The order must match the reads in the Parcel constructor.
		dest.writeString(mToken);
		dest.writeInt(mPageId);
		dest.writeString(mComment);
		dest.writeInt(mIsAnonymous);
		dest.writeInt(mCommentId);
	}

	protected CommentReq(Parcel in) {
		// Base state is read first because writeToParcel writes it first.
		super(in);

		mToken = in.readString();
		mPageId = in.readInt();
		mComment = in.readString();
		mIsAnonymous = in.readInt();
		mCommentId = in.readInt();
	}

	// ======================
	// member
	// ======================
	private String mToken;
	private int mPageId;
	private String mComment;
	private int mIsAnonymous;
	private int mCommentId;

	// ======================
	// constructor
	// ======================
	public CommentReq(int pageId, String message, int isAnonymous, int commentId) {
		super((short) 281);

		// Each request built here advances the shared transaction counter in PS; a request
		// restored from a Parcel keeps its saved id instead.
		mTId = PS.getAndUpdateTid();
		// The token is captured once, when the request is built, so a later change of login is not
		// seen by this request.
		mToken = ApplicationBase.getLoginToken();

		mPageId = pageId;
		mComment = message;
		mIsAnonymous = isAnonymous;
		mCommentId = commentId;
	}

	// ======================
	// send
	// ======================
	@Override
	protected byte[] serialize() {
		return null;
	}

	@Override
	protected String send(URLAddressBase url) {
		// LinkedHashMap keeps insertion order, so the fields reach sendWebservice in the order
		// they are put.
		LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("AId", mAId);
		values.put("TId", mTId);
		values.put("Token", mToken);

		// The comment id is sent under the key PCId.
		values.put("PCId", mCommentId);
		values.put("PageId", mPageId);
		values.put("Comment", mComment);
		values.put("IsAnonymous", mIsAnonymous);
		return sendWebservice(url, values);
	}

	public int getCommentId() {
		return mCommentId;
	}

	public int getPageId() {
		return mPageId;
	}

	public String getComment() {
		return mComment;
	}

	public int getIsAnonymous() {
		return mIsAnonymous;
	}
}
