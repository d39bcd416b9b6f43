/*
 * Keeps a sorted index over a discount-level buffer. The index holds the buffer row numbers of
 * non-deleted records, ordered by ascending level number, and every accessor maps a view position
 * through it to the buffer record. The view registers itself with the buffer on construction and
 * rebuilds the whole index on each change notification. It then tells its UI listener on the Swing
 * event thread. dispose unregisters the view from the buffer.
 */
package pl.com.galnolix.retail.customers;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

class TDiscountLevelTableView implements IDiscountLevelTableView {

	private IDiscountLevelBuffer buffer = null;
	private ITableModelChangeListener listener = null;
	/**
	 * Holds buffer row numbers, not records. For example, buffer rows 0, 1, 2 with levels 5, 2, 1,
	 * where row 1 is deleted, give the index [2, 0], so view position 0 is level 1.
	 */
	private ArrayList<TIndexRec> ViewTab = new ArrayList<TIndexRec>();

	TDiscountLevelTableView(IDiscountLevelBuffer buffer) {
		this.buffer = buffer;
		ViewTab.clear();
		for (int i = 0; i < this.buffer.getCount(); i++) {
			if (!this.buffer.getIsDelete(i)) {
				ViewTab.add(TDataBufferFactory.createIndexRec(i));
			}
		}
		Collections.sort(ViewTab, new TDiscountLevelComparator(true,0));
		this.buffer.addChangeListener(this);
	}

	/**
	 * Compares the level numbers of the two buffer rows. When Ascending is false the sign of the
	 * result is flipped.
	 */
	private class TDiscountLevelComparator implements Comparator<TIndexRec> {

		private boolean Ascending = false;

		public TDiscountLevelComparator(boolean Ascending, int SortedColumn) {
			this.Ascending = Ascending;
		}

		public int compare(TIndexRec r1, TIndexRec r2) {
			int Result = 0;
			String Value1 = "";
			String Value2 = "";
			int IntValue = 0;
			int IntValue1 = 0;
			int IntValue2 = 0;
			IntValue1 = buffer.get(r1.getRowNo()).getLevelNumber();
			IntValue2 = buffer.get(r2.getRowNo()).getLevelNumber();
			Result = IntValue1 < IntValue2 ? -1 : IntValue1 > IntValue2 ? 1
					: 0;
			if (Ascending == false)
				Result *= -1;
			return Result;
		}

	}

	public void dispose() {
		buffer.removeChangeListener(this);
	}

	public int getCount() {
		return ViewTab.size();
	}

	public INumber getDiscountValueAt(int index) {
		return buffer.get(ViewTab.get(index).getRowNo()).getDiscountValue();
	}

	public UdrIdentifier getIdAt(int index)
			throws CustomerInvalidParameterException {
		return buffer.get(ViewTab.get(index).getRowNo()).getId();
	}

	/**
	 * Linear scan over view positions. A missing id and a failed comparison both raise
	 * CustomerInvalidParameterException, so callers never receive a sentinel index.
	 */
	public int getIndexById(UdrIdentifier projectid)
			throws CustomerInvalidParameterException {
		for (int i = 0; i < getCount(); i++) {
			try {
				if (getIdAt(i).compareUdr(projectid) == 0) {
					return i;
				}
			} catch (UdrException e) {
				throw new CustomerInvalidParameterException(
						"Błąd podczas szukania identyfikatora", e);
			}
		}
		throw new CustomerInvalidParameterException(
				"Identyfikator nie został znaleziony");
	}

	public int getLevelAt(int index) {
		return buffer.get(ViewTab.get(index).getRowNo()).getLevelNumber();
	}

	public void removeTableModelChangeListener() {
		listener = null;

	}

	/**
	 * The changed record numbers are not used; the full index is rebuilt under the view's lock.
	 * The queued task reads the listener again, so a listener cleared in the meantime is not
	 * called.
	 */
	public void notifyChange(long[] changedRecords) {
		int i = 0;
		synchronized (this) {
			ViewTab.clear();
			for (i = 0; i < buffer.getCount(); i++) {
				if (!buffer.getIsDelete(i)) {
					ViewTab.add(TDataBufferFactory.createIndexRec(i));
				}
			}
			Collections.sort(ViewTab, new TDiscountLevelComparator(true,0));
		}
		if (listener != null) {
			EventQueue.invokeLater(new Runnable() {

				public void run() {
					ITableModelChangeListener current = listener;
					if (current != null) {
						current.updateData();
					}
				}

			});
		}
	}

	public void setTableModelChangeListener(ITableModelChangeListener listener) {
		this.listener = listener;

	}

	/**
	 * Every row is reported editable.
	 */
	public boolean isObjectReadOnly(int index) {
		return false;
	}

}
