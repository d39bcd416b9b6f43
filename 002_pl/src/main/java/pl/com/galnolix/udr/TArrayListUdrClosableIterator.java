/*
 * Walks an in-memory list of UdrStruct rows as a UdrClosableIterator, with no SQL behind it and
 * nothing to release on close.
 */
package pl.com.galnolix.udr;

import java.util.ArrayList;

class TArrayListUdrClosableIterator implements UdrClosableIterator
{
	ArrayList<UdrStruct> locTab;
	/**
	 * Starts before the first row, so next() must return true before getCurrentValue is called; an
	 * empty list never advances.
	 */
	int index = -1;
	
	TArrayListUdrClosableIterator(ArrayList<UdrStruct> locTab)
	{
		this.locTab = locTab;
	}
	
	@Override
	public void close()
	{
		// nop;
	}

	@Override
	public boolean next() throws UdrException
	{
		if (index + 1 < locTab.size())
		{
			index++;
			return true;
		}
		return false;
	}

	@Override
	public UdrStruct getCurrentValue() throws UdrException
	{
		if (index >= 0 && index < locTab.size())
			return locTab.get(index);
		throw new UdrException("Brak wartości");
	}

	@Override
	public String getSql()
	{
		// dane z listy, nie na podstawie SELECTA
		return "";
	}

}
