/*
 * Turns one status row, read as a UdrStruct, into a plain record of a POS's session times, client
 * and server errors, clock readings and application version. Each field is copied only when the
 * row has it, and conversion goes through the worker's static helpers and the date-time factory.
 * Absent fields keep their initial values. The fields are public and mutable, so holders read and
 * change them directly.
 */
package pl.com.galnolix.retail.storechainstatus.element;

import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusDataSource;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPosStatusData {
	/**
	 * Not filled from the row and stays 0 here; serverName, the old server error table and
	 * locIsUpdated likewise keep their initial values.
	 */
	public int locPosNumber = 0;

	/**
	 * The error tables start as empty arrays rather than null, so a row without these fields still
	 * yields arrays whose length can be read.
	 */
	public IStoreChainClientService.IStoreChainClientExceptionInfo[] locOldClientExceptionTab = new IStoreChainClientService.IStoreChainClientExceptionInfo[0];

	public IStoreChainClientService.IStoreChainClientExceptionInfo[] locClientExceptionTab = new IStoreChainClientService.IStoreChainClientExceptionInfo[0];

	public ICommunicationStatusDataSource.IStoreChainServerExceptionInfo locServerError = null;

	public ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[] locOldServerErrorTab = new ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[0];

	public IDateTime lastSessionStart = null;

	public IDateTime lastSessionStop = null;
	
	public IDateTime localClientTime = null;

	public IDateTime serverTime = null;

	public String serverName = null;

	public int[] locVersion = new int[0];

	public boolean locIsUpdated = true;

	public TPosStatusData(UdrStruct rowStruct) {
		// A single try covers every step. If one conversion throws, the fields after it are
		// skipped and keep their defaults, and the half-filled object is still created. Example: a
		// failing ServerError conversion leaves both error tables, both clock times and the
		// version at their defaults.
		try {

			if (rowStruct.hasField("LastSessionStart")) {
				lastSessionStart = TDateTimeFactory.createDateTime(rowStruct.getFieldDateValue("LastSessionStart"));
			}
			if (rowStruct.hasField("LastSessionStop")) {
				lastSessionStop = TDateTimeFactory.createDateTime(rowStruct.getFieldDateValue("LastSessionStop"));
			}

			if (rowStruct.hasField("ServerError")) {
				locServerError = TStoreChainStatusWorker.generateServerExceptionInfoFromUdrStruct(rowStruct.getFieldStructValue("ServerError"));
			} else {
				locServerError = null;
			}

			if (rowStruct.hasField("ClientErrorTab")) {
				locClientExceptionTab = TStoreChainStatusWorker.generateExceptionInfoTabFromUdrTable(rowStruct.getFieldTableValue("ClientErrorTab"));
			}

			if (rowStruct.hasField("OldClientErrorTab")) {
				locOldClientExceptionTab = TStoreChainStatusWorker.generateExceptionInfoTabFromUdrTable(rowStruct.getFieldTableValue("OldClientErrorTab"));
			}

			if (rowStruct.hasField("LocalClientTime")) {
				localClientTime = TDateTimeFactory.createDateTime(rowStruct.getFieldDateValue("LocalClientTime"));
			}

			if (rowStruct.hasField("ServerTime")) {
				serverTime = TDateTimeFactory.createDateTime(rowStruct.getFieldDateValue("ServerTime"));
			}

			if (rowStruct.hasField("ApplicationVersion")) {
				locVersion = TStoreChainStatusWorker.generateVersionTabFromUdrTab(rowStruct.getFieldTableValue("ApplicationVersion"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
