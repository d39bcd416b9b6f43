/*
 * Enum-backed filter property built from two parallel string arrays: internal values used by
 * filters and visible labels. A single index selects the current value in both arrays, so they
 * must be the same length and in the same order.
 */
package pl.com.galnolix.appbasegui.list.filter;

import pl.com.galnolix.appbasegui.list.IList;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.TStringTabValueList;

/**
 * Prosta implementacja interfejsu IList.ICentralPropertyEnumEditableDef
 */
public class JProperty implements IList.ICentralPropertyEnumEditableDef{

	private String name="";
	private String visibleName="";
	/**
	 * Shared position in both value lists; it starts at the first entry.
	 */
	private int locValue=0;
	private IEnumValueList enumValueList=null;
	private IEnumValueList enumValueVisibleNamesList=null;

	/**
	 * Konstruktor
	 * @param name		Nazwa własnosci, używana przez filtry
	 * @param visibleName		Nazwa własnosci, używana na interfejsie
	 * @param enumList		Lista wartosci enumeratywnych
	 * @param enumVisibleNamesList		Lista wartosci enumeratywnych uzywanych na interfejsie 
	 */
	public JProperty(String name, String visibleName, String[] enumList, String[] enumVisibleNamesList){
		this.name=name;
		this.visibleName=visibleName;
		enumValueList = new TStringTabValueList(enumList);
		enumValueVisibleNamesList = new TStringTabValueList(enumVisibleNamesList);
	}

	
	@Override
	public String getVisibleName() {
		return visibleName;
	}

	@Override
	public IEnumValueList getPropertyNameDomain() {
		return this.enumValueVisibleNamesList;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public IEnumValueList getPropertyDomain() {
		return enumValueList;
	}

	@Override
	public String getValueAsVisibleName() {	
		// Reads the label list at the same index used for the internal value.
		return enumValueVisibleNamesList.getValueAt( locValue );
	}

	@Override
	public int getValueAsDomainIndex() {
		return locValue;
	}

	@Override
	public String getValueAsString() {
		return enumValueList.getValueAt( locValue );
	}

	@Override
	public void setValueAsDomainIndex(int valueIndex) {
		// Stored without a range check against the domain size.
		locValue=valueIndex;
	}

	@Override
	public void setValueAsString(String value) {
		// Scans the whole domain with no early exit, so the last value that matches, ignoring
		// case, wins. Text with no match leaves the current index as it was.
		for ( int i=0; i<enumValueList.getCount(); i++ ){
			if ( value.equalsIgnoreCase(enumValueList.getValueAt(i)) )
				setValueAsDomainIndex(i);
		}
	}

	public String toString(){
		return name;
	}
}
