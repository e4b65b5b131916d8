/*
 * Limits the length of an EditText's text, counting either characters or GBK bytes. In byte mode
 * the budget is twice the limit. beforeTextChanged records the length and edit position before
 * each change. afterTextChanged uses those values to cut back only the newly inserted text that
 * lies before the cursor. It can also remove newlines, show the remaining count in a TextView, and
 * notify a callback. Emoji images are counted as their Unicode characters.
 */
package com.lanbevex.lanbevex.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbevex.lanbevex.interfaces.TextWatcherCallback;
import com.lanbevex.lanbevex.util.DebugBase;

import java.io.UnsupportedEncodingException;

public class TextWatcherBase implements TextWatcher {

	private static final String TAG = "WITextWatcher";

	private EditText mEdit = null;
	/**
	 * The limit in characters. In GBK mode a two-byte character uses one unit and a one-byte
	 * character uses half a unit.
	 */
	private int mLimitLen = 0;
	private TextView mRemain = null;
	private boolean mIsGBK = false;
	private boolean mIsEnterAllowed = true;
	private TextWatcherCallback mCallback = null;

	/**
	 * Set by beforeTextChanged and read by the next afterTextChanged, so they describe the text
	 * just before the current edit.
	 */
	private int mBeforeLen = 0;
	private int mBeforeStart = 0;

	public TextWatcherBase(EditText edit, int limitLen) {
		this(edit, limitLen, false/*isGBK*/, null/*remain*/, true/*isEnterAllowed*/, null/*callback*/);
	}

	public TextWatcherBase(EditText edit, int limitLen, TextWatcherCallback callback) {
		this(edit, limitLen, false/*isGBK*/, null/*remain*/, true/*isEnterAllowed*/, callback);
	}

	public TextWatcherBase(EditText edit, int limitLen, boolean isGBK, TextView remain) {
		this(edit, limitLen, isGBK, remain, true/*isEnterAllowed*/, null/*callback*/);
	}

	public TextWatcherBase(EditText edit, int limitLen, boolean isGBK, TextView remain, boolean isEnterAllowed, TextWatcherCallback callback) {
		mEdit = edit;
		mLimitLen = limitLen;
		mRemain = remain;
		mIsGBK = isGBK;
		mIsEnterAllowed = isEnterAllowed;
		mCallback = callback;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String ss = null;
		int afterStart = mEdit.getSelectionStart();

		String text = EmojiUtil.replaceEmojiToUnicodeChar(s).toString();

		String enterChar = "\n";
		// Each pass removes only the last newline. Editing s inside afterTextChanged runs the
		// watcher again, and that later pass removes any remaining newline.
		if (!mIsEnterAllowed && text.contains(enterChar)) {
			int startPos = text.lastIndexOf(enterChar);
			s.delete(startPos, startPos+1);
			text = EmojiUtil.replaceEmojiToUnicodeChar(s).toString();
			afterStart = mEdit.getSelectionStart();
		}

		DebugBase.Log(TAG, "afterTextChanged mBeforeStart[" + mBeforeStart
				+ "] afterStart[" + afterStart + "]");
		if (mIsGBK) {
			try {
				// Re-decoding the GBK bytes as ISO8859_1 yields one char per byte, so the string's
				// length is the byte count.
				ss = new String(text.getBytes("GBK"), "ISO8859_1");
				DebugBase.Log(TAG, "afterTextChanged text[" + text.length() + "] ss[" + ss.length() + "]");
				if (ss.length() > mLimitLen * 2) {
					// Example with a limit of 5 (10 bytes): 8 bytes exist, and two Chinese
					// characters (4 bytes) are inserted at position 2, so afterStart is 4. The
					// byte budget left is 2. At i=4 the insertion is 4 bytes, which is too many;
					// at i=3 it is 2 bytes, which fits. Then delete(3,4) runs. If nothing fits, i
					// ends at mBeforeStart and the whole insertion goes.
					int maxInsertLen = mLimitLen * 2 - mBeforeLen;
					int i = 0;
					for(i = afterStart; i > mBeforeStart; i--) {
						String insertStr = new String(text.substring(mBeforeStart, i).getBytes("GBK"), "ISO8859_1");
						DebugBase.Log(TAG, "afterTextChanged i[" + i + "] length[" + insertStr.length() + "]");
						if (insertStr.length() <= maxInsertLen) {
							break;
						}
					}
					DebugBase.Log(TAG, "afterTextChanged delete start[" + i + "] afterStart[" + afterStart + "]");
					s.delete(i, afterStart);
				}
			} catch (UnsupportedEncodingException e) {
				DebugBase.Log(TAG, "afterTextChanged ex[" + e.toString() + "]");
			}
		} else {
			DebugBase.Log(TAG, "afterTextChanged text[" + text.length() + "] mLimitLen[" + mLimitLen + "] mBeforeLen[" + mBeforeLen + "]");
			if (text.length() > mLimitLen) {
				// Keeps only as many inserted chars as fit: limit 10, 8 before, insert at 3 keeps
				// positions 3-4 and deletes up to the cursor.
				// Text set whole, with the cursor left before it, is cut at the limit.
				int start = mBeforeStart + (mLimitLen - mBeforeLen);
				s.delete(start, afterStart < start ? s.length() : afterStart);
				DebugBase.Log(TAG, "afterTextChanged delete end");
			}
		}

		if (mRemain != null) {
			text = EmojiUtil.replaceEmojiToUnicodeChar(s).toString();
			if (mIsGBK) {
				try {
					ss = new String(text.getBytes("GBK"), "ISO8859_1");
				} catch (UnsupportedEncodingException ex) {
					DebugBase.Log(TAG, "afterTextChanged ex[" + ex.toString() + "]");
				}
				// Shows the remaining count in characters, as half the remaining bytes, rounded
				// down. Example: a limit of 5 with 7 bytes used gives (10-7)/2 = 1.
				mRemain.setText(String.valueOf((mLimitLen * 2 - ss.length()) / 2));
			} else {
				// Can show a negative number if the text is still over the limit, for example when
				// the cut is skipped or comes up short.
				mRemain.setText(String.valueOf(mLimitLen - text.length()));
			}
		}

		if (mCallback != null) {
			mCallback.afterTextChangedCallback();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		String text = EmojiUtil.replaceEmojiToUnicodeChar(s).toString();
		if (mIsGBK) {
			try {
				String ss = new String(text.getBytes("GBK"), "ISO8859_1");
				mBeforeLen = ss.length();
			} catch (UnsupportedEncodingException ex) {
				DebugBase.Log(TAG, "beforeTextChanged ex[" + ex.toString() + "]");
			}
		} else {
			mBeforeLen = text.length();
		}
		// The start of the edit, which afterTextChanged treats as the left end of the inserted
		// text.
		mBeforeStart = start;

		DebugBase.Log(TAG, "beforeTextChanged mBeforeLen[" + mBeforeLen
				+ "] mBeforeStart[" + mBeforeStart + "]");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
