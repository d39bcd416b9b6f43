/*
 * Holds one customer record: name, address, bank details, tax number, phone, discount rate and
 * level, default price level and payment term, role flags, cards, license plates and driver names.
 * The record is read from a UdrStruct field bag and written back as a new UdrStruct. The struct
 * constructor fills every field, and fields it finds missing get defaults. asUdr writes them back,
 * with cards and the two string lists as tables. duplicate makes a detached copy, and
 * setWriteResult takes the database id only while the record has none yet, so new records get
 * their id after their first save.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Mutable ICustomer. Most string getters and the card getter hand out copies, so a caller who
 * changes a returned card must pass it back through setCard or addCard.
 */
public class TCustomer implements ICustomer{
    /**
     * Both the getter and the setter pass the rate through TNumbersFactory.createNumber. The
     * constructor falls back to ZERO when DiscountRate is absent.
     */
    protected INumber locDiscountRate = TNumbersFactory.ZERO;
    /**
     * null means "no discount level": getDiscountLevel then throws DISCOUNTLEVEL_NOT_DEFINED,
     * while asUdr writes the null as it is.
     */
    protected Integer locDiscountLevel = null;
    /**
     * Kept in the range 1 to 4. The constructor resets out-of-range input to 1, and
     * setDefaultPriceLevel ignores it.
     */
    protected int  locDefaultPriceLevel = 1;
    /**
     * Kept at zero or above. The constructor clamps negatives to 0, and the setter ignores them.
     */
    protected int  locDefaultPaymentTerm = 0;
    /**
     * A null identifier marks a record not yet stored. setWriteResult replaces it only while it is
     * still null.
     */
    protected UdrIdentifier DbId = null;
    protected String nazwa = "";
    protected String abbrevName = "";
    protected String miasto = "";
    protected String kodpocztowy = "";
    protected String ulica = "";
    protected String bank = "";
    protected String rachunek = "";
    protected String nip = "";
    protected String nrtel = "";
    protected String externalId = "";
    protected boolean locIsRetailCustomer = false;
    protected boolean locIsCustomer = false;
    protected boolean locIsManufacturer = false;
    protected boolean locIsSupplier = false;
    protected boolean locIsShop = false;
    protected boolean locIsCentralStore = false;
    
    /**
     * Order matters, because getCard, setCard and removeCard(int) address cards by position.
     */
    protected ArrayList<TCustomerCard> listakart;
    protected boolean Deleted;
    
    /**
     * licensePlateAdd rejects plates that differ only in letter case. Driver names have no
     * duplicate check.
     */
    protected ArrayList<String> locLicensePlates;
    protected ArrayList<String> locCarDriverNames;
    
    
    /**
     * Used by duplicate. It leaves every field at its initializer, with a null id and not deleted.
     */
    protected TCustomer() {
        listakart = new ArrayList();
        locLicensePlates = new ArrayList();
        locCarDriverNames = new ArrayList();
        DbId = UdrFactory.createNullIdentifier();
        Deleted = false;
    }
   
