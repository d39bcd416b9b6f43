package pl.com.galnolix.retail.storechainclient;

import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Client-side facade for store-chain server commands. Every method follows the same sequence:
 * build a request struct, log the call, run the matching SCSCommandType synchronously through
 * TStoreChainClientLib, and rethrow any error it recorded. When remoteRes is null, the connection
 * is down, or a required reply is missing, the method logs at SEVERE level, if a log exists, and
 * throws EStoreServerDsException with the localized no-connection message.
 */
class TStoreChainClientService extends TBaseClientService implements
		IStoreChainClientService {

	@Override
	public void dbxSendExceptionTab(
			IStoreChainClientExceptionInfo[] exceptionInfoTab)
			throws EStoreServerDsException {
		// The exception table is converted before the connection is checked, so a conversion error
		// is reported as EStoreServerDsException even when the server is unreachable. The original
		// UdrException is kept as the cause.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		try {
			struct.addTableValue("ExceptionTab", 
					TStoreChainStatusWorker.generateUdrTabFromExceptionInfo(exceptionInfoTab));
		} catch (UdrException e) {
			throw new EStoreServerDsException(e.getMessage(), e);
		}
		// The local log is optional. Every log call is guarded, so a null locLog only suppresses
		// logging.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxSendExceptionTab]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendExceptionTab,
							struct);
				// No listener is attached and run() is called on this thread, so retErr and the
				// result fields are filled in by the time it returns and can be read at once.
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					// The error recorded by the runner is rethrown unchanged, so server-side
					// failures keep their own message instead of the generic no-connection one.
					throw rdsags.retErr;
				}
				// Success is assumed once no error was reported. Any reply struct is ignored here.
				return;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public INumber quantityRead(int towId) throws EStoreServerDsException{
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityRead,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// If the command ends without an error but also without a reply, control falls
				// through to the no-connection exception below. So an empty answer and an offline
				// server give the same message.
				if (rdsags.received != null) {
					try {
						// The reply must contain a "quantity" big-decimal field. If it is missing
						// or has the wrong type, a UdrException is raised, which is rethrown with
						// only its message.
						return TNumbersFactory.createNumber(rdsags.received.getFieldBigDecimalValue("quantity"));
					} catch (UdrException e) {
						e.printStackTrace();
						throw new EStoreServerDsException(e.getLocalizedMessage());
					}
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void quantityRemove(int towId, INumber quantity,
			boolean isIncome,
			INumber purchasePrice) throws EStoreServerDsException{
		// quantity and purchasePrice are dereferenced while the request is built, so both must be
		// non-null even when the server is unreachable.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
		struct.addBooleanValue("IsIncome", isIncome);
		struct.addBigDecimalValue("PurchasePrice", purchasePrice.asBigDecimal());
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityRemove]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityRemove,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A null reply is treated like a lost connection. The caller gets the
				// no-connection exception, not a silent success.
				if (rdsags.received != null) {
					return;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void quantityRemoveLocked(int towId, INumber lockedQuantity)
			throws EStoreServerDsException{
		// lockedQuantity travels under the same "quantity" field name used by quantityRemove and
		// quantityUnlock; only the command type distinguishes them.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		struct.addBigDecimalValue("quantity", lockedQuantity.asBigDecimal());
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityRemoveLocked]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityRemoveLocked,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// Only a non-null reply counts as success. Otherwise the method throws the
				// no-connection exception.
				if (rdsags.received != null) {
					return;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void quantityUnlock(int towId, INumber quantity)
			throws EStoreServerDsException{
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityUnlock]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityUnlock,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// Only a non-null reply counts as success. Otherwise the method throws the
				// no-connection exception.
				if (rdsags.received != null) {
					return;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Unlike the send methods, the request struct here is built only after the connection check,
	 * so a null importTime causes no failure while offline but fails on getTime() once connected.
	 */
	@Override
	public UdrClosableIterator dbxReadImagesForConfig(IDateTime importTime) throws EStoreServerDsException {
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadImagesForConfig]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				struct.addDateValue("ImportTime", importTime.getTime()); 
				TStoreChainClientLib.RunDbxReadIterator rdsags = 
					new TStoreChainClientLib.RunDbxReadIterator(remoteRes, 
								locLog, 
								TStoreChainCommWorker.SCSCommandType.readImagesForConfig, 
								struct); 
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A null iterator without an error falls through to the no-connection exception.
				// When an iterator is returned, closing it is the caller's job.
				if (rdsags.retIter != null){
					return rdsags.retIter;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator dbxReadLotProfiles() throws EStoreServerDsException {
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadLotProfiles]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				// The command is sent with an empty struct, not null, because it takes no
				// arguments.
				TBasicUdrStruct struct = new TBasicUdrStruct();
				TStoreChainClientLib.RunDbxReadIterator rdsags = 
					new TStoreChainClientLib.RunDbxReadIterator(remoteRes, 
								locLog, 
								TStoreChainCommWorker.SCSCommandType.readLotProfiles, 
								struct); 
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A null iterator without an error is reported as a missing connection.
				if (rdsags.retIter != null){
					return rdsags.retIter;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxSendReceiptRefundInvoice(UdrStruct toSend) throws EStoreServerDsException{
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxSendReceiptRefundInvoice]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendReceiptRefundInvoice,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// The reply is returned without a null check, so callers may receive null. Most
				// other read methods treat a null reply as a connection failure and throw.
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxSendAndReadTime(IDateTime clientTime) throws EStoreServerDsException{
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxSendAndReadTime]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				// The client's own time is sent with the request. A null clientTime fails here,
				// but only once a connection exists.
				struct.addDateValue("ClientTime", clientTime.getTime()); 
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes, 
								locLog, 
								TStoreChainCommWorker.SCSCommandType.sendAndReadTime, 
								struct); 
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A missing reply struct is reported as a lost connection rather than returned as
				// null.
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxReadCashOutForLatestShift(UdrStruct toSend) throws EStoreServerDsException {
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadCashOutForLatestShift]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				// The caller's struct is forwarded unchanged as the request.
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readCashOutForLatestShift,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A missing reply struct is reported as a lost connection rather than returned as
				// null.
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct mmIsInventoryLotCleared(UdrStruct toSend) throws EStoreServerDsException {
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[mmIsInventoryLotCleared]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.isInventoryLotCleared,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A missing reply struct is reported as a lost connection rather than returned as
				// null.
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxMonitoringTypeDefSend(UdrStruct toSend) throws EStoreServerDsException{
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxMonitoringTypeDefSend]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendMonitoringTypeDef,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// As in dbxSendReceiptRefundInvoice, a null reply is passed back to the caller
				// instead of being reported as a connection failure.
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxMonitoringOperationSend(UdrStruct toSend) throws EStoreServerDsException{
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxMonitoringOperationSend]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendMonitoringOperation,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A null reply is returned to the caller as is, not turned into an exception.
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxMonitoringValChangeSend(UdrStruct toSend) throws EStoreServerDsException{
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxMonitoringValChangeSend]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendMonitoringValChange,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A null reply is returned to the caller as is, not turned into an exception.
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator readMMDocParam() throws EStoreServerDsException {
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[readMMDocParam]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxReadIterator rdsags = 
					new TStoreChainClientLib.RunDbxReadIterator(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readMMDocParam,
							null);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A null iterator without an error falls through to the no-connection exception.
				if (rdsags.retIter != null){
					return rdsags.retIter;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct readConfigParams(ArrayList<Pcm72Konfig.TPCMParametrKonfiguracji> params)
			throws EStoreServerDsException {
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[readConfigParams]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TBasicUdrStruct toSend = new TBasicUdrStruct();
				// Each parameter's toString() is used as both the field name and its value, so the
				// reply is keyed by the same names. An empty list sends an empty struct.
				for(Pcm72Konfig.TPCMParametrKonfiguracji param : params){
					toSend.addStringValue(param.toString(), param.toString());
				}
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readConfigParams,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A missing reply struct is reported as a lost connection rather than returned as
				// null.
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxReadReceipt(UdrStruct toSend) throws EStoreServerDsException {
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadReceipt]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readReceipt,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A missing reply struct is reported as a lost connection rather than returned as
				// null.
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}
}
