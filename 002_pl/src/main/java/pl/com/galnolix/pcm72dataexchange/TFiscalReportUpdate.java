/*
 * Rebuilds an existing fiscal report document whose id comes from pcmarketUpdateDokid, taking the
 * report time from the nested report struct. Calls must follow a fixed order: readFiscalDataFromDb
 * fills paymentInfo and totalNettoZw, and readUpdateFiscalDoc loads the stored record into
 * updateDocInfo. Only then can getNextInDay, getDocNumber and updateDocument run, because they
 * read those fields. updateDocument clears the tables around the document and rewrites it under
 * its old number. It then re-adds the texts and clears the tables around the optional dokidFF
 * document.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Aktualizacja raportu fiskalnego.
 */
public class TFiscalReportUpdate implements IFiscalReportWriter {

	private IDateTime frDate = null;
	private IDateTime frTime = null;
	private Integer param3 = 0;
	private UdrStruct paymentInfo = null;
	private INumber totalNettoZw = TNumbersFactory.ZERO;
	private UdrStruct udr = null;
	private boolean transferAsOtherPaymentForm = false;
	/**
	 * Id of the document being overwritten. It is read unconditionally, so the input must carry
	 * pcmarketUpdateDokid.
	 */
	private Integer dokid = null;
	/**
	 * Stays null when pcmarketUpdateDokidFF is absent; getDokIdFF then reports 0 and
	 * updateDocument skips the second clear.
	 */
	private Integer dokidFF = null;
	/**
	 * Set by readUpdateFiscalDoc and null until then.
	 */
	private UdrStruct updateDocInfo = null;
	