    /**
     * Each read from flds can throw UdrException. The catch at the end only prints it, so a
     * failure leaves the later fields at their initializers and the card list possibly partial. ds
     * is only passed on to each card.
     */
    protected TCustomer(UdrStruct flds, ICustomerCardFormatListEditor.ICustomerCardFormatDs ds) {
        
        listakart = new ArrayList<TCustomerCard>();
        locLicensePlates = new ArrayList();
        locCarDriverNames = new ArrayList();

        try {
            DbId = flds.getFieldIdentifierValue("CustomerId").duplicateUdr();
            Deleted=flds.getFieldBooleanValue("IsDeleted");
            // Name, City, ZIPCode, Street, BankName, BankAccount, NIP and PhoneNumber are read
            // without a hasField check. A null string here makes new String throw
            // NullPointerException, which the UdrException catch does not handle.
            nazwa = new String(flds.getFieldStringValue("Name"));
            // AbbrevName is optional: both a missing field and a null value give "".
            if(flds.hasField("AbbrevName") && flds.getFieldStringValue("AbbrevName") != null)
                abbrevName = flds.getFieldStringValue("AbbrevName");
            else
                abbrevName = "";
            miasto = new String(flds.getFieldStringValue("City"));
            kodpocztowy = new String(flds.getFieldStringValue("ZIPCode"));
            ulica = new String(flds.getFieldStringValue("Street"));
            bank = new String(flds.getFieldStringValue("BankName"));
            rachunek = new String(flds.getFieldStringValue("BankAccount"));
            nip = new String(flds.getFieldStringValue("NIP"));
            nrtel = new String(flds.getFieldStringValue("PhoneNumber"));
            //Jeśli w strukturze nie ma rabatu lub poziomu rabatu,
            //są one inicjowane wartościami domyślnymi
            
            if ( flds.hasField("DiscountRate") ) {
                locDiscountRate = TNumbersFactory.createNumber(flds.getFieldBigDecimalValue("DiscountRate"));
            }
            else
                locDiscountRate = TNumbersFactory.ZERO;
                
            // If DiscountLevel is absent or holds null, the level stays undefined (null) rather
            // than becoming 0.
            if ( flds.hasField("DiscountLevel") ) {
                Integer lev = flds.getFieldIntegerValue("DiscountLevel");
                if (lev==null)
                    locDiscountLevel=null;
                else
                    locDiscountLevel=lev;
                }
            else
                locDiscountLevel = null;

            if ( flds.hasField("DefaultPriceLevel") ) {
                Integer defPriceLev = flds.getFieldIntegerValue("DefaultPriceLevel");
                if ( defPriceLev==null)
                    locDefaultPriceLevel=1;
                else
                    locDefaultPriceLevel=defPriceLev;
                // Examples: DefaultPriceLevel 3 stays 3, 7 or 0 becomes 1, and null becomes 1
                // before this check.
                if ( locDefaultPriceLevel<1 || locDefaultPriceLevel>4)
                    locDefaultPriceLevel=1;
                }
            else
                locDefaultPriceLevel = 1;
            if ( flds.hasField("DefaultPaymentTerm") ) {
                Integer defPaymentTerm = flds.getFieldIntegerValue("DefaultPaymentTerm");
                if(defPaymentTerm==null)
                    locDefaultPaymentTerm=0;
                else
                    locDefaultPaymentTerm=defPaymentTerm;
                // Examples: a term of 30 stays 30, -5 becomes 0, and null becomes 0.
                if ( locDefaultPaymentTerm<0)
                    locDefaultPaymentTerm=0;
            }
            else
                locDefaultPaymentTerm=0;

            // Cards is required. Each element is cast to UdrStruct and wrapped in its own
            // TCustomerCard with the same ds.
            UdrTable cards=flds.getFieldTableValue("Cards");
            for ( int i=0; i < cards.getCount(); ++i)
                listakart.add( new TCustomerCard((UdrStruct) cards.getValue(i), ds ) );

            // The role flags are optional and default to false. Keys are matched exactly as
            // written, including the lower-case initial of isShop and isCentralStore.
            if(flds.hasField("IsRetailCustomer"))
                locIsRetailCustomer = flds.getFieldBooleanValue("IsRetailCustomer");
            else
                locIsRetailCustomer = false;
                
            if(flds.hasField("IsCustomer"))
                locIsCustomer = flds.getFieldBooleanValue("IsCustomer");
            else
                locIsCustomer = false;
          
            if(flds.hasField("IsManufacturer"))
                locIsManufacturer = flds.getFieldBooleanValue("IsManufacturer");
            else
                locIsManufacturer = false;
            
            if(flds.hasField("IsSupplier"))
                locIsSupplier = flds.getFieldBooleanValue("IsSupplier");
            else
                locIsSupplier = false;
          
            if(flds.hasField("isShop"))
                locIsShop = flds.getFieldBooleanValue("isShop");
            else
                locIsShop = false;
            
            if(flds.hasField("isCentralStore"))
                locIsCentralStore = flds.getFieldBooleanValue("isCentralStore");
            else
                locIsCentralStore = false;

            // The plate and driver-name tables are optional, and their elements are cast to
            // String, so a table holding any other type throws ClassCastException.
            if ( flds.hasField("LicensePlates"))
            {
                UdrTable licensePlateTable = flds.getFieldTableValue("LicensePlates");
                for (int i=0;i<licensePlateTable.getCount(); ++i)
                    locLicensePlates.add((String)licensePlateTable.getValue(i));
            }
            if ( flds.hasField("CarDriverNames"))
            {
                UdrTable carDriverNames = flds.getFieldTableValue("CarDriverNames");
                for (int i=0;i<carDriverNames.getCount(); ++i)
                    locCarDriverNames.add((String)carDriverNames.getValue(i));
            }
            
            // Without an ExternalId field the initial "" stays. A null value in the field is
            // stored as null.
            if ( flds.hasField("ExternalId") )
                externalId=flds.getFieldStringValue("ExternalId");
        }
        catch(UdrException e) {
                // Only UdrException lands here. The object is still built, holding whatever was
                // read before the failure.
                e.printStackTrace();
        }

    }

