package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Request data for a sale or refund sent to IEftServer.
 */
interface ISaleInput {

	/**
	 * How the card data was captured; the order of these constants sets their ordinal values.
	 */
	public enum EEFTClientAPI_CardDataInputMode { eEFTClientAPI_CDIM_Unspecified,
		eEFTClientAPI_CDIM_MagneticStripeRead,
		eEFTClientAPI_CDIM_KeyEntered,
		eEFTClientAPI_CDIM_ICC,
		eEFTClientAPI_CDIM_ManualNoTerminal,
		eEFTClientAPI_CDIM_BarCode,
		eEFTClientAPI_CDIM_OCR,
		eEFTClientAPI_CDIM_MSRTrack1,
		eEFTClientAPI_CDIM_MSRTrack2
	};
	
	public String getAddress();
	
	public int getPOSNumber();
	public int getPOSTransactionNumber();
	public int getCashierNumber();
	public String getCashierName();

	/**
	 * Shop details may be filled once by the client, from configuration or passed as a parameter.
	 */
	public IShopInfo getShopInfo();	//Klient moze raz uzupelnic informacje o sklepie wczytujac konfigurowane lub przekazujac jako parametr
	
	//Dane karty EMV lub dane karty magnetycznej do autoryzacji
	public String getTrack1Data();
	public String getTrack2Data();
	public String getTrack3Data();
	
	public String getPrimaryAccountNumber();	//PAN
	public String getDateExpiration();			//dokładna data ważności karty
	public String getDateEffective();			//data początku ważności karty
	
	//Dane dotyczące transakcji
	public int getAmountTransaction();		//kwota transakcji
	public EEFTClientAPI_CardDataInputMode getCardDataInputMode();
	
	public int getTimeout();
	
}
