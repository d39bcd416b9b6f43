/*
 * Persists retail documents sent by a point-of-sale till into the store database: receipts with an
 * optional storno document, refunds to receipts, customer invoices, correction invoices, cash
 * payment documents and payments for bills. Most save methods follow one path. They may open a
 * transaction on the given ISqlDbResource, resolve warehouse and till through getKasaInfo, and
 * clear the side tables of a document being rewritten with clearAroundDokTable. They then build a
 * header struct, write it through TPcmDok.writeDok, and write positions, VAT breakdown, currencies
 * and TekstDok texts under the new id, committing at the end or rolling back on failure. Positions
 * come from fillPozDok or fillPozDokRefund using the warehouse prices that updateIstw returns
 * after moving stock, and header totals come from fillMag and fillDet. Payment forms are flattened
 * into semicolon-separated texts numbered from meaning 1000, which tekstDokFormyPlatnosciToUdr and
 * TOpisPlatnosciTekstDok can read back.
 */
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
import pl.com.galnolix.pcm72dataexchange.PcmKodujPlatnoscZPos;
import pl.com.galnolix.pcm72dataexchange.TPcmZapisParagonu;
import java.util.Map;
import java.util.TreeMap;
import pl.com.galnolix.pcm72dataexchange.KeyMapping;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrFactory;
import java.util.logging.Level;
import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import java.sql.SQLException;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrVerticalConverter;

