/*
 * Label field describing a line by its line style and a thickness value.
 */
package pl.com.galnolix.labelprinting2;

public interface ILabelFormatFieldLine extends ILabelFormatFieldBase
{
	ELineType getLineType();

	int LineThickDmm();
}
