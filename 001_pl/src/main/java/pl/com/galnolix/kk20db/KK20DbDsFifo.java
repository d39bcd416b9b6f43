package pl.com.galnolix.kk20db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pos72db.TDbLibFIFO;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * <code>KK20DbDsFifo</code> implementuje obsługę tabel Fifo.
  */
class KK20DbDsFifo
{

	/**
	 *
	 * szuka po dokumencie źródłowym LOT
	 * paragonu bezpośrednio powiązanego z nim oryginalnym strumieniem docelowym
	 *
	 * @param aStreamId id stanowiska.
	 * @param aExternalDocumentId zewnętrzny numer dokumentu.
	 * @param aDocumentDate data operacji dokumentu.
	 * @param posDbQueryResource zasób do zapytań.
	 * @param isolatedResource czy zwolnić zasób po zapytaniu.
	 * @return idReceipt powiązanego paragonu, null jeśli takiego nie znaleziono
	 *
	 */
	static Integer searchLocalSystemNumber (
		int aStreamId,
		String aExternalDocumentId,
		IDateTime aDocumentDate,
		ISqlDbResource posDbQueryResource,
		boolean isolatedResource
	)
		throws ESqlDbException
	{
		try
		{
			String sql =
				"SELECT ReceiptId FROM Receipt " +
				"WHERE PosId = :posid " +
				"AND ExternalId = :extid " +
				"AND OperationDate = :opdate " +
				"AND IsActive = :isactive"
			;

			ArrayList qParams = new ArrayList ();
			qParams.add (TSqlDbNamedFactory.createParam ("posid", aStreamId));
			qParams.add (TSqlDbNamedFactory.createParam ("extid", aExternalDocumentId));
			qParams.add (TSqlDbNamedFactory.createParam ("opdate", aDocumentDate));
			// Only active receipts match, so deleted receipts are never linked.
			qParams.add (TSqlDbNamedFactory.createParam ("isactive", 1
 /*tylko aktywne paragony, bez usuniętych*/
));
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv (posDbQueryResource, sql, qParams, null, false);

			if (st != null)
			{
				// The first matching row is used; duplicates on the same stand, number and date
				// are not detected.
				return new java.lang.Integer (UdrFactory.getKeyIdAsInt (st.getFieldObjectValue ("ReceiptId")));
			}

			return null;
		}
		catch (UdrException ex)
		{
			throw new ESqlDbException ("Wyszukiwanie powiązania między dokumentani z bazy pos i kk20 paragonów", ex);
		}
		finally
		{
			// The resource is released even on failure, but only when the caller marks it
			// isolated; otherwise the caller keeps ownership.
			if (isolatedResource && posDbQueryResource != null)
			{
				posDbQueryResource.release ();
			}
		}
	}

	/**
	 * Zapis partii towarów; zawsze zgłasza wyjątek o nieodpowiedniej strukturze bazy.
	 * @param struct 
	 */
	static TBasicUdrStruct writeLot (
		UdrStruct struct,
		ISqlKKDb posDb,
		ISqlKKDb kk20db,
		IEventJournal journal
	)
		throws ESqlDbException
	{
		// Always throws, so callers must handle LOT writes as failures.
		throw new ESqlDbException ("Nie można zapisać partii towarów. Struktura bazy danych jest nieodpowiednia (<26)");
	}

