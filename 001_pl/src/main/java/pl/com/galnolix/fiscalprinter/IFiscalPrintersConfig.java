/*
 * Read-only receipt printing options, including a maximum name length and a cashier name format
 * chosen from four ECashierNameFormat values.
 */
package pl.com.galnolix.fiscalprinter;

public interface IFiscalPrintersConfig {

	enum ECashierNameFormat {cnIdentifier, cnFullName, cnDbId, cnDbExternalId};

	boolean isLongNameOnReceipt();
	boolean isVatLetterOnReceipt();
	int maxNameLength();
	boolean isFiscalOnLineByPrinter();
	boolean isPrintBarcodeSystemNo();
	boolean isEconomizeCashierLogins();
	boolean isVatInvoiceSignature();
	ECashierNameFormat cashierNameFormat();
}
