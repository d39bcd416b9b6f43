package pl.com.galnolix.labelprinting2;

import java.awt.Dimension;

/**
 * Read-only description of a label layout: its fields, label size, paper setup and
 * printer-specific spacing.
 */
public interface ILabelFormat
{

	/**
	 * Constant names are used as they stand. Renaming them breaks any code that refers to them or
	 * parses them by name.
	 */
	public enum EPaperOrientation
	{
		Portait, Lanscape;
	}

	/**
	 * Adding or reordering constants changes their ordinal() values.
	 */
	public enum EPaperType
	{
		P0_A4, P1_A5, P2_B4, P3_B5, P4_DL, P5_C5, P6_B5, P7_UserDefined;
	}

	/**
	 * Zwraca tablicę pól etykiety.
	 * 
	 * @return
	 */
	public ILabelFormatFieldBase[] getFields();

	/**
	 * Zwraca rozmiar etykiety.
	 * 
	 * @return
	 */
	public Dimension getSizeMm();

	/**
	 * Zwraca typ papieru.
	 * 
	 * @return
	 */
	public EPaperType getSysPrnPageLayoutPaperType();

	/**
	 * Zwraca wrymiary papieru.
	 * 
	 * @return
	 */
	public Dimension getSysPrnPaperSize();

	/**
	 * Zwraca orientację drukowania.
	 * 
	 * @return
	 */
	public EPaperOrientation getSysPrnPaperOrientation();

	/**
	 * Zwraca martwe obszary drukarki.
	 * 
	 * @return
	 */
	public int getSysPrnDeadXMm();

	/**
	 * Zwraca martwe obszary drukarki.
	 * 
	 * @return
	 */
	public int getSysPrnDeadYMm();

	/**
	 * Zwraca margines dla etykiets.
	 * 
	 * @return
	 */
	public int getSysPrnGapLeftMm();

	/**
	 * Zwraca margines dla etykiets.
	 * 
	 * @return
	 */
	public int getSysPrnGapTopMm();

	/**
	 * Zwraca margines dla etykiets.
	 * 
	 * @return
	 */
	public int getSysPrnGapXMm();

	/**
	 * Zwraca margines dla etykiets.
	 * 
	 * @return
	 */
	public int getSysPrnGapYMm();

	/**
	 * Zwraca specyficzne dla biblioteki <b>iLabel2</b> cechy drukarki - rozmiar głowicy.
	 * 
	 * @return
	 */
	public int getSpecPrnHeadSizeMm();

	/**
	 * Zwraca specyficzne dla biblioteki <b>iLabel2</b> cechy drukarki - przerwa między etykietami.
	 * 
	 * @return
	 */
	public int getSpecPrnGapYMm();

}
