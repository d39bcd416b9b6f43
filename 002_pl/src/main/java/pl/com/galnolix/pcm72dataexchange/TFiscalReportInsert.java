/*
 * Builds the data for a new daily fiscal report from a report record. The constructor derives the
 * report time, a date-only copy of it and a seconds-since-midnight value. readFiscalDataFromDb
 * then fills the payment info and the tax-exempt total for the period since the previous report.
 * paymentInfo and totalNettoZw keep their defaults until readFiscalDataFromDb runs, so it must be
 * called before their getters are used. The update-related methods do nothing or return 0, since a
 * new report replaces no document.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rejestrowanie nowego raportu.
 */
class TFiscalReportInsert implements IFiscalReportWriter {

	private IDateTime frDate = null;
	private IDateTime frTime = null;
	/**
	 * Seconds since midnight of the report time: 13:45:30 gives 13*3600 + 45*60 + 30 = 49530. It
	 * is also the end bound of the period queries.
	 */
	private Integer param3 = 0;
	private UdrStruct paymentInfo = null;
	private INumber totalNettoZw = TNumbersFactory.ZERO;
	private UdrStruct udr = null;
	private boolean transferAsOtherPaymentForm = false;

	/**
	 * UdrException and EInvalidDateTimeException are both rethrown as ESqlDbException, so callers
	 * see only the database exception type.
	 */
	TFiscalReportInsert(UdrStruct udr) throws ESqlDbException {
		this.udr = udr;
		try {
			// Pobierz czas i datę raportu
			frTime = TDateTimeFactory.createDateTime(udr.getFieldDateValue("reportTime"));
			// param3 - liczba sekund od początku doby
			param3 = new Integer(frTime.getHour() * 3600 + frTime.getMinute() * 60 + frTime.getSecond());
			try {
				// Data raportu bez czasu
				frDate = TDateTimeFactory.createDateTime(frTime.getYear(), frTime.getMonth(), frTime.getDay());
			} catch (EInvalidDateTimeException e) {
				throw new ESqlDbException(e.getMessage(), e);
			}
			// Jeżeli istnieje właściwość TransferAsOtherPaymentForm,
			// utwórz wartość dla tej właściwości
			if (udr.hasField("TransferAsOtherPaymentForm")) {
				// When the field is absent the flag stays false.
				transferAsOtherPaymentForm = udr.getFieldBooleanValue("TransferAsOtherPaymentForm");
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	@Override
	public IDateTime getFrDate() {
		return frDate;
	}

	@Override
	public IDateTime getFrTime() {
		return frTime;
	}

	@Override
	public Integer getParam3() {
		return param3;
	}

	@Override
	public UdrStruct getPaymentInfo() {
		return paymentInfo;
	}

	@Override
	public INumber getTotalNettoZw() {
		return totalNettoZw;
	}

	@Override
	public UdrStruct getUdr() {
		return udr;
	}

	@Override
	public boolean isDocUpdate() {
		return false;
	}

	@Override
	public void readFiscalDataFromDb(int kasaid, IEventJournal eventJournal, ISqlDbResource conn, boolean archiwum) throws ESqlDbException {
		try {
			// A negative result is treated below as meaning that no earlier report exists for this
			// kasaid.
			int prevReportDokid = TPcmDbApi.getPreviousReportDokid(kasaid, conn, false);
			
			eventJournal.logEvent(Level.INFO, "TDataExchangePcm72 -> FRDaily Numer Poprzedniego raportu to " + prevReportDokid);
			
			// Brak poprzedniego raportu - wylicz płatności i sprzedaż zwolnioną
			// bez daty początkowej
			if (prevReportDokid < 0) {
				// Without an earlier report the start date and start seconds are null. The end is
				// given as frTime rather than the date-only frDate used in the other branch.
				paymentInfo = TPcmDbApi.paymentInfoForFiscalReportDaily(kasaid, null, frTime, null, param3, conn,
						transferAsOtherPaymentForm, archiwum);
				totalNettoZw = TPcmDbApi.paymentInfoForFreeVat(kasaid, null, frTime, null, param3, conn);
			}
			// Wylicz płatności i sprzedaż zwolnioną od poprzedniego raportu
			else {
				// The previous report's data and param3 fields become the start date and start
				// seconds of the period, with frDate and param3 as its end.
				UdrStruct param3AndDate = TPcmDbApi.getParam3AndDate(prevReportDokid, conn);
						
				paymentInfo = TPcmDbApi.paymentInfoForFiscalReportDaily(kasaid, 
						TDateTimeFactory.createDateTime(param3AndDate.getFieldDateValue("data")),
						frDate, param3AndDate.getFieldIntegerValue("param3"), param3, conn,
						transferAsOtherPaymentForm, archiwum);
				// Ustaw kwotę razem ze sprzedaży zwolnionej z podatku
				totalNettoZw = TPcmDbApi.paymentInfoForFreeVat(kasaid, 
						TDateTimeFactory.createDateTime(param3AndDate.getFieldDateValue("data")),
						frDate, param3AndDate.getFieldIntegerValue("param3"), param3, conn);
				
				eventJournal.logEvent(Level.INFO, "Zapis nowego raportu dobowego : " +
						TDateTimeFactory.createDateTime(param3AndDate.getFieldDateValue("data")).toString() + " | " + 
						frDate.toString() + " | " + 
						param3AndDate.getFieldIntegerValue("param3") + " | " + 
						param3);		
			} 
			
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}		
	}

	// Nowy raport nie ma dokumentu do odczytu
	@Override
	public void readUpdateFiscalDoc(ISqlDbResource conn) {
	}

	/**
	 * With nowyKolejny the sequence number within the day comes from TPcmDok for frDate; otherwise
	 * it is fixed at 1.
	 */
	@Override
	public int getNextInDay(ISqlDbResource conn, boolean nowyKolejny) throws
		ESqlDbException, UdrException {
		
		// Nadaj nowy numer kolejny w dniu
		if (nowyKolejny)
			return TPcmDok.nowyKolejnyWDniu(frDate, conn, false);
		else			
			return 1;
	}

	@Override
	public int updateDocument(TBasicUdrStruct dane, ISqlDbResource conn, IEventJournal eventJournal) {
		// Returns 0 without touching the database.
		return 0;
	}

	@Override
	public int getDokIdFF() {
		// A new report has no linked FF document, so 0 is returned.
		return 0;
	}	
}
