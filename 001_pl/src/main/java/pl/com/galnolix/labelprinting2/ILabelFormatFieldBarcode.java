package pl.com.galnolix.labelprinting2;

/**
 * Element etykiety reprezentujący kod paskowy.
 *
 */
public interface ILabelFormatFieldBarcode extends ILabelFormatFieldBase 
{

	/**
	 * Rozmiar kodu EAN.
	 *
	 */
	public enum EEanSize
	{
		/**
		 * Each constant is a distinct EAN size step. Reordering the constants changes their
		 * ordinal() values.
		 */
		eanRat_SC0_080, eanRat_SC1_090, eanRat_SC2_100, eanRat_SC3_110, eanRat_SC4_120, eanRat_SC5_140, eanRat_SC6_150, eanRat_SC7_170, eanRat_SC8_185, eanRat_SC9_200, eanRat_SC10_212;
	}

	/**
	 * Stosunek szerokości modułów kodu Code39.
	 *
	 */
	public enum ECode39Ratio
	{
		/**
		 * Code39 ratio steps in one fixed order. Inserting a constant in the middle shifts the
		 * ordinal() of every constant after it.
		 */
		c39Rat_20, c39Rat_21, c39Rat_22, c39Rat_23, c39Rat_24, c39Rat_25, c39Rat_26, c39Rat_27, c39Rat_28, c39Rat_29, c39Rat_30;
	}

	/**
	 * Lista kątów obrotu
	 *
	 */
	public enum ERotation
	{
		/**
		 * Only the four quarter turns exist. Barcode rotation cannot take any other angle.
		 */
		rot0, rot90, rot180, rot270;
	}

	/**
	 * Opis kodu.
	 *
	 */
	public enum ECodeDescription
	{
		/**
		 * Position of the human-readable text relative to the bars, or none.
		 */
		None, Above, Under;
	}

	/**
	 * Zwraca kąt obrotu ciągu kodującego.
	 * 
	 * @return
	 */
	public ERotation getRotation();

	/**
	 * Zwraca pojedynczy moduł ciągu kodującego.
	 * 
	 * @return
	 */
	public int getCode39ModuleBaseMms();

	/**
	 * Zwraca stosunek szerokości modułu.
	 * 
	 * @return
	 */
	public ECode39Ratio getCode39Ratio();

	/**
	 * Zwraca rozmiar kodu EAN.
	 * 
	 * @return
	 */
	public EEanSize getEanSize();


	/**
	 * Zwraca opis kodu EAN.
	 * 
	 * @return
	 */
	public ECodeDescription getEanDescription();

	/**
	 * Zwraca opis kodu Code39.
	 * 
	 * @return
	 */
	public ECodeDescription getCode39Description();
}
