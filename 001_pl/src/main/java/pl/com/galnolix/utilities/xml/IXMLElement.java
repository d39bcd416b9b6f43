/*
 * Read-only view of a parsed XML element tree: name, text value, attributes, parent link and
 * children, with lookup of a child by name or by a path of names.
 */
package pl.com.galnolix.utilities.xml;

import org.xml.sax.Attributes;

/**
 * Interfejs reprezentacji parsowanego elementu XML
 */
public interface IXMLElement {
    public String getName();
    public String getValue();
    public Attributes getAttributes();
    public IXMLElement getParent();
    public IXMLElement[] getSubelements();
    public IXMLElement getSubelement(String subelementName) throws NoSuchFieldException;
    public IXMLElement getSubelement(String... subelements) throws NoSuchFieldException;
    public String getSubelementValueNoThrow(String subelementName);
}
