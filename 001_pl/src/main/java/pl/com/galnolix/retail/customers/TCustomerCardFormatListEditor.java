/*
 * Manages the editable list of active card formats: the constructor loads them from the data
 * source into a sorted table view, item editors change or add formats in that view, and
 * acceptChanges writes the result back. Deleting an item removes it from the view and, if it has a
 * non-null id, keeps it in delTab so acceptChanges can delete it in the store and cancelChanges
 * can put it back. acceptChanges runs those deletes first, then writes every format still in the
 * view. Item editors are inner classes that share the view and the modified flag, and they reject
 * a prefix another row already uses, ignoring case.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Implementacja edytora listy formatów kart klienta
 *
 *
 */
class TCustomerCardFormatListEditor implements ICustomerCardFormatListEditor {
	
	private ICustomerCardFormatListEditor.ICustomerCardFormatDs locFormatMgr = null;
	private boolean locIsModified = false;
	private TCustomerCardFormatTableView locFormatTable = null;
	/**
	 * Holds formats removed from the view that already have a stored id; new unsaved formats are
	 * dropped without being kept here.
	 */
	private ArrayList<ICustomerCardFormat> delTab = new ArrayList<ICustomerCardFormat>();
	/**
	 * Lokalna klasa edytora obiektu formatu karty klienta
	 *
	 *
	 */
	private class TLocCustomerCardFormatEditor implements ICustomerCardFormatEditor {
		private ICustomerCardFormat format = null;
		private ICustomerCardFormatEditor formatEditor = null;
		/**
		 * -1 marks an editor for a new format not yet in the table; otherwise it is the row the
		 * editor was opened on.
		 */
		private int locIndex = -1;
		
		/**
		 * Edytor istniejącego formatu
		 * @param format - edytowany format
		 * @param locIndex - pozycja formatu w tabeli
		 */
		public TLocCustomerCardFormatEditor(ICustomerCardFormat format, int locIndex) {
			this.locIndex = locIndex;
			this.format = format;
			this.formatEditor = TCustomersFactory
				.createCustomerCardFormatEditor(this.format);
		}
		/**
		 * Edytor nowego formatu
		 */
		public TLocCustomerCardFormatEditor() {
			locIndex = -1;
			this.format = TCustomersFactory.createCustomerCardFormat();
			this.formatEditor = TCustomersFactory
				.createCustomerCardFormatEditor(this.format);
		}

		@Override
		public void acceptChanges() throws ECustomerEditingException {
			if (locIndex == -1)
				acceptNew();
			else
				acceptExisting();
		}
		
		public void acceptNew() throws ECustomerEditingException {
			try {
				// The inner editor accepts first, then the prefix is checked against every row; on
				// a clash the exception is thrown and nothing is added to the table.
				formatEditor.acceptChanges();
				for(int i = 0; i < locFormatTable.getCount(); i++) {
					// Example: an existing row with prefix 'ab' blocks a new format whose prefix
					// is 'AB'.
					if (locFormatTable.getPrefixValueAt(i).compareToIgnoreCase(
							format.getFormatMask().getPrefixValue()) == 0)
						throw new ECustomerEditingException(
							ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_FOR_PREFIX_NOT_EXISTS);
				}
				// Adding appends at the end, so sort is needed to restore prefix order.
				locFormatTable.add(format);
			    locFormatTable.sort();
			    locIsModified = true;
			} catch (CustomerInvalidParameterException e) {
				throw new ECustomerEditingException(
						ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
			}
		}

		public void acceptExisting() throws ECustomerEditingException {
			try {
				// The edited row itself is skipped, so keeping its own prefix is allowed; only
				// another row with the same prefix, ignoring case, is rejected.
				for(int i = 0; i < locFormatTable.getCount(); i++) {
					if (i != locIndex && locFormatTable.getPrefixValueAt(i)
									.compareToIgnoreCase(
											format.getFormatMask().getPrefixValue()) == 0)
						throw new ECustomerEditingException(
							ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_FOR_PREFIX_NOT_EXISTS);
				}
				// The format already sits in the table, so after accepting only a re-sort is
				// needed; the sort may move it to another row.
				formatEditor.acceptChanges();
				locFormatTable.sort();
				locIsModified = true;
			} catch (CustomerInvalidParameterException e) {
				throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
			}
		}

		/**
		 * Delegates to the wrapped format editor; the shared modified flag of the list editor is
		 * left as it is.
		 */
		@Override
		public void cancelChanges() {
			formatEditor.cancelChanges();
		}

		@Override
		public IPropertyEnumDef getCardCodeTypeDef() {
			return formatEditor.getCardCodeTypeDef();
		}

		@Override
		public String getCustomerCode(String cardCode) {
			return formatEditor.getCustomerCode(cardCode);
		}

		@Override
		public int getDiscountLevel(String cardCode) {
			return formatEditor.getDiscountLevel(cardCode);
		}

		@Override
		public ICustomerCardFormat.ICardFormatMask getFormatMask() {
			return formatEditor.getFormatMask();
		}

		@Override
		public IDateTime getValidUntilDate(String cardCode) {
			return formatEditor.getValidUntilDate(cardCode);
		}

		@Override
		public boolean isCustomerCodeAvailable() {
			return formatEditor.isCustomerCodeAvailable();
		}

		@Override
		public boolean isDiscountLevelAvailable() {
			return formatEditor.isDiscountLevelAvailable();
		}

		@Override
		public boolean isModified() {
			// Returns the list editor's shared flag, so it is true after any accepted item or
			// delete in the list, not only after this editor's changes.
			return locIsModified;
		}

		@Override
		public boolean isValidUntilDateAvailable() {
			return formatEditor.isValidUntilDateAvailable();
		}

		@Override
		public void setFormatMask(ICustomerCardFormat.ICardFormatMask formatMask)
				throws ECustomerEditingException {
			formatEditor.setFormatMask(formatMask);
		}
	}
	
