/*
 * Declares the VAT invoice flow. vatInvoiceBegin opens an invoice and returns an
 * IFiscalPrinter.IFPTransactionId, and each vatInvoicePrintItem takes that id. vatInvoiceEnd takes
 * it again with the total, an overall discount, payments and extra info.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IVatInvoicePrinter {

	public IFiscalPrinter.IFPTransactionId vatInvoiceBegin(
			IFiscalPrinter.IFPOperator operator,
			String operatorPassword,
			String invoiceNumber,
			IShopInfo shopInfo,
			String buyerInfo1,
			String buyerInfo2,
		    IDateTime dateOfSale,  
		    String myTextField1,
			String myTextField2,
			String myTextField3,
			String myTextField4,
			String myTextField5,
			String myTextField6
	) throws EFiscalPrinterException ;

	/**
	 * Mirrors printRecItem, with two name strings in place of a name and a barcode.
	 */
	public void vatInvoicePrintItem(
			IFiscalPrinter.IFPTransactionId transactionId,
			String name1,
			String name2,
			IFiscalPrinter.IFPVatRate vatRate, 
			INumber price,
			INumber quantity,
			IFiscalPrinter.IFPDiscount discount
	) throws EFiscalPrinterException ;

	/**
	 * Takes the same trailing arguments as endFiscalReceipt, so both flows finish a transaction
	 * alike.
	 */
	public void vatInvoiceEnd(
			IFiscalPrinter.IFPTransactionId transactionId,
			INumber totalCost,
			IFiscalPrinter.IFPDiscount rabat,
			IFiscalPrinter.IFPPayment[] payment,
			IFiscalPrinter.IFPTransactionExtInfo[] extInfo
		)   throws EFiscalPrinterException  ;
	
	
}
