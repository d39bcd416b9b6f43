/*
 * Prepares a new daily fiscal report for insertion. The constructor takes the report time from a
 * UdrStruct and splits it into a date and a seconds-of-day value. readFiscalDataFromDb then asks
 * TPcmDbApi for payment totals between the previous report and this one, and the getters hand
 * those results on. Until readFiscalDataFromDb has run, getPaymentInfo returns null and
 * getTotalNettoZw returns zero. As an insert writer it reports isDocUpdate false, does nothing in
 * readUpdateFiscalDoc and returns 0 from updateDocument.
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

class TFiscalReportInsert implements IFiscalReportWriter{
	// --------------------------------------------------------
	private IDateTime frDate = null;
	private IDateTime frTime = null;
	private Integer param3 = 0;
	private UdrStruct paymentInfo = null;
	private INumber totalNettoZw = TNumbersFactory.ZERO;
	private UdrStruct udr = null;
	private boolean transferAsOtherPaymentForm = false; 

	// --------------------------------------------------------
	TFiscalReportInsert(UdrStruct udr) throws ESqlDbException {
		this.udr = udr;

		try {
			frTime = TDateTimeFactory.createDateTime(udr
					.getFieldDateValue("reportTime"));

			// Seconds since midnight of the report time. For example, 14:30:15 gives 14*3600 +
			// 30*60 + 15 = 52215. It is passed together with frDate as the end point of the
			// payment queries.
			param3 = new Integer(frTime.getHour() * 3600 + frTime.getMinute()
					* 60 + frTime.getSecond());

			try {
				// Keeps only year, month and day, dropping the time part. An invalid date is
				// rethrown as ESqlDbException, like the struct errors below.
				frDate = TDateTimeFactory.createDateTime(frTime.getYear(),
						frTime.getMonth(), frTime.getDay());
			} catch (EInvalidDateTimeException e) {
				throw new ESqlDbException(e.getMessage(), e);
			}
			// The flag is optional and stays false when the field is absent.
			if (udr.hasField("TransferAsOtherPaymentForm")){
				transferAsOtherPaymentForm = udr.getFieldBooleanValue("TransferAsOtherPaymentForm");
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	// --------------------------------------------------------
	@Override
	public IDateTime getFrDate() {
		return this.frDate;
	}

	// --------------------------------------------------------
	@Override
	public IDateTime getFrTime() {
		return this.frTime;
	}

	// --------------------------------------------------------
	@Override
	public Integer getParam3() {
		return this.param3;
	}

	// --------------------------------------------------------
	@Override
	public UdrStruct getPaymentInfo() {
		return this.paymentInfo;
	}

	// --------------------------------------------------------
	@Override
	public INumber getTotalNettoZw() {
		return this.totalNettoZw;
	}

	// --------------------------------------------------------
	@Override
	public boolean isDocUpdate() {
		return false;
	}

	// --------------------------------------------------------
	@Override
	public void readFiscalDataFromDb(int magid, IEventJournal ejournal,
			ISqlDbResource dbres) throws ESqlDbException {
		try {
			int n = TPcmDbApi.getPreviousReportDokid(magid, dbres, false);

			ejournal.logEvent(Level.INFO,
					"TDataExchangePcm72 -> FRDaily Numer Poprzedniego raportu to "
							+ n);

			// A negative number means no previous report was found. In that case the queries get
			// null for the start date and start seconds, with the full report time frTime as the
			// end. Otherwise the period runs from the previous report's data and param3 fields to
			// frDate and this report's param3.
			if (n < 0) {
				paymentInfo = TPcmDbApi.paymentInfoForFiscalReportDaily(magid,
						null, frTime, null, param3, dbres, transferAsOtherPaymentForm);
				totalNettoZw = TPcmDbApi.paymentInfoForFreeVat(magid, null,
						frTime, null, param3, dbres);
			} else {
				UdrStruct udrT = TPcmDbApi.getParam3AndDate(n, dbres);

				paymentInfo = TPcmDbApi.paymentInfoForFiscalReportDaily(magid,
						TDateTimeFactory.createDateTime(udrT
								.getFieldDateValue("data")), frDate, udrT
								.getFieldIntegerValue("param3"), param3, dbres, transferAsOtherPaymentForm);
				totalNettoZw = TPcmDbApi.paymentInfoForFreeVat(
						magid,
						TDateTimeFactory.createDateTime(udrT
								.getFieldDateValue("data")), frDate, udrT
								.getFieldIntegerValue("param3"), param3, dbres);
				ejournal.logEvent(Level.INFO,
						"Zapis nowego raportu dobowego : "
								+ TDateTimeFactory.createDateTime(
										udrT.getFieldDateValue("data"))
										.toString() + " | "
								+ frDate.toString() + " | "
								+ udrT.getFieldIntegerValue("param3") + " | "
								+ param3);
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	// --------------------------------------------------------
	@Override
	public void readUpdateFiscalDoc(ISqlDbResource dbres) {
		// NOOP dla insert
	}

	// --------------------------------------------------------
	@Override
	public int getNextInDay(ISqlDbResource dbres, boolean tryLock)
			throws ESqlDbException, UdrException {
		// Only with tryLock is the next daily sequence number read from the document table for
		// frDate. Without it the method returns 1 without touching the database.
		if (tryLock) {
			return TPcmDok.nowyKolejnyWDniu(frDate, dbres, false);
		} else {
			return 1;
		}
	}

	// --------------------------------------------------------
	@Override
	public UdrStruct getUdr() {
		return udr;
	}
// --------------------------------------------------------
	@Override
	public  int updateDocument(TBasicUdrStruct dokinfo, ISqlDbResource dbres, IEventJournal ejournal){
		//NOOP
		return 0;
	}
// --------------------------------------------------------
}
