package pl.com.galnolix.retail.customers;

/**
 * Chooses a customer by list position or by license plate.
 */
public interface IPropertyCustomerDefForList {
	/**
	 * Zadeklarowanie nowego klienta
	 */
	void setValueAsListIndex(int listIndex) throws Exception;
	
	/**
	 * Index into getCustomerListEditor's list for the current customer.
	 */
	int getValueAsListIndex();
	/**
	 * Udostępnia edytor listy klienta
	 */
	ICustomerListEditor getCustomerListEditor();
	/**
	 * WYkonuje zadeklarowanie klienta w oparciu o numer rejestracyjny samochodu.
	 */
	void setValueByCarLicensePlate(String licensePlate) throws Exception;

}
