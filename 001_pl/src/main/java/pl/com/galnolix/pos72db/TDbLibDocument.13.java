package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Writes a receipt header row and its item rows through TSqlDbNamedFactory, and adapts the column
 * lists to the schema version of the target database.
 */
public class TDbLibDocument {

    /**
     * Read by every write but never assigned in this class. writeSimpleReceipt dereferences it on
     * its first parameter, so it must hold a factory before any call.
     */
    private static IUdrIdFactory locIdFactory = null;

    /**
     * Writes a simple receipt and its items to the database, then returns the receipt
     * structure combined with its new document id.
     */
    public static UdrStruct writeSimpleReceipt(ISqlDbResource resource,
            boolean releaseResource,
            String userName,
            TDbLibVersionControlBase.VersionOfDatabase database,
            UdrStruct struct) throws ESqlDbException, SqlDbNoneTransactionException, UdrException {

        System.out.println("Początek writeSimpleReceipt()");
        try {
            // Zapisz doc
            String sql;
            ArrayList params;

            sql = "INSERT INTO Receipt("
                    + "PosId, ";
            // ReceiptId is optional. The same hasField test guards the value placeholder and the
            // parameter below, so all three must change together.
            if (struct.hasField("ReceiptId")) {
                sql += "ReceiptId, ";
            }
            sql += "OperatorId, "
                    + "ShiftId, "
                    + "CustomerId, "
                    + "StoreId, "
                    + "IsActive, "
                    + "IsOffline, "
                    + "Type, "
                    + "DocCounter, "
                    + "DocNr, "
                    + "OperationDate, "
                    + "CustomerCard, "
                    + "PostalCode, "
                    + "TotalBrutto, "
                    + "TotalNetto, "
                    + "TotalDiscount, "
                    + "DepositSold, "
                    + "DepositReturned, "
                    + "TotalPrepaid, "
                    + "TotalBill, "
                    + "TotalToPay, "
                    + "PrinterStatus, "
                    + "PrinterNumber, "
                    + "PrinterReportNumber, "
                    + "ValueDiscount, ";
            // IsPending and PendingOwner exist only from schema version 5. Older databases must
            // not receive these columns or their parameters.
            if (database.getNumberVersion() >= 5) {
                sql += "IsPending, PendingOwner, ";
            }
            // DiscountRoundupMethod exists only from schema version 3. Its placeholder and
            // parameter use the same version test.
            if (database.getNumberVersion() >= 3) {
                sql += "DiscountRoundupMethod, ";
            }
            // These four columns are always written, whatever the schema version.
            sql += "Creation, LastUpdate, ExternalId, DocumentSource)";
            sql += " VALUES("
                    + ":posId, ";
            if (struct.hasField("ReceiptId")) {
                sql += ":receiptId, ";
            }
            sql += ":operatorId, "
                    + ":shiftId, "
                    + ":customerId, "
                    + ":storeId, "
                    + ":isActive, "
                    + ":isOffline, "
                    + ":type, "
                    + ":docCounter, "
                    + ":docNr, "
                    + ":operationDate, "
                    + ":customerCard, "
                    + ":postalCode, "
                    + ":totalBrutto, "
                    + ":totalNetto, "
                    + ":totalDiscount, "
                    + ":depositSold, "
                    + ":depositReturned, "
                    + ":totalPrepaid, "
                    + ":totalBill, "
                    + ":totalToPay, "
                    + ":printerStatus, "
                    + ":printerNumber, "
                    + ":printerReportNumber, "
                    + ":valueDiscount, ";
            if (database.getNumberVersion() >= 5) {
                sql += ":isPending, :pendingOwner, ";
            }
            if (database.getNumberVersion() >= 3) {
                sql += ":discountRoundupMethod, ";
            }
            sql += ":creation, :lastUpdate, :externalId, :documentSource)";

            params = new ArrayList<>();

            // PosId is mandatory. getFieldIdentifierValue is called without a hasField or null
            // check, unlike the optional fields below.
            params.add(TSqlDbNamedFactory.createParam("posId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("PosId"))));

            // ReceiptId
            if (struct.hasField("ReceiptId")) {
                // The hasField test matches the one that added :receiptId to the SQL. There is no
                // null check here, so a present field must hold an identifier.
                params.add(TSqlDbNamedFactory.createParam("receiptId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("ReceiptId"))));
            }
            // OperatorId
            if (struct.hasField("OperatorId") && struct.getFieldIdentifierValue("OperatorId") != null) {
                params.add(TSqlDbNamedFactory.createParam("operatorId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("OperatorId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("operatorId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // ShiftId
            if (struct.hasField("ShiftId") && struct.getFieldIdentifierValue("ShiftId") != null) {
                params.add(TSqlDbNamedFactory.createParam("shiftId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("ShiftId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("shiftId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // CustomerId
            if (struct.hasField("CustomerId") && struct.getFieldIdentifierValue("CustomerId") != null) {
                params.add(TSqlDbNamedFactory.createParam("customerId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("customerId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // StoreId
            if (struct.hasField("StoreId") && struct.getFieldIdentifierValue("StoreId") != null) {
                params.add(TSqlDbNamedFactory.createParam("storeId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("StoreId"))));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("storeId", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // IsActive
            if (struct.hasField("IsActive") && struct.getFieldBooleanValue("IsActive") != null) {
                // Booleans are stored as 1 or 0. IsActive defaults to 1 when the field is absent
                // or null, but IsOffline below defaults to SQL NULL.
                params.add(TSqlDbNamedFactory.createParam("isActive", struct.getFieldBooleanValue("IsActive") ? 1 : 0));
            } else {
                params.add(TSqlDbNamedFactory.createParam("isActive", 1));
            }
            // IsOffline
            if (struct.hasField("IsOffline") && struct.getFieldBooleanValue("IsOffline") != null) {
                params.add(TSqlDbNamedFactory.createParam("isOffline", struct.getFieldBooleanValue("IsOffline") ? 1 : 0));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("isOffline", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // Type
            params.add(TSqlDbNamedFactory.createParam("type", struct.getFieldIntegerValue("Type")));
            // DocCounter
            if (struct.hasField("DocCounter") && struct.getFieldIntegerValue("DocCounter") != null) {
                params.add(TSqlDbNamedFactory.createParam("docCounter", struct.getFieldIntegerValue("DocCounter")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("docCounter", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // DocNr
            if (struct.hasField("DocNr") && struct.getFieldStringValue("DocNr") != null) {
                params.add(TSqlDbNamedFactory.createParam("docNr", struct.getFieldStringValue("DocNr")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("docNr", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // OperationDate
            if (struct.hasField("OperationDate") && struct.getFieldDateValue("OperationDate") != null) {
                params.add(TSqlDbNamedFactory.createParam("operationDate", struct.getFieldDateValue("OperationDate")));
            } else {
                // When OperationDate is missing, the current time from TDateTimeFactory is used.
                // Creation and LastUpdate fall back the same way, each with its own call, so the
                // three fallback times can differ slightly.
                params.add(TSqlDbNamedFactory.createParam("operationDate", TDateTimeFactory.createDateTime().getTime()));
            }
            // CustomerCard
            if (struct.hasField("CustomerCard") && struct.getFieldStringValue("CustomerCard") != null) {
                params.add(TSqlDbNamedFactory.createParam("customerCard", struct.getFieldStringValue("CustomerCard")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("customerCard", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // PostalCode
            if (struct.hasField("PostalCode") && struct.getFieldStringValue("PostalCode") != null) {
                params.add(TSqlDbNamedFactory.createParam("postalCode", struct.getFieldStringValue("PostalCode")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("postalCode", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // TotalBrutto
            if (struct.hasField("TotalBrutto") && struct.getFieldBigDecimalValue("TotalBrutto") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalBrutto", struct.getFieldBigDecimalValue("TotalBrutto")));
            } else {
                // Money totals default to zero rather than NULL. ValueDiscount is the exception
                // and defaults to NULL.
                params.add(TSqlDbNamedFactory.createParam("totalBrutto", new BigDecimal(0.0)));
            }
            // TotalNetto
            if (struct.hasField("TotalNetto") && struct.getFieldBigDecimalValue("TotalNetto") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalNetto", struct.getFieldBigDecimalValue("TotalNetto")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalNetto", new BigDecimal(0.0)));
            }
            // TotalDiscount
            if (struct.hasField("TotalDiscount") && struct.getFieldBigDecimalValue("TotalDiscount") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalDiscount", struct.getFieldBigDecimalValue("TotalDiscount")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalDiscount", new BigDecimal(0.0)));
            }
            // DepositSold
            if (struct.hasField("DepositSold") && struct.getFieldBigDecimalValue("DepositSold") != null) {
                params.add(TSqlDbNamedFactory.createParam("depositSold", struct.getFieldBigDecimalValue("DepositSold")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("depositSold", new BigDecimal(0.0)));
            }
            // DepositReturned
            if (struct.hasField("DepositReturned") && struct.getFieldBigDecimalValue("DepositReturned") != null) {
                params.add(TSqlDbNamedFactory.createParam("depositReturned", struct.getFieldBigDecimalValue("DepositReturned")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("depositReturned", new BigDecimal(0.0)));
            }
            // TotalPrepaid
            if (struct.hasField("TotalPrepaid") && struct.getFieldBigDecimalValue("TotalPrepaid") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalPrepaid", struct.getFieldBigDecimalValue("TotalPrepaid")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalPrepaid", new BigDecimal(0.0)));
            }
            // TotalBill
            if (struct.hasField("TotalBill") && struct.getFieldBigDecimalValue("TotalBill") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalBill", struct.getFieldBigDecimalValue("TotalBill")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalBill", new BigDecimal(0.0)));
            }
            // TotalToPay
            if (struct.hasField("TotalToPay") && struct.getFieldBigDecimalValue("TotalToPay") != null) {
                params.add(TSqlDbNamedFactory.createParam("totalToPay", struct.getFieldBigDecimalValue("TotalToPay")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("totalToPay", new BigDecimal(0.0)));
            }
            // PrinterStatus
            if (struct.hasField("PrinterStatus") && struct.getFieldIntegerValue("PrinterStatus") != null) {
                params.add(TSqlDbNamedFactory.createParam("printerStatus", struct.getFieldIntegerValue("PrinterStatus")));
            } else {
                // PrinterStatus defaults to 0, while PrinterNumber and PrinterReportNumber default
                // to NULL.
                params.add(TSqlDbNamedFactory.createParam("printerStatus", new Integer(0)));
            }
            // PrinterNumber
            if (struct.hasField("PrinterNumber") && struct.getFieldIntegerValue("PrinterNumber") != null) {
                params.add(TSqlDbNamedFactory.createParam("printerNumber", struct.getFieldIntegerValue("PrinterNumber")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("printerNumber", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // PrinterReportNumber
            if (struct.hasField("PrinterReportNumber") && struct.getFieldIntegerValue("PrinterReportNumber") != null) {
                params.add(TSqlDbNamedFactory.createParam("printerReportNumber", struct.getFieldIntegerValue("PrinterReportNumber")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("printerReportNumber", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            // ValueDiscount
            if (struct.hasField("ValueDiscount") && struct.getFieldBigDecimalValue("ValueDiscount") != null) {
                params.add(TSqlDbNamedFactory.createParam("valueDiscount", struct.getFieldBigDecimalValue("ValueDiscount")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("valueDiscount", ISqlDbStatementBaseParam.ParamType.NUMBER));
            }
            // IsPending, PendingOwner
            if (database.getNumberVersion() >= 5) {
                // IsPending
                if (struct.hasField("IsPending") && struct.getFieldBooleanValue("IsPending") != null) {
                    params.add(TSqlDbNamedFactory.createParam("isPending", struct.getFieldBooleanValue("IsPending") ? 1 : 0));
                } else {
                    // IsPending defaults to 0 when absent, so a header written without it is not
                    // marked pending.
                    params.add(TSqlDbNamedFactory.createParam("isPending", 0));
                }
                // PendingOwner
                if (struct.hasField("PendingOwner") && struct.getFieldStringValue("PendingOwner") != null) {
                    params.add(TSqlDbNamedFactory.createParam("pendingOwner", struct.getFieldStringValue("PendingOwner")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("pendingOwner", ISqlDbStatementBaseParam.ParamType.STRING));
                }
            }
            // DiscountRoundupMethod (wersja bazy >= 3)
            if (database.getNumberVersion() >= 3) {
                if (struct.hasField("DiscountRoundupMethod") && struct.getFieldIntegerValue("DiscountRoundupMethod") != null) {
                    params.add(TSqlDbNamedFactory.createParam("discountRoundupMethod", struct.getFieldIntegerValue("DiscountRoundupMethod")));
                } else {
                    params.add(TSqlDbNamedFactory.createNullParam("discountRoundupMethod", ISqlDbStatementBaseParam.ParamType.INTEGER));
                }
            }
            // Creation
            if (struct.hasField("Creation") && struct.getFieldDateValue("Creation") != null) {
                params.add(TSqlDbNamedFactory.createParam("creation", struct.getFieldDateValue("Creation")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("creation", TDateTimeFactory.createDateTime().getTime()));
            }
            // LastUpdate
            if (struct.hasField("LastUpdate") && struct.getFieldDateValue("LastUpdate") != null) {
                params.add(TSqlDbNamedFactory.createParam("lastUpdate", struct.getFieldDateValue("LastUpdate")));
            } else {
                params.add(TSqlDbNamedFactory.createParam("lastUpdate", TDateTimeFactory.createDateTime().getTime()));
            }
            // ExternalId
            if (struct.hasField("ExternalId") && struct.getFieldStringValue("ExternalId") != null) {
                params.add(TSqlDbNamedFactory.createParam("externalId", struct.getFieldStringValue("ExternalId")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("externalId", ISqlDbStatementBaseParam.ParamType.STRING));
            }
            // DocumentSource
            if (struct.hasField("DocumentSource") && struct.getFieldIntegerValue("DocumentSource") != null) {
                params.add(TSqlDbNamedFactory.createParam("documentSource", struct.getFieldIntegerValue("DocumentSource")));
            } else {
                params.add(TSqlDbNamedFactory.createNullParam("documentSource", ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // The value returned by write is used as the receipt id for every item row and for the
            // DocId result below. The item inserts depend on this order: the header must be
            // written first.
            Integer receiptId = TSqlDbNamedFactory.write(resource, sql, params, userName, false);

            System.out.println("Nadane ID receipt = " + receiptId);

            // Zapisz pozycje paragonu
            if (struct.hasField("DocItems")) {
                sql = "INSERT INTO ReceiptItem(PosId, ReceiptId, ProductId, VatRate, ProductType, BasePrice, Price, DiscountType, DiscountValue, Quantity, TotalBrutto, TotalNetto, TotalDiscount, IsStorno, IsReturn, Barcode, ItemType, RemainingQuantity, SellPrice, ";
                // PriceMin exists only from schema version 17 and DiscountedPrice only from
                // version 19. Their placeholders and parameters below use the same tests.
                if (database.getNumberVersion() >= 17) {
                    sql += "PriceMin, ";
                }
                if (database.getNumberVersion() >= 19) {
                    sql += "DiscountedPrice, ";
                }
                sql += "CalcType, ExpireDate) ";
                sql += "VALUES(:posId, :receiptId, :productId, :vatRate, :productType, :basePrice, :price, :discountType, :discountValue, :quantity, :totalBrutto, :totalNetto, :totalDiscount, :isStorno, :isReturn, :barcode, :itemType, :remainingQuantity, :sellPrice, ";
                if (database.getNumberVersion() >= 17) {
                    sql += ":priceMin, ";
                }
                if (database.getNumberVersion() >= 19) {
                    sql += ":discountedPrice, ";
                }
                sql += ":calcType, :expireDate)";

                // The item SQL is built once and reused for every row. Only the parameter list is
                // rebuilt per row.
                UdrTable table = struct.getFieldTableValue("DocItems");

                for (int i = 0; i < table.getCount(); i++) {
                    // Each table entry is cast to UdrStruct. An entry of any other type throws
                    // ClassCastException part way through, after earlier rows have already been
                    // written.
                    UdrStruct sh = (UdrStruct) table.getValue(i);

                    params = new ArrayList<>();

                    // An item's PosId comes from the receipt struct, not the item, so every item
                    // shares the header's PosId.
                    params.add(TSqlDbNamedFactory.createParam("posId", locIdFactory.getIntFromId(struct.getFieldIdentifierValue("PosId"))));
                    // Uses the id returned by the header insert, not any ReceiptId field on the
                    // item.
                    params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
                    // ProductId has no presence or null check and is bound as returned.
                    params.add(TSqlDbNamedFactory.createParam("productId", sh.getFieldIntegerValue("ProductId")));
                    if (sh.hasField("VatRate") && sh.getFieldBigDecimalValue("VatRate") != null) {
                        params.add(TSqlDbNamedFactory.createParam("vatRate", sh.getFieldBigDecimalValue("VatRate")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("vatRate", ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    if (sh.hasField("ProductType") && sh.getFieldIntegerValue("ProductType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("productType", sh.getFieldIntegerValue("ProductType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("productType", 0));
                    }
                    if (sh.hasField("BasePrice") && sh.getFieldBigDecimalValue("BasePrice") != null) {
                        params.add(TSqlDbNamedFactory.createParam("basePrice", sh.getFieldBigDecimalValue("BasePrice")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("basePrice", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("Price") && sh.getFieldBigDecimalValue("Price") != null) {
                        params.add(TSqlDbNamedFactory.createParam("price", sh.getFieldBigDecimalValue("Price")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("price", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("DiscountType") && sh.getFieldIntegerValue("DiscountType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("discountType", sh.getFieldIntegerValue("DiscountType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("discountType", 0));
                    }
                    if (sh.hasField("DiscountValue") && sh.getFieldBigDecimalValue("DiscountValue") != null) {
                        params.add(TSqlDbNamedFactory.createParam("discountValue", sh.getFieldBigDecimalValue("DiscountValue")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("discountValue", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("Quantity") && sh.getFieldBigDecimalValue("Quantity") != null) {
                        params.add(TSqlDbNamedFactory.createParam("quantity", sh.getFieldBigDecimalValue("Quantity")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("quantity", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("TotalBrutto") && sh.getFieldBigDecimalValue("TotalBrutto") != null) {
                        params.add(TSqlDbNamedFactory.createParam("totalBrutto", sh.getFieldBigDecimalValue("TotalBrutto")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("totalBrutto", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("TotalNetto") && sh.getFieldBigDecimalValue("TotalNetto") != null) {
                        params.add(TSqlDbNamedFactory.createParam("totalNetto", sh.getFieldBigDecimalValue("TotalNetto")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("totalNetto", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("TotalDiscount") && sh.getFieldBigDecimalValue("TotalDiscount") != null) {
                        params.add(TSqlDbNamedFactory.createParam("totalDiscount", sh.getFieldBigDecimalValue("TotalDiscount")));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("totalDiscount", new BigDecimal(0.0)));
                    }
                    if (sh.hasField("IsStorno") && sh.getFieldBooleanValue("IsStorno") != null) {
                        params.add(TSqlDbNamedFactory.createParam("isStorno", sh.getFieldBooleanValue("IsStorno") ? 1 : 0));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("isStorno", 0));
                    }
                    if (sh.hasField("IsReturn") && sh.getFieldBooleanValue("IsReturn") != null) {
                        params.add(TSqlDbNamedFactory.createParam("isReturn", sh.getFieldBooleanValue("IsReturn") ? 1 : 0));
                    } else {
                        params.add(TSqlDbNamedFactory.createParam("isReturn", 0));
                    }
                    if (sh.hasField("Barcode") && sh.getFieldStringValue("Barcode") != null) {
                        params.add(TSqlDbNamedFactory.createParam("barcode", sh.getFieldStringValue("Barcode")));
                    } else {
                        // A missing Barcode is stored as an empty string, not NULL.
                        params.add(TSqlDbNamedFactory.createParam("barcode", ""));
                    }
                    if (sh.hasField("ItemType") && sh.getFieldIntegerValue("ItemType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("itemType", sh.getFieldIntegerValue("ItemType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("itemType", ISqlDbStatementBaseParam.ParamType.INTEGER));
                    }
                    if (sh.hasField("RemainingQuantity") && sh.getFieldBigDecimalValue("RemainingQuantity") != null) {
                        params.add(TSqlDbNamedFactory.createParam("remainingQuantity", sh.getFieldBigDecimalValue("RemainingQuantity")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("remainingQuantity", ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    if (sh.hasField("SellPrice") && sh.getFieldBigDecimalValue("SellPrice") != null) {
                        params.add(TSqlDbNamedFactory.createParam("sellPrice", sh.getFieldBigDecimalValue("SellPrice")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("sellPrice", ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    if (database.getNumberVersion() >= 17) {
                        if (sh.hasField("PriceMin") && sh.getFieldBigDecimalValue("PriceMin") != null) {
                            params.add(TSqlDbNamedFactory.createParam("priceMin", sh.getFieldBigDecimalValue("PriceMin")));
                        } else {
                            // PriceMin defaults to zero, unlike DiscountedPrice, which defaults to
                            // NULL.
                            params.add(TSqlDbNamedFactory.createParam("priceMin", new BigDecimal(0.0)));
                        }
                    }
                    if (database.getNumberVersion() >= 19) {
                        if (sh.hasField("DiscountedPrice") && sh.getFieldBigDecimalValue("DiscountedPrice") != null) {
                            params.add(TSqlDbNamedFactory.createParam("discountedPrice", sh.getFieldBigDecimalValue("DiscountedPrice")));
                        } else {
                            params.add(TSqlDbNamedFactory.createNullParam("discountedPrice", ISqlDbStatementBaseParam.ParamType.NUMBER));
                        }
                    }
                    if (sh.hasField("CalcType") && sh.getFieldIntegerValue("CalcType") != null) {
                        params.add(TSqlDbNamedFactory.createParam("calcType", sh.getFieldIntegerValue("CalcType")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("calcType", ISqlDbStatementBaseParam.ParamType.INTEGER));
                    }
                    if (sh.hasField("ExpireDate") && sh.getFieldDateValue("ExpireDate") != null) {
                        params.add(TSqlDbNamedFactory.createParam("expireDate", sh.getFieldDateValue("ExpireDate")));
                    } else {
                        params.add(TSqlDbNamedFactory.createNullParam("expireDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
                    }

                    Integer receiptItemId = TSqlDbNamedFactory.write(resource, sql, params, userName, false);

                    System.out.println("Nadane ID receiptItem = " + receiptItemId);
                }
            }

            // The result holds DocId, built from the PosId and the receipt id returned by the
            // header write, and is merged into the input struct.
            TBasicUdrStruct resultStruct = new TBasicUdrStruct();
            int posId = locIdFactory.getIntFromId(struct.getFieldIdentifierValue("PosId"));
            resultStruct.addIdentifierValue("DocId", locIdFactory.createFromTwoInt(posId, receiptId));

            return UdrFactory.combineUdrStruct(struct, resultStruct);
        } finally {
            // The resource is released only when the caller asks for it, whether the method
            // returns normally or throws. Otherwise the caller remains responsible for releasing
            // it.
            if (releaseResource) {
                resource.release();
            }
        }
    }
}
