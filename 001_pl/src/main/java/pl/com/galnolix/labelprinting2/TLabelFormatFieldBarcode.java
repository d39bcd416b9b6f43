/*
 * Barcode label field holding a rotation plus Code39 and EAN settings. Geometry and colours are
 * kept by ALabelFormatField.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;

class TLabelFormatFieldBarcode extends ALabelFormatField implements ILabelFormatFieldBarcode
{
	private final ERotation rotation;
	private final int code39ModuleBaseMms;
	private final ECode39Ratio code39Ratio;
	private final EEanSize eanSize;
	private final ECodeDescription code39Description;
	private final ECodeDescription eanDescription;

	/**
	 * The base receives (y, x, y, x + height) as its x1, y1, x2, y2. The bounds therefore start at
	 * (y, x) with width 0 and height equal to height. Example: y=10, x=20, height=50 gives
	 * Rectangle(10, 20, 0, 50).
	 */
	TLabelFormatFieldBarcode(int y, int x, int height, Color background, Color foreground, ELayer layer, ERotation rotation, int code39ModuleBaseMms, ECode39Ratio code39Ratio,
			EEanSize eanSize, ECodeDescription code39Description, ECodeDescription eanDescription)
	{
		super(y, x, y, x + height, background, foreground, layer);
		this.rotation = rotation;
		this.code39ModuleBaseMms = code39ModuleBaseMms;
		this.code39Ratio = code39Ratio;
		this.eanSize = eanSize;
		this.code39Description = code39Description;
		this.eanDescription = eanDescription;
	}

	@Override
	public ERotation getRotation()
	{
		return rotation;
	}

	@Override
	public int getCode39ModuleBaseMms()
	{
		return code39ModuleBaseMms;
	}

	@Override
	public ECode39Ratio getCode39Ratio()
	{
		return code39Ratio;
	}

	@Override
	public EEanSize getEanSize()
	{
		return eanSize;
	}

	@Override
	public ECodeDescription getCode39Description()
	{
		return code39Description;
	}

	@Override
	public ECodeDescription getEanDescription()
	{
		return eanDescription;
	}
}
