/*
 * Extends the card receipt printer with a container that stores receipts and prints them together
 * later. Each stored receipt carries its record, its receipt type and a copy flag.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.progress.ProgressListener;

public interface ICardPaymentPrintContainer extends ICardPaymentPrinter {
	/**
	 * The constant names match the printRTxx methods of ICardPaymentPrinter.
	 */
	public static enum RTType {
		rt_rtap,
		rt_rtas, 
		rt_rtan,
		rt_rtc, 
		rt_rtd, 
		rt_rte,
	}

	public static interface IEFTPrintableDataEx {
		public IEFTPrintableData getPrintable();
		public RTType getType();
		public boolean isCopy();
	}
	
	/**
	 * Drukuje wszystkie zakumulowane dokumenty
	 * @return Liczba wydrukowanych dokumentów
	 * @throws ECardPaymentPrinterException
	 */
	public int printAllCollectedReceipts(boolean bMoveToBackup, ProgressListener progressListener) throws ECardPaymentPrinterException;
}
