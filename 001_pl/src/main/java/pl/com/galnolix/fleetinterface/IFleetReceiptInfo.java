/*
 * Read-only receipt summary passed to transactionEndRequest and saved by IFleetDb. It holds the
 * receipt id and time, service type, card code and tracks, customer, vehicle and driver, currency,
 * authorisation, totals and item lines.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFleetReceiptInfo {
	
	public enum ServiceType {
		Self_Service( 1 ),
		Service( 2 );
		
		private final int v;
		
		private ServiceType( int v) { this.v = v; }
		
		/**
		 * Formats the code with %1d, so Self_Service gives "1" and Service gives "2". The width is
		 * only a minimum, so a code of 10 would print as "10".
		 */
		public String getTypeCode() {
			return String.format( "%1d", v ); //$NON-NLS-1$
		}
	}

	public enum EAuthorisationType {
		online
	}


	public String getIdReceiptNo();
	public IDateTime getReceiptTime();
	public ServiceType getEntryType();
	
	public String getCardCode();
	public String getCardTrack1();
	public String getCardTrack2();
	public String getCardTrack3();

	public String getCustomerCKU();
	public String getCustomerID();

	public String getCarRegNo();
	public String getCarDriverCode();
	public String getCarDriverName();
	public int getCarCounterValue();
	
	public String getCurrencyCode();
	public INumber getCurrencyRate();

	public IFleetReceiptInfo.EAuthorisationType getAuthorisationType();
	public String getAuthorisationCode();

	public INumber getValueNet();
	public INumber getValueVat();
	public INumber getValueBrt();
	public INumber getValueDiscount();

	public IFleetReceiptItem[] getItems();
}