/**
 * Holds only static members and nested helper types with no static fields, so no state is kept
 * between calls; every method receives its database resource and aspects as arguments.
 */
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

	  /**
	   * Chooses how fillPozDok finds the product id. Brak keeps the id from the key mapping.
	   * TylkoKodyDlugie looks the product up by barcodes of at least seven characters.
	   * TakzeKodyKrotkie also tries shorter barcodes and the additional-code table. When a lookup
	   * finds nothing, fillPozDok throws.
	   */
	  public enum TrybPclExport {
	      Brak,
	      TylkoKodyDlugie,
	      TakzeKodyKrotkie
	  };

	/**
	 * Saves one receipt-like document with everything attached to it. It returns the header struct
	 * with DokId, the PozDokTab mapping of item ids to positions, the written currencies, storno
	 * totals and BillInfo. A DokId field in the input turns the call into an update of that
	 * document. rozliczajPartie enables batch settlement of quantities, dokRef is passed on to
	 * FIFO settlement, and odejmujRachunki takes the bill total out of the amounts to pay and out
	 * of the payments.
	 */
	static public UdrStruct zapiszParagon( ISqlDbResource resource, UdrStruct paragon, int typDokumentu, PcmRetailDocAspects docAspects, boolean rozliczajPartie, Integer dokRef, boolean odejmujRachunki ) throws UdrException, ESqlDbException {

    // Only the six document types named in the message are accepted; any other value fails before
    // a transaction is opened, so nothing is written.
    if ( typDokumentu != 21 && typDokumentu != 59 && typDokumentu != 75 && typDokumentu != 55 && typDokumentu != 112 && typDokumentu != 77 ) {
      throw new ESqlDbException( "Nierozpoznany typ dokumentu ["+String.valueOf(typDokumentu)+"]. Obsługiwane typy to : "+String.valueOf(21)+" - paragon, "+String.valueOf(59)+" - paragon anulowany, "+String.valueOf(75)+" - Sprzedaż Winiet "+String.valueOf(55)+" - Wydanie Prezentu "+String.valueOf(112)+" - Faktura fskalna "+String.valueOf(77)+" - Przyjęcie zużytych opakowań " );
    }
    	
    // The transaction is opened only when the aspects ask for it, and the same flag decides commit
    // and rollback later, so a caller that passes false must manage its own transaction and undo
    // work on failure.
    if (docAspects.isOpenTransaction()) {
      try {
        locStartTransaction(resource);
      } catch (EDbNoneTransactionException ex) {
        throw new ESqlDbException("Nie można otworzyć wymaganej transakcji", ex);
      }
    }
    
    try {
      // Warehouse id and till number come from the aspects or, when those hold none, from the
      // database; getKasaInfo throws when no till is found. The warehouse id then drives stock,
      // numbering and batch settlement.
      UdrStruct kasaInfo = getKasaInfo(docAspects, resource);
      int magid = kasaInfo.getFieldIntegerValue("MagId");
      int kasaid = kasaInfo.getFieldIntegerValue("Numer");
    	
      TBasicUdrStruct dok = new TBasicUdrStruct();

    	// Defaults describe a new receipt: it is new and counts as previously deleted, which is
    	// what lets zmienStanMagazynuPrzyZapisieParagonu allow a stock change for it.
    	boolean czyNowyParagon = true;
    	boolean dokumentBylUsuniety = true;

    	Integer dokid = null;
      // On update the stored document is read only to learn whether it is active; any failure of
      // that read is swallowed and leaves the document treated as deleted, which then permits a
      // stock change.
      if ( paragon.hasField("DokId") ) {
      	dokid = paragon.getFieldIntegerValue("DokId");

        try {
          Pcm72Dok pcm72Dok = new Pcm72Dok();
          pcm72Dok.fill(dokid, resource, false);
          // Only a stored document with Aktywny equal to 1 blocks a second stock change on this
          // save.
          if (pcm72Dok.getAktywny() == 1)
            dokumentBylUsuniety = false;
        } catch (Throwable th) { }
                
        czyNowyParagon = false;
        // PozDok and TekstDok rows survive this cleanup (the three false flags): positions are
        // matched against the new ones further down, and texts are deleted one meaning at a time
        // wherever the new data has none.
        clearAroundDokTable(dokid, resource, false, false, false, false);
      	// Payment form texts occupy consecutive meanings from 1000 upwards, so removing the 1000
      	// to 1500 range clears the previous set before createTekstDokFormyPlatnosciLista inserts
      	// the new one.
      	Pcm72TekstDok.deleteTekstDokZakres(resource, dokid, 1000, 1500, false);
      }

      UdrTable walInfo = paragon.getFieldTableValue("CurrencyInfo");
      UdrTable docItems = paragon.getFieldTableValue("DocItems");
      UdrTable deletedDocItems = paragon.getFieldTableValue("DeletedDocItems");
      
      String docNoAndSeries;
      
    	// data dokumentu
      IDateTime dateAndTime = TDateTimeFactory.createDateTime( paragon.getFieldDateValue("DateTime") );
    	IDateTime dateOnly;
    	try {
        // The document date drops the time of day; the time survives only in Param3 and Param6.
        dateOnly = TDateTimeFactory.createDateTime( dateAndTime.getYear(), dateAndTime.getMonth(), dateAndTime.getDay() );
      } catch (EInvalidDateTimeException ex) {
        throw new UdrException( ex.getMessage(), ex );
      }
      
      // The operator's external id is mapped to the local user id; the storno document below
      // repeats the same lookup.
      int uzId = docAspects.getKeyMapping().getPcmUzId( paragon.getFieldStringValue("OperatorExtId") );
      
    	dok.addIntegerValue("Magid", magid );
    	dok.addIntegerValue("Uzid", uzId );

      // The in-day sequence number is assigned only to new receipts, so an update keeps the stored
      // value; getNextInDay returns 1 when the aspects do not allow generating it.
      if (czyNowyParagon)
    	  dok.addIntegerValue("kolejnywdniu", getNextInDay(dateOnly, resource, docAspects.isGenerateNextInDay()));
    	
    	// Data, Datadod and Datapom all receive the same midnight timestamp of the sale day.
    	dok.addDateValue("Data", new Timestamp(dateOnly.getTime().getTime()));
    	dok.addDateValue("Datadod", new Timestamp(dateOnly.getTime().getTime()));
    	dok.addDateValue("Datapom", new Timestamp(dateOnly.getTime().getTime()));
    	
    	// Param3 holds the sale time in seconds since midnight, for example 14:30:15 gives 14*3600
    	// + 30*60 + 15 = 52215; Param6 receives the same value.
    	Integer param3 = createParam3( dateAndTime );
    	dok.addIntegerValue("Param3", param3);
    	dok.addIntegerValue("Param6", param3.intValue());

      // The discount rounding method reported by the till is stored unchanged in Param5.
      Integer roundUp = paragon.getFieldIntegerValue("DiscountRoundupMethod");
      dok.addIntegerValue("Param5", roundUp);

      if (typDokumentu == 10) {
      	dok.addIntegerValue("opcja1", 1);
      }
      dok.addIntegerValue("typdok", typDokumentu);
      
      // Coupon and item-quantity totals are copied only when the till sends them; otherwise the
      // header simply lacks those fields.
      if ( paragon.hasField("TotalPCLCouponUsed") )
        dok.addIntegerValue("TotalPCLCouponUsed", paragon.getFieldIntegerValue("TotalPCLCouponUsed") );
      if ( paragon.hasField("TotalPCLCouponValue") )
        dok.addBigDecimalValue("TotalPCLCouponValue", paragon.getFieldBigDecimalValue("TotalPCLCouponValue") );
      if ( paragon.hasField("TotalItemQuantity") )
        dok.addBigDecimalValue("TotalItemQuantity", paragon.getFieldBigDecimalValue("TotalItemQuantity") );
      
      // numer dokumentu
      docNoAndSeries = getNrDokUpdateCounter( paragon, resource, typDokumentu, magid, dateAndTime, kasaid, dokid);

      // Rabat
      if ( !isZeroValue(paragon.getFieldBigDecimalValue("valueDiscount")) ) {
      	// When valueDiscount is non-zero or null the header discount percentage is zero; otherwise
      	// it is derived from the total discount as a fraction with four decimals, and when the
      	// gross before discount is zero no rabatproc is set at all.
      	dok.addBigDecimalValue("rabatproc", TNumbersFactory.ZERO.asBigDecimal() );
      }
      else if ( paragon.getFieldBigDecimalValue("TotalDiscount") != BigDecimal.ZERO ) {
      	INumber bruttoPoRabacie = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("TotalBrutto") );
      	INumber rabatRazem = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("TotalDiscount") );
      	// Gross before discount is the paid gross plus the discount, e.g. TotalBrutto 90 and
      	// TotalDiscount 10 give 100 and rabatproc 10 / 100 = 0.1000.
      	INumber bruttoPrzedRabatem = bruttoPoRabacie.add(rabatRazem);
      	if ( bruttoPrzedRabatem.compareTo(TNumbersFactory.ZERO) != 0 ) {
      		dok.addBigDecimalValue("rabatproc", rabatRazem.divideStd(bruttoPrzedRabatem, 4).asBigDecimal() );
      	}
      }
      
      // Amount discounts are computed per receipt line; fillPozDok looks them up by the line's
      // index in DocItems and, when one exists, uses it as the line price instead of Price and
      // skips the line's own discount type.
      HashMap rabatKwotowy = TPcmRabatKwotowy.obliczRabatKwotowy( paragon, TPcmRabatKwotowy.SourceType.DataExchange_Receipt );
      
      // netto dokumentu: netto bez zwróconych kaucji, z kaucjami sprzedanymi
       BigDecimal nettoDokumentu = paragon.getFieldBigDecimalValue("TotalNetto").subtract(paragon.getFieldBigDecimalValue("DepositReturned")).add(paragon.getFieldBigDecimalValue("DepositSold"));
       
       // dla wydania prezentu i przyjęcia opakowań netto to suma cen bazowych pozycji
       if (typDokumentu == 55 || typDokumentu == 77) {
         // Header net is normally TotalNetto minus DepositReturned plus DepositSold, e.g. 100 - 2
         // + 1 = 99. For gift issues (55) and used packaging intake (77) it becomes the sum of
         // BasePrice times Quantity over items that carry a BasePrice, e.g. 2 x 3.00 + 1 x 4.50 =
         // 10.50; items without one add nothing.
         INumber sumaCenBazowych = TNumbersFactory.ZERO;
         for (int i = 0; i < docItems.getCount(); i++) {
           UdrStruct docItem = (UdrStruct)docItems.getValue(i);
           if (docItem.hasField("BasePrice") && docItem.getFieldBigDecimalValue("BasePrice") != null)
             sumaCenBazowych = sumaCenBazowych.add( TNumbersFactory.createNumber(docItem.getFieldBigDecimalValue("BasePrice")).multiply(TNumbersFactory.createNumber(docItem.getFieldBigDecimalValue("Quantity"))) );
         }
         nettoDokumentu = sumaCenBazowych.asBigDecimal();
       }
       
       // Opcja3 marks a plain receipt (21) whose input reports IsfiscalPresent as true; no other
       // type receives it here.
       if (typDokumentu == 21 && paragon.hasField("IsfiscalPresent") && 
       		 paragon.getFieldBooleanValue("IsfiscalPresent"))
       	dok.addIntegerValue("Opcja3", 1);

      // PoziomCen is written only when the till sends a non-null price level.
      if ( paragon.hasField("PriceLevel") && paragon.getFieldIntegerValue("PriceLevel") != null )
        dok.addIntegerValue("PoziomCen", paragon.getFieldIntegerValue("PriceLevel"));
      
      // TotalBill is the value of bills settled together with this receipt; it reduces Razem,
      // DoZaplaty and Zaplacono and the payments when odejmujRachunki is set.
      INumber totalBill = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("TotalBill") );
      
      // wartości sumaryczne
      dok.addBigDecimalValue("netto", nettoDokumentu);
      // Tax is copied from TotalVat as is, without the deposit correction that the net amount
      // received.
      dok.addBigDecimalValue("podatek", paragon.getFieldBigDecimalValue("TotalVat"));
      // With odejmujRachunki the document total excludes the bills, e.g. TotalToPay 120 and
      // TotalBill 20 give Razem 100.
      if (odejmujRachunki)
        dok.addBigDecimalValue("Razem", paragon.getFieldBigDecimalValue("TotalToPay").subtract(totalBill.asBigDecimal()));
      else 
        dok.addBigDecimalValue("Razem", paragon.getFieldBigDecimalValue("TotalToPay"));
      
      if (typDokumentu == 59 || typDokumentu == 59) {
        // paragon anulowany
        dok.addBigDecimalValue("DoZaplaty", BigDecimal.ZERO);
        // A cancelled receipt keeps its total in Razem but records nothing due and nothing paid.
        dok.addBigDecimalValue("Zaplacono", BigDecimal.ZERO);
      }
      else {
        // Amount due and amount paid both equal the total to pay, so the receipt is stored as
        // fully paid; with odejmujRachunki both lose the bill value, e.g. 120 - 20 = 100.
        if (odejmujRachunki) {
          dok.addBigDecimalValue("DoZaplaty", paragon.getFieldBigDecimalValue("TotalToPay").subtract(totalBill.asBigDecimal()));
          dok.addBigDecimalValue("Zaplacono", paragon.getFieldBigDecimalValue("TotalToPay").subtract(totalBill.asBigDecimal()));
        }
        else {
          dok.addBigDecimalValue("DoZaplaty", paragon.getFieldBigDecimalValue("TotalToPay"));
          dok.addBigDecimalValue("Zaplacono", paragon.getFieldBigDecimalValue("TotalToPay"));
        }
      }

      // kwota1 and kwota2 hold deposits sold and returned and kwota3 the total discount;
      // depositSold is reused for the VAT breakdown of returned products near the end.
      INumber depositSold = TNumbersFactory.createNumber( paragon.getFieldBigDecimalValue("DepositSold"));
    	dok.addBigDecimalValue("kwota1", depositSold.asBigDecimal() );
      dok.addBigDecimalValue("kwota2", paragon.getFieldBigDecimalValue("DepositReturned") );
      dok.addBigDecimalValue("kwota3", paragon.getFieldBigDecimalValue("TotalDiscount") );
      
      // Bill and prepaid totals get their own header fields next to the generic amounts.
      dok.addBigDecimalValue("TotalBillValue", paragon.getFieldBigDecimalValue("TotalBill") );
      dok.addBigDecimalValue("TotalPrePaidValue", paragon.getFieldBigDecimalValue("TotalPrePaid") );
      
      // The bill count falls back to zero when the input does not carry it.
      if ( paragon.hasField("TotalBilLCount") )
      	dok.addIntegerValue("TotalBillCount", paragon.getFieldIntegerValue("TotalBillCount"));
      else
      	dok.addIntegerValue("TotalBillCount", TNumbersFactory.ZERO.asInteger() );

      // Podsumowanie form płatności:
    	BigDecimal kwotaTyp3 = BigDecimal.ZERO;
    	// Payment totals are collected per POS payment form type and later written to kwota4 to
    	// kwota12 for types 21, 75 and 112; every amount added is the form's Value minus its
    	// Change.
    	BigDecimal kwotaTyp12 = BigDecimal.ZERO;
    	BigDecimal kwotaTyp4 = BigDecimal.ZERO;
    	BigDecimal kwotaEuroTyp0 = BigDecimal.ZERO;  // typ 0 w euro
    	BigDecimal kwotaEuro = BigDecimal.ZERO;  // Wartość transakcji w euro
    	BigDecimal kursEuro = BigDecimal.ZERO; // Kurs euro
    	BigDecimal kwotaTyp6 = BigDecimal.ZERO;
    	BigDecimal kwotaTyp5 = BigDecimal.ZERO;
    	BigDecimal kwotaTyp6Zwrot = BigDecimal.ZERO;  // typ 6 przy odejmowaniu rachunków
    	
      // Bills are taken out of the payments before they are summed. odejmijRachunki reduces
      // default-currency forms first in a fixed type order, then cash in other currencies, and
      // recomputes each currency's totals.
      if (odejmujRachunki && totalBill.isPositive()) 
        walInfo = odejmijRachunki( walInfo, totalBill );

    	// informacja o walutach:
      int EUROid = TTools.parseInt(TPcmWaluta.readEUROid(resource, false), -1);
      // EUROid is the local id of the euro currency, with -1 passed to TTools.parseInt as the
      // fallback. walList gathers rows for non-default currencies; these rows need the document
      // id, so they are written only after the header.
      List<TBasicUdrStruct> walList = new ArrayList<TBasicUdrStruct>();
      List<Pcm72DokBon> bonList = new ArrayList<Pcm72DokBon>();
      // Coupon order numbers run from 1 across all currencies and payment forms of the receipt, in
      // input order.
      int nrBon = 1;
      for (int iWal = 0; iWal < walInfo.getCount(); iWal++) {
        UdrStruct walInfoPojedyncze = (UdrStruct)walInfo.getValue(iWal);
        int walid = docAspects.getKeyMapping().getPcmWalId(walInfoPojedyncze.getFieldStringValue("CurrencyExtId"));
        // For the euro currency the amount in euro net of change and its rate are kept for kwota8
        // and kwota9; if several entries map to euro, the last one wins.
        if (EUROid == walid) {
        	kwotaEuro = TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("TotalInCurrency")).subtract(TNumbersFactory.createNumber(walInfoPojedyncze.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal();
        	kursEuro = walInfoPojedyncze.getFieldBigDecimalValue("CurrencyRate");
        	}
        // Default-currency entries produce no DokWaluta row. For the others walkwota is the amount
        // in that currency and dokkwota the amount in the document currency, both net of change.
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
          // paymentformtype selects the accumulator for the form's value. The key mapping turns
          // the external form id into the local form id, which the coupons record.
          int paymentFormType = paymentForm.getFieldIntegerValue("paymentformtype");
          int platId = docAspects.getKeyMapping().getPcmPlatId(paymentForm.getFieldStringValue("PaymentFormExtId"));
        	INumber wartoscPlatnosci = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Value")).subtract(TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Change")));
        	
        	// Cash (type 0) paid in euro is also added to the euro cash total; the type chain
        	// below has no branch for type 0, so plain cash is not summed there.
        	if ( paymentFormType == 0 && EUROid == walid ) {
        		// Euro
        		kwotaEuroTyp0 = kwotaEuroTyp0.add(wartoscPlatnosci.asBigDecimal());
        	}            	
            // Types 1 and 2 share one accumulator, while types 3, 4 and 5 each have their own.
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
            	// Type 6 goes to kwota10 normally, but to the separate kwota12 accumulator when
            	// bills are subtracted.
            	if (odejmujRachunki == false)
            		kwotaTyp6 = kwotaTyp6.add(wartoscPlatnosci.asBigDecimal());
            	else
            		kwotaTyp6Zwrot = kwotaTyp6Zwrot.add(wartoscPlatnosci.asBigDecimal());
            } 

	        // Each coupon of a payment form becomes a Pcm72DokBon with the currency and form ids,
	        // code, service name, transaction id, type, value and time; the document id is set
	        // only when the bons are stored after the header exists.
	        if (paymentForm.hasField("Coupons")) {
	          UdrTable coupons = paymentForm.getFieldTableValue("Coupons");
	          for (int iKupon = 0; iKupon < coupons.getCount(); iKupon++) {
	            UdrStruct coupon = (UdrStruct)coupons.getValue(iKupon);
	            Pcm72DokBon dokBon = new Pcm72DokBon();
	            dokBon.setWalId(walid);
	            dokBon.setFormPlatnId(platId);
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
      // The iterator is taken here but consumed after the header is written, when each currency
      // row receives the new dokid.
      Iterator it = walList.iterator();
      
      // teksty dokumentu z formami płatności
      List<Pcm72TekstDok> tekstDok = createTekstDokFormyPlatnosciLista( walInfo, docAspects.getKeyMapping(), false );
      
      // AddOperatorExtId
      String operatorExtId = UdrGetter.getFieldAsString( paragon, "AddOperatorExtId" ).trim();
      // Each optional text below follows one rule. A non-empty value is queued for insertion,
      // while an empty value on an update deletes the stored text of that meaning, because the
      // earlier cleanup kept TekstDok rows. Meaning 14 receives the mapped local id of the
      // additional operator.
      if (operatorExtId.length() > 0) {
        int operatorPcmExtId = docAspects.getKeyMapping().getPcmUzId(operatorExtId);
        tekstDok.add( new Pcm72TekstDok( String.valueOf( operatorPcmExtId ), 14 ) );
      }
      else {
      	if ( !czyNowyParagon )
      		Pcm72TekstDok.delete(resource, dokid, 14, false);
      }

      String postalCode = UdrGetter.getFieldAsString( paragon, "PostalCode" ).trim();
      if (postalCode.length() > 0) {
        // Meaning 7 holds the trimmed postal code.
        tekstDok.add( new Pcm72TekstDok( postalCode, 7 ) );
      }
      else {
      	if ( !czyNowyParagon )
      		Pcm72TekstDok.delete(resource, dokid, 7, false);
      }

      if (paragon.hasField("AdditionalLoyaltyCoupon")) {
        // Additional loyalty coupons are joined with semicolons into one meaning-25 text, e.g.
        // coupons A and B give "A;B". The stored text is deleted on update only when the field
        // exists but yields an empty string.
        UdrTable additionalLoyaltyCoupons = paragon.getFieldTableValue("AdditionalLoyaltyCoupon");
        String couponString = "";
        for (int iCoupon = 0; iCoupon < additionalLoyaltyCoupons.getCount(); iCoupon++) {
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
        // Texts 87 (airline ticket), 120 (customer NIP) and 133 (transaction UUID) are taken from
        // DocumentDescription and written only when not blank after trimming.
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

        // Customer print data becomes a map from text meaning to text. A null text deletes the
        // stored text of that meaning on update instead of inserting one.
        HashMap hash = TCustomersFactory.daneKlienta2DescPcm(paragon.getFieldStructValue("CustomerPrintData"));
        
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
      
    	// Payment totals reach the header only for receipts (21), vignette sales (75) and fiscal
    	// invoices (112). kwota4 gets type 3, kwota5 types 1 and 2, kwota6 type 4, kwota7 euro
    	// cash, kwota8 euro total and kwota9 euro rate. kwota10 gets type 6, kwota11 type 5, and
    	// kwota12 type 6 when bills are subtracted.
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
	      	
	          // Param1 is -1 when PrinterStatus is 0, otherwise the fiscal number from the input;
	          // this applies to types 21 and 112 only.
	          if ( paragon.getFieldIntegerValue("PrinterStatus").intValue() == 0 )
	            dok.addIntegerValue("Param1", -1);
	          else 
	            dok.addIntegerValue("Param1", paragon.getFieldIntegerValue("FiscalNumber"));
	    
	          try {
	            // Param2 takes the second integer of the shift identifier; a UdrException here is
	            // ignored and leaves Param2 unset.
	            dok.addIntegerValue("Param2", TUdrIdFactory.createIdFactory().getIntTabFromId(paragon.getFieldIdentifierValue("shiftid"))[1]) ;
	          } catch (UdrException ex) {
	          }
	          
	          
	          // The printer report number is stored as text 138 when present and not null;
	          // otherwise an update deletes the old one.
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
        // Customer id, card code and card number are read independently; any of them may be
        // missing.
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
       	// Leading zeros are removed by a BigInteger round trip, e.g. "000123" becomes "123"; a
       	// value that is not a number keeps its zeros because the exception is swallowed.
       	customerCardNumber = stringOrNull( paragon.getFieldStringValue("cccustomernumber") );
       	// usunięcie wiodących zer
       	if ( customerCardNumber!=null && customerCardNumber.startsWith("0") ) {
        	  try {
        	  	customerCardNumber = new BigInteger(customerCardNumber).toString();
        	  } catch (Throwable th) {}
       		}
       }
       // On update the card text 33 is always deleted. Text 129 is also deleted for
       // bill-subtracting receipts, gift issues and fiscal invoices, since both are rebuilt below
       // from the current card data.
       if ( !czyNowyParagon ) {
   			Pcm72TekstDok.delete(resource, dokid, 33, false);
       	if ( odejmujRachunki && (typDokumentu == 21 || typDokumentu == 55 || typDokumentu == 112) )
       		Pcm72TekstDok.delete(resource, dokid, 129, false);
       }
       
       // A customer external id is mapped to the local customer id and stored as KontrId; a
       // NumberFormatException from the mapping is printed and the receipt is saved without a
       // customer.
       if ( customerExternalId != null && customerExternalId.length() > 0 ) {
       		try {
       				kontrahentId = docAspects.getKeyMapping().getPcmKontrId(customerExternalId);
         		dok.addIntegerValue("KontrId", kontrahentId);
       		} catch(NumberFormatException ex) {
       			ex.printStackTrace();
       		}
       }

       // Null card values are treated as blank so the length checks below can run.
       String cardCodeStr = customerCardCode != null ? customerCardCode.trim() : "";
       String cardNumberStr = customerCardNumber != null ? customerCardNumber.trim() : "";

       // Card text 33 is written only when a card code exists. Without a card number the code
       // fills both parts, e.g. "C1;C1;"; with one, the result is "C1;0042;".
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
	      // For bill-subtracting receipts, gift issues and fiscal invoices, meaning 129 also gets
	      // the card number, or the card code when there is no number, with leading zeros cleared
	      // by Pcm72KartaLoj.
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
       
       // Stock mode is 0 for cancelled receipts and 4 for all other types; it becomes TypPoz of
       // every position and feeds the stock decision.
       int trybZmiany = (typDokumentu == 59) ? 0 : 4;
       // Stock changes only if the document is new or was inactive, the mode is not 0, and
       // NotChangeStockOnPcmSynchronization is not set; updating an active receipt therefore does
       // not move stock again.
       boolean zmienStanMagazynu = zmienStanMagazynuPrzyZapisieParagonu( dokumentBylUsuniety, trybZmiany, paragon );
       
       // Ustawiam sposób obliczenia ceny
       Pcm72PozDokMetoda metodaPositions = Pcm72PozDokMetoda.metJakParagon;
       switch (typDokumentu) {
         case 5: 
           metodaPositions = Pcm72PozDokMetoda.metJakFaktura; 
           break;
         case 10: 
           metodaPositions = Pcm72PozDokMetoda.metJakPZ; 
           break;
       }
  	   
      // updateIstw must run before the position and header builders: it moves stock when
      // zmienStanMagazynu allows and returns the warehouse price per local product id that
      // fillPozDok and fillMag read.
      HashMap idToQuantity = updateIstw( docItems, magid, zmienStanMagazynu, docAspects, false, resource);
      ArrayList pozycje = fillPozDok( docItems, docAspects.getKeyMapping(), resource, rabatKwotowy, trybZmiany, idToQuantity, metodaPositions, typDokumentu, odejmujRachunki, TrybPclExport.Brak  );
      // Warehouse net and tax are summed from those prices over all items, with returned items
      // counted negative.
      UdrStruct mag = fillMag( docItems, docAspects, idToQuantity, false );
      // Retail net and tax come from per-item gross prices grouped by VAT rate; the same table
      // later fills NettoDet and PodatekDet of the VAT breakdown.
      IVatRateValuesTab det = fillDet( docItems, false, docAspects.getLogger() );

      // Petrol transaction markers on items become Pcm72Partia rows numbered by item position,
      // stored once the document id is known.
      ArrayList<Pcm72Partia> partie = new ArrayList<Pcm72Partia>();
      if (typDokumentu == 21 || typDokumentu == 59 || typDokumentu == 5 || typDokumentu == 28 || typDokumentu == 112) {
        fillPartiaPetrolInfo( partie, docItems, docAspects );
      }

      if ( typDokumentu == 10 ) {
      	dok.addBigDecimalValue("netto", mag.getFieldBigDecimalValue("nettomag") );
        dok.addBigDecimalValue("podatek", mag.getFieldBigDecimalValue("podatekmag") );
  	  	dok.addBigDecimalValue("Razem", dok.getFieldBigDecimalValue("netto").add(dok.getFieldBigDecimalValue("podatek")) );
  	  	dok.addBigDecimalValue("DoZaplaty", dok.getFieldBigDecimalValue("razem") );
  	  	dok.addBigDecimalValue("Zaplacono", dok.getFieldBigDecimalValue("razem") );
      }
    	// Warehouse values are copied from fillMag; retail totals are rounded to two decimals.
    	dok.addBigDecimalValue("nettomag", mag.getFieldBigDecimalValue("nettomag") );
      dok.addBigDecimalValue("podatekmag", mag.getFieldBigDecimalValue("podatekmag") );
    	dok.addBigDecimalValue("nettodet", det.getTotalNetto().round(2).asBigDecimal());
      dok.addBigDecimalValue("podatekdet", det.getTotalVat().round(2).asBigDecimal());
      
      // zapis dokumentu
      if (dokid == null) {
      	// docNoAndSeries came from getNrDokUpdateCounter: a docNumber string in the input is used
      	// verbatim, an updated document keeps its stored NrDok, otherwise the number is formatted
      	// from the counter. A new header is inserted and its id read back with the aspects'
      	// last-id SQL; an update passes an empty SQL and keeps its known id.
      	dokid = TPcmDok.writeDok(dok, docNoAndSeries, resource, docAspects.getLastAddedIdSql(), false, docAspects.getLogger() );
        dok.addIntegerValue("DokId", dokid);
      } else {
      	dok.addIntegerValue("DokId", dokid);
      	TPcmDok.writeDok(dok, docNoAndSeries, resource, "", false, docAspects.getLogger() );
      }

      // The stored header is read back so its number and in-day sequence can be used by FIFO
      // settlement and by the order links.
      Pcm72Dok pcmDok = Pcm72Dok.selectDok( dokid, resource, false );
      
      if ( zmienStanMagazynu )
        printDokidInStockQuantity( dokid, docAspects );
      // Logs a warning for a new receipt that did not change stock; updates are never reported.
      printDocumentNotChangeStock( dokid, magid, docNoAndSeries, czyNowyParagon, zmienStanMagazynu, docAspects.getLogger() );
      // DokKasa ties the document to the till from the aspects; on update the previous row was
      // removed by clearAroundDokTable.
      writeToDokKasa( dokid, docAspects.getKasaId(), resource, false );
      
      // wpis do tabelki tekst-dok
      for ( Pcm72TekstDok tekst : tekstDok )
      	tekst.insert(dokid.intValue(), resource, false);
      
      // wpis do tabeli bony
      if (Pcm72DokBon.isExistsTable()) {
        // Bons are written only when the bon table exists, each receiving the document id first.
        for (int iBon = 0; iBon < bonList.size(); iBon++) {
          Pcm72DokBon bon = bonList.get(iBon);
          bon.setDokId(dokid);
          bon.store(true, resource, false);
        }
      }
      
      if (paragon.hasField("AutomatyczneRecepturyDoParagonu")) {
        // Recipe documents produced for this receipt are linked both ways. Old meaning-105 texts
        // naming this receipt are removed first; then each recipe document gets text 105 with the
        // receipt id and a Zaleznosc row whose previous document is this receipt.
        UdrTable tabDokId = paragon.getFieldTableValue("AutomatyczneRecepturyDoParagonu");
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
			// For an order from a customer, the receipt gets text 28 with the order number and
			// date and text 137 with the order's external id. The order document, whose id is
			// parsed from that external id, gets texts 28 and 29 with this receipt's number, date
			// and id; a non-numeric external id throws and ends the save with an exception.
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
      
      // The customer link row needs the document id, so it is written only now.
      if ( kontrahentId != null ) 
      	TPcmDokKontr.writeDokKontr(dokid.intValue(), kontrahentId.intValue(), resource, false);

      // Non-default currency rows are written with the new dokid and also returned in the Waluty
      // table.
      TBaseUdrTable waluty = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      while (it.hasNext()) {
      	TBasicUdrStruct walStruct = (TBasicUdrStruct)it.next();
        walStruct.addIntegerValue("dokid", dokid);
      	waluty.addElement( walStruct );
        TPcmDokWaluta.writeDokWaluta( walStruct, resource, false, docAspects.getLogger() );
      }
      dok.addTableValue("Waluty", waluty);
      
      // For an update, stored positions are indexed by Kolejnosc as a string, and the highest
      // Kolejnosc is remembered so that unmatched new lines can be appended after it.
      HashMap<String,Pcm72PozDok> stareDokumenty = new HashMap<String,Pcm72PozDok>();
        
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

      // Position texts are rebuilt from scratch on update, but only if the TekstPoz table exists.
      if (czyNowyParagon == false && Pcm72TekstPoz.isExistsTable()) {
      	Pcm72TekstPoz.usunTekstyDlaDokumentu( resource, dokid.intValue(), false );
      }
      TBaseUdrTable pozTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      
      ArrayList<Pcm72PrtMag> partieReceptury = new ArrayList<Pcm72PrtMag>();
      // Batches created by recipes during the same sale are loaded first, so sold quantities can
      // be settled against them before FIFO.
      if ( paragon.hasField("PartieUtworzonePrzezReceptury") ) { // partie utworzone przez receptury
      	for ( int i=0; i<paragon.getFieldTableValue("PartieUtworzonePrzezReceptury").getCount(); i++) {
      		UdrStruct partiaReceptury = (UdrStruct)paragon.getFieldTableValue("PartieUtworzonePrzezReceptury").getValue(i);
      		partieReceptury.add( new Pcm72PrtMag(partiaReceptury) );
      	}
      }
      
      for (int i = 0; i < pozycje.size(); i++) {
          TBasicUdrStruct pozycja = (TBasicUdrStruct)pozycje.get(i);
          // Each built struct becomes a Pcm72PozDok bound to the document id; roznicaIlosci starts
          // as IloscPlus minus IloscMinus and is the quantity still to settle.
          Pcm72PozDok pozDok = new Pcm72PozDok(pozycja);
          
          pozDok.setDokId(dokid);
          INumber roznicaIlosci = pozDok.getIloscPlus().subtract(pozDok.getIloscMinus());

          // On update the stored position with the same Kolejnosc is matched. For the same product
          // only the change in IloscPlus is settled, e.g. old 5 and new 3 give -2 and a withdrawal
          // of 2. For a different product the old settlements are dropped and the full new
          // quantity settled. Matched entries leave the map so the remainder can be deleted later.
          if (!czyNowyParagon) {
            Pcm72PozDok poz = stareDokumenty.get(Integer.toString(pozDok.getKolejnosc()));
            if (poz != null) {
              
              // If the product at the same sequence differs, the old settlements are removed, the
              // old position is overwritten and the full new quantity is settled.
              if (pozDok.getTowId() != poz.getTowId()) {
                if (rozliczajPartie)
                  Pcm72RozPrtMag.usunWszystkieRozliczeniaDlaPozDok( resource, poz.getDokId(), poz.getKolejnosc(), false );
                stareDokumenty.remove(Integer.toString(pozDok.getKolejnosc()));
              }
              if (pozDok.getTowId() == poz.getTowId()) {
                // Różnica w ilości między starą pozycją, a nową... 
                roznicaIlosci = pozDok.getIloscPlus().subtract(poz.getIloscPlus());
                stareDokumenty.remove(Integer.toString(pozDok.getKolejnosc()));
              }
            } 
            else {
              // A line with no stored counterpart is appended after the highest existing Kolejnosc
              // instead of keeping its own number.
              pozDok.setKolejnosc(ostatniaKolejnosc + 1);
              ostatniaKolejnosc++;
            }
          } 
          
          // storeStd updates the row when the receipt is not new and inserts it otherwise.
          pozDok.storeStd(! czyNowyParagon, resource, false);
          // zapis do tabelki TextPoz
          String barcodeKreskowy = "";
          // A non-empty barcode is stored as position text 1 and also passed to FIFO settlement.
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
          
          // Batches are settled only when settlement is enabled, the line is not marked
          // lot-cleared in either flag, the quantity changed, and the document type is one of
          // those listed. The product's batch profile must also be in an open period and its type
          // must be 0 or 1.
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

                // A positive difference is settled first from recipe batches; only a positive
                // remainder goes through FIFO with the document number, in-day sequence and
                // dokRef.
                if (resztaDoRozliczenia.isPositive() == false)
                	resztaRozliczona = true;
                
                if (resztaRozliczona == false) {
               			// jeśli zostało... trzeba rozliczyć zgodnie z FiFo
          				Pcm72RozPrtMag.rozliczPozycjeRozchoduWgFIFO( resource, pozDok, resztaDoRozliczenia, barcodeKreskowy, magid, pcmDok.getKolejnyWDniu(), true, pcmDok.getNrDok(), dokRef, false );
              } } 
              else {
                // A negative difference withdraws the settlement by its absolute value, e.g. -2
                // withdraws 2.
                Pcm72RozPrtMag.wycofajRozliczenie( resource, pozDok.getTowId(), magid, dokid, pozDok.getKolejnosc(), roznicaIlosci.negate(), false );
            } }
          } 
          
          // Loyalty rule rows of the position are deleted before being rewritten, but only if
          // their table exists.
          if ( Pcm72RegulaPozDok.isExistsTable() )
          	Pcm72RegulaPozDok.usunWszystkieDlaPozDok(resource, dokid, pozDok.getKolejnosc(), false);
    
          
          String pcLoyaltyInfo = "PcLoyaltyInfo";
          if ( pozycja.hasField(pcLoyaltyInfo) && pozycja.getFieldTableValue(pcLoyaltyInfo) != null ) {
          	UdrTable loyaltyRuleInfo = pozycja.getFieldTableValue(pcLoyaltyInfo);
          	for (int iReguly = 0; iReguly < loyaltyRuleInfo.getCount(); iReguly++) {
      				UdrStruct loyaltyInfo = (UdrStruct)loyaltyRuleInfo.getValue(iReguly);
      				String regulaExternalId = UdrGetter.getFieldAsString(loyaltyInfo, "ExternalRuleId");
      				// Rule ids starting with P are skipped; the others are parsed as integers, so
      				// a non-numeric id fails the save.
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
          
          // A link to several order lines is stored as position text 22.
          String powiazanieWieluPozycji1 = "PowiazanieWieluPozycji1";
          if (pozycja.hasField(powiazanieWieluPozycji1)) {
        	  Pcm72TekstPoz tekstPozycji = new Pcm72TekstPoz();
        	  tekstPozycji.setDokId(dokid);
        	  tekstPozycji.setKolejnosc(pozDok.getKolejnosc());
        	  tekstPozycji.setZnaczenie(22);
        	  tekstPozycji.setTekst( pozycja.getFieldStringValue(powiazanieWieluPozycji1) );
        	  tekstPozycji.store(true, resource, false);
          }
          
          // PozDokTab maps the POS ReceiptItemId to the final Kolejnosc, which differs from the
          // input when a line was appended.
          TBasicUdrStruct pozExtId = new TBasicUdrStruct();
          pozExtId.addStringValue("ExtId", Integer.toString( pozDok.getKolejnosc() ) );
          pozExtId.addIntegerValue("ReceiptItemId", pozycja.getFieldIntegerValue("ReceiptItemId"));
          pozTable.addElement(pozExtId); 
      }
      dok.addTableValue("PozDokTab", pozTable);
     
      // pozycje, których nie ma już w dokumencie, są usuwane
      Iterator<String> itStare = stareDokumenty.keySet().iterator();
      // Stored positions that no incoming line matched are removed with their batch settlements
      // when enabled, plus their loyalty rules and texts when those tables exist.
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
        // Petrol batches are stored after the positions, with the document id set now.
        Pcm72Partia partia = partie.get(i);
        partia.setDokId(dokid);
        partia.store( true, resource, false );
      }
      
      
      // Returned-product VAT is included by default; only a Boolean value in
      // isIncludeReturnProductVatInVatRateInfo switches it off, and values of other types are
      // ignored.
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
        // With returns included, the POS VAT rows are written as they are. Otherwise the issued
        // amounts per rate from packageReturnVatInfo are subtracted, and rates present only there
        // are written negated.
        if (isIncludeVatReturn == true)
          writeToRozbicieDok( (int)dokid, paragon.getFieldTableValue("VatRateInfo"), resource, docAspects, det );
        else
          writeToRozbicieDokWithReturn( dokid, paragon.getFieldTableValue("VatRateInfo"), TPcmDbApi.packageReturnVatInfo(docItems, depositSold), resource, docAspects, det );
      }

    
    	// Storno defaults are set first, so the result carries them even when no storno document
    	// is written.
    	dok.addBigDecimalValue("StornoBrutto", new BigDecimal(0) );
    	dok.addIntegerValue("StornoCount", 0); 

      // STORNO - pozycje usunięte zapisywane jako osobny dokument
      TBasicUdrStruct dokStorna = new TBasicUdrStruct();
      int stornoCount = 0;
      // Deleted lines become a separate storno document only for new receipts, so an update never
      // writes one. The storno header has type 60, its own in-day sequence, an empty number and
      // the summed gross as Razem.
      if ( deletedDocItems.getCount()> 0 && czyNowyParagon ) {
      	// updateIstw runs with stock change disabled here, only to obtain warehouse prices of the
      	// deleted lines.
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

        // Warehouse and retail totals of the storno skip lines marked as returns.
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
        
      	// Storno tax is gross minus net, e.g. 12.30 - 10.00 = 2.30.
      	BigDecimal podatek = bruttoStorno.subtract(nettoPozycji);
        dokStorna.addBigDecimalValue("netto", nettoPozycji);
      	dokStorna.addBigDecimalValue("podatek", podatek);
      	dokStorna.addBigDecimalValue("nettomag", magu.getFieldBigDecimalValue("nettomag") );
        dokStorna.addBigDecimalValue("podatekmag", magu.getFieldBigDecimalValue("podatekmag") );
      	dokStorna.addBigDecimalValue("nettodet", detu.getTotalNetto().round(2).asBigDecimal() );
        dokStorna.addBigDecimalValue("podatekdet", detu.getTotalVat().round(2).asBigDecimal() );
        dokStorna.addBigDecimalValue("Razem", bruttoStorno);
        
        dok.addBigDecimalValue("StornoBrutto", bruttoStorno);
       
    		// Storno positions are written through TPcmPozDok after the storno header id is known,
    		// each receiving that id first.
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

        // StornoCount is the number of deleted lines and StornoBrutto their summed gross.
        dok.addIntegerValue("StornoCount", stornoCount); 
      }

      // wpis rozliczenia paragonów z rachunkami
    	if ( typDokumentu == 21 || typDokumentu == 112 ) {
    	  // Bills paid with receipts and fiscal invoices become separate payment documents
    	  // numbered with the till number; on update their earlier documents are found by position
    	  // and rewritten.
    	  zapiszPlatnosciZaRachunki( dok, paragon.getFieldTableValue("BillInfo"), dateAndTime, kasaid, resource, docAspects, !czyNowyParagon, null );
    	}

    	// rachunki przekazywane w wyniku
      if ( paragon.hasField("BillInfo") )
        dok.addTableValue("BillInfo", paragon.getFieldTableValue("BillInfo"));

      // Commit happens only when this method opened the transaction; the returned struct is the
      // header plus the tables added along the way.
      if (docAspects.isOpenTransaction())
          locCommitTransaction(resource);
      
      return dok;
    }
    catch (UdrException ex) {
      // UdrException is rethrown unchanged and any other exception is wrapped in ESqlDbException,
      // each after a rollback when the transaction was opened here.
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



	/**
	 * Returns true only when the first flag is set, the mode is not 0 and the document does not
	 * carry NotChangeStockOnPcmSynchronization. For example (true, 4, flag unset) gives true,
	 * while (true, 0, any) and (false, 4, any) give false.
	 */
	public static boolean zmienStanMagazynuPrzyZapisieParagonu(boolean czyRejestrowacZSynchronizacjiPCM, 
                                                               int nrZRPos, UdrStruct dokument) {
		boolean wynik = czyRejestrowacZSynchronizacjiPCM ? nrZRPos != 0 : false;
		if(wynik && sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(dokument)) wynik = false; 
		return wynik;
	}

	/**
	 * Reads the till's flag asking that synchronization leave stock quantities unchanged.
	 */
	public static boolean sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(UdrStruct dokument) {
	    return UdrGetter.getFieldAsBoolean(dokument, "NotChangeStockOnPcmSynchronization");
	}

	/**
	 * Saves a refund to the receipts in listaDokidDoKtorychPrzypisuje and returns the header with
	 * its DokId and PozDokTab. A DokId in the input rewrites an existing refund: stored positions
	 * are kept, stock moves only on reactivation, and IsActive can switch the refund off.
	 * backInSaleRetail enables batch settlement, writeOrgPositionNr stores original position
	 * numbers, writeCardOnLoj writes the loyalty note, and changeTowarStock is passed to
	 * updateIstw as its isZwrot argument.
	 */
	public static UdrStruct zapiszZwrotDoParagonu(
			                                   ISqlDbResource dbResource,
			                                   UdrStruct zwrotDoParagonuUdr , 
			                                   List<Integer> listaDokidDoKtorychPrzypisuje,
			                                   PcmRetailDocAspects pcmRetailDocAspects,
			                                   Integer relatedDok,
                                               boolean backInSaleRetail,
                                               boolean writeOrgPositionNr,
                                               boolean writeCardOnLoj,
                                               boolean changeTowarStock) throws Exception {
	    if(pcmRetailDocAspects.isOpenTransaction()) {
	        try {
                locStartTransaction(dbResource);
            } catch (EDbNoneTransactionException e) {
                throw new ESqlDbException("Nie mozna otworzy\u0107 wymaganej transakcji", e);
            }
	    }
		try {
            // Defaults for a new refund: active, and stock may change.
            int aktywny = 1;
            int przypisanienadzwrotneparagonu = 0;
            boolean nowyDok = true;
            boolean czyZmienactowar = true;
            int jestMagazynowy = 0;
            Integer dokId = null;
            
            if(zwrotDoParagonuUdr.hasField("IsActive")) {
                aktywny = zwrotDoParagonuUdr.getFieldIntegerValue("IsActive");
            }
            
            if(zwrotDoParagonuUdr.hasField("DokId")) {
                dokId = zwrotDoParagonuUdr.getFieldIntegerValue("DokId");
                Pcm72Dok dok = new Pcm72Dok();
                dok.fill(dokId, dbResource, false);
                int aktywnyZBazy = dok.getAktywny();
                // A refund switched from active to inactive withdraws the stock it caused before
                // its side tables are cleared.
                if (aktywnyZBazy == 1 && aktywny == 0) {
                    Pcm72Istw.wycofajStanyDlaDok(dbResource, dokId, false);
                }
                // Positions are kept while texts and the other side tables are cleared; stock
                // changes again only when an inactive refund is reactivated.
                clearAroundDokTable(dokId, dbResource, false, false, true, false);
                czyZmienactowar = false;
                nowyDok = false;
                if (aktywnyZBazy == 0 && aktywny == 1) {
                    czyZmienactowar = true;
                }
            }

            TBasicUdrStruct dokStruct = new TBasicUdrStruct();

            UdrStruct kasaInfo = getKasaInfo(pcmRetailDocAspects, dbResource);
            int magId = kasaInfo.getFieldIntegerValue("MagId");
            int kasaId = kasaInfo.getFieldIntegerValue("Numer");

            String uzytkownikIdStr = zwrotDoParagonuUdr.getFieldStringValue("OperatorExtId");
            int uzytkownikId = pcmRetailDocAspects.getKeyMapping().getPcmUzId(uzytkownikIdStr);
            
            Integer kontrId = null;
            
            IDateTime dateTime, dateTime2;
            dateTime = TDateTimeFactory.createDateTime(zwrotDoParagonuUdr.getFieldDateValue("datetime"));
            try {
                dateTime2 = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
            } catch (EInvalidDateTimeException e) {
                throw new UdrException(e.getMessage(), e);
            }
            // Param3 and Param6 receive the time of day in seconds since midnight.
            Integer param3 = createParam3(dateTime);
            UdrTable currencyInfo = zwrotDoParagonuUdr.getFieldTableValue("CurrencyInfo");
            BigDecimal totalVat = zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalVat");
            BigDecimal totalNetto = zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalNetto");
            // Net and tax totals are stored negated in the header.
            BigDecimal totalVatM = totalVat.negate();
            BigDecimal totalNettoM = totalNetto.negate();
            int stockDirection = 1;

            // Input type 8 keeps document type 8 and type 30 gives 113; any other type also keeps
            // 8.
            int typDok = 8;
            if(zwrotDoParagonuUdr.hasField("Type")) {
                int type = zwrotDoParagonuUdr.getFieldIntegerValue("Type");
                switch(type) {
                case 8:
                    typDok = 8;
                    stockDirection = 1;
                    break;
                case 30:
                    typDok = 113;
                    stockDirection = 1;
                    break;
                default:
                    break;
                }
            }

            // ChangeProductStock 0 disables stock change and gives the positions mode 0.
            if(zwrotDoParagonuUdr.hasField("ChangeProductStock") 
                    && zwrotDoParagonuUdr.getFieldIntegerValue("ChangeProductStock") == 0) {
                stockDirection = 0;
                czyZmienactowar = false;
            }
            
            // A stock change still allowed at this point is dropped when the till set
            // NotChangeStockOnPcmSynchronization.
            if(czyZmienactowar) {
                czyZmienactowar = !sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(zwrotDoParagonuUdr);
            }

            // obliczenie rabatow kwotowych
            HashMap<Integer,INumber> rabatKwotowyPozycjiParagonu =  TPcmRabatKwotowy.obliczRabatKwotowy(zwrotDoParagonuUdr, TPcmRabatKwotowy.SourceType.DataExchange_Refund);

            // Amount discounts per line index are computed first; updateIstw then moves stock when
            // allowed and returns warehouse prices per product.
            UdrTable zakupionePozycje = zwrotDoParagonuUdr.getFieldTableValue("DocItems");
            HashMap<Integer, INumber> zakupioneTowary = updateIstw(zakupionePozycje, magId, czyZmienactowar, pcmRetailDocAspects, changeTowarStock, dbResource);
            ArrayList<Pcm72PozDok> listaPozycji = new ArrayList<>();
            // Positions of all referenced receipts are collected so fillPozDokRefund can take
            // CenaMag from an original line of the same product and the same net price after
            // discount.
            for(int i = 0; i < listaDokidDoKtorychPrzypisuje.size(); i++) {
                List<Pcm72PozDok> listOryginalaPoz = Pcm72PozDok.readAllDocumentPositions(listaDokidDoKtorychPrzypisuje.get(i), dbResource, false);
                for(int k = 0; k < listOryginalaPoz.size(); k++) {
                    listaPozycji.add(listOryginalaPoz.get(k));
                }
            }
            ArrayList<TBasicUdrStruct> positionsStruct = fillPozDokRefund(zakupionePozycje, pcmRetailDocAspects,
                                                                           dbResource, rabatKwotowyPozycjiParagonu,
                                                                           zakupioneTowary, stockDirection, listaPozycji);
            UdrStruct nagMag = fillMag(zakupionePozycje, pcmRetailDocAspects,
                                       zakupioneTowary, false);
            IVatRateValuesTab detailsMagTab = fillDet(zakupionePozycje, false, pcmRetailDocAspects.getLogger());
            // A new refund receives an in-day sequence; an existing one keeps it and is addressed
            // by DokId.
            if (dokId == null) {
                dokStruct.addIntegerValue("kolejnywdniu", getNextInDay(dateTime2, dbResource, pcmRetailDocAspects.isGenerateNextInDay()));
            } else {
                dokStruct.addIntegerValue("DokId", dokId);
            }
            dokStruct.addIntegerValue("Aktywny", aktywny);
            dokStruct.addIntegerValue("Uzid", uzytkownikId);
            // Warehouse and retail totals, Razem, net and tax are stored negated, while DoZaplaty
            // and Zaplacono keep the positive TotalToPay.
            dokStruct.addBigDecimalValue("nettomag", nagMag.getFieldBigDecimalValue("nettomag").negate());
            dokStruct.addBigDecimalValue("podatekmag", nagMag.getFieldBigDecimalValue("podatekmag").negate());
            dokStruct.addBigDecimalValue("nettodet", detailsMagTab.getTotalNetto().round(2).negate().asBigDecimal());
            dokStruct.addBigDecimalValue("podatekdet", detailsMagTab.getTotalVat().round(2).negate().asBigDecimal());
            dokStruct.addIntegerValue("Magid", magId);
            dokStruct.addDateValue("data",new Timestamp(dateTime2.getTime().getTime()));
            dokStruct.addDateValue("datadod",new Timestamp(dateTime2.getTime().getTime()));
            dokStruct.addDateValue("datapom",new Timestamp(dateTime2.getTime().getTime()));
            dokStruct.addIntegerValue("Param3",param3);
            dokStruct.addIntegerValue("Param6",param3.intValue());
            dokStruct.addIntegerValue("typDok", typDok);
            dokStruct.addIntegerValue("TerminPlat",1);
            // The main payment form is chosen from CurrencyInfo by PcmKodujPlatnoscZPos.
            dokStruct.addIntegerValue("FormaPlat",PcmKodujPlatnoscZPos.glownaFormaPlatnosciPos(currencyInfo));
            // Opcja1 takes ExtType, but a refund with a fiscal present overwrites it with 4 and
            // counts as a warehouse refund for the texts below.
            dokStruct.addIntegerValue("Opcja1", zwrotDoParagonuUdr.getFieldIntegerValue("ExtType"));
            if(zwrotDoParagonuUdr.hasField("IsfiscalPresentRefund")
                    && zwrotDoParagonuUdr.getFieldBooleanValue("IsfiscalPresentRefund")) {
                dokStruct.addIntegerValue("Opcja1", 4);
                jestMagazynowy = 1;
            }
            // Opcja3 is 0 when ZwrotNaKasiePremium is 1 and 1 otherwise.
            if(zwrotDoParagonuUdr.hasField("ZwrotNaKasiePremium")
                    && zwrotDoParagonuUdr.getFieldIntegerValue("ZwrotNaKasiePremium") == 1) {
                dokStruct.addIntegerValue("Opcja3", 0);
            } else {
                dokStruct.addIntegerValue("Opcja3", 1);
            }
            dokStruct.addBigDecimalValue("Kwota3", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalDiscount"));
            dokStruct.addBigDecimalValue("netto", totalNettoM);
            dokStruct.addBigDecimalValue("podatek", totalVatM);
            dokStruct.addBigDecimalValue("Razem", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalToPay").negate());
            dokStruct.addBigDecimalValue("DoZaplaty", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalToPay"));
            dokStruct.addBigDecimalValue("Zaplacono", zwrotDoParagonuUdr.getFieldBigDecimalValue("TotalToPay"));

            TBasicUdrStruct tekstTgData = null;
            TBasicUdrStruct tgNote = null;

            String customerExtId = zwrotDoParagonuUdr.getFieldStringValue("CustomerExtId");
            String customerCardCode = zwrotDoParagonuUdr.getFieldStringValue("customercardcode"); // znak lojalnosciowy klienta
            String customerCardnumber = stringOrNull(zwrotDoParagonuUdr.getFieldStringValue("cccustomernumber")); // numer znaku lojalnosciowego
            if (customerExtId != null && customerExtId.length() > 0) {
                // A customer is linked only when the external id parses to a positive integer
                // through TTools.parseInt; otherwise kontrId stays null.
                kontrId = TTools.parseInt(customerExtId, -1) > 0 ? pcmRetailDocAspects.getKeyMapping().getPcmKontrId(customerExtId) : null;
            }
            String cardCode = customerCardCode != null ? customerCardCode.trim() : "";
            String cardNumber = customerCardnumber != null ? customerCardnumber.trim() : "";
		    // Text 0x21 (33) holds "code;code;" when there is no card number or the refund is a
		    // warehouse one, and "code;number;" when both exist. The second check runs last, so it
		    // wins when both apply.
		    if (cardCode.length() != 0 && cardNumber.length() == 0
                    || jestMagazynowy != 0) {
                tekstTgData = new TBasicUdrStruct();
                tekstTgData.addIntegerValue("Znaczenie", 0x21);
                tekstTgData.addStringValue("tekst", codeCustomerCardNumberToTekstDok(customerCardCode, customerCardCode));
            }
            if (cardCode.length() != 0 && cardNumber.length() != 0) {
                tekstTgData = new TBasicUdrStruct();
                tekstTgData.addIntegerValue("Znaczenie", 0x21);
                tekstTgData.addStringValue("tekst", codeCustomerCardNumberToTekstDok(customerCardCode, customerCardnumber));
            }   

            // dane karty do dokumentu = numer karty klienta zapisane w notatce
            if (writeCardOnLoj && cardCode.length() != 0) {
                // With writeCardOnLoj and a card code, note 0x81 (129) stores the card number, or
                // the code when there is no number, trimmed and with leading zeros cleared.
                tgNote = new TBasicUdrStruct();
                String cardnumber = customerCardCode;
                if(cardNumber.length() != 0) {
                    cardnumber = customerCardnumber;
                }
                cardnumber = Pcm72KartaLoj.clearLeadingZeros(cardnumber.trim());
                tgNote.addIntegerValue("Znaczenie", 0x81);
                tgNote.addStringValue("tekst", cardnumber);
            }

            // The number is taken from the type-8 counter for both 8 and 113, so both share one
            // counter.
            String nrDok = getNrDokUpdateCounter(zwrotDoParagonuUdr, dbResource, 8, magId, dateTime2, kasaId, dokId);
            if (dokId == null) {
                // A new refund is inserted and its id read back; an existing one is rewritten
                // under its id.
                dokId = TPcmDok.writeDok(dokStruct, 
                                         nrDok, 
                                         dbResource, 
                                         pcmRetailDocAspects.getLastAddedIdSql(), 
                                         false, 
                                         pcmRetailDocAspects.getLogger());
                dokStruct.addIntegerValue("Dokid", dokId);
            } else {
                TPcmDok.writeDok(dokStruct,
                                 nrDok,
                                 dbResource,
                                 "",
                                 false,
                                 pcmRetailDocAspects.getLogger());
            }
            // The id goes to the stock log regardless of whether stock changed.
            printDokidInStockQuantity(dokId, pcmRetailDocAspects);
            printDocumentNotChangeStock(dokId, magId, nrDok, nowyDok, czyZmienactowar, pcmRetailDocAspects.getLogger());
            
            TBaseUdrTable positions = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            // Positions are written only for a new refund; a rewrite leaves the stored ones
            // untouched, so PozDokTab then stays empty.
            if (nowyDok == true) {
                for(int i = 0; i < positionsStruct.size(); i++) {
                    TBasicUdrStruct pozDokStruct = positionsStruct.get(i);

                    Pcm72PozDok pozycjaDoZapisu = new Pcm72PozDok(pozDokStruct);
                    pozycjaDoZapisu.setDokId(dokId);
                    pozycjaDoZapisu.storeStd(nowyDok == false, dbResource, false);

                    // nr pozycji ze zwracanego paragonu
                    if(pozDokStruct.hasField("OrgKolejnosc") && writeOrgPositionNr) {
                        // OrgKolejnosc, which is OrgItemIndex plus one, is stored as position text
                        // 3.
                        int pozycjaId = pozDokStruct.getFieldIntegerValue("OrgKolejnosc");
                        
                        Pcm72TekstPoz tekstPoz = new Pcm72TekstPoz();
                        tekstPoz.setDokId(dokId);
                        tekstPoz.setKolejnosc(pozycjaDoZapisu.getKolejnosc());
                        tekstPoz.setZnaczenie(3);
                        tekstPoz.setTekst(Integer.toString(pozycjaId));
                        tekstPoz.store(true, dbResource, false);
                    }
                    
                    // dodatkowy opis pozycji
                    if(pozDokStruct.hasField("DanePozycjiParagonu")) {
                        // Receipt position data built from ReceiptItemRelatedInfo goes into
                        // position text 11.
                        Pcm72TekstPoz tekstPoz = new Pcm72TekstPoz();
                        tekstPoz.setDokId(dokId);
                        tekstPoz.setKolejnosc(pozycjaDoZapisu.getKolejnosc());
                        tekstPoz.setZnaczenie(11);
                        tekstPoz.setTekst(pozDokStruct.getFieldStringValue("DanePozycjiParagonu"));
                        tekstPoz.store(true, dbResource, false);
                    }

                    boolean dokLotClear = pozDokStruct.getFieldBooleanValue("IsLotClear");
                    boolean dokStoreLotIsClear = pozDokStruct.hasField("IsLotStoreClear") ? pozDokStruct.getFieldBooleanValue("IsLotStoreClear") : false;
                    int typTowaru = pozDokStruct.getFieldIntegerValue("TypTowaru");
                    // tylko typy towarowe 0 i 1 rozliczaja partie
                    int typTowarowy = typTowaru == 0 || typTowaru == 1 ? 1 : 0;

                    // Settlement needs backInSaleRetail, both lot flags clear, a goods type and a
                    // batch profile in an open period.
                    boolean czyRozliczacPartiaTowaru = backInSaleRetail;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && !dokLotClear;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && !dokStoreLotIsClear;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && typTowarowy != 0;
                    czyRozliczacPartiaTowaru = czyRozliczacPartiaTowaru && TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym(pozycjaDoZapisu.getTowId(), dbResource, false);
                    
                    // rozliczenie partii
                    if (czyRozliczacPartiaTowaru) {
                        // The refund number serves as complaint code unless the line carries its
                        // own barcode; the position is settled once against each referenced
                        // receipt.
                        Pcm72Dok paragon = Pcm72Dok.selectDok(dokId, dbResource, false);
                        String dokumentKodReklamacji = paragon.getNrDok();
                        if (pozDokStruct.hasField("KodKreskowy")) {
                            dokumentKodReklamacji = pozDokStruct.getFieldStringValue("KodKreskowy");
                        }

                        for (int j = 0; j < listaDokidDoKtorychPrzypisuje.size(); j++) {
                            Pcm72RozPrtMag.rozliczPozycjeZwrotu(dbResource, paragon, pozycjaDoZapisu, dokumentKodReklamacji, listaDokidDoKtorychPrzypisuje.get(j), magId,
                                    relatedDok, false);
                        }
                        
                    }

                    // PozDokTab maps ReceiptItemId to the position's Kolejnosc as a string.
                    TBasicUdrStruct udrStruct = new TBasicUdrStruct();
                    udrStruct.addStringValue("ExtId", pozDokStruct.getFieldIntegerValue("Kolejnosc").toString());
                    udrStruct.addIntegerValue("ReceiptItemId", pozDokStruct.getFieldIntegerValue("ReceiptItemId"));
                    positions.addElement(udrStruct);
                }
            }
            dokStruct.addTableValue("PozDokTab", positions);
            
            writeToDokKasa(dokId, pcmRetailDocAspects.getKasaId(), dbResource, false);
             
            // zapisanie notatki do dokumentu 
            String nrParagonNaPodstawiad = "";
            boolean jestPrzyporzadkowanyDoFaktury = false;
            
            // A related complaint id replaces the previous text 104.
            if(zwrotDoParagonuUdr.hasField("RelatedReclamationExtId") 
               && zwrotDoParagonuUdr.getFieldStringValue("RelatedReclamationExtId") != null) {
                TPcmTekstDok.deleteTekstDok(dbResource, dokId, 104, false);
                TPcmTekstDok.writeTekstDok(dokId, 
                        104, 
                        zwrotDoParagonuUdr.getFieldStringValue("RelatedReclamationExtId"), 
                        dbResource, 
                        false);
            }
            
            // Each referenced receipt gets a new text 23 of the form refundId;year month
            // day;refundNumber, with month and day in two digits. Receipts from another till also
            // get a till parameter named with the receipt id padded to nine digits plus _Z, valued
            // receiptId;refundId. Only the first receipt gets a Zaleznosc row, and the last one's
            // number becomes texts 28 and 29 of the refund.
            for(int i = 0; i < listaDokidDoKtorychPrzypisuje.size(); i++) {
                Integer dokidNadRzecz = listaDokidDoKtorychPrzypisuje.get(i);
                nrParagonNaPodstawiad += (nrParagonNaPodstawiad.length() > 0 ? ", " : "") + dokidNadRzecz;
                TPcmTekstDok.deleteTekstDok(dbResource, dokidNadRzecz, 23, false);
                writeTekstDok(dbResource, dokidNadRzecz, 23, "" + dokId + ";" + dateTime.getYear() + "" + TNumbersFactory.createNumber(dateTime.getMonth()).toStringFormatted("00") + "" + TNumbersFactory.createNumber(dateTime.getDay()).toStringFormatted("00") + ";" + nrDok);
                Pcm72DokKasa dokKasa = Pcm72DokKasa.wczytaj(dbResource, dokidNadRzecz, false);
                if(dokKasa != null 
                        && dokKasa.getKasaId() != pcmRetailDocAspects.getKasaId()) {
                    Pcm72KasPar kasPar = new Pcm72KasPar();
                    kasPar.setKasaId(dokKasa.getKasaId());
                    kasPar.setParNazwa(String.format("Pos7_FakturaDoParInfo_%09d_Z", dokidNadRzecz));
                    kasPar.setParWartosc("" + Integer.toString(dokidNadRzecz) + ";" + Integer.toString(dokId));
                    kasPar.store(true, dbResource, false);
                }
                if (jestPrzyporzadkowanyDoFaktury == false) {
                    TPcmZaleznosc.writeZaleznosc(dokId, dokidNadRzecz, dbResource, false);
                    jestPrzyporzadkowanyDoFaktury = true;
                }
                if (i == (listaDokidDoKtorychPrzypisuje.size() - 1)) {
                    Pcm72Dok dokAll = Pcm72Dok.selectDok(dokidNadRzecz, dbResource, false);
                    TPcmTekstDok.deleteTekstDok(dbResource, dokId, 28, false);
                    TPcmTekstDok.deleteTekstDok(dbResource, dokId, 29, false);
                    TPcmTekstDok.writeTekstDok(dokId, 28, dokAll.getNrDok(), dbResource, false);
                    TPcmTekstDok.writeTekstDok(dokId, 29, dokAll.getNrDok(), dbResource, false);
                }
            }
            if(tekstTgData != null) {
                tekstTgData.addIntegerValue("dokid", dokId);
                TPcmTekstDok.writeTekstDok(tekstTgData, dbResource, "", false);
            }

            if(tgNote != null) {
                tgNote.addIntegerValue("dokid", dokId);
                TPcmTekstDok.writeTekstDok(tgNote, dbResource, "", false);
            }
            
            // ustawienie kontrahenta dla paragonu
            if(kontrId != null) {
                TPcmDokKontr.writeDokKontr(dokId, kontrId, dbResource, false);
            }
            
            // For warehouse refunds text 81 holds the first referenced receipt's id, so the list
            // must then contain at least one id.
            if(jestMagazynowy != 0) {
                writeTekstDok(dbResource, dokId, 81, listaDokidDoKtorychPrzypisuje.get(0).toString());
            }

            // razem notka 
            if(zwrotDoParagonuUdr.hasField("Description") 
                    && zwrotDoParagonuUdr.getFieldStringValue("Description") != null)  {
                // Description, Description2 and TextComment go to texts 17, 18 and 72 when present
                // and not null.
                String noteDocument = zwrotDoParagonuUdr.getFieldStringValue("Description");
                writeTekstDok(dbResource, dokId, 17, noteDocument);
            }
            if(zwrotDoParagonuUdr.hasField("Description2") 
                    && zwrotDoParagonuUdr.getFieldStringValue("Description2") != null)  {
                String noteDocument = zwrotDoParagonuUdr.getFieldStringValue("Description2");
                writeTekstDok(dbResource, dokId, 18, noteDocument);
            }
            if(zwrotDoParagonuUdr.hasField("TextComment") 
                    && zwrotDoParagonuUdr.getFieldStringValue("TextComment") != null)  {
                String noteDocument = zwrotDoParagonuUdr.getFieldStringValue("TextComment");
                writeTekstDok(dbResource, dokId, 72, noteDocument);
            }
            
            // rozbicie wartosci na VAT
            UdrTable vatRateInfo = zwrotDoParagonuUdr.getFieldTableValue("VatRateInfo");
            // VAT rows come from the input, with retail values replaced by the matching levels of
            // detailsMagTab.
            writeToRozbicieDok(dokId, vatRateInfo, dbResource, pcmRetailDocAspects, detailsMagTab);
            
            // waluty 
            for (int i = 0; i < currencyInfo.getCount(); i++) {
                UdrStruct currInfo = (UdrStruct) currencyInfo.getValue(i);
                int walId = pcmRetailDocAspects.getKeyMapping().getPcmWalId(currInfo.getFieldStringValue("CurrencyExtId"));
                // The default currency is skipped; other currencies get DokWaluta rows with
                // amounts net of change.
                if (currInfo.getFieldBooleanValue("IsDefault") == true) {
                    continue;
                }
                TBasicUdrStruct docWal = new TBasicUdrStruct();
                docWal.addIntegerValue("walid", walId);
                docWal.addBigDecimalValue("walkwota", TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("TotalInCurrency")).subtract(TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal());
                docWal.addBigDecimalValue("kurs", currInfo.getFieldBigDecimalValue("CurrencyRate"));
                docWal.addBigDecimalValue("dokkwota", TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("Total")).subtract(TNumbersFactory.createNumber(currInfo.getFieldBigDecimalValue("Change"))).asBigDecimal());
                docWal.addIntegerValue("dokid", dokId);
                TPcmDokWaluta.writeDokWaluta(docWal, dbResource, false, pcmRetailDocAspects.getLogger());
            }

            // platnosci
            String platnosciText = PcmKodujPlatnoscZPos.platnoscPos(currencyInfo,
                                                                    TTools.parseInt(TPcmWaluta.readEUROid(dbResource, false), -1),
                                                                    TPcmWaluta.kursEuro(dbResource, false), true, pcmRetailDocAspects);
            // Text 27 holds the encoded payment summary, followed by the per-form texts from
            // meaning 1000.
            writeTekstDok(dbResource, dokId, 27, platnosciText);

            List<Pcm72TekstDok> lista = createTekstDokFormyPlatnosciLista(currencyInfo, pcmRetailDocAspects.getKeyMapping(), false);
            for(Pcm72TekstDok tekstDok : lista) {
                tekstDok.insert(dokId, dbResource, false);
            }
            if (pcmRetailDocAspects.isOpenTransaction()) {
                locCommitTransaction(dbResource);
            }
            return dokStruct;
        } catch (Throwable t) {
            // Any Throwable triggers a rollback when the transaction was opened here and is
            // rethrown as a plain Exception with the original as cause.
            if (pcmRetailDocAspects.isOpenTransaction()) {
                locRollbackTransaction(dbResource);
            }
            throw new Exception(t.getMessage(), t);
        }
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
		// The transaction is opened only on request, and the same flag governs commit and rollback
		// below.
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
				// An existing invoice is rewritten. Every related row, including positions,
				// position texts when their table exists, and texts, is deleted first, so all of
				// them are written again below.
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
			// The sell date becomes datadod, while the creation date gives data and datapom and,
			// with its time, Param3.
			IDateTime dateTimeOfSell = TDateTimeFactory.createDateTime(dokListRecord.getFieldDateValue("sellTime"));
			IDateTime dateOfSell, date;
			try {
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
			// The POS payment type is translated to the local form code, e.g. 5 gives 1 and 3
			// gives 2; it stays unless the aftersales branch finds another form.
			int formaplat = TPcmDbParagon.typePaymentFormPosToMarket(paymentType);
			//ilość dni za liczenie przeterminownia
			int terminplat = 0;
			if (dokListRecord.getFieldDateValue("PaymentToDate") != null) {
				// TerminPlat is the number of days from the creation date to PaymentToDate, and 0
				// without a due date.
				terminplat = TDateTimeFactory.createDateTime(dokListRecord.getFieldDateValue("PaymentToDate")).diffInDays(dateTime);
			}

			if (isAftersales && dokListRecord.hasField("currencyInfo")) {
				// For aftersales invoices with currency info, the form becomes the local id of the
				// largest payment, or of the first type-5 payment when a payment term exists; -1
				// means none was found and keeps the translated code.
				int paymentTypeDokFormPlat = TPcmDbParagon.getIdNajwiekszejPlatnosci(dokListRecord.getFieldTableValue("currencyInfo"), aspects.getKeyMapping(), terminplat);
				if (paymentTypeDokFormPlat != -1){
					formaplat = paymentTypeDokFormPlat;
				}
			}

			BigDecimal rabatProc = BigDecimal.ZERO;
			// The discount percentage is computed only when valueDiscount is exactly zero;
			// divideStd with 2 + 2 gives four decimals, e.g. 10 / 100 = 0.1000.
			if (isZeroValue(dokListRecord.getFieldBigDecimalValue("valueDiscount")) && dokListRecord.getFieldBigDecimalValue("TotalDiscount") != BigDecimal.ZERO) {
				INumber razemBrutto = TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("TotalBrutto"));
				INumber rabat = TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("TotalDiscount"));
				INumber brutto = razemBrutto.add(rabat);
				if (brutto.compareTo(TNumbersFactory.ZERO) != 0) {
					rabatProc = rabat.divideStd(brutto, 2 + 2).asBigDecimal();
				}
			}

			// Amount discounts per line index override line prices in fillPozDok, as for receipts.
			HashMap<Integer, INumber> paragonValueDiscount = TPcmDbParagon.getPriceValueDiscountForInvoice(dokListRecord);

			//----------------------------------------------------------------
			//Przygotowanie danych do zapisu do tabeli Pcm72PozDok
			//----------------------------------------------------------------
			List<TBasicUdrStruct> listaPozDok;
			// Retail VAT levels skip return lines here; they give nettodet and podatekdet and feed
			// the prepared VAT breakdown.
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
					new HashMap<Integer, UdrStruct>(),
					vatRateInfoTab
			);

			//get summary of netto and vat values

			INumber nettoValue = TNumbersFactory.ZERO;
			// Header net and tax are the sums over the prepared breakdown rows, not the input
			// totals.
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
			// Payment amounts by kind feed the encoded payment text 27.
			INumber zaplataCzek = TNumbersFactory.ZERO;
			INumber zaplataKarta = TNumbersFactory.ZERO;
			INumber zaplataBon = TNumbersFactory.ZERO;
			INumber zaplataInne = TNumbersFactory.ZERO;
			INumber zaplataPrzelew = TNumbersFactory.ZERO;

			INumber totalToPayNum = TNumbersFactory.createNumber(dokListRecord.getFieldBigDecimalValue("TotalToPay"));

			// An InvoicePayment struct gives each amount separately; card and credit card add up
			// into one card value.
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
					// Without that struct the whole TotalToPay goes to one kind by POS type: 0
					// cash, 1 and 2 card, 3 cheque, 4 coupon, 5 transfer, 6 other.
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

			// Warehouse totals include return lines, unlike the retail totals above.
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
			// The same struct is written as the header and returned to the caller, later extended
			// with dokid and WriteCustomerInfo.
			dokListRecordWriteToCashRegister.addIntegerValue("Magid", magid);
			dokListRecordWriteToCashRegister.addIntegerValue("Uzid", uzid);
			dokListRecordWriteToCashRegister.addDateValue("data", date.getTime());
			dokListRecordWriteToCashRegister.addDateValue("datadod", dateOfSell.getTime());
			dokListRecordWriteToCashRegister.addDateValue("datapom", date.getTime());
			dokListRecordWriteToCashRegister.addIntegerValue("Param3", param3);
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
			// Zaplacono and kwota6 take PaidInPos, while Razem and DoZaplaty take TotalToPay.
			dokListRecordWriteToCashRegister.addBigDecimalValue("Zaplacono", paidInPos.asBigDecimal());
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota1", dokListRecord.getFieldBigDecimalValue("DepositSold"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota2", dokListRecord.getFieldBigDecimalValue("DepositReturned"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota3", dokListRecord.getFieldBigDecimalValue("TotalDiscount"));
			dokListRecordWriteToCashRegister.addBigDecimalValue("kwota6", paidInPos.asBigDecimal());

			// Aktywny is written only when the input carries IsActive.
			if (dokListRecord.hasField("IsActive")){
				dokListRecordWriteToCashRegister.addIntegerValue("Aktywny", dokListRecord.getFieldIntegerValue("IsActive"));
			}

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

			// Text 27 holds the payment summary encoded by PcmKodujPlatnoscZPos with the current
			// euro rate.
			writeTekstDok(connection, dokid, 27, strPlat);

			// WriteCustomerInfo starts as null and is replaced only when a new customer record is
			// created below.
			dokListRecordWriteToCashRegister.addIntegerValue("dokid", dokid);

			//----------------------------------------
			//write customer
			//----------------------------------------
			dokListRecordWriteToCashRegister.addStructValue("WriteCustomerInfo", null);

			//----------------------------
			//----------write all items to DokList----------------
			//----------------------------

			for (TBasicUdrStruct poz : listaPozDok) {
				// Positions are inserted one by one; for invoices, receipt position data goes into
				// position text 11.
				poz.addIntegerValue("dokid", dokid);
				Pcm72PozDok pcm72PozDok = TPcmPozDok.writePozDok(poz, connection, "", false, aspects.getLogger());

				if (typdok == 36) {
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
				// An external customer id is mapped and linked. Otherwise CustomerInfo, when
				// present, is written as a new customer, and its local id is returned with the
				// aftersales customerid.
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
				// Prepared breakdown rows receive the invoice id and are written now.
				Pcm72RozbicieDok rd = docVatRateList.get(i);
				rd.setDokid(dokid);
				rd.update(true, connection, false, null);
			}

	        //write info about Petro station;
	        String key = "PetroDescription";
	        // Petrol station details are stored only when the field holds a struct; the customer
	        // id lets registration and driver be added to the customer record as well.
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
			// Only paid documents of type 21 are linked. Each gets a new text 22 of the form
			// invoiceId;year month day;invoiceNumber, plus a till parameter when it belongs to
			// another till.
			for(Integer idPayForDok : dokumentyDoZaplaty) {

				UdrStruct dokRecord = TPcmDok.readDokRecordByDokId(idPayForDok, connection, false);
				if (dokRecord != null && dokRecord.getFieldIntegerValue("TypDok") == 21) {

					nrDokuments += (nrDokuments.length() > 0 ? ", " : "");
					nrDokuments += dokRecord.getFieldStringValue("NrDok").trim();

					// The id list is semicolon separated and kept under 255 characters: a
					// separator is added only while the list is shorter than 255, and an id only
					// if the list stays under 255 with it.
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

					if ((dokKasa != null) && dokKasa.getKasaId() != aspects.getKasaId()){
						Pcm72KasPar kasPar = new Pcm72KasPar();

						kasPar.setKasaId(dokKasa.getKasaId());
						kasPar.setParNazwa(String.format("Pos7_FakturaDoParInfo_%09d", idPayForDok));
						kasPar.setParWartosc(Integer.toString(idPayForDok)+";"+Integer.toString(dokid));

						kasPar.store(true, connection, false);
					}
				}
	        }

			// A longer number list is cut to 252 characters plus three dots, 255 in total.
			if (nrDokuments.length() > 255) {
				nrDokuments = nrDokuments.substring(0, 252).concat("...");
			}

	        // Text 29 lists the paid receipts' numbers and text 81 their ids.
	        if (nrDokuments.length() > 0) {
				TPcmDbParagon.writeTekstDok(connection, dokid, 29, nrDokuments);
			}

			if (idDokumentsForSpecial.length() > 0) {
				TPcmDbParagon.writeTekstDok(connection, dokid, 81, idDokumentsForSpecial);
			}

			// Per-form payment texts start at meaning 1000.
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
            // Other exceptions become ESqlDbException with the message only, after a rollback when
            // the transaction was opened here.
            throw new ESqlDbException(e.getMessage());
        }
	}

	/**
	 * Writes a correction invoice (type 37) for customer invoice docIdFaktura and refund
	 * docIdParagon, plus a copy of the invoice as type 38, and returns the correction's id. It
	 * opens no transaction and performs no rollback of its own. The two source types are checked
	 * before anything is written.
	 */
	public static int zapiszFaktureKorygujaca(UdrStruct uzBillInfo, int docIdParagon, int docIdFaktura,
		PcmRetailDocAspects retailDocAspects, boolean maPrawoDoAtrybutuKlasyfikacja, ISqlDbResource zas)
		throws ESqlDbException, UdrException {
		try {
			Pcm72Dok paragon = new Pcm72Dok();
			paragon.setLastAddedSqlId(retailDocAspects.getLastAddedIdSql());
			paragon.setTypDok(37);
			Pcm72Dok fakturaOdbiorcy = new Pcm72Dok();
			fakturaOdbiorcy.setLastAddedSqlId(retailDocAspects.getLastAddedIdSql());
			fakturaOdbiorcy.fill(docIdFaktura, zas, false);
			// The invoice must be type 36 and the refund type 8; anything else throws.
			if (fakturaOdbiorcy.getTypDok() != 36) {
				throw new ESqlDbException("[" + docIdFaktura + "] Dokument do wystawienia faktury korygującej nie jest fakturą odbiorcy");
			}
			// The loaded invoice object is reused as the type-38 copy written at the end.
			fakturaOdbiorcy.setTypDok(38);

			Pcm72Dok zwrot = new Pcm72Dok();
			zwrot.setLastAddedSqlId(retailDocAspects.getLastAddedIdSql());
			zwrot.fill(docIdParagon, zas, false);

			if (zwrot.getTypDok() != 8) {
				throw new ESqlDbException("[" + docIdParagon + "] Dokument do wystawienia faktury korygującej nie jest zwrotem do paragonu");
			}

			PozycjeFakturyKorygujacej orgKsiegowa = new PozycjeFakturyKorygujacej();

			ArrayList<Pcm72PozDok> kolekcjaOrg = Pcm72PozDok.readAllDocumentPositions(fakturaOdbiorcy.getDokid(), zas, false);
			ArrayList<PozycjeFakturyKorygujacej.Pcm72PozDokExt> orgPozycje = new ArrayList<>();

			// Invoice and refund positions are copied together with their receipt position data
			// from text 11.
			for (Pcm72PozDok pozDok : kolekcjaOrg) {
				Pcm72TekstPoz nrPozOrgParagonu = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(pozDok.getDokId(), pozDok.getKolejnosc(), 11, zas, false);
				PozycjeFakturyKorygujacej.Pcm72PozDokExt paragonKopia = new PozycjeFakturyKorygujacej.Pcm72PozDokExt(pozDok);
				if (nrPozOrgParagonu != null) {
					paragonKopia.danePozycjiParagonu = nrPozOrgParagonu.getTekst();
				}
				orgPozycje.add(paragonKopia);
			}
			orgKsiegowa.setKopiaPozycje(orgPozycje);

			kolekcjaOrg = Pcm72PozDok.readAllDocumentPositions(zwrot.getDokid(), zas, false);

			ArrayList<PozycjeFakturyKorygujacej.Pcm72PozDokExt> zwrotPozycje = new ArrayList<>();
			for (Pcm72PozDok pozDok : kolekcjaOrg) {
				Pcm72TekstPoz nrPozOrgParagonu = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(pozDok.getDokId(), pozDok.getKolejnosc(), 11, zas, false);
				PozycjeFakturyKorygujacej.Pcm72PozDokExt korygowanyParagon = new PozycjeFakturyKorygujacej.Pcm72PozDokExt(pozDok);
				if (nrPozOrgParagonu != null) {
					korygowanyParagon.danePozycjiParagonu = nrPozOrgParagonu.getTekst();
				}
				zwrotPozycje.add(korygowanyParagon);
			}
			orgKsiegowa.setZwrotPozycje(zwrotPozycje);

			List<Pcm72RozbicieDok> rozbicieDokParagonu = new ArrayList<>();
			Map<Integer, Pcm72RozbicieDok> stawkaVatRozbicie = new TreeMap<>();
			// The original breakdown is indexed by VAT rate code; a later row with the same rate
			// replaces the earlier one.
			for (Pcm72RozbicieDok rozb : Pcm72RozbicieDok.select(fakturaOdbiorcy.getDokid(), zas, false)) {
				stawkaVatRozbicie.put(rozb.getStawka(), rozb);
			}

			String dokTableColName = "DokId";

			// A DokId rewrites an earlier correction: all its related rows are removed and the id
			// is reused.
			if (uzBillInfo.hasField(dokTableColName)) {
				Integer dokIdFromJson = uzBillInfo.getFieldIntegerValue(dokTableColName);
				clearAroundDokTable(dokIdFromJson, zas, true, Pcm72TekstPoz.isExistsTable(), true, false);
				paragon.setDokid(dokIdFromJson);
			}

			UdrStruct kasaInfo = TPcmDbParagon.getKasaInfo(retailDocAspects, zas);
			int magId = kasaInfo.getFieldIntegerValue("MagId");
			int kasaId = kasaInfo.getFieldIntegerValue("Numer");

			int uzId = retailDocAspects.getKeyMapping().getPcmUzId(uzBillInfo.getFieldStringValue("OperatorExtId"));
			int kontrId = 0;
			if (uzBillInfo.getFieldStringValue("CustomerExtId") != null
				&& uzBillInfo.getFieldStringValue("CustomerExtId").trim().length() > 0) {
				kontrId = retailDocAspects.getKeyMapping().getPcmKontrId(uzBillInfo.getFieldStringValue("CustomerExtId"));
			}

			IDateTime dt = UdrGetter.getFieldAsDateTime(uzBillInfo, "DateTime");
			IDateTime dtDzienGodz = TTools.asDateOnly(dt);

			UdrStruct paymentPlan = uzBillInfo.getFieldStructValue("PaymentPlan");
			int typeFormaPlatnosci = paymentPlan.getFieldIntegerValue("PaymentFormType");

			UdrTable docItems = uzBillInfo.getFieldTableValue("DocItems");
			UdrTable docItemsTax = uzBillInfo.getFieldTableValue("VatRateInfo");

			INumber totalDiscount = UdrGetter.getFieldAsNumber(uzBillInfo, "TotalDiscount");
			INumber udzialVatValueDiscount = UdrGetter.getFieldAsNumber(uzBillInfo, "ValueDiscount");

			HashMap mapNettoMag = null;

			if (maPrawoDoAtrybutuKlasyfikacja == true) {
				mapNettoMag = TPcmZapisParagonu.wczytajCeneMag(docItems, maPrawoDoAtrybutuKlasyfikacja, magId, retailDocAspects.getKeyMapping(), zas);
			}

			// POS lines with amount discounts and, with the classification right, warehouse prices
			// feed the correction positions.
			orgKsiegowa.pobierzPozycjePos(docItems, retailDocAspects, getPriceValueDiscountForInvoice(uzBillInfo), mapNettoMag);

			if (paymentPlan.getFieldDateValue("PaymentToDate") != null) {
				IDateTime paymentToDate = UdrGetter.getFieldAsDateTime(paymentPlan, "PaymentToDate");
				// TerminPlat is the number of days from the document date to the plan's due date.
				int termPlat = paymentToDate.diffInDays(dt);
				paragon.setTerminPlat(termPlat);
			}

			// Each correction breakdown row is the POS row negated plus the original invoice row
			// of the same rate, e.g. original net 100 and POS net 30 give 70.
			for (int rowNumber = 0; rowNumber < docItemsTax.getCount(); rowNumber++) {
				UdrStruct row = (UdrStruct) docItemsTax.getValue(rowNumber);
				Pcm72RozbicieDok rozbicieDok = new Pcm72RozbicieDok();
				rozbicieDok.setStawka(retailDocAspects.getKeyMapping()
					.getPcmStawka(row.getFieldStringValue("VatRateExtId")));
				rozbicieDok.setNetto(UdrGetter.getFieldAsNumber(row, "netto").negate());
				rozbicieDok.setPodatek(UdrGetter.getFieldAsNumber(row, "vat").negate());
				rozbicieDok.setNettoDet(UdrGetter.getFieldAsNumber(row, "netto").negate());
				rozbicieDok.setPodatekDet(UdrGetter.getFieldAsNumber(row, "vat").negate());
				Pcm72RozbicieDok orgRozbicie = stawkaVatRozbicie.get(rozbicieDok.getStawka());
				if (orgRozbicie != null) {
					rozbicieDok.addNetto(orgRozbicie.getNetto());
					rozbicieDok.addPodatek(orgRozbicie.getPodatek());
					rozbicieDok.addNettoDet(orgRozbicie.getNettoDet());
					rozbicieDok.addPodatekDet(orgRozbicie.getPodatekDet());
				}
				rozbicieDokParagonu.add(rozbicieDok);
			}
			if (totalDiscount.isZero() == false || udzialVatValueDiscount.isZero() == false) {
			}

			// The number comes from the type-37 counter, or the stored one when the DokId already
			// exists.
			String nrKsiegowy = getNrDokUpdateCounter(uzBillInfo, zas, paragon.getTypDok(), magId, dtDzienGodz, kasaId, paragon.getDokid());

			INumber brutto = zwrot.getRazem();
			paragon.setAllDate(dt);
			paragon.setParam3(TPcmDbParagon.createParam3(dt));
			paragon.setParam6(TPcmDbParagon.createParam3(dt));
			paragon.setMagid(magId);
			paragon.setUzid(uzId);
			paragon.setNrDok(nrKsiegowy);
			paragon.setFormaPlat(typePaymentFormPosToMarket(typeFormaPlatnosci));
			// Header net and tax values are invoice minus refund, and Razem is invoice total minus
			// refund total. DoZaplaty is the refund total negated, and Zaplacono equals it only
			// for form type 0, otherwise zero.
			paragon.setNetto(fakturaOdbiorcy.getNetto().subtract(zwrot.getNetto()));
			paragon.setPodatek(fakturaOdbiorcy.getPodatek().subtract(zwrot.getPodatek()));
			paragon.setNettoDet(fakturaOdbiorcy.getNettoDet().subtract(zwrot.getNettoDet()));
			paragon.setPodatekDet(fakturaOdbiorcy.getPodatekDet().subtract(zwrot.getPodatekDet()));
			paragon.setKwota1(TNumbersFactory.ZERO);
			paragon.setKwota2(TNumbersFactory.ZERO);
			paragon.setKwota3(TNumbersFactory.ZERO);
			paragon.setKwota4(TNumbersFactory.ZERO);
			paragon.setKwota5(TNumbersFactory.ZERO);
			paragon.setKwota6(TNumbersFactory.ZERO);
			paragon.setKwota7(TNumbersFactory.ZERO);
			paragon.setKwota8(TNumbersFactory.ZERO);
			paragon.setKwota9(TNumbersFactory.ZERO);
			paragon.setKwota10(TNumbersFactory.ZERO);
			paragon.setKwota11(TNumbersFactory.ZERO);
			paragon.setKwota12(TNumbersFactory.ZERO);
			paragon.setRazem(fakturaOdbiorcy.getRazem().subtract(brutto));
			paragon.setDoZaplaty(brutto.negate());
			paragon.setZaplacono(typeFormaPlatnosci == 0 ? brutto.negate() : TNumbersFactory.ZERO);

			String aktywnyCol = "IsActive";
			if (uzBillInfo.hasField(aktywnyCol)) {
				paragon.setAktywny(uzBillInfo.getFieldIntegerValue(aktywnyCol));
			}

			// Writing assigns the id used by every row below.
			paragon.write(retailDocAspects.isGenerateNextInDay(), zas, false, retailDocAspects.getLogger());

			for (PozycjeFakturyKorygujacej.Pcm72PozDokExt pozDok : orgKsiegowa.przeliczPozycje()) {
				pozDok.pozDok.setDokId(paragon.getDokid());
				pozDok.pozDok.store(zas, retailDocAspects.getLogger());
				if (pozDok.danePozycjiParagonu != null) {
					Pcm72TekstPoz pozParagonu = new Pcm72TekstPoz();
					pozParagonu.setDokId(paragon.getDokid());
					pozParagonu.setKolejnosc(pozDok.pozDok.getKolejnosc());
					pozParagonu.setZnaczenie(11);
					pozParagonu.setTekst(pozDok.danePozycjiParagonu);
					pozParagonu.store(true, zas, false);
				}
			}

			//kontrdok
			if (kontrId > 0) {
				TPcmDokKontr.writeDokKontr(paragon.getDokid(), kontrId, zas, false);
			}

			writeToDokKasa(paragon.getDokid(), retailDocAspects.getKasaId(), zas, false);
			// The correction depends on the invoice and settles the refund through a Rozlicza row.
			TPcmZaleznosc.writeZaleznosc(paragon.getDokid(), docIdFaktura, zas, false);

			Pcm72Rozlicza roz = new Pcm72Rozlicza(paragon.getDokid());
			roz.setRozliczanyDokId(docIdParagon);
			roz.persist(zas);

			for (Pcm72RozbicieDok val : rozbicieDokParagonu) {
				val.setDokid(paragon.getDokid());
				val.insert(zas, false, retailDocAspects.getLogger(), false);
			}

			String strPetroDescription = "PetroDescription";

			if (uzBillInfo.hasField(strPetroDescription)) {
				Object objPetroDescription = uzBillInfo.getFieldObjectValue(strPetroDescription);

				if (objPetroDescription != null && objPetroDescription instanceof UdrStruct) {
					addPetrolStationInfo(paragon.getDokid(), kontrId, uzBillInfo.getFieldStructValue(strPetroDescription), zas);
				}
			}

			String tekstKorekty = "";

			// ExtType 0 adds text 17 describing a quantity correction from a refund.
			if (uzBillInfo.hasField("exttype") && uzBillInfo.getFieldIntegerValue("exttype").intValue() == 0) {
				tekstKorekty = "korekta ilości(zwrot)";
			}

			if (tekstKorekty.length() > 0) {
				writeTekstDok(zas, paragon.getDokid(), 17, tekstKorekty);
			}

			if (uzBillInfo.hasField("TextComment") && uzBillInfo.getFieldObjectValue("TextComment") != null) {
				String textComment = uzBillInfo.getFieldStringValue("TextComment");

				if (textComment.length() > 0) {
					writeTekstDok(zas, paragon.getDokid(), 72, textComment);
				}
			}

			Integer posDocKey = uzBillInfo.getFieldIntegerValue("PosId");
			Integer numberDocKey = uzBillInfo.getFieldIntegerValue("SystemNumber");

			// The key KRT;posId;systemNumber;milliseconds of the date-time identifies the copy. An
			// existing copy found by these values is cleared and rewritten, otherwise the copy is
			// written with dokid 0.
			StringBuilder klucz = new StringBuilder();
			klucz.append("KRT").append(';')
				.append(posDocKey).append(';')
				.append(numberDocKey).append(';')
				.append(dt.getTime().getTime());

			int docId = TPcmTekstDok.getDokidFromParam("KRT", posDocKey.intValue(), dt, numberDocKey.intValue(), zas, false, -1);

			if (docId > 0) {
				clearAroundDokTable(docId, zas, true, Pcm72TekstPoz.isExistsTable(), true, false);
			} else {
				docId = 0;
			}

			fakturaOdbiorcy.setDokid(docId);
			fakturaOdbiorcy.write(retailDocAspects.isGenerateNextInDay(), zas, false, retailDocAspects.getLogger());

			// The copy gets the original VAT rows and positions, the till, the customer, a
			// dependency on the correction and text 16 with the key.
			for (Pcm72RozbicieDok val : stawkaVatRozbicie.values()) {
				val.setDokid(fakturaOdbiorcy.getDokid());
				val.insert(zas, false, retailDocAspects.getLogger(), false);
			}

			for (PozycjeFakturyKorygujacej.Pcm72PozDokExt pozDokKsiegowa : orgKsiegowa.getKopiaPozycje()) {
				pozDokKsiegowa.pozDok.setDokId(fakturaOdbiorcy.getDokid());
				pozDokKsiegowa.pozDok.store(zas, retailDocAspects.getLogger());
			}

			writeToDokKasa(fakturaOdbiorcy.getDokid(), retailDocAspects.getKasaId(), zas, false);

			if (kontrId > 0) {
				TPcmDokKontr.writeDokKontr(fakturaOdbiorcy.getDokid(), kontrId, zas, false);
			}

			TPcmZaleznosc.writeZaleznosc(fakturaOdbiorcy.getDokid(), paragon.getDokid(), zas, false);
			TPcmTekstDok.save(fakturaOdbiorcy.getDokid(),
				16,
				klucz.toString(), zas, false);

			// A taxpayer id that differs from the customer id is stored as an additional customer
			// of meaning 1 and must parse as an integer.
			if (uzBillInfo.hasField("taxpayerextid") && uzBillInfo.getFieldStringValue("taxpayerextid") != null) {

				String strKontrId = String.valueOf(kontrId);
				String strKontrExtId = uzBillInfo.getFieldStringValue("taxpayerextid");
				if (strKontrId.equals(strKontrExtId) == false) {
					Pcm72DokDodKth dokDokKth = new Pcm72DokDodKth();
					dokDokKth.setZnaczenie(1);
					dokDokKth.setKontrId(Integer.valueOf(strKontrExtId));
					dokDokKth.setDokId(paragon.getDokid());
					dokDokKth.store(true, zas, false);
				}
			}
			return paragon.getDokid();
		} catch (UdrException e) {
			throw e;
		} catch (ESqlDbException e) {
			throw e;
		}
	}
	
	/**
	 * Saves a payment document of type 54 and returns its header with the currency table. isReturn
	 * switches the numbering counter, the sign of the returned currency amounts, and the type-19
	 * customer and settlement handling. requestEodotProvenReceipt moves remaining obligations from
	 * Kwota10 to Kwota12.
	 */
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
				// Rewriting an existing document first clears every related row.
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
			// Sale time in seconds since midnight for Param3 and Param6.
			Integer saleTmTm = new Integer(dokDt.getHour() * 3600 + dokDt.getMinute() * 60 + dokDt.getSecond());
			int extType = -1;
			if(udrTicketPaymentInfo.hasField("ExtType")){
				extType = udrTicketPaymentInfo.getFieldIntegerValue("ExtType");
			}
			
			// Counter type -2 serves payments and -1 returns.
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
			
			// Form amounts net of change are summed by type: 0 cash, 1 and 2 card, 3 voucher, 4
			// special meal, 5 external, 6 remaining obligations.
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
			
			// The total sums all kinds; Zaplacono stays zero.
			INumber total = cash.add(card).add(voucher).add(specialMeal).add(payext).add(remainingObligations);
			INumber paid = TNumbersFactory.ZERO;
			
			// Opcja1 is 1 except for returns, and Opcja2 carries ExtType when present.
			if(!isReturn){
				
				pcmDok.addIntegerValue("Opcja1", 1);
			}
			if(extType != -1){
				
				pcmDok.addIntegerValue("Opcja2", extType);
				
				// ExtType 2 without askForCashOnShiftClose keeps only cash: the total equals cash
				// and the other kinds are zeroed.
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
			// With requestEodotProvenReceipt, Kwota10 is zero and remaining obligations go to
			// Kwota12.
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
			// An in-day sequence is assigned only to new documents.
			if(dokId == null){
				
				pcmDok.addIntegerValue("kolejnywdniu", getNextInDay(dokDayDt, sqlDbResource, pcmAspects.isGenerateNextInDay()));
			}
			pcmDok.addIntegerValue("Param3", saleTmTm); //czas sprzedaży w sekundach od północy
			
			pcmDok.addIntegerValue("Param6", saleTmTm.intValue());
			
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
			
			// Currency rows are stored only for non-default currencies, but every currency goes
			// into the returned waltab. For non-returns its amounts are negated after storing, so
			// the stored rows keep the original sign.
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
				
				
				if(!currencyDefault){
					
					TPcmDokWaluta.writeDokWaluta(udrWaluta, sqlDbResource, false, pcmAspects.getLogger());
				}
				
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
			
			// Operator name, description, reason and transaction UUID become texts 31, 71, 17 and
			// 133 when non-empty; text 186 always holds the full date-time formatted
			// yyyyMMddHHmmss.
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
			
			writeTekstDok(sqlDbResource, dokId, 186, dokDt.toStringFormatted("yyyyMMddHHmmss"));
			
			// A return with ExtType 19 links the taxpayer as customer. It settles the whole total
			// against the connected fiscal VAT document when that id is positive, and stores the
			// taxpayer print data texts, skipping empty ones.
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
				
				if(rozlicza.getRozliczanyDokId() > 0){
					
					rozlicza.store(true, sqlDbResource, false);
				}
				
				for(Map.Entry<Integer, String> e : TCustomersFactory.daneKlienta2DescPcm(
						udrTicketPaymentInfo.getFieldStructValue("TaxPayerPrintData"))
						.entrySet()){
					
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
			
			if(pcmAspects.isOpenTransaction()){
				
				locCommitTransaction(sqlDbResource);
			}
			
			return pcmDok;
		} catch(UdrException e){
			
			// Each of the three exception kinds triggers a rollback when the transaction was
			// opened here and is rethrown unchanged.
			if(pcmAspects.isOpenTransaction()){
				
				locRollbackTransaction(sqlDbResource);
			}
			throw e;
		} catch(ESqlDbException e){
			
			if(pcmAspects.isOpenTransaction()){
				
				locRollbackTransaction(sqlDbResource);
			}
			throw e;
		} catch(RuntimeException e){
			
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

		// Groups stored payment form texts by currency id. Fields are split on semicolons in the
		// layout of createTekstDokFormyPlatnosciLista: 1 value, 2 value in currency, 3 form id, 4
		// currency code, 5 currency id, 7 change in currency, 8 change, 9 rate, 10 total in
		// currency, 11 total, optional 12 description. Field 6 is not read, and fewer than twelve
		// fields throw.
		HashMap<Integer, TBasicUdrStruct> paymentInfoTab = new HashMap<Integer, TBasicUdrStruct>();

		String[] polaFormyPlatnosci;
		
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

			TBasicUdrStruct udrPaymentCurrencyInfo = paymentInfoTab.get(currencyId);
			// The first record of a currency sets its rate and totals; later ones only add forms.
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
		
		// Output order follows HashMap iteration, not input order.
		for(UdrStruct udrPaymentCurrencyInfo : paymentInfoTab.values()){
			
			TBasicUdrStruct udrPaymentCurrency = new TBasicUdrStruct();
			TBasicUdrStruct udrPaymentCurrencyInterval = new TBasicUdrStruct();
			
			// Each currency is wrapped in a minimal description with a null identifier and the
			// code used as name, code and abbreviation.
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

		// Each currency is copied into a mutable TPozycjaPlatnosci, so form values can be reduced
		// in place.
		ArrayList<TPozycjaPlatnosci> arrPlatnosci = new ArrayList<TPcmDbParagon.TPozycjaPlatnosci>();
		
		for(int i = 0; i < udrPayments.getCount(); i++){			
			
			UdrStruct udrPaymentCurrency = (UdrStruct) udrPayments.getValue(i);
			arrPlatnosci.add(new TPozycjaPlatnosci(udrPaymentCurrency));
		}
		
		for(int i = 0; i < arrPlatnosci.size(); i++){
			
			TPozycjaPlatnosci pozycjaPlatnosci = arrPlatnosci.get(i);
			if(!pozycjaPlatnosci.isDefault){
				
				continue;
			}
			
			// Each form type is drained before the next one. Example: bill 30, cash 20 and card
			// (type 1) 50 leave cash 0 and card 40.
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 0);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 4);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 2);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 1);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 3);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 5);
			total = odejmijPlatnoscZRachunku(total, pozycjaPlatnosci, 6);
		}
		
		// Whatever remains after the default currency is covered only by cash in other currencies.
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
			// Totals are recomputed from change plus the remaining form values before conversion
			// back to UDR.
			pozycjaPlatnosci.przelicz();
			udrFormyPlatnosci.addElement(pozycjaPlatnosci.toUdr());
		}
		
		return udrFormyPlatnosci;
	}
	
	/**
	 * Reduces the forms of one type within one currency by the outstanding amount and returns what
	 * is still outstanding. A non-positive amount returns at once, and forms with a non-positive
	 * value are skipped.
	 */
	private static INumber odejmijPlatnoscZRachunku(INumber total, TPozycjaPlatnosci pozycjaPlatnosci, int localPaymentFormType) throws UdrException {
		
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
			
			if(!value.isPositive()){
				
				continue;
			}
			
			// A form that covers the amount keeps the rest, e.g. value 50 and total 30 leave 20
			// and return 0; a smaller form drops to zero, e.g. value 20 and total 30 return 10.
			if(value.compareTo(total) >= 0){
				
				value = value.subtract(total);
				total = TNumbersFactory.ZERO;
			} else {
				
				total = total.subtract(value);
				value = TNumbersFactory.ZERO;
			}
			
			valueInCurrency = value;
			
			udrPaymentForm.addBigDecimalValue("Value", value.asBigDecimal());
			udrPaymentForm.addBigDecimalValue("ValueInCurrency", valueInCurrency.asBigDecimal());
		}
		
		return total;
	}
	
	/**
	 * Returns the local id of the payment form with the largest Value across all currencies, or -1
	 * when no value is above zero. With a positive priority the first type-5 form wins at once.
	 * Ties keep the earlier form because the comparison is strict.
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

	/**
	 * Turns every payment form of every currency into one semicolon-separated text and numbers
	 * them from meaning 1000 in input order. bezMapowania skips the key mapping and writes 0 for
	 * the form and currency ids.
	 */
	public static ArrayList<Pcm72TekstDok> createTekstDokFormyPlatnosciLista(UdrTable paymentFormsTable, KeyMapping keyMapping, boolean bezMapowania) throws UdrException, ESqlDbException
	{
		String formatNum = "0.00";
		ArrayList<String> tresciZapisow = new ArrayList<>();
		for (int i = 0; i < paymentFormsTable.getCount(); i++) {

			UdrStruct paymentForm = (UdrStruct)paymentFormsTable.getValue(i);

			// Currency-level values (rate, totals, change) are shared by every form of that
			// currency.
			INumber curRate = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("CurrencyRate"));
			INumber pfDiff = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Total"));
			INumber pfDiffCur = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("TotalInCurrency"));
			INumber rstVal = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Change"));
			INumber surChVal = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("ChangeInCurrency"));

			boolean isSurplusDefault = paymentForm.getFieldBooleanValue("isdefault");
			int nWalta = 0;
			if (!bezMapowania) {
				nWalta = keyMapping.getPcmWalId(paymentForm.getFieldStringValue("CurrencyExtId"));
			}
			String sWal = paymentForm.getFieldStringValue("CurrencyCode");


			final UdrTable paymentFormValuesList = paymentForm.getFieldTableValue("PaymentForms");
			for (int j = 0; j < paymentFormValuesList.getCount(); j++) {
				UdrStruct paymentFormValue = (UdrStruct)paymentFormValuesList.getValue(j);

				INumber pfValue = TNumbersFactory.createNumber(paymentFormValue.getFieldBigDecimalValue("Value"));
				INumber pfValueCur = TNumbersFactory.createNumber(paymentFormValue.getFieldBigDecimalValue("valueInCurrency"));
				int pfValType = paymentFormValue.getFieldIntegerValue("paymentformtype");
				String pfDescr = paymentFormValue.getFieldStringValue("Description");
				int nForma = 0;
				if (!bezMapowania) {
					String extId = paymentFormValue.getFieldStringValue("paymentformextid");
					nForma = keyMapping.getPcmPlatId(extId);
				}

				// Only cash records carry the currency's change in fields 7 and 8; other forms
				// write 0.00 there. Field order: type, value, value in currency, form id, currency
				// code, currency id, default flag, change in currency, change, rate, total in
				// currency, total, description.
				boolean isCash = (pfValType == 0);
				String pfType = PF_TypeToType(pfValType);
				String zapis;
				if (isCash) {
					zapis = formaPlatnosciTekstDok(  pfType, formatNum, curRate, pfDiff, pfDiffCur, rstVal, surChVal, isSurplusDefault, nWalta, sWal, pfValue, pfValueCur, pfDescr, nForma);
				} else {
					zapis = String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
						pfType,
						pfValue.toStringFormatted(formatNum),
						pfValueCur.toStringFormatted(formatNum),
						String.valueOf(nForma),
						sWal,
						String.valueOf(nWalta),
						isSurplusDefault ? "1":"0",
						"0.00",//rostValCur
						"0.00",//rstVal
						curRate.toStringFormatted(formatNum),
						pfDiffCur.toStringFormatted(formatNum),
						pfDiff.toStringFormatted(formatNum),
						pfDescr
					);
				}
				tresciZapisow.add(zapis);
			}
		}
		// Example: two currencies with two forms and one form give meanings 1000, 1001 and 1002.
		int nR = 1000;
		ArrayList<Pcm72TekstDok> lista = new ArrayList<>();
		for (String tz: tresciZapisow) {
			lista.add(new Pcm72TekstDok(tz, nR++));
		}
		return lista;
	}

	/**
	 * Formats a cash record with the change fields filled, every number with the 0.00 pattern;
	 * TOpisPlatnosciTekstDok.encode reuses this layout.
	 */
	private static String formaPlatnosciTekstDok(String nType, String formatNum, INumber curRate, INumber pfDiff, INumber pfDiffCur, INumber rstVal, INumber surChVal, boolean isSurplusDefault,
			int nWalta, String sWal, INumber pfValue, INumber pfValueCur, String pfDescr, int nForma)
	{
		String cashRecord = String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
				nType,
				pfValue.toStringFormatted(formatNum),
				pfValueCur.toStringFormatted(formatNum),
				String.valueOf(nForma),
				sWal,
				String.valueOf(nWalta),
				isSurplusDefault ? "1":"0",
				surChVal.toStringFormatted(formatNum),
				rstVal.toStringFormatted(formatNum),
				curRate.toStringFormatted(formatNum),
				pfDiffCur.toStringFormatted(formatNum),
				pfDiff.toStringFormatted(formatNum),
				pfDescr
		);
		return cashRecord;
	}

	/**
	 * Two-digit code for form types 0 to 6, e.g. 3 gives "03"; any other type also gives "00".
	 */
	private static String PF_TypeToType(int paymentFormType) {
		String nType = "00";
		switch (paymentFormType) {
		case 0:
			nType = "00";
			break;
		case 1:
			nType = "01";
			break;
		case 2:
			nType = "02";
			break;
		case 3:
			nType = "03";
			break;
		case 4:
			nType = "04";
			break;
		case 5:
			nType = "05";
			break;
		case 6:
			nType = "06";
			break;
		}
		return nType;
	}

	/**
	 * Returns the value unchanged, or an empty string for null, so callers can call length()
	 * without a null check.
	 */
	private static String stringOrNull(String val) {
		if (val != null) {
			return val;
		}
		return "";
	}

	/**
	 * True only for a non-null value whose sign is zero, so 0.00 counts as zero and null does not.
	 */
	private static boolean isZeroValue(BigDecimal value) {
		return value != null && value.signum() == 0;
	}


	/**
	 * Moves stock for each line and returns warehouse prices per local product id. Prepaid and
	 * service lines only read the product's recorded price; others go through zmienIloscCzytajCene
	 * with a direction from isReturn and the given flag. The returned map comes from
	 * TPcmZapisParagonu.wczytajCeneMag, and any Throwable becomes ESqlDbException.
	 */
	private static HashMap<Integer, INumber> updateIstw(UdrTable salesProductsList, int storeId, boolean bAllowNegativeStock, PcmRetailDocAspects docAspect, boolean isZwrot, ISqlDbResource dbRes) throws ESqlDbException {
		try {
			HashMap<Integer, INumber> pcmProdBuyPrice= new HashMap<Integer, INumber>();
			//update istw
			for (int i = 0; i < salesProductsList.getCount(); i++) {
				UdrStruct salesProduct = (UdrStruct)salesProductsList.getValue(i);
				int productId = docAspect.getKeyMapping().getPcmTowId(salesProduct.getFieldStringValue("ProductExtId"));
				INumber qty = TNumbersFactory.createNumber(salesProduct.getFieldBigDecimalValue("Quantity"));
				// isWyd is true for a sale line and false for a return line.
				boolean isWyd = !salesProduct.getFieldBooleanValue("isReturn"); //dla zwrotów inaczej

				INumber zysk = TNumbersFactory.ZERO;
				int productType = salesProduct.getFieldIntegerValue("ProductType");
				final boolean isPrepaid = productType == TRetailProductFactory.convertType(IProduct.ProductType.PREPAID);
				final boolean isService = productType == TRetailProductFactory.convertType(IProduct.ProductType.SERVICE);
				INumber unitCost = TNumbersFactory.ZERO;
				if (isPrepaid || isService) { //only fix price
					Pcm72Towar pcmProd = Pcm72Towar.wczytaj(dbRes, productId, false, false);
					unitCost = pcmProd.getCenaEw();
				} else {
					unitCost = TPcmTowar.zmienIloscCzytajCene(productId, storeId, qty, isWyd, bAllowNegativeStock, dbRes, false, docAspect.getStockLogger());
				}
				pcmProdBuyPrice.put(productId, unitCost);
			}
			//update from mag prices
			return TPcmZapisParagonu.wczytajCeneMag(salesProductsList, isZwrot, storeId, docAspect.getKeyMapping(), dbRes);
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}


	//Pcm72PozDok to UDR
	public static TBasicUdrStruct pozDokToUdr(Pcm72PozDok pozDok) throws Exception
	{
		// Converts a stored position back to POS fields. Stored prices are net, so BasePrice,
		// Price and TotalBrutto are recomputed as gross from the integer rate, e.g. rate 23
		// becomes 0.23. Rate -1 is tax-free with value 0 and prices copied unchanged. Discount
		// fields are zero and Storno is 0.
		final TBasicUdrStruct pozDokUdr = new TBasicUdrStruct();
		pozDokUdr.addStringValue("ProductExtId", Integer.toString(pozDok.getTowId()));
		pozDokUdr.addStringValue("ExternalId", Integer.toString(pozDok.getKolejnosc()));
		pozDokUdr.addBigDecimalValue("Quantity", pozDok.getIloscPlus().asBigDecimal());
		boolean isExempted = false;
		INumber vatRate = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-2);
		if (pozDok.getStawka() == -1) {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 1);
			pozDokUdr.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
			isExempted = true;
			vatRate = TNumbersFactory.ZERO;
		} else {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 0);
			pozDokUdr.addBigDecimalValue("VatRateValue", new BigDecimal(pozDok.getStawka()));
		}
		pozDokUdr.addStringValue("VatRateExtId", Integer.toString(pozDok.getStawka()));
		pozDokUdr.addBigDecimalValue("BasePrice", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaDomyslna().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("Price", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaPoRab().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("TotalBrutto", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getWartosc().asBigDecimal()));
		boolean isDiscountInPercent = false;
		if (pozDok.getRabatProc().moveDecimalPoint(2).isPositive()) {
			isDiscountInPercent = true;
		}
		pozDokUdr.addBigDecimalValue("DiscountValue", BigDecimal.ZERO);
		pozDokUdr.addIntegerValue("DiscountType", 0);
		pozDokUdr.addIntegerValue("Storno", 0);
		return pozDokUdr;
	}

	//Pcm72SklepPozDok to UDR
	public static TBasicUdrStruct sklepPozDokToUdr(Pcm72SklepPozDok pozDok) throws Exception
	{
		// Same conversion for a shop position, without a product id.
		final TBasicUdrStruct pozDokUdr = new TBasicUdrStruct();
		pozDokUdr.addStringValue("ExternalId", Integer.toString(pozDok.getKolejnosc()));
		pozDokUdr.addBigDecimalValue("Quantity", pozDok.getIloscPlus().asBigDecimal());
		boolean isExempted = false;
		INumber vatRate = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-2);
		if (pozDok.getStawka() == -1) {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 1);
			pozDokUdr.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
			isExempted = true;
			vatRate = TNumbersFactory.ZERO;
		} else {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 0);
			pozDokUdr.addBigDecimalValue("VatRateValue", new BigDecimal(pozDok.getStawka()));
		}
		pozDokUdr.addStringValue("VatRateExtId", Integer.toString(pozDok.getStawka()));
		pozDokUdr.addBigDecimalValue("BasePrice", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaDomyslna().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("Price", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaPoRab().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("TotalBrutto", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getWartosc().asBigDecimal()));
		boolean isDiscountInPercent = false;
		if (pozDok.getRabatProc().moveDecimalPoint(2).isPositive()) {
			isDiscountInPercent = true;
		}
		pozDokUdr.addBigDecimalValue("DiscountValue", BigDecimal.ZERO);
		pozDokUdr.addIntegerValue("DiscountType", 0);
		pozDokUdr.addIntegerValue("Storno", 0);
		return pozDokUdr;
	}


	/**
	 * Finds a local product for a POS line. It tries a Barcode of at least seven characters, then
	 * with bSzukajDodKod shorter barcodes and the additional-code table, then DefaultBarcode the
	 * same way without additional codes. Last comes the lowest TowId with a code shorter than
	 * seven characters and the line's VAT rate. Any error is printed and whatever was found,
	 * possibly null, is returned.
	 */
	private static Integer szukajTowaruWgKodu(ISqlDbResource dbRes, UdrStruct salesProduct, boolean bSzukajDodKod) {
		Integer productId = null;
		try {
			// search by prod code
			if (salesProduct.hasField("Barcode") && salesProduct.getFieldObjectValue("Barcode")!=null) {
				String barcode = salesProduct.getFieldStringValue("Barcode");
				if (barcode.length()>=7) {
					productId = Pcm72Towar.checkByKod(dbRes, barcode, false);
				}
				if (bSzukajDodKod && (productId == null)) {
					if (barcode.length()<7) {
						productId = Pcm72Towar.checkByKod(dbRes, barcode, false);
					}
					if (productId==null) {
						Pcm72KodDod kodDodatkowy = Pcm72KodDod.wczytajWgKodu(dbRes, barcode, false);
						if (kodDodatkowy!=null) {
							productId = kodDodatkowy.getTowId();
						}
					}
				}
			}
			if (productId != null) {
				return productId;
			}
			// search by default prod code
			if (salesProduct.hasField("DefaultBarcode") && salesProduct.getFieldObjectValue("DefaultBarcode")!=null) {
				String defbarcode = salesProduct.getFieldStringValue("DefaultBarcode");
				if (defbarcode.length()>=7) {
					productId = Pcm72Towar.checkByKod(dbRes, defbarcode, false);
				}
				if (bSzukajDodKod && (productId == null)) {
					if (defbarcode.length()<7) {
						productId = Pcm72Towar.checkByKod(dbRes, defbarcode, false);
					}
				}
			}
			if (productId != null) {
				return productId;
			}
			// search by VatRate from receipt
			BigDecimal vatRateValue = salesProduct.getFieldBigDecimalValue("VatRateValue");
			boolean isVatExample = salesProduct.getFieldBooleanValue("VatRateTaxFree");
			int vatRate = 0;
			if (isVatExample) {
				vatRate = -1;
			} else {
				// VAT rate in percent, e.g. 0.08 gives 8; tax-free lines use -1.
				vatRate = TNumbersFactory.createNumber(vatRateValue).moveDecimalPoint(2).asInt();
			}
			String sql = "select top 1 TowId from towar where LEN(kod)<7 and Stawka="+Integer.toString(vatRate)+" order by TowId";
			// MySQL and PostgreSQL use length and LIMIT, other engines LEN and TOP.
			if (dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || dbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
				sql = "select TowId from towar where length(kod)<7 and Stawka="+Integer.toString(vatRate)+" order by TowId limit 1";
			}
			UdrStruct towar = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (towar != null) {
				productId = UdrFactory.getKeyIdAsInt(towar.getFieldObjectValue("TowId"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return productId;
	}

    /**
     * Kind of VAT rate chosen by getVatType: standard, tax-free, or technical zero marked by -3;
     * written to Stawka as the percentage, -1 or -3.
     */
    public enum TPcmSpecStawkaVat {
        ssvStandard,
        ssvTaxFree,
        ssvZeroTechniczne
    }

    /**
     * Builds one position struct per POS line in table order. POS prices are gross and are
     * converted to net unless the document type stores them as given. pricesMap (by line index)
     * overrides the price, stockPricesMap gives warehouse prices by product id, and pctType
     * becomes TypPoz. tagTyp selects rules for types 10, 36, 55 and 77, and isInReversedMode keeps
     * gift and packaging prices unconverted.
     */
    public static ArrayList<TBasicUdrStruct> fillPozDok(
            UdrTable table,
            KeyMapping keyMapping,
            ISqlDbResource sqlDbResource,
            HashMap<Integer, INumber> pricesMap,
            int pctType,
            HashMap<Integer, INumber> stockPricesMap,
            Pcm72PozDokMetoda pcmPozDokMetoda,
            int tagTyp,
            boolean isInReversedMode,
            TrybPclExport pclTryb) throws NumberFormatException, UdrException, ESqlDbException {

        ArrayList<TBasicUdrStruct> result = new ArrayList<>();

        for (int i = 0; i < table.getCount(); i++) {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            UdrStruct record = (UdrStruct) table.getValue(i);

            int towarId = keyMapping.getPcmTowId(record.getFieldStringValue("ProductExtId"));
            // Jeżeli włączony jest eksport PCL...
            if (pclTryb != TrybPclExport.Brak) {
                // To zamiast towarId z mapowania kluczy, wyszukaj w bazie towar po kodzie i wpisz jego id.
                Integer resultTowarInt = szukajTowaruWgKodu(sqlDbResource, record, pclTryb == TrybPclExport.TakzeKodyKrotkie);
                if (resultTowarInt == null) {
                    throw new UdrException("Eksport PCL - nie znaleziono towaru, ProductExtId=" + record.getFieldStringValue("ProductExtId"));
                } else {
                    towarId = resultTowarInt;
                }
            }

            // Jeżeli pole ExternalId jest wypełnione liczbą, to jest ona numerem pozycji (Kolejnosc),
            // w przeciwnym razie numerem jest kolejny numer pozycji liczony od 1.
            String externalIdStr = record.getFieldStringValue("ExternalId");
            // Kolejnosc comes from a numeric ExternalId, e.g. "7" gives 7; a blank or non-numeric
            // value falls back to the 1-based line index. nrPozycji always holds that index.
            int referenceToExternalIdNo = i + 1;
            if (externalIdStr != null && externalIdStr.length() > 0) {
                try {
                    referenceToExternalIdNo = Integer.parseInt(externalIdStr);
                } catch (Throwable th) {
                    // Ekstern ID nie jest liczbą, zastosuj numer pozycji.
                }
            }

            // recno i id PCMa
            struct.addIntegerValue("Kolejnosc", referenceToExternalIdNo);
            struct.addIntegerValue("nrPozycji", i + 1);

            // Identyfikator towaru - Towid
            struct.addIntegerValue("Towid", towarId);

            // typpoz
            struct.addIntegerValue("TypPoz", pctType);

            // ReceiptItemId
            struct.addIntegerValue("ReceiptItemId", record.getFieldIntegerValue("ReceiptItemId"));

            // Kod kreskowy / barcode
            if (record.hasField("Barcode")) {
                struct.addStringValue("Barcode", record.getFieldStringValue("Barcode"));
            }

            // Nazwa towaru (ProductName)
            if (record.hasField("ProductName")) {
                struct.addStringValue("ProductName", record.getFieldStringValue("ProductName"));
            }

            // VatRateVMOrgValue
            if (record.hasField("VatRateVMOrgValue")) {
                struct.addBigDecimalValue("VatRateVMOrgValue", record.getFieldBigDecimalValue("VatRateVMOrgValue"));
            }

            // ParentReceiptItemId -> Id receiptitem rodzica.
            if (record.hasField("ParentReceiptItemId")) {
                if (record.getFieldObjectValue("ParentReceiptItemId") != null) {
                    struct.addIntegerValue("ParentReceiptItemId", record.getFieldIntegerValue("ParentReceiptItemId"));
                }
            }

            // Obsługa LOTów
            struct.addBooleanValue("IsLotClear", record.getFieldBooleanValue("IsLotClear"));
            // Lot flags are copied for the caller's batch settlement check.
            struct.addBooleanValue("IsLotStoreClear", record.getFieldBooleanValue("IsLotStoreClear"));

            // Loyalty Info
            String PcLoyaltyInfoKeyName = "PcLoyaltyInfo";
            if (record.hasField(PcLoyaltyInfoKeyName)) {
                struct.addTableValue(PcLoyaltyInfoKeyName, record.getFieldTableValue(PcLoyaltyInfoKeyName));
            }
            
            // Ceny:
            INumber basePrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("BasePrice"));
            INumber price = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("Price"));

            // Type 10 uses the warehouse price as both base and sale price, zero when unknown.
            if (tagTyp == 10) {
                price = stockPricesMap.get(towarId);
                if (price == null) {
                    price = TNumbersFactory.ZERO;
                }
                basePrice = price;
            }

            boolean cenaZewnetrzna = false;
            INumber cenaRecznaZewnetrzna = null;
            if (pricesMap != null) {
                cenaRecznaZewnetrzna = pricesMap.get(i);
            }
            if (cenaRecznaZewnetrzna != null) {
                price = TNumbersFactory.createNumber(cenaRecznaZewnetrzna);
                cenaZewnetrzna = true;
            }

            INumber quantity = toINumber(record.getFieldBigDecimalValue("Quantity"));
            // Zależnie od flagi isReturn w rekordzie, przyporządkuj właściwą wartość
            // do pól "IloscPlus" oraz "IloscMinus"
            boolean isRefundFlag = record.getFieldBooleanValue("isReturn");
            // A return line puts its quantity in IloscMinus and a sale line in IloscPlus.
            if (isRefundFlag) {
                // Pozycja Zwrotna
                struct.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
                struct.addBigDecimalValue("IloscMinus", quantity.asBigDecimal());
            } else {
                // Pozycja zwykła
                struct.addBigDecimalValue("IloscPlus", quantity.asBigDecimal());
                struct.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
            }

            // Metoda i poziom cen
            if (tagTyp == 10) {
                // Price level 6 is used for type 10 and 1 otherwise.
                struct.addIntegerValue("PoziomCen", 6);
            } else {
                struct.addIntegerValue("PoziomCen", 1);
            }
            struct.addIntegerValue("Metoda", pcmPozDokMetoda.asInt());

            boolean taxFreeFlag = record.getFieldBooleanValue("VatRateTaxFree");
            BigDecimal vatRateValue = record.getFieldBigDecimalValue("VatRateValue");
            TPcmSpecStawkaVat specStawka = getVatType(taxFreeFlag, vatRateValue);

            // W CenaDomyslna wpisywana jest cena z pola "BasePrice".
            // Pole BasePrice jest polem brutto, a w PCMie -> w DOKUMENTACH pola CenaxXXX są polami netto.
            if (tagTyp == 55 || tagTyp == 77 || tagTyp == 10) {
                // Gift issues, packaging intake and type 10 store BasePrice unconverted; other
                // types convert it from gross to net.
                struct.addBigDecimalValue("CenaDomyslna", basePrice.asBigDecimal());
            } else {
                struct.addBigDecimalValue("CenaDomyslna", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));
            }   
                      
            // CenaPrzedRab
            if (tagTyp == 10 || (isInReversedMode && (tagTyp == 55 || tagTyp == 77))) {
                struct.addBigDecimalValue("CenaPrzedRab", basePrice.asBigDecimal());
            } else {
                struct.addBigDecimalValue("CenaPrzedRab", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));
            }

            // Obsłuż Rabat
            INumber procentRabatu = toINumber();
            boolean rabatNaCalosc = false;

            if (cenaZewnetrzna == false) {
                // Discount type 0 means none. Type 1 is a percentage divided by 100 (10 gives
                // 0.1000), type 2 an amount turned into a fraction of the undiscounted gross, and
                // type 3 a whole-receipt discount where only the line total counts. An amount
                // override skips this switch.
                switch (record.getFieldIntegerValue("discounttype")) {
                    case 0: { // Brak Rabatu
                        procentRabatu = TNumbersFactory.ZERO;
                        break;
                    }
                    case 1: { // Rabat proc.
                        procentRabatu = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue")).divideStd(TNumbersFactory.HUNDRED, 4);
                        break;
                    }
                    case 2: { // Wartość rabatu, przeliczona na procent rabatu.
                        INumber totalPrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto"));
                        INumber discountValue = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue"));
                        INumber totalUnDiscounted = totalPrice.add(discountValue);
                        // Case 2 example: TotalBrutto 90 and DiscountValue 10 give 10 / 100 =
                        // 0.1000; an undiscounted total of zero counts as full discount 1.
                        if (totalUnDiscounted.isZero()) {
                            procentRabatu = TNumbersFactory.ONE;
                        } else {
                            procentRabatu = discountValue.divideStd(totalUnDiscounted, 4);
                        }

                        break;
                    }
                    case 3: { // Rabat na cały paragon...
                        procentRabatu = TNumbersFactory.ZERO;
                        rabatNaCalosc = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            INumber cenaPoRab = toINumber();
            INumber valueRab = toINumber();
            // Reversed gift and packaging lines use base price times quantity, and type 10 uses
            // the warehouse price. An override takes its net price less the discount.
            // Whole-receipt and ordinary discounts derive the unit price from the net of
            // TotalBrutto divided by quantity. A zero quantity outside these cases leaves price
            // and value at zero.
            if (isInReversedMode && (tagTyp == 55 || tagTyp == 77)) {
                // Cena i wartość wpisywane bez przeliczania na netto.
                valueRab = basePrice;
                cenaPoRab = basePrice;
                valueRab = valueRab.multiply(quantity).round(4); // Wartość pozycji równa cenie * ilość.
            } else if (tagTyp == 10) {
                cenaPoRab = price.round(4);
                valueRab = cenaPoRab.multiply(quantity);
                valueRab = valueRab.round(4);
            } else if (cenaZewnetrzna == true) {
                // Cena po rabacie wynika z ręcznie wprowadzonej ceny przez zewnętrzne narzędzie.
                INumber priceNetto = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, price.asBigDecimal()));
                valueRab = priceNetto.subtract(procentRabatu.multiply(priceNetto));
                valueRab = valueRab.round(4);
                cenaPoRab = valueRab;
                valueRab = valueRab.multiply(quantity).round(4);
            } else if (rabatNaCalosc == true) {
                // Cena jednostkowa po rabacie wyliczana z wartości pozycji.
                INumber valueRaw = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("TotalBrutto")));
                valueRab = valueRaw;
                cenaPoRab = valueRaw.divideStd(quantity, 4);
            } else if (!quantity.isZero()) {
                // Zwykła pozycja, sprzedaż produktu ze zwykłym rabatem.
                INumber valueRaw = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("TotalBrutto")));
                valueRab = valueRaw;
                cenaPoRab = valueRaw.divideStd(quantity, 4);
                // Without a discount the unit price comes from Price, so it does not carry the
                // rounding of dividing the total by the quantity.
                if (procentRabatu.isZero()) {
                    cenaPoRab = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, price.asBigDecimal()));
                }
            }

            int receiptTypeInt = record.getFieldIntegerValue("ProductType");
            // The POS product type is translated to the local type; a returned goods line (local
            // type 1) gets a negative value.
            int pctProdType = new Pcm72ProductType(receiptTypeInt).getPcmType();

            // Jeżeli to pozycja zwrotna towaru, to wygeneruj wartość ujemną.
            if (isRefundFlag && pctProdType == 1) {
                // Pozycja Zwrotna
                valueRab = valueRab.negate();
            }

            struct.addBigDecimalValue("RabatProc", procentRabatu.asBigDecimal());
            struct.addBigDecimalValue("CenaPoRab", cenaPoRab.asBigDecimal());
            struct.addBigDecimalValue("Wartosc", valueRab.asBigDecimal());

            // Cena detaliczna (Z ReceiptItems)
            if (record.getFieldObjectValue("SellPrice") == null) {
                // CenaDet is the net of SellPrice, or of BasePrice when no sell price is given.
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("BasePrice")));
            } else {
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("SellPrice")));
            }

            // CenaMag i Stawka VAT
            INumber cenaMagazynowa = stockPricesMap.get(towarId);
            if (cenaMagazynowa == null) {
                cenaMagazynowa = TNumbersFactory.ZERO;
            }

            struct.addBigDecimalValue("CenaMag", cenaMagazynowa.asBigDecimal());

            // Stawka VAT
            // W zależności od typu stawki vata należy przypisać ujemną wartość do pola Stawka, patrz dokumentacja UDR.
            int stawkaVatInt = 0;
            // Stawka is the integer percentage, e.g. 0.23 gives 23; tax-free gives -1 and
            // technical zero -3.
            switch (specStawka) {
                case ssvStandard: {
                    INumber vatRate = TNumbersFactory.createNumber(vatRateValue);
                    vatRate = vatRate.moveDecimalPoint(2);
                    stawkaVatInt = vatRate.asInt();
                    break;
                }
                case ssvTaxFree: {
                    stawkaVatInt = -1;
                    break;
                }
                case ssvZeroTechniczne: {
                    stawkaVatInt = -3;
                    break;
                }
            }

            struct.addIntegerValue("Stawka", stawkaVatInt);

            // Ilość w zgrzewce - zawsze 0
            struct.addBigDecimalValue("Ilewzgrzewce", BigDecimal.ZERO);

            // TypTowaru
            // Netto i Podatek liczone są z ceny magazynowej.
