/*
 * Holds one customer or contractor record: address, tax and VAT data, discount and payment
 * defaults, role flags, and child collections of cards, accounts, license plates, bank accounts,
 * driver names, consents and person types. The UdrStruct constructor fills the record from a
 * loaded struct, tolerating many optional fields by falling back to defaults. asUdr builds the
 * struct to be written, and setWriteResult then takes the identifier and deletion marker returned
 * by that write. License plates and bank accounts keep a separate list of items marked for
 * removal, which asUdr writes into the same table ahead of the current items. duplicate builds an
 * independent copy, with or without the database id.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.paymentform.TPcmPaymentFormFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Text getters mostly return new String copies. Card and account getters return duplicates. The
 * consent, person-type and payment-type getters return the live collections, so changes made
 * through them alter this customer and what asUdr writes.
 */
public class TCustomer implements ICustomer {
	
    /**
     * Stored as a private copy: the constructor, setter, getter and duplicate all go through
     * TNumbersFactory.createNumber.
     */
    protected INumber locDiscountRate = TNumbersFactory.ZERO;
    /**
     * Null means no discount level is defined; getDiscountLevel then throws
     * DISCOUNTLEVEL_NOT_DEFINED instead of returning a number.
     */
    protected Integer locDiscountLevel = null;
    /**
     * Kept in the range 1 to 4. The constructor replaces a missing or out-of-range value with 1,
     * and the setter ignores out-of-range values.
     */
    protected int locDefaultPriceLevel = 1;
    /**
     * Kept non-negative. The constructor turns null or negative values into 0, and the setter
     * ignores negative values.
     */
    protected int locDefaultPaymentTerm = 0;
    /**
     * Derived from the single stored payment form. A CARD form becomes both CARD and CREDIT here,
     * and asUdr turns the set back into one form.
     */
    protected Set<IPaymentForm.PaymentType> locDefaultPaymentTypeList = new HashSet<IPaymentForm.PaymentType>();
    protected int locDefaultPaymentPcMForm = 0;
    /**
     * A null identifier marks a customer not yet stored; setWriteResult replaces it only while it
     * is still null.
     */
    protected UdrIdentifier DbId = null;
    protected String nazwa = "";
    protected String abbrevName = "";
    protected String miasto = "";
    protected String kodpocztowy = "";
    protected String ulica = "";
    protected String nrdomu = "";
    protected String nrlokalu = "";
    protected String poczta = "";
    protected String wojewodztwo = "";
    protected String powiat = "";
    protected String gmina = "";
    /**
     * Country name and code are read only when the struct has them. asUdr writes CountryId but
     * neither of these two.
     */
    protected String locKrajNazwa = "";
    protected String locKrajKod = "";
    protected UdrIdentifier locCountryId = null;
    protected String bank = "";
    protected String rachunek = "";
    protected String nip = "";
    protected String nrtel = "";
    protected String locEmail = "";
    protected String externalId = "";
    /**
     * May stay null; asUdr writes it as given.
     */
    protected Integer shopNumber = null;
    protected boolean locIsRetailCustomer = false;
    protected boolean locIsCustomer = false;
    protected boolean locIsManufacturer = false;
    protected boolean locIsSupplier = false;
    protected boolean locIsShop = false;
    protected boolean locIsCentralStore = false;
    /**
     * Three states: null means unknown, and asUdr then omits CustomerIsPerson altogether.
     */
    protected Boolean locIsPerson = null;

    protected boolean locIsCustomerIsTaxPayer = false;
    protected boolean locIsZgodaPrzetwarzania = false;
    /**
     * The two flags default to true and the status defaults to ZarejestrowanyJakoCzynny until the
     * description rows or the dedicated fields in the constructor override them.
     */
    protected boolean locIsCzynnyPodatnikUE = true;
    protected boolean locIsCzynnyPodatnikNonUE = true;
    protected TBIVatService.VatStatus locVatStatus = TBIVatService.VatStatus.ZarejestrowanyJakoCzynny;
    protected IDateTime locDtSprCzynnyPodatnikVat = null;
    protected boolean locIsBlokadaSprzedazy = false;
    /**
     * Both names stay null unless the struct carries them, and asUdr writes them even when null.
     */
    protected String locNameOnTransfer1 = null;
    protected String locNameOnTransfer2 = null;

    //markery
    protected boolean Deleted = false;
    /**
     * Filled only by the constructor and duplicate; asUdr does not write it.
     */
    protected UdrIdentifier locCustomerConnectedTaxPayer = null;
	
    /**
     * setCard stores a duplicate of the given card, but addCard appends the caller's own object
     * when no match is found.
     */
    protected ArrayList<TCustomerCard> listakart = new ArrayList<TCustomerCard>();
    protected ArrayList<TCustomerAccount> listaKont = new ArrayList<TCustomerAccount>();
    /**
     * asUdr writes the removal list first and the current plates after it, both into
     * LicensePlates.
     */
    protected ArrayList<ICustomerLicensePlate> locLicensePlates = new ArrayList<ICustomerLicensePlate>();
    protected ArrayList<ICustomerLicensePlate> locLicensePlatesToRemove = new ArrayList<ICustomerLicensePlate>();
    protected ArrayList<String> locCarDriverNames = new ArrayList<String>();
    /**
     * After loading, holds only accounts whose IsActive is 1.
     */
    protected ArrayList<TCustomerBankAccount> locBankAccounts = new ArrayList<TCustomerBankAccount>();
    /**
     * Konta oznaczone do usunięcia; zapisywane razem z bieżącymi w jednej tabeli "BankAccounts".
     */
    protected ArrayList<TCustomerBankAccount> locBankAccountsToRemove = new ArrayList<TCustomerBankAccount>();
    /**
     * While false, asUdr leaves out CustomerConsents. duplicate does not copy this flag, so a copy
     * starts at false.
     */
    private boolean isAllowConsentWrite = false;
    protected ArrayList<IConsent> locConsentList = new ArrayList<IConsent>();
    /**
     * While false, asUdr leaves out CustomerPersonTypes; like the consent flag, it is not copied
     * by duplicate.
     */
    private boolean isAllowCustomerPersonTypeWrite = false;
    protected ArrayList<ICustomerPersonType> locCustomerPersonType = new ArrayList<ICustomerPersonType>();
    /**
     * Null when the struct has no SettlementPeriod or it is empty. duplicate shares this object
     * with the copy rather than copying it.
     */
    private TCustomerSettlementPeriod locSettlementPeriod = null;
	
    /**
     * Starts with a null identifier so that the customer counts as new; duplicate builds on this
     * constructor.
     */
    protected TCustomer() {
        DbId = UdrFactory.createNullIdentifier();
        Deleted = false;
    }


