/*
 * Holds one restriction level with its discount groups and converts it to and from an XML
 * "restriction" element. Construction and createInstance turn any IFleetRestriction and its groups
 * into the concrete classes, so toXML can call the package-private group serializer. createFromXML
 * reads the "level" value and then each child of "groups" in document order.
 */
package pl.com.galnolix.fleetinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetRestriction implements IFleetRestriction {
	
	private String level;
	private TRFleetRestrictionGroup[] groups;
	
	public TRFleetRestriction(String level, IFleetRestrictionGroup[] groups) {
		this.level = level;
		// Each group goes through TRFleetRestrictionGroup.createInstance, which reuses concrete
		// groups and copies others through their getters; a null groups array throws
		// NullPointerException here.
		TRFleetRestrictionGroup[] array = new TRFleetRestrictionGroup[groups.length];
		for(int i=0; i<array.length; i++)
			array[i] = TRFleetRestrictionGroup.createInstance(groups[i]);
		this.groups = array;
	}

	/**
	 * Returns the argument itself when it is already concrete; otherwise it builds a new instance,
	 * which also converts the source's groups.
	 */
	static TRFleetRestriction createInstance(IFleetRestriction source) {
		if(source instanceof TRFleetRestriction)
			return (TRFleetRestriction)source;
		return new TRFleetRestriction(source.getLevel(), source.getGroups()); 
	}

	/**
	 * Every child of "groups" is parsed as a group whatever its element name, and a malformed
	 * group raises NoSuchFieldException from the group parser.
	 */
	static TRFleetRestriction createFromXML(IXMLElement xmlElement) throws NoSuchFieldException {
		String level = xmlElement.getSubelementValueNoThrow("level");
		ArrayList<TRFleetRestrictionGroup> al = new ArrayList<TRFleetRestrictionGroup>();
		for(IXMLElement element : xmlElement.getSubelement("groups").getSubelements())
			al.add(TRFleetRestrictionGroup.createFromXML(element));
		TRFleetRestrictionGroup[] groups = al.toArray(new TRFleetRestrictionGroup[al.size()]); 
		return new TRFleetRestriction(level, groups);
	}

	TXMLElement toXML() {
		TXMLElement xmlElement = new TXMLElement("restriction", "");
		xmlElement.addSubElement("level", this.level);
		TXMLElement groups = new TXMLElement("groups", "");
		for(TRFleetRestrictionGroup group : this.groups)
			groups.addSubElement(group.toXML());
		xmlElement.addSubElement(groups);
		return xmlElement;
	}


	public String getLevel() {
		return level;
	}

	/**
	 * Returns the internal array itself, so a caller writing into it changes this restriction.
	 */
	public IFleetRestrictionGroup[] getGroups() {
		return groups;
	}
	
}