//<editor-fold defaultstate="collapsed" desc="Magazynowanie: przypisanie PozDok netto/podatek">
            struct.addIntegerValue("TypTowaru", pctProdType);

            // Position Netto and Podatek are warehouse values: warehouse price times quantity
            // rounded to two decimals, with VAT computed from that net.
            INumber magValue = cenaMagazynowa.multiply(quantity);
            magValue = magValue.round(2);
            INumber stawkaVat = TNumbersFactory.createNumber(vatRateValue);
            INumber podatek = computeVatFromNetto(specStawka, stawkaVat, magValue);
            struct.addBigDecimalValue("Netto", magValue.asBigDecimal());
            struct.addBigDecimalValue("Podatek", podatek.asBigDecimal());
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Obsługa pól ReceiptItemFieldRelatedInfo i ...Ext (kody na zamówienie)"> 
            boolean specialExpansionAtTagTyp36 = (tagTyp == 36);
            // For invoices (36) a linked receipt line is encoded with
            // createDanePozycjiParagonuStr; ReceiptItemRelatedInfo wins over the Ext variant when
            // both exist.
            if (specialExpansionAtTagTyp36 && (record.hasField("ReceiptItemRelatedInfo") || record.hasField("ReceiptItemRelatedInfoExt"))) {
                // ReceiptItemRelatedInfo ma zawsze prefix "D", ReceiptItemRelatedInfoExt podaje własny prefix.
                UdrStruct ctrlFieldInfoNest = null;
                String dbTablePrefix = null;
                if (record.hasField("ReceiptItemRelatedInfo")) {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfo");
                    dbTablePrefix = "D";
                } else {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfoExt");
                    dbTablePrefix = ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalTablePrefix");
                }
                String danePozycjiParagonuStr = createDanePozycjiParagonuStr(
                        dbTablePrefix,
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptItemExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptNr"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptDateStr"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptSystemNumber"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptPrinterNumber"));
                struct.addStringValue("DanePozycjiParagonu", danePozycjiParagonuStr);
            }
