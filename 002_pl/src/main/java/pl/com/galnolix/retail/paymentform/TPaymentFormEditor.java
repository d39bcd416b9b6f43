/*
 * Edits one payment form through a working copy. The constructor duplicates the given form with
 * its identifier, and getters and setters act on that copy. acceptChanges copies the edited values
 * back onto the original and marks the editor modified. The setters check length limits before any
 * change. The type and the card and coupon service names are exposed as cached IPropertyEnumDef
 * objects that map list indices to values; the service lists come from the arrays given to the
 * constructor.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.udr.UdrIdentifier;

class TPaymentFormEditor implements IPaymentFormEditor {

  /**
   * Working copy that receives all edits; acceptChanges copies its values onto orgpf.
   */
  private IPaymentForm pf = null;
  /**
   * The form passed in by the caller; only acceptChanges modifies it.
   */
  private IPaymentForm orgpf = null;

  /**
   * Set true by acceptChanges and false by cancelChanges; edits to pf alone do not set it.
   */
  private boolean Modified = false;

  private IPropertyEnumDef precDef = null;
  private boolean locIsExternalIdSupported = false;
  /**
   * Enables the card service name, and only while pf is of type CARD; coupon service names do not
   * depend on it.
   */
  private boolean locIsServiceNameSupported = false;
  /**
   * Arrays read directly by the service enum definitions below, so they must be non-null before
   * those definitions are queried.
   */
  private ICardPaymentServiceInfo[] locCardSrvInfo = null;
  private IServiceInfo[] locCouponSrvInfo = null;
  
  private IPropertyEnumDef locCardSrvNameDef = null;
  private IPropertyEnumDef locCouponSrvNameDef = null;

  TPaymentFormEditor(IPaymentForm pf, boolean locIsExternalIdSupported, 
          boolean locIsServiceNameSupported,
          ICardPaymentServiceInfo[] locCardSrvInfo,
          IServiceInfo[] locCouponSrvInfo) {
    this.orgpf = pf;
    this.locIsExternalIdSupported = locIsExternalIdSupported;
    this.locIsServiceNameSupported = locIsServiceNameSupported;
    this.locCardSrvInfo = locCardSrvInfo;
    this.locCouponSrvInfo = locCouponSrvInfo;

    // keepId true keeps the identifier, so getId on the editor reports the original form's id.
    this.pf = this.orgpf.duplicate(true);
  }

  @Override
  public UdrIdentifier getId() {
    return pf.getId();
  }

  @Override
  public String getName() {
    return pf.getName();
  }

  @Override
  public void setName(String name) throws EPaymentFormEditingException {
    // Null passes the check and reaches pf unchanged. Example: a 61-character name throws
    // TOO_LONG_NAME and pf keeps its previous name; 60 characters are accepted.
    if (name != null && name.length() > 60) {
      throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.TOO_LONG_NAME);
    }
    pf.setName(name);
  }

  @Override
  public IPropertyEnumDef getTypeDefinition() {
    if (precDef == null) {
      precDef = new IPropertyEnumDef() {

        // Labels are fetched once, when the definition is created. Their order must match the
        // index mapping below: 0 CASH, 1 CREDIT, 2 CARD, 3 CHECK, 4 COUPON, 5 MONEY_TRANSFER, 6
        // OTHER.
        String[] tabPrec = {Messages.getInstance().getString("TPaymentFormEditor.gotowka"), 
          Messages.getInstance().getString("TPaymentFormEditor.karta_kredytowa"),
          Messages.getInstance().getString("TPaymentFormEditor.karta_platnicza"), 
          Messages.getInstance().getString("TPaymentFormEditor.czek"), 
          Messages.getInstance().getString("TPaymentFormEditor.bon"),
          Messages.getInstance().getString("TPaymentFormEditor.przelew"),
          Messages.getInstance().getString("TPaymentFormEditor.inny_sposob_platnosci")
        };

        @Override
        public IEnumValueList getPropertyDomain() {
          return new IEnumValueList() {

            @Override
            public int getCount() {
              return tabPrec.length;
            }

            @Override
            public String getValueAt(int index) {
              return tabPrec[index];
            }
          };
        }

        @Override
        public int getValueAsDomainIndex() {
          switch (pf.getType()) {
            case CASH:
              return 0;
            case CREDIT:
              return 1;
            case CARD:
              return 2;
            case CHECK:
              return 3;
            case COUPON:
              return 4;
            case MONEY_TRANSFER:
              return 5;
            case OTHER:
              return 6;
            default:
              return 0;
          }
        }

        @Override
        public void setValueAsDomainIndex(int index) {
          // Because both service-name support checks read pf's current type, changing the type
          // here changes their answers at once.
          switch (index) {
            case 0:
              pf.setType(IPaymentForm.PaymentType.CASH);
              break;
            case 1:
              pf.setType(IPaymentForm.PaymentType.CREDIT);
              break;
            case 2:
              pf.setType(IPaymentForm.PaymentType.CARD);
              break;
            case 3:
              pf.setType(IPaymentForm.PaymentType.CHECK);
              break;
            case 4:
              pf.setType(IPaymentForm.PaymentType.COUPON);
              break;
            case 5:
              pf.setType(IPaymentForm.PaymentType.MONEY_TRANSFER);
              break;
            case 6:
              pf.setType(IPaymentForm.PaymentType.OTHER);
              break;
            // Any index outside 0 to 6, including -1, sets the type to CASH.
            default:
              pf.setType(IPaymentForm.PaymentType.CASH);
              break;
          }

        }
      };
    }
    return precDef;
  }

  @Override
  public void cancelChanges() {
    // Resets only the flag; neither pf nor orgpf is altered, so values set on pf stay in place.
    Modified = false;
  }

  @Override
  public void acceptChanges() throws EPaymentFormEditingException {
    // The external id is copied only when supported; otherwise orgpf keeps its own.
    orgpf.setName(pf.getName());
    orgpf.setType(pf.getType());
    orgpf.setChangeAllowed(pf.isChangeAllowed());
    if (isExternalIdSupported()) {
      orgpf.setExternalId(pf.getExternalId());
    }
     
    // For CARD the card name is copied when supported and cleared otherwise, and other non-coupon
    // types also clear it. The coupon name is set only for COUPON forms and is left as is for the
    // rest; TPaymentForm.asUdr writes only the name that matches the type.
    if (pf.getType() == IPaymentForm.PaymentType.CARD) {
        if (isPaymentServiceNameSupported()) {
            orgpf.setPaymentServiceName(pf.getPaymentServiceName());
        } else {
            // Dla kart ale gdy nie jest supported serwis pustka
            orgpf.setPaymentServiceName("");
        }
    } else if (pf.getType() == IPaymentForm.PaymentType.COUPON) {
        orgpf.setCouponServiceName(pf.getCouponServiceName());
    } else {
        // Dla podstawowych form p³atnoœci nazwa jest zawsze pusta 
        orgpf.setPaymentServiceName("");
    }
    
    orgpf.setRequiredAuthorization(pf.isRequiredAuthorization());
    
    Modified = true;
  }

  @Override
  public boolean isModified() {
    return Modified;
  }

  @Override
  public boolean isChangeAllowed() {
    return pf.isChangeAllowed();
  }

  @Override
  public void setChangeAllowed(boolean changeAllowed) {
    pf.setChangeAllowed(changeAllowed);
  }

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
    // Example: a 21-character id throws TOO_LONG_EXT_ID and pf keeps its old id; null, or up to 20
    // characters, passes to pf.
    if (externalId != null && externalId.length() > 20) {
      throw new EPaymentFormEditingException(EPaymentFormEditingException.PaymentFormEditingExceptionType.TOO_LONG_EXT_ID);
    }
    pf.setExternalId(externalId);
  }

  @Override
  public boolean isPaymentServiceNameSupported() {
    // True only when service names were enabled at construction and the working copy is currently
    // CARD.
    if (locIsServiceNameSupported) {            
        if (pf.getType() == IPaymentForm.PaymentType.CARD) {
            return true;
        }
    }     
    return false;
  }
  
  @Override
  public boolean isCouponServiceNameSupported() {
    if (pf.getType() == IPaymentForm.PaymentType.COUPON) {
        return true;
    }
    return false;
  }
  
  @Override
  public boolean isRequiredAuthorization() {
    return pf.isRequiredAuthorization();
  }

  @Override
  public void setRequiredAuthorization(boolean requiredAuthorization) {
    pf.setRequiredAuthorization(requiredAuthorization);
  }
  
  @Override
  public IPropertyEnumDef getPaymentServiceDef() {
      if (locCardSrvNameDef == null) {
          locCardSrvNameDef = new TLocPaymentServiceEnumDef();
      }
      return locCardSrvNameDef;
  }
  
  @Override
  public IPropertyEnumDef getCouponServiceDef() {
      if (locCouponSrvNameDef == null) {
          locCouponSrvNameDef = new TLocCouponServiceEnumDef();
      }
      return locCouponSrvNameDef;
  }
  
  /**
   * Maps positions in the coupon service array to pf's coupon service name. List labels come from
   * each service's description, while matching and storing use its name.
   */
  private class TLocCouponServiceEnumDef implements  IPropertyEnumDef {

        @Override
        public IEnumValueList getPropertyDomain() {
            return new IEnumValueList() {
                @Override
                public int getCount() {
                    return locCouponSrvInfo.length;
                }

                @Override
                public String getValueAt(int index) {
                    return locCouponSrvInfo[index].getDescription();
                }
            };
        }

        @Override
        public int getValueAsDomainIndex() {
            // An empty coupon name is replaced by a fixed default name before matching, so an
            // unset form selects that service if the array holds it.
            String AServiceName = pf.getCouponServiceName();
            if (AServiceName.length() == 0) {
                // Dla listy SPOOF kawa³ek fikcji 
                AServiceName = "Spoof";
            }
            
            // dx is not changed before the check below, so the result is the first
            // case-insensitive name match, else 0 for a non-empty array, else -1 for an empty one.
            int dx = -1;
            for (int i = 0; i < locCouponSrvInfo.length; i++) {
              if (locCouponSrvInfo[i].getName().equalsIgnoreCase(AServiceName)) {
                  return i;
              }
            }
                        
            if ((dx == -1) && (locCouponSrvInfo.length > 0)) {
                // Pocz¹tek lisy spoof
                dx = 0;
            }
            
            return dx;
        }

        @Override
        public void setValueAsDomainIndex(int index) {
            // A negative index, such as the -1 reported for an empty array, leaves the name
            // unchanged; an index at or past the array length throws
            // ArrayIndexOutOfBoundsException.
            if (index >= 0) {
                pf.setCouponServiceName(locCouponSrvInfo[index].getName());
            }
        }
        
    }    
  
    /**
     * Same index mapping as the coupon definition, over the card service array and pf's card
     * service name, but an empty name gets no default substitute.
     */
    private class TLocPaymentServiceEnumDef implements IPropertyEnumDef {

        @Override
        public IEnumValueList getPropertyDomain() {
            return new IEnumValueList() {
                @Override
                public int getCount() {
                    return locCardSrvInfo.length;
                }

                @Override
                public String getValueAt(int index) {
                    return locCardSrvInfo[index].getDescription();
                }
            };

        }

        @Override
        public int getValueAsDomainIndex() {
            
            int dx = -1;            
            for (int i = 0; i < locCardSrvInfo.length; i++) {
              // Example: with services named X and Y and a stored name "y", index 1 is returned; a
              // stored name not in the array gives index 0.
              if (locCardSrvInfo[i].getName().equalsIgnoreCase(pf.getPaymentServiceName())) {
                  return i;
              }
            }
            
            // Gdy brak dopasowania, pierwsza pozycja listy
            if ((dx == -1) && (locCardSrvInfo.length > 0)) {
                dx = 0;
            }
            
            return dx;
        }

        @Override
        public void setValueAsDomainIndex(int index) {
            if (index >= 0) {
                pf.setPaymentServiceName(locCardSrvInfo[index].getName());
            }
        }
    }
  
}
