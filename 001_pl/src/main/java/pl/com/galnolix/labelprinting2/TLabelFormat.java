/*
 * Holds a label layout: its fields, its size, paper type and orientation, and printer dead-area,
 * margin and gap values. Everything except the field list is fixed at construction. The
 * constructor copies the given array into its own list and addField appends more fields. getFields
 * builds a new array on every call, so changing the returned array leaves the format unchanged.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.Dimension;
import java.util.ArrayList;

class TLabelFormat implements ILabelFormat
{
	private final ArrayList<ILabelFormatFieldBase> fields;
	private final Dimension sizeMm;
	private final int specPrnGapYMm;
	private final int specPrnHeadSizeMm;
	private final int sysPrnDeadXMm;
	private final int sysPrnDeadYMm;
	private final int sysPrnGapLeftMm;
	private final int sysPrnGapTopMm;
	private final int sysPrnGapXMm;
	private final int sysPrnGapYMm;
	private final EPaperType sysPrnPageLayoutPaperType;
	private final EPaperOrientation sysPrnPaperOrientation;
	private final Dimension sysPrnPaperSize;

	/**
	 * Iterating the array means a null fields array throws NullPointerException. Null elements are
	 * stored as they are, and both Dimension arguments are kept by reference.
	 */
	TLabelFormat(ILabelFormatFieldBase[] fields, Dimension sizeMm, EPaperType sysPrnPageLayoutPaperType, Dimension sysPrnpaperSize, EPaperOrientation sysPrnPaperOrientation,
			int sysPrnDeadXMm, int sysPrnDeadYMm, int sysPrnGapLeftMm, int sysPrnGapTopMm, int sysPrnGapXMm, int sysPrnGapYMm, int specPrnHeadSizeMm, int specPrnGapYMm)
	{
		this.fields = new ArrayList<ILabelFormatFieldBase>();
		for (ILabelFormatFieldBase field : fields)
		{
			this.fields.add(field);
		}
		this.sizeMm = sizeMm;
		this.sysPrnPageLayoutPaperType = sysPrnPageLayoutPaperType;
		this.sysPrnPaperSize = sysPrnpaperSize;
		this.sysPrnPaperOrientation = sysPrnPaperOrientation;
		this.sysPrnDeadXMm = sysPrnDeadXMm;
		this.sysPrnDeadYMm = sysPrnDeadYMm;
		this.sysPrnGapLeftMm = sysPrnGapLeftMm;
		this.sysPrnGapTopMm = sysPrnGapTopMm;
		this.sysPrnGapXMm = sysPrnGapXMm;
		this.sysPrnGapYMm = sysPrnGapYMm;
		this.specPrnHeadSizeMm = specPrnHeadSizeMm;
		this.specPrnGapYMm = specPrnGapYMm;
	}

	/**
	 * Fields are appended in call order, and getFields returns them in that order after the
	 * constructor's fields.
	 */
	void addField(ILabelFormatFieldBase field)
	{
		fields.add(field);
	}

	@Override
	public ILabelFormatFieldBase[] getFields()
	{
		// A fresh array sized to the current list is returned on each call.
		return fields.toArray(new ILabelFormatFieldBase[fields.size()]);
	}

	@Override
	public Dimension getSizeMm()
	{
		// The stored Dimension itself is returned, so a caller that changes it also changes this
		// format.
		return sizeMm;
	}

	@Override
	public int getSpecPrnGapYMm()
	{
		return specPrnGapYMm;
	}

	@Override
	public int getSpecPrnHeadSizeMm()
	{
		return specPrnHeadSizeMm;
	}

	@Override
	public int getSysPrnDeadXMm()
	{
		return sysPrnDeadXMm;
	}

	@Override
	public int getSysPrnDeadYMm()
	{
		return sysPrnDeadYMm;
	}

	@Override
	public int getSysPrnGapLeftMm()
	{
		return sysPrnGapLeftMm;
	}

	@Override
	public int getSysPrnGapTopMm()
	{
		return sysPrnGapTopMm;
	}

	@Override
	public int getSysPrnGapXMm()
	{
		return sysPrnGapXMm;
	}

	@Override
	public int getSysPrnGapYMm()
	{
		return sysPrnGapYMm;
	}

	@Override
	public EPaperType getSysPrnPageLayoutPaperType()
	{
		return sysPrnPageLayoutPaperType;
	}

	@Override
	public EPaperOrientation getSysPrnPaperOrientation()
	{
		return sysPrnPaperOrientation;
	}

	@Override
	public Dimension getSysPrnPaperSize()
	{
		return sysPrnPaperSize;
	}
}
