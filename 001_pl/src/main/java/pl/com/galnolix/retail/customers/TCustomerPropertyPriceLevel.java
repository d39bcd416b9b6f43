/*
 * Exposes a customer's default price level as a four-choice enumerated property. The customer
 * stores levels 1 to 4, the property uses domain indexes 0 to 3, and the inner list gives a
 * localized label for each index.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

class TCustomerPropertyPriceLevel implements IPropertyEnumDef{

	

	private IEnumValueList locPropDomain = new TLocEnumValueList();
	private ICustomer locCust=null;
	
	public TCustomerPropertyPriceLevel(ICustomer cust) {
		locCust=cust;
	}

	@Override
	public IEnumValueList getPropertyDomain() {
		return locPropDomain;
	}

	@Override
	public int getValueAsDomainIndex() {
		// Level 3 gives index 2. A stored level of 0, 5 or any other value outside 1 to 4 reads as
		// index 0.
		int i=locCust.getDefaultPriceLevel()-1;
		if(i>=0 && i<=3)
			return i;
		else
			return 0;
	}

	@Override
	public void setValueAsDomainIndex(int index) {
		locCust.setDefaultPriceLevel(index+1);
	}

	
	private class TLocEnumValueList implements IEnumValueList{

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public String getValueAt(int index) {
			switch(index){
			case 0: return Messages.getInstance().getString("TCustomerPropertyPriceLevel.detaliczny");
			case 1: return Messages.getInstance().getString("TCustomerPropertyPriceLevel.hurtowy");
			case 2: return Messages.getInstance().getString("TCustomerPropertyPriceLevel.nocny");
			case 3: return Messages.getInstance().getString("TCustomerPropertyPriceLevel.dodatkowy");
			}
			return "";
		}
	}
	
}
