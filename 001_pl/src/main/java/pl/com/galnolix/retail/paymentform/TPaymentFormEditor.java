/*
 * Edits a payment form through a working copy made by duplicate(true) in the constructor, so every
 * setter and enum definition changes only that copy. acceptChanges then copies the fields back to
 * the original form. Which service-name fields it copies depends on the copy's current payment
 * type. The type and service enum definitions are built on first request and cached, and they read
 * and write the copy live, so they always reflect the latest edits.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.coupons.IServiceInfo;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

class TPaymentFormEditor implements IPaymentFormEditor {
	/**
	 * Working copy that all getters, setters and enum definitions act on; orgpf is written only by
	 * acceptChanges.
	 */
	private IPaymentForm pf=null;
	private IPaymentForm orgpf=null;
	/**
	 * Set only by acceptChanges and reset by cancelChanges; the individual setters never touch it.
	 */
	private boolean Modified=false;
	private IPropertyEnumDef precDef=null;
	private boolean locIsExternalIdSupported=false;
	private boolean locIsServiceNameSupported=false;
	/**
	 * Card and coupon service lists serve as enum domains, so a domain index is the same as an
	 * array index.
	 */
	private ICardPaymentServiceInfo [] locCardSrvInfo=null;
	private IServiceInfo[] locCouponSrvInfo=null;
	private IPropertyEnumDef locCardSrvNameDef=null;
	private IPropertyEnumDef locCouponSrvNameDef=null;

	TPaymentFormEditor(IPaymentForm aOrgpf,boolean aLocIsExternalIdSupported
		,boolean aLocIsServiceNameSupported
		,ICardPaymentServiceInfo[] aLocCardSrvInfo
		,IServiceInfo[] aLocCouponSrvInfo){
		orgpf=aOrgpf;
		locIsExternalIdSupported=aLocIsExternalIdSupported;
		locIsServiceNameSupported=aLocIsServiceNameSupported;
		locCardSrvInfo=aLocCardSrvInfo;
		locCouponSrvInfo=aLocCouponSrvInfo;
		// orgpf must be non-null here; edits stay off the original until acceptChanges copies them
		// back.
		pf=orgpf.duplicate(true);
	}

	@Override
	public String getName() {
		return pf.getName();
	}

	@Override
	public void setName(String name)throws EPaymentFormEditingException {
		// Null passes through unchecked; a 60-character name is accepted, while 61 characters
		// raise TOO_LONG_NAME.
		if (name!=null && name.length()>60){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.TOO_LONG_NAME);
		}
		pf.setName(name);
	}

	@Override
	public IPropertyEnumDef getTypeDefinition() {
		// Built once and cached; because the anonymous class reads pf on each call, a cached
		// definition still reports the current type.
		if (precDef==null){
			precDef=new IPropertyEnumDef(){
				// The label order must match the indices used in both switches below, e.g. the
				// fifth label (index 4) stands for COUPON.
				String[] tabPrec= {
					Messages.getInstance().getString("TPaymentFormEditor.gotowka"),
					Messages.getInstance().getString("TPaymentFormEditor.karta_kredytowa"),
					Messages.getInstance().getString("TPaymentFormEditor.karta_platnicza"),
					Messages.getInstance().getString("TPaymentFormEditor.czek"),
					Messages.getInstance().getString("TPaymentFormEditor.bon"),
					Messages.getInstance().getString("TPaymentFormEditor.przelew"),
					Messages.getInstance().getString("TPaymentFormEditor.inny_sposob_platnosci")
				};

				@Override
				public IEnumValueList getPropertyDomain() {
					return new IEnumValueList(){
						@Override
						public int getCount(){
							return tabPrec.length;
						}
						@Override
						public String getValueAt(int inx){
							return tabPrec[inx];
						}
					};
				}

				@Override
				public int getValueAsDomainIndex() {
					// Any type not listed maps to index 0, the same index as CASH.
					switch (pf.getType()){
					case CASH: return 0; 
					case CREDIT: return 1;
					case CARD: return 2;
					case CHECK: return 3;
					case COUPON: return 4;
					case MONEY_TRANSFER: return 5;
					case OTHER: return 6;
					default : return 0;
					}
				}

				@Override
				public void setValueAsDomainIndex(int value) {
					// Out-of-range indices such as -1 or 7 fall back to CASH instead of throwing.
					switch (value){
					case 0 : pf.setType(IPaymentForm.PaymentType.CASH); break; 
					case 1 : pf.setType(IPaymentForm.PaymentType.CREDIT); break;
					case 2 : pf.setType(IPaymentForm.PaymentType.CARD); break;
					case 3 : pf.setType(IPaymentForm.PaymentType.CHECK); break;
					case 4 : pf.setType(IPaymentForm.PaymentType.COUPON); break;
					case 5 : pf.setType(IPaymentForm.PaymentType.MONEY_TRANSFER); break;
					case 6 : pf.setType(IPaymentForm.PaymentType.OTHER); break;
					default : pf.setType(IPaymentForm.PaymentType.CASH);
					}
				}};
		}
		return precDef;
	}

	@Override
	public void cancelChanges() { Modified=false;}

	@Override
	public void acceptChanges() throws EPaymentFormEditingException {
		orgpf.setName(pf.getName());
		orgpf.setType(pf.getType());
		orgpf.setChangeAllowed(pf.isChangeAllowed());
		// The external id is copied only when supported, so otherwise the original keeps its old
		// value.
		if (isExternalIdSupported()){
			orgpf.setExternalId(pf.getExternalId());
		}
		// CARD copies the payment service name only when supported and clears it otherwise. COUPON
		// copies the coupon service name and leaves the payment service name as it was. Every
		// other type clears the payment service name.
		if (pf.getType()==IPaymentForm.PaymentType.CARD){
			if (isPaymentServiceNameSupported()){
				orgpf.setPaymentServiceName(pf.getPaymentServiceName());
			} else {
				orgpf.setPaymentServiceName("");//$NON-NLS-1$
			}
		} else if (pf.getType()==IPaymentForm.PaymentType.COUPON) {
			orgpf.setCouponServiceName(pf.getCouponServiceName());
		} else {
			orgpf.setPaymentServiceName("");//$NON-NLS-1$
		}
		Modified=true;
	}

	@Override
	public boolean isModified() {	return Modified;}

	@Override
	public boolean isChangeAllowed() {
		return pf.isChangeAllowed();
	}

	@Override
	public void setChangeAllowed(boolean flag) {
			pf.setChangeAllowed(flag);}

	@Override
	public String getExternalId() {
		return pf.getExternalId();
	}

	@Override
	public boolean isExternalIdSupported() {
		return locIsExternalIdSupported;
	}

	@Override
	public void setExternalId(String externalId) throws EPaymentFormEditingException {
		if (externalId!=null && externalId.length()>20){
			throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.TOO_LONG_EXT_ID);
		}
		pf.setExternalId(externalId);
	}

	@Override
	public boolean isPaymentServiceNameSupported() {
		// Both the constructor flag and a CARD type are required, so changing the type through
		// getTypeDefinition changes this answer.
		if (locIsServiceNameSupported && (pf.getType()==IPaymentForm.PaymentType.CARD)){
			return true;
		}
		return false;
	}

	@Override
	public boolean isCouponServiceNameSupported() {
		return ( pf.getType()==IPaymentForm.PaymentType.COUPON);
	}

	@Override
	public IPropertyEnumDef getPaymentServiceDef() {
		if (locCardSrvNameDef==null){
			locCardSrvNameDef=new TLocPaymentServiceEnumDef();
		}
		return locCardSrvNameDef;
	}


	@Override
	public IPropertyEnumDef getCouponServiceDef() {
		if (locCouponSrvNameDef==null){
			locCouponSrvNameDef=new TLocCouponServiceEnumDef();
		}
		return locCouponSrvNameDef;
	}

	/**
	 * Maps the form's coupon service name to a position in locCouponSrvInfo; the domain shows
	 * descriptions but stores names.
	 */
	private class TLocCouponServiceEnumDef implements IPropertyEnumDef{

		@Override
		public IEnumValueList getPropertyDomain() {
			return new IEnumValueList(){
				@Override
				public int getCount() {
					return locCouponSrvInfo.length;
				}
				@Override
				public String getValueAt(int inx) {
					return locCouponSrvInfo[inx].getDescription();
				}};
		}

		@Override
		public int getValueAsDomainIndex() {
			int indx=-1;
			// getCouponServiceName must not return null, or length() fails.
			String loc=pf.getCouponServiceName();
			if (loc.length()==0){
				loc="Spoof";	// an empty name is looked up as the "Spoof" service
			}
			// Matching is case-insensitive and the first hit wins, e.g. "abc" against names [X,
			// ABC] gives 1. With no match the result is 0 if any services exist and -1 if the
			// array is empty.
			for (int i=0;i<locCouponSrvInfo.length;++i){
				if (locCouponSrvInfo[i].getName().equalsIgnoreCase(loc)){
					return i;
				}
			}
			if (indx==-1 && locCouponSrvInfo.length>0){
				indx=0;
			}
			return indx;
		}

		@Override
		public void setValueAsDomainIndex(int index) {
			// A negative index such as the -1 from an empty list leaves the name unchanged. An
			// index at or beyond the array length throws ArrayIndexOutOfBoundsException.
			if (index>=0){
				pf.setCouponServiceName(locCouponSrvInfo[index].getName());
			}
		}

	};


	/**
	 * Same lookup as the coupon definition but over card services, with no substitute name for an
	 * empty value.
	 */
	private class TLocPaymentServiceEnumDef implements IPropertyEnumDef{

		@Override
		public IEnumValueList getPropertyDomain() {
			return new IEnumValueList(){
				@Override
				public int getCount() {
					return locCardSrvInfo.length;
				}
				@Override
				public String getValueAt(int inx) {
					return locCardSrvInfo[inx].getDescription();
				}};
		}

		@Override
		public int getValueAsDomainIndex() {
			int indx=-1;
			for (int i=0;i<locCardSrvInfo.length;++i){
				if (locCardSrvInfo[i].getName().equalsIgnoreCase(pf.getPaymentServiceName())){
					return i;
				}
			}
			if (indx==-1 && locCardSrvInfo.length>0){
				indx=0;
			}
			return indx;
		}

		@Override
		public void setValueAsDomainIndex(int index) {
			if (index>=0){
				pf.setPaymentServiceName(locCardSrvInfo[index].getName());
			}
		}
		
	}
}
