/*
 * Holds, for one pos id, the first cashier clearing, fiscal report and receipt ids of an export
 * range. Integer.MAX_VALUE marks an id not yet obtained, and the three isXObtain tests check for
 * it.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

public class TDataExchangeExportDocumentRange {

	// numer stanowiska dla którego pobierano numerację
	private int posid = 0;
	/**
	 * These fields are package-private, so same-package code can change them without the setters.
	 * Storing Integer.MAX_VALUE through a setter makes the matching isXObtain test false again.
	 */
	int firstCashierClearingId = Integer.MAX_VALUE;
	int firstFiscalReportId = Integer.MAX_VALUE;
	int firstReceiptId = Integer.MAX_VALUE;

	public int getFirstCashierClearingId() {
		return firstCashierClearingId;
	}

	public int getFirstFiscalReportId() {
		return firstFiscalReportId;
	}

	public int getFirstReceiptId() {
		return firstReceiptId;
	}

	public int getPosid() {
		return posid;
	}

	public boolean isCashierClearingObtain() {
		return firstCashierClearingId != Integer.MAX_VALUE;
	}
	
	public boolean isFiscalReportObtain() {
		return firstFiscalReportId != Integer.MAX_VALUE;
	}
	
	public boolean isReceiptObtain() {
		return firstReceiptId != Integer.MAX_VALUE;
	}
	
	public void setFirstCashierClearingId(int firstDocumentIdToShift) {
		this.firstCashierClearingId = firstDocumentIdToShift;
	}

	public void setFirstFiscalReportId(int firstDocumentIdToShift) {
		this.firstFiscalReportId = firstDocumentIdToShift;
	}

	public void setFirstReceiptId(int firstDocumentIdToShift) {
		this.firstReceiptId = firstDocumentIdToShift;
	}

	public void setPosid(int posid) {
		this.posid = posid;
	}	
}
