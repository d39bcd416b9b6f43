/*
 * Prints a promotional coupon as a non-fiscal form attached to the fiscal receipt. It opens form
 * 42, sends the coupon barcode, then prints the validity dates, operator, description and amount
 * as form lines, and closes the form. Printer exceptions are rethrown as coupon exceptions.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TFiscalPrinterCombo101Ext extends TFiscalPrinterCombo101 {

	TFiscalPrinterCombo101Ext( ISIngleSectionConfigParams config, ISIngleSectionConfigParams altConfig, IEventJournal eventJournal,
			ISerialPort serialPort ) {
		super( config, altConfig, eventJournal, serialPort );
	}
	
	/**
	 * Drukuje kupon promocyjny
	 *   
	 * @param iccCoupon kupon do wydruku
	 * @param cashierName kod i nazwa operatora drukujacego kupony
	 * @throws ECouponsException
	 */
	@Override
	public void printCoupon( ICouponsPmtCoupon iccCoupon, String cashierName ) throws ECouponsException {
		final int FORM_ID = 42;
		// Both dashes remain in the printed line whenever the matching validity date is null.
		String from = "-";
		String to = "-";
		
		try {
			printFormStart( FORM_ID, 2 ); // druk niefiskalny do paragonu fiskalnego
			
			TParamOut param = new TParamOut( "bc", iccCoupon.getBarcode());
			// The barcode is sent as a separate configuration packet after the form is opened and
			// before any form line is printed.
			sendAndReceive( new TPacketOut( "ftrcfg", param )); // kod kreskowy kuponu
			
			if( iccCoupon.getValidFrom() != null )
				from = iccCoupon.getValidFrom().toStringFormatted( "dd-MM-yyyy" );
			
			if( iccCoupon.getValidTo() != null )
				to = iccCoupon.getValidTo().toStringFormatted( "dd-MM-yyyy" );

			printFormLine( FORM_ID, 3, convertPl(
					Messages.getInstance().getString( "TFiscalPrinterCombo101.wazny_od_" ) + from + 
					Messages.getInstance().getString( "TFiscalPrinterCombo101._do_" ) + to ));
			
			printFormLine( FORM_ID, 8, "", cashierName ); // operator
			
			if(( iccCoupon.getDescription() != null ) && ( iccCoupon.getDescription().length() > 0 )) {
				// A non-empty description is word-wrapped at width 35, and each resulting piece is
				// printed as its own line of type 10.
				for( String line : TTools.wrapWordsToStrings( iccCoupon.getDescription(), 35 ))
					printFormLine( FORM_ID, 10, convertPl( line ));
			}
			
			// A percent coupon of amount 12.5 prints "12.50 %". Otherwise the amount is followed
			// by the currency code, or by "PLN" when the code is null or empty, for example "10.00
			// PLN".
			if( iccCoupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent ) {
				printFormLine( FORM_ID, 35, iccCoupon.getAmount().toStringFormatted( "0.00" ) + " %" );
			} else {
				printFormLine( FORM_ID, 35, iccCoupon.getAmount().toStringFormatted( "0.00" ) 
					+ ( iccCoupon.getCurrencyCode() != null && iccCoupon.getCurrencyCode().length() > 0 ? 
					" " + iccCoupon.getCurrencyCode() : " PLN" ));
			}		
			
			printFormEnd( FORM_ID ); // zakoncz druk
			
		} catch( EFiscalPrinterException e ) {
			// The original printer exception is kept as the cause.
			throw new ECouponsException( e.getMessage(), e, false );
		}
	}
	
}