    /**
     * Fields read without a hasField check (CustomerId, IsDeleted, Name, the address parts,
     * CountryId, BankName, BankAccount, NIP, PhoneNumber, Cards) are expected in every struct. Any
     * UdrException is printed and ends the reading, so the fields after the failing step keep
     * their defaults.
     */
    protected TCustomer(UdrStruct st, ICustomerCardFormatListEditor.ICustomerCardFormatDs dl) {

        try {
            // Duplicated so this customer does not share the identifier object held by the struct.
            DbId = st.getFieldIdentifierValue("CustomerId").duplicateUdr();
            Deleted = st.getFieldBooleanValue("IsDeleted");
            nazwa = new String(st.getFieldStringValue("Name"));
            if (st.hasField("ShopNumber")) {
                shopNumber = st.getFieldIntegerValue("ShopNumber");
            }
            // A missing or null AbbrevName becomes an empty string, so getAbbrevName and asUdr can
            // copy it without a null check.
            if(st.hasField("AbbrevName") && st.getFieldStringValue("AbbrevName")!= null)
            {
                abbrevName = st.getFieldStringValue("AbbrevName");
            }
            else
            {
            	abbrevName = "";
            }
            miasto = new String(st.getFieldStringValue("City"));
            kodpocztowy = new String(st.getFieldStringValue("ZIPCode"));
            ulica = new String(st.getFieldStringValue("Street"));
            nrdomu = new String(st.getFieldStringValue("House"));
            nrlokalu = new String(st.getFieldStringValue("Apartment"));
            poczta = new String(st.getFieldStringValue("Poczta"));
            wojewodztwo = new String(st.getFieldStringValue("Wojewodztwo"));
            powiat = new String(st.getFieldStringValue("Powiat"));
            gmina = new String(st.getFieldStringValue("Gmina"));
            if(st.hasField("KrajKod")) {
                locKrajKod = new String(st.getFieldStringValue("KrajKod"));
            }
            if(st.hasField("KrajNazwa")) {
                locKrajNazwa = new String(st.getFieldStringValue("KrajNazwa"));
            }
            // Read as given and possibly null; asUdr and duplicate both check for null before
            // calling duplicateUdr.
            locCountryId = st.getFieldIdentifierValue("CountryId");
            bank = new String(st.getFieldStringValue("BankName"));
            rachunek = new String(st.getFieldStringValue("BankAccount"));
            nip = new String(st.getFieldStringValue("NIP"));
            nrtel = new String(st.getFieldStringValue("PhoneNumber"));
            if(st.hasField("Email")) {
                locEmail = new String(st.getFieldStringValue("Email"));
            }
            // A missing DiscountRate gives ZERO, so the rate is never null after loading.
            if (st.hasField("DiscountRate")) {
                locDiscountRate = TNumbersFactory.createNumber(st.getFieldBigDecimalValue("DiscountRate"));
            } else {
                locDiscountRate = TNumbersFactory.ZERO;
            }
            // Both a missing field and a null value leave the level undefined.
            if (st.hasField("DiscountLevel")) {
                Integer LEVEL = st.getFieldIntegerValue("DiscountLevel");
                if (LEVEL == null) {
                    locDiscountLevel = null;
                } else {
                    locDiscountLevel = LEVEL.intValue();
                }
            } else {
                locDiscountLevel = null;
            }

            // Examples: null becomes 1, 3 stays 3, and 7 or 0 becomes 1.
            if(st.hasField("DefaultPriceLevel")){
                Integer priceLevel = st.getFieldIntegerValue("DefaultPriceLevel");
                if(priceLevel == null){
                    locDefaultPriceLevel = 1;
                }else {
                    locDefaultPriceLevel = priceLevel;
                }
                if(locDefaultPriceLevel < 1 || locDefaultPriceLevel > 4){
                    locDefaultPriceLevel = 1;
                }
            } else {
                locDefaultPriceLevel = 1;
            }

            // Examples: null becomes 0, 30 stays 30, and -5 becomes 0.
            if(st.hasField("DefaultPaymentTerm")){
                Integer paymentTerm = st.getFieldIntegerValue("DefaultPaymentTerm");
                if(paymentTerm == null){
                    locDefaultPaymentTerm = 0;
                } else {
                    locDefaultPaymentTerm = paymentTerm;
                }
                if(locDefaultPaymentTerm < 0){
                    locDefaultPaymentTerm = 0;
                }
            }else{
                locDefaultPaymentTerm = 0;
            }

            // The stored integer is converted to a PCMPaymentType, and that type is then mapped to
            // one or more entries in the set. A PCM type not listed in the switch adds nothing,
            // which leaves the set empty.
            if(st.hasField("DefaultPaymentForm")){
            	if(st.getFieldIntegerValue("DefaultPaymentForm") != null){
                    IPaymentForm.PCMPaymentType pcm = 
                    		TPcmPaymentFormFactory.convertPaymentType(st.getFieldIntegerValue("DefaultPaymentForm"));
                	switch (pcm){
            			case CASH :
            				locDefaultPaymentTypeList.add(IPaymentForm.PaymentType.CASH);
                			break;
            			case MONEY_TRANSFER :
            				locDefaultPaymentTypeList.add(IPaymentForm.PaymentType.MONEY_TRANSFER);
                			break;
            			case CHECK :
            				locDefaultPaymentTypeList.add(IPaymentForm.PaymentType.CHECK);
                			break;
            			// A card form is kept as both CARD and CREDIT. asUdr writes CARD only when
            			// both are present.
            			case CARD :
            				locDefaultPaymentTypeList.add(IPaymentForm.PaymentType.CARD);
            				locDefaultPaymentTypeList.add(IPaymentForm.PaymentType.CREDIT);
                			break;
            			case OTHER :
            				locDefaultPaymentTypeList.add(IPaymentForm.PaymentType.OTHER);
                			break;
                	}
            	}
            }

            // Each row is a struct that becomes a TCustomerCard, formatted with the card-format
            // source passed in.
            UdrTable table = st.getFieldTableValue("Cards");

            for (int i = 0; i < table.getCount(); i++) {
                listakart.add(new TCustomerCard((UdrStruct) table.getValue(i), dl));
            }

            // Accounts are optional and may also be null; when absent, the account list stays
            // empty.
            if(st.hasField("Accounts") && st.getFieldTableValue("Accounts")!= null) {
                table = st.getFieldTableValue("Accounts");
                for (int i = 0; i < table.getCount(); i++) {
                    listaKont.add(new TCustomerAccount((UdrStruct) table.getValue(i)));
                }
            }

            // Each role flag defaults to false when its field is absent.
            if(st.hasField("IsRetailCustomer")){
                locIsRetailCustomer = st.getFieldBooleanValue("IsRetailCustomer");
            } else {
                locIsRetailCustomer = false;
            }

            if(st.hasField("IsCustomer")){
                locIsCustomer = st.getFieldBooleanValue("IsCustomer");
            } else {
                locIsCustomer = false;
            }

            if(st.hasField("IsManufacturer")){
                locIsManufacturer = st.getFieldBooleanValue("IsManufacturer");
            } else {
                locIsManufacturer = false;
            }

            if(st.hasField("IsSupplier")){
                locIsSupplier = st.getFieldBooleanValue("IsSupplier");
            } else {
                locIsSupplier = false;
            }

            // These two flags are looked up by names with a lower-case first letter.
            if(st.hasField("isShop")){
                locIsShop = st.getFieldBooleanValue("isShop");
            } else {
                locIsShop = false;
            }

            if(st.hasField("isCentralStore")){
                locIsCentralStore = st.getFieldBooleanValue("isCentralStore");
            } else {
                locIsCentralStore = false;
            }

            // A missing numberformat field gives an empty format, a missing platetype gives 0, and
            // a missing CustomerCardId gives null. Every loaded plate goes to the current list,
            // never to the removal list.
            if(st.hasField("LicensePlates")){
                table = st.getFieldTableValue("LicensePlates");
                UdrStruct r;
                Integer customerCardId;
                for (int i=0; i < table.getCount(); i++) {
                    r = (UdrStruct) table.getValue(i);

                    String plate = r.getFieldStringValue("NumberOrg");
                    String numberFormat = r.hasField("numberformat") ? r.getFieldStringValue("numberFormat") : "";
                    int plateType = r.hasField ("platetype") ? r.getFieldIntegerValue("platetype").intValue() : 0;
                    customerCardId = r.hasField ("CustomerCardId") ? r.getFieldIntegerValue("CustomerCardId"): null;
                    locLicensePlates.add(new TCustomerLicensePlate(plate, numberFormat,plateType, null, customerCardId, true));

                }
            }

            // Accounts whose IsActive is not 1 are dropped here, so they are neither listed nor
            // written back by asUdr.
            if(st.hasField("BankAccounts")){
                table = st.getFieldTableValue("BankAccounts");
                for (int i=0; i < table.getCount(); i++) {
                    TCustomerBankAccount konto = new TCustomerBankAccount((UdrStruct) table.getValue(i));
                    // Na liście tylko konta aktywne; usunięte (IsActive=0) zostają w bazie.
                    if (konto.getIsActive() == 1) {
                        locBankAccounts.add(konto);
                    }
                }
            }

            // Rows of this table are plain strings, not structs.
            if(st.hasField("CarDriverNames")){
                table = st.getFieldTableValue("CarDriverNames");
                for (int i=0; i < table.getCount(); i++) {
                    locCarDriverNames.add((String) table.getValue(i));
                }
            }

            // fieldName is reused for each optional field below.
            String fieldName = "IsCustomerIsTaxPayer";
            if(st.hasField(fieldName)){
                locIsCustomerIsTaxPayer = st.getFieldBooleanValue(fieldName);
            }

            fieldName = "IsCustomerConnectedTaxPayer";
            if(st.hasField(fieldName) && st.getFieldIdentifierValue(fieldName) != null){
                locCustomerConnectedTaxPayer = st.getFieldIdentifierValue(fieldName);
            }

            fieldName = "ZgodaPrzetwarzania";
            if(st.hasField(fieldName)){
                locIsZgodaPrzetwarzania = st.getFieldBooleanValue(fieldName);
            }
            // Each description row sets a flag from its desctype code, and codes other than 11 to
            // 14 are ignored. For 11 and 12, any text other than "0" means true. For 14, only "1"
            // means true. For 13, the text is parsed as an integer, so "2" gives
            // ZarejestrowanyJakoZwolniony.
            if(st.hasField("CustomerDescription") && st.getFieldTableValue("CustomerDescription").getCount() > 0){
                table = st.getFieldTableValue("CustomerDescription");
                for (int i=0; i < table.getCount(); i++) {
                    UdrStruct r = (UdrStruct) table.getValue(i);
                    Integer typId = r.getFieldIntegerValue("desctype");
                    String value = r.getFieldStringValue("description");
                    switch (typId){
                        case 11:
                            locIsCzynnyPodatnikUE = !value.equals("0");
                            break;
                        case 12:
                            locIsCzynnyPodatnikNonUE = !value.equals("0");
                            break;
                        case 13:
                            locVatStatus = convertVatStatusToEnum(Integer.valueOf(value));
                            break;
                        case 14:
                            locIsBlokadaSprzedazy = value.equals("1");
                            break;
                    }
                }
            }
            // These dedicated fields are read after the description rows, so when they are present
            // they override what the rows set.
            fieldName = "CzynnyPodatnikUE";
            if(st.hasField(fieldName)){
                locIsCzynnyPodatnikUE = st.getFieldBooleanValue(fieldName);
            }
            fieldName = "CzynnyPodatnikNonUE";
            if(st.hasField(fieldName)){
                locIsCzynnyPodatnikNonUE = st.getFieldBooleanValue(fieldName);
            }
            fieldName = "CzynnyPodatnikVat";
            // Examples: 0 gives NieZarejestrowany, 2 gives ZarejestrowanyJakoZwolniony, and any
            // other number gives ZarejestrowanyJakoCzynny.
            if (st.hasField(fieldName) && st.getFieldIntegerValue(fieldName) != null) {
                locVatStatus = convertVatStatusToEnum(st.getFieldIntegerValue(fieldName));
            }
            fieldName = "CzynnyPodatnikVatDataSpr";
            // The check date stays null unless the field holds a date.
            if (st.hasField(fieldName) && st.getFieldDateValue(fieldName) != null) {
                locDtSprCzynnyPodatnikVat = TDateTimeFactory.createDateTime(st.getFieldDateValue(fieldName));
            }
            fieldName = "BlokadaSprzedazy";
            if(st.hasField(fieldName)){
                locIsBlokadaSprzedazy = st.getFieldBooleanValue(fieldName);
            }

            fieldName = "NameOnTransfer1";
            if(st.hasField(fieldName)) {
            	locNameOnTransfer1 = st.getFieldStringValue(fieldName);
            }
            fieldName = "NameOnTransfer2";
            if(st.hasField(fieldName)) {
            	locNameOnTransfer2 = st.getFieldStringValue(fieldName);
            }
            
            // A missing ExternalId keeps the empty-string default.
            if (st.hasField("ExternalId")) {
                externalId = st.getFieldStringValue("ExternalId");
            }
            
            // Each consent's Time text is cut to its first 14 characters and parsed as
            // yyyyMMddHHmmss. If parsing fails, the error is printed and the consent is still
            // added with a null time.
            fieldName = "consents";
            if(st.hasField(fieldName)){
                table = st.getFieldTableValue(fieldName);
                for (int i=0; i < table.getCount(); i++) {
                    UdrStruct r = (UdrStruct) table.getValue(i);
                    IDateTime locTime = null;
                    try {
                        locTime = TDateTimeFactory.createDateTime("yyyyMMddHHmmss", r.getFieldStringValue("Time").substring(0, 14));
                    } catch (EInvalidDateTimeException e) {
                        e.printStackTrace();
                    }
                    IConsent locConsent = new TCustomerConsent(r.getFieldIdentifierValue("consentid"),
                            r.getFieldStringValue("version"),
                            locTime,
                            r.getFieldIntegerValue("Status"),
                            r.getFieldStringValue("consenttext"),
                            r.getFieldBooleanValue("isactive"),
                            r.getFieldStringValue("consentName"),
                            r.getFieldBooleanValue("ConsentRequired")
                        );
                    locConsentList.add(locConsent);
                }
            }

            // Each row becomes a person type built from its identifier and name, in table order.
            fieldName = "PersonTypes";
            if(st.hasField(fieldName)){
                table = st.getFieldTableValue(fieldName);
                for (int i=0; i < table.getCount(); i++) {
                    UdrStruct r = (UdrStruct) table.getValue(i);
                    UdrIdentifier id = r.getFieldIdentifierValue("PersonTypeId");
                    String type = r.getFieldStringValue("Name");
                    ICustomerPersonType customerPersonType = new TCustomerPersonType(id, type);
                    locCustomerPersonType.add(customerPersonType);
                }
            }
            // Set only for a non-null value, so a missing or null IsPerson keeps the unknown
            // state.
            fieldName = "IsPerson";
            if(st.hasField(fieldName) && st.getFieldBooleanValue(fieldName) != null){
            	locIsPerson = st.getFieldBooleanValue(fieldName);
            }

            // Both a null and an empty string leave the settlement period null.
            fieldName = "SettlementPeriod";
            if(st.hasField(fieldName) && st.getFieldStringValue(fieldName) != null
            		&& st.getFieldStringValue(fieldName).length() > 0) {
            	locSettlementPeriod = new TCustomerSettlementPeriod(st.getFieldStringValue(fieldName));
            }
        } catch (UdrException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new struct on every call, copying strings and duplicating identifiers. Fields it
     * does not write include Accounts, KrajKod, KrajNazwa, IsCustomerConnectedTaxPayer,
     * CzynnyPodatnikUE, CzynnyPodatnikNonUE, BlokadaSprzedazy and SettlementPeriod. Consents and
     * person types are written only when their write flags are set.
     */
    @Override
	public UdrStruct asUdr() {
		
		TBasicUdrStruct l = new TBasicUdrStruct();

		l.addIdentifierValue("CustomerId",  DbId.duplicateUdr());
		l.addStringValue("Name",  new String(this.nazwa));
        l.addStringValue("AbbrevName",  new String(this.abbrevName));
		l.addStringValue("City",  new String(this.miasto));
		l.addStringValue("ZIPCode",  new String(this.kodpocztowy));
		l.addStringValue("Street",  new String(this.ulica));
		l.addStringValue("House",  new String(this.nrdomu));
		l.addStringValue("Apartment",  new String(this.nrlokalu));
		l.addStringValue("Gmina",  new String(this.gmina));
		l.addStringValue("Poczta",  new String(this.poczta));
		l.addStringValue("Wojewodztwo",  new String(this.wojewodztwo));
		l.addStringValue("Powiat", new String(this.powiat));

        // A missing country is still written, as an explicit null identifier.
        if(locCountryId != null) {
            l.addIdentifierValue("CountryId", locCountryId.duplicateUdr());
        } else {
            l.addIdentifierValue("CountryId", null);
        }
		l.addStringValue("BankName",  new String(this.bank));
		l.addStringValue("BankAccount",  new String(this.rachunek));
		l.addStringValue("NIP",  new String(this.nip));
		l.addStringValue("PhoneNumber",  new String(this.nrtel));
		l.addStringValue("Email",  new String(this.locEmail));
		l.addBooleanValue("IsDeleted", new Boolean(this.Deleted));

		
		l.addBigDecimalValue("DiscountRate", this.locDiscountRate.asBigDecimal());
		// DiscountLevel and ShopNumber may be written as null.
		l.addIntegerValue("DiscountLevel", locDiscountLevel);
        l.addIntegerValue("ShopNumber", shopNumber);

		// A card whose conversion fails is printed and skipped, while the other cards are still
		// written.
		TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i=0; i<listakart.size(); i++)
		{
			try {
				t.addElement(this.listakart.get(i).asUdr());
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}
		
		l.addTableValue("Cards", t);

		// The role flags are written under names that start with a lower-case letter.
		l.addBooleanValue("isRetailCustomer", this.locIsRetailCustomer);
		l.addBooleanValue("isCustomer", this.locIsCustomer);
		l.addBooleanValue("isManufacturer", this.locIsManufacturer);
		l.addBooleanValue("isSupplier", this.locIsSupplier);
		l.addBooleanValue("isShop", this.locIsShop);
		l.addBooleanValue("IsCustomerIsTaxPayer", this.locIsCustomerIsTaxPayer);
        l.addBooleanValue("isCentralStore", this.locIsCentralStore);
        l.addStringValue("ExternalId",externalId);
        l.addIntegerValue("DefaultPriceLevel", locDefaultPriceLevel);
        l.addIntegerValue("DefaultPaymentTerm", locDefaultPaymentTerm);
        // Only one form can be stored, chosen by priority: CASH, then MONEY_TRANSFER, then CHECK,
        // then CARD, which needs CREDIT as well, then OTHER. Examples: {OTHER, CASH} writes CASH,
        // {CARD, CREDIT} writes CARD, and {CARD} alone or {CREDIT} alone writes nothing. An empty
        // set also writes nothing.
        if(locDefaultPaymentTypeList.size()>0) {
            IPaymentForm.PCMPaymentType pcmType = null;
        	if(locDefaultPaymentTypeList.contains(IPaymentForm.PaymentType.CASH)) {
        		pcmType = IPaymentForm.PCMPaymentType.CASH;
        	} else if(locDefaultPaymentTypeList.contains(IPaymentForm.PaymentType.MONEY_TRANSFER)) {
        		pcmType = IPaymentForm.PCMPaymentType.MONEY_TRANSFER;
        	}else if(locDefaultPaymentTypeList.contains(IPaymentForm.PaymentType.CHECK)) {
        		pcmType = IPaymentForm.PCMPaymentType.CHECK;
        	}else if(locDefaultPaymentTypeList.contains(IPaymentForm.PaymentType.CARD) 
        			&& locDefaultPaymentTypeList.contains(IPaymentForm.PaymentType.CREDIT)) {
        		pcmType = IPaymentForm.PCMPaymentType.CARD;
        	}else if(locDefaultPaymentTypeList.contains(IPaymentForm.PaymentType.OTHER)) {
        		pcmType = IPaymentForm.PCMPaymentType.OTHER;
        	}
        	if(pcmType != null){
                l.addIntegerValue("DefaultPaymentForm", pcmType.getTyp());
        	}
        }

        // Plates marked for removal come first, followed by the current plates, in one table. A
        // plate that fails to convert is skipped by addUdrStructToUdrTable.
        TBaseUdrTable lp = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i=0; i < locLicensePlatesToRemove.size(); i++)
        {
            addUdrStructToUdrTable(lp, locLicensePlatesToRemove.get(i).asUdr());
        }
        for (int i=0; i < locLicensePlates.size(); i++)
        {
            addUdrStructToUdrTable(lp, locLicensePlates.get(i).asUdr());
        }
        l.addTableValue("LicensePlates", lp);

        // Accounts marked for removal are written first, followed by the current accounts, in the
        // same BankAccounts table.
        TBaseUdrTable lba = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i=0; i < locBankAccountsToRemove.size(); i++)
        {
            addUdrStructToUdrTable(lba, locBankAccountsToRemove.get(i).asUdr());
        }
        for (int i=0; i < locBankAccounts.size(); i++)
        {
            addUdrStructToUdrTable(lba, locBankAccounts.get(i).asUdr());
        }
        l.addTableValue("BankAccounts", lba);
        
        // Driver names go into a table of plain strings; a name that cannot be added is printed
        // and skipped.
        TBaseUdrTable lcdn = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        for (int i=0; i < this.locCarDriverNames.size(); i++)
        {
            try {
				lcdn.addElement(this.locCarDriverNames.get(i));
			} catch (UdrException e) {
				e.printStackTrace();
			}
        }
        l.addTableValue("CarDriverNames", lcdn);

		l.addBooleanValue("ZgodaPrzetwarzania", this.locIsZgodaPrzetwarzania);

        l.addStringValue("NameOnTransfer1", this.locNameOnTransfer1);
        l.addStringValue("NameOnTransfer2", this.locNameOnTransfer2);
        // The enum is stored as an integer: NieZarejestrowany is 0, ZarejestrowanyJakoZwolniony is
        // 2, and every other status is 1.
        l.addIntegerValue("CzynnyPodatnikVat", convertVatStatusToInt(this.locVatStatus));
        // Written as null when the VAT status has never been checked.
        l.addDateValue("CzynnyPodatnikVatDataSpr", this.locDtSprCzynnyPodatnikVat != null ? this.locDtSprCzynnyPodatnikVat.getTime() : null);

        // If adding any row fails, the exception is printed and the whole CustomerPersonTypes
        // table is left out, because addTableValue sits inside the same try.
        if(isAllowCustomerPersonTypeWrite)
        {
            try {
                TBaseUdrTable fpt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                for(ICustomerPersonType personType : this.locCustomerPersonType)
                {
                    fpt.addElement(personType.asUdr());
                }
                l.addTableValue("CustomerPersonTypes", fpt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Works the same way for consents: one failing row leaves out the whole CustomerConsents
        // table.
        if(isAllowConsentWrite)
        {
            try {
                TBaseUdrTable fpt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                for(IConsent consent : this.locConsentList)
                {
                    fpt.addElement(consent.asUdr());
                }
                l.addTableValue("CustomerConsents", fpt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(locIsPerson != null) {
        	l.addBooleanValue("CustomerIsPerson", locIsPerson);
        }
		return l;
	}

	/**
	 * Adds one row to a table. A failure is printed and the row is skipped, so the caller's loop
	 * carries on.
	 */
	private void addUdrStructToUdrTable(TBaseUdrTable lp, UdrStruct udr) {
		try {
			lp.addElement(udr);
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a copy of the customer. The database id is copied only when id is true; otherwise
	 * the copy keeps a null identifier and is treated as new. Cards, accounts, plates and driver
	 * names get fresh lists, and payment types a fresh set. The copy does not take over consents,
	 * person types, the write-permission flags, the person flag or email. It also holds the same
	 * settlement-period object as this customer, so changing one is visible through the other.
	 */
	@Override
	public ICustomer duplicate(boolean id) {
		TCustomer nowy = new TCustomer();
		nowy.Deleted = this.Deleted;
		nowy.nazwa = this.nazwa;
		nowy.abbrevName = this.abbrevName;
		nowy.miasto = this.miasto;
		nowy.kodpocztowy = this.kodpocztowy;
		nowy.ulica = this.ulica;
		nowy.nrdomu = this.nrdomu;
		nowy.nrlokalu = this.nrlokalu;
		nowy.gmina = this.gmina;
		nowy.powiat = this.powiat;
		nowy.poczta = this.poczta;
		nowy.wojewodztwo = this.wojewodztwo;
		nowy.locKrajKod = this.locKrajKod;
		nowy.locKrajNazwa = this.locKrajNazwa;
        if (locCountryId != null) {
            nowy.locCountryId = locCountryId.duplicateUdr();
        }
		nowy.bank = this.bank;
		nowy.rachunek = this.rachunek;
		nowy.nip = this.nip;
		nowy.nrtel = this.nrtel;
            nowy.shopNumber = this.shopNumber;
            nowy.externalId = new String(this.externalId);
		
		// Copied, so changing the rate on one customer does not affect the other.
		nowy.locDiscountRate = TNumbersFactory.createNumber(this.locDiscountRate);
		nowy.locDiscountLevel = this.locDiscountLevel;
		
		nowy.locIsCentralStore = this.locIsCentralStore;
		nowy.locIsCustomer = this.locIsCustomer;
		nowy.locIsManufacturer = this.locIsManufacturer;
		nowy.locIsRetailCustomer = this.locIsRetailCustomer;
		nowy.locIsShop = this.locIsShop;
		nowy.locIsSupplier = this.locIsSupplier;
		nowy.locDefaultPriceLevel = this.locDefaultPriceLevel;
		nowy.locDefaultPaymentTerm = this.locDefaultPaymentTerm;

		// Cards are always duplicated with their ids, even when this customer is copied without
		// its own id.
		for (int i=0; i<this.listakart.size(); i++)
			nowy.listakart.add((TCustomerCard) this.listakart.get(i).duplicate(true));

		for (int i=0; i<this.listaKont.size(); i++)
			nowy.listaKont.add((TCustomerAccount) this.listaKont.get(i).duplicate());

		nowy.locCarDriverNames = new ArrayList<String>();
		for (int i=0; i<this.locCarDriverNames.size(); i++)
			nowy.locCarDriverNames.add(this.locCarDriverNames.get(i));

		
		for (int i=0; i<this.locLicensePlates.size(); i++)
			nowy.locLicensePlates.add(this.locLicensePlates.get(i).duplicate());
		for (int i=0; i<this.locLicensePlatesToRemove.size(); i++)
			nowy.locLicensePlatesToRemove.add(this.locLicensePlatesToRemove.get(i).duplicate());
		// Each bank account is copied by converting it to a struct and building a new account from
		// that struct.
		for (int i=0; i<this.locBankAccounts.size(); i++)
			nowy.locBankAccounts.add(new TCustomerBankAccount(this.locBankAccounts.get(i).asUdr()));
		for (int i=0; i<this.locBankAccountsToRemove.size(); i++)
			nowy.locBankAccountsToRemove.add(new TCustomerBankAccount(this.locBankAccountsToRemove.get(i).asUdr()));

		// Without id, DbId stays the null identifier set by the no-argument constructor, so the
		// copy is saved as a new customer.
		if (id)
			nowy.DbId = this.DbId.duplicateUdr();
		
		if (locCustomerConnectedTaxPayer != null) {
			nowy.locCustomerConnectedTaxPayer = locCustomerConnectedTaxPayer.duplicateUdr();
		}

        // A new set, so editing the copy's payment types leaves this customer's set unchanged.
        nowy.locDefaultPaymentTypeList = new HashSet<IPaymentForm.PaymentType>(this.locDefaultPaymentTypeList);
		nowy.locIsCustomerIsTaxPayer = locIsCustomerIsTaxPayer;
		nowy.locIsZgodaPrzetwarzania = locIsZgodaPrzetwarzania;
		nowy.locIsCzynnyPodatnikUE = locIsCzynnyPodatnikUE;
		nowy.locIsCzynnyPodatnikNonUE = locIsCzynnyPodatnikNonUE;
		nowy.locVatStatus = locVatStatus;
		if (locDtSprCzynnyPodatnikVat != null) {
			nowy.locDtSprCzynnyPodatnikVat = locDtSprCzynnyPodatnikVat.duplicate();
		}
		nowy.locIsBlokadaSprzedazy = locIsBlokadaSprzedazy;
		nowy.locNameOnTransfer1 = locNameOnTransfer1;
		nowy.locNameOnTransfer2 = locNameOnTransfer2;
		
		// The settlement period is the same object in both customers.
		nowy.locSettlementPeriod = this.locSettlementPeriod;
		
		return nowy;
	}

	@Override
	public void setName(String nazwa) {
		this.nazwa = nazwa;
	}


    @Override
    public void setShopNumber(Integer shopNumber) {
        this.shopNumber = shopNumber;
    }

    @Override
    public Integer getShopNumber() {
        return this.shopNumber;
    }

    /**
     * Returns a copy of the name.
     */
    @Override
	public String getName() {
		return new String(this.nazwa);
	}

	@Override
	public void setAbbrevName(String abbrevName) {
		this.abbrevName = abbrevName;
	}

	@Override
	public String getAbbrevName() {
		return new String(this.abbrevName);
	}
	@Override
	public void setCity(String city) {
		this.miasto = city;
	}

	@Override
	public String getCity() {
		return new String(this.miasto);
	}

	/**
	 * The ZIP code is trimmed before it is stored. A null argument throws NullPointerException
	 * from trim.
	 */
	@Override
	public void setZIPCode(String zIPCode) {
		this.kodpocztowy = zIPCode.trim();
	}

	@Override
	public String getZIPCode() {
		return new String(this.kodpocztowy);
	}

	@Override
	public void setStreet(String street) {
		this.ulica = street;
	}

	@Override
	public String getStreet() {
		return new String(this.ulica);
	}

	@Override
	public void setBankName(String bankName) {
		this.bank = bankName;
	}

	@Override
	public String getBankName() {
		return new String(this.bank);
	}

	@Override
	public void setBankAccount(String bankAccount) {
		this.rachunek = bankAccount;
	}

	@Override
	public String getBankAccount() {
		return new String(this.rachunek);
	}

	@Override
	public void setNip(String nip) {
		this.nip = nip;
	}

	@Override
	public String getNip() {
		return new String(this.nip);
	}

	@Override
	public void setPhoneNumber(String phoneNumber) {
		this.nrtel =phoneNumber;
	}

	@Override
	public String getPhoneNumber() {
		return new String(this.nrtel);
	}

    @Override
    public void setEmail(String locEmail) {
        this.locEmail = locEmail;
    }

    @Override
    public String getEmail() {
        return new String(locEmail);
    }

    /**
     * The count of cards in the list.
     */
    public int getCardCount() {
		return listakart.size();
	}
	

	/**
	 * Returns a duplicate, so any edits must be passed back through setCard or addCard to take
	 * effect.
	 */
	public ICustomerCard getCard(int n) throws ECustomerException {
		if (n>=0 && n<listakart.size())
			return listakart.get(n).duplicate(true);
		else
			throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);
	}
	
	

	/**
	 * Matches the card by id using compareUdr. It throws CARD_NOT_FOUND both when no card matches
	 * and when a comparison fails. Only the first match is removed.
	 */
	public void removeCard(ICustomerCard card) throws ECustomerException {
	
		for (int i=0; i<listakart.size(); i++)
		{
			try {
				if (listakart.get(i).getId().compareUdr(card.getId()) == 0)
				{
					listakart.remove(i);
					return;
				}
			} catch (UdrException e) {
				throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND, e);
			}            
		}
	
		throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);		   
	}

	/**
	 * Removes the card at the given index and throws CARD_NOT_FOUND when the index is out of
	 * range.
	 */
	public void removeCard(int n) throws ECustomerException {
		if (n>=0 && n<listakart.size())
			listakart.remove(n);
		else
			throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);
	}

	/**
	 * When the card has a null id, it is matched to an existing card by card code and replaces it;
	 * otherwise it is appended. Appending requires a TCustomerCard, or the cast throws. When the
	 * card has a real id, it replaces the card with the same id. If no card has that id, it is
	 * appended.
	 */
	public void addCard(ICustomerCard card) throws ECustomerException {
		
		if (card.getId().isNull()) { //nowy
			for (int i=0; i<listakart.size(); i++)
			{
				// A new card is matched by its card code with equals, and a match is replaced
				// through setCard, which stores a duplicate.
				if (listakart.get(i).getCardCode().equals(card.getCardCode()))
				{
					setCard(i, card);
					return;
				}
			}
			// Appends the caller's own object, not a duplicate, so later changes the caller makes
			// to that card show up here.
			listakart.add((TCustomerCard) card);
		} else {
			for (int i=0; i<listakart.size(); i++)
			{
				try {
					if (listakart.get(i).getId().compareUdr(card.getId()) == 0)
					{
						setCard(i, card);
						return;
					}
				} catch (UdrException e) {
					// A failed id comparison here is reported with type NONE, while removeCard
					// reports CARD_NOT_FOUND.
					throw new ECustomerException(ECustomerException.CustomerExceptionType.NONE, e);
				}            
			}
			listakart.add((TCustomerCard) card);
		}
	
	}

	/**
	 * Returns a copy, so callers cannot change this customer's identifier.
	 */
	public UdrIdentifier getId() {
		return DbId.duplicateUdr();
	}
	
	public boolean isDeleted() {
		return Deleted;
	}

	/**
	 * Stores a duplicate with its id, so later changes to the caller's card do not reach this
	 * list.
	 */
	public void setCard(int n, ICustomerCard card) throws ECustomerException {
		if (n>=0 && n<listakart.size())
			listakart.set(n, (TCustomerCard) card.duplicate(true));
		else
			throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);
	}
	
	
	/**
	 * Meant to be given the struct returned after writing asUdr. The id is taken only while this
	 * customer is still new, and the deletion marker is always refreshed.
	 */
	public void setWriteResult(UdrStruct st)  throws UdrException {
		if (DbId.isNull()) {
			DbId = st.getFieldIdentifierValue("CustomerId").duplicateUdr();
		}
		Deleted = st.getFieldBooleanValue("IsDeleted");
	}
	/**
	 * Returns a copy, so changing the result does not change this customer.
	 */
	@Override
	public INumber getDiscountRate() {
		return TNumbersFactory.createNumber(locDiscountRate);
		
	}

    @Override
    public void setDiscountRate(INumber rate) {
        locDiscountRate = TNumbersFactory.createNumber(rate);
    }

    /**
     * Throws when no level is defined, rather than returning a default.
     */
    @Override
	public int getDiscountLevel() throws ECustomerException {
		if (locDiscountLevel == null) {
			throw new ECustomerException(ECustomerException.CustomerExceptionType.DISCOUNTLEVEL_NOT_DEFINED);
		} else {
			return locDiscountLevel.intValue();
		}
	}

	@Override
	public int getDefaultPriceLevel() {
		return (locDefaultPriceLevel);
	}

    /**
     * Out-of-range values are ignored silently: on a customer at level 2, setting 5 leaves it at
     * 2.
     */
    @Override
    public void setDefaultPriceLevel(int defaultPriceLevel){
        if(defaultPriceLevel >= 1 && defaultPriceLevel <=4){
            locDefaultPriceLevel = defaultPriceLevel;
        }
    }

    @Override
    public int getDefaultPaymentTerm() {
        return locDefaultPaymentTerm;
    }

	/**
	 * Negative terms are ignored silently, which keeps the term non-negative.
	 */
	@Override
	public void setDefaultPaymentTerm(int defaultPaymentTerm) {
		if(defaultPaymentTerm >= 0) {
			locDefaultPaymentTerm = defaultPaymentTerm;
		}
	}

    /**
     * After this call, getDiscountLevel no longer throws. There is no setter that makes the level
     * undefined again.
     */
    @Override
    public void setDiscountLevel(int level) {
        locDiscountLevel = new Integer(level);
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
        this.locIsManufacturer = manufacturer;
    }

    @Override
    public boolean isRetailCustomer() {
        return locIsRetailCustomer;
    }

    @Override
    public void setRetailCustomer(boolean retailCustomer) {
        this.locIsRetailCustomer = retailCustomer;
    }

    @Override
    public boolean isShop() {
        return locIsShop;
    }

    @Override
    public void setShop(boolean shop) {
        this.locIsShop = shop;
    }

    @Override
    public boolean isSupplier() {
        return locIsSupplier;
    }

    @Override
    public void setSupplier(boolean supplier) {
        this.locIsSupplier = supplier;
    }

    /**
     * Returns the stored string itself, which after loading may be whatever the struct held.
     */
    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Returns a copy of the name and throws CAR_DRIVER_NAME_NOT_FOUND when the index is out of
     * range.
     */
    @Override
    public String carDriverNameGet(int number) throws ECustomerException {
        if(number >= 0 && number  < locCarDriverNames.size()) {
            return new String(locCarDriverNames.get(number));
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CAR_DRIVER_NAME_NOT_FOUND);
        }
    }

    @Override
    public void carDriverNameRemove(int number) throws ECustomerException {
        if(number >= 0 && number  < locCarDriverNames.size()) {
            this.locCarDriverNames.remove(number);
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CAR_DRIVER_NAME_NOT_FOUND);
        }
    }

    /**
     * Stores a copy of the name; a null name throws NullPointerException from new String.
     */
    @Override
    public void carDriverNameSet(int number, String name) throws ECustomerException {
        if(number >= 0 && number  < locCarDriverNames.size()) {
            this.locCarDriverNames.set(number, new String(name));
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.CAR_DRIVER_NAME_NOT_FOUND);
        }
    }

