package pl.com.galnolix.documentprinting.interfaces;

/**
 * Interfejs pola kodu kreskowego
 */

public interface IDocumentFormatFieldBarcode extends IDocumentFormatFieldBase
{
	/**
	 * Quarter-turn rotations only; arbitrary angles cannot be expressed.
	 */
	public enum Rotation
	{
		rot0, rot90, rot180, rot270,
	}

	/**
	 * The barcode symbology; EAN8 and EAN13 fix the digit count, CODE39 and CODE128 take variable
	 * text.
	 */
	public enum BcdType
	{
		EAN8, EAN13, CODE39, CODE128,
	}

	public BcdType getBcdType();

	/**
	 * Wskaznik czy na dole kodu kreskowego ma byc takze wydrukowana forma tekstowa (cyfry) wyrazona kodem
	 */
	public boolean isEanDescriptionUnder();

	/**
	 * Wysokosc kodu kreskowego
	 */
	public int getHeight();

	/**
	 * Szerokosc pojedynczego paska kodu kreskowego
	 */
	public double getStrapWidth();

	/**
	 * Obrocenie kodu o rot X stopni
	 */
	public Rotation getRotation();
}
