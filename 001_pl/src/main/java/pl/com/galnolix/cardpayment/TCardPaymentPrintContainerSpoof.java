/*
 * Stands in for the print container when nothing should be queued or printed. Every print and free
 * method returns without effect, and replay reports zero receipts. No file or directory is
 * touched.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.progress.ProgressListener;

class TCardPaymentPrintContainerSpoof implements ICardPaymentPrintContainer {

    TCardPaymentPrintContainerSpoof() {
    }

    @Override
    public void printRTAP(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {
    }

    @Override
    public void printRTAS(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {
    }

    @Override
    public void printRTAN(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {
    }

    @Override
    public void printRTC(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {
    }

    @Override
    public void printRTD(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {
    }

    @Override
    public void printRTE(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {
    }

    @Override
    public void freePrinter(boolean forceUnStop, boolean executed, String optPrinterRequestTxt) throws ECardPaymentPrinterException {
    }

    @Override
    public void printCardPaymentDailyReport(IEFTDailyReportPrintableData aPrintable, REPORT_MODE aMode) throws ECardPaymentPrinterException {
    }

    @Override
    public void printCardPaymentDocument(String[] arrLines, String astrFileName) throws ECardPaymentPrinterException {
    }

    /**
     * The listener is still released here, as the real container does in its finally block. A
     * caller can therefore treat both containers the same way, never release the listener itself
     * and never leak it.
     */
    @Override
    public int printAllCollectedReceipts(boolean undoAllDelete, ProgressListener pl) throws ECardPaymentPrinterException {
	
	if(pl != null) { pl.release(); }
	
	return 0;
    }
}
