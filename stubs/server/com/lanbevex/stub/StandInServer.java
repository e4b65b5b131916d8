// Server stand-in: the app's server can't be had, so this small program takes its place. It
// answers the app's SOAP 1.1 calls (method "readme" in http://readme.org/webservice, one string
// parameter "json") from its own stored state, loaded from a JSON data file, and serves files
// (covers, the update package) by plain HTTP GET. Written from the app's callers
// (ps/PSUACBase, ps/PSUASBase, ps/PS and the Req/Rsp classes). Plain Java 17, no Android classes.
package com.lanbevex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Start: java -cp CLASSES com.lanbevex.stub.StandInServer [port] [data file], or from code:
 * StandInServer.start(port, dataFile). Port 0 takes any free port (see getPort).
 *
 * System properties: standin.port and standin.data (used by main when an argument is missing),
 * standin.files (folder of served files, default "files" beside the data file),
 * standin.currentVersion and standin.minVersion (override the data file's Version),
 * standin.uploads (folder of uploaded files, default a new temporary folder).
 *
 * Requests arrive on any path, also as absolute-URI proxy requests ("POST http://host:port/"),
 * since the app reaches its fixed nav address through http.proxyHost pointing here. The nav
 * reply then gives this server's own loopback address for every server list.
 */
public class StandInServer {

	private static final String TAG = "StandInServer";

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NAMESPACE = "http://readme.org/webservice";
	private static final String METHOD = "readme";
	private static final String PARAMETER = "json";

	// Error ids, as in the app's E.PS.
	static final int PS_ERROR_ID_SUCCESS = 0;
	static final int PS_ERROR_ID_MUST_UPDATE = -1;
	static final int PS_ERROR_ID_NEED_UPDATE = -2;
	static final int PS_ERROR_ID_NOT_FIND = -3;
	static final int PS_ERROR_ID_SERVER_ERROR = -4;
	static final int PS_ERROR_ID_PASSWORD_ERROR = -8;
	static final int PS_ERROR_ID_TOKEN_ERROR = -9;
	static final int PS_ERROR_ID_FORMAT_ERROR = -10;
	static final int PS_ERROR_ID_UNSUPPORT_ERROR = -11;
	static final int PS_ERROR_ID_NO_PERMISSION = -12;
	static final int PS_ERROR_ID_UNSIGNUP = -17;

	/**
	 * Answers one request aid: reads the request map and fills the response map, which already
	 * holds AId (request aid + 1) and TId.
	 */
	interface AidHandler {
		void handle(Map<String, Object> req, Map<String, Object> rsp);
	}

	private final Map<Integer, AidHandler> mHandlers = new HashMap<Integer, AidHandler>();
	private final HttpServer mServer;
	private final Path mFilesDir;

	// Stored state, loaded from the data file.
	private final int mNavVersion;
	private final String mCurrentVersion;
	private final String mMinVersion;
	private final String mUpdateFile;
	private final String mUpdateDescription;
	private final Store mStore;
	private final FileAids mFiles;

	// -------------------------------------------------------------------------
	// Start and stop.
	// -------------------------------------------------------------------------

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 0);
		Path dataFile = Paths.get(args.length > 1 ? args[1] : System.getProperty("standin.data", "stubs/server/data.json"));
		StandInServer server = start(port, dataFile);
		log("listening on " + server.getBaseUrl() + " data[" + dataFile + "] files[" + server.mFilesDir + "]");
	}

	public static StandInServer start(int port, Path dataFile) throws IOException {
		StandInServer server = new StandInServer(port, dataFile);
		server.mServer.start();
		return server;
	}

	@SuppressWarnings("unchecked")
	private StandInServer(int port, Path dataFile) throws IOException {
		Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
		Map<String, Object> version = (Map<String, Object>) data.get("Version");

		mNavVersion = intOf(data.get("NavVersion"));
		mCurrentVersion = System.getProperty("standin.currentVersion", (String) version.get("Current"));
		mMinVersion = System.getProperty("standin.minVersion", (String) version.get("Minimum"));
		mUpdateFile = (String) version.get("UpdateFile");
		mUpdateDescription = (String) version.get("UpdateDescription");
		mStore = new Store(data);

		Path base = dataFile.toAbsolutePath().getParent();
		mFilesDir = Paths.get(System.getProperty("standin.files", base.resolve("files").toString())).toAbsolutePath().normalize();
		Path uploads = System.getProperty("standin.uploads") != null ? Paths.get(System.getProperty("standin.uploads"))
				: Files.createTempDirectory("standin-uploads");
		mFiles = new FileAids(this, mStore, uploads.toAbsolutePath().normalize());
		new AccountAids(this, mStore);
		new ProfileAids(this, mStore);
		new NoteAids(this, mStore);
		new SocialAids(this, mStore);
		new StrollAids(this, mStore);
		new CommentAids(this, mStore);

		mHandlers.put(11, this::getNavInfo);
		mHandlers.put(21, this::checkVersion);
		mHandlers.put(41, this::login);
		mHandlers.put(51, this::logout);
		mHandlers.put(231, this::getStrollList);

		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext("/", this::handleExchange);
	}

	/** Lets an area of the stand-in answer a request aid. */
	void handle(int aid, AidHandler handler) {
		mHandlers.put(aid, handler);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Scheme and host of this server as the nav reply gives them, e.g. "http://127.0.0.1". */
	private String getHostUrl() {
		return "http://" + mServer.getAddress().getAddress().getHostAddress();
	}

	private String getBaseUrl() {
		return getHostUrl() + ":" + getPort() + "/";
	}

	// -------------------------------------------------------------------------
	// Request aids.
	// -------------------------------------------------------------------------

	/* aid 11: every server list is this server. */
	private void getNavInfo(Map<String, Object> req, Map<String, Object> rsp) {
		rsp.put("ErrorId", PS_ERROR_ID_SUCCESS);
		rsp.put("NavVersion", mNavVersion);
		String[] keys = { "GWS", "IMGS_LOGO", "IMGS_NOTE", "IMGS_COVER", "VS", "AS", "FS" };
		for (String key : keys) {
			Map<String, Object> address = new LinkedHashMap<String, Object>();
			address.put("Url", getHostUrl());
			address.put("Port", getPort());
			List<Object> list = new ArrayList<Object>();
			list.add(address);
			rsp.put(key, list);
		}
	}

	/* aid 21: 0 up to date, -1 below the minimum version, -2 below the current version. */
	private void checkVersion(Map<String, Object> req, Map<String, Object> rsp) {
		String clientVersion = stringOf(req.get("ClientVersion"));
		int errorId = PS_ERROR_ID_SUCCESS;
		if (compareVersions(clientVersion, mMinVersion) < 0) {
			errorId = PS_ERROR_ID_MUST_UPDATE;
		} else if (compareVersions(clientVersion, mCurrentVersion) < 0) {
			errorId = PS_ERROR_ID_NEED_UPDATE;
		}
		rsp.put("ErrorId", errorId);
		if (errorId != PS_ERROR_ID_SUCCESS) {
			rsp.put("UpdateUrl", getBaseUrl() + mUpdateFile);
			rsp.put("UpdateDescription", mUpdateDescription);
		}
	}

	/* aid 41: the client sends the MD5 hex digest of the password (LoginReq), as stored. */
	private void login(Map<String, Object> req, Map<String, Object> rsp) {
		Map<String, Object> account = findAccount(stringOf(req.get("MobileNo")));
		if (account == null) {
			rsp.put("ErrorId", PS_ERROR_ID_UNSIGNUP);
		} else if (!stringOf(account.get("Password")).equalsIgnoreCase(stringOf(req.get("Password")))) {
			rsp.put("ErrorId", PS_ERROR_ID_PASSWORD_ERROR);
		} else {
			String token = UUID.randomUUID().toString().replace("-", "");
			int userId = intOf(account.get("UserId"));
			mStore.tokens.put(token, userId);
			rsp.put("ErrorId", PS_ERROR_ID_SUCCESS);
			rsp.put("Token", token);
			rsp.put("UserId", userId);
			rsp.put("UserInfoVersion", intOf(account.get("UserInfoVersion")));
		}
	}

	/* aid 51: forgets the token. */
	private void logout(Map<String, Object> req, Map<String, Object> rsp) {
		Integer userId = mStore.tokens.remove(stringOf(req.get("Token")));
		rsp.put("ErrorId", userId == null ? PS_ERROR_ID_TOKEN_ERROR : PS_ERROR_ID_SUCCESS);
	}

	/* aid 231: the stored strolls; SCover is a path of a served file, which the app resolves
	 * against its image cover server (this server). ItemCount counts the items the stroll shows. */
	private void getStrollList(Map<String, Object> req, Map<String, Object> rsp) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> stroll : mStore.strolls) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("SId", intOf(stroll.get("SId")));
			item.put("SName", stringOf(stroll.get("SName")));
			item.put("SCover", stringOf(stroll.get("SCover")));
			item.put("State", intOf(stroll.get("State")));
			item.put("CreateTime", stringOf(stroll.get("CreateTime")));
			item.put("CType", intOf(stroll.get("CType")));
			item.put("ItemCount", StrollAids.shownItems(mStore, intOf(stroll.get("SId"))).size());
			list.add(item);
		}
		rsp.put("ErrorId", PS_ERROR_ID_SUCCESS);
		rsp.put("List", list);
	}

	Map<String, Object> findAccount(String mobileNo) {
		for (Map<String, Object> account : mStore.users) {
			if (mobileNo.equals(stringOf(account.get("MobileNo")))) {
				return account;
			}
		}
		return null;
	}

	// -------------------------------------------------------------------------
	// Dispatch.
	// -------------------------------------------------------------------------

	/**
	 * Answers one request JSON with a response JSON: AId (request aid + 1), TId, ErrorId and the
	 * fields of the aid. Unknown aids get -11, text that is not a JSON request -10.
	 */
	@SuppressWarnings("unchecked")
	synchronized String dispatch(String json) {
		Map<String, Object> rsp = new LinkedHashMap<String, Object>();
		Map<String, Object> req;
		int aid;
		try {
			req = (Map<String, Object>) Json.parse(json);
			aid = intOf(req.get("AId"));
			rsp.put("AId", aid + 1);
			rsp.put("TId", intOf(req.get("TId")));
		} catch (IllegalArgumentException | ClassCastException e) {
			log("dispatch bad request[" + json + "] e[" + e + "]");
			rsp.put("ErrorId", PS_ERROR_ID_FORMAT_ERROR);
			return Json.write(rsp);
		}

		AidHandler handler = mHandlers.get(aid);
		if (handler == null) {
			rsp.put("ErrorId", PS_ERROR_ID_UNSUPPORT_ERROR);
		} else {
			handler.handle(req, rsp);
		}
		log("dispatch aid[" + aid + "] tid[" + rsp.get("TId") + "] ErrorId[" + rsp.get("ErrorId") + "]");
		return Json.write(rsp);
	}

	private void handleExchange(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			// For a proxy request the URI is absolute; its path is what counts.
			String path = exchange.getRequestURI().getPath();
			log(method + " " + exchange.getRequestURI());
			if ("POST".equals(method)) {
				handleSoap(exchange);
			} else if ("GET".equals(method)) {
				handleFile(exchange, path);
			} else {
				send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable e) {
			log("handleExchange e[" + e + "]");
			send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void handleSoap(HttpExchange exchange) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String json;
		try {
			json = readJsonParameter(body);
		} catch (IllegalArgumentException | XMLStreamException e) {
			log("handleSoap fault[" + e.getMessage() + "]");
			String fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escapeXml(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
			send(exchange, 500, "text/xml; charset=utf-8", envelope(fault).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String result = "<" + METHOD + "Response xmlns=\"" + NAMESPACE + "\"><" + METHOD + "Result>" + escapeXml(dispatch(json))
				+ "</" + METHOD + "Result></" + METHOD + "Response>";
		send(exchange, 200, "text/xml; charset=utf-8", envelope(result).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The text of the "json" child of the "readme" element (namespace NAMESPACE) in the SOAP Body.
	 */
	private static String readJsonParameter(byte[] body) throws XMLStreamException {
		XMLStreamReader reader = XMLInputFactory.newDefaultFactory().createXMLStreamReader(new ByteArrayInputStream(body));
		int depth = 0;
		int bodyDepth = -1;
		int methodDepth = -1;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.END_ELEMENT) {
				depth--;
			} else if (event == XMLStreamConstants.START_ELEMENT) {
				depth++;
				if (bodyDepth < 0) {
					if (SOAP_ENV.equals(reader.getNamespaceURI()) && "Body".equals(reader.getLocalName())) {
						bodyDepth = depth;
					}
				} else if (methodDepth < 0) {
					if (!NAMESPACE.equals(reader.getNamespaceURI()) || !METHOD.equals(reader.getLocalName())) {
						throw new IllegalArgumentException("unknown method {" + reader.getNamespaceURI() + "}" + reader.getLocalName());
					}
					methodDepth = depth;
				} else if (depth == methodDepth + 1 && PARAMETER.equals(reader.getLocalName())) {
					// getElementText stops on the end tag, which the loop then does not see.
					String text = reader.getElementText();
					depth--;
					return text;
				}
			}
		}
		throw new IllegalArgumentException(methodDepth < 0 ? "no " + METHOD + " call in the SOAP Body" : "no " + PARAMETER + " parameter");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	/* Plain GET of a file under the files folder: /cover/stroll_1.png -> files/cover/stroll_1.png */
	private void handleFile(HttpExchange exchange, String path) throws IOException {
		String relative = path.replaceFirst("^/+", "");
		Path file = mFilesDir.resolve(relative).normalize();
		if (!Files.isRegularFile(file)) {
			// A sized copy ("w_" or "s_" before the name, ImageUtil.getFullUrl): one size is kept.
			relative = relative.replaceFirst("(^|/)(w_|s_)([^/]*)$", "$1$3");
			file = mFilesDir.resolve(relative).normalize();
		}
		Path upload = mFiles.find(relative);
		if (upload != null) {
			file = upload;
		} else if (!file.startsWith(mFilesDir) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getFileName().toString().toLowerCase();
		String type = "application/octet-stream";
		if (name.endsWith(".png")) {
			type = "image/png";
		} else if (name.endsWith(".gif")) {
			type = "image/gif";
		} else if (name.endsWith(".jpg")) {
			type = "image/jpeg";
		} else if (name.endsWith(".html")) {
			type = "text/html; charset=utf-8";
		} else if (name.endsWith(".apk")) {
			type = "application/vnd.android.package-archive";
		}
		send(exchange, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// -------------------------------------------------------------------------
	// Helpers.
	// -------------------------------------------------------------------------

	/** Numbers may come as JSON numbers or numeric strings; missing gives 0. */
	static int intOf(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}

	static String stringOf(Object value) {
		return value == null ? "" : value.toString();
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"); missing parts count as 0. */
	static int compareVersions(String a, String b) {
		List<Integer> pa = versionParts(a);
		List<Integer> pb = versionParts(b);
		for (int i = 0; i < Math.max(pa.size(), pb.size()); i++) {
			int x = i < pa.size() ? pa.get(i) : 0;
			int y = i < pb.size() ? pb.get(i) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	private static List<Integer> versionParts(String version) {
		List<Integer> parts = new ArrayList<Integer>();
		Matcher m = Pattern.compile("\\d+").matcher(version == null ? "" : version);
		while (m.find()) {
			parts.add(Integer.parseInt(m.group()));
		}
		return parts;
	}

	static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void log(String message) {
		System.out.println(TAG + " " + message);
	}
}
