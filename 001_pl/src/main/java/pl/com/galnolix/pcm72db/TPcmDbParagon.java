/*
 * Persists point-of-sale documents that arrive as UDR structures into the store database: receipts
 * and related issue documents, refunds to receipts, invoices to receipts, correcting invoices,
 * payment documents and bill payments. Each save method reads register data and maps external ids
 * through the key mapping in PcmRetailDocAspects. It then builds a header struct, writes it
 * through TPcmDok, and writes the dependent rows: positions, texts, currencies, VAT breakdown,
 * customer and register links. A supplied DokId means the document is edited in place:
 * clearAroundDokTable first deletes its dependent rows, then the header is rewritten under the
 * same id. The save methods that honor isOpenTransaction run the whole sequence in one transaction
 * and roll it back on failure.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.pcm72dataexchange.PcmKodujPlatnoscZPos;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.pcm72dataexchange.TPcmDbApi;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zapisy dokumentów paragonowych.
 */
public class TPcmDbParagon {
  
  private static final BigDecimal zero = new BigDecimal(0);
  
  /**
   * Zapisz paragon lub dokument typu WZ.
   * 
   * @param resource
   * @param receiptStruct
   * @param docType
   * @param parameters
   * @param rozliczFifo - rozliczanie pozycji rozchodu wg FIFO
   * @return struktura zapisanego dokumentu
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static UdrStruct zapiszParagon(ISqlDbResource resource, 
      UdrStruct receiptStruct, 
      int docType, 
      PcmRetailDocAspects parameters,
      boolean rozliczFifo) throws UdrException, ESqlDbException {
    
    // Only these eight document types get past this check. Any other value is rejected before a
    // transaction is opened or any row is touched, and the message lists the accepted types with
    // their names.
    if (docType != 21 && 
        docType != 59 && 
        docType != 5 && 
        docType != 28 &&
        docType != 10 &&
        docType != 75 &&
        docType != 55 &&
        docType != 77) 
      throw new ESqlDbException("Nierozpoznany typ " +
                                "dokumentu ["+String.valueOf(docType)+"]. Obsługiwane typy to : "+ 
                                String.valueOf(21)+" - paragon, "+
                                String.valueOf(59)+" - paragon anulowany, "+
                                String.valueOf(5)+" - dokument WZ, "+
                                String.valueOf(28)+" - WZ'tka paragonowa, "+
                                String.valueOf(10)+" - RW rozchód wewnętrzny, "+
                                String.valueOf(75)+" - Sprzedaż Winiet " +
                                String.valueOf(55)+" - Wydanie Prezentu "+
                                String.valueOf(77)+" - Przyjęcie zużytych opakowań "); 
    
    // With isOpenTransaction this method owns the transaction: it starts here, commits just before
    // returning, and is rolled back in both catch blocks. Without the flag the caller's
    // transaction is used as it is, and nothing here commits or rolls back.
    if (parameters.isOpenTransaction()) {
      
      try {
        locStartTransaction(resource);
      } catch (EDbNoneTransactionException e) {
        throw new ESqlDbException("Nie można otworzyć wymaganej transakcji", e);
      }
      
    }
    
    try {
      
      // Register data comes from the parameters when preloaded, otherwise from the database. Its
      // MagId is the warehouse for every stock change, position and header row written below, and
      // Numer feeds the document number format.
      UdrStruct kasaInfoStruct = getKasaInfo(parameters, resource);
      
      int magId = kasaInfoStruct.getFieldIntegerValue("MagId");
      int kasaNumer = kasaInfoStruct.getFieldIntegerValue("Numer");
      
      TBasicUdrStruct dokStruct = new TBasicUdrStruct();

      Integer dokId = null;
      boolean isNewDok = true;
      // A DokId in the input means the receipt is edited in place. clearAroundDokTable runs with
      // all flags false, so texts, currencies, links, batches and VAT rows are deleted but the
      // PozDok rows survive. They are read back later to compare old and new positions, so that
      // only quantity changes are settled.
      if (receiptStruct.hasField("DokId")) {
        dokId = receiptStruct.getFieldIntegerValue("DokId");
        isNewDok = false;
        
        clearAroundDokTable(
            dokId, resource, 
            false, 
            false, 
            false);
      } 

      UdrTable currencyInfoTable = receiptStruct.getFieldTableValue("CurrencyInfo");
      UdrTable itemTable         = receiptStruct.getFieldTableValue("DocItems");
      UdrTable deletedItemTable  = receiptStruct.getFieldTableValue("DeletedDocItems");
      
      IDateTime dateTime1 = TDateTimeFactory.
        createDateTime(receiptStruct.getFieldDateValue("DateTime"));
      
      // The header dates keep only year, month and day; the time of day is stored separately as
      // seconds in Param3 and Param6. An invalid date is rethrown as UdrException, which reaches
      // the UdrException catch and rolls back.
      IDateTime date = null;
      try {
        date = TDateTimeFactory.
          createDateTime(dateTime1.getYear(), dateTime1.getMonth(), dateTime1.getDay());
      } catch (EInvalidDateTimeException e) {
        throw new UdrException(e.getMessage(), e);
      }
      
      // OperatorExtId is mapped to the user id written as Uzid; the storno document below maps the
      // same external id again instead of reusing uzId.
      int uzId = 
        parameters.getKeyMapping().getPcmUzId(
          receiptStruct.getFieldStringValue("OperatorExtId"));

      dokStruct.addIntegerValue("Magid", magId);
      dokStruct.addIntegerValue("Uzid", uzId);
      // Only a new document gets a sequence-in-day value, and only a generated one when
      // isGenerateNextInDay is set, else 1. An edited receipt sends no kolejnywdniu field at all.
      if (isNewDok)
        dokStruct.addIntegerValue("kolejnywdniu", getNextInDay(date, resource, parameters.isGenerateNextInDay()));
      dokStruct.addDateValue("Data", new Timestamp(date.getTime().getTime()));
      dokStruct.addDateValue("Datadod", new Timestamp(date.getTime().getTime()));
      dokStruct.addDateValue("Datapom", new Timestamp(date.getTime().getTime()));
      // Seconds since midnight of the receipt time, e.g. 08:05:30 gives 8*3600 + 5*60 + 30 =
      // 29130. The same value is written to both Param3 and Param6, and reused for the storno
      // document.
      Integer param36 = createParam3(dateTime1);
      dokStruct.addIntegerValue("Param3", param36 );
      dokStruct.addIntegerValue("Param6", param36.intValue());
      
      // Param5 keeps the POS discount rounding method exactly as sent.
      dokStruct.addIntegerValue("Param5", receiptStruct.getFieldIntegerValue("DiscountRoundupMethod"));
      
      if (docType == 10)
        dokStruct.addIntegerValue("opcja1",1);
            
      dokStruct.addIntegerValue("typdok", docType);
      // The number is resolved before the header is written: an explicit docNumber string wins, an
      // edited document reuses its stored NrDok, and only otherwise is the counter for this type
      // and warehouse read. The full timestamp is passed here, not the date-only value.
      String nrDok = getNrDokUpdateCounter(receiptStruct, resource, docType, magId, dateTime1, kasaNumer, dokId);

      // rabatproc is the whole-receipt discount as a fraction. When valueDiscount is null or
      // non-zero it is set to 0. When valueDiscount is exactly zero the fraction is derived from
      // the totals in the else branch, e.g. TotalBrutto 90 and TotalDiscount 10 give 10 / (90 +
      // 10) = 0.1000 at four places.
      if (!isZeroValue(receiptStruct.getFieldBigDecimalValue("valueDiscount"))) {
        dokStruct.addBigDecimalValue("rabatproc", TNumbersFactory.ZERO.asBigDecimal());
      } else
        if (receiptStruct.getFieldBigDecimalValue("TotalDiscount") != BigDecimal.ZERO) {
        
          INumber totalBrutto  = TNumbersFactory.createNumber(receiptStruct.getFieldBigDecimalValue("TotalBrutto"));
          INumber totalDiscount = TNumbersFactory.createNumber(receiptStruct.getFieldBigDecimalValue("TotalDiscount"));
        
          INumber mianownikRabatu = totalBrutto.add(totalDiscount);
          
          // A zero denominator, such as TotalBrutto -10 with TotalDiscount 10, leaves rabatproc
          // out of the header instead of dividing by zero.
          if (mianownikRabatu.compareTo(TNumbersFactory.ZERO) != 0) {
          
            INumber rabat  = totalDiscount.divideStd(mianownikRabatu, 4);
            
            dokStruct.addBigDecimalValue("rabatproc", rabat.asBigDecimal());
          }
        }
      
      // Rabat kwotowy (wartościowy) jeśli występuje
      HashMap<Integer, INumber> rabatKwotowy = TPcmRabatKwotowy.obliczRabatKwotowy(receiptStruct, TPcmRabatKwotowy.SourceType.DataExchange_Receipt);
      
      // Header net adds deposits sold and removes deposits returned, e.g. TotalNetto 100,
      // DepositReturned 5 and DepositSold 2 give 97.
      BigDecimal netto = 
          receiptStruct.getFieldBigDecimalValue("TotalNetto").
          subtract(receiptStruct.getFieldBigDecimalValue("DepositReturned")).
          add(receiptStruct.getFieldBigDecimalValue("DepositSold"));

      // Dla wydania prezentów i przyjęcia opakowań netto jest sumą cen bazowych pozycji
      if (docType == 55 || docType == 77) {
          
          INumber sumaBasePrice = TNumbersFactory.ZERO;
          
          for (int index = 0; index < itemTable.getCount() ; index++) {
              
              UdrStruct itemStruct = (UdrStruct)itemTable.getValue(index);
              
              // Items without a BasePrice field, or with a null one, add nothing; an empty item
              // table gives a net of 0.
              if (itemStruct.hasField("BasePrice") && itemStruct.getFieldBigDecimalValue("BasePrice") != null)
                  sumaBasePrice = sumaBasePrice.add(TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("BasePrice")));
          }
          
          netto = sumaBasePrice.asBigDecimal();
      }
      
      dokStruct.addBigDecimalValue("netto", netto);
      // podatek and Razem come straight from the POS totals, even for gift issues and packaging
      // intake, where netto was replaced by the BasePrice sum.
      dokStruct.addBigDecimalValue("podatek", receiptStruct.getFieldBigDecimalValue("TotalVat"));
      dokStruct.addBigDecimalValue("Razem", receiptStruct.getFieldBigDecimalValue("TotalToPay"));      
      // Only the cancelled receipt (type 59) stores zero due and paid amounts; every other type
      // records TotalToPay as both due and paid.
      if (docType != 59 &&
          docType != 59) {
        dokStruct.addBigDecimalValue("DoZaplaty", receiptStruct.getFieldBigDecimalValue("TotalToPay"));
        dokStruct.addBigDecimalValue("Zaplacono", receiptStruct.getFieldBigDecimalValue("TotalToPay"));
      } else {
        dokStruct.addBigDecimalValue("DoZaplaty", BigDecimal.ZERO);
        dokStruct.addBigDecimalValue("Zaplacono", BigDecimal.ZERO);
      }
      
      // kwota1 and kwota2 keep deposits sold and returned, kwota3 the total discount. kwota1 is
      // also handed to packageReturnVatInfo when returned-product VAT is excluded from the
      // breakdown.
      INumber kwota1 = TNumbersFactory.createNumber(receiptStruct.getFieldBigDecimalValue("DepositSold"));
      dokStruct.addBigDecimalValue("kwota1", kwota1.asBigDecimal());
      dokStruct.addBigDecimalValue("kwota2", receiptStruct.getFieldBigDecimalValue("DepositReturned"));
      dokStruct.addBigDecimalValue("kwota3", receiptStruct.getFieldBigDecimalValue("TotalDiscount"));

      dokStruct.addBigDecimalValue("TotalBillValue", receiptStruct.getFieldBigDecimalValue("TotalBill"));
      dokStruct.addBigDecimalValue("TotalPrePaidValue", receiptStruct.getFieldBigDecimalValue("TotalPrePaid"));
      // Without the count field the header gets 0, so TotalBillCount is filled in every case.
      if (receiptStruct.hasField("TotalBilLCount"))
        dokStruct.addIntegerValue("TotalBillCount", receiptStruct.getFieldIntegerValue("TotalBillCount"));
      else
        dokStruct.addIntegerValue("TotalBillCount", TNumbersFactory.ZERO.asInteger());
      
      // Payment totals accumulated in the currency loop below. They reach the header only for
      // types 21 and 75; kwota12 receives no additions and is written as zero.
      BigDecimal kwota4 = BigDecimal.ZERO;
      BigDecimal kwota5 = BigDecimal.ZERO;
      BigDecimal kwota6 = BigDecimal.ZERO;
      BigDecimal kwota7 = BigDecimal.ZERO;
      BigDecimal kwota8 = BigDecimal.ZERO;
      BigDecimal kwota9 = BigDecimal.ZERO;
      BigDecimal kwota10 = BigDecimal.ZERO;
      BigDecimal kwota11 = BigDecimal.ZERO;
      BigDecimal kwota12 = BigDecimal.ZERO;

      // Id of the euro currency as stored, -1 when the stored value does not parse as an integer.
      // Only a currency entry whose mapped id equals it fills kwota8 and kwota9 and can put type 0
      // forms into kwota7.
      int walIdEUR = TTools.parseInt(TPcmWaluta.readEUROid(resource, false), -1);      
      
      // Non-default currencies are collected here and written to DokWaluta only after the header
      // exists, because each row needs the new dokid.
      ArrayList<TBasicUdrStruct> listaWalut = new ArrayList<TBasicUdrStruct>();
      
      for(int index=0;index<currencyInfoTable.getCount();index++) {
        
        UdrStruct currencyStruct = (UdrStruct)currencyInfoTable.getValue(index);        

        int walId = 
            parameters.getKeyMapping().getPcmWalId(currencyStruct.getFieldStringValue("CurrencyExtId"));
        
        // Kwota w EUR
        if (walIdEUR == walId) {
                    
          // Euro amount actually kept: tendered minus change in euro, e.g. 50 tendered and 5
          // change give 45, while kwota9 takes the euro rate. With several euro entries the last
          // one overwrites both values.
          kwota8 = 
              TNumbersFactory.createNumber(currencyStruct.getFieldBigDecimalValue("TotalInCurrency")).
              subtract(TNumbersFactory.createNumber(currencyStruct.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal(); 
          
          kwota9 = currencyStruct.getFieldBigDecimalValue("CurrencyRate");

        }
        
        // Waluty inne niż domyślna
        if (!currencyStruct.getFieldBooleanValue("IsDefault")) {

          // walkwota is the tendered amount net of change in the foreign currency, dokkwota the
          // same payment in document currency (Total minus Change), and kurs the rate between
          // them.
          TBasicUdrStruct walStruct = new TBasicUdrStruct();
          
          walStruct.addIntegerValue("walid",
            walId);
          
          walStruct.addBigDecimalValue("walkwota", 
            TNumbersFactory.createNumber(currencyStruct.getFieldBigDecimalValue("TotalInCurrency")).
              subtract(TNumbersFactory.createNumber(currencyStruct.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal());
          
          walStruct.addBigDecimalValue("kurs", currencyStruct.getFieldBigDecimalValue("CurrencyRate"));
                                  
          walStruct.addBigDecimalValue("dokkwota", 
            TNumbersFactory.createNumber(currencyStruct.getFieldBigDecimalValue("Total")).
              subtract(TNumbersFactory.createNumber(currencyStruct.getFieldBigDecimalValue("Change"))).asBigDecimal());

          listaWalut.add(walStruct);
          
        }
        
        // analiza wartości form płatności
        
        UdrTable paymentFormsTable = currencyStruct.getFieldTableValue("PaymentForms");
        
        for(int jndex=0;jndex<paymentFormsTable.getCount();jndex++) {
          
          UdrStruct paymentFormStruct = (UdrStruct)paymentFormsTable.getValue(jndex);

          int paymentFormType = paymentFormStruct.getFieldIntegerValue("paymentformtype");

          // Each form counts net of the change given back, e.g. Value 100 and Change 12.50 give
          // 87.50.
          INumber formValue = 
              TNumbersFactory.createNumber(paymentFormStruct.getFieldBigDecimalValue("Value")).
              subtract(TNumbersFactory.createNumber(paymentFormStruct.getFieldBigDecimalValue("Change")));
          
          // Forms are summed by type: 0 into kwota7 only when the currency is the euro, 1 and 2
          // into kwota5, 3 into kwota4, 4 into kwota6, 5 into kwota11, 6 into kwota10. A type 0
          // form in any other currency, or an unknown type, matches no branch and stays out of
          // these totals.
          if (paymentFormType == 0 && walIdEUR == walId)
            kwota7 = kwota7.add(formValue.asBigDecimal());
          else
            if (paymentFormType == 1)
              kwota5 = kwota5.add(formValue.asBigDecimal());
            else
          if (paymentFormType == 2)
              kwota5 = kwota5.add(formValue.asBigDecimal());            
            else
          if (paymentFormType == 3)
              kwota4 = kwota4.add(formValue.asBigDecimal());
            else
          if (paymentFormType == 4)
              kwota6 = kwota6.add(formValue.asBigDecimal());
            else
          if (paymentFormType == 5)
              kwota11 = kwota11.add(formValue.asBigDecimal());
            else
          if (paymentFormType == 6)
              kwota10 = kwota10.add(formValue.asBigDecimal());
        }
      }

      // The iterator is taken now but consumed only after the header write supplies dokId;
      // listaWalut is not changed in between.
      Iterator<TBasicUdrStruct> walutyIterator = listaWalut.iterator();
      
      // Formy płatności POS zapamiętywane w tekstach dokumentu
      List<Pcm72TekstDok> table = saveTekstDokFormyPlatnosciLista(
        receiptStruct.getFieldTableValue("CurrencyInfo"), parameters); 
            
      // identyfikator dodatkowego operatora
      String addOperatorExtId = UdrGetter.getFieldAsString(receiptStruct, "AddOperatorExtId").trim();
      // All document texts are gathered in table first and inserted after the header write, when
      // dokId is known. A non-empty additional operator is stored as its mapped user id under
      // meaning 14.
      if (addOperatorExtId.length() > 0) {
        
        int addOperatorId = parameters.getKeyMapping().
          getPcmUzId(addOperatorExtId);
        
        table.add(new Pcm72TekstDok(String.valueOf(addOperatorId), 14));
        
      }
      
      // kod pocztowy
      String postalCode = UdrGetter.getFieldAsString(receiptStruct, "PostalCode").trim();
      // A non-blank postal code is stored trimmed under meaning 7.
      if (postalCode.length() > 0) {
        
        table.add(new Pcm72TekstDok(postalCode, 7));
        
      }
      
      // Dodatkowe kody kuponów lojalnościowych zapisywane jako jeden tekst rozdzielany średnikami
      if (receiptStruct.hasField("AdditionalLoyaltyCoupon")) {
        
        // Coupon codes are joined in table order, e.g. A1, B2 and C3 give A1;B2;C3, stored under
        // meaning 25; an empty table produces no text at all.
        UdrTable couponTable = receiptStruct.getFieldTableValue("AdditionalLoyaltyCoupon");
        
        String value = "";
        
        for (int i = 0; i < couponTable.getCount(); i++) {
          
          if (i > 0) value += ";";
          value += couponTable.getValue(i);
        }
        
        if (value.length() > 0)
          table.add(new Pcm72TekstDok(value, 25));
        
      }
      
      // Numer kwitu bagażowego ze struktury "DocumentDescription", pole "AirlineTicket"
      String airlineTicket = UdrGetter.getFieldAsString(UdrGetter.getFieldAsStruct(receiptStruct,"DocumentDescription"),"AirlineTicket").trim();
      // A blank ticket number writes nothing; otherwise it is stored trimmed under meaning 87.
      if (airlineTicket.length() > 0)
        table.add(new Pcm72TekstDok(airlineTicket, 87));
      
      // The payment totals kwota4 to kwota12 are written only for receipts (21) and vignette sales
      // (75); Param1 gets the fiscal number only for receipts.
      if (docType == 21 || 
          docType == 75) {
              
          dokStruct.addBigDecimalValue("kwota4", kwota4);
          dokStruct.addBigDecimalValue("kwota5", kwota5);
          dokStruct.addBigDecimalValue("kwota6", kwota6);
          dokStruct.addBigDecimalValue("kwota7", kwota7);
          dokStruct.addBigDecimalValue("kwota8", kwota8);
          dokStruct.addBigDecimalValue("kwota9", kwota9);
          dokStruct.addBigDecimalValue("kwota10", kwota10);
          dokStruct.addBigDecimalValue("kwota11", kwota11);
          dokStruct.addBigDecimalValue("kwota12", kwota12);
          
          if (docType == 21)
            dokStruct.addIntegerValue("Param1", receiptStruct.getFieldIntegerValue("FiscalNumber"));
      }

      // Customer id, card code and central card number are read only when present. kontrId stays
      // null unless a branch below maps a customer, and a null kontrId means no DokKontr row is
      // written.
      Integer kontrId = null;
      String customerExtId = null;
      if (receiptStruct.hasField("CustomerExtId")){
        customerExtId = receiptStruct.getFieldStringValue("CustomerExtId");
      }
      
      String numerKartyKontrahenta = null;
      if (receiptStruct.hasField("customercardcode")) {
        numerKartyKontrahenta = receiptStruct.getFieldStringValue("customercardcode");
      }
      
      // Starts as empty text rather than null, and stringOrNull keeps it non-null when the field
      // is present, so the equals and length checks below work on it.
      String numerKartyCentrTransfer = "";
      if (receiptStruct.hasField("cccustomernumber")) { 
        numerKartyCentrTransfer = stringOrNull(receiptStruct.getFieldStringValue("cccustomernumber"));
      }      
      
      // For issue documents (5) and vignette sales (75) the trimmed values decide. A customer id
      // with no card code and no card number links the customer only. A customer id with a card
      // code that differs from the card number links the customer and stores 'code;code;' under
      // meaning 33. Other combinations, such as a blank customer id, link nothing.
      if (docType == 5 ||
          docType == 75) {
        
        String CustomerExtId = (customerExtId != null ? customerExtId.trim() : "");
        String KodKarty = (numerKartyKontrahenta != null ? numerKartyKontrahenta.trim() : "");
        String NumerKarty = (numerKartyCentrTransfer != null ? numerKartyCentrTransfer.trim() : "");
        
        if (CustomerExtId.length() > 0 && KodKarty.length() == 0 && NumerKarty.length() == 0) {
          
          kontrId = 
            parameters.getKeyMapping().getPcmKontrId(
              customerExtId);

          dokStruct.addIntegerValue("KontrId", kontrId);

        } else
          if (CustomerExtId.length() > 0 && KodKarty.length() != 0 && !NumerKarty.equals(KodKarty)) {
            
            kontrId = 
                parameters.getKeyMapping().getPcmKontrId(customerExtId);

            dokStruct.addIntegerValue("KontrId", kontrId);
        
            Pcm72TekstDok dok = new Pcm72TekstDok();
            dok.setTekst(codeCustomerCardNumberToTekstDok(numerKartyKontrahenta, numerKartyKontrahenta));
            dok.setZnaczenie(33);
            table.add(dok);
              
        }
        
      } else {
      
          // For all other types a customer id equal to the central card number stores the card
          // text and links the customer. A NumberFormatException from the mapping is printed and
          // swallowed, so the receipt is saved without DokKontr. Otherwise any non-empty card code
          // stores 'code;number;' under meaning 33 without linking a customer.
          if (customerExtId != null && customerExtId.equals(numerKartyCentrTransfer)) {
            
            Pcm72TekstDok dok = new Pcm72TekstDok();
            
            dok.setTekst(codeCustomerCardNumberToTekstDok(numerKartyKontrahenta, numerKartyKontrahenta));
            dok.setZnaczenie(33);
            table.add(dok);
            
            try {
              
              kontrId = 
                parameters.getKeyMapping().getPcmKontrId(
                  customerExtId);
              
              dokStruct.addIntegerValue("KontrId", kontrId);
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            
          } else {
            
            if (numerKartyKontrahenta != null && numerKartyKontrahenta.length() > 0) {
              
              Pcm72TekstDok dok = new Pcm72TekstDok();
              dok.setTekst(codeCustomerCardNumberToTekstDok(numerKartyKontrahenta, numerKartyCentrTransfer));
              dok.setZnaczenie(33);
              table.add(dok);

            }
        }
      }
      
      // Zakładka pozycje
      
      boolean zmienStanMagazynuPrzyZapisieParagonu = zmienStanMagazynuPrzyZapisieParagonu(isNewDok, docType, receiptStruct);

      // Position type is 4 for every accepted type except the cancelled receipt, whose positions
      // get 0.
      int typPoz = docType != 59 ? 4 : 0;
      
      // Pricing method per position: issue documents (5) use metJakFaktura, RW (10) uses metJakPZ,
      // and all other types keep metJakParagon.
      Pcm72PozDokMetoda metoda = Pcm72PozDokMetoda.metJakParagon;
      switch(docType) {
        case 5:  metoda = Pcm72PozDokMetoda.metJakFaktura; break;
        case 10: metoda = Pcm72PozDokMetoda.metJakPZ; break;
        default: break;
      }

      // updateIstw runs before any row is written. When the flag is set it changes stock for every
      // item, and in all cases it returns the stock price per product id. fillPozDok, fillMag and
      // the RW breakdown all read that one map.
      HashMap<Integer, INumber> istwMap = 
          updateIstw(itemTable, magId, zmienStanMagazynuPrzyZapisieParagonu, parameters, resource);

      // fillPozDok reads the amount-discount map by item index and the stock prices from istwMap;
      // the position type, pricing method and document type chosen above shape its prices.
      ArrayList<TBasicUdrStruct> pozDokList =
          fillPozDok(itemTable, 
              parameters, 
              resource, 
              rabatKwotowy, 
              typPoz, 
              istwMap, 
              metoda, docType);
      
      // Warehouse-price totals skip returned items (pomijajZwroty true), while the retail totals
      // from fillDet include returns as negative values.
      UdrStruct magStruct = fillMag(itemTable, parameters, istwMap, true);
      
      // Stawki VAT
      UdrStruct detStruct = fillDet(itemTable, false, parameters.getLogger());
      
      // Batch rows carrying the fuel transaction text are built only for types 21, 59, 5 and 28,
      // and are stored after the positions once dokId is known.
      ArrayList<TBasicUdrStruct> partiaList = new ArrayList<TBasicUdrStruct>();

      if (docType == 21 || 
              docType == 59 ||
              docType == 5 || 
              docType == 28){
        fillPartiaPetrolInfo(partiaList, itemTable, parameters);        
      }
      
      // Nagłówek
      if(docType == 10) {
          
        // For RW the header net and tax are replaced by the warehouse-price totals, matching its
        // positions, which fillPozDok values at stock prices.
        dokStruct.addBigDecimalValue("netto", magStruct.getFieldBigDecimalValue("nettomag"));
        dokStruct.addBigDecimalValue("podatek", magStruct.getFieldBigDecimalValue("podatekmag"));
      }
      dokStruct.addBigDecimalValue("nettomag", magStruct.getFieldBigDecimalValue("nettomag"));
      dokStruct.addBigDecimalValue("podatekmag", magStruct.getFieldBigDecimalValue("podatekmag"));
      dokStruct.addBigDecimalValue("nettodet", detStruct.getFieldBigDecimalValue("nettodet"));
      dokStruct.addBigDecimalValue("podatekdet", detStruct.getFieldBigDecimalValue("podatekdet"));
      
      // A new header is inserted and its id read back through getLastAddedIdSql; an edited one
      // carries DokId in the struct and is written with an empty id query.
      if (dokId == null) {
        
        dokId = TPcmDok.writeDok(dokStruct, nrDok, resource, parameters.getLastAddedIdSql(), false, parameters.getLogger());
        dokStruct.addIntegerValue("DokId", dokId);
      
      } else {
        
        dokStruct.addIntegerValue("DokId", dokId);
        
        TPcmDok.writeDok(dokStruct, nrDok, resource, "", false, parameters.getLogger());
        
      }
      
      // The stock log marker is written only when stock changed, after the stock changes made by
      // updateIstw, so those log entries can be tied to this dokId.
      if (zmienStanMagazynuPrzyZapisieParagonu)
          printDokidInStockQuantity(dokId, parameters);
        
      printDocumentNotChangeStock(dokId, magId, nrDok, isNewDok, zmienStanMagazynuPrzyZapisieParagonu, parameters.getLogger());
      // Every dependent row from here on needs dokId; first the document is linked to the register
      // taken from the parameters.
      writeToDokKasa(dokId, parameters.getKasaId(), resource, false);

      // Teksty dokumentu paragonowego
      for (Pcm72TekstDok tekstDok : table) {
        // Texts are inserted in the order collected: payment form texts from meaning 1000, then
        // operator, postal code, coupons, ticket and card text.
        tekstDok.insert(dokId.intValue(), resource, false);
      }
      
      // kontrahent
      if (kontrId != null)
        TPcmDokKontr.writeDokKontr(dokId.intValue(), kontrId.intValue(), resource, false);
      
      // Each queued currency row gets the new dokid, is written to DokWaluta, and is also returned
      // to the caller in the Waluty table.
      TBaseUdrTable walutyUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      while (walutyIterator.hasNext()){
        TBasicUdrStruct walutStruct = walutyIterator.next();
        walutStruct.addIntegerValue("dokid", dokId);        
        walutyUdrTable.addElement(walutStruct);
        TPcmDokWaluta.writeDokWaluta(walutStruct, resource, false, parameters.getLogger());        
      }      
      dokStruct.addTableValue("Waluty", walutyUdrTable);

      // Przy edycji dokumentu zapamiętuje istniejące pozycje i najwyższą Kolejnosc,
      // nowe pozycje otrzymują kolejne numery
      
      int maxKolejnosc = -1;
      HashMap<String, Pcm72PozDok> mapaPoz = new HashMap<String, Pcm72PozDok>();
      
      // On edit the stored positions are indexed by Kolejnosc. maxKolejnosc starts at -1, so when
      // a document has no stored positions the first appended one gets 0.
      if (!isNewDok) {
       
        // Stored positions of this document; their Kolejnosc values, as strings, are the keys the
        // incoming positions are matched against.
        List<Pcm72PozDok> listaPoz = Pcm72PozDok.readAllDocumentPositions(dokId, resource, false);      
        
        for(int currentIndex = 0; currentIndex<listaPoz.size(); currentIndex++) {
          
          Pcm72PozDok pozycjaDok = listaPoz.get(currentIndex);
          
          if (pozycjaDok.getKolejnosc() > maxKolejnosc)
            maxKolejnosc = pozycjaDok.getKolejnosc();
          
          mapaPoz.put(Integer.toString(pozycjaDok.getKolejnosc()), pozycjaDok);
        }        
      }
      
      // clearAroundDokTable with these flags leaves TekstPoz rows, so the barcodes of an edited
      // receipt are deleted here and rewritten per position below.
      if (!isNewDok && Pcm72TekstPoz.isExistsTable()) {
        Pcm72TekstPoz.usunTekstyDlaDokumentu(resource, dokId, false);        
      }

      // Pozycje
      TBaseUdrTable tabPozDok = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      
      for (int index = 0; index < pozDokList.size() ; index ++) {
        
        TBasicUdrStruct pozDokStruct = pozDokList.get(index);
        
        // Each position struct becomes a Pcm72PozDok bound to the document id before any quantity
        // logic runs.
        Pcm72PozDok pozycjaParagonu = new Pcm72PozDok(pozDokStruct);
        pozycjaParagonu.setDokId(dokId);
        
        INumber  iloscPrzed;
        // Default quantity to settle is the net position quantity, IloscPlus minus IloscMinus;
        // e.g. a returned item with 0 and 2 gives -2.
        INumber  iloscPo =  pozycjaParagonu.getIloscPlus().subtract(pozycjaParagonu.getIloscMinus());
        
          // On edit each incoming position is matched to the stored one with the same Kolejnosc. A
          // matched position is removed from mapaPoz, so whatever remains after the loop no longer
          // exists in the document.
          if (!isNewDok) {
            
            Pcm72PozDok poz = mapaPoz.get(Integer.toString(pozycjaParagonu.getKolejnosc()));
  
            if (poz != null) {
                
              // If the product at this Kolejnosc has changed, the whole new quantity is settled.
              // The old settlements are removed first and the old position is overwritten by
              // storeStd, so it is taken out of the map.
              if (pozycjaParagonu.getTowId() != poz.getTowId()) {
                Pcm72RozPrtMag.usunWszystkieRozliczeniaDlaPozDok(resource, poz.getDokId(), poz.getKolejnosc(), false);
                mapaPoz.remove(Integer.toString(pozycjaParagonu.getKolejnosc()));
              }
              if (pozycjaParagonu.getTowId() == poz.getTowId()) {
                
                  // rozliczana jest tylko różnica ilości względem zapisanej pozycji
                  iloscPrzed = poz.getIloscPlus();
                  // Delta example: stored IloscPlus 5 and new IloscPlus 3 give -2, which withdraws
                  // 2 units of settlement below. Only IloscPlus of the two versions is compared.
                  iloscPo = pozycjaParagonu.getIloscPlus();
                  iloscPrzed = iloscPo.subtract(iloscPrzed);
                  
                  iloscPo = iloscPrzed;
                  
                  mapaPoz.remove(Integer.toString(pozycjaParagonu.getKolejnosc()));
              
              } 
            
            } else {
              // On edit, a position with no stored counterpart is appended after the highest
              // stored Kolejnosc, e.g. 8 when the last stored one is 7. This overrides the
              // Kolejnosc taken from ExternalId.
              pozycjaParagonu.setKolejnosc(++maxKolejnosc);
            }
          }
      
        // storeStd receives !isNewDok, which is true for every position of an edited receipt,
        // appended ones included.
        pozycjaParagonu.storeStd(!isNewDok, resource, false);
        
        // A barcode is stored per position only when the TekstPoz table exists and the value is
        // non-empty.
        if (Pcm72TekstPoz.isExistsTable() &&
            pozDokStruct.hasField("Barcode") &&
                pozDokStruct.getFieldStringValue("Barcode").length() > 0) {
          
          // zapisuje do tabeli TekstPoz
          Pcm72TekstPoz tekstPoz = new Pcm72TekstPoz();
          
          tekstPoz.setDokId(dokId);
          tekstPoz.setKolejnosc(pozycjaParagonu.getKolejnosc());
          tekstPoz.setZnaczenie(Pcm72TekstPoz.tpcmtpz_KodKreskowy);
          tekstPoz.setTekst(pozDokStruct.getFieldStringValue("Barcode"));
          
          tekstPoz.store(false, resource, false);
          
        }
        
        // FIFO settlement runs only when requested, the item is not already settled by lot
        // (IsLotClear), the quantity to settle is non-zero, and the type is one of the six listed.
        // Cancelled receipts (59) and packaging intake (77) are never settled here. A positive
        // quantity is settled FIFO; a negative one withdraws settlement of its absolute value.
        boolean IloscZew = pozDokStruct.getFieldBooleanValue("IsLotClear");
        if (rozliczFifo &&
              !IloscZew &&
                 !iloscPo.isZero() &&
                   (  docType == 21 ||
                      docType == 5 ||     
                      docType == 28 ||
                      docType == 10 ||
                      docType == 75 ||
                      docType == 55 )) {
              
              if (iloscPo.isPositive()) {
                Pcm72RozPrtMag.rozliczPozycjeRozchoduWgFIFO(resource, pozycjaParagonu.getTowId(), magId, dokId, pozycjaParagonu.getKolejnosc(), iloscPo, false);
              } else {
                Pcm72RozPrtMag.wycofajRozliczenie(resource, pozycjaParagonu.getTowId(), magId, dokId, pozycjaParagonu.getKolejnosc(), iloscPo.negate(), false);
              }
          }
        
        // The caller receives, per position, its Kolejnosc as ExtId paired with the POS
        // ReceiptItemId.
        TBasicUdrStruct fields = new TBasicUdrStruct();
        
        fields.addStringValue("ExtId", Integer.toString(pozycjaParagonu.getKolejnosc()));
        fields.addIntegerValue("ReceiptItemId", pozDokStruct.getFieldIntegerValue("ReceiptItemId"));
        
        tabPozDok.addElement(fields);
      }
      
      dokStruct.addTableValue("PozDokTab", tabPozDok);
      
      // pozycje, które zostały w mapaPoz, nie występują już w dokumencie
      Iterator<String> iterator = mapaPoz.keySet().iterator();
      
      // usuwam je wraz z ich rozliczeniami
      while (iterator.hasNext()) {
        
        // Positions left in mapaPoz were not sent again, so their settlements are removed before
        // the position itself.
        Pcm72PozDok poz = mapaPoz.get(iterator.next());
        
        Pcm72RozPrtMag.usunWszystkieRozliczeniaDlaPozDok(resource, poz.getDokId(), poz.getKolejnosc(), false);
        
        Pcm72PozDok.usun(resource, poz.getDokId(), poz.getKolejnosc(), false);
             
      }
      
      // Batch rows get dokid only now, after the header exists.
      for(int index=0;index<partiaList.size();index++) {
        
        TBasicUdrStruct partiaStruct = (TBasicUdrStruct)partiaList.get(index);
        
        partiaStruct.addIntegerValue("dokid", dokId);
        
        TPcmPartia.zapiszPartia(partiaStruct, resource, false);
      }
            
      // Defaults to true. Only a Boolean value in the input can turn it off; a null or any other
      // type keeps the default.
      boolean isIncludeReturnProductVatInVatRateInfo = true;

      if (receiptStruct.hasField("isIncludeReturnProductVatInVatRateInfo")) {
              
        Object obj = receiptStruct.getFieldObjectValue("isIncludeReturnProductVatInVatRateInfo");
        
        if (obj != null && obj instanceof Boolean) {
          isIncludeReturnProductVatInVatRateInfo = ((Boolean)obj).booleanValue();
        }
        
      }
      
      // The VAT breakdown has three sources. RW uses warehouse-price totals per rate, recomputed
      // from istwMap. Otherwise VatRateInfo is copied as sent, or reduced per rate by the return
      // values that packageReturnVatInfo gathers from the items when returned-product VAT is
      // excluded.
      if (docType == 10) {
          
        TBaseUdrTable rozbicieDokList = wyliczRozbicieDokWCenachMag(itemTable, parameters, istwMap, false, parameters.getLogger());
        // For RW the recomputed breakdown fills the warehouse columns, while VatRateInfo supplies
        // the retail ones.
        writeToRozbicieDok(dokId.intValue(), rozbicieDokList, receiptStruct.getFieldTableValue("VatRateInfo"), resource, parameters);

      } else        
      if (isIncludeReturnProductVatInVatRateInfo)  
        writeToRozbicieDok(dokId.intValue(), receiptStruct.getFieldTableValue("VatRateInfo"), resource, parameters);
      else {
      
        // packageReturnVatInfo builds per-rate return values from the items, with kwota1 (deposits
        // sold) passed in as well.
        HashMap<Integer, INumber[]> returnTable =
          TPcmDbApi.packageReturnVatInfo(itemTable, kwota1);
        writeToRozbicieDokWithReturn(dokId, receiptStruct.getFieldTableValue("VatRateInfo"), returnTable, resource, parameters);
      }
      
      // Pozycje usunięte (storno)
      {
        // Storno totals default to zero so the returned struct carries them, even for edits or
        // receipts without deleted items.
        dokStruct.addBigDecimalValue("StornoBrutto", new BigDecimal(0));
        dokStruct.addIntegerValue("StornoCount", 0);
        
        TBasicUdrStruct stornoPozDokStruct = new TBasicUdrStruct();
        
        // Deleted (storno) items are saved only for new receipts, as a separate document of type
        // 60; on edit they are ignored entirely.
        if (deletedItemTable.getCount() > 0 && isNewDok) {
          
          int stornoCount = 0;
          
          // Stock is not changed for deleted items (flag false); updateIstw only supplies their
          // stock prices.
          HashMap<Integer, INumber> istwRefundMap = 
              updateIstw(deletedItemTable, magId, false, parameters, resource);
          
          ArrayList<TBasicUdrStruct> pozDokRefundList =
              fillPozDok(deletedItemTable, 
                  parameters, 
                  resource, 
                  null, 
                  0, 
                  istwRefundMap, Pcm72PozDokMetoda.metJakParagon, docType);
          
          BigDecimal sumaStornoBrutto = BigDecimal.ZERO;
          BigDecimal sumaStornoNetto = BigDecimal.ZERO;
          
          for(int index=0;index<deletedItemTable.getCount();index++) {
            UdrStruct itemStruct = (UdrStruct)deletedItemTable.getValue(index);
            
            sumaStornoBrutto = sumaStornoBrutto.add(itemStruct.getFieldBigDecimalValue("TotalBrutto"));
            sumaStornoNetto = sumaStornoNetto.add(itemStruct.getFieldBigDecimalValue("TotalNetto"));
            
            stornoCount++;
          }
                    
          // Deleted items are valued like sold ones: warehouse totals at stock prices skipping
          // returns, retail totals from BasePrice including returns.
          UdrStruct magRefundStruct = fillMag(deletedItemTable, parameters, istwRefundMap, true);
          UdrStruct detRefundStruct = fillDet(deletedItemTable, true, parameters.getLogger());
          
          stornoPozDokStruct.addIntegerValue("Magid", magId);
          stornoPozDokStruct.addIntegerValue("Uzid", parameters.getKeyMapping().getPcmUzId(receiptStruct.getFieldStringValue("OperatorExtId")));
          // The storno document always draws a generated sequence-in-day value, regardless of
          // isGenerateNextInDay.
          stornoPozDokStruct.addIntegerValue("kolejnywdniu", getNextInDay(date, resource, true));
          stornoPozDokStruct.addIntegerValue("Param3", param36);
          stornoPozDokStruct.addIntegerValue("Param6", param36.intValue());
          stornoPozDokStruct.addDateValue("Data", new Timestamp(date.getTime().getTime()));
          stornoPozDokStruct.addDateValue("Datadod", new Timestamp(date.getTime().getTime()));
          stornoPozDokStruct.addDateValue("Datapom", new Timestamp(date.getTime().getTime()));
          stornoPozDokStruct.addIntegerValue("TypDok", 60);
         
          // Storno tax is the gross minus net of the deleted items, e.g. 24.60 gross and 20.00 net
          // give 4.60.
          BigDecimal podatek = sumaStornoBrutto.subtract(sumaStornoNetto);

          stornoPozDokStruct.addBigDecimalValue("netto", sumaStornoNetto);
          stornoPozDokStruct.addBigDecimalValue("podatek", podatek);
          stornoPozDokStruct.addBigDecimalValue("nettomag", magRefundStruct.getFieldBigDecimalValue("nettomag"));
          stornoPozDokStruct.addBigDecimalValue("podatekmag", magRefundStruct.getFieldBigDecimalValue("podatekmag"));
          stornoPozDokStruct.addBigDecimalValue("nettodet", detRefundStruct.getFieldBigDecimalValue("nettodet"));
          stornoPozDokStruct.addBigDecimalValue("podatekdet", detRefundStruct.getFieldBigDecimalValue("podatekdet"));
          stornoPozDokStruct.addBigDecimalValue("Razem", sumaStornoBrutto);
          
          dokStruct.addBigDecimalValue("StornoBrutto", sumaStornoBrutto);
          
          // The storno header is written with an empty number, so no counter is read for it.
          int dokStornoId = TPcmDok.writeDok(stornoPozDokStruct, "", resource, parameters.getLastAddedIdSql(), false, parameters.getLogger());
      
          for (int index = 0; index < pozDokRefundList.size() ; index ++) {
          
            TBasicUdrStruct pozycjaRefundStruct = (TBasicUdrStruct)pozDokRefundList.get(index);
          
            pozycjaRefundStruct.addIntegerValue("dokid", dokStornoId);
            
            // Storno positions reference the storno document, not the receipt.
            TPcmPozDok.writePozDok(pozycjaRefundStruct, resource, "", false, parameters.getLogger());
          
          }
          
          // The storno VAT breakdown comes from DeletedVatRateInfo, with the same
          // include-or-subtract choice as the receipt.
          if (isIncludeReturnProductVatInVatRateInfo)
            writeToRozbicieDok(dokStornoId, receiptStruct.getFieldTableValue("DeletedVatRateInfo"), resource, parameters);
          else {
            writeToRozbicieDokWithReturn(dokStornoId, receiptStruct.getFieldTableValue("DeletedVatRateInfo"), 
              TPcmDbApi.packageReturnVatInfo(deletedItemTable, TNumbersFactory.ZERO), resource, parameters);
          }
          
          // ilość pozycji usuniętych
          dokStruct.addIntegerValue("StornoCount", stornoCount);
        }
      }

      // Bill payments are saved only for receipts, after dokStruct holds the final DokId they
      // depend on; an edited receipt reuses its existing bill payment documents.
      if (docType == 21)
        zapiszPlatnosciZaRachunki(dokStruct, receiptStruct.getFieldTableValue("BillInfo"), dateTime1, kasaNumer, resource,
            parameters, !isNewDok);

      // Commit happens only after every dependent write succeeded. locCommitTransaction prints and
      // swallows its own errors, so a failed commit does not reach the caller.
      if (parameters.isOpenTransaction()) {
        locCommitTransaction(resource);
      }
      return dokStruct;
      
    } catch(UdrException e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw e;
    } catch (Exception e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw new ESqlDbException(e.getMessage(), e);
    }
  }
  
  /**
   * Decides whether saving the receipt changes stock. It is false for edits and for cancelled
   * receipts, and also false when the input sets NotChangeStockOnPcmSynchronization.
   */
  private static boolean zmienStanMagazynuPrzyZapisieParagonu(
      boolean isNowyDokument, int docType, UdrStruct receiptStruct) {
    
    // stan magazynu zmieniają tylko nowe dokumenty, poza paragonem anulowanym
    boolean zmienStanMagazynu = isNowyDokument &&
      (docType != 59);
    
    if (zmienStanMagazynu) {
      
      if (sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(receiptStruct)) {
        
        zmienStanMagazynu = false;
        
      }
    }
    return zmienStanMagazynu;
  }
  
