package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrStruct;

public interface IPosDataImportItem {
	/**
	 * Command applied to one import item; it tells how getItemData is interpreted.
	 */
	static enum ECommandType {
		NONE(),// podany element jest tylko do wszytywania (kod is12,kod outgoing) 
		UPDATE, // podany element do wprowadzenia jako nowy lub update 
		DELETE_ONE_ITEM, // podany element jest potrzebny tylko do tego aby zidentyfikować obiekt do prubowania usunięcia 
		
		CUSTOMER_CARD_LOCK,
		CUSTOMER_CARD_UNLOCK,
		CUSTOMER_CARD_DELETE,
		CUSTOMER_CARD_ADD,
		CUSTOMER_SYNCH,
		CATEGORY_VALUE_ADD,
		CATEGORY_VALUE_DELETE,
		PRODUCT_BARCODE_ADD,
		PRODUCT_BARCODE_DELETE,
		PRODUCT_CATEGORY_ADD,
		PRODUCT_CATEGORY_REMOVE,
		PRODUCT_PRICE_UPDATE
	};

	/**
	 * Kind of data an import item carries; also passed to notifyImportDataType as a progress
	 * category.
	 */
	static enum EItemType {	
		VAT_RATE,
		UNIT_NAME,
		PAYMENT_FORM,	
		PRODUCT_GROUP,
		OPERATOR,
		CUSTOMER,
		CURRENCY,
		BARCODE_FORMAT,
		CATEGORY,
		PRODUCT,
		DOC_DESCRIPTION,
		CUSTOMER_FORMAT_CARD,
		SHOP_INFO,
		DOC_NUMBER_FORMAT,
		PRICEPLAN_PRODUCTS,
		INGREDIENT,
		POS_PRINTER_INFO,
		PROFILE,
		RULE_DISCOUNT_LOYALTY_SYSTEM,
		INVENTORY,
		CONFIG_PARAM,
		RULE_POINTS_LOYALTY_SYSTEM,
		WASTE,
		AIRPORT,
		AIRLINE,
		RULE_WEB_DISCOUNT_LOYALTY_SYSTEM,
		CURRENCY_RATES,
		PW,
		RW,
		ZAMOWIENIE_WEWNETRZNE,
		ZWROT_DO_DOSTAWY,
		IMAGES_PANELS,
		LOT_PROFILE,
		CustomerAccount,
		CONFIG,
		CONSENT_STATUS,
		KOMPLETY
		;

	};	
	
	/**
	 * Checked before an existing document is overwritten by this item.
	 */
	boolean isDocumentUpdateAllowed() ;
	
	EItemType getItemType();
	
	ECommandType getItemCommand();
	
	UdrStruct getItemData();
	
	/**
	 * Called once per item to report its outcome back to the source, with an optional comment.
	 */
	void notifyItemResult(boolean success, String comment);
}
