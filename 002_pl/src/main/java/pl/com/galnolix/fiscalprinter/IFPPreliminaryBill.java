/*
 * Data for IFiscalPrinter.printPreliminaryBill: item, sold and returned package lists, and VAT
 * rows.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;

public interface IFPPreliminaryBill {
    ArrayList<IFPReceiptItem> getRecItems();

    ArrayList<IFPReceiptItem> getRecPackagesSold();

    ArrayList<IFPReceiptItem> getRecPackagesReturned();

    ArrayList<IFPVatRecord> getRecVatTable();
}
