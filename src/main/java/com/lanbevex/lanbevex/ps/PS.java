/*
 * Static helpers shared by all messages. They cover a locked transaction-id counter, a send that
 * hands off to the request object itself, and a factory that picks the response class from the
 * response aid. Responses are built here from the aid, the transaction id and the raw reply
 * string.
 */
package com.lanbevex.lanbevex.ps;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;

public class PS implements E.PS {

	private static final String TAG = "PS";

	/**
	 * Guarded by mLock; every read and write goes through the synchronized blocks below.
	 */
	private static short mTid = 0;
	private static Object mLock = new Object();

	/**
	 * Increments and returns the new id. A short wraps past 32767 to -32768, which is reset to 0,
	 * so the sequence runs 1 to 32767, then 0, then 1 again.
	 */
	public static short getAndUpdateTid() {
		synchronized (mLock) {
			mTid += 1;
			if (mTid < 0) {
				mTid = 0;
			}
			return mTid;
		}
	}

	/**
	 * After a reset, the next getAndUpdateTid call returns 1.
	 */
	public static void resetTid() {
		synchronized (mLock) {
			mTid = 0;
		}
	}

	public static String send(URLAddressBase url, PSUACBase data) {
		return data.send(url);
	}

	/**
	 * Each case passes the aid its class also hands to its base, for example 42 for LoginRsp and
	 * 52 for LogoutRsp. An aid with no case logs an error and returns null, so callers must check
	 * for null.
	 */
	public static PSUASBase deserialize(short aid, short tid, String rsp) {
		PSUASBase msg = null;

		switch (aid) {
		case 22:
			msg = new CheckVersionRsp(tid, rsp);
			break;
		case 32:
			msg = new SignUpRsp(tid, rsp);
			break;
		case 34:
			msg = new SignUpCheckAuthRsp(tid, rsp);
			break;
		case 42:
			msg = new LoginRsp(tid, rsp);
			break;
		case 52:
			msg = new LogoutRsp(tid, rsp);
			break;
		case 62:
			msg = new GetPasswordRsp(tid, rsp);
			break;
		case 64:
			msg = new GetPasswordCheckAuthRsp(tid, rsp);
			break;
		case 66:
			msg = new GetPasswordResetRsp(tid, rsp);
			break;
		case 72:
			msg = new GetUserInfoRsp(tid, rsp);
			break;
		case 82:
			msg = new SetUserInfoRsp(tid, rsp);
			break;
		case 92:
			msg = new UpdateFileRsp(tid, rsp);
			break;
		case 102:
			msg = new GetCollectionListRsp(tid, rsp);
			break;
		case 112:
			msg = new UpdatePageRsp(tid, rsp);
			break;
		case 122:
			msg = new UpdateCollectionRsp(tid, rsp);
			break;
		case 132:
			msg = new GetPageListRsp(tid, rsp);
			break;
		case 142:
			msg = new GetPageContentRsp(tid, rsp);
			break;
		case 152:
			msg = new UpdateCollectionPageListRsp(tid, rsp);
			break;
		case 162:
			msg = new FindFriendsRsp(tid, rsp);
			break;
		case 172:
			msg = new PbMatchRsp(tid, rsp);
			break;
		case 182:
			msg = new FriendActionRsp(tid, rsp);
			break;
		case 192:
			msg = new GetFriendListRsp(tid, rsp);
			break;
		case 202:
			msg = new LetterRsp(tid, rsp);
			break;
		case 212:
			msg = new GetLetterUserListRsp(tid, rsp);
			break;
		case 222:
			msg = new GetLetterRsp(tid, rsp);
			break;
		case 232:
			msg = new GetStrollListRsp(tid, rsp);
			break;
		case 242:
			msg = new GetStrollSubListRsp(tid, rsp);
			break;
		case 252:
			msg = new GetStrollPageRsp(tid, rsp);
			break;
		case 262:
			msg = new FeedbackRsp(tid, rsp);
			break;
		case 272:
			msg = new ChangePasswordRsp(tid, rsp);
			break;
		case 282:
			msg = new CommentRsp(tid, rsp);
			break;
		case 292:
			msg = new FavoriteRsp(tid, rsp);
			break;
		case 302:
			msg = new RecommendRsp(tid, rsp);
			break;
		case 322:
			msg = new GetCommentListRsp(tid, rsp);
			break;
		case 332:
			msg = new DeleteCommentRsp(tid, rsp);
			break;
		case 342:
			msg = new SearchRsp(tid, rsp);
			break;
		case 352:
			msg = new DeleteLetterRsp(tid, rsp);
			break;
		case 362:
			msg = new GetFavoriteListRsp(tid, rsp);
			break;
		case 372:
			msg = new ContributeRsp(tid, rsp);
			break;
		case 382:
			msg = new GetMessageListRsp(tid, rsp);
			break;
		case 12:
			msg = new GetNavInfoRsp(tid, rsp);
			break;
		default:
			DebugBase.Log_e(TAG,"deserialize err rsp");
			break;
		}

		return msg;
	}
	
	/**
	 * The result is 30000 ms for every aid; the aid is only logged.
	 */
	public static long getWaitRspTime(short aid) {
		long waitRspTime = 30000;
		
		DebugBase.Log(TAG, "getWaitRspTime aid["+aid+"] time["+waitRspTime+"]");
		return waitRspTime;
	}
}
