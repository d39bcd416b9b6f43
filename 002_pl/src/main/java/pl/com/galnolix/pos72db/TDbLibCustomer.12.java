package pl.com.galnolix.pos72db;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrVerticalConverter;

/**
 * Holds the fixed customer row layout used when customer data is converted from vertical form.
 */
public class TDbLibCustomer {

    /**
     * Builds the fixed column map for customer rows, ignoring the map passed in.
     */
    private static class TCustomerVerticalConverter implements UdrVerticalConverter {

        /**
         * The incoming map is never read, so every call yields a fresh map with the same 58
         * columns, indexed 0 to 57, whatever the source supplied.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
            // A new map is built per call, so a caller that alters the result does not affect
            // later conversions.
            UdrColumnMap column_map = UdrFactory.createColumnMap();
            // Each index is the column's position in the row, so indexes must stay unique and
            // contiguous; inserting a column in the middle shifts every later position and must
            // match the row producer.
            column_map.put("CustomerId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            column_map.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1, FieldType.BOOLEAN));
            column_map.put("Name", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            column_map.put("City", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
            column_map.put("ZIPCode", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            column_map.put("Street", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            column_map.put("House", TSqlDbFactory.createColumnMapItem(6, FieldType.STRING));
            column_map.put("BankName", TSqlDbFactory.createColumnMapItem(7, FieldType.STRING));
            column_map.put("BankAccount", TSqlDbFactory.createColumnMapItem(8, FieldType.STRING));
            column_map.put("NIP", TSqlDbFactory.createColumnMapItem(9, FieldType.STRING));
            column_map.put("PhoneNumber", TSqlDbFactory.createColumnMapItem(10, FieldType.STRING));
            column_map.put("Email", TSqlDbFactory.createColumnMapItem(11, FieldType.STRING));
            // Cards is a TABLE column, a nested set of rows rather than a scalar; LicensePlates,
            // CarDriverNames, Accounts, Consents, PersonTypes and EventPerson are the same.
            column_map.put("Cards", TSqlDbFactory.createColumnMapItem(12, FieldType.TABLE));
            column_map.put("Creation", TSqlDbFactory.createColumnMapItem(13, FieldType.DATE));
            column_map.put("LastUpdate", TSqlDbFactory.createColumnMapItem(14, FieldType.DATE));
            column_map.put("DiscountLevel", TSqlDbFactory.createColumnMapItem(15, FieldType.INTEGER));
            // LoyaltyPoints and DiscountRate use BIGDECIMAL, which keeps decimal values exact
            // where a binary floating type would round them.
            column_map.put("LoyaltyPoints", TSqlDbFactory.createColumnMapItem(16, FieldType.BIGDECIMAL));
            column_map.put("DiscountRate", TSqlDbFactory.createColumnMapItem(17, FieldType.BIGDECIMAL));
            column_map.put("IsRetailCustomer", TSqlDbFactory.createColumnMapItem(18, FieldType.BOOLEAN));
            column_map.put("IsCustomer", TSqlDbFactory.createColumnMapItem(19, FieldType.BOOLEAN));
            column_map.put("IsManufacturer", TSqlDbFactory.createColumnMapItem(20, FieldType.BOOLEAN));
            column_map.put("IsSupplier", TSqlDbFactory.createColumnMapItem(21, FieldType.BOOLEAN));
            column_map.put("IsShop", TSqlDbFactory.createColumnMapItem(22, FieldType.BOOLEAN));
            column_map.put("IsCentralStore", TSqlDbFactory.createColumnMapItem(23, FieldType.BOOLEAN));
            column_map.put("AbbrevName", TSqlDbFactory.createColumnMapItem(24, FieldType.STRING));
            column_map.put("DefaultPaymentForm", TSqlDbFactory.createColumnMapItem(25, FieldType.INTEGER));
            column_map.put("ExternalId", TSqlDbFactory.createColumnMapItem(26, FieldType.STRING));
            column_map.put("LicensePlates", TSqlDbFactory.createColumnMapItem(27, FieldType.TABLE));
            column_map.put("CarDriverNames", TSqlDbFactory.createColumnMapItem(28, FieldType.TABLE));
            column_map.put("DefaultPriceLevel", TSqlDbFactory.createColumnMapItem(29, FieldType.INTEGER));
            column_map.put("DefaultPaymentTerm", TSqlDbFactory.createColumnMapItem(30, FieldType.INTEGER));
            column_map.put("ShopNumber", TSqlDbFactory.createColumnMapItem(31, FieldType.INTEGER));
            column_map.put("Accounts", TSqlDbFactory.createColumnMapItem(32, FieldType.TABLE));
            // IsActive is read as INTEGER, not BOOLEAN like the other Is flags, so it can carry
            // more than two states.
            column_map.put("IsActive", TSqlDbFactory.createColumnMapItem(33, FieldType.INTEGER));
            column_map.put("Apartment", TSqlDbFactory.createColumnMapItem(34, FieldType.STRING));
            column_map.put("Poczta", TSqlDbFactory.createColumnMapItem(35, FieldType.STRING));
            column_map.put("Wojewodztwo", TSqlDbFactory.createColumnMapItem(36, FieldType.STRING));
            column_map.put("Powiat", TSqlDbFactory.createColumnMapItem(37, FieldType.STRING));
            column_map.put("Gmina", TSqlDbFactory.createColumnMapItem(38, FieldType.STRING));
            // CountryId is an IDENTIFIER, while CountryExtId at 44 is held as a STRING.
            column_map.put("CountryId", TSqlDbFactory.createColumnMapItem(39, FieldType.IDENTIFIER));
            column_map.put("KrajKod", TSqlDbFactory.createColumnMapItem(40, FieldType.STRING));
            column_map.put("KrajNazwa", TSqlDbFactory.createColumnMapItem(41, FieldType.STRING));
            column_map.put("IsCustomerIsTaxPayer", TSqlDbFactory.createColumnMapItem(42, FieldType.BOOLEAN));
            // Although named like a flag, IsCustomerConnectedTaxPayer is typed IDENTIFIER, so it
            // holds a reference value rather than true or false.
            column_map.put("IsCustomerConnectedTaxPayer", TSqlDbFactory.createColumnMapItem(43, FieldType.IDENTIFIER));
            column_map.put("CountryExtId", TSqlDbFactory.createColumnMapItem(44, FieldType.STRING));
            column_map.put("ZgodaPrzetwarzania", TSqlDbFactory.createColumnMapItem(45, FieldType.BOOLEAN));
            column_map.put("CzynnyPodatnikUE", TSqlDbFactory.createColumnMapItem(46, FieldType.BOOLEAN));
            column_map.put("CzynnyPodatnikNonUE", TSqlDbFactory.createColumnMapItem(47, FieldType.BOOLEAN));
            // CzynnyPodatnikVat is an INTEGER, unlike the BOOLEAN CzynnyPodatnik flags before it,
            // and pairs with the DATE at 52.
            column_map.put("CzynnyPodatnikVat", TSqlDbFactory.createColumnMapItem(48, FieldType.INTEGER));
            column_map.put("BlokadaSprzedazy", TSqlDbFactory.createColumnMapItem(49, FieldType.BOOLEAN));
            column_map.put("NameOnTransfer1", TSqlDbFactory.createColumnMapItem(50, FieldType.STRING));
            column_map.put("NameOnTransfer2", TSqlDbFactory.createColumnMapItem(51, FieldType.STRING));
            column_map.put("CzynnyPodatnikVatDataSpr", TSqlDbFactory.createColumnMapItem(52, FieldType.DATE));
            column_map.put("IsPerson", TSqlDbFactory.createColumnMapItem(53, FieldType.BOOLEAN));
            column_map.put("Consents", TSqlDbFactory.createColumnMapItem(54, FieldType.TABLE));
            column_map.put("PersonTypes", TSqlDbFactory.createColumnMapItem(55, FieldType.TABLE));
            column_map.put("EventPerson", TSqlDbFactory.createColumnMapItem(56, FieldType.TABLE));
            // SettlementPeriod is the last column; new columns go after it with index 58 onward.
            column_map.put("SettlementPeriod", TSqlDbFactory.createColumnMapItem(57, FieldType.STRING));
            return column_map;
        }

    }



}