  /**
   * Reads the flag that suppresses stock changes; both the receipt and the refund paths check it.
   */
  public static boolean sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(UdrStruct struct) {
    return UdrGetter.getFieldAsBoolean(struct,  "NotChangeStockOnPcmSynchronization");
  }

  /**
   * Zapisz zwrot do paragonu.
   * 
   * @param resource
   * @param receiptRefundStruct
   * @param receiptId - identyfikatory paragonów, do których jest zwrot
   * @param parameters
   * @param changeQuantity - czy zmieniać stan magazynu
   * @param podzialo1 - ustawia typ pozycji 0 i Opcja1 dokumentu
   * @param rozliczenie - rozliczenie pozycji zwrotu z pozycjami paragonów
   * @return struktura zapisanego dokumentu
   * @throws Exception
   */
  public static UdrStruct zapiszZwrotDoParagonu(
      ISqlDbResource resource, 
      UdrStruct receiptRefundStruct, 
      List<Integer> receiptId, 
      PcmRetailDocAspects parameters, 
      boolean changeQuantity,
      boolean podzialo1, 
      boolean rozliczenie) throws Exception {

    // Same transaction ownership as zapiszParagon: started here, committed before return, rolled
    // back in the single catch.
    if (parameters.isOpenTransaction()) {
      
      try {
        locStartTransaction(resource);
      } catch (EDbNoneTransactionException e) {
        throw new ESqlDbException("Nie mozna otworzyć wymaganej transakcji", e);
      }
    }

    try {
      boolean isNowyDok = true;
      Integer dokId = null;

      // An existing DokId means edit. Dependent rows are deleted but positions stay, stock is not
      // changed and no positions are rewritten below.
      if (receiptRefundStruct.hasField("DokId")) {
   
        dokId = receiptRefundStruct.getFieldIntegerValue("DokId");

        clearAroundDokTable(
            dokId, resource, 
                false, 
                false, 
                false);
        
        changeQuantity = false;
        isNowyDok   = false;
      }

      // Even a new refund skips stock changes when the input flag asks for it.
      if (changeQuantity)
        changeQuantity = !sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(receiptRefundStruct);    

      TBasicUdrStruct dokStruct = new TBasicUdrStruct();

      // The register supplies the warehouse for stock prices and positions and the register number
      // for the document number.
      UdrStruct kasaInfoStruct = getKasaInfo(parameters, resource);
      
      int magId = kasaInfoStruct.getFieldIntegerValue("MagId"); 
      int kasaNumer = kasaInfoStruct.getFieldIntegerValue("Numer");
      
      int uzid = parameters.getKeyMapping().getPcmUzId(
          receiptRefundStruct.getFieldStringValue("OperatorExtId"));
      
      Integer kontrId = null;
      
      // This path reads the lower-case datetime field; the document number below is formatted with
      // the date-only value.
      IDateTime dateTime = 
        TDateTimeFactory.createDateTime(receiptRefundStruct.getFieldDateValue("datetime"));      

      IDateTime date = null;
      try {
        date = TDateTimeFactory.
          createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
      } catch (EInvalidDateTimeException e) {
        throw new UdrException(e.getMessage(), e);
      }
      
      Integer param3 =  createParam3(dateTime);
      
      UdrTable currencyInfoTable = receiptRefundStruct.getFieldTableValue("CurrencyInfo");
      
      BigDecimal podatek = receiptRefundStruct.getFieldBigDecimalValue("TotalVat");
      BigDecimal netto = receiptRefundStruct.getFieldBigDecimalValue("TotalNetto");
      
      // Refund header net and tax are stored negative, e.g. TotalNetto 40 becomes -40.
      podatek = podatek.negate();
      netto = netto.negate();
      
      // Rabat kwotowy (wartościowy) jeśli występuje
      HashMap<Integer, INumber> rabatKwotowy = 
          TPcmRabatKwotowy.obliczRabatKwotowy(receiptRefundStruct, TPcmRabatKwotowy.SourceType.DataExchange_Refund);
      
      UdrTable itemTable         = receiptRefundStruct.getFieldTableValue("DocItems");      
        
      {
        // updateIstw receives each item's quantity with its negated isReturn flag; with
        // changeQuantity false it only reads stock prices.
        HashMap<Integer, INumber> istwRechargeMap =
            updateIstw(itemTable, magId, changeQuantity, parameters, resource);
          
        // Position type is 1, or 0 when podzialo1 is set; the same flag also sets Opcja1 = 1 in
        // the header.
        int rodzPoz = 1;
        if (podzialo1)
          rodzPoz = 0;
        
        ArrayList<TBasicUdrStruct> pozDokList = 
          fillPozDokRefund(itemTable, 
            parameters, 
            resource, 
            rabatKwotowy,
            istwRechargeMap,
            rodzPoz);
        
        // Returns are not skipped here; the warehouse and retail totals are negated in the header,
        // like net and tax.
        UdrStruct magStruct = fillMag(itemTable, parameters, istwRechargeMap, false);
        
        // Stawki VAT
        UdrStruct detStruct = fillDet(itemTable, false, parameters.getLogger());
        
        // Nagłówek

        if (dokId == null)
          dokStruct.addIntegerValue("kolejnywdniu", getNextInDay(date, resource, parameters.isGenerateNextInDay()));
        else
          dokStruct.addIntegerValue("DokId", dokId);
        dokStruct.addIntegerValue("Uzid", uzid);
        
        dokStruct.addBigDecimalValue("nettomag", magStruct.getFieldBigDecimalValue("nettomag").negate());
        dokStruct.addBigDecimalValue("podatekmag", magStruct.getFieldBigDecimalValue("podatekmag").negate());
        dokStruct.addBigDecimalValue("nettodet", detStruct.getFieldBigDecimalValue("nettodet").negate());
        dokStruct.addBigDecimalValue("podatekdet", detStruct.getFieldBigDecimalValue("podatekdet").negate());
        
        dokStruct.addIntegerValue("Magid", magId);
        dokStruct.addDateValue("data", new Timestamp(date.getTime().getTime()));
        dokStruct.addDateValue("datadod", new Timestamp(date.getTime().getTime()));
        dokStruct.addDateValue("datapom", new Timestamp(date.getTime().getTime()));
        dokStruct.addIntegerValue("Param3", param3);
        dokStruct.addIntegerValue("Param6", param3.intValue());
        dokStruct.addIntegerValue("typDok", 8);
        dokStruct.addIntegerValue("TerminPlat", 1);        

        // FormaPlat is the main payment form that PcmKodujPlatnoscZPos derives from the currency
        // table.
        dokStruct.addIntegerValue("FormaPlat", PcmKodujPlatnoscZPos.glownaFormaPlatnosciPos(currencyInfoTable));
        
        if (podzialo1)
          dokStruct.addIntegerValue("Opcja1", 1);
        dokStruct.addIntegerValue("Opcja3", 1);
        dokStruct.addBigDecimalValue("netto", netto);
        dokStruct.addBigDecimalValue("podatek", podatek);
        // Razem is stored negative, while DoZaplaty and Zaplacono keep the positive TotalToPay.
        dokStruct.addBigDecimalValue("Razem", receiptRefundStruct.getFieldBigDecimalValue("TotalToPay").negate());
        dokStruct.addBigDecimalValue("DoZaplaty", receiptRefundStruct.getFieldBigDecimalValue("TotalToPay"));
        dokStruct.addBigDecimalValue("Zaplacono", receiptRefundStruct.getFieldBigDecimalValue("TotalToPay"));
        
        TBasicUdrStruct kontrExtraString = null;
     
        String customerExtId = receiptRefundStruct.getFieldStringValue("CustomerExtId");
        String customercardcode   = receiptRefundStruct.getFieldStringValue("customercardcode");
        String cccustomernumber   = stringOrNull(receiptRefundStruct.getFieldStringValue("cccustomernumber"));
        
        // A customer id equal to the central card number stores 'code;code;' under meaning 33. It
        // links the customer only when the id parses to a positive integer, e.g. '17' links but
        // '0' or 'abc' do not. Otherwise any non-empty card code stores 'code;number;' without a
        // link.
        if (customerExtId != null && customerExtId.equals(cccustomernumber)) {

          kontrExtraString = new TBasicUdrStruct();
          String cccn = stringOrNull(customercardcode);
          kontrExtraString.addIntegerValue("Znaczenie", 33);
          kontrExtraString.addStringValue("tekst", cccn+";"+cccn+";");
          
          kontrId = 
            (TTools.parseInt(
              customerExtId, 
              -1) > 0 ? Integer.valueOf(parameters.getKeyMapping().
                getPcmKontrId(customerExtId)) : null);

        } else
          if (customercardcode != null && customercardcode.length() > 0) {
            kontrExtraString = new TBasicUdrStruct();
            kontrExtraString.addIntegerValue("Znaczenie", 33);
            kontrExtraString.addStringValue("tekst", stringOrNull(customercardcode)+";"+stringOrNull(cccustomernumber)+";");
          }
        
        // Numbered as type 8 in the register's warehouse; an edited refund reuses its stored
        // NrDok.
        String nrDok = getNrDokUpdateCounter(receiptRefundStruct, resource, 8, magId, date, kasaNumer, dokId);
        
        if (dokId == null) {
                
          dokId = TPcmDok.writeDok(dokStruct, nrDok, resource, parameters.getLastAddedIdSql(), false, parameters.getLogger());
          dokStruct.addIntegerValue("Dokid", dokId);
        } else {
          
          TPcmDok.writeDok(dokStruct, nrDok, resource, "", false, parameters.getLogger());
          
        }
        
        // Unlike on receipts, the stock log marker is written even when stock was not changed.
        printDokidInStockQuantity(dokId, parameters);
        printDocumentNotChangeStock(dokId, magId, nrDok, isNowyDok, changeQuantity, parameters.getLogger());
      
        // 1 - pozycje
        TBaseUdrTable tabPozDok = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        
        // Positions are written only for new refunds; an edited refund keeps its stored positions
        // and returns an empty PozDokTab.
        if (isNowyDok) {
          
          for (int i = 0; i < pozDokList.size(); i++) {
            
            TBasicUdrStruct pozDokStruct = (TBasicUdrStruct)pozDokList.get(i);
            
            Pcm72PozDok pozycjaParagonu = new Pcm72PozDok(pozDokStruct);
            pozycjaParagonu.setDokId(dokId);
                        
            pozycjaParagonu.storeStd(!isNowyDok, resource, false);
            
            // With rozliczenie each position is settled against every listed receipt in list
            // order, at its after-discount price rounded to 4 places and its full IloscPlus.
            if (rozliczenie) {
              
              int kolejnosc = pozycjaParagonu.getKolejnosc();
              int towId = pozycjaParagonu.getTowId();
              INumber cena = pozycjaParagonu.getCenaPoRab().round(4);
              INumber ilosc = pozycjaParagonu.getIloscPlus();
              
              for (int j = 0; j < receiptId.size(); j++) {
                
                int dokIdZwrot = receiptId.get(j).intValue();
                                
                Pcm72RozPrtMag.rozliczPozycjeZwrotu(
                  resource, 
                  towId, 
                  magId, 
                  dokId, 
                  kolejnosc, 
                  cena, 
                  dokIdZwrot, 
                  ilosc,
                  false);
              }
            }
            
            TBasicUdrStruct fields = new TBasicUdrStruct();
            
            // ExtId is the Kolejnosc from the position struct, that is the parsed ExternalId or
            // index + 1.
            fields.addStringValue("ExtId", pozDokStruct.getFieldIntegerValue("Kolejnosc").toString());
            fields.addIntegerValue("ReceiptItemId", pozDokStruct.getFieldIntegerValue("ReceiptItemId"));
            
            tabPozDok.addElement(fields);
            
          }
        }
        
        dokStruct.addTableValue("PozDokTab", tabPozDok);
        
        // 2 - Kasa
        writeToDokKasa(dokId, parameters.getKasaId(), resource, false);
        
        // 3 - tekst zwrot
        {
          String dokRef = "";
          
          boolean byloZaleznosc = false;
          
          // Each related receipt deletes and rewrites meanings 28 and 29, so with several entries
          // only the last number remains.
          if (receiptRefundStruct.hasField("RelatedReceipts")) {
            
            UdrTable receiptsSet = receiptRefundStruct.getFieldTableValue("RelatedReceipts");
            
            for(int i=0; i<receiptsSet.getCount(); i++) {
              
              TPcmTekstDok.deleteTekstDok(resource, dokId, 28, false);
              TPcmTekstDok.writeTekstDok(dokId.intValue(), 28, 
                  ((UdrStruct)receiptsSet.getValue(i)).getFieldStringValue("ReleatedDocNumber"), resource, false);

              TPcmTekstDok.deleteTekstDok(resource, dokId, 29, false);
              TPcmTekstDok.writeTekstDok(dokId.intValue(), 29, 
                  ((UdrStruct)receiptsSet.getValue(i)).getFieldStringValue("ReleatedDocNumber"), resource, false);
            }
          }

          // Each source receipt gets a back reference under meaning 23, replacing any earlier one.
          // It holds the refund dokid, the date as year plus two-digit month and day, and the
          // refund number, e.g. 512;YYYYMMDD;number with month 3 written as 03.
          for(int index=0;index < receiptId.size() ;index++) {

            Integer nrDokZwrotnegoParagonu = receiptId.get(index); 
            
            dokRef = dokRef + (dokRef.length() > 0 ? ", " : "") + String.valueOf(nrDokZwrotnegoParagonu);
            
            TPcmTekstDok.deleteTekstDok(resource, nrDokZwrotnegoParagonu, 
                23, false);

            // tekst: dokid zwrotu;data RRRRMMDD;numer zwrotu
            writeTekstDok(
              resource, 
              nrDokZwrotnegoParagonu.intValue(), 
              23,
              ""+ dokId +";" + date.getYear() + 
              ""+TNumbersFactory.createNumber(
                date.getMonth()).toStringFormatted("00") + "" + 
              TNumbersFactory.createNumber(date.getDay()).toStringFormatted("00")+";" + 
              nrDok);

            // Only the first receipt in receiptId gets a Zaleznosc row from the refund; the others
            // are referenced by the meaning 23 text only.
            if (!byloZaleznosc) {
              
              byloZaleznosc = true;
              
              // zależność tylko z pierwszym paragonem
              TPcmZaleznosc.writeZaleznosc(dokId, nrDokZwrotnegoParagonu, resource, false);
            }
          }
        }

        if (kontrExtraString != null) {
          kontrExtraString.addIntegerValue("dokid", dokId);
          
          // The card text struct gets dokid only now and is written with its meaning 33.
          TPcmTekstDok.writeTekstDok(kontrExtraString, resource, "", false);
        }
        
        if (kontrId != null)
          TPcmDokKontr.writeDokKontr(dokId.intValue(), kontrId.intValue(), resource, false);
         
        // A non-null Description is stored under meaning 17, trimmed and limited to 255 characters
        // by writeTekstDok.
        if (receiptRefundStruct.hasField("Description") &&
            receiptRefundStruct.getFieldStringValue("Description") != null) {
          
          writeTekstDok(resource, dokId, 17,
            receiptRefundStruct.getFieldStringValue("Description"));
        }

        // The refund's VAT breakdown is copied from VatRateInfo as sent, without the negation
        // applied to the header totals.
        writeToRozbicieDok(
            dokId.intValue(), 
            receiptRefundStruct.getFieldTableValue("VatRateInfo"), 
            resource, 
            parameters);
        
        // Non-default currencies are written to DokWaluta with amounts net of change, as in
        // zapiszParagon.
        for(int ji=0;ji<currencyInfoTable.getCount();ji++) {
          
          UdrStruct currencyFormStruct = (UdrStruct)currencyInfoTable.getValue(ji);        

          int walId = 
              parameters.getKeyMapping().getPcmWalId(currencyFormStruct.getFieldStringValue("CurrencyExtId"));          
                
          // Waluty inne niż domyślna
          if (!currencyFormStruct.getFieldBooleanValue("IsDefault")) {

            TBasicUdrStruct dokKursStruct = new TBasicUdrStruct();
            
            dokKursStruct.addIntegerValue("walid",
              walId);
            
            dokKursStruct.addBigDecimalValue("walkwota", 
              TNumbersFactory.createNumber(currencyFormStruct.getFieldBigDecimalValue("TotalInCurrency")).
                subtract(TNumbersFactory.createNumber(currencyFormStruct.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal());
            
            dokKursStruct.addBigDecimalValue("kurs", currencyFormStruct.getFieldBigDecimalValue("CurrencyRate"));
                                    
            dokKursStruct.addBigDecimalValue("dokkwota", 
              TNumbersFactory.createNumber(currencyFormStruct.getFieldBigDecimalValue("Total")).
                subtract(TNumbersFactory.createNumber(currencyFormStruct.getFieldBigDecimalValue("Change"))).asBigDecimal());

            dokKursStruct.addIntegerValue("dokid", dokId);            
            
            TPcmDokWaluta.writeDokWaluta(dokKursStruct, resource, false, parameters.getLogger());
            
          }
        }
        
        // Płatności
        {

         // The encoded payment summary uses the stored euro id (-1 when unparsable) and euro rate
         // and goes under meaning 27; the per-form texts follow from meaning 1000 upward.
         String platnosci = 
           PcmKodujPlatnoscZPos.platnoscPos(
             currencyInfoTable,
             TTools.parseInt(
               TPcmWaluta.readEUROid(resource,false), 
               -1), 
               TPcmWaluta.kursEuro(resource, false), 
               true,
               parameters);
             
         writeTekstDok(resource, dokId, 27, platnosci);

         // Formy płatności zapamiętywane w tekstach dokumentu
         List<Pcm72TekstDok> table = saveTekstDokFormyPlatnosciLista (
             currencyInfoTable,
             parameters);          
            
         for (Pcm72TekstDok tekstDok : table) {
            
            tekstDok.insert(dokId.intValue(), resource, false);
         }
        }
      }      
    
      if (parameters.isOpenTransaction()) {
        locCommitTransaction(resource);
      }
      
      return dokStruct;
      
    } catch(Throwable e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw new Exception(e.getMessage(), e);
    }
  }

  /**
   * Zapisuje fakturę do paragonu (lub fakturę korygującą, gdy <code>changeQuantity</code>).
   * 
   * @param resource
   * @param invoiceStruct
   * @param changeQuantity
   * @param receiptId - identyfikatory paragonów powiązanych z fakturą
   * @param parameters
   * @return struktura zapisanego dokumentu
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static UdrStruct zapiszFakture(
      ISqlDbResource resource, 
      UdrStruct invoiceStruct, 
      boolean changeQuantity, 
      List<Integer> receiptId,
      PcmRetailDocAspects parameters) throws UdrException, ESqlDbException {
    
    // Same transaction ownership as the other save methods.
    if (parameters.isOpenTransaction()) {
      
      try {
        locStartTransaction(resource);
      } catch (EDbNoneTransactionException e) {
        throw new ESqlDbException("Nie mozna otworzyć wymaganej transakcji", e);
      }
    }

    try {
      
      Integer dokId = null;
      
      // Editing an invoice deletes its positions too, and TekstPoz when that table exists, because
      // every position is written again below.
      if (invoiceStruct.hasField("DokId")) {
      
        dokId = 
            invoiceStruct.getFieldIntegerValue("DokId");

        clearAroundDokTable(
          dokId, resource, 
          true,
          Pcm72TekstPoz.isExistsTable(), 
          false);
      }
      
      TBasicUdrStruct dokStruct = new TBasicUdrStruct();
      
      UdrStruct kasaInfoStruct = getKasaInfo(parameters, resource);

      int magId = kasaInfoStruct.getFieldIntegerValue("MagId"); 
      int kasaNumer = kasaInfoStruct.getFieldIntegerValue("Numer");      
      
      int uzid = parameters.getKeyMapping().getPcmUzId(
        invoiceStruct.getFieldStringValue("OperatorExtId"));

      IDateTime dateTime = 
        TDateTimeFactory.createDateTime(
          invoiceStruct.getFieldDateValue("dateTime"));

      // Two dates are used: date is the sale day, dateTo the issue day. The header's data and
      // datapom and the sequence-in-day take the issue day; datadod, Param3 and the number use the
      // sale date.
      IDateTime sellDate = 
        TDateTimeFactory.createDateTime(
          invoiceStruct.getFieldDateValue("sellTime"));

      IDateTime date = null;
      IDateTime dateTo = null;
      try {
        date = TDateTimeFactory.
          createDateTime(sellDate.getYear(), sellDate.getMonth(), sellDate.getDay());
        dateTo = TDateTimeFactory.
          createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
      } catch (EInvalidDateTimeException e) {
        throw new UdrException(e.getMessage(), e);
      }
      Integer param36 =  createParam3(sellDate);
      
      // Type 36 when changeQuantity is set, else 33; the same choice selects the counter for the
      // number.
      int dok_typDok = changeQuantity ? 36 : 33;
      
      // The POS form type is mapped by typePaymentFormPosToMarket, e.g. 3 becomes 2 and 0 stays 0.
      int typ = invoiceStruct.getFieldIntegerValue("PaymentFormType");
      Integer formaPlatId = 
        new Integer(typePaymentFormPosToMarket(
          invoiceStruct.getFieldIntegerValue("PaymentFormType")));
            
      // Payment term in days between PaymentToDate and the sale date, as computed by diffInDays; 0
      // when no due date is sent.
      Integer terminPlat = new Integer(0);
      if (invoiceStruct.getFieldDateValue("PaymentToDate")!= null) {
        IDateTime invoiceStructDate = TDateTimeFactory.createDateTime(
          invoiceStruct.getFieldDateValue("PaymentToDate"));
        terminPlat = new Integer(invoiceStructDate.
          diffInDays(sellDate));
      }

      BigDecimal rabat = new BigDecimal("0");

      // Same rule as on receipts: the share is computed only when valueDiscount is exactly zero,
      // e.g. TotalBrutto 180 and TotalDiscount 20 give 0.1000. Otherwise, or with a zero
      // denominator, rabat stays 0.
      if (isZeroValue(invoiceStruct.getFieldBigDecimalValue("valueDiscount"))) {
        
        if (invoiceStruct.getFieldBigDecimalValue("TotalDiscount") != BigDecimal.ZERO) {
          
          INumber totalBrutto  = TNumbersFactory.createNumber(invoiceStruct.getFieldBigDecimalValue("TotalBrutto"));
          INumber totalDiscount = TNumbersFactory.createNumber(invoiceStruct.getFieldBigDecimalValue("TotalDiscount"));
        
          INumber mianownikRabatu = totalBrutto.add(totalDiscount);
          
          if (mianownikRabatu.compareTo(TNumbersFactory.ZERO) != 0) {
          
            INumber rabat1  = totalDiscount.divideStd(mianownikRabatu, 4);
            
            rabat = rabat1.asBigDecimal();  
          }
        }
      }
                  
      // The same per-index discounted-price map is passed to fillNettoAndPodatekForInvoice and to
      // fillPozDok.
      HashMap<Integer, INumber> discountedPrices = getPriceValueDiscountForInvoice(invoiceStruct);
      
      INumber[] fillNettoPodatek =
        fillNettoAndPodatekForInvoice(invoiceStruct.getFieldTableValue("DocItems"), discountedPrices);
      
      BigDecimal podatek = fillNettoPodatek[1].asBigDecimal();
      // Net is reduced by returned deposits, e.g. items net 200 and DepositReturned 10 give 190.
      BigDecimal netto = fillNettoPodatek[0].
        subtract(toINumber(invoiceStruct.getFieldBigDecimalValue("DepositReturned"))).asBigDecimal();
      
      INumber kwota4 = TNumbersFactory.ZERO;
      INumber kwota5 = TNumbersFactory.ZERO;
      INumber kwota6 = TNumbersFactory.ZERO;
      INumber kwota7 = TNumbersFactory.ZERO;
      INumber kwota10 = TNumbersFactory.ZERO;
      INumber kwota11 = TNumbersFactory.ZERO;
      
      INumber totalToPay = 
        TNumbersFactory.createNumber(
          invoiceStruct.getFieldBigDecimalValue("TotalToPay"));
      
      // The whole TotalToPay goes to one amount by form type: 0 to kwota4, 1 and 2 to kwota5, 3 to
      // kwota6, 4 to kwota7, 5 to kwota11 and 6 to kwota10; other types add nothing. These amounts
      // feed only the encoded payment text, not the header.
      if (typ == 0) {
        kwota4 = 
          kwota4.add(totalToPay);
      }
      
      if (typ == 1) {
        kwota5 = 
          kwota5.add(totalToPay);
      } else
        if (typ == 2) {
          
          kwota5 = 
            kwota5.add(totalToPay);
          
        } else
          if (typ == 3) {
          
            kwota6 = 
              kwota6.add(totalToPay);
            
        } else
          if (typ == 4) {
            
            kwota7 = 
              kwota7.add(totalToPay);
            
        } else
          if (typ == 5) {
            
            kwota11 = 
              kwota11.add(totalToPay);
            
        } else
          if (typ == 6) {
            
            kwota10 = 
              kwota10.add(totalToPay);
            
        }
            
      // Rekordy
      boolean wykonajRozliczenie = false;
      
      UdrTable itemTable = invoiceStruct.getFieldTableValue("DocItems");
      
      HashMap<Integer, INumber> istwinvoiceMap =
          updateIstw(
              itemTable, 
              magId, 
              wykonajRozliczenie, 
              parameters, 
              resource);
      
      // Position structs are built now but written only after the header; their iterator is
      // consumed once.
      Iterator<TBasicUdrStruct> pozDokList = 
        fillPozDok(itemTable, 
          parameters, 
          resource, 
          discountedPrices,
          0, 
          istwinvoiceMap, 
          Pcm72PozDokMetoda.metJakFaktura, 
          dok_typDok).iterator();
      
      UdrStruct magStruct = 
        fillMag(itemTable, parameters, istwinvoiceMap, true);
      
      // Stawki VAT
      UdrStruct detStruct = fillDet(itemTable, true, null);
      
      // Nagłówek
      BigDecimal  netto_mag = magStruct.getFieldBigDecimalValue("nettomag");
      BigDecimal  podatek_mag = magStruct.getFieldBigDecimalValue("podatekmag");
      
      BigDecimal  netto_det = detStruct.getFieldBigDecimalValue("nettodet");
      BigDecimal  podatek_det = detStruct.getFieldBigDecimalValue("podatekdet");
      
      String nrDok = getNrDokUpdateCounter(
        invoiceStruct, 
        resource, 
        changeQuantity ? 36 : 33, 
        magId, 
        date, 
        kasaNumer, 
        dokId);
      
      if (dokId == null)
        dokStruct.addIntegerValue("kolejnywdniu", getNextInDay(dateTo, resource, parameters.isGenerateNextInDay()));
      else
        dokStruct.addIntegerValue("DokId", dokId);
      dokStruct.addIntegerValue("Magid", magId);
      dokStruct.addIntegerValue("Uzid", uzid);
      // The dates are passed straight from getTime(), not wrapped in a new Timestamp as on the
      // other save paths.
      dokStruct.addDateValue("data", dateTo.getTime());
      dokStruct.addDateValue("datadod", date.getTime());
      dokStruct.addDateValue("datapom", dateTo.getTime());
      dokStruct.addIntegerValue("Param3", param36);
      dokStruct.addIntegerValue("Param6", param36.intValue());
      dokStruct.addIntegerValue("typDok", dok_typDok);
      dokStruct.addIntegerValue("FormaPlat", formaPlatId.intValue());
      dokStruct.addIntegerValue("TerminPlat", terminPlat.intValue());
      dokStruct.addBigDecimalValue("rabatProc", rabat);
      dokStruct.addBigDecimalValue("netto", netto);
      dokStruct.addBigDecimalValue("podatek", podatek);
      dokStruct.addBigDecimalValue("nettodet", netto_det);
      dokStruct.addBigDecimalValue("podatekdet", podatek_det);
      dokStruct.addBigDecimalValue("nettomag", netto_mag);
      dokStruct.addBigDecimalValue("podatekmag", podatek_mag);
      dokStruct.addBigDecimalValue("Razem", invoiceStruct.getFieldBigDecimalValue("TotalToPay"));
      dokStruct.addBigDecimalValue("DoZaplaty", invoiceStruct.getFieldBigDecimalValue("TotalToPay"));
      // The paid amount comes from paidInPos and is also kept in kwota6, while Razem and DoZaplaty
      // both hold TotalToPay.
      dokStruct.addBigDecimalValue("Zaplacono", invoiceStruct.getFieldBigDecimalValue("paidInPos"));
      
      dokStruct.addBigDecimalValue("kwota1", invoiceStruct.getFieldBigDecimalValue("DepositSold"));
      dokStruct.addBigDecimalValue("kwota2", invoiceStruct.getFieldBigDecimalValue("DepositReturned"));
      dokStruct.addBigDecimalValue("kwota3", invoiceStruct.getFieldBigDecimalValue("TotalDiscount"));
      dokStruct.addBigDecimalValue("kwota6", invoiceStruct.getFieldBigDecimalValue("PaidInPos"));
      
      if (dokId == null)
        dokId = TPcmDok.writeDok(dokStruct, nrDok, resource, parameters.getLastAddedIdSql(), false, parameters.getLogger());
      else {
        TPcmDok.writeDok(dokStruct, nrDok, resource, "", false, parameters.getLogger());
      }
      
      // Encoded payment text stored under meaning 27; the leading flag and the two zero amounts
      // are fixed for invoices.
      String platnosci = 
        PcmKodujPlatnoscZPos.kodujPlatnoscPos(
          true, 
          TPcmWaluta.kursEuro(resource, false),
          TNumbersFactory.ZERO,
          kwota4, 
          kwota5, 
          kwota6, 
          kwota7, 
          kwota11, 
          kwota10, 
          TNumbersFactory.ZERO);
      writeTekstDok(resource, dokId, 27, platnosci);
      
      dokStruct.addIntegerValue("dokid", dokId);
      
      // WriteCustomerInfo defaults to null and is filled only when a new customer is created
      // below.
      dokStruct.addStructValue("WriteCustomerInfo", null);
      
      // Each position gets the invoice id and is inserted; an edited invoice had its positions
      // deleted first.
      while(pozDokList.hasNext()) {
        TBasicUdrStruct pozDokStruct = (TBasicUdrStruct)pozDokList.next();
        
        pozDokStruct.addIntegerValue("dokid", dokId);
        TPcmPozDok.writePozDok(pozDokStruct, resource, "", false, parameters.getLogger());
      }

      // kontrid stays 0 when neither a customer id nor CustomerInfo is sent, and a 0 also turns
      // off the contractor updates in addPetrolStationInfo.
      int kontrid = 0;
      // 1 - istniejący kontrahent
      if (invoiceStruct.getFieldStringValue("CustomerExtId") != null &&
          invoiceStruct.getFieldStringValue("CustomerExtId").trim().length() > 0) {
        
        kontrid = 
          parameters.getKeyMapping().getPcmKontrId(
            invoiceStruct.getFieldStringValue("CustomerExtId"));
        
        TPcmDokKontr.writeDokKontr(dokId.intValue(), kontrid, resource, false);
      } else { // 2 - nowy kontrahent
        // Without an external id a new customer is written from CustomerInfo, and the returned
        // WriteCustomerInfo pairs the POS customerid with the new id as a string.
        UdrStruct customerStruct = invoiceStruct.getFieldStructValue("CustomerInfo");
      
        if (customerStruct != null) {
          
          kontrid = 
            TPcmKontrahent.writeKontrahent(customerStruct, resource, parameters.getLastAddedIdSql(), false);
          
          TPcmDokKontr.writeDokKontr(dokId.intValue(), kontrid, resource, false);
        
          TBasicUdrStruct helpStruct = new TBasicUdrStruct();
          
          helpStruct.addIdentifierValue("customerid", customerStruct.getFieldIdentifierValue("customerid"));
          helpStruct.addStringValue("CustomerExtId", ""+kontrid);
          
          dokStruct.addStructValue("WriteCustomerInfo", helpStruct);
          
        }
      }

      writeToDokKasa(dokId, parameters.getKasaId(), resource, false);
      // VatRateInfo is copied as sent into both the warehouse and the retail columns.
      writeToRozbicieDok(dokId.intValue(), invoiceStruct.getFieldTableValue("VatRateInfo"), resource, parameters);
      
      String key = "PetroDescription";
      if (invoiceStruct.hasField(key)) {
        
        Object obj = invoiceStruct.getFieldObjectValue(key);
        if (obj != null)
          if (obj instanceof UdrStruct)
            addPetrolStationInfo(dokId, kontrid, invoiceStruct.getFieldStructValue(key), resource);
      } 
      
      // A String TextComment is stored under meaning 72; other types are ignored.
      String key2 = "TextComment";
      if (invoiceStruct.hasField(key2)) {
        
        Object obj = invoiceStruct.getFieldObjectValue(key2);
        if (obj != null) {
          if (obj instanceof String)
            writeTekstDok(resource, dokId, 72, obj.toString());
        }
      } 
      
      // With changeQuantity the invoice is tied to its receipts. Each listed document of type 21
      // gets the invoice reference under meaning 22, and the invoice collects their numbers
      // (meaning 29) and ids (meaning 81). Ids that are missing or of another type are skipped.
      if (changeQuantity) {
        
        String nr = "";
        String nrArr = "";
        
        Iterator<Integer> iterator = receiptId.iterator();
        
        while (iterator.hasNext()) {
          
          Integer dokIdCara = iterator.next();
          
          // Pobieram dokument paragonu
          UdrStruct dokCaly = TPcmDok.readDokRecordByDokId(dokIdCara, resource, false);
          
          if (dokCaly != null) {
            if (dokCaly.getFieldIntegerValue("TypDok").intValue() == 21) {
              
              nr = nr + (nr.length() > 0 ? ", " : "") + dokCaly.getFieldStringValue("NrDok").trim();
              
              // lista identyfikatorów paragonów ograniczona do 255 znaków
              String nrArrSep = nrArr + (nrArr.length() > 0 && nrArr.length() < 255 ? ";" : "");
              String dokIdStr = String.valueOf(dokIdCara);
              // Trace: with 253 characters collected, the separator makes 254 and a 3-digit id
              // would reach 257, so the id is dropped. The next round adds one more separator to
              // reach 255, after which nothing more is added.
              nrArr = nrArrSep + ((nrArrSep.length() + dokIdStr.length() < 255) ? dokIdStr : "");
              
              // Wpisuje do paragonu numer faktury
              TPcmTekstDok.deleteTekstDok(resource, dokIdCara, 22, false);
              // The reference text holds the invoice dokid, the issue date as year plus two-digit
              // month and day, and the invoice number.
              writeTekstDok(resource, dokIdCara, 22,
                ""+ dokId +";" + dateTo.getYear()+""+
                TNumbersFactory.createNumber(dateTo.getMonth()).toStringFormatted("00")+""+
                TNumbersFactory.createNumber(dateTo.getDay()).toStringFormatted("00")+";" +nrDok);
            }
          }
        }
        
        // Receipt numbers longer than 255 characters are cut to 252 plus '...', exactly 255.
        if (nr.length() > 255)
          nr = nr.substring(0, 255 - 3).concat("...");
        if (nr.length() > 0)
          writeTekstDok(resource, dokId, 29, nr);
        if (nrArr.length() > 0)
          writeTekstDok(resource, dokId, 81, nrArr);
      }
      
      if (parameters.isOpenTransaction()) {
        locCommitTransaction(resource);
      }
      
      return dokStruct;
    } catch(UdrException e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw e;
    } catch(ESqlDbException e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw e;
    } catch(RuntimeException e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw e;
    }
  }
  
  /**
   * Zapisuje fakturę korygującą do faktury odbiorcy na podstawie zwrotu do paragonu
   * oraz kopię korygowanej faktury.
   * 
   * @param invoiceStruct
   * @param retDokid - identyfikator zwrotu do paragonu
   * @param invoiceDokid - identyfikator faktury odbiorcy
   * @param parameters
   * @param resource
   * @return identyfikator faktury korygującej
   * @throws ESqlDbException
   * @throws UdrException
   */
  public static int zapiszFaktureKorygujaca(
      UdrStruct invoiceStruct,
      int retDokid,
      int invoiceDokid,
      PcmRetailDocAspects parameters,
      ISqlDbResource resource) throws ESqlDbException, UdrException {
    
    // Does not open, commit or roll back a transaction whatever isOpenTransaction says; all writes
    // join the caller's transaction.
    try {
      
      // Two documents are produced: the correction (type 37) and a copy of the corrected invoice,
      // which is rewritten as type 38 after the original has been loaded and checked.
      Pcm72Dok   invoiceCorrection = new Pcm72Dok();
      invoiceCorrection.setLastAddedSqlId(parameters.getLastAddedIdSql());
      invoiceCorrection.setTypDok(37);
      
      Pcm72Dok   invoice = new Pcm72Dok();
      invoice.setLastAddedSqlId(parameters.getLastAddedIdSql());
      invoice.fill(invoiceDokid, resource, false);
      
      // Only an invoice of type 36 and a refund of type 8 are accepted; when either check fails
      // nothing has been written yet.
      if (invoice.getTypDok() != 36)
        throw new ESqlDbException("[" + invoiceDokid + "] Dokument do wystawienia " +
          "faktury korygującej nie jest fakturą odbiorcy");  
      
      invoice.setTypDok(38);
      
      Pcm72Dok   ret = new Pcm72Dok();
      ret.setLastAddedSqlId(parameters.getLastAddedIdSql());
      ret.fill(retDokid, resource, false);
      
      if (ret.getTypDok() != 8)
        throw new ESqlDbException("[" + retDokid + "] Dokument do wystawienia " +
          "faktury korygującej nie jest zwrotem do paragonu");        
      
      PozycjeFakturyKorygujacej pozycjeFK = new PozycjeFakturyKorygujacej();
      
      // The copy's positions are the original invoice positions, and the refund positions are what
      // gets subtracted; przeliczPozycje later yields the correction positions.
      pozycjeFK.setKopiaPozycje(Pcm72PozDok.readAllDocumentPositions(invoice.getDokid(), resource, false));
      pozycjeFK.setZwrotPozycje(Pcm72PozDok.readAllDocumentPositions(ret.getDokid(), resource, false));
      
      List<Pcm72RozbicieDok> correctionVatList = new ArrayList<Pcm72RozbicieDok>();
      // Original VAT rows keyed by rate, in rate order; with two rows for one rate the later
      // replaces the earlier. The map serves both the correction arithmetic and the copy's VAT
      // rows.
      Map<Integer, Pcm72RozbicieDok> vatMap = new TreeMap<Integer, Pcm72RozbicieDok>();
      
      for (Pcm72RozbicieDok v : Pcm72RozbicieDok.select(invoice.getDokid(), resource, false))
        vatMap.put(v.getStawka(), v);
      
      // faktura korygująca dokument istniejący
      if (invoiceStruct.hasField("DokId")) {
      
        Integer dokId = 
            invoiceStruct.getFieldIntegerValue("DokId");

        // Clearing an existing correction includes its positions, since they are all written
        // again.
        clearAroundDokTable(
          dokId, resource, 
          true,
          Pcm72TekstPoz.isExistsTable(), 
          false); 
        
        invoiceCorrection.setDokid(dokId);
      }
      
      UdrStruct kasaStruct = getKasaInfo(parameters, resource);
      
      int magId = kasaStruct.getFieldIntegerValue("MagId");
      int kasaNumer = kasaStruct.getFieldIntegerValue("Numer");
      int uzId = 
          parameters.getKeyMapping().getPcmUzId(
              invoiceStruct.getFieldStringValue("OperatorExtId"));
        
      int kontrid = 0;
      if (invoiceStruct.getFieldStringValue("CustomerExtId") != null &&
          invoiceStruct.getFieldStringValue("CustomerExtId").trim().length() > 0)
        kontrid =
            parameters.getKeyMapping().getPcmKontrId(
                invoiceStruct.getFieldStringValue("CustomerExtId"));
      
      // dokDateTime feeds the header dates, Param3 and the payment term; dokDate keeps only the
      // day and is used for the number.
      IDateTime dokDateTime = UdrGetter.getFieldAsDateTime(invoiceStruct, "DateTime");
      IDateTime dokDate = TTools.asDateOnly(dokDateTime);
     
      // PaymentPlan must be present; its form type sets FormaPlat and whether the refund counts as
      // paid.
      UdrStruct paymentStruct = invoiceStruct.getFieldStructValue("PaymentPlan");
      int platnoscTyp = paymentStruct.getFieldIntegerValue("PaymentFormType");
      
      UdrTable docItemsTab = invoiceStruct.getFieldTableValue("DocItems");
      UdrTable rozbicieTab = invoiceStruct.getFieldTableValue("VatRateInfo");        
      
      INumber rabatKwotowy = UdrGetter.getFieldAsNumber(invoiceStruct, "TotalDiscount");
      INumber rabatWartosc = UdrGetter.getFieldAsNumber(invoiceStruct, "ValueDiscount");
      
      // The POS items are loaded with discounted prices chosen by the same rules as for invoices
      // to receipts.
      pozycjeFK.pobierzPozycjePos(docItemsTab, parameters, getPriceValueDiscountForInvoice(invoiceStruct));
      
      if (paymentStruct.getFieldDateValue("PaymentToDate") != null)
        invoiceCorrection.setTerminPlat(
            UdrGetter.getFieldAsDateTime(paymentStruct, "PaymentToDate").diffInDays(dokDateTime));
      
      // rozbicie korekty: wartości faktury pomniejszone o wartości zwrotu
      for (int index=0; index < rozbicieTab.getCount(); index++) {
        
        UdrStruct rozbicieStruct = (UdrStruct)rozbicieTab.getValue(index);
        
        Pcm72RozbicieDok rozbicie = new Pcm72RozbicieDok();
        
        rozbicie.setStawka(parameters.getKeyMapping().getPcmStawka(rozbicieStruct.getFieldStringValue("VatRateExtId")));
        // Each VatRateInfo value is negated and the invoice value at the same rate added back,
        // e.g. invoice net 100 and sent net 30 give 70. A rate present only in the invoice gets no
        // correction row.
        rozbicie.setNetto(UdrGetter.getFieldAsNumber(rozbicieStruct, "netto").negate());
        rozbicie.setPodatek(UdrGetter.getFieldAsNumber(rozbicieStruct, "vat").negate());
        rozbicie.setNettoDet(UdrGetter.getFieldAsNumber(rozbicieStruct, "netto").negate());
        rozbicie.setPodatekDet(UdrGetter.getFieldAsNumber(rozbicieStruct, "vat").negate());         
        
        Pcm72RozbicieDok v = vatMap.get(rozbicie.getStawka());

        if (v != null) {
          
          rozbicie.addNetto(v.getNetto());
          rozbicie.addPodatek(v.getPodatek());
          rozbicie.addNettoDet(v.getNettoDet());
          rozbicie.addPodatekDet(v.getPodatekDet());
        }
        
        correctionVatList.add(rozbicie);
      }
      
      if (!rabatWartosc.isZero() || !rabatKwotowy.isZero()) {}
      
      String nrDok = getNrDokUpdateCounter(invoiceStruct, resource, invoiceCorrection.getTypDok(), magId, dokDate,
          kasaNumer, invoiceCorrection.getDokid());
      
      // Header amounts are invoice minus refund, e.g. invoice Razem 123 and refund Razem 23 give
      // 100. DoZaplaty is the negated refund total, and Zaplacono equals it only for form type 0,
      // otherwise 0.
      INumber razemZwrotu = ret.getRazem();
      
      invoiceCorrection.setAllDate(dokDateTime);
      invoiceCorrection.setParam3(createParam3(dokDateTime));
      invoiceCorrection.setParam6(createParam3(dokDateTime));
      invoiceCorrection.setMagid(magId);
      invoiceCorrection.setUzid(uzId);
      invoiceCorrection.setNrDok(nrDok);
      invoiceCorrection.setFormaPlat(typePaymentFormPosToMarket(platnoscTyp));
      invoiceCorrection.setNetto(invoice.getNetto().subtract(ret.getNetto()));
      invoiceCorrection.setPodatek(invoice.getPodatek().subtract(ret.getPodatek()));
      invoiceCorrection.setNettoDet(invoice.getNettoDet().subtract(ret.getNettoDet()));
      invoiceCorrection.setPodatekDet(invoice.getPodatekDet().subtract(ret.getPodatekDet()));
      invoiceCorrection.setKwota1(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota2(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota3(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota4(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota5(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota6(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota7(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota8(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota9(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota10(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota11(TNumbersFactory.ZERO);
      invoiceCorrection.setKwota12(TNumbersFactory.ZERO);
      invoiceCorrection.setRazem(invoice.getRazem().subtract(razemZwrotu));
      invoiceCorrection.setDoZaplaty(razemZwrotu.negate());
      invoiceCorrection.setZaplacono(platnoscTyp == 0 ? razemZwrotu.negate() : TNumbersFactory.ZERO);
      // After write, getDokid supplies the correction id that every following row uses.
      invoiceCorrection.write(parameters.isGenerateNextInDay(), resource, false, parameters.getLogger());
      
      // Positions produced by przeliczPozycje are stored under the correction id.
      for (Pcm72PozDok pozycja : pozycjeFK.przeliczPozycje()) {
        pozycja.setDokId(invoiceCorrection.getDokid());
        pozycja.store(resource, parameters.getLogger());
      }
      
      if (kontrid > 0) {
        TPcmDokKontr.writeDokKontr(invoiceCorrection.getDokid(), kontrid, resource, false);
      }
      
      writeToDokKasa(invoiceCorrection.getDokid(), parameters.getKasaId(), resource, false);
      // The correction depends on the original invoice and settles the refund through a Rozlicza
      // row.
      TPcmZaleznosc.writeZaleznosc(invoiceCorrection.getDokid(), invoiceDokid, resource, false);
      
      Pcm72Rozlicza rozlicza = new Pcm72Rozlicza(invoiceCorrection.getDokid());
      rozlicza.setRozliczanyDokid(retDokid);
      rozlicza.persist(resource);
      
      for (Pcm72RozbicieDok rozbicie : correctionVatList) {
        rozbicie.setDokid(invoiceCorrection.getDokid());
        rozbicie.insert(resource, false, parameters.getLogger(), false);
      }
      
      String key = "PetroDescription";
      if (invoiceStruct.hasField(key)) {
        
        Object obj = invoiceStruct.getFieldObjectValue(key);
        if (obj != null && obj instanceof UdrStruct)
          addPetrolStationInfo(invoiceCorrection.getDokid(), kontrid, invoiceStruct.getFieldStructValue(key), resource);
      }
      
      // komentarz zwrotu przenoszony do korekty
      int tekstZnaczenie = 17;
      // The refund's text under meaning 17 is carried to the correction when non-empty.
      UdrStruct tekstStruct = TPcmTekstDok.readTextDok(retDokid, tekstZnaczenie, resource, false);
      String tekst = tekstStruct != null ? tekstStruct.getFieldStringValue("tekst") : "";
      if (tekst.length() > 0) {
        writeTekstDok(resource, invoiceCorrection.getDokid(), tekstZnaczenie, tekst);
      }
      
      Integer posId = invoiceStruct.getFieldIntegerValue("PosId");
      Integer systemNumber = invoiceStruct.getFieldIntegerValue("SystemNumber");
      
      // klucz kopii faktury: KRT;kasa;numer systemowy;czas
      StringBuilder builder = new StringBuilder();
      // E.g. register 3 and system number 45 give KRT;3;45;<millis>, with the time in milliseconds
      // last; the same parts are used to look up an earlier copy.
      builder.append("KRT").append(';').append(posId).append(';').append(systemNumber)
          .append(';').append(dokDateTime.getTime().getTime());
      
      // A copy found from an earlier run is cleared with its positions and overwritten under its
      // own id; otherwise the id is reset to 0 before writing.
      int kopiaDokid = TPcmTekstDok.getDokidFromParam("KRT", posId, dokDateTime,
          systemNumber, resource, false);
      
      if (kopiaDokid > 0) {
        clearAroundDokTable(kopiaDokid, resource, true, Pcm72TekstPoz.isExistsTable(), false);
      } else {
        kopiaDokid = 0;
      }
      
      invoice.setDokid(kopiaDokid);
      // The copy is the loaded original invoice with type 38 and a new or reused id. Its VAT rows,
      // positions, register link, customer link and a link to the correction follow, and the key
      // is saved under meaning 16 for the next lookup.
      invoice.write(parameters.isGenerateNextInDay(), resource, false, parameters.getLogger());
      
      for (Pcm72RozbicieDok v : vatMap.values()) {
        v.setDokid(invoice.getDokid());
        v.insert(resource, false, parameters.getLogger(), false);
      }
      
      for (Pcm72PozDok pozycja : pozycjeFK.getKopiaPozycje()) {
        pozycja.setDokId(invoice.getDokid());
        pozycja.store(resource, parameters.getLogger());
      }
      
      writeToDokKasa(invoice.getDokid(), parameters.getKasaId(), resource, false);
      
      if (kontrid > 0) {
        TPcmDokKontr.writeDokKontr(invoice.getDokid(), kontrid, resource, false);
      }
      
      TPcmZaleznosc.writeZaleznosc(invoice.getDokid(), invoiceCorrection.getDokid(), resource, false);
      TPcmTekstDok.save(invoice.getDokid(), 16, builder.toString(), resource, false);
      
      return invoiceCorrection.getDokid();
      
    } catch(UdrException e) {
      throw e;
    } catch(ESqlDbException e) {
      throw e;
    }
  }
  
  public static TBasicUdrStruct zapiszPlatnosc(ISqlDbResource resource, 
      UdrStruct paymentStruct, 
      PcmRetailDocAspects parameters, 
      boolean znaczenieKuponow) throws UdrException, ESqlDbException {
    
    // Same transaction ownership as the other save methods.
    if (parameters.isOpenTransaction()) {
      
      try {
        locStartTransaction(resource);
      } catch (EDbNoneTransactionException e) {
        throw new ESqlDbException("Nie mozna otworzyć wymaganej transakcji", e);
      }
      
    }

    try {
      
      Integer dokId = null;
      TBasicUdrStruct dokStruct = new TBasicUdrStruct();

      // Edit clears all dependent rows including positions, and DokId goes into the header so the
      // same document is rewritten.
      if (paymentStruct.hasField("DokId")) {
        
        dokId = paymentStruct.getFieldIntegerValue("DokId");

        clearAroundDokTable(
            dokId, resource, 
                true, 
                Pcm72TekstPoz.isExistsTable(), 
                false); 

        dokStruct.addIntegerValue("DokId", dokId);
        
      }
      
      IDateTime dateTime =
        TDateTimeFactory.createDateTime(paymentStruct.getFieldDateValue("DateTime"));
      
      IDateTime date = null;
      try {
        date = TDateTimeFactory.
         createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
      } catch (EInvalidDateTimeException e) {
        throw new UdrException(e.getMessage(), e);
      }
      
      int uzid = parameters.getKeyMapping().getPcmUzId(paymentStruct.getFieldStringValue("OperatorExtId"));      

      UdrStruct kasaInfoStruct = getKasaInfo(parameters, resource);

      int magId = kasaInfoStruct.getFieldIntegerValue("MagId"); 
      int kasaNumer = kasaInfoStruct.getFieldIntegerValue("Numer");
      
      // Same seconds-since-midnight value that createParam3 computes.
      Integer param3 =  new Integer(dateTime.getHour()*3600 + dateTime.getMinute()*60 + dateTime.getSecond());
      
      // The counter is selected by a pseudo type, -1 when znaczenieKuponow and -2 otherwise; the
      // stored header type is 54 in both cases.
      int typDok = -1;
      if (!znaczenieKuponow)
        typDok = -2;
      
      // The number uses the full timestamp, not the date-only value.
      String nrDok = getNrDokUpdateCounter(paymentStruct, resource, typDok, magId, dateTime, kasaNumer, dokId);
      
      // sumy kwot wg typu formy płatności
      
      UdrTable paymentInfoTab = paymentStruct.getFieldTableValue("PaymentInfo");
      UdrTable paymentFormsTab;
      
      INumber kwota5 = TNumbersFactory.ZERO; // typ 0
      INumber kwota0 = TNumbersFactory.ZERO; // typy 1 i 2
      INumber kwota3 = TNumbersFactory.ZERO; // typ 3
      INumber kwota1 = TNumbersFactory.ZERO; // typ 4
      INumber kwota4 = TNumbersFactory.ZERO; // typ 5
      INumber kwota6 = TNumbersFactory.ZERO; // typ 6
      
      for (int a = 0; a < paymentInfoTab.getCount(); a++) {
        
        UdrStruct PaymentInfoStruct = (UdrStruct)paymentInfoTab.getValue(a);
        
        paymentFormsTab = PaymentInfoStruct.getFieldTableValue("PaymentForms");
       
        for (int b = 0; b < paymentFormsTab.getCount(); b++) {
          
          UdrStruct PaymentFormsStruct = (UdrStruct)paymentFormsTab.getValue(b);
          
          int PaymentFormType = PaymentFormsStruct.getFieldIntegerValue("paymentformtype");
          
          BigDecimal value = PaymentFormsStruct.getFieldBigDecimalValue("Value");
          BigDecimal change = PaymentFormsStruct.getFieldBigDecimalValue("Change");

          // Amounts are net of change, e.g. a type 0 form with Value 60 and Change 10 adds 50.
          INumber Razem = TNumbersFactory.createNumber(value).subtract(TNumbersFactory.createNumber(change));

          if (PaymentFormType == 0)
            kwota5 = kwota5.add(Razem);
        else
        if (PaymentFormType == 1)
          kwota0 = kwota0.add(Razem);
        else
        if (PaymentFormType == 2)
          kwota0 = kwota0.add(Razem);          
        else
        if (PaymentFormType == 3)
          kwota3 = kwota3.add(Razem);
        else
        if (PaymentFormType == 4)
          kwota1 = kwota1.add(Razem);
        else
        if (PaymentFormType == 5)
          kwota4 = kwota4.add(Razem);
        else
        if (PaymentFormType == 6)
          kwota6 = kwota6.add(Razem);          

        }     
      }
      
      // Razem is the sum over all form types, e.g. 50 of type 0 and 30 of type 3 give 80. Types 1
      // to 6 also get their own header amount, while type 0 shows up only in Razem.
      INumber kalkulowanyRazem = kwota5.add(kwota0).add(kwota3).add(kwota1).add(kwota4).add(kwota6);
      
      dokStruct.addIntegerValue("Magid", magId);
      dokStruct.addIntegerValue("Uzid", uzid);
      dokStruct.addIntegerValue("typdok", 54);
      
      dokStruct.addBigDecimalValue("Razem", kalkulowanyRazem.asBigDecimal());
      dokStruct.addBigDecimalValue("Kwota4", kwota3.asBigDecimal());
      dokStruct.addBigDecimalValue("Kwota5", kwota0.asBigDecimal());
      dokStruct.addBigDecimalValue("Kwota6", kwota1.asBigDecimal());
      dokStruct.addBigDecimalValue("Kwota10", kwota6.asBigDecimal());
      dokStruct.addBigDecimalValue("Kwota11", kwota4.asBigDecimal());
      
      dokStruct.addDateValue("Data", new Timestamp(date.getTime().getTime())); 
      dokStruct.addDateValue("Datadod", new Timestamp(date.getTime().getTime()));
      dokStruct.addDateValue("Datapom", new Timestamp(date.getTime().getTime()));
      
      if (dokId == null)
        dokStruct.addIntegerValue("kolejnywdniu", getNextInDay(date, resource, parameters.isGenerateNextInDay()));
      
      dokStruct.addIntegerValue("Param3", param3);
      dokStruct.addIntegerValue("Param6", param3.intValue());
      
      if (!znaczenieKuponow) {
        
        dokStruct.addIntegerValue("Opcja1", 1);
        
      }
      
      if (paymentStruct.hasField("ExtType"))
      dokStruct.addIntegerValue("Opcja2", paymentStruct.getFieldIntegerValue("ExtType"));
      
      if (dokId == null) {
        
        dokId = TPcmDok.writeDok(dokStruct, nrDok, resource, parameters.getLastAddedIdSql(), false, parameters.getLogger());
        dokStruct.addIntegerValue("Dokid", dokId.intValue());
      } else {
        
        TPcmDok.writeDok(dokStruct, nrDok, resource, "", false, parameters.getLogger());
        
      }
      
      // Every PaymentInfo entry goes into the returned waltab, but only non-default currencies are
      // written to DokWaluta. When znaczenieKuponow is false the amounts are negated after that
      // write, so only the returned table shows negative values.
      TBaseUdrTable waluta = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      
      for (int a = 0; a < paymentInfoTab.getCount(); a++) {
        
        UdrStruct PaymentInfoStruct = (UdrStruct)paymentInfoTab.getValue(a);
  
        TBasicUdrStruct WaltabStruct = new TBasicUdrStruct();

        boolean IsDefault = PaymentInfoStruct.getFieldBooleanValue("IsDefault");
          
        int walid =
            parameters.getKeyMapping().
            getPcmWalId(PaymentInfoStruct.getFieldStringValue("CurrencyExtId"));
        
        // The currency id is mapped from the POS external id for every entry, default currencies
        // included.
        WaltabStruct.addIntegerValue("walid", walid);
            
        WaltabStruct.addBigDecimalValue("kurs", PaymentInfoStruct.getFieldBigDecimalValue("CurrencyRate"));
        WaltabStruct.addIntegerValue("dokid", dokId);

        WaltabStruct.addBigDecimalValue("walkwota", PaymentInfoStruct.getFieldBigDecimalValue("TotalInCurrency"));
        WaltabStruct.addBigDecimalValue("dokkwota", PaymentInfoStruct.getFieldBigDecimalValue("Total"));
        
        if (!IsDefault)
          TPcmDokWaluta.writeDokWaluta(WaltabStruct, resource, false, parameters.getLogger());
        
        if (!znaczenieKuponow) {

          WaltabStruct.addBigDecimalValue("walkwota", PaymentInfoStruct.getFieldBigDecimalValue("TotalInCurrency").negate());
          WaltabStruct.addBigDecimalValue("dokkwota", PaymentInfoStruct.getFieldBigDecimalValue("Total").negate());
        }
        
        waluta.addElement(WaltabStruct);
        
      }
      
      dokStruct.addTableValue("waltab", waluta);

      // Payment form texts are added from meaning 1000, as for receipts and refunds.
      writeToDokKasa(dokId, parameters.getKasaId(), resource, false);
      
      List<Pcm72TekstDok> table = saveTekstDokFormyPlatnosciLista (
           paymentInfoTab,
           parameters);
      
      for (Pcm72TekstDok tekstDok : table) {
          
          tekstDok.insert(dokId.intValue(), resource, false);
       }
      
      // Operator name (31), description (71) and reason (17) are stored only when non-empty; a
      // null field counts as empty.
      String komentarz = stringOrNull(paymentStruct.getFieldStringValue("operatorname"));
      if (komentarz.length() > 0)
        writeTekstDok(resource, dokId, 31, komentarz);
      
      String opis = stringOrNull(paymentStruct.getFieldStringValue("Description"));
      if (opis.length() > 0)
        writeTekstDok(resource, dokId, 71, opis);
      
      String powod = stringOrNull(paymentStruct.getFieldStringValue("ReasonDescription"));
      if (powod.length() > 0)
        writeTekstDok(resource, dokId, 17, powod);
      
      if (parameters.isOpenTransaction()) {
        locCommitTransaction(resource);
      }
      
      return dokStruct;
      
    } catch(UdrException e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw e;
    } catch(ESqlDbException e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw e;
    } catch(RuntimeException e) {
      if (parameters.isOpenTransaction()) {
        locRollbackTransaction(resource);
      }
      throw e;
    }
  }
  
  /**
   * Tworzy listę tekstów dokumentu opisujących formy płatności POS.
   * Każda forma płatności to jeden tekst pól rozdzielanych średnikami;
   * znaczenia tekstów są nadawane kolejno od 1000.
   *  
   * @param currencyInfoTable
   * @param parameters
   * @return lista tekstów dokumentu
   * @throws UdrException
   * @throws ESqlDbException
   */
  private static List<Pcm72TekstDok> saveTekstDokFormyPlatnosciLista(
      UdrTable currencyInfoTable, PcmRetailDocAspects parameters) throws UdrException, ESqlDbException {
    
    // Collects one text per payment form across all currencies, in table order, and numbers them
    // afterwards.
    ArrayList<String> arrayList = new ArrayList<String>();
    String fmt = "0.00";
    
    for (int ji=0;ji<currencyInfoTable.getCount();ji++) {
      
      UdrStruct   currencyFormStruct = (UdrStruct)currencyInfoTable.getValue(ji);
      
      INumber walkurs = TNumbersFactory.createNumber(
          currencyFormStruct.getFieldBigDecimalValue("CurrencyRate"));

      INumber walkwotaTotal = TNumbersFactory.createNumber(
          currencyFormStruct.getFieldBigDecimalValue("Total"));
      
      INumber walkwotaTotalInCurrency = TNumbersFactory.createNumber(
          currencyFormStruct.getFieldBigDecimalValue("TotalInCurrency"));

      INumber walkwotaChange = TNumbersFactory.createNumber(
          currencyFormStruct.getFieldBigDecimalValue("Change"));
      
      INumber walkwotaChangeInCurrency = TNumbersFactory.createNumber(
          currencyFormStruct.getFieldBigDecimalValue("ChangeInCurrency"));      
      
      // Currency-level values are shared by all forms of one currency; only Value,
      // valueInCurrency, type, mapped form id and description vary per form.
      boolean walIsDefault = currencyFormStruct.getFieldBooleanValue("isdefault");
     
      int walId = parameters.getKeyMapping().
          getPcmWalId(currencyFormStruct.getFieldStringValue("CurrencyExtId"));
      
      String znacznik = currencyFormStruct.getFieldStringValue("CurrencyCode");
      
      UdrTable paymentForms = currencyFormStruct.getFieldTableValue("PaymentForms");
            
      for (int wyliczeniePlatnosci=0;wyliczeniePlatnosci<paymentForms.getCount(); wyliczeniePlatnosci++) {
        
        UdrStruct paymentFormsStruct = (UdrStruct)paymentForms.getValue(wyliczeniePlatnosci);

        INumber valueStrStruct = 
          TNumbersFactory.createNumber(
            paymentFormsStruct.getFieldBigDecimalValue("Value"));
                      
        INumber valueInCurrStrStruct = 
          TNumbersFactory.createNumber(
            paymentFormsStruct.getFieldBigDecimalValue("valueInCurrency"));
        
        int ParentFormType = paymentFormsStruct.getFieldIntegerValue("paymentformtype");
        String opis = paymentFormsStruct.getFieldStringValue("Description");
        
        int pcmId = 
            parameters.getKeyMapping().
              getPcmPlatId(paymentFormsStruct.getFieldStringValue("paymentformextid"));
          
        boolean gotowkaForm = false;

        // Only type 0 forms (gotowkaForm) record change; other forms write 0.00 in both change
        // fields. The 13 fields are: type code, value, value in currency, mapped form id, currency
        // code, currency id, default flag 1/0, change in currency, change, rate, total in
        // currency, total and description.
        if (ParentFormType == 0) {
          gotowkaForm = true;
        }
        
        String opisPayment = PF_TypeToType(ParentFormType); 
        
        String platnoscStringArray;
        
        if (gotowkaForm) {
          
          platnoscStringArray = 
              formaPlatnosciTekstDok(
                opisPayment, 
                fmt, 
                walkurs, 
                walkwotaTotal, 
                walkwotaTotalInCurrency, 
                walkwotaChange, 
                walkwotaChangeInCurrency, 
                walIsDefault, 
                walId, 
                znacznik, 
                valueStrStruct, 
                valueInCurrStrStruct, 
                opis, pcmId);
          
        } else {
          // dla form innych niż gotówka reszta jest zerowa
          platnoscStringArray = String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
            opisPayment,
            valueStrStruct.toStringFormatted(fmt),
            valueInCurrStrStruct.toStringFormatted(fmt),
            String.valueOf(pcmId),
            znacznik,
            String.valueOf(walId),
            walIsDefault ? "1" : "0",
            "0.00",
            "0.00",
            walkurs.toStringFormatted(fmt),
            walkwotaTotalInCurrency.toStringFormatted(fmt),
            walkwotaTotal.toStringFormatted(fmt),
            opis);
        }
        
        arrayList.add(platnoscStringArray);
      }
      
    }
    
    List<Pcm72TekstDok> table = new ArrayList<Pcm72TekstDok>();
    
    // Meanings start at 1000 and rise by one per form, e.g. two forms in the first currency and
    // one in the second get 1000, 1001 and 1002.
    int znaczenie = 1000;
    Iterator<String> iterator = arrayList.iterator();
    
    while (iterator.hasNext()) {
      
      table.add(new Pcm72TekstDok(iterator.next(), znaczenie++) );
    }
    
    return table;
  }

  /**
   * Formats the 13-field text for a type 0 form, with the change in currency placed before the
   * change in document currency, all amounts with two decimals.
   */
  private static String formaPlatnosciTekstDok(
      String FormPlatn, String fmt, INumber walkurs, 
      INumber walkwotaTotal, 
      INumber walkwotaTotalInCurrency, 
      INumber walkwotaChange,
      INumber walkwotaChangeInCurrency,
      boolean isDefault, 
      int walId, String symbolWaluty, 
      INumber valueStrStruct, 
      INumber valueInCurrStrStruct, 
      String opis, 
      int pcmId) {
    
    return String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
        FormPlatn,
        valueStrStruct.toStringFormatted(fmt),
        valueInCurrStrStruct.toStringFormatted(fmt),
        String.valueOf(pcmId),
        symbolWaluty,
        String.valueOf(walId),
        isDefault ? "1" : "0",
        walkwotaChangeInCurrency.toStringFormatted(fmt),
        walkwotaChange.toStringFormatted(fmt),
        walkurs.toStringFormatted(fmt),
        walkwotaTotalInCurrency.toStringFormatted(fmt),
        walkwotaTotal.toStringFormatted(fmt),
        opis);
  }
  
  /**
   * @param ParentFormType - typ formy płatności z paragonu POS
   * @return typ formy płatności wg definicji PCM
   */
  private static String PF_TypeToType(int ParentFormType) {

    // Two-digit code per form type: 1 and 2 both become 02, 3 to 6 keep their own number, and 0 or
    // any unknown type gives 00.
    String opisPayment = "00";
    
    switch(ParentFormType) {
      
      case 0: opisPayment="00"; break; 
      case 1: opisPayment="02"; break; 
      case 2: opisPayment="02"; break; 
      case 3: opisPayment="03"; break; 
      case 4: opisPayment="04"; break; 
      case 5: opisPayment="05"; break; 
      case 6: opisPayment="06"; break; 
      default: break;
    }
    
    return opisPayment;
  }
  
  /**
   * Returns an empty string for null, so callers can call length() or concatenate without a null
   * check.
   */
  private static String stringOrNull(String str) {
    
    if (str != null)
      return str;
    
    return "";
  }
  
  /**
   * True only for a non-null value whose sign is zero, so 0.00 counts as zero whatever its scale,
   * and null does not.
   */
  private static boolean isZeroValue(BigDecimal value) {
    return value != null && value.signum() == 0;
  }
  
  /**
   * Walks the items in order and calls zmienIloscCzytajCene once per item, with its quantity and
   * negated isReturn flag, recording the returned stock price per product id. Two items of the
   * same product cause two calls, and the map keeps the later price. A UdrException is rethrown as
   * ESqlDbException.
   */
  private static HashMap<Integer, INumber> updateIstw(
      UdrTable itemTable, 
      int magId,
      boolean changeQuantity,
      PcmRetailDocAspects parameters,
      ISqlDbResource resource) throws ESqlDbException {
    
    try { 
    HashMap<Integer, INumber> istwHashMap =
      new HashMap<Integer, INumber>();
    
    for(int index=0;index<itemTable.getCount();index++) {
      
      UdrStruct itemStruct = (UdrStruct)itemTable.getValue(index);
      
      int towId =
        parameters.getKeyMapping().getPcmTowId(itemStruct.getFieldStringValue("ProductExtId")); 
      
      INumber ilosc =
        TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("Quantity")); 
      
      // zmienia stan magazynu (gdy changeQuantity) i zwraca cenę magazynową
      INumber istwTmp = TPcmTowar.zmienIloscCzytajCene(towId, magId, ilosc, 
        !itemStruct.getFieldBooleanValue("isReturn"), 
          changeQuantity, resource, false, parameters.getStockLogger());
      
      istwHashMap.put(towId, istwTmp);
      
    }
    
    return istwHashMap;

    } catch (UdrException e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  /**
   * Builds one position struct per item, in item order, reading the database only for product
   * types. The amount-discount map is keyed by item index and may be null. typDokumentu switches
   * RW (10) to stock prices and skips the gross-to-net step for 55 and 77.
   */
  private static ArrayList<TBasicUdrStruct> fillPozDok(
      UdrTable itemTable, 
      PcmRetailDocAspects parameters,
      ISqlDbResource resource, 
      HashMap<Integer, INumber> rabatKwotowy,
      int typPoz,
      HashMap<Integer, INumber> istwHashMap,
      Pcm72PozDokMetoda polePozDokMetoda,
      int typDokumentu
      ) throws NumberFormatException, UdrException, ESqlDbException {

    ArrayList<TBasicUdrStruct>     pozDokList = new ArrayList<TBasicUdrStruct>();
    TBasicUdrStruct pozStruct;
    
    for(int index=0;index<itemTable.getCount();index++) {
      
      pozStruct = new TBasicUdrStruct();
      
      UdrStruct itemStruct = (UdrStruct)itemTable.getValue(index);
      
      int towId = parameters.getKeyMapping().getPcmTowId(itemStruct.getFieldStringValue("ProductExtId"));
      
      String externalID = itemStruct.getFieldStringValue("ExternalId");
      // Kolejnosc comes from ExternalId when it parses as an integer, e.g. '7' gives 7; a blank,
      // null or non-numeric value keeps index + 1, and the parse failure is swallowed. nrPozycji
      // is always index + 1.
      int kolejnosc = index+1;

      if (externalID != null) {
        
        if (externalID.length() > 0)
          try{
            kolejnosc = Integer.parseInt(externalID);
          } catch (Throwable x) {}
      }
      
      pozStruct.addIntegerValue("Kolejnosc", kolejnosc);
      pozStruct.addIntegerValue("nrPozycji",  index+1);
      pozStruct.addIntegerValue("Towid", towId);
      pozStruct.addIntegerValue("TypPoz", typPoz);
      pozStruct.addIntegerValue("ReceiptItemId", itemStruct.getFieldIntegerValue("ReceiptItemId"));
          
      if (itemStruct.hasField("Barcode"))
          pozStruct.addStringValue("Barcode", itemStruct.getFieldStringValue("Barcode"));
      
      pozStruct.addBooleanValue("IsLotClear", itemStruct.getFieldBooleanValue("IsLotClear"));
      
      INumber basePriceN = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("BasePrice"));
      INumber cenaPrzedRabatemN = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("Price"));
      
      // dla RW ceny z ewidencji magazynowej
      if (typDokumentu == 10) {
        // RW positions use the stock price from updateIstw as both prices, 0 when the product has
        // none.
        cenaPrzedRabatemN = istwHashMap.get(towId);
        if (cenaPrzedRabatemN == null)
          cenaPrzedRabatemN = TNumbersFactory.ZERO;
        basePriceN = cenaPrzedRabatemN;
      }
      
      boolean jestRabat = false;

      INumber rabatPrz = null;
      
      if (rabatKwotowy != null)
        rabatPrz = rabatKwotowy.get(index);
      
      // An amount discount replaces both prices with the discounted price and suppresses the
      // percentage discount below.
      if (rabatPrz != null) {
        basePriceN = TNumbersFactory.createNumber(rabatPrz);
        cenaPrzedRabatemN = TNumbersFactory.createNumber(rabatPrz);
        jestRabat = true;
      }

      INumber ilosc = 
        toINumber(itemStruct.getFieldBigDecimalValue("Quantity"));
      
      boolean isReturn = itemStruct.getFieldBooleanValue("isReturn");
      
      // A returned item puts its quantity in IloscMinus and 0 in IloscPlus; a sold item does the
      // reverse.
      if (isReturn) {
      
        pozStruct.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
        pozStruct.addBigDecimalValue("IloscMinus", ilosc.asBigDecimal());
      
      } else {
        
        pozStruct.addBigDecimalValue("IloscPlus", ilosc.asBigDecimal());
        pozStruct.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
      }
      
      if (typDokumentu == 10) 
        pozStruct.addIntegerValue("PoziomCen", 6);        
      else 
        pozStruct.addIntegerValue("PoziomCen", 1);
      
      // Metoda stores the chosen pricing method as its integer code.
      pozStruct.addIntegerValue("Metoda", polePozDokMetoda.asInt());

      boolean taxFree = itemStruct.getFieldBooleanValue("VatRateTaxFree");
      BigDecimal stawkaB = itemStruct.getFieldBigDecimalValue("VatRateValue");
      
      // Gift issues (55), packaging intake (77) and RW (10) keep CenaDomyslna as given; other
      // types convert it from gross to net at the item's rate.
      if (typDokumentu != 55 &&
          typDokumentu != 77 && 
          typDokumentu != 10)
        pozStruct.addBigDecimalValue("CenaDomyslna", computeNettoFromBrutto(taxFree, stawkaB, basePriceN.asBigDecimal()));
      else  
        pozStruct.addBigDecimalValue("CenaDomyslna", basePriceN.asBigDecimal());
      
      if (typDokumentu == 10)
        pozStruct.addBigDecimalValue("CenaPrzedRab", cenaPrzedRabatemN.asBigDecimal());
      else  
        pozStruct.addBigDecimalValue("CenaPrzedRab", computeNettoFromBrutto(taxFree, stawkaB, cenaPrzedRabatemN.asBigDecimal()));
        
      INumber  rabatProc = toINumber();
      
      // Percentage discount for items without an amount discount. Type 1 treats DiscountValue as
      // percent, e.g. 15 gives 0.1500; type 2 treats it as an amount, e.g. 20 on TotalBrutto 80
      // gives 20 / 100 = 0.2000. Any other type leaves 0.
      if (!jestRabat) {
              
          int discountType = itemStruct.getFieldIntegerValue("discounttype");
            
          switch (discountType) {
              
              case 1: {

                rabatProc = 
                    TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("DiscountValue")).
                      divideStd(TNumbersFactory.HUNDRED, 4);
                
              } break;
        
              case 2: {
                
                INumber totalBrutto  = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("TotalBrutto"));
                INumber totalDiscount = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("DiscountValue"));
              
                INumber mianownikRabatu = totalBrutto.add(totalDiscount);
                
                rabatProc = totalDiscount.divideStd(mianownikRabatu, 4);
                
              } break;
              
              default: break;
            }
            
        }
        
      INumber cenaPoRabTmp = toINumber();
      INumber wartoscNettoTmp = toINumber();
          
      // After-discount price and value: RW uses the stock price rounded to 4 places, times
      // quantity. An amount discount uses the net of the discounted price, with rabatProc still 0
      // in that branch. Otherwise the item's net total is divided by quantity, e.g. 20.00 over 3
      // units gives 6.6667 with value 20.00. Zero quantity without a discount leaves both 0.
      if (typDokumentu == 10) {
        
        cenaPoRabTmp = cenaPrzedRabatemN.round(4);
        wartoscNettoTmp = cenaPoRabTmp.multiply(ilosc).round(4);
          
      } else
        if (jestRabat) {
              
          INumber basePriceDocCurrencyTemp = 
            TNumbersFactory.createNumber(
                computeNettoFromBrutto(taxFree, stawkaB, cenaPrzedRabatemN.asBigDecimal()));
              
            cenaPoRabTmp = basePriceDocCurrencyTemp.subtract(rabatProc.multiply(basePriceDocCurrencyTemp)).round(4);     
            wartoscNettoTmp = cenaPoRabTmp.multiply(ilosc).round(4);
              
        } else 
          if (!ilosc.isZero()) {
              
            INumber wartoscNettoPozycji = TNumbersFactory.createNumber(
                computeNettoFromBrutto(taxFree, stawkaB, itemStruct.getFieldBigDecimalValue("TotalBrutto")));
              
            cenaPoRabTmp = wartoscNettoPozycji.divideStd(ilosc, 4);
            wartoscNettoTmp = wartoscNettoPozycji;
        }
      
      // Product type comes from the POS item when given, translated by Pcm72ProductType, else from
      // the stored product, which must exist.
      int productType;
      
      if (itemStruct.hasField("ProductType") && itemStruct.getFieldIntegerValue("ProductType") != null)
        productType = new Pcm72ProductType(itemStruct.getFieldIntegerValue("ProductType").intValue()).getPcmType();
      else
        productType = getProductType(towId, resource);

      // zwrot towaru typu 1 ma ujemną wartość
      if (isReturn && productType == 1)
        wartoscNettoTmp = wartoscNettoTmp.negate();
          
      pozStruct.addBigDecimalValue("RabatProc", rabatProc.asBigDecimal());
      pozStruct.addBigDecimalValue("CenaPoRab", cenaPoRabTmp.asBigDecimal());
      pozStruct.addBigDecimalValue("Wartosc", wartoscNettoTmp.asBigDecimal());
      
      // CenaDet is the net of the original BasePrice, even when an amount discount or RW pricing
      // replaced basePriceN.
      BigDecimal cenaDet =
        computeNettoFromBrutto(taxFree, stawkaB, itemStruct.getFieldBigDecimalValue("BasePrice"));
      
      pozStruct.addBigDecimalValue("CenaDet", cenaDet);
      
      // CenaMag is the stock price from updateIstw, 0 when the product is missing from the map.
      INumber istwCena = istwHashMap.get(towId);
      if (istwCena == null)
        istwCena = TNumbersFactory.ZERO;
      
      pozStruct.addBigDecimalValue("CenaMag", istwCena.asBigDecimal());

      // The rate id is mapped from VatRateExtId.
      int stawkaId =
          parameters.getKeyMapping().getPcmStawka(itemStruct.getFieldStringValue("VatRateExtId"));
      pozStruct.addIntegerValue("Stawka", stawkaId);
      
      BigDecimal ilewzgrzewce = BigDecimal.ZERO;
      pozStruct.addBigDecimalValue("Ilewzgrzewce", ilewzgrzewce);
      
      pozStruct.addIntegerValue("TypTowaru", productType);

      pozDokList.add(pozStruct);
    }
      
    return pozDokList;
  }
  
  /**
   * Reads TypTowaru of the stored product; a missing product aborts the save with UdrException.
   */
  private static int getProductType(int towid, ISqlDbResource resource) throws ESqlDbException, UdrException {

    UdrStruct towar = TPcmTowar.readTowarRecordByTowid(towid, resource, false);
    
    if (towar == null)
      throw new UdrException("Brak towaru w bazie o id = " + towid);
    
    return towar.getFieldIntegerValue("TypTowaru");
  }
  
  /**
   * Builds refund positions like fillPozDok, but every quantity goes to IloscPlus, the invoice
   * pricing method is used and the position type is the caller's starter. The amount-discount map
   * must not be null here. Each struct also carries netto and podatek for the position.
   */
  private static ArrayList<TBasicUdrStruct> fillPozDokRefund(UdrTable refundTable, 
      PcmRetailDocAspects parameters,
      ISqlDbResource resource, 
      HashMap<Integer, INumber> rabatKwotowy,
      HashMap<Integer, INumber> istw,
      int starter
      ) throws NumberFormatException, UdrException, ESqlDbException {
    
    ArrayList<TBasicUdrStruct>     pozDokList = new ArrayList<TBasicUdrStruct>();
    TBasicUdrStruct pozStruct;

    for(int index=0;index<refundTable.getCount();index++) {
      
      pozStruct = new TBasicUdrStruct();
      
      UdrStruct itemStruct = (UdrStruct)refundTable.getValue(index);
      
      int towId = parameters.getKeyMapping().getPcmTowId(itemStruct.getFieldStringValue("ProductExtId"));
      
      String externalID = itemStruct.getFieldStringValue("ExternalId");
      int kolejnosc = index+1;

      // ExternalId overrides index + 1 the same way as in fillPozDok, with parse failures
      // swallowed.
      if (externalID != null && externalID.length() > 0) {
        try{
          kolejnosc = Integer.parseInt(externalID);
        } catch (Throwable x) {}
      }
      
      pozStruct.addIntegerValue("Kolejnosc", kolejnosc);
      pozStruct.addIntegerValue("nrPozycji", index+1);
      pozStruct.addIntegerValue("Towid", towId);
      pozStruct.addIntegerValue("TypPoz", starter);
      pozStruct.addIntegerValue("PoziomCen", 1);

      pozStruct.addBigDecimalValue("IloscPlus", itemStruct.getFieldBigDecimalValue("Quantity"));
      // Wartosc is first set to TotalNetto and added again later with the computed value.
      pozStruct.addBigDecimalValue("Wartosc", itemStruct.getFieldBigDecimalValue("TotalNetto"));

      pozStruct.addIntegerValue("Metoda", Pcm72PozDokMetoda.metJakFaktura.asInt());
      // TypTowaru 1 is added first and added again at the end of the loop with the item's or
      // stored product type.
      pozStruct.addIntegerValue("TypTowaru", 1);

      pozStruct.addIntegerValue("ReceiptItemId", itemStruct.getFieldIntegerValue("ReceiptItemId"));
      
      BigDecimal basePrice = itemStruct.getFieldBigDecimalValue("BasePrice");
      BigDecimal price = itemStruct.getFieldBigDecimalValue("Price");
      
      INumber basePriceN = TNumbersFactory.createNumber(basePrice);
      INumber cenaPrzedRabatemN = TNumbersFactory.createNumber(price);
      
      boolean jestRabat = false;

      INumber rabatPrz = rabatKwotowy.get(index);
      if (rabatPrz != null) {
        basePriceN = TNumbersFactory.createNumber(rabatPrz);
        cenaPrzedRabatemN = TNumbersFactory.createNumber(rabatPrz);        
        jestRabat = true;
      }
  
      boolean taxFree = itemStruct.getFieldBooleanValue("VatRateTaxFree");
      BigDecimal stawkaB = itemStruct.getFieldBigDecimalValue("VatRateValue");
      
      pozStruct.addBigDecimalValue("CenaDomyslna", computeNettoFromBrutto(taxFree, stawkaB, basePriceN.asBigDecimal()));
      pozStruct.addBigDecimalValue("CenaPrzedRab", computeNettoFromBrutto(taxFree, stawkaB, cenaPrzedRabatemN.asBigDecimal()));

      INumber  rabatProc = toINumber();
      
      if (!jestRabat) {
        
            int discountType = itemStruct.getFieldIntegerValue("discounttype");
            
            switch (discountType) {
              
              case 1: {

                rabatProc = 
                    TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("DiscountValue")).
                      divideStd(TNumbersFactory.HUNDRED, 4);
                
              } break;
        
              case 2: {
                
                INumber totalBrutto  = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("TotalBrutto"));
                INumber totalDiscount = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("DiscountValue"));
              
                INumber mianownikRabatu = totalBrutto.add(totalDiscount);
                
                rabatProc = totalDiscount.divideStd(mianownikRabatu, 4);
                
              } break;
              
              default: break;
            }
            
        }
        
        INumber ilosc  = toINumber(itemStruct.getFieldBigDecimalValue("Quantity"));
      
        INumber cenaPrzedRabatemPomocnicza = 
          TNumbersFactory.createNumber(computeNettoFromBrutto(taxFree, stawkaB, cenaPrzedRabatemN.asBigDecimal()));

        // Price after discount, not rounded: net price minus rabatProc times net price, e.g. 10.00
        // with 0.1000 gives 9.00; wartoscNetto multiplies it by quantity.
        INumber cenaPoRabacie = 
          cenaPrzedRabatemPomocnicza.subtract(
            TNumbersFactory.createNumber(rabatProc).multiply(cenaPrzedRabatemPomocnicza));     
      
        INumber wartoscNetto = cenaPoRabacie.multiply(ilosc);
        INumber wartoscVat = 
          TNumbersFactory.createNumber(
            computeVatFromNetto(taxFree, TNumbersFactory.createNumber(stawkaB), wartoscNetto)).round(2);

        INumber wartoscNettoPoro = wartoscNetto;
        
        // Without an amount discount the stored net and tax come from the POS totals rounded to 2
        // places. E.g. TotalNetto 40.654 and TotalBrutto 50.004 give 40.65 and 9.35; an
        // ArithmeticException keeps the computed values.
        if (!jestRabat) {
          try {
            
            wartoscNettoPoro = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("TotalNetto")).round(2);
            
            INumber wartoscBrutto = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("TotalBrutto")).round(2);
            
            wartoscVat = wartoscBrutto.subtract(wartoscNettoPoro);
            
          } catch(ArithmeticException e) {}
        }
        
        pozStruct.addBigDecimalValue("RabatProc", rabatProc.asBigDecimal());
        pozStruct.addBigDecimalValue("CenaPoRab", cenaPoRabacie.asBigDecimal());
        pozStruct.addBigDecimalValue("Wartosc", wartoscNetto.asBigDecimal());
        
        BigDecimal cenaDet = 
            computeNettoFromBrutto(taxFree, stawkaB, itemStruct.getFieldBigDecimalValue("BasePrice"));
        
        pozStruct.addBigDecimalValue("CenaDet", cenaDet);
        
        // CenaMag is looked up by the Towid already stored in the struct, 0 when missing.
        INumber cenaMag = istw.get(pozStruct.getFieldIntegerValue("Towid"));
        if (cenaMag == null)
          cenaMag = TNumbersFactory.ZERO;
      
        pozStruct.addBigDecimalValue("CenaMag", cenaMag.asBigDecimal());
        
        int stawkaId =
            parameters.getKeyMapping().getPcmStawka(itemStruct.getFieldStringValue("VatRateExtId"));
        pozStruct.addIntegerValue("Stawka", stawkaId);
        
        BigDecimal ilewzgrzewce = BigDecimal.ZERO;
        pozStruct.addBigDecimalValue("Ilewzgrzewce", ilewzgrzewce);
        
        pozStruct.addBigDecimalValue("netto", wartoscNettoPoro.asBigDecimal());
        pozStruct.addBigDecimalValue("podatek", wartoscVat.asBigDecimal());

        if (itemStruct.hasField("ProductType") && itemStruct.getFieldIntegerValue("ProductType") != null)
          pozStruct.addIntegerValue("TypTowaru",
              new Pcm72ProductType(itemStruct.getFieldIntegerValue("ProductType").intValue()).getPcmType());
        else
          pozStruct.addIntegerValue("TypTowaru", getProductType(towId, resource));  
        
        pozDokList.add(pozStruct);
    }
    
    return pozDokList;
  }
  
  /**
   * @return tablica [netto, podatek] pozycji faktury
   */
  private static INumber[] fillNettoAndPodatekForInvoice(UdrTable itemTable, 
      HashMap<Integer, INumber> rabatKwotowy
      ) throws UdrException {
    
    // Sums net and tax over all invoice items, returned ones included. Items with a discounted
    // price in the map are recomputed from it; the others contribute their POS totals. The map
    // must not be null.
    INumber[] nettoPodatek = new INumber[2];
    INumber netto = toINumber();
    INumber podatek = toINumber();
    
    for(int index=0;index<itemTable.getCount();index++) {
      
      UdrStruct itemStruct = (UdrStruct)itemTable.getValue(index);
      
      INumber cenaPrzedRabatem = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("Price"));

      INumber rabatPrz = rabatKwotowy.get(index);
      boolean jestRabat = false;
      if (rabatPrz != null) {
        cenaPrzedRabatem = TNumbersFactory.createNumber(rabatPrz);        
        jestRabat = true;
      }
      
      // For a discounted item the gross value is (price - rabatProc * price) * quantity, e.g.
      // price 12.30, discount type 1 with DiscountValue 10 and 2 units give 11.07 * 2 = 22.14.
      // That gross is then split into net and tax at the item's rate.
      if (jestRabat) {
        
        INumber quantity = 
            TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("Quantity"));
        
        boolean taxFree = itemStruct.getFieldBooleanValue("VatRateTaxFree");
   
        BigDecimal stawkaB = itemStruct.getFieldBigDecimalValue("VatRateValue");
        
        BigDecimal  rabatProc = BigDecimal.ZERO;
        
        int discountType = itemStruct.getFieldIntegerValue("discounttype");
        
        switch (discountType) {
          
          case 1: {

            rabatProc = 
                TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("DiscountValue")).
                  divideStd(TNumbersFactory.HUNDRED, 4).asBigDecimal();
            
          } break;
    
          case 2: {
            
            INumber totalBrutto  = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("TotalBrutto"));
            INumber totalDiscount = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("DiscountValue"));
          
            INumber mianownikRabatu = totalBrutto.add(totalDiscount);
            
            rabatProc = totalDiscount.divideStd(mianownikRabatu, 4).asBigDecimal();
            
          } break;
          
