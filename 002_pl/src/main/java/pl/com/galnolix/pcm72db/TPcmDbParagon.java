package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.pcm72dataexchange.TPcmDbApi;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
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
	
	// wyjątek zgłaszany, gdy nie można otworzyć wymaganej transakcji
	public static class EDbNoneTransactionException extends Exception {

		private static final long serialVersionUID = 1L;

		public EDbNoneTransactionException( String message ) {
			super(message);
		}

		public EDbNoneTransactionException( String message, Throwable cause ) {
			super(message, cause);
		}

	};    

	  public enum TrybPclExport {
	      Brak,
	      TylkoKodyDlugie,
	      TakzeKodyKrotkie
	  };

	static public UdrStruct zapiszParagon( ISqlDbResource resource, UdrStruct paragon, int typDokumentu, PcmRetailDocAspects docAspects, boolean rozliczajPartie, Integer dokRef, boolean odejmujRachunki ) throws UdrException, ESqlDbException {

    // Only these six document types are accepted; any other value fails here, before a transaction
    // is opened or anything is written. Branches further down that test for types 10, 5 or 28 can
    // therefore never be taken through this method.
    if ( typDokumentu != 21 && typDokumentu != 59 && typDokumentu != 75 && typDokumentu != 55 && typDokumentu != 112 && typDokumentu != 77 ) {
      throw new ESqlDbException( "Nierozpoznany typ dokumentu ["+String.valueOf(typDokumentu)+"]. Obsługiwane typy to : "+String.valueOf(21)+" - paragon, "+String.valueOf(59)+" - paragon anulowany, "+String.valueOf(75)+" - Sprzedaż Winiet "+String.valueOf(55)+" - Wydanie Prezentu "+String.valueOf(112)+" - Faktura fskalna "+String.valueOf(77)+" - Przyjęcie zużytych opakowań " );
    }
    	
    // The transaction is opened only when the aspects ask for it, and the same flag decides commit
    // and rollback below. When it is off, the caller owns the transaction and this method neither
    // commits nor rolls back.
    if (docAspects.isOpenTransaction()) {
      try {
        locStartTransaction(resource);
      } catch (EDbNoneTransactionException ex) {
        throw new ESqlDbException("Nie można otworzyć wymaganej transakcji", ex);
      }
    }
    
    // Every exception inside this block rolls back the transaction opened above, if it was opened.
    // A UdrException is rethrown unchanged; any other exception is wrapped in an ESqlDbException.
    try {
      UdrStruct kasaInfo = getKasaInfo(docAspects, resource);
      int magid = kasaInfo.getFieldIntegerValue("MagId");
      int kasaid = kasaInfo.getFieldIntegerValue("Numer");
    	
      TBasicUdrStruct dok = new TBasicUdrStruct();

    	// Both flags start true and are lowered only when the receipt carries a DokId. A receipt
    	// without a DokId is always treated as new and as a document that was deleted.
    	boolean czyNowyParagon = true;
    	boolean dokumentBylUsuniety = true;

    	Integer dokid = null;
      if ( paragon.hasField("DokId") ) {
      	dokid = paragon.getFieldIntegerValue("DokId");

        // Any failure while reading the existing document is swallowed. The document then stays
        // counted as deleted, and that affects the stock-change decision further down.
        try {
          Pcm72Dok pcm72Dok = new Pcm72Dok();
          pcm72Dok.fill(dokid, resource, false);
          if (pcm72Dok.getAktywny() == 1)
            dokumentBylUsuniety = false;
        } catch (Throwable th) { }
                
        // When an existing document is rewritten, the surrounding rows and the document texts with
        // meanings 1000 to 1500 are cleared first. The rewrite then starts from a clean state for
        // those ranges.
        czyNowyParagon = false;
        clearAroundDokTable(dokid, resource, false, false, false, false);
      	Pcm72TekstDok.deleteTekstDokZakres(resource, dokid, 1000, 1500, false);
      }

      UdrTable walInfo = paragon.getFieldTableValue("CurrencyInfo");
      UdrTable docItems = paragon.getFieldTableValue("DocItems");
      UdrTable deletedDocItems = paragon.getFieldTableValue("DeletedDocItems");
      
      String docNoAndSeries;
      
    	// data dokumentu
      IDateTime dateAndTime = TDateTimeFactory.createDateTime( paragon.getFieldDateValue("DateTime") );
    	IDateTime dateOnly;
    	// The document date keeps only year, month and day. The full time of day is kept
    	// separately in Param3 and Param6.
    	try {
        dateOnly = TDateTimeFactory.createDateTime( dateAndTime.getYear(), dateAndTime.getMonth(), dateAndTime.getDay() );
      } catch (EInvalidDateTimeException ex) {
        throw new UdrException( ex.getMessage(), ex );
      }
      
      int uzId = docAspects.getKeyMapping().getPcmUzId( paragon.getFieldStringValue("OperatorExtId") );
      
    	dok.addIntegerValue("Magid", magid );
    	dok.addIntegerValue("Uzid", uzId );

      // The next number in the day is taken only for a new receipt. A rewritten receipt keeps the
      // value it already has in the database.
      if (czyNowyParagon)
    	  dok.addIntegerValue("kolejnywdniu", getNextInDay(dateOnly, resource, docAspects.isGenerateNextInDay()));
    	
    	dok.addDateValue("Data", new Timestamp(dateOnly.getTime().getTime()));
    	dok.addDateValue("Datadod", new Timestamp(dateOnly.getTime().getTime()));
    	dok.addDateValue("Datapom", new Timestamp(dateOnly.getTime().getTime()));
    	
    	Integer param3 = createParam3( dateAndTime );
    	dok.addIntegerValue("Param3", param3);
    	dok.addIntegerValue("Param6", param3.intValue());

      Integer roundUp = paragon.getFieldIntegerValue("DiscountRoundupMethod");
      dok.addIntegerValue("Param5", roundUp);

      // This branch is never taken here, because type 10 is rejected at the top of the method.
      if (typDokumentu == 10) {
      	dok.addIntegerValue("opcja1", 1);
      }
      dok.addIntegerValue("typdok", typDokumentu);
      
      if ( paragon.hasField("TotalPCLCouponUsed") )
        dok.addIntegerValue("TotalPCLCouponUsed", paragon.getFieldIntegerValue("TotalPCLCouponUsed") );
      if ( paragon.hasField("TotalPCLCouponValue") )
        dok.addBigDecimalValue("TotalPCLCouponValue", paragon.getFieldBigDecimalValue("TotalPCLCouponValue") );
      if ( paragon.hasField("TotalItemQuantity") )
        dok.addBigDecimalValue("TotalItemQuantity", paragon.getFieldBigDecimalValue("TotalItemQuantity") );
      
      // numer dokumentu
      docNoAndSeries = getNrDokUpdateCounter( paragon, resource, typDokumentu, magid, dateAndTime, kasaid, dokid);

      // Rabat
      if ( paragon.getFieldBigDecimalValue("valueDiscount") != BigDecimal.ZERO ) {
      	dok.addBigDecimalValue("rabatproc", TNumbersFactory.ZERO.asBigDecimal() );
      }
      else if ( paragon.getFieldBigDecimalValue("TotalDiscount") != BigDecimal.ZERO ) {
      	INumber bruttoPoRabacie = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("TotalBrutto") );
      	INumber rabatRazem = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("TotalDiscount") );
      	INumber bruttoPrzedRabatem = bruttoPoRabacie.add(rabatRazem);
      	// This guard prevents division by zero. Example: a brutto after discount of 90 and a
      	// discount of 10 give 10 / 100 = 0.1000 at scale 4.
      	if ( bruttoPrzedRabatem.compareTo(TNumbersFactory.ZERO) != 0 ) {
      		dok.addBigDecimalValue("rabatproc", rabatRazem.divideStd(bruttoPrzedRabatem, 4).asBigDecimal() );
      	}
      }
      
      HashMap rabatKwotowy = TPcmRabatKwotowy.obliczRabatKwotowy( paragon, TPcmRabatKwotowy.SourceType.DataExchange_Receipt );
      
      // netto dokumentu: netto bez zwróconych kaucji, z kaucjami sprzedanymi
       BigDecimal nettoDokumentu = paragon.getFieldBigDecimalValue("TotalNetto").subtract(paragon.getFieldBigDecimalValue("DepositReturned")).add(paragon.getFieldBigDecimalValue("DepositSold"));
       
       // dla wydania prezentu i przyjęcia opakowań netto to suma cen bazowych pozycji
       if (typDokumentu == 55 || typDokumentu == 77) {
         INumber sumaCenBazowych = TNumbersFactory.ZERO;
         for (int i = 0; i < docItems.getCount(); i++) {
           UdrStruct docItem = (UdrStruct)docItems.getValue(i);
           if (docItem.hasField("BasePrice") && docItem.getFieldBigDecimalValue("BasePrice") != null)
             sumaCenBazowych = sumaCenBazowych.add( TNumbersFactory.createNumber(docItem.getFieldBigDecimalValue("BasePrice")).multiply(TNumbersFactory.createNumber(docItem.getFieldBigDecimalValue("Quantity"))) );
         }
         nettoDokumentu = sumaCenBazowych.asBigDecimal();
       }
       
       if (typDokumentu == 21 && paragon.hasField("IsfiscalPresent") && 
       		 paragon.getFieldBooleanValue("IsfiscalPresent"))
       	dok.addIntegerValue("Opcja3", 1);

      if ( paragon.hasField("PriceLevel") && paragon.getFieldIntegerValue("PriceLevel") != null )
        dok.addIntegerValue("PoziomCen", paragon.getFieldIntegerValue("PriceLevel"));
      
      INumber totalBill = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("TotalBill") );
      
      // wartości sumaryczne
      dok.addBigDecimalValue("netto", nettoDokumentu);
      dok.addBigDecimalValue("podatek", paragon.getFieldBigDecimalValue("TotalVat"));
      // When bills are subtracted, Razem, DoZaplaty and Zaplacono all become TotalToPay minus
      // TotalBill. Example: 120 − 20 = 100.
      if (odejmujRachunki)
        dok.addBigDecimalValue("Razem", paragon.getFieldBigDecimalValue("TotalToPay").subtract(totalBill.asBigDecimal()));
      else 
        dok.addBigDecimalValue("Razem", paragon.getFieldBigDecimalValue("TotalToPay"));
      
      // Both sides of this test check type 59, so only a cancelled receipt gets zero to pay and
      // zero paid.
      if (typDokumentu == 59 || typDokumentu == 59) {
        // paragon anulowany
        dok.addBigDecimalValue("DoZaplaty", BigDecimal.ZERO);
        dok.addBigDecimalValue("Zaplacono", BigDecimal.ZERO);
      }
      else {
        if (odejmujRachunki) {
          dok.addBigDecimalValue("DoZaplaty", paragon.getFieldBigDecimalValue("TotalToPay").subtract(totalBill.asBigDecimal()));
          dok.addBigDecimalValue("Zaplacono", paragon.getFieldBigDecimalValue("TotalToPay").subtract(totalBill.asBigDecimal()));
        }
        else {
          dok.addBigDecimalValue("DoZaplaty", paragon.getFieldBigDecimalValue("TotalToPay"));
          dok.addBigDecimalValue("Zaplacono", paragon.getFieldBigDecimalValue("TotalToPay"));
        }
      }

      INumber depositSold = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("DepositSold"));
    	dok.addBigDecimalValue("kwota1", depositSold.asBigDecimal() );
      dok.addBigDecimalValue("kwota2", paragon.getFieldBigDecimalValue("DepositReturned") );
      dok.addBigDecimalValue("kwota3", paragon.getFieldBigDecimalValue("TotalDiscount") );
      
      dok.addBigDecimalValue("TotalBillValue", paragon.getFieldBigDecimalValue("TotalBill") );
      dok.addBigDecimalValue("TotalPrePaidValue", paragon.getFieldBigDecimalValue("TotalPrePaid") );
      
      // The field name tested here differs in case from the one read on the next line. If the
      // check fails, the count is written as zero.
      if ( paragon.hasField("TotalBilLCount") )
      	dok.addIntegerValue("TotalBillCount", paragon.getFieldIntegerValue("TotalBillCount"));
      else
      	dok.addIntegerValue("TotalBillCount", TNumbersFactory.ZERO.asInteger() );

      // Podsumowanie form płatności:
    	BigDecimal kwotaTyp3 = BigDecimal.ZERO;
    	BigDecimal kwotaTyp12 = BigDecimal.ZERO;
    	BigDecimal kwotaTyp4 = BigDecimal.ZERO;
    	BigDecimal kwotaEuroTyp0 = BigDecimal.ZERO;  // typ 0 w euro
    	BigDecimal kwotaEuro = BigDecimal.ZERO;  // Wartość transakcji w euro
    	BigDecimal kursEuro = BigDecimal.ZERO; // Kurs euro
    	BigDecimal kwotaTyp6 = BigDecimal.ZERO;
    	BigDecimal kwotaTyp5 = BigDecimal.ZERO;
    	BigDecimal kwotaTyp6Zwrot = BigDecimal.ZERO;  // typ 6 przy odejmowaniu rachunków
    	
      // The currency information is reduced by the bill total before the payment forms are summed.
      // From here on, every payment amount already has the bills taken off.
      if (odejmujRachunki && totalBill.isPositive()) 
        walInfo = odejmijRachunki( walInfo, totalBill );

    	// informacja o walutach:
      int EUROid = TTools.parseInt(TPcmWaluta.readEUROid(resource, false), -1);
      List<TBasicUdrStruct> walList = new ArrayList<TBasicUdrStruct>();
      List<Pcm72DokBon> bonList = new ArrayList<Pcm72DokBon>();
      int nrBon = 1;
      for (int iWal = 0; iWal < walInfo.getCount(); iWal++) {
        UdrStruct walInfoPojedyncze = (UdrStruct)walInfo.getValue(iWal);
        int walid = docAspects.getKeyMapping().getPcmWalId(walInfoPojedyncze.getFieldStringValue("CurrencyExtId"));
        // If more than one currency entry maps to the euro id, the last one wins for the euro
        // amount and the euro rate.
        if (EUROid == walid) {
        	kwotaEuro = TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("TotalInCurrency")).subtract(TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal();
        	kursEuro = walInfoPojedyncze.getFieldBigDecimalValue("CurrencyRate");
        	}
        // Only non-default currencies become currency rows. The default currency is still scanned
        // for payment forms and coupons.
        if ( walInfoPojedyncze.getFieldBooleanValue("IsDefault") == false ) {
	        TBasicUdrStruct walStruct = new TBasicUdrStruct();
	        walStruct.addIntegerValue("walid", walid );
	        walStruct.addBigDecimalValue("walkwota", TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("TotalInCurrency")).subtract(TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal() );
	        walStruct.addBigDecimalValue("kurs", walInfoPojedyncze.getFieldBigDecimalValue("CurrencyRate") );
	        walStruct.addBigDecimalValue("dokkwota", TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("Total")).subtract(TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("Change"))).asBigDecimal() );
	        walList.add(walStruct);
        }
      
        UdrTable paymentFormTable = walInfoPojedyncze.getFieldTableValue("PaymentForms");
        for (int iPayment = 0; iPayment < paymentFormTable.getCount(); iPayment++) {
          UdrStruct paymentForm = (UdrStruct)paymentFormTable.getValue(iPayment);
          int paymentFormType = paymentForm.getFieldIntegerValue("paymentformtype");
          int platId = docAspects.getKeyMapping().getPcmPlatId(paymentForm.getFieldStringValue("PaymentFormExtId"));
        	// Each payment counts as its value minus its change. Example: 50 paid with 7.80 change
        	// gives 42.20.
        	INumber wartoscPlatnosci = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Value")).subtract(TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Change")));
        	
        	// A type 0 payment in euro is added to the euro total. It then still goes through the
        	// chain below, which has no branch for type 0.
        	if ( paymentFormType == 0 && EUROid == walid ) {
        		// Euro
        		kwotaEuroTyp0 = kwotaEuroTyp0.add(wartoscPlatnosci.asBigDecimal());
        	}            	
            if ( paymentFormType == 1 ) {
            	kwotaTyp12 = kwotaTyp12.add( wartoscPlatnosci.asBigDecimal() );
            }
            else if ( paymentFormType == 2 ) {
            	kwotaTyp12 = kwotaTyp12.add( wartoscPlatnosci.asBigDecimal() );
            }
            else if ( paymentFormType == 3 ) {
          	  kwotaTyp3 = kwotaTyp3.add( wartoscPlatnosci.asBigDecimal() );
            }
        	else if (paymentFormType == 4) {
        		kwotaTyp4 = kwotaTyp4.add(wartoscPlatnosci.asBigDecimal());
        	}
        	else if (paymentFormType == 5) {
        		kwotaTyp5 = kwotaTyp5.add(wartoscPlatnosci.asBigDecimal());
        	}
            else if ( paymentFormType == 6 ) {
            	// When bills are subtracted, type 6 payments go to the separate return total
            	// (kwota12) instead of kwota10.
            	if (odejmujRachunki == false)
            		kwotaTyp6 = kwotaTyp6.add(wartoscPlatnosci.asBigDecimal());
            	else
            		kwotaTyp6Zwrot = kwotaTyp6Zwrot.add(wartoscPlatnosci.asBigDecimal());
            } 

	        if (paymentForm.hasField("Coupons")) {
	          UdrTable coupons = paymentForm.getFieldTableValue("Coupons");
	          for (int iKupon = 0; iKupon < coupons.getCount(); iKupon++) {
	            UdrStruct coupon = (UdrStruct)coupons.getValue(iKupon);
	            Pcm72DokBon dokBon = new Pcm72DokBon();
	            dokBon.setWalId(walid);
	            dokBon.setFormPlatnId(platId);
	            // Coupon order numbers run from 1 across all currencies and payment forms, in the
	            // order they are read.
	            dokBon.setKolejnoscBonu(nrBon++);
	            dokBon.setKodBonu(coupon.getFieldStringValue("BonCode"));
	            dokBon.setNazwaSerwisu(coupon.getFieldStringValue("ServiceName"));
	            dokBon.setIdTransakcji(coupon.getFieldStringValue("TransactionId"));
	            dokBon.setTypBonu(coupon.getFieldIntegerValue("BonType"));
	            dokBon.setWartoscBonu(TNumbersFactory.createNumber(coupon.getFieldBigDecimalValue("BonValue")));
	            dokBon.setCzasTransakcji(TDateTimeFactory.createDateTime(coupon.getFieldDateValue("TransactionTime")));
	            bonList.add(dokBon);
	          }
	        }
	      }
      }
      // The iterator is taken now, but the currency rows are written only after the document has
      // its id, further down.
      Iterator it = walList.iterator();
      
      // teksty dokumentu z formami płatności
      List<Pcm72TekstDok> tekstDok = createTekstDokFormyPlatnosciLista( walInfo, docAspects.getKeyMapping(), false );
      
      // AddOperatorExtId
      String operatorExtId = UdrGetter.getFieldAsString( paragon, "AddOperatorExtId" ).trim();
      if (operatorExtId.length() > 0) {
        int operatorPcmExtId = docAspects.getKeyMapping().getPcmUzId(operatorExtId);
        tekstDok.add( new Pcm72TekstDok( String.valueOf( operatorPcmExtId ), 14 ) );
      }
      else {
      	// Each optional text follows the same rule: if the value is empty and the receipt is being
      	// rewritten, the stored text with that meaning is removed. Otherwise an old value would
      	// survive the rewrite.
      	if ( !czyNowyParagon )
      		Pcm72TekstDok.delete(resource, dokid, 14, false);
      }

      String postalCode = UdrGetter.getFieldAsString( paragon, "PostalCode" ).trim();
      if (postalCode.length() > 0) {
        tekstDok.add( new Pcm72TekstDok( postalCode, 7 ) );
      }
      else {
      	if ( !czyNowyParagon )
      		Pcm72TekstDok.delete(resource, dokid, 7, false);
      }

      if (paragon.hasField("AdditionalLoyaltyCoupon")) {
        UdrTable additionalLoyaltyCoupons = paragon.getFieldTableValue("AdditionalLoyaltyCoupon");
        String couponString = "";
        for (int iCoupon = 0; iCoupon < additionalLoyaltyCoupons.getCount(); iCoupon++) {
          // Example: coupons A, B and C are joined as "A;B;C" and stored under meaning 25. If the
          // field is missing, nothing is deleted.
          if (iCoupon > 0) couponString += ";";
          couponString += additionalLoyaltyCoupons.getValue(iCoupon);
        }
        
        if (couponString.length() > 0)
          tekstDok.add( new Pcm72TekstDok( couponString, 25 ) );
        else {
        	if ( !czyNowyParagon )
        		Pcm72TekstDok.delete(resource, dokid, 25, false);
        }
      }

        
      UdrStruct documentDescription = UdrGetter.getFieldAsStruct(paragon, "DocumentDescription");
      String airlineTicket = UdrGetter.getFieldAsString(documentDescription, "AirlineTicket").trim();
      if (airlineTicket.length() > 0) {
        tekstDok.add( new Pcm72TekstDok( airlineTicket, 87 ) );
      }
      else {
      	if ( !czyNowyParagon )
      		Pcm72TekstDok.delete(resource, dokid, 87, false);
      }

      String customerNip = UdrGetter.getFieldAsString(documentDescription, "CustomerNip").trim();
      if (customerNip.length() > 0) {
        tekstDok.add( new Pcm72TekstDok( customerNip, 120 ) );
      }
      else {
      	if ( !czyNowyParagon )
      		Pcm72TekstDok.delete(resource, dokid, 120, false);
      }
      
      // atrybuty transakcji
      String transactionUuid = UdrGetter.getFieldAsString(documentDescription, "TransactionUUID").trim();
      if (transactionUuid.length() > 0) {
        tekstDok.add( new Pcm72TekstDok( transactionUuid, 133 ) );
      }
      else {
      	if ( !czyNowyParagon )
      		Pcm72TekstDok.delete(resource, dokid, 133, false);
      }
      
      // informacje o kliencie            
      if (paragon.hasField("CustomerPrintData")) {

        HashMap hash = TCustomersFactory.daneKlienta2DescPcm(paragon.getFieldStructValue("CustomerPrintData"));
        
        // When a customer value is null, the text with that key is deleted on a rewrite; it is not
        // written.
        for (Integer key : (Set<Integer>) hash.keySet()) {
          Object s = hash.get(key);
          if ( s != null )
        	  tekstDok.add(new Pcm72TekstDok( (String) s, key.intValue() ) );
          else {
          	if ( !czyNowyParagon )
          		Pcm72TekstDok.delete(resource, dokid, key, false);
          }
        }
      }
      
    	// Payment totals, the printer status and the shift are stored only for receipt, vignette
    	// sale and fiscal invoice. Gift issue, packaging intake and cancellation are left without
    	// them.
    	if ( typDokumentu == 21 || typDokumentu == 75 || typDokumentu == 112 ) {
	      	dok.addBigDecimalValue("kwota4", kwotaTyp3 );
	      	dok.addBigDecimalValue("kwota5", kwotaTyp12 );
	      	dok.addBigDecimalValue("kwota6", kwotaTyp4);
	      	dok.addBigDecimalValue("kwota7", kwotaEuroTyp0);
	      	dok.addBigDecimalValue("kwota8", kwotaEuro);
	      	dok.addBigDecimalValue("kwota9", kursEuro);
	      	
	      	dok.addBigDecimalValue("kwota10", kwotaTyp6);
	      	
	      	dok.addBigDecimalValue("kwota11", kwotaTyp5);
	      	
	      	dok.addBigDecimalValue("kwota12", kwotaTyp6Zwrot);
	      	
	      	if (typDokumentu == 21 || typDokumentu == 112) {
	      	
	          // A printer status of 0 stores -1 in place of the fiscal number.
	          if ( paragon.getFieldIntegerValue("PrinterStatus").intValue() == 0 )
	            dok.addIntegerValue("Param1", -1);
	          else 
	            dok.addIntegerValue("Param1", paragon.getFieldIntegerValue("FiscalNumber"));
	    
	          // Param2 is the second part of the shift identifier. If that id cannot be read,
	          // Param2 is not written at all.
	          try {
	            dok.addIntegerValue("Param2", TUdrIdFactory.createIdFactory().getIntTabFromId(paragon.getFieldIdentifierValue("shiftid"))[1]) ;
	          } catch (UdrException ex) {
	          }
	          
	          
	          if ( paragon.hasField("PrinterReportNumber") && paragon.getFieldObjectValue("PrinterReportNumber") != null ) {
		         	  tekstDok.add(new Pcm72TekstDok( paragon.getFieldIntegerValue("PrinterReportNumber").toString(), 138) );
	          }
	          else {
	          	if ( !czyNowyParagon )
	          		Pcm72TekstDok.delete(resource, dokid, 138, false);
	          }
	          
	      	}
    	}

    	Integer kontrahentId = null;
        String customerExternalId = null;

         if ( paragon.hasField("CustomerExtId") ) {
        	 customerExternalId = paragon.getFieldStringValue("CustomerExtId");
         }

       String customerCardCode = null;
       if ( paragon.hasField("customercardcode") )
        	customerCardCode = paragon.getFieldStringValue("customercardcode");
    	
       // numer klienta (karty)
       String customerCardNumber = "";
       
       if ( paragon.hasField("cccustomernumber") ) {
       	customerCardNumber = stringOrNull( paragon.getFieldStringValue("cccustomernumber") );
       	// usunięcie wiodących zer
       	if ( customerCardNumber!=null && customerCardNumber.startsWith("0") ) {
        	  try {
        	  	customerCardNumber = new BigInteger(customerCardNumber).toString();
        	  } catch (Throwable th) {}
       		}
       }
       // On a rewrite, the card texts (meaning 33, and 129 when bills are subtracted) are always
       // cleared first. They are written again below only if a card code is present.
       if ( !czyNowyParagon ) {
   			Pcm72TekstDok.delete(resource, dokid, 33, false);
       	if ( odejmujRachunki && (typDokumentu == 21 || typDokumentu == 55 || typDokumentu == 112) )
       		Pcm72TekstDok.delete(resource, dokid, 129, false);
       }
       
       if ( customerExternalId != null && customerExternalId.length() > 0 ) {
       		try {
       				// If the customer id cannot be mapped, the error is only printed. The document
       				// is then saved without a customer, and no customer link is written.
       				kontrahentId = docAspects.getKeyMapping().getPcmKontrId(customerExternalId);
         		dok.addIntegerValue("KontrId", kontrahentId);
       		} catch(NumberFormatException ex) {
       			ex.printStackTrace();
       		}
       }

       String cardCodeStr = customerCardCode != null ? customerCardCode.trim() : "";
       String cardNumberStr = customerCardNumber != null ? customerCardNumber.trim() : "";

       // The card text with meaning 33 is written only when a card code exists. With no card
       // number, the code is passed in both positions.
       if ( cardCodeStr.length() != 0 ) {
	      if ( cardNumberStr.length() == 0 ) {
	      	 Pcm72TekstDok customerCard = new Pcm72TekstDok();
	      	 customerCard.setTekst( codeCustomerCardNumberToTekstDok(customerCardCode, customerCardCode) );
	      	 customerCard.setZnaczenie( 33 );
	         tekstDok.add( customerCard );
	      }
	      else if ( cardNumberStr.length() != 0 ) {
	    	 Pcm72TekstDok customerCard = new Pcm72TekstDok();
	      	 customerCard.setTekst( codeCustomerCardNumberToTekstDok(customerCardCode, customerCardNumber) );
	      	 customerCard.setZnaczenie( 33 );
	         tekstDok.add( customerCard );
	      }
	      if ( odejmujRachunki && (typDokumentu == 21 || typDokumentu == 55 || typDokumentu == 112)) {
	    	 Pcm72TekstDok customerLojaltyCard = new Pcm72TekstDok();
	      	 String cardNumberToPrint = null;
	      	 if ( cardNumberStr.length() != 0 )
	      		 cardNumberToPrint = customerCardNumber;
	      	 else
	      		 cardNumberToPrint = customerCardCode;
	         customerLojaltyCard.setTekst( Pcm72KartaLoj.clearLeadingZeros(cardNumberToPrint) );
	         customerLojaltyCard.setZnaczenie( 129 );
	         tekstDok.add( customerLojaltyCard );
	      }
       }
       
       // A cancelled receipt uses change mode 0; every other type uses mode 4. The mode feeds both
       // the stock decision and the position building.
       int trybZmiany = (typDokumentu == 59) ? 0 : 4;
       boolean zmienStanMagazynu = zmienStanMagazynuPrzyZapisieParagonu( dokumentBylUsuniety, trybZmiany, paragon );
       
       // Ustawiam sposób obliczenia ceny
       Pcm72PozDokMetoda metodaPositions = Pcm72PozDokMetoda.metJakParagon;
       // Only types 5 and 10 would change the pricing method, and both are rejected at the top, so
       // positions are always priced the receipt way.
       switch (typDokumentu) {
         case 5: 
           metodaPositions = Pcm72PozDokMetoda.metJakFaktura; 
           break;
         case 10: 
           metodaPositions = Pcm72PozDokMetoda.metJakPZ; 
           break;
       }
  	   
      // The stock update runs before the positions are built, and its id-to-quantity map is used
      // when positions, stock values and further rows are built.
      HashMap idToQuantity = updateIstw( docItems, magid, zmienStanMagazynu, docAspects, false, resource);
      ArrayList pozycje = fillPozDok( docItems, docAspects.getKeyMapping(), resource, rabatKwotowy, trybZmiany, idToQuantity, metodaPositions, typDokumentu, odejmujRachunki, TrybPclExport.Brak  );
      UdrStruct mag = fillMag( docItems, docAspects, idToQuantity, false );
      IVatRateValuesTab det = fillDet( docItems, false, docAspects.getLogger() );

      ArrayList<Pcm72Partia> partie = new ArrayList<Pcm72Partia>();
      if (typDokumentu == 21 || typDokumentu == 59 || typDokumentu == 5 || typDokumentu == 28 || typDokumentu == 112) {
        fillPartiaPetrolInfo( partie, docItems, docAspects );
      }

      // Never taken for the accepted types. The lowercase "razem" read here differs from the
      // "Razem" key that was written.
      if ( typDokumentu == 10 ) {
      	dok.addBigDecimalValue("netto", mag.getFieldBigDecimalValue("nettomag") );
        dok.addBigDecimalValue("podatek", mag.getFieldBigDecimalValue("podatekmag") );
  	  	dok.addBigDecimalValue("Razem", dok.getFieldBigDecimalValue("netto").add(dok.getFieldBigDecimalValue("podatek")) );
  	  	dok.addBigDecimalValue("DoZaplaty", dok.getFieldBigDecimalValue("razem") );
  	  	dok.addBigDecimalValue("Zaplacono", dok.getFieldBigDecimalValue("razem") );
      }
    	dok.addBigDecimalValue("nettomag", mag.getFieldBigDecimalValue("nettomag") );
      dok.addBigDecimalValue("podatekmag", mag.getFieldBigDecimalValue("podatekmag") );
    	dok.addBigDecimalValue("nettodet", det.getTotalNetto().round(2).asBigDecimal());
      dok.addBigDecimalValue("podatekdet", det.getTotalVat().round(2).asBigDecimal());
      
      // zapis dokumentu
      if (dokid == null) {
      	dokid = TPcmDok.writeDok(dok, docNoAndSeries, resource, docAspects.getLastAddedIdSql(), false, docAspects.getLogger() );
        dok.addIntegerValue("DokId", dokid);
      } else {
      	dok.addIntegerValue("DokId", dokid);
      	TPcmDok.writeDok(dok, docNoAndSeries, resource, "", false, docAspects.getLogger() );
      }

      // The document is re-read so the stored number, date and number-in-day can be used in the
      // order texts and in batch settlement.
      Pcm72Dok pcmDok = Pcm72Dok.selectDok( dokid, resource, false );
      
      if ( zmienStanMagazynu )
        printDokidInStockQuantity( dokid, docAspects );
      printDocumentNotChangeStock( dokid, magid, docNoAndSeries, czyNowyParagon, zmienStanMagazynu, docAspects.getLogger() );
      writeToDokKasa( dokid, docAspects.getKasaId(), resource, false );
      
      // wpis do tabelki tekst-dok
      for ( Pcm72TekstDok tekst : tekstDok )
      	tekst.insert(dokid.intValue(), resource, false);
      
      // wpis do tabeli bony
      if (Pcm72DokBon.isExistsTable()) {
        for (int iBon = 0; iBon < bonList.size(); iBon++) {
          Pcm72DokBon bon = bonList.get(iBon);
          bon.setDokId(dokid);
          bon.store(true, resource, false);
        }
      }
      
      if (paragon.hasField("AutomatyczneRecepturyDoParagonu")) {
        UdrTable tabDokId = paragon.getFieldTableValue("AutomatyczneRecepturyDoParagonu");
        // The old back-links with meaning 105 that point to this receipt are removed once before
        // each recipe document is linked again. Each recipe document gets this receipt's id as
        // text 105 and a dependency row.
        if ( tabDokId.getCount()> 0)
          Pcm72TekstDok.deleteTekstDokZnaczenieTekst(resource, 105, dokid.toString(), false);

        for (int i = 0; i < tabDokId.getCount(); i++) {
          Integer recepturaDokId = ((UdrStruct)tabDokId.getValue(i)).getFieldIntegerValue("dokId");
          Pcm72TekstDok.delete(resource, recepturaDokId, 105, false);
          
          Pcm72TekstDok tekst = new Pcm72TekstDok();
          tekst.setTekst(dokid.toString());
          tekst.setZnaczenie(105);
          tekst.insert(recepturaDokId.intValue(), resource, false);

          Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
          zaleznosc.setDokId(recepturaDokId);
          zaleznosc.setPoprzedniDokId(dokid);
          zaleznosc.store(true, resource, false);
        }
      }
      
      // obsługa zamówień
			String orderFromCustomerInfoName = "orderfromcustomerinfo";
			// The order link goes both ways. The receipt stores the order number, date and
			// external id (meanings 28 and 137). The order stores this receipt's number, date and
			// id (meanings 28 and 29). The external id must parse as an integer; if it does not, a
			// NumberFormatException rolls the transaction back.
			if ( paragon.hasField(orderFromCustomerInfoName) && paragon.getFieldStructValue(orderFromCustomerInfoName) != null ) {
				UdrStruct orderFromCustomerInfo = paragon.getFieldStructValue(orderFromCustomerInfoName);
				
				if ( orderFromCustomerInfo.hasField("releateddocnumber") ) {
		      	String releateddocnumber = orderFromCustomerInfo.getFieldStringValue("releateddocnumber");
		      	IDateTime releatedDateTime = TDateTimeFactory.createDateTime( orderFromCustomerInfo.getFieldDateValue("relateddatetime") );
				
		      	// dodaję tekst do paragonu
		      	Pcm72TekstDok.delete( resource, dokid, 28, false);
						Pcm72TekstDok releatedDocNo = new Pcm72TekstDok();
						releatedDocNo.setTekst( releateddocnumber + " z " + releatedDateTime.toStringFormatted( "YYYY-MM-dd" ) );
						releatedDocNo.setZnaczenie( 28 );
						releatedDocNo.insert(dokid.intValue(), resource, false);
				
		      	Pcm72TekstDok.delete( resource, dokid, 137, false); // 137 - DokumentId zamówienia od klienta
		      	String releateddocid = orderFromCustomerInfo.getFieldStringValue("releatedexternalid");
		      	Pcm72TekstDok doexternalid = new Pcm72TekstDok();
						doexternalid.setTekst( releateddocid );
						doexternalid.setZnaczenie( 137 );
						doexternalid.insert(dokid.intValue(), resource, false);

	      		// w zamówieniu: numer i data paragonu (znaczenie 28)
	        	Pcm72TekstDok.delete(resource, Integer.valueOf( releateddocid ), 28, false);
	        	Pcm72TekstDok parameterValue2 = new Pcm72TekstDok();
	        	parameterValue2.setTekst( pcmDok.getNrDok() + " z " + pcmDok.getData().toStringFormatted( "YYYY-MM-dd" ) );
	        	parameterValue2.setZnaczenie( 28 );
	        	parameterValue2.insert(Integer.valueOf( releateddocid ).intValue(), resource, false);
		
	        	// w zamówieniu: id dokumentu paragonu (znaczenie 29)
	      		Pcm72TekstDok.delete(resource, Integer.valueOf( releateddocid ), 29, false);
	      		Pcm72TekstDok parameterValue = new Pcm72TekstDok();
	      		parameterValue.setTekst( String.valueOf(dokid) );
	      		parameterValue.setZnaczenie( 29 );
	      		parameterValue.insert(Integer.valueOf( releateddocid ).intValue(), resource, false);
					}
				}
      
      if ( kontrahentId != null ) 
      	TPcmDokKontr.writeDokKontr(dokid.intValue(), kontrahentId.intValue(), resource, false);

      TBaseUdrTable waluty = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      while (it.hasNext()) {
      	TBasicUdrStruct walStruct = (TBasicUdrStruct)it.next();
        walStruct.addIntegerValue("dokid", dokid);
      	waluty.addElement( walStruct );
        TPcmDokWaluta.writeDokWaluta( walStruct, resource, false, docAspects.getLogger() );
      }
      dok.addTableValue("Waluty", waluty);
      
      HashMap<String,Pcm72PozDok> stareDokumenty = new HashMap<String,Pcm72PozDok>();
        
      // Old positions are keyed by their sequence number. A new position with the same sequence
      // and the same product replaces the old one. Any new sequence is appended after the highest
      // old one.
      int ostatniaKolejnosc = -1;
      if (!czyNowyParagon) {
        List<Pcm72PozDok> listaStarejPozycji = Pcm72PozDok.readAllDocumentPositions(dokid, resource, false);
        for (int i = 0; i < listaStarejPozycji.size(); i++) {
          Pcm72PozDok poz = listaStarejPozycji.get(i);
          if (poz.getKolejnosc() > ostatniaKolejnosc)
            ostatniaKolejnosc = poz.getKolejnosc();
          stareDokumenty.put( Integer.toString(poz.getKolejnosc()), poz );
        }
      }

      if (czyNowyParagon == false && Pcm72TekstPoz.isExistsTable()) {
      	Pcm72TekstPoz.usunTekstyDlaDokumentu( resource, dokid.intValue(), false );
      }
      TBaseUdrTable pozTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      
      ArrayList<Pcm72PrtMag> partieReceptury = new ArrayList<Pcm72PrtMag>();
      if ( paragon.hasField("PartieUtworzonePrzezReceptury") ) { // partie utworzone przez receptury
      	for ( int i=0; i<paragon.getFieldTableValue("PartieUtworzonePrzezReceptury").getCount(); i++) {
      		UdrStruct partiaReceptury = (UdrStruct)paragon.getFieldTableValue("PartieUtworzonePrzezReceptury").getValue(i);
      		partieReceptury.add( new Pcm72PrtMag(partiaReceptury) );
      	}
      }
      
      for (int i = 0; i < pozycje.size(); i++) {
          TBasicUdrStruct pozycja = (TBasicUdrStruct)pozycje.get(i);
          Pcm72PozDok pozDok = new Pcm72PozDok(pozycja);
          
          pozDok.setDokId(dokid);
          // For a new position, the quantity difference is plus minus minus. For a replaced
          // position of the same product, it is the new plus quantity minus the old plus quantity.
          // Example: old 3 and new 5 give 2 to settle, while old 5 and new 3 give -2, and that
          // settlement is withdrawn.
          INumber roznicaIlosci = pozDok.getIloscPlus().subtract(pozDok.getIloscMinus());

          if (!czyNowyParagon) {
            Pcm72PozDok poz = stareDokumenty.get(Integer.toString(pozDok.getKolejnosc()));
            if (poz != null) {
              
              // If the product at the same sequence differs, the old position stays on the list
              // for removal and the full new quantity is settled.
              if (pozDok.getTowId() == poz.getTowId()) {
                // Różnica w ilości między starą pozycją, a nową... 
                roznicaIlosci = pozDok.getIloscPlus().subtract(poz.getIloscPlus());
                stareDokumenty.remove(Integer.toString(pozDok.getKolejnosc()));
              }
            } 
            else {
              pozDok.setKolejnosc(ostatniaKolejnosc + 1);
              ostatniaKolejnosc++;
            }
          } 
          
          // Positions are stored as updates only on a rewrite.
          pozDok.storeStd(! czyNowyParagon, resource, false);
          // zapis do tabelki TextPoz
          String barcodeKreskowy = "";
          if ( Pcm72TekstPoz.isExistsTable() ) {
	         	if ( pozycja.hasField("Barcode") && pozycja.getFieldStringValue("Barcode").length()>0 ) {
	          	Pcm72TekstPoz pozTekst = new Pcm72TekstPoz();
	          	pozTekst.setDokId( dokid );
	          	pozTekst.setKolejnosc( pozDok.getKolejnosc() );
	          	pozTekst.setZnaczenie( 1 );
	          	pozTekst.setTekst( pozycja.getFieldStringValue("Barcode") );
	          	pozTekst.store( false, resource, false );
	          	barcodeKreskowy = pozycja.getFieldStringValue("Barcode");
	         	}
          }
          
          
          boolean isLotClear = pozycja.getFieldBooleanValue("IsLotClear");
          boolean isLotStoreClear = pozycja.hasField("IsLotStoreClear") ? pozycja.getFieldBooleanValue("IsLotStoreClear").booleanValue() : false;
          
          // Batches are settled only when asked, when the quantity actually changed, when the item
          // is not marked as clearing lots, and only for the listed types, so a cancelled receipt
          // is left out. The product must also be in an open batch period and of type 0 or 1.
          if (rozliczajPartie && 
              isLotClear == false && 
              roznicaIlosci.isZero() == false && 
              isLotStoreClear == false && 
              (typDokumentu == 21 || typDokumentu == 112 || typDokumentu == 5 || typDokumentu == 28 || typDokumentu == 10 || typDokumentu == 75 || typDokumentu == 55))  {
            
            if ( TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym( pozDok.getTowId(), resource, false ) 
              && ( pozDok.getTypTowaru() == 0
                	|| pozDok.getTypTowaru() == 1 ) ) {
                
              if (roznicaIlosci.isPositive()) { 
                boolean resztaRozliczona = false;
                
                // najpierw z receptur
                INumber resztaDoRozliczenia = Pcm72RozPrtMag.rozliczZPartiReceptur( resource, partieReceptury, pozDok, roznicaIlosci );

                if (resztaDoRozliczenia.isPositive() == false)
                	resztaRozliczona = true;
                
                if (resztaRozliczona == false) {
               			// jeśli zostało... trzeba rozliczyć zgodnie z FiFo
          				Pcm72RozPrtMag.rozliczPozycjeRozchoduWgFIFO( resource, pozDok, resztaDoRozliczenia, barcodeKreskowy, magid, pcmDok.getKolejnyWDniu(), true, pcmDok.getNrDok(), dokRef, false );
              } } 
              else {
                Pcm72RozPrtMag.wycofajRozliczenie( resource, pozDok.getTowId(), magid, dokid, pozDok.getKolejnosc(), roznicaIlosci.negate(), false );
            } }
          } 
          
          if ( Pcm72RegulaPozDok.isExistsTable() )
          	Pcm72RegulaPozDok.usunWszystkieDlaPozDok(resource, dokid, pozDok.getKolejnosc(), false);
    
          
          String pcLoyaltyInfo = "PcLoyaltyInfo";
          if ( pozycja.hasField(pcLoyaltyInfo) && pozycja.getFieldTableValue(pcLoyaltyInfo) != null ) {
          	UdrTable loyaltyRuleInfo = pozycja.getFieldTableValue(pcLoyaltyInfo);
          	for (int iReguly = 0; iReguly < loyaltyRuleInfo.getCount(); iReguly++) {
      				UdrStruct loyaltyInfo = (UdrStruct)loyaltyRuleInfo.getValue(iReguly);
      				String regulaExternalId = UdrGetter.getFieldAsString(loyaltyInfo, "ExternalRuleId");
      				// Rules whose external id starts with "P" are skipped. Every other id must
      				// parse as an integer, or the whole save fails.
      				if ( !regulaExternalId.startsWith("P") ) {  	
          			Pcm72RegulaPozDok pozDokRegule = new Pcm72RegulaPozDok();
        					pozDokRegule.setDokId(dokid);
        					pozDokRegule.setKolejnosc(pozDok.getKolejnosc());
        					pozDokRegule.setRegulaId( Integer.parseInt(regulaExternalId) );
        					pozDokRegule.setTekst( UdrGetter.getFieldAsString(loyaltyInfo, "Str1") );
        					pozDokRegule.setTyp( UdrGetter.getFieldAsInt(loyaltyInfo, "Type") );
        					pozDokRegule.setWartosc( TNumbersFactory.createNumber( UdrGetter.getFieldAsBigDecimal(loyaltyInfo, "Number1") ) );
        					pozDokRegule.store(false, resource, false); 
          			}
          		}
          }
          
          String powiazanieWieluPozycji1 = "PowiazanieWieluPozycji1";
          if (pozycja.hasField(powiazanieWieluPozycji1)) {
        	  Pcm72TekstPoz tekstPozycji = new Pcm72TekstPoz();
        	  tekstPozycji.setDokId(dokid);
        	  tekstPozycji.setKolejnosc(pozDok.getKolejnosc());
        	  tekstPozycji.setZnaczenie(22);
        	  tekstPozycji.setTekst( pozycja.getFieldStringValue(powiazanieWieluPozycji1) );
        	  tekstPozycji.store(true, resource, false);
          }
          
          TBasicUdrStruct pozExtId = new TBasicUdrStruct();
          pozExtId.addStringValue("ExtId", Integer.toString( pozDok.getKolejnosc() ) );
          pozExtId.addIntegerValue("ReceiptItemId", pozycja.getFieldIntegerValue("ReceiptItemId"));
          pozTable.addElement(pozExtId); 
      }
      dok.addTableValue("PozDokTab", pozTable);
     
      // pozycje, których nie ma już w dokumencie, są usuwane
      Iterator<String> itStare = stareDokumenty.keySet().iterator();
      while (itStare.hasNext()) {
    	String next = itStare.next();  
        Pcm72PozDok poz = stareDokumenty.get(next);
        
        if (rozliczajPartie) {
        	Pcm72RozPrtMag.usunWszystkieRozliczeniaDlaPozDok( resource, poz.getDokId(), poz.getKolejnosc(), false );
        }
        
        // usuwanie reguł pozycji
        if ( Pcm72RegulaPozDok.isExistsTable() )
          Pcm72RegulaPozDok.usunWszystkieDlaPozDok( resource, poz.getDokId(), poz.getKolejnosc(), false );
        
        // usuwanie tekstów pozycji
       if ( Pcm72TekstPoz.isExistsTable() )
        	Pcm72TekstPoz.usunPozycje( resource, poz.getDokId(), poz.getKolejnosc(), false );
        
        Pcm72PozDok.usun(resource, poz.getDokId(), poz.getKolejnosc(), false);
      }

      
      // wpis informacji o operacjach typu Petrol.
      for (int i = 0; i < partie.size(); i++) {
        Pcm72Partia partia = partie.get(i);
        partia.setDokId(dokid);
        partia.store( true, resource, false );
      }
      
      
      // VAT from returned products is included unless the receipt carries an explicit Boolean
      // false.
      boolean isIncludeVatReturn = true;
      if (paragon.hasField("isIncludeReturnProductVatInVatRateInfo")) {
        Object obj = paragon.getFieldObjectValue("isIncludeReturnProductVatInVatRateInfo");
        if (obj != null) {
          if (obj instanceof Boolean)
            isIncludeVatReturn = ((Boolean)obj).booleanValue();
        }
      }
        
      // wpis rozbicia podatku
      if ( typDokumentu == 10 ) {
        TBaseUdrTable rozbicieCenMag = wyliczRozbicieDokWCenachMag( docItems, docAspects, idToQuantity, false, docAspects.getLogger() );
        writeToRozbicieDok( (int)dokid, rozbicieCenMag, paragon.getFieldTableValue("VatRateInfo"), resource, docAspects, det );
      }
      else {
        if (isIncludeVatReturn == true)
          writeToRozbicieDok( (int)dokid, paragon.getFieldTableValue("VatRateInfo"), resource, docAspects, det );
        else
          writeToRozbicieDokWithReturn( dokid, paragon.getFieldTableValue("VatRateInfo"), TPcmDbApi.packageReturnVatInfo(docItems, depositSold), resource, docAspects, det );
      }

    
    	dok.addBigDecimalValue("StornoBrutto", new BigDecimal(0) );
    	dok.addIntegerValue("StornoCount", 0); 

      // STORNO - pozycje usunięte zapisywane jako osobny dokument
      TBasicUdrStruct dokStorna = new TBasicUdrStruct();
      int stornoCount = 0;
      // Deleted items become a separate document of type 60, only for a new receipt. Its tax is
      // brutto minus netto, and it does not change stock.
      if ( deletedDocItems.getCount()> 0 && czyNowyParagon ) {
      	HashMap idToQuantityStorno = updateIstw( deletedDocItems, magid, false, docAspects, false, resource );
        ArrayList pozycjeStorno = fillPozDok( deletedDocItems, docAspects.getKeyMapping(), resource, null, 0, idToQuantityStorno, Pcm72PozDokMetoda.metJakParagon, typDokumentu, odejmujRachunki, TrybPclExport.Brak );

        BigDecimal bruttoStorno = BigDecimal.ZERO;
      	BigDecimal nettoPozycji = BigDecimal.ZERO;
      	for (int i = 0; i < deletedDocItems.getCount(); i++) {
      		UdrStruct docItem = (UdrStruct)deletedDocItems.getValue(i);
      		bruttoStorno = bruttoStorno.add( docItem.getFieldBigDecimalValue("TotalBrutto") );
      		nettoPozycji = nettoPozycji.add( docItem.getFieldBigDecimalValue("TotalNetto") );
          stornoCount++;
        }

        UdrStruct magu = fillMag( deletedDocItems, docAspects, idToQuantityStorno, true );
        IVatRateValuesTab detu = fillDet( deletedDocItems, true, docAspects.getLogger() );

        // uzupełnianie dok
    		dokStorna.addIntegerValue("Magid", magid );
    		dokStorna.addIntegerValue("Uzid", docAspects.getKeyMapping().getPcmUzId( paragon.getFieldStringValue("OperatorExtId") ) );
    		dokStorna.addIntegerValue("kolejnywdniu", getNextInDay(dateOnly, resource, true));
    		dokStorna.addIntegerValue("Param3", param3);
      	dokStorna.addIntegerValue("Param6", param3.intValue());
      	dokStorna.addDateValue("Data", new Timestamp(dateOnly.getTime().getTime()));
    		dokStorna.addDateValue("Datadod", new Timestamp(dateOnly.getTime().getTime()));
    		dokStorna.addDateValue("Datapom", new Timestamp(dateOnly.getTime().getTime()));
    		dokStorna.addIntegerValue("TypDok", 60 );
        
      	BigDecimal podatek = bruttoStorno.subtract(nettoPozycji);
        dokStorna.addBigDecimalValue("netto", nettoPozycji);
      	dokStorna.addBigDecimalValue("podatek", podatek);
      	dokStorna.addBigDecimalValue("nettomag", magu.getFieldBigDecimalValue("nettomag") );
        dokStorna.addBigDecimalValue("podatekmag", magu.getFieldBigDecimalValue("podatekmag") );
      	dokStorna.addBigDecimalValue("nettodet", detu.getTotalNetto().round(2).asBigDecimal() );
        dokStorna.addBigDecimalValue("podatekdet", detu.getTotalVat().round(2).asBigDecimal() );
        dokStorna.addBigDecimalValue("Razem", bruttoStorno);
        
        dok.addBigDecimalValue("StornoBrutto", bruttoStorno);
       
    		int iddok = TPcmDok.writeDok(dokStorna, "", resource, docAspects.getLastAddedIdSql(), false, docAspects.getLogger() );
    		for (int i = 0; i < pozycjeStorno.size(); i++ ) {
    			TBasicUdrStruct pozycja = (TBasicUdrStruct)pozycjeStorno.get(i);
    			pozycja.addIntegerValue("dokid", iddok);
          TPcmPozDok.writePozDok( pozycja, resource, "", false, docAspects.getLogger() );
        }
    		writeToDokKasa( iddok, docAspects.getKasaId(), resource, false );
        if (isIncludeVatReturn)
          writeToRozbicieDok( iddok, paragon.getFieldTableValue("DeletedVatRateInfo"), resource, docAspects, detu );
        else
          writeToRozbicieDokWithReturn( iddok, paragon.getFieldTableValue("DeletedVatRateInfo"), TPcmDbApi.packageReturnVatInfo(deletedDocItems, TNumbersFactory.ZERO), resource, docAspects, detu );

        dok.addIntegerValue("StornoCount", stornoCount); 
      }

      // wpis rozliczenia paragonów z rachunkami
    	if ( typDokumentu == 21 || typDokumentu == 112 ) {
    	  zapiszPlatnosciZaRachunki( dok, paragon.getFieldTableValue("BillInfo"), dateAndTime, kasaid, resource, docAspects, !czyNowyParagon, null );
    	}

    	// rachunki przekazywane w wyniku
      if ( paragon.hasField("BillInfo") )
        dok.addTableValue("BillInfo", paragon.getFieldTableValue("BillInfo"));

      if (docAspects.isOpenTransaction())
          locCommitTransaction(resource);
      
      return dok;
    }
    catch (UdrException ex) {
      if (docAspects.isOpenTransaction())
        locRollbackTransaction(resource);
      throw ex;
    }
    catch (Exception ex) {
      if (docAspects.isOpenTransaction())
        locRollbackTransaction(resource);
      throw new ESqlDbException(ex.getMessage(), ex);
    }
  }

}
