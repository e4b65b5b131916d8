// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area: sign up, check auth, forgotten password, change password.
// Plain Java 17, no Android classes.
package com.lanbevex.stub;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The request aids of sign up, check auth, forgotten password, change password, on the shared Store.
 *
 * Sign up (31) and a forgotten password (61) each make a request token and a fresh six-digit
 * auth code, which is written to the stand-in's log in place of an SMS. A newer request for the
 * same number replaces the older one, so its code is stale. Passwords come as the app sends
 * them: MD5 hex digests.
 */
final class AccountAids {

	private static final int PS_ERROR_ID_NICK_EXIST = -5;
	private static final int PS_ERROR_ID_AUTH_ERROR = -13;
	private static final int PS_ERROR_ID_ACCOUNT_EXIST = -14;
	private static final int PS_ERROR_ID_TOKEN_OVERTIME = -16;
	private static final int PS_ERROR_ID_CHANGE_PASSWORD_TOKEN_ERROR = -18;
	private static final int PS_ERROR_ID_OLD_PASSWORD_ERROR = -23;

	/** A sign up or password reset waiting for its auth code. */
	private static final class Pending {
		String mToken;
		String mMobileNo;
		String mNickName;
		String mPassword;
		String mCode;
		boolean mChecked = false;
	}

	private final StandInServer mServer;
	private final Store mStore;
	private final SecureRandom mRandom = new SecureRandom();
	/** Request token -> the sign up or reset it stands for. */
	private final Map<String, Pending> mSignUps = new HashMap<String, Pending>();
	private final Map<String, Pending> mResets = new HashMap<String, Pending>();

	AccountAids(StandInServer server, Store store) {
		mServer = server;
		mStore = store;
		server.handle(31, this::signUp);
		server.handle(33, this::signUpCheckAuth);
		server.handle(61, this::getPassword);
		server.handle(63, this::getPasswordCheckAuth);
		server.handle(65, this::getPasswordReset);
		server.handle(271, this::changePassword);
	}

	/* aid 31: a number or nick already taken is refused; else a code is "sent". */
	private void signUp(Map<String, Object> req, Map<String, Object> rsp) {
		String mobileNo = StandInServer.stringOf(req.get("MobileNo"));
		String nickName = StandInServer.stringOf(req.get("UserName"));
		int errorId = takenError(mobileNo, nickName);
		rsp.put("ErrorId", errorId);
		if (errorId == StandInServer.PS_ERROR_ID_SUCCESS) {
			Pending signUp = newPending(mSignUps, "sign up", mobileNo);
			signUp.mNickName = nickName;
			signUp.mPassword = StandInServer.stringOf(req.get("Password"));
			rsp.put("RegistToken", signUp.mToken);
		}
	}

	/* aid 33: the right code creates the account and logs it in. */
	private void signUpCheckAuth(Map<String, Object> req, Map<String, Object> rsp) {
		Pending signUp = mSignUps.get(StandInServer.stringOf(req.get("RegistToken")));
		if (signUp == null) {
			rsp.put("ErrorId", PS_ERROR_ID_TOKEN_OVERTIME);
		} else if (!signUp.mCode.equals(StandInServer.stringOf(req.get("RegistSMS")))) {
			rsp.put("ErrorId", PS_ERROR_ID_AUTH_ERROR);
		} else if (takenError(signUp.mMobileNo, signUp.mNickName) != StandInServer.PS_ERROR_ID_SUCCESS) {
			// Taken by another sign up since the code was sent.
			rsp.put("ErrorId", takenError(signUp.mMobileNo, signUp.mNickName));
		} else {
			mSignUps.remove(signUp.mToken);
			Map<String, Object> account = new HashMap<String, Object>();
			int userId = mStore.nextId(mStore.users, "UserId");
			account.put("UserId", userId);
			account.put("MobileNo", signUp.mMobileNo);
			account.put("Password", signUp.mPassword);
			account.put("NickName", signUp.mNickName);
			account.put("UserInfoVersion", 1);
			mStore.users.add(account);
			String token = UUID.randomUUID().toString().replace("-", "");
			mStore.tokens.put(token, userId);
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
			rsp.put("Token", token);
			rsp.put("UserId", userId);
		}
	}

	/* aid 61: a code for a signed up number. */
	private void getPassword(Map<String, Object> req, Map<String, Object> rsp) {
		String mobileNo = StandInServer.stringOf(req.get("MobileNo"));
		if (mServer.findAccount(mobileNo) == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_UNSIGNUP);
		} else {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
			rsp.put("ResetPWToken", newPending(mResets, "password reset", mobileNo).mToken);
		}
	}

	/* aid 63: the right code lets the token reset the password. */
	private void getPasswordCheckAuth(Map<String, Object> req, Map<String, Object> rsp) {
		Pending reset = mResets.get(StandInServer.stringOf(req.get("ResetPWToken")));
		if (reset == null) {
			rsp.put("ErrorId", PS_ERROR_ID_CHANGE_PASSWORD_TOKEN_ERROR);
		} else if (!reset.mCode.equals(StandInServer.stringOf(req.get("ResetSMSCode")))) {
			rsp.put("ErrorId", PS_ERROR_ID_AUTH_ERROR);
		} else {
			reset.mChecked = true;
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		}
	}

	/* aid 65: once, with a checked token. */
	private void getPasswordReset(Map<String, Object> req, Map<String, Object> rsp) {
		Pending reset = mResets.get(StandInServer.stringOf(req.get("ResetPWToken")));
		if (reset == null || !reset.mChecked) {
			rsp.put("ErrorId", PS_ERROR_ID_CHANGE_PASSWORD_TOKEN_ERROR);
		} else {
			mResets.remove(reset.mToken);
			mServer.findAccount(reset.mMobileNo).put("Password", StandInServer.stringOf(req.get("NewPW")));
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		}
	}

	/* aid 271: the logged-in user's old password must match. */
	private void changePassword(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req);
		Map<String, Object> account = userId == null ? null : mStore.user(userId);
		if (account == null) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_TOKEN_ERROR);
		} else if (!StandInServer.stringOf(account.get("Password")).equalsIgnoreCase(StandInServer.stringOf(req.get("OldPW")))) {
			rsp.put("ErrorId", PS_ERROR_ID_OLD_PASSWORD_ERROR);
		} else {
			account.put("Password", StandInServer.stringOf(req.get("NewPW")));
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		}
	}

	private int takenError(String mobileNo, String nickName) {
		if (mServer.findAccount(mobileNo) != null) {
			return PS_ERROR_ID_ACCOUNT_EXIST;
		}
		for (Map<String, Object> account : mStore.users) {
			if (nickName.equals(StandInServer.stringOf(account.get("NickName")))) {
				return PS_ERROR_ID_NICK_EXIST;
			}
		}
		return StandInServer.PS_ERROR_ID_SUCCESS;
	}

	/** A new request for the number, with a fresh code in the log; it replaces an older one. */
	private Pending newPending(Map<String, Pending> pendings, String what, String mobileNo) {
		pendings.values().removeIf(p -> p.mMobileNo.equals(mobileNo));
		Pending pending = new Pending();
		pending.mToken = UUID.randomUUID().toString().replace("-", "");
		pending.mMobileNo = mobileNo;
		pending.mCode = String.format("%06d", mRandom.nextInt(1000000));
		pendings.put(pending.mToken, pending);
		StandInServer.log(what + " auth code[" + pending.mCode + "] for[" + mobileNo + "]");
		return pending;
	}
}
