/*
 * Holds one fleet customer's data in final fields and converts it between three forms: another
 * IFleetCustomer implementation, an XML element and this class. createInstance and createFromXML
 * both end in the single all-arguments constructor. toXML writes a "customer" element whose child
 * names match those createFromXML reads. It writes the expiry in unified form and the limits with
 * pattern "0.00", the forms the reader's parsers take back. createFromXML replaces an expiry or
 * limit that fails to parse with a default instead of failing, while toXML needs the expiry and
 * both limits to be set.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Obiekt typu TRFleetCustomer przechowuje wszystkie parametry klienta floty.
 */
public class TRFleetCustomer implements IFleetCustomer {
    /**
     * Every field is final and assigned once in the constructor, so none of them changes after
     * creation; createInstance relies on this when it hands back its argument instead of a copy.
     */
    private final String CKU;
    private final String customerCode, city, email, id, nameLong, nameShort, nip, phoneNo, postalCode, street;
    /**
     * Card expiry; createFromXML falls back to a fixed value when the XML text does not parse.
     */
    private final IDateTime cardValidThru;
    /**
     * Amounts kept as INumber; createFromXML sets either one to ZERO when its text is not a
     * number.
     */
    private final INumber paymentCurrentLimit, paymentOfflineLimit;
    private final String fleetName, contract, carRegNo, carDriverName;
    /**
     * Flags telling whether the car registration number, driver name and counter value are
     * required from the driver.
     */
    private final boolean isMandatoryCarRegNo, isMandatoryCarDriverName, isMandatoryCarCounterValue;
    /**
     * Stored and written to XML exactly as received; this class neither computes nor checks it.
     */
    private final String pinHash;
    private final boolean isCardLocked, isContractLocked;

    /**
     * Takes every value as given, with no null or format checks, so defaults are the factories'
     * job. Most parameters are Strings, so swapping two arguments at a call site still compiles;
     * both factories must keep this exact order.
     */
    public TRFleetCustomer(
            String cku,
            String id,
            String customerCode,

            String nameLong,
            String nameShort,
            String nip,

            String city,
            String street,
            String postalCode,
            String phoneNo,
            String email,

            IDateTime cardValidThru,

            INumber paymentCurrentLimit,
            INumber paymentOfflineLimit,

            String fleetName,
            String contract,
            String carRegNo,
            String carDriverName,

            boolean isMandatoryCarRegNo,
            boolean isMandatoryCarDriverName,
            boolean isMandatoryCarCounterValue,

            String pinHash,

            boolean isCardLocked,
            boolean isContractLocked) {
        this.CKU = cku;
        this.customerCode = customerCode;
        this.city = city;
        this.email = email;
        this.id = id;
        this.nameLong = nameLong;
        this.nameShort = nameShort;
        this.nip = nip;
        this.phoneNo = phoneNo;
        this.postalCode = postalCode;
        this.street = street;
        this.cardValidThru = cardValidThru;
        this.paymentCurrentLimit = paymentCurrentLimit;
        this.paymentOfflineLimit = paymentOfflineLimit;
        this.fleetName = fleetName;
        this.contract = contract;
        this.carRegNo = carRegNo;
        this.carDriverName = carDriverName;
        this.isMandatoryCarRegNo = isMandatoryCarRegNo;
        this.isMandatoryCarDriverName = isMandatoryCarDriverName;
        this.isMandatoryCarCounterValue = isMandatoryCarCounterValue;

        this.pinHash = pinHash;

        this.isCardLocked = isCardLocked;
        this.isContractLocked = isContractLocked;
    }

    /**
     * Tworzy obiekt na podstawie implementacji innej niż ta niniejsza klasa.
     * 
     * @param customer obiekt, z którego wydobyte zostaną informacje o kliencie.
     * @return instancja tej klasy, zawierająca wszystkie informacje o kliencie z obiektu customer.
     */
    static TRFleetCustomer createInstance(IFleetCustomer customer) {

        // An object of this class is returned itself rather than copied, since its fields cannot
        // change; any other implementation is read through its getters into a new object that
        // keeps the references those getters return.
        if (customer instanceof TRFleetCustomer) {
            return (TRFleetCustomer)customer;
        } else {
            return new TRFleetCustomer(
                    customer.getCKU(),
                    customer.getID(),
                    customer.getCustomerCode(),

                    customer.getNameLong(),
                    customer.getNameShort(),
                    customer.getNip(),

                    customer.getCity(),
                    customer.getStreet(),
                    customer.getPostalCode(),
                    customer.getPhoneNo(),
                    customer.getEmail(),

                    customer.getCardValidThru(),

                    customer.getPaymentCurrentLimit(),
                    customer.getPaymentOfflineLimit(),

                    customer.getFleetName(),
                    customer.getContract(),
                    customer.getCarRegNo(),
                    customer.getCarDriverName(),

                    customer.getIsMandatoryCarRegNo(),
                    customer.getIsMandatoryCarDriverName(),
                    customer.getIsMandatoryCarCounterValue(),

                    customer.getPinHash(),

                    customer.getIsCardLocked(),
                    customer.getIsContractLocked());
        }
    }

