/*
 * Describes one filter property of a list view; which constructor is used sets its kind (custom,
 * list, simple list, period, or the enum-backed default). Each kind fills only its own fields,
 * such as the list, the date range, the wrapped enum property or the chooser source, and leaves
 * the rest null. The setters for checked items sort the stored list and set isAllChecked when the
 * number checked equals the row count of the list's buffer.
 */
package pl.com.galnolix.appbasegui.list.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.list.IList;
import pl.com.galnolix.appbasegui.list.UdrIdentifierComparator;
import pl.com.galnolix.appbasegui.list.ui.JDimensionListChooser;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class JCentralPropertyDef implements IList.ICentralPropertyDef{
	private IDateTime date=null;
	private IDateTime start=null;
	private IDateTime end=null;
	private IList list=null;
	private List<UdrIdentifier> checks=null;
	private List<String> simplechecks=null;
	/**
	 * Stays DEFAULT only for the constructor that wraps an enum property.
	 */
	private IList.CentralPropertyType type = IList.CentralPropertyType.DEFAULT;
	private IList.ICentralPropertyEnumEditableDef prop=null;
	private String name="";
	private String visibleName="";
	private boolean isAllChecked = false;
	private boolean iaActive = true;												//jeśli ma być dostepna funkcja zaznaczenia checkboxa w zespole
	/**
	 * Each entry is read as a pair: element 0 is the label kept in the checked list, and element 1
	 * is the code it is matched against.
	 */
	private List<String[]> typesWithNames = null;
	private IPanelGetter selector = null;

	/**
	 * Only this constructor sets selector, which getSelector needs.
	 */
	public JCentralPropertyDef(IPanelGetter selector, String visibleName,String name, IList list){
		this.selector=selector;
		this.visibleName = visibleName;
		this.name = name;
		this.list = list;
		this.type = IList.CentralPropertyType.CUSTOME;
	}

	/**
	 * No list is set here, so the checked-item setters, which read the list's row count, need one
	 * of the list constructors.
	 */
	public JCentralPropertyDef( IList.ICentralPropertyEnumEditableDef prop){
		this.name=prop.getName();
		this.visibleName=prop.getVisibleName();
		this.prop=prop;
	}

	public JCentralPropertyDef(IList list ,String visibleName){
		this.list =list;
		this.name = visibleName;
		this.visibleName =list.getTitle();
		this.type=IList.CentralPropertyType.LIST;
		isAllChecked = true;
	}

	public JCentralPropertyDef(IList list ,IList.CentralPropertyType arg, String visibleName){
		this.list =list;
		this.name = visibleName;
		this.visibleName =list.getTitle();
		this.type=arg;
		isAllChecked = true;
	}
	
	/**
	 * The name argument goes into visibleName and the visibleName argument into name, so callers
	 * must pass them in that order.
	 */
	public JCentralPropertyDef(IList list ,IList.CentralPropertyType arg, String name, String visibleName){
		this.list =list;
		this.name = visibleName;
		this.visibleName =name;
		this.type=arg;
		isAllChecked = true;
	}
	
	public static IList.ICentralPropertyDef createSimpleListPropertyDef(IList list ,String name, String visibleName, List<String[]> toWC){
		JCentralPropertyDef property = new JCentralPropertyDef(list,IList.CentralPropertyType.SIMPLELIST,name,visibleName);
		property.typesWithNames = toWC;
		return property;
	}
	
	/**
	 * Here too the two string arguments are swapped: the name parameter is stored as visibleName.
	 */
	public JCentralPropertyDef(IDateTime start,IDateTime end,String visibleName, String name){
		type=IList.CentralPropertyType.PERIOD;
		this.start=start;
		this.end=end;
		this.visibleName=name;
		this.name=visibleName;
	}

	@Override
	public String getVisibleName() {
		return this.visibleName ;
	}
	
	@Override
	public IDateTime getDate() {
		return date;
	}

	@Override
	public IList.ICentralPropertyEnumEditableDef getDefault() {
		return prop;
	}

	@Override
	public IList getList() {
		return list;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDateTime[] getPeriod() {
		return new IDateTime[]{ start, end };
	}

	@Override
	public IList.CentralPropertyType getPropertyType() {
		return type;
	}

	@Override
	public void setDate(IDateTime date) {
		this.date = date;
	}

	@Override
	public List<UdrIdentifier> getCheckedItemsList() {
		// Only custom properties are sorted here, in place and with a comparator built with true.
		// Other kinds return the list as it was sorted in the setter.
		if(type==IList.CentralPropertyType.CUSTOME&&checks!=null)Collections.sort(checks, new UdrIdentifierComparator(true));
		return checks;
	}
	
	@Override
	public void setCheckedItemsList(List<UdrIdentifier> arg) {
		this.checks =arg;
		isAllChecked = false;
		// Sorts the caller's list in place. For example, 5 identifiers checked against a buffer of
		// 5 rows marks the property as all-checked.
		Collections.sort(checks, new UdrIdentifierComparator());
		if(list.getBuffer().getRowCount() == arg.size())
			isAllChecked = true;
		
	}
	@Override
	public List<String> getCheckedItemsSimpleList() {
		return simplechecks;
	}
	
	@Override
	public void setCheckedItemsSimpleList(List<String> simplechecks) {
		this.simplechecks =simplechecks;
		// Replaces each checked code with the label of every pair whose code matches it, ignoring
		// case. A code with no match is dropped, and one that matches two pairs adds two labels.
		if(this.typesWithNames!=null){
			List<String> visibleNamesList = new ArrayList<String>();
			for(int i=0; i<simplechecks.size(); i++){
				for(int j=0; j<this.typesWithNames.size(); j++){
					if(this.typesWithNames.get(j)[1].compareToIgnoreCase(simplechecks.get(i))==0)
						visibleNamesList.add(this.typesWithNames.get(j)[0]);
				}
			}
			this.simplechecks = visibleNamesList;
		}
		isAllChecked = false;
		Collections.sort(this.simplechecks);
		// The comparison uses the argument's size, not the size of the translated list.
		if(this.list.getBuffer().getRowCount() == simplechecks.size())
			this.isAllChecked = true;
		for(String zaglusic:simplechecks)
			System.out.println(zaglusic);
	}

	@Override
	public boolean isAllChecked() {
		
		return this.isAllChecked;
		
	}

	@Override
	public boolean isActive() {
		
		return iaActive;
	}

	@Override
	public boolean setActive(boolean ia) {
		
		this.iaActive = ia;
		// Returns the value that was passed in, not the earlier state.
		return ia;
	}

	@Override
	public JDimensionListChooser getSelector(TKbdContext context) {
		return selector.getSelector(context);
	}

	/**
	 * Supplies the chooser panel for custom properties, built for the given keyboard context.
	 */
	public static interface IPanelGetter{
		public JDimensionListChooser getSelector(TKbdContext context);
	}
}
