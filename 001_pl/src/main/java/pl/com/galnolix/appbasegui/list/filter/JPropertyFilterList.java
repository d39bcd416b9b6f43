/*
 * Fixed-size, index-addressed collection of filter property definitions. It can be built directly
 * from definitions, or from enum properties that are each wrapped in a JCentralPropertyDef of the
 * default kind.
 */
package pl.com.galnolix.appbasegui.list.filter;

import pl.com.galnolix.appbasegui.list.IList;

/**
 * Prosta implementacja interfejsu {@link IList.IPropertyFilterList}
 *
 */
public class JPropertyFilterList implements IList.IPropertyFilterList {
	
	/**
	 * Keeps the array passed in, not a copy, and does no null or bounds checks.
	 */
	IList.ICentralPropertyDef[] propertyEnumEditableDefs=null;

	public JPropertyFilterList(IList.ICentralPropertyDef[] propertyEnumEditableDefs){
		this.propertyEnumEditableDefs=propertyEnumEditableDefs;
	}

	public JPropertyFilterList(IList.ICentralPropertyEnumEditableDef[] propertyEnumEditableDefs){
		this.propertyEnumEditableDefs=new IList.ICentralPropertyDef[propertyEnumEditableDefs.length];
		for (int i=0;i<propertyEnumEditableDefs.length;i++ ){
			// Each wrapper takes its name and visible name from the enum property when it is
			// created.
			this.propertyEnumEditableDefs[i]=new JCentralPropertyDef(propertyEnumEditableDefs[i]);
		}
	}

	@Override
	public IList.ICentralPropertyDef getProperty(
			int index) {
		return propertyEnumEditableDefs[index];
	}

	@Override
	public int getPropertyCount() {
		return propertyEnumEditableDefs.length;
	}
}