    @Override
    public UdrStruct asUdr() {

        // Builds a new struct on every call. Cards is a STRUCT-typed table filled from each card's
        // own asUdr.
        TBasicUdrStruct res = new TBasicUdrStruct();
        TBaseUdrTable cards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        
        res.addIdentifierValue("CustomerId", DbId.duplicateUdr());
        res.addStringValue("Name", new String(nazwa));
        res.addStringValue("AbbrevName", new String(abbrevName));
        res.addStringValue("City", new String(miasto));
        res.addStringValue("ZIPCode", new String(kodpocztowy));
        res.addStringValue("Street", new String(ulica));
        res.addStringValue("BankName", new String(bank));
        res.addStringValue("BankAccount", new String(rachunek));
        res.addStringValue("NIP", new String(nip));
        res.addStringValue("PhoneNumber", new String(nrtel));
        res.addBooleanValue("IsDeleted", new Boolean(Deleted));
        res.addBigDecimalValue("DiscountRate",locDiscountRate.asBigDecimal());
        // Written even when the level is null, so a reader has to expect a null DiscountLevel.
        res.addIntegerValue("DiscountLevel", locDiscountLevel);
        for ( int i=0; i<listakart.size(); ++i ) {
            try {
                cards.addElement(listakart.get(i).asUdr() );
            } catch (UdrException e) {
                // A card that fails to convert is printed and skipped, so the Cards table can hold
                // fewer rows than getCardCount.
                e.printStackTrace();
            }
        }

        res.addTableValue("Cards", cards);
        // These flags are written under keys with a lower-case initial.
        res.addBooleanValue("isRetailCustomer", locIsRetailCustomer);
        res.addBooleanValue("isCustomer", locIsCustomer);
        res.addBooleanValue("isManufacturer", locIsManufacturer);
        res.addBooleanValue("isSupplier", locIsSupplier);
        res.addBooleanValue("isShop", locIsShop);
        res.addBooleanValue("isCentralStore", locIsCentralStore);
        res.addStringValue("ExternalId", externalId);
        res.addIntegerValue("DefaultPriceLevel", locDefaultPriceLevel);
        res.addIntegerValue("DefaultPaymentTerm", locDefaultPaymentTerm);

        // Plates and driver names go into STRING-typed tables, and any element that addElement
        // rejects is printed and left out.
        TBaseUdrTable licensePlates = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        for ( int i=0; i < locLicensePlates.size(); ++i )
            try {
                licensePlates.addElement(locLicensePlates.get(i));
            } catch (UdrException e) {
                e.printStackTrace();
            }
        res.addTableValue("LicensePlates", licensePlates);

        TBaseUdrTable carDriverNames = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        for ( int i=0; i < locCarDriverNames.size(); ++i )
                try {
                    carDriverNames.addElement(locCarDriverNames.get(i));
                } catch (UdrException e) {
                    e.printStackTrace();
                }
        res.addTableValue("CarDriverNames", carDriverNames);

        return res;
    }

