/*
 * Stores a receipt description of any length as rows of at most 255 characters in
 * ReceiptDescription, keyed by ReceiptId, PosId and DescType, with Ordinal giving each chunk's
 * position. write deletes the existing rows, inserts one row per chunk with ordinals counted from
 * 0, and then restores the object's fields. read loads every row and takes the keys from the first
 * one. It then sorts the chunks by Ordinal and joins them back into Description.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ReceiptDescription extends Entity
{
    public Pos72ReceiptDescription()
	{
		this(new TBasicUdrStruct());
	}

	public Pos72ReceiptDescription(UdrStruct udr)
	{
		updateStructure(udr, false);
	}

	public static final void main(String[] argv)
	{
		Entity.generateGetAndSet(Pos72ReceiptDescription.class);
		Entity.generateUpdateStructure(Pos72ReceiptDescription.class);
	}

	@Override
	protected String getTableName()
	{
		return "ReceiptDescription";
	}

	public int write(ISqlDbResource resource, String source, boolean throwExc, String... specialParameters) throws ESqlDbException
	{
		// Saved because the loop overwrites Ordinal and Description for each chunk. The finally
		// block restores them, so the object keeps the full text even when an insert fails.
		int origOrdinal = getOrdinal();
		String origDescription = getDescription();
		try
		{
			dbxDelete(resource, throwExc);
			String[] descrParts = getDescription255();
			// One insert per chunk with Ordinal equal to its index; a 600-character description
			// gives chunks of 255, 255 and 90 characters with ordinals 0, 1 and 2.
			for (int i = 0; i < descrParts.length; i++)
			{
				setOrdinal(i);
				setDescription(descrParts[i]);
				dbxInsert(source, resource, throwExc, specialParameters);
			}
		} catch (ESqlDbException ex)
		{
			throw ex;
		} finally
		{
			setOrdinal(origOrdinal);
			setDescription(origDescription);
		}
		// The receipt id is unboxed to int, so it must be set before write is called.
		return this.getReceiptId();
	}

	public void read(ISqlDbResource resource, boolean throwExc) throws ESqlDbException, UdrException
	{
		UdrClosableIterator rs = dbxSelect(resource, throwExc);
		List<DescriptionPart> descriptionParts = new ArrayList<DescriptionPart>();
		if (rs != null)
		{
			try
			{
			// Only the first row supplies ReceiptId, PosId and DescType; later rows only add
			// description chunks.
			if (rs.next())
			{
				UdrStruct udrstr = rs.getCurrentValue();
				setReceiptId(udrstr.getFieldIntegerValue("ReceiptId"));
				setPosId(udrstr.getFieldIntegerValue("PosId"));
				setDescType(udrstr.getFieldIntegerValue("DescType"));
				DescriptionPart dp = new DescriptionPart();
				dp.ordinal = udrstr.getFieldIntegerValue("Ordinal");
				dp.description = udrstr.getFieldStringValue("Description");
				descriptionParts.add(dp);
			}
			while (rs.next())
			{
				UdrStruct udrstr = rs.getCurrentValue();
				DescriptionPart dp = new DescriptionPart();
				dp.ordinal = udrstr.getFieldIntegerValue("Ordinal");
				dp.description = udrstr.getFieldStringValue("Description");
				descriptionParts.add(dp);
			}
			// With no rows the list stays empty and Description becomes "".
			setDescription(connectDescriptionParts(descriptionParts));
			} finally
			{
				// The cursor is closed in finally even when reading a row throws.
				rs.close();
			}
		}
	}

	//<editor-fold defaultstate="collapsed" desc="Getter and Setters">
	public Integer getReceiptId()
	{
		return getInteger("ReceiptId");
	}

	public void setReceiptId(Integer receiptId)
	{
		setInteger("ReceiptId", receiptId);
	}

	public Integer getPosId()
	{
		return getInteger("PosId");
	}

	public void setPosId(Integer posId)
	{
		setInteger("PosId", posId);
	}

	public Integer getDescType()
	{
		return getInteger("DescType");
	}

	public void setDescType(Integer descType)
	{
		setInteger("DescType", descType);
	}

	public Integer getOrdinal()
	{
		return getInteger("Ordinal");
	}

	/**
	 * Kolejność ustawiana jest automatycznie przy każdym zapisie. Użycie dostępnej publicznie
	 * metody setOrdinal w żaden sposób nie wpływa na proces zapisu, a jedyne co może zrobić to
	 * wprowadzić kolejność, która nie ma sensu. Tej metody nie należy używać.
	 *
	 * @param ordinal
	 */
	@Deprecated
	public void setOrdinal(Integer ordinal)
	{
		setInteger("Ordinal", ordinal);
	}

	public String getDescription()
	{
		return getString("Description");
	}

	public void setDescription(String description)
	{
		setString("Description", description);
	}

    //</editor-fold>

	private void updateStructure(UdrStruct udr, boolean truncString)
	{
		putIdInteger("ReceiptId", udr, false, truncString);
		putIdInteger("PosId", udr, false, truncString);
		putIdInteger("DescType", udr, false, truncString);
		putInteger("Ordinal", udr, truncString);
		putString("Description", udr, truncString);
	}

	private String[] getDescription255()
	{
		List<String> descriptionParts = new ArrayList<String>();
		String description = getString("Description");
		String tmp;
		// A null or empty description gives one empty chunk, so write still inserts one row. A
		// description of only spaces is non-empty but trims to "", which gives no chunks and no
		// inserted rows.
		if (description == null || description.length() <= 0)
			descriptionParts.add("");
		else
		{
			tmp = description.trim();
			while (tmp.length() > 0)
			{
				if (tmp.length() > 255)
				{
					// Cuts the first 255 characters off the trimmed text; the remainder goes round
					// the loop again.
					descriptionParts.add(tmp.substring(0, 255));
					tmp = tmp.substring(255);
				} else
				{
					descriptionParts.add(tmp);
					tmp = "";
				}
			}
		}
		return descriptionParts.toArray(new String[0]);
	}

	private String connectDescriptionParts(List<DescriptionPart> descriptionParts)
	{
		// Bubble sort by ascending ordinal. After each pass the largest ordinal left has moved to
		// the end, so size shrinks by one. Ordinals 2, 0, 1 become 0, 1, 2.
		int size = descriptionParts.size() - 1;

		for (int i = 0; i < descriptionParts.size() - 1; i++)
		{
			for (int j = 0; j < size; j++)
			{
				if (descriptionParts.get(j).ordinal > descriptionParts.get(j + 1).ordinal)
				{
					DescriptionPart tmp = descriptionParts.get(j);
					descriptionParts.set(j, descriptionParts.get(j + 1));
					descriptionParts.set(j + 1, tmp);
				}
			}
			size--;
		}

		StringBuilder description = new StringBuilder("");
		// The chunks are concatenated in sorted order with no separator.
		for (int i = 0; i < descriptionParts.size(); i++)
		{
			description.append(descriptionParts.get(i).description);
		}
		return description.toString();
	}

	/**
	 * Pairs one row's Ordinal with its text while read sorts the chunks.
	 */
	private class DescriptionPart
	{
		public int ordinal;
		public String description;
	}
}
