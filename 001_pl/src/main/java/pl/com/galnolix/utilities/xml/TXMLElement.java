/*
 * Mutable node of the XML tree that TXMLHandler fills while parsing and serialises when writing.
 * Children live in an array that each add replaces with a copy one longer, and adding a child sets
 * its parent link. The package-private fields are written directly by the handler.
 */
package pl.com.galnolix.utilities.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reprezentcja parsowanego elementu
 */
public final class TXMLElement implements IXMLElement {
    String name = ""; //NON-NLS
    String value = ""; //NON-NLS
    Attributes attr = null;

    TXMLElement parent = null;
    TXMLElement[] subelements = new TXMLElement[0];

    TXMLElement() {
        attr = new AttributesImpl();

    }

    public TXMLElement(String name, String value) {
        attr = new AttributesImpl();
        this.name = name;
        this.value = value;
    }

    /**
     * If attr is not an AttributesImpl it is first replaced by an empty one, so earlier attributes
     * of another Attributes type are dropped.
     */
    public void addAttribute(String name, String value) {
        if (!(attr instanceof AttributesImpl))
            attr = new AttributesImpl();
        ((AttributesImpl)attr).addAttribute("", "", name, "", value); //NON-NLS
    }

    public void addSubElement(TXMLElement element) {
        TXMLElement[] newtab = new TXMLElement[subelements.length + 1];
        for (int i=0; i<subelements.length; i++)
            newtab[i] = subelements[i];
        newtab[subelements.length] = element;
        element.parent = this;
        subelements = newtab;
    }

    public TXMLElement addSubElement(String name, String value) {
        TXMLElement element = new TXMLElement(name, value);
        addSubElement(element);
        return element;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Attributes getAttributes() {
        return attr;
    }

    public IXMLElement getParent() {
        return parent;
    }

    public IXMLElement[] getSubelements() {
        return subelements;
    }

    /**
     * Returns the first child whose name matches, searching direct children only.
     */
    public IXMLElement getSubelement(String subelementName) throws NoSuchFieldException {
        for (TXMLElement element : subelements)
            if (element.name.equals(subelementName))
                return element;
        throw new NoSuchFieldException("Brak elementu XML o nazwie \"" + subelementName + "\"");
    }

    /**
     * Walks the names as a path, one level per name. With no names it returns this element, and
     * any missing level throws.
     */
    public IXMLElement getSubelement(String... subelements) throws NoSuchFieldException {
        IXMLElement result = this;
        for (final String subelement : subelements) {
            result = result.getSubelement(subelement);
        }
        return result;
    }

    /**
     * An absent child and a child with empty text both yield an empty string.
     */
    public String getSubelementValueNoThrow(String subelementName) {
        try {
            return getSubelement(subelementName).getValue();
        } catch (NoSuchFieldException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return String.format("%s = \"%s\"", name, value);//NON-NLS
    }
}