    @Override
    public ICustomer duplicate(boolean includeDbId) {
        // Strings are shared by reference because Java strings cannot change. The rate is rebuilt
        // through createNumber, and cards are copied with duplicate(true), which keeps each card's
        // id whatever includeDbId says.
        TCustomer res = new TCustomer();
        res.Deleted=Deleted;
        res.nazwa=nazwa;
        res.abbrevName=abbrevName;
        res.miasto=miasto;
        res.kodpocztowy=kodpocztowy;
        res.ulica=ulica;
        res.bank=bank;
        res.rachunek=rachunek;
        res.nip=nip;
        res.nrtel=nrtel;
        res.externalId = new String(externalId);
        res.locDiscountRate=TNumbersFactory.createNumber(locDiscountRate);
        res.locDiscountLevel=locDiscountLevel;

        res.locIsCentralStore=locIsCentralStore;
        res.locIsCustomer=locIsCustomer;
        res.locIsManufacturer=locIsManufacturer;
        res.locIsRetailCustomer=locIsRetailCustomer;
        res.locIsShop=locIsShop;
        res.locIsSupplier=locIsSupplier;
        
        res.locDefaultPriceLevel=locDefaultPriceLevel;
        res.locDefaultPaymentTerm=locDefaultPaymentTerm;

        for ( int i=0; i< listakart.size(); ++i )
            res.listakart.add((TCustomerCard)listakart.get(i).duplicate(true) );

        res.locCarDriverNames = new ArrayList();
        for ( int i=0; i< locCarDriverNames.size(); ++i )
            res.locCarDriverNames.add(locCarDriverNames.get(i));
        
        // Plates go into the list the no-argument constructor created, so the copy holds its own
        // list.
        for ( int i=0; i< locLicensePlates.size(); ++i )
            res.locLicensePlates.add(locLicensePlates.get(i));
        
        // Without includeDbId the copy keeps the null id from the no-argument constructor.
        // setWriteResult will then accept an id for it as for a new record.
        if ( includeDbId ) {
            res.DbId = DbId.duplicateUdr();
        };

        return res;
    }

    @Override
    public void setName(String value) { nazwa = value; }

    @Override
    public String getName() { return new String(nazwa); }

    @Override
    public void setAbbrevName(String value) { abbrevName = value; }

    @Override
    public String getAbbrevName() { return new String(abbrevName); }

    @Override
    public void setCity(String value) { miasto = value; }

    @Override
    public String getCity() { return new String(miasto); }

    @Override
    public void setZIPCode(String value) { kodpocztowy = value; }

    @Override
    public String getZIPCode() { return new String(kodpocztowy); }

    @Override
    public void setStreet(String value) { ulica = value; }

    @Override
    public String getStreet() { return new String(ulica); }

    @Override
    public void setBankName(String value) { bank = value; }

    @Override
    public String getBankName() { return new String(bank); }

    @Override
    public void setBankAccount(String value) { rachunek = value; }

    @Override
    public String getBankAccount() { return new String(rachunek); }

    @Override
    public void setNip(String value) { nip = value; }

    @Override
    public String getNip() { return new String(nip); }

    @Override
    public void setPhoneNumber(String value) { nrtel = value;  }

    @Override
    public String getPhoneNumber() { return new String(nrtel); }

    @Override
    public int getCardCount() { return listakart.size(); }

    @Override
    public ICustomerCard getCard(int index) throws ECustomerException {
        // Valid indexes run from 0 to getCardCount()-1. The card returned is a duplicate, so
        // changing it does not change this customer.
        if ( ( index < 0 ) || ( index >= listakart.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);
        };

        return listakart.get(index).duplicate(true);
    }

    @Override
    public void removeCard(ICustomerCard card) throws ECustomerException {
        for ( int i=0; i < listakart.size(); ++i ) {
            try {
                // Cards are matched by id through compareUdr. The first card that matches is
                // removed. A UdrException while comparing is reported as CARD_NOT_FOUND, with the
                // cause attached.
                if ( listakart.get(i).getId().compareUdr(card.getId()) != 0 )
                    continue;

                listakart.remove(i);
                return;
            } catch (UdrException e) {
                throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND, e);
            }

        };

