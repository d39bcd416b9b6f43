/*
 * Pull-style source of data for an import into the point of sale. Most kinds come as a pair of
 * calls: an IsNext test, then a GetNext call that returns one IPosDataImportItem carrying its own
 * item type, command and result callback. Single-block kinds pair IsData with GetData and return a
 * UdrStruct, UdrTable or String array. Flags such as customerRequestDeleteAll,
 * stopDataExchangeOnProductWriteError and getImportType steer the import, and importCompleted
 * closes it.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.retail.loyalty.TImportRuleImagesList;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IPosImportData {
	
	public boolean configParamIsNext();	
	
	public IPosDataImportItem configParamGetNext() throws EDataExchangeException;
	
	/**
	 * Images have two read paths: this Iterator and the imagesIsNext/imagesGetNext pair below.
	 */
	public Iterator<IPosDataImportItem> getImageData() throws EDataExchangeException;
	
	public IDateTime getImagesTimeFrom() throws EDataExchangeException ;
	
	public boolean imagesIsNext() throws EDataExchangeException;
	
	public IPosDataImportItem imagesGetNext() throws EDataExchangeException;
	
	public void setMaxImageTime(IDateTime timeTo);
	
	public boolean vatRatesAllInclude();
	
	public boolean vatRateIsNext();
	
	public IPosDataImportItem vatRateGetNext() throws EDataExchangeException;
	
	public boolean unitNameIsNext();
	
	public IPosDataImportItem unitNameGetNext() throws EDataExchangeException;

	public boolean paymentFormIsNext();
	
	public IPosDataImportItem paymentFormGetNext() throws EDataExchangeException;

	public boolean productGroupIsNext();
	
	public IPosDataImportItem productGroupGetNext() throws EDataExchangeException;
	
	public IPosDataImportItem lotProfileGetNext() throws EDataExchangeException;
	
	public boolean lotProfileIsNext();
	
	/**
	 * A third test for lot profiles, alongside the usual IsNext/GetNext pair.
	 */
	public boolean lotProfileIsSet();
	
	public boolean operatorIsNext();
	
	/**
	 * Declared without public, but interface methods are implicitly public, so it has the same
	 * access as its neighbours.
	 */
	boolean profileIsNext();

	public IPosDataImportItem operatorGetNext() throws EDataExchangeException;
	
	public IPosDataImportItem profileGetNext() throws EDataExchangeException;
	
	public boolean customerRequestDeleteAll();
	
	/**
	 * Like imagesIsNext, productIsNext and pricePlanIsNext, this test may throw
	 * EDataExchangeException, so a caller must handle failure even while only checking for more
	 * data.
	 */
	public boolean customerIsNext() throws EDataExchangeException ;
	
	public boolean customerAccountIsNext() throws EDataExchangeException ;
	
	public IPosDataImportItem customerAccountGetNext() throws EDataExchangeException;
	
	public IPosDataImportItem customerGetNext() throws EDataExchangeException;
				
	public boolean currencyIsNext();

	public IPosDataImportItem currencyGetNext() throws EDataExchangeException;
	
	public boolean currencyRatesIsNext();
	
	public IPosDataImportItem currencyRatesGetNext() throws EDataExchangeException;
	
	public boolean airDataIsNext();
	
	public IPosDataImportItem airDataGetNext() throws EDataExchangeException;
	
	public boolean barcodeFormatIsNext();
	
	public IPosDataImportItem barcodeFormatGetNext() throws EDataExchangeException;
	
	public boolean categoryIsNext() ;
	
	public IPosDataImportItem categoryGetNext() throws EDataExchangeException;
	
	public boolean productIsNext() throws EDataExchangeException ;
	
	public IPosDataImportItem productGetNext() throws EDataExchangeException;
	
	public boolean docDescriptionsIsNext();
	
	public IPosDataImportItem docDescriptionsGetNext() throws EDataExchangeException;
	
	public boolean customerCardFormatIsNext();	
	
	public IPosDataImportItem customerCardFormatGetNext() throws EDataExchangeException;
	
	public boolean discountLevelTabIsNext();	
	
	/**
	 * Discount levels come back as a raw UdrStruct rather than an IPosDataImportItem, so they
	 * carry no item command and no notifyItemResult callback.
	 */
	public UdrStruct discountLevelTabGetNext() throws EDataExchangeException;
	
	public boolean wojewodztwaIsData();	
	
	/**
	 * Provinces arrive as a plain String array, the only kind here returned in that form.
	 */
	public String[] wojewodztwaGetData() throws EDataExchangeException;
	
	public boolean krajeIsData();	
	
	public UdrTable krajeGetData() throws EDataExchangeException;
	
	public boolean kategorieIsData();	
	
	public UdrTable kategorieGetData() throws EDataExchangeException;
	
	public boolean docNumberFormatIsNext();
	
	public IPosDataImportItem docNumberFormatGetNext() throws EDataExchangeException;
	
	public boolean shopInfoIsData();
	
	public boolean companyInfoIsData();

	public boolean configOnlyStartIsData();

	public UdrStruct configOnlyStartGetData() throws EDataExchangeException;
	
	public UdrStruct shopInfoGetData() throws EDataExchangeException;
	
	public UdrStruct companyInfoGetData() throws EDataExchangeException;
	
	/**
	 * A second test for ingredients beside ingredientIsData. Despite its GetData name,
	 * ingredientGetData returns one item at a time.
	 */
	public boolean ingredientIsDataBufferFull();
	
	public boolean ingredientIsData();
	
	public IPosDataImportItem ingredientGetData() throws EDataExchangeException;
	
	public IPosDataImportItem pricePlanGetNext() throws EDataExchangeException;

	public boolean pricePlanIsNext() throws EDataExchangeException;
	
	public boolean posPrinterInfoIsData();
	
	public IPosDataImportItem posPrinterInfoGetData() throws EDataExchangeException;

	void addLocalPrinterInfo(IPosDataExchangeLocalPrinterInfo printer);
	
	public boolean rulesDiscountLoyaltySystemIsData();
	
	public boolean synchronizeRulesDiscountLoyaltySystem();
	
	public IPosDataImportItem rulesDiscountLoyaltySystemGetData() throws EDataExchangeException;
	
	public boolean rulesWebDiscountLoyaltySystemIsData();
	
	public IPosDataImportItem rulesWebDiscountLoyaltySystemGetData() throws EDataExchangeException;
	
	//TODO: refactor
	UdrStruct getConsent() throws EDataExchangeException;
	
	//TODO: refactor
	UdrStruct getPersonTypeConsentForm() throws EDataExchangeException;
	
	//TODO: refactor
	UdrStruct getConsentStatus(IDateTime timeStamp, int personType, int personId) throws EDataExchangeException;

	boolean kompletyIsNext();

	/**
	 * Komplety are read by name, with kompletyIsNext as their test, and come back as a UdrStruct
	 * rather than an IPosDataImportItem.
	 */
	UdrStruct getKomplety(String name) throws EDataExchangeException;
	
	public UdrStruct getArticle();
	
	public IPosDataImportItem pointsRuleLoyaltySystemGetData() throws EDataExchangeException;

	public boolean pointsRuleLoyaltySystemIsNext();

	void importCompleted();
	
	public static enum ImportType {
		PRODUCT_LIST_EXCHANGE, //Rozszerzona wymiana
		PRODUCT_LIST_UPDATE, //Aktualizacja
		PRICE_UPDATE //Aktualizacja cen
	};
	
	public ImportType getImportType();
	
	public boolean stopDataExchangeOnProductWriteError();
	
	public UdrStruct configGetData() throws EDataExchangeException;
	
	public boolean configIsData();

	public IPosDataImportItem ingredientProductShiftGetData() throws EDataExchangeException;
	
	public boolean ingredientProductShiftIsData();
	
	public boolean ingredientProductShiftIsEmpty();
	
	IDateTime getTimeImportConsent();
	
	/**
	 * A three-state setting with a string form: N, Y and Y_NO_NEW map to Nie, Tak and
	 * Tak_bez_nowych through the two static helpers below.
	 */
	static public enum BufferProductChangePrice {
		Nie,
		Tak,
		Tak_bez_nowych;

		/**
		 * The match ignores case and falls back to Nie, so "y_no_new" gives Tak_bez_nowych while
		 * "N" or any unknown text gives Nie. A null value throws NullPointerException at the first
		 * equalsIgnoreCase.
		 */
		public static BufferProductChangePrice parseString(String value) {
			BufferProductChangePrice result = BufferProductChangePrice.Nie;
			if (value.equalsIgnoreCase("Y")) {
				result = BufferProductChangePrice.Tak;
			} else
				if (value.equalsIgnoreCase("Y_NO_NEW")) {
					result = BufferProductChangePrice.Tak_bez_nowych;
				}
			return result;
		}

		/**
		 * Inverse of parseString, so parseString(toString(v)) returns v for each constant. This
		 * static overload differs from the inherited toString(), which still yields the constant
		 * name, such as Tak. A null argument throws NullPointerException at the switch.
		 */
		public static String toString(BufferProductChangePrice value) {
			String result = "N";
			switch (value) {
			case Nie:
				result = "N";
				break;
			case Tak:
				result = "Y";
				break;
			case Tak_bez_nowych:
				result = "Y_NO_NEW";
				break;
			}
			return result;
		}
	}

	BufferProductChangePrice getBufferProductChangePrice();
	/**
	 * Read-only view of one imported rule: its ids, type, name, status, product and assortment
	 * string lists, and image list.
	 */
	public interface IRuleImportStatus {
		enum RuleStatus {
			Completed,
			InCompleted_WriteExternalId,
			InCompleted_NoWriteExternalId,
			NotImported
		};
		
		String getExternalId();
		Integer getId();
		int getType();
		RuleStatus getStatus();
		boolean isImported();
		String getRuleName();
		ArrayList<String> getProductList();
		ArrayList<String> getAssortList();
		// lista do pobierania grafik
		TImportRuleImagesList getImages();
		
		boolean isIncompletedImportedGraphicsForRule();
	}
}
