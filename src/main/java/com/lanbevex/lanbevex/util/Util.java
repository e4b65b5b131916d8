package com.lanbevex.lanbevex.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.FileBase;
import com.lanbevex.lanbevex.ps.PS;
import com.lanbevex.lanbevex.ps.UpdateFileReq;
import com.lanbevex.lanbevex.ps.UpdateFileRsp;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.ServiceBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * 通用工具: strings, dates, screen, resources, system intents and the file upload.
 * Every date the app stores or sends is text in DATE_TIME_FORMAT, e.g. "2014-05-06 23:33:33";
 * the lenient parser also reads unpadded values such as the default version "1753-1-1 00:00:00".
 */
public class Util implements E.PS, E.DataBase, E.ActivityRequest {
	private static final String TAG = "Util";

	/**
	 * Storage and wire format for every date. The formatters below use Locale.US for it, so the
	 * digits stay ASCII whatever the device language is. Display formats use the device locale
	 * instead.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Bytes per UpdateFileReq packet; a file is sent as ceil(length / this) packets.
	 */
	private static final int UPDATE_FILE_PACKET_LENGTH = 32 * 1024;

	/**
	 * Path on the gateway server of the public web view of a page; the page's server id follows.
	 */
	private static final String SHARE_PAGE_PATH = "share/page/";

	private Util() {
	}

	// -------------------------------------------------------------------------
	// Strings
	// -------------------------------------------------------------------------

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	public static String addSlashToEnd(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	public static String removeSlashFromEnd(String url) {
		String result = url;
		// Every trailing slash is removed, not just one. "a//" gives "a", and "/" gives "".
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public static String removeSlashFromStart(String url) {
		String result = url;
		while (result.startsWith("/")) {
			result = result.substring(1);
		}
		return result;
	}

	/**
	 * A null string starts with nothing, so it gives false.
	 */
	public static boolean startsWithIgnoreCase(String str, String prefix) {
		// regionMatches gives false when prefix is longer than str, so a short str does not throw.
		return str != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWithIgnoreCase(String str, String suffix) {
		return str != null && str.length() >= suffix.length()
				&& str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/**
	 * MD5 digest of the UTF-8 bytes as 32 lowercase hex digits; passwords go to the server only in
	 * this form.
	 */
	public static String MD5Encode(String src) {
		String result = null;
		try {
			// The digest is taken over the UTF-8 bytes, so the same password gives the same hash
			// on every device whatever its default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// A byte shifted right keeps its sign. The mask drops those sign bits, so 0xAB
				// gives "ab" rather than a negative digit.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16));
				hex.append(Character.forDigit(b & 0xF, 16));
			}
			result = hex.toString();
		} catch (Exception e) {
			DebugBase.Log_e(TAG, "MD5Encode e[" + e.toString() + "]");
		}
		return result;
	}

	/**
	 * Base64 on one line (no line breaks), so the text fits in a JSON string.
	 */
	public static String encodeToBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String toJsonString(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Escapes plain text for Html.fromHtml: markup characters become entities and a line break
	 * becomes <br>, so the text reads back as it was typed.
	 */
	public static String htmlEncode(String text) {
		// Each character is looked at only once, so the "&" inside an entity written here is never
		// escaped again. For example, "a<b\n" gives "a&lt;b<br>".
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&#39;");
				break;
			case '\n':
				result.append("<br>");
				break;
			default:
				result.append(c);
				break;
			}
		}
		return result.toString();
	}

	public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
		return Html.fromHtml(source, imageGetter, tagHandler);
	}

	public static String toHtml(Spanned text) {
		return Html.toHtml(text);
	}

	/**
	 * The account is the user's mobile number.
	 */
	public static boolean isValidAccount(String account) {
		return isPhone(account);
	}

	/**
	 * 11 digits starting with 1 (a mainland mobile number); the contact reader keeps the last 11
	 * digits of a number before this check.
	 */
	public static boolean isPhone(String number) {
		return number != null && number.matches("1\\d{10}");
	}

	/**
	 * 6 to 20 characters without spaces; the password fields are capped at 20 by their watchers.
	 */
	public static boolean isValidPassWord(String password) {
		return password != null && password.matches("\\S{6,20}");
	}

	// -------------------------------------------------------------------------
	// ContentValues: missing keys read as 0 or "", and null text is stored as "" because the
	// text columns are NOT NULL.
	// -------------------------------------------------------------------------

	public static int getContentValueAsInteger(ContentValues values, String key) {
		Integer value = values.getAsInteger(key);
		return value == null ? 0 : value;
	}

	public static String getContentValueAsString(ContentValues values, String key) {
		String value = values.getAsString(key);
		return value == null ? "" : value;
	}

	public static void putContentValue(ContentValues values, String key, String value) {
		values.put(key, value == null ? "" : value);
	}

	// -------------------------------------------------------------------------
	// Dates
	// -------------------------------------------------------------------------

	public static String getCurrentDateTime() {
		return getCurrentDateTime(DATE_TIME_FORMAT);
	}

	public static String getCurrentDateTime(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	/**
	 * Formats milliseconds since 1970 in DATE_TIME_FORMAT.
	 */
	public static String getDateTime(long millis) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date(millis));
	}

