/*
 * Holds one payment form record in memory and converts it to and from a UdrStruct. The UdrStruct
 * constructor loads a stored row, asUdr builds the row to write, and setWriteResult takes back the
 * identifier and deleted flag after the write. Card and coupon forms share one stored
 * PaymentServiceName field, routed by the form type on both read and write. duplicate produces a
 * separate copy for editing and can keep the identifier.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TPaymentForm implements IPaymentForm {

    /**
     * Set from PaymentFormId when loaded; the default constructor sets a null identifier, which
     * setWriteResult replaces after the first write.
     */
    private UdrIdentifier DbId = null;
    private String Name = "";
    private PaymentType typ = PaymentType.CASH;
    private boolean locIsChangeAllowed = true;
    
    private boolean locRequiredAuthorization = false;
    
    private boolean Deleted = false;
    private boolean ReadOnly = false;
    /**
     * Null means no external id; asUdr then omits the ExternalId field instead of writing an empty
     * one.
     */
    private String locExternalId = null;
    /**
     * Only one of these two names is persisted, picked by typ: the card name for CARD, the coupon
     * name for COUPON, and an empty string for every other type.
     */
    private String locPaymentServiceName = "";
    private String locCouponServiceName = ""; 

    /**
     * If any read throws UdrException, the stack trace is printed and the fields not yet read keep
     * their initial defaults, so a partly filled form is returned instead of an exception.
     */
    TPaymentForm(UdrStruct r) {
        try {
            DbId = r.getFieldIdentifierValue("PaymentFormId");
            Name = r.getFieldStringValue("Name");
            locIsChangeAllowed = r.getFieldBooleanValue("IsChangeAllowed");
            // typ must be set before PaymentServiceName is read below, because the type decides
            // which of the two name fields receives it.
            typ = TRetailPaymentFormFactory.convertPaymentType(r.getFieldIntegerValue("Type").intValue());
            
            Deleted = r.getFieldBooleanValue("IsDeleted");
            ReadOnly = r.getFieldBooleanValue("IsReadOnly");
            if (r.hasField("ExternalId")) {
                locExternalId = r.getFieldStringValue("ExternalId");
            }

            // For types other than CARD and COUPON the stored name is ignored and both names stay
            // empty.
            if (r.hasField("PaymentServiceName")) {
                if (typ == PaymentType.CARD) {
                    locPaymentServiceName = r.getFieldStringValue("PaymentServiceName");
                } else if (typ == PaymentType.COUPON) {
                    locCouponServiceName = r.getFieldStringValue("PaymentServiceName");
                }
            }
            if (r.hasField("IsAuthorization")) {
                locRequiredAuthorization = r.getFieldBooleanValue("IsAuthorization");
            }
        } catch (UdrException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new unsaved form; its null identifier is what lets setWriteResult take the id from the
     * first write result.
     */
    TPaymentForm() {
        DbId = UdrFactory.createNullIdentifier();
        Deleted = false;
        ReadOnly = false;
    }

    @Override
    public IPaymentForm duplicate(boolean keepId) {
        // result starts from the default constructor, so with keepId false its identifier stays
        // null and a later write treats it as a new record.
        TPaymentForm result = new TPaymentForm();

        result.Deleted = this.Deleted;
        result.ReadOnly = this.ReadOnly;

        result.Name = this.Name;
        result.typ = this.typ;
        result.locIsChangeAllowed = this.locIsChangeAllowed;
        if (this.locExternalId != null) {
            result.locExternalId = new String(locExternalId);
        }

        result.locPaymentServiceName = new String(locPaymentServiceName);
        result.locCouponServiceName  = new String(locCouponServiceName);
        
        if (keepId) {
            result.DbId = this.DbId.duplicateUdr();
        }        
        
        result.locRequiredAuthorization = this.locRequiredAuthorization;
        return result;
    }

    @Override
    public String getName() {
        return new String(Name);
    }

    @Override
    public void setName(String name) {
        Name = name;
    }

    @Override
    public PaymentType getType() {
        return typ;
    }

    @Override
    public void setType(PaymentType typ) {
        this.typ = typ;
    }

    @Override
    public boolean isChangeAllowed() {
        return locIsChangeAllowed;
    }
    
    @Override
    public void setChangeAllowed(boolean changeAllowed) {
        locIsChangeAllowed = changeAllowed;
    }    

    @Override
    public UdrIdentifier getId() {
        return DbId.duplicateUdr();
    }

    @Override
    public boolean isDeleted() {
        return this.Deleted;
    }

    @Override
    public boolean isReadOnly() {
        return this.ReadOnly;
    }

    @Override
    public UdrStruct asUdr() {
        TBasicUdrStruct r = new TBasicUdrStruct();

        r.addIdentifierValue("PaymentFormId", DbId.duplicateUdr());
        r.addStringValue("Name", new String(Name));
        r.addBooleanValue("IsChangeAllowed", new Boolean(locIsChangeAllowed));
        // The enum is stored as an integer code from TRetailPaymentFormFactory.convertPaymentType,
        // whose int overload the loading constructor uses to read it back.
        r.addIntegerValue("Type", new Integer(TRetailPaymentFormFactory.convertPaymentType(typ)));

        r.addBooleanValue("IsDeleted", new Boolean(Deleted));
        //!! Tego nie powinno wracaæ do DB
        r.addBooleanValue("IsReadOnly", new Boolean(false));

        if (this.locExternalId != null) {
            r.addStringValue("ExternalId", new String(locExternalId));
        }

        // Example: a COUPON form with card name A and coupon name B writes B. Switched to CASH, it
        // writes an empty name, though both fields still hold A and B.
        if (typ == PaymentType.COUPON) {
            r.addStringValue("PaymentServiceName", locCouponServiceName);
        } else if (typ == PaymentType.CARD) {
            r.addStringValue("PaymentServiceName", locPaymentServiceName);
        } else {
            // Dla podstawowych form p³atnoœci nazwa jest zawsze pusta 
            r.addStringValue("PaymentServiceName", "");
        }
        
        r.addBooleanValue("IsAuthorization", locRequiredAuthorization);
        
        return r;
    }

    @Override
    public void setWriteResult(UdrStruct udr) throws UdrException {
        if (DbId.isNull()) {
            DbId = udr.getFieldIdentifierValue("PaymentFormId").duplicateUdr();
        }
        Deleted = udr.getFieldBooleanValue("IsDeleted");
    }

    @Override
    public String getExternalId() {
        return locExternalId;
    }

    @Override
    public void setExternalId(String externalId) {
        locExternalId = new String(externalId);
    }

    @Override
    public String getPaymentServiceName() {
        return locPaymentServiceName;
    }
    
    @Override
    public void setPaymentServiceName(String paymentServiceName) {
        this.locPaymentServiceName = new String(paymentServiceName);
    }

    @Override
    public String getCouponServiceName() {
        return locCouponServiceName;
    }

    @Override
    public void setCouponServiceName(String locCouponServiceName) {
        this.locCouponServiceName = locCouponServiceName;
    }    

    @Override
    public boolean isRequiredAuthorization() {
        return locRequiredAuthorization;
    }

    @Override
    public void setRequiredAuthorization(boolean locRequiredAuthorization) {
        this.locRequiredAuthorization = locRequiredAuthorization;
    }
    
    
}