	/**
	 * Konstruktor
	 * @param locFormatMgr - menedżer dostępu do bazy danych
	 * @throws ECustomerEditingException 
	 */
	TCustomerCardFormatListEditor(ICustomerCardFormatListEditor.ICustomerCardFormatDs locFormatMgr) 
								throws ECustomerEditingException {
		// A missing data source is refused before anything is read.
		if (locFormatMgr == null)
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_MANAGER_MUST_BE_SET);
		
		this.locFormatMgr = locFormatMgr;
		try {
			// Any failure while reading or building the view is reported as CARD_FORMAT_READ_ERROR
			// without the cause attached.
			ICustomerCardFormat[] dataTab = this.locFormatMgr.getActiveICustomerCardFormats();
			locFormatTable = new TCustomerCardFormatTableView(dataTab);
		} catch (Exception e) {
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_READ_ERROR);
		}
	}

	@Override
	public ICustomerCardFormatTableView getListDefinition() {
		return locFormatTable;
	}

	@Override
	public ICustomerCardFormatEditor getItemEditor(int index) 
										throws ECustomerEditingException {
		// The read-only checks run before the range check; for an out-of-range index the view
		// answers false, so the call reaches NO_CARD_FORMAT_IS_SELECTED.
		if (isListReadOnly())
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY);
		if (isObjectReadOnly(index))
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_IS_READ_ONLY);
		
		if (index >= 0 && index < locFormatTable.getCount()) {
			ICustomerCardFormat format;
			try {
				format =  locFormatTable.getFormatAt(index);
			} catch (CustomerInvalidParameterException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.
						NO_CARD_FORMAT_IS_SELECTED);
			}
			// The editor works on the same format object that the table holds, not a copy.
			return new TLocCustomerCardFormatEditor(format, index);
		}
		throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.
				NO_CARD_FORMAT_IS_SELECTED);
	}

	@Override
	public void deleteItem(int index) throws ECustomerEditingException {
		if (isListReadOnly())
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY);
		if (isObjectReadOnly(index))
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_IS_READ_ONLY);
		
		if (index >= 0 && index < locFormatTable.getCount()) {
			try {
				UdrIdentifier CId = locFormatTable.getIdAt(index);
				// A null id means the format was never stored, so removing it from the view is
				// enough.
				if (!CId.isNull())
					delTab.add(locFormatTable.getFormatAt(index));
				
				locFormatTable.delete(index);
				locIsModified = true;
			} catch (CustomerInvalidParameterException e) {
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.
						NO_CARD_FORMAT_IS_SELECTED, e);
			}
			return;
		}
		throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.
				NO_CARD_FORMAT_IS_SELECTED);
	}

	@Override
	public String getItemName(int index) throws ECustomerEditingException {
		try {
			return new String(locFormatTable.getPrefixValueAt(index));
		} catch (CustomerInvalidParameterException e) {
			throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.
					NO_CARD_FORMAT_IS_SELECTED, e);
		}
	}

	@Override
	public ICustomerCardFormatEditor createNewItemEditor()
			throws ECustomerEditingException {
		if (isListReadOnly())
			throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY);
		// No row is taken in the table until acceptChanges on the returned editor adds the format.
		return new TLocCustomerCardFormatEditor();
	}

	@Override
	public boolean isModified() {
		return locIsModified;
	}

	@Override
	public void acceptChanges() throws ECustomerEditingException {
		// Deletes run first; the first failure throws, leaving later deletes and all writes undone
		// and delTab as it was.
		for(int i = 0; i < delTab.size(); i++) {
			try {
				locFormatMgr.deleteCustomerCardFormat(delTab.get(i).getId());
				locIsModified = true;
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_DELETE_ERROR, e);
			}
		}
		
		// Every format in the view is written, whether or not it was edited.
		for(int i = 0; i < locFormatTable.getCount(); i++) {
			ICustomerCardFormat format;
			try {
				format = locFormatTable.getFormatAt(i);
				locFormatMgr.writeCustomerCardFormat(format);
				locIsModified = true;
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
			} 
		 catch (CustomerInvalidParameterException e) {
			 throw new ECustomerEditingException(
						ECustomerEditingException.CustomerEditingExceptionType.CARD_FORMAT_DB_SAVE_ERROR, e);
		}
		}
	}

	@Override
	public void cancelChanges() {
		try {
			// Puts removed formats back and re-sorts; edits made through item editors are not
			// reverted here, and the flag and delTab are reset even if restoring fails.
			for (int i = 0; i < delTab.size(); i++)
				locFormatTable.add(delTab.get(i));
			locFormatTable.sort();
		} catch (Exception e) {
		}
		delTab.clear();
		locIsModified = false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isListReadOnly() {
		// Read-only status is asked of the data source on every call.
		return locFormatMgr.isCustomerCardFormatListReadOnly();
	}

	@Override
	public boolean isObjectReadOnly(int index) {
		try {
			return locFormatTable.isObjectReadOnlyAt(index);
		} catch (CustomerInvalidParameterException e) {
			// An index the view rejects counts as editable; callers then report it through their
			// own range check.
			return false;
		}
	}
}