//</editor-fold> 

            // Obsłuż pole LinkItemToOrderFromCustomerItem.
            if (record.hasField("LinkItemToOrderFromCustomerItem")) {
                // A link to an order line is passed to the caller, which stores it as position
                // text 22.
                if (record.getFieldStringValue("LinkItemToOrderFromCustomerItem") != null) {
                    struct.addStringValue("PowiazanieWieluPozycji1", record.getFieldStringValue("LinkItemToOrderFromCustomerItem"));
                }
            }

            result.add(struct);
        }
        return result;
    }

    /**
     * Joins the seven values with semicolons, e.g. D, 10, 3, R1, a date string, 5 and 2 give
     * "D;10;3;R1;<date>;5;2"; a null value appears as the text null.
     */
    public static String createDanePozycjiParagonuStr(String tablePrefix, String extReceiptId, String extReceiptItemId, String receiptNr, String receiptDateStr, Integer systemNumber, Integer printerNumber) {
        String danePozycjiParagonuStr = "";
        danePozycjiParagonuStr = danePozycjiParagonuStr + tablePrefix + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + extReceiptId + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + extReceiptItemId + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + receiptNr + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + receiptDateStr + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + String.valueOf(systemNumber) + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + String.valueOf(printerNumber);
        return danePozycjiParagonuStr;
    }

    /**
     * Reads the local product type from the product record; a missing product throws UdrException.
     */
    private static int getProductType(int towarId, ISqlDbResource sqlDbResource) throws ESqlDbException, UdrException {
        UdrStruct rekProduct = TPcmTowar.readTowarRecordByTowid(towarId, sqlDbResource, false);

        if (rekProduct == null) {
            throw new UdrException("Brak towaru w bazie o id = " + towarId);
        }

        int receiptTypeInt = rekProduct.getFieldIntegerValue("TypTowaru");
        return receiptTypeInt;
    }

    /**
     * Builds refund position structs. Net value comes from TotalNetto, net prices from gross
     * inputs, discounts from the line or an override by line index, and CenaMag from a matching
     * original line. When such a line is found, stockPricesMap is updated in place, so later
     * lookups for that product see the same price.
     */
    private static ArrayList<TBasicUdrStruct> fillPozDokRefund(
            UdrTable table,
            PcmRetailDocAspects docAspects,
            ISqlDbResource sqlDbResource,
            HashMap<Integer, INumber> pricesMap,
            HashMap<Integer, INumber> stockPricesMap,
            int pcmRetailDocMode,
            ArrayList<Pcm72PozDok> pozDok
    ) throws NumberFormatException, UdrException, ESqlDbException {

        ArrayList<TBasicUdrStruct> result = new ArrayList<>();

        for (int i = 0; i < table.getCount(); i++) {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            UdrStruct record = (UdrStruct) table.getValue(i);

            // Identyfikator towaru - towid
            int towarId = docAspects.getKeyMapping().getPcmTowId(record.getFieldStringValue("ProductExtId"));

            // Jeżeli pole ExternalId jest wypełnione liczbą, to jest ona numerem pozycji (Kolejnosc),
            // w przeciwnym razie numerem jest kolejny numer pozycji liczony od 1.
            String externalIdStr = record.getFieldStringValue("ExternalId");
            // Kolejnosc follows the same ExternalId rule as fillPozDok.
            int referenceToExternalIdNo = i + 1;
            if (externalIdStr != null && externalIdStr.length() > 0) {
                try {
                    referenceToExternalIdNo = Integer.parseInt(externalIdStr);
                } catch (Throwable th) {
                    // Ekstern ID nie jest liczbą, zastosuj numer pozycji.
                }
            }

            struct.addIntegerValue("Kolejnosc", referenceToExternalIdNo);
            struct.addIntegerValue("nrPozycji", i + 1);

            struct.addIntegerValue("Towid", towarId);

            // Typ pozycji
            struct.addIntegerValue("TypPoz", pcmRetailDocMode);

            // Poziom cen
            struct.addIntegerValue("PoziomCen", 1);

            // ilosc
            struct.addBigDecimalValue("IloscPlus", record.getFieldBigDecimalValue("Quantity"));

            // Wartość netto pozycji paragonu.
            struct.addBigDecimalValue("Wartosc", record.getFieldBigDecimalValue("TotalNetto"));

            // Metoda rozchodu - pole metoda (metoda wyceny) 
            struct.addIntegerValue("Metoda", Pcm72PozDokMetoda.metJakFaktura.asInt());
            // Typtowaru
            struct.addIntegerValue("TypTowaru", 1); // "Towar" jako wartość domyślna.

            // Wypełnij receiptItemId aby sparować pozycje.
            struct.addIntegerValue("ReceiptItemId", record.getFieldIntegerValue("ReceiptItemId"));
            // Informacja o pozycji oryginalnej dla zwrotów.
            if (record.hasField("OrgItemIndex")) {
                // Numery pozycji dokumentu zaczynają się od 1, stąd + 1.
                struct.addIntegerValue("OrgKolejnosc", record.getFieldIntegerValue("OrgItemIndex") + 1);
            }

            // Kod kreskowy
            if (record.hasField("Barcode")) {
                struct.addStringValue("KodKreskowy", record.getFieldStringValue("Barcode"));
            }

            // Obsługa LOTów
            struct.addBooleanValue("IsLotClear", record.getFieldBooleanValue("IsLotClear"));

            INumber basePrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("BasePrice"));
            INumber price = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("Price"));

            boolean cenaZewnetrzna = false;

            // pricesMap is read here without a null check, so the caller must pass a map.
            INumber cenaRecznaZewnetrzna = pricesMap.get(i);
            if (cenaRecznaZewnetrzna != null) {
                price = TNumbersFactory.createNumber(cenaRecznaZewnetrzna);
                cenaZewnetrzna = true;
            }

            boolean taxFreeFlag = record.getFieldBooleanValue("VatRateTaxFree");
            BigDecimal vatRateValue = record.getFieldBigDecimalValue("VatRateValue");
            TPcmSpecStawkaVat specStawka = getVatType(taxFreeFlag, vatRateValue);

            // W CenaDomyslna i CenaPrzedRab wpisywana jest cena z pola "BasePrice".
            // Pole BasePrice jest polem brutto, a w PCMie -> w DOKUMENTACH pola CenaxXXX są polami netto.
            struct.addBigDecimalValue("CenaDomyslna", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));
            struct.addBigDecimalValue("CenaPrzedRab", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));

            // Procent Rabatu
            INumber procentRabatu = toINumber();
            // Only discount types 1 and 2 are handled; type 2 with a zero undiscounted total gives
            // no discount, unlike fillPozDok.
            if (cenaZewnetrzna == false) {
                switch (record.getFieldIntegerValue("discounttype")) {
                    case 1: { // Rabat proc.
                        procentRabatu = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue")).divideStd(TNumbersFactory.HUNDRED, 4);
                        break;
                    }
                    case 2: { // Wartość rabatu
                        INumber totalPrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto"));
                        INumber discountValue = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue"));
                        INumber totalUnDiscounted = totalPrice.add(discountValue);
                        if (totalUnDiscounted.isZero()) {
                            procentRabatu = TNumbersFactory.ZERO;
                        } else {
                            procentRabatu = discountValue.divideStd(totalUnDiscounted, 4);
                        }

                        break;
                    }
                }
            }

            // CenaPoRab
            INumber priceNetto = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, price.asBigDecimal()));
            // Net unit price less the discount fraction, rounded to four decimals, e.g. net
            // 10.0000 with 0.1000 gives 9.0000; times quantity gives the provisional line value.
            INumber valueRab = priceNetto.subtract(TNumbersFactory.createNumber(procentRabatu).multiply(priceNetto));
            valueRab = valueRab.round(4);

            INumber quantity = toINumber(record.getFieldBigDecimalValue("Quantity"));
            INumber totalNetto = valueRab.multiply(quantity);

            TNumbersFactory.createNumber(computeVatFromNetto(specStawka, TNumbersFactory.createNumber(vatRateValue), totalNetto)).round(2);

            price = valueRab;
            valueRab = totalNetto;

            // Bez ceny zewnętrznej wartość i cena po rabacie liczone są z TotalBrutto.
            if (cenaZewnetrzna == false) {
                // Without an override the line value is the net of TotalBrutto rounded to four
                // decimals, and the unit price is that value over the quantity; an
                // ArithmeticException keeps the price-based values.
                try {
                    INumber referenceTotalBruttoInPlnAfterVatRefundCorrection = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("TotalBrutto"))).round(4);

                    INumber roundedTotalBruttoInPln = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto")).round(2);

                    roundedTotalBruttoInPln.subtract(referenceTotalBruttoInPlnAfterVatRefundCorrection);

                    valueRab = referenceTotalBruttoInPlnAfterVatRefundCorrection;

                    if (!quantity.isZero()) {
                        price = valueRab.divideStd(quantity, 4);
                    }
                } catch (ArithmeticException aex) {
                    // Zostają wartości wyliczone z ceny.
                }
            }

            struct.addBigDecimalValue("RabatProc", procentRabatu.asBigDecimal());
            struct.addBigDecimalValue("CenaPoRab", price.asBigDecimal());
            struct.addBigDecimalValue("Wartosc", valueRab.asBigDecimal());

            // Cena detaliczna (Z ReceiptItems)
            if (record.getFieldObjectValue("SellPrice") == null) {
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("BasePrice")));
            } else {
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("SellPrice")));
            }

            // CenaMag i Stawka VAT
            INumber cenaMagazynowa = stockPricesMap.get(struct.getFieldIntegerValue("Towid"));
            if (cenaMagazynowa == null) {
                cenaMagazynowa = TNumbersFactory.ZERO;
            }

            // The first original line of the same product with the same net price after discount
            // supplies CenaMag.
            for (int itr = 0; itr < pozDok.size(); itr++) {
                // Szukaj pozycji tego towaru o tej samej cenie po rabacie.
                Pcm72PozDok currentPozycja = pozDok.get(itr);
                if (currentPozycja.getTowId() == towarId && currentPozycja.getCenaPoRab().compareTo(price) == 0) {
                    cenaMagazynowa = currentPozycja.getCenaMag();
                    stockPricesMap.put(struct.getFieldIntegerValue("Towid"), cenaMagazynowa);
                    break;
                }
            }

            struct.addBigDecimalValue("CenaMag", cenaMagazynowa.asBigDecimal());

            // Stawka VAT
            // W zależności od typu stawki vata należy przypisać ujemną wartość do pola Stawka, patrz dokumentacja UDR.
            int stawkaVatInt = 0;
            switch (specStawka) {
                case ssvStandard: {
                    INumber vatRate = TNumbersFactory.createNumber(vatRateValue);
                    vatRate = vatRate.moveDecimalPoint(2);
                    stawkaVatInt = vatRate.asInt();
                    break;
                }
                case ssvTaxFree: {
                    stawkaVatInt = -1;
                    break;
                }
                case ssvZeroTechniczne: {
                    stawkaVatInt = -3;
                    break;
                }
            }

            struct.addIntegerValue("Stawka", stawkaVatInt);

            // Ilość w zgrzewce - zawsze 0
            struct.addBigDecimalValue("Ilewzgrzewce", BigDecimal.ZERO);

            // TypTowaru
            // Dla usługi netto i podatek są puste, w pozostałych przypadkach liczone z ceny magazynowej.
