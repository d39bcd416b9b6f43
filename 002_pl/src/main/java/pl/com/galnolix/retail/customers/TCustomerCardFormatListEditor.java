/*
 * Keeps an editable in-memory table of the active customer card formats read from a data source,
 * and writes changes back to the source only when acceptChanges is called. A deleted row leaves
 * the table at once, and if it was already stored it is also queued in delTab. On acceptChanges
 * the queued formats are deleted from the source, then every format still in the table is written.
 * Item editors wrap a factory-made format editor, check that the prefix is unique in the shared
 * table, re-sort it and set the shared modified flag. cancelChanges puts queued deletions back and
 * clears that flag.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TCustomerCardFormatListEditor implements ICustomerCardFormatListEditor {

	/**
	 * Data source that supplies the formats, the list-level read-only rule and the delete and
	 * write calls; never null once the constructor returns.
	 */
	private ICustomerCardFormatDs  locFormatMgr = null;
	private boolean                locIsModified = false; 
	private TCustomerCardFormatTableView   locFormatTable = null;
	/**
	 * Formats removed from the table that already have an id, held until acceptChanges deletes
	 * them from the source or cancelChanges puts them back.
	 */
	private ArrayList<ICustomerCardFormat> delTab = new ArrayList<ICustomerCardFormat>(); 
	
	TCustomerCardFormatListEditor(ICustomerCardFormatDs locFormatMgr) 
	throws ECustomerEditingException {
		super();
		// The null check comes before any use, so a half-built editor is never returned.
		if (locFormatMgr==null) 
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_MANAGER_MUST_BE_SET);
		this.locFormatMgr = locFormatMgr;
		try {
			ICustomerCardFormat[] tab = locFormatMgr.getActiveICustomerCardFormats();
			this.locFormatTable = new TCustomerCardFormatTableView(tab);
		} catch (Exception e) {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_READ_ERROR);
		}
	}

	/**
	 * Per-row editor that shares the outer table and modified flag; locIndex is the row being
	 * edited, or -1 for a format not yet in the table.
	 */
	private class TLocCustomerCardFormatEditor implements ICustomerCardFormatEditor {
		
		private ICustomerCardFormat  format = null;
		private ICustomerCardFormatEditor formatEditor = null;
		private int  locIndex = -1;
		
		public TLocCustomerCardFormatEditor(ICustomerCardFormat format, int locIndex) {
			super();
			this.locIndex = locIndex;
			this.format = format;
			this.formatEditor = TCustomersFactory.createCustomerCardFormatEditor(this.format);
		}

		public TLocCustomerCardFormatEditor() {
			super();
			this.locIndex = -1;
			this.format = TCustomersFactory.createCustomerCardFormat();
			this.formatEditor = TCustomersFactory.createCustomerCardFormatEditor(this.format);
		}
		
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#acceptChanges()
		 */
		public void acceptChanges() throws ECustomerEditingException {
			// The -1 index set by the no-argument constructor sends a fresh format to acceptNew,
			// which adds a row instead of updating one.
			if (locIndex==-1) 
				acceptNew();
			else 
				acceptExisting();
		}
		public void acceptNew() throws ECustomerEditingException {
			try {
				formatEditor.acceptChanges();
				// Prefix comparison ignores case, so a new "ab" is rejected when "AB" is already
				// listed; the wrapped editor has already accepted its changes before this check
				// runs.
				for (int i=0; i<locFormatTable.getCount(); i++) {
					if (locFormatTable.getPrefixValueAt(i).compareToIgnoreCase(format.getFormatMask().getPrefixValue())==0) 
						throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_FOR_PREFIX_NOT_EXISTS);
				}
				locFormatTable.add(this.format);
				// Re-sorting after each add means row numbers given out earlier may now point at
				// other formats.
				locFormatTable.sort();
				locIsModified = true;
			} catch (CustomerInvalidParameterException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
			}
		}
		public void acceptExisting() throws ECustomerEditingException {
			try {
				// The editor's own row is skipped so that saving an unchanged prefix does not
				// clash with itself; the check runs before the wrapped editor accepts anything.
				for (int i=0; i<locFormatTable.getCount(); i++) {
					if (i==locIndex) continue;
					if (locFormatTable.getPrefixValueAt(i).compareToIgnoreCase(format.getFormatMask().getPrefixValue())==0) 
						throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_FOR_PREFIX_NOT_EXISTS);
				}
				formatEditor.acceptChanges();
				locFormatTable.sort();
				locIsModified = true;
			} catch (CustomerInvalidParameterException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
			}
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#cancelChanges()
		 */
		public void cancelChanges() {
			// Delegates to the wrapped format editor; the shared modified flag of the list is left
			// as it is.
			formatEditor.cancelChanges();
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#getCardCodeTypeDef()
		 */
		public IPropertyEnumDef getCardCodeTypeDef() {
			return formatEditor.getCardCodeTypeDef();
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#getCustomerCode(java.lang.String)
		 */
		public String getCustomerCode(String cardCode) {
			return formatEditor.getCustomerCode(cardCode);
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#getDiscountLevel(java.lang.String)
		 */
		public int getDiscountLevel(String cardCode) {
			return formatEditor.getDiscountLevel(cardCode);
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#getFormatMask()
		 */
		public ICustomerCardFormat.ICardFormatMask getFormatMask() {
			return formatEditor.getFormatMask();
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#getValidUntilDate(java.lang.String)
		 */
		public IDateTime getValidUntilDate(String cardCode) {
			return formatEditor.getValidUntilDate(cardCode);
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#isCustomerCodeAvailable()
		 */
		public boolean isCustomerCodeAvailable() {
			return formatEditor.isCustomerCodeAvailable();
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#isDiscountLevelAvailable()
		 */
		public boolean isDiscountLevelAvailable() {
			return formatEditor.isDiscountLevelAvailable();
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#isModified()
		 */
		public boolean isModified() {
			// Returns the flag of the whole list rather than a per-format state, so it is true if
			// any edit or delete has been accepted.
			return locIsModified;
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#isValidUntilDateAvailable()
		 */
		public boolean isValidUntilDateAvailable() {
			return formatEditor.isValidUntilDateAvailable();
		}
		/* (non-Javadoc)
		 * @see pl.com.galnolix.retail.customers.ICustomerCardFormatEditor#setFormatMask(pl.com.galnolix.retail.customers.ICustomerCardFormat.ICardFormatMask)
		 */
		public void setFormatMask(ICustomerCardFormat.ICardFormatMask mask) 
		throws ECustomerEditingException {
			formatEditor.setFormatMask(mask);
		}
		
	}

	@Override
	public ICustomerCardFormatTableView getListDefinition() {
		return this.locFormatTable;
	}

	@Override
	public ICustomerCardFormatEditor getItemEditor(int nr, boolean forWritting) 
	throws ECustomerEditingException {
		// Read-only checks apply only to write access; read access goes straight to the range
		// check.
		if (forWritting) {
			if (isListReadOnly())
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY);
			if (isObjectReadOnly(nr)) 
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_IS_READ_ONLY);
		}		
		// For row 3 in a table of 3 rows, isObjectReadOnly returns false when the table rejects
		// the index, so this check is what throws NO_CARD_FORMAT_IS_SELECTED.
		if (nr<0 || nr>=this.locFormatTable.getCount())
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NO_CARD_FORMAT_IS_SELECTED);
		ICustomerCardFormat format;
		try {
			format = this.locFormatTable.getFormatAt(nr);
		} catch (CustomerInvalidParameterException e) {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NO_CARD_FORMAT_IS_SELECTED);
		}
		return new TLocCustomerCardFormatEditor(format, nr);
	}

	@Override
	public void deleteItem(int nr) throws ECustomerEditingException {
		if (isListReadOnly())
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY);
		if (isObjectReadOnly(nr)) 
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_IS_READ_ONLY);
		if (nr<0 || nr>=this.locFormatTable.getCount())
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NO_CARD_FORMAT_IS_SELECTED);
		try {
			// A row with a null id was never stored, so it is just dropped from the table and
			// nothing is queued for deletion in the source.
			if (!this.locFormatTable.getIdAt(nr).isNull()) 
				delTab.add(this.locFormatTable.getFormatAt(nr));
			this.locFormatTable.delete(nr);
			this.locIsModified = true;
		} catch (CustomerInvalidParameterException e) {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NO_CARD_FORMAT_IS_SELECTED, e);
		}
	}

	@Override
	public String getItemName(int nr) 
	throws ECustomerEditingException {
		try {
			// Relies on the table to reject a bad index with CustomerInvalidParameterException,
			// which is mapped to NO_CARD_FORMAT_IS_SELECTED.
			return new String(this.locFormatTable.getPrefixValueAt(nr));
		} catch (CustomerInvalidParameterException e) {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NO_CARD_FORMAT_IS_SELECTED, e);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public ICustomerCardFormatEditor createNewItemEditor() 
	throws ECustomerEditingException {
		if (isListReadOnly()) 
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY);
		// Only the list-level rule is checked, because a new format has no row whose own read-only
		// state could apply.
		return new TLocCustomerCardFormatEditor();
	}

	@Override
	public void acceptChanges() throws ECustomerEditingException {
		// Deletions run before writes, and the first failure in either loop stops the whole accept
		// with an exception, leaving the remaining steps undone.
		for (int i=0; i<delTab.size();i++) {
			try {
				this.locFormatMgr.deleteCustomerCardFormat(delTab.get(i).getId());
				this.locIsModified = true;
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_DELETE_ERROR, e);
			}
		}
		// Every format in the table is written, not only the ones that were changed.
		for (int i=0; i<locFormatTable.getCount(); i++) {
			try {
				this.locFormatMgr.writeCustomerCardFormat(locFormatTable.getFormatAt(i));
				this.locIsModified = true;
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
			} catch (CustomerInvalidParameterException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
			}
		}
	}

	@Override
	public void cancelChanges() {
		try {
			// Only queued deletions are restored; any error while re-adding or sorting is ignored,
			// and the queue and flag are reset regardless.
			for (int i=0; i<delTab.size(); i++)
				locFormatTable.add(delTab.get(i));
			locFormatTable.sort();
		} catch (Exception e) {
		}
		delTab.clear();
		locIsModified = false;
	}

	@Override
	public boolean isModified() {
		return this.locIsModified;
	}

	@Override
	public boolean isListReadOnly() {
		return this.locFormatMgr.isCustomerCardFormatListReadOnly();
	}

	@Override
	public boolean isObjectReadOnly(int nr) {
		// An index the table rejects counts as not read-only, which leaves the range checks in the
		// callers to report it.
		try {
			return this.locFormatTable.isObjectReadOnlyAt(nr);
		} catch (CustomerInvalidParameterException e) {
			return false;
		}
	}


}
