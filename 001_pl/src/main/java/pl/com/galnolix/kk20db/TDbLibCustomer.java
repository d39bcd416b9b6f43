/*
 * Reads and writes customer rows in a SQL database, together with their cards, category values,
 * CustomerShopJD shop links and producer/supplier product lists. Most public methods take an
 * ISqlDbResource and a close flag; when the flag is true they release the resource in a finally
 * block, so the caller must not use it afterwards. Writes build positional parameter lists with
 * addParams, whose values fill positions 1 to 42 in the column order shared by the insert and
 * update statements, then append dates and ids from FIRST_ELEMENT_AFTER_STANDARD_PARAM onward.
 * Reads run one joined SELECT and fold the several rows of a customer into one UdrStruct through
 * TCustomerVerticalConverter. The nested enums translate stored integer settings to and from the
 * text codes of their getKK20FormatFromInt methods.
 */
package pl.com.galnolix.kk20db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.appbasegui.list.UdrIdentifierComparator;
import pl.com.galnolix.kk20db.updates.KK20DatabaseDefinition;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Operacje na tabeli Customer (oraz kartach, kategoriach i powiązaniach klientów) w bazie danych.
 */
public class TDbLibCustomer
{

    /**
     * Position of the first parameter after the 42 that addParams fills (positions 1 to 42).
     * Callers append Creation, LastUpdate, LastUpdateKk20Synch or CustomerId from here. Example:
     * for updateNowDateQuery the CustomerId goes at 43; for updateWithDateQuery(true) Creation is
     * 43, LastUpdate 44 and CustomerId 45; for updateWithDateQueryForSynch the CustomerId reaches
     * 46.
     */
    private static final int FIRST_ELEMENT_AFTER_STANDARD_PARAM = 43;

    /**
     * Base SELECT shared by every full customer read. The left joins fan out, so one customer
     * appears once per combination of active card and category value. Example: 2 active cards and
     * 3 category values give 6 rows. TCustomerVerticalConverter looks columns up by the names and
     * aliases chosen here (CardIsActive, CategoryId, LevelNumber, ShopId and so on), so renaming
     * an alias requires the same change in the converter.
     */
    private static String selectQuery()
    {
        // Only cards with isActive = 1 and shop links with IsActive=1 take part in the joins. A
        // customer with none of them still appears once, with NULL card and shop columns, because
        // all joins are left joins.
        String query = "SELECT "
                + "Customer.ReceiverRebate "
                + ",Customer.SupplierRebate "
                + ",Customer.ReceiverPaymentFormId "
                + ",Customer.SupplierPaymentFormId "
                + ",Customer.ReceiverPaymentTime "
                + ",Customer.SupplierPaymentTime "
                + ",Customer.ReceiverMaxPaymentTimeLimit "
                + ",Customer.ReceiverMaxTradeCredit "
                + ",Customer.ReceiverDefaultTradeLevel "
                + ",Customer.SupplierDeliveryTime "
                + ",Customer.SupplierFullBlockade "
                + ",Customer.SupplierBuyPriceOnInvoice "
                + ",Customer.SupplierBuyValueOnInvoice "
                + ",Customer.SupplierComputeVatInAnyVatRate "
                + ",Customer.MoverIdJD "
                + ",Customer.AcceptanceProposalDescJD "
                + ",Customer.ProposalDescJD "
                + ",Customer.ProposalStatusJD "
                + ",Customer.RefereeSurnameJD "
                + ",CustomerShopJD.ShopId "
                + ",Customer.Shop"
                + ",Customer.Creation,Customer.LastUpdate,Customer.Supplier,Customer.IsRetailCustomer,Customer.Customer,Customer.Producer,Customer.IsActive as IsActive,"
                + "Customer.Name as Name,Customer.ShortName as ShortName,"
                + "Customer.ExternalId as ExternalId, Customer.Town as Town,Customer.PostalCode as PostalCode,Customer.Street as Street,Customer.House as House,"
                + "Customer.ProdArtCount,"
                + "Customer.Code,Customer.Shop, "
                + " Customer.BankName as BankName,Customer.BankAccount as BankAccount,Customer.Nip as Nip,Customer.Phone,Customer.Email as Email,"
                + "Customer.Rebate as Rebate,Customer.LoyaltyPoints as LoyaltyPoints,Customer.BirthDate as BirthDate,Customer.Desc1 as Desc1,Customer.CustomerId as CustomerId,"
                + "CustomerCard.IsActive  as CardIsActive,CustomerCard.CustomerCardId,CustomerCard.CardCode, "
                + " CustomerCard.ValidFrom as ValidFrom,CustomerCard.ValidUntil as ValidUntil, CustomerCard.IsSuspended as IsSuspended, "
                + " DiscountLevel.LevelNumber as LevelNumber, DiscountLevel.DiscountRate as DiscountRate,CustomerCategoryValues.categoryValueId, CustomerCategoryValue.CategoryId as CategoryId "
                + "FROM Customer "
                + "left join (SELECT * from CustomerCard WHERE isActive = 1) CustomerCard on Customer.CustomerId = CustomerCard.CustomerId "
                + "left join DiscountLevel on Customer.LevelNumber = DiscountLevel.LevelNumber "
                + "Left join CustomerCategoryValues on Customer.CustomerId=CustomerCategoryValues.CustomerId "
                + "Left join CustomerCategoryValue on CustomerCategoryValues.CategoryValueId=CustomerCategoryValue.CategoryValueId "
                + "LEFT JOIN ( SELECT * FROM CustomerShopJD WHERE IsActive=1) CustomerShopJD ON Customer.CustomerId=CustomerShopJD.CustomerId ";
        return query;
    }

    private static String readQuery()
    {
        // Restricts the joined SELECT to one CustomerId. Every returned row belongs to that
        // customer, so the vertical converter yields at most one struct.
        return selectQuery() + " where  Customer.CustomerId=?";
    }

    private static String readExtIdQuery()
    {
        // Looks a customer up by ExternalId, the text key written by
        // dataExchangeCustomerAddExternalId. customerReadByExtId binds the value as a string at
        // position 1.
        return selectQuery() + " where  Customer.ExternalId=?";
    }

    private static String selectAllQuery()
    {
        return selectQuery();
    }

    private static String selectCustomerIdQuery()
    {
        // The id-only queries carry no joins, so each matching customer yields one row. They feed
        // JCustomerIdVerticalConverter or a one-column row converter.
        return "Select CustomerId FROM Customer";
    }

    private static String selectIdQuerySinceLastUpdate()
    {
        // The since-variants bind one timestamp through getSelectSinceLastUpdateParam. Because the
        // comparison is LastUpdate>=?, rows updated exactly at that instant are included.
        return selectCustomerIdQuery() + " WHERE LastUpdate>=?";
    }

    private static String selectProducerIdQuery()
    {
        // Producers are the rows whose Producer flag is 1. addParams writes that flag as 1 or 0
        // from the struct's Producer boolean.
        return "Select CustomerId FROM Customer WHERE Producer=1 ";
    }

    private static String selectProducerIdQuerySinceLastUpdate()
    {
        return selectProducerIdQuery() + " AND LastUpdate>=?";
    }

    private static String selectSupplierIdQuery()
    {
        // Suppliers are the rows whose Supplier flag is 1, written the same way by addParams from
        // the struct's Supplier field.
        return "Select CustomerId FROM Customer WHERE Supplier=1";
    }

    private static String selectSupplierIdQuerySinceLastUpdate()
    {
        return selectSupplierIdQuery() + " AND LastUpdate>=?";
    }

    private static String updateCardQuery()
    {
        // Matches the card by its current CardCode, the last placeholder at position 7, and can
        // rewrite every column including the code itself. dataExchangeCustomerAddCard is the
        // caller in this class; it appends positions 6 and 7 to the list from addParamsCard.
        return "UPDATE CustomerCard SET IsActive=?,CardCode=?,ValidFrom=?,CustomerId=?,IsSuspended=?,ValidUntil=?  where CardCode=?";
    }

    private static String selectCardByCardCodeQuery()
    {
        // The selected column names are exactly those TCustomerCardsUdrRowConverter looks up,
        // including IsActive, IsSuspended and ValidUntil.
        return "select CustomerCardId,IsActive,CardCode,ValidFrom,ValidUntil,CustomerId,IsSuspended from  CustomerCard where CardCode=?";
    }

    private static String insertQuery()
    {
        // The column order must match addParams positions 1 to 42. The VALUES list is left open so
        // that insertNowDateQuery and insertWithDateQuery can close it with their own Creation and
        // LastUpdate values.
        String query = "INSERT INTO Customer("
                + "IsActive,"
                + "Name,"
                + "Town,"
                + "PostalCode,"
                + "Street,"
                + "House,"
                + "BankName,"
                + "BankAccount,"
                + "Nip,"
                + "Phone,"
                + "Email,"
                + "LevelNumber,"
                + "Customer,"
                + "Producer,"
                + "Supplier,"
                + "IsRetailCustomer,"
                + "ShortName,"
                + "Code,"
                + "Shop    "
                + ",Desc1, "
                + "LoyaltyPoints, "
                + "Rebate, "
                + "BirthDate"
                + ",ReceiverRebate"
                + ",SupplierRebate"
                + ",ReceiverPaymentFormId"
                + ",SupplierPaymentFormId"
                + ",ReceiverPaymentTime"
                + ",SupplierPaymentTime"
                + ",ReceiverMaxPaymentTimeLimit"
                + ",ReceiverMaxTradeCredit"
                + ",ReceiverDefaultTradeLevel"
                + ",SupplierDeliveryTime"
                + ",SupplierFullBlockade"
                + ",SupplierBuyPriceOnInvoice"
                + ",SupplierBuyValueOnInvoice"
                + ",SupplierComputeVatInAnyVatRate"
                + ",MoverIdJD "
                + ",AcceptanceProposalDescJD "
                + ",ProposalDescJD "
                + ",ProposalStatusJD "
                + ",RefereeSurnameJD"
                + ",Creation,LastUpdate"
                + ") "
                + "VALUES("
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"; // zamknięcie w insertNowDateQuery / insertWithDateQuery
        return query;
    }

    private static String insertQueryWithKKSynch()
    {
        // Holds the same 42 columns plus Creation, LastUpdate and LastUpdateKk20Synch.
        // insertWithLastUpdateQuery closes the VALUES list with three placeholders, which are
        // bound at positions 43 to 45.
        String query = "INSERT INTO Customer("
                + "IsActive,"
                + "Name,"
                + "Town,"
                + "PostalCode,"
                + "Street,"
                + "House,"
                + "BankName,"
                + "BankAccount,"
                + "Nip,"
                + "Phone,"
                + "Email,"
                + "LevelNumber,"
                + "Customer,"
                + "Producer,"
                + "Supplier,"
                + "IsRetailCustomer,"
                + "ShortName,"
                + "Code,"
                + "Shop    "
                + ",Desc1, "
                + "LoyaltyPoints, "
                + "Rebate, "
                + "BirthDate"
                + ",ReceiverRebate"
                + ",SupplierRebate"
                + ",ReceiverPaymentFormId"
                + ",SupplierPaymentFormId"
                + ",ReceiverPaymentTime"
                + ",SupplierPaymentTime"
                + ",ReceiverMaxPaymentTimeLimit"
                + ",ReceiverMaxTradeCredit"
                + ",ReceiverDefaultTradeLevel"
                + ",SupplierDeliveryTime"
                + ",SupplierFullBlockade"
                + ",SupplierBuyPriceOnInvoice"
                + ",SupplierBuyValueOnInvoice"
                + ",SupplierComputeVatInAnyVatRate"
                + ",MoverIdJD "
                + ",AcceptanceProposalDescJD "
                + ",ProposalDescJD "
                + ",ProposalStatusJD "
                + ",RefereeSurnameJD"
                + ",Creation,LastUpdate"
                + ",LastUpdateKk20Synch"
                + ") "
                + "VALUES("
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"; // zamknięcie w insertWithLastUpdateQuery
        return query;
    }

    private static String insertNowDateQuery()
    {
        // Creation and LastUpdate both take the database server's getdate(), so the client clock
        // plays no part in a NORMAL insert.
        return insertQuery() + ",getdate(),getdate())";
    }

    private static String insertWithLastUpdateQuery()
    {
        // Used by customerWriteWithLastUpdate, which binds one timestamp to all three trailing
        // placeholders. LastUpdate then equals LastUpdateKk20Synch, so
        // getSelectForReadingCustomerForSynch does not return the new row.
        return insertQueryWithKKSynch() + ",?,?,?)";
    }

    private static String insertWithDateQuery()
    {
        // Creation comes from the caller at position 43, taken from the incoming struct in the
        // synchronising modes. LastUpdate is the server's current time.
        return insertQuery() + ",?,getDate())";
    }

    private static String deleteCustomerCategoryValuesQuery()
    {
        // customerWrite deletes all category links of the customer with this statement and then
        // reinserts the current set. After a write the stored set equals the struct's Categories
        // table, or is empty when the struct has no Categories field.
        return "DELETE FROM CustomerCategoryValues WHERE CustomerId= ?";
    }

    private static String insertCustomerCategoryValuesQuery()
    {
        // CategoryValueId binds at position 1 and CustomerId at position 2, as customerWrite fills
        // them for each category row.
        return "INSERT INTO  CustomerCategoryValues( CategoryValueId,CustomerId) VALUES(?,?)";
    }

