// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. Plain Java 17, no Android classes.
package com.lanbevex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer for the stand-in: objects are LinkedHashMap, arrays ArrayList,
 * numbers Long (or Double when they have a fraction or exponent), plus String, Boolean and null.
 */
final class Json {

	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		json.skipSpace();
		Object value = json.readValue();
		json.skipSpace();
		if (json.mPos != text.length()) {
			throw json.error("trailing text");
		}
		return value;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	// -------------------------------------------------------------------------
	// Reading.
	// -------------------------------------------------------------------------

	private Object readValue() {
		if (mPos >= mText.length()) {
			throw error("unexpected end");
		}
		char c = mText.charAt(mPos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			return readWord("true", Boolean.TRUE);
		case 'f':
			return readWord("false", Boolean.FALSE);
		case 'n':
			return readWord("null", null);
		default:
			return readNumber();
		}
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		mPos++;
		skipSpace();
		if (peek() == '}') {
			mPos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("expected a key");
			}
			String key = readString();
			skipSpace();
			expect(':');
			skipSpace();
			map.put(key, readValue());
			skipSpace();
			char c = next();
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("expected , or }");
			}
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		mPos++;
		skipSpace();
		if (peek() == ']') {
			mPos++;
			return list;
		}
		while (true) {
			skipSpace();
			list.add(readValue());
			skipSpace();
			char c = next();
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("expected , or ]");
			}
		}
	}

	private String readString() {
		StringBuilder sb = new StringBuilder();
		mPos++;
		while (true) {
			char c = next();
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = next();
			switch (c) {
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				if (mPos + 4 > mText.length()) {
					throw error("bad \\u escape");
				}
				sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
				mPos += 4;
				break;
			default:
				sb.append(c);
				break;
			}
		}
	}

	private Object readWord(String word, Object value) {
		if (!mText.startsWith(word, mPos)) {
			throw error("unexpected text");
		}
		mPos += word.length();
		return value;
	}

	private Number readNumber() {
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
			mPos++;
		}
		String number = mText.substring(start, mPos);
		if (number.isEmpty()) {
			throw error("unexpected character");
		}
		if (number.indexOf('.') >= 0 || number.indexOf('e') >= 0 || number.indexOf('E') >= 0) {
			return Double.valueOf(number);
		}
		return Long.valueOf(number);
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	private char peek() {
		if (mPos >= mText.length()) {
			throw error("unexpected end");
		}
		return mText.charAt(mPos);
	}

	private char next() {
		char c = peek();
		mPos++;
		return c;
	}

	private void expect(char c) {
		if (next() != c) {
			throw error("expected " + c);
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON " + what + " at " + mPos);
	}

	// -------------------------------------------------------------------------
	// Writing.
	// -------------------------------------------------------------------------

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			writeString(sb, value.toString());
		}
	}

	private static void writeString(StringBuilder sb, String text) {
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
				break;
			}
		}
		sb.append('"');
	}
}
