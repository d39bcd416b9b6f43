package pl.com.galnolix.pcm72db;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import pl.com.galnolix.pcm72dataexchange.KeyMapping;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {

	public static class EDbNoneTransactionException extends Exception {

		private static final long serialVersionUID = 1L;

		public EDbNoneTransactionException(String message) {

			super(message);
		}

		public EDbNoneTransactionException(String message, Throwable cause) {

			super(message, cause);
		}
	}
	
	public static TBasicUdrStruct zapiszPlatnosc(
			ISqlDbResource sqlDbResource,
			UdrStruct udrTicketPaymentInfo,
			PcmRetailDocAspects pcmAspects,
			boolean isReturn,
			boolean requestEodotProvenReceipt) throws UdrException, ESqlDbException {

		if(pcmAspects.isOpenTransaction()){
			
			try {
				
				locStartTransaction(sqlDbResource);
			} catch(EDbNoneTransactionException e){
				
				throw new ESqlDbException("Nie mozna otworzyć wymaganej transakcji", e);
			}
		}
		
		try{
		
			Integer dokId = null;
			TBasicUdrStruct pcmDok = new TBasicUdrStruct();
			
			if(udrTicketPaymentInfo.hasField("DokId")){
				
				dokId = udrTicketPaymentInfo.getFieldIntegerValue("DokId");
				// An incoming DokId means the document is being rewritten under the same id. Its
				// related rows are cleared first so the inserts below do not pile up next to old
				// ones.
				clearAroundDokTable(dokId, sqlDbResource, true, Pcm72TekstPoz.isExistsTable(), true, false);
				pcmDok.addIntegerValue("DokId", dokId);
			}
			
			IDateTime dokDt = TDateTimeFactory.createDateTime(udrTicketPaymentInfo.getFieldDateValue("DateTime"));
			IDateTime dokDayDt;
			try {
				dokDayDt = TDateTimeFactory.createDateTime(dokDt.getYear(), dokDt.getMonth(), dokDt.getDay());
			} catch (EInvalidDateTimeException e) {
				throw new UdrException(e.getMessage(), e);
			}
			
			int uzId = pcmAspects.getKeyMapping().getPcmUzId(udrTicketPaymentInfo.getFieldStringValue("OperatorExtId"));
			UdrStruct udrKasaInfo = getKasaInfo(pcmAspects, sqlDbResource);
			int magId = udrKasaInfo.getFieldIntegerValue("MagId");
			int numer = udrKasaInfo.getFieldIntegerValue("Numer");
			// Time of sale in seconds since midnight, e.g. 13:05:30 gives 13*3600 + 5*60 + 30 =
			// 47130. The same value goes into both Param3 and Param6.
			Integer saleTmTm = new Integer(dokDt.getHour() * 3600 + dokDt.getMinute() * 60 + dokDt.getSecond());
			int extType = -1;
			if(udrTicketPaymentInfo.hasField("ExtType")){
				extType = udrTicketPaymentInfo.getFieldIntegerValue("ExtType");
			}
			
			// -2 for a sale, -1 for a return. The number is handed to the counter that builds the
			// document number.
			int _qdId = -2;
			if(isReturn){
				_qdId = -1;
			}
			String nrDok = getNrDokUpdateCounter(udrTicketPaymentInfo, sqlDbResource, _qdId, magId, dokDt, numer, dokId);
			UdrTable udrPayments = udrTicketPaymentInfo.getFieldTableValue("PaymentInfo");
			
			INumber cash = TNumbersFactory.ZERO;
			INumber card = TNumbersFactory.ZERO;
			INumber voucher = TNumbersFactory.ZERO;
			INumber specialMeal = TNumbersFactory.ZERO;
			INumber payext = TNumbersFactory.ZERO;
			INumber remainingObligations = TNumbersFactory.ZERO;
			
			// Each form adds Value minus Change to its bucket, e.g. Value 100 with Change 20 adds
			// 80. Types 1 and 2 both go to card. Types outside 0..6 are counted nowhere and so are
			// left out of the total.
			for(int i = 0; i < udrPayments.getCount(); i++){
				
				UdrStruct udrPaymentCurrency = (UdrStruct) udrPayments.getValue(i);
				UdrTable udrPaymentForms = udrPaymentCurrency.getFieldTableValue("PaymentForms");
				
				for(int m = 0; m < udrPaymentForms.getCount(); m++){
					
					UdrStruct pf = (UdrStruct) udrPaymentForms.getValue(m);
					int pfType = pf.getFieldIntegerValue("paymentformtype");
					
					INumber pfTotal = TNumbersFactory.createNumber(pf.getFieldBigDecimalValue("Value"));
					pfTotal = pfTotal.subtract(TNumbersFactory.createNumber(pf.getFieldBigDecimalValue("Change")));
					
					if(pfType == 0){
					
						cash = cash.add(pfTotal);
					} else if(pfType == 1){
						
						card = card.add(pfTotal);
					} else if(pfType == 2){
						
						card = card.add(pfTotal);
					} else if(pfType == 3){
						
						voucher = voucher.add(pfTotal);
					} else if(pfType == 4){
						
						specialMeal = specialMeal.add(pfTotal);
					} else if(pfType == 5){
						
						payext = payext.add(pfTotal);
					} else if(pfType == 6){
						
						remainingObligations = remainingObligations.add(pfTotal);
					}
				}
			}
			
			INumber total = cash.add(card).add(voucher).add(specialMeal).add(payext).add(remainingObligations);
			INumber paid = TNumbersFactory.ZERO;
			
			if(!isReturn){
				
				pcmDok.addIntegerValue("Opcja1", 1);
			}
			if(extType != -1){
				
				pcmDok.addIntegerValue("Opcja2", extType);
				
				// For a non-return with ExtType 2 where askForCashOnShiftClose is present and
				// false, only cash counts. The document total becomes the cash sum and every other
				// amount is zeroed before the header fields are filled.
				if(!isReturn && extType == 2 && udrTicketPaymentInfo.hasField("askForCashOnShiftClose") && !udrTicketPaymentInfo.getFieldBooleanValue("askForCashOnShiftClose")){
				
					total = cash;
					card = TNumbersFactory.ZERO;
					voucher = TNumbersFactory.ZERO;
					specialMeal = TNumbersFactory.ZERO;
					payext = TNumbersFactory.ZERO;
					remainingObligations = TNumbersFactory.ZERO;
				}
			}
			
			pcmDok.addIntegerValue("Magid", magId);
			pcmDok.addIntegerValue("Uzid", uzId);
			pcmDok.addIntegerValue("typdok", 54);
			pcmDok.addBigDecimalValue("Razem", total.asBigDecimal());
			pcmDok.addBigDecimalValue("Kwota4", voucher.asBigDecimal());
			pcmDok.addBigDecimalValue("Kwota5", card.asBigDecimal());
			pcmDok.addBigDecimalValue("Kwota6", specialMeal.asBigDecimal());
			pcmDok.addBigDecimalValue("Kwota11", payext.asBigDecimal());
			// With a proven receipt requested, Kwota10 is forced to zero and the remaining
			// obligations move to Kwota12. Otherwise they stay in Kwota10 and Kwota12 is not set.
			if(!requestEodotProvenReceipt){
				
				pcmDok.addBigDecimalValue("Kwota10", remainingObligations.asBigDecimal());
			} else {
				
				pcmDok.addBigDecimalValue("Kwota10", TNumbersFactory.ZERO.asBigDecimal());
				pcmDok.addBigDecimalValue("Kwota12", remainingObligations.asBigDecimal());
			}
			pcmDok.addBigDecimalValue("Zaplacono", paid.asBigDecimal());
			pcmDok.addDateValue("Data", new Timestamp(dokDayDt.getTime().getTime()));
			pcmDok.addDateValue("Datadod", new Timestamp(dokDayDt.getTime().getTime()));
			pcmDok.addDateValue("Datapom", new Timestamp(dokDayDt.getTime().getTime()));
			// kolejnywdniu is assigned only for a new document. A rewritten document keeps the
			// value it already has.
			if(dokId == null){
				
				pcmDok.addIntegerValue("kolejnywdniu", getNextInDay(dokDayDt, sqlDbResource, pcmAspects.isGenerateNextInDay()));
			}
			pcmDok.addIntegerValue("Param3", saleTmTm); //czas sprzedaży w sekundach od północy
			
			pcmDok.addIntegerValue("Param6", saleTmTm.intValue());
			
			// A new document gets its id back from writeDok, and the id is copied into the
			// returned struct as Dokid. On a rewrite no last-id query is passed, because the id is
			// already known.
			if(dokId == null){
				
				dokId = TPcmDok.writeDok(
						pcmDok,
						nrDok,
						sqlDbResource,
						pcmAspects.getLastAddedIdSql(),
						false,
						pcmAspects.getLogger());
				
				pcmDok.addIntegerValue("Dokid", dokId);
			} else {
				
				TPcmDok.writeDok(pcmDok, nrDok, sqlDbResource, "", false, pcmAspects.getLogger());
			}
			
			TBaseUdrTable udrWaltab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			for(int i = 0; i < udrPayments.getCount(); i++){
				
				UdrStruct udrPaymentCurrency = (UdrStruct) udrPayments.getValue(i);
				
				TBasicUdrStruct udrWaluta = new TBasicUdrStruct();
				
				boolean currencyDefault = udrPaymentCurrency.getFieldBooleanValue("IsDefault");
				
				udrWaluta.addIntegerValue("walid",
						pcmAspects.getKeyMapping().getPcmWalId(
								udrPaymentCurrency.getFieldStringValue("CurrencyExtId")));
				udrWaluta.addBigDecimalValue("kurs", udrPaymentCurrency.getFieldBigDecimalValue("CurrencyRate"));
				udrWaluta.addIntegerValue("dokid", dokId);
				udrWaluta.addBigDecimalValue("walkwota", udrPaymentCurrency.getFieldBigDecimalValue("TotalInCurrency"));
				udrWaluta.addBigDecimalValue("dokkwota", udrPaymentCurrency.getFieldBigDecimalValue("Total"));
				
				
				// Only non-default currencies are stored here, with the amounts as received. The
				// negation below happens after this write, so it changes only the copy put into
				// waltab on the returned struct.
				if(!currencyDefault){
					
					TPcmDokWaluta.writeDokWaluta(udrWaluta, sqlDbResource, false, pcmAspects.getLogger());
				}
				
				// For a sale the waltab entries carry negated amounts, and for a return they keep
				// their sign. This is the opposite of what was just written to the database.
				if(!isReturn){
					
					udrWaluta.addBigDecimalValue("walkwota", udrPaymentCurrency.getFieldBigDecimalValue("TotalInCurrency").negate());
					udrWaluta.addBigDecimalValue("dokkwota", udrPaymentCurrency.getFieldBigDecimalValue("Total").negate());
				}
				
				udrWaltab.addElement(udrWaluta);
			}
			
			pcmDok.addTableValue("waltab", udrWaltab);
			
			writeToDokKasa(dokId, pcmAspects.getKasaId(), sqlDbResource, false);
			
			for(Pcm72TekstDok tekstDok : createTekstDokFormyPlatnosciLista(udrPayments, pcmAspects.getKeyMapping(), false)){
				
				tekstDok.insert(dokId, sqlDbResource, false);
			}
			
			String operatorName = stringOrNull(udrTicketPaymentInfo.getFieldStringValue("operatorname"));
			if(operatorName.length() > 0){
				
				writeTekstDok(sqlDbResource, dokId, 31, operatorName);
			}
			
			String description = stringOrNull(udrTicketPaymentInfo.getFieldStringValue("Description"));
			if(description.length() > 0){
			
				writeTekstDok(sqlDbResource, dokId, 71, description);
			}
			
			String reasonDescription = stringOrNull(udrTicketPaymentInfo.getFieldStringValue("ReasonDescription"));
			if(reasonDescription.length() > 0){
			
				writeTekstDok(sqlDbResource, dokId, 17, reasonDescription);
			}
			
			String transactionUUID =UdrGetter.getFieldAsString(
					UdrGetter.getFieldAsStruct(udrTicketPaymentInfo, "DocumentDescription"),
					"TransactionUUID").trim();
			if(transactionUUID.length() > 0){
			
				writeTekstDok(sqlDbResource, dokId, 133, transactionUUID);
			}
			
			// Written for every document, even when the other texts are skipped. It holds the full
			// sale time, while the date fields above hold only the day.
			writeTekstDok(sqlDbResource, dokId, 186, dokDt.toStringFormatted("yyyyMMddHHmmss"));
			
			// Only a return with ExtType 19 is linked to a taxpayer and to the fiscal VAT document
			// it settles. Both ids are parsed from strings with Integer.valueOf.
			if(isReturn && extType == 19){
				
				String customerExtId = udrTicketPaymentInfo.getFieldStringValue("taxpayerexternalid");
				Pcm72DokKontr pcm72DokKontr = new Pcm72DokKontr();
				pcm72DokKontr.setDokId(dokId);
				pcm72DokKontr.setKontrId(Integer.valueOf(customerExtId));
				pcm72DokKontr.store(true, sqlDbResource, false);
				
				UdrStruct udrConnectedFiscalVAT = udrTicketPaymentInfo.getFieldStructValue("ConnectedFiscalVAT");
				String fvTicketExtId = udrConnectedFiscalVAT.getFieldStringValue("releatedexternalid");
				
				Pcm72Rozlicza rozlicza = new Pcm72Rozlicza();
				rozlicza.setDokId(dokId);
				rozlicza.setRozliczenie(total);
				rozlicza.setRozliczanyDokId(Integer.valueOf(fvTicketExtId));
				rozlicza.setKolejnosc(1);
				
				// The settlement row is stored only when the related document id is positive.
				if(rozlicza.getRozliczanyDokId() > 0){
					
					rozlicza.store(true, sqlDbResource, false);
				}
				
				for(Map.Entry<Integer, String> e : TCustomersFactory.daneKlienta2DescPcm(
						udrTicketPaymentInfo.getFieldStructValue("TaxPayerPrintData"))
						.entrySet()){
					
					// Customer print fields that are null or empty produce no text row.
					if(e.getValue() == null || e.getValue().length() == 0){
						
						continue;
					}
					
					Pcm72TekstDok dokinfo = new Pcm72TekstDok();
					
					dokinfo.setDokid(dokId);
					dokinfo.setZnaczenie(e.getKey());
					dokinfo.setTekst(e.getValue());
					
					dokinfo.insert(sqlDbResource);
				}
			}
			
			// Commit and rollback happen only when this method opened the transaction itself.
			// Otherwise the caller owns it.
			if(pcmAspects.isOpenTransaction()){
				
				locCommitTransaction(sqlDbResource);
			}
			
			return pcmDok;
		} catch(UdrException e){
			
			// The transaction is rolled back and the same exception is rethrown, so the caller
			// still sees the original failure.
			if(pcmAspects.isOpenTransaction()){
				
				locRollbackTransaction(sqlDbResource);
			}
			throw e;
		} catch(ESqlDbException e){
			
			if(pcmAspects.isOpenTransaction()){
				
				locRollbackTransaction(sqlDbResource);
			}
			throw e;
		}
	}
	
	/**
	 * Zwraca zapisane (bd) formy płatności w postaci UDR
	 * 
	 * @param paymentInfoData
	 * @return {@link UdrTable} z typem struct
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	public static TBaseUdrTable tekstDokFormyPlatnosciToUdr(
			ArrayList<String> paymentInfoData) throws UdrException, ESqlDbException {

		HashMap<Integer, TBasicUdrStruct> paymentInfoTab = new HashMap<Integer, TBasicUdrStruct>();

		String[] polaFormyPlatnosci;
		
		// Each entry is a ';'-separated row, and at least 12 fields (indexes 0..11) are required.
		// Fields 0 and 6 are not read, and field 12, the description, is optional.
		for(int i = 0; i < paymentInfoData.size(); i++){

			polaFormyPlatnosci = paymentInfoData.get(i).split("[;]");

			INumber value = TNumbersFactory.createNumber(polaFormyPlatnosci[1]);
			INumber valueInCurrency = TNumbersFactory.createNumber(polaFormyPlatnosci[2]);
			String paymentFormExtId = polaFormyPlatnosci[3];
			String currencyCode = polaFormyPlatnosci[4];
			Integer currencyId = Integer.parseInt(polaFormyPlatnosci[5]);
			INumber changeInCurrency = TNumbersFactory.createNumber(polaFormyPlatnosci[7]);
			INumber change = TNumbersFactory.createNumber(polaFormyPlatnosci[8]);
			INumber currencyRate = TNumbersFactory.createNumber(polaFormyPlatnosci[9]);
			INumber totalInCurrency = TNumbersFactory.createNumber(polaFormyPlatnosci[10]);
			INumber total = TNumbersFactory.createNumber(polaFormyPlatnosci[11]);

			String description = "";
			if(polaFormyPlatnosci.length > 12){
				
				description = polaFormyPlatnosci[12];
			}

			// Rows are grouped by currency id. The rate and totals of the first row for a currency
			// are kept, and later rows only add payment forms.
			TBasicUdrStruct udrPaymentCurrencyInfo = paymentInfoTab.get(currencyId);
			if(udrPaymentCurrencyInfo == null){
				
				udrPaymentCurrencyInfo = new TBasicUdrStruct();
				udrPaymentCurrencyInfo.addBigDecimalValue("CurrencyRate", currencyRate.asBigDecimal());
				udrPaymentCurrencyInfo.addBigDecimalValue("Total", total.asBigDecimal());
				udrPaymentCurrencyInfo.addBigDecimalValue("TotalInCurrency", totalInCurrency.asBigDecimal());
				udrPaymentCurrencyInfo.addStringValue("CurrencyExtId", Integer.toString(currencyId));
				udrPaymentCurrencyInfo.addStringValue("CurrencyCode", currencyCode);
				
				udrPaymentCurrencyInfo.addTableValue("PaymentForms", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
				
				paymentInfoTab.put(currencyId, udrPaymentCurrencyInfo);
			}
		
			TBaseUdrTable udrPaymentForms = (TBaseUdrTable) udrPaymentCurrencyInfo.getFieldTableValue("PaymentForms");
			
			TBasicUdrStruct udrFormaPlatnosci = new TBasicUdrStruct();
			udrFormaPlatnosci.addBigDecimalValue("Value", value.asBigDecimal());
			udrFormaPlatnosci.addBigDecimalValue("ValueInCurrency", valueInCurrency.asBigDecimal());
			udrFormaPlatnosci.addBigDecimalValue("Change", change.asBigDecimal());
			udrFormaPlatnosci.addBigDecimalValue("ChangeInCurrency", changeInCurrency.asBigDecimal());
			udrFormaPlatnosci.addStringValue("PaymentFormExtId", paymentFormExtId);
			udrFormaPlatnosci.addStringValue("Description", description);
			
			udrPaymentForms.addElement(udrFormaPlatnosci);
		}

		TBaseUdrTable udrPaymentInfo = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		// HashMap iteration means the currencies come out in no fixed order, not in input order.
		for(UdrStruct udrPaymentCurrencyInfo : paymentInfoTab.values()){
			
			TBasicUdrStruct udrPaymentCurrency = new TBasicUdrStruct();
			TBasicUdrStruct udrPaymentCurrencyInterval = new TBasicUdrStruct();
			
			udrPaymentCurrency.addIdentifierValue("CurrencyId", TUdrIdFactory.createIdFactory().createNullIdentifier());
			udrPaymentCurrency.addBooleanValue("IsDeleted", false);
			udrPaymentCurrency.addBooleanValue("IsReadOnly", false);
			udrPaymentCurrency.addStringValue("Name", udrPaymentCurrencyInfo.getFieldStringValue("CurrencyCode"));
			udrPaymentCurrency.addStringValue("Code", udrPaymentCurrencyInfo.getFieldStringValue("CurrencyCode"));
			udrPaymentCurrency.addStringValue("Abbreviation", udrPaymentCurrencyInfo.getFieldStringValue("CurrencyCode"));
			udrPaymentCurrency.addBigDecimalValue("Rate", udrPaymentCurrencyInfo.getFieldBigDecimalValue("CurrencyRate"));
			udrPaymentCurrency.addBooleanValue("IsDefaultCurrency", false);
			udrPaymentCurrency.addBooleanValue("IsPayoutAllowed", true);
			udrPaymentCurrency.addStringValue("ExternalId", udrPaymentCurrencyInfo.getFieldStringValue("CurrencyExtId"));

			udrPaymentCurrencyInterval.addStructValue("Currency", udrPaymentCurrency);
			udrPaymentCurrencyInterval.addBigDecimalValue("CurrencyRate", udrPaymentCurrencyInfo.getFieldBigDecimalValue("CurrencyRate"));
			udrPaymentCurrencyInterval.addBigDecimalValue("Total", udrPaymentCurrencyInfo.getFieldBigDecimalValue("Total"));
			udrPaymentCurrencyInterval.addBigDecimalValue("TotalInCurrency", udrPaymentCurrencyInfo.getFieldBigDecimalValue("TotalInCurrency"));
			udrPaymentCurrencyInterval.addTableValue("PaymentForms", udrPaymentCurrencyInfo.getFieldTableValue("PaymentForms"));
			
			udrPaymentInfo.addElement(udrPaymentCurrencyInterval);
		}
		
		
		return udrPaymentInfo;
	}
	
	/**
	 * Pomniejsza płatności o podaną kwotę: najpierw płatności w walucie domyślnej według typów
	 * 0, 4, 2, 1, 3, 5, 6, a pozostałą kwotę z płatności typu 0 w pozostałych walutach.
	 * 
	 * @param udrPayments
	 * @param total
	 * @return przeliczone płatności
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	public static UdrTable odejmijRachunki(UdrTable udrPayments, INumber total) throws UdrException, ESqlDbException {

		ArrayList<TPozycjaPlatnosci> arrPlatnosci = new ArrayList<TPcmDbParagon.TPozycjaPlatnosci>();
		
		for(int i = 0; i < udrPayments.getCount(); i++){			
			
			UdrStruct udrPaymentCurrency = (UdrStruct) udrPayments.getValue(i);
			arrPlatnosci.add(new TPozycjaPlatnosci(udrPaymentCurrency));
		}
		
		// In the default currency the amount is taken from form types in the order 0, 4, 2, 1, 3,
		// 5, 6. Each call is a no-op once the amount is used up.
		for(int i = 0; i < arrPlatnosci.size(); i++){
			
			TPozycjaPlatnosci pozycjaPlatnosci = arrPlatnosci.get(i);
			if(!pozycjaPlatnosci.isDefault){
				
				continue;
			}
			
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 0);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 4);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 2);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 1);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 3);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 5);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 6);
		}
		
		// Any remainder is then taken only from type 0 forms in the other currencies. Other form
		// types there are never reduced.
		if(total.isPositive()){
			
			for(int i = 0; i < arrPlatnosci.size(); i++){
				
				TPozycjaPlatnosci pozycjaPlatnosci = arrPlatnosci.get(i);
				if(pozycjaPlatnosci.isDefault){
					
					continue;
				}
				
				total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 0);
			}
			
		}
		
		TBaseUdrTable udrFormyPlatnosci = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i = 0; i < arrPlatnosci.size(); i++){
			
			TPozycjaPlatnosci pozycjaPlatnosci = arrPlatnosci.get(i);
			// przelicz runs on every position, whether or not it was changed.
			pozycjaPlatnosci.przelicz();
			udrFormyPlatnosci.addElement(pozycjaPlatnosci.toUdr());
		}
		
		return udrFormyPlatnosci;
	}
	
	/**
	 * Reduces matching forms of one type in list order and returns what is still left to subtract.
	 * Example: with total 50 and values 30 then 40, the first form becomes 0 with 20 left, then
	 * the second becomes 20 with 0 left.
	 */
	private static INumber odejmijPlatnoscZRachunku(INumber total, TPozycjaPlatnosci pozycjaPlatnosci, int localPaymentFormType) throws UdrException {
		
		// Returns as soon as nothing is left to subtract, so later types are not touched.
		if(!total.isPositive()){
			
			return total;
		}
		
		for(int i = 0; i < pozycjaPlatnosci.pfTab.size(); i++){
			
			TBasicUdrStruct udrPaymentForm = pozycjaPlatnosci.pfTab.get(i);
			
			INumber value = TNumbersFactory.createNumber(udrPaymentForm.getFieldBigDecimalValue("Value"));
			INumber valueInCurrency = TNumbersFactory.createNumber(udrPaymentForm.getFieldBigDecimalValue("valueInCurrency"));
			
			Integer paymentFormType = udrPaymentForm.getFieldIntegerValue("paymentformtype");			
			if(paymentFormType != localPaymentFormType){
				
				continue;
			}
			
			// Forms with zero or negative value are skipped, so they never raise the remaining
			// amount.
			if(!value.isPositive()){
				
				continue;
			}
			
			if(value.compareTo(total) >= 0){
				
				value = value.subtract(total);
				total = TNumbersFactory.ZERO;
			} else {
				
				total = total.subtract(value);
				value = TNumbersFactory.ZERO;
			}
			
			// ValueInCurrency is overwritten with the reduced Value itself, and no rate is applied
			// here.
			valueInCurrency = value;
			
			udrPaymentForm.addBigDecimalValue("Value", value.asBigDecimal());
			udrPaymentForm.addBigDecimalValue("ValueInCurrency", valueInCurrency.asBigDecimal());
		}
		
		return total;
	}
	
	/**
	 * Returns the mapped id of the form with the largest Value. Ties keep the first one found. It
	 * returns -1 when no form has a positive Value.
	 */
	public static int getIdNajwiekszejPlatnosci(UdrTable udrPaymentsInfo, KeyMapping keyMapping, int priority) throws UdrException, ESqlDbException {
		
		int idNajwPlatnosci = -1;
		INumber maxValue = TNumbersFactory.ZERO;
		
		for(int i = 0; i < udrPaymentsInfo.getCount(); i++) {
			
			UdrStruct udrPaymentCurrencyInfo = (UdrStruct) udrPaymentsInfo.getValue(i);
			UdrTable udrPaymentForms = udrPaymentCurrencyInfo.getFieldTableValue("PaymentForms");
			
			for(int m = 0; m < udrPaymentForms.getCount(); m++){
				
				UdrStruct udrPaymentForm = (UdrStruct) udrPaymentForms.getValue(m);
				
				INumber value = TNumbersFactory.createNumber(udrPaymentForm.getFieldBigDecimalValue("Value"));
				int platId = keyMapping.getPcmPlatId(udrPaymentForm.getFieldStringValue("paymentformextid"));
				int priorytety = udrPaymentForm.getFieldIntegerValue("paymentformtype");
				
				// With a positive priority, the first type 5 form wins at once, whatever its
				// value.
				if(priority > 0 && priorytety == 5){
					
					return platId;
				}
				
				if(value.compareTo(maxValue) > 0){
					
					idNajwPlatnosci = platId;
					maxValue = value;
				}
			}
		}
		
		return idNajwPlatnosci;
	}
	
}
