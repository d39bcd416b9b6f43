/*
 * Keeps an editable, name-sorted list of payment forms in memory and saves it back through the
 * supplied actions. The constructor reads every row from the iterator, builds each form through
 * the factory and sorts the list by name, ignoring case. Item editors wrap a factory-made editor
 * around one entry. Accepting one checks that the name is unique, re-sorts the list and sets the
 * modified flag, which is shared with the list. Deleted forms that have an id wait in delTab, and
 * acceptChanges removes them through the actions before it writes every remaining form.
 */
package pl.com.galnolix.retail.paymentform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TPaymentFormListEditor implements IPaymentFormListEditor {
	/**
	 * Shared by the list and every editor it hands out: accepting an item, deleting one or saving
	 * the list sets it, and any cancelChanges clears it.
	 */
	boolean locIsModified = false;
	
	/**
	 * Lista aktualnych form płatności
	 */
	private ArrayList<IPaymentForm> tmpTab = new ArrayList<IPaymentForm>();
	
	/**
	 * Removed forms whose id was non-null; acceptChanges deletes these through locActions before
	 * it writes the list.
	 */
	private ArrayList<IPaymentForm> delTab = new ArrayList<IPaymentForm>();
	
	/**
	 * Used only by acceptChanges, which deletes and writes forms through it.
	 */
	private IPaymentFormListEditor.PaymentFormListActions locActions = null;
	
	private boolean locIsListReadOnly = false;
	
	private boolean locIsExternalIdSupported = false;
	
	private boolean locIsServiceNameSupported = false;

	/**
	 * This and locCouponSrvInfo are passed unchanged to every editor the factory creates.
	 */
	private ICardPaymentServiceInfo[] locCardSrvInfo = null;
	
	private IServiceInfo[] locCouponSrvInfo = null;

	/**
	 * Klasa porownująca formy płatności
	 */
	private class PaymentComparator implements Comparator<IPaymentForm> {
		@Override
		public int compare(IPaymentForm o1, IPaymentForm o2) {
			// Compares names ignoring case, so "card" and "Card" are equal; the list order and
			// both duplicate-name checks use the same rule.
			return (o1).getName().compareToIgnoreCase(o2.getName());
		}
	}
	
  TPaymentFormListEditor(
  		UdrClosableIterator iter, 
  		IPaymentFormListEditor.PaymentFormListActions actions,
  		boolean isListReadOnly,
  		boolean isExternalIdSupported,
  		boolean isServiceNameSupported, 
  		ICardPaymentServiceInfo[] cardSrvInfo, 
  		IServiceInfo[] couponSrvInfo) 
    throws PaymentFormInvalidParameterException {
  	
  	//Utworzenie listy form płatności
  	try {
  		// Reads until next() returns false; a UdrException while reading becomes
  		// PaymentFormInvalidParameterException, with the original as its cause.
  		while (iter.next()) {
    		IPaymentForm paymentForm = TRetailPaymentFormFactory.createPaymentForm(iter.getCurrentValue());
    		tmpTab.add(paymentForm);
  		}  		
  	}
  	catch (UdrException e) {
  		throw new PaymentFormInvalidParameterException("B\u0142\u0105d podczas odczytu iteratora form p\u0142atno\u015bci", e);
  	}
  	
  	//Posortowanie listy form płatności
  	Collections.sort(
  			tmpTab,
  			new PaymentComparator());
  	
  	locActions = actions;
  	locIsListReadOnly = isListReadOnly;
  	locIsExternalIdSupported = isExternalIdSupported;
  	locIsServiceNameSupported = isServiceNameSupported;
  	locCardSrvInfo = cardSrvInfo;
  	locCouponSrvInfo = couponSrvInfo;
  }
	
	@Override
	public IPaymentFormEditor getItemEditor(int index, boolean generateErrorIfReadOnly) throws EPaymentFormEditingException {
		// The read-only checks run only when the caller asks for them; otherwise an editor is
		// returned even for a read-only list or entry.
		if(generateErrorIfReadOnly) {
			
			if(isListReadOnly()) {
				throw new EPaymentFormEditingException(
						EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_LIST_IS_READ_ONLY);
			}
			
			// The range test comes first because isObjectReadOnly calls ArrayList.get, which would
			// throw IndexOutOfBoundsException; an index out of range falls through to
			// NO_ITEM_SELECTED.
			if(index >= 0 && index < tmpTab.size() && isObjectReadOnly(index)) {
				throw new EPaymentFormEditingException(
						EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_IS_READ_ONLY);
			}
		}
		
		if (index >= 0 && index < tmpTab.size()) {
			return new IPaymentFormEditor() {
				// Holds the position at the moment the editor was created and is not updated when
				// the list is re-sorted or an item is deleted.
				private int itemIndex = index;
				private IPaymentForm pay = tmpTab.get(itemIndex);
				private IPaymentFormEditor payE = TRetailPaymentFormFactory.createPaymentFormEditor(pay, locIsExternalIdSupported, locIsServiceNameSupported, locCardSrvInfo, locCouponSrvInfo);
				
				@Override
				public UdrIdentifier getId() {
					return payE.getId();
				}
				
				@Override
				public String getName() {
					return payE.getName();
				}

				@Override
				public void setName(String name) throws EPaymentFormEditingException {
					payE.setName(name);
				}

				@Override
				public IPropertyEnumDef getTypeDefinition() {
					return payE.getTypeDefinition();
				}

				@Override
				public void cancelChanges() {
					// Clears only the list-wide modified flag.
					locIsModified = false;
				}

				@Override
				public void acceptChanges() throws EPaymentFormEditingException {
	        // Compares every other entry with the pending name, ignoring case. For example, with
	        // the list ["Card", "Cash"], editing index 0 and setting "CASH" matches at i=1, so
	        // PAYMENTFORM_NAME_ALREADY_EXISTS is thrown and payE.acceptChanges is not called.
	        for(int i = 0; i < tmpTab.size(); ++i) {
	        	if(i != itemIndex && tmpTab.get(i).getName().compareToIgnoreCase(payE.getName()) == 0) {
	        		throw new EPaymentFormEditingException(
	        				EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NAME_ALREADY_EXISTS);
	        	}
	        }
	
	        payE.acceptChanges();
	        
	        // The accepted name can change the alphabetical order, so the list is sorted again and
	        // positions may move.
	        Collections.sort(tmpTab, new PaymentComparator());
	        
	        locIsModified = true;
				}

				@Override
				public boolean isModified() {
					return locIsModified;
				}

				@Override
				public boolean isChangeAllowed() {
					return payE.isChangeAllowed();
				}

				@Override
				public void setChangeAllowed(boolean changeAllowed) {
					payE.setChangeAllowed(changeAllowed);
				}
				
				@Override
				public String getExternalId() {
					return payE.getExternalId();
				}

				@Override
				public boolean isExternalIdSupported() {
					// Returns the list's own setting rather than asking payE.
					return locIsExternalIdSupported;
				}

				@Override
				public void setExternalId(String externalId) throws EPaymentFormEditingException {
					payE.setExternalId(externalId);
				}

				@Override
				public IPropertyEnumDef getPaymentServiceDef() {
					return payE.getPaymentServiceDef();
				}

				@Override
				public boolean isPaymentServiceNameSupported() {
					return payE.isPaymentServiceNameSupported();
				}

				@Override
				public IPropertyEnumDef getCouponServiceDef() {
					return payE.getCouponServiceDef();
				}

				@Override
				public boolean isCouponServiceNameSupported() {
					return payE.isCouponServiceNameSupported();
				}

				@Override
				public boolean isRequiredAuthorization() {
					return payE.isRequiredAuthorization();
				}

				@Override
				public void setRequiredAuthorization(boolean requiredAuthorization) {
					payE.setRequiredAuthorization(requiredAuthorization);
				}
			};			
		}
		else {
			// Reached for any index outside 0..size-1, including every index when the list is
			// empty.
			throw new EPaymentFormEditingException(
					EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NO_ITEM_SELECTED);					
		}
	}

	@Override
	public void deleteItem(int i) throws EPaymentFormEditingException {
		// The checks run in this order: list read-only, then entry read-only, then index out of
		// range.
		if(isListReadOnly()) {
			throw new EPaymentFormEditingException(
					EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_LIST_IS_READ_ONLY);
		}
		if(i >= 0 && i < tmpTab.size() && isObjectReadOnly(i)) {
			throw new EPaymentFormEditingException(
					EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_IS_READ_ONLY);
		}		
			
		if (i >= 0 && i < tmpTab.size()) {
      // Only forms with a non-null id go into delTab to be deleted from the store; a form without
      // one is just dropped from the list.
      if (!tmpTab.get(i).getId().isNull()) {
      	if(tmpTab.get(i).isReadOnly()) {
    			throw new EPaymentFormEditingException(
    					EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_IS_READ_ONLY);
      	}
      	else {
      		delTab.add(tmpTab.get(i));
      	}
      }
      // Later entries shift down by one: deleting index 1 of three moves the old index 2 to index
      // 1.
      tmpTab.remove(i);
      locIsModified = true;
		} else {
			throw new EPaymentFormEditingException(
					EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NO_ITEM_SELECTED);					
		}
	}
	
	public String getItemName(int i) throws EPaymentFormEditingException {		
		if (i >= 0 && i < tmpTab.size()) {
			// Returns a new String built from the stored name.
			return new String(tmpTab.get(i).getName());
		} else {
			throw new EPaymentFormEditingException(
					EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NO_ITEM_SELECTED);					
		}
  }

	@Override
	public IPaymentFormEditor createNewItemEditor() throws EPaymentFormEditingException {
		// A new item has no entry yet, so only the list-level read-only check applies.
		if(isListReadOnly()) {
			throw new EPaymentFormEditingException(
					EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_LIST_IS_READ_ONLY);
		}
		
		return new IPaymentFormEditor() {
			// The new form is added to tmpTab only when acceptChanges succeeds.
			private IPaymentForm pay = TRetailPaymentFormFactory.createPaymentForm();
			private IPaymentFormEditor payE = TRetailPaymentFormFactory.createPaymentFormEditor(pay, locIsExternalIdSupported, locIsServiceNameSupported, locCardSrvInfo, locCouponSrvInfo);

			@Override
			public String getName() {
				return payE.getName();
			}

			@Override
			public void setName(String name) throws EPaymentFormEditingException {
				payE.setName(name);
			}

			@Override
			public IPropertyEnumDef getTypeDefinition() {
				return payE.getTypeDefinition();
			}

			@Override
			public void cancelChanges() {
				locIsModified = false;
			}

			@Override
			public void acceptChanges() throws EPaymentFormEditingException {
			  // payE.acceptChanges runs before the duplicate check, and the check compares
			  // pay.getName(); a matching name, ignoring case, throws before pay is added to the
			  // list.
			  payE.acceptChanges();
			  
			  for(int i = 0; i < tmpTab.size(); ++i) {
	        if(tmpTab.get(i).getName().compareToIgnoreCase(pay.getName()) == 0) {
	        	throw new EPaymentFormEditingException(
	        			EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NAME_ALREADY_EXISTS);
	        }
	      }
	      // Sorting after the add puts the new form at its alphabetical position, not at the end.
	      tmpTab.add(pay);
	      
	      Collections.sort(tmpTab, new PaymentComparator());
	      
	      locIsModified = true;
      }

			@Override
			public boolean isModified() {
				return locIsModified;
			}

			@Override
			public boolean isChangeAllowed() {
				return payE.isChangeAllowed();
			}

			@Override
			public void setChangeAllowed(boolean changeAllowed) {
				payE.setChangeAllowed(changeAllowed);
			}

			@Override
			public String getExternalId() {
				return payE.getExternalId();
			}

			@Override
			public boolean isExternalIdSupported() {
				// Delegates to payE, while the editor for an existing item returns the list's
				// flag.
				return payE.isExternalIdSupported();
			}

			@Override
			public void setExternalId(String externalId) throws EPaymentFormEditingException {
				payE.setExternalId(externalId);
			}

			@Override
			public IPropertyEnumDef getPaymentServiceDef() {
				return payE.getPaymentServiceDef();
			}

			@Override
			public boolean isPaymentServiceNameSupported() {
				return payE.isPaymentServiceNameSupported();
			}

			@Override
			public IPropertyEnumDef getCouponServiceDef() {
				return payE.getCouponServiceDef();
			}

			@Override
			public boolean isCouponServiceNameSupported() {
				return payE.isCouponServiceNameSupported();
			}

			@Override
			public boolean isRequiredAuthorization() {
				return payE.isRequiredAuthorization();
			}

			@Override
			public void setRequiredAuthorization(boolean requiredAuthorization) {
				payE.setRequiredAuthorization(requiredAuthorization);
			}

			@Override
			public UdrIdentifier getId() {
				return payE.getId();
			}
		};
	}

	@Override
	public boolean isModified() {
		return locIsModified;
	}

	@Override
  public void cancelChanges() {
		// Only the flag is reset; tmpTab and delTab keep their contents.
		locIsModified = false;
		dispose();
	}

	@Override
	public void acceptChanges() throws EPaymentFormEditingException {
    //Usunięcie elementów z bazy danych

    for(int i = 0; i < delTab.size(); ++i) {
    	try {
    		// Deletions run first, in the order the forms were removed. The first failure throws
    		// PAYMENTFORM_DB_DELETE_ERROR and stops the method, so later deletions and all writes
    		// are skipped.
    		locActions.deletePaymentForm(delTab.get(i).getId());
    		
    		locIsModified = true;
    	}    		
    	catch(PaymentFormActionException e) {
    		throw new EPaymentFormEditingException(
    				EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_DB_DELETE_ERROR, e);
    	}
    }

    //Zapisanie elementów
    
    for(int i = 0; i < tmpTab.size(); ++i) {
    	try {
    		// Writes every form still in the list as a UDR, whether or not it changed; a failure
    		// throws PAYMENTFORM_DB_SAVE_ERROR and skips the forms after it.
    		locActions.writePaymentForm(tmpTab.get(i).asUdr());
    		
    		locIsModified = true;
    	}
    	catch(PaymentFormActionException e) {
    		throw new EPaymentFormEditingException(
    				EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_DB_SAVE_ERROR, e);
    	}
    }
    
    dispose();
	}

	@Override
	public void dispose() {}
	
	@Override
	public boolean isListReadOnly() {
		return locIsListReadOnly;
	}

	@Override
	public boolean isObjectReadOnly(int objectIndex) {
		// No range check: an index out of range throws IndexOutOfBoundsException from ArrayList.
		return tmpTab.get(objectIndex).isReadOnly();
	}

	@Override
	public int getCount() {
		return tmpTab.size();
	}
	
	@Override
	public UdrIdentifier getIdAt(int i) throws PaymentFormInvalidParameterException {
		// Like the other *At accessors, this has no range check, so a bad index throws
		// IndexOutOfBoundsException rather than the declared exception; it returns duplicateUdr()
		// of the id instead of the stored object.
		return tmpTab.get(i).getId().duplicateUdr();
	}
	
	@Override
	public String getNameAt(int i) throws PaymentFormInvalidParameterException {
		return new String(tmpTab.get(i).getName());
	}
	
	@Override
	public IPaymentForm.PaymentType getTypeAt(int i) throws PaymentFormInvalidParameterException {
		return tmpTab.get(i).getType();
	}
	
	@Override
	public boolean isChangeAllowedAt(int i) 	throws PaymentFormInvalidParameterException {
			return tmpTab.get(i).isChangeAllowed();
		}	
}
