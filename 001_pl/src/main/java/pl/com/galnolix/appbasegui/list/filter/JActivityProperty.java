/*
 * Filter property for record status with three fixed internal codes ("All", "Activ", "Deleted")
 * and matching localized labels taken from Messages. The selected option is a single index into
 * both lists, and it starts at the first entry.
 */
package pl.com.galnolix.appbasegui.list.filter;

import pl.com.galnolix.appbasegui.list.IList;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.TStringTabValueList;

public class JActivityProperty implements IList.ICentralPropertyEnumEditableDef{

	/**
	 * Index of the selected option. It is shared by the internal code list and the label list,
	 * which line up by position: 0 all, 1 active, 2 deleted.
	 */
	private int locValue = 0;
	private	IEnumValueList enumValueList= new TStringTabValueList(new String[]{"All","Activ","Deleted"});
	/**
	 * Labels are looked up once, when the object is created. A later change of locale does not
	 * change this list.
	 */
	private IEnumValueList enumValueNameList= new TStringTabValueList(new String[]{Messages.getInstance().getString("JActivityProperty.<wszystkie>"),Messages.getInstance().getString("JActivityProperty.aktywne"),Messages.getInstance().getString("JActivityProperty.usuniete")});

	@Override
	public IEnumValueList getPropertyDomain() {
		return enumValueList;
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
		this.locValue = valueIndex;
	}

	@Override
	public IEnumValueList getPropertyNameDomain() {
		return enumValueNameList;
	}

	@Override
	public void setValueAsString(String value) {
		// Compares the text with localized labels, not with the internal codes. The three checks
		// are separate ifs, so if two keys resolve to the same text the later index wins. Text
		// that matches none leaves the current selection unchanged.
		if ( value.equalsIgnoreCase(Messages.getInstance().getString("JActivityProperty.Wszystkie")))
			locValue=0;
		if ( value.equalsIgnoreCase(Messages.getInstance().getString("JActivityProperty.Aktywne")))
			locValue=1;
		if ( value.equalsIgnoreCase(Messages.getInstance().getString("JActivityProperty.Usuniete")))
			locValue=2;
	}

	@Override
	public String getName() {
		return "Activiti";
	}

	@Override
	public String getValueAsVisibleName() {
		// Maps the internal code back to a label through message keys, not through
		// enumValueNameList. A code that matches none of the three falls back to the "all" label.
		String valueAsVisibleName =  enumValueList.getValueAt(locValue);
		if (valueAsVisibleName.equalsIgnoreCase("All"))
			return Messages.getInstance().getString("JActivityProperty.<wszystkie>");
		if (valueAsVisibleName.equalsIgnoreCase("Activ"))
			return Messages.getInstance().getString("JActivityProperty.Aktywne");
		if (valueAsVisibleName.equalsIgnoreCase("Deleted"))
			return Messages.getInstance().getString("JActivityProperty.Usuniete");
		return Messages.getInstance().getString("JActivityProperty.<wszystkie>");
	}

	@Override
	public String getVisibleName() {
		return Messages.getInstance().getString("JActivityProperty.Status");
	}
	
	public String toString(){
		return "Activiti";
	}
}