	/**
	 * Szuka stanowiska dokumentu LOT.
	 * @param printers mapa stanowisk (i ich ustawień).
	 * @param posid id stanowiska.
	 * @param posType typ stanowiska.
	 * @param posNumber numer stanowiska.
	 * @param shopNo numer sklepu.
	 * @param kk20dbQueryResource zasób do zapytań.
	 */
	private static KK20DbDataSource.ICentralPrinter searchCentralPrinter (
		HashMap<Integer, KK20DbDataSource.ICentralPrinter> printers,
		int posid,
		int posType,
		int posNumber,
		int shopNo,
		ISqlDbResource kk20dbQueryResource,
		ISqlKKDb kk20Db,
		IEventJournal journal
	)
	{
		try
		{
			// Printers are cached per posid in the caller's map; a failed lookup caches nothing
			// and is retried next time.
			KK20DbDataSource.ICentralPrinter result = printers.get (posid);
			if (result == null)
			{
				try
				{
					result = KK20DbDataSource.getRemotePrinter (posType, posNumber, shopNo, kk20dbQueryResource, kk20Db, kk20Db.getDbVersion ());
					printers.put (posid, result);
				}
				catch (ESqlDbException ex)
				{
					String message = 
						"Nie znaleziono stanowiska dla dokumentu LOT. Informacja o partii towaru nie zostanie dodana." + 
						String.format ("posid=%d,posType=%d,posNumber=%d,shopNo=%d", posid, posType, posNumber, shopNo)
					;
					// A missing stand is logged and null returned instead of thrown, so the LOT is
					// skipped.
					journal.logEvent (java.util.logging.Level.WARNING, message);
				}
			}
	
			return result;
		}
		finally
		{
			// The query resource is always released here, even on a cache hit, so callers must not
			// reuse it afterwards.
			kk20dbQueryResource.release ();
		}
	}

	/**
	 * Szuka id pozycji dokumentu.
	 * @param mainPosid identyfikator urządzenia (UDR ID)
	 * @param posid numer stanowiska.
	 * @param systemNumber numer paragonu.
	 * @param itemNumber numer pozycji paragonu.
	 * @param timestamp czas zapisu dokumentu z kasy.
	 * @param converter konwerter identyfikatorów UDR.
	 * @param posDbQueryResource zasób do zapytań z bazy handlowej.
	 */
	private static UdrIdentifier searchReceiptItemIdForLot (
		int mainPosid,
		int posid,
		int systemNumber,
		int itemNumber,
		IDateTime timestamp,
		IUdrIdFactory converter,
		ISqlDbResource posDbQueryResource,
		IEventJournal journal
	)
		throws ESqlDbException
	{
		Integer idReceipt = null;
		Integer idReceiptItem = null;
		// The receipt number is matched as text, as ExternalId is stored as a string.
		idReceipt = searchLocalSystemNumber (mainPosid, String.valueOf (systemNumber), timestamp, posDbQueryResource, false);
		if (idReceipt != null)
		{
			String exid = KK20DbDsUtils.getItemExternalId (posid, systemNumber, itemNumber);
			idReceiptItem = TDbLibFIFO.getReceiptItemIdByReceiptIdAndExternalId (mainPosid, idReceipt, exid, posDbQueryResource, false);
		}

		// The warning covers both a missing receipt and a missing item; idReceipt shows as "null"
		// in the first case.
		if (idReceiptItem == null)
		{
			String message = String.valueOf (idReceipt) + " Nie znaleziono pozycji dokumentu dla LOT. Informacja o partii towaru nie zostanie dodana.";
			message = message + String.format ("posid=%d,localPosId=%d,localReceiptId=%d,localReceiptItemId=%d", mainPosid, posid, systemNumber, itemNumber);
			journal.logEvent (java.util.logging.Level.WARNING, message);
		}

		if (idReceiptItem != null && idReceipt != null)
		{
			// Identifier order is stand, receipt, item.
			return converter.createFromIntTab (new int[] {mainPosid, idReceipt, idReceiptItem});
		}

		return null;
	}