	TFiscalReportUpdate(UdrStruct dane) throws ESqlDbException {
		try {
				// reportTime is read from the nested report struct, while the ids and the transfer
				// flag come from the outer structure.
				udr = dane.getFieldStructValue("report");
				this.dokid = dane.getFieldIntegerValue("pcmarketUpdateDokid");
				if (dane.hasField("pcmarketUpdateDokidFF")) {
					this.dokidFF = dane.getFieldIntegerValue("pcmarketUpdateDokidFF");
				}
				// Pobierz czas i datę raportu
				frTime = TDateTimeFactory.createDateTime(udr.getFieldDateValue("reportTime"));
				// param3 - liczba sekund od początku doby
				param3 = new Integer(frTime.getHour() * 3600 + frTime.getMinute() * 60 + frTime.getSecond());
				try {
					// Data raportu bez czasu
					frDate = TDateTimeFactory.createDateTime(frTime.getYear(), frTime.getMonth(), frTime.getDay());
				} catch(EInvalidDateTimeException e) {
					throw new ESqlDbException(e.getMessage(), e);
				}
				// Jeżeli istnieje właściwość TransferAsOtherPaymentForm,
				// utwórz wartość dla tej właściwości
				if(dane.hasField("TransferAsOtherPaymentForm")) {
					transferAsOtherPaymentForm = dane.getFieldBooleanValue("TransferAsOtherPaymentForm");
				}
		} catch(UdrException e) {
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
		return true;
	}

	@Override
	public void readFiscalDataFromDb(int kasaid, IEventJournal eventJournal, ISqlDbResource conn, boolean archiwum) throws ESqlDbException {
		try {
			// Unlike the insert path, the lookup is given dokid and frDate, so the previous report
			// is found relative to the document being replaced. A negative result means there is
			// none.
			int prevReportDokid = TPcmDbApi.getPreviousReportDokid(kasaid, dokid, frDate, conn, false);
			
			eventJournal.logEvent(Level.INFO, "Serwisowy eksport raportu fiskalnego - numer poprzedniego raportu: " + prevReportDokid);
			eventJournal.logEvent(Level.INFO, "Serwisowy eksport raportu fiskalnego - numer raportu do modyfikacji: " + dokid);
			// Brak poprzedniego raportu - wylicz płatności i sprzedaż zwolnioną
			// bez daty początkowej
			if (prevReportDokid < 0) {
				// Without an earlier report the start bounds are null and the end is frTime, not
				// the date-only frDate used below.
				paymentInfo = TPcmDbApi.paymentInfoForFiscalReportDaily(kasaid, null, frTime, null, param3, conn,
						transferAsOtherPaymentForm, archiwum);
				totalNettoZw = TPcmDbApi.paymentInfoForFreeVat(kasaid, null, frTime, null, param3, conn);
			}
			// Wylicz płatności i sprzedaż zwolnioną od poprzedniego raportu
			else {
				// The previous report's data and param3 fields give the start of the period;
				// frDate and param3 give its end.
				UdrStruct param3AndDate = TPcmDbApi.getParam3AndDate(prevReportDokid, conn);
						
				paymentInfo = TPcmDbApi.paymentInfoForFiscalReportDaily(kasaid,
						TDateTimeFactory.createDateTime(param3AndDate.getFieldDateValue("data")),
						frDate, param3AndDate.getFieldIntegerValue("param3"), param3, conn,
						transferAsOtherPaymentForm, archiwum);
				// Ustaw kwotę razem ze sprzedaży zwolnionej z podatku
				totalNettoZw = TPcmDbApi.paymentInfoForFreeVat(kasaid,
						TDateTimeFactory.createDateTime(param3AndDate.getFieldDateValue("data")),
						frDate, param3AndDate.getFieldIntegerValue("param3"), param3, conn);
				
				eventJournal.logEvent(Level.INFO, "Serwisowy eksport raportu fiskalnego - czasy : " +
						TDateTimeFactory.createDateTime(param3AndDate.getFieldDateValue("data")).toString() + " | " +
						frDate.toString() + " | " +
						param3AndDate.getFieldIntegerValue("param3") + " | " +
						param3);
			}

		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}		
	}

	@Override
	public void readUpdateFiscalDoc(ISqlDbResource conn) throws ESqlDbException {
		updateDocInfo = TPcmDok.readDokRecordByDokId(dokid, conn, false);
	}

	@Override
	public int getNextInDay(ISqlDbResource conn, boolean nowyKolejny) throws ESqlDbException,
			UdrException {
		// nowyKolejny is ignored, so the rebuilt report keeps the stored KolejnyWDniu.
		return updateDocInfo.getFieldIntegerValue("KolejnyWDniu");
	}

	public String getDocNumber() throws UdrException {
		// The stored NrDok is passed to writeDok, so the rewritten document keeps its number.
		return updateDocInfo.getFieldStringValue("NrDok");
	}
		
	@Override
	public int updateDocument(TBasicUdrStruct dane, ISqlDbResource conn, IEventJournal eventJournal) throws UdrException, ESqlDbException {
		// Wyczyść powiązane tabele
		TPcmDbParagon.clearAroundDokTable(dokid, conn, true, Pcm72TekstPoz.isExistsTable(), true, false);
		
		// Połącz dane zarejestrowane z polami ze struktury paymentInfo
		dane.addIntegerValue("dokid", dokid); // Ustaw znany numer dokumentu
		// The written record merges the computed paymentInfo with the caller's data, which now
		// carries dokid, so the write targets the known document id.
		TPcmDok.writeDok(UdrFactory.combineUdrStruct(getPaymentInfo(), dane), 
				getDocNumber(), conn, "", false, eventJournal);
		
		// Zapisz teksty
		if (paymentInfo.hasField("TekstDok")) {
			UdrTable paymentInfoTeksty = paymentInfo.getFieldTableValue("TekstDok");
			// Text rows get sequence keys that start at 1000 and rise by one, so three texts are
			// stored under 1000, 1001 and 1002.
			int dozn = 1000; 
			for (int r = 0; r < paymentInfoTeksty.getCount(); r++) {
				TPcmTekstDok.writeTekstDok(dokid.intValue(), dozn++, (String)paymentInfoTeksty.getValue(r), conn, false);
			}
		}
		// Wyczyść tabele powiązane z dokumentem dokidFF
		if (dokidFF != null)
		{
			// Only the related tables of the dokidFF document are cleared; that document is not
			// rewritten here.
			TPcmDbParagon.clearAroundDokTable(dokidFF, conn, true, Pcm72TekstPoz.isExistsTable(), true, false);
		}
		return dokid;
	}

	@Override
	public int getDokIdFF() {
		return dokidFF != null ? dokidFF.intValue() : 0;
	}
}
