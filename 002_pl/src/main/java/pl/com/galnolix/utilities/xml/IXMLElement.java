/*
 * Read-only view of one XML element: its name, text, attributes, parent and children, with lookup
 * of direct children by name or by a path of names.
 */
package pl.com.galnolix.utilities.xml;

import org.xml.sax.Attributes;

public interface IXMLElement {

	public String getName();

	public String getValue();

	public Attributes getAttributes();

	public IXMLElement getParent();

	public IXMLElement[] getSubelements();

	public IXMLElement getSubelement(String name) throws NoSuchFieldException;

	public IXMLElement getSubelement(String... names) throws NoSuchFieldException;

	public String getSubelementValueNoThrow(String name);

	public boolean hasSubelement(String name);

}