        // Reached when no card id matches, which includes an empty list.
        throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);
    }

    @Override
    public void removeCard(int index) throws ECustomerException {
        // With three cards, index 3 or -1 throws, and index 1 removes the middle card and shifts
        // the last one down.
        if ( ( index < 0 ) || ( index >= listakart.size() ) )
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);

        listakart.remove(index);
    }

    @Override
    public void addCard(ICustomerCard newCard) throws ECustomerException {
        // A card with a null id is appended as it is, without a copy. Any ICustomerCard that is
        // not a TCustomerCard throws ClassCastException here.
        if ( newCard.getId().isNull() )
            listakart.add((TCustomerCard)newCard);
        else {
            for ( int i=0; i < listakart.size(); ++i ) {
                try {
                    if ( listakart.get(i).getId().compareUdr(newCard.getId()) != 0 )
                        continue;

                    // A card with a known id replaces the existing entry through setCard, which
                    // stores a duplicate. A card with an unknown id is appended uncopied at the
                    // end.
                    setCard(i,newCard);
                    return;
                } catch (UdrException e) {
                    // A comparison failure here is reported with type NONE, unlike removeCard.
                    throw new ECustomerException(ECustomerException.CustomerExceptionType.NONE, e);
                }
            }
            listakart.add((TCustomerCard)newCard);
        }
    }

    @Override
    public UdrIdentifier getId() { return DbId.duplicateUdr(); }

    @Override
    public boolean isDeleted() { return Deleted; }

    @Override
    public void setCard(int index, ICustomerCard newCard) throws ECustomerException {
        if ( ( index < 0 ) || ( index >= listakart.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);
        };

        // Stores a duplicate, so later changes to newCard do not reach the list.
        listakart.set(index, (TCustomerCard)newCard.duplicate(true));

    }

    @Override
    public boolean isReadOnly() { return false; }

    @Override
    public void setWriteResult(UdrStruct writeResult) throws UdrException {
        // Example: a new customer with a null id adopts the CustomerId from its first write
        // result, and later writes keep that id. IsDeleted is refreshed on every call.
        if (DbId.isNull() ) {
            DbId = writeResult.getFieldIdentifierValue("CustomerId").duplicateUdr();
        };
        Deleted = writeResult.getFieldBooleanValue("IsDeleted");
    }

    @Override
    public INumber getDiscountRate()             {
        // Passes the number through createNumber rather than returning the field itself.
        return  TNumbersFactory.createNumber(locDiscountRate);
    }

    @Override
    public void setDiscountRate( final INumber discountRate) {
        locDiscountRate = TNumbersFactory.createNumber( discountRate );
    }

    @Override
    public int getDiscountLevel() throws ECustomerException {
        // Unboxes the stored Integer once the null case has been excluded.
        if ( locDiscountLevel == null )
            throw new ECustomerException( ECustomerException.CustomerExceptionType.DISCOUNTLEVEL_NOT_DEFINED);

        return locDiscountLevel;
    }

    
    @Override
    public int getDefaultPriceLevel() {
        return locDefaultPriceLevel;
    }

    @Override
    public void setDefaultPriceLevel(int priceLevel) {
        // Values outside 1 to 4, such as 0 or 5, are ignored without an error, and the old level
        // stays.
        if ( ( priceLevel >= 1 ) && ( priceLevel <= 4 ) )
            locDefaultPriceLevel = priceLevel;
    }


    @Override
    public int getDefaultPaymentTerm() {
        return locDefaultPaymentTerm;
    }

    @Override
    public void setDefaultPaymentTerm(int paymentTerm) {
        // Negative terms are ignored without an error. Zero is accepted.
        if ( paymentTerm >= 0 )
            locDefaultPaymentTerm = paymentTerm;
    }
    
    @Override
    public void setDiscountLevel(final int discountLevel) {
        // Any int is accepted, with no range check, and the level becomes defined from then on.
        locDiscountLevel = new Integer(discountLevel);
    }

    @Override
    public boolean isCentralStore() {
        return locIsCentralStore;
    }

    @Override
    public void setCentralStore(boolean centralStore) {
        locIsCentralStore = centralStore;
    }

    @Override
    public boolean isCustomer() {
        return locIsCustomer;
    }

    @Override
    public void setCustomer(boolean customer) {
        locIsCustomer = customer;
    }

    @Override
    public boolean isManufacturer() {
        return locIsManufacturer;
    }

    @Override
    public void setManufacturer(boolean manufacturer) {
        locIsManufacturer = manufacturer;
    }

    @Override
    public boolean isRetailCustomer() {
        return locIsRetailCustomer;
    }

    @Override
    public void setRetailCustomer(boolean rtailCustomer) {
        locIsRetailCustomer = rtailCustomer;
    }

    @Override
    public boolean isShop() {
        return locIsShop;
    }

    @Override
    public void setShop(boolean shop) {
        locIsShop = shop;
    }

    @Override
    public boolean isSupplier() {
        return locIsSupplier;
    }

    @Override
    public void setSupplier(boolean supplier) {
        locIsSupplier = supplier;
    }

    @Override
    public String getExternalId() {
        // Returns the field itself, without the copy that the other string getters make, so it can
        // be null.
        return externalId;
    }

    @Override
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public String carDriverNameGet(int index) throws ECustomerException {
        // Valid indexes run from 0 to carDriverNamesCount()-1, and anything else throws
        // CAR_DRIVER_NAME_NOT_FOUND.
        if ( ( index < 0 ) || ( index >= locCarDriverNames.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CAR_DRIVER_NAME_NOT_FOUND);
        };
        return new String(locCarDriverNames.get(index));
    }

    @Override
    public void carDriverNameRemove(int index) throws ECustomerException {
        if ( ( index < 0 ) || ( index >= locCarDriverNames.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CAR_DRIVER_NAME_NOT_FOUND);
        };
        locCarDriverNames.remove(index);
    }

    @Override
    public void carDriverNameSet(int index, String name) throws ECustomerException {
        if ( ( index < 0 ) || ( index >= locCarDriverNames.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CAR_DRIVER_NAME_NOT_FOUND);
        };
        // new String(name) throws NullPointerException for a null name.
        locCarDriverNames.set(index, new String(name));
    }

    @Override
    public int carDriverNamesCount() {
        return locCarDriverNames.size();
    }

    @Override
    public String licensePlateGet(int index) throws ECustomerException {
        // Plate lookups use the same bounds rule as the driver names, but throw
        // LICENSE_PLATE_NOT_FOUND.
        if ( ( index < 0 ) || ( index >= locLicensePlates.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        };
        return new String(locLicensePlates.get(index));
    }

    @Override
    public void licensePlateRemove(int index) throws ECustomerException {
        if ( ( index < 0 ) || ( index >= locLicensePlates.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        };
        locLicensePlates.remove(index);
    }

    @Override
    public void licensePlateSet(int index, String plate) throws ECustomerException {
        if ( ( index < 0 ) || ( index >= locLicensePlates.size() ) ) {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        };
        // Unlike licensePlateAdd, this does not check for duplicates, so two equal plates can
        // result.
        locLicensePlates.set(index, new String(plate));

    }

    @Override
    public int licensePlatesCount() {
        return locLicensePlates.size();
    }
    
    @Override
    public void carDriverNameAdd( String name ) {
        // Appends without any duplicate or null check.
        locCarDriverNames.add(name);
    }
    
    @Override
    public void licensePlateAdd( String plate ) {
        // The comparison ignores case: if "AB123" is stored, adding "ab123" does nothing. A null
        // plate throws NullPointerException here once the list is non-empty.
        for ( int i=0; i < locLicensePlates.size(); ++i )
            if ( plate.equalsIgnoreCase( locLicensePlates.get(i) ) )
                return;
        locLicensePlates.add(plate);
    }

}
