/*
 * Prints prepaid, bill and e-voucher receipts, and each call reports printer failures as
 * EPrepaidPrinterException.
 */
package pl.com.galnolix.prepaid;

public interface IPrepaidPrinter {

    public void printPrepaid(IPrepaidPrintableData data, boolean copy) throws EPrepaidPrinterException;
    
    public void printBill(IBillPrintableData data, boolean copy) throws EPrepaidPrinterException;

    public void printEVoucher(String[] content, String voucherNo) throws EPrepaidPrinterException;
}
