/*
 * Holds the property key names used by the PCM72 exchange and helpers that keep timestamps as text
 * in an IPosDataExchangeProperties store. createKey builds a per-printer key, and the
 * printer-number helpers pass it on to the key-based ones, so both kinds share one text format,
 * TIME_FORMAT. Reading fills in an empty value before parsing it, and always returns the stored
 * time moved forward by 2 ms.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.pcpos7dataexchange.base.EDataExchangeException;
import pl.com.galnolix.pcpos7dataexchange.base.IPosDataExchangeProperties;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDePcm72Commons {

	/**
	 * The string values, not the field names, are the keys in the store, and some differ from
	 * their field names (Pcm72UpdateOperatorProfile is "PCM72_UpdateOperatorProfile",
	 * Pcm72UpdateAllProduct is "UpdateAllProduct"), so changing a value changes which stored entry
	 * is read.
	 */
	public static final String Pcm72InvoiceIndependent = "Pcm72InvoiceIndependent";
	public static final String Pcm72PaymentInOutIndependent = "Pcm72PaymentInOutIndependent";
	public static final String DocNumberFormatAppendPosNumber = "DocNumberFormatAppendPosNumber";
	public static final String DocNumberFormatAppendShopNumber = "DocNumberFormatAppendShopNumber";
	public static final String Pcm72UpdateCustomerType = "Pcm72UpdateCustomerType";
	public static final String Pcm72FrTransferAsOtherPaymentForm = "Pcm72FrTransferAsOtherPaymentForm";
	public static final String Pcm72UpdateOperatorProfile = "PCM72_UpdateOperatorProfile";
	public static final String Pcm72UpdateAllProduct = "UpdateAllProduct";
	public static final String Pcm72ImportPricePlan = "Pcm72ImportPricePlan";
	public static final String Pcm72IndependentPricesForShops = "PCM72_IndependentPricesForShops";
	
	/** Dopuszczenie wysylania rozliczenia (zamkniecia) kasjera. */
	public static final String Pcm72SendCashierClearingAllowed = "Pcm72SendCashierClearingAllowed";
	
	/** Dopuszczenie wysylania rozliczenia czesciowego. */
	public static final String Pcm72SendPartClearingAllowed = "Pcm72SendPartClearingAllowed";
	
	/** Flaga określająca, czy w danej bazie należy importować dane lotniskowe */
	public static final String Pcm72ImportAirportData = "Pcm72ImportAirportData";
	
	/** Flaga określająca, czy w danej bazie wysyłać aktualizacje danych klientów */
	public static final String Pcm72ExportCustomerUpdate = "Pcm72ExportCustomerUpdate";

	/** Parametr importu konfiguracji */
	public static final String PCM72_ImportConfigParam = "PCM72_ImportConfigParam";
	
	/** Wzór na aktualizację ceny. */
	public static final String PCM72_FormulaUpdatePrice = "PCM72_FormulaUpdatePrice";

	/** Flaga określająca, czy w danej bazie importować stany magazynowe */
	public static final String PCM72_ImportStockQuantity = "Pcm72ImportStockQuantity";
	
	/** Reguła importu określająca pominięcie sklepu. */
	public static final String PCM72_ImportRuleSkipShop = "PCM72_ImportRuleSkipShop";
	
	/** Wysylac pliki w formacie skompresowanym */
	public static final String TransmissionCompressed = "TransmissionCompressed";
	
	/** Flaga określająca, czy korzystać z formatu JSON */
	public static final String UseJson = "UseJsonFormat";
	/** Flaga określająca, czy importować informacje o drukarkach stanowisk. */
	public static final String Pcm72ImportPosPrinterInfo = "Pcm72ImportPosPrinterInfo";
	
	/** Tryb eksportu dokumentów premium. */
	public static final String PremiumDocumentExportMode = "PremiumDocumentExportMode";
	
	
	/**
	 * Joins the printer number, an underscore and the name; printer 3 with "LastExport" gives
	 * "3_LastExport", and -1 gives "-1_LastExport".
	 */
	public static String createKey(int locNrDrukarki, final String paramName) {
		return Integer.valueOf(locNrDrukarki) + "_" + paramName;
	}

	/**
	 * Goes through the key-based getTime, so the empty-value seeding and the 2 ms shift apply here
	 * too.
	 */
	public static IDateTime getTime(IPosDataExchangeProperties stowarzyszone, int locNrDrukarki, final String paramName) throws EDataExchangeException {
		return getTime(stowarzyszone, createKey(locNrDrukarki, paramName));
	}
	
	/**
	 * After writing 12:00:00.000 here, getTime for the same printer and name returns 12:00:00.002.
	 */
	public static void writeTime(IPosDataExchangeProperties stowarzyszone, long time_ms, int locPrinterNumber, final String paramName) throws EDataExchangeException {
		IDateTime time = TDateTimeFactory.createDateTime(time_ms);
		stowarzyszone.writeProperty(createKey(locPrinterNumber, paramName), time.toStringFormatted(TIME_FORMAT));
	}
	
	/**
	 * Takes a ready key with no printer prefix, and the store comes last in the argument list.
	 */
	public static void writeTime(IDateTime time, final String key, IPosDataExchangeProperties properties) throws EDataExchangeException {
		properties.writeProperty(key, time.toStringFormatted(TIME_FORMAT));
	}
	
	public static IDateTime getTime(IPosDataExchangeProperties stowarzyszone, final String key) throws EDataExchangeException {
		String timeStr = stowarzyszone.readProperty(key);
		// An empty value counts as unset: a time built from 1 ms is written back, so later reads
		// parse that text instead of seeding again. equals is called on the result, so
		// readProperty must not return null here.
		if (timeStr.equals("")) {
			IDateTime minTime = TDateTimeFactory.createDateTime(1L);
			timeStr = minTime.toStringFormatted(TIME_FORMAT);
			stowarzyszone.writeProperty(key, timeStr);
		}
		try {
			/* zwracany czas jest przesuniety o 2 ms wzgledem zapisanego */
			final int msOffset = 2;
			IDateTime minTime = TDateTimeFactory.createDateTime(TIME_FORMAT, timeStr);
			// The shift is applied on every read, including a value that was just seeded.
			minTime.addMiliseconds(msOffset);
			return minTime;
		}
		catch (EInvalidDateTimeException e) {
			// Text that cannot be parsed is rethrown with the raw value in the message; it is not
			// reseeded.
			throw new EDataExchangeException("Błąd konwersji czasu odczytanego z bazy: " + timeStr, e);
		}
	}
	
	/**
	 * The same pattern writes and parses the values, so changing it stops getTime from parsing
	 * values already in the store.
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	

}
