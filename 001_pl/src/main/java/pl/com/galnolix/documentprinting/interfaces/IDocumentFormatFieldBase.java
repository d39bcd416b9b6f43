package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Color;
import java.awt.Point;

/**
 * Bazowy interfejs pol (...)
 * 
 * Kazdy typ pola ma swoj rozszerzony interfejs interface.
 */

public interface IDocumentFormatFieldBase
{
	/**
	 *  Typy obslugiwanych pol
	 */
	public enum EDocFormatFieldType
	{
		/**
		 * Each constant corresponds to a field interface; ftImage and ftImageDynamic differ in
		 * whether the image is stored in the format or fetched from print data.
		 */
		ftStaticText, ftDynamicText, ftBoxLine, ftLine, ftImage, ftImageDynamic, ftCopyName, ftPageNo, ftPageCount, ftBarcode
	}

	/**
	 * Typy kotwic pol
	 */
	public enum EDocFieldAnchorType
	{
		/**
		 * Names which corner of the field the position refers to.
		 */
		atLeftTop, atRightTop, atLeftBottom, atRightBottom
	}

	/**
	 * Typ pola
	 */
	public EDocFormatFieldType getType();

	/**
	 * Nazwa odwolan dynamicznych do pola
	 */
	public String getFieldDynamicReference();

	/**
	 * Potencjalna kotwica dla pola
	 */
	public EDocFieldAnchorType getAnchor();

	/**
	 * Pozycja pola
	 */
	public Point getPosition();

	/**
	 * Kolor
	 */
	public Color getColor();
}
