/*
 * Declares an exporter of FIFO data that reports whether FIFO or lot data is requested. It
 * supplies a facet holding a POS id and a time window. Through sendFifo, it accepts a struct
 * together with a closable iterator and returns a struct.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IFifoExportData {

	boolean fifoRequested();
	
	boolean lotRequested();
	
	FifoFacet getFifoFacet() throws EDataExchangeException;
	
	UdrStruct sendFifo(UdrStruct fifoStruct, UdrClosableIterator fifoIter) throws EDataExchangeException;

	public interface IFifoDataExchangeDocument {
		
		UdrStruct getDocument();
		
		UdrClosableIterator getItems();
	}

	public interface FifoFacet{
		
		int getPosid();
		
		IDateTime getTimeFrom();
		
		IDateTime getTimeUntil();
	}
	
}
