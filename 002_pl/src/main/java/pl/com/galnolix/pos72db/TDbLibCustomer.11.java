package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.Date;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.TUdrStructResultSetRow;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCustomer {

  private static IUdrIdFactory locIdFactory = null;


  private static class TMultisetCustomerConverter extends TMultisetRowConverter {

    private IUdrIdFactory locIdFactory = null;
    private UdrRowConverter.UdrColumnMap locInnerMap = null;
    private boolean isSupportCustomerAccount = false;
    private boolean addCustomerAccountSynch = false;
    private ISqlDbResource locDbRes = null;

    @Override
    public Object[] convertRow(
            UdrRowConverter.UdrColumnMap map,
            Object[] rowValues)
            throws UdrException {
      // Wyci±gnij definicje pol zapisan± w wewnetrznej mapie
      UdrStruct struct = new TUdrStructResultSetRow(super.convertRow(locInnerMap, rowValues), locInnerMap);

      Object result = null;
      // Przepisz zawartosc pol do zewnetrznej mapy jako obiekt
      int iMap = 43 + (isSupportCustomerAccount & addCustomerAccountSynch ? 5 : 0) + 1;
      Object[] values = new Object[iMap];
      // The customer key is rebuilt through locIdFactory; the same conversion is repeated for each
      // card's CustomerId so both carry the same identifier.
      values[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CustomerId")));
      INumber iLoyaltyPoint = TNumbersFactory.ZERO;
      // The value is inverted: IsActive equal to 1 gives false, and any other value gives true.
      values[1] = (struct.getFieldIntegerValue("IsActive") == 1 ? new Boolean(false) : new Boolean(true));
      // Text fields 2 to 11 never stay null; a missing value becomes an empty string.
      values[2] = (struct.getFieldStringValue("Name") != null) ? struct.getFieldStringValue("Name") : ""; // Customer Name
      values[3] = (struct.getFieldStringValue("Town") != null) ? struct.getFieldStringValue("Town") : "";
      values[4] = (struct.getFieldStringValue("PostalCode") != null) ? struct.getFieldStringValue("PostalCode") : "";
      values[5] = (struct.getFieldStringValue("Street") != null) ? struct.getFieldStringValue("Street") : "";
      values[6] = (struct.getFieldStringValue("House") != null) ? struct.getFieldStringValue("House") : "";
      values[7] = (struct.getFieldStringValue("BankName") != null) ? struct.getFieldStringValue("BankName") : "";
      values[8] = (struct.getFieldStringValue("BankAccount") != null) ? struct.getFieldStringValue("BankAccount") : "";
      values[9] = (struct.getFieldStringValue("Nip") != null) ? struct.getFieldStringValue("Nip") : "";
      values[10] = (struct.getFieldStringValue("Phone") != null) ? struct.getFieldStringValue("Phone") : "";
      values[11] = (struct.getFieldStringValue("Email") != null) ? struct.getFieldStringValue("Email") : "";

      //Table CardTable
      TBaseUdrTable tbCardTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrStruct ucsFieldTable;
      TBasicUdrStruct tbArrayAddCardTable;
      UdrTable udtTableUdrStruct = struct.getFieldTableValue("CustomerCard");
      for (int iTabCard = 0; iTabCard < udtTableUdrStruct.getCount(); iTabCard++) {
        ucsFieldTable = (UdrStruct) udtTableUdrStruct.getValue(iTabCard);
        tbArrayAddCardTable = new TBasicUdrStruct();
        // Je¶li nie podano CustomerCardId to nie uzupe³nia pola
        if (ucsFieldTable.getFieldObjectValue("CustomerCardId") != null) {
          tbArrayAddCardTable.addIdentifierValue("CustomerCardId",
                  locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(ucsFieldTable.getFieldObjectValue("CustomerCardId"))));
          // A missing IsActive marks the card as deleted. Otherwise IsDeleted is true only when
          // the value, read as a number, equals 0.
          if (ucsFieldTable.getFieldObjectValue("IsActive") != null) {
            tbArrayAddCardTable.addBooleanValue("IsDeleted", new Boolean((TNumbersFactory.createNumber(ucsFieldTable.getFieldObjectValue("IsActive").toString())).asInt() == 0 ? true : false));
          } else {
            tbArrayAddCardTable.addBooleanValue("IsDeleted", true);
          }
          tbArrayAddCardTable.addIdentifierValue("CustomerId",
                  locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CustomerId"))));
          tbArrayAddCardTable.addStringValue("CardCode",
                  (ucsFieldTable.getFieldObjectValue("CardCode") != null) ? ucsFieldTable.getFieldObjectValue("CardCode").toString() : "");
          tbArrayAddCardTable.addIntegerValue("CardType", (ucsFieldTable.getFieldObjectValue("CardType") != null) ? ((Integer) ucsFieldTable.getFieldObjectValue("CardType")).intValue() : 0);
          // A missing date stays null when customer accounts are supported; otherwise it is filled
          // with the current time. ValidUntil follows the same rule but is stored under the name
          // "Date".
          if (ucsFieldTable.getFieldObjectValue("ValidFrom") != null) {
            tbArrayAddCardTable.addDateValue("ValidFrom", (Date) ucsFieldTable.getFieldObjectValue("ValidFrom"));
          } else if (isSupportCustomerAccount) {
            tbArrayAddCardTable.addDateValue("ValidFrom", null);
          } else {
            tbArrayAddCardTable.addDateValue("ValidFrom", new Date());
          }
          if (ucsFieldTable.getFieldObjectValue("ValidUntil") != null) {
            tbArrayAddCardTable.addDateValue("Date", (Date) ucsFieldTable.getFieldObjectValue("ValidUntil"));
          } else if (isSupportCustomerAccount) {
            tbArrayAddCardTable.addDateValue("Date", null);
          } else {
            tbArrayAddCardTable.addDateValue("Date", new Date());
          }
          // Invalidated is added only when the source has the field and it is not null. Otherwise
          // the output struct has no such key at all.
          if (ucsFieldTable.hasField("Invalidated")) {
            if (ucsFieldTable.getFieldDateValue("Invalidated") != null) {
              tbArrayAddCardTable.addDateValue("invalidated", ucsFieldTable.getFieldDateValue("Invalidated"));
            }
          }
          // AccountId is always present in the card struct and is null when the source lacks it.
          // The BigDecimal is cut to int before it is turned into an identifier.
          if (ucsFieldTable.hasField("AccountId")) {
            if (ucsFieldTable.getFieldBigDecimalValue("AccountId") != null) {
              tbArrayAddCardTable.addIdentifierValue("AccountId", locIdFactory.createFromInt(ucsFieldTable.getFieldBigDecimalValue("AccountId").intValue()));
            } else {
              tbArrayAddCardTable.addIdentifierValue("AccountId", null);
            }
          } else {
            tbArrayAddCardTable.addIdentifierValue("AccountId", null);
          }
          // Lock is true only when IsSuspended equals 1.
          tbArrayAddCardTable.addBooleanValue("Lock", (ucsFieldTable.getFieldIntegerValue("IsSuspended").intValue() == 1 ? new Boolean(true) : new Boolean(false)));
          // desc1, desc2 and owner are copied only in synch mode, so the card struct has a
          // different shape in each mode.
          if (addCustomerAccountSynch == true) {
            tbArrayAddCardTable.addStringValue("desc1", (String) ucsFieldTable.getFieldStringValue("desc1"));
            tbArrayAddCardTable.addStringValue("desc2", (String) ucsFieldTable.getFieldStringValue("desc2"));
            tbArrayAddCardTable.addStringValue("owner", (String) ucsFieldTable.getFieldStringValue("owner"));
          }
          tbCardTable.addElement(tbArrayAddCardTable);
        }
      }
      values[12] = tbCardTable;

      values[13] = struct.getFieldDateValue("Creation");

      values[14] = struct.getFieldDateValue("LastUpdate");     // Jest czas LastUpdate

      values[15] = struct.getFieldIntegerValue("LevelNumber"); // Jest przypisanie do poziomu ceny
      // Missing loyalty points stay null, unlike DiscountRate, which falls back to 0.
      if (struct.getFieldObjectValue("LoyaltyPoints") != null)
      {
        values[16] = struct.getFieldBigDecimalValue("LoyaltyPoints");
      } else {
        values[16] = null;
      }
      values[17] = struct.getFieldBigDecimalValue("DiscountRate"); // Jest parametr DiscountRate
      if (values[17] == null) {
        values[17] = new BigDecimal(0);
      }
      // The retail flag defaults to 1, so a customer without the field counts as retail. The other
      // role flags below default to 0 (false).
      int iIsRetailCustomer = 1;
      if (struct.hasField("IsRetailCustomer")) {
        if (struct.getFieldObjectValue("IsRetailCustomer") != null) {
          iIsRetailCustomer = struct.getFieldIntegerValue("IsRetailCustomer"); //Tu jest odpowiedzialnoæ klienta na Retail
        }
      }
      values[18] = (iIsRetailCustomer == 1 ? new Boolean(true) : new Boolean(false));

      int iIsCustomer = 0;
      if (struct.hasField("IsCustomer")) {
        if (struct.getFieldObjectValue("IsCustomer") != null) {
          iIsCustomer = struct.getFieldIntegerValue("IsCustomer"); //Tu jest odpowiedzialnoæ klienta na Klient
        }
      }
      values[19] = (iIsCustomer == 1 ? new Boolean(true) : new Boolean(false));

      int iIsManufacturer = 0;
      if (struct.hasField("IsManufacturer")) {
        if (struct.getFieldObjectValue("IsManufacturer") != null) {
          iIsManufacturer = struct.getFieldIntegerValue("IsManufacturer"); //Tu jest odpowiedzialnoæ klienta na Producenta	
        }
      }
      values[20] = (iIsManufacturer == 1 ? new Boolean(true) : new Boolean(false));

      int iIsSupplier = 0;
      if (struct.hasField("IsSupplier")) {
        if (struct.getFieldObjectValue("IsSupplier") != null) {
          iIsSupplier = struct.getFieldIntegerValue("IsSupplier"); //Tu jest odpowiedzialnoæ klienta na Dostawca
        }
      }
      values[21] = (iIsSupplier == 1 ? new Boolean(true) : new Boolean(false));

      int iIsShop = 0;
      if (struct.hasField("IsShop")) {
        if (struct.getFieldObjectValue("IsShop") != null) {
          iIsShop = struct.getFieldIntegerValue("IsShop"); //Tu jest odpowiedzialnoæ klienta na Sklep
        }
      }
      values[22] = (iIsShop == 1 ? new Boolean(true) : new Boolean(false));

      int iIsCentralStore = 0;
      if (struct.hasField("IsCentralStore")) {
        if (struct.getFieldObjectValue("IsCentralStore") != null) {
          iIsCentralStore = struct.getFieldIntegerValue("IsCentralStore"); //Tu jest odpowiedzialnoæ klienta na Magazyn g³Ã³wny
        }
      }
      values[23] = (iIsCentralStore == 1 ? new Boolean(true) : new Boolean(false));

      // AbbrevName and ExternalId fall back to an empty string, but DefaultPaymentForm falls back
      // to null.
      if ((struct.hasField("AbbrevName"))
              && (struct.getFieldObjectValue("AbbrevName") != null)) {
        values[24] = struct.getFieldStringValue("AbbrevName");
      } else {
        values[24] = "";
      }

      if ((struct.hasField("DefaultPaymentForm"))
              && (struct.getFieldObjectValue("DefaultPaymentForm") != null)) {

        values[25] = struct.getFieldIntegerValue("DefaultPaymentForm");
      } else {
        values[25] = null;
      }

      if ((struct.hasField("ExternalId"))
              && (struct.getFieldObjectValue("ExternalId") != null)) {
        values[26] = struct.getFieldStringValue("ExternalId");
      } else {
        values[26] = "";
      }

//#27 LicensePlateTable
      TBaseUdrTable tbLicensePlateTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrTable udLicencePlate;

      // With account support, plate structs are copied unchanged from LicensePlateTable. Without
      // it, they are built from description entry "1", split on ';', with one NumberOrg struct for
      // each piece.
      if (isSupportCustomerAccount) {

        // Przepisuj tablicê tabilic do tablicy struktur UDR
        if (struct.hasField("LicensePlateTable")) {
          udLicencePlate = struct.getFieldTableValue("LicensePlateTable");
          for (int i = 0; i < udLicencePlate.getCount(); i++) {
            tbLicensePlateTable.addElement((UdrStruct) udLicencePlate.getValue(i));
          }
        }
      } else {
        // przekazuje NumberOrg
        String tablicaRySo = (String) (TDbLibCustomerDescription.read(struct.getFieldTableValue("CustomerDescription")).get(Integer.toString(1))); //zwraca String
        // A missing description entry is treated as an empty string before splitting.
        if (tablicaRySo == null) {
          tablicaRySo = "";
        }
        String tabStrRySo[] = TTools.strSplit(tablicaRySo, ";");
        TBasicUdrStruct tbLicencePlateDescription;
        for (String strNumberOrg : tabStrRySo) {
          tbLicencePlateDescription = new TBasicUdrStruct();
          tbLicencePlateDescription.addStringValue("NumberOrg", strNumberOrg);
          tbLicensePlateTable.addElement(tbLicencePlateDescription);
        }
      }
      values[27] = tbLicensePlateTable;

      //Zestaw nr sklepow
      values[28] = new TBaseUdrTable(UdrStruct.FieldType.STRING);
      // The default price level and the default payment term both default to 1 when absent.
      Integer iDefaultPriceLevel = new Integer(1);
      if (struct.hasField("DefaultPriceLevel")) {
        if (struct.getFieldObjectValue("DefaultPriceLevel") != null) {
          iDefaultPriceLevel = struct.getFieldIntegerValue("DefaultPriceLevel");
        }
      }
      values[29] = iDefaultPriceLevel;

      Integer iDefaultPaymentTerm = new Integer(1);
      if (struct.hasField("DefaultPaymentTerm")) {
        if (struct.getFieldObjectValue("DefaultPaymentTerm") != null) {
          iDefaultPaymentTerm = struct.getFieldIntegerValue("DefaultPaymentTerm");
        }
      }
      //#30 default payment term
      values[30] = iDefaultPaymentTerm;

      //rozbijanie adresu
      String strAdres = "";
      if ((struct.hasField("Apartment"))
              && (struct.getFieldObjectValue("Apartment") != null)) {
        strAdres = struct.getFieldStringValue("Apartment");
      }
      values[31] = strAdres;

      strAdres = "";
      if ((struct.hasField("Poczta"))
              && (struct.getFieldObjectValue("Poczta") != null)) {
        strAdres = struct.getFieldStringValue("Poczta");
      }
      values[32] = strAdres;

      strAdres = "";
      if ((struct.hasField("Wojewodztwo"))
              && (struct.getFieldObjectValue("Wojewodztwo") != null)) {
        strAdres = struct.getFieldStringValue("Wojewodztwo");
      }
      values[33] = strAdres;

      strAdres = "";
      if ((struct.hasField("Powiat"))
              && (struct.getFieldObjectValue("Powiat") != null)) {
        strAdres = struct.getFieldStringValue("Powiat");
      }
      values[34] = strAdres;

      strAdres = "";
      if ((struct.hasField("Gmina"))
              && (struct.getFieldObjectValue("Gmina") != null)) {
        strAdres = struct.getFieldStringValue("Gmina");
      }
      values[35] = strAdres;
      //CountryId, Code, Name
      int iVal = 35;
      // Slots 36 to 38 start as null, "", "" and are overwritten only when CountryId is set. After
      // the three increments iVal is 38, so iVal - 2 is the id (36), iVal - 1 is the code (37) and
      // iVal is the name (38).
      values[++iVal] = null;
      values[++iVal] = "";
      values[++iVal] = "";
      if ((struct.hasField("CountryId"))
              && (struct.getFieldObjectValue("CountryId") != null)) {
        int iCountry = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CountryId"));
        values[iVal - 2] = locIdFactory.createFromInt(iCountry);
        try {
          // This reads the country from the database through locDbRes. Any failure, including
          // runtime errors, is rethrown as UdrException, so the whole row fails.
          Pos72Country country = Pos72Country.wczytaj(locDbRes, iCountry, false);
          values[iVal - 1] = country.getCode();
          values[iVal] = country.getName();
        } catch (Throwable e) {
          throw new UdrException(e.getMessage(), e);
        }
      }

      //#39 ShopNumber
      ++iVal;
      if ((struct.hasField("ShopNumber"))
              && (struct.getFieldObjectValue("ShopNumber") != null)) {
        values[iVal] = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("ShopNumber"));
      }

      // These five tables fill slots 40 to 44, in exactly this order. Each slot stays null when
      // its field is missing.
      if ((addCustomerAccountSynch == true)
              & (isSupportCustomerAccount)) {
        // CustomerAccountSynch,CustomerAccountMother,CustomerAccountChild,CustomerPersonTypeSynch,CustomerConsentSynch
        String strData = "CustomerAccountSynch";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }
        strData = "CustomerAccountMother";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }
        strData = "CustomerAccountChild";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }

        strData = "CustomerPersonTypeSynch";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }

        strData = "CustomerConsentSynch";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }
      }

      // Customerdescription
      ++iVal;
      if ((struct.hasField("CustomerDescription"))
              && (struct.getFieldObjectValue("CustomerDescription") != null)) {
        values[iVal] = struct.getFieldTableValue("CustomerDescription");

      }

      String strDana = null;
      String strData = "NameOntransfer1";
      if ((struct.hasField(strData))
              && (struct.getFieldStringValue(strData) != null)) {
        strDana = struct.getFieldStringValue(strData);
      }
      // Missing transfer names stay null rather than becoming empty strings.
      values[++iVal] = strDana;
      strDana = null;

      strData = "NameOntransfer2";
      if ((struct.hasField(strData))
              && (struct.getFieldStringValue(strData) != null)) {
        strDana = struct.getFieldStringValue(strData);
      }
      values[++iVal] = strDana;

      // This reserves the last slot as null. IsPerson overwrites that slot only when the field is
      // present. The later increment goes past the row's end but is never used to write.
      values[++iVal] = null;

      strData = "IsPerson";
      if ((struct.hasField(strData))
              && (struct.getFieldObjectValue(strData) != null)) {
        if (struct.getFieldIntegerValue(strData) == 1) {
          values[iVal] = new Boolean(true);
        } else {
          values[iVal] = new Boolean(false);
        }
        ++iVal;
      }

      return values;
    }
  }

  /**
   * Holds the settings that choose which optional customer data is read. Nothing shown here reads
   * them.
   */
  private static class TCustomerVerticalConverter implements UdrVerticalConverter {

    private IUdrIdFactory locIdFactory = null;
    private boolean withCardsDiscoundAndTime;
    private boolean locAddCustomerAccount = false;
    private ISqlDbResource dbRes;
    private boolean readInfoAboutTaxPayer = false;
    private boolean readConsent = false;
    private boolean isForDataExchange = false;

    public TCustomerVerticalConverter(final IUdrIdFactory udrIdFactory, final boolean addCustomerCardsDiscoundAndTime, final boolean addCustomerAccount,
            final boolean readInfoAboutTaxPayer, final boolean readConsent, final boolean addCustomerMotherAndChildAccount, final ISqlDbResource dbRes) {
      this.locIdFactory = udrIdFactory;
      this.withCardsDiscoundAndTime = addCustomerCardsDiscoundAndTime;
      this.locAddCustomerAccount = addCustomerAccount;
      this.readInfoAboutTaxPayer = readInfoAboutTaxPayer;
      this.readConsent = readConsent;
      // The mother-and-child account flag is kept as isForDataExchange.
      this.isForDataExchange = addCustomerMotherAndChildAccount;
      this.dbRes = dbRes;
    }
  }
}
