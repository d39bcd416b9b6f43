package pl.com.galnolix.labelprinting2;

/**
 * Font settings shared by static and dynamic text fields.
 */
public interface ILabelFormatFont
{
	/**
	 * Zwraca nazwę fonta używanego w elemencie.
	 * 
	 * @return
	 */
	public String getFontName();

	/**
	 * Zwraca grubość fonta.
	 * 
	 * @return
	 */
	public EFontThickness getFontThickness();

	/**
	 * Zwraca wysokość znaku w dekadopunktach.
	 * 
	 * @return
	 */
	public int getFontHeight();

	/**
	 * Zwraca szerokość znaków dekadopunktach.
	 * 
	 * 
	 * @return
	 */
	public int getFontWidth();

	/**
	 * Zwraca oddstępy pomiędzy kolejnymi znakami.
	 * 
	 * @return
	 */
	public int getFontSpace();

	/**
	 * Zwraca wartość determinującą pismo kursywą.
	 * 
	 * @return
	 */
	public boolean getFontItalic();

	/**
	 * Zwraca wartość determinującą pismo podkreślonym.
	 * 
	 * @return
	 */
	public boolean getFontUnderline();

	/**
	 * Zwraca wartość determinującą pismo przekreślonym.
	 * 
	 * @return
	 */
	public boolean getFontStrikeout();

	/**
	 * Grubość fontu.
	 * 
	 */
	public enum EFontThickness
	{
		/**
		 * Three weight steps. SuperBold is heavier than Bold.
		 */
		Normal, Bold, SuperBold;
	}
}
