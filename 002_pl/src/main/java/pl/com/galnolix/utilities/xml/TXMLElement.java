/*
 * Mutable XML tree node, filled either by a parser through its public fields or by the add
 * methods, and read through IXMLElement. addSubElement keeps children in insertion order and links
 * each one back through parent; lookups by name scan only direct children and take the first
 * match.
 */
package pl.com.galnolix.utilities.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public final class TXMLElement implements IXMLElement {

	public String name = "";
	public String value = "";
	public Attributes attr = null;
	public TXMLElement parent = null;

	/**
	 * Starts empty rather than null, so lookups and export run on a new element without checks.
	 */
	public TXMLElement[] subelements = new TXMLElement[0];

	// ----------------------------------------------

	public TXMLElement() {
		super();
		attr = new AttributesImpl();
	}

	// ----------------------------------------------

	public TXMLElement(String name, String value) {
		super();
		attr = new AttributesImpl();

		this.name = name;
		this.value = value;
	}

	// ----------------------------------------------

	public void addAttribute(String attrName, String attrValue) {
		// A null or non-AttributesImpl attr is replaced by an empty AttributesImpl, which drops
		// whatever it held; the new attribute gets only a qualified name, which is what export
		// reads.
		if (!(attr instanceof AttributesImpl))
			attr = new AttributesImpl();

		((AttributesImpl) attr).addAttribute("", "", attrName, "", attrValue);
	}

	// ----------------------------------------------

	public void replaceSubElement(TXMLElement[] subelements) {
		this.subelements = subelements;
	}

	// ----------------------------------------------

	public void addSubElement(TXMLElement sub) {
		// Grows the array by copying, so each add costs time in proportion to the child count; the
		// parent link set here is what endElement climbs back up.
		TXMLElement[] buf = new TXMLElement[subelements.length + 1];
		for (int i = 0; i < subelements.length; i++) {
			buf[i] = subelements[i];
		}
		buf[subelements.length] = sub;
		sub.parent = this;
		this.subelements = buf;
	}

	// ----------------------------------------------

	public TXMLElement addSubElement(String name, String value) {
		TXMLElement newElement = new TXMLElement(name, value);
		addSubElement(newElement);
		return newElement;
	}

	// ----------------------------------------------

	@Override
	public String getName() {
		return name;
	}

	// ----------------------------------------------

	@Override
	public String getValue() {
		return value;
	}

	// ----------------------------------------------

	@Override
	public Attributes getAttributes() {
		return attr;
	}

	// ----------------------------------------------

	@Override
	public IXMLElement getParent() {
		return parent;
	}

	// ----------------------------------------------

	@Override
	public IXMLElement[] getSubelements() {
		return subelements;
	}

	// ----------------------------------------------

	@Override
	public IXMLElement getSubelement(String name) throws NoSuchFieldException {
		for (TXMLElement e : subelements)
			if (e.name.equals(name))
				return e;

		throw new NoSuchFieldException("Brak elementu XML o nazwie \"" + name + "\"");
	}

	// ----------------------------------------------

	@Override
	public IXMLElement getSubelement(String... names) throws NoSuchFieldException {
		// Follows the names as a path: ("a", "b") returns child b of child a, no names return this
		// element, and the first missing step throws.
		IXMLElement result = this;

		for (String name : names)
			result = result.getSubelement(name);

		return result;
	}

	// ----------------------------------------------

	@Override
	public String getSubelementValueNoThrow(String name) {
		// A missing child and a child with empty text both yield "".
		try {
			return getSubelement(name).getValue();
		} catch (NoSuchFieldException e) {
			return "";
		}
	}

	// ----------------------------------------------

	@Override
	public boolean hasSubelement(String name) {
		for (TXMLElement e : subelements)
			if (e.name.equals(name))
				return true;

		return false;
	}

	@Override
	public String toString() {
		return String.format("%s = \"%s\"", name, value);
	}

}
