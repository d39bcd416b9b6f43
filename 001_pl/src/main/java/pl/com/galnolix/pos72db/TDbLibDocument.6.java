package pl.com.galnolix.pos72db;
import java.sql.SQLException;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibDocument {
    private static String insertReceiptBillQuery =
            "INSERT INTO ReceiptBill(" +
                    "ReceiptId,PosId,Value,Interest,Fee " +
                    ",Issuer,Reason,Barcode) VALUES(" +
                    "?,?,?,?, ?," +
                    "?,?,?)";
    private static String deleteReceiptDescriptionQiery =
            "DELETE FROM ReceiptDescription " +
                    " WHERE " +
                    " ReceiptId=:ReceiptId" +
                    " AND PosId=:PosId" +
                    " AND DescType=:DescType";
    private static String selectReceiptDescriptionWithoutTypeParamQuery =
            "SELECT * " +
                    "FROM ReceiptDescription " +
                    "WHERE " +
                    "PosId=:PosId " +
                    "AND " +
                    "ReceiptId=:ReceiptId " +
                    " ORDER BY DescType,Ordinal ";

    /**
     * Reads every description row of one receipt, ordered by DescType and then Ordinal, so rows of
     * the same type come out together and in print order. The resource is released in the finally
     * block when releaseResource is true, whether or not the read succeeded.
     */
    public static UdrTable receiptDescriptionRead(ISqlDbResource resource, UdrIdentifier receiptId, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException {
        ArrayList paramList = new ArrayList<>();
        try {
            // The receipt identifier is split into two ints. Element 0 is used as PosId and
            // element 1 as ReceiptId; the names must stay matched to the named parameters in the
            // query.
            int[] intTab = idFactory.getIntTabFromId(receiptId);
            paramList.add(TSqlDbNamedFactory.createParam("PosId", intTab[0]));
            paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", intTab[1]));
            UdrClosableIterator iterator =
                    TSqlDbNamedFactory.readIteratorWithVertConv(
                            resource,
                            selectReceiptDescriptionWithoutTypeParamQuery,
                            paramList,
                            new TReceiptDescriptionVerticalConverter(),
                            false);
            // The table is always returned, even when no row matches; it is then empty rather than
            // null.
            TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (iterator.next()) {
                udrTable.addElement(iterator.getCurrentValue());
            }
            iterator.close();
            return udrTable;

        } catch (UdrException udrException) {
            // Only the cause is carried over into the new exception, so the original message is
            // not part of it.
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", udrException.getCause());
        } catch (ESqlDbException esqlDbException) {
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", esqlDbException.getCause());
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Deletes the description rows of one receipt that have the given DescType, leaving rows of
     * other types in place. Deleting when no row matches is not treated as an error here.
     */
    public static void receiptDescriptionDelete(ISqlDbResource resource, UdrIdentifier receiptId, int type, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException {
        ArrayList paramList = new ArrayList<>();
        try {
            int[] intTab = idFactory.getIntTabFromId(receiptId);
            paramList.add(TSqlDbNamedFactory.createParam("PosId", intTab[0]));
            paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", intTab[1]));
            paramList.add(TSqlDbNamedFactory.createParam("DescType", type));
            // The delete runs on the caller's resource and opens no transaction of its own, so it
            // commits or rolls back with whatever the caller has open.
            TSqlDbNamedFactory.write(
                    resource,
                    deleteReceiptDescriptionQiery,
                    paramList,
                    "",
                    false);

        } catch (UdrException udrException) {
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", udrException.getCause());
        } catch (ESqlDbException esqlDbException) {
            throw new ESqlDbException("Błąd podczas odczytu opisu dokumentu", esqlDbException.getCause());
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Increments the monthly counter of a document type and returns the new value. Each type has
     * one counter row per year and month. With useTransaction false, the caller must manage the
     * transaction.
     */
    public static int documentCounterInc(int docType, IDateTime dateTime, ISqlDbResource resource, boolean useTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        int ret = 0;
        try {
            // typy 21, 23, 25 korzystają z licznika 23, a 22, 24, 26, 27 z licznika 24
            switch (docType) {
                case 21:
                case 23:
                case 25:
                    docType = 23;
                    break;
                case 22:
                case 24:
                case 26:
                case 27:
                    docType = 24;
                    break;
            }
            // The read uses the remapped type, so every type in a group shares one counter row.
            // The read is done before this method opens its own transaction.
            Integer counter = doDocumentCounterRead(docType, dateTime, resource, false, false);
            // Type 0 (RESERVED) never has a counter. Nothing is written and 0 is returned.
            if (docType != 0) {

                if (useTransaction) {
                    locStartTransaction(resource);
                }
                // A null counter means there is no row yet for this type, year and month. The row
                // is created with 1, so each month starts again from 1.
                if (counter == null) {
                    ret = 1;
                    ArrayList paramList = new ArrayList<>();
                    // Insert parameter order is type, year, month, value. It must match the
                    // placeholders of insertIntoPosDocCounterQuery.
                    paramList.add(TSqlDbFactory.createParam(1, docType));
                    paramList.add(TSqlDbFactory.createParam(2, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getMonth()));
                    paramList.add(TSqlDbFactory.createParam(4, ret));
                    TSqlDbFactory.write(resource,
                            insertIntoPosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                } else {
                    // Worked example: a stored value of 41 is updated to 42, and 42 is returned.
                    ret = counter;
                    ret += 1;
                    ArrayList paramList = new ArrayList<>();
                    // Update parameter order is value, then type, year, month, with the key coming
                    // last. It must match the placeholders of updatePosDocCounterQuery.
                    paramList.add(TSqlDbFactory.createParam(1, ret));
                    paramList.add(TSqlDbFactory.createParam(2, docType));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(4, dateTime.getMonth()));
                    TSqlDbFactory.write(resource,
                            updatePosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                }
                if (useTransaction) {
                    locCommitTransaction(resource);
                }
            }
        } catch (ESqlDbException esde) {
            ret -= 1;
            // A database error is not rethrown from here. The transaction is rolled back only when
            // this method opened it.
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
        return ret;
    }

    /**
     * Sets the monthly counter of a document type to the given value, creating the row if needed.
     * Unlike documentCounterInc, it does not remap shared types, so the type must already be the
     * counter's own type.
     */
    public static void documentCounterWrite(int docType, IDateTime dateTime, int value, ISqlDbResource resource, boolean useTransaction, boolean releaseResource) throws ESqlDbException,SqlDbNoneTransactionException {
        int ret = 0;
        try {
            ret = documentCounterRead(docType, dateTime, resource, false, false);
            if (docType != 0) {
                if (useTransaction) {
                    locStartTransaction(resource);
                }
                // A read value of 0 is taken to mean no row exists, so the row is inserted. Any
                // other value leads to an update of the existing row.
                if (ret == 0) {
                    ArrayList paramList = new ArrayList<>();
                    // Parameter orders match documentCounterInc: insert is type, year, month,
                    // value, and update is value, type, year, month.
                    paramList.add(TSqlDbFactory.createParam(1, docType));
                    paramList.add(TSqlDbFactory.createParam(2, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getMonth()));
                    paramList.add(TSqlDbFactory.createParam(4, value));
                    TSqlDbFactory.write(resource,
                            insertIntoPosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                } else {
                    ArrayList paramList = new ArrayList<>();
                    paramList.add(TSqlDbFactory.createParam(1, value));
                    paramList.add(TSqlDbFactory.createParam(2, docType));
                    paramList.add(TSqlDbFactory.createParam(3, dateTime.getYear()));
                    paramList.add(TSqlDbFactory.createParam(4, dateTime.getMonth()));
                    TSqlDbFactory.write(resource,
                            updatePosDocCounterQuery(),
                            paramList,
                            "",
                            false);
                }
                if (useTransaction) {
                    locCommitTransaction(resource);
                }
            }
        } catch (ESqlDbException esde) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Inserts one ReceiptBill row per element of billsTable, in table order, all under the same
     * receipt and POS. The first failure stops the loop, and rows already inserted stay in the
     * caller's transaction.
     */
    private static void writeReceiptBills(UdrTable billsTable,
                                          ISqlDbResource resource,
                                          String applicationName,
                                          UdrIdentifier posIdentifier,
                                          Integer receiptId)
            throws ESqlDbException {
        int idx = 0;
        while (idx < billsTable.getCount()) {
            try {
                // Every element must be a UdrStruct that has the fields Value, Interest, Fee,
                // Issuer, Reason and Barcode.
                UdrStruct billStruct = (UdrStruct) billsTable.getValue(idx);
                ArrayList paramList = new ArrayList<>();
                // Parameter positions 1 to 8 follow the column list of insertReceiptBillQuery.
                // Reordering either one means changing the other too.
                paramList.add(TSqlDbFactory.createParam(1, receiptId));
                paramList.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posIdentifier)));
                paramList.add(TSqlDbFactory.createParam(3, billStruct.getFieldBigDecimalValue("Value")));
                paramList.add(TSqlDbFactory.createParam(4, billStruct.getFieldBigDecimalValue("Interest")));
                paramList.add(TSqlDbFactory.createParam(5, billStruct.getFieldBigDecimalValue("Fee")));
                paramList.add(TSqlDbFactory.createParam(6, billStruct.getFieldStringValue("Issuer")));
                paramList.add(TSqlDbFactory.createParam(7, billStruct.getFieldStringValue("Reason")));
                paramList.add(TSqlDbFactory.createParam(8, billStruct.getFieldStringValue("Barcode")));
                TSqlDbFactory.write(resource,
                        insertReceiptBillQuery,
                        paramList,
                        applicationName,
                        false);
                // The index advances only after a successful insert. A failing row therefore exits
                // through the catch and is never retried.
                idx++;
            } catch (UdrException udre) {
                throw new ESqlDbException("Błąd w funkcji  TSqlDbFactoryDocument.writeReceiptBill " + udre.getMessage(), udre);
            } catch (ESqlDbException esqlde) {
                throw new ESqlDbException("Błąd w funkcji  TSqlDbFactoryDocument.writeReceiptBill " + esqlde.getMessage(), esqlde);
            }
        }
    }

    /**
     * Turns running out of resources into SqlDbNoneTransactionException. This means callers see a
     * single exception type whenever a transaction cannot be started.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws SqlDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Commit failures are printed and not propagated, so the caller goes on as if the commit
     * succeeded.
     */
    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rollback failures are printed and not propagated. This keeps the exception already being
     * handled by the caller as the one that is thrown.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a DocType to the integer stored in the database. Both null and RESERVED give 0. Any
     * type not listed falls to 1, the same code as NON_CANCEL_RECEIPT. The codes are not
     * contiguous: 19 is unused, and some types use 1003, 1013 and 1019. Any change must be
     * mirrored in documentTypeFromInt.
     */
    public static int documentTypeToInt(DocType docType) {
        if (docType == null) {
            return 0;
        } else {
            switch (docType) {
                case RESERVED:
                    return 0;
                case NON_CANCEL_RECEIPT:
                    return 1;
                case CANCEL_RECEIPT:
                    return 2;
                case PAY_IN:
                    return 3;
                case PAY_OUT:
                    return 4;
                case DOCUMENT_ON_OPEN:
                    return 5;
                case DOCUMENT_ON_CLOSE:
                    return 6;
                case BILLS:
                    return 7;
                case RECEIPTREFUND:
                    return 8;
                case INVOICEFORRECEIPT:
                    return 9;
                case FORMULA:
                    return 10;
                case FORMULA_CORRECTION:
                    return 11;
                case RECEIPTREFUNDINVOICE:
                    return 12;
                case RECEIPTEXTERNALRELEASE:
                    return 13;
                case EXTERNALRELEASE:
                    return 14;
                case DOMESTIC_RELEASE:
                    return 15;
                case NOTAOBCIAZENIOWA:
                    return 16;
                case WYDANIE_PREZENTU:                   //17
                    return 17;
                case PRZYJECIE_ZUZYTYCH_OPAKOWAN:       //18
                    return 18;
                // This type is stored as 1003, not as a number in the 1 to 27 range.
                case INTERNAL_ORDER:
                    return 1003;
                case FROZEN_RECEIPT:
                    return 20;
                case SAFE_OPEN:
                    return 21;
                case SAFE_CLOSE:
                    return 22;
                case SAFE_PAY_IN:
                    return 23;
                case SAFE_PAY_OUT:
                    return 24;
                case SAFE_ACCEPTATION:
                    return 25;
                case SAFE_RELEASE:
                    return 26;
                case SAFE_INVENTORY:
                    return 27;
                case PRZESUNIECIE_TOWARU:
                    return 1013;
                // 1019 has no case in documentTypeFromInt, so reading it back throws.
                case STAN_STACJI:
                    return 1019;
                default:
                    return 1;
            }
        }
    }

    /**
     * Inverse of documentTypeToInt. An unknown code throws instead of falling back to a default,
     * so a type that has no reverse case here cannot be read back.
     */
    public static DocType documentTypeFromInt(int docType)
            throws ESqlDbException {
        switch (docType) {
            case 0:
                return DocType.RESERVED;
            case 1:
                return DocType.NON_CANCEL_RECEIPT;
            case 2:
                return DocType.CANCEL_RECEIPT;
            case 3:
                return DocType.PAY_IN;
            case 4:
                return DocType.PAY_OUT;
            case 5:
                return DocType.DOCUMENT_ON_OPEN;
            case 6:
                return DocType.DOCUMENT_ON_CLOSE;
            case 7:
                return DocType.BILLS;
            case 8:
                return DocType.RECEIPTREFUND;
            case 9:
                return DocType.INVOICEFORRECEIPT;
            case 10:
                return DocType.FORMULA;
            case 11:
                return DocType.FORMULA_CORRECTION;
            case 12:
                return DocType.RECEIPTREFUNDINVOICE;
            case 13:
                return DocType.RECEIPTEXTERNALRELEASE;
            case 14:
                return DocType.EXTERNALRELEASE;
            case 15:
                return DocType.DOMESTIC_RELEASE;
            case 16:
                return DocType.NOTAOBCIAZENIOWA;
            case 17:                                    //17
                return DocType.WYDANIE_PREZENTU;
            case 18:
                return DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN;    //18
            case 1003:
                return DocType.INTERNAL_ORDER;
            case 20:
                return DocType.FROZEN_RECEIPT;
            case 21:
                return DocType.SAFE_OPEN;
            case 22:
                return DocType.SAFE_CLOSE;
            case 23:
                return DocType.SAFE_PAY_IN;
            case 24:
                return DocType.SAFE_PAY_OUT;
            case 25:
                return DocType.SAFE_ACCEPTATION;
            case 26:
                return DocType.SAFE_RELEASE;
            case 27:
                return DocType.SAFE_INVENTORY;
            case 1013:
                return DocType.PRZESUNIECIE_TOWARU;
            default:
                throw new ESqlDbException("Nieprawidłowy typ dokumentu: " + Integer.toString(docType));
        }
    }

    public enum External {
        COUPON,
        BRUTTO,
        NETTO,
        VAT
    }

    /**
     * Maps External to its stored code: COUPON is 1, and BRUTTO, NETTO and VAT are 11, 12 and 13.
     * Passing null throws NullPointerException at the switch.
     */
    public static int externalToInt(External external) {
        switch (external) {
            case COUPON:
                return 1;
            case BRUTTO:
                return 11;
            case NETTO:
                return 12;
            case VAT:
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Zapisuje dokument, oznacza go jako aktywny i opcjonalnie aktualizuje stany magazynowe.
     */
    public static UdrStruct receiptExternalReleaseWrite(UdrStruct documentStruct,
                                                        DocType documentType,
                                                        ISqlDbResource resource,
                                                        String applicationName,
                                                        UdrIdentifier posIdentifier,
                                                        UdrIdentifier usersIdentifier,
                                                        boolean datasetOpen,
                                                        TDbLibVersionControlBase.VersionOfDatabase version,
                                                        UdrIdentifier itemsPrice,
                                                        IUdrIdFactory idFactory,
                                                        boolean withStock,
                                                        boolean useTransaction)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            if (useTransaction) {
                locStartTransaction(resource);
            }
            // The order is: write the document, mark it active by the returned DocId, then adjust
            // stock. Stock is updated only for a document that was written and activated within
            // the same transaction.
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            // When withStock is false, stock quantities are left untouched.
            if (withStock) {
                TDbLibStock.quantityUpdateFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        resource,
                        idFactory,
                        applicationName,
                        version,
                        true,
                        false,
                        false);
            }
            if (useTransaction) {
                locCommitTransaction(resource);
            }
            return udrStruct;
        } catch (UdrException udrException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            // The resource is released only when datasetOpen is true, on both success and failure.
            // Otherwise the caller keeps ownership of it.
            if (datasetOpen) {
                resource.release();
            }
        }
    }

    /**
     * Same sequence as receiptExternalReleaseWrite: write, activate, then optionally update stock.
     * A transaction is opened only when useTransaction is true.
     */
    public static UdrStruct receiptRWWrite(UdrStruct documentStruct,
                                           DocType documentType,
                                           ISqlDbResource resource,
                                           String applicationName,
                                           UdrIdentifier posIdentifier,
                                           UdrIdentifier usersIdentifier,
                                           boolean datasetOpen,
                                           TDbLibVersionControlBase.VersionOfDatabase version,
                                           UdrIdentifier itemsPrice,
                                           IUdrIdFactory idFactory,
                                           boolean withStock,
                                           boolean useTransaction)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            if (useTransaction) {
                locStartTransaction(resource);
            }
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            if (withStock) {
                TDbLibStock.quantityUpdateFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        resource,
                        idFactory,
                        applicationName,
                        version,
                        true,
                        false,
                        false);
            }
            if (useTransaction) {
                locCommitTransaction(resource);
            }
            return udrStruct;
        } catch (UdrException udrException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }


    /**
     * Always opens its own transaction, so the caller must not already have one open on this
     * resource. No stock change is made here, whatever withStock says.
     */
    public static UdrStruct przyjecieOpakowanWrite(UdrStruct documentStruct,
                                                   DocType documentType,
                                                   ISqlDbResource resource,
                                                   String applicationName,
                                                   UdrIdentifier posIdentifier,
                                                   UdrIdentifier usersIdentifier,
                                                   boolean datasetOpen,
                                                   TDbLibVersionControlBase.VersionOfDatabase version,
                                                   UdrIdentifier itemsPrice,
                                                   IUdrIdFactory idFactory,
                                                   boolean withStock)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            locStartTransaction(resource);
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            locCommitTransaction(resource);
            return udrStruct;
        } catch (UdrException udrException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }

    /**
     * Always opens its own transaction. With withStock, locked quantities are removed after the
     * document has been activated.
     */
    public static UdrStruct wydaniePrezentuWrite(UdrStruct documentStruct,
                                                 DocType documentType,
                                                 ISqlDbResource resource,
                                                 String applicationName,
                                                 UdrIdentifier posIdentifier,
                                                 UdrIdentifier usersIdentifier,
                                                 boolean datasetOpen,
                                                 TDbLibVersionControlBase.VersionOfDatabase version,
                                                 UdrIdentifier itemsPrice,
                                                 IUdrIdFactory idFactory,
                                                 boolean withStock)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            locStartTransaction(resource);
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);

            if (withStock) {
                TDbLibStock.quantityRemoveLockedFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        true,
                        resource,
                        idFactory,
                        applicationName,
                        false,
                        version,
                        false);
            }
            locCommitTransaction(resource);
            return udrStruct;
        } catch (UdrException udrException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }


    /**
     * Always opens its own transaction. It follows the same write, activate and locked-stock
     * sequence as wydaniePrezentuWrite.
     */
    public static UdrStruct writeNotaObciazeniowa(UdrStruct documentStruct,
                                                  DocType documentType,
                                                  ISqlDbResource resource,
                                                  String applicationName,
                                                  UdrIdentifier posIdentifier,
                                                  UdrIdentifier usersIdentifier,
                                                  boolean datasetOpen,
                                                  TDbLibVersionControlBase.VersionOfDatabase version,
                                                  UdrIdentifier itemsPrice,
                                                  IUdrIdFactory idFactory,
                                                  boolean withStock)
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {


        try {
            locStartTransaction(resource);
            UdrStruct udrStruct = docWrite(documentStruct, resource, applicationName, posIdentifier, usersIdentifier, documentType, false, false, version, null, null);
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            if (withStock) {
                TDbLibStock.quantityRemoveLockedFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        true,
                        resource,
                        idFactory,
                        applicationName,
                        false,
                        version,
                        false);
            }
            locCommitTransaction(resource);
            return udrStruct;
        } catch (UdrException udrException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }

    /**
     * Writes the document always as RECEIPTREFUND and passes the FIFO document info on to
     * docWrite. It then stores any additional text, activates the document, and updates stock if
     * asked.
     */
    public static UdrStruct writeReceiptRefund(UdrStruct documentStruct,
                                               ISqlDbResource resource,
                                               String applicationName,
                                               UdrIdentifier posIdentifier,
                                               UdrIdentifier usersIdentifier,
                                               boolean datasetOpen,
                                               TDbLibVersionControlBase.VersionOfDatabase version,
                                               UdrIdentifier itemsPrice,
                                               IUdrIdFactory idFactory,
                                               boolean withStock,
                                               boolean useTransaction,
                                               TDbLibFIFO.IFifoDocumentInfo fifoDocumentInfo
    )
            throws
            ESqlDbException,
            SqlDbNoneTransactionException {
        try {
            if (useTransaction) {
                locStartTransaction(resource);
            }
            UdrStruct udrStruct = docWrite(
                    documentStruct,
                    resource,
                    applicationName,
                    posIdentifier,
                    usersIdentifier,
                    DocType.RECEIPTREFUND,
                    false,
                    false,
                    version,
                    null,
                    fifoDocumentInfo);

            // The text is stored only when the field exists, is non-null and is non-empty. It is
            // saved as description type 1 against the new DocId, before the document is activated.
            if (documentStruct.hasField("AdditionalText") && documentStruct.getFieldStringValue("AdditionalText") != null) {
                if (documentStruct.getFieldStringValue("AdditionalText").length() > 0) {
                    receiptDescriptionWrite(
                            resource,
                            udrStruct.getFieldIdentifierValue("DocId"),
                            posIdentifier,
                            1,
                            documentStruct.getFieldStringValue("AdditionalText"),
                            "",
                            false,
                            false);
                }
            }
            documentActive(udrStruct.getFieldIdentifierValue("DocId"), "", resource, false, false);
            if (withStock) {
                TDbLibStock.quantityUpdateFromReceiptItems(
                        udrStruct.getFieldIdentifierValue("DocId"),
                        itemsPrice,
                        resource,
                        idFactory,
                        applicationName,
                        version,
                        true,
                        false,
                        false);
            }
            if (useTransaction) {
                locCommitTransaction(resource);
            }
            return udrStruct;
        } catch (UdrException udrException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(udrException.getMessage(), udrException);
        } catch (ESqlDbException esqlDbException) {
            if (useTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(esqlDbException.getMessage(), esqlDbException);
        } finally {
            if (datasetOpen) {
                resource.release();
            }
        }
    }
}
