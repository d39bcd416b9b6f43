package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Font;

/**
 * Interfejs pola tekstowego
 */

public interface IDocumentFormatFieldText extends IDocumentFormatFieldBase
{
	/**
	 * Rodzaje wyjustowania tekstu w linii
	 */
	public enum EDocFormatTextJustify
	{
		/**
		 * Justify works within getWidth, so the field width bounds the text.
		 */
		Left, Center, Right
	}

	/**
	 * Wyjustowanie tekstu
	 */
	public EDocFormatTextJustify getJustify();

	/**
	 * Czcionka tekstu
	 */
	public Font getFont();

	/**
	 * Szerokosc, determinuje wyjustowanie i ewentualne zapetlenie linii
	 */
	public int getWidth();

}
