package pl.com.galnolix.labelprinting2;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Element etykiety.
 *
 */
public interface ILabelFormatFieldBase
{
	/**
	 * Warstwa elementu
	 *
	 */
	public enum ELayer
	{
		/**
		 * Drawing layer of a field, which sets whether it is stacked above or below other fields.
		 */
		Upper, Lower;
	}

	/**
	 * Typ linii
	 *
	 */
	public enum ELineType
	{
		/**
		 * Shared by lines and shapes for their outline style.
		 */
		Continous, Dashed, Dotted;
	}

	/**
	 * Zwraca położenie (gdzie ma się pojawić) elementu.
	 * 
	 * @return
	 */
	public Rectangle getBounds();

	/**
	 * Zwraca kolor podłoża elementu.
	 * 
	 * @return
	 */
	public Color getBackground();

	/**
	 * Zwraca kolor foreground elementu.
	 * 
	 * @return
	 */
	public Color getForeground();

	/**
	 * Layer the field belongs to, as given when the field was created.
	 */
	public ELayer getLayer();

}
