package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TDbLibReceipt {

    /**
     * Receipts of one operator, bound by :operatorId, :dataOd and :dataDo, with both date bounds
     * inclusive. Only types 1, 2 and 7 are returned. When noPendingReceipt is true, receipts with
     * IsPending other than 0 are left out.
     */
    private static String getDiscountInfoFromReceipt(boolean noPendingReceipt) {
        // The extra condition carries spaces on both sides because it is spliced between two WHERE
        // clauses.
        String dodatkowywarunek = "";
        if (noPendingReceipt) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        return "SELECT "
                + "Receipt.Type AS Type, "
                + "Receipt.TotalBill AS TotalBill, "
                + "Receipt.TotalBrutto AS TotalBrutto, "
                + "Receipt.ValueDiscount AS ValueDiscount, "
                + "Receipt.TotalDiscount AS TotalDiscount, "
                + " Receipt.OperationDate AS Date, "
                + "Receipt.CustomerCard AS Card, "
                + "Receipt.PrinterStatus AS PrinterStatus, "
                + " Operator.FamilyName, Operator.FirstName "
                + " FROM Receipt JOIN Operator ON (Receipt.OperatorId = Operator.OperatorId) "
                + " WHERE Receipt.OperatorId = :operatorId "
                + dodatkowywarunek
                + " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "
                + "     AND (Receipt.Type = 1 OR Receipt.Type = 2 OR Receipt.Type = 7) ";
    }

    /**
     * The cashier ids are written into the IN (...) text itself by getIdFactory(); only the dates
     * are bound parameters.
     */
    private static String selectDiscountInfoFromReceiptForCashierList(List<UdrIdentifier> cashiersId, boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        return "SELECT "
                + "Receipt.Type AS Type, "
                + "Receipt.TotalBill AS TotalBill, "
                + "Receipt.TotalBrutto AS TotalBrutto, "
                + "Receipt.ValueDiscount AS ValueDiscount, "
                + "Receipt.TotalDiscount AS TotalDiscount, "
                + " Receipt.OperationDate AS Date, "
                + "Receipt.CustomerCard AS Card, "
                + "Receipt.PrinterStatus AS PrinterStatus, "
                + " Operator.FamilyName, Operator.FirstName "
                + "FROM Receipt JOIN Operator ON (Receipt.OperatorId = Operator.OperatorId) "
                + " WHERE Receipt.OperatorId in ("
                + getIdFactory().convertToComaSeparatedList(cashiersId)
                + ") " + dodatkowywarunek
                + " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "
                + "     AND (Receipt.Type = 1 OR Receipt.Type = 2 OR Receipt.Type = 7) ";
    }

    /**
     * Same columns and filters as the cashier variant, scoped instead by the PosGroupId of the
     * receipt's point of sale through the Pos join.
     */
    private static String selectDiscountInfoFromReceiptForPosGroupList(List<UdrIdentifier> posGroupIds, boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        return "SELECT "
                + "Receipt.Type AS Type, "
                + "Receipt.TotalBill as TotalBill, "
                + "Receipt.TotalBrutto AS TotalBrutto, "
                + "Receipt.ValueDiscount AS ValueDiscount, "
                + "Receipt.TotalDiscount AS TotalDiscount, "
                + " Receipt.OperationDate AS Date, "
                + "Receipt.CustomerCard AS Card, "
                + "Receipt.PrinterStatus AS PrinterStatus, "
                + " Operator.FamilyName, Operator.FirstName "
                + "FROM Receipt JOIN Operator ON (Receipt.OperatorId = Operator.OperatorId) "
                + " JOIN Pos ON (Receipt.PosId = Pos.PosId) "
                + " WHERE Pos.PosGroupId in ("
                + getIdFactory().convertToComaSeparatedList(posGroupIds)
                + ") " + dodatkowywarunek
                + " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "
                + "     AND (Receipt.Type = 1 OR Receipt.Type = 2 OR Receipt.Type = 7) ";
    }

    /**
     * Only Type 1 receipts that are linked to :operatorId through AddReceiptOperator are returned.
     * When uwzglednijWydrukowane is true, pending receipts are excluded.
     */
    private static String selectAddReceiptInfo(boolean uwzglednijWydrukowane) {
        String dodatkowywarunek = "";
        if (uwzglednijWydrukowane) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, "
                + " Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName "
                + "     from Receipt "
                + " join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                + " join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                + " where Receipt.type = 1 " + dodatkowywarunek
                + " and AddReceiptOperator.OperatorId = :operatorId "
                + " and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo ";
    }

    private static String selectAddReceiptInfoForPosGroupList(boolean noPendingReceipts, List<UdrIdentifier> posGroupIds) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // A null or empty list drops the PosGroupId filter, so every point of sale is included.
        // Both branches order the rows by operator.
        if ((posGroupIds != null) && (posGroupIds.size() != 0)) {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName "
                    + "from Receipt "
                    + "join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + "join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + " join Pos on Receipt.PosId = Pos.PosId  where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "
                    + "and Pos.posGroupId in (" + getIdFactory().convertToComaSeparatedList(posGroupIds) + ") "
                    + "order by Operator.OperatorId";
        } else {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName "
                    + "from Receipt "
                    + "join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + "join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + "where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "
                    + "order by Operator.OperatorId";
        }
    }

    //OperatorMain - Operator, którego wybraliśmy na liście. Jest to operator odpowiedzialny za paragon.
    private static String selectAddReceiptInfoForCashierList(boolean noPendingReceipts, List<UdrIdentifier> cashiersId) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // With no cashier ids the operator filter is dropped and every cashier's receipts are
        // returned. The responsible operator is joined as operatorMain, while the additional
        // operator comes through left joins. A receipt with no AddReceiptOperator row therefore
        // still appears once, with OperatorId, FamilyName and FirstName NULL.
        if ((cashiersId != null) && (cashiersId.size() != 0)) {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName, Receipt.OperatorId as ReceiptOperatorId, operatorMain.FamilyName as OperatorMainFamilyName, operatorMain.FirstName as OperatorMainFirstName "
                    + "from Receipt "
                    + " join Operator operatorMain on (Receipt.OperatorId = operatorMain.OperatorId) "
                    + " left join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + " left join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + "where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "
                    + "and operatorMain.OperatorId in (" + getIdFactory().convertToComaSeparatedList(cashiersId) + ") "
                    + " ";
        } else {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName, Receipt.OperatorId as ReceiptOperatorId, operatorMain.FamilyName as OperatorMainFamilyName, operatorMain.FirstName as OperatorMainFirstName "
                    + "from Receipt "
                    + " join Operator operatorMain on (Receipt.OperatorId = operatorMain.OperatorId) "
                    + " left join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + " left join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + "where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo ";
        }
    }

    //zbiera wszystkie dane o paragonach, ich numerach, marketingowej karcie klienta, wielkości rabatu, sposobie zrealizowania paragonu
    private static String selectGroupedReceiptWithDiscountAndReturnData(boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // One row per receipt and per ProductType/IsReturn pair, where ReceiptItemsCount counts
        // that pair's non-storno items. A receipt with three sold items of one type and one
        // returned item gives two rows, with counts 3 and 1. ORDER BY ReceiptId keeps all rows of
        // a receipt adjacent.
        return " SELECT "
                + "Receipt.ReceiptId AS ReceiptId, "
                + "        Receipt.CustomerCard AS CustomerCard, "
                + "        Receipt.TotalDiscount AS TotalDiscount, "
                + "        COUNT(*) AS ReceiptItemsCount, "
                + "        ReceiptItem.ProductType AS ProductType, "
                + "        ReceiptItem.IsReturn AS IsReturn "
                + " FROM Receipt JOIN ReceiptItem ON (Receipt.ReceiptId = ReceiptItem.ReceiptId) "
                + " WHERE Receipt.Type = 1 "
                + dodatkowywarunek
                + "   AND ReceiptItem.IsStorno = 0 "
                + "   AND Receipt.ShiftId = :shiftId "
                + " GROUP BY Receipt.ReceiptId, Receipt.CustomerCard, Receipt.TotalDiscount, ReceiptItem.ProductType, ReceiptItem.IsReturn "
                + " ORDER BY ReceiptId";
    }

    //zbiera formy płatności z paragonów dla poszczególnych sesji.
    private static String selectGroupedCurrencyPaymentFormInfoForShift(boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // Counter counts payment rows, not receipts. A receipt paid in two parts with the same
        // form and currency adds 2.
        return " SELECT ReceiptPayment.CurrencyId AS CurrencyId, "
                + " Currency.Code AS CurrencyCode, "
                + " Currency.IsDefault AS CurrencyDefault, "
                + " ReceiptPayment.PaymentFormId AS PaymentFormId, "
                + " PaymentForm.Name AS PaymentFormName, "
                + " COUNT(*) AS Counter "
                + " FROM Receipt JOIN ReceiptPayment ON (Receipt.ReceiptId = ReceiptPayment.ReceiptId) "
                + " JOIN PaymentForm on (PaymentForm.PaymentFormId = ReceiptPayment.PaymentFormId) "
                + " JOIN Currency on (Currency.CurrencyId = ReceiptPayment.CurrencyId) "
                + " WHERE Receipt.ShiftId = :shiftId "
                + "     AND Receipt.Type = 1 "
                + dodatkowywarunek
                + " GROUP BY ReceiptPayment.CurrencyId, Currency.Code, Currency.IsDefault, ReceiptPayment.PaymentFormId, PaymentForm.Name ";
    }

    public static UdrStruct readFormulaById(UdrIdentifier formulaId, ISqlDbResource sql, boolean autoRelease) throws Exception {
        try {
            // The id splits into a PosId followed by a ReceiptId, and the receipt row is looked up
            // by that pair.
            int[] tab = getIdFactory().getIntTabFromId(formulaId);

            ArrayList parList = new ArrayList<>();
            parList.add(TSqlDbNamedFactory.createParam("dPosId", tab[0]));
            parList.add(TSqlDbNamedFactory.createParam("dReceiptId", tab[1]));

            String sqltxt = "select * from Receipt where PosId=:dPosId and ReceiptId=:dReceiptId";

            TBasicUdrStruct udrStruct = UdrFactory.asBasicUdrStruct(TSqlDbNamedFactory.readStructWithRowConv(sql, sqltxt,
                    parList, new TReceiptConverterNew(sql), "Błąd w funkcji TDbLibReceipt.readFormulaById", false));


            // description of type 0 holds the formula comment
            UdrTable descrTable = TDbLibDocument.receiptDescriptionRead(sql, formulaId, getIdFactory(), false);
            // Only descriptions of Type 0 are copied into the struct; all other types are skipped.
            for (int x = 0; x < descrTable.getCount(); x++) {
                UdrStruct descrStruct = (UdrStruct) descrTable.getValue(x);

                int type = descrStruct.getFieldIntegerValue("Type");
                switch (type) {
                    case 0:
                        udrStruct.addStringValue("MMFormulaComment", descrStruct.getFieldStringValue("Description"));
                        break;
                }
            }

            // Both tables come from the same call and differ only in the fifth argument. The table
            // read with true is stored as DocumentTable.
            UdrTable connTable = TDbLibDocument.readConnectedDocument(formulaId, sql, getIdFactory(), -1, false, false);

            UdrTable connAddLib = TDbLibDocument.readConnectedDocument(formulaId, sql, getIdFactory(), -1, true, false);

            udrStruct.addTableValue("ConnectedDocumentTable", connTable);
            udrStruct.addTableValue("DocumentTable", connAddLib);

            return udrStruct;
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // The resource is released once, after every read and also on failure, but only when
            // autoRelease is true. With false the caller keeps ownership and must release it.
            if (autoRelease) {
                sql.release();
            }
        }
    }
}
