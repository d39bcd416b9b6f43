/*
 * Links a document from the POS database to a receipt in the KK20 database. The constructor takes
 * the POS system number and date from the document, and the main device id from the caller.
 * searchLocalSystemNumber looks for an active KK20 receipt with that device, external id and date,
 * and stores its id. That stored id decides whether isDocumentInsert or isDocumentUpdate is true
 * and whether addSysNo writes anything. Call the search first; before it, the bean always reports
 * an insert.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Powiązanie dokumentu z bazy POS z paragonem w bazie KK20.
 */
class KK20DocUpdateBean
{
	private /*mutable*/ UdrIdentifier locPosid = null;
	/**
	 * Stays null until a search finds a matching receipt; null means the document is treated as
	 * new.
	 */
	private /*mutable*/ Integer locSysNo = null;
	private IEventJournal logger = null;
	private IDateTime posDateTime = null;
	private Integer posSysNo = null;

	KK20DocUpdateBean (UdrStruct doc, UdrIdentifier mainPosId, IEventJournal log)
	{
		posSysNo = UdrGetter.getFieldAsInt (doc, "systemnumber");
		posDateTime = UdrGetter.getFieldAsDateTime (doc, "datetime");
		locPosid = mainPosId;
		logger = log;
	}
	/**
	 * Returns the struct it was given, adding "SystemNumber" only after a match; for example, a
	 * receipt id of 42 is stored as the string "42".
	 */
	TBasicUdrStruct addSysNo (TBasicUdrStruct st)
	{
		if (locSysNo == null)
		{
			return st;
		}

		st.addStringValue ("SystemNumber", locSysNo.toString ());
		return st;
	}


	UdrIdentifier getLocalPosid ()
	{
		return locPosid;
	}

	Integer getLocalSystemNumber ()
	{
		return locSysNo;
	}

	IDateTime getPosDateTime ()
	{
		return posDateTime;
	}

	Integer getPosSystemNumber ()
	{
		return posSysNo;
	}

	boolean isDocumentInsert ()
	{
		return locSysNo == null;
	}

	boolean isDocumentUpdate ()
	{
		return locSysNo != null;
	}


	/**
	 * Falls back to standard output when no journal was supplied.
	 */
	private void log (String s)
	{
		final IEventJournal logger = this.logger;
		if (logger != null)
		{
			logger.logEvent (Level.INFO, s);
		}
		else
		{
			System.out.println (s);
		}
	}
	/**
	 *
	 * szuka po dokumencie źródłowym
	 * paragonu bezpośrednio powiązanego z nim oryginalnym strumieniem docelowym
	 *
	 * @param posDbQueryResource zasób do zapytań.
	 * @param isolatedResource czy zwolnić zasób po zapytaniu.
	 * @return idReceipt powiązanego paragonu, null jeśli takiego nie znaleziono
	 *
	 */
	Integer searchLocalSystemNumber (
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
			qParams.add (TSqlDbNamedFactory.createParam ("posid", KK20DbDsUtils.IDF.getIntFromId (locPosid)));

			// ExternalId is matched as text, so a POS system number of 17 is compared as "17".
			qParams.add (TSqlDbNamedFactory.createParam ("extid", posSysNo.toString ()));
			qParams.add (TSqlDbNamedFactory.createParam ("opdate", posDateTime));
			qParams.add (TSqlDbNamedFactory.createParam ("isactive", 1
 /*tylko aktywne paragony, bez usuniętych*/
));
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv (posDbQueryResource, sql, qParams, null, false);

			// When no row is found, locSysNo keeps whatever an earlier successful search stored,
			// and that value is returned.
			if (st != null)
			{
				locSysNo = new java.lang.Integer (UdrFactory.getKeyIdAsInt (st.getFieldObjectValue ("ReceiptId")));
				StringBuilder b = new StringBuilder ("Znaleziono powiązanie miedzy dokumentami w bazie POS i KK20 paragonów: ");
				b.append (String.format ("receiptid(kk20)=%s,posid(kk20)=%s", locSysNo.toString (), locPosid.toString ()));
				b.append (String.format (",receiptid(pos)=%s", posSysNo.toString ()));
				b.append (String.format (",date(pos)=%s,", posDateTime.toStringFormatted ("yy.MM.dd HH:mm:ss.SSS")));
				this.log (b.toString ());
			}

			return locSysNo;
		}
		catch (UdrException ex)
		{
			throw new ESqlDbException ("Wyszukiwanie powiązania między dokumentani z bazy pos i kk20 paragonów", ex);
		}
		finally
		{
			// The resource is released only when isolatedResource is true; otherwise the caller
			// keeps ownership and must release it.
			if (isolatedResource && posDbQueryResource != null)
			{
				posDbQueryResource.release ();
			}
		}
	}

}
