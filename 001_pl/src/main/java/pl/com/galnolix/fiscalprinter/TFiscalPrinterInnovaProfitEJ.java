/*
 * A driver on the DF1 base that turns off VAT invoice printing. vatInvoiceBegin sends nothing and
 * returns whatever receipt id is currently open, while the item and end methods do nothing, so
 * invoice calls never reach the printer.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

class TFiscalPrinterInnovaProfitEJ extends TFiscalPrinterInnovaDF1 {

	public TFiscalPrinterInnovaProfitEJ(IEventJournal eventJournal,
			IFiscalPrintersConfig config) throws EFiscalPrinterException {
		super(eventJournal, config);
	}

	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator operator,
			String serial, String prefix, IShopInfo shopInfo,
			String nipBuyer1, String nipBuyer2,
			IDateTime sellDate,
			String buyerAddress, String buyerName, String seller,
			String cardNo, String docNumber, String docNumber2)
					throws EFiscalPrinterException {
		// The returned id may be null when no fiscal receipt is open, since this method never
		// creates one.
		return openedReceiptId;
	}

	@Override
	public void vatInvoicePrintItem(IFPTransactionId transactionId,
			String name, String InfoPLU, IFPVatRate vatRate, INumber qty,
			INumber price, IFPDiscount discount) throws EFiscalPrinterException {
		// Zablokowanie tej metody
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId transactionId, INumber total,
			IFPDiscount discount, IFPPayment[] payment,
			IFPTransactionExtInfo[] info) throws EFiscalPrinterException {
		// Zablokowanie tej metody
	}

}