    /**
     * Tworzy obiekt na podstawie pakietu z XML.
     */
    static TRFleetCustomer createFromXML(IXMLElement element) {
        String cku = element.getSubelementValueNoThrow("cku");
        String id = element.getSubelementValueNoThrow("id");
        String customerCode = element.getSubelementValueNoThrow("customerCode");

        String nameLong = element.getSubelementValueNoThrow("nameLong");
        String nameShort = element.getSubelementValueNoThrow("nameShort");
        String nip = element.getSubelementValueNoThrow("nip");

        String city = element.getSubelementValueNoThrow("city");
        String street = element.getSubelementValueNoThrow("street");
        String postalCode = element.getSubelementValueNoThrow("postalCode");
        String phoneNo = element.getSubelementValueNoThrow("phoneNo");
        String email = element.getSubelementValueNoThrow("email");

        IDateTime ctime = null;
        try {
            // Parses the expiry in the same unified form that toXML writes; if that throws, a
            // fixed fallback date string is parsed instead.
            ctime = TDateTimeFactory.createDateTimeUnified(element.getSubelementValueNoThrow("cardValidThru"));
        } catch (EInvalidDateTimeException ex) {
            try {
                ctime = TDateTimeFactory.createDateTimeUnified("20991231235959999");
            } catch (EInvalidDateTimeException ex1) {
                // Reached only if the fallback itself fails to parse; the trace is printed and
                // ctime stays null.
                ex1.printStackTrace();
            }
        }

        String paymentCurrentLimitString = element.getSubelementValueNoThrow("paymentCurrentLimit");
        INumber paymentCurrentLimit = null;
        try {
            // Text that is not a number gives ZERO instead of aborting the whole customer; the
            // offline limit below follows the same rule.
            paymentCurrentLimit = TNumbersFactory.createNumber(paymentCurrentLimitString);
        } catch (NumberFormatException ex) {
            paymentCurrentLimit = TNumbersFactory.ZERO;
        }

        String paymentOfflineLimitString = element.getSubelementValueNoThrow("paymentOfflineLimit");
        INumber paymentOfflineLimit = null;
        try {
            paymentOfflineLimit = TNumbersFactory.createNumber(paymentOfflineLimitString);
        } catch (NumberFormatException ex) {
            paymentOfflineLimit = TNumbersFactory.ZERO;
        }

        String fleetName = element.getSubelementValueNoThrow("fleetName");
        String contract = element.getSubelementValueNoThrow("contract");
        String carRegNo = element.getSubelementValueNoThrow("carRegNo");
        String carDriverName = element.getSubelementValueNoThrow("carDriverName");

        // Boolean.parseBoolean never throws: "true" in any letter case gives true, and anything
        // else, null included, gives false.
        boolean isMandatoryCarRegNo = Boolean.parseBoolean(element.getSubelementValueNoThrow("isMandatoryCarRegNo"));
        boolean isMandatoryCarDriverName = Boolean.parseBoolean(element.getSubelementValueNoThrow("isMandatoryCarDriverName"));
        boolean isMandatoryCarCounterValue = Boolean.parseBoolean(element.getSubelementValueNoThrow("isMandatoryCarCounterValue"));

        String pinHash = element.getSubelementValueNoThrow("pinHash");

        boolean isCardLocked = Boolean.parseBoolean(element.getSubelementValueNoThrow("isCardLocked"));
        boolean isContractLocked = Boolean.parseBoolean(element.getSubelementValueNoThrow("isContractLocked"));

        return new TRFleetCustomer(
                cku,
                id,
                customerCode,

                nameLong,
                nameShort,
                nip,

                city,
                street,
                postalCode,
                phoneNo,
                email,

                ctime,

                paymentCurrentLimit,
                paymentOfflineLimit,

                fleetName,
                contract,
                carRegNo,
                carDriverName,

                isMandatoryCarRegNo,
                isMandatoryCarDriverName,
                isMandatoryCarCounterValue,

                pinHash,

                isCardLocked,
                isContractLocked);
    }

