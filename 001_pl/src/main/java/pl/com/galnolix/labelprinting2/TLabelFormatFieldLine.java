/*
 * Line label field storing a thickness value and a line type, with the background fixed to white.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Color;

class TLabelFormatFieldLine extends ALabelFormatField implements ILabelFormatFieldLine
{
	private final int lineThickDmm;
	private final ELineType lineType;

	/**
	 * Arguments reach the base as (y0, x0, y1, x1) in its x1, y1, x2, y2 slots, so y0 becomes the
	 * rectangle's left coordinate.
	 */
	TLabelFormatFieldLine(int y0, int x0, int y1, int x1, Color foreground, ELayer layer, int lineThickDmm, ELineType lineType)
	{
		super(y0, x0, y1, x1, Color.WHITE, foreground, layer);
		this.lineThickDmm = lineThickDmm;
		this.lineType = lineType;
	}

	@Override
	public int LineThickDmm()
	{
		return lineThickDmm;
	}

	@Override
	public ELineType getLineType()
	{
		return lineType;
	}
}
