/*
 * Builds echo requests and reads replies. A request carries the command name in "Function",
 * isResultOK reads the reply's "Result" flag, and generateException turns its "Exception"
 * structure into an EClientException.
 */
package pl.com.galnolix.remoteresources.client;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

class TRemoteClientCommWorker {

	/**
	 * Throws only when an "Exception" structure holds a "Message", adding "CauseMessage" as the
	 * cause if present; a UdrException while reading the fields is swallowed and the method
	 * returns normally.
	 */
	static void generateException(UdrStruct struct) throws EClientException {
		try {
			EClientException ex = null;
			String mess = null;
			String causeMess = null;
			UdrStruct exception = struct.getFieldStructValue("Exception");
			if (exception.hasField("Message"))
				mess = exception.getFieldStringValue("Message");
			if (exception.hasField("CauseMessage"))
				causeMess = exception.getFieldStringValue("CauseMessage");
			if (mess != null) {
				if (causeMess != null)
					ex = new EClientException(mess, new Exception(causeMess));
				else
					ex = new EClientException(mess);
				throw ex;
			}
		} catch (UdrException ex) {
		}
	}

	/**
	 * A missing or unreadable "Result" field counts as failure.
	 */
	static boolean isResultOK(UdrStruct struct) {
		try {
			return struct.getFieldBooleanValue("Result");
		} catch (UdrException ex) {
			return false;
		}
	}

	static TBasicUdrStruct createUdr(CommandType command)
			throws EClientException {
		TBasicUdrStruct ret = new TBasicUdrStruct();
		ret.addStringValue("Function", getCommandName(command));
		return ret;
	}

	static String getStoreChainServerType() {
		return "RemoteDataSource";
	}

	static enum CommandType {
		echo
	}

	/**
	 * Maps each CommandType to the name sent in "Function"; "???" is returned only for a constant
	 * without a case.
	 */
	static String getCommandName(CommandType command) throws EClientException {
		switch (command) {
		case echo:
			return new String("Echo");

		}
		return "???";
	}

}
