/*
 * Two Runnable tasks that send a status command to a remote resource and keep the outcome in
 * package-visible fields instead of returning it. Each builds the command UDR for its command
 * type, attaches params under "Params", and reports 50% and then 100% progress to an optional
 * BlockingProgressListener. RunDbxReadStruct expects a single struct reply and takes its "Return"
 * member. RunDbxReadIterator accepts either a status struct or data handed back as a closable
 * iterator. Failures are logged and stored in retErr; the caller assigns listener before run
 * starts and reads the result fields afterwards.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TStoreChainStatusClientLib {
	/**
	 * Logging is skipped when no journal is given.
	 */
	private static void logevent(IEventJournal pEventJournal, Level pLevel,
			String pString, Exception pException) {
		if (pEventJournal != null)
			pEventJournal.logEvent(pLevel, pString, pException);
	}

	static class RunDbxReadStruct implements Runnable {
		public RunDbxReadStruct(IRemoteResource pLocRemRes,
				IEventJournal pLocLog,
				TStoreChainStatusWorker.SCSStatusCommandType pLocRemResCmdType, UdrStruct pParams) {
			super();
			locRemRes = pLocRemRes;
			locLog = pLocLog;
			locCmdType = pLocRemResCmdType;
			locParams = pParams;
		}

		private IRemoteResource locRemRes;
		private IEventJournal locLog;
		private TStoreChainStatusWorker.SCSStatusCommandType locCmdType;
		private UdrStruct locParams = null;
		/**
		 * Result fields for the caller. retStruct stays null on failure or when the reply has no
		 * Return field, and retErr is set only when something went wrong.
		 */
		UdrStruct retStruct = null;
		EStoreServerDsException retErr = null;
		BlockingProgressListener listener = null;

		@Override
		public void run() {
			try {
				TBasicUdrStruct cmdStruct = TStoreChainStatusWorker
						.createUdr(locCmdType);
				// Null params become an empty struct, so the command always carries a Params
				// field.
				if (locParams == null)
					locParams = new TBasicUdrStruct();
				cmdStruct.addStructValue("Params", locParams);
				if (listener != null)
					listener.setOperationProgress(
							ProgressListener.ProgressValueType.PERCENT, 50);
				UdrStruct retRetStruct = locRemRes
						.sendStructAndReceiveStruct(cmdStruct);
				// On a non-OK result, generateException is called and no Return is read; the
				// checked exceptions it may raise end up in the catch blocks below.
				if (!TStoreChainStatusWorker.isResultOK(retRetStruct)) {
					TStoreChainStatusWorker.generateException(retRetStruct);
				} else {
					if (retRetStruct.hasField("Return")) {
						retStruct = retRetStruct.getFieldStructValue("Return");
					}
					if (listener != null)
						listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT,
								100);
				}
			} catch (EStoreServerConfigException e) {
				logevent(locLog, Level.SEVERE,
						"Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException(
						"Błąd przy pobieraniu informacji z serwera", e);
			} catch (EClientException e) {
				logevent(locLog, Level.SEVERE,
						"Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException(
						"Błąd przy pobieraniu informacji z serwera", e);
			} catch (UdrException e) {
				logevent(locLog, Level.SEVERE,
						"Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException(
						"Błąd przy pobieraniu informacji z serwera", e);
			} catch (EStoreServerDsException e) {
				retErr = e;
			} finally {
				// Release sits in finally so the listener sees the operation end on every path,
				// failures included.
				if (listener != null)
					listener.release();
			}
		}
	}

	static class RunDbxReadIterator implements Runnable {
		public RunDbxReadIterator(IRemoteResource pLocRemRes,
				IEventJournal pLocLog,
				TStoreChainStatusWorker.SCSStatusCommandType pLocRemResCmdType, UdrStruct pParams) {
			super();
			locRemRes = pLocRemRes;
			locLog = pLocLog;
			locCmdType = pLocRemResCmdType;
			locParams = pParams;
		}

		private IRemoteResource locRemRes;
		private IEventJournal locLog;
		private TStoreChainStatusWorker.SCSStatusCommandType locCmdType;
		private UdrStruct locParams = null;
		/**
		 * Set only when the reply is not a struct; this task never closes it.
		 */
		UdrClosableIterator retIter = null;
		EStoreServerDsException retErr = null;
		BlockingProgressListener listener = null;

		@Override
		public void run() {
			try {
				TBasicUdrStruct cmdStruct = TStoreChainStatusWorker
						.createUdr(locCmdType);
				if (locParams == null)
					locParams = new TBasicUdrStruct();
				cmdStruct.addStructValue("Params", locParams);
				if (listener != null)
					listener.setOperationProgress(
							ProgressListener.ProgressValueType.PERCENT, 50);
				IReceiveData recRet = locRemRes
						.sendStructAndReceiveData(cmdStruct);
				// A struct reply is handled only as a status. An OK status leaves both retIter and
				// retErr null and skips the 100% progress step, while a non-OK status goes to
				// generateException.
				if (recRet.getDataType() == IReceiveData.ReceiveDataType.UdrStruct) {
					if (!TStoreChainStatusWorker
							.isResultOK(recRet.getReceiveDataAsStruct())) {
						TStoreChainStatusWorker.generateException(recRet
								.getReceiveDataAsStruct());
					}
				} else {
					retIter = recRet.getReceiveDataAsIterator();
					if (listener != null)
						listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT,
								100);
				}
			} catch (EStoreServerConfigException e) {
				logevent(locLog, Level.SEVERE,
						"Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException(
						"Błąd przy pobieraniu informacji z serwera", e);
			} catch (EClientException e) {
				logevent(locLog, Level.SEVERE,
						"Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException(
						"Błąd przy pobieraniu informacji z serwera", e);
			} catch (InvalidObjectException e) {
				logevent(locLog, Level.SEVERE,
						"Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException(
						"Błąd przy pobieraniu informacji z serwera", e);
			} catch (EStoreServerDsException e) {
				retErr = e;
			} finally {
				if (listener != null)
					listener.release();
			}
		}
	}
}
