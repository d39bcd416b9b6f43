/*
 * Row-indexed access to a buffer of IUnitName entries: read by index, a per-row delete flag with
 * getter and setter, removal of one row or of all rows, a count, change listeners and refresh from
 * a UdrClosableIterator.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.udr.UdrClosableIterator;

/**
 * Interface jaki powinien być obsługiwany przez obiekt danych dla obsługi
 * bufora danych o jednostkach miary.
 */

public interface IUnitNameTab {
	public abstract IUnitName getUnitName(int index);

	public abstract boolean getUnitNameIsDelete(int index);

	/**
	 * Setting the flag is a separate call from deleteUnitName(index).
	 */
	public abstract void setUnitNameIsDelete(int index, boolean value);

	public abstract void deleteUnitName(int index);

	public abstract void clearUnitName();

	public abstract void addUnitNameChangeListener(IBufferDataChangeListener l);

	public abstract void removeUnitNameChangeListener(
			IBufferDataChangeListener l);

	public abstract int getUnitNameCount();

	public abstract void updateUnitNameWithResultSet(UdrClosableIterator rs);
}
