// Stand-in for the ksoap2 library (org.ksoap2), which cannot be had here. Written from its
// callers (ps/PSUACBase.sendWebservice): only the members they use, plus what those need.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * A SOAP method call (or its reply): an element in a namespace with one child per property.
 */
public class SoapObject {

	protected String namespace;
	protected String name;
	protected ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	/**
	 * The value of the property at index: for a parsed reply, a SoapPrimitive.
	 */
	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}
}
