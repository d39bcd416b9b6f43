package pl.com.galnolix.retail.storechainclient;
import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Client-side proxy for the store-chain server: every method runs one SCSCommandType synchronously
 * through a TStoreChainClientLib runner and either returns the server's struct or throws
 * EStoreServerDsException. No method ever returns null.
 */
class TStoreChainClientService extends TBaseClientService implements
		IStoreChainClientService {

	/**
	 * Runs readDocuments on the caller's thread. The caller's struct is passed through to the
	 * runner as it is, not rebuilt.
	 */
	@Override
	public UdrStruct dbxReadDocuments(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxReadDocuments]"); //$NON-NLS-1$
		}

		// Both a remote resource and a live connection are required. If either is missing, nothing
		// is sent and control falls through to the "no connection" exception below.
		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxReadStruct runUsr = new TStoreChainClientLib.RunDbxReadStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.readDocuments, ustruct);
			// The listener is detached because run() is called directly on this thread and the
			// result is read from the runner's fields right after, so no callback is needed.
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			// A server-side error takes precedence over any returned struct; it is rethrown as the
			// same EStoreServerDsException instance the runner stored.
			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			// A null result with no error is not returned as null. It drops to the same "no
			// connection" exception as a missing connection, so callers cannot tell the two cases
			// apart.
			if (runUsr.retStruct != null) {
				return runUsr.retStruct;
			}
		}
		// This severe log line is hardcoded, while the thrown message comes from Messages, so the
		// log text stays the same whatever the locale.
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Builds the request struct here instead of taking one from the caller. The key names must
	 * match what the server side reads for readCustomerAccount.
	 */
	@Override
	public UdrStruct dbxReadCustomersAccountByTime(IDateTime time,
			int lastKontrId, boolean readAllCustomerAccount)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxReadCustomersAccountByTime]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TBasicUdrStruct usr = new TBasicUdrStruct();
			// time must not be null: getTime() is called on it with no check, so a null time fails
			// with a NullPointerException only after the connection check has passed.
			usr.addDateValue("StartTime", time.getTime());
			// lastKontrId is sent unchanged, with no range check; any int the caller passes,
			// including zero or a negative value, goes to the server.
			usr.addIntegerValue("LastKontrId", lastKontrId);
			// The flag is boxed as a Boolean object because the UDR struct stores object values.
			usr.addBooleanValue("readAllCustomerAccount", new Boolean(
					readAllCustomerAccount));

			// Uses the same read runner as dbxReadDocuments and the same retErr/retStruct result
			// fields.
			TStoreChainClientLib.RunDbxReadStruct runUsr = new TStoreChainClientLib.RunDbxReadStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.readCustomerAccount,
					usr);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.retStruct != null) {
				return runUsr.retStruct;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Sends an event through the read runner, so the reply is taken from retStruct, not from
	 * received.
	 */
	@Override
	public UdrStruct dbxRcpEventSend(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxRcpEventSend]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxReadStruct runUsr = new TStoreChainClientLib.RunDbxReadStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.rcpEventSend, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.retStruct != null) {
				return runUsr.retStruct;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * From here on every method uses RunDbxSendAndReceiveStruct, whose reply is in received rather
	 * than retStruct. Mixing the two runner types up would make every call end in the "no
	 * connection" exception.
	 */
	@Override
	public UdrStruct clPosRegister(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosRegister]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosRegister, ustruct);
			// The listener is detached for the same reason as in the read methods: the call is
			// synchronous and results are read from fields.
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			// A null reply without an error is reported as a lost connection, the same as in the
			// read methods.
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same send-and-receive pattern as clPosRegister, with the clPosUnRegister command.
	 */
	@Override
	public UdrStruct clPosUnRegister(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosUnRegister]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosUnRegister,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same send-and-receive pattern; with no connection it throws instead of returning a negative
	 * reply, so callers must catch the exception to detect failure.
	 */
	@Override
	public UdrStruct clPosVerifyConnect(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosVerifyConnect]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosVerifyConnect,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same send-and-receive pattern, with the clPosStartDataExchange command.
	 */
	@Override
	public UdrStruct clPosStartDataExchange(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosStartDataExchange]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosStartDataExchange,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same send-and-receive pattern, with the clPosLoginRequest command.
	 */
	@Override
	public UdrStruct clPosLoginRequest(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosLoginRequest]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosLoginRequest,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same send-and-receive pattern, with the clPosInitExchangeSession command.
	 */
	@Override
	public UdrStruct clPosInitExchangeSession(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosInitExchangeSession]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes,
					locLog,
					TStoreChainCommWorker.SCSCommandType.clPosInitExchangeSession,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * The initDb methods below differ only in the command type passed to the runner. Each one
	 * forwards the caller's struct and returns the server's reply as it is.
	 */
	@Override
	public UdrStruct initDbVatRate(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbVatRate]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbVatRate, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbUnitName command.
	 */
	@Override
	public UdrStruct initDbUnitName(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbUnitName]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbUnitName, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbRegula command.
	 */
	@Override
	public UdrStruct initDbRegula(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbRegula]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbRegula, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbCustomerCardFormat command.
	 */
	@Override
	public UdrStruct initDbCustomerCardFormat(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbCustomerCardFormat]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbCustomerCardFormat, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbProductGroup command.
	 */
	@Override
	public UdrStruct initDbProductGroup(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbProductGroup]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbProductGroup, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbProductGroupTree command.
	 */
	@Override
	public UdrStruct initDbProductGroupTree(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbProductGroupTree]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbProductGroupTree, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbCurrency command.
	 */
	@Override
	public UdrStruct initDbCurrency(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbCurrency]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbCurrency, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbPaymentForm command.
	 */
	@Override
	public UdrStruct initDbPaymentForm(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbPaymentForm]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbPaymentForm, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbBarcodeFormat command.
	 */
	@Override
	public UdrStruct initDbBarcodeFormat(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbBarcodeFormat]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbBarcodeFormat, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	/**
	 * Same initDb pattern, with the initDbDiscountLevel command.
	 */
	@Override
	public UdrStruct initDbDiscountLevel(UdrStruct ustruct)
			throws EStoreServerDsException {

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbDiscountLevel]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbDiscountLevel, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}
}
