// Part of the server stand-in (stubs/server): the app's server can't be had, so this small
// program answers its SOAP calls from its own stored state. This area takes file uploads (aid 91)
// and finds the stored files that the server then serves by GET. Plain Java 17.
package com.lanbevex.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Aid 91, as Util.updateFile sends it: a file in packets of PLength bytes, PCount packets in
 * order, each with its Offset, the whole file's Length and CRC (CRC32), and the packet's bytes
 * Base64 in Data. Every packet but the last is answered -20 (next package); the last one, when
 * the bytes add up to Length and their CRC matches, stores the file and answers its Path
 * ("upload/N.ext"), which GET then serves. A packet out of order or a wrong CRC gets -10.
 */
final class FileAids {

	private static final int PS_ERROR_ID_NEXT_PACKAGE = -20;

	private static final String[] EXTENSIONS = { "jpg", "png", "gif", "bmp", "wbmp" };

	private final Store mStore;
	private final Path mUploadDir;
	/** Upload in progress per user and CRC: the bytes received so far. */
	private final Map<String, ByteArrayOutputStream> mParts = new HashMap<String, ByteArrayOutputStream>();
	private int mLastFile = 0;

	FileAids(StandInServer server, Store store, Path uploadDir) {
		mStore = store;
		mUploadDir = uploadDir;
		server.handle(91, this::updateFile);
	}

	private void updateFile(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.userOf(req, rsp);
		if (userId == null) {
			return;
		}
		String key = userId + ":" + StandInServer.stringOf(req.get("CRC"));
		int offset = StandInServer.intOf(req.get("Offset"));
		int length = StandInServer.intOf(req.get("Length"));
		int packets = StandInServer.intOf(req.get("PCount"));
		int packetLength = StandInServer.intOf(req.get("PLength"));
		byte[] data = Base64.getMimeDecoder().decode(StandInServer.stringOf(req.get("Data")));

		ByteArrayOutputStream received = offset == 0 ? new ByteArrayOutputStream() : mParts.get(key);
		if (received == null || received.size() != offset || offset + data.length > length) {
			mParts.remove(key);
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_FORMAT_ERROR);
			return;
		}
		received.write(data, 0, data.length);
		boolean last = packetLength > 0 && offset / packetLength == packets - 1;
		if (!last) {
			mParts.put(key, received);
			rsp.put("ErrorId", PS_ERROR_ID_NEXT_PACKAGE);
			return;
		}
		mParts.remove(key);
		byte[] file = received.toByteArray();
		CRC32 crc = new CRC32();
		crc.update(file);
		if (file.length != length || crc.getValue() != Long.parseLong(StandInServer.stringOf(req.get("CRC")))) {
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_FORMAT_ERROR);
			return;
		}
		int type = StandInServer.intOf(req.get("FileType"));
		String path = "upload/" + (++mLastFile) + "." + (type >= 0 && type < EXTENSIONS.length ? EXTENSIONS[type] : "bin");
		try {
			Files.createDirectories(mUploadDir);
			Files.write(mUploadDir.resolve(path.substring("upload/".length())), file);
		} catch (IOException e) {
			StandInServer.log("updateFile e[" + e + "]");
			rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SERVER_ERROR);
			return;
		}
		StandInServer.log("updateFile user[" + userId + "] stored[" + path + "] length[" + length + "]");
		rsp.put("ErrorId", StandInServer.PS_ERROR_ID_SUCCESS);
		rsp.put("Path", path);
	}

	/** The stored upload for a GET path "upload/N.ext", or null. */
	Path find(String path) {
		if (!path.startsWith("upload/")) {
			return null;
		}
		String name = path.substring("upload/".length());
		Path file = mUploadDir.resolve(name).normalize();
		return file.startsWith(mUploadDir) && Files.isRegularFile(file) ? file : null;
	}
}
