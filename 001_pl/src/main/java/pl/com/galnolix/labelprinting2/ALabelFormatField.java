package pl.com.galnolix.labelprinting2;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Base for concrete label fields. It holds the placement, colours and layer, which are fixed at
 * construction. Subclasses add only their own attributes.
 */
abstract class ALabelFormatField implements ILabelFormatFieldBase
{
	private final Rectangle bounds;
	private final Color background;
	private final Color foreground;
	private final ELayer layer;

	/**
	 * @param x1
	 *            współrzędna lewa w dekadopunktach
	 * @param y1
	 *            współrzędna górna w dekadopunktach
	 * @param x2
	 *            współrzędna prawa w dekadopunktach
	 * @param y2
	 *            współrzędna dolna w dekadopunktach
	 * @param background
	 *            kolor tła
	 * @param foreground
	 *            kolor czcionki
	 * @param layer
	 *            warstwa elementu
	 */
	protected ALabelFormatField(int x1, int y1, int x2, int y2, Color background, Color foreground, ELayer layer)
	{
		// Corners become origin plus size, so (10, 20, 110, 70) gives a 100 by 50 rectangle at
		// (10, 20). If x2 < x1 or y2 < y1, the width or height is negative.
		bounds = new Rectangle(x1, y1, x2 - x1, y2 - y1);
		this.background = background;
		this.foreground = foreground;
		this.layer = layer;
	}

	@Override
	public Rectangle getBounds()
	{
		// The stored Rectangle is returned itself, so a caller changing it moves the field.
		return bounds;
	}

	@Override
	public Color getBackground()
	{
		return background;
	}

	@Override
	public Color getForeground()
	{
		return foreground;
	}

	@Override
	public ELayer getLayer()
	{
		return layer;
	}
}