          default: break;
        }
        
        // wartość brutto pozycji po rabacie
        INumber wartoscBrutto = 
          cenaPrzedRabatem.subtract(
            TNumbersFactory.createNumber(rabatProc).multiply(cenaPrzedRabatem)).multiply(quantity);           

        netto = netto.add(
          TNumbersFactory.createNumber(
            computeNettoFromBrutto(taxFree, stawkaB, wartoscBrutto.asBigDecimal())));
        podatek = podatek.add(
          TNumbersFactory.createNumber(
            computeVatFromBrutto(taxFree, stawkaB, wartoscBrutto.asBigDecimal())));        
        
      } else {
        
        // Undiscounted items add TotalNetto to the net and TotalBrutto minus TotalNetto to the
        // tax, e.g. 10.00 and 12.30 add 10.00 and 2.30; an ArithmeticException skips the item.
        try {
          
          INumber wartoscNettoTmp1 = 
            TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("TotalNetto"));

          INumber wartoscBruttoTmp = 
            TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("TotalBrutto"));
          
          netto = netto.add(wartoscNettoTmp1);
          podatek = podatek.add(wartoscBruttoTmp.subtract(wartoscNettoTmp1));
        
        } catch(ArithmeticException e) {}
               
      }
    }
    
    nettoPodatek[0] = netto;
    nettoPodatek[1] = podatek;
    
    return nettoPodatek;
  }
  
  /**
   * Wylicza netto i podatek w cenach magazynowych.
   * 
   * @param items
   * @param parameters
   * @param istwItems - ceny magazynowe wg towId
   * @param pomijajZwroty - czy pomijać pozycje zwrotów
   * @return struktura z polami nettoMag i podatekMag
   */
  private static UdrStruct fillMag(UdrTable items, PcmRetailDocAspects parameters, 
                            HashMap<Integer, INumber> istwItems, boolean pomijajZwroty) throws UdrException,
                            ESqlDbException {
    
    // Totals use only stock prices from istwItems, never sale prices; a product missing from the
    // map counts as price 0.
    INumber podatek = TNumbersFactory.ZERO;
    INumber netto   = TNumbersFactory.ZERO;
    
    for(int index=0; index<items.getCount(); index++) {
      
      UdrStruct itemStruct = (UdrStruct)items.getValue(index);
    
      if (pomijajZwroty && itemStruct.getFieldBooleanValue("isReturn"))
        continue;
      
      int towId = parameters.getKeyMapping().getPcmTowId(itemStruct.getFieldStringValue("ProductExtId"));
      INumber quantity = 
        TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("Quantity"));
                                                                                     
      boolean taxFree = itemStruct.getFieldBooleanValue("VatRateTaxFree");
      INumber stawkaB = 
          TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("VatRateValue"));   
      
      INumber price = istwItems.get(towId);
      
      if (price == null)
        price = TNumbersFactory.ZERO;
      
      INumber wartosc = price; 
      
      // With price rounding 1 the unit price is rounded to 2 places before multiplying, e.g. 3.456
      // becomes 3.46 and 2 units give 6.92; otherwise 3.456 x 2 = 6.912 is rounded to 6.91.
      if (parameters.getPriceRounding() == 1)
        wartosc = wartosc.round(2);
      
      wartosc = wartosc.multiply(quantity);
      
      INumber wartosc2 = wartosc.round(2);
      
      // Returned items count negative. Tax is computed per item from its rounded net, and the
      // running tax sum is rounded to 2 places after each item.
      if (itemStruct.getFieldBooleanValue("isReturn").booleanValue())
        wartosc2 = wartosc2.negate();
      
      netto = netto.add(wartosc2);
      podatek = podatek.add(
        computeVatFromNetto(taxFree, stawkaB, wartosc2)).round(2);
    }
    
    TBasicUdrStruct struct = new TBasicUdrStruct();
    
    struct.addBigDecimalValue("podatekMag", podatek.asBigDecimal());
    struct.addBigDecimalValue("nettoMag", netto.asBigDecimal());
    
    return struct;
  }
  
  /**
   * Wylicza netto i podatek na podstawie <code>BasePrice</code>.
   * 
   * @return struktura z polami nettoDet i podatekDet
   */
  private static UdrStruct fillDet(
                                    UdrTable items, 
                                    boolean pomijajZwroty, 
                                    IEventJournal eventJournal) throws UdrException {
    
    // Retail totals from BasePrice. Each item's gross value, BasePrice x quantity rounded to 2
    // places and negated for returns, is added to a table based on gross amounts, which yields the
    // net and tax per rate.
    IVatRateValuesTab vatRatesTab = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
    
    for(int index=0; index<items.getCount(); index++) {
        
      UdrStruct itemStruct = (UdrStruct)items.getValue(index);

      boolean isReturn = itemStruct.getFieldBooleanValue("isReturn");
      if (pomijajZwroty && isReturn)
        continue;
      
      boolean taxFree = itemStruct.getFieldBooleanValue("VatRateTaxFree");
        
      INumber quantity = UdrGetter.getFieldAsNumber(itemStruct, "Quantity");
      INumber stawkaB = UdrGetter.getFieldAsNumber(itemStruct, "VatRateValue");
      INumber wartosc = UdrGetter.getFieldAsNumber(itemStruct, "BasePrice");
      
      wartosc = wartosc.multiply(quantity).round(2); 
      if (isReturn) 
        wartosc = wartosc.negate();
      
      IVatRate vatRate = TRetailVatRateFactory.createVatRate();
      
      vatRate.setTaxFree(taxFree);
      
      // A tax-free item gets no numeric rate; an invalid rate logs the error and leaves the item
      // out of both totals.
      try {
        if (!taxFree) {
          vatRate.setNumericValue(stawkaB);
        }
        
        vatRatesTab.addVatLevelValue(vatRate, wartosc);
      } catch(VatRateInvalidParameterException x)      {
        
        if (eventJournal != null)
          eventJournal.logEvent(Level.SEVERE, x.getMessage(), x);
        else
          x.printStackTrace(System.err);
      }
    }
    
    TBasicUdrStruct struct = new TBasicUdrStruct();
    
    struct.addBigDecimalValue("podatekDet", vatRatesTab.getTotalVat().round(2).asBigDecimal());
    struct.addBigDecimalValue("nettoDet",   vatRatesTab.getTotalNetto().round(2).asBigDecimal());
    
    return struct;
  }
  
  /**
   * Wylicza rozbicie dokumentu wg cen magazynowych.
   *  
   * @param items
   * @param parameters
   * @param istwItems - ceny magazynowe wg towId
   * @param pomijajZwroty - czy pomijać pozycje zwrotów
   * @param logger
   * @return tablica struktur rozbicia dokumentu
   * @throws Exception
   */
  private static TBaseUdrTable wyliczRozbicieDokWCenachMag(UdrTable items, 
                           PcmRetailDocAspects parameters, 
                           HashMap<Integer, INumber> istwItems, 
                           boolean pomijajZwroty,
                           IEventJournal logger) throws Exception {

    // Two tables: one collects stock-price net values per rate, the other the gross values of
    // tax-free items only.
    IVatRateValuesTab vatRateValueTabNetto = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
    IVatRateValuesTab vatRateValueTabBrutto = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
    
    for(int index=0;index < items.getCount(); index ++) {
      
      UdrStruct itemStruct = (UdrStruct)items.getValue(index);
      boolean isReturn = itemStruct.getFieldBooleanValue("isReturn");
      
      if (pomijajZwroty && isReturn)
        continue;
      
      int towId = 
          parameters.getKeyMapping().getPcmTowId(
              itemStruct.getFieldStringValue("ProductExtId"));
      
      INumber quantity = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("Quantity"));
      
      boolean taxFree = itemStruct.getFieldBooleanValue("VatRateTaxFree");
      
      INumber stawkaB = TNumbersFactory.createNumber(itemStruct.getFieldBigDecimalValue("VatRateValue"));
      
      INumber price = istwItems.get(towId);
     
      if (price == null)
        price = TNumbersFactory.ZERO;
      
      // Item net in stock prices, e.g. 4.20 x 3 = 12.60, negated for returns.
      INumber nettoZPozycji = price.multiply(quantity).round(2); 
      if (isReturn) nettoZPozycji = nettoZPozycji.negate();  
      
      IVatRate vatRate = TRetailVatRateFactory.createVatRate();
      
      vatRate.setTaxFree(taxFree);
      vatRate.setExternalId(itemStruct.getFieldStringValue("VatRateExtId"));
      
      try {
        
        if (!taxFree) 
          vatRate.setNumericValue(stawkaB);
        
        vatRateValueTabNetto.addVatLevelValue(vatRate, nettoZPozycji);
        
        // dla zwolnionych z podatku zbierane są też wartości brutto
        if (taxFree) {

          IVatRate vatRate1 = TRetailVatRateFactory.createVatRate();
          vatRate1.setTaxFree(taxFree);
          vatRate1.setExternalId(itemStruct.getFieldStringValue("VatRateExtId"));

          INumber brutto = TNumbersFactory.createNumber(
              itemStruct.getFieldBigDecimalValue("TotalBrutto"));
          
          vatRateValueTabBrutto.addVatLevelValue(vatRate1, brutto);
          
        }
        
      } catch(VatRateInvalidParameterException x) {
        
        if (logger != null)
          logger.logEvent(Level.SEVERE, x.getMessage(), x);
        else
          x.printStackTrace(System.err);
        
      }
    }
    
    TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    
    for(int index=0;index < vatRateValueTabNetto.getVatLevelsCount();index++) {
      
      ISingleVatRateInfo vatRateInfo = vatRateValueTabNetto.getVatLevelInfo(index);
      
      TBasicUdrStruct     vatRateStruct = new TBasicUdrStruct();
      
      // The rate id is mapped back from the external id each level was built with.
      int stawkaId = parameters.getKeyMapping().getPcmStawka(vatRateInfo.getVatRate().getExternalId());
      
      vatRateStruct.addIntegerValue("Stawka", stawkaId);
      
      vatRateStruct.addBigDecimalValue("Netto", vatRateInfo.getNetto().asBigDecimal());
      vatRateStruct.addBigDecimalValue("Podatek", vatRateInfo.getVat().asBigDecimal());
      
      // The row for the rate mapped to -1 also carries NettoDet and PodatekDet, totalled from the
      // tax-free gross values; writeToRozbicieDok uses these fields for rates absent from the
      // receipt.
      if (stawkaId == -1) {
        
        vatRateStruct.addBigDecimalValue("NettoDet", vatRateValueTabBrutto.getTotalNetto().asBigDecimal());
        vatRateStruct.addBigDecimalValue("PodatekDet", vatRateValueTabBrutto.getTotalVat().asBigDecimal());
        
      }
      
      table.addElement(vatRateStruct);
    }
    
    return table;
  }
  
  /**
   * @return liczba sekund od północy
   */
  private static Integer createParam3(IDateTime dateTime1) {
    // E.g. 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
    return new Integer(dateTime1.getHour()*3600 + dateTime1.getMinute()*60 + dateTime1.getSecond());     
  }
  
  /**
   * Dodaje do listy partie pozycji z transakcją paliwową.
   *  
   * @param list
   * @param receiptPosTable
   * @param parametry
   * @throws UdrException
   */
  private static void fillPartiaPetrolInfo(ArrayList<TBasicUdrStruct> list, 
                                          UdrTable receiptPosTable, 
                                          PcmRetailDocAspects parametry) throws UdrException {
    
    // Only items with a petrolTransaction field produce a batch row. Its kolejnosc is the 1-based
    // item index, not ExternalId, and typpartii is 1.
    for(int index=0;index<receiptPosTable.getCount();index++) {
      
      UdrStruct itemStruct = 
        (UdrStruct)receiptPosTable.getValue(index);
    
      if (!itemStruct.hasField("petrolTransaction"))
        continue;
      
      TBasicUdrStruct partiaStruct = new TBasicUdrStruct();
    
      try {
        
        partiaStruct.addIntegerValue("towid", 
          parametry.getKeyMapping().getPcmTowId(
            itemStruct.getFieldStringValue("ProductExtId")));
        
      } catch (ESqlDbException x) {
        throw new UdrException(x.getMessage(), x);
      }
      
      partiaStruct.addStringValue("cecha1", itemStruct.getFieldStringValue("petrolTransaction"));
      partiaStruct.addIntegerValue("kolejnosc", index+1);
      partiaStruct.addIntegerValue("typpartii", 1);
      
      list.add(partiaStruct);
    }
  }
  
  /**
   * Tax-free values pass through unchanged; otherwise IVatRate derives the net from the gross at
   * the given rate. A rate the library rejects is printed and null is returned.
   */
  public static BigDecimal computeNettoFromBrutto(
                              boolean taxFree, 
                              BigDecimal stawka, 
                              BigDecimal brutto) {
    if (taxFree)
      return brutto;
    
    BigDecimal netto = null;
    
    IVatRate vatRate = TRetailVatRateFactory.createVatRate();
    
    try {
      
      vatRate.setNumericValue(
          TNumbersFactory.createNumber(stawka));
      
      netto = vatRate.computeNettoFrom(
        TNumbersFactory.createNumber(brutto)).asBigDecimal();
    
    } catch (VatRateInvalidParameterException e) {
      e.printStackTrace();
    }  
    
    return netto; 
  }
  
  /**
   * Tax on a net value: zero for tax-free items, null when the rate is rejected.
   */
  private static INumber computeVatFromNetto(
                              boolean taxFree, 
                              INumber stawka, 
                              INumber netto) {
    if (taxFree)
      return TNumbersFactory.ZERO;
    
    INumber vat = null;
    
    IVatRate vatRate = TRetailVatRateFactory.createVatRate();
    
    try {
      
      vatRate.setNumericValue(
          TNumbersFactory.createNumber(stawka));
      
      vat = vatRate.computeVatFromNetto(netto);
    
    } catch (VatRateInvalidParameterException e) {
      e.printStackTrace();
    }  
    
    return vat; 
  }
  
  /**
   * Tax contained in a gross value: zero for tax-free items, null when the rate is rejected.
   */
  private static BigDecimal computeVatFromBrutto(
                              boolean taxFree, 
                              BigDecimal stawka, 
                              BigDecimal brutto) {
    if (taxFree)
      return new BigDecimal(0);
    
    BigDecimal vat = null;
    
    IVatRate vatRate = TRetailVatRateFactory.createVatRate();
    
    try {
      
      vatRate.setNumericValue(
          TNumbersFactory.createNumber(stawka));
      
      vat = vatRate.computeVatFromBrutto(
        TNumbersFactory.createNumber(brutto)).asBigDecimal();
    
    } catch (VatRateInvalidParameterException e) {
      e.printStackTrace();
    }  
    
    return vat; 
  }
  
  /**
   * Links the document to a register. With releaseResource the resource is released even when the
   * write fails; every call in this class passes false.
   */
  private static void writeToDokKasa(int dokId, int kasaId, ISqlDbResource resource, boolean releaseResource)
      throws UdrException, ESqlDbException {
    
    try {
      TPcmDokKasa.writeDokKasa(kasaId, dokId, resource, false);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }
  
  /**
   * Returns a freshly generated sequence-in-day number for the date when generuj is set, otherwise
   * the fixed value 1.
   */
  private static int getNextInDay(IDateTime date, ISqlDbResource resource, boolean generuj) throws ESqlDbException,
      UdrException {
    
    if (generuj)
      return TPcmDok.nowyKolejnyWDniu(date, resource, false);
    
    return 1;
  }
  
  /**
   * Zwraca numer dokumentu: przekazany w "docNumber", zapisany w bazie dla istniejącego
   * dokumentu lub nowy, wg formatu i licznika numeracji dokumentów.
   */
  public static String getNrDokUpdateCounter(UdrStruct struct, ISqlDbResource resource, int typDok, int magId,
      IDateTime date, int kasaNumer, Integer dokId) throws ESqlDbException, UdrException {
    
    // A String docNumber is taken verbatim and nothing else is read; a null or non-String value
    // falls through.
    if (struct.hasField("docNumber") && struct.getFieldObjectValue("docNumber") != null
        && struct.getFieldObjectValue("docNumber") instanceof String) {
      return struct.getFieldStringValue("docNumber");
    }
    
    // An existing document keeps its stored NrDok, so edits do not read the counter.
    if (dokId != null) {
      
      // Reads NrDok of the existing document; a missing row falls through to the counter.
      UdrStruct nrDokStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
          "SELECT NrDok FROM Dok WHERE DokId = :dokid",
          TSqlDbNamedFactory.createOneIntParamList("dokid", dokId), null, false);
      
      if (nrDokStruct != null) {
        return nrDokStruct.getFieldObjectValue("NrDok").toString();
      }
    }
    
    // Only new documents, or ids without a stored row, reach the counter for this type and
    // warehouse.
    UdrStruct counterStruct = TPcmNumDok.readFormatAndCounter(resource, typDok, magId, true, false);
    
    // The system number is the document id when one is given, replaced by a positive SystemNumber
    // field.
    int systemNumber = 0;
    if (dokId != null) {
      systemNumber = dokId;
    }
    
    int fieldSystemNumber = UdrGetter.getFieldAsInt(struct, "SystemNumber");
    if (fieldSystemNumber > 0) {
      systemNumber = fieldSystemNumber;
    }
    
    // The formatter fills the counter format from both counters, the date, the register number and
    // the system number.
    IDocumentNumberFormatData data = TDocumentNumberFormatter.createDocumentFormatData();
    data.setDocumentCounter(counterStruct.getFieldIntegerValue("counter"));
    data.setDocumentCounterByMag(counterStruct.getFieldIntegerValue("countermag"));
    data.setDocumentDate(date);
    data.setPosNumber(kasaNumer);
    data.setReceiptSystemNumber(systemNumber);
    
    return TDocumentNumberFormatter.createDocumentNumber(counterStruct.getFieldStringValue("format"), data);
  }
  
  /**
   * Zamienia typ formy płatności POS na formę płatności PCM.
   */
  private static int typePaymentFormPosToMarket(int posPaymentFormType) {
    
    // 1 and 2 give 3, 3 gives 2, 4 and 6 give 4, 5 gives 1; 0 and unknown types give 0.
    int formaPlat = 0;
    
    switch (posPaymentFormType) {
      case 1: formaPlat = 3; break;
      case 2: formaPlat = 3; break;
      case 3: formaPlat = 2; break;
      case 4: formaPlat = 4; break;
      case 5: formaPlat = 1; break;
      case 6: formaPlat = 4; break;
      default: break;
    }
    
    return formaPlat;
  }
    
  private static INumber toINumber(BigDecimal value) {
    return TNumbersFactory.createNumber(value);
  }
 
  private static INumber toINumber() {
    return TNumbersFactory.createNumber(0);
  }
    
  /**
   * Both failure kinds of startTransaction become EDbNoneTransactionException, which the save
   * methods rethrow as ESqlDbException.
   */
  private static void locStartTransaction(ISqlDbResource resource) throws EDbNoneTransactionException {
    
    try {
      resource.startTransaction();
    } catch (SqlDbNoneTransactionException e) {
      throw new EDbNoneTransactionException(e.getMessage(), e);
    } catch (SqlDbOutOfResourcesException e) {
      throw new EDbNoneTransactionException(e.getMessage(), e);
    }

  }
  
  /**
   * Commit errors are printed and swallowed; the caller is not told that the commit failed.
   */
  private static void locCommitTransaction(ISqlDbResource resource) {
    
    try {
      resource.commitTransaction();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (SqlDbOutOfResourcesException e) {
      e.printStackTrace();
    }
    
  }

  /**
   * Rollback errors are printed and swallowed, so the exception the caller sees is the original
   * one.
   */
  private static void locRollbackTransaction(ISqlDbResource resource) {
    try {
      resource.rollbackTransaction();    
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (SqlDbOutOfResourcesException e) {
      e.printStackTrace();
    }    
  }

  /**
   * Zapisuje rozbicie dokumentu: netto i podatek ze stawek wyliczonych w cenach magazynowych,
   * wartości detaliczne z informacji o stawkach VAT paragonu.
   * 
   * @param docid
   * @param salesInfoTable - rozbicie wyliczone w cenach magazynowych
   * @param vatRateInfoTable - informacje o stawkach VAT paragonu
   * @param resource
   * @param parameters
   */
  private static void writeToRozbicieDok(
                                      int docid,
                                      UdrTable salesInfoTable,
                                      UdrTable vatRateInfoTable,          
                                      ISqlDbResource resource,
                                      PcmRetailDocAspects parameters) throws UdrException, ESqlDbException {
    
    // First pass, one row per receipt rate: Netto and Podatek come from the first warehouse row
    // with the same mapped rate, 0 when none matches, and NettoDet and PodatekDet from the
    // receipt.
    for(int index=0;index<vatRateInfoTable.getCount();index++) {
      
      TBasicUdrStruct rozbicieDokStruct = new TBasicUdrStruct();
      
      UdrStruct vatRateInfo = (UdrStruct)vatRateInfoTable.getValue(index);
      
      rozbicieDokStruct.addIntegerValue("dokid", docid);
      
      int stawkaId = parameters.getKeyMapping().getPcmStawka(vatRateInfo.getFieldStringValue("VatRateExtId"));
      rozbicieDokStruct.addIntegerValue("stawka", stawkaId);
      
      BigDecimal netto = TNumbersFactory.ZERO.asBigDecimal();
      BigDecimal podatek = TNumbersFactory.ZERO.asBigDecimal();
      
      for(int i=0; i<salesInfoTable.getCount(); i++) {
        
        UdrStruct sale = (UdrStruct)salesInfoTable.getValue(i);
        
        if (stawkaId == sale.getFieldIntegerValue("Stawka").intValue()) {
        
          netto   = sale.getFieldBigDecimalValue("Netto");
          podatek = sale.getFieldBigDecimalValue("Podatek");
          
          break;
        }
      }
      
      rozbicieDokStruct.addBigDecimalValue("Netto", netto);
      rozbicieDokStruct.addBigDecimalValue("Podatek", podatek);      

      rozbicieDokStruct.addBigDecimalValue("NettoDet", vatRateInfo.getFieldBigDecimalValue("netto"));
      rozbicieDokStruct.addBigDecimalValue("PodatekDet", vatRateInfo.getFieldBigDecimalValue("vat"));
      
      TPcmRozbicieDok.writeRozbicieDok(rozbicieDokStruct, resource, false, parameters.getLogger(), false);
    }
    
    // stawki magazynowe bez odpowiednika w stawkach paragonu
    for(int index=0;index<salesInfoTable.getCount();index++) {
      
      TBasicUdrStruct rozbicieDokStruct = new TBasicUdrStruct();
      
      UdrStruct sale = (UdrStruct)salesInfoTable.getValue(index);
      
      rozbicieDokStruct.addIntegerValue("dokid", docid);
      
      int stawkaId = sale.getFieldIntegerValue("Stawka");

      rozbicieDokStruct.addIntegerValue("stawka", stawkaId);
      rozbicieDokStruct.addBigDecimalValue("Netto", sale.getFieldBigDecimalValue("netto"));
      rozbicieDokStruct.addBigDecimalValue("Podatek", sale.getFieldBigDecimalValue("podatek"));
      
      boolean jestStawkaReceipt = false;
      for(int i=0;i<vatRateInfoTable.getCount();i++) {

        UdrStruct  vatRateInfo = (UdrStruct)vatRateInfoTable.getValue(i);
        
        if (stawkaId == parameters.getKeyMapping().getPcmStawka(vatRateInfo.getFieldStringValue("VatRateExtId"))) {
          
          jestStawkaReceipt = true;
          break;
        }
      }
      
      // Warehouse rates without a receipt counterpart are written only when they carry NettoDet,
      // which only the -1 row from wyliczRozbicieDokWCenachMag does; PodatekDet is then 0.
      if (!jestStawkaReceipt && sale.hasField("NettoDet")) {
        
        rozbicieDokStruct.addBigDecimalValue("NettoDet", sale.getFieldBigDecimalValue("NettoDet"));
        rozbicieDokStruct.addBigDecimalValue("PodatekDet", TNumbersFactory.ZERO.asBigDecimal());

        TPcmRozbicieDok.writeRozbicieDok(rozbicieDokStruct, resource, false, parameters.getLogger(), false);
      }
    }
  }   
  
  /**
   * Zapisuje rozbicie dokumentu z informacji o stawkach VAT paragonu.
   * 
   * @param docid
   * @param vatRateInfoTable
   * @param resource
   * @param parameters
   */
  private static void writeToRozbicieDok(
                                      int docid,
                                      UdrTable vatRateInfoTable,  
                                      ISqlDbResource resource,
                                      PcmRetailDocAspects parameters) throws UdrException, ESqlDbException {
    
    // Copies each receipt rate as it is: netto and vat fill both the warehouse and the retail
    // columns.
    for(int index=0;index<vatRateInfoTable.getCount();index++) {
      
      TBasicUdrStruct rozbicieDokStruct = new TBasicUdrStruct();
      
      UdrStruct vatRateReceipt = (UdrStruct)vatRateInfoTable.getValue(index);
      
      rozbicieDokStruct.addIntegerValue("dokid", docid);
      rozbicieDokStruct.addIntegerValue("stawka",
          parameters.getKeyMapping().getPcmStawka(vatRateReceipt.getFieldStringValue("VatRateExtId")));
      
      rozbicieDokStruct.addBigDecimalValue("Netto", vatRateReceipt.getFieldBigDecimalValue("netto"));
      rozbicieDokStruct.addBigDecimalValue("Podatek", vatRateReceipt.getFieldBigDecimalValue("vat"));
      rozbicieDokStruct.addBigDecimalValue("NettoDet", vatRateReceipt.getFieldBigDecimalValue("netto"));
      rozbicieDokStruct.addBigDecimalValue("PodatekDet", vatRateReceipt.getFieldBigDecimalValue("vat"));
      
      TPcmRozbicieDok.writeRozbicieDok(rozbicieDokStruct, resource, false, parameters.getLogger(), false);
    }
  }   

  /**
   * Zapisuje rozbicie dokumentu pomniejszone o wartości zwrotów (wg stawek).
   */
  private static void writeToRozbicieDokWithReturn(int docId,
      UdrTable replyInfoTable, 
      HashMap<Integer, INumber[]> returnPosQuantityTab,
      ISqlDbResource resource,
      PcmRetailDocAspects parameters) throws NumberFormatException, UdrException, ESqlDbException {
    
    // Remembers every rate written from the receipt, so the second loop adds only rates that
    // appear in returns alone.
    ArrayList<Integer> stawki = new ArrayList<Integer>(); 
    
    for(int i=0;i<replyInfoTable.getCount();i++) {
      
      TBasicUdrStruct rozbicieDokStruct = new TBasicUdrStruct();
      
      UdrStruct s = (UdrStruct)replyInfoTable.getValue(i);
      
      Integer stawka = parameters.getKeyMapping().getPcmStawka(s.getFieldStringValue("vatrateextId"));
      
      INumber netto = toINumber(s.getFieldBigDecimalValue("netto"));
      INumber podatek = toINumber(s.getFieldBigDecimalValue("vat"));
      
      stawki.add(stawka);
      
      // Return arrays hold net at index 1 and tax at index 2; e.g. receipt net 100 with returns of
      // 20 at that rate gives 80.
      if (returnPosQuantityTab.containsKey(stawka)) {
        
        netto = netto.subtract(returnPosQuantityTab.get(stawka)[1]);
        podatek = podatek.subtract(returnPosQuantityTab.get(stawka)[2]);
      }
      
      rozbicieDokStruct.addIntegerValue("dokid", docId);
      rozbicieDokStruct.addIntegerValue("stawka", stawka);
      
      rozbicieDokStruct.addBigDecimalValue("Netto", netto.asBigDecimal());
      rozbicieDokStruct.addBigDecimalValue("Podatek", podatek.asBigDecimal());

      rozbicieDokStruct.addBigDecimalValue("NettoDet", netto.asBigDecimal());
      rozbicieDokStruct.addBigDecimalValue("PodatekDet", podatek.asBigDecimal());

      TPcmRozbicieDok.writeRozbicieDok(rozbicieDokStruct, resource, false, parameters.getLogger(), false);
    }
    
    Integer[] table2 = new Integer[returnPosQuantityTab.size()];
    table2 = returnPosQuantityTab.keySet().toArray(table2);
    
    // stawki występujące tylko w zwrotach
    for(Integer stawka: table2) {
      
      // A rate seen only in returns gets a row with the negated return values, e.g. net 20 gives
      // -20.
      if (!stawki.contains(stawka)) {
        
        INumber netto = (returnPosQuantityTab.get(stawka)[1]).negate();
        INumber podatek = (returnPosQuantityTab.get(stawka)[2]).negate();
        
        TBasicUdrStruct rozbicieDokStruct = new TBasicUdrStruct();
          
        rozbicieDokStruct.addIntegerValue("dokid", docId);
        rozbicieDokStruct.addIntegerValue("stawka", stawka);
        
        rozbicieDokStruct.addBigDecimalValue("Netto", netto.asBigDecimal());
        rozbicieDokStruct.addBigDecimalValue("Podatek", podatek.asBigDecimal());

        rozbicieDokStruct.addBigDecimalValue("NettoDet", netto.asBigDecimal());
        rozbicieDokStruct.addBigDecimalValue("PodatekDet", podatek.asBigDecimal());

        TPcmRozbicieDok.writeRozbicieDok(rozbicieDokStruct, resource, false, parameters.getLogger(), false);
          
      }
    }
  }
  
  /**
   * Zapisuje płatności za rachunki z tablicy <code>billsTable</code> jako dokumenty płatności
   * powiązane z paragonem.
   * 
   * @param dokStruct  - nagłówek paragonu (Magid, Uzid, daty, Param3, DokId)
   * @param billsTable   - tablica zapłat za rachunki
   * @param receiptDate
   * @param kasaNumer
   * @param resource 
   * @param parameters
   * @param dokumentZedytowany - czy paragon jest edytowany (nadpisywane są istniejące płatności)
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static void zapiszPlatnosciZaRachunki(
                    UdrStruct dokStruct,
                    UdrTable billsTable,
                    IDateTime receiptDate,
                    int kasaNumer,
                    ISqlDbResource resource,
                    PcmRetailDocAspects parameters,
                    boolean dokumentZedytowany
                    ) throws UdrException, ESqlDbException {
    
    // On edit, existing bill payment documents are paired with bills by position: the i-th bill
    // reuses the i-th stored document in DokId order. Stored documents beyond the bill count are
    // left as they are.
    HashMap<Integer, Integer> creditDocumentMap = new HashMap<Integer, Integer>();

    int dokId = dokStruct.getFieldIntegerValue("DokId");

    if (dokumentZedytowany) {
      
      creditDocumentMap = getBillMap(resource, dokId);
    }

    for(int billIndex=0; billIndex < billsTable.getCount(); billIndex++) {
      
      Integer dokIdRozch = creditDocumentMap.get(billIndex); 
      
      if (dokIdRozch != null) {
        
        // A reused document loses all dependent rows and positions before being rewritten.
        clearAroundDokTable(dokIdRozch, resource, true, Pcm72TekstPoz.isExistsTable(), false);
      }
      
      UdrStruct billStruct = (UdrStruct)billsTable.getValue(billIndex);
      
      INumber valueBill = TNumbersFactory.createNumber(billStruct.getFieldBigDecimalValue("Value"));
      INumber interBill = TNumbersFactory.createNumber(billStruct.getFieldBigDecimalValue("Interest"));
      INumber feeBill   = TNumbersFactory.createNumber(billStruct.getFieldBigDecimalValue("Fee"));
      
      // Numbered with pseudo type -1 in the receipt's warehouse; a reused document keeps its
      // NrDok.
      String nrDok = getNrDokUpdateCounter(dokStruct, resource, -1, dokStruct.getFieldIntegerValue("Magid"), receiptDate, kasaNumer, dokIdRozch);
      
      TBasicUdrStruct _dokStruct = new TBasicUdrStruct();
      
      if (dokIdRozch == null) {
        
        // Only new bill documents get a sequence-in-day number, based on the receipt's Data.
        _dokStruct.addIntegerValue("kolejnywdniu", 
            getNextInDay(TDateTimeFactory.createDateTime(dokStruct.getFieldDateValue("Data")), 
              resource, 
              parameters.isGenerateNextInDay()));
      }
        
      _dokStruct.addIntegerValue("Magid", dokStruct.getFieldIntegerValue("Magid"));
      _dokStruct.addIntegerValue("Uzid" , dokStruct.getFieldIntegerValue("Uzid"));
      
      _dokStruct.addDateValue("Data"   , dokStruct.getFieldDateValue("Data"));
      _dokStruct.addDateValue("Datadod", dokStruct.getFieldDateValue("Datadod"));
      _dokStruct.addDateValue("Datapom", dokStruct.getFieldDateValue("Datapom"));
      
      _dokStruct.addIntegerValue("Param3", dokStruct.getFieldIntegerValue("Param3"));
      
      _dokStruct.addIntegerValue("typdok", 54);
      _dokStruct.addIntegerValue("Opcja2", 6);
      _dokStruct.addIntegerValue("TerminPlat", 1);
      _dokStruct.addIntegerValue("Payment", 1);
      
      // Razem = Value + Interest + Fee, e.g. 100 + 2.50 + 1.00 = 103.50; the three parts go to
      // Kwota1 to Kwota3.
      _dokStruct.addBigDecimalValue("Razem", valueBill.add(interBill.add(feeBill)).asBigDecimal());
      
      _dokStruct.addBigDecimalValue("Kwota1",  valueBill.asBigDecimal());
      _dokStruct.addBigDecimalValue("Kwota2" , interBill.asBigDecimal());
      _dokStruct.addBigDecimalValue("Kwota3" , feeBill.asBigDecimal());
      
      int przypDokid = 0;
      
      if (dokIdRozch == null) {
        
        przypDokid = TPcmDok.writeDok(_dokStruct, nrDok, resource, parameters.getLastAddedIdSql(), false, parameters.getLogger());
        
      } else {
        
        _dokStruct.addIntegerValue("dokid", dokIdRozch.intValue());
        
        TPcmDok.writeDok(_dokStruct, nrDok, resource, "", false, parameters.getLogger());
        
        przypDokid = dokIdRozch;
      }
      
      // Each bill payment depends on the receipt and is linked to the same register; Reason,
      // Barcode and Issuer go to meanings 17, 18 and 31.
      TPcmZaleznosc.writeZaleznosc(przypDokid, dokId, resource, false);
            
      writeToDokKasa(przypDokid, parameters.getKasaId(), resource, false);
      
      writeTekstDok(resource, przypDokid, 17, billStruct.getFieldStringValue("Reason"));
      writeTekstDok(resource, przypDokid, 18, billStruct.getFieldStringValue("Barcode"));
      writeTekstDok(resource, przypDokid, 31, billStruct.getFieldStringValue("Issuer"));
    }    
    
  }
  
  /**
   * @return kolejne identyfikatory płatności za rachunki powiązanych z dokumentem
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static HashMap<Integer, Integer> getBillMap(ISqlDbResource resource, int dokidRef) throws ESqlDbException {
    
    // Selects active type 54 documents with Opcja2 = 6 that depend on the given document, ordered
    // by DokId; the map keys them 0, 1, 2 and so on in that order.
    String sQ = 
      "SELECT Z.DokId AS ZDokid FROM Zaleznosc Z JOIN Dok D ON (D.DokId=Z.DokId) " + 
      "WHERE D.TypDok=:td AND D.Opcja2=:op2 AND Z.PoprzedniDokId=:pd AND D.Aktywny=1 " +
      "ORDER BY Z.DokId";     
    
    HashMap<Integer,Integer>  map = new HashMap<Integer,Integer>();
    
    String nazwaKolumny = "ZDokid";
    
    ArrayList list = TSqlDbNamedFactory.createEmptyParamList();

    list.add(TSqlDbNamedFactory.createParam("op2", 6));
    list.add(TSqlDbNamedFactory.createParam("td" , 54));
    list.add(TSqlDbNamedFactory.createParam("pd" , dokidRef));
    
    try {
      
      UdrClosableIterator listIter = 
          TSqlDbNamedFactory.readIteratorWithRowConv(
              resource, 
              sQ, 
              list, 
              TSqlDbNamedFactory.createOneIntUdrRowConverter(nazwaKolumny, nazwaKolumny), 
              false);
      
      int index = 0;
      
      while(listIter.next()) {
        
        UdrStruct struct = listIter.getCurrentValue(); 
        map.put(index++, struct.getFieldIntegerValue(nazwaKolumny));
      }

      listIter.close();
      
      return map;
    
    } catch (ESqlDbException e) {
      throw new ESqlDbException("Błąd odczytu listy płatności za rachunki", e);
    } catch (UdrException e) {
      throw new ESqlDbException("Błąd odczytu listy płatności za rachunki", e);
    }
  }
  
  private static void writeTekstDok(ISqlDbResource resource, int dokid, int znaczenie, String value) throws UdrException, ESqlDbException {
    
    // The text is trimmed and limited by TTools.strMax to 255 characters before insertion.
    String str = TTools.strMax(String.valueOf(value).trim(), 255);
    
    TBasicUdrStruct _struct = new TBasicUdrStruct();
    
    _struct.addIntegerValue("Dokid", dokid);
    _struct.addIntegerValue("znaczenie", znaczenie);
    _struct.addStringValue("tekst", str);
    
    TPcmTekstDok.writeTekstDok(_struct, resource, "", false);
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static public void clearAroundDokTable(
      int dokId, 
      ISqlDbResource resource, 
      boolean Del_PozDok, 
      boolean Del_TekstPoz, 
      boolean releaseResource) throws ESqlDbException {
    
    // Deletes the document's dependent rows but never the Dok header. Positions go only with
    // Del_PozDok, and TekstPoz only when Del_TekstPoz is set as well. Each statement binds dokId
    // as its single parameter.
    ArrayList<String> sQ = new ArrayList<String>();
    
    sQ.add("DELETE FROM DokKasa WHERE dokid = ?");
    sQ.add("DELETE FROM DokPunkty WHERE DokId = ?");
    sQ.add("DELETE FROM DokWaluta WHERE dokid = ?");
    sQ.add("DELETE FROM Zaleznosc WHERE dokid = ?");
    sQ.add("DELETE FROM DokKontr WHERE dokid = ?");
    sQ.add("DELETE FROM Partia WHERE dokid = ?");
    sQ.add("DELETE FROM RozbicieDok WHERE dokid = ?");
    sQ.add("DELETE FROM TekstDok WHERE dokid = ?");
    sQ.add("DELETE FROM Rozlicza WHERE dokid = ?");
    
    if (Del_PozDok) {
      
      sQ.add("DELETE FROM PozDok WHERE dokid = ?");
      
      if (Del_TekstPoz) {
        
        sQ.add("DELETE FROM TekstPoz WHERE dokid = ?");
      }
    }
    
    try {
      
      for(int index=0;index<sQ.size();index++) {
        
        String sQStr = sQ.get(index);
        
        ArrayList list = TSqlDbFactory.createEmptyParamList();
        
        list.add(TSqlDbFactory.createParam(1, dokId));
        
        TSqlDbFactory.write(resource, sQStr, list, "", false);
      }
      
    } finally {
      
      // With releaseResource the resource is released even when a delete fails.
      if (releaseResource) {
        resource.release();
      }
    }
  }
  
  /**
   * Zapisuje w tekstach dokumentu dane stacji paliw; numer rejestracyjny i kierowca
   * są też dopisywane do danych kontrahenta.
   * 
   * @param dokId
   * @param contractorId
   * @param docCorrectionStruct
   * @param resource
   * @throws UdrException 
   * @throws ESqlDbException 
   */
  @SuppressWarnings("unchecked")
  public static void addPetrolStationInfo(
      int dokId, 
      int contractorId, 
      UdrStruct docCorrectionStruct, 
      ISqlDbResource resource) throws UdrException, ESqlDbException {
    
    // The registration number goes to meaning 11 of the document. For a known contractor it is
    // also appended to the contractor's texts, read with the arguments 31 and 60, unless it is
    // already listed there in any letter case.
    String key = "CarRegistrationNumber";
    if (docCorrectionStruct.hasField(key)) {
    
      Object value = docCorrectionStruct.getFieldObjectValue(key);
      if (value != null && value instanceof String) {
      
        int _max_TekstDok_tekst = 255;
        
        String dane = TTools.strMax(value.toString().trim(), _max_TekstDok_tekst);
        writeTekstDok(resource, dokId, 11, dane);
        
        if (contractorId > 0) {
        
          List<TPcmKontrOpis.KontrOpis> lista = TPcmKontrOpis.getTekst(
            contractorId, 
            31, 
            60, 
            false, resource, false);
          
          ArrayList<String> tabRej = new ArrayList<String>();
          for(TPcmKontrOpis.KontrOpis opis: lista) {
          
            // Each stored text may hold several numbers separated by semicolons; all are flattened
            // into one list for the duplicate check.
            String[] tmpTab = TTools.strSplit(opis.getTekst(), "[;]");
            for(String nr: tmpTab) {
            
              tabRej.add(nr);
            }
          }
          
          if (!DeTools.isStringInListIgnoreCase(tabRej, dane)) {
        
            TPcmKontrOpis.KontrOpis opis;
            
            // The number is appended to the last stored text, or starts a new one when the
            // contractor has none yet.
            if (lista.size() > 0)
              opis = lista.get(lista.size()-1);
            else
              opis = new TPcmKontrOpis.KontrOpis(contractorId);
              
            int znaczenie = opis.getZnaczenie();
            String new_tekst = opis.getTekst() + (opis.getTekst().length() > 0 ? ";" : "") + dane;
          
            // gdy tekst się nie mieści, numer trafia do kolejnego znaczenia
            if (new_tekst.length() > _max_TekstDok_tekst) {
          
              // E.g. a last text of 250 characters plus ';' and a 5-character number makes 256, so
              // the number alone goes to the next meaning.
              znaczenie++;
              new_tekst = dane;
              
            }
        
            TPcmKontrOpis.writeKontrOpis(
              contractorId, 
              znaczenie, 
              new_tekst, 
              resource, 
              false);
        
            // The contractor is marked as changed once its texts are updated.
            TPcmKontrahent.zmianaKontrahent(
              contractorId, 
              resource, 
              false);
          }
        }
      }
    }
    
    // Meter info (9), car type (10), driver name (12) and station comment (8) are stored only when
    // present as a String.
    key = "CarMeterInfo";
    if (docCorrectionStruct.hasField(key)) {
      Object value = docCorrectionStruct.getFieldObjectValue(key);
      if (value != null && value instanceof String)
        writeTekstDok(resource, dokId, 9, value.toString());
    }
    
    key = "CarType";
    if (docCorrectionStruct.hasField(key)) {
      Object value = docCorrectionStruct.getFieldObjectValue(key);
      if (value != null && value instanceof String)
        writeTekstDok(resource, dokId, 10, value.toString());
    }
    
    key = "DriverName";
    if (docCorrectionStruct.hasField(key)) {
      Object value = docCorrectionStruct.getFieldObjectValue(key);
      if (value != null && value instanceof String) {
        
        String nazwa_kierowcy = TTools.strMax(value.toString().trim(), 255);
          
        writeTekstDok(resource, dokId, 12, nazwa_kierowcy);
        
        // A driver not yet listed for the contractor, compared ignoring case, is added as a person
        // and the contractor is marked as changed.
        if (contractorId > 0 && !DeTools.isStringInListIgnoreCase(
              TPcmOsoba.read(contractorId, resource, false), nazwa_kierowcy)) {
            
          TPcmOsoba.write(contractorId, nazwa_kierowcy, resource, false);
          TPcmKontrahent.zmianaKontrahent(contractorId, resource, false);
        }
      }
    }
    
    key = "StationComment";
    if (docCorrectionStruct.hasField(key)) {
      Object value = docCorrectionStruct.getFieldObjectValue(key);
      if (value != null && value instanceof String)
        writeTekstDok(resource, dokId, 8, value.toString());
    }
  }

  /**
   * Groups the joined receipt-position rows of getParIterByDay into one result row per receipt:
   * fourteen receipt columns plus a PozycjePar subtable of its positions.
   */
  static private class TParByDayVerticalConferter implements UdrVerticalConverter {

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {
      
      // Output layout: indexes 0 to 13 are receipt columns and 14 is the position subtable,
      // matching the array built in convertRowList.
      UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
      
      columnMap.put("ParId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      columnMap.put("CechyPar", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
      columnMap.put("RabatBrutto", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("DataCzas", new TUdrColumnMapItem(3, UdrStruct.FieldType.DATE));
      columnMap.put("ParKasjer", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
      columnMap.put("NumerKasy", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      columnMap.put("ParGotowka", new TUdrColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ParBony", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ParCzek", new TUdrColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ParKarta", new TUdrColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ParInneFPlat", new TUdrColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ParWaluty", new TUdrColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ParPrzelew", new TUdrColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("ParDodFPlat", new TUdrColumnMapItem(13, UdrStruct.FieldType.BIGDECIMAL));
      columnMap.put("PozycjePar", new TUdrColumnMapItem(14, UdrStruct.FieldType.TABLE));
      
      return columnMap;
    }

    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap udrColumnMap, Object[] record, Object[] newRecord) {
      // A new output row starts whenever ParId differs between consecutive rows, which depends on
      // the query ordering by ParId.
      UdrRowConverter.UdrColumnMapItem item = udrColumnMap.get("ParId"); 
      if (UdrFactory.getKeyIdAsInt(record[item.getColumnNumber()]) != 
            UdrFactory.getKeyIdAsInt(newRecord[item.getColumnNumber()]))
        return true;
      
      return false;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap udrColumnMap, ArrayList<Object[]> resoult) throws UdrException {

      Object[] newResoultRow = new Object[15];
      
      // Receipt values come from the first row of the group, while every row of the group
      // contributes one position.
      newResoultRow[0] = UdrFactory.getKeyIdAsInt(resoult.get(0)[udrColumnMap.get("ParId").getColumnNumber()]);
      newResoultRow[1] = resoult.get(0)[udrColumnMap.get("CechyPar").getColumnNumber()];
      newResoultRow[2] = resoult.get(0)[udrColumnMap.get("RabatBrutto").getColumnNumber()];
      newResoultRow[3] = resoult.get(0)[udrColumnMap.get("DataCzas").getColumnNumber()];
      newResoultRow[4] = resoult.get(0)[udrColumnMap.get("ParKasjer").getColumnNumber()];
      newResoultRow[5] = resoult.get(0)[udrColumnMap.get("NumerKasy").getColumnNumber()];
      newResoultRow[6] = resoult.get(0)[udrColumnMap.get("ParGotowka").getColumnNumber()];
      newResoultRow[7] = resoult.get(0)[udrColumnMap.get("ParBony").getColumnNumber()];
      newResoultRow[8] = resoult.get(0)[udrColumnMap.get("ParCzek").getColumnNumber()];
      newResoultRow[9] = resoult.get(0)[udrColumnMap.get("ParKarta").getColumnNumber()];
      newResoultRow[10] = resoult.get(0)[udrColumnMap.get("ParInneFPlat").getColumnNumber()];
      newResoultRow[11] = resoult.get(0)[udrColumnMap.get("ParWaluty").getColumnNumber()];
      newResoultRow[12] = resoult.get(0)[udrColumnMap.get("ParPrzelew").getColumnNumber()];
      newResoultRow[13] = resoult.get(0)[udrColumnMap.get("ParDodFPlat").getColumnNumber()];
      
      //podtabela pozycji paragonu
      TBaseUdrTable pozycjePar = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      TBasicUdrStruct poz;
      for(int i = 0; i < resoult.size(); i++){
        poz = new TBasicUdrStruct();
        poz.addIntegerValue("TowarId", UdrFactory.getKeyIdAsInt(resoult.get(i)[udrColumnMap.get("TowId").getColumnNumber()]));
        poz.addIntegerValue("PozycjaStawka", (Integer)resoult.get(i)[udrColumnMap.get("PozycjaStawka").getColumnNumber()]);
        poz.addBigDecimalValue("PozycjaIlosc", (BigDecimal)resoult.get(i)[udrColumnMap.get("PozycjaIlosc").getColumnNumber()]);
        poz.addBigDecimalValue("PozycjaWartoscSprzBrutto", (BigDecimal)resoult.get(i)[udrColumnMap.get("PozycjaWartoscSprzBrutto").getColumnNumber()]);
        pozycjePar.addElement(poz);
      }
      
      newResoultRow[14] = pozycjePar;
      
      return newResoultRow;
    } 
  } 
  
  /**
   * Pobiera iterator paragonów z danego dnia.
   * 
   * @param resource
   * @param date
   * @param transaction
   * @return iterator paragonów z pozycjami
   * @throws ESqlDbException
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static UdrClosableIterator getParIterByDay(ISqlDbResource resource, IDateTime date, boolean transaction) throws ESqlDbException {
    
    // The day bounds 00:00:00 and 23:59:59 are set on duplicates of the date and both are
    // inclusive; an invalid time is only printed.
    IDateTime dateFrom = date.duplicate();
    IDateTime dateTo = date.duplicate();
    
    try {
      
      dateFrom.setTime(0, 0, 0);
      dateTo.setTime(23, 59, 59);
    
    } catch (EInvalidDateTimeException e) {
      e.printStackTrace();
    }
    
    // Receipts with TypPar = 0 inside the day, left-joined to their register and positions, one
    // row per position, ordered by ParId for the grouping converter.
    String sQ = 
        "SELECT p.ParId AS ParId, p.CechyPar AS CechyPar, p.Rabat AS RabatBrutto, p.DataCzas AS DataCzas, " +
          "p.Kasjer AS ParKasjer, p.Gotowka AS ParGotowka, p.Bony AS ParBony, p.Czek AS ParCzek, " + 
            "p.Karta AS ParKarta, p.InneFPlat AS ParInneFPlat, p.Waluty AS ParWaluty, p.Przelew AS ParPrzelew, " + 
              "p.DodFPlat AS ParDodFPlat, k.Numer AS NumerKasy, pp.TowId AS TowId, pp.Stawka AS PozycjaStawka, pp.Ilosc AS PozycjaIlosc, " +
                "pp.WartoscBrutto AS PozycjaWartoscSprzBrutto " + 
                  "FROM Paragon p LEFT JOIN Kasa k ON (p.KasaId = k.KasaId) LEFT JOIN PozPar pp ON (p.ParId = pp.ParId) " + 
                    "WHERE p.TypPar = 0 AND (p.DataCzas >= :dataOd AND p.DataCzas <= :dataDo) " +
                      "ORDER BY ParId";
    
    ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
    paramList.add(TSqlDbNamedFactory.createParam("dataOd",dateFrom));
    paramList.add(TSqlDbNamedFactory.createParam("dataDo",dateTo));
    
    return TSqlDbNamedFactory.readIteratorWithVertConv(resource, 
        sQ, 
        paramList,
        new TParByDayVerticalConferter(),
        transaction);
  }
  
  /**
   * Pobiera ilość paragonów w danym dniu.
   * 
   * @param resource
   * @param date
   * @param transaction
   * @return ilość paragonów
   * @throws UdrException 
   * @throws ESqlDbException
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static int getParCountByDay(ISqlDbResource resource, IDateTime date, boolean transaction) throws ESqlDbException, UdrException {
    
    IDateTime dateFrom = date.duplicate();
    IDateTime dateTo = date.duplicate();
    
    try {
      
      dateFrom.setTime(0, 0, 0);
      dateTo.setTime(23, 59, 59);
    
    } catch (EInvalidDateTimeException e) {
      e.printStackTrace();
    }
    
    // Counts TypPar = 0 receipts in the same inclusive day range as getParIterByDay.
    String sQ = 
      " SELECT Count(*) AS DocCount FROM Paragon WHERE Paragon.TypPar = 0 AND " +
        "(Paragon.DataCzas >= :dataOd AND Paragon.DataCzas <= :dataDo)";
    
    ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
    paramList.add(TSqlDbNamedFactory.createParam("dataOd",dateFrom));
    paramList.add(TSqlDbNamedFactory.createParam("dataDo",dateTo));
    
    UdrStruct udrStruct = TSqlDbNamedFactory.readStructWithRowConv(resource, 
        sQ, paramList, null, "", transaction);
    
    return udrStruct.getFieldIntegerValue("DocCount");
  }
  
  /**
   * Zwraca ceny po rabacie pozycji faktury z pola "DiscountedPrice" (tylko pozycje bez rabatu
   * procentowego/wartościowego, których cena różni się od ceny po rabacie). Gdy żadna pozycja
   * nie ma tego pola, wylicza rabat kwotowy.
   * 
   * @param fackturaStruct
   * @return mapa: indeks pozycji -> cena po rabacie
   */
  private static HashMap<Integer, INumber> getPriceValueDiscountForInvoice(UdrStruct fackturaStruct) 
                                                                           throws UdrException {
    
    boolean wystepujeRabat = false;
    String discountedPrice = "DiscountedPrice";
    
    HashMap<Integer, INumber> mapaRabatowKwotowychDoFaktury = new HashMap<Integer, INumber>();
    
    UdrTable pozycjeDokFaktura = fackturaStruct.getFieldTableValue("DocItems");   
        
    for(int faktura = 0; faktura < pozycjeDokFaktura.getCount(); faktura ++) {
      
      UdrStruct pozycjaFaktury = (UdrStruct)pozycjeDokFaktura.getValue(faktura);
      
      INumber cenaPrzedRabatem = TNumbersFactory.createNumber(pozycjaFaktury.getFieldBigDecimalValue("Price"));

      int pozycjaFakturyTyprabatu =  pozycjaFaktury.getFieldIntegerValue("discounttype");
    
      // A DiscountedPrice field on any item switches off the fallback even when no entry ends up
      // in the map. Entries are kept only for discount type 0 with a different price, e.g. Price
      // 10 and DiscountedPrice 8 store 8 at that index.
      if (pozycjaFaktury.hasField(discountedPrice) && pozycjaFaktury.getFieldObjectValue(discountedPrice) != null)
      {
        wystepujeRabat = true;
        
        INumber cenaPoRabacie = TNumbersFactory.createNumber(
          pozycjaFaktury.getFieldBigDecimalValue(discountedPrice));
   
        if (pozycjaFakturyTyprabatu == 0 && cenaPrzedRabatem.compareTo(cenaPoRabacie) != 0) {
          
          mapaRabatowKwotowychDoFaktury.put(faktura, cenaPoRabacie);
        }
      }
    }
    return wystepujeRabat ? mapaRabatowKwotowychDoFaktury : TPcmRabatKwotowy.obliczRabatKwotowy(fackturaStruct, TPcmRabatKwotowy.SourceType.DataExchange_Receipt);
  }
  
  private static String codeCustomerCardNumberToTekstDok(String ccCustumer, String cccustomernumber) {
    
    String ccc = stringOrNull(ccCustumer);    
    
    // Produces the first value, a semicolon, the second value and a trailing semicolon, e.g. card
    // code 123 and number 456 give 123;456; and a null first value becomes empty.
    StringBuilder str = new StringBuilder( 2 * ccc.length() + 2);
    
    str.append(ccc); str.append(';'); 
    str.append(cccustomernumber); str.append(';');
    
    return str.toString();
  }
  
  private static void printDokidInStockQuantity(int dokid, PcmRetailDocAspects parameters) {
    // Writes the marker only when a stock logger is configured.
    if (parameters.getStockLogger() != null) {
      parameters.getStockLogger().logEvent(Level.INFO, "### DokId=" + dokid);
    }
  }
        
  public static void printDocumentNotChangeStock(
      int dokId, 
      int magId, 
      String nrDok, 
      boolean isNewDok, 
      boolean zmienStanMagazynu, 
      IEventJournal logger) {

    // Warns only for a new document that left stock unchanged; without a journal the message goes
    // to standard error.
    if (isNewDok && !zmienStanMagazynu) { 
      
      String mess = String.format("Nowy dokument dokid = %d, nr = %s nie zmienił stanu magazynu magid = %d.", dokId, nrDok, magId);
          
      if (logger != null) {
        logger.logEvent(Level.WARNING, mess);
      } else {
        System.err.println(mess);
      }
    }
  }
  
  /**
   * Zwraca dane kasy z parametrów, a gdy ich brak - odczytane z bazy.
   *  
   * @param parameters
   * @param resource
   * @return dane kasy
   * @throws ESqlDbException gdy brak kasy
   * @throws UdrException
   */
  private static UdrStruct getKasaInfo(PcmRetailDocAspects parameters, ISqlDbResource resource) throws ESqlDbException, UdrException {
    // Preloaded register data takes precedence, so no query is made when the parameters carry it.
    UdrStruct kasaInfoStruct = parameters.getKasaInfo();
    
    if (kasaInfoStruct == null) {
      kasaInfoStruct = TPcmKasa.readKasaInfoByKasaId(parameters.getKasaId(), resource, false);
    }
    
    if (kasaInfoStruct == null)
      throw new ESqlDbException("W bazie brak aktywnej kasy typu pcpos7 o identyfikatorze = "+ parameters.getKasaId());
    
    return kasaInfoStruct;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void zapiszDokKurs(ISqlDbResource resource, IEventJournal eventJournal, UdrTable docRate, int dokId) throws ESqlDbException, UdrException {
    
    try {
    
      // Inserts one DokKurs row per rate entry that has CurrencyExtId, with Znaczenie set to the
      // entry's index, so skipped entries leave gaps such as 0 and 2.
      StringBuilder sQ = new StringBuilder("");
      
      sQ.append("insert into DokKurs(DokId, Znaczenie, WalId, Kurs, Data, NrTabeli) ");
      sQ.append("values(:DokId, :Znaczenie, :WalId, :Kurs, :Data, :NrTabeli) ");
  
      UdrStruct docRateStruct;
      
      Integer WalId;
      Integer currencyExtId;
      
      ArrayList paramList = new ArrayList();
      
      for(int idx=0; idx < docRate.getCount(); idx++) {
        docRateStruct = (UdrStruct)docRate.getValue(idx);
        
        WalId = docRateStruct.getFieldIntegerValue("CurrencyId");
        currencyExtId = null;
        
        if (docRateStruct.hasField("CurrencyExtId"))
          currencyExtId = docRateStruct.getFieldIntegerValue("CurrencyExtId");
        
        if (currencyExtId != null) {
          
          paramList.clear();
          
          paramList.add(TSqlDbNamedFactory.createParam("DokId", dokId));
          paramList.add(TSqlDbNamedFactory.createParam("Znaczenie", idx));
          paramList.add(TSqlDbNamedFactory.createParam("WalId", currencyExtId));
          paramList.add(TSqlDbNamedFactory.createParam("Kurs", docRateStruct.getFieldBigDecimalValue("Rate")));
          paramList.add(TSqlDbNamedFactory.createParam("Data", docRateStruct.getFieldDateValue("Date")));
          paramList.add(TSqlDbNamedFactory.createParam("NrTabeli", docRateStruct.getFieldStringValue("TableNumber")));
          
          TSqlDbNamedFactory.write(resource, sQ.toString(), paramList, "", false);
          
        } else {
          
          // Entries without CurrencyExtId are logged as warnings and not inserted; eventJournal
          // must be non-null on this path.
          eventJournal.logEvent(Level.WARNING, "Eksport historii z tabeli ReceiptRateLog (PcPos7) " +
          "dla waluty o ID=" + WalId.intValue() + " do tabeli DokKurs (Pcm) był niemożliwy, ponieważ nieznany jest ExternalId (ID waluty po stronie Pcm) !!");
        }
      }
      
    } catch (UdrException x) {
      throw x;
    } catch (ESqlDbException x) {
      // A database error ends the loop and is logged at INFO level and swallowed, so earlier
      // inserts stay and later entries are not attempted.
      eventJournal.logEvent(Level.INFO, "Współpracująca wersja PCM nie obsługuje zapisu do tabeli ReceiptRateLog", x);
    }
  }
  
  /**
   * Wyjątek braku transakcji.  
   */
  public static class EDbNoneTransactionException extends Exception {

    private static final long serialVersionUID = 1L;

    public EDbNoneTransactionException(String message) {
      super(message);
    }

    public EDbNoneTransactionException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
