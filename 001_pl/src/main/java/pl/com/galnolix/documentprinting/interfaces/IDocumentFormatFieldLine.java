package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Point;

/**
 * Interfejs pola linii
 */

public interface IDocumentFormatFieldLine extends IDocumentFormatFieldBase
{
	/**
	 * Pozycja zakonczenia linii
	 */
	public Point getPositionEnd();

	/**
	 * Grubosc linii
	 */
	public int getThickness();
}
