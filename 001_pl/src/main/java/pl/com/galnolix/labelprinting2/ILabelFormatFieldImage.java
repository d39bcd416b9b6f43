/*
 * Label field that exposes an image and two boolean flags alongside the base geometry and colours.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Image;

public interface ILabelFormatFieldImage extends ILabelFormatFieldBase
{
	boolean getOriginalSize();

	boolean getIsBitmapDefined();

	Image getImage();
}
