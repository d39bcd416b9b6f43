package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibDocument {
    private static IUdrIdFactory locIdFactory = null;
    private static String insertReceiptDescriptionQuery = "INSERT INTO ReceiptDescription(ReceiptId,PosId,DescType  ,Ordinal,Description) VALUES(?,?,?, ?,?)";
    private static String insertReceiptPaymentQuery = "INSERT INTO ReceiptPayment(PaymentFormId, CurrencyId, PosId, ReceiptId, Value, ValueInCurrency, Change, ChangeInCurrency, Description) VALUES (?,?,?,?,?,?,?,?,?)";
    private static String selectReceiptDescriptionQuery = "SELECT * FROM ReceiptDescription WHERE PosId=:PosId AND ReceiptId=:ReceiptId AND DescType=:DescType ORDER BY Ordinal ";

    /**
     * Zapisuje dokument transferu gotówki z zerowymi sumami przy otwarciu lub
     * zamknięciu.
     *
     * @param data struktura z podstawowymi informacjami dokumentu (DocNr,
     * CurrencyInfo)
     * @param docType typ dokumentu
     * @param operatorId Id operatora wystawiającego dokument
     * @return struktura dokumentu wraz z wygenerowanym id dokumentu.
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     * @throws pl.com.galnolix.sqldb.SqlDbNoneTransactionException
     */
    public static UdrStruct cashTransferOnOpenOrCloseWrite(UdrStruct data, DocType docType, UdrStruct cashRowData, UdrIdentifier operatorId, UdrStruct data3, String cashBoxId, UdrIdentifier terminalType, UdrIdentifier terminalTextId, ISqlDbResource connection, boolean localTransaction, boolean terminate, TDbLibVersionControlBase.VersionOfDatabase dbVersion) throws ESqlDbException, SqlDbNoneTransactionException {

        //wystartuj transakcję
        if (localTransaction) {
            locStartTransaction(connection);
        }

        // All totals are written as zero because the opening or closing cash document carries no
        // items; DocItems is always an empty table.
        TBasicUdrStruct documentClose = new TBasicUdrStruct();
        try {
            documentClose.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime());
            documentClose.addIdentifierValue("OperatorId", operatorId);
            documentClose.addIntegerValue("DocCounter", 0);

            documentClose.addBigDecimalValue("TotalDiscount", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalBrutto", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalNetto", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalVat", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("DepositSold", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("DepositReturned", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalToPay", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalBill", TNumbersFactory.ZERO.asBigDecimal());
            documentClose.addBigDecimalValue("TotalPrepaid", TNumbersFactory.ZERO.asBigDecimal());
            if (data.hasField("DocNr")) {
                documentClose.addStringValue("DocNr", data.getFieldStringValue("DocNr"));
            }

            // CurrencyInfo is always present in the written document, as an empty table when the
            // input lacks it.
            if (data.hasField("CurrencyInfo")) {
                documentClose.addTableValue("CurrencyInfo", data.getFieldTableValue("CurrencyInfo"));
            } else {
                documentClose.addTableValue("CurrencyInfo", new TBaseUdrTable(UdrStruct.FieldType.STRUCT)); //utwórz pustą listę
            }
            documentClose.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));

            // The document is written first so that its generated DocId can be used by the
            // activation and printer-status steps that follow, all within the same transaction.
            UdrStruct documentCloseWithId = docWrite(documentClose, connection, cashBoxId, terminalType, terminalTextId, docType, false, false, dbVersion, null, null);

            documentActive(documentCloseWithId.getFieldIdentifierValue("DocId"), "", connection, false, false);

            setDocZeroPrinterStatus(documentCloseWithId.getFieldIdentifierValue("DocId"), connection, false);

            //commit'uj transakcję
            if (localTransaction) {
                locCommitTransaction(connection);
            }
            return documentCloseWithId;
        } catch (UdrException e) {
            if (localTransaction) {
                locRollbackTransaction(connection);
            }

            throw new ESqlDbException("B\u0142\u0105d w funkcji  TSqlDbFactoryDocument.cashTransferOnOpenOrCloseWrite " + e.getMessage(), e);

        } catch (ESqlDbException e) {
            if (localTransaction) {
                locRollbackTransaction(connection);
            }
            throw new ESqlDbException("B\u0142\u0105d w funkcji  TSqlDbFactoryDocument.cashTransferOnOpenOrCloseWrite " + e.getMessage(), e);
        } finally {
            if (terminate) {
                connection.release();
            }

        }

    }

    /**
     * Zwraca liczbę dokumentów w tabeli Receipt o typie większym niż 1000.
     *
     * @param connection ISqlDbResource
     * @param terminate boolean
     * @return liczba odnalezionych dokumentów
     */
    public static int readTotalDocumentCount(ISqlDbResource connection, boolean terminate) throws ESqlDbException {
        int result = 0;
        try {
            // Counts only receipts whose Type is above 1000; a missing row or missing ilosc field
            // leaves the result at 0.
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, "select count(*) as ilosc from Receipt where Type > 1000", TSqlDbNamedFactory.createEmptyParamList(), null, false);
            if (struct != null && struct.hasField("ilosc")) {
                result = struct.getFieldIntegerValue("ilosc");
            }
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (terminate) {
                connection.release();
            }
        }
        return result;
    }

    public static int documentCounterRead(int doctType,
            IDateTime dtYearAndMonth,
            ISqlDbResource connection,
            boolean transaction,
            boolean endMethod)
            throws ESqlDbException {
        Integer counter = doDocumentCounterRead(doctType, dtYearAndMonth, connection, transaction, endMethod);
        if (counter == null) {
            return 0;
        } else {
            return counter;
        }
    }

    private static Integer doDocumentCounterRead(int doctType,
            IDateTime dtYearAndMonth,
            ISqlDbResource connection,
            boolean transaction, boolean endMethod) throws ESqlDbException {
        Integer result = null;
        try {
            //wystartuj transakcję
            if (transaction == true) {
                locStartTransaction(connection);
            }
            // A document type of 0 skips the query entirely and yields null, which
            // documentCounterRead turns into 0.
            if (doctType != 0) {
                List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
                queryAndTypeParams.add(TSqlDbFactory.createParam(1, doctType));
                if (dtYearAndMonth != null) {
                    try {
                        queryAndTypeParams.add(TSqlDbFactory.createParam(2, dtYearAndMonth.getYear()));
                        queryAndTypeParams.add(TSqlDbFactory.createParam(3, dtYearAndMonth.getMonth()));

                        // A UdrException while reading the counter is only printed, so result
                        // stays null and the public wrapper reports 0.
                        result = TSqlDbFactory.readStructWithRowConv(connection, getCounterNumberQuery(), queryAndTypeParams, new TPosDocCounterConverter(), "documentCounterRead(", false).getFieldIntegerValue("Counter");
                    } catch (UdrException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        result = TSqlDbFactory.readStructWithRowConv(connection, getCounterNumberQueryWithoutDate(), queryAndTypeParams, new TPosDocCounterConverter(), "documentCounterRead(", false).getFieldIntegerValue("Counter");
                    } catch (UdrException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            //commit'uj transakcję
            if (transaction == true) {
                locCommitTransaction(connection);
            }

        } catch (ESqlDbException e) {
            result = null;
            if (transaction == true) {
                locRollbackTransaction(connection);
            }
        } catch (SqlDbNoneTransactionException e) {
            if (transaction == true) {
                locRollbackTransaction(connection);
            }
            // Only a transaction-state failure propagates out of the counter read.
            throw new ESqlDbException("B\u0142\u0105d w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + e.getMessage(), e);
        } finally {
            if (endMethod) {
                connection.release();
            }
        }
        return result;
    }

    public static void receiptDescriptionWrite(ISqlDbResource connection,
            UdrIdentifier documentId,
            int sourceId,
            String Description,
            String fiscalDescription,
            boolean inTransaction,
            boolean endMethod) throws ESqlDbException {
        int[] idTab;
        try {
            idTab = getIdFactory().getIntTabFromId(documentId);
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getLocalizedMessage(), e);
        }
        // The one-argument-shorter overload derives the row id from the first element of
        // documentId's int array, so PosId and ReceiptId both come from the same document
        // identifier.
        receiptDescriptionWrite(connection,
                documentId,
                getIdFactory().createFromInt(idTab[0]),
                sourceId,
                Description,
                fiscalDescription,
                inTransaction,
                endMethod);

    }

    public static void receiptCurrencyAndPaymentWrite(
            ISqlDbResource connection,
            UdrIdentifier documentId,
            UdrIdentifier posId,
            UdrIdentifier PaymentFormId,
            INumber value,
            String fiscalDescription,
            boolean inTransaction,
            boolean endMethod) throws ESqlDbException {
        try {
            if (inTransaction == true) {
                locStartTransaction(connection);
            }
            // pobieranie danych o walucie
            UdrStruct defCurrency = TDbLibCurrency.defaultCurrencyRead(connection, false);
            UdrIdentifier defCurrencyId = defCurrency.getFieldIdentifierValue("CurrencyId");
            BigDecimal rate = defCurrency.getFieldBigDecimalValue("Rate");
            // The receipt number for both inserts is the second element of the document id array;
            // PosId is taken from the separate posId argument.
            int[] idTab = getIdFactory().getIntTabFromId(documentId);

            // Zapisywanie danych do tabeli ReceiptCurrency - czesc 1 - waluta
            List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
            queryAndTypeParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            queryAndTypeParams.add(TSqlDbFactory.createParam(2, idTab[1]));
            queryAndTypeParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(defCurrencyId)));
            // Both value columns receive the same amount and the default currency rate is stored
            // alongside, so the amount is recorded in the default currency with no conversion
            // applied.
            queryAndTypeParams.add(TSqlDbFactory.createParam(4, rate));
            queryAndTypeParams.add(TSqlDbFactory.createParam(5, value.asBigDecimal()));
            queryAndTypeParams.add(TSqlDbFactory.createParam(6, value.asBigDecimal()));

            // Zapisywanie danych do tabeli ReceiptPayment - czesc 2 - platnosc
            List<ISqlDbStatementBaseParam> queryAndTypeParams2 = new ArrayList<>();
            queryAndTypeParams2.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(PaymentFormId)));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(defCurrencyId)));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(posId)));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(4, idTab[1]));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(5, value.asBigDecimal()));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(6, value.asBigDecimal()));
            // Change and ChangeInCurrency are written as zero and Description as an empty string.
            queryAndTypeParams2.add(TSqlDbFactory.createParam(7, BigDecimal.ZERO));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(8, BigDecimal.ZERO));
            queryAndTypeParams2.add(TSqlDbFactory.createParam(9, ""));

            // The currency row is inserted before the payment row; both run on the same connection
            // and commit together when inTransaction is set.
            TSqlDbFactory.write(connection, insertReceiptCurrencyForInvoiceQuery(),
                    queryAndTypeParams, "", false);

            TSqlDbFactory.write(connection, insertReceiptPaymentQuery,
                    queryAndTypeParams2, "", false);

            if (inTransaction == true) {
                locCommitTransaction(connection);
            }

        } catch (SqlDbNoneTransactionException e) {
            throw new ESqlDbException(e.getMessage());
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage());
        } finally {
            if (endMethod) {
                connection.release();
            }
        }
    }

    public static void updateReceiptForExport(ISqlDbResource connection,
            UdrIdentifier DocumentForXMLId,
            boolean endMethod) throws ESqlDbException {

        List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
        try {
            // This uses the static field locIdFactory directly instead of getIdFactory().
            int[] idTab = locIdFactory.getIntTabFromId(DocumentForXMLId);
            queryAndTypeParams.add(TSqlDbFactory.createParam(1, idTab[0]));
            queryAndTypeParams.add(TSqlDbFactory.createParam(2, idTab[1]));
            // GETDATE() sets LastUpdate from the database server clock, not the client clock.
            TSqlDbFactory.write(connection, "update Receipt set LastUpdate = GETDATE() where PosId = ? and ReceiptId = ?",
                    queryAndTypeParams, "", endMethod);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage());
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage());
        }
    }

    public static void receiptDescriptionWrite(ISqlDbResource connection,
            UdrIdentifier documentId,
            UdrIdentifier rowId,
            int sourceId,
            String Description,
            String fiscalDescription,
            boolean inTransaction,
            boolean endMethod) throws ESqlDbException {
        try {
            if (inTransaction == true) {
                locStartTransaction(connection);
            }

            int[] idTab = getIdFactory().getIntTabFromId(documentId);
            Description = Description.trim();
            int i = 0;
            // opis zapisywany w kolejnych wierszach po 255 znaków
            while (Description.length() > 0) {
                String newDescription;
                if (Description.length() > 255) {
                    newDescription = Description.substring(0, 255);
                    Description = Description.substring(255);
                } else {
                    newDescription = Description;
                    Description = "";
                }

                List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
                // The receipt number comes from the second element of the id array, while PosId
                // comes from rowId rather than from the first element of documentId.
                queryAndTypeParams.add(TSqlDbFactory.createParam(1, idTab[1]));
                queryAndTypeParams.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(rowId)));
                queryAndTypeParams.add(TSqlDbFactory.createParam(3, sourceId));
                // Ordinal starts at 0 for every call, so rewriting a description without deleting
                // the old rows first would collide with or duplicate existing Ordinal values;
                // updateAdditionalInfo deletes before writing for this reason.
                queryAndTypeParams.add(TSqlDbFactory.createParam(4, i++));
                queryAndTypeParams.add(TSqlDbFactory.createParam(5, newDescription));
                TSqlDbFactory.write(connection, insertReceiptDescriptionQuery,
                        queryAndTypeParams, "", false);

            }
            //commit'uj transakcję
            if (inTransaction == true) {
                locCommitTransaction(connection);
            }
        } catch (SqlDbNoneTransactionException e) {
            throw new ESqlDbException("B\u0142ad przy zapisie opisu wp\u0142aty/wyp\u0142aty", e);
        } catch (UdrException e) {
            if (inTransaction == true) {
                locRollbackTransaction(connection);
            }
            throw new ESqlDbException("B\u0142ad przy zapisie opisu wp\u0142aty/wyp\u0142aty", e);
        } catch (ESqlDbException e) {
            if (inTransaction == true) {
                locRollbackTransaction(connection);
            }
            throw new ESqlDbException("B\u0142ad przy zapisie opisu wp\u0142aty/wyp\u0142aty", e);
        } finally {
            if (endMethod == true) {
                connection.release();
            }
        }
    }

    private static class TPosDocCounterConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            // The converted row has a single INTEGER column at index 0 named Counter, matching the
            // single-element array built in convertRow.
            columnMap.put("Counter", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceRow) throws UdrException {
            Object[] row = new Object[1];
            // A NULL Counter column, as an aggregate over no rows may return, becomes 0 instead of
            // null.
            if (sourceRow[sourceColumnMap.get("Counter").getColumnNumber()] != null) {
                row[0] = (Integer) (sourceRow[sourceColumnMap.get("Counter").getColumnNumber()]);
            } else {
                row[0] = new Integer(0);
            }
            return row;
        }
    }

    public static String receiptDescriptionRead(ISqlDbResource connection,
            UdrIdentifier documentId,
            int sourceId,
            IUdrIdFactory factory, boolean endMethod) throws ESqlDbException {
        List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
        try {
            int[] idTab = factory.getIntTabFromId(documentId);
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("DescType", sourceId));
            UdrClosableIterator description = TSqlDbNamedFactory.readIteratorWithVertConv(connection, selectReceiptDescriptionQuery, queryAndTypeParams, new TReceiptDescriptionVerticalConverter(), false);

            // Rows are concatenated in Ordinal order, the reverse of the 255-character split done
            // when writing; no rows gives an empty string, not null.
            String result = "";
            while (description.next()) {
                UdrStruct struct = description.getCurrentValue();
                result += struct.getFieldStringValue("Description");
            }
            // The iterator is closed only on the normal path; an exception inside the loop leaves
            // it open.
            description.close();

            return result;
        } catch (UdrException e) {
            throw new ESqlDbException("B\u0142\u0105d podczas odczytu opisu dokumentu", e.getCause( ));
        } catch (ESqlDbException e) {
            throw new ESqlDbException("B\u0142\u0105d podczas odczytu opisu dokumentu", e.getCause( ));
        } finally {

            if (endMethod == true) {
                connection.release();
            }
        }
    }

    public static void updateReceiptCustomer(UdrIdentifier document,
            UdrIdentifier customerId,
            ISqlDbResource connection,
            boolean endMethod,
            IUdrIdFactory factory) throws ESqlDbException, UdrException {
        try {
            String query = "UPDATE Receipt SET CustomerId=:CustomerId WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
            List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
            int[] idTab = factory.getIntTabFromId(document);
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("PosId", idTab[0]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("ReceiptId", idTab[1]));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("CustomerId", factory.getIntFromId(customerId)));
            // endMethod is passed to the write and also triggers release in finally, so the
            // connection may be released twice when it is set.
            TSqlDbNamedFactory.write(connection, query, queryAndTypeParams, "", endMethod);
        } finally {
            if (endMethod == true) {
                connection.release();
            }
        }
    }

    public static void updateAdditionalInfo(UdrIdentifier document,
            UdrStruct struct,
            ISqlDbResource connection,
            boolean endMethod) throws ESqlDbException {
        try {
            // This method always runs its own transaction, so the nested delete, write and update
            // calls are given false to avoid starting or committing one of their own.
            locStartTransaction(connection);
            // Each description type is replaced only when the incoming field is present and
            // non-empty; missing or empty fields leave the stored rows untouched.
            if (struct.hasField("CarType") && struct.getFieldStringValue("CarType").length() > 0) {
                receiptDescriptionDelete(connection, document, 7, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 7, struct.getFieldStringValue("CarType"), "", false, false);
            }
            if (struct.hasField("RegistrationNumber") && struct.getFieldStringValue("RegistrationNumber").length() > 0) {
                receiptDescriptionDelete(connection, document, 3, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 3, struct.getFieldStringValue("RegistrationNumber"), "", false, false);
            }
            if (struct.hasField("Name") && struct.getFieldStringValue("Name").length() > 0) {
                receiptDescriptionDelete(connection, document, 4, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 4, struct.getFieldStringValue("Name"), "", false, false);
            }
            if (struct.hasField("MeterInfo") && struct.getFieldStringValue("MeterInfo").length() > 0) {
                receiptDescriptionDelete(connection, document, 5, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 5, struct.getFieldStringValue("MeterInfo"), "", false, false);
            }
            if (struct.hasField("Comment") && struct.getFieldStringValue("Comment").length() > 0) {
                receiptDescriptionDelete(connection, document, 6, getIdFactory(), false);
                receiptDescriptionWrite(connection, document, 6, struct.getFieldStringValue("Comment"), "", false, false);
            }
            // LastUpdate is touched even when no description field changed.
            updateReceiptForExport(connection, document, false);
            locCommitTransaction(connection);
        } catch (UdrException e) {
            locRollbackTransaction(connection);
            throw new ESqlDbException(e.getMessage());
        } catch (ESqlDbException e) {
            locRollbackTransaction(connection);
            throw new ESqlDbException(e.getMessage());
        } catch (SqlDbNoneTransactionException e) {
            locRollbackTransaction(connection);
            throw new ESqlDbException(e.getMessage());
        } finally {
            if (endMethod == true) {
                connection.release();
            }
        }
    }

    public static UdrClosableIterator receiptDescriptionReadByDescriptionTypeAndDescriptionAndShopId(
            ISqlDbResource connection, int posGroupId, int descriptionType, String description, IUdrIdFactory factory, boolean endMethod) throws ESqlDbException {
        final List<ISqlDbStatementBaseParam> queryAndTypeParams = new ArrayList<>();
        try {
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("DescType", descriptionType));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("Description", description));
            queryAndTypeParams.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
            List fieldDefinitions = new ArrayList<>();
            fieldDefinitions.add(DbFactory.getFieldDefinition("ReceiptId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
            fieldDefinitions.add(DbFactory.getFieldDefinition("PosId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));

            // Rows are mapped to the ReceiptId and PosId fields only, both converted into
            // identifiers through the supplied factory.
            return TSqlDbNamedFactory.readIteratorWithRowConv(connection, selectReceiptDescriptionWithoTypeAndDescParamQuery, queryAndTypeParams, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fieldDefinitions, factory), false);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("B\u0142\u0105d podczas odczytu opisu dokumentu", e.getCause());
        } finally {

            if (endMethod == true) {
                connection.release();
            }
        }
    }
}
