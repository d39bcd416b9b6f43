package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Image;

/**
 * Interfejs pola obrazu
 */

public interface IDocumentFormatFieldImage extends IDocumentFormatFieldImageDynamic
{
	// Przechowywana wartosc pola
	public Image getImage();

	/**
	 * nazwa pliku z ktorego mozna zaladowac obraz
	 */
	public String getFileName();
}