    /**
     * Zwraca obiekt w postaci elementu głównego struktury XML.
     */
    TXMLElement toXML() {
        // createFromXML does not check the root name and reads only the children, so each child
        // name here must equal the one read there, or that value is lost on a round trip.
        TXMLElement element = new TXMLElement("customer", "");
        element.addSubElement("cku", CKU);
        element.addSubElement("id", id);
        element.addSubElement("customerCode", customerCode);

        element.addSubElement("nameLong", nameLong);
        element.addSubElement("nameShort", nameShort);
        element.addSubElement("nip", nip);

        element.addSubElement("city", city);
        element.addSubElement("street", street);
        element.addSubElement("postalCode", postalCode);
        element.addSubElement("phoneNo", phoneNo);
        element.addSubElement("email", email);

        // Written in the unified form that createFromXML parses, so an expiry survives the round
        // trip; this call and the two limit calls below dereference their fields, so those must be
        // non-null here.
        element.addSubElement("cardValidThru", cardValidThru.toStringUnified());

        element.addSubElement("paymentCurrentLimit", paymentCurrentLimit.toStringFormatted("0.00"));
        element.addSubElement("paymentOfflineLimit", paymentOfflineLimit.toStringFormatted("0.00"));

        element.addSubElement("fleetName", fleetName);
        element.addSubElement("contract", contract);
        element.addSubElement("carRegNo", carRegNo);
        element.addSubElement("carDriverName", carDriverName);

        // Boolean.toString yields "true" or "false", which parseBoolean in createFromXML turns
        // back into the same value.
        element.addSubElement("isMandatoryCarRegNo", Boolean.toString(isMandatoryCarRegNo));
        element.addSubElement("isMandatoryCarDriverName", Boolean.toString(isMandatoryCarDriverName));
        element.addSubElement("isMandatoryCarCounterValue", Boolean.toString(isMandatoryCarCounterValue));

        element.addSubElement("pinHash", pinHash);

        element.addSubElement("isCardLocked", Boolean.toString(isCardLocked));
        element.addSubElement("isContractLocked", Boolean.toString(isContractLocked));

        return element;
    }

    /**
     * The getters below return the stored values directly, with no defaults applied, so a null
     * given to the constructor comes back as null.
     */
    @Override
    public String getCKU() {
        return this.CKU;
    }

    @Override
    public String getCustomerCode() {
        return this.customerCode;
    }

    @Override
    public String getCity() {
        return this.city;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public String getNameLong() {
        return this.nameLong;
    }

    @Override
    public String getNameShort() {
        return this.nameShort;
    }

    @Override
    public String getNip() {
        return this.nip;
    }

    @Override
    public String getPhoneNo() {
        return this.phoneNo;
    }

    @Override
    public String getPostalCode() {
        return this.postalCode;
    }

    @Override
    public String getStreet() {
        return this.street;
    }

    @Override
    public INumber getPaymentCurrentLimit() {
        return this.paymentCurrentLimit;
    }

    @Override
    public String getFleetName() {
        return this.fleetName;
    }

    @Override
    public String getContract() {
        return this.contract;
    }

    @Override
    public String getCarRegNo() {
        return this.carRegNo;
    }

    @Override
    public String getCarDriverName() {
        return this.carDriverName;
    }

    @Override
    public boolean getIsMandatoryCarRegNo() {
        return this.isMandatoryCarRegNo;
    }

    @Override
    public boolean getIsMandatoryCarDriverName() {
        return this.isMandatoryCarDriverName;
    }

    @Override
    public boolean getIsMandatoryCarCounterValue() {
        return this.isMandatoryCarCounterValue;
    }

    @Override
    public String getPinHash() {
        return this.pinHash;
    }

    @Override
    public boolean getIsCardLocked() {
        return this.isCardLocked;
    }

    @Override
    public boolean getIsContractLocked() {
        return this.isContractLocked;
    }

    @Override
    public IDateTime getCardValidThru() {
        return this.cardValidThru;
    }

    @Override
    public INumber getPaymentOfflineLimit() {
        return this.paymentOfflineLimit;
    }
}
