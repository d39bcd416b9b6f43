/*
 * Public entry point for postal-code prompting. Both overloads simply construct the
 * package-private TPostalCodeInquire and return it as IPostalCodeInquire.
 */
package pl.com.galnolix.postalcode;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TPostalCodeInquireFactory {

	
	/**
	 * Rules are read from the settings record. A null pDataFormat falls back to "yyyyMMdd", and
	 * pAmount may be null, which is treated as zero.
	 */
	public static IPostalCodeInquire createPostalCodeInquire(UdrStruct pSetting, INumber pAmount, String pDataFormat)
	{
		return new TPostalCodeInquire(pSetting, pAmount, pDataFormat);
	}

	
	/**
	 * The rules are given directly. Pass -1 to disable prompting, 0 for random prompting or n for
	 * every n-th call, and null for any bound or date to leave it open.
	 */
	public static IPostalCodeInquire createPostalCodeInquire(	int pCoKtoryKlient, INumber pDolnyProg, INumber pGornyProg, 
																IDateTime pOdDaty, IDateTime pDoDaty, String pSprzedzialy, 
																INumber pAmount)
	{
		return new TPostalCodeInquire(pCoKtoryKlient, pDolnyProg, pGornyProg, 
				pOdDaty, pDoDaty, pSprzedzialy, pAmount);
	}
	
}