	/**
	 * Tworzy logi Fifo.
	 * @param struct <code>UDR</code> z danymi do wpisania tłumaczonymi na rekord struktury logów.
	 * @param posDb baza pos.
	 * @param kk20db baza kk20.
	 */
	static TBasicUdrStruct writeFifo (
		UdrStruct struct,
		ISqlKKDb posDb,
		ISqlKKDb kk20db,
		IEventJournal journal
	)
		throws ESqlDbException
	{
		// Versions below 25 lack the FIFO structures, so the write is refused before any resource
		// is taken.
		if (kk20db.getDbVersion ().getNumberVersion () < 25)
		{
			throw new ESqlDbException ("Nie można utworzyć dokumentu FIFO. Struktura bazy danych jest nieodpowiednia (<25)");
		}

		ISqlDbResource printerResource = kk20db.getResource ();
		KK20DbDataSource.ICentralPrinter printer;
		try
		{
			printer = KK20DbDataSource.getRemotePrinter (
				UdrGetter.getFieldAsInt (struct, "PosType"),
				UdrGetter.getFieldAsInt (struct, "PosNumber"),
				UdrGetter.getFieldAsInt (struct, "ShopNo"),
				printerResource,
				kk20db,
				kk20db.getDbVersion ()
			);
		}
		finally
		{
			printerResource.release ();
		}
		IDateTime timestamp = UdrGetter.getFieldAsDateTime (struct, "OperationDate");
		IUdrIdFactory converter = KK20DbDsUtils.IDF;
		UdrIdentifier fifoId = null;
		int posid = 0;
		int systemNumber = 0;
		ISqlDbResource strm = null;

		TBasicUdrStruct result = new TBasicUdrStruct ();
		try
		{
			// Creating or opening the FIFO document is serialized on the database object, so
			// concurrent writers do not create duplicate documents.
			synchronized (kk20db)
			{
				fifoId = TDbLibFIFO.createOrOpenNewFIFODocument (
					converter.createFromInt (printer.getPosId ()),
					kk20db.getResource (),
					timestamp,
					kk20db.getLastAddedIdSql (),
					converter,
					kk20db.getDbVersion (),
					true
				);
			}
			// The identifier holds the stand id first and the document number second.
			int[] fifoIdTab = converter.getIntTabFromId (fifoId);
			posid = fifoIdTab[0];
			systemNumber = fifoIdTab[1];

			final int posidBase = UdrGetter.getFieldAsInt (struct, "Posid");
			final int systemNumberBase = UdrGetter.getFieldAsInt (struct, "ReceiptId");
			strm = kk20db.getResource ();
			kk20db.startTransaction (strm);

			UdrTable items = struct.getFieldTableValue ("DocItems");
			for (int i = 0; i < items.getCount (); ++i)
			{
				UdrStruct item = (UdrStruct) items.getValue (i);
				// Items without a numeric product id parse to 0 and are skipped.
				int productId = TTools.parseInt (UdrGetter.getFieldAsString (item, "ProductExtId"), 0);

				if (productId != 0)
				{
					String externalId = KK20DbDsUtils.getItemExternalId (posidBase, systemNumberBase, UdrGetter.getFieldAsInt (item, "ReceiptItemId"));
					TDbLibFIFO.createOrUpdateFifoItem (
						posid,
						systemNumber,
						UdrGetter.getFieldAsNumber (item, "BasePrice"),
						UdrGetter.getFieldAsNumber (item, "Quantity"),
						productId,
						externalId,
						strm,
						kk20db.getLastAddedIdSql (),
						false
					);
				}
			}

			// Receipt fields are updated in the same transaction as the items, so both commit or
			// roll back together.
			KK20DbDsUtils.updateReceiptFields (posid, systemNumber, String.valueOf (systemNumberBase), timestamp, strm);
			kk20db.commitTransaction (strm);
			return result;
		}
		catch (SqlDbNoneTransactionException ex)
		{
			// A failed transaction start needs no rollback; strm is still released in finally.
			throw new ESqlDbException ("Nie można otworzyć transakcji dla dokumentu FIFO", ex);
		}
		catch (java.lang.Throwable ex)
		{
			// Any other failure rolls back only if the transaction resource was obtained.
			if (strm != null)
			{
				kk20db.rollbackTransaction (strm);
			}
			throw new ESqlDbException ("Nie można dodać lub otworzyć dokumentu FIFO", ex);
		}
		finally
		{
			if (strm != null)
			{
				strm.release ();
			}
		}
	}
}