    @Override
    public int carDriverNamesCount() {
        return locCarDriverNames.size();
    }

    /**
     * All the index-based plate accessors throw LICENSE_PLATE_NOT_FOUND when the index is outside
     * the current list.
     */
    @Override
    public String licensePlateGetAsString(int number) throws ECustomerException {
        if(number >= 0 && number  < locLicensePlates.size()) {
            return new String(locLicensePlates.get(number).getLicensePlate());
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
    }
    
    @Override
    public Integer licensePlateGetCustomerCardId(int number) throws ECustomerException {
        if(number >= 0 && number  < locLicensePlates.size()) {
            return locLicensePlates.get(number).getCustomerCardId();
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
    }

    @Override
    public String licensePlateGetCustomerCardCode(int number) throws ECustomerException {
        if(number >= 0 && number  < locLicensePlates.size()) {
            return locLicensePlates.get(number).getCardCode();
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
    }
    /**
     * Reports the saved flag held by the plate at that index; every plate built by the constructor
     * is passed true for this flag.
     */
    @Override
    public boolean licensePlateIsSaved(int number) throws ECustomerException {
        if(number >= 0 && number  < locLicensePlates.size()) {
            return locLicensePlates.get(number).isSaved();
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
    }

    /**
     * Removes the plate only from the current list. It does not add the plate to the removal list,
     * so licensePlateToRemoveAdd has to be called separately for the removal to be written.
     */
    @Override
    public void licensePlateRemove(int number) throws ECustomerException {
        if(number >= 0 && number  < locLicensePlates.size()) {
            this.locLicensePlates.remove(number);
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
    }

    /**
     * Replaces the plate with a new one built from the text alone, so the old plate's format, type
     * and card link are not carried over.
     */
    @Override
    public void licensePlateSet(int number, String licencsePlate) throws ECustomerException {
        if(number >= 0 && number  < locLicensePlates.size()) {
            this.locLicensePlates.set(number, new TCustomerLicensePlate(new String(licencsePlate)));
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
    }
    /**
     * Unlike licensePlateAdd(String), this version adds no duplicate check and stores the caller's
     * object.
     */
    @Override
    public void licensePlateAdd(ICustomerLicensePlate number) {
        this.locLicensePlates.add(number);
    }

    /**
     * Returns the stored plate object itself, so changes to it alter this customer.
     */
    @Override
    public ICustomerLicensePlate licensePlateGet(int number) throws ECustomerException {
        if(number >= 0 && number  < locLicensePlates.size()) {
            return (locLicensePlates.get(number));
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
    }

    @Override
    public int licensePlatesCount() {
        return locLicensePlates.size();
    }

    @Override
    public void carDriverNameAdd(String name) {
        this.locCarDriverNames.add(name);
    }

    /**
     * Skips numbers that are already present, ignoring case: with "AB123" stored, adding "ab123"
     * does nothing.
     */
    @Override
    public void licensePlateAdd(String number) {
        for(int i = 0; i < locLicensePlates.size(); i++) {
            if(number.equalsIgnoreCase(locLicensePlates.get(i).getLicensePlate())) {
                return;
            }
        }
        this.locLicensePlates.add(new TCustomerLicensePlate(number));
    }

    @Override
	public int getAccoountCount() {
		return listaKont.size();
	}

	/**
	 * Returns a duplicate. An out-of-range index is reported with the CARD_NOT_FOUND type.
	 */
	@Override
	public ICustomerAccount getAccount(int n) throws ECustomerException {
		if (n >= 0 && n < listaKont.size()) {
			return listaKont.get(n).duplicate();
		} else {
			throw new ECustomerException(ECustomerException.CustomerExceptionType.CARD_NOT_FOUND);
		}
	}

	/**
	 * Stores the caller's plate object without copying it.
	 */
	@Override
	public void licensePlateSet(ICustomerLicensePlate licencsePlate, int number) throws ECustomerException {
		
        if(number >= 0 && number  < locLicensePlates.size()) {
            this.locLicensePlates.set(number, licencsePlate);
        }
        else {
            throw new ECustomerException(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
	}

	/**
	 * The plates in this list are written to LicensePlates ahead of the current ones. duplicate
	 * copies the list.
	 */
	@Override
	public void licensePlateToRemoveAdd(ICustomerLicensePlate licencsePlate) {
		this.locLicensePlatesToRemove.add(licencsePlate);
	}
	
    @Override
    public void setHouse(String house) {
        this.nrdomu = house;
    }

    /**
     * Unlike most getters here, this one and getApartment return the stored string without copying
     * it.
     */
    @Override
    public String getHouse() {
        return nrdomu;
    }
    @Override
    public void setApartment(String apartment) {
    	this.nrlokalu = apartment;
    }
    @Override
    public String getApartment() {
        return nrlokalu;
    }
    /**
     * Falls back to the city when the street is empty. Example: street "", city "M", house "5",
     * apartment "2" gives "M 5/2". Empty parts are left out without adding their separators.
     */
    @Override
    public String getUlicaDomLokal() {
    	String adres = "";
    	if(ulica.length() > 0) {
    		adres += ulica;
    	} else {
    		adres += miasto;
    	}
    	if(nrdomu.length() > 0) {
    		adres += " " + nrdomu;
    	}
    	if(nrlokalu.length() > 0) {
    		adres += "/" + nrlokalu;
    	}
    	return adres;
    }
    
    /**
     * Joins the street part, then ", ", then the postal part. Example: street "Polna", house "3",
     * apartment "4", code "11-111", city "M" and an empty poczta give "Polna 3/4, 11-111 M". With
     * poczta "P", the result is "Polna 3/4, M 11-111 P". When both code and city are empty, poczta
     * is left out as well.
     */
    @Override
    public String getAdres() {
    	String adres = "";
    	adres = ulica.trim();
    	if(!adres.isEmpty()){
    		if(!nrdomu.trim().isEmpty()) {
    			adres += " " + nrdomu;
    		}
    		if(!nrlokalu.trim().isEmpty()) {
    			adres += "/" + nrlokalu;
    		}
    	}
        if (!kodpocztowy.trim().isEmpty() || !miasto.trim().isEmpty()) {
        	if(!adres.isEmpty()){
        		adres += ", ";
        	}
            // Records whether this branch has already added text, so that a space goes before the
            // next part.
            boolean zmiennapowaktywna = false;
            // The first branch applies when poczta is empty or equals the city ignoring case. The
            // emptiness test here does not trim, while the tests elsewhere do.
            if (poczta.length() == 0 || poczta.toUpperCase().equalsIgnoreCase(miasto.toUpperCase())) {
                if (!kodpocztowy.trim().isEmpty()) {
                	adres += kodpocztowy.trim();
                }
                if (!miasto.trim().isEmpty()) {
                    if (!kodpocztowy.trim().isEmpty()) {
                    	adres += " ";
                    }
                	adres += miasto.trim();
                	// With no street, the house and apartment numbers follow the city instead.
                	if(ulica.trim().isEmpty()){
                        if(!nrdomu.trim().isEmpty()) {
                			adres += " " + nrdomu;
                		}
                		if(!nrlokalu.trim().isEmpty()) {
                			adres += "/" + nrlokalu;
                		}
                	}
                }
            } else {
                if (!miasto.trim().isEmpty()) {
                	adres += miasto.trim();
                	zmiennapowaktywna = true;
                	if(ulica.trim().isEmpty()){
                    	if(!nrdomu.trim().isEmpty()) {
                			adres += " " + nrdomu;
                		}
                		if(!nrlokalu.trim().isEmpty()) {
                			adres += "/" + nrlokalu;
                		}
                	}
                }
                if (!kodpocztowy.trim().isEmpty()) {
                    if (zmiennapowaktywna) {
                    	adres += " ";
                    }
                    adres += kodpocztowy.trim();
                    zmiennapowaktywna = true;
                }
                if (!poczta.trim().isEmpty()) {
                    if (zmiennapowaktywna) {
                    	adres += " ";
                    }
                    adres += poczta.trim();
                }
            }
        }
        return adres;    	
    }
    /**
     * The city leads only when there is a street and poczta differs from it. Examples: street
     * "Polna", city "M", code "11-111", poczta "P" give "M, 11-111 P". With no street, the same
     * data gives "11-111 P". With only city "M", the result is "M".
     */
    @Override
    public String getMiastoPoczta() {
        String adres = "";
        if(this.ulica.length() > 0 && poczta.length() > 0 && !miasto.equalsIgnoreCase(poczta))
            adres += miasto;

        if(kodpocztowy.length() > 0 )
        {
            if(adres.length() > 0)
                adres += ", ";
            adres += kodpocztowy;
        }
        if(adres.length() > 0)
            adres +=" ";

        if(poczta.length()>0)
            adres += poczta;
        else
            adres += miasto;
        return adres;
    }

    @Override
    public void setPoczta(String poczta) {
        this.poczta = poczta;
    }

    @Override
    public String getPoczta() {
        return poczta;
    }

    @Override
    public void setWojewodztwo(String wojewodztwo) {
        this.wojewodztwo = wojewodztwo;
    }

    @Override
    public String getWojewodztwo() {
        return wojewodztwo;
    }

    @Override
    public void setPowiat(String powiat) {
        this.powiat = powiat;
    }
    @Override
    public String getPowiat() {
        return powiat;
    }

    @Override
    public void setGmina(String gmina) {
        this.gmina = gmina;
    }

    @Override
    public String getGmina() {
        return gmina;
    }

	@Override
	public String getKrajNazwa() {
		return locKrajNazwa;
	}

	@Override
	public String getKrajKod() {
		return locKrajKod;
	}

    /**
     * Returns the stored identifier without copying it, and the setter stores the caller's
     * identifier the same way.
     */
    public UdrIdentifier getCountryId() {
        return locCountryId;
    }

    public void setCountryId(UdrIdentifier countryId) {
        this.locCountryId = countryId;
    }
			
	@Override
	public boolean isCustomerIsTaxPayer() {
		return this.locIsCustomerIsTaxPayer;
	}

    @Override
    public void setIsCustomerIsTaxPayer(boolean customerIsTaxPayer) {
        this.locIsCustomerIsTaxPayer = customerIsTaxPayer;
    }

    /**
     * Returns the stored identifier, which is null when none was loaded.
     */
    @Override
	public UdrIdentifier getCustomerConnectedTaxPayer() {
		return this.locCustomerConnectedTaxPayer;
	}

	@Override
	public boolean isZgodaPrzetwarzania() {
		return this.locIsZgodaPrzetwarzania;
	}

    @Override
    public void setIsZgodaPrzetwarzania(boolean isZgodaPrzetwarzania) {
        this.locIsZgodaPrzetwarzania = isZgodaPrzetwarzania;
    }

    /**
     * Returns the live set, so adding or removing types changes the form that asUdr writes.
     */
    @Override
    public Set<IPaymentForm.PaymentType> getDefaultPaymentTypeSet() {
        return this.locDefaultPaymentTypeList;
    }
    
	@Override
	public boolean isCzynnyPodatnikUE() {
		return this.locIsCzynnyPodatnikUE;
	}
	
	@Override
	public boolean isCzynnyPodatnikNonUE() {
		return this.locIsCzynnyPodatnikNonUE;
	}
	
	@Override
	public TBIVatService.VatStatus getVatStatus() {
		return this.locVatStatus;
	}

    @Override
    public void setVatStatus(TBIVatService.VatStatus vatStatus) {
        this.locVatStatus = vatStatus;
    }

    /**
     * Returns the stored date object itself; the setter stores the caller's object and may set it
     * to null.
     */
    @Override
	public IDateTime getDtSprCzynnyPodatnikVat() {
		return this.locDtSprCzynnyPodatnikVat;
	}
	
    @Override
    public void setDtSprCzynnyPodatnikVat(IDateTime czynnyPodatnikVat) {
        this.locDtSprCzynnyPodatnikVat = czynnyPodatnikVat;
    }

	@Override
	public boolean isBlokadaSprzedazy() {
		return this.locIsBlokadaSprzedazy;
	}
	
	public String getNameOnTransfer1() {
		return this.locNameOnTransfer1;
	}
	
	public String getNameOnTransfer2() {
		return this.locNameOnTransfer2;
	}

	@Override
	public Boolean isPerson() {
		return locIsPerson;
	}

	@Override
	public void setPerson(Boolean isPerson) {
		locIsPerson = isPerson;
		
	}
	/**
	 * The live consent list. It reaches the written struct only after setAllowConsentWrite(true).
	 */
	public List<IConsent> getConsentList(){
	    return this.locConsentList;
    }

    public void setConsentList(ArrayList<IConsent> locConsentList) {
        this.locConsentList = locConsentList;
    }

    /**
     * The live person-type list. It reaches the written struct only after
     * setAllowCustomerPersonTypeWrite(true).
     */
    public List<ICustomerPersonType> getCustomerPersonType(){
        return this.locCustomerPersonType;
    }

    public void setCustomerPersonType(ArrayList<ICustomerPersonType> locCustomerPersonType) {
        this.locCustomerPersonType = locCustomerPersonType;
    }

    public void setAllowConsentWrite(boolean isAllowConsentWrite) {
        this.isAllowConsentWrite = isAllowConsentWrite;
    }

    public void setAllowCustomerPersonTypeWrite(boolean isAllowCustomerPersonTypeWrite) {
        this.isAllowCustomerPersonTypeWrite = isAllowCustomerPersonTypeWrite;
    }

    /**
     * The reverse of convertVatStatusToEnum: 0 and 2 have their own statuses, and
     * ZarejestrowanyJakoCzynny, like any other status, becomes 1.
     */
    private int convertVatStatusToInt(TBIVatService.VatStatus status) {
        switch (status) {
            case NieZarejestrowany:
                return 0;
            case ZarejestrowanyJakoZwolniony:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Any number other than 0 or 2 is read as ZarejestrowanyJakoCzynny, so a stored 5 is written
     * back as 1.
     */
    private TBIVatService.VatStatus convertVatStatusToEnum(int status) {
        switch (status) {
            case 0:
                return TBIVatService.VatStatus.NieZarejestrowany;
            case 2:
                return TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony;
            default:
                return TBIVatService.VatStatus.ZarejestrowanyJakoCzynny;
        }
    }

	/**
	 * Returns the shared settlement-period object, which may be null.
	 */
	@Override
	public TCustomerSettlementPeriod getSettlementPeriod() {
		return locSettlementPeriod;
	}

    /**
     * Checks the index for all the indexed bank-account methods and returns the stored account
     * itself, so the setters below change it in place. An out-of-range index throws
     * ECustomerException with a message that includes the index.
     */
    private TCustomerBankAccount bankAccountAt(int index) throws ECustomerException {
        if(index >= 0 && index < locBankAccounts.size()) {
            return locBankAccounts.get(index);
        }
        throw new ECustomerException("Nie znaleziono konta bankowego o indeksie " + index);
    }

    @Override
    public int bankAccountCount() {
        return locBankAccounts.size();
    }

    @Override
    public String bankAccountGetNrKonta(int index) throws ECustomerException {
        return bankAccountAt(index).getNrKonta();
    }

    @Override
    public String bankAccountGetNazwaBanku(int index) throws ECustomerException {
        return bankAccountAt(index).getNazwaBanku();
    }

    @Override
    public String bankAccountGetOpis(int index) throws ECustomerException {
        return bankAccountAt(index).getOpis();
    }

    @Override
    public String bankAccountGetWaluta(int index) throws ECustomerException {
        return bankAccountAt(index).getWaluta();
    }

    @Override
    public String bankAccountGetWykazVat(int index) throws ECustomerException {
        return bankAccountAt(index).getWykazVat();
    }

    @Override
    public String bankAccountGetDomyslne(int index) throws ECustomerException {
        return bankAccountAt(index).getDomyslne();
    }

    /**
     * Changes the account in place; nothing else in this customer needs updating before asUdr
     * writes it.
     */
    @Override
    public void bankAccountSetNrKonta(int index, String nrKonta) throws ECustomerException {
        bankAccountAt(index).setNrKonta(nrKonta);
    }

    @Override
    public void bankAccountSetNazwaBanku(int index, String nazwaBanku) throws ECustomerException {
        bankAccountAt(index).setNazwaBanku(nazwaBanku);
    }

    @Override
    public void bankAccountSetOpis(int index, String opis) throws ECustomerException {
        bankAccountAt(index).setOpis(opis);
    }

    @Override
    public void bankAccountSetWaluta(int index, String waluta) throws ECustomerException {
        bankAccountAt(index).setWaluta(waluta);
    }

    @Override
    public void bankAccountSetWykazVat(int index, int wykazVat) throws ECustomerException {
        bankAccountAt(index).setWykazVat(wykazVat);
    }

    @Override
    public void bankAccountSetDomyslne(int index, int domyslne) throws ECustomerException {
        bankAccountAt(index).setDomyslne(domyslne);
    }

    @Override
    public TCustomerBankAccount bankAccountGet(int index) throws ECustomerException {
        return bankAccountAt(index);
    }

    /**
     * Finds the account by list position through bankAccountGetIndex and returns the stored
     * element, not the argument.
     */
    @Override
    public TCustomerBankAccount bankAccountGet(TCustomerBankAccount bankAccount) throws ECustomerException {
        return bankAccountAt(bankAccountGetIndex(bankAccount));
    }

    /**
     * indexOf matches by equals. A miss throws, and the message includes the account number, or
     * null when the argument is null.
     */
    @Override
    public int bankAccountGetIndex(TCustomerBankAccount bankAccount) throws ECustomerException {
        int index = locBankAccounts.indexOf(bankAccount);
        if(index < 0) {
            throw new ECustomerException("Nie znaleziono konta bankowego " + (bankAccount != null ? bankAccount.getNrKonta() : null));
        }
        return index;
    }

    @Override
    public void addBankAccount(TCustomerBankAccount bankAccount) {
        locBankAccounts.add(bankAccount);
    }

    /**
     * Does nothing when the account to replace is not in the list.
     */
    @Override
    public void editBankAccount(TCustomerBankAccount bankAccountToReplace, TCustomerBankAccount bankAccount) {
        int index = locBankAccounts.indexOf(bankAccountToReplace);
        if(index >= 0) {
            locBankAccounts.set(index, bankAccount);
        }
    }

    /**
     * Marked accounts are written to BankAccounts ahead of the current ones. Adding an account
     * here does not remove it from the current list.
     */
    @Override
    public void addBankAccountToRemove(TCustomerBankAccount bankAccount) {
        locBankAccountsToRemove.add(bankAccount);
    }

    @Override
    public void bankAccountRemove(int index) throws ECustomerException {
        // Checking the index first turns an out-of-range index into an ECustomerException rather
        // than IndexOutOfBoundsException. The removed account is not added to the removal list.
        bankAccountAt(index);
        locBankAccounts.remove(index);
    }

}
