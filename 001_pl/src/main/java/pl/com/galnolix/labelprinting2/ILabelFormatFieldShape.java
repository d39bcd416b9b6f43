/*
 * Label field describing a drawn shape by its kind, line style, thickness, two radius values and
 * whether it is filled.
 */
package pl.com.galnolix.labelprinting2;

public interface ILabelFormatFieldShape extends ILabelFormatFieldBase
{
	ELineType getLineType();

	int LineThickDmm();

	int getRadiusX();

	int getRadiusY();

	EShapeType getShapeType();

	boolean getFilled();

	enum EShapeType
	{
		Rectangle, RoundedRect, Ellipse;
	}
}
