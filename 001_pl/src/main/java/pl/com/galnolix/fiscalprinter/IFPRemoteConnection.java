/*
 * Connection that exchanges a UdrStruct request for a UdrStruct reply. Of its methods, only
 * sendAndReceive and lock declare ERemoteConnectionException.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.udr.UdrStruct;

public interface IFPRemoteConnection {

	UdrStruct sendAndReceive(UdrStruct udrStruct) throws ERemoteConnectionException;
	
	void lock() throws ERemoteConnectionException;
	
	void release();
	
	void close();

	void setMessageListener(IFPMessageListener messageListener);
	
}
