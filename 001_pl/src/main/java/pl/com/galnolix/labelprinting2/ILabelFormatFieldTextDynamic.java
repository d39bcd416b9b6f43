package pl.com.galnolix.labelprinting2;

/**
 * Text field whose content comes from a data source at print time, through
 * getFieldDynamicReference().
 */
public interface ILabelFormatFieldTextDynamic extends ILabelFormatFieldBase
{

	/**
	 * Zwraca referencję do systemowej danej.
	 * 
	 * @return
	 */
	public EFieldDynamicRef getFieldDynamicReference();

	/**
	 * Zwraca parametry czcionki.
	 * 
	 * @return
	 */
	public ILabelFormatFont getFont();

	/**
	 * Zwraca kąt rotacji.
	 * 
	 * @return
	 */
	public int getRotation();

	/**
	 * Zwraca maksymalną liczbę wyświetlanych znaków.
	 * 
	 * @return
	 */
	public int getMaxTextLength();

	/**
	 * Zwraca jak rozumiec podaną width zaokrąglenia.
	 * 
	 * @return
	 */
	public boolean getGrAsIndex();

	/**
	 * Zwraca czy wyświetlać wielolinijkowy tekst.
	 * 
	 * @return
	 */
	public boolean getWrapWords();

	/**
	 * Zwraca liczbę wierszy.
	 * 
	 * @return
	 */
	public int getRowsNo();

	/**
	 * Zwraca czy rysować tło.
	 * 
	 * @return
	 */
	public boolean getDrawBackground();

	/**
	 * Zwraca wymuszonej justowanie tekstu.
	 * 
	 * @return
	 */
	public EJustify getJustify();

	/**
	 * Referencja do systemowej danej.
	 * 
	 */
	public enum EFieldDynamicRef
	{
		/**
		 * Keys passed to ILabelPrintData.getTextFieldValue. REF_NONE names no data.
		 */
		REF_NONE, REF_PRODUCT_NAME, REF_PRODUCT_NAME_SHORT, REF_PRODUCT_BARCODE, REF_PRODUCT_PRICE_1, REF_PRODUCT_PRICE_2, REF_PRODUCT_PRICE_3, REF_PRODUCT_PRICE_4, REF_PRODUCT_PRICE_PURCHASE, REF_PRODUCT_DESCRIPTION_1,
		REF_PRODUCT_DESCRIPTION_2, REF_PRODUCT_SUPPLIER_NAME, REF_PRODUCT_SUPPLIER_CODE, REF_DATE_CURRENT, REF_DOC_DATE, REF_PRODUCT_TIME_EXPIRY, REF_PRODUCT_UNIT_NAME, REF_PRODUCT_PRICE_PER_UNIT, REF_PRODUCT_MANUFACTURER_NAME, REF_PRODUCT_MANUFACTURER_CODE,
		REF_PRODUCT_PKWIU, REF_PRODUCT_INDEX, REF_PRODUCT_DESCRIPTION_3, REF_PRODUCT_DESCRIPTION_4, REF_PRODUCT_NOTES, REF_PRODUCT_PRICE_1_CURR, REF_CURR_RATE, REF_PRODUCT_PROPERTY_1, REF_PRODUCT_PROPERTY_2, REF_PRODUCT_DATE_EXPIRY,
		REF_DOC_NUMBER, REF_DOC_APPLIESTO, REF_PRODUCT_BATCH_QUANTITY, REF_PRODUCT_PRICE_2_CURR, REF_PRODUCT_PRICE_3_CURR, REF_PRODUCT_PRICE_4_CURR, REF_PRODUCT_PRICE_OF_PACKAGE, REF_PRODUCT_PRICE_1_AND_PACKAGE, REF_PRODUCT_VAT_RATE, REF_GROUP_NAME,
		REF_TIME_FROM, REF_TIME_UNTIL, REF_PRICE_PROMOTION_DURING, REF_PRICE_PROMOTION_BEFORE;
	}

	/**
	 * Opcje justowania tekstu.
	 * 
	 */
	public enum EJustify
	{
		/**
		 * Only left and right alignment exist. There is no centred option.
		 */
		LEFT, RIGHT;
	}
}
