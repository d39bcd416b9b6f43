package pl.com.galnolix.posbc;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Abstract implementation of the IPOSApplication interface providing default implementations
 * of the optional methods. addItem(), addCoupon(), addTender(), addCustomer(), getTotals(),
 * queryStatus(), reprintReceipts(), suspend(), voidLastItem() and voidTransaction() must be
 * implemented inside descendant classes.
 */
public abstract class APOSApplication implements IPOSApplication {
	/**
	 * Every optional operation below is a no-op, so callers get no error when a descendant does
	 * not override it.
	 */
	@Override
	public void initialize(IBasicRequestFields arg0, int arg1, boolean arg2)
			throws EPOSApplicationException {
		// does nothing
	}

	@Override
	public void initializePrinter(IBasicRequestFields arg0) {
		// does nothing
	}

	@Override
	public void reportStatusEvents(IBasicRequestFields arg0) {
		// does nothing
	}

	@Override
	public void addReceiptLines() {
		// does nothing
	}

	@Override
	public void addCustomerBirthDate(IDateTime arg0, boolean arg1) {
		// does nothing
	}

	@Override
	public void terminate(boolean arg0, boolean arg1) {
		// does nothing		
	}

	@Override
	public void signOff() {
		// does nothing
	}

	@Override
	public void print(String arg0, boolean arg1) {
		// does nothing
	}

	/**
	 * Unlike the other defaults this one fails, telling the caller archived receipts are not
	 * supported.
	 */
	@Override
	public void printArchivedReceipts(boolean arg0)
			throws EPOSApplicationException {
		throw new EPOSApplicationException(EPOSApplicationException.EExcType.ARCHIVED_RECEIPTS_NOT_AVAILABLE);
	}

	@Override
	public void archiveCurrentReceipts(String[] arg0, boolean arg1) {
		// does nothing		
	}

	@Override
	public void printCurrentReceipts(String[] arg0, boolean arg1) {
		// does nothing
	}

	@Override
	public void replayCurrentReceipts(String[] arg0) {
		// does nothing
	}

	@Override
	public void purgeArchivedReceipts() {
		// does nothing
	}
}
