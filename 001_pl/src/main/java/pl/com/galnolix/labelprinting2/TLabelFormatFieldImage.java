/*
 * Image label field storing an image and two flags. Its background and foreground colours are
 * always white, because the constructor fixes them.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;
import java.awt.Image;

class TLabelFormatFieldImage extends ALabelFormatField implements ILabelFormatFieldImage
{
	private final boolean isOriginalSize;
	private final boolean isBitmapDefined;
	private final Image image;

	/**
	 * Bounds span (x0, y0) to (x1, y1) through the base constructor. The image reference is stored
	 * without any check.
	 */
	TLabelFormatFieldImage(int x0, int y0, int x1, int y1, boolean isOriginalSize, boolean isBitmapDefined, Image image, ELayer layer)
	{
		super(x0, y0, x1, y1, Color.WHITE, Color.WHITE, layer);
		this.isOriginalSize = isOriginalSize;
		this.isBitmapDefined = isBitmapDefined;
		this.image = image;
	}

	@Override
	public boolean getOriginalSize()
	{
		return isOriginalSize;
	}

	@Override
	public boolean getIsBitmapDefined()
	{
		return isBitmapDefined;
	}

	@Override
	public Image getImage()
	{
		return image;
	}
}
