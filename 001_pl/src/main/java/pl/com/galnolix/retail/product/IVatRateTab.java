/*
 * Row-indexed access to a buffer of IVatRate entries: read by index, a per-row delete flag, a
 * count, change listeners, a progress listener and refresh from a UdrClosableIterator. Unlike
 * IUnitNameTab, it declares no row removal.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrClosableIterator;

/**
 * Interface jaki powinien być obsługiwany przez obiekt danych dla obsługi
 * bufora danych o stawkach VAT.
 */

public interface IVatRateTab {
	public abstract boolean addVatRateDbProgressListener(ProgressListener l);

	public abstract void addVatRateChangeListener(IBufferDataChangeListener l);

	public abstract void removeVatRateChangeListener(IBufferDataChangeListener l);

	public abstract IVatRate getVatRate(int index);

	public abstract boolean getVatRateIsDelete(int index);

	public abstract void setVatRateIsDelete(int index, boolean value);

	public abstract int getVatRateCount();

	public abstract void updateVatRateWithResultSet(UdrClosableIterator rs);
}
