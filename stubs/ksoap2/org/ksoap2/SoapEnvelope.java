// Stand-in for the ksoap2 library (org.ksoap2), which cannot be had here. Written from its
// callers (ps/PSUACBase.sendWebservice): only the members they use, plus what those need.
package org.ksoap2;

/**
 * A SOAP envelope: the object written into the body of the request and the object read from the
 * body of the reply.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyIn;
	public Object bodyOut;
	/**
	 * Written as the encodingStyle attribute of the Body element when not null.
	 */
	public String encodingStyle;
	public int version;

	/**
	 * Only stored; ksoap2 also picks its namespaces by version.
	 */
	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
