package pl.com.galnolix.retail.storechainclient;

import java.util.logging.Level;
import pl.com.galnolix.pos72db.TDbLibDocument.DocType;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadIterator;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.SCSCommandType;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/*
 * Client-side service that sends UDR structures to the store chain server or reads data from it,
 * including the document counter and quantity operations.
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService {

	/**
	 * Sends an operator struct and returns the server reply, or null when the reply is empty.
	 * Throws when there is no connection or the server reports an error.
	 */
	@Override
	public UdrStruct dbxOperatorSend(UdrStruct receivedRecord) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxOperatorSend]");
		// Both a missing remote resource and a dropped connection lead to the same localized "no
		// connection" exception below. Nothing is sent in either case.
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendOperator, receivedRecord);
			// run() is called directly rather than on a new thread, so the call blocks the caller
			// until the exchange ends, with no listener attached.
			runSendStruct.listener = null;
			runSendStruct.run();
			// A server-side failure is rethrown exactly as the worker stored it, so callers see
			// the server's message, not the connection one.
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// Only this send returns null when the reply has no fields. The other send methods
			// hand back the reply struct whatever it holds.
			return (runSendStruct.received.asIterator().hasNext()) ? runSendStruct.received : null;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends product records with sendProduct and returns the server reply as received.
	 */
	@Override
	public UdrStruct dbxProductSend(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxProductSend]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendProduct, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends a sendZwrotDoDostawcy document and returns the server reply as received.
	 */
	@Override
	public UdrStruct mmZwrotDoDostawcy(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[mmZwrotDoDostawcy]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendZwrotDoDostawcy, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends a sendPrzesuniecieTowarowPrzecenionych document and returns the server reply as
	 * received.
	 */
	@Override
	public UdrStruct mmPrzesuniecieTowarowPrzecenionych(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[mmPrzesuniecieTowarowPrzecenionych]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendPrzesuniecieTowarowPrzecenionych, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Asks the server for getWaste data for one location and POS from the given time, and returns
	 * an iterator over the rows.
	 */
	@Override
	public UdrClosableIterator readWasteByTime(IDateTime dateTime, int locationId, int posId) throws EStoreServerDsException {
		// The request is built before the connection check, so a null dateTime throws
		// NullPointerException even when offline. FromDate carries only the date from
		// dateTime.getTime().
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("MagId", locationId);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", dateTime.getTime());
		if (locLog != null) locLog.logEvent(Level.INFO, "[readWasteByTime]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxReadIterator runReceivedStruct = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, 
					SCSCommandType.getWaste, struct);
			runReceivedStruct.listener = null;
			runReceivedStruct.run();
			if (runReceivedStruct.retErr != null) throw runReceivedStruct.retErr;
			// If the read finishes with neither an error nor an iterator, control falls through to
			// the "no connection" exception below, even though the connection was up.
			if (runReceivedStruct.retIter != null) return runReceivedStruct.retIter;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void dbxSendVignetteDocument(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxSendVignetteDocument]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendVignetteDoc, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// The server reply is not passed back. Success is signalled only by returning without
			// an exception.
			return;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator readContractbyTime(IDateTime dateTime, int locationId, int posId) throws EStoreServerDsException {
		// Shared helper with no second argument. It logs under the given tag and queries
		// SCSCommandType.getContract.
		return readDocByTime(dateTime, null, locationId, posId, SCSCommandType.getContract, "[readContractbyTime]");
	}

	/**
	 * Sends FIFO records with sendFifo and returns the server reply as received.
	 */
	@Override
	public UdrStruct dbxSendFifo(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxSendFifo]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendFifo, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Logs each entry of the "LotClears" table, then sends the whole struct with sendLotClear.
	 */
	@Override
	public UdrStruct dbxSendLotClear(UdrStruct receivedRecords) throws EStoreServerDsException {
		// The lot details are read only when a logger exists, so without one the records are not
		// inspected before sending.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxSendLotClear] Rozpoczęcia wysyłania partii ");
			// The per-lot logging runs inside its own try so that a struct without a "LotClears"
			// table, or with a malformed entry, never stops the send below. The failure is only
			// printed.
			try {
				UdrTable wiaderka = receivedRecords.getFieldTableValue("LotClears");
				for (int i = 0; i < wiaderka.getCount(); i++) {
					UdrStruct wiaderko = (UdrStruct) wiaderka.getValue(i);
					
					String komunikat = "     [sendLotClear]";					
					String lotExternalId = wiaderko.getFieldStringValue("LotExternalId");
					String receiptExternalId = wiaderko.getFieldStringValue("ReceiptExternalId");
					String itemExternalId = wiaderko.getFieldStringValue("ItemExternalId");
					String szczegoly = " LotExternalId=" + lotExternalId + ", ReceiptExternalId=" + receiptExternalId + ", ItemExternalId=" + itemExternalId;
					
					komunikat = komunikat + szczegoly;
					
					locLog.logEvent(Level.INFO, komunikat);
				}
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendLotClear, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// The end marker is logged only after a successful send, so its absence in the log
			// marks a failed or refused send.
			if (locLog != null) locLog.logEvent(Level.INFO, "[dbxSendLotClear] Zakończenie wysyłania partii ");
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Logs the lot identifiers when possible, then sends the struct with sendLotStore.
	 */
	@Override
	public UdrStruct dbxSendLotStore(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) {
			String komunikat = "[dbxSendLotStore]";					
			try {
				String prodExtId = receivedRecords.getFieldStringValue("ProdExtId");
				String receiptExtId = receivedRecords.getFieldStringValue("ReceiptExtId");
				String itemExtId = receivedRecords.getFieldStringValue("ItemExtId");
				String szczegoly = " ProdExtId=" + prodExtId + ", ReceiptExtId=" + receiptExtId + ", ItemExtId=" + itemExtId;
				komunikat = komunikat + szczegoly;
			}
			catch (Throwable ignore) {
			}
			locLog.logEvent(Level.INFO, komunikat);
		}		
		
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendLotStore, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator readDokumentZmianyVatbyTime(IDateTime dateTime, int locationId, int posId) throws EStoreServerDsException {
		// The request is built before the connection check, so a null dateTime fails before any
		// server contact.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("MagId", locationId);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", dateTime.getTime());
		if (locLog != null) locLog.logEvent(Level.INFO, "[readDokumentZmianyVatbyTime]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxReadIterator runReceivedStruct = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, 
					SCSCommandType.ReadDokumentZmianaVat, struct);
			runReceivedStruct.listener = null;
			runReceivedStruct.run();
			if (runReceivedStruct.retErr != null) throw runReceivedStruct.retErr;
			// As in readWasteByTime, a run that leaves both retErr and retIter null ends in the
			// "no connection" exception rather than an empty result.
			if (runReceivedStruct.retIter != null) return runReceivedStruct.retIter;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends a sendZamowienieZewnetrzne order and returns the server reply as received.
	 */
	@Override
	public UdrStruct mmZamowienieZewnetrzneSend(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[mmZamowienieZewnetrzneSend]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendZamowienieZewnetrzne, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Reads the server document counter for the given type without changing it.
	 */
	@Override
	public int documentCounterRead(DocType dokumentType) throws EStoreServerDsException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		// The counter is keyed by the enum's toString(), so renaming a DocType constant changes
		// which server counter is addressed.
		struct.addStringValue("DocType", dokumentType.toString());
		if (locLog != null) locLog.logEvent(Level.INFO, "[documentCounterRead]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.documentCounterRead, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// A null reply without an error falls through to the "no connection" exception, so
			// callers never receive a default counter value.
			if (runSendStruct.received != null) {
				try {
					return runSendStruct.received.getFieldIntegerValue("DocumentCounter");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Asks the server whether the quantity of the item can be released. The answer is read from
	 * the "quantityIsAvailable" field of the reply.
	 */
	@Override
	public boolean quantityIsAvailable(int itemId, INumber quantityToRelease) throws EStoreServerDsException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", itemId);
		// The quantity goes over as a BigDecimal, so a null quantityToRelease throws before the
		// connection check.
		struct.addBigDecimalValue("quantity", quantityToRelease.asBigDecimal());
		if (locLog != null) locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.quantityIsAvailable, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// A null reply without an error ends in the "no connection" exception, never in false.
			// So false always means the server answered "not available".
			if (runSendStruct.received != null) {
				try {
					return runSendStruct.received.getFieldBooleanValue("quantityIsAvailable");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public int documentCounterIncAndRead(DocType dokumentType) throws EStoreServerDsException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		// The same toString() key as in documentCounterRead, so both calls address one counter for
		// a given DocType.
		struct.addStringValue("DocType", dokumentType.toString());
		if (locLog != null) locLog.logEvent(Level.INFO, "[documentCounterIncAndRead]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.documentCounterIncAndRead, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			if (runSendStruct.received != null) {
				try {
					return runSendStruct.received.getFieldIntegerValue("DocumentCounter");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void documentCounterWrite(DocType dokumentType, int counter) throws EStoreServerDsException {
		throw new EStoreServerDsException("TStoreChainClientService.documentCounterWrite() - funkcja niezaimplementowana");
	}

	@Override
	public boolean isRemoteDocumentCounterSupported() throws EStoreServerDsException {
		// Always true for this client, so callers are told to use the remote counter methods.
		return true;
	}

	/**
	 * Asks the server to lock the quantity of the item. The result is read from the "quantityLock"
	 * field of the reply.
	 */
	@Override
	public boolean quantityLock(int itemId, INumber quantityToRelease, boolean lockForZeroOrLessQuantity) throws EStoreServerDsException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", itemId);
		struct.addBigDecimalValue("quantity", quantityToRelease.asBigDecimal());
		// The caller's lockForZeroOrLessQuantity flag is sent under the key
		// "negativeQuantityAllowed", and the server reads it by that key.
		struct.addBooleanValue("negativeQuantityAllowed", lockForZeroOrLessQuantity);
		if (locLog != null) locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.quantityLock, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// As in quantityIsAvailable, false is returned only when the server sent it. A missing
			// reply raises the "no connection" exception.
			if (runSendStruct.received != null) {
				try {
					return runSendStruct.received.getFieldBooleanValue("quantityLock");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

}