    private static String insertWithIdWithDateQuery(boolean withChechSynchronization)
    {
        String query;
        // Insert that supplies CustomerId explicitly. With the flag true, Creation, LastUpdate and
        // CustomerId all come from placeholders. With the flag false, LastUpdate is getDate() and
        // only Creation and CustomerId are bound. customerWrite passes its save variable, which is
        // true only in REGENERATEDATABASE mode.
        if (withChechSynchronization)
        {
            query = "INSERT INTO Customer("
                    + "IsActive,"
                    + "Name,"
                    + "Town,"
                    + "PostalCode,"
                    + "Street,"
                    + "House,"
                    + "BankName,"
                    + "BankAccount,"
                    + "Nip,"
                    + "Phone,"
                    + "Email,"
                    + "LevelNumber,"
                    + "Customer,"
                    + "Producer,"
                    + "Supplier,"
                    + "IsRetailCustomer,"
                    + "ShortName,"
                    + "Code,"
                    + "Shop,"
                    + "ReceiverRebate,"
                    + "SupplierRebate,"
                    + "ReceiverPaymentFormId,"
                    + "SupplierPaymentFormId,"
                    + "ReceiverPaymentTime,"
                    + "SupplierPaymentTime,"
                    + "ReceiverMaxPaymentTimeLimit,"
                    + "ReceiverMaxTradeCredit,"
                    + "ReceiverDefaultTradeLevel,"
                    + "SupplierDeliveryTime,"
                    + "SupplierFullBlockade,"
                    + "SupplierBuyPriceOnInvoice,"
                    + "SupplierBuyValueOnInvoice,"
                    + "SupplierComputeVatInAnyVatRate"
                    + ",MoverIdJD "
                    + ",AcceptanceProposalDescJD "
                    + ",ProposalDescJD "
                    + ",ProposalStatusJD "
                    + ",RefereeSurnameJD"
                    + ",Creation,LastUpdate,CustomerId"
                    + ") "
                    + "VALUES("
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        } else
        {
            query = "INSERT INTO Customer("
                    + "IsActive,"
                    + "Name,"
                    + "Town,"
                    + "PostalCode,"
                    + "Street,"
                    + "House,"
                    + "BankName,"
                    + "BankAccount,"
                    + "Nip,"
                    + "Phone,"
                    + "Email,"
                    + "LevelNumber,"
                    + "Customer,"
                    + "Producer,"
                    + "Supplier,"
                    + "IsRetailCustomer,"
                    + "ShortName,"
                    + "Code,"
                    + "Shop,"
                    + "ReceiverRebate,"
                    + "SupplierRebate,"
                    + "ReceiverPaymentFormId,"
                    + "SupplierPaymentFormId,"
                    + "ReceiverPaymentTime,"
                    + "SupplierPaymentTime,"
                    + "ReceiverMaxPaymentTimeLimit,"
                    + "ReceiverMaxTradeCredit,"
                    + "ReceiverDefaultTradeLevel,"
                    + "SupplierDeliveryTime,"
                    + "SupplierFullBlockade,"
                    + "SupplierBuyPriceOnInvoice,"
                    + "SupplierBuyValueOnInvoice,"
                    + "SupplierComputeVatInAnyVatRate"
                    + ",MoverIdJD "
                    + ",AcceptanceProposalDescJD "
                    + ",ProposalDescJD "
                    + ",ProposalStatusJD "
                    + ",RefereeSurnameJD"
                    + ",Creation,LastUpdate,CustomerId"
                    + ") "
                    + "VALUES("
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,getDate(),?)";
        }
        return query;
    }

    private static String updateQuery()
    {
        // The SET list follows addParams order (positions 1 to 42) and has no WHERE clause. Each
        // caller appends its date columns and a WHERE CustomerId=? whose placeholder comes after
        // them.
        String query = "UPDATE Customer SET IsActive=?,"
                + "Name=?,"
                + "Town=?,"
                + "PostalCode=?,"
                + "Street=?,"
                + "House=?,"
                + "BankName=?,"
                + "BankAccount=?,"
                + "Nip=?,"
                + "Phone=?,"
                + "Email=?, "
                + "LevelNumber=?,"
                + "Customer=?,"
                + "Producer=?,"
                + "Supplier=?,"
                + "IsRetailCustomer=?,"
                + "ShortName=?,"
                + "Code=?,"
                + "Shop=?,"
                + "Desc1=?, "
                + "LoyaltyPoints=?, "
                + "Rebate=?, "
                + "BirthDate=? "
                + ",ReceiverRebate=?"
                + ",SupplierRebate=?"
                + ",ReceiverPaymentFormId=?"
                + ",SupplierPaymentFormId=?"
                + ",ReceiverPaymentTime=?"
                + ",SupplierPaymentTime=?"
                + ",ReceiverMaxPaymentTimeLimit=?"
                + ",ReceiverMaxTradeCredit=?"
                + ",ReceiverDefaultTradeLevel=?"
                + ",SupplierDeliveryTime=?"
                + ",SupplierFullBlockade=?"
                + ",SupplierBuyPriceOnInvoice=?"
                + ",SupplierBuyValueOnInvoice=?"
                + ",SupplierComputeVatInAnyVatRate=?"
                + ",MoverIdJD=?"
                + ",AcceptanceProposalDescJD=?"
                + ",ProposalDescJD=?"
                + ",ProposalStatusJD=?"
                + ",RefereeSurnameJD=?";

        return query;
    }

    private static String updateNowDateQuery()
    {
        // CustomerId binds at 43, and LastUpdate becomes the server time.
        return updateQuery() + " ,LastUpdate=getdate() WHERE CustomerId=?";
    }

    private static String updateWithDateQuery(boolean save)
    {
        // With save true: Creation is 43, LastUpdate 44 and CustomerId 45, so the source's
        // LastUpdate is kept (REGENERATEDATABASE). With save false: Creation is 43 and CustomerId
        // 44, and LastUpdate is set to server time.
        if (save)
        {
            return updateQuery() + ",Creation=?,LastUpdate=? WHERE CustomerId=?";
        } else
        {
            return updateQuery() + ",Creation=?,LastUpdate=getDate() WHERE CustomerId=?";
        }

    }

    private static String updateWithDateQueryForSynch()
    {
        // Positions: 43 Creation, 44 LastUpdate, 45 LastUpdateKk20Synch, 46 CustomerId, as filled
        // by customerWriteWithLastUpdate.
        return updateQuery() + ",Creation=?,LastUpdate=?,LastUpdateKk20Synch=? WHERE CustomerId=?";

    }

    private static String deleteQuery()
    {
        // Soft delete. The row stays and IsActive drops to 0, while LastUpdate moves so that
        // since-last-update readers see the change.
        return "UPDATE Customer SET  IsActive=0,LastUpdate=getDate() WHERE CustomerId=?";
    }

    private static String restoreQuery()
    {
        // Reverses only the customer's IsActive flag. Cards deactivated by deleteCardQuery during
        // the delete stay inactive, and customerRestoreById does not touch them.
        return "UPDATE Customer SET  IsActive=1,LastUpdate=getDate() WHERE CustomerId=?";
    }

    /**
     * 
     * @return zapytanie o datę ostatniej aktualizacji klienta
     */
    private static String getIsCustomer()
    {
        // Besides supplying LastUpdate for the REGENERATEDATABASE comparison, this serves
        // customerWrite and addNotDefinedCustomer as an existence probe. An ESqlDbException from
        // the single-row read is taken to mean the customer row is absent.
        return "Select LastUpdate from Customer WHERE CustomerId=?";
    }

    private static String getIsCard()
    {
        // Existence probe for a card id. customerWrite treats an ESqlDbException from reading it
        // as "no such card" and inserts the card with its id instead of updating it.
        return "Select 1 from CustomerCard WHERE CustomerCardId=?";
    }

    private static String selectCustomerWithCards()
    {

        // The ORDER BY keeps each customer's fanned-out rows adjacent. The vertical converter
        // needs that because isNewRow only compares consecutive rows.
        return selectQuery() + " order by Customer.CustomerId ";

    }

    private static String selectCustomerWithCardsForSynch()
    {

        return selectQuery() + " order by Customer.CustomerId ";

    }

    private static String deleteCardQuery()
    {
        // Deactivates every card of the customer in one statement. It runs before a customer is
        // soft-deleted and before dataExchangeCustomerWrite reinserts an incoming customer's
        // cards.
        return "UPDATE CustomerCard SET  IsActive=0 WHERE CustomerId=?";
    }

    public static final String IS_RETAIL_CUSTOMER = "IsRetailCustomer";
    public static final String RECEIVER = "Receiver";

    /**
     * przetwarza Integer z bazy w unormowany ComputeVatInAnyVatRate
     *
     */
    public enum ComputeVatInAnyVatRate
    {

        /**
         * The stored encoding is the *_VAL integers below, and every conversion goes through them
         * rather than ordinal(): YES is 0, NO is 1, CONFIG is 2.
         */
        YES,
        NO,
        CONFIG;
        public static final int YES_VAL = 0;
        public static final int NO_VAL = 1;
        public static final int CONFIG_VAL = 2;

        /**
         * Any integer outside 0 to 2, negative values included, maps to CONFIG.
         */
        public static ComputeVatInAnyVatRate getByInt(int val)
        {

            switch (val)
            {
                case YES_VAL:
                    return YES;
                case NO_VAL:
                    return NO;
                case CONFIG_VAL:
                    return CONFIG;
            }

            return CONFIG;

        }

        /**
         * 0 gives "Y", 1 gives "N", and 2 gives "Konfig". Any unknown integer also gives "Konfig",
         * because getByInt has already mapped it to CONFIG.
         */
        public static String getKK20FormatFromInt(int val)
        {
            ComputeVatInAnyVatRate valEnum = getByInt(val);
            switch (valEnum)
            {
                case CONFIG:
                    return "Konfig";
                case NO:
                    return "N";
                case YES:
                    return "Y";
            }
            return "N";

        }

        /**
         * Parses loosely by substring after lowercasing. "Konfig" gives 2, "No" gives 1, "Yes" or
         * "Y" gives 0, and text without any marker gives 2. Text containing an n, such as "yn", is
         * read as NO because that check comes before the y check. A null argument fails on
         * toLowerCase.
         */
        public static int getIntByKK20FormatStringContains(String val)
        {
            String helpVal = val.toLowerCase();
            // "konfig" zawiera "n", więc musi być sprawdzone jako pierwsze
            if (helpVal.contains("konfig"))
            {
                return CONFIG_VAL;
            }
            if (helpVal.contains("n"))
            {
                return NO_VAL;
            }
            if (helpVal.contains("y"))
            {
                return YES_VAL;
            }
            return CONFIG_VAL;

        }

    }

    /**
     * Stored SupplierBuyValueOnInvoice setting: NETTO is 0, BRUTTO 1, BYCONFIG 2. Unknown integers
     * map to BYCONFIG, and addParams writes NETTO_VAL when the struct has no value.
     */
    public enum SupplierBuyValueOnInvoiceType
    {

        NETTO,
        BRUTTO,
        BYCONFIG;
        
        public static final int NETTO_VAL = 0;
        public static final int BRUTTO_VAL = 1;
        public static final int BYCONFIG_VAL = 2;

        public static SupplierBuyValueOnInvoiceType getByInt(int val)
        {

            switch (val)
            {
                case NETTO_VAL:
                    return NETTO;
                case BRUTTO_VAL:
                    return BRUTTO;
                case BYCONFIG_VAL:
                    return BYCONFIG;
            }

            return BYCONFIG;

        }
        
        /**
         * 1 gives "Brutto", 0 gives "Netto", and 2 or any unknown value gives "Konfig". Every enum
         * constant has a case, so the text after the switch is reached only if a constant is added
         * without one.
         */
        public static String getKK20FormatFromInt(int val)
        {
            SupplierBuyValueOnInvoiceType valEnum=getByInt(val);
            switch(valEnum)
            {
                case BRUTTO:
                    return "Brutto";
                case NETTO:
                    return "Netto";
                case BYCONFIG:
                    return "Konfig";
            }
            return "PrzedRabat";
                
        }
  
        /**
         * Lowercased substring match. "BRUTTO" gives 1 and "netto" gives 0. Anything else,
         * including "Konfig" or an empty string, gives 2. A null argument fails on toLowerCase.
         */
        public static int getIntByKK20FormatStringContains(String val)
        {
           String helpVal=val.toLowerCase();
           if(helpVal.contains("brutto"))
           {
               return BRUTTO_VAL;
           }
           if(helpVal.contains("netto"))
           {
               return NETTO_VAL;
           }
           if(helpVal.contains("konfig"))
           {
               return BYCONFIG_VAL;
           }
           return BYCONFIG_VAL;
           
        }


    }

    /**
     * przetwarza Integer z bazy w unormowany SupplierBuyPriveOnInvoice
     *
     */
    public enum SupplierBuyPriveOnInvoice
    {

        /**
         * Encoding stored in SupplierBuyPriceOnInvoice: AFTER_REBATE is 0, BEFORE_REBATE 1,
         * BY_CONFIG 2. addParams writes AFTER_REBATE_VAL when the struct has no value or a null
         * one.
         */
        AFTER_REBATE,
        BEFORE_REBATE,
        BY_CONFIG;
        
        public static final int AFTER_REBATE_VAL = 0;
        public static final int BEFORE_REBATE_VAL = 1;
        public static final int BY_CONFIG_VAL = 2;
        

        /**
         * Integers outside 0 to 2 map to BY_CONFIG.
         */
        public static SupplierBuyPriveOnInvoice getByInt(int val)
        {

            switch (val)
            {
                case AFTER_REBATE_VAL:
                    return AFTER_REBATE;
                case BEFORE_REBATE_VAL:
                    return BEFORE_REBATE;
                case BY_CONFIG_VAL:
                    return BY_CONFIG;
            }

            return BY_CONFIG;

        }
        
        /**
         * 0 gives "PoRabat", 1 gives "PrzedRabat", and 2 or any unknown value gives "Konfig"
         * through getByInt's fallback.
         */
        public static String getKK20FormatFromInt(int val)
        {
            SupplierBuyPriveOnInvoice valEnum=getByInt(val);
            switch(valEnum)
            {
                case AFTER_REBATE:
                    return "PoRabat";
                case BEFORE_REBATE:
                    return "PrzedRabat";
                case BY_CONFIG:
                    return "Konfig";
            }
            return "PrzedRabat";
                
        }
        
        /**
         * "porabat" is tested before "przedrabat". Neither marker contains the other, so the order
         * decides only for text that holds both. Example: "PoRabat" gives 0, "przedRabat" gives 1,
         * and anything unrecognised gives 2.
         */
        public static int getIntByKK20FormatStringContains(String val)
        {
           String helpVal=val.toLowerCase();
           if(helpVal.contains("porabat"))
           {
               return AFTER_REBATE_VAL;
           }
           if(helpVal.contains("przedrabat"))
           {
               return BEFORE_REBATE_VAL;
           }
           if(helpVal.contains("konfig"))
           {
               return BY_CONFIG_VAL;
           }
           return BY_CONFIG_VAL;
           
        }

    }

    /**
     * przetwarza Integer z bazy w unormowany DefaultTradeLevel
     *
     */
    public enum DefaultTradeLevel
    {

        /**
         * Stored trade level: RETAIL is 0, WHOLESALE 1, NIGHT 2, ADDITIONAL 3. RETAIL is the
         * default both in getByInt and in addParams.
         */
        RETAIL,
        WHOLESALE,
        NIGHT,
        ADDITIONAL;
        
        public static final int RETAIL_VAL = 0;
        public static final int WHOLESALE_VAL = 1;
        public static final int NIGHT_VAL = 2;
        public static final int ADDITIONAL_VAL = 3;

        /**
         * Integers outside 0 to 3 map to RETAIL.
         */
        public static DefaultTradeLevel getByInt(int val)
        {

            switch (val)
            {
                case RETAIL_VAL:
                    return RETAIL;
                case WHOLESALE_VAL:
                    return WHOLESALE;
                case NIGHT_VAL:
                    return NIGHT;
                case ADDITIONAL_VAL:
                    return ADDITIONAL;
            }

            return RETAIL;

        }
        
        
        /**
         * 3 gives "Dod", 2 gives "Nocna", 0 gives "Spr", and 1 gives "Hurt". Unknown integers give
         * "Spr" via the RETAIL fallback in getByInt.
         */
        public static String getKK20FormatFromInt(int val)
        {
            DefaultTradeLevel valEnum=getByInt(val);
            switch(valEnum)
            {
                case ADDITIONAL:
                    return "Dod";
                case NIGHT:
                    return "Nocna";
                case RETAIL:
                    return "Spr";
                case WHOLESALE:
                    return "Hurt";
                
            }
            return "Spr";
                
        }
        
        /**
         * Markers are tested in the order dod, nocna, spr, hurt. Example: "Hurt" gives 1, "NOCNA"
         * gives 2, and unrecognised text gives RETAIL_VAL 0.
         */
        public static int getIntByKK20FormatStringContains(String val)
        {
           String helpVal=val.toLowerCase();
           if(helpVal.contains("dod"))
           {
               return ADDITIONAL_VAL;
           }
           if(helpVal.contains("nocna"))
           {
               return NIGHT_VAL;
           }
           if(helpVal.contains("spr"))
           {
               return RETAIL_VAL;
           }
           if(helpVal.contains("hurt"))
           {
               return WHOLESALE_VAL;
           }
           return RETAIL_VAL;
           
        }
    }

    /**
     * Soft-deletes a customer in its own transaction. Every card is deactivated first, then the
     * customer row, so both changes commit or roll back together. A failure to start the
     * transaction is caught by the first handler and surfaces as ESqlDbException. The returned
     * struct is built locally rather than re-read, and carries only CustomerId and IsDeleted=true.
     */
    public static UdrStruct customerDeleteById(UdrIdentifier customerId,
            ISqlDbResource resource,
            boolean close,
            IUdrIdFactory idFactory) throws ESqlDbException, EDbNoneTransactionException
    {

        try
        {

            locStartTransaction(resource);

            ArrayList<ISqlDbStatementParam> param = null;

            param = TSqlDbFactory.createOneIntIdParamList(customerId, idFactory);
            // The false close flag keeps the resource open for the second statement and for the
            // commit. Release is left to the finally block.
            TSqlDbFactory.write(resource, deleteCardQuery(), param, "", false);

            param = TSqlDbFactory.createOneIntIdParamList(customerId, idFactory);
            TSqlDbFactory.write(resource, deleteQuery(), param, "", false);
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerDeleteById", ex);
        } catch (ESqlDbException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerDeleteById", ex);
        } finally
        {
            // Release happens after commit or rollback, including when an exception is being
            // rethrown.
            if (close)
            {
                resource.release();
            }

        }

        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIdentifierValue("CustomerId", customerId);
        struct.addBooleanValue("IsDeleted", true);
        return struct;
    }

    /**
     * Counterpart of customerDeleteById for the customer row alone, in its own transaction. It
     * returns a locally built struct with IsDeleted=false instead of re-reading the row.
     */
    public static UdrStruct customerRestoreById(UdrIdentifier customerId,
            ISqlDbResource resource,
            boolean close,
            IUdrIdFactory idFactory) throws ESqlDbException, EDbNoneTransactionException
    {

        try
        {

            locStartTransaction(resource);

            ArrayList<ISqlDbStatementParam> param = null;

            param = TSqlDbFactory.createOneIntIdParamList(customerId, idFactory);
            TSqlDbFactory.write(resource, restoreQuery(), param, "", false);
            locCommitTransaction(resource);
        } catch (EDbNoneTransactionException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerRestoreById", ex);
        } catch (ESqlDbException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerRestoreById", ex);
        } finally
        {
            if (close)
            {
                resource.release();
            }

        }

        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIdentifierValue("CustomerId", customerId);
        struct.addBooleanValue("IsDeleted", false);
        return struct;
    }

    private static String getLastProdArtCount()
    {
        // ProdArtCount is a per-customer article counter, read by customerIncrementArtCountById
        // and getArtCountById.
        return "SELECT ProdArtCount from Customer where CustomerId=?";
    }

    private static String updateLastProdArtCount()
    {
        // Writing the counter also moves LastUpdate, so a customer whose counter changes shows up
        // in since-last-update reads.
        return "UPDATE Customer SET ProdArtCount=?,LastUpdate=getDate() where CustomerId=?";
    }

    /**
     * Zwiększa o jeden licznik artykułów należących do klienta (we własnej
     * transakcji).
     *
     * @param customerId - id klienta
     * @param resource - zasób
     * @param close - zamknąc zasób po
     * @param idFactory - fabryka identyfikatorów
     * @return nowa wartość licznika
     * @throws ESqlDbException
     * @throws EDbNoneTransactionException
     */
    public static int customerIncrementArtCountById(UdrIdentifier customerId,
            ISqlDbResource resource,
            boolean close,
            IUdrIdFactory idFactory) throws ESqlDbException, EDbNoneTransactionException
    {

        try
        {

            // The read and the write happen inside one transaction, so the value read and the
            // incremented value written are committed together.
            locStartTransaction(resource);
            int count = 0;
            UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(resource, getLastProdArtCount(), TSqlDbFactory.createOneIntIdParamList(customerId, idFactory), null, false);

            // If several rows came back, the last one wins. With no row the count stays 0, so 1 is
            // written and returned. Example: stored 7 gives 8 written and returned.
            while (it.next())
            {
                count = it.getCurrentValue().getFieldIntegerValue("ProdArtCount");

            }

            count++;
            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
            paramList.add(TSqlDbFactory.createParam(1, count));
            paramList.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(customerId)));
            TSqlDbFactory.write(resource, updateLastProdArtCount(), paramList, "", false);

            locCommitTransaction(resource);

            // The return value is computed before the finally block runs. With close=true, the
            // resource is released after the commit and before the caller receives the count.
            return count;

        } catch (EDbNoneTransactionException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerIncrementArtCountById", ex);
        } catch (ESqlDbException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerIncrementArtCountById", ex);
        } catch (UdrException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerIncrementArtCountById", ex);
        } finally
        {
            if (close)
            {
                resource.release();
            }
        }

    }

    /**
     * Overwrites the counter with the given value without reading it first and without starting a
     * transaction of its own. Unlike the increment it does not check the previous value.
     */
    public static void customerSetArtCountById(int count, UdrIdentifier customerId,
            ISqlDbResource resource,
            IUdrIdFactory idFactory,
            boolean close) throws ESqlDbException, EDbNoneTransactionException
    {

        try
        {

            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
            paramList.add(TSqlDbFactory.createParam(1, count));
            paramList.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(customerId)));
            TSqlDbFactory.write(resource, updateLastProdArtCount(), paramList, "", close);

        } catch (ESqlDbException ex)
        {

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerIncrementArtCountById", ex);
        } catch (UdrException ex)
        {

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerIncrementArtCountById", ex);
        } finally
        {
            if (close)
            {
                resource.release();
            }
        }

    }

    /**
     * Reads the counter without a transaction of its own, and a customer with no row gives 0. On
     * failure it rolls back the resource's current transaction before rethrowing. That rollback
     * also affects work a caller started earlier on the same resource.
     */
    public static int getArtCountById(UdrIdentifier customerId,
            ISqlDbResource resource,
            boolean close,
            IUdrIdFactory idFactory) throws ESqlDbException, EDbNoneTransactionException
    {

        try
        {

            UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(resource, getLastProdArtCount(), TSqlDbFactory.createOneIntIdParamList(customerId, idFactory), null, false);
            int count = 0;

            while (it.next())
            {
                count = it.getCurrentValue().getFieldIntegerValue("ProdArtCount");

            }

            return count;

        } catch (ESqlDbException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd przy odczycie licznika artykułów - prawdopodobnie inny użytkownik zapisuje nowy artykuł! - spróbuje jeszcze raz", ex);
        } catch (UdrException ex)
        {
            locRollbackTransaction(resource);

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.customerIncrementArtCountById", ex);
        } finally
        {
            if (close)
            {
                resource.release();
            }
        }

    }

    /**
     * Zwraca dane klienta na podstawie id i z zasobu jednobazodanowego.
     *
     */
    public static UdrStruct customerReadById(UdrIdentifier customerIdentifier,
            ISqlDbResource resource,
            boolean close,
            IUdrIdFactory idFactory) throws ESqlDbException
    {

        try
        {
            // close is passed to readStructWithVertConv and also triggers release in the finally
            // block. Callers working inside a transaction, such as customerWrite and
            // customerWriteWithLastUpdate, pass false so the transaction stays usable.
            return TSqlDbFactory.readStructWithVertConv(resource, readQuery(), TSqlDbFactory.createOneIntIdParamList(customerIdentifier, idFactory), new TCustomerVerticalConverter(idFactory), "blad CustomerReadById", close);
        } finally
        {
            if (close)
            {
                resource.release();
            }
        }

    }

    public static UdrStruct customerReadByExtId(String extId,
            ISqlDbResource resource,
            IUdrIdFactory idFactory) throws ESqlDbException
    {

        // The resource is never released here, so the data-exchange methods can keep using it
        // inside their transactions. dataExchangeCustomerCardDelete and
        // dataExchangeCustomerCardRestore treat an ESqlDbException from this read as an unknown
        // external id.
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
        paramList.add(TSqlDbFactory.createParam(1, extId));
        return TSqlDbFactory.readStructWithVertConv(resource, readExtIdQuery(), paramList, new TCustomerVerticalConverter(idFactory), "blad CustomerReadById", false);

    }

    public static UdrClosableIterator customerReadIdList(ISqlDbResource resource, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            // Returns one CustomerId per customer, inactive customers included. The iterator is
            // requested with close=true, and the finally block releases the resource on every
            // call.
            ArrayList<ISqlDbStatementParam> parameters = new ArrayList<ISqlDbStatementParam>();
            return TSqlDbFactory.readIteratorWithVertConv(resource, selectCustomerIdQuery(), parameters, new JCustomerIdVerticalConverter(idFactory), true);
        } finally
        {
            resource.release();
        }

    }

    public static UdrClosableIterator customerReadIdListSinceLastUpdate(ISqlDbResource resource, IDateTime time, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            // Same as customerReadIdList, limited to customers whose LastUpdate is at or after
            // time.
            return TSqlDbFactory.readIteratorWithVertConv(resource, selectIdQuerySinceLastUpdate(), getSelectSinceLastUpdateParam(time), new JCustomerIdVerticalConverter(idFactory), true);
        } finally
        {
            resource.release();
        }

    }

    public static UdrClosableIterator producerReadIdList(ISqlDbResource resource, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            ArrayList<ISqlDbStatementParam> parameters = new ArrayList<ISqlDbStatementParam>();
            // Producer ids only. Each id becomes one element through JCustomerIdVerticalConverter,
            // and the resource is released on every call.
            return TSqlDbFactory.readIteratorWithVertConv(resource, selectProducerIdQuery(), parameters, new JCustomerIdVerticalConverter(idFactory), true);
        } finally
        {
            resource.release();
        }

    }

    public static UdrClosableIterator producerReadIdListSinceLastUpdate(ISqlDbResource resource, IDateTime time, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            // Producer ids changed at or after time. The single timestamp parameter comes from
            // getSelectSinceLastUpdateParam.
            return TSqlDbFactory.readIteratorWithVertConv(resource, selectProducerIdQuerySinceLastUpdate(), getSelectSinceLastUpdateParam(time), new JCustomerIdVerticalConverter(idFactory), true);
        } finally
        {
            resource.release();
        }

    }

    public static UdrClosableIterator supplierReadIdList(ISqlDbResource resource, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            ArrayList<ISqlDbStatementParam> parameters = new ArrayList<ISqlDbStatementParam>();
            // Uses the one-column row converter from TSqlDbFactory instead of
            // JCustomerIdVerticalConverter, so elements are built per row rather than grouped per
            // customer.
            return TSqlDbFactory.readIteratorWithRowConv(resource, selectSupplierIdQuery(), parameters, TSqlDbFactory.createOneIntUdrRowConverter("CustomerId", "CustomerId"), true);
        } finally
        {
            resource.release();
        }

    }

    public static UdrClosableIterator supplierReadIdListSinceLastUpdate(ISqlDbResource resource, IDateTime time, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            // Supplier ids changed at or after time, with the same per-row conversion as
            // supplierReadIdList.
            return TSqlDbFactory.readIteratorWithRowConv(resource, selectSupplierIdQuerySinceLastUpdate(), getSelectSinceLastUpdateParam(time), TSqlDbFactory.createOneIntUdrRowConverter("CustomerId", "CustomerId"), true);
        } finally
        {
            resource.release();
        }

    }

    /**
     * Zwraca dane wszystkich klientów wraz z kartami z zasobu
     * jednobazodanowego.
     *
     */
    public static UdrClosableIterator customerReadListForBuffer(ISqlDbResource resource, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            ArrayList<ISqlDbStatementParam> parameters = new ArrayList<ISqlDbStatementParam>();
            // selectCustomerWithCards orders by CustomerId, which keeps each customer's rows
            // together for the converter's grouping. Every customer is returned, deleted ones
            // included.
            return TSqlDbFactory.readIteratorWithVertConv(resource, selectCustomerWithCards(), parameters, new TCustomerVerticalConverter(idFactory), true);
        } finally
        {
            resource.release();
        }
    }

    public static UdrClosableIterator customerReadListForSynch(ISqlDbResource resource, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            // Returns full customers whose LastUpdate differs from LastUpdateKk20Synch or that
            // were never marked. customerWriteKKSynchTime removes a customer from this set by
            // copying LastUpdate into LastUpdateKk20Synch. Rows arrive ordered by LastUpdate,
            // oldest change first.
            ArrayList<ISqlDbStatementParam> parameters = new ArrayList<ISqlDbStatementParam>();
            return TSqlDbFactory.readIteratorWithVertConv(resource, getSelectForReadingCustomerForSynch(), parameters, new TCustomerVerticalConverter(idFactory), true);
        } finally
        {
            resource.release();
        }
    }

    /**
     *
     * @return nowa liste zawierającą parametry karty klienta
     * @throws UdrException
     */
    private static ArrayList<ISqlDbStatementParam> addParamsCard(UdrStruct card, UdrStruct customer) throws UdrException
    {
        // Builds parameters for insertCardQuery from a data-exchange card: IsActive 1, then
        // CardCode, ValidFrom, DateUntil, the CustomerId, and IsSuspended taken from Lock. When
        // ValidFrom or DateUntil is missing, the current time is used. The CustomerId is converted
        // with the shared id factory from JCentralDbControllerFactory, not a passed-in one.
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

        try
        {

            paramList.add(TSqlDbFactory.createParam(1, 1));
            paramList.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            if (card.hasField("ValidFrom"))
            {
                paramList.add(TSqlDbFactory.createParam(3, card.getFieldDateValue("ValidFrom")));
            } else
            {
                java.util.Date date = new java.util.Date();
                paramList.add(TSqlDbFactory.createParam(3, date));
            }
            if (card.hasField("Date"))
            {
                paramList.add(TSqlDbFactory.createParam(3, card.getFieldDateValue("Date")));
            }

            if (card.hasField("DateUntil"))
            {
                paramList.add(TSqlDbFactory.createParam(4, card.getFieldDateValue("DateUntil")));
            } else
            {
                java.util.Date date = new java.util.Date();
                paramList.add(TSqlDbFactory.createParam(4, date));
            }

            if (card.hasField("ValidUntil"))
            {
                paramList.add(TSqlDbFactory.createParam(4, card.getFieldDateValue("ValidUntil")));
            }

            paramList.add(TSqlDbFactory.createParam(5, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            // Lock true is written as IsSuspended 1, false as 0.
            paramList.add(TSqlDbFactory.createParam(6, card.getFieldBooleanValue("Lock") ? 1 : 0));

            return paramList;

        } catch (UdrException ex)
        {
            System.out.println(ex);
            throw ex;
        }

    }

    /**
     *
     * @return nowa liste zawierającą parametry karty klienta
     * @throws UdrException
     */
    private static ArrayList<ISqlDbStatementParam> addParamsCardFromCustomerWrite(UdrStruct card, UdrStruct customer, IUdrIdFactory idFactory) throws UdrException
    {
        // Fills parameters 1 to 6 for insertCardQuery. The caller can append CustomerCardId as
        // position 7 for insertCardQueryWithId and updateCardQueryWithId. ValidUntil comes from
        // the card field named Date, which is where both converters store that column. A card read
        // and written back therefore keeps its end date; without that field the current time is
        // used.
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

        try
        {

            paramList.add(TSqlDbFactory.createParam(1, 1));
            paramList.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            if (card.hasField("ValidFrom"))
            {
                paramList.add(TSqlDbFactory.createParam(3, card.getFieldDateValue("ValidFrom")));
            } else
            {
                java.util.Date date = new java.util.Date();
                paramList.add(TSqlDbFactory.createParam(3, date));
            }
            if (card.hasField("Date"))
            {
                paramList.add(TSqlDbFactory.createParam(4, card.getFieldDateValue("Date")));
            } else
            {
                java.util.Date date = new java.util.Date();
                paramList.add(TSqlDbFactory.createParam(4, date));

            }

            // The owner is taken from the customer struct rather than from the card, so a card
            // listed under a customer is always written against that customer's id.
            paramList.add(TSqlDbFactory.createParam(5, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));

            paramList.add(TSqlDbFactory.createParam(6, card.getFieldBooleanValue("Lock") ? 1 : 0));

            return paramList;

        } catch (UdrException ex)
        {
            throw ex;
        }

    }

    /**
     *
     * @return nowa liste zawierającą parametry karty klienta (kod karty jako ostatni)
     * @throws UdrException
     */
    private static ArrayList<ISqlDbStatementParam> addParamsCardFromCustomerWriteByCardCode(UdrStruct card, UdrStruct customer, IUdrIdFactory idFactory) throws UdrException
    {
        // Same values as addParamsCardFromCustomerWrite, but ordered for
        // updateCardQueryWithCardCode. CardCode moves to position 6, the WHERE placeholder, and is
        // not among the SET values, so this path cannot change the code.
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

        try
        {

            paramList.add(TSqlDbFactory.createParam(1, 1));

            if (card.hasField("ValidFrom"))
            {
                paramList.add(TSqlDbFactory.createParam(2, card.getFieldDateValue("ValidFrom")));
            } else
            {
                java.util.Date date = new java.util.Date();
                paramList.add(TSqlDbFactory.createParam(2, date));
            }
            if (card.hasField("Date"))
            {
                paramList.add(TSqlDbFactory.createParam(3, card.getFieldDateValue("Date")));
            } else
            {
                java.util.Date date = new java.util.Date();
                paramList.add(TSqlDbFactory.createParam(3, date));

            }

            paramList.add(TSqlDbFactory.createParam(4, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));

            paramList.add(TSqlDbFactory.createParam(5, card.getFieldBooleanValue("Lock") ? 1 : 0));
            paramList.add(TSqlDbFactory.createParam(6, card.getFieldStringValue("CardCode")));

            return paramList;

        } catch (UdrException ex)
        {
            throw ex;
        }

    }

    /**
     * Folds both startTransaction failures into EDbNoneTransactionException. That is the one type
     * the public methods catch when deciding whether to roll back.
     */
    private static void locStartTransaction(ISqlDbResource _resource) throws EDbNoneTransactionException
    {
        try
        {
            _resource.startTransaction();
        } catch (SqlDbNoneTransactionException ex)
        {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);

        } catch (SqlDbOutOfResourcesException ex)
        {
            throw new EDbNoneTransactionException(ex.getMessage(), ex);
        }

    }

    /**
     * Commit failures are printed and not rethrown, so a caller gets no exception when the commit
     * itself fails.
     */
    private static void locCommitTransaction(ISqlDbResource _resource)
    {
        try
        {
            _resource.commitTransaction();
        } catch (SQLException ex)
        {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Never throws, so it can be called from catch blocks without hiding the exception that is
     * about to be rethrown.
     */
    private static void locRollbackTransaction(ISqlDbResource _resource)
    {
        try
        {
            _resource.rollbackTransaction();
        } catch (SQLException ex)
        {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Zapisuje klienta (wstawienie lub aktualizacja zależnie od trybu) wraz z
     * produktami, kartami i kategoriami.
     *
     * @return klient odczytany ponownie z bazy po zapisie
     * @throws EDbControllerException
     * @throws EDbNoneTransactionException 
     */
    public static UdrStruct customerWrite(UdrStruct customer, ISqlDbResource _resource, String description, TDbLib.WriteMode mode, boolean setIdentity, boolean close, IUdrIdFactory idFactory, boolean startingTransaction) throws EDbControllerException, EDbNoneTransactionException
    {
        // Holds the value to return. The finally block overwrites it with a fresh read, except on
        // the early REGENERATEDATABASE return, where Java has already captured the returned value
        // before finally runs.
        UdrStruct retCusstomer = null;

        try
        {
            // With startingTransaction false the caller owns the transaction. This method then
            // neither commits nor rolls back, and errors only propagate as EDbControllerException.
            if (startingTransaction)
            {
                locStartTransaction(_resource);
            }

            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

            try
            {
                UdrIdentifier customerIdentifier = customer.getFieldIdentifierValue("CustomerId");

                int id = -1;

                // A null identifier marks a new customer. The int returned by write is taken as
                // the new CustomerId and merged back into the struct, so the shop, card and
                // category steps below use it.
                if (customerIdentifier.isNull())
                {

                    paramList = addParams(customer, idFactory);
                    if ((mode == TDbLib.WriteMode.SYNCHRONIZATION) || (mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (mode == TDbLib.WriteMode.REGENERATEDATABASE))
                    {
                        // The synchronising modes keep the source's Creation at position 43, while
                        // LastUpdate still comes from the server.
                        paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, customer.getFieldDateValue("Creation")));
                        id = TSqlDbFactory.write(_resource, insertWithDateQuery(), paramList, description, false);
                    }

                    if (mode == TDbLib.WriteMode.NORMAL)
                    {
                        // NORMAL mode takes both dates from the server, so nothing beyond
                        // positions 1 to 42 is bound.
                        id = TSqlDbFactory.write(_resource, insertNowDateQuery(), paramList, description, false);
                    }
                    TBasicUdrStruct struct = new TBasicUdrStruct();
                    struct.addIdentifierValue("CustomerId", idFactory.createFromInt(id));
                    customer = UdrFactory.combineUdrStruct(customer, struct);
                    // Writes the struct's CustomerExtId into ExternalId and bumps LastUpdate
                    // again. It uses the merged struct, so the freshly assigned id is the target.
                    dataExchangeCustomerAddExternalId(customer, _resource, false);
                } else
                {
                    if (mode == TDbLib.WriteMode.SYNCHRONIZATION)
                    {
                        // SYNCHRONIZATION with an id inserts unconditionally with that explicit id
                        // and makes no existence check. It expects the row not to be present yet.
                        paramList = addParams(customer, idFactory);

                        paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, customer.getFieldDateValue("Creation")));
                        paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                        String addToStringQuery;
                        String query;

                        if (setIdentity)
                        {
                            // SET IDENTITY_INSERT is SQL Server syntax that permits an explicit
                            // value in an identity column. It is prefixed to the same statement
                            // batch so that it applies to this insert.
                            addToStringQuery = " SET IDENTITY_INSERT customer ON; ";
                            query = addToStringQuery + insertWithIdWithDateQuery(false);
                        } else
                        {
                            query = insertWithIdWithDateQuery(false);
                        }
                        TSqlDbFactory.write(_resource, query, paramList, "", false);
                    }

                    if (mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || mode == TDbLib.WriteMode.REGENERATEDATABASE)
                    {

                        // The check modes probe for the row first. Presence decides between an
                        // explicit-id insert and an update, and in REGENERATEDATABASE it also
                        // enables the LastUpdate comparison.
                        boolean isThere = false;

                        try
                        {
                            UdrStruct customerLD = TSqlDbFactory.readStructWithRowConv(_resource, getIsCustomer(), TSqlDbFactory.createOneIntIdParamList(customer.getFieldIdentifierValue("CustomerId"), idFactory), new TLastUpdateConverter(), "", false);
                            isThere = true;
                            if (mode == TDbLib.WriteMode.REGENERATEDATABASE)
                            {

                                // w bazie jest nowsza wersja - nie nadpisujemy
                                if (customerLD.getFieldDateValue("LastUpdate").after(customer.getFieldDateValue("LastUpdate")))
                                {
                                    // Returning here skips the shop link, products, cards and
                                    // categories. Example: stored LastUpdate 10:05 and incoming
                                    // 10:00 mean nothing is written. Equal times are not "after",
                                    // so an equal row is overwritten.
                                    if (startingTransaction)
                                    {
                                        locCommitTransaction(_resource);
                                    }
                                    retCusstomer = customer;
                                    return retCusstomer;
                                }
                            }

                        } catch (ESqlDbException ex)
                        {
                            // Any read failure, not only a missing row, is treated as absence and
                            // leads to an insert.
                            isThere = false;
                        }

                        paramList = addParams(customer, idFactory);
                        paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, customer.getFieldDateValue("Creation")));
                        // save selects the query variant that keeps the incoming LastUpdate, and
                        // only REGENERATEDATABASE sets it. With save true the parameters are
                        // Creation 43, LastUpdate 44, CustomerId 45.
                        boolean save = false;
                        if (mode == TDbLib.WriteMode.REGENERATEDATABASE)
                        {
                            paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1, customer.getFieldDateValue("LastUpdate")));
                            paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1 + 1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                            save = true;
                        } else
                        {
                            paramList.add(TSqlDbFactory.createParam(39, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                        }
                        String addToStringQuery;
                        String query;

                        if (isThere == false)
                        {
                            if (setIdentity)
                            {
                                addToStringQuery = " SET IDENTITY_INSERT customer ON; ";

                                query = addToStringQuery + insertWithIdWithDateQuery(save);

                            } else
                            {
                                query = insertWithIdWithDateQuery(save);
                            }

                            TSqlDbFactory.write(_resource, query, paramList, "", close);
                        } else
                        {
                            if (setIdentity)
                            {
                                addToStringQuery = " SET IDENTITY_INSERT customer ON; ";

                                query = addToStringQuery + updateWithDateQuery(save);

                            } else
                            {
                                query = updateWithDateQuery(save);
                            }
                            TSqlDbFactory.write(_resource, query, paramList, "", false);

                            // The external id is refreshed only on the update branch; the
                            // explicit-id insert above does not call it.
                            dataExchangeCustomerAddExternalId(customer, _resource, false);
                        }
                    }

                    if (mode == TDbLib.WriteMode.NORMAL)
                    {
                        // NORMAL update: CustomerId is bound at 43, right after the 42 standard
                        // values, and LastUpdate becomes server time.
                        paramList = addParams(customer, idFactory);
                        paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                        TSqlDbFactory.write(_resource, updateNowDateQuery(), paramList, "", false);
                        dataExchangeCustomerAddExternalId(customer, _resource, false);
                    }

                }

                if (customer.hasField("ShopIdJD"))
                {
                    // ShopIdJD replaces the customer's CustomerShopJD link. An empty identifier
                    // leaves the customer with no active link, because updateCustomerShopJD
                    // deactivates the old ones first.
                    updateCustomerShopJD(customer.getFieldIdentifierValue("CustomerId"), customer.getFieldIdentifierValue("ShopIdJD"), _resource, idFactory, false);
                }

                // produkty producenta i dostawcy
                if (customer.hasField("Products") && customer.hasField("OldProducts"))
                {
                    // Both the new and the previous list must be present. The difference between
                    // them decides which products gain or lose this producer; with only one of
                    // them, nothing changes.
                    customerWriteProductsOfProducer(customer.getFieldIdentifierValue("CustomerId"), customer.getFieldTableValue("Products"), customer.getFieldTableValue("OldProducts"), _resource, false, idFactory);
                }

                if (customer.hasField("SupplierProducts") && customer.hasField("OldSupplierProducts"))
                {
                    // Same rule for supplier links: both SupplierProducts and OldSupplierProducts
                    // must be present for any link to be added or removed.
                    customerWriteProductsOfSupplier(customer.getFieldIdentifierValue("CustomerId"), customer.getFieldTableValue("SupplierProducts"), customer.getFieldTableValue("OldSupplierProducts"), _resource, false, idFactory);
                }

                // karty
                if (customer.hasField("Cards"))
                {
                    UdrTable ct = customer.getFieldTableValue("Cards");

                    // A code clash on any card aborts the whole write. Cards stored earlier in the
                    // loop are undone only through the rollback, which happens here only when this
                    // method started the transaction.
                    for (int i = 0; i < ct.getCount(); i++)
                    {
                        boolean is = true;
                        ArrayList<ISqlDbStatementParam> parList = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct oneCard = (UdrStruct) ct.getValue(i);

                        if (isThereAreOtherCard(_resource, oneCard, customer, idFactory))
                        {
                            throw new ESqlDbException("Nie można zapisać kontrahenta bo karta o kodzie: " + oneCard.getFieldStringValue("CardCode") + " nie jest unikalna");
                        }
                        // A card with a non-null CustomerCardId keeps that id: it is updated when
                        // the id exists and inserted with it otherwise. Cards without an id are
                        // inserted and get a database-assigned id.
                        if (oneCard.hasField("CustomerCardId") && (oneCard.getFieldIdentifierValue("CustomerCardId").isNull() == false))
                        {

                            try
                            {
                                TSqlDbFactory.readStructWithRowConv(_resource, getIsCard(), TSqlDbFactory.createOneIntIdParamList(oneCard.getFieldIdentifierValue("CustomerCardId"), idFactory), TSqlDbFactory.createEmptyUdrRowConverter(), "", false);

                            } catch (ESqlDbException ex)
                            {
                                is = false;
                            }

                            try
                            {

                                parList = addParamsCardFromCustomerWrite(oneCard, customer, idFactory);
                                // CustomerCardId goes at position 7, which is the WHERE
                                // placeholder of updateCardQueryWithId and the last column of
                                // insertCardQueryWithId.
                                parList.add(TSqlDbFactory.createParam(7, idFactory.getIntFromId(oneCard.getFieldIdentifierValue("CustomerCardId"))));
                                String addToStringQuery = "";

                                String query = "";

                                if (setIdentity)
                                {
                                    addToStringQuery = " SET IDENTITY_INSERT customerCard ON; ";
                                }

                                if (is == false)
                                {

                                    query = addToStringQuery + insertCardQueryWithId();

                                } else
                                {
                                    query = addToStringQuery + updateCardQueryWithId();
                                }

                                TSqlDbFactory.write(_resource, query, parList, "", false);

                            } catch (UdrException ex)
                            {
                                throw new ESqlDbException("Błąd w funkcji CustomerWrite", ex);
                            }

                        } else
                        {
                            try
                            {
                                parList = addParamsCardFromCustomerWrite(oneCard, customer, idFactory);
                                TSqlDbFactory.write(_resource, insertCardQuery(), parList, description, false);
                            } catch (UdrException ex)
                            {
                                throw new ESqlDbException("Błąd w funkcji CustomerWrite", ex);
                            }

                        }

                    }
                }

                // kategorie
                try
                {
                    // Category links are cleared unconditionally before reinsertion, so a struct
                    // without Categories removes all of them.
                    ArrayList<ISqlDbStatementParam> paramList_ = new ArrayList<ISqlDbStatementParam>();
                    paramList_.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                    TSqlDbFactory.write(_resource, deleteCustomerCategoryValuesQuery(), paramList_, "", false);
                } catch (UdrException e)
                {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
                }
                if (customer.hasField("Categories"))
                {
                    try
                    {
                        UdrTable ct = customer.getFieldTableValue("Categories");

                        for (int i = 0; i < ct.getCount(); i++)
                        {
                            ArrayList<ISqlDbStatementParam> paramList_ = new ArrayList<ISqlDbStatementParam>();
                            // Only element 0 of the CatVal identifier's int array is written, as
                            // CategoryValueId. The converter builds CatVal with the
                            // CategoryValueId as its first int.
                            int[] tabInt = idFactory.getIntTabFromId(((UdrStruct) ct.getValue(i)).getFieldIdentifierValue("CatVal"));

                            paramList_.add(TSqlDbFactory.createParam(1, tabInt[0]));
                            paramList_.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                            TSqlDbFactory.write(_resource, insertCustomerCategoryValuesQuery(), paramList_, "", false);
                        }

                    } catch (UdrException e)
                    {
                        e.printStackTrace();
                        throw new ESqlDbException("Błąd w funkcji TDbLibCustomer.CustomerWrite Categories " + e.getMessage(), e);
                    }

                }

            } catch (UdrException ex)
            {
                throw new ESqlDbException("Błąd w funkcji categoryWrite", ex);
            } catch (EDataExchangeException e)
            {
                throw new ESqlDbException("Błąd w funkcji customer external id write", e);
            }

            if (startingTransaction)
            {
                // Commit happens only after every step above succeeded; any exception skips it and
                // reaches the rollback handlers.
                locCommitTransaction(_resource);
            }
            retCusstomer = customer;

        } catch (EDbNoneTransactionException ex)
        {
            if (startingTransaction)
            {
                locRollbackTransaction(_resource);
            }
            throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", ex);

        } catch (ESqlDbException ex)
        {
            ex.printStackTrace();
            if (startingTransaction)
            {
                locRollbackTransaction(_resource);
            }

            throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + ex.getMessage(), ex);
        } finally
        {
            try
            {
                // The re-read also runs after an exception. A failure here is printed and
                // swallowed, so it never replaces the exception being propagated.
                retCusstomer = customerReadById(customer.getFieldIdentifierValue("CustomerId"), _resource, false, idFactory);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (close)
            {
                // Release comes after the re-read, because the re-read needs the resource.
                _resource.release();
            }

        }
        return retCusstomer;

    }

    /**
     * Zapisuje zmiany listy produktów producenta: nowym produktom ustawia
     * producenta, produktom usuniętym z listy go zdejmuje.
     */
    public static void customerWriteProductsOfProducer(UdrIdentifier customerId, UdrTable products, UdrTable oldProducts, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws UdrException, ESqlDbException, EDataExchangeException
    {

        try
        {
            ArrayList<UdrIdentifier> productsList = new ArrayList<UdrIdentifier>();
            ArrayList<UdrIdentifier> oldList = new ArrayList<UdrIdentifier>();

            for (int i = 0; i < products.getCount(); i++)
            {
                productsList.add(((UdrStruct) products.getValue(i)).getFieldIdentifierValue("ProductId"));
            }

            for (int i = 0; i < oldProducts.getCount(); i++)
            {
                oldList.add(((UdrStruct) oldProducts.getValue(i)).getFieldIdentifierValue("ProductId"));
            }

            // Both lists are sorted with the same comparator, so binarySearch is valid. Removing a
            // found element keeps oldList sorted for the next search.
            UdrIdentifierComparator udrComparator = new UdrIdentifierComparator();
            Collections.sort(productsList, udrComparator);
            Collections.sort(oldList, udrComparator);

            for (int i = 0; i < productsList.size(); i++)
            {
                UdrIdentifier id = productsList.get(i);
                int isThere = Collections.binarySearch(oldList, id, udrComparator);

                // Example: new {3,5,8} and old {5,9}. 5 is found and removed from oldList, 3 and 8
                // get this producer, and the loop below clears the producer of 9. A product
                // already present keeps its producer untouched.
                if (isThere >= 0)
                {
                    oldList.remove(isThere);
                } else
                {
                    // nowy produkt producenta
                    TDbLibProduct.updateProducerIdForProduct(customerId, id, idFactory, _resource, false);
                }
            }

            for (int i = 0; i < oldList.size(); i++)
            {
                // Products left in oldList are no longer listed and get a null producer.
                TDbLibProduct.updateProducerIdForProduct(null, oldList.get(i), idFactory, _resource, false);
            }

        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    /**
     * Usuwa wszystkie produkty dostawcy i wpisuje je na nowo (dla dataExchange).
     */
    public static void customerDataExchangeWriteProductsOfProducer(Integer customerId, UdrTable products, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws UdrException, ESqlDbException, EDataExchangeException
    {
        try
        {
            // Product ids arrive as plain integers in the ProductId field, unlike the identifier
            // fields used by customerWriteProductsOfSupplier. Removing every link first makes the
            // result independent of what was stored before. An empty table leaves the customer
            // with no supplier links.
            UdrIdentifier supplierId = idFactory.createFromInt(customerId);

            TDbLibSupplier.removeAllProductsOfSupplier(supplierId, idFactory, _resource, false);

            for (int i = 0; i < products.getCount(); i++)
            {
                TDbLibSupplier.addSupplier(supplierId, idFactory.createFromInt(((UdrStruct) products.getValue(i)).getFieldIntegerValue("ProductId")), idFactory, _resource, false);
            }

        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    /**
     * Zapisuje zmiany listy produktów dostawcy: dodaje nowe powiązania i usuwa
     * te, których nie ma już na liście.
     */
    public static void customerWriteProductsOfSupplier(UdrIdentifier customerId, UdrTable products, UdrTable oldProducts, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws UdrException, ESqlDbException, EDataExchangeException
    {
        try
        {
            ArrayList<UdrIdentifier> productsList = new ArrayList<UdrIdentifier>();
            ArrayList<UdrIdentifier> oldList = new ArrayList<UdrIdentifier>();

            for (int i = 0; i < products.getCount(); i++)
            {
                productsList.add(((UdrStruct) products.getValue(i)).getFieldIdentifierValue("ProductId"));
            }

            for (int i = 0; i < oldProducts.getCount(); i++)
            {
                oldList.add(((UdrStruct) oldProducts.getValue(i)).getFieldIdentifierValue("ProductId"));
            }

            UdrIdentifierComparator udrComparator = new UdrIdentifierComparator();
            Collections.sort(productsList, udrComparator);
            Collections.sort(oldList, udrComparator);

            for (int i = 0; i < productsList.size(); i++)
            {
                UdrIdentifier id = productsList.get(i);
                // Same sorted diff as for producers. Matched ids are dropped from oldList, and
                // unmatched ones gain a supplier link through addSupplier.
                int isThere = Collections.binarySearch(oldList, id, udrComparator);

                if (isThere >= 0)
                {
                    oldList.remove(isThere);
                } else
                {
                    // nowy produkt dostawcy
                    TDbLibSupplier.addSupplier(customerId, id, idFactory, _resource, false);
                }
            }

            for (int i = 0; i < oldList.size(); i++)
            {
                // Leftover old ids lose their supplier link. Example: new {4}, old {4,7} deletes
                // only the link to 7.
                TDbLibSupplier.deleteSupplier(customerId, oldList.get(i), idFactory, _resource, false);
            }

        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    /**
     * Zapisuje datę LastUpdate klienta jako czas synchronizacji z KK20
     * (LastUpdateKk20Synch).
     * 
     * @throws UdrException 
     * @throws ESqlDbException 
     */
    public static void customerWriteKKSynchTime(UdrStruct customer, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws UdrException, ESqlDbException
    {

        try
        {

            // The struct's LastUpdate must equal the value stored in the row. Otherwise
            // LastUpdate<>LastUpdateKk20Synch stays true and the customer keeps coming back from
            // customerReadListForSynch.
            String query = "Update Customer set LastUpdateKk20Synch=:LastUpdate where CustomerId=:CustomerId";
            ArrayList<ISqlDbStatementNamedParam> paramsList = new ArrayList<ISqlDbStatementNamedParam>();
            paramsList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            paramsList.add(TSqlDbNamedFactory.createParam("LastUpdate", customer.getFieldDateValue("LastUpdate")));
            TSqlDbNamedFactory.write(_resource, query, paramsList, "", false);

        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    private static boolean isThereAreOtherCard(ISqlDbResource _resource, UdrStruct oneCard, UdrStruct customer, IUdrIdFactory idFactory) throws UdrException, ESqlDbException
    {
        // Reports a clash when the card's code is used by any other customer, or by another card
        // of the same customer. The card's own row does not count, because its CustomerCardId is
        // excluded. A card without an id is checked only against other customers.
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
        paramList.add(TSqlDbFactory.createParam(1, oneCard.getFieldStringValue("CardCode")));
        paramList.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));

        UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(_resource, "SELECT * FROM CustomerCard WHERE CardCode=? AND CustomerId<>?", paramList, null, false);
        try
        {
            // Returning from inside try still runs finally, which closes the iterator.
            if (it.next())
            {
                return true;
            }
            it.close();
        } finally
        {
            it.close();
        }

        try
        {
            // The same-customer check needs the card's own id to exclude it, so it runs only for
            // cards that already carry a CustomerCardId.
            if (oneCard.hasField("CustomerCardId") && (oneCard.getFieldIdentifierValue("CustomerCardId").isNull() == false))
            {
                paramList = new ArrayList<ISqlDbStatementParam>();
                paramList.add(TSqlDbFactory.createParam(1, oneCard.getFieldStringValue("CardCode")));
                paramList.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                paramList.add(TSqlDbFactory.createParam(3, idFactory.getIntFromId(oneCard.getFieldIdentifierValue("CustomerCardId"))));
                it = TSqlDbFactory.readIteratorWithRowConv(_resource, "SELECT * FROM CustomerCard WHERE CardCode=? AND CustomerId=? AND CustomerCardId<>?", paramList, null, false);

                if (it.next())
                {
                    return true;
                }
                it.close();
            }
        } finally
        {
            it.close();
        }

        return false;
    }

    /**
     *
     * @param customerId - id sprawdzanego klienta (może być puste)
     * @param nip - sprawdzany NIP
     * @param _resource - zasób bazodanowy
     * @return zwraca true jeśli Nip jest unikatowy
     */
    public static boolean isNipUnique(UdrIdentifier customerId, String nip, ISqlDbResource _resource, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            boolean isNipUnique = true;
            try
            {

                ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
                UdrStruct udrStruct = null;

                paramList.add(TSqlDbNamedFactory.createParam("Nip", nip));

                // Without an id, every customer with this NIP counts; with one, the customer's own
                // row is excluded. Example: customers 12 and 15 hold the same NIP. Checking for 12
                // counts 1 and returns false; checking for a new customer counts 2 and also
                // returns false.
                if ((customerId == null) || customerId.isNull())
                {
                    udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(_resource, "SELECT COUNT(CustomerId) as LocCount FROM Customer WHERE Nip=:Nip", paramList, TSqlDbNamedFactory.createOneIntUdrRowConverter("LocCount", "LocCount"), true);
                } else
                {
                    paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
                    udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(_resource, "SELECT COUNT(CustomerId) as LocCount FROM Customer WHERE Nip=:Nip AND CustomerId<>:CustomerId", paramList, TSqlDbNamedFactory.createOneIntUdrRowConverter("LocCount", "LocCount"), true);

                }

                if (udrStruct == null)
                {
                    return true;
                }
                if (udrStruct.getFieldIntegerValue("LocCount") > 0)
                {
                    return false;
                }

            } catch (UdrException ex)
            {
                // A conversion error is printed and the NIP is treated as unique.
                ex.printStackTrace();
                isNipUnique = true;
            }
            return isNipUnique;
        } finally
        {
            // The resource is released on every path, including the early returns inside the try.
            _resource.release();
        }

    }

    /**
     *
     * @param customerId - id sprawdzanego klienta (może być puste)
     * @param shortName - sprawdzana nazwa skrócona
     * @param _resource - zasób bazodanowy
     * @return zwraca true jeśli nazwa skrócona jest unikatowa
     */
    public static boolean isShortNameUnique(UdrIdentifier customerId, String shortName, ISqlDbResource _resource, IUdrIdFactory idFactory) throws ESqlDbException
    {
        try
        {
            boolean isNipUnique = true;
            try
            {

                ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
                UdrStruct udrStruct = null;

                paramList.add(TSqlDbNamedFactory.createParam("ShortName", shortName));

                // Same counting as isNipUnique, on ShortName: a count above 0 means another
                // customer, active or not, already uses the name.
                if ((customerId == null) || customerId.isNull())
                {
                    udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(_resource, "SELECT COUNT(CustomerId) as LocCount FROM Customer WHERE ShortName=:ShortName", paramList, TSqlDbNamedFactory.createOneIntUdrRowConverter("LocCount", "LocCount"), true);
                } else
                {
                    paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
                    udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(_resource, "SELECT COUNT(CustomerId) as LocCount FROM Customer WHERE ShortName=:ShortName AND CustomerId<>:CustomerId", paramList, TSqlDbNamedFactory.createOneIntUdrRowConverter("LocCount", "LocCount"), true);

                }

                if (udrStruct == null)
                {
                    return true;
                }
                if (udrStruct.getFieldIntegerValue("LocCount") > 0)
                {
                    return false;
                }

            } catch (UdrException ex)
            {
                // A conversion error is printed and the name is treated as unique.
                ex.printStackTrace();
                isNipUnique = true;
            }
            return isNipUnique;
        } finally
        {
            _resource.release();
        }

    }

    public static int readAllCustomersCount(ISqlDbResource _resource) throws ESqlDbException
    {
        try
        {

            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
            UdrStruct udrStruct = null;
            // Counts every customer, active or not. A missing result or a conversion error yields
            // 0, and the resource is always released.
            udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(_resource, "SELECT COUNT(CustomerId) as LocCount FROM Customer", paramList, TSqlDbNamedFactory.createOneIntUdrRowConverter("LocCount", "LocCount"), true);

            if (udrStruct == null)
            {
                return 0;
            }

            return udrStruct.getFieldIntegerValue("LocCount");

        } catch (UdrException ex)
        {
            ex.printStackTrace();
            return 0;
        } finally
        {
            _resource.release();
        }

    }

    private static boolean isThereAreThisCard(ISqlDbResource _resource, UdrStruct oneCard, UdrStruct customer, IUdrIdFactory idFactory) throws UdrException, ESqlDbException
    {
        // True when this customer already has a row with the card's code, whatever its IsActive
        // flag. customerWriteWithLastUpdate uses it to choose between insert and update by code.
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
        paramList.add(TSqlDbFactory.createParam(1, oneCard.getFieldStringValue("CardCode")));
        paramList.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));

        UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(_resource, "SELECT * FROM CustomerCard WHERE CardCode=? AND CustomerId=?", paramList, null, false);
        try
        {
            if (it.next())
            {
                return true;
            }
            it.close();
        } finally
        {
            it.close();
        }
        return false;
    }

    public static UdrStruct customerWriteWithLastUpdate(UdrStruct customer, ISqlDbResource _resource, String description, TDbLib.WriteMode writeModeNotUsable, boolean idIdentity, boolean close, IUdrIdFactory idFactory) throws EDbControllerException, EDbNoneTransactionException
    {
        try
        {
            // Writes a customer in its own transaction and marks it as already synchronised.
            // Creation, LastUpdate and LastUpdateKk20Synch all receive one server timestamp, so
            // customerReadListForSynch does not return the row afterwards. Cards are matched by
            // code rather than by CustomerCardId.
            locStartTransaction(_resource);
            UdrStruct retCustomer = null;
            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

            try
            {
                // Server time, not the client clock, is the base, and a null result aborts the
                // write.
                IDateTime tim = TDbLibDate.getServerTime(_resource, false);
                if (tim == null)
                {
                    throw new ESqlDbException("Błąd przy odczycie daty z serwera");
                }
                // The timestamp is shifted 150 ms ahead. Example: server 12:00:00.000 gives
                // 12:00:00.150 for all three date columns.
                tim.addMiliseconds(150);
                UdrIdentifier customerIdentifier = customer.getFieldIdentifierValue("CustomerId");

                int id = -1;

                if (customerIdentifier.isNull())
                {

                    paramList = addParams(customer, idFactory);

                    // Positions 43, 44 and 45 fill the three trailing placeholders appended by
                    // insertWithLastUpdateQuery.
                    paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, tim));
                    paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1, tim));
                    paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1 + 1, tim));

                    id = TSqlDbFactory.write(_resource, insertWithLastUpdateQuery(), paramList, description, false);
                    TBasicUdrStruct struct = new TBasicUdrStruct();
                    struct.addIdentifierValue("CustomerId", idFactory.createFromInt(id));
                    // The generated id is merged into the struct so that the card parameters and
                    // the final re-read use it.
                    customer = UdrFactory.combineUdrStruct(customer, struct);

                } else
                {
                    paramList = addParams(customer, idFactory);

                    paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, tim));
                    paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1, tim));
                    paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1 + 1, tim));
                    // CustomerId goes at 46, after Creation, LastUpdate and LastUpdateKk20Synch.
                    paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM + 1 + 1 + 1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));

                    TSqlDbFactory.write(_resource, updateWithDateQueryForSynch(), paramList, "", false);
                }

                if (customer.hasField("Cards"))
                {

                    UdrTable ct = customer.getFieldTableValue("Cards");

                    for (int i = 0; i < ct.getCount(); i++)
                    {

                        ArrayList<ISqlDbStatementParam> parList = new ArrayList<ISqlDbStatementParam>();

                        UdrStruct oneCard = (UdrStruct) ct.getValue(i);

                        // A code not yet on this customer is inserted as a new card. An existing
                        // code is updated in place through the code, which therefore stays
                        // unchanged.
                        if (isThereAreThisCard(_resource, oneCard, customer, idFactory) == false)
                        {
                            try
                            {

                                parList = addParamsCardFromCustomerWrite(oneCard, customer, idFactory);
                                TSqlDbFactory.write(_resource, insertCardQuery(), parList, description, false);

                            } catch (UdrException ex)
                            {
                                throw new ESqlDbException("Błąd w funkcji CustomerWrite", ex);
                            }

                        } else
                        {
                            try
                            {
                                parList = addParamsCardFromCustomerWriteByCardCode(oneCard, customer, idFactory);

                                String addToStringQuery = "";

                                String query = "";

                                if (idIdentity)
                                {
                                    addToStringQuery = " SET IDENTITY_INSERT customerCard ON; ";
                                }

                                query = addToStringQuery + updateCardQueryWithCardCode();

                                TSqlDbFactory.write(_resource, query, parList, "", false);

                            } catch (UdrException ex)
                            {

                                throw new ESqlDbException("Błąd w funkcji CustomerWrite", ex);
                            }

                        }

                    }
                }
                // The re-read happens before the commit, on the same resource, so the returned
                // struct reflects this transaction's writes.
                retCustomer = customerReadById(customer.getFieldIdentifierValue("CustomerId"), _resource, false, idFactory);

            } catch (UdrException ex)
            {
                throw new ESqlDbException("Błąd w funkcji CustomerWrite", ex);
            }
            locCommitTransaction(_resource);
            return retCustomer;

        } catch (EDbNoneTransactionException ex)
        {
            locRollbackTransaction(_resource);
            throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", ex);

        } catch (ESqlDbException ex)
        {
            ex.printStackTrace();
            locRollbackTransaction(_resource);
            throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }

        }

    }

    static UdrStruct customerCardReadByCardId(String cardCode, ISqlDbResource _resource, boolean close) throws ESqlDbException
    {
        try
        {

            ArrayList<ISqlDbStatementParam> parList = new ArrayList<ISqlDbStatementParam>();

            parList.add(TSqlDbFactory.createParam(1, cardCode));
            // Returns the first card with this code, active or not, converted by
            // TCustomerCardsUdrRowConverter, or null when none matches.
            UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(_resource, selectCardByCardCodeQuery(), parList, new TCustomerCardsUdrRowConverter(), close);
            if (it.next() == true)
            {

                return it.getCurrentValue();

            }

            return null;
        } catch (UdrException ex)
        {
            throw new ESqlDbException("Błąd w funkcji customerCardReadByCardId", ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }
    }

    public static UdrClosableIterator customerReadListForBufferSinceLastUpdate(ISqlDbResource _resource, boolean onlyActive, IDateTime dateTime, IUdrIdFactory idFactory) throws EDbControllerException
    {
        try
        {
            // Full customers changed at or after dateTime, optionally only active ones, ordered
            // oldest change first. ESqlDbException is rewrapped as EDbControllerException, and the
            // resource is always released.
            return TSqlDbFactory.readIteratorWithVertConv(_resource, getSelectForReadingCustomerSinceLastUpdate(onlyActive), getSelectSinceLastUpdateParam(dateTime), new TCustomerVerticalConverter(idFactory), true);
        } catch (ESqlDbException ex)
        {

            throw new EDbControllerException(ex.getMessage(), ex);

        } finally
        {
            _resource.release();
        }

    }

    private static String getSelectForReadingCustomerSinceLastUpdate(boolean onlyActive)
    {
        // Example: onlyActive true gives the joined SELECT followed by WHERE
        // Customer.LASTUPDATE>=? AND Customer.IsActive=1 ORDER BY Customer.LASTUPDATE.
        String query = selectAllQuery() + " WHERE Customer.LASTUPDATE>=?";
        if (onlyActive == true)
        {
            query = query + " AND Customer.IsActive=1";
        }
        return query + " ORDER BY Customer.LASTUPDATE";
    }

    private static String getSelectForReadingCustomerForSynch()
    {
        // Picks customers never marked by customerWriteKKSynchTime (NULL) or changed since they
        // were marked.
        String query = selectAllQuery() + " WHERE Customer.LASTUPDATE<>LastUpdateKk20Synch OR LastUpdateKk20Synch IS NULL";

        return query + " ORDER BY Customer.LASTUPDATE";
    }

    public static UdrClosableIterator customerReadListForBufferSinceLastUpdateOrToExportToShop(IUdrIdFactory idFactory, ISqlDbResource _resource, boolean onlyActive, IDateTime dateTime, int ShopId, int minId, int maxId, boolean returnNewCustomer) throws EDbControllerException
    {

        // Builds the filter in steps. The date condition, optionally ORed with membership in
        // NewCustomersMapping for the shop, sits inside parentheses, so the IsActive and id-range
        // conditions apply to both alternatives.
        String query = selectAllQuery() + " WHERE (Customer.LASTUPDATE>=:LASTUPDATE";
        if (returnNewCustomer == true)
        {
            query = query + " OR Customer.CustomerId IN (SELECT CentralCustomerId FROM NewCustomersMapping WHERE ShopId=:shopId)";
        }
        // Without this closing parenthesis the OR would bind more weakly than the following ANDs.
        // The id range would then restrict only the mapping branch.
        query = query + ")";
        if (onlyActive == true)
        {
            query = query + " AND Customer.IsActive=1";
        }

        // Example: returnNewCustomer true, onlyActive true, minId 1 and maxId 500 give
        // (LASTUPDATE>=:LASTUPDATE OR CustomerId IN mapping for :shopId) AND IsActive=1 AND
        // CustomerId from 1 to 500, both ends inclusive.
        query = query + " AND Customer.CustomerId>=:minId AND Customer.CustomerId<=:maxId";
        query = query + " ORDER BY Customer.LASTUPDATE";
        try
        {

            ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<ISqlDbStatementNamedParam>();
            param.add(TSqlDbNamedFactory.createParam("LASTUPDATE", dateTime));
            param.add(TSqlDbNamedFactory.createParam("shopId", ShopId));
            param.add(TSqlDbNamedFactory.createParam("minId", minId));
            param.add(TSqlDbNamedFactory.createParam("maxId", maxId));

            return TSqlDbNamedFactory.readIteratorWithVertConv(_resource, query, param, new TCustomerVerticalConverter(idFactory), true);
        } catch (ESqlDbException ex)
        {
            throw new EDbControllerException(ex.getMessage(), ex);

        } finally
        {
            _resource.release();
        }

    }

    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastupDate)
    {
        ArrayList<ISqlDbStatementParam> parList = new ArrayList<ISqlDbStatementParam>();

        // One timestamp at position 1, matching the single placeholder of every since-last-update
        // query in this class.
        parList.add(TSqlDbFactory.createParam(1, lastupDate));

        return parList;
    }

    private static String getCountSelectSindLastUpdate()
    {
        // The count is aliased Ile and exposed as the field Count by the row converter in
        // customerCountSinceLastUpdate.
        return "Select Count(*) as Ile From Customer Where LastUpdate>=?";
    }

    static int customerCountSinceLastUpdate(ISqlDbResource _resource, IDateTime lastupDate) throws EDbControllerException
    {

        String dbDesc = _resource.getDbControllerDescription();
        try
        {

            // On either failure the thrown EDbControllerException carries the controller
            // description in its message, and the resource is released in every case.
            UdrStruct struct = TSqlDbFactory.readStructWithRowConv(_resource, getCountSelectSindLastUpdate(), TSqlDbFactory.createOneDateTimeParamList(lastupDate), TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);

            return struct.getFieldIntegerValue("Count");
        } catch (UdrException ex)
        {
            throw new EDbControllerException("[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + dbDesc + "Wystąpił błąd przy odczycie ilości klientów bazie");
        } catch (ESqlDbException ex)
        {
            throw new EDbControllerException("[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + dbDesc + "Wystąpił błąd przy odczycie ilości klientów bazie");
        } finally
        {
            _resource.release();
        }

    }

    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct customer, IUdrIdFactory idFactory) throws UdrException
    {
        // Maps a customer struct onto positions 1 to 42, the column order shared by insertQuery,
        // insertQueryWithKKSynch, insertWithIdQuery, updateQuery and updateIdQuery. Some struct
        // field names differ from column names: City goes to Town, ZIPCode to PostalCode, NIP to
        // Nip, PhoneNumber to Phone, DiscountLevel to LevelNumber, and IsDeleted is inverted into
        // IsActive. Absent text fields become typed SQL NULLs; absent numbers and settings become
        // 0 or enum defaults.
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

        try
        {

            // IsActive defaults to 1, and only IsDeleted=true turns it into 0.
            int isActive = 1;
            if (customer.hasField("IsDeleted"))
            {

                if (customer.getFieldBooleanValue("IsDeleted"))
                {
                    isActive = 0;
                }

            }

            paramList.add(TSqlDbFactory.createParam(1, isActive));
            // Name has no NULL fallback, so position 2 is bound only when the struct carries Name.
            if (customer.hasField("Name"))
            {
                paramList.add(TSqlDbFactory.createParam(2, customer.getFieldStringValue("Name")));
            }

            if (customer.hasField("City"))
            {
                paramList.add(TSqlDbFactory.createParam(3, customer.getFieldStringValue("City")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(3, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("ZIPCode"))
            {
                paramList.add(TSqlDbFactory.createParam(4, customer.getFieldStringValue("ZIPCode")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(4, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("Street"))
            {
                paramList.add(TSqlDbFactory.createParam(5, customer.getFieldStringValue("Street")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(5, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            // House is always written as an empty string, whatever the struct holds.
            paramList.add(TSqlDbFactory.createParam(6, ""));

            if (customer.hasField("BankName"))
            {
                paramList.add(TSqlDbFactory.createParam(7, customer.getFieldStringValue("BankName")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(7, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("BankAccount"))
            {
                paramList.add(TSqlDbFactory.createParam(8, customer.getFieldStringValue("BankAccount")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(8, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("NIP"))
            {
                paramList.add(TSqlDbFactory.createParam(9, customer.getFieldStringValue("NIP")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(9, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("PhoneNumber"))
            {
                paramList.add(TSqlDbFactory.createParam(10, customer.getFieldStringValue("PhoneNumber")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(10, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("Email"))
            {
                paramList.add(TSqlDbFactory.createParam(11, customer.getFieldStringValue("Email")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(11, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            // An absent field and a null value both give a NULL LevelNumber. The read query's left
            // join to DiscountLevel then returns no rate, which the converter turns into 0.
            if (customer.hasField("DiscountLevel") && (customer.getFieldIntegerValue("DiscountLevel") != null))
            {
                paramList.add(TSqlDbFactory.createParam(12, customer.getFieldIntegerValue("DiscountLevel")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(12, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // Role flags are stored as 1 or 0, and an absent field means 0.
            if (customer.hasField("Customer") && customer.getFieldBooleanValue("Customer"))
            {
                paramList.add(TSqlDbFactory.createParam(13, new Integer(1)));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(13, new Integer(0)));
            }

            if (customer.hasField("Producer") && customer.getFieldBooleanValue("Producer"))
            {
                paramList.add(TSqlDbFactory.createParam(14, new Integer(1)));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(14, new Integer(0)));
            }

            if (customer.hasField("Supplier") && customer.getFieldBooleanValue("Supplier"))
            {
                paramList.add(TSqlDbFactory.createParam(15, new Integer(1)));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(15, new Integer(0)));
            }

            if (customer.hasField("IsRetailCustomer") && customer.getFieldBooleanValue("IsRetailCustomer"))
            {
                paramList.add(TSqlDbFactory.createParam(16, new Integer(1)));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(16, new Integer(0)));
            }

            if (customer.hasField("ShortName"))
            {
                paramList.add(TSqlDbFactory.createParam(17, customer.getFieldStringValue("ShortName")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(17, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("Code"))
            {
                paramList.add(TSqlDbFactory.createParam(18, customer.getFieldStringValue("Code")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            // Shop is read without hasField, unlike the other flags, so the struct has to contain
            // it.
            if (customer.getFieldBooleanValue("Shop"))
            {
                paramList.add(TSqlDbFactory.createParam(19, 1));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(19, 0));
            }
            if (customer.hasField("Desc1"))
            {
                paramList.add(TSqlDbFactory.createParam(20, customer.getFieldStringValue("Desc1")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(20, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if (customer.hasField("LoyaltyPoints"))
            {
                paramList.add(TSqlDbFactory.createParam(21, customer.getFieldIntegerValue("LoyaltyPoints")));

            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(21, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            if (customer.hasField("Rebate"))
            {
                paramList.add(TSqlDbFactory.createParam(22, customer.getFieldBigDecimalValue("Rebate")));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(22, ISqlDbStatementBaseParam.ParamType.NUMBER));
            }

            if (customer.hasField("BirthDate"))
            {
                paramList.add(TSqlDbFactory.createParam(23, customer.getFieldDateValue("BirthDate")));

            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(23, ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
            }

            // Rebates and, below, the trade credit default to zero rather than NULL.
            if (customer.hasField("ReceiverRebate"))
            {
                paramList.add(TSqlDbFactory.createParam(24, customer.getFieldBigDecimalValue("ReceiverRebate")));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(24, BigDecimal.ZERO));
            }

            if (customer.hasField("SupplierRebate"))
            {
                paramList.add(TSqlDbFactory.createParam(25, customer.getFieldBigDecimalValue("SupplierRebate")));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(25, BigDecimal.ZERO));
            }

            // A payment form is written only when the field exists, holds an object and is not a
            // null identifier. If any of those fails, the column gets NULL.
            if (customer.hasField("ReceiverPaymentFormId") && (customer.getFieldObjectValue("ReceiverPaymentFormId") != null) && (customer.getFieldIdentifierValue("ReceiverPaymentFormId").isNull() == false))
            {
                paramList.add(TSqlDbFactory.createParam(26, idFactory.getIntFromId(customer.getFieldIdentifierValue("ReceiverPaymentFormId"))));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(26, ISqlDbStatementBaseParam.ParamType.INTEGER));

            }

            if (customer.hasField("SupplierPaymentFormId") && (customer.getFieldObjectValue("SupplierPaymentFormId") != null) && (customer.getFieldIdentifierValue("SupplierPaymentFormId").isNull() == false))
            {
                paramList.add(TSqlDbFactory.createParam(27, idFactory.getIntFromId(customer.getFieldIdentifierValue("SupplierPaymentFormId"))));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(27, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // Payment and delivery times default to 0 when the field is absent.
            if (customer.hasField("ReceiverPaymentTime"))
            {
                paramList.add(TSqlDbFactory.createParam(28, customer.getFieldIntegerValue("ReceiverPaymentTime")));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(28, 0));
            }

            if (customer.hasField("SupplierPaymentTime"))
            {
                paramList.add(TSqlDbFactory.createParam(29, customer.getFieldIntegerValue("SupplierPaymentTime")));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(29, 0));
            }

            if (customer.hasField("ReceiverMaxPaymentTimeLimit"))
            {
                paramList.add(TSqlDbFactory.createParam(30, customer.getFieldIntegerValue("ReceiverMaxPaymentTimeLimit")));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(30, 0));
            }

            if (customer.hasField("ReceiverMaxTradeCredit"))
            {
                paramList.add(TSqlDbFactory.createParam(31, customer.getFieldBigDecimalValue("ReceiverMaxTradeCredit")));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(31, BigDecimal.ZERO));
            }

            // A missing or null trade level falls back to RETAIL_VAL (0).
            if (customer.hasField("ReceiverDefaultTradeLevel"))
            {
                Integer help = customer.getFieldIntegerValue("ReceiverDefaultTradeLevel");
                if (help != null)
                {
                    paramList.add(TSqlDbFactory.createParam(32, help));
                } else
                {
                    paramList.add(TSqlDbFactory.createParam(32, DefaultTradeLevel.RETAIL_VAL));
                }

            } else
            {
                paramList.add(TSqlDbFactory.createParam(32, DefaultTradeLevel.RETAIL_VAL));
            }

            if (customer.hasField("SupplierDeliveryTime"))
            {
                paramList.add(TSqlDbFactory.createParam(33, customer.getFieldIntegerValue("SupplierDeliveryTime")));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(33, 0));
            }

            // The blockade flag is stored as 1 or 0, and an absent field means 0.
            if (customer.hasField("SupplierFullBlockade"))
            {
                if (customer.getFieldBooleanValue("SupplierFullBlockade") == true)
                {
                    paramList.add(TSqlDbFactory.createParam(34, 1));
                } else
                {
                    paramList.add(TSqlDbFactory.createParam(34, 0));
                }

            } else
            {
                paramList.add(TSqlDbFactory.createParam(34, 0));
            }

            if (customer.hasField("SupplierBuyPriceOnInvoice"))
            {
                Integer help = customer.getFieldIntegerValue("SupplierBuyPriceOnInvoice");
                if (help != null)
                {
                    paramList.add(TSqlDbFactory.createParam(35, help));
                } else
                {
                    paramList.add(TSqlDbFactory.createParam(35, SupplierBuyPriveOnInvoice.AFTER_REBATE_VAL));
                }

            } else
            {
                paramList.add(TSqlDbFactory.createParam(35, SupplierBuyPriveOnInvoice.AFTER_REBATE_VAL));
            }

            if (customer.hasField("SupplierBuyValueOnInvoice"))
            {
                Integer help = customer.getFieldIntegerValue("SupplierBuyValueOnInvoice");
                if (help != null)
                {
                    paramList.add(TSqlDbFactory.createParam(36, help));
                } else
                {
                    paramList.add(TSqlDbFactory.createParam(36, SupplierBuyValueOnInvoiceType.NETTO_VAL));
                }

            } else
            {
                paramList.add(TSqlDbFactory.createParam(36, SupplierBuyValueOnInvoiceType.NETTO_VAL));
            }

            // A missing or null VAT setting is written as 0, which equals
            // ComputeVatInAnyVatRate.YES_VAL.
            if (customer.hasField("SupplierComputeVatInAnyVatRate"))
            {
                Integer help = customer.getFieldIntegerValue("SupplierComputeVatInAnyVatRate");
                if (help != null)
                {
                    paramList.add(TSqlDbFactory.createParam(37, help));
                } else
                {
                    paramList.add(TSqlDbFactory.createParam(37, 0));
                }

            } else
            {
                paramList.add(TSqlDbFactory.createParam(37, 0));
            }

            // Positions 38 to 42 go through the helpers below, each with its own null rule. The
            // positions match the JD columns at the end of the insert and update lists.
            addUdrIdentifierParamFromUdrStruct(customer, paramList, "MoverIdJD", 38, idFactory);
            addStringParamFromUdrStruct(customer, paramList, "AcceptanceProposalDescJD", 39);
            addStringParamFromUdrStruct(customer, paramList, "ProposalDescJD", 40);
            addIntegerParamFromUdrStruct(customer, paramList, "ProposalStatusJD", 41);
            addStringParamFromUdrStruct(customer, paramList, "RefereeSurnameJD", 42);

        } catch (UdrException ex)
        {
            System.out.println(ex);
            throw ex;
        }

        return paramList;
    }

    /**
     * An absent field and a null value both become an empty string, never SQL NULL.
     */
    private static void addStringParamFromUdrStruct(UdrStruct customer, ArrayList<ISqlDbStatementParam> paramList, String fieldName, int numberOParam) throws UdrException
    {
        if (customer.hasField(fieldName))
        {
            String help = customer.getFieldStringValue(fieldName);
            if (help != null)
            {
                paramList.add(TSqlDbFactory.createParam(numberOParam, help));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(numberOParam, ""));
            }

        } else
        {
            paramList.add(TSqlDbFactory.createParam(numberOParam, ""));
        }
    }

    /**
     * An absent field and a null value both become 0.
     */
    private static void addIntegerParamFromUdrStruct(UdrStruct customer, ArrayList<ISqlDbStatementParam> paramList, String fieldName, int numberOParam) throws UdrException
    {
        if (customer.hasField(fieldName))
        {
            Integer help = customer.getFieldIntegerValue(fieldName);
            if (help != null)
            {
                paramList.add(TSqlDbFactory.createParam(numberOParam, help));
            } else
            {
                paramList.add(TSqlDbFactory.createParam(numberOParam, 0));
            }

        } else
        {
            paramList.add(TSqlDbFactory.createParam(numberOParam, 0));
        }
    }

    /**
     * An absent field, a null reference or a null identifier all become an INTEGER SQL NULL.
     */
    private static void addUdrIdentifierParamFromUdrStruct(UdrStruct customer, ArrayList<ISqlDbStatementParam> paramList, String fieldName, int numberOParam, IUdrIdFactory idFactory) throws UdrException
    {
        if (customer.hasField(fieldName))
        {
            UdrIdentifier identifier = customer.getFieldIdentifierValue(fieldName);
            if ((identifier != null) && (identifier.isNull() == false))
            {
                paramList.add(TSqlDbFactory.createParam(numberOParam, idFactory.getIntFromId(identifier)));
            } else
            {
                paramList.add(TSqlDbFactory.createNullParam(numberOParam, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

        } else
        {
            paramList.add(TSqlDbFactory.createNullParam(numberOParam, ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
    }

    //-----------------------------------------------------------------------
    //                      DATAEXCHANGE
    //-----------------------------------------------------------------------
    //dodawanie, usuwanie aktualizacja i dodanie karty
    private static String deleteSingleCardQuery()
    {
        // Matches by both customer and code, so a card with the same code under another customer
        // is unaffected.
        return "UPDATE CustomerCard SET  IsActive=0 WHERE CustomerId=? and CardCode=?";
    }

    private static String suspendSingleCardQuery()
    {
        return "UPDATE CustomerCard SET  IsSuspended=0 WHERE CustomerId=? and CardCode=?";
    }

    private static String restoreSingleCardQuery()
    {
        return "UPDATE CustomerCard SET  IsSuspended=1 WHERE CustomerId=? and CardCode=?";
    }

    private static String updateExternalId()
    {
        // Also bumps LastUpdate, so customerWrite advances LastUpdate a second time in the paths
        // that call this.
        return "UPDATE Customer SET  Externalid=? ,LastUpdate=Getdate() WHERE CustomerId=?";
    }

    private static String insertCardQuery()
    {
        // No CustomerCardId column, so the database assigns the card id. Positions 1 to 6 come
        // from addParamsCard or addParamsCardFromCustomerWrite.
        return "INSERT INTO CustomerCard("
                + "IsActive,"
                + "CardCode,"
                + "ValidFrom,"
                + "ValidUntil,"
                + "CustomerId,"
                + "IsSuspended) VALUES(?,?,?,?,?,?)";
    }

    private static String insertCardQueryWithId()
    {
        // Inserts a card with its existing id at position 7, as customerWrite does for cards whose
        // id is not found.
        return "INSERT INTO CustomerCard("
                + "IsActive,"
                + "CardCode,"
                + "ValidFrom,"
                + "ValidUntil,"
                + "CustomerId,"
                + "IsSuspended,CustomerCardId) VALUES(?,?,?,?,?,?,?)";
    }

    private static String updateCardQueryWithId()
    {
        // Matches by CustomerCardId at position 7 and can change both the code and the owning
        // customer.
        return "UPDATE CustomerCard SET IsActive=?,CardCode=?,ValidFrom=?,ValidUntil=?, CustomerId=?,IsSuspended=? where CustomerCardId=?";
    }

    private static String updateCardQueryWithCardCode()
    {
        // Matches by CardCode at position 6. The owner can change, but the code itself cannot.
        return "UPDATE CustomerCard SET IsActive=?,ValidFrom=?,ValidUntil=?, CustomerId=?,IsSuspended=? where CardCode=?";
    }

    private static String insertWithIdQuery()
    {
        // CustomerId follows the 42 standard columns, so its value binds at
        // FIRST_ELEMENT_AFTER_STANDARD_PARAM. Both dates come from the server.
        String query = "INSERT INTO Customer("
                + "IsActive,"
                + "Name,"
                + "Town,"
                + "PostalCode,"
                + "Street,"
                + "House,"
                + "BankName,"
                + "BankAccount,"
                + "Nip,"
                + "Phone,"
                + "Email,"
                + "LevelNumber,"
                + "Customer,"
                + "Producer,"
                + "Supplier,"
                + "IsRetailCustomer,"
                + "ShortName,"
                + "Code,"
                + "Shop    "
                + ",Desc1, "
                + "LoyaltyPoints, "
                + "Rebate, "
                + "BirthDate"
                + ",ReceiverRebate"
                + ",SupplierRebate"
                + ",ReceiverPaymentFormId"
                + ",SupplierPaymentFormId"
                + ",ReceiverPaymentTime"
                + ",SupplierPaymentTime"
                + ",ReceiverMaxPaymentTimeLimit"
                + ",ReceiverMaxTradeCredit"
                + ",ReceiverDefaultTradeLevel"
                + ",SupplierDeliveryTime"
                + ",SupplierFullBlockade"
                + ",SupplierBuyPriceOnInvoice"
                + ",SupplierBuyValueOnInvoice"
                + ",SupplierComputeVatInAnyVatRate"
                + ",MoverIdJD "
                + ",AcceptanceProposalDescJD "
                + ",ProposalDescJD "
                + ",ProposalStatusJD "
                + ",RefereeSurnameJD "
                + ",CustomerId"
                + ",Creation,LastUpdate"
                + ") "
                + "VALUES("
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, "
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, getdate(),getdate())";
        return query;
    }

    private static String updateIdQuery()
    {
        // WHERE CustomerId binds at 43, and LastUpdate becomes server time.
        String query = "UPDATE Customer SET IsActive=?,"
                + "Name=?,"
                + "Town=?,"
                + "PostalCode=?,"
                + "Street=?,"
                + "House=?,"
                + "BankName=?,"
                + "BankAccount=?,"
                + "Nip=?,"
                + "Phone=?,"
                + "Email=?,"
                + "LevelNumber=?,"
                + "Customer=?,"
                + "Producer=?,"
                + "Supplier=?,"
                + "IsRetailCustomer=?,"
                + "ShortName=?,"
                + "Code=?,"
                + "Shop=?    "
                + ",Desc1=?, "
                + "LoyaltyPoints=?, "
                + "Rebate=?, "
                + "BirthDate=?"
                + ",ReceiverRebate=?"
                + ",SupplierRebate=?"
                + ",ReceiverPaymentFormId=?"
                + ",SupplierPaymentFormId=?"
                + ",ReceiverPaymentTime=?"
                + ",SupplierPaymentTime=?"
                + ",ReceiverMaxPaymentTimeLimit=?"
                + ",ReceiverMaxTradeCredit=?"
                + ",ReceiverDefaultTradeLevel=?"
                + ",SupplierDeliveryTime=?"
                + ",SupplierFullBlockade=?"
                + ",SupplierBuyPriceOnInvoice=?"
                + ",SupplierBuyValueOnInvoice=?"
                + ",SupplierComputeVatInAnyVatRate=?"
                + ",MoverIdJD=?"
                + ",AcceptanceProposalDescJD=? "
                + ",ProposalDescJD=? "
                + ",ProposalStatusJD=? "
                + ",RefereeSurnameJD=? "
                + ",LastUpdate=getdate() WHERE CustomerId=?";
        return query;
    }

    private static String getIsExtCustomerCard()
    {
        // Probe for a card by customer and code. dataExchangeCustomerAddCard treats an
        // ESqlDbException here as "card not present".
        return "Select 1 from CustomerCard WHERE CustomerId=? and CardCode=?";
    }

    public static void dataExchangeCustomerWrite(UdrStruct customer, ISqlDbResource _resource, String description, Map<Integer, UdrIdentifier> listOfIds, boolean close, IUdrIdFactory idFactory) throws EDataExchangeException
    {
        // Applies one incoming data-exchange customer in its own transaction, using the struct's
        // integer CustomerId directly as the database id. listOfIds decides between insert and
        // update: an id missing from its keys is inserted with that explicit id, and an id present
        // is updated. listOfIds is only read here. A struct without CustomerId writes nothing, yet
        // the empty transaction is still committed.
        try
        {
            locStartTransaction(_resource);

            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();

            try
            {
                if (customer.hasField("CustomerId"))
                {
                    // klient zapisywany z podanym id
                    int extId = customer.getFieldIntegerValue("CustomerId");

                    if (listOfIds.containsKey(extId) == false)
                    {
                        paramList = addParams(customer, idFactory);

                        paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, extId));
                        String addToStringQuery = "";
                        // On SQL Server the explicit id needs IDENTITY_INSERT switched on in the
                        // same batch.
                        if (_resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                        {
                            addToStringQuery = "SET IDENTITY_INSERT customer ON;";
                        }
                        String query = addToStringQuery + insertWithIdQuery();

                        TSqlDbFactory.write(_resource, query, paramList, "", false);

                        // po wstawieniu z jawnym id ustawia sekwencję w PostgreSQL
                        try
                        {
                            String sql = "";
                            if (_resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)
                            {
                                // setval with true makes the next generated value
                                // max(CustomerId)+1. Example: max 120 means the next id without an
                                // explicit value is 121. An error here is ignored and does not
                                // abort the insert.
                                sql = "SELECT pg_catalog.setval('customer_customerid_seq', (select max(CustomerID) from Customer), true);";
                                TSqlDbNamedFactory.write(_resource, sql, TSqlDbNamedFactory.createEmptyParamList(), "", false);
                            }
                        } catch (ESqlDbException ex)
                        {

                        }

                        // The customer is re-read to obtain its CustomerId identifier for the card
                        // statements below.
                        UdrStruct struck = customerReadById(idFactory.createFromInt(extId), _resource, false, idFactory);

                        if (customer.hasField("Cards"))
                        {
                            UdrTable ct = customer.getFieldTableValue("Cards");
                            // All existing cards are deactivated, then every incoming card is
                            // inserted as a new row. Old card rows remain with IsActive 0.
                            TSqlDbFactory.write(_resource, deleteCardQuery(), TSqlDbFactory.createOneIntIdParamList(struck.getFieldIdentifierValue("CustomerId"), idFactory), "", false);

                            for (int i = 0; i < ct.getCount(); i++)
                            {
                                ArrayList<ISqlDbStatementParam> parList = new ArrayList<ISqlDbStatementParam>();
                                UdrStruct oneCard = (UdrStruct) ct.getValue(i);
                                try
                                {

                                    parList = addParamsCard(oneCard, struck);

                                    TSqlDbFactory.write(_resource, insertCardQuery(), parList, "", false);

                                } catch (UdrException ex)
                                {
                                    throw new ESqlDbException("Błąd w funkcji CustomerWrite", ex);
                                }

                            }
                        }

                    } else
                    {
                        // Updates do not touch cards; only the insert branch rewrites them.
                        paramList = addParams(customer, idFactory);
                        paramList.add(TSqlDbFactory.createParam(FIRST_ELEMENT_AFTER_STANDARD_PARAM, extId));
                        String query = updateIdQuery();
                        TSqlDbFactory.write(_resource, query, paramList, "", false);

                    }

                    // produkty dostawcy
                    if (customer.hasField("SupplierProducts"))
                    {
                        // SupplierProducts replaces the whole supplier product set on both the
                        // insert and the update branch.
                        customerDataExchangeWriteProductsOfProducer(extId, customer.getFieldTableValue("SupplierProducts"), _resource, false, idFactory);
                    }
                }
            } catch (UdrException ex)
            {
                throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta", ex);
            }

            locCommitTransaction(_resource);

        } catch (EDbNoneTransactionException ex)
        {
            locRollbackTransaction(_resource);
            throw new EDataExchangeException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta - mie mozna rozpocząć tranzakcji", ex);

        } catch (ESqlDbException ex)
        {
            locRollbackTransaction(_resource);
            ex.printStackTrace();
            throw new EDataExchangeException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta" + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }

        }

    }

    public static void dataExchangeCustomerDelete(String extId, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws EDataExchangeException
    {
        try
        {

            // Soft-deletes by external id in one transaction, cards first and then the customer,
            // like customerDeleteById. A customer that cannot be read by extId surfaces as
            // EDataExchangeException after rollback.
            locStartTransaction(_resource);

            ArrayList<ISqlDbStatementParam> param = null;
            try
            {
                UdrStruct customer = customerReadByExtId(extId, _resource, idFactory);
                param = TSqlDbFactory.createOneIntIdParamList(customer.getFieldIdentifierValue("CustomerId"), idFactory);
                TSqlDbFactory.write(_resource, deleteCardQuery(), param, "", false);

                param = TSqlDbFactory.createOneIntIdParamList(customer.getFieldIdentifierValue("CustomerId"), idFactory);
                TSqlDbFactory.write(_resource, deleteQuery(), param, "", false);
            } catch (UdrException ex)
            {
                locRollbackTransaction(_resource);
                throw new EDataExchangeException("DataExchange - błąd przy usuwaniu klienta o extid = " + extId + ex.getMessage(), ex);
            } catch (ESqlDbException ex)
            {
                locRollbackTransaction(_resource);
                throw new EDataExchangeException("DataExchange - błąd przy usuwaniu klienta o extid = " + extId + ex.getMessage(), ex);
            }

            locCommitTransaction(_resource);
        } catch (EDbNoneTransactionException ex)
        {
            locRollbackTransaction(_resource);
            throw new EDataExchangeException("DataExchange - błąd przy usuwaniu klienta o extid = " + extId, ex);

        } finally
        {
            if (close)
            {
                _resource.release();
            }

        }

    }

    private static String deleteAllWithExtIdQuery()
    {
        // No WHERE clause, so every customer row is deactivated and its LastUpdate moved.
        return "UPDATE Customer SET  IsActive=0 ,LastUpdate=getDate() ";
    }

    private static String deleteWithExtIdQuery()
    {
        return "UPDATE Customer SET  IsActive=?  , LastUpdate = getdate() WHERE externalid = ? ";
    }

    public static void dataExchangeCustomerDeleteAll(ISqlDbResource _resource, boolean close) throws EDataExchangeException
    {
        try
        {

            // Runs the blanket deactivation without a transaction of its own. close is passed to
            // the write and also drives the release below.
            ArrayList<ISqlDbStatementParam> param = null;
            try
            {
                param = TSqlDbFactory.createEmptyParamList();
                TSqlDbFactory.write(_resource, deleteAllWithExtIdQuery(), param, "", close);
            } catch (ESqlDbException ex)
            {

                throw new EDataExchangeException("DataExchange - błąd przy usuwaniu wszystkich klientów " + ex.getMessage(), ex);
            }

        } finally
        {
            if (close)
            {
                _resource.release();
            }

        }

    }

    public static void dataExchangeCustomerDeleteAllWithoutSelected(ArrayList<String> listOfExtIdsNotToDelete, ISqlDbResource _resource, boolean close) throws EDataExchangeException
    {
        try
        {
            // Deactivates every active customer whose external id is not in the keep list, in one
            // transaction. Example: active ids {A, B, C} and keep list {B} deactivate A and C. An
            // empty difference starts no transaction. Matching is exact String equality, so case
            // matters.
            ArrayList<String> existIds = getActiveCustomerWithExternalId(_resource, false);
            existIds.removeAll(listOfExtIdsNotToDelete);
            if (existIds.size() > 0)
            {
                // The resource's own start and commit are used here instead of the loc helpers, so
                // start and commit failures propagate as EDataExchangeException.
                _resource.startTransaction();
                for (int i = 0; i < existIds.size(); i++)
                {
                    try
                    {
                        ArrayList<ISqlDbStatementParam> paramList = TSqlDbFactory.createEmptyParamList();
                        paramList.add(TSqlDbFactory.createParam(1, 0));
                        paramList.add(TSqlDbFactory.createParam(2, existIds.get(i)));
                        TSqlDbFactory.write(_resource, deleteWithExtIdQuery(), paramList, "", false);
                    } catch (ESqlDbException ex)
                    {
                        // Rollback happens before rethrowing, so no partial deactivation is
                        // committed.
                        _resource.rollbackTransaction();
                        throw new EDataExchangeException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można usunąć klienta" + ex.getMessage(), ex);
                    }

                }
                _resource.commitTransaction();

            }

        } catch (SqlDbOutOfResourcesException ex)
        {
            throw new EDataExchangeException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + ex.getMessage(), ex);
        } catch (SqlDbNoneTransactionException ex)
        {
            throw new EDataExchangeException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + ex.getMessage(), ex);
        } catch (SQLException ex)
        {
            throw new EDataExchangeException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można zatwierdzić tranzakcji" + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }

        }

    }

    static ArrayList<String> getActiveCustomerWithExternalId(ISqlDbResource _resource, boolean close) throws EDataExchangeException
    {
        try
        {
            // Collects the non-null, non-empty external ids of active customers. Duplicates are
            // kept, and removeAll in the caller removes every copy of a kept id.
            String query = " select externalid from customer where isactive=? ";
            ArrayList<ISqlDbStatementParam> paramList = TSqlDbFactory.createEmptyParamList();
            paramList.add(TSqlDbFactory.createParam(1, 1));
            UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(_resource, query, paramList, null, false);
            ArrayList<String> listOfExtId = new ArrayList<String>();
            while (it.next())
            {
                String extId = it.getCurrentValue().getFieldStringValue("externalid");
                if (extId != null)
                {
                    if (extId.length() > 0)
                    {
                        listOfExtId.add(extId);
                    }
                }
            }
            it.close();
            return listOfExtId;

        } catch (ESqlDbException ex)
        {
            throw new EDataExchangeException("Błąd w funkcji getActiveCustomerWithExternalId " + ex.getMessage(), ex);
        } catch (UdrException ex)
        {
            throw new EDataExchangeException("Błąd w funkcji getActiveCustomerWithExternalId " + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }
    }

    public static void dataExchangeCustomerAddCard(UdrStruct card, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws EDataExchangeException
    {
        try
        {
            // Inserts or updates a card for the customer named by CustomerExtId. Any
            // ESqlDbException during the lookups, including an unknown external id, clears
            // isTheCard and leads to an insert. No transaction is started here.
            String customerExtId = card.getFieldStringValue("CustomerExtId");
            UdrStruct customer = null;
            boolean isTheCard = true;
            try
            {
                customer = customerReadByExtId(customerExtId, _resource, idFactory);
                ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
                paramList.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                paramList.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
                TSqlDbFactory.readStructWithRowConv(_resource, getIsExtCustomerCard(), paramList, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);

            } catch (ESqlDbException ex)
            {
                isTheCard = false;
            }
            ArrayList<ISqlDbStatementParam> parList = new ArrayList<ISqlDbStatementParam>();
            parList = addParamsCard(card, customer);
            try
            {
                if (isTheCard == false)
                {
                    TSqlDbFactory.write(_resource, insertCardQuery(), parList, "", close);
                } else
                {
                    // The update branch appends ValidUntil at 6 and the card code at 7, the WHERE
                    // placeholder of updateCardQuery, to the list built by addParamsCard.
                    parList.add(TSqlDbFactory.createParam(6, card.getFieldDateValue("ValidUntil")));
                    parList.add(TSqlDbFactory.createParam(7, card.getFieldStringValue("CardCode")));
                    TSqlDbFactory.write(_resource, updateCardQuery(), parList, "", close);
                }
            } catch (ESqlDbException ex)
            {
                throw new EDataExchangeException("DataExchange - Błąd w przy zapisie/modyfikacji karty klienta " + ex.getMessage(), ex);
            }
        } catch (UdrException ex)
        {
            throw new EDataExchangeException("DataExchange - Błąd w przy zapisie/modyfikacji karty klienta " + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    public static void dataExchangeCustomerCardDelete(UdrStruct card, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws EDataExchangeException
    {
        try
        {
            ArrayList<ISqlDbStatementParam> paramList = null;
            UdrStruct customer = null;
            try
            {
                // An unknown external id makes this a silent no-op. Otherwise only the one card
                // with this code under that customer is deactivated.
                customer = customerReadByExtId(card.getFieldStringValue("CustomerExtId"), _resource, idFactory);
            } catch (ESqlDbException ex)
            {
                customer = null;
            }
            if (customer != null)
            {
                paramList = new ArrayList<ISqlDbStatementParam>();
                paramList.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                paramList.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
                TSqlDbFactory.write(_resource, deleteSingleCardQuery(), paramList, "", close);
            }

        } catch (ESqlDbException ex)
        {
            throw new EDataExchangeException("DataExchange - błąd przy kasowaniu karty klienta" + ex.getMessage(), ex);
        } catch (UdrException ex)
        {
            throw new EDataExchangeException("DataExchange - błąd przy kasowaniu karty klienta " + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    public static void dataExchangeCustomerCardSuspend(UdrStruct card, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws EDataExchangeException
    {
        try
        {
            // Unlike the delete and restore variants, a failed customer lookup is not swallowed
            // here; it surfaces as EDataExchangeException.
            UdrStruct customer = customerReadByExtId(card.getFieldStringValue("CustomerExtId"), _resource, idFactory);
            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
            paramList.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            paramList.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            TSqlDbFactory.write(_resource, suspendSingleCardQuery(), paramList, "", close);

        } catch (ESqlDbException ex)
        {
            throw new EDataExchangeException("DataExchange - błąd przy zawieszaniu karty klienta " + ex.getMessage(), ex);
        } catch (UdrException ex)
        {
            throw new EDataExchangeException("DataExchange - błąd przy zawieszaniu karty klienta " + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    public static void dataExchangeCustomerCardRestore(UdrStruct card, ISqlDbResource _resource, boolean close, IUdrIdFactory idFactory) throws EDataExchangeException
    {
        try
        {
            ArrayList<ISqlDbStatementParam> paramList = null;
            UdrStruct customer = null;
            try
            {
                // An unknown external id makes this a silent no-op, as in
                // dataExchangeCustomerCardDelete.
                customer = customerReadByExtId(card.getFieldStringValue("CustomerExtId"), _resource, idFactory);
            } catch (ESqlDbException ex)
            {
                customer = null;
            }
            if (customer != null)
            {
                paramList = new ArrayList<ISqlDbStatementParam>();
                paramList.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                paramList.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
                TSqlDbFactory.write(_resource, restoreSingleCardQuery(), paramList, "", close);
            }
        } catch (ESqlDbException ex)
        {
            throw new EDataExchangeException("DataExchange - błąd przy przywracaniu karty klienta " + ex.getMessage(), ex);
        } catch (UdrException ex)
        {
            throw new EDataExchangeException("DataExchange - błąd przy przywracaniu karty klienta " + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    public static void dataExchangeCustomerAddExternalId(UdrStruct customer, ISqlDbResource _resource, boolean close) throws EDataExchangeException
    {
        try
        {
            // Copies the struct's CustomerExtId into ExternalId, converting the id with the shared
            // factory from JCentralDbControllerFactory. customerWrite calls this after inserts
            // with a generated id and after every update, but not after inserts with an explicit
            // id.
            ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
            paramList.add(TSqlDbFactory.createParam(1, customer.getFieldStringValue("CustomerExtId")));
            paramList.add(TSqlDbFactory.createParam(2, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));

            TSqlDbFactory.write(_resource, updateExternalId(), paramList, "", false);

        } catch (ESqlDbException ex)
        {
            throw new EDataExchangeException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId   - dodanie klientowi zewnetrzego identyfikatora " + ex.getMessage(), ex);
        } catch (UdrException ex)
        {
            throw new EDataExchangeException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId  - dodanie klientowi zewnetrzego identyfikatora " + ex.getMessage(), ex);
        } finally
        {
            if (close)
            {
                _resource.release();
            }
        }

    }

    /**
     * One-field converter used by the existence probes. It reads only the LastUpdate column, so
     * any query it serves must select that column.
     */
    private static class TLastUpdateConverter implements UdrRowConverter
    {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlColumnMap
        )
        {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
            resultColumnMap.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));

            return resultColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap sqlColumnMap, Object[] sqlRow
        ) throws UdrException
        {
            Object[] resultObject = new Object[1];

            resultObject[0] = ((Date) sqlRow[sqlColumnMap.get("LastUpdate").getColumnNumber()]);

            return resultObject;
        }

    }

    /**
     * Folds the fanned-out rows of one customer from selectQuery into a 51-slot struct. Scalar
     * fields come from the first row, while cards and category values are collected across all
     * rows. The slot numbers in convertColumnMap are the array indexes filled in convertRowList,
     * so both must change together.
     */
    private static class TCustomerVerticalConverter implements UdrVerticalConverter
    {

        private IUdrIdFactory locIdFactory = null;

        public TCustomerVerticalConverter(IUdrIdFactory idFactory)
        {
            locIdFactory = idFactory;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColumnMap)
        {
            UdrRowConverter.UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();

            resultColumnMap.put("CustomerId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            resultColumnMap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("Name", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            resultColumnMap.put("City", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            resultColumnMap.put("ZIPCode", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
            resultColumnMap.put("Street", new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
            resultColumnMap.put("House", new TUdrColumnMapItem(6, UdrStruct.FieldType.STRING));
            resultColumnMap.put("BankName", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
            resultColumnMap.put("BankAccount", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
            resultColumnMap.put("NIP", new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING));
            resultColumnMap.put("PhoneNumber", new TUdrColumnMapItem(10, UdrStruct.FieldType.STRING));
            resultColumnMap.put("Email", new TUdrColumnMapItem(11, UdrStruct.FieldType.STRING));
            resultColumnMap.put("Cards", new TUdrColumnMapItem(12, UdrStruct.FieldType.TABLE));
            resultColumnMap.put("Creation", new TUdrColumnMapItem(13, UdrStruct.FieldType.DATE));
            resultColumnMap.put("LastUpdate", new TUdrColumnMapItem(14, UdrStruct.FieldType.DATE));
            resultColumnMap.put("DiscountLevel", new TUdrColumnMapItem(15, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("DiscountRate", new TUdrColumnMapItem(16, UdrStruct.FieldType.BIGDECIMAL));
            resultColumnMap.put("Categories", new TUdrColumnMapItem(17, UdrStruct.FieldType.TABLE));
            resultColumnMap.put("Producer", new TUdrColumnMapItem(18, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("Supplier", new TUdrColumnMapItem(19, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("Customer", new TUdrColumnMapItem(20, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("IsRetailCustomer", new TUdrColumnMapItem(21, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("ShortName", new TUdrColumnMapItem(22, UdrStruct.FieldType.STRING));

            resultColumnMap.put("ExternalId", new TUdrColumnMapItem(23, UdrStruct.FieldType.STRING));
            resultColumnMap.put("Code", new TUdrColumnMapItem(24, UdrStruct.FieldType.STRING));
            resultColumnMap.put("ProdArtCount", new TUdrColumnMapItem(25, UdrStruct.FieldType.INTEGER));

            resultColumnMap.put("Shop", new TUdrColumnMapItem(26, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("Desc1", new TUdrColumnMapItem(27, UdrStruct.FieldType.STRING));
            resultColumnMap.put("LoyaltyPoints", new TUdrColumnMapItem(28, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("Rebate", new TUdrColumnMapItem(29, UdrStruct.FieldType.BIGDECIMAL));
            resultColumnMap.put("BirthDate", new TUdrColumnMapItem(30, UdrStruct.FieldType.DATE));

            resultColumnMap.put("ReceiverRebate", new TUdrColumnMapItem(31, UdrStruct.FieldType.BIGDECIMAL));
            resultColumnMap.put("SupplierRebate", new TUdrColumnMapItem(32, UdrStruct.FieldType.BIGDECIMAL));
            resultColumnMap.put("ReceiverPaymentFormId", new TUdrColumnMapItem(33, UdrStruct.FieldType.IDENTIFIER));
            resultColumnMap.put("SupplierPaymentFormId", new TUdrColumnMapItem(34, UdrStruct.FieldType.IDENTIFIER));
            resultColumnMap.put("ReceiverPaymentTime", new TUdrColumnMapItem(35, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("SupplierPaymentTime", new TUdrColumnMapItem(36, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("ReceiverMaxPaymentTimeLimit", new TUdrColumnMapItem(37, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("ReceiverMaxTradeCredit", new TUdrColumnMapItem(38, UdrStruct.FieldType.BIGDECIMAL));
            resultColumnMap.put("ReceiverDefaultTradeLevel", new TUdrColumnMapItem(39, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("SupplierDeliveryTime", new TUdrColumnMapItem(40, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("SupplierFullBlockade", new TUdrColumnMapItem(41, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("SupplierBuyPriceOnInvoice", new TUdrColumnMapItem(42, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("SupplierBuyValueOnInvoice", new TUdrColumnMapItem(43, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("SupplierComputeVatInAnyVatRate", new TUdrColumnMapItem(44, UdrStruct.FieldType.INTEGER));

            resultColumnMap.put("AcceptanceProposalDescJD", new TUdrColumnMapItem(45, UdrStruct.FieldType.STRING));
            resultColumnMap.put("MoverIdJD", new TUdrColumnMapItem(46, UdrStruct.FieldType.IDENTIFIER));
            resultColumnMap.put("ProposalDescJD", new TUdrColumnMapItem(47, UdrStruct.FieldType.STRING));
            resultColumnMap.put("ProposalStatusJD", new TUdrColumnMapItem(48, UdrStruct.FieldType.INTEGER));
            resultColumnMap.put("RefereeSurnameJD", new TUdrColumnMapItem(49, UdrStruct.FieldType.STRING));
            resultColumnMap.put("ShopIdJD", new TUdrColumnMapItem(50, UdrStruct.FieldType.IDENTIFIER));
            return resultColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap sqlColumnMap, ArrayList<Object[]> sqlRowList) throws UdrException
        {

            Object[] resultObject = new Object[51];
            // Row 0 supplies the per-customer columns, since the Customer columns repeat on every
            // row of the group.
            resultObject[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRowList.get(0)[sqlColumnMap.get("CustomerId").getColumnNumber()]));
            INumber er = TNumbersFactory.ZERO;
            // IsActive 1 reads as IsDeleted false; 0 or any other value reads as deleted.
            resultObject[1] = ((Integer) sqlRowList.get(0)[sqlColumnMap.get("IsActive").getColumnNumber()]) == 1 ? new Boolean(false) : new Boolean(true);
            String nameDefStr = "";
            // Null text columns become empty strings, never null.
            resultObject[2] = (sqlRowList.get(0)[sqlColumnMap.get("Name").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Name").getColumnNumber()].toString() : nameDefStr;
            String townDefStr = "";
            resultObject[3] = (sqlRowList.get(0)[sqlColumnMap.get("Town").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Town").getColumnNumber()].toString() : townDefStr;
            String postalCodeDefStr = "";
            resultObject[4] = (sqlRowList.get(0)[sqlColumnMap.get("PostalCode").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("PostalCode").getColumnNumber()].toString() : postalCodeDefStr;
            String streetDefStr = "";
            resultObject[5] = (sqlRowList.get(0)[sqlColumnMap.get("Street").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Street").getColumnNumber()].toString() : streetDefStr;
            String houseDefStr = "";
            resultObject[6] = (sqlRowList.get(0)[sqlColumnMap.get("House").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("House").getColumnNumber()].toString() : houseDefStr;

            String bankNameDefStr = "";
            resultObject[7] = (sqlRowList.get(0)[sqlColumnMap.get("BankName").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("BankName").getColumnNumber()].toString() : bankNameDefStr;
            String bankAccountDefStr = "";
            resultObject[8] = (sqlRowList.get(0)[sqlColumnMap.get("BankAccount").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("BankAccount").getColumnNumber()].toString() : bankAccountDefStr;
            String nipDefStr = "";
            resultObject[9] = (sqlRowList.get(0)[sqlColumnMap.get("Nip").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Nip").getColumnNumber()].toString() : nipDefStr;
            String phoneDefStr = "";
            resultObject[10] = (sqlRowList.get(0)[sqlColumnMap.get("Phone").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Phone").getColumnNumber()].toString() : phoneDefStr;
            String emailDefStr = "";
            resultObject[11] = (sqlRowList.get(0)[sqlColumnMap.get("Email").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Email").getColumnNumber()].toString() : emailDefStr;
            TBaseUdrTable cardTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            TBaseUdrTable catTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // kategorie deduplikowane po kluczu z identyfikatora wartości kategorii
            Map<String, UdrStruct> mapCat = new HashMap<String, UdrStruct>();

            for (int i = 0; i < sqlRowList.size(); i++)
            {
                TBasicUdrStruct cardUdrStruct = new TBasicUdrStruct();

                TBasicUdrStruct categoryUdr = new TBasicUdrStruct();
                // A row adds a category only when both its ids are present. Example: 2 cards and 1
                // category value give 2 rows but a single category entry.
                if ((sqlRowList.get(i)[sqlColumnMap.get("categoryId").getColumnNumber()] != null) && (sqlRowList.get(i)[sqlColumnMap.get("categoryValueId").getColumnNumber()] != null))
                {
                    categoryUdr.addIdentifierValue("CatVal", locIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(sqlRowList.get(i)[sqlColumnMap.get("CategoryValueId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(sqlRowList.get(i)[sqlColumnMap.get("CategoryId").getColumnNumber()])));
                    categoryUdr.addIdentifierValue("Cat", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRowList.get(i)[sqlColumnMap.get("categoryId").getColumnNumber()])));
                    mapCat.put(categoryUdr.getFieldIdentifierValue("CatVal").toString() + categoryUdr.getFieldIdentifierValue("CatVal").toString(), categoryUdr);
                }

                // Rows whose card columns are NULL, such as those of a customer without active
                // cards, add no card.
                if (sqlRowList.get(i)[sqlColumnMap.get("CustomerCardId").getColumnNumber()] != null)
                {
                    cardUdrStruct.addIdentifierValue("CustomerCardId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRowList.get(i)[sqlColumnMap.get("CustomerCardId").getColumnNumber()])));
                    if ((sqlRowList.get(i)[sqlColumnMap.get("CardIsActive").getColumnNumber()] != null))
                    {
                        // IsActive == 0 oznacza kartę usuniętą
                        cardUdrStruct.addBooleanValue("IsDeleted", ((TNumbersFactory.createNumber(sqlRowList.get(i)[sqlColumnMap.get("CardIsActive").getColumnNumber()].toString())).asInt() == 0) ? new Boolean(true) : new Boolean(false));
                    } else
                    {
                        // A missing CardIsActive value is taken as deleted.
                        cardUdrStruct.addBooleanValue("IsDeleted", true);
                    }

                    cardUdrStruct.addIdentifierValue("CustomerId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRowList.get(i)[sqlColumnMap.get("CustomerId").getColumnNumber()])));
                    String cardCodeDef = "";
                    cardUdrStruct.addStringValue("CardCode", (sqlRowList.get(i)[sqlColumnMap.get("CardCode").getColumnNumber()] != null) ? sqlRowList.get(i)[sqlColumnMap.get("CardCode").getColumnNumber()].toString() : cardCodeDef);

                    // A null ValidFrom becomes the current time instead of staying null.
                    if (sqlRowList.get(i)[sqlColumnMap.get("ValidFrom").getColumnNumber()] != null)
                    {
                        cardUdrStruct.addDateValue("ValidFrom", (java.util.Date) sqlRowList.get(i)[sqlColumnMap.get("ValidFrom").getColumnNumber()]);
                    } else
                    {
                        cardUdrStruct.addDateValue("ValidFrom", new java.util.Date());
                    }

                    // The ValidUntil column is stored under the field name Date, which
                    // addParamsCardFromCustomerWrite reads back. A null end date becomes the
                    // current time.
                    if (sqlRowList.get(i)[sqlColumnMap.get("ValidUntil").getColumnNumber()] != null)
                    {

                        cardUdrStruct.addDateValue("Date", (java.util.Date) sqlRowList.get(i)[sqlColumnMap.get("ValidUntil").getColumnNumber()]);
                    } else
                    {
                        cardUdrStruct.addDateValue("Date", new java.util.Date());
                    }

                    // IsSuspended 1 becomes Lock true, and any other value becomes false.
                    cardUdrStruct.addBooleanValue("Lock", ((((Integer) sqlRowList.get(i)[sqlColumnMap.get("IsSuspended").getColumnNumber()])) == 1) ? new Boolean(true) : new Boolean(false));

                    cardTable.addElement(cardUdrStruct);

                }

            }

            // HashMap iteration order is unspecified, so Categories come out in no fixed order.
            for (Iterator<String> it = mapCat.keySet().iterator(); it.hasNext();)
            {
                String key = it.next();
                UdrStruct help = null;
                help = mapCat.get(key);
                catTable.addElement(help);
            }

            resultObject[17] = catTable;

            resultObject[12] = cardTable;
            resultObject[13] = (Date) sqlRowList.get(0)[sqlColumnMap.get("Creation").getColumnNumber()];
            resultObject[14] = (Date) sqlRowList.get(0)[sqlColumnMap.get("LastUpdate").getColumnNumber()];
            resultObject[15] = (Integer) sqlRowList.get(0)[sqlColumnMap.get("LevelNumber").getColumnNumber()];
            resultObject[16] = (BigDecimal) sqlRowList.get(0)[sqlColumnMap.get("DiscountRate").getColumnNumber()];
            // A customer without a discount level gets rate 0.
            if (resultObject[16] == null)
            {
                resultObject[16] = new BigDecimal(0);
            }
            resultObject[18] = ((Integer) sqlRowList.get(0)[sqlColumnMap.get("Producer").getColumnNumber()]) == 1;
            resultObject[19] = ((Integer) sqlRowList.get(0)[sqlColumnMap.get("Supplier").getColumnNumber()]) == 1;
            resultObject[20] = ((Integer) sqlRowList.get(0)[sqlColumnMap.get("Customer").getColumnNumber()]) == 1;
            resultObject[21] = ((Integer) sqlRowList.get(0)[sqlColumnMap.get("IsRetailCustomer").getColumnNumber()]) == 1;

            String shortNameDefStr = "";
            resultObject[22] = (sqlRowList.get(0)[sqlColumnMap.get("ShortName").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("ShortName").getColumnNumber()].toString() : shortNameDefStr;

            String externalIdDefStr = "";
            resultObject[23] = (sqlRowList.get(0)[sqlColumnMap.get("ExternalId").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("ExternalId").getColumnNumber()].toString() : externalIdDefStr;

            String codeDefStr = "";
            resultObject[24] = (sqlRowList.get(0)[sqlColumnMap.get("Code").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Code").getColumnNumber()].toString() : codeDefStr;
            resultObject[25] = (Integer) sqlRowList.get(0)[sqlColumnMap.get("ProdArtCount").getColumnNumber()];

            // A NULL Shop column reads as false.
            if (sqlRowList.get(0)[sqlColumnMap.get("Shop").getColumnNumber()] != null)
            {
                resultObject[26] = ((Integer) sqlRowList.get(0)[sqlColumnMap.get("Shop").getColumnNumber()]) == 1;
            } else
            {
                resultObject[26] = false;
            }

            String desc1DefStr = "";
            resultObject[27] = (sqlRowList.get(0)[sqlColumnMap.get("Desc1").getColumnNumber()] != null) ? sqlRowList.get(0)[sqlColumnMap.get("Desc1").getColumnNumber()].toString() : desc1DefStr;

            resultObject[28] = (Integer) sqlRowList.get(0)[sqlColumnMap.get("LoyaltyPoints").getColumnNumber()];
            // Missing loyalty points read as 0, and a missing rebate reads as BigDecimal.ZERO.
            if (resultObject[28] == null)
            {
                resultObject[28] = 0;
            }
            resultObject[29] = (BigDecimal) sqlRowList.get(0)[sqlColumnMap.get("Rebate").getColumnNumber()];
            if (resultObject[29] == null)
            {
                resultObject[29] = BigDecimal.ZERO;
            }

            resultObject[30] = (Date) sqlRowList.get(0)[sqlColumnMap.get("BirthDate").getColumnNumber()];
            // A missing birth date becomes the current time from TDateTimeFactory rather than
            // null.
            if (resultObject[30] == null)
            {
                resultObject[30] = TDateTimeFactory.createDateTime().getTime();
            }

            // Slots 31 to 50 are filled by DbFactory helpers keyed by column name. Slot 50
            // (ShopIdJD) comes from the ShopId column of the active CustomerShopJD link.
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 31, "ReceiverRebate", ISqlDbStatementBaseParam.ParamType.NUMBER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 32, "SupplierRebate", ISqlDbStatementBaseParam.ParamType.NUMBER, sqlColumnMap);

            DbFactory.fillDataWithDefaultIfNullIdentifier(resultObject, sqlRowList, 33, "ReceiverPaymentFormId", sqlColumnMap, locIdFactory);
            DbFactory.fillDataWithDefaultIfNullIdentifier(resultObject, sqlRowList, 34, "SupplierPaymentFormId", sqlColumnMap, locIdFactory);

            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 35, "ReceiverPaymentTime", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 36, "SupplierPaymentTime", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 37, "ReceiverMaxPaymentTimeLimit", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 38, "ReceiverMaxTradeCredit", ISqlDbStatementBaseParam.ParamType.NUMBER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 39, "ReceiverDefaultTradeLevel", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 40, "SupplierDeliveryTime", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 41, "SupplierFullBlockade", ISqlDbStatementBaseParam.ParamType.BOOLEAN, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 42, "SupplierBuyPriceOnInvoice", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 43, "SupplierBuyValueOnInvoice", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 44, "SupplierComputeVatInAnyVatRate", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);

            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 45, "AcceptanceProposalDescJD", ISqlDbStatementBaseParam.ParamType.STRING, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNullIdentifier(resultObject, sqlRowList, 46, "MoverIdJD", sqlColumnMap, locIdFactory);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 47, "ProposalDescJD", ISqlDbStatementBaseParam.ParamType.STRING, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 48, "ProposalStatusJD", ISqlDbStatementBaseParam.ParamType.INTEGER, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNull(resultObject, sqlRowList, 49, "RefereeSurnameJD", ISqlDbStatementBaseParam.ParamType.STRING, sqlColumnMap);
            DbFactory.fillDataWithDefaultIfNullIdentifier(resultObject, sqlRowList, 50, "ShopId", sqlColumnMap, locIdFactory);

            return resultObject;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap sqlColumnMap, Object[] lastRow, Object[] currentRow)
        {
            // Starts a new struct whenever CustomerId changes between consecutive rows, so a
            // customer's rows must arrive together. An ORDER BY on CustomerId guarantees that.
            UdrRowConverter.UdrColumnMapItem mappedColumn = sqlColumnMap.get("CustomerId");

            if (UdrFactory.getKeyIdAsInt(lastRow[mappedColumn.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(currentRow[mappedColumn.getColumnNumber()]))
            {
                return true;
            }

            return false;
        }

    }

    /**
     * Converts one CustomerCard row, as selected by selectCardByCardCodeQuery, into a 7-field card
     * struct. Its ids are built with the shared factory from JCentralDbControllerFactory.
     */
    private static class TCustomerCardsUdrRowConverter implements UdrRowConverter
    {

        TCustomerCardsUdrRowConverter()
        {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlColumnMap)
        {

            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();

            resultColumnMap.put("CustomerCardId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            resultColumnMap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            resultColumnMap.put("CustomerId", new TUdrColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
            resultColumnMap.put("CardCode", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            resultColumnMap.put("ValidFrom", new TUdrColumnMapItem(4, UdrStruct.FieldType.DATE));
            resultColumnMap.put("Date", new TUdrColumnMapItem(5, UdrStruct.FieldType.DATE));
            resultColumnMap.put("Lock", new TUdrColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));

            return resultColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap sqlColumnMap, Object[] sqlRow) throws UdrException
        {

            Object[] resultRow = new Object[7];
            String stringDefault = "";

            resultRow[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[sqlColumnMap.get("CustomerCardId").getColumnNumber()]));
            // IsActive == 1 oznacza kartę nieusuniętą
            resultRow[1] = ((Integer) sqlRow[sqlColumnMap.get("IsActive").getColumnNumber()]) == 1 ? new Boolean(false) : new Boolean(true);
            resultRow[2] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(sqlRow[sqlColumnMap.get("CustomerId").getColumnNumber()]));
            resultRow[3] = (sqlRow[sqlColumnMap.get("CardCode").getColumnNumber()] != null) ? sqlRow[sqlColumnMap.get("CardCode").getColumnNumber()].toString() : stringDefault;
            resultRow[4] = (Date) sqlRow[sqlColumnMap.get("ValidFrom").getColumnNumber()];
            // ValidUntil again lands in the field Date. Unlike the vertical converter, null dates
            // stay null here.
            resultRow[5] = (Date) sqlRow[sqlColumnMap.get("ValidUntil").getColumnNumber()];
            resultRow[6] = ((Integer) sqlRow[sqlColumnMap.get("IsSuspended").getColumnNumber()]) == 1 ? new Boolean(true) : new Boolean(false);

            return resultRow;
        }

    }

    /**
     * Reduces each CustomerId group to a single identifier field. With the join-free id queries,
     * each group is one row.
     */
    private static class JCustomerIdVerticalConverter implements UdrVerticalConverter
    {

        private IUdrIdFactory locIdFactory = null;

        public JCustomerIdVerticalConverter(IUdrIdFactory idFactory)
        {
            locIdFactory = idFactory;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sqlColumnMap)
        {
            UdrRowConverter.UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();

            resultColumnMap.put("CustomerId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            return resultColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap sqlColumnMap, ArrayList<Object[]> sqlRowList) throws UdrException
        {
            Object[] resultObject = new Object[1];
            resultObject[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sqlRowList.get(0)[sqlColumnMap.get("CustomerId").getColumnNumber()]));

            return resultObject;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap sqlColumnMap, Object[] lastRow, Object[] currentRow)
        {
            UdrRowConverter.UdrColumnMapItem mappedColumn = sqlColumnMap.get("CustomerId");

            if (UdrFactory.getKeyIdAsInt(lastRow[mappedColumn.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(currentRow[mappedColumn.getColumnNumber()]))
            {
                return true;
            }

            return false;
        }

    }

    public static boolean addNotDefinedCustomer(ISqlDbResource dbResource, boolean close) throws EDataExchangeException
    {
        // Ensures the placeholder customer with id -1 exists. It probes id -1 with getIsCustomer,
        // and only a failed read counts as absent. Returns true after inserting the row and false
        // when it was already found. The row is marked active and flagged as customer, producer,
        // supplier and retail customer at once.
        boolean canAdd = false;
        try
        {
            ArrayList<ISqlDbStatementParam> paramList = TSqlDbFactory.createEmptyParamList();
            paramList.add(TSqlDbFactory.createParam(1, -1));
            TSqlDbFactory.readStructWithRowConv(dbResource, getIsCustomer(), paramList, new TLastUpdateConverter(), "", false);

        } catch (ESqlDbException ex)
        {
            ex.printStackTrace();
            canAdd = true;
        }

        // When the row exists, the resource is released here if requested, because the insert
        // branches and their finally blocks are skipped.
        if (canAdd == false)
        {
            if (close)
            {
                dbResource.release();
            }
            return false;
        }

        // SQL Server needs IDENTITY_INSERT to accept the explicit -1. Other engines get the same
        // insert without that prefix.
        if (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
        {

            String addToStringQuery = "";

            addToStringQuery = addToStringQuery + "SET IDENTITY_INSERT Customer ON ";

            String query = addToStringQuery + " insert into Customer(CustomerId,IsActive,Name,Creation,LastUpdate,Customer,Producer,Supplier,IsRetailCustomer) "
                    + "     values(-1       ,1       ,'<Kontrahent nieustalony>',getDate(),getDate(),1,1,1,1)";

            try
            {

                locStartTransaction(dbResource);

                TSqlDbNamedFactory.write(dbResource, query, new ArrayList<ISqlDbStatementParam>(), "", false);

                locCommitTransaction(dbResource);
            } catch (EDbNoneTransactionException ex)
            {

                locRollbackTransaction(dbResource);
                throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
            } catch (ESqlDbException ex)
            {

                locRollbackTransaction(dbResource);
                throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
            } catch (Exception ex)
            {
                locRollbackTransaction(dbResource);
                ex.printStackTrace();
                throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
            } finally
            {
                if (close)
                {
                    dbResource.release();
                }

            }
        } else
        {
            String query = "insert into Customer(CustomerId,IsActive,Name,Creation,LastUpdate,Customer,Producer,Supplier,IsRetailCustomer) "
                    + "     values(-1       ,1       ,'<Kontrahent nieustalony>',getDate(),getDate(),1,1,1,1)";

            try
            {

                locStartTransaction(dbResource);

                TSqlDbNamedFactory.write(dbResource, query, new ArrayList<ISqlDbStatementParam>(), "", false);

                locCommitTransaction(dbResource);
            } catch (EDbNoneTransactionException ex)
            {
                locRollbackTransaction(dbResource);
                throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
            } catch (ESqlDbException ex)
            {
                locRollbackTransaction(dbResource);
                throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
            } catch (Exception ex)
            {
                locRollbackTransaction(dbResource);
                ex.printStackTrace();
                throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.addNotDefinedProduct", ex);
            } finally
            {
                if (close)
                {
                    dbResource.release();
                }

            }

        }

        return true;
    }

    public static int customerGetMaxId(ISqlDbResource resource) throws ESqlDbException, EDbControllerException
    {
        ArrayList param = new ArrayList();
        // Returns the highest CustomerId, or -1 when the table is empty (MAX yields NULL) or no
        // row comes back. The resource is not released.
        UdrStruct item = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, "SELECT MAX(CustomerId) AS MaxCustomerId FROM Customer", param, null, false);

        if (item != null)
        {
            try
            {
                if (item.getFieldIntegerValue("MaxCustomerId") == null)
                {
                    return -1;
                }

                return item.getFieldIntegerValue("MaxCustomerId");
            } catch (UdrException ex)
            {
                throw new EDbControllerException("[TDbLibCustomer:customerGetMaxId]" + resource.getDbControllerDescription() + " Wystąpił błąd przy odczycie maksymalnego ID kontrahenta.", ex);
            }
        }
        return -1;
    }

    public static void updateCustomerShopJD(UdrIdentifier customerId, UdrIdentifier shopId, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean close) throws ESqlDbException, UdrException
    {

        // Rebinds a customer to one shop. deleteCustomerShopJD first deactivates every existing
        // link and bumps the customer's LastUpdate, and a null or empty shopId stops there with no
        // active link left. Otherwise a row for this customer and shop pair is inserted when none
        // exists, or the existing one is written with the generated update statement.
        deleteCustomerShopJD(customerId, dbResource, idFactory);
        if ((shopId == null) || (shopId.isNull() == true))
        {
            return;
        }
        String query = "SELECT COUNT (*) AS Ilosc FROM CustomerShopJD WHERE CustomerId=:CustomerId AND ShopId=:ShopId";
        ArrayList<ISqlDbStatementNamedParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
        paramList.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, query, paramList, null, false);
        // Statements are generated from the CustomerShopJD field definition. The comment below
        // gives the array order, so index 0 is the insert and index 4 is the update.
        String[] queries = DbFactory.getUpdateAndInsertString(KK20DatabaseDefinition.Customer.CustomerShopJD.getFields(), "CustomerShopJD");

        //    insert, delete ,select ,selectAll, update
        if ((struct == null) || (struct.getFieldIntegerValue("Ilosc") == 0))
        {
            //insert
            query = queries[0];
            // A null count row or a count of 0 both mean no row exists for the pair. The new link
            // is written active.
            paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
            paramList.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
            paramList.add(TSqlDbNamedFactory.createParam("IsActive", 1));
            TSqlDbNamedFactory.write(dbResource, query, paramList, "", false);
        } else
        {
            //update
            query = queries[4];
            paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
            paramList.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
            TSqlDbNamedFactory.write(dbResource, query, paramList, "", false);

        }

    }

    public static void deleteCustomerShopJD(UdrIdentifier customerId, ISqlDbResource dbResource, IUdrIdFactory idFactory) throws UdrException, ESqlDbException
    {
        // Touches LastUpdate first so that since-last-update readers see the changed shop link,
        // then deactivates all of the customer's links. The rows are kept with IsActive 0.
        String query = "UPDATE Customer SET LastUpdate=getDate() WHERE CustomerId=:CustomerId";

        ArrayList<ISqlDbStatementNamedParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
        TSqlDbNamedFactory.write(dbResource, query, paramList, "", false);
        query = "UPDATE CustomerShopJD SET IsActive=0,LastUpdate=getDate() WHERE CustomerId=:CustomerId";

        paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
        TSqlDbNamedFactory.write(dbResource, query, paramList, "", false);
    }

    public static UdrClosableIterator readJdCustomersByShopId(UdrIdentifier shopId, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean close) throws ESqlDbException, UdrException
    {
        try
        {
            // Lists the CustomerIds with an active link to the shop. The converter is built from a
            // one-field definition without Creation and LastUpdate columns, and close is passed to
            // the read as well as driving the release below.
            String query = "SELECT CustomerId FROM CustomerShopJD WHERE ShopId=:ShopId AND IsActive=1";
            ArrayList<ISqlDbStatementNamedParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
            List fields = new ArrayList();
            fields.add(DbFactory.getFieldDefinition("CustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
            UdrRowConverter converter = DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fields, idFactory);
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, query, paramList, converter, close);
            return it;
        } finally
        {
            if (close)
            {
                dbResource.release();
            }
        }

    }

}
