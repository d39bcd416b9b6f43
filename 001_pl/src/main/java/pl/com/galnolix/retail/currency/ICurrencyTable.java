/*
 * Read access to currency records by row, where each getter throws
 * CurrencyInvalidParameterException for a row it rejects, plus lookup of a row by identifier. It
 * also extends the databuffer filter and change-listener interfaces, accepts a table change
 * listener, and offers dispose.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.retail.category.CategoryPropertyNotFoundException;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrencyTable extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {
	int getCount();
	
	UdrIdentifier getIdAt(int row) throws CurrencyInvalidParameterException;
	String getNameAt(int row) throws CurrencyInvalidParameterException;
	String getAbbreviationAt(int row) throws CurrencyInvalidParameterException;
	String getCodeAt(int row) throws CurrencyInvalidParameterException;
	INumber getRateAt(int row) throws CurrencyInvalidParameterException;
	boolean isChangeAllowedAt(int row) throws CurrencyInvalidParameterException;	
	boolean isDefaultCurrencyAt(int row) throws CurrencyInvalidParameterException;
	
	/**
	 * Unlike the row getters, this reports an identifier it cannot find with
	 * CategoryPropertyNotFoundException from the category package.
	 */
	int getIndexById(UdrIdentifier id) throws CategoryPropertyNotFoundException;
	
	boolean isObjectReadOnly(int row);
	
	void dispose();
	void setTableDataChangeListener(ITableDataChangeListener listener);
}
