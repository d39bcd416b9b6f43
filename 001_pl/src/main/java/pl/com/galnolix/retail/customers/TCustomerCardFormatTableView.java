/*
 * Holds the working list of card formats behind the list editor and the table model, kept sorted
 * by prefix with case ignored. Row getters read fields of each format's mask and throw
 * CustomerInvalidParameterException for a row outside 0 to count-1. add does not sort, so callers
 * call sort afterwards to restore the order. The constructor copies the given array and sorts it
 * once.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Klasa zawierająca widok listy formatów kart klientów
 *
 *
 */
public class TCustomerCardFormatTableView implements ICustomerCardFormatTableView {
	
	
	
	/**
	 * Holds the same format objects that were passed in or added, not copies; row indexes change
	 * whenever sort or delete runs.
	 */
	private ArrayList<ICustomerCardFormat> tmpTab = new ArrayList<ICustomerCardFormat>();
	/**
	 * Klasa porównująca obiekty formatów kart klientów po prefiksie, bez rozróżniania wielkości liter
	 *
	 *
	 */
	private class FormatComparator implements Comparator<ICustomerCardFormat> {
		@Override
		public int compare(ICustomerCardFormat o1, ICustomerCardFormat o2) {
			// Example: prefixes 'B1', 'a2' and 'A1' sort as 'A1', 'a2', 'B1'.
			return o1.getFormatMask().getPrefixValue()
						.compareToIgnoreCase(o2.getFormatMask().getPrefixValue());
		}		
	}

	@Override
	public int getCount() {
		return tmpTab.size();
	}

	ICustomerCardFormat getFormatAt(int row) throws CustomerInvalidParameterException {
		if (row >= 0 && row < tmpTab.size())
			return tmpTab.get(row);
		throw new CustomerInvalidParameterException(
				"Indeks formatu karty spoza zakresu: " + row);
	}

	/**
	 * Valid rows are 0 to count-1; after removal every later row moves up by one.
	 */
	void delete(int row) throws CustomerInvalidParameterException {
		if (row >= 0 && row < tmpTab.size())
			tmpTab.remove(row);
		else
			throw new CustomerInvalidParameterException(
					"Indeks formatu karty spoza zakresu: " + row);
	}

	/**
	 * Appends without sorting or checking the prefix; the list editor checks for duplicates and
	 * sorts afterwards.
	 */
	void add(ICustomerCardFormat format) throws CustomerInvalidParameterException {
		tmpTab.add(format);
	}

	@Override
	public String getCustomerCodeValueAt(int row) throws CustomerInvalidParameterException {
		if (row >= 0 && row < tmpTab.size()) {
			return tmpTab.get(row).getFormatMask().getCustomerCodeValue();
		}
		throw new CustomerInvalidParameterException(
				"Indeks formatu karty spoza zakresu: " + row);
	}

	@Override
	public String getDiscountLevelValueAt(int row) throws CustomerInvalidParameterException {
		if (row >= 0 && row < tmpTab.size()) {
			return tmpTab.get(row).getFormatMask().getDiscountLevelValue();
		}
		throw new CustomerInvalidParameterException("Indeks formatu karty spoza zakresu: " + row);
	}

	@Override
	public UdrIdentifier getIdAt(int row) throws CustomerInvalidParameterException {
		if (row >= 0 && row < tmpTab.size())
			return tmpTab.get(row).getId();
		throw new CustomerInvalidParameterException("Indeks formatu karty spoza zakresu: " + row);
	}

	@Override
	public String getPrefixValueAt(int row) throws CustomerInvalidParameterException {
		if (row >= 0 && row < tmpTab.size())
			return tmpTab.get(row).getFormatMask().getPrefixValue();
		throw new CustomerInvalidParameterException("Indeks formatu karty spoza zakresu: " + row);
	}

	@Override
	public String getValidUntilValueAt(int row) throws CustomerInvalidParameterException {
		if (row >= 0 && row < tmpTab.size())
			return tmpTab.get(row).getFormatMask().getValidUntilValue();
		throw new CustomerInvalidParameterException("Indeks formatu karty spoza zakresu: " + row);
	}

	@Override
	public boolean isObjectReadOnlyAt(int row) throws CustomerInvalidParameterException {
		// Every row is reported as editable, and the index is not checked.
		return false;
	}

	void sort() {
		Collections.sort(tmpTab, new FormatComparator());
	}
	/**
	 * Konstruktor. Tabela do bufora danych z formatami kart klientów 
	 * @param dataTab - dane formatów kart
	 * @throws ECustomerEditingException 
	 */
	public TCustomerCardFormatTableView(ICustomerCardFormat[] dataTab) 
														throws ECustomerEditingException {
		try {
			// A null array or any other failure while copying or sorting becomes
			// CARD_FORMAT_READ_ERROR.
			for (int i = 0; i < dataTab.length; i++) 
				tmpTab.add(dataTab[i]);
			Collections.sort(tmpTab, new FormatComparator());
		} catch (Exception e) {
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_READ_ERROR);
		}
	}
}
