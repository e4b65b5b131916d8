// Stand-in for the ksoap2 library (org.ksoap2), which cannot be had here. Written from its
// callers (ps/PSUACBase.sendWebservice): only the members they use, plus what those need.
package org.ksoap2.serialization;

/**
 * A simple value read from a reply: the text of one element.
 */
public class SoapPrimitive {

	protected String namespace;
	protected String name;
	protected String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	/**
	 * The element's text.
	 */
	@Override
	public String toString() {
		return value;
	}
}
