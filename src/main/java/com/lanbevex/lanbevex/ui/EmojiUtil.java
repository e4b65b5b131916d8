package com.lanbevex.lanbevex.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.ImageUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between emoji characters in text and emoji images. Text that is stored or sent holds
 * the Unicode characters; a view shows each of them as an image span whose source is
 * "id:///" plus the drawable id, which ImageGetterBase resolves. Every emoji is a single UTF-16
 * char, as is the object character of its image span, so positions agree in both forms.
 */
public class EmojiUtil {

	private static final String TAG = "EmojiUtil";

	// 表情字符, 与下面的表情图片一一对应, 顺序即表情面板中的顺序
	private static final char[] EMOJI_CHARS = {
		'\u263A', '\u2764', '\u2728', '\u2B50', '\u2600', '\u2601',
		'\u2614', '\u26A1', '\u2744', '\u26C4', '\u2615', '\u2668',
		'\u270C', '\u270A', '\u270B', '\u261D', '\u26BD', '\u26BE',
		'\u2708', '\u260E', '\u2709', '\u270F', '\u2753', '\u2757'
	};

	// 表情图片
	private static final int[] EMOJI_IDS = {
		R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
		R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
		R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
		R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16,
		R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20,
		R.drawable.emoji_21, R.drawable.emoji_22, R.drawable.emoji_23, R.drawable.emoji_24
	};

	/**
	 * Built once from EMOJI_IDS. getEmojiIdList returns this list itself, not a copy, so a
	 * caller's change reaches every later caller.
	 */
	private static final ArrayList<Integer> mEmojiIdList = new ArrayList<Integer>();
	static {
		for (int id : EMOJI_IDS) {
			mEmojiIdList.add(id);
		}
	}

	// 复制时Html.toHtml把非ASCII字符写成"&#十进制;"
	private static final Pattern CHAR_REF = Pattern.compile("&#(\\d{1,7});");

	private EmojiUtil() {
	}

	/**
	 * The drawable ids of all emoji, in panel order.
	 */
	public static ArrayList<Integer> getEmojiIdList() {
		return mEmojiIdList;
	}

	/**
	 * Turns every emoji character into an img tag for Util.fromHtml; the rest of the text is kept
	 * as it is. A null text gives "".
	 */
	public static String convertEmojiUnicodeCharToImage(String text) {
		if (text == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// An index found in EMOJI_CHARS is used in EMOJI_IDS. The two arrays must keep the
			// same length and order.
			int index = indexOfChar(c);
			if (index >= 0) {
				// For index 0 the tag is "<img src='" + IMAGE_SOURCE_ID_PREFIX +
				// R.drawable.emoji_01 + "'/>".
				sb.append("<img src='").append(ImageUtil.IMAGE_SOURCE_ID_PREFIX)
						.append(EMOJI_IDS[index]).append("'/>");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a copy of the text in which each emoji image span is replaced by its emoji
	 * character. Other spans, other images included, stay; the given text is not changed.
	 */
	public static Spanned replaceEmojiToUnicodeChar(CharSequence text) {
		// The spans are edited on a copy, so the caller's text stays unchanged.
		SpannableStringBuilder sb = new SpannableStringBuilder(text);

		ImageSpan[] spans = sb.getSpans(0, sb.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			String source = span.getSource();
			if (source == null || !source.startsWith(ImageUtil.IMAGE_SOURCE_ID_PREFIX)) {
				continue;
			}

			// The text after the prefix must be a decimal drawable id.
			int index = indexOfId(Integer.parseInt(source.substring(ImageUtil.IMAGE_SOURCE_ID_PREFIX.length())));
			if (index < 0) {
				DebugBase.Log(TAG, "replaceEmojiToUnicodeChar unknown source[" + source + "]");
				continue;
			}

			int start = sb.getSpanStart(span);
			int end = sb.getSpanEnd(span);
			// The span is removed before the replace, so it does not stay attached to the new
			// character.
			sb.removeSpan(span);
			// The span's one object character becomes one emoji character, so later span positions
			// do not shift.
			sb.replace(start, end, String.valueOf(EMOJI_CHARS[index]));
		}
		return sb;
	}

	/**
	 * Html.toHtml writes the emoji characters as numeric character references; this turns those
	 * back into the characters so convertEmojiUnicodeCharToImage can find them. Every other
	 * reference stays for Util.fromHtml to resolve.
	 */
	public static String decode(String html) {
		Matcher matcher = CHAR_REF.matcher(html);
		StringBuffer sb = new StringBuffer(html.length());
		while (matcher.find()) {
			// At most 7 digits keeps the value at or below 9999999, so parseInt cannot overflow.
			int code = Integer.parseInt(matcher.group(1));
			String replacement = matcher.group();
			// Codes above 0xFFFF are skipped before the cast, since (char) would wrap them:
			// 0x1263A would become 0x263A.
			if (code <= Character.MAX_VALUE && indexOfChar((char) code) >= 0) {
				replacement = String.valueOf((char) code);
			}
			// The replacement is quoted so it is inserted literally and never read as a group
			// reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private static int indexOfChar(char c) {
		for (int i = 0; i < EMOJI_CHARS.length; i++) {
			if (EMOJI_CHARS[i] == c) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOfId(int id) {
		for (int i = 0; i < EMOJI_IDS.length; i++) {
			if (EMOJI_IDS[i] == id) {
				return i;
			}
		}
		return -1;
	}
}
