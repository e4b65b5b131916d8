// Stand-in for the ksoap2 library (org.ksoap2), which cannot be had here. Written from its
// callers (ps/PSUACBase.sendWebservice): only the members they use, plus what those need.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Writes bodyOut (a SoapObject) as a SOAP 1.1 envelope and reads a reply envelope into bodyIn: a
 * SoapObject for the reply element whose properties are SoapPrimitives, one per child element.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * True: the method element declares its namespace as the default one, so the parameter
	 * elements are in it too, and no xsi:type is written (what .NET services expect).
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The first property of the reply element (for a .NET service, the "<method>Result" element)
	 * as a SoapPrimitive, or null when the reply element is empty.
	 */
	public Object getResponse() {
		// Several properties still give only the first; ksoap2 gives them all in a Vector.
		SoapObject response = (SoapObject) bodyIn;
		if (response == null || response.getPropertyCount() == 0) {
			return null;
		}
		return response.getProperty(0);
	}

	public void write(Writer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body");
		if (encodingStyle != null) {
			sb.append(" v:encodingStyle=\"").append(escape(encodingStyle)).append("\"");
		}
		sb.append(">");
		String tag = dotNet ? request.getName() : "n0:" + request.getName();
		sb.append("<").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo info = request.getPropertyInfo(i);
			sb.append("<").append(info.getName());
			if (info.getValue() == null) {
				sb.append(" i:nil=\"true\" />");
				continue;
			}
			if (!dotNet && info.getType() == String.class) {
				sb.append(" i:type=\"d:string\"");
			}
			sb.append(">").append(escape(info.getValue().toString()));
			sb.append("</").append(info.getName()).append(">");
		}
		sb.append("</").append(tag).append(">");
		sb.append("</v:Body></v:Envelope>");
		writer.write(sb.toString());
		writer.flush();
	}

	/**
	 * Reads a reply envelope. A SOAP Fault in the body is thrown as an IOException holding the
	 * faultstring.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);

		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
				parseBody(parser);
				return;
			}
			skip(parser);
		}
		throw new IOException("SOAP reply without a Body");
	}

	private void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			String faultString = null;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("faultstring".equals(parser.getName())) {
					faultString = parser.nextText();
				} else {
					skip(parser);
				}
			}
			// Thrown here, so from call; ksoap2 keeps the fault in bodyIn and getResponse throws
			// it as a SoapFault.
			throw new IOException("SOAP fault: " + faultString);
		}
		SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String namespace = parser.getNamespace();
			String name = parser.getName();
			PropertyInfo info = new PropertyInfo();
			info.setName(name);
			// Text only: a child with elements makes nextText throw, where ksoap2 builds a nested
			// SoapObject.
			info.setValue(new SoapPrimitive(namespace, name, parser.nextText()));
			info.setType(String.class);
			response.addProperty(info);
		}
		bodyIn = response;
	}

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth != 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("SOAP reply ends early");
			}
		}
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}
}
