/*
 * Prepares the rewrite of an existing daily fiscal report. The constructor reads the report struct
 * and the dokid of the document to replace. readFiscalDataFromDb recomputes payment totals
 * relative to the earlier report, readUpdateFiscalDoc loads the stored document record, and
 * updateDocument clears and rewrites that document under the same dokid. Calls must follow that
 * order: getNextInDay and getDocNumber read the record loaded by readUpdateFiscalDoc, and
 * updateDocument writes the payment info found by readFiscalDataFromDb. Unlike the insert writer,
 * it keeps the stored sequence number and document number instead of drawing new ones.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalReportUpdate implements IFiscalReportWriter{
	// --------------------------------------------------------
	private IDateTime frDate = null;
	private IDateTime frTime = null;
	private Integer param3 = 0;
	private UdrStruct paymentInfo = null;
	private INumber totalNettoZw = TNumbersFactory.ZERO;
	private UdrStruct udr = null;
	private boolean transferAsOtherPaymentForm = false;
	private Integer dokid = null;
	private UdrStruct updateDocInfo = null;

	// --------------------------------------------------------
	TFiscalReportUpdate(UdrStruct dokinfo) throws ESqlDbException {
		try {
			// The report fields sit in a nested report struct. The target dokid and the optional
			// TransferAsOtherPaymentForm flag are read from the outer struct.
			udr = dokinfo.getFieldStructValue("report");
			dokid = dokinfo.getFieldIntegerValue("pcmarketUpdateDokid");
			frTime = TDateTimeFactory.createDateTime(udr.getFieldDateValue("reportTime"));

			// Seconds since midnight. For example, 08:05:30 gives 8*3600 + 5*60 + 30 = 29130. The
			// frDate built below keeps only the calendar day.
			param3 = new Integer(frTime.getHour() * 3600 + frTime.getMinute()
					* 60 + frTime.getSecond());

			try {
				frDate = TDateTimeFactory.createDateTime(frTime.getYear(),
						frTime.getMonth(), frTime.getDay());
			} catch (EInvalidDateTimeException e) {
				throw new ESqlDbException(e.getMessage(), e);
			}
			if (dokinfo.hasField("TransferAsOtherPaymentForm")){
				transferAsOtherPaymentForm = dokinfo.getFieldBooleanValue("TransferAsOtherPaymentForm");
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
		return true;
	}

	// --------------------------------------------------------
	@Override
	public void readFiscalDataFromDb(int magid, IEventJournal ejournal,
			ISqlDbResource dbres) throws ESqlDbException {
		try {
			// This overload also receives the dokid being modified and frDate. A negative result
			// takes the branch below with null start date and start seconds.
			int n = TPcmDbApi.getPreviousReportDokid(magid, dokid, frDate, dbres, false);

			ejournal.logEvent(Level.INFO,
					"Serwisowy eksport raportu fiskalnego - numer poprzedniego raportu: "
							+ n);
			ejournal.logEvent(Level.INFO,
					"Serwisowy eksport raportu fiskalnego - numer raportu do modyfikacji: "
							+ dokid);
			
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
						"Serwisowy eksport raportu fiskalnego - czasy : "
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
	public void readUpdateFiscalDoc(ISqlDbResource dbres) throws ESqlDbException {
		// Must run before getNextInDay, getDocNumber and updateDocument, which all read this
		// record through updateDocInfo.
		updateDocInfo = TPcmDok.readDokRecordByDokId(dokid, dbres, false);
	}

	// --------------------------------------------------------
	@Override
	public int getNextInDay(ISqlDbResource dbres, boolean tryLock)
			throws ESqlDbException, UdrException {
		// The tryLock flag is ignored, so the document keeps the KolejnyWDniu value already stored
		// in its record.
		return updateDocInfo.getFieldIntegerValue("KolejnyWDniu");
	}

	// --------------------------------------------------------
	@Override
	public UdrStruct getUdr() {
		return udr;
	}
// --------------------------------------------------------
	public  String getDocNumber() throws UdrException{
		return updateDocInfo.getFieldStringValue("NrDok");
	}
// --------------------------------------------------------
	@Override
	public int updateDocument(TBasicUdrStruct dokinfo, ISqlDbResource dbres, IEventJournal ejournal) throws UdrException, ESqlDbException{
		// First calls clearAroundDokTable for the existing dokid. It then writes the payment info
		// combined with dokinfo, which now carries that same dokid, under the document number read
		// by readUpdateFiscalDoc. The returned value is that existing dokid, not a new one.
		TPcmDbParagon.clearAroundDokTable(dokid, dbres, true, Pcm72TekstPoz.isExistsTable(), false);
		dokinfo.addIntegerValue("dokid", dokid);
		TPcmDok.writeDok(UdrFactory.combineUdrStruct(getPaymentInfo(),dokinfo), getDocNumber(), dbres, "", false, ejournal);
		return dokid;
	}
}
