package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Dimension;

/**
 * Interfejs pola prostokata lub linii
 */

public interface IDocumentFormatFieldBoxLine extends IDocumentFormatFieldBase
{
	/**
	 * Szerokosc i wysokosc linii
	 */
	public Dimension getSize();

	/**
	 * Grubosc linii
	 */
	public int getThickness();
}
