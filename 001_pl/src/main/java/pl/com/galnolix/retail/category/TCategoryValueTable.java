/*
 * Index view over a list of category values held by reference, so the count and entries follow any
 * later change the list's owner makes. Lookups accept 0 <= index < size and throw
 * CategoryInvalidParameterException otherwise.
 */
package pl.com.galnolix.retail.category;

import java.util.ArrayList;

import pl.com.galnolix.udr.UdrIdentifier;

class TCategoryValueTable implements ICategoryValueTable {

	
	private ArrayList<ICategoryValue> locCurrCatValues = null;
	
	public TCategoryValueTable(ArrayList<ICategoryValue> aCurrCatValues) {
		locCurrCatValues = aCurrCatValues;
	}

	@Override
	public int getCount() {
		return locCurrCatValues.size();
	}

	@Override
	public UdrIdentifier getIdAt(int index)
			throws CategoryInvalidParameterException {
		// For a list of 3 values, indexes 0 to 2 pass, while -1 or 3 throw with the index in the
		// message.
		if ((index >= 0) && (index < locCurrCatValues.size())) {
			return locCurrCatValues.get(index).getId();
		}
		else
			throw new CategoryInvalidParameterException("Warto\u015bc indeksu poza zakresem: " + index);
	}

	@Override
	public String getNameAt(int index) throws CategoryInvalidParameterException {
		if ((index >= 0) && (index < locCurrCatValues.size())) {
			return locCurrCatValues.get(index).getName();
		}
		else
			throw new CategoryInvalidParameterException("Warto\u015bc indeksu poza zakresem: " + index);
	}

}
