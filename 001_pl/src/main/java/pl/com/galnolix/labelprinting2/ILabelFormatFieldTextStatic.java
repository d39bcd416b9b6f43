package pl.com.galnolix.labelprinting2;

/**
 * Text field whose content is fixed in the format itself.
 */
public interface ILabelFormatFieldTextStatic extends ILabelFormatFieldBase 
{

	/**
	 * Zwraca parametry czcionki.
	 * 
	 * @return
	 */
	public ILabelFormatFont getFont();

	/**
	 * Zwraca kąt obrotu.
	 * 
	 * @return
	 */
	public int getRotation();

	/**
	 * Zwraca czy rysować tło.
	 * 
	 * @return
	 */
	public boolean getDrawBackground();

	/**
	 * Zwraca wyświetlany tekst.
	 * 
	 * @return
	 */
	public String getText();
}
