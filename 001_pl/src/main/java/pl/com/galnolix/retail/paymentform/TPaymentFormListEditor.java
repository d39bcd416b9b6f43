/*
 * Loads payment forms from a Udr iterator into an in-memory list sorted case-insensitively by
 * name, and hands out editors for existing and new entries. Each item editor wraps a per-form
 * editor from the factory. Its acceptChanges checks for duplicate names, updates the list and
 * re-sorts it. Deleted stored forms collect in a separate list. The list's acceptChanges passes
 * those deletions to PaymentFormListActions first and then writes every remaining form. One
 * modified flag is shared by the list and all of its item editors.
 */
package pl.com.galnolix.retail.paymentform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.coupons.IServiceInfo;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TPaymentFormListEditor implements IPaymentFormListEditor {

	/**
	 * Shared by the list and every item editor it creates, so cancelChanges on any item editor
	 * clears it for the whole list.
	 */
	boolean locIsModified=false;
	private boolean locIsExternalIdSupported=false;
	/**
	 * The current list, kept sorted by name; caller indices refer to its present order, which can
	 * change after any accept or delete.
	 */
	private ArrayList<IPaymentForm>tmpTab=new ArrayList<IPaymentForm>();
	/**
	 * Holds only forms with a non-null id; forms never stored are simply dropped from tmpTab.
	 */
	private ArrayList<IPaymentForm>delTab=new ArrayList<IPaymentForm>();
	private PaymentFormListActions locActions=null;
	private boolean locIsListReadOnly=false;
	private boolean locIsServiceNameSupported=false;
	private ICardPaymentServiceInfo[] locCardSrvInfo=null;
	private IServiceInfo[] locCouponSrvInfo=null;

	TPaymentFormListEditor(
		UdrClosableIterator udrIterator
		,PaymentFormListActions actions
		,boolean isListReadOnly
		,boolean isExternalIdSupported
		,boolean isServiceNameSupported
		, ICardPaymentServiceInfo[] cardSrvInfo
		, IServiceInfo[] couponSrvInfo)
			throws PaymentFormInvalidParameterException {
		try {
			// A UdrException is rethrown as PaymentFormInvalidParameterException, so no editor is
			// built from a partly read list.
			while (udrIterator.next()){
				IPaymentForm obj=TRetailPaymentFormFactory.createPaymentForm(udrIterator.getCurrentValue());
				tmpTab.add(obj);
			}
		} catch (UdrException e) {
			throw new PaymentFormInvalidParameterException(
					"Błąd podczas odczytu iteratora form płatności",e);//$NON-NLS-1$
		}
		// The list is sorted before any index is handed out, so index 0 is the alphabetically
		// first name.
		Collections.sort(tmpTab, new PaymentComparator());
		locActions=actions; 
		locIsListReadOnly=isListReadOnly;
		locIsExternalIdSupported=isExternalIdSupported;
		locIsServiceNameSupported=isServiceNameSupported;
		locCardSrvInfo=cardSrvInfo;
		locCouponSrvInfo=couponSrvInfo;
	}

    private class PaymentComparator implements Comparator<IPaymentForm>{
            @Override
			public int compare(IPaymentForm obj1, IPaymentForm obj2) {
                    // Names must be non-null; the ordering ignores case, so "card" and "Card"
                    // compare equal.
                    return obj1.getName().compareToIgnoreCase(obj2.getName());
            }
        }

	@Override
	public IPaymentFormEditor getItemEditor(final int index) throws EPaymentFormEditingException {
		// The checks run in a fixed order: read-only list first, then read-only entry, then range.
		if (isListReadOnly()){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_LIST_IS_READ_ONLY);
		}
		if (isObjectReadOnly(index)){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_IS_READ_ONLY);
		}
		if (index<0 || index>=tmpTab.size()){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NO_ITEM_SELECTED);
		}
		return new IPaymentFormEditor(){
			// The index is captured so acceptChanges can skip this entry's own slot when checking
			// names.
			private int inx=index;
			private IPaymentForm pay=tmpTab.get(inx);
			// The factory editor works on its own copy of pay, so edits reach the list entry only
			// through acceptChanges.
			private IPaymentFormEditor payE=TRetailPaymentFormFactory.createPaymentFormEditor(
					pay
					,locIsExternalIdSupported
					,locIsServiceNameSupported
					,locCardSrvInfo
					,locCouponSrvInfo);

			@Override
			public String getName() {
			return payE.getName();
			}

			@Override
			public void setName(String name)throws EPaymentFormEditingException {
				payE.setName(name);
			}

			@Override
			public IPropertyEnumDef getTypeDefinition() {
			return payE.getTypeDefinition();
			}

			@Override
			public void cancelChanges() {locIsModified=false;}

			@Override
			public void acceptChanges() throws EPaymentFormEditingException {
			// the edited name must not collide with any other form on the list
			for (int i=0;i<tmpTab.size();++i){
				if (i!=inx){
					if (tmpTab.get(i).getName().compareToIgnoreCase(payE.getName())==0){
						throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NAME_ALREADY_EXISTS);
					}
				}
			}
			// This runs only after the check passes, so a rejected name leaves the list entry
			// unchanged.
			payE.acceptChanges();
			// A rename can move the entry, so the list is re-sorted to keep name order.
			Collections.sort(tmpTab, new PaymentComparator());
			locIsModified=true;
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
			public void setChangeAllowed(boolean flag) {
				payE.setChangeAllowed(flag);
			}

			@Override
			public String getExternalId() {
				return payE.getExternalId();
			}

			@Override
			public boolean isExternalIdSupported() {
				return locIsExternalIdSupported;
			}

			@Override
			public void setExternalId(String externalId) throws EPaymentFormEditingException {
				payE.setExternalId(externalId);
			}
			
			@Override
			public IPropertyEnumDef getPaymentServiceDef(){
				return payE.getPaymentServiceDef();
			}
			
			@Override
			public boolean isPaymentServiceNameSupported(){
				return payE.isPaymentServiceNameSupported();
			}
			
			@Override
			public IPropertyEnumDef getCouponServiceDef(){
				return payE.getCouponServiceDef();
			}
			
			@Override
			public boolean isCouponServiceNameSupported(){
				return payE.isCouponServiceNameSupported();
			}
		};
	}

	@Override
	public void deleteItem(int index) throws EPaymentFormEditingException {
		if (isListReadOnly()){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_LIST_IS_READ_ONLY);
		}
		if (isObjectReadOnly(index)){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_IS_READ_ONLY);
		}
		if (index<0 || index>=tmpTab.size()){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NO_ITEM_SELECTED);
		}
		// A stored form is queued for deletion in the database; a form with a null id is only
		// removed from memory.
		if ( !tmpTab.get(index).getId().isNull()){
			if (tmpTab.get(index).isReadOnly()){
				throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_IS_READ_ONLY);
			}
			delTab.add(tmpTab.get(index));
		}
		// Removing an entry shifts every later index down by one.
		tmpTab.remove(index);
		locIsModified=true;
	}

	/**
	 * An out-of-range index raises the editing exception rather than an ArrayList error.
	 */
	public String getItemName(int inx) throws EPaymentFormEditingException {
		if (inx<0 || inx>=tmpTab.size()){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NO_ITEM_SELECTED);
		}
		return new String(tmpTab.get(inx).getName());
	}

	@Override
	public IPaymentFormEditor createNewItemEditor() throws EPaymentFormEditingException {
		if (isListReadOnly()){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_LIST_IS_READ_ONLY);
		}
		return new IPaymentFormEditor(){
			// A fresh form that stays outside tmpTab until acceptChanges succeeds.
			private IPaymentForm pay=TRetailPaymentFormFactory.createPaymentForm();
			private IPaymentFormEditor payE=TRetailPaymentFormFactory.createPaymentFormEditor(
					pay
					,locIsExternalIdSupported
					, locIsServiceNameSupported
					, locCardSrvInfo
					, locCouponSrvInfo);

			@Override
			public String getName() {
			return payE.getName();
			}

			@Override
			public void setName(String name)throws EPaymentFormEditingException {
				payE.setName(name);
			}

			@Override
			public IPropertyEnumDef getTypeDefinition() {
			return payE.getTypeDefinition();
			}

			@Override
			public void cancelChanges() {locIsModified=false;}

			@Override
			public void acceptChanges() throws EPaymentFormEditingException {
			// The inner accept runs before the duplicate check. So when the name collides, e.g.
			// "CASH" against an existing "Cash", pay is updated but never added.
			payE.acceptChanges();
			for (int i=0;i<tmpTab.size();++i){
				if (tmpTab.get(i).getName().compareToIgnoreCase(pay.getName())==0){
					throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_NAME_ALREADY_EXISTS);
				}
			}
			// Once added, a second acceptChanges on the same editor finds its own name in the list
			// and throws.
			tmpTab.add(pay);
			Collections.sort(tmpTab, new PaymentComparator());
			locIsModified=true;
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
			public void setChangeAllowed(boolean flag) {
				payE.setChangeAllowed(flag);
			}

			@Override
			public String getExternalId() {
				return payE.getExternalId();
			}

			@Override
			public boolean isExternalIdSupported() {
				return payE.isExternalIdSupported();
			}

			@Override
			public void setExternalId(String externalId) throws EPaymentFormEditingException {
				payE.setExternalId(externalId);
				
			}
			
			@Override
			public IPropertyEnumDef getPaymentServiceDef(){
				return payE.getPaymentServiceDef();
			}
			
			@Override
			public boolean isPaymentServiceNameSupported(){
				return payE.isPaymentServiceNameSupported();
			}

			@Override
			public IPropertyEnumDef getCouponServiceDef(){
				return payE.getCouponServiceDef();
			}
			
			@Override
			public boolean isCouponServiceNameSupported(){
				return payE.isCouponServiceNameSupported();
			}
		};
	}

	@Override
	public boolean isModified() {return locIsModified;}

	/**
	 * Resets the shared flag and calls dispose.
	 */
	@Override
	public void cancelChanges() { locIsModified=false; dispose();}

	@Override
	public void acceptChanges() throws EPaymentFormEditingException {
		// Deletions run before writes. The first failure stops the loop and throws, and any calls
		// already made stay done.
		for (int inx=0;inx<delTab.size();++inx){
			try {
				locActions.deletePaymentForm(delTab.get(inx).getId());
				locIsModified=true;
			} catch (PaymentFormActionException e) {
				throw new EPaymentFormEditingException(
						EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_DB_DELETE_ERROR,e);
			}
		}
		// Every form in the list is written, not only those that changed.
		for (int j=0;j<tmpTab.size();++j){
			try {
				locActions.writePaymentForm(tmpTab.get(j).asUdr());
				locIsModified=true;
			} catch (PaymentFormActionException e) {
				throw new EPaymentFormEditingException(
						EPaymentFormEditingException.PaymentFormEditingExceptionType.PAYMENTFORM_DB_SAVE_ERROR,e);
			}
		}
		dispose();
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isListReadOnly() {
		return locIsListReadOnly;
	}

	@Override
	public boolean isObjectReadOnly(int index) {
		// There is no range check, so an invalid index throws from ArrayList.get.
		return tmpTab.get(index).isReadOnly();
	}

	@Override
	public int getCount() {
		return tmpTab.size();
	}

	@Override
	public UdrIdentifier getIdAt(int inx) throws PaymentFormInvalidParameterException {
		return tmpTab.get(inx).getId().duplicateUdr();
	}

	@Override
	public String getNameAt(int inx) throws PaymentFormInvalidParameterException {
		// Like getItemName but without the range check.
		return new String(tmpTab.get(inx).getName());
	}

	@Override
	public IPaymentForm.PaymentType getTypeAt(int inx) throws PaymentFormInvalidParameterException {
		return tmpTab.get(inx).getType();
	}

	@Override
	public boolean isChangeAllowedAt(int inx) throws PaymentFormInvalidParameterException {
		return tmpTab.get(inx).isChangeAllowed();
	}
}
