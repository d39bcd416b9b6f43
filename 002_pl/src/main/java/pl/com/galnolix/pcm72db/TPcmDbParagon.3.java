package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import pl.com.galnolix.pcm72dataexchange.PcmKodujPlatnoscZPos;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.pcm72dataexchange.TPcmZapisParagonu;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {

	/**
	 * Wyjątek zgłaszany, gdy nie można uruchomić wymaganej transakcji.
	 */
	public static class EDbNoneTransactionException extends Exception {

		private static final long serialVersionUID = 1L;

		public EDbNoneTransactionException(String communicate){
			super(communicate);
		}

		public EDbNoneTransactionException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Tryb eksportu kodów PCL.
	 */
	public enum TrybPclExport {
		Brak,						// brak kodów
		TylkoKodyDlugie,			// tylko kody długie
		TakzeKodyKrotkie,			// kody długie i także kody krótkie
	}
	
	/**
	 * Zapis faktury zawierającej informacje finansowe i informacje tekstowe.
	 *
	 * @param connection polaczenie z baza danych
	 * @param dokListRecord informacje o fakturze
	 * @param dokumentyDoZaplaty lista id faktur do zapłaty
	 * @param aspects aspekty synchronizacji dokumentów
	 * @param isAftersales informacja o tym, czy to z systemu aftersales
	 * @return informacje o zapisanej fakturze
	 * @throws UdrException nieprawidłowy struct
	 * @throws ESqlDbException błąd bazy danych
	 */
	public static UdrStruct zapiszFakture(
			ISqlDbResource connection,
			UdrStruct dokListRecord,
			List<Integer> dokumentyDoZaplaty,
			PcmRetailDocAspects aspects,
			boolean isAftersales
	) throws UdrException, ESqlDbException {
		// When the aspects ask for an own transaction, it is started before any write so that
		// every table below is committed or rolled back together; failing to start it is reported
		// as a database error and nothing is written.
		if (aspects.isOpenTransaction()){
			//transaction open
			try {
				locStartTransaction(connection);
			} catch (EDbNoneTransactionException e) {
				throw new ESqlDbException("Nie mozna otworzyć wymaganej transakcji", e);
			}
		}

		try {
			Integer dokid = null;
			//----------------------------------------
			//start write invoice to DokList
			//----------------------------------------

			//if update invoice, read dokid from record with incoming DokId
			if (dokListRecord.hasField("DokId")) {
				// An incoming DokId means the invoice is being rewritten: its dependent rows are
				// cleared first so the positions, texts and breakdowns written below replace the
				// old ones instead of being added beside them.
				dokid = dokListRecord.getFieldIntegerValue("DokId");
				TPcmDbParagon.clearAroundDokTable(dokid, connection, true, Pcm72TekstPoz.isExistsTable(), true, false);
			}
			//create record for return to cash register
			TBasicUdrStruct dokListRecordWriteToCashRegister = new TBasicUdrStruct();

			//get market id
			//get cash desk info
			UdrStruct cashInfo = TPcmDbParagon.getKasaInfo(aspects, connection);
			int magid = cashInfo.getFieldIntegerValue("MagId");
			int cashDeskId = cashInfo.getFieldIntegerValue("Numer");

			//get user id
			int uzid = aspects.getKeyMapping().getPcmUzId(dokListRecord.getFieldStringValue("OperatorExtId"));

			//get date of create document
			IDateTime dateTime = TDateTimeFactory.createDateTime(dokListRecord.getFieldDateValue("dateTime"));
			IDateTime dateTimeOfSell = TDateTimeFactory.createDateTime(dokListRecord.getFieldDateValue("sellTime"));
			IDateTime dateOfSell, date;
			try {
				// Both dates are reduced to year, month and day; the document date and the sale
				// date are stored without a time of day.
				dateOfSell = TDateTimeFactory.createDateTime(dateTimeOfSell.getYear(), dateTimeOfSell.getMonth(),dateTimeOfSell.getDay());
				date = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
			} catch (EInvalidDateTimeException e) {
				throw new UdrException(e.getMessage(), e);
			}

			//create param3 number for dok
			Integer param3 = createParam3(dateTime);
			//set document type
			int typdok = 36;
			//payment type (normally only value from payform)
			int paymentType = dokListRecord.getFieldIntegerValue("PaymentFormType");
			int formaplat = TPcmDbParagon.typePaymentFormPosToMarket(paymentType);
			//ilość dni za liczenie przeterminownia
			int terminplat = 0;
			if (dokListRecord.getFieldDateValue("PaymentToDate") != null) {
				// Payment term is the number of days from the document date to the due date; with
				// no due date the term stays zero.
				terminplat = TDateTimeFactory.createDateTime(dokListRecord.getFieldDateValue("PaymentToDate")).diffInDays(dateTime);
			}

			// For aftersales documents with currency info, the payment form of the largest payment
			// replaces the one mapped from the POS code; -1 means none was found and the mapped
			// form is kept.
			if (isAftersales && dokListRecord.hasField("currencyInfo")) {
				int paymentTypeDokFormPlat = TPcmDbParagon.getIdNajwiekszejPlatnosci(dokListRecord.getFieldTableValue("currencyInfo"), aspects.getKeyMapping(), terminplat);
				if (paymentTypeDokFormPlat != -1){
					formaplat = paymentTypeDokFormPlat;
				}
			}

			BigDecimal rabatProc = BigDecimal.ZERO;
			// The discount percentage is worked out only when no value discount was given and a
			// total discount was; the pre-discount gross is TotalBrutto plus TotalDiscount, e.g.
			// 90 paid with 10 discount gives 10 / 100 = 0.1000, kept to four decimal places. A
			// zero gross leaves the rate at zero instead of dividing by zero.
			if (dokListRecord.getFieldBigDecimalValue("valueDiscount") == BigDecimal.ZERO && dokListRecord.getFieldBigDecimalValue("TotalDiscount") != BigDecimal.ZERO) {
				INumber razemBrutto = TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("TotalBrutto"));
				INumber rabat = TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("TotalDiscount"));
				INumber brutto = razemBrutto.add(rabat);
				if (brutto.compareTo(TNumbersFactory.ZERO) != 0) {
					rabatProc = rabat.divideStd(brutto, 2 + 2).asBigDecimal();
				}
			}

			HashMap<Integer, INumber> paragonValueDiscount = TPcmDbParagon.getPriceValueDiscountForInvoice(dokListRecord);

			//----------------------------------------------------------------
			//Przygotowanie danych do zapisu do tabeli Pcm72PozDok
			//----------------------------------------------------------------
			List<TBasicUdrStruct> listaPozDok;
			IVatRateValuesTab vatRateInfoTab = fillDet(dokListRecord.getFieldTableValue("DocItems"), true, aspects.getLogger());
			//----------------------------------------------------------------
			//Przygotowanie danych do zapisu do tabeli Pcm72RozbicieDok
			//----------------------------------------------------------------
			ArrayList<Pcm72RozbicieDok> docVatRateList = TPcmZapisParagonu.przygotujRozbicieDok(
					true,
					dokListRecord.getFieldTableValue("DocItems"),
					dokListRecord.getFieldTableValue("VatRateInfo"),
					TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("DepositSold")),
					aspects,
					new HashMap<Integer, INumber>(),
					vatRateInfoTab
			);

			//get summary of netto and vat values

			INumber nettoValue = TNumbersFactory.ZERO;
			INumber vatValue = TNumbersFactory.ZERO;
			for (Pcm72RozbicieDok vatRateInfo : docVatRateList) {
				nettoValue = nettoValue.add(vatRateInfo.getNetto());
				vatValue = vatValue.add(vatRateInfo.getPodatek());
			}

			INumber paidInPos = TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("PaidInPos"));


			//----------------------------------------------------------------
			//pobieranie paymentów z struktury środków płatniczych
			//----------------------------------------------------------------
			INumber zaplataGotowka = TNumbersFactory.ZERO;
			INumber zaplataCzek = TNumbersFactory.ZERO;
			INumber zaplataKarta = TNumbersFactory.ZERO;
			INumber zaplataBon = TNumbersFactory.ZERO;
			INumber zaplataInne = TNumbersFactory.ZERO;
			INumber zaplataPrzelew = TNumbersFactory.ZERO;

			INumber totalToPayNum = TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("TotalToPay"));

			// A payment breakdown, when present, sets the amounts per form; card and credit card
			// both add into the card total. Without it the whole amount to pay goes to the single
			// form named by the POS payment type code, and an unknown code leaves every form at
			// zero.
			if (dokListRecord.hasField("InvoicePayment") && dokListRecord.getFieldStructValue("InvoicePayment") != null) {
				UdrStruct invoicePaymentStruct = dokListRecord.getFieldStructValue("InvoicePayment");
				String keyPaymentCash = "PaymentCash";
				if (invoicePaymentStruct.hasField(keyPaymentCash)) {
					//get total cash payment
					zaplataGotowka = TNumbersFactory.createNumber(invoicePaymentStruct.getFieldBigDecimalValue(keyPaymentCash));
				}
				String keyPaymentCard = "PaymentCard";
				if (invoicePaymentStruct.hasField(keyPaymentCard)) {
					//get total card payment
					zaplataKarta = zaplataKarta.add(TNumbersFactory.createNumber(invoicePaymentStruct.getFieldBigDecimalValue(keyPaymentCard)));
				}
				String keyPaymentCreditCard = "PaymentCreditCard";
				if (invoicePaymentStruct.hasField(keyPaymentCreditCard)) {
					//get total credit card payment
					zaplataKarta = zaplataKarta.add(TNumbersFactory.createNumber(invoicePaymentStruct.getFieldBigDecimalValue(keyPaymentCreditCard)));
				}
				String keyPaymentCheque = "PaymentCheque";
				if (invoicePaymentStruct.hasField(keyPaymentCheque)) {
					//get total cheque payment
					zaplataCzek = TNumbersFactory.createNumber(invoicePaymentStruct.getFieldBigDecimalValue(keyPaymentCheque));
				}
				String keyPaymentCoupon = "PaymentCoupon";
				if (invoicePaymentStruct.hasField(keyPaymentCoupon)) {
					//get total coupon payment
					zaplataBon = TNumbersFactory.createNumber(invoicePaymentStruct.getFieldBigDecimalValue(keyPaymentCoupon));
				}
				String keyPaymentOther = "PaymentOther";
				if (invoicePaymentStruct.hasField(keyPaymentOther)) {
					//get total other payment
					zaplataInne = zaplataInne.add(TNumbersFactory.createNumber(invoicePaymentStruct.getFieldBigDecimalValue(keyPaymentOther)));
				}
				String keyPaymentMoneyTransfer = "PaymentMoneyTransfer";
				if (invoicePaymentStruct.hasField(keyPaymentMoneyTransfer)) {
					//get total money transfer payment
					zaplataPrzelew = zaplataPrzelew.add(TNumbersFactory.createNumber(invoicePaymentStruct.getFieldBigDecimalValue(keyPaymentMoneyTransfer)));
				}
			}
			else {
				//whole amount goes to the form given by the POS payment type code
				if (paymentType == 0) {
					// Code 0 is cash; codes 1 and 2 both count as card.
					zaplataGotowka = zaplataGotowka.add(totalToPayNum);
				}
				if (paymentType == 1) {
					zaplataKarta = zaplataKarta.add(totalToPayNum);
				} else if (paymentType == 2) {
					zaplataKarta = zaplataKarta.add(totalToPayNum);
				} else if (paymentType == 3) {
					zaplataCzek = zaplataCzek.add(totalToPayNum);
				} else if (paymentType == 4) {
					zaplataBon = zaplataBon.add(totalToPayNum);
				} else if (paymentType == 5) {
					zaplataPrzelew = zaplataPrzelew.add(totalToPayNum);
				} else if (paymentType == 6) {
					zaplataInne = zaplataInne.add(totalToPayNum);
				}
			}

			//------------------------------------------
			//start write to DokList
			//------------------------------------------

			boolean isInvoiceFromOnlineDocuemtn = false;
			//----------------------------------------
			//get table of doc position
			UdrTable dokPozTable = dokListRecord.getFieldTableValue("DocItems");

			//trzeba wyprzedzająco uaktualnić istw
			HashMap<Integer, INumber> wartoscIstw = TPcmDbParagon.updateIstw(dokPozTable, magid, isInvoiceFromOnlineDocuemtn, aspects, isAftersales, connection);

			//write DocItemsStruct (rozłada)
			listaPozDok = TPcmDbParagon.fillPozDok(dokPozTable, aspects.getKeyMapping(), connection, paragonValueDiscount, 0,
					wartoscIstw, Pcm72PozDokMetoda.metJakFaktura, typdok, false, TPcmDbParagon.TrybPclExport.Brak);

			UdrStruct magRecord = TPcmDbParagon.fillMag(dokPozTable, aspects, wartoscIstw, false);
			BigDecimal nettomag = magRecord.getFieldBigDecimalValue("nettomag");
			BigDecimal podatekmag = magRecord.getFieldBigDecimalValue("podatekmag");
			//-----------------------------------------
			//get netto and vat table for DocVatInfo
			//-----------------------------------------
			BigDecimal netto = vatRateInfoTab.getTotalNetto().round(2).asBigDecimal();
			BigDecimal podatek = vatRateInfoTab.getTotalVat().round(2).asBigDecimal();

			//----------------------------------------
			// get pcmDocNr, next nr in cash desk
			//----------------------------------------
			String docNr = TPcmDbParagon.getNrDokUpdateCounter(dokListRecord, connection, 36, magid, date, cashDeskId, dokid);

			//----------------------------------------
			// write dok
			//----------------------------------------
			if (dokid == null) {
				//dodaj zakodowanie next nr in cash desc do rekordu DokList
				dokListRecordWriteToCashRegister.addIntegerValue("kolejnywdniu", TPcmDbParagon.getNextInDay(date, connection, aspects.isGenerateNextInDay()));
			} else {
				//add dok id to udr record for return to cash register
				dokListRecordWriteToCashRegister.addIntegerValue("DokId", dokid);
			}
			dokListRecordWriteToCashRegister.addIntegerValue("Magid", magid);
			dokListRecordWriteToCashRegister.addIntegerValue("Uzid", uzid);
			dokListRecordWriteToCashRegister.addDateValue("data", date.getTime());
			dokListRecordWriteToCashRegister.addDateValue("datadod", dateOfSell.getTime());
			dokListRecordWriteToCashRegister.addDateValue("datapom", date.getTime());
			dokListRecordWriteToCashRegister.addIntegerValue("Param3", param3);
			// Param6 holds the same value as Param3.
			dokListRecordWriteToCashRegister.addIntegerValue("Param6", param3.intValue());
			dokListRecordWriteToCashRegister.addIntegerValue("typDok", typdok);
			dokListRecordWriteToCashRegister.addIntegerValue("FormaPlat",  formaplat);
			dokListRecordWriteToCashRegister.addIntegerValue("TerminPlat", terminplat);
			dokListRecordWriteToCashRegister.addBigDecimalValue("rabatProc", rabatProc);
			dokListRecordWriteToCashRegister.addBigDecimalValue("netto", nettoValue.asBigDecimal());
			dokListRecordWriteToCashRegister.addBigDecimalValue("podatek", vatValue.asBigDecimal());
			dokListRecordWriteToCashRegister.addBigDecimalValue("nettodet", netto);
			dokListRecordWriteToCashRegister.addBigDecimalValue("podatekdet", podatek);
			dokListRecordWriteToCashRegister.addBigDecimalValue("nettomag", nettomag);
			dokListRecordWriteToCashRegister.addBigDecimalValue("podatekmag", podatekmag);
			dokListRecordWriteToCashRegister.addBigDecimalValue("Razem", dokListRecord.getFieldBigDecimalValue("TotalToPay"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("DoZaplaty", dokListRecord.getFieldBigDecimalValue("TotalToPay"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("Zaplacono", paidInPos.asBigDecimal());
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota1", dokListRecord.getFieldBigDecimalValue("DepositSold"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota2", dokListRecord.getFieldBigDecimalValue("DepositReturned"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota3", dokListRecord.getFieldBigDecimalValue("TotalDiscount"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota6", paidInPos.asBigDecimal());

			if (dokListRecord.hasField("IsActive")){
				dokListRecordWriteToCashRegister.addIntegerValue("Aktywny", dokListRecord.getFieldIntegerValue("IsActive"));
			}

			// Only a new document asks for the last added id; an update writes under the id it
			// already has.
			if (dokid == null){
				dokid = TPcmDok.writeDok(dokListRecordWriteToCashRegister, docNr, connection, aspects.getLastAddedIdSql(), false, aspects.getLogger());
			} else {
				TPcmDok.writeDok(dokListRecordWriteToCashRegister, docNr, connection, "", false, aspects.getLogger());
			}

			//----------------------------------------
			//	Zakodowanie sposobu płatności w Pcm72TekstDok
			//----------------------------------------

			String strPlat = PcmKodujPlatnoscZPos.kodujPlatnoscPos(
					true,
					TPcmWaluta.kursEuro(connection, false),
					TNumbersFactory.ZERO,
					zaplataGotowka,
					zaplataKarta,
					zaplataCzek,
					zaplataBon,
					zaplataPrzelew,
					zaplataInne,
					TNumbersFactory.ZERO
			);

			// The encoded payment forms are stored as text of kind 27 on this document.
			writeTekstDok(connection, dokid, 27, strPlat);

			// The saved id is returned to the cash register along with the written fields.
			dokListRecordWriteToCashRegister.addIntegerValue("dokid", dokid);

			//----------------------------------------
			//write customer
			//----------------------------------------
			dokListRecordWriteToCashRegister.addStructValue("WriteCustomerInfo", null);

			//----------------------------
			//----------write all items to DokList----------------
			//----------------------------

			for (TBasicUdrStruct poz : listaPozDok) {
				// Every position is tied to the document id, which is known only after the
				// document row is written.
				poz.addIntegerValue("dokid", dokid);
				Pcm72PozDok pcm72PozDok = TPcmPozDok.writePozDok(poz, connection, "", false, aspects.getLogger());

				if (typdok == 36) {
					// Receipt position text, when sent, is stored as position text of kind 11
					// under the same order number as the written position.
					if (poz.hasField("DanePozycjiParagonu")) {

						Pcm72TekstPoz writeList = new Pcm72TekstPoz();
						writeList.setDokId(dokid);
						writeList.setKolejnosc(pcm72PozDok.getKolejnosc());
						writeList.setZnaczenie(11);
						writeList.setTekst(poz.getFieldStringValue("DanePozycjiParagonu"));
						writeList.store(true, connection, false);
					}
				}
			}

			int kontrahentid = 0;
			//if send distributor extid then read customer id
			if ((dokListRecord.getFieldStringValue("CustomerExtId") != null) && (dokListRecord.getFieldStringValue("CustomerExtId").trim().length() > 0)){
				kontrahentid = aspects.getKeyMapping().getPcmKontrId(dokListRecord.getFieldStringValue("CustomerExtId"));

				TPcmDokKontr.writeDokKontr(dokid, kontrahentid, connection, false);
			} else {
				//----------Customer---------------------
				UdrStruct customerInfo = dokListRecord.getFieldStructValue("CustomerInfo");

				//----------------------------
				//----------write to DokKontr----------------
				//----------------------------
				if (customerInfo != null) {

					kontrahentid = TPcmKontrahent.writeKontrahent(customerInfo, connection, aspects.getLastAddedIdSql(), false);
					TPcmDokKontr.writeDokKontr(dokid, kontrahentid, connection, false);
					//prepare customerInfo to return dok
					TBasicUdrStruct customerUdr = new TBasicUdrStruct();
					customerUdr.addIdentifierValue("customerid", customerInfo.getFieldIdentifierValue("customerid"));		//put saved aftersales customer id to udr record
					customerUdr.addStringValue("CustomerExtId", "" + kontrahentid);							//put saved pcm customer id to udr record
					dokListRecordWriteToCashRegister.addStructValue("WriteCustomerInfo", customerUdr);
				}
			}
			//----------------------------
			//----------write to DokKasa----------------
			//----------------------------
			TPcmDbParagon.writeToDokKasa(dokid, aspects.getKasaId(), connection, false);
			
			//----------------------------
			//----------write to RozbicieDok-----------------
			//----------------------------
			
			for(int i=0; i<docVatRateList.size(); i++){
				Pcm72RozbicieDok rd = docVatRateList.get(i);
				// Breakdown rows are prepared earlier but take the document id only now, after the
				// document exists.
				rd.setDokid(dokid);
				rd.update(true, connection, false, null);
			}

	        //write info about Petro station;
	        String key = "PetroDescription";
	        if (dokListRecord.hasField(key)){
	        	Object value = dokListRecord.getFieldObjectValue(key);
	        	if (value != null && value instanceof UdrStruct){
	        		TPcmDbParagon.addPetrolStationInfo(dokid, kontrahentid, dokListRecord.getFieldStructValue(key), connection);
	        	}
	        }

	        key = "TextComment";
	        if (dokListRecord.hasField(key)) {
		        Object value = dokListRecord.getFieldObjectValue(key);
		        if (value != null && value instanceof String) {
					TPcmDbParagon.writeTekstDok(connection, dokid, 72, value.toString());
				}
			}

	        //link the paid VAT invoices with this document
        	String nrDokuments = "";
        	String idDokumentsForSpecial = "";
			// Only paid documents of type 21 are linked; each gets its payment text of kind 22
			// replaced with this document's id, date as yyyyMMdd and number, e.g.
			// "512;20240105;..." formed from the id 512.
			for(Integer idPayForDok : dokumentyDoZaplaty) {

				UdrStruct dokRecord = TPcmDok.readDokRecordByDokId(idPayForDok, connection, false);
				if (dokRecord != null && dokRecord.getFieldIntegerValue("TypDok") == 21) {

					nrDokuments += (nrDokuments.length() > 0 ? ", " : "");
					nrDokuments += dokRecord.getFieldStringValue("NrDok").trim();

					// The id list is separated by semicolons and kept under 255 characters: an id
					// that would push it to 255 or more is dropped rather than cut, and no
					// separator is added once the list has reached 255.
					idDokumentsForSpecial += (idDokumentsForSpecial.length() > 0 && idDokumentsForSpecial.length() < 255 ? ";" : "");
					String idx = String.valueOf(idPayForDok);
					idDokumentsForSpecial += (idDokumentsForSpecial.length() + idx.length() < 255 ? idx : "");
					//delete current payment info text
					TPcmTekstDok.deleteTekstDok(connection, idPayForDok, 22, false);
					//add payment info text dla faktury VAT
					TPcmDbParagon.writeTekstDok(connection, idPayForDok, 22,
							"" + dokid + ";" + dateTime.getYear() + "" + TNumbersFactory.createNumber(dateTime.getMonth()).toStringFormatted("00") + "" + TNumbersFactory.createNumber(dateTime.getDay()).toStringFormatted("00") + ";" +docNr
					);

					Pcm72DokKasa dokKasa = Pcm72DokKasa.wczytaj(connection, idPayForDok, false);

					// When the paid invoice belongs to another cash desk, a parameter keyed by its
					// nine-digit padded id carries "paidId;thisId" to that desk.
					if ((dokKasa != null) && dokKasa.getKasaId() != aspects.getKasaId()){
						Pcm72KasPar kasPar = new Pcm72KasPar();

						kasPar.setKasaId(dokKasa.getKasaId());
						kasPar.setParNazwa(String.format("Pos7_FakturaDoParInfo_%09d", idPayForDok));
						kasPar.setParWartosc(Integer.toString(idPayForDok)+";"+Integer.toString(dokid));

						kasPar.store(true, connection, false);
					}
				}
	        }

			// The document number list is capped at 255 characters by keeping the first 252 and
			// appending "...", so a long list still ends in a visible truncation mark.
			if (nrDokuments.length() > 255) {
				nrDokuments = nrDokuments.substring(0, 252).concat("...");
			}

	        if (nrDokuments.length() > 0) {
				TPcmDbParagon.writeTekstDok(connection, dokid, 29, nrDokuments);
			}

			if (idDokumentsForSpecial.length() > 0) {
				TPcmDbParagon.writeTekstDok(connection, dokid, 81, idDokumentsForSpecial);
			}

			if (dokListRecord.hasField("currencyInfo")){
				ArrayList<Pcm72TekstDok> formyPlatnoscLista = createTekstDokFormyPlatnosciLista(dokListRecord.getFieldTableValue("currencyInfo"), aspects.getKeyMapping(), false);
				for (Pcm72TekstDok element : formyPlatnoscLista){
					element.insert(dokid, connection, false);
				}
			}

	        //transaction open
	        if (aspects.isOpenTransaction()){
				//commit transaction for open transaction
				locCommitTransaction(connection);
			}
	        
	        return dokListRecordWriteToCashRegister;
        } catch (UdrException e){
        	if (aspects.isOpenTransaction()){
        		//rolbakc transaction for open transaction
        		locRollbackTransaction(connection);
        	}
        	throw e;
        } catch (ESqlDbException e){
        	if (aspects.isOpenTransaction()){
        		//rolbakc transaction for open transaction
        		locRollbackTransaction(connection);
        	}
        	throw e;
        } catch (Exception e) {
            if (aspects.isOpenTransaction()){
                //rollback transaction for open transaction
                locRollbackTransaction(connection);
            }
            throw new ESqlDbException(e.getMessage());
        }
	}

}
