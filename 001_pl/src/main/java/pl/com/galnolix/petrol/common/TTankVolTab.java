/*
 * Holds a tank calibration table that maps fuel height in millimetres to volume, keyed and ordered
 * by height. It is read from and written to a UDR structure with a "number" field and a "Table" of
 * items. It can be copied deeply, with or without the id. height2volume turns a height into a
 * volume by exact lookup, by linear interpolation between neighbouring rows, or by extrapolation
 * past either end. compareTo orders tables by id, then number, then size, then the volume at each
 * height.
 */
package pl.com.galnolix.petrol.common;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TUdrXmlElement;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTankVolTab extends TUdrXmlElement implements ITankVolTab, Comparable<TTankVolTab> {

	/**
	 * Holds one item per height, and a later put with the same height replaces the earlier one.
	 * Ascending key order is what lets headMap and tailMap find neighbours.
	 */
	private SortedMap<Integer, TTankVolTabItem> data = Collections.synchronizedSortedMap(new TreeMap<Integer, TTankVolTabItem>());
	private int number;

	public TTankVolTab(int number) {
		this.number = number;
	}

	public TTankVolTab(int number, int id) {
		this.number = number;
		this.id = id;
	}

	/**
	 * Keeps the caller's map itself, without the synchronized wrapper, so later changes by the
	 * caller show up here.
	 */
	public TTankVolTab(SortedMap<Integer, TTankVolTabItem> data, int number) {
		this.data = data;
		this.number = number;
	}

	public TTankVolTab(UdrStruct ts) throws UdrException {
		super(ts);
		number = ts.getFieldIntegerValue("number");
		UdrTable vt = ts.getFieldTableValue("Table");
		for (int i = 0; i < vt.getCount(); i++) {
			TTankVolTabItem item = new TTankVolTabItem((UdrStruct) vt.getValue(i));
			// Rows with a repeated height overwrite each other, so the last one read wins.
			data.put(item.getHeightMm(), item);

		}
	}

	@Override
	public synchronized TBasicUdrStruct asUdr() throws UdrException {
		TBasicUdrStruct ts = super.asUdr();
		ts.addIntegerValue("number", number);
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (TTankVolTabItem item : data.values()) {
			table.addElement(item.asUdr());
		}
		ts.addTableValue("Table", table);
		return ts;
	}

	public synchronized TTankVolTab duplicate() {
		return duplicate(true);
	}

	/**
	 * Each volume is rebuilt through TNumbersFactory so the copy does not share INumber objects.
	 * With withId false, the id keeps its default.
	 */
	public synchronized TTankVolTab duplicate(boolean withId) {
		TTankVolTab d = new TTankVolTab(number);
		if (withId) {
			d.id = id;
		}
		for (TTankVolTabItem item2 : data.values()) {
			TTankVolTabItem item = new TTankVolTabItem(item2.getHeightMm(), TNumbersFactory.createNumber(item2.getVolume()));
			d.data.put(item.getHeightMm(), item);
		}
		return d;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public ITankVolTabItem[] getTable() {
		// Items come out in ascending height order.
		return data.values().toArray(new TTankVolTabItem[data.size()]);
	}

	@Override
	/**
	 * height - w mm
	 * 
	 */
	public synchronized INumber height2volume(int height) {
		// An empty table gives zero for any height.
		if (data.size() == 0) {
			return TNumbersFactory.ZERO;
		}
		TTankVolTabItem exp = data.get(height);
		if (exp != null) {
			return exp.getVolume();
		} else {
			TTankVolTabItem head = null;
			TTankVolTabItem tail = null;
			SortedMap<Integer, TTankVolTabItem> temp = data.headMap(height);
			if (temp.size() > 0) {
				head = temp.get(temp.lastKey());
			}
			temp = data.tailMap(height);
			if (temp.size() > 0) {
				tail = temp.get(temp.firstKey());
			}
			INumber vol = TNumbersFactory.ZERO;
			if (head == null && tail == null) {
				System.err.println("Brak danych aby wyznaczyć objętość, head = null, tail = null");
				return TNumbersFactory.ZERO;
			} else if (head == null) {
				// Below the first row, the volume is scaled from the origin. Example: tail at 100
				// mm with 500 and height 40 give 5.0000 per mm and 500 − 60×5 = 200.
				INumber vol1mm = tail.getVolume().divideStd(TNumbersFactory.createNumber(tail.getHeightMm()), 4);
				vol = tail.getVolume().subtract(TNumbersFactory.createNumber(tail.getHeightMm() - height).multiply(vol1mm));
			} else if (tail == null) {
				// Above the last row, the average volume per mm from zero to that row is extended.
				// Example: head at 200 mm with 1000 and height 250 give 1000 + 50×5 = 1250.
				INumber vol1mm = head.getVolume().divideStd(TNumbersFactory.createNumber(head.getHeightMm()), 4);
				vol = head.getVolume().add(TNumbersFactory.createNumber(height - head.getHeightMm()).multiply(vol1mm));
			} else {
				// Between rows, the slope of the two neighbours is used. Example: 100 mm→500 and
				// 200 mm→1100 give 6 per mm, so 150 mm gives 800. The slope keeps 4 decimals and
				// the result is rounded to 2.
				INumber vol1mm = tail.getVolume().subtract(head.getVolume()).divideStd(TNumbersFactory.createNumber(tail.getHeightMm() - head.getHeightMm()), 4);
				vol = head.getVolume().add(TNumbersFactory.createNumber(height - head.getHeightMm()).multiply(vol1mm));
			}
			return vol.round(2);
		}
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Replaces the whole table with new items copied from the arguments; repeated heights keep the
	 * last one.
	 */
	public synchronized void setTable(ITankVolTabItem... data) {
		this.data.clear();
		for (ITankVolTabItem item : data) {
			this.data.put(item.getHeightMm(), new TTankVolTabItem(item.getHeightMm(), item.getVolume()));
		}
	}

	@Override
	public String toString() {
		return String.format("id=%d, nr=%d, rozmiar=%d", id, number, data.size());
	}

	@Override
	public int compareTo(TTankVolTab volTab) {
		int cmp = TTools.compareTo(id, volTab.getId());
		if (cmp == 0) {
			cmp = TTools.compareTo(number, volTab.getNumber());
		}
		if (cmp == 0) {
			// Sizes are compared before the items so that the loop below only runs for tables of
			// equal length.
			cmp = TTools.compareTo(data.size(), volTab.getTable().length);
		}
		if (cmp == 0) {
			for (Map.Entry<Integer, TTankVolTabItem> e : data.entrySet()) {
				TTankVolTabItem item = volTab.data.get(e.getKey());
				if (item == null) {
					// With equal sizes, a height missing from the other table ranks this one
					// higher.
					return 1;
				} else {
					cmp = e.getValue().getVolume().compareTo(item.getVolume());
					if (cmp != 0) {
						return cmp;
					}
				}
			}
		}
		return cmp;
	}
}
