// Stand-in for the ksoap2 library (org.ksoap2), which cannot be had here. Written from its
// callers (ps/PSUACBase.sendWebservice): only the members they use, plus what those need.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends an envelope as a SOAP 1.1 HTTP POST and reads the reply into the same envelope. The JVM's
 * proxy settings (http.proxyHost / http.proxyPort) apply, as for any HttpURLConnection.
 */
public class HttpTransportSE {

	protected String url;
	protected int timeout;

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		envelope.write(new OutputStreamWriter(body, "UTF-8"));
		byte[] request = body.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// No User-Agent header is set here; ksoap2 sends its own.
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setFixedLengthStreamingMode(request.length);

			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A 500 reply may carry a SOAP Fault: read it so the fault text is reported.
				InputStream error = connection.getErrorStream();
				if (error != null && status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					try {
						envelope.parse(error);
					} finally {
						error.close();
					}
				}
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}

			InputStream in = connection.getInputStream();
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