	/**
	 * Parses a stored date; text that is not a date (including "") is logged and gives null.
	 */
	public static Date getDate(String time) {
		Date date = null;
		try {
			// A new formatter is made on every call because SimpleDateFormat must not be shared
			// between threads, and the update thread parses dates too.
			date = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(time);
		} catch (ParseException e) {
			DebugBase.Log_e(TAG, "getDate time[" + time + "] e[" + e.toString() + "]");
		}
		return date;
	}

	/**
	 * Compares two stored dates: negative, 0 or positive as left is earlier, equal or later. Text
	 * that is not a date counts as earlier than any date, so the order stays consistent for sorts.
	 */
	public static int DateCompare(String left, String right) {
		Date leftDate = getDate(left);
		Date rightDate = getDate(right);
		int result;
		// Both unparsable gives 0, so two unparsable values count as equal. Neither one then sorts
		// ahead of the other.
		if (leftDate == null) {
			result = (rightDate == null) ? 0 : -1;
		} else if (rightDate == null) {
			result = 1;
		} else {
			result = leftDate.compareTo(rightDate);
		}
		return result;
	}

	/**
	 * Letter, chat and comment times: only the clock for today, month and day for this year, the
	 * full date otherwise. Unparsable text is returned as it is.
	 */
	public static String formatTime(String time) {
		String result = time;
		Date date = getDate(time);
		if (date != null) {
			Calendar now = Calendar.getInstance();
			Calendar then = Calendar.getInstance();
			then.setTime(date);
			String format;
			// The year is checked before the day of the year. Otherwise a time from the same day
			// of an earlier year would show as today's clock only.
			if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
				format = "yyyy-MM-dd HH:mm";
			} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
				format = "MM-dd HH:mm";
			} else {
				format = "HH:mm";
			}
			// Display uses the device locale. Unparsable text was returned unchanged above.
			result = new SimpleDateFormat(format, Locale.getDefault()).format(date);
		}
		return result;
	}

	/**
	 * A page's event time without seconds (the picker has none), e.g. "2014-05-06 23:33".
	 */
	public static String formatTimeForPage(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Month and day of a stroll page's event time; its year goes in a separate, smaller line.
	 */
	public static String formatTimeForStrollPageList(String time) {
		return format(time, "MM-dd");
	}

	/**
	 * The year line of a stroll page, as html for fromHtml.
	 */
	public static String formatYearForStrollPageList(String time) {
		return "<small>" + getYear(time) + "</small>";
	}

	public static String getYear(String time) {
		return format(time, "yyyy");
	}

	/**
	 * Month number without padding, e.g. "3".
	 */
	public static String getMonthNum(String time) {
		return format(time, "M");
	}

	/**
	 * Month name in the device language (e.g. "Mar", or "3月" in Chinese).
	 */
	public static String getMonth(String time) {
		return format(time, "MMM");
	}

	/**
	 * Day of the month without padding, e.g. "6".
	 */
	public static String getDayOfMonth(String time) {
		return format(time, "d");
	}

	// Unparsable text gives "" for the date parts.
	private static String format(String time, String format) {
		String result = "";
		Date date = getDate(time);
		if (date != null) {
			result = new SimpleDateFormat(format, Locale.getDefault()).format(date);
		}
		return result;
	}

	// -------------------------------------------------------------------------
	// Screen and resources
	// -------------------------------------------------------------------------

	public static int getScreenWidth() {
		return ApplicationBase.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return ApplicationBase.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity() {
		return ApplicationBase.getContext().getResources().getDisplayMetrics().density;
	}

	public static String getResString(int resId) {
		return ApplicationBase.getContext().getString(resId);
	}

	public static float getResDimen(int resId) {
		return ApplicationBase.getContext().getResources().getDimension(resId);
	}

	/**
	 * Gender codes as the profile's gender list orders them: 0 man, 1 woman, anything else other.
	 */
	public static int getGenderStringId(byte gender) {
		int result;
		switch (gender) {
		case 0:
			result = R.string.gender_man;
			break;
		case 1:
			result = R.string.gender_woman;
			break;
		default:
			result = R.string.gender_other;
			break;
		}
		return result;
	}

	/**
	 * "Province City" from DistrictInfo ids. Id 0 means not set: no province gives "", no city
	 * gives the province alone.
	 */
	public static String getCity(int provinceId, int cityId) {
		String result = "";
		if (provinceId != 0) {
			// Both ids must be known to DistrictInfo. A city id is shown only when there is a
			// province id.
			result = getResString(DistrictInfo.getDistrictName(provinceId));
			if (cityId != 0) {
				result += " " + getResString(DistrictInfo.getDistrictName(cityId));
			}
		}
		return result;
	}

	/**
	 * A built-in image as an image source string ("id:///" + resource id), which ImageUtil loads
	 * like any other source.
	 */
	public static String getDefaultResourceString(int resId) {
		return ImageUtil.IMAGE_SOURCE_ID_PREFIX + resId;
	}

	/**
	 * The resource id of a built-in image source, or 0 for a file or server image.
	 */
	public static int getDefaultResourceId(String source) {
		int result = 0;
		if (source != null && source.startsWith(ImageUtil.IMAGE_SOURCE_ID_PREFIX)) {
			// The text after the prefix must be a whole number, as getDefaultResourceString writes
			// it. Any other text makes parseInt throw NumberFormatException.
			result = Integer.parseInt(source.substring(ImageUtil.IMAGE_SOURCE_ID_PREFIX.length()));
		}
		return result;
	}

	public static void setRelativeLayoutParams(View view, int width, int height,
			int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		// The params from the layout are kept, so its alignment rules stay in force.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = width;
		params.height = height;
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		// Setting the params again makes the view lay itself out with the new size and margins.
		view.setLayoutParams(params);
	}

	public static void hideSystemKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) ApplicationBase.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// -------------------------------------------------------------------------
	// Share
	// -------------------------------------------------------------------------

	/**
	 * Web address of a page that has a server id, on the gateway server.
	 */
	public static String getShareUrl(int pageServerId) {
		return ServiceBase.getServerAddress(DATABASE_SERVER_TYPE_GATEWAY).getUrlString()
				+ SHARE_PAGE_PATH + pageServerId;
	}

	public static String getShareStringBySms(String title, int pageServerId) {
		return ApplicationBase.getContext().getString(R.string.share_sms_content, title,
				getShareUrl(pageServerId));
	}

	// -------------------------------------------------------------------------
	// System intents
	// -------------------------------------------------------------------------

	public static void openBrowser(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * Sends the text straight away through SmsManager; when sent, the system reopens the given
	 * activity. With divide set, text too long for one message goes as several messages. The
	 * manager is the default SMS subscription's, which dividing needs.
	 */
	public static void sendSms(Context context, Class<?> cls, String phone, String content, boolean divide) {
		SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
		// FLAG_IMMUTABLE is required by newer Android versions for a PendingIntent. Every part of
		// a divided message reports through this same intent.
		PendingIntent sentIntent = PendingIntent.getActivity(context, 0, new Intent(context, cls),
				PendingIntent.FLAG_IMMUTABLE);
		if (divide) {
			// divideMessage gives a single part when the text fits in one message.
			for (String part : sms.divideMessage(content)) {
				sms.sendTextMessage(phone, null, part, sentIntent, null);
			}
		} else {
			sms.sendTextMessage(phone, null, content, sentIntent, null);
		}
		DebugBase.Log(TAG, "sendSms phone[" + phone + "]");
	}

	/**
	 * Opens the gallery to pick a picture; the result comes back to the activity under
	 * requestCode, with a MediaStore uri whose DATA column holds the file.
	 */
	public static void selectFile(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the camera writing into a new file in the image folder and returns that file's full
	 * name; the result comes back as ACTIVITY_REQUEST_CODE_TAKE_PHOTO.
	 */
	public static String takePhoto(Activity activity) {
		String folder = ApplicationBase.getImageFolder();
		// The caller keeps this name to find the picture when the result arrives. The camera
		// writes to the file rather than returning the image.
		String fileName = folder + FileBase.getNewFileName(folder, ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TAKE_PHOTO);
		DebugBase.Log(TAG, "takePhoto fileName[" + fileName + "]");
		return fileName;
	}

	/**
	 * Free-shape crop of a picture; see cropImage(Activity, String, int, int).
	 */
	public static String cropImage(Activity activity, String file) {
		return cropImage(activity, file, 0, 0);
	}

	/**
	 * Starts the system crop on a picture file and returns the full name of the new file the crop
	 * writes; the result comes back as ACTIVITY_REQUEST_CODE_IMAGE_CROP. A width and height fix
	 * the crop's shape and output size; 0 leaves both free.
	 */
	public static String cropImage(Activity activity, String file, int width, int height) {
		String folder = ApplicationBase.getImageFolder();
		String fileName = folder + FileBase.getNewFileName(folder, ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(file)), "image/*");
		intent.putExtra("crop", "true");
		// Both sizes must be positive to fix the shape. If either one is 0, the crop is free.
		if (width > 0 && height > 0) {
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
		}
		intent.putExtra("scale", true);
		// The cropped picture goes to the output file, not into the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_IMAGE_CROP);
		DebugBase.Log(TAG, "cropImage file[" + file + "] fileName[" + fileName + "]");
		return fileName;
	}

	// -------------------------------------------------------------------------
	// Background update
	// -------------------------------------------------------------------------

	/**
	 * Tells the user why a background update (UpdateTask) was refused by the server, with the
	 * same messages the screens show. It runs on the update thread; ToastBase moves the toast to
	 * the main thread.
	 */
	public static void processError(byte errorId) {
		DebugBase.Log_e(TAG, "processError errorId[" + errorId + "]");
		ActivityBase.showErrorInfo(errorId);
	}

	/**
	 * Uploads a local file to the server and returns the path the server stored it under, or null
	 * if the file cannot be read or any packet fails. It blocks until the last packet is answered,
	 * so it runs on worker threads only. The file goes as UpdateFileReq packets of
	 * UPDATE_FILE_PACKET_LENGTH bytes, each carrying the CRC32 of the whole file; the answer to
	 * the last packet carries the path, earlier ones answer success or PS_ERROR_ID_NEXT_PACKAGE.
	 * useType is one of PS_FILE_USE_TYPE_*.
	 */
	public static String updateFile(String path, byte useType) {
		String result = null;
		try {
			File file = new File(path);
			// The whole file is read into memory before the first packet is sent, because the CRC
			// must cover all of it.
			int length = (int) file.length();
			byte[] content = new byte[length];
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			// read may return fewer bytes than asked, so it is repeated until the file is in or
			// the stream ends.
			while (read < length) {
				int count = in.read(content, read, length - read);
				if (count < 0) {
					break;
				}
				read += count;
			}
			in.close();

			CRC32 crc = new CRC32();
			crc.update(content);
			byte fileType = FileBase.getFileType(path);
			// This is the number of packets, rounded up. For example, 70000 bytes give (70000 +
			// 32767) / 32768 = 3 packets of 32768, 32768 and 4464 bytes. An empty file gives 0
			// packets, and the result stays null.
			int pCount = (length + UPDATE_FILE_PACKET_LENGTH - 1) / UPDATE_FILE_PACKET_LENGTH;
			DebugBase.Log(TAG, "updateFile path[" + path + "] length[" + length + "] pCount[" + pCount + "]");

			for (int i = 0; i < pCount; i++) {
				int offset = i * UPDATE_FILE_PACKET_LENGTH;
				byte[] data = Arrays.copyOfRange(content, offset,
						Math.min(offset + UPDATE_FILE_PACKET_LENGTH, length));
				UpdateFileReq req = new UpdateFileReq(useType, fileType, crc.getValue(), pCount,
						length, UPDATE_FILE_PACKET_LENGTH, offset, data);
				// If there is no answer, the upload stops and the result stays null. The server is
				// not asked again.
				String json = PS.send(ServiceBase.getServerAddress(req), req);
				if (json == null) {
					DebugBase.Log_e(TAG, "updateFile json null packet[" + i + "]");
					break;
				}
				UpdateFileRsp rsp = new UpdateFileRsp(req.getTId(), json);
				// Only the last packet's answer carries the stored path. Earlier packets only say
				// whether to go on.
				if (i == pCount - 1) {
					if (PS_ERROR_ID_SUCCESS == rsp.getErrorId()) {
						result = rsp.getPath();
					}
				} else if (PS_ERROR_ID_SUCCESS != rsp.getErrorId()
						&& PS_ERROR_ID_NEXT_PACKAGE != rsp.getErrorId()) {
					DebugBase.Log_e(TAG, "updateFile packet[" + i + "] getErrorId[" + rsp.getErrorId() + "]");
					break;
				}
			}
		} catch (IOException e) {
			DebugBase.Log_e(TAG, "updateFile e[" + e.toString() + "]");
		}
		DebugBase.Log(TAG, "updateFile result[" + result + "]");
		return result;
	}
}
