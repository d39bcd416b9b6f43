/*
 * Binds an owner's currency property to a list editor built from a data source, so the value can
 * be shown and chosen as a list position. The owner holds the value itself. This class matches it
 * to editor rows by id, and when a row is picked it reads the full currency from the data source.
 * The editor's delete and write actions go to that same data source.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TPropertyCurrencyDef implements ICurrencyProperty {
	private ICurrencyPropertyOwner locOwner = null;
	private IPropertyCurrencyDataSource locDS = null;
	private ICurrencyListEditor locCle = null;
	private boolean locIsNullValueAllowed = false;
	
	@Override
	public ICurrencyListEditor getCurrencyListEditor() {
		return locCle;
	}

	@Override
	public int getValueAsListIndex() {
		// -1 means the owner has no currency or no row id matched; a row whose comparison throws
		// is skipped.
		int Result = -1;
		if (locOwner.getCurrency() == null)
			return Result;
		for (int i=0; i<locCle.getCount(); i++) {
			try {
				// The owner's currency is not null here; a null value was handled before the loop.
				if (locCle.getIdAt(i).compareUdr(locOwner.getCurrency().getId())==0) {
					Result = i;
					break;
				}
			} catch (UdrException e) {
			} catch (CurrencyInvalidParameterException e) {
			}
		}
		return Result;
	}

	@Override
	public ICurrency getValueAsCurrency() {
		return locOwner.getCurrency();
	}

	@Override
	public boolean isNullValue() {
		if (locOwner.getCurrency() == null)
			return true;
		return false;
	}

	@Override
	public boolean isNullValueAllowed() {
		return locIsNullValueAllowed;
	}

	public void setNullValue() {
		// When null is not allowed the call does nothing, and the owner keeps its value.
		if (locIsNullValueAllowed) {
			locOwner.setCurrency(null);
		}
	}

	@Override
	public void setValueAsListIndex(int listIndex) {
		// Looks up the id of the chosen row and reads that currency from the data source; if
		// either step throws, the owner is left unchanged.
		try {
			ICurrency cur = locDS.readCurrency(locCle.getIdAt(listIndex));
			locOwner.setCurrency(cur);
		} catch (CurrencyActionException e) {
		} catch (CurrencyInvalidParameterException e) {
		}
	}

	TPropertyCurrencyDef(ICurrencyPropertyOwner Owner, IPropertyCurrencyDataSource DS, boolean IsNullValueAllowed) throws CurrencyInvalidParameterException {
		locOwner = Owner;
		locDS = DS;
		locIsNullValueAllowed = IsNullValueAllowed;
		
		// The editor is built once, from the data source's list iterator, with its read-only and
		// external-id flags passed through.
		locCle = TRetailCurrencyFactory.createCurrencyListEditor(locDS.getListData(),
			new ICurrencyListEditor.CurrencyListActions() {
				@Override
				public void deleteCurrency(UdrIdentifier id) throws CurrencyActionException {
					locDS.deleteCurrency(id);
				}

				@Override
				public void writeCurrency(UdrStruct struct) throws CurrencyActionException {
					locDS.writeCurrency(struct);
				}}, locDS.isListReadOnly(), locDS.isExternalIdSupported());
	}

}
