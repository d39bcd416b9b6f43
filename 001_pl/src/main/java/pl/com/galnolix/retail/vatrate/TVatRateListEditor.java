package pl.com.galnolix.retail.vatrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The IVatRateListEditor implementation - basic list editor.
 * <p>
 * 
 * The VatRateListEditor class is responsible for managing of the list of VAT rates.
 * 
 * 
 */
class TVatRateListEditor implements IVatRateListEditor {

	
	/**
	 * Modified flag
	 */
	private boolean locIsModified = false;
	
	/**
	 * Collection of elements to be deleted
	 */
	private ArrayList<IVatRate> delTab = new ArrayList<IVatRate>();
	
	/**
	 * Collection of elements to be saved or updated
	 */
	private ArrayList<IVatRate> tmpTab = new ArrayList<IVatRate>();	
	
	/**
	 * The actions connected with this list editor
	 */
	private VatRateListActions locAction = null;
	
	/**
	 * Read only list flag
	 */
	private boolean locIsListReadOnly = false;
	
	/**
	 * External ID support flag.
	 */
	private boolean locIsExternalIdSupported = false;
	

	/**
	 * The class constructor method.
	 * <p>
	 * 
	 * Creates an empty collection of VAT rates and copies data
	 * taken from the specified tVatRateList.
	 * 
	 * @param tVatRateList
	 *            The iterator that traverses the list of VAT rates from the
	 *            database, which must be copied.
	 * @param aAction
	 *            The actions connected with this list editor.
	 * @param isListReadOnly
	 *            The flag indicating if the list to be edited will be read
	 *            only, regardless of the read-only flag associated with every
	 *            particular item in the list.
	 * @param externalIdSupported
	 *            External ID support flag.
	 * @throws VatRateInvalidParameterException
	 *             Thrown to indicate that the specified iterator does not point
	 *             to a valid list of VAT rates.
	 * 
	 * @see IVatRateListEditor.VatRateListActions
	 */
	TVatRateListEditor(UdrClosableIterator tVatRateList,
					   VatRateListActions aAction,
					   boolean isListReadOnly,				
					   boolean externalIdSupported) throws VatRateInvalidParameterException {
		
		// Rows are drained until next() returns false; any UdrException while reading aborts
		// construction, so a partly read list is never used.
		try {
			while (tVatRateList.next()) {
				IVatRate tmpVatRate = TRetailVatRateFactory.createVatRate(tVatRateList.getCurrentValue());
				tmpTab.add(tmpVatRate);
			}
		} catch (UdrException e) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Blad_podczas_odczytu_z_iteratora_stawek_vat"), e); //$NON-NLS-1$
		}
		// The list is kept in descending order (see VatRateComparator), and item indexes passed by
		// callers refer to this sorted order.
		Collections.sort(tmpTab, new VatRateComparator());
		locAction = aAction;		
		locIsListReadOnly = isListReadOnly;		
		locIsExternalIdSupported = externalIdSupported;
	}
	
	/**
	 * The method creates an edit instance for a specified item in the list of VAT rates.
	 * 
	 * @param itemIndex The index of the specified item in the list.
	 *
	 * @return The instance of VatRateEditor for a specified item in the list.
	 * 
	 * @throws VatRateInvalidParameterException
	 *             Thrown to indicate that a incorrect method parameter was detected, such as an index out of range.
	 *
	 * @see IVatRateEditor
	 */
	public IVatRateEditor getItemEditor(int pos, boolean modifyMode) throws VatRateInvalidParameterException {
		// Edytor informacyjny (modifyMode false) działa na kopii stawki i nie zmienia listy.
		if (modifyMode) {
			return getItemEditor(pos);
		}
		if (pos < 0 || pos >= tmpTab.size()) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana")); //$NON-NLS-1$
		}
		return TRetailVatRateFactory.createVatRateEditor(tmpTab.get(pos).duplicate(true), locIsExternalIdSupported);
	}

	public IVatRateEditor getItemEditor(final int itemIndex) throws VatRateInvalidParameterException {
		
		// The whole-list read-only flag is checked before the index, so a read-only list rejects
		// even an out-of-range index with the list message.
		if (isListReadOnly()) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Lista_stawek_vat_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
				
		// The per-item read-only check is guarded by the range test because isVatRateReadOnly
		// indexes tmpTab directly and would throw on a bad index.
		if (itemIndex >= 0 && itemIndex < tmpTab.size() && isVatRateReadOnly(itemIndex)) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Ta_stawka_vat_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
		
		if (itemIndex < 0 || itemIndex >= tmpTab.size()) { 
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana")); //$NON-NLS-1$		
		}
		
		// The returned editor works on a duplicate, so the list entry is untouched until
		// acceptChanges; itemID is fixed at creation and points at the wrong row if the list is
		// re-sorted or changed in between.
		return new IVatRateEditor() {

			/**
			 * The index of the VAT Rate in the list
			 */
			private int itemID = itemIndex;
			
			/**
			 * The copy of real VAT rate
			 */
			private IVatRate vr = tmpTab.get(itemID).duplicate(true);
			
			/**
			 * The VAT rate editor
			 */
			private IVatRateEditor vre = TRetailVatRateFactory.createVatRateEditor(vr, locIsExternalIdSupported);
						
			public String getName() {
				return vre.getName();
			}
			
			public void setName(String name) throws VatRateInvalidParameterException {
				vre.setName(name);
			}			
			
			public boolean isTaxFree() {
				return vre.isTaxFree();
			}
			
			public void setTaxFree(boolean isTaxFree) {
				vre.setTaxFree(isTaxFree);
			}
			
			public INumber getNumericValue() {
				return vre.getNumericValue();
			}
			
			public void  setNumericValue(INumber value) throws VatRateInvalidParameterException {
				vre.setNumericValue(value);
			}
			
			public void cancelChanges() {
				// nothing to do
				// (the real VAT rate was not changed)
			}

			public void acceptChanges() throws VatRateActionException {
																	
				vre.acceptChanges();			
				
				for (int i = 0; i < tmpTab.size(); i++) {
					// The edited item's own slot is skipped, so saving a rate unchanged does not
					// count as a duplicate of itself.
					if (i != itemID && tmpTab.get(i).compareTo(vr) == 0) {
						throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Stawka_vat_o_podanej_wartosci_juz_istnieje")); //$NON-NLS-1$
					}
				}
				
				// The list is re-sorted after replacing the item, so an edited value may move it
				// to a different index.
				tmpTab.set(itemID, vr);
				Collections.sort(tmpTab, new VatRateComparator());
				
				// Only the in-memory list changes here; nothing is written until the list editor's
				// acceptChanges.
				locIsModified = true;
			}

			public boolean isModified() {

				return vre.isModified();
			}
			
			public String getExternalId() {
				return vre.getExternalId();
			}
			
			public boolean isExternalIdSupported() {
				return vre.isExternalIdSupported();
			}
			
			public void setExternalId(String externalId) {
				vre.setExternalId(externalId);
			}
		};
	}

	/**
	 * The method creates an edit instance for adding a new item to the list of VAT rates.
	 * 
	 * @return The instance of interface VatRateEditor related to a new object in the list.
	 *
	 * @see IVatRateEditor
	 */
	public IVatRateEditor createNewItemEditor() throws VatRateInvalidParameterException {
		
		if (isListReadOnly()) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Lista_stawek_vat_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
						
		return new IVatRateEditor() {

			/**
			 * The VAT rate
			 */
			private IVatRate vr = TRetailVatRateFactory.createVatRate();
						
			/**
			 * The VAT rate editor
			 */
			private IVatRateEditor vre = TRetailVatRateFactory.createVatRateEditor(vr, locIsExternalIdSupported);
						
			public String getName() {
				return vre.getName();
			}
			
			public void setName(String name) throws VatRateInvalidParameterException {
				vre.setName(name);
			}			
			
			public boolean isTaxFree() {
				return vre.isTaxFree();
			}
			
			public void setTaxFree(boolean isTaxFree) {
				vre.setTaxFree(isTaxFree);
			}
			
			public INumber getNumericValue() {
				return vre.getNumericValue();
			}
			
			public void  setNumericValue(INumber value) throws VatRateInvalidParameterException {
				vre.setNumericValue(value);
			}			
			
			public void cancelChanges() {				
				// nothing to do								
			}

			public void acceptChanges() throws VatRateActionException {
																	
				vre.acceptChanges();			
				
				for (int i = 0; i < tmpTab.size(); i++) {
					// A new rate that compares equal to any existing one is rejected; unlike the
					// item editor there is no own slot to skip.
					if (tmpTab.get(i).compareTo(vr) == 0) {
						throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Stawka_vat_o_podanej_wartosci_juz_istnieje")); //$NON-NLS-1$
					}
				}
				
				tmpTab.add(vr);
				Collections.sort(tmpTab, new VatRateComparator());
				locIsModified = true;
			}
			
			public boolean isModified() {

				return vre.isModified();
			}			

			public String getExternalId() {
				return vre.getExternalId();
			}
			
			public boolean isExternalIdSupported() {
				return vre.isExternalIdSupported();
			}
			
			public void setExternalId(String externalId) {
				vre.setExternalId(externalId);
			}
		};
	}	
	
	/**
	 * The method removes the specified item from the list of VAT rates.
	 * 
	 * @param itemIndex
	 *            The index of the item to be deleted (removed from
	 *            the list by this method). 
	 * 
	 * @throws VatRateInvalidParameterException
	 *             Thrown to indicate that a incorrect method parameter was detected, such as an index out of range.
	 *
	 * @see IVatRateEditor
	 */
	public void deleteItem(int itemIndex) throws VatRateInvalidParameterException {
		
		if (isListReadOnly()) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Lista_stawek_vat_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
		
		if (itemIndex >= 0 && itemIndex < tmpTab.size() && isVatRateReadOnly(itemIndex)) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Ta_stawka_vat_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
		
		if (itemIndex < 0 || itemIndex >= tmpTab.size()) { 
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana")); //$NON-NLS-1$		
		}
		
		// An item that already has an id must also be deleted from the database
		if (!tmpTab.get(itemIndex).getId().isNull()) {
			delTab.add(tmpTab.get(itemIndex));
		}		
				
		tmpTab.remove(itemIndex);						
		locIsModified = true;		
	}
	

	/**
	 * Pending deletions and additions stay in delTab and tmpTab; only the modified flag is
	 * cleared.
	 */
	public void cancelChanges() {
		
		locIsModified = false;
		dispose();
	}

	/**
	 * The method called after all changes to the list of VAT rates have been made
	 * and which causes the commit of these changes.
	 * <p>
	 * 
	 * It is important to note that changes to the list of VAT rates are not
	 * actually committed until the acceptChanges method is called.
	 * 
	 * 
	 * @throws VatRateActionException		 
	 */
	public void acceptChanges() throws VatRateActionException  {	
				
		// Deletions run before writes. The first failing call stops the loop, and calls already
		// made are not undone.
		for (int i = 0; i < delTab.size(); i++) {
			try {
				locAction.deleteVatRate(delTab.get(i).getId());
				locIsModified = true;
			} catch (VatRateActionException e) {
				throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Blad_podczas_usuwania_listy_stawek_vat_z_bazy"), e); //$NON-NLS-1$
			}
		}	
		
		// Every remaining rate is written, not only changed ones; a failure partway leaves earlier
		// writes in place.
		for (int i = 0; i < tmpTab.size(); i++) {
			try {					
				locAction.writeVatRate(tmpTab.get(i).asUdr());						
				locIsModified = true;
			} catch (VatRateActionException e) {
				throw new VatRateActionException(Messages.getInstance().getString("TVatRateListEditor.Blad_podczas_zapisu_listy_stawek_vat_do_bazy"), e); //$NON-NLS-1$
			}
		}			
		dispose();
	}

    /**
     * The method that shows if the VatRateList has been modified.
     *
     * @return True if the VatRateList has been modified.
     * @return False if the VatRateList has not been modified.
     */
    public boolean isModified() {
    	
    	return locIsModified;
    }	
	
    /**
     * The method to get the number of VAT rates in the list.
     * 
     * @return The number of VAT rates in the list
     * 
     */
    public int getCount() {
    	return tmpTab.size();
    }  
    
    /**
     * The method to get the vatRate id.
     * 
     * @param itemIndex
     *            The index of the item (vatRate).  
     * @return The vatRate id.
     */
    public UdrIdentifier getIdAt(int itemIndex) throws VatRateInvalidParameterException {
    	
    	if (itemIndex >= 0 && itemIndex < tmpTab.size()) {
    		return tmpTab.get(itemIndex).getId();
    	}
		throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana")); //$NON-NLS-1$
    }    

    /**
     * The method to get the vatRate name.
     * 
     * @param itemIndex
     *            The index of the item (vatRate).  
     * @return The vatRate name.
     */
    public String getNameAt(int itemIndex) throws VatRateInvalidParameterException {
    	
    	if (itemIndex >= 0 && itemIndex < tmpTab.size()) {
    		// A new String is returned so callers never get the stored instance itself.
    		return new String(tmpTab.get(itemIndex).getName());
    	}
		throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateListEditor.Zadna_stawka_vat_nie_zostala_wybrana")); //$NON-NLS-1$
    } 
		
	public void dispose() {					
	}
	
	/**
	 * Comparator for VatRates
	 */		
	private class  VatRateComparator implements Comparator<IVatRate> {
		
		public int compare(IVatRate o1, IVatRate o2) {
			
			// Negating compareTo gives descending order; e.g. if a rate compares greater than
			// another, it sorts before it.
			return (-1) * o1.compareTo(o2);
		}
	}
	
	public boolean isListReadOnly() {
		return locIsListReadOnly;
	}	
	
	public boolean isVatRateReadOnly(int itemIndex) {
		// No range check is made here, so itemIndex must already be valid.
		return tmpTab.get(itemIndex).isReadOnly();
	}	    
}
