/*
 * Declares a row-indexed table view of discount levels, giving the id, level number and discount
 * value for each row and converting ids to rows, while listening for buffer data changes.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IDiscountLevelTableView extends IBufferDataChangeListener {

	void dispose();

	int getCount();

	/**
	 * Takes no argument because only one listener, the one set through
	 * setTableModelChangeListener, is held.
	 */
	void removeTableModelChangeListener();

	UdrIdentifier getIdAt(int row) throws CustomerInvalidParameterException;

	int getIndexById(UdrIdentifier id) throws CustomerInvalidParameterException;

	int getLevelAt(int row);

	INumber getDiscountValueAt(int row);

	void setTableModelChangeListener(ITableModelChangeListener tableModelChangeListener);

    /**
     * Sprawdza czy poszczegolne obiekty listy sa dostepne do edycji. Nie mozna usunac obiektu domyslnego
     */
    boolean isObjectReadOnly(int row);
}
