// Stand-in for the ksoap2 library (org.ksoap2), which cannot be had here. Written from its
// callers (ps/PSUACBase.sendWebservice): only the members they use, plus what those need.
package org.ksoap2.serialization;

/**
 * One named parameter of a SoapObject: written as a child element holding the value's text.
 */
public class PropertyInfo {

	public String name;
	public String namespace;
	public Object value;
	public Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public Object getType() {
		return type;
	}
}