//<editor-fold defaultstate="collapsed" desc="Magazynowanie: przypisanie PozDok netto/podatek">
            int receiptTypeInt = 0;
            // Product type comes from the POS line when present, otherwise from the product
            // record.
            if (record.hasField("ProductType") && record.getFieldIntegerValue("ProductType") != null) {
                receiptTypeInt = record.getFieldIntegerValue("ProductType");
                receiptTypeInt = new Pcm72ProductType(receiptTypeInt).getPcmType();
            } else {
                receiptTypeInt = getProductType(towarId, sqlDbResource);
            }
            struct.addIntegerValue("TypTowaru", receiptTypeInt);

            // Services get null netto and podatek; other types get the warehouse value and its
            // VAT.
            if (TRetailProductFactory.convertType(receiptTypeInt) == IProduct.ProductType.SERVICE) {
                // Nie przypisuj wartości...
                struct.addBigDecimalValue("netto", null);
                struct.addBigDecimalValue("podatek", null);
            } else {
                INumber magValue = cenaMagazynowa.multiply(quantity);
                magValue = magValue.round(2);
                INumber stawkaVat = TNumbersFactory.createNumber(vatRateValue);
                INumber podatek = computeVatFromNetto(specStawka, stawkaVat, magValue);
                struct.addBigDecimalValue("netto", magValue.asBigDecimal());
                struct.addBigDecimalValue("podatek", podatek.asBigDecimal());
            }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Obsługa pól ReceiptItemFieldRelatedInfo i ...Ext (kody na zamówienie)">            
            if (record.hasField("ReceiptItemRelatedInfo") || record.hasField("ReceiptItemRelatedInfoExt")) {
                // ReceiptItemRelatedInfo ma zawsze prefix "D", ReceiptItemRelatedInfoExt podaje własny prefix.
                UdrStruct ctrlFieldInfoNest = null;
                String dbTablePrefix = null;
                if (record.hasField("ReceiptItemRelatedInfo")) {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfo");
                    dbTablePrefix = "D";
                } else {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfoExt");
                    dbTablePrefix = ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalTablePrefix");
                }
                String danePozycjiParagonuStr = createDanePozycjiParagonuStr(
                        dbTablePrefix,
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptItemExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptNr"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptDateStr"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptSystemNumber"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptPrinterNumber"));
                struct.addStringValue("DanePozycjiParagonu", danePozycjiParagonuStr);
            }
