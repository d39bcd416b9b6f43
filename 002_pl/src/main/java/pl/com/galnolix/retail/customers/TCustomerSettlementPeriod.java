/*
 * Parses a settlement term from text in the form "type;amount", where type 1 means days, 2 means
 * months and any other number means none; for example, "2;3" gives three months.
 */
package pl.com.galnolix.retail.customers;

public class TCustomerSettlementPeriod {

	public enum TSettlementPeriod {
		NONE,
		DAYS,
		MONTHS;
	}
	
	private int ilosc = 0;
	
	private TSettlementPeriod settlementPeriod = TSettlementPeriod.NONE;
	
	/**
	 * Text without a ';' throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
	 * NumberFormatException. The amount is kept even when the type is none.
	 */
	public TCustomerSettlementPeriod(String settlementDays) {
		String[] tmp = settlementDays.split(";");
		
		switch (Integer.valueOf(tmp[0])) {
		case 1:
			this.settlementPeriod = TSettlementPeriod.DAYS;
			break;
			
		case 2:
			this.settlementPeriod = TSettlementPeriod.MONTHS;
			break;

		default:
			this.settlementPeriod = TSettlementPeriod.NONE;
			break;
		}
		
		this.ilosc = Integer.valueOf(tmp[1]);
	}

	/**
	 * @return the ilosc
	 */
	public int getIlosc() {
		return ilosc;
	}

	/**
	 * @return the settlementPeriod
	 */
	public TSettlementPeriod getSettlementPeriod() {
		return settlementPeriod;
	}
	
	public boolean isSettlementPeriod() {
		if(settlementPeriod == TSettlementPeriod.NONE) {
			return false;
		}
		
		return true;
	}
	
}
