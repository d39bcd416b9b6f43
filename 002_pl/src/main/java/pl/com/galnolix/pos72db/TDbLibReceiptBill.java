/*
 * Reads the bills attached to a receipt and splits each bill's amount across currency payment
 * entries. readReceiptBillInfo decodes the receipt identifier with the static id factory, so
 * setIdFactory must run first. It then queries receiptbill and maps each row into a named struct
 * through TReceiptBillRowConverter. prepareBillPayment walks those bills in list order and fills
 * them from one shared list of payment entries. preparePaymentsForm deducts each bill's share from
 * the entries' payment forms, so a later bill can use only what earlier bills left. Each bill ends
 * up with a CurrencyInfo table describing which payment parts cover it.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TPcmDbParagon.TPozycjaPlatnosci;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa służąca do odczytywania zawartości rachunku (listy faktur) z bazy danych.
 */
public class TDbLibReceiptBill {

	/**
	 * Stays null until setIdFactory is called. readReceiptBillInfo uses it without a null check.
	 */
	private static IUdrIdFactory locIdFactory = null;

	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}
	
	public static void setIdFactory(IUdrIdFactory idFactory) {
		TDbLibReceiptBill.locIdFactory = idFactory;
	}
	
	/**
	 * The select-list order matches column positions 0 to 7 in the row converter. Ordering by
	 * billid fixes the order in which prepareBillPayment consumes payments.
	 */
	private static String selectReceiptBillQuery() {
		// @formatter:off
		return  "SELECT billid, value, interest, fee, issuer, reason, barcode, type "
				+ " FROM receiptbill "
				+ " WHERE receiptid = :recid AND posid= :posid "
				+ " ORDER BY billid ";
		// @formatter:on
	}
	/**
	 * Metoda wyszukująca wpisy w tabeli receiptbill spełniające warunek: receiptbill.receiptid=receipt.receiptid, <br>
	 * gdzie receipt to rekord uzyskany za pomocą identyfikatora przesłanego do metody
	 * 
	 * @param receiptId - Identyfikator paragonu
	 * @param con       - Połączenie z bazą danych
	 * @return - lista struktur <i>TBasicUdrStruct</i> z opisem rachunków (faktur)
	 *             <p>
	 *             <b>Pola struktury:</b><br>
	 *             <code>BillSystemNumber</code> - systemowy identyfikator faktury,
	 *             NUMBER<br>
	 *             <code>Value</code> - kwota operacji, NUMBER<br>
	 *             <code>Interest</code> - odsetki od zaległości, NUMBER<br>
	 *             <code>Fee</code> - koszty dodatkowe, NUMBER<br>
	 *             <code>Reason</code> - powód operacji, STRING<br>
	 *             <code>Issuer</code> - wystawca, STRING<br>
	 *             <code>Barcode</code> - kod kreskowy, STRING<br>
	 *             <code>Type</code> - typ rachunku, NUMBER
	 */
	public static ArrayList<TBasicUdrStruct> readReceiptBillInfo(UdrIdentifier receiptId, ISqlDbResource con)
			throws UdrException, ESqlDbException {

		// The identifier is split into ints, and the index order must match the posid and recid
		// parameters below.
		int[] recId = getIdFactory().getIntTabFromId(receiptId);
		// ID stanowiska POS
		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("posid", recId[0]));

		// ID Paragonu
		params.add(TSqlDbNamedFactory.createParam("recid", recId[1]));

		// Przetwarzanie wyników
		UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(con, selectReceiptBillQuery(), params,
				new TReceiptBillRowConverter(), false);
		ArrayList<TBasicUdrStruct> result = new ArrayList<TBasicUdrStruct>();

		while (iter.next()) {
			result.add(UdrFactory.asBasicUdrStruct(iter.getCurrentValue()));
		}

		iter.close();
		return result;
	}

	public static UdrTable prepareBillPayment(ArrayList<TBasicUdrStruct> bills, int billFormaPlatnosci, TBaseUdrTable currencyInfo) throws UdrException {

		TBaseUdrTable result=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		// With payment form 7 and exactly one bill, the whole currencyInfo table is attached to
		// that bill and no amounts are split.
		if(billFormaPlatnosci==7 && bills.size()==1) {
			TBasicUdrStruct struct=bills.get(0);
			struct.addTableValue("CurrencyInfo", currencyInfo);
			result.addElement(struct);
			return result;
		}
		
		// This list is built once and reused for every bill. Deductions written into its forms
		// therefore carry over from one bill to the next.
		ArrayList<TPozycjaPlatnosci> poz_plat_walutowe=new ArrayList<TPozycjaPlatnosci>();
		for(int i=0;i<currencyInfo.getCount();i++) {
			UdrStruct s=(UdrStruct)currencyInfo.getValue(i);
			s=UdrFactory.duplicateUdrStruct(s);
			poz_plat_walutowe.add(new TPozycjaPlatnosci(s));
		}
			
		for(TBasicUdrStruct bill: bills) {
			INumber billValue=TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("value"));
			INumber billFee=TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("fee"));
			INumber billInterest=TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("interest"));
			
			// The amount to cover is value plus fee plus interest; for example 100 + 2 + 0.50
			// gives 102.50.
			INumber billvalue=billValue.add(billFee).add(billInterest);;
				
			TBaseUdrTable poz_platnosci=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);;;
			for(TPozycjaPlatnosci platnosc:poz_plat_walutowe) {
				
				ArrayList<TBasicUdrStruct> pfTab=new ArrayList<TBasicUdrStruct>();
				
				// Default entries are settled by form type in the order 0, 4, 2, 1, 3, 5, 6. Each
				// call returns the still-unpaid amount, and once that reaches zero the later calls
				// take nothing.
				if(platnosc.isDefault) {
					// rozliczanie kolejnych typów form płatności w ustalonej kolejności
					billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 0);
					
					billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 4);
					
					billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 2);
					
					billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 1);
					
					billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 3);
					
					billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 5);
					
					billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 6);

					// The entry's struct gets zero change and Total and TotalInCurrency summed
					// from the parts this bill took. Its PaymentForms is replaced by those parts
					// alone.
					TBasicUdrStruct newStruct=platnosc.toUdr();
					newStruct.addBigDecimalValue("Change", TNumbersFactory.ZERO.asBigDecimal());
					newStruct.addBigDecimalValue("ChangeInCurrency", TNumbersFactory.ZERO.asBigDecimal());
					
					TBaseUdrTable pfTab1=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					INumber totalBaseValue=TNumbersFactory.ZERO;
					INumber totalCurrencyValue=TNumbersFactory.ZERO;
					for(TBasicUdrStruct s:pfTab) {
						totalBaseValue=totalBaseValue.add(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("Value")));
						totalCurrencyValue=totalCurrencyValue.add(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("ValueInCurrency")));
						
						pfTab1.addElement(s);
					}
					
					newStruct.addBigDecimalValue("Total", totalBaseValue.asBigDecimal());
					newStruct.addBigDecimalValue("TotalInCurrency", totalCurrencyValue.asBigDecimal());
					newStruct.removeField("PaymentForms");
					newStruct.addTableValue("PaymentForms", pfTab1);
					
					poz_platnosci.addElement(newStruct);
				}
			}
			
			// Non-default entries are used only if the default ones left part of the bill unpaid,
			// and then only for forms of type 0.
			if(billvalue.isPositive()) {
				for(TPozycjaPlatnosci platnosc:poz_plat_walutowe) {
					ArrayList<TBasicUdrStruct> pfTab=new ArrayList<TBasicUdrStruct>();
					if(!platnosc.isDefault) {
						billvalue=preparePaymentsForm(billvalue, platnosc, pfTab, 0);
						TBasicUdrStruct newStruct=platnosc.toUdr();
						newStruct.addBigDecimalValue("Change", TNumbersFactory.ZERO.asBigDecimal());
						newStruct.addBigDecimalValue("ChangeInCurrency", TNumbersFactory.ZERO.asBigDecimal());
						
						TBaseUdrTable pfTab1=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						INumber totalBaseValue=TNumbersFactory.ZERO;
						INumber totalCurrencyValue=TNumbersFactory.ZERO;
						for(TBasicUdrStruct s:pfTab) {
							totalBaseValue=totalBaseValue.add(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("Value")));
							totalCurrencyValue=totalCurrencyValue.add(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("ValueInCurrency")));
							
							pfTab1.addElement(s);
						}
						
						newStruct.addBigDecimalValue("Total", totalBaseValue.asBigDecimal());
						newStruct.addBigDecimalValue("TotalInCurrency", totalCurrencyValue.asBigDecimal());
						newStruct.removeField("PaymentForms");
						newStruct.addTableValue("PaymentForms", pfTab1);
						
						poz_platnosci.addElement(newStruct);
					}
				}
			}
			
			// Each bill struct is extended in place with its payment breakdown before being added
			// to the result.
			bill.addTableValue("CurrencyInfo", poz_platnosci);
			
			result.addElement(bill);
		}
		
		return result;
	}

	/**
	 * Walks every form of the entry whose paymentformtype equals the requested type and whose
	 * Value is positive. For each, it takes the smaller of the form's value and the unpaid amount.
	 * Example: a form worth 50 with ValueInCurrency 12.00 and a bill of 30 gives a part of 30. The
	 * form keeps 20, with currency 12.00 × 20 / 50 = 4.80, and the part gets 12.00 − 4.80 = 7.20.
	 * Returns the amount still unpaid.
	 */
	private static INumber preparePaymentsForm(INumber billvalue, TPozycjaPlatnosci platnosc,
			ArrayList<TBasicUdrStruct> pfTab, int billFormaPlatnosci) throws UdrException {
		
		// Nothing is taken once the bill is paid, or if its amount is zero or negative.
		if(!billvalue.isPositive())
			return billvalue;
		
		for(TBasicUdrStruct pfStruct: platnosc.pfTab) {
			INumber formValue=TNumbersFactory.ZERO;

			 formValue=TNumbersFactory.createNumber(pfStruct.getFieldBigDecimalValue("Value"));
			 
			 INumber fromValueInCurency=TNumbersFactory.createNumber(pfStruct.getFieldBigDecimalValue("valueInCurrency"));
			
			
			 int paymentFormType=pfStruct.getFieldIntegerValue("paymentformtype");
			 
			 if( paymentFormType== billFormaPlatnosci) {
				 if(formValue.isPositive()) {
					 INumber value=TNumbersFactory.ZERO;
					 INumber quiqoutValue;
					 INumber quiqoutCurrencyValue;
					 // An exact match lands here, leaving the form with zero and the bill fully
					 // paid. A smaller form is used up entirely and the bill keeps the difference.
					 if(formValue.compareTo(billvalue)>=0) {
						 value=billvalue;
						 quiqoutValue= formValue.subtract(billvalue);
						 billvalue=TNumbersFactory.ZERO;
					 }else {
						 value=formValue;
						 quiqoutValue=TNumbersFactory.ZERO;
						 billvalue=billvalue.subtract(formValue);
					 }
					 
					 // ValueInCurrency of the remainder keeps the form's own ratio of currency to
					 // base value, and the used part gets the rest of the currency amount.
					 quiqoutCurrencyValue=TNumbersFactory.createNumber(fromValueInCurency.asBigDecimal()
							 .multiply(quiqoutValue.asBigDecimal()).divide(formValue.asBigDecimal(),
									 fromValueInCurency.asBigDecimal().scale(), java.math.RoundingMode.HALF_UP));
							 
					 // The form is overwritten with its remainder, which is what lets later calls
					 // and later bills see only what is left.
					 pfStruct.addBigDecimalValue("Value", quiqoutValue.asBigDecimal());
					 pfStruct.addBigDecimalValue("ValueInCurrency", quiqoutCurrencyValue.asBigDecimal());
					 
					 // The part is duplicated after the form was updated, so it shares the form's
					 // other fields; only Value and ValueInCurrency are set to the amounts taken.
					 TBasicUdrStruct s=UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(pfStruct));
					 s.addBigDecimalValue("Value", value.asBigDecimal());
					 s.addBigDecimalValue("ValueInCurrency", fromValueInCurency.subtract(quiqoutCurrencyValue).asBigDecimal());
					 
					 pfTab.add(s);
				 }
			 }
		}

		return billvalue;
	}

	/**
	 * Maps the receiptbill query columns, by position, to the named fields listed in
	 * readReceiptBillInfo's documentation.
	 */
	private static class TReceiptBillRowConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap originalColumnMap) {

			// The column numbers 0 to 7 follow the order of the select list in
			// selectReceiptBillQuery.
			UdrColumnMap columnMap = UdrFactory.createColumnMap();
			columnMap.put("BillSystemNumber",
					TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			columnMap.put("Value", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
			columnMap.put("Interest", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
			columnMap.put("Fee", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
			columnMap.put("Reason", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.STRING));
			columnMap.put("Issuer", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
			columnMap.put("Barcode", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.STRING));
			columnMap.put("Type", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));

			return columnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] srcData) throws UdrException {

			// The output array uses the same eight positions as the column map built above.
			Object[] result = new Object[8];
			// The bill id is converted to an int through its string form. Value, Interest, Fee and
			// the text columns are passed through as read.
			result[0] = TNumbersFactory.createNumber(srcData[columnMap.get("billid").getColumnNumber()].toString())
					.asInt();
			result[1] = srcData[columnMap.get("Value").getColumnNumber()];
			result[2] = srcData[columnMap.get("Interest").getColumnNumber()];
			result[3] = srcData[columnMap.get("Fee").getColumnNumber()];
			result[4] = srcData[columnMap.get("Reason").getColumnNumber()];
			result[5] = srcData[columnMap.get("Issuer").getColumnNumber()];
			result[6] = srcData[columnMap.get("Barcode").getColumnNumber()];
			
			// A null Type column stays null; any other value is converted to an int through its
			// string form.
			Integer type = null;
			if(srcData[columnMap.get("Type").getColumnNumber()] != null)
				type = TNumbersFactory.createNumber(srcData[columnMap.get("Type").getColumnNumber()].toString()).asInt();
			result[7] = type;
			return result;
		}

	}

}