//</editor-fold> 

            result.add(struct);
        }
        return result;
    }
	
	/**
	 * Sums warehouse net and VAT over the lines, using warehouse unit prices keyed by local
	 * product id; nieZwracaj skips return lines. A product without a price contributes zero.
	 */
	public static UdrStruct fillMag(UdrTable paragonDet, PcmRetailDocAspects aspects, HashMap<Integer, INumber> netto, boolean nieZwracaj) throws UdrException, ESqlDbException {
		INumber nettoMag = TNumbersFactory.ZERO;
		INumber podatekMag = TNumbersFactory.ZERO;
		for (int i=0; i < paragonDet.getCount(); i++) {
			UdrStruct paragonDetRec = (UdrStruct) paragonDet.getValue(i);
			if (nieZwracaj) {
				if (paragonDetRec.getFieldBooleanValue("isReturn")) {
					continue;
				}
			};
			int towId = aspects.getKeyMapping().getPcmTowId(paragonDetRec.getFieldStringValue("ProductExtId"));
			INumber quantity = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("Quantity"));
	        boolean taxFree = paragonDetRec.getFieldBooleanValue("VatRateTaxFree");
			INumber stawkaVat = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("VatRateValue"));
			INumber lnetto = netto.get(towId);
			if (lnetto == null) {
				lnetto = TNumbersFactory.ZERO;
			}
			else {
				// With price rounding mode 1 the unit price is rounded first, e.g. 1.2345 x 3
				// gives 3.69 instead of 3.70.
				if (aspects.getPriceRounding() == 1) {
			    	lnetto = lnetto.round(2);
				}
			}
			lnetto = lnetto.multiply(quantity);
			// Return lines count negative.
			if (paragonDetRec.getFieldBooleanValue("isReturn")) {
				lnetto = lnetto.round(2).negate();
			}
			else {
				lnetto = lnetto.round(2);
			}
			nettoMag = nettoMag.add(lnetto);
			INumber podatek = computeVatFromNetto(getVatType(taxFree, stawkaVat.asBigDecimal()), stawkaVat, lnetto);
			// The VAT sum is rounded after each addition.
			podatekMag = podatekMag.add(podatek).round(2);
		}
		TBasicUdrStruct uMag = new TBasicUdrStruct();
		uMag.addBigDecimalValue("podatekMag", podatekMag.asBigDecimal());
		uMag.addBigDecimalValue("nettoMag", nettoMag.asBigDecimal());
		return uMag;
	}

	/**
	 * Builds a gross-based VAT table from line prices: SellPrice when set, else BasePrice, times
	 * quantity rounded to two decimals and negated for returns. A line whose rate is rejected is
	 * logged and left out. The table itself is returned.
	 */
	public static IVatRateValuesTab fillDet(UdrTable paragonDet, boolean nieZwracaj, IEventJournal eventLog) throws UdrException {
		IVatRateValuesTab vatValues = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
		for (int i = 0; i < paragonDet.getCount(); i++) {
			UdrStruct paragonDetRec = (UdrStruct) paragonDet.getValue(i);
			boolean isReturn = paragonDetRec.getFieldBooleanValue("isReturn");
			if (nieZwracaj) {
				if (isReturn) {
					continue;
				}
        	}
			
			boolean tax_free = paragonDetRec.getFieldBooleanValue("VatRateTaxFree");
        	INumber quantity = UdrGetter.getFieldAsNumber(paragonDetRec, "Quantity");
        	INumber vat_value = UdrGetter.getFieldAsNumber(paragonDetRec, "VatRateValue");
        	INumber price = UdrGetter.getFieldAsNumber(paragonDetRec, "BasePrice");
        	if (paragonDetRec.getFieldObjectValue("SellPrice") != null) {
        		price = UdrGetter.getFieldAsNumber(paragonDetRec, "SellPrice");
        	}
        	price = price.multiply(quantity).round(2);
        	if (isReturn) {
        		price = price.negate();
        	}
        	IVatRate vatRate = TRetailVatRateFactory.createVatRate();
        	vatRate.setTaxFree(tax_free);
        	try {
        		if (!tax_free) {
        			vatRate.setNumericValue(vat_value);
        		}
				vatValues.addVatLevelValue(vatRate, price);
			}
			catch (VatRateInvalidParameterException e) {
				if (eventLog != null) {
					eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
				}
				else {
					e.printStackTrace(System.err);
				}
			}
		}
		TBasicUdrStruct uDet = new TBasicUdrStruct();
		uDet.addBigDecimalValue("podatekDet", vatValues.getTotalVat().round(2).asBigDecimal());
		uDet.addBigDecimalValue("nettoDet", vatValues.getTotalNetto().round(2).asBigDecimal());
		return vatValues;
	}

	/**
	 * Builds VAT breakdown rows from warehouse prices, one per rate with local Stawka, net and
	 * VAT. Tax-free lines also collect their TotalBrutto into a gross table, and the row with
	 * Stawka -1 takes that table's totals as NettoDet and PodatekDet.
	 */
	public static TBaseUdrTable wyliczRozbicieDokWCenachMag(UdrTable paragonDet, PcmRetailDocAspects aspects, HashMap<Integer, INumber> netto, boolean nieZwracaj, IEventJournal eventLog) throws Exception {
		IVatRateValuesTab vatValuesNetto = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
		IVatRateValuesTab vatValuesBrutto = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
		for (int i=0; i < paragonDet.getCount(); i++) {
			UdrStruct paragonDetRec = (UdrStruct) paragonDet.getValue(i);
			boolean isReturn = paragonDetRec.getFieldBooleanValue("isReturn");
			if (nieZwracaj) {
				if (isReturn) {
					continue;
				}
        	}
			int towId = aspects.getKeyMapping().getPcmTowId(paragonDetRec.getFieldStringValue("ProductExtId"));
			INumber quantity = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("Quantity"));
	        boolean taxFree = paragonDetRec.getFieldBooleanValue("VatRateTaxFree");
			INumber stawkaVat = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("VatRateValue"));
			INumber lnetto = netto.get(towId);
			if (lnetto == null) {
				lnetto = TNumbersFactory.ZERO;
			}
			lnetto = lnetto.multiply(quantity).round(2);
			if (isReturn) {
        		lnetto = lnetto.negate();
        	}
        	IVatRate vatRate = TRetailVatRateFactory.createVatRate();
        	vatRate.setTaxFree(taxFree);
        	vatRate.setExternalId(paragonDetRec.getFieldStringValue("VatRateExtId"));
        	try {
        		if (!taxFree) {
        			vatRate.setNumericValue(stawkaVat);
        		}
				vatValuesNetto.addVatLevelValue(vatRate, lnetto);
				if (taxFree) {
					IVatRate vatRate2 = TRetailVatRateFactory.createVatRate();
					vatRate2.setTaxFree(taxFree);
					vatRate2.setExternalId(paragonDetRec.getFieldStringValue("VatRateExtId"));
					vatValuesBrutto.addVatLevelValue(vatRate2, TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("TotalBrutto")));
				}
			}
			catch (VatRateInvalidParameterException e) {
				if (eventLog != null) {
					eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
				}
				else {
					e.printStackTrace(System.err);
				}
			}
		}
		TBaseUdrTable rozbicieDokList = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i=0; i < vatValuesNetto.getVatLevelsCount(); i++) {
			ISingleVatRateInfo vatInfo = vatValuesNetto.getVatLevelInfo(i);
			TBasicUdrStruct rozbicieDokRec	= new TBasicUdrStruct();		
			int stawka = aspects.getKeyMapping().getPcmStawka(vatInfo.getVatRate().getExternalId());
			rozbicieDokRec.addIntegerValue("Stawka", stawka);
			rozbicieDokRec.addBigDecimalValue("Netto", vatInfo.getNetto().asBigDecimal());
			rozbicieDokRec.addBigDecimalValue("Podatek", vatInfo.getVat().asBigDecimal());
			if (stawka == -1) {
				rozbicieDokRec.addBigDecimalValue("NettoDet", vatValuesBrutto.getTotalNetto().asBigDecimal());
				rozbicieDokRec.addBigDecimalValue("PodatekDet", vatValuesBrutto.getTotalVat().asBigDecimal());
			}
			rozbicieDokList.addElement(rozbicieDokRec);
		}
		return rozbicieDokList;
	}

	/**
	 * Seconds since midnight, e.g. 08:05:03 gives 29103.
	 */
	private static Integer createParam3(IDateTime t) {
        int time = t.getHour() * 3600 + t.getMinute() * 60 + t.getSecond();
        return new Integer(time);
	}
	/**
	 * Adds a batch for each line with a petrolTransaction field, numbered by its 1-based line
	 * index, so lines without one leave gaps.
	 */
	public static void fillPartiaPetrolInfo(ArrayList<Pcm72Partia> partieList, UdrTable paragonDetPPM, PcmRetailDocAspects aspects) throws UdrException {
		for (int i=0; i < paragonDetPPM.getCount(); i++) {
			UdrStruct paragonDetPPMRec = (UdrStruct) paragonDetPPM.getValue(i);
			Pcm72Partia partia = fillPartiaPetrolInfoOneRec(paragonDetPPMRec, aspects);
			if (partia != null) {
				partia.setKolejnosc(i+1);
				partieList.add(partia);
			}
		}
	}

	/**
	 * The batch holds the product, the transaction in Cecha1, type 1, nothing remaining and a date
	 * from TDateTimeFactory.createDateTime(); the method returns null when the field is missing.
	 */
	public static Pcm72Partia fillPartiaPetrolInfoOneRec(UdrStruct paragonDetPPMRec, PcmRetailDocAspects aspects) throws UdrException {
		if (paragonDetPPMRec.hasField("petrolTransaction")) {
			Pcm72Partia partia = new Pcm72Partia();
			try {
				partia.setTowId(aspects.getKeyMapping().getPcmTowId(paragonDetPPMRec.getFieldStringValue("ProductExtId")));
			} catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);
			};
			partia.setCecha1(paragonDetPPMRec.getFieldStringValue("petrolTransaction"));
			partia.setCecha2("");
			partia.setTypPartii(1);
			partia.setPozostalo(TNumbersFactory.ZERO);
			partia.setDataWazn(TDateTimeFactory.createDateTime());
			return partia;
		}
		return null;
	}

	/**
	 * Standard rates convert through IVatRate; tax-free and technical zero return the gross
	 * unchanged. A rejected rate is printed and null is returned.
	 */
	public static BigDecimal computeNettoFromBrutto(TPcmSpecStawkaVat stawkaSpec, BigDecimal stawka, BigDecimal brutto) {
		BigDecimal netto = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				netto = vatRate.computeNettoFrom(TNumbersFactory.createNumber(brutto)).asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			netto = brutto;
		}
		return netto;
	}

	/**
	 * Mirror of computeNettoFromBrutto: only standard rates convert, and a rejected rate gives
	 * null.
	 */
	public static BigDecimal computeBruttoFromNetto(TPcmSpecStawkaVat stawkaSpec, BigDecimal stawka, BigDecimal netto) {
		BigDecimal brutto = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				brutto = vatRate.computeBruttoFrom(TNumbersFactory.createNumber(netto)).asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			brutto = netto;
		}
		return brutto;
	}

	/**
	 * Non-standard rates carry zero VAT; a rejected standard rate gives null.
	 */
	public static INumber computeVatFromNetto(TPcmSpecStawkaVat stawkaSpec, INumber stawka, INumber netto) {
		INumber podatek = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				podatek = vatRate.computeVatFromNetto(netto);
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			podatek = TNumbersFactory.ZERO;
		}
		return podatek;
	}

	@SuppressWarnings("unused")
	private static BigDecimal computeVatFromBrutto(TPcmSpecStawkaVat stawkaSpec, BigDecimal stawka, BigDecimal brutto) {
		BigDecimal podatek = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				podatek = vatRate.computeVatFromBrutto(TNumbersFactory.createNumber(brutto)).asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			podatek = new BigDecimal(0);
		}
		return podatek;
	}

	/**
	 * Writes the till link and, when repeatableFetch is set, releases the resource afterwards even
	 * if the write fails.
	 */
	public static void writeToDokKasa(int kasaid, int dokid, ISqlDbResource paragon, boolean repeatableFetch) throws UdrException, ESqlDbException {
		try {
			TPcmDokKasa.writeDokKasa(dokid, kasaid, paragon, false);
		} finally {
			if (repeatableFetch)
				paragon.release();
		}		
	}

	/**
	 * Returns 1 unless generation is allowed, in which case the next in-day number for the date is
	 * read.
	 */
	private static int getNextInDay(IDateTime date, ISqlDbResource pcmDB, boolean licencjonowaneDowatki) throws ESqlDbException, UdrException {
		int nextnrdok = 1;
		if (licencjonowaneDowatki) {
			nextnrdok = TPcmDok.nowyKolejnyWDniu(date, pcmDB, false);
		}
		return nextnrdok;
	}

	/**
	 * A docNumber given as a string is used verbatim; otherwise SystemNumber is read and the
	 * number built from the counter.
	 */
	public static String getNrDokUpdateCounter(UdrStruct RCD, ISqlDbResource dbConn2, int docType,
			int magid, IDateTime docDate, int posId2, Integer bdokid) throws ESqlDbException, UdrException {
		if (RCD.hasField("docNumber")) {
			if (RCD.getFieldObjectValue("docNumber") != null &&
			    RCD.getFieldObjectValue("docNumber") instanceof String) {
				return RCD.getFieldStringValue("docNumber");
			}
		}
		int systemNumber = UdrGetter.getFieldAsInt(RCD, "SystemNumber");
		return getNrDokUpdateCounter(dbConn2, docType, magid, docDate, posId2, bdokid, systemNumber);
	}

	public static String getNrDokUpdateCounter(ISqlDbResource dbConn2, int docType, int magid,
			IDateTime docDate, Integer posId2, Integer bdokid,
			int systemNumber) throws ESqlDbException, UdrException {
		
		// An existing document keeps its stored number, and no counter is read.
		if (bdokid != null)
			{
			UdrStruct dokStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					dbConn2, 
					"SELECT NrDok FROM Dok WHERE DokId = :dokid", 
					TSqlDbNamedFactory.createOneIntParamList("dokid", bdokid), 
					null,
					false);
			if (dokStruct != null)
				{
				return dokStruct.getFieldObjectValue("NrDok").toString();
				}
			}
		
		// The shop number comes from the warehouse's shop record; -1 means none, and then it is
		// not set in the format data.
		int nrSklepu = -1;
		UdrStruct dokZewnetrzConfigStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
				dbConn2, 
				"select NrSklepu from Sklep where MagId="+Integer.toString(magid), 
				TSqlDbNamedFactory.createEmptyParamList(), 
				null,
				false);
		if (dokZewnetrzConfigStruct != null) {
			nrSklepu = dokZewnetrzConfigStruct.getFieldIntegerValue("NrSklepu");
		}
		UdrStruct dokFormatStruct = TPcmNumDok.readFormatAndCounter(dbConn2, docType, magid, true, false);
		// The receipt system number is the document id when given, overridden by a positive system
		// number.
		int docnr = 0;
		if (bdokid != null)
			{
			docnr = bdokid;
			}
		if (systemNumber > 0)
			{
			docnr = systemNumber;
			}
		
		IDocumentNumberFormatData data = TDocumentNumberFormatter.createDocumentFormatData();
		data.setDocumentCounter(dokFormatStruct.getFieldIntegerValue("counter"));
		data.setDocumentCounterByMag(dokFormatStruct.getFieldIntegerValue("countermag"));
		data.setDocumentDate(docDate);
		data.setPosNumber(posId2);
		data.setReceiptSystemNumber(docnr);
		if (nrSklepu > 0)
			{
			data.setShopNumber(nrSklepu);
			}
		return TDocumentNumberFormatter.createDocumentNumber(dokFormatStruct.getFieldStringValue("format"), data);
	}

	/**
	 * POS types 1 and 2 give 3, 3 gives 2, 4 and 6 give 4, 5 gives 1, and 0 or any other value
	 * gives 0.
	 */
	private static int typePaymentFormPosToMarket(int typeForm) {
		// maps a POS payment form type to the matching market payment type code
		int type = 0;
		switch (typeForm) {
		case 1: type = 3;
		        break;
		case 2: type = 3;
		        break;
		case 3: type = 2;
		        break;
		case 4: type = 4;
		        break;
		case 5: type = 1;
		        break;
		case 6: type = 4;
		        break;
		}
		return type;
	}

	/**
	 * Writes one breakdown row per POS VAT row: Netto and Podatek from the row, and NettoDet and
	 * PodatekDet from the retail level of the same rate, or from the row when no level matches.
	 */
	private static void writeToRozbicieDok(int dokid, UdrTable paragonVat,
			ISqlDbResource paragon, PcmRetailDocAspects aspects, IVatRateValuesTab vatRates) throws Exception {
		for (int i = 0; i < paragonVat.getCount(); i++) {
			TBasicUdrStruct rozbicieDokRec = new TBasicUdrStruct();
			UdrStruct paragonVatRec = (UdrStruct) paragonVat.getValue(i);
			rozbicieDokRec.addIntegerValue("dokid", dokid);
			rozbicieDokRec.addIntegerValue("stawka", aspects.getKeyMapping().getPcmStawka(paragonVatRec.getFieldStringValue("VatRateExtId")));
			rozbicieDokRec.addBigDecimalValue("Netto", paragonVatRec.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("Podatek", paragonVatRec.getFieldBigDecimalValue("vat"));
			rozbicieDokRec.addBigDecimalValue("NettoDet", paragonVatRec.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("PodatekDet", paragonVatRec.getFieldBigDecimalValue("vat"));
			ISingleVatRateInfo vatLevelInfo = null;
			for (int j=0; j < vatRates.getVatLevelsCount(); j++) {
				vatLevelInfo = vatRates.getVatLevelInfo(j);
				// A level matches a row with Stawka -1 when it is tax-free, or any row whose
				// Stawka equals the level's rate times 100 as an integer, e.g. 0.23 gives 23.
				if ((vatLevelInfo.getVatRate().isTaxFree() && 
						rozbicieDokRec.getFieldIntegerValue("Stawka") == -1) || 
					(vatLevelInfo.getVatRate().getNumericValue().moveDecimalPoint(2)).asInt() == 
					                     		rozbicieDokRec.getFieldIntegerValue("Stawka")) {
					break;
				}
				else {
					vatLevelInfo = null;
				}
			}
			if (vatLevelInfo != null) {
				rozbicieDokRec.addBigDecimalValue("NettoDet", vatLevelInfo.getNetto().asBigDecimal());
				rozbicieDokRec.addBigDecimalValue("PodatekDet", vatLevelInfo.getVat().asBigDecimal());
			}
			TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRec, paragon, false, aspects.getLogger(), false);
		};
	}

	/**
	 * Variant for warehouse-priced documents: Netto and Podatek come from the warehouse row of the
	 * same rate, zero when missing, and retail values as above. Warehouse rows with no POS rate
	 * are written afterwards only if they carry NettoDet, which wyliczRozbicieDokWCenachMag sets
	 * on the tax-free row, with PodatekDet zero.
	 */
	private static void writeToRozbicieDok(int dokid, UdrTable rozbicieDokList,
			UdrTable paragonVat, ISqlDbResource paragon,
			PcmRetailDocAspects aspects, IVatRateValuesTab vatRates) throws Exception {
		for (int i=0; i < paragonVat.getCount(); i++) {
			TBasicUdrStruct rozbicieDokRec = new TBasicUdrStruct();
			UdrStruct paragonVatRec = (UdrStruct) paragonVat.getValue(i);
			rozbicieDokRec.addIntegerValue("dokid", dokid);
			int stawka = aspects.getKeyMapping().getPcmStawka(paragonVatRec.getFieldStringValue("VatRateExtId"));
			rozbicieDokRec.addIntegerValue("stawka", stawka);
			BigDecimal netto = TNumbersFactory.ZERO.asBigDecimal();
			BigDecimal podatek = TNumbersFactory.ZERO.asBigDecimal();
			for (int j=0; j < rozbicieDokList.getCount(); j++) {
				UdrStruct rozbicieDokRec2 = (UdrStruct) rozbicieDokList.getValue(j);
				if (stawka == rozbicieDokRec2.getFieldIntegerValue("Stawka")) {
					netto = rozbicieDokRec2.getFieldBigDecimalValue("Netto");
					podatek = rozbicieDokRec2.getFieldBigDecimalValue("Podatek");
					break;
				}
			}
			rozbicieDokRec.addBigDecimalValue("Netto", netto);
			rozbicieDokRec.addBigDecimalValue("Podatek", podatek);
			rozbicieDokRec.addBigDecimalValue("NettoDet", paragonVatRec.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("PodatekDet", paragonVatRec.getFieldBigDecimalValue("vat"));
			ISingleVatRateInfo vatLevelInfo = null;
			for (int j=0; j < vatRates.getVatLevelsCount(); j++) {
				vatLevelInfo = vatRates.getVatLevelInfo(j);
				if ((vatLevelInfo.getVatRate().isTaxFree() &&
						rozbicieDokRec.getFieldIntegerValue("Stawka") == -1) || 
					(vatLevelInfo.getVatRate().getNumericValue().moveDecimalPoint(2)).asInt() == 
					                     		rozbicieDokRec.getFieldIntegerValue("Stawka")) {
					break;
				}
				else {
					vatLevelInfo = null;
				}
			}
			if (vatLevelInfo != null) {
				rozbicieDokRec.addBigDecimalValue("NettoDet", vatLevelInfo.getNetto().asBigDecimal());
				rozbicieDokRec.addBigDecimalValue("PodatekDet", vatLevelInfo.getVat().asBigDecimal());
			}
			TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRec, paragon, false, aspects.getLogger(), false);
		};
		for (int i=0; i < rozbicieDokList.getCount(); i++) {
			TBasicUdrStruct rozbicieDokRec = new TBasicUdrStruct();
			UdrStruct rozbicieDokRec2 = (UdrStruct) rozbicieDokList.getValue(i);
			rozbicieDokRec.addIntegerValue("dokid", dokid);
			int stawka2 = rozbicieDokRec2.getFieldIntegerValue("Stawka");
			rozbicieDokRec.addIntegerValue("stawka", stawka2);
			rozbicieDokRec.addBigDecimalValue("Netto", rozbicieDokRec2.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("Podatek", rozbicieDokRec2.getFieldBigDecimalValue("podatek"));
			boolean found = false;
			for (int j=0; j < paragonVat.getCount(); j++) {
				UdrStruct paragonVatRec = (UdrStruct) paragonVat.getValue(j);
				if (stawka2 == aspects.getKeyMapping().getPcmStawka(paragonVatRec.getFieldStringValue("VatRateExtId"))) {
					found = true;
					break;
				}
			}
			if (found)
				continue;
			if (rozbicieDokRec2.hasField("NettoDet")) {
				rozbicieDokRec.addBigDecimalValue("NettoDet", rozbicieDokRec2.getFieldBigDecimalValue("NettoDet"));
				rozbicieDokRec.addBigDecimalValue("PodatekDet", TNumbersFactory.ZERO.asBigDecimal());
				TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRec, paragon, false, aspects.getLogger(), false);
			};
		}
		
	}

	/**
	 * Writes the document id to the stock log when one is configured, so its entries can be tied
	 * to the document.
	 */
	private static void printDokidInStockQuantity(int dokid, PcmRetailDocAspects docAspects) {
		if (docAspects.getStockLogger() != null) {
			docAspects.getStockLogger().logEvent(Level.INFO, "### DokId=" + dokid);
		}
	}

    /**
     * Writes POS VAT rows reduced by the issued values at indexes 1 and 2 of each rate's array,
     * then rates present only among the issued values with those values negated. Retail fields
     * take the matching level from vatInfoTab when one exists.
     */
    private static void writeToRozbicieDokWithReturn(int dokId,
                           UdrTable rozbicieTable,
                           HashMap<Integer, INumber[]> rozbicieDokIssued,
                           ISqlDbResource sqlDb,
                           PcmRetailDocAspects docAspects,
                           IVatRateValuesTab vatInfoTab) throws Exception {
        java.util.ArrayList stawkiInRozbicie = new java.util.ArrayList();

        UdrStruct rozbicieRecord;
        TBasicUdrStruct rozbicieDokRecord;

        for (int i = 0; i < rozbicieTable.getCount(); i++) {
            rozbicieDokRecord = new TBasicUdrStruct();
            
            rozbicieRecord = (UdrStruct) rozbicieTable.getValue(i);

            Integer stawka = docAspects.getKeyMapping().getPcmStawka(rozbicieRecord.getFieldStringValue("vatrateextId"));
            INumber Netto = toINumber(rozbicieRecord.getFieldBigDecimalValue("netto"));
            INumber Podatek = toINumber(rozbicieRecord.getFieldBigDecimalValue("vat"));
            
            stawkiInRozbicie.add(stawka);

            if (rozbicieDokIssued.containsKey(stawka)) {
                Netto = Netto.subtract(rozbicieDokIssued.get(stawka)[1]);
                Podatek = Podatek.subtract(rozbicieDokIssued.get(stawka)[2]);
            }

            rozbicieDokRecord.addIntegerValue("dokid", dokId);
            rozbicieDokRecord.addIntegerValue("stawka", stawka);
            rozbicieDokRecord.addBigDecimalValue("Netto", Netto.asBigDecimal());
            rozbicieDokRecord.addBigDecimalValue("Podatek", Podatek.asBigDecimal());
            rozbicieDokRecord.addBigDecimalValue("NettoDet", Netto.asBigDecimal());
            rozbicieDokRecord.addBigDecimalValue("PodatekDet", Podatek.asBigDecimal());

            ISingleVatRateInfo vatLevelInfo = null;

            for (int j = 0; j < vatInfoTab.getVatLevelsCount(); j++) {
                vatLevelInfo = vatInfoTab.getVatLevelInfo(j);
                if ((vatLevelInfo.getVatRate().isTaxFree() &&
                     rozbicieDokRecord.getFieldIntegerValue("Stawka").intValue() == -1)
                    ||
                    (vatLevelInfo.getVatRate().getNumericValue().moveDecimalPoint(2).asInt() == rozbicieDokRecord.getFieldIntegerValue("Stawka").intValue())
                   ){
                    break;
                } else {
                    vatLevelInfo = null;
                }
            }

            if (vatLevelInfo != null) {
                rozbicieDokRecord.addBigDecimalValue("NettoDet", vatLevelInfo.getNetto().asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("PodatekDet", vatLevelInfo.getVat().asBigDecimal());
            }

            TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRecord,
                                             sqlDb,
                                             false,
                                             docAspects.getLogger(),
                                             false);

        }

        for (Integer stawka : rozbicieDokIssued.keySet().toArray(
                              new Integer[rozbicieDokIssued.size()])) {
            if (!stawkiInRozbicie.contains(stawka)) {
                INumber Netto = rozbicieDokIssued.get(stawka)[1].negate();
                INumber Podatek = rozbicieDokIssued.get(stawka)[2].negate();
                rozbicieDokRecord = new TBasicUdrStruct();
                rozbicieDokRecord.addIntegerValue("dokid", dokId);
                rozbicieDokRecord.addIntegerValue("stawka", stawka);
                rozbicieDokRecord.addBigDecimalValue("Netto", Netto.asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("Podatek", Podatek.asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("NettoDet", Netto.asBigDecimal());
                rozbicieDokRecord.addBigDecimalValue("PodatekDet", Podatek.asBigDecimal());

                TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRecord,
                                                 sqlDb,
                                                 false,
                                                 docAspects.getLogger(),
                                                 false);
            }
	    }
    }

	/**
	 * Writes one type-54 payment document per bill payment and links it to the receipt. nlNadajId
	 * reuses the documents found by getBillMap, matched by position in the payment table, and
	 * clears each completely before rewriting. typLicznika serves as the till number for
	 * numbering.
	 */
	public static void zapiszPlatnosciZaRachunki(UdrStruct paragon,
                                            UdrTable platnosciPoz,
                                            IDateTime dataCzas,
                                            int typLicznika,
                                            ISqlDbResource sqlDb,
                                            PcmRetailDocAspects docAspects,
                                            boolean nlNadajId,
                                            INumber pobranaZaliczka) throws UdrException, ESqlDbException {
        HashMap billMap = new HashMap();
        int dokIdParagon = paragon.getFieldIntegerValue("DokId");
        
        if (nlNadajId) {
            billMap = getBillMap(sqlDb, dokIdParagon);
        }

        for (int i = 0; i < platnosciPoz.getCount(); i++) {
            Integer dokIdRachunek = (Integer) billMap.get(i);
            if (dokIdRachunek != null) {
                clearAroundDokTable(dokIdRachunek.intValue(), sqlDb, true, Pcm72TekstPoz.isExistsTable(), true, false);
            }

            UdrStruct platnosc = (UdrStruct) platnosciPoz.getValue(i);

            TPlatnosciZaRachunki rachunki = new TPlatnosciZaRachunki();
            List<Pcm72TekstDok> tekstDokList = new ArrayList<Pcm72TekstDok>();

            if (platnosc.hasField("CurrencyInfo")) {
                UdrTable currencyInfo = platnosc.getFieldTableValue("CurrencyInfo");
                tekstDokList = TPcmDbParagon.createTekstDokFormyPlatnosciLista(currencyInfo, docAspects.getKeyMapping(), false);
                rachunki = new TPlatnosciZaRachunki(currencyInfo);
            }

            // Value goes to Kwota1, Interest to Kwota2 and Fee to Kwota3; Razem is their sum, e.g.
            // 100 + 2 + 1 = 103.
            INumber[] kwoty = new INumber[4];
            kwoty[0] = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Value"));
            kwoty[1] = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Interest"));
            kwoty[2] = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Fee"));

            int typDokPlat = 54;
            int opcja2 = 6;
            Integer typPlat = platnosc.getFieldIntegerValue("Type");

			// rodzaj płatności wyznacza Opcja2 dokumentu
			if (typPlat != null) {
				// Opcja2 is 6 by default, 16 for type 1, 21 for type 2 and 17 for type 3.
				switch (typPlat.intValue()) {
					case 1: opcja2 = 16; break;
					case 2: opcja2 = 21; break;
					case 3: opcja2 = 17; break;
				}
			}
            String nrDokPlat = getNrDokUpdateCounter(paragon, 
            													 sqlDb, 
            													 -1,
            													 paragon.getFieldIntegerValue("Magid").intValue(), 
            													 dataCzas, 
            													 typLicznika, 
            													 dokIdRachunek);

            TBasicUdrStruct platnoscDok = new TBasicUdrStruct();

            if (dokIdRachunek == null) { //***** Jeśli nie istnieje
                platnoscDok.addIntegerValue("kolejnywdniu", getNextInDay(TDateTimeFactory.createDateTime(paragon.getFieldDateValue("Data")), sqlDb, docAspects.isGenerateNextInDay()));
            }

            //***** Przypisuje z paragonu
            platnoscDok.addIntegerValue("Magid", paragon.getFieldIntegerValue("Magid"));
            platnoscDok.addIntegerValue("Uzid", paragon.getFieldIntegerValue("Uzid"));
            platnoscDok.addDateValue("Data", paragon.getFieldDateValue("Data"));
            platnoscDok.addDateValue("Datadod", paragon.getFieldDateValue("Datadod"));
            platnoscDok.addDateValue("Datapom", paragon.getFieldDateValue("Datapom"));
            platnoscDok.addIntegerValue("Param3", paragon.getFieldIntegerValue("Param3"));
            //***** Inne
            platnoscDok.addIntegerValue("typdok", typDokPlat);
            platnoscDok.addIntegerValue("TerminPlat", 1);
            platnoscDok.addIntegerValue("Opcja2", opcja2);
            platnoscDok.addBigDecimalValue("Kwota1", kwoty[0].asBigDecimal());
            platnoscDok.addBigDecimalValue("Kwota2", kwoty[1].asBigDecimal());
            platnoscDok.addBigDecimalValue("Kwota3", kwoty[2].asBigDecimal());
            platnoscDok.addBigDecimalValue("Razem", kwoty[0].add(kwoty[1].add(kwoty[2])).asBigDecimal());
            // Cheque, card, coupon and transfer go to Kwota4, 5, 6 and 11 only when at least one
            // of them is positive.
            if (rachunki != null) {
				if (rachunki.isExistsOtherForms()) {
	            	platnoscDok.addBigDecimalValue("Kwota4", rachunki.cheque.asBigDecimal());
	            	platnoscDok.addBigDecimalValue("Kwota5", rachunki.card.asBigDecimal());
	            	platnoscDok.addBigDecimalValue("Kwota6", rachunki.coupon.asBigDecimal());
	            	platnoscDok.addBigDecimalValue("Kwota11", rachunki.moneyTransfer.asBigDecimal());
	            }
			}
            int dokid;

            if (dokIdRachunek == null) { //***** Jeśli nie istnieje
                dokid = TPcmDok.writeDok(platnoscDok, nrDokPlat, sqlDb, docAspects.getLastAddedIdSql(), false, docAspects.getLogger());
            } else {
            	platnoscDok.addIntegerValue("dokid", dokIdRachunek.intValue());
                TPcmDok.writeDok(platnoscDok, nrDokPlat, sqlDb, "", false, docAspects.getLogger());
                dokid = dokIdRachunek;
            }
            
            // The payment depends on the receipt and is tied to the till; texts 17, 18 and 31 hold
            // reason, barcode and issuer, followed by the payment form texts.
            TPcmZaleznosc.writeZaleznosc(dokid, dokIdParagon, sqlDb, false);

            writeToDokKasa(dokid, docAspects.getKasaId(), sqlDb, false);
            
            //*****  I ZAPISYWAC TERAZ Texty
            writeTekstDok(sqlDb, dokid, 17, platnosc.getFieldStringValue("Reason"));
            writeTekstDok(sqlDb, dokid, 18, platnosc.getFieldStringValue("Barcode"));
            writeTekstDok(sqlDb, dokid, 31, platnosc.getFieldStringValue("Issuer"));

            // lista kwot form płatności
            for (Pcm72TekstDok tekstDok : tekstDokList) {
            	writeTekstDok(sqlDb, dokid, tekstDok.getZnaczenie(), tekstDok.getTekst());
            }
            
		}

    }

    /**
     * Lists active type-54 documents with Opcja2 6 that depend on the receipt, in DokId order, as
     * a map from 0-based position to id.
     */
    public static HashMap<Integer, Integer> getBillMap(ISqlDbResource sqlDb, int DokId) throws ESqlDbException {
        String SQLZ = "SELECT Z.DokId AS ZDokid FROM Zaleznosc Z " +
                                      "JOIN Dok D ON (D.DokId=Z.DokId) " +
                                      "WHERE D.TypDok=:td AND D.Opcja2=:op2 AND Z.PoprzedniDokId=:pd AND D.Aktywny=1 " +
                                      "ORDER BY Z.DokId";

        HashMap<Integer, Integer> mapa = new HashMap<Integer, Integer>();
        String nazwa="ZDokid";
        
        java.util.ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
        parametry.add(TSqlDbNamedFactory.createParam("op2", 6));
        parametry.add(TSqlDbNamedFactory.createParam("td" , 54));
        parametry.add(TSqlDbNamedFactory.createParam("pd" , DokId));

        try {
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, SQLZ, parametry, TSqlDbNamedFactory.createOneIntUdrRowConverter(nazwa, nazwa), false);
            int index = 0;
            while (iter.next()) {
                mapa.put(index++, iter.getCurrentValue().getFieldIntegerValue(nazwa));
            }
            iter.close();
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("B\u0142\u0105d odczytu listy p\u0142atno\u015bci za rachunki", ex);
        } catch (UdrException ex) {
            throw new ESqlDbException("B\u0142\u0105d odczytu listy p\u0142atno\u015bci za rachunki", ex);
        }

        return mapa;
    }


    /**
     * Stores one text: the value is trimmed and passed through TTools.strMax with 255, and
     * String.valueOf turns a null text into "null".
     */
    public static void writeTekstDok(ISqlDbResource resource, int dokId, int znaczenie, String tekst) throws UdrException, ESqlDbException {
        tekst = TTools.strMax(String.valueOf(tekst).trim(), 255);
        TBasicUdrStruct record = new TBasicUdrStruct();
        record.addIntegerValue("Dokid", dokId);
        record.addIntegerValue("znaczenie", znaczenie);
        record.addStringValue("tekst", tekst);
        
        TPcmTekstDok.writeTekstDok(record, resource, "", false);
    }
    
    /**
     * Deletes rows tied to a document, one DELETE per table in list order with the id as the only
     * parameter. Till, points, currencies, dependencies, customer, batches, VAT breakdown and
     * settlements are always removed, and DokKurs only when that table exists. TekstDok, TekstPoz
     * and PozDok go only on request, TekstPoz only together with PozDok. The document row itself
     * stays, and letReleaseReturn releases the resource even after a failure.
     */
    public static void clearAroundDokTable(int dokId,  
    										   ISqlDbResource sqlDb,
    										   boolean deleteRelatedPozDok,
    										   boolean deleteRelatedTekstPoz,
    										   boolean deleteRelatedTekstDok,
                                               boolean letReleaseReturn) throws ESqlDbException {

        java.util.ArrayList<String> sqlList = new java.util.ArrayList<String>();
        
        sqlList.add("DELETE FROM DokKasa WHERE dokid = ?");
        sqlList.add("DELETE FROM DokPunkty WHERE DokId = ?");
        sqlList.add("DELETE FROM DokWaluta WHERE dokid = ?");           
        sqlList.add("DELETE FROM Zaleznosc WHERE dokid = ?");
        sqlList.add("DELETE FROM DokKontr WHERE dokid = ?");
        sqlList.add("DELETE FROM Partia WHERE dokid = ?");
        sqlList.add("DELETE FROM RozbicieDok WHERE dokid = ?");
        // DokKurs usuwany tylko, gdy tabela istnieje
        if (Pcm72DokKurs.isTableExists()) 
        	sqlList.add("DELETE FROM DokKurs WHERE dokid = ?");
        		
        if (deleteRelatedTekstDok) {
            sqlList.add("DELETE FROM TekstDok WHERE dokid = ?"); 
        }
        sqlList.add("DELETE FROM Rozlicza WHERE dokid = ?");
        
        // TekstPoz is deleted before PozDok.
        if (deleteRelatedPozDok) {
			if (deleteRelatedTekstPoz) {
				sqlList.add("DELETE FROM TekstPoz WHERE dokid = ?");
			}
            sqlList.add("DELETE FROM PozDok WHERE dokid = ?");
        }
        
        
        java.util.ArrayList parametry;
        
        try {
			  for (int i = 0; i < sqlList.size(); i++) {
			       String sqltxt = sqlList.get(i);
			       parametry = TSqlDbFactory.createEmptyParamList();
			       parametry.add(TSqlDbFactory.createParam(1, dokId));
			
			       TSqlDbFactory.write(sqlDb, sqltxt, parametry, "", false);
			  }
        } finally {
		       if (letReleaseReturn)	      
		    	   sqlDb.release();
        }
        
    }
    
    /**
     * The tax-free flag wins; otherwise a rate equal to -3 by compareTo, so -3.00 too, means
     * technical zero, and anything else is standard. The rate must not be null unless the flag is
     * set.
     */
    public static TPcmSpecStawkaVat getVatType(boolean dekodZwolnionaZPCMStawki, BigDecimal pcmStawkaVat) {
        TPcmSpecStawkaVat vatType = TPcmSpecStawkaVat.ssvStandard;
        
        if (dekodZwolnionaZPCMStawki) {
            vatType = TPcmSpecStawkaVat.ssvTaxFree;
        } else if (pcmStawkaVat.compareTo(new BigDecimal("-3")) == 0) {
            vatType = TPcmSpecStawkaVat.ssvZeroTechniczne;
        }
        
        return vatType;        
    }
    
    /**
     * Stores petrol station data as texts: registration 11, meter 9, car type 10, driver 12,
     * comment 8, each only for a String value. For a known customer, registration and driver are
     * also added to the customer record unless DeTools.isStringInListIgnoreCase finds them already
     * there.
     */
    public static void addPetrolStationInfo(int dokId, int kontrId, UdrStruct de, ISqlDbResource sqlDb) throws UdrException, ESqlDbException {
        String regKey = "CarRegistrationNumber";
        if (de.hasField(regKey)) {
            Object carRegistrationNumber = de.getFieldObjectValue(regKey);
            if (null != carRegistrationNumber && carRegistrationNumber instanceof String) {
                String regNr = TTools.strMax(carRegistrationNumber.toString().trim(), 255);
                writeTekstDok(sqlDb, dokId, 11, regNr);
                if (kontrId > 0) {
                    // Registrations are read with TPcmKontrOpis.getTekst for the range 31 to 60 as
                    // semicolon lists. A new one is appended to the last text, or starts the next
                    // meaning when the result would exceed 255, e.g. a 250-character list plus
                    // ";AB123" moves AB123 alone to the next meaning.
                    java.util.List<TPcmKontrOpis.KontrOpis> regNrList = TPcmKontrOpis.getTekst(kontrId, 31, 60, false, sqlDb, false);
                    String pattern = "[;]";
                    java.util.ArrayList<String> fullRegNrList = new java.util.ArrayList<String>();
                    for (TPcmKontrOpis.KontrOpis opis : regNrList) {
                        String[] regNrSubList = TTools.strSplit(opis.getTekst(), pattern);
                        for(String regNr2 : regNrSubList) {
                            fullRegNrList.add(regNr2);
                        }
                    } /*for (TPcmKontrOpis.KontrOpis opis : regNrList) */
                    if (!DeTools.isStringInListIgnoreCase(fullRegNrList, regNr)) {
                        TPcmKontrOpis.KontrOpis kontrOpis = (regNrList.size() > 0 ?
                                                             regNrList.get(regNrList.size()-1) :
                                                             new TPcmKontrOpis.KontrOpis(kontrId));
                        int zanaczenie = kontrOpis.getZnaczenie();
                        String tekst = kontrOpis.getTekst();
                        tekst = tekst + (kontrOpis.getTekst().length() > 0 ? ";" : "") + regNr;
                        if (tekst.length() > 255) {
                            zanaczenie++;
                            tekst = regNr;
                        }
                        TPcmKontrOpis.writeKontrOpis(kontrId, zanaczenie, tekst, sqlDb, false);
                        TPcmKontrahent.zmianaKontrahent(kontrId, sqlDb, false);

                    }
                } /*if (kontrId > 0)*/
            } /*if (null != carRegistrationNumber && carRegistrationNumber instanceof String)*/
        } /*if (de.hasField(regKey))*/

        String meterInfoKey = "CarMeterInfo";
        if (de.hasField(meterInfoKey)) {
            Object carMeterInfo = de.getFieldObjectValue(meterInfoKey);
            if (null != carMeterInfo && carMeterInfo instanceof String) {
                writeTekstDok(sqlDb, dokId, 9, carMeterInfo.toString());
            }
        }
        String carTypeKey = "CarType";
        if (de.hasField(carTypeKey)) {
            Object carType = de.getFieldObjectValue(carTypeKey);
            if (null != carType && carType instanceof String) {
                writeTekstDok(sqlDb, dokId, 10, carType.toString());
            }
        }
        String driverNameKey = "DriverName";
        if (de.hasField(driverNameKey)) {
            Object driverName = de.getFieldObjectValue(driverNameKey);
            if (null != driverName && driverName instanceof String) {
                String driverNameStr = TTools.strMax(driverName.toString().trim(), 255);
                writeTekstDok(sqlDb, dokId, 12, driverNameStr);
                if (kontrId > 0) {
                    java.util.List driverList = TPcmOsoba.read(kontrId, sqlDb, false);
                    if (!DeTools.isStringInListIgnoreCase(driverList, driverNameStr)) {
                        TPcmOsoba.write(kontrId, driverNameStr, sqlDb, false);
                        TPcmKontrahent.zmianaKontrahent(kontrId, sqlDb, false);
                    }
                }
            }
        }
        String stationCommentKey = "StationComment";
        if (de.hasField(stationCommentKey)) {
            Object stationComment = de.getFieldObjectValue(stationCommentKey);
            if (null != stationComment && stationComment instanceof String) {
                writeTekstDok(sqlDb, dokId, 8, stationComment.toString());
            }
        }
    }

    private static INumber toINumber(BigDecimal value) {
        return TNumbersFactory.createNumber(value);
    }

    /**
     * Zero as INumber, used as a starting value.
     */
    private static INumber toINumber() {
        return TNumbersFactory.createNumber(0);
    }

    /**
     * Both start failures are turned into EDbNoneTransactionException with the original as cause.
     */
    private static void locStartTransaction(ISqlDbResource sqlDb) throws EDbNoneTransactionException {
        try {
            sqlDb.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Commit failures are printed and rethrown as ESqlDbException.
     */
    private static void locCommitTransaction(ISqlDbResource sqlDb) throws ESqlDbException {
        try {
            sqlDb.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Rollback failures are only printed, so the exception that caused the rollback is the one the
     * caller sees.
     */
    private static void locRollbackTransaction(ISqlDbResource sqlDb) {
        try {
            sqlDb.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts receipts with TypPar 0 between 00:00:00 and 23:59:59 of the given day; if setting the
     * times fails, the exception is only printed.
     */
    public static int getParCountByDay(ISqlDbResource sqlDb,
                                        IDateTime day,
                                        boolean nlNadajId) throws ESqlDbException, UdrException {
        String SQLWhere = " SELECT Count(*) " +
                                   " AS DocCount " +
                                   " FROM Paragon WHERE Paragon.TypPar = 0 AND " +
                                   "(Paragon.DataCzas >= :dataOd" +
                                   " AND " +
                                   "Paragon.DataCzas <= :dataDo)";
        
        IDateTime dataOd = day.duplicate();
        IDateTime dataDo = day.duplicate();
        
        try {
            dataOd.setTime(0, 0, 0);
            dataDo.setTime(23, 59, 59);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
        }
        
        java.util.ArrayList queryParamList = TSqlDbNamedFactory.createEmptyParamList();
        queryParamList.add(TSqlDbNamedFactory.createParam("dataOd", dataOd));
        queryParamList.add(TSqlDbNamedFactory.createParam("dataDo", dataDo));
        
        return TSqlDbNamedFactory.readStructWithRowConv(sqlDb,
                                                        SQLWhere,
                                                        queryParamList,
                                                        null, /*specializedRowConverter*/
                                                        "",
                                                        nlNadajId).getFieldIntegerValue("DocCount");
    
    }

    /**
     * Returns an iterator over the day's receipts, one struct per ParId with header columns and a
     * PozycjePar table of its lines. The query orders rows by ParId, which the grouping converter
     * relies on.
     */
    public static UdrClosableIterator getParIterByDay(ISqlDbResource sqlDb,
                                                      IDateTime day,
                                                      boolean nlNadajId) throws ESqlDbException {
        
        String SQLGet = "SELECT p.ParId AS ParId, p.CechyPar AS CechyPar, p.Rabat AS RabatBrutto, p.DataCzas AS DataCzas, p.Kasjer AS ParKasjer, p.Gotowka AS ParGotowka, p.Bony AS ParBony, p.Czek AS ParCzek, p.Karta AS ParKarta, p.InneFPlat AS ParInneFPlat, p.Waluty AS ParWaluty, p.Przelew AS ParPrzelew, p.DodFPlat AS ParDodFPlat, k.Numer AS NumerKasy, pp.TowId AS TowId, pp.Stawka AS PozycjaStawka, pp.Ilosc AS PozycjaIlosc, pp.WartoscBrutto AS PozycjaWartoscSprzBrutto FROM Paragon p LEFT JOIN Kasa k ON (p.KasaId = k.KasaId) LEFT JOIN PozPar pp ON (p.ParId = pp.ParId) WHERE p.TypPar = 0 AND (p.DataCzas >= :dataOd AND p.DataCzas <= :dataDo) ORDER BY ParId";
        
        IDateTime dataOd = day.duplicate();
        IDateTime dataDo = day.duplicate();
        
        try {
            dataOd.setTime(0, 0, 0);
            dataDo.setTime(23, 59, 59);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
        }
        
        java.util.ArrayList queryParamList = TSqlDbNamedFactory.createEmptyParamList();
        queryParamList.add(TSqlDbNamedFactory.createParam("dataOd", dataOd));
        queryParamList.add(TSqlDbNamedFactory.createParam("dataDo", dataDo));
        
        UdrClosableIterator udrIterator = TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, SQLGet, queryParamList, new TParByDayVerticalConferter(), nlNadajId);
        
        return udrIterator;
    
    }
 /*public static UdrClosableIterator getParIterByDay(ISqlDbResource sqlDb, IDateTime day, boolean nlNadajId) throws ESqlDbException*/
    
    private static HashMap<Integer, INumber> getPriceValueDiscountForInvoice(UdrStruct invoiceRecord) throws UdrException {
        // Amount discounts for an invoice follow the receipt rules.
        return TPcmRabatKwotowy.obliczRabatKwotowy(invoiceRecord, TPcmRabatKwotowy.SourceType.DataExchange_Receipt);        
    }
    
    	/**
    	 * Builds prefix;value; with a null prefix as empty, e.g. ("C1", "0042") gives "C1;0042;";
    	 * a null second value appears as null.
    	 */
    	public static String codeCustomerCardNumberToTekstDok(String customerCardNumber, String invoiceNumber) {
    		String kod = stringOrNull(customerCardNumber);
        	StringBuilder builder = new StringBuilder(2 * kod.length() + 2);
        	return builder.append(kod).append(';').append(invoiceNumber).append(';').toString();
    	}
  public enum TrybExportTo {PCMarket, LoyaltyPoint, ApiMarket}

  /**
   * Logs a warning when a new document did not change the warehouse stock.
   */
  public static void printDocumentNotChangeStock(
      int dokId, int magId, 
      String nrDok, 
      boolean isNew,
      boolean changeStock,
      IEventJournal log
    ) {

    // Only new documents that did not change stock are reported; without a journal the message
    // goes to standard error.
    if (isNew && !changeStock) {
      String msg = String.format("Nowy dokument dokid = %d, nr = %s nie zmieni\u0142 stanu magazynu magid = %d.", dokId, nrDok, magId);
      if (log != null) {
        log.logEvent(Level.WARNING, msg);        
      } else {
        System.err.println(msg);
      }
    }
  }

  /**
   * Till info from the aspects is preferred; otherwise it is read by the aspects' till id, and a
   * missing till throws ESqlDbException.
   */
  static UdrStruct getKasaInfo(PcmRetailDocAspects retailDocAspects,
          ISqlDbResource resource) throws ESqlDbException, UdrException {
    UdrStruct kasaInfo = retailDocAspects.getKasaInfo();
    if (kasaInfo == null) kasaInfo = TPcmKasa.readKasaInfoByKasaId(retailDocAspects.getKasaId(), resource, false);
    if (kasaInfo == null) {
      throw new ESqlDbException("W bazie brak aktywnej kasy typu pcpos7 o identyfikatorze = " + retailDocAspects.getKasaId());
    }
    return kasaInfo;
  }

  /**
   * Inserts one DokKurs row per exchange rate entry, using the entry's index as Znaczenie, so
   * skipped entries leave gaps. Entries without CurrencyExtId are logged and skipped. A database
   * error is logged at info level and ends the loop without rethrowing, so later entries are not
   * written.
   */
  public static void zapiszDokKurs(
        ISqlDbResource dbResource, IEventJournal journal, UdrTable referenceValues, int dokId
      ) throws ESqlDbException, UdrException {
    try {
      StringBuilder sql = new StringBuilder("");
      
      // Zapisywanie logu zmiany kursu
      sql.append("insert into DokKurs(DokId, Znaczenie, WalId, Kurs, Data, NrTabeli) ");
      sql.append("values(:DokId, :Znaczenie, :WalId, :Kurs, :Data, :NrTabeli) ");
      
      ArrayList<Object> params = new ArrayList<Object>();
      for (int i = 0; i < referenceValues.getCount(); i++) {
        
        UdrStruct curItem = (UdrStruct) referenceValues.getValue(i);
        Integer currencyId = curItem.getFieldIntegerValue("CurrencyId");
        Integer currencyExternalId = null;
        if (curItem.hasField("CurrencyExtId"))
          currencyExternalId = curItem.getFieldIntegerValue("CurrencyExtId");
        
        if (currencyExternalId == null) {
          journal.logEvent(Level.WARNING, "Eksport historii z tabeli ReceiptRateLog (PcPos7) dla waluty o ID=" +
                  currencyId.intValue() + " do tabeli DokKurs (Pcm) by\u0142 niemo\u017cliwy, poniewa\u017c nieznany jest ExternalId (ID waluty po stronie Pcm) !!");
          continue;
        }
        
        // Parameters are rebuilt for every row.
        params.clear();
        params.add(TSqlDbNamedFactory.createParam("DokId", dokId));
        params.add(TSqlDbNamedFactory.createParam("Znaczenie", i));
        params.add(TSqlDbNamedFactory.createParam("WalId", currencyExternalId));
        params.add(TSqlDbNamedFactory.createParam("Kurs", curItem.getFieldBigDecimalValue("Rate")));
        params.add(TSqlDbNamedFactory.createParam("Data", curItem.getFieldDateValue("Date")));
        params.add(TSqlDbNamedFactory.createParam("NrTabeli", curItem.getFieldStringValue("TableNumber")));
        TSqlDbNamedFactory.write(dbResource, sql.toString(), params, "", false);
      }
    } catch (UdrException e) {
      throw e;
    } catch (ESqlDbException e) {
      journal.logEvent(Level.INFO, "Wsp\u00f3\u0142pracuj\u0105ca wersja PCM nie obs\u0142uguje zapisu do tabeli ReceiptRateLog", e);
    }
  }
  
  /**
   * Mutable copy of one currency's payment info used by odejmijRachunki: forms are copied into
   * pfTab so their values can be changed and written back by toUdr.
   */
  public static class TPozycjaPlatnosci {
    public INumber currRate;
    public INumber total;
    public INumber totalInCurr;
    public INumber change;
    public INumber changeInCurr;
    public boolean isDefault;
    public String currExtId;
    public String currencyCode;
    public ArrayList<TBasicUdrStruct> pfTab = new ArrayList<TBasicUdrStruct>();
    
    public TPozycjaPlatnosci(UdrStruct src) throws UdrException {
      currRate = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("CurrencyRate"));
      total = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("Total"));
      totalInCurr = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("TotalInCurrency"));
      change = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("Change"));
      changeInCurr = TNumbersFactory.createNumber(src.getFieldBigDecimalValue("ChangeInCurrency"));
      isDefault = src.getFieldBooleanValue("isdefault");
      currExtId = src.getFieldStringValue("CurrencyExtId");
      currencyCode = src.getFieldStringValue("CurrencyCode");
      UdrTable pfTabElem = src.getFieldTableValue("PaymentForms");
      for (int i = 0; i < pfTabElem.getCount(); i++) {
        UdrStruct pf = (UdrStruct) pfTabElem.getValue(i);
        pfTab.add(UdrFactory.asBasicUdrStruct(pf));
      }
    }
    
    /**
     * Total becomes change plus the remaining form values, e.g. change 5 with forms 15 and 40
     * gives 60.
     */
    public void przelicz() throws UdrException {
      total = change;
      totalInCurr = changeInCurr;
      for (int i = 0; i < pfTab.size(); i++) {
        total = total.add(TNumbersFactory.createNumber(pfTab.get(i).getFieldBigDecimalValue("Value")));
        totalInCurr = totalInCurr.add(TNumbersFactory.createNumber(pfTab.get(i).getFieldBigDecimalValue("ValueInCurrency")));
      }
    }
    
    /**
     * Rebuilds the currency struct with the recomputed totals and the changed forms.
     */
    public TBasicUdrStruct toUdr() throws UdrException {
      TBasicUdrStruct res = new TBasicUdrStruct();
      res.addBigDecimalValue("CurrencyRate", currRate.asBigDecimal());
      res.addBigDecimalValue("Total", total.asBigDecimal());
      res.addBigDecimalValue("TotalInCurrency", totalInCurr.asBigDecimal());
      res.addBigDecimalValue("Change", change.asBigDecimal());
      res.addBigDecimalValue("ChangeInCurrency", changeInCurr.asBigDecimal());
      res.addBooleanValue("isdefault", isDefault);
      res.addStringValue("CurrencyExtId", currExtId);
      res.addStringValue("CurrencyCode", currencyCode);
      TBaseUdrTable pfTabUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (int i = 0; i < pfTab.size(); i++) pfTabUdr.addElement(pfTab.get(i));
      res.addTableValue("PaymentForms", pfTabUdr);
      
      return res;
    }
    
  }
  
  /**
   * Totals of non-cash payment kinds in the default currency, used by bill payment documents.
   */
  public static class TPlatnosciZaRachunki {
    public INumber cheque = TNumbersFactory.ZERO; // Czek
    public INumber card = TNumbersFactory.ZERO; // Karta
    public INumber coupon = TNumbersFactory.ZERO; // Bon
    public INumber moneyTransfer = TNumbersFactory.ZERO; // Przelew
    
    public TPlatnosciZaRachunki() {
      
    }
    
    /**
     * Only positive values in the default currency are counted: 1 and 2 card, 3 cheque, 4 coupon,
     * 5 transfer; cash and type 6 are ignored. A UdrException is printed and keeps the totals read
     * so far.
     */
    public TPlatnosciZaRachunki(UdrTable source) {
      try {
        for (int i = 0; i < source.getCount(); i++) {
          UdrStruct daySale = (UdrStruct) source.getValue(i);
          if (daySale.getFieldBooleanValue("isdefault")) {
            UdrTable paymentsTab = daySale.getFieldTableValue("PaymentForms");
            for (int j = 0; j < paymentsTab.getCount(); j++) {
              UdrStruct payment = (UdrStruct) paymentsTab.getValue(j);
              INumber value = TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Value"));
              if (value.isPositive()) {
                switch (payment.getFieldIntegerValue("paymentformtype")) {
                case 1:
                case 2:
                  card = card.add(value);
                  break;
                  
                case 3:
                  cheque = cheque.add(value);
                  break;
                  
                case 4:
                  coupon = coupon.add(value);
                  break;
                  
                case 5:
                  moneyTransfer = moneyTransfer.add(value);
                  break;
                }
              }
            }
            
          }
        }
      } catch (UdrException e) {
        e.printStackTrace();
      }
    }
    
    /**
     * True when any non-cash kind is positive.
     */
    public boolean isExistsOtherForms() {
      if (cheque.isPositive() || card.isPositive() || coupon.isPositive() || moneyTransfer.isPositive())
        return true;
      
      return false;
    }
    
  }
  
  /**
   * Parsed form of one payment form text, so that texts can be read back, combined per currency
   * and form, and encoded again.
   */
  public static class TOpisPlatnosciTekstDok {
    
    public String kodFormy;
    public INumber currRate;
    public INumber total; 
    public INumber totalInCurr; 
    public INumber change; 
    public INumber changeInCurr;
    public boolean isDefault;
    public int currId;
    public String currencyCode;
    public INumber value;
    public INumber valueInCurr;
    public String opis;
    public int payId;
    
    public TOpisPlatnosciTekstDok() {
      kodFormy = "";
      currRate = TNumbersFactory.ZERO;
      total = TNumbersFactory.ZERO;
      totalInCurr = TNumbersFactory.ZERO;
      change = TNumbersFactory.ZERO;
      changeInCurr = TNumbersFactory.ZERO;
      isDefault = false;
      currId = 0;
      currencyCode = "";
      value = TNumbersFactory.ZERO;
      valueInCurr = TNumbersFactory.ZERO; 
      opis = "";
      payId = 0;
    }
    
    /**
     * Encodes in the layout of createTekstDokFormyPlatnosciLista: totals go to fields 1 and 2 and
     * values to fields 10 and 11, so decode of a cash record restores total and change and
     * recomputes the value.
     */
    public String encode() {
      return formaPlatnosciTekstDok(kodFormy, "0.00", 
              currRate,  
              value, valueInCurr, change, changeInCurr, isDefault,
              currId, currencyCode, 
              total, totalInCurr,
              opis, payId);
    }
    
    public static TOpisPlatnosciTekstDok create(String sVal) {
      TOpisPlatnosciTekstDok res = new TOpisPlatnosciTekstDok();
      res.decode(sVal);
      return res;
    }
    
    /**
     * Records with fewer than 12 fields keep the defaults. Cash (00) reads fields 1 and 2 as
     * totals and derives value = total - change, e.g. 50.00 with change 3.00 gives 47.00; other
     * forms read them as values and copy them to the totals.
     */
    public void decode(String sVal) {
      String[] vals = sVal.split("[" + ";" + "]");
      if (vals.length >= 12) {
        kodFormy = vals[0];
        payId = Integer.parseInt(vals[3]);
        currencyCode = vals[4];
        currId = Integer.parseInt(vals[5]);
        isDefault = false;
        if (vals[6].equalsIgnoreCase("1")) isDefault = true;
        changeInCurr = TNumbersFactory.createNumber(vals[7]);
        change = TNumbersFactory.createNumber(vals[8]);
        currRate = TNumbersFactory.createNumber(vals[9]);
        
        if (kodFormy.equalsIgnoreCase("00")) {
          total = TNumbersFactory.createNumber(vals[1]);
          totalInCurr = TNumbersFactory.createNumber(vals[2]);
          valueInCurr = totalInCurr.subtract(changeInCurr);
          value = total.subtract(change);
        } else {
          value = TNumbersFactory.createNumber(vals[1]);
          valueInCurr = TNumbersFactory.createNumber(vals[2]);
          totalInCurr = valueInCurr;
          total = value;
        }
        
        // Field 12 is the optional description.
        if (vals.length >= 13) opis = vals[12];
      }
    }
    
    /**
     * Adds another record's totals and change, recomputes the values, and sets the rate to total
     * in currency over total with two decimals, e.g. 100 over 430 gives 0.23; a non-positive total
     * in currency leaves the rate at zero.
     */
    public void addValues(TOpisPlatnosciTekstDok src) {
      currRate = TNumbersFactory.ZERO;
      total = total.add(src.total);
      totalInCurr = totalInCurr.add(src.totalInCurr);
      change = change.add(src.change); 
      changeInCurr = changeInCurr.add(src.changeInCurr);
      value = total.subtract(change);
      valueInCurr = totalInCurr.subtract(changeInCurr);
      
      if (totalInCurr.isPositive())
        currRate = totalInCurr.divideStd(total, 2);
    }
    
    /**
     * Key currencyId:formId, e.g. 2:15, for grouping records.
     */
    public String getKey() {
      return Integer.toString(currId) + ":" + Integer.toString(payId);
    }
   
  }
 // TOpisPlatnosciTekstDok
  
  private static class TParByDayVerticalConferter implements UdrVerticalConverter {

    /**
     * Declares the output columns of one grouped receipt, with PozycjePar as a table column.
     */
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
      UdrRowConverter.UdrColumnMap convertedMap = UdrFactory.createColumnMap();
      convertedMap.put("ParId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      convertedMap.put("CechyPar", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
      convertedMap.put("RabatBrutto", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("DataCzas", new TUdrColumnMapItem(3, UdrStruct.FieldType.DATE));
      convertedMap.put("ParKasjer", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
      convertedMap.put("NumerKasy", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      convertedMap.put("ParGotowka", new TUdrColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParBony", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParCzek", new TUdrColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParKarta", new TUdrColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParInneFPlat", new TUdrColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParWaluty", new TUdrColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParPrzelew", new TUdrColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("ParDodFPlat", new TUdrColumnMapItem(13, UdrStruct.FieldType.BIGDECIMAL));
      convertedMap.put("PozycjePar", new TUdrColumnMapItem(14, UdrStruct.FieldType.TABLE));
      return convertedMap;
    }

    /**
     * Header columns come from the first row of the group, and every row adds one line to
     * PozycjePar.
     */
    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap map, ArrayList<Object[]> list) throws UdrException {
      Object[] result = new Object[15];

      result[0] = UdrFactory.getKeyIdAsInt(list.get(0)[map.get("ParId").getColumnNumber()]);
      result[1] = list.get(0)[map.get("CechyPar").getColumnNumber()];
      result[2] = list.get(0)[map.get("RabatBrutto").getColumnNumber()];
      result[3] = list.get(0)[map.get("DataCzas").getColumnNumber()];
      result[4] = list.get(0)[map.get("ParKasjer").getColumnNumber()];
      result[5] = list.get(0)[map.get("NumerKasy").getColumnNumber()];
      result[6] = list.get(0)[map.get("ParGotowka").getColumnNumber()];
      result[7] = list.get(0)[map.get("ParBony").getColumnNumber()];
      result[8] = list.get(0)[map.get("ParCzek").getColumnNumber()];
      result[9] = list.get(0)[map.get("ParKarta").getColumnNumber()];
      result[10] = list.get(0)[map.get("ParInneFPlat").getColumnNumber()];
      result[11] = list.get(0)[map.get("ParWaluty").getColumnNumber()];
      result[12] = list.get(0)[map.get("ParPrzelew").getColumnNumber()];
      result[13] = list.get(0)[map.get("ParDodFPlat").getColumnNumber()];

      
      TBaseUdrTable pozycjaele = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (int elmID = 0; elmID < list.size(); elmID++) {
        TBasicUdrStruct elem = new TBasicUdrStruct();
        elem.addIntegerValue("TowarId", UdrFactory.getKeyIdAsInt(list.get(elmID)[map.get("TowId").getColumnNumber()]));
        elem.addIntegerValue("PozycjaStawka", (Integer) list.get(elmID)[map.get("PozycjaStawka").getColumnNumber()]);
        elem.addBigDecimalValue("PozycjaIlosc", (BigDecimal) list.get(elmID)[map.get("PozycjaIlosc").getColumnNumber()]);
        elem.addBigDecimalValue("PozycjaWartoscSprzBrutto",
                (BigDecimal) list.get(elmID)[map.get("PozycjaWartoscSprzBrutto").getColumnNumber()]);
        pozycjaele.addElement(elem);
      }
      result[14] = pozycjaele;

      return result;
    }

    /**
     * A new group starts when ParId differs between consecutive rows.
     */
    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap map, Object[] row, Object[] nextRow) {
      boolean result = false;
      UdrRowConverter.UdrColumnMapItem Idcol = map.get("ParId");
      if (UdrFactory.getKeyIdAsInt(row[Idcol.getColumnNumber()]) != 
          UdrFactory.getKeyIdAsInt(nextRow[Idcol.getColumnNumber()])) result = true;
      return result;
    }
    
  }
}
