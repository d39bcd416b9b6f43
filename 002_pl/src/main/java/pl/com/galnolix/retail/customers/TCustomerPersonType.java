package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Zbiór personalny (typ osoby), do którego należy kontrahent.
 */
public class TCustomerPersonType implements ICustomerPersonType
{
	public TCustomerPersonType(UdrIdentifier personTypeId, String name) 
	{
		this.personTypeId = personTypeId;
		this.name = name;
	}

	@Override
	public String getName() 
	{
		return name;
	}

	@Override
	public UdrIdentifier getId() 
	{
		return personTypeId;
	}

	@Override
	public UdrStruct asUdr() 
	{
		// Te same nazwy pól, które czyta TCustomer ("PersonTypes") i zapisuje TDbLibCustomer.
		TBasicUdrStruct udr = new TBasicUdrStruct();
		udr.addIdentifierValue("PersonTypeId", personTypeId);
		udr.addStringValue("Name", name);
		return udr;
	}

	private UdrIdentifier personTypeId;
	private String name;
}
