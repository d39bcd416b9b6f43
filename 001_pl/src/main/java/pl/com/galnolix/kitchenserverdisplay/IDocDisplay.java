/*
 * Declares the contract for a displayed document: its name, identifier, quantity, printer numbers,
 * time, day counter, order and table numbers, user and kitchen comment. It also covers status
 * flags for error, return, deleted and closed, and change tracking through setChanges,
 * cancelChanges, markChanges and isChanged. Two comparison methods check a document against a
 * newer one, and toUdr converts it to a UdrStruct and may throw UdrException. Items are reached by
 * index through getItem and getItemCount, or as a done array through getItemsDone and
 * setItemsDone.
 */
package pl.com.galnolix.kitchenserverdisplay;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IDocDisplay {

	public String getDocName();

	public INumber getQuantity();

	public int getPosPrinterId();

	public UdrIdentifier getDocId();

	public void setTime(IDateTime dateTime);

	public long getUtc();

	public int getPrinterNumber();

	public IDateTime getTime();

	public int getDocDayCounter();

	public void setDocDayCounter(int docDayCounter);

	public IDocDisplayItem getItem(int i);

	public int getItemCount();

	public void setSendError();

	public boolean isError();

	public boolean isReturn();

	public boolean isDeleted();

	public boolean isClose();

	public DokumentDisplayType getType();

	public void setType(DokumentDisplayType type);

	public UdrStruct toUdr() throws UdrException;

	public boolean compareTo(IDocDisplay newDoc);

	public boolean compareToDone(IDocDisplay newDoc);

	public void setDeleted();

	public void setChanges();

	public void cancelChanges();

	public void markChanges(IDocDisplay doc);

	public boolean isChanged();

	public boolean compareDokid(UdrIdentifier id);

	public IDocDisplayItem[] getItemsDone();

	public void setItemsDone(IDocDisplayItem[] done);

	public IDocDisplay changeOrderDone();

	public String getFullPosOrderNo();

	public String getOrderNo();

	public String getGastroTableNo();

	public String getUserName();

	public String getKitchenComment();

	public boolean isAllowedReadByKitchenScreen();

	public void setAllowedReadByKitchenScreen(boolean allow);

	public boolean getLeavePrintingOrderIfNotChanged();

	public void setLeavePrintingOrderIfNotChanged(boolean leave);

	public boolean isKitchenCommentChanged();

	/**
	 * The contract for one line of a document: name, quantity, item id and storno and formula
	 * flags. It also provides an equality check, conversion to UdrStruct, adding to the quantity,
	 * duplication and the selected comments.
	 */
	static interface IDocDisplayItem {

		public String getName();

		public INumber getQuantity();

		public int getItemId();

		public boolean isItemStorno();

		boolean isFormulaItem();

		public boolean isChanged();

		public boolean isEqual(IDocDisplayItem thisItem);

		public UdrStruct toUdr();

		public void addQuantity(INumber quantity);

		public IDocDisplayItem duplicate();

		public String[] getSelectedGastroComments();
	}

	/**
	 * The four document states returned by getType and set by setType.
	 */
	public enum DokumentDisplayType {
		DOC_OPEN, DOC_WRITE_NORMAL, DOC_CANCELED, DOC_RETURN
	};
}
