package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibDocument {

    private static IUdrIdFactory locIdFactory = null;

    static String insertReceiptToReceiptQuery = " INSERT INTO ReceiptToReceipt  (ReceiptId,PosId,ReceiptId2,PosId2,Type) VALUES (?,?,?,?,?)";

    public static void updateFiscalPrintInfo(UdrIdentifier localReceiptId, UdrStruct fiskalInfo, ISqlDbResource r,
            boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        ArrayList params = new ArrayList<>();
        try {
            int[] tab = getIdFactory().getIntTabFromId(localReceiptId);
            boolean pr = fiskalInfo.getFieldBooleanValue("PrimarySuccessful");
            int prInt = pr ? 1 : 0;
            // The update that includes the fiscal time is used only when the struct has
            // PrimaryReceiptFiscalTime; otherwise there are five parameters instead of six, so the
            // two branches must keep their own numbering.
            if (fiskalInfo.hasField("PrimaryReceiptFiscalTime")) {
                params.add(TSqlDbFactory.createParam(1, prInt));
                params.add(TSqlDbFactory.createParam(2, fiskalInfo.getFieldIntegerValue("PrimaryReceiptNumber")));
                params.add(TSqlDbFactory.createParam(3, fiskalInfo.getFieldIntegerValue("PrimaryReportNumber")));
                params.add(TSqlDbFactory.createParam(4, fiskalInfo.getFieldDateValue("PrimaryReceiptFiscalTime")));
                // The identifier is split into two ints, and tab[1] is bound before tab[0]; the
                // parameter order has to match the placeholder order of the update query.
                params.add(TSqlDbFactory.createParam(5, tab[1]));
                params.add(TSqlDbFactory.createParam(6, tab[0]));
                TSqlDbFactory.write(r, updateReceiptPrinterInfoWithTimeQuery(), params, "", false);
            } else {
                params.add(TSqlDbFactory.createParam(1, prInt));
                params.add(TSqlDbFactory.createParam(2, fiskalInfo.getFieldIntegerValue("PrimaryReceiptNumber")));
                params.add(TSqlDbFactory.createParam(3, fiskalInfo.getFieldIntegerValue("PrimaryReportNumber")));
                params.add(TSqlDbFactory.createParam(4, tab[1]));
                params.add(TSqlDbFactory.createParam(5, tab[0]));
                TSqlDbFactory.write(r, updateReceiptPrinterInfoQuery(), params, "", false);
            }
        } catch (UdrException e1) {
            // Both failure kinds are rethrown as ESqlDbException with the function name prefixed,
            // so callers only have to handle one exception type.
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.updateFiscalPrintInfo " + e1.getMessage(), e1);
        } catch (ESqlDbException e2) {
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.updateFiscalPrintInfo " + e2.getMessage(), e2);
        } finally {
            // The resource is released whether the write succeeded or failed, but only when the
            // caller passed releaseResource; otherwise the caller keeps ownership of r.
            if(releaseResource)
                r.release();
        }
    }

    // Structures with "TransferDirection" use the older cash transfer format
    public static UdrStruct cashTransferWrite(UdrStruct docCashTransfer, String userText,
            UdrIdentifier posId, UdrIdentifier hwId, String defaultReceiptDescription, ISqlDbResource r,
            TDbLibVersionControlBase.VersionOfDatabase activeVersion, boolean inTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        // The shape of the input decides the path: the presence of TransferDirection selects the
        // older format, even when DocType is also set.
        if (docCashTransfer.hasField("TransferDirection")) {
            return oldCashTransferWrite(docCashTransfer, userText, posId, hwId, defaultReceiptDescription, r, activeVersion,
                    inTransaction, releaseResource);
        } else {
            return newCashTransferWrite(docCashTransfer, userText, posId, hwId, defaultReceiptDescription, r, activeVersion,
                    inTransaction, releaseResource);
        }
    }

    private static UdrStruct newCashTransferWrite(UdrStruct docCashTransfer, String userText,
            UdrIdentifier posId, UdrIdentifier hwId, String defaultReceiptDescription, ISqlDbResource r,
            TDbLibVersionControlBase.VersionOfDatabase activeVersion, boolean inTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        UdrStruct retDocStruct = null;
        TBasicUdrStruct doc = null;

        if (inTransaction) {
            locStartTransaction(r);
        }
        try {
            doc = new TBasicUdrStruct();
            TDbLibDocument.DocType docType;
            // Matching ignores case. Any DocType value that is not recognised, including a
            // misspelled one, falls through to SAFE_INVENTORY, so an unknown type is still written
            // as a safe document.
            if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("payin"))
                docType = TDbLibDocument.DocType.PAY_IN;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("payout"))
                docType = TDbLibDocument.DocType.PAY_OUT;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeOpen"))
                docType = TDbLibDocument.DocType.SAFE_OPEN;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeClose"))
                docType = TDbLibDocument.DocType.SAFE_CLOSE;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safePayIn"))
                docType = TDbLibDocument.DocType.SAFE_PAY_IN;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safePayOut"))
                docType = TDbLibDocument.DocType.SAFE_PAY_OUT;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeAcceptation"))
                docType = TDbLibDocument.DocType.SAFE_ACCEPTATION;
            else if (docCashTransfer.getFieldStringValue("DocType").equalsIgnoreCase("safeRelease"))
                docType = TDbLibDocument.DocType.SAFE_RELEASE;
            else docType = TDbLibDocument.DocType.SAFE_INVENTORY;

            doc.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime());
            doc.addIdentifierValue("OperatorId", docCashTransfer.getFieldIdentifierValue("OperatorId"));
            doc.addIntegerValue("DocCounter", 0);
            doc.addBigDecimalValue("TotalDiscount", TNumbersFactory.ZERO.asBigDecimal());
            // In the new format, TotalBrutto and TotalToPay both carry TotalPaymentValue, and all
            // other totals are zero.
            doc.addBigDecimalValue("TotalBrutto", docCashTransfer.getFieldBigDecimalValue("TotalPaymentValue"));
            doc.addBigDecimalValue("TotalNetto", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalVat", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositSold", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositReturned", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalToPay", docCashTransfer.getFieldBigDecimalValue("TotalPaymentValue"));
            doc.addBigDecimalValue("TotalBill", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalPrepaid", TNumbersFactory.ZERO.asBigDecimal());
            doc.addIntegerValue("ExtType", docCashTransfer.getFieldIntegerValue("ExtDocType"));
            if (docCashTransfer.hasField("DocNr"))
                doc.addStringValue("DocNr", docCashTransfer.getFieldStringValue("DocNr"));

            // The safe state is checked before docWrite, so a rejected document is never written.
            // Opening the safe requires that it is not already open.
            if(docType == DocType.SAFE_OPEN && isSafeOpen(r, false))
                throw new ESqlDbException("Sejf jest już otwarty");

            // Every safe operation except opening requires the safe to be open.
            if((docType == DocType.SAFE_CLOSE || docType == DocType.SAFE_PAY_IN || docType == DocType.SAFE_PAY_OUT || docType == DocType.SAFE_ACCEPTATION ||
                    docType == DocType.SAFE_RELEASE || docType == DocType.SAFE_INVENTORY) && !isSafeOpen(r, false))
                throw new ESqlDbException("Sejf jest zamkniety");

            doc.addTableValue("CurrencyInfo", docCashTransfer.getFieldTableValue("CurrencyInfo"));
            doc.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
            retDocStruct = TDbLibDocument.docWrite(doc, r, userText, posId, hwId, docType, false,
                    false, activeVersion, null, null);
            // The document is activated and its printer status is zeroed on the same resource,
            // inside the same transaction as the insert.
            TDbLibDocument.documentActive(retDocStruct.getFieldIdentifierValue("DocId"), "",r, false, false);
            setDocZeroPrinterStatus(retDocStruct.getFieldIdentifierValue("DocId"), r, false);

            // A safe close adds its annotation only after the document exists, because the
            // annotation needs the new DocId.
            if(docType == DocType.SAFE_CLOSE)
                TDbLibDocument.safeCloseAdnotation(retDocStruct.getFieldIdentifierValue("DocId"), r, false);

            if(docType == DocType.SAFE_INVENTORY && docCashTransfer.hasField("SafeInventoryConnections")) {
                UdrTable connections = docCashTransfer.getFieldTableValue("SafeInventoryConnections");
                for(int i = 0; i < connections.getCount(); i ++) {
                    // The first linked document gets link type 12 and every later one gets type
                    // 13, so the order of SafeInventoryConnections decides which document is
                    // linked as 12. This lookup uses the key "docId", while the rest of the method
                    // uses "DocId".
                    TDbLibDeliveryDocumentBase.writeToReceiptToReceipt(retDocStruct.getFieldIdentifierValue("docId"), (UdrIdentifier) connections.getValue(i), i == 0 ? 12 : 13, r, locIdFactory);
                }
            }

            // A null or empty description writes nothing. Description is stored as kind 0 and
            // ReasonDescription as kind 2.
            String strValue = docCashTransfer.getFieldStringValue("Description");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 0,
                        strValue, defaultReceiptDescription, false, false);
            }

            strValue = docCashTransfer.getFieldStringValue("ReasonDescription");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 2,
                        strValue, defaultReceiptDescription, false, false);
            }

            // The reason document is linked with type 3. The target receipt part comes from toId,
            // but its PosId is the int value of posId, not part of toId.
            if (docCashTransfer.hasField("ReasonDocId")) {
                // dodaj powiązanko
                UdrIdentifier fromId = docCashTransfer.getFieldIdentifierValue("ReasonDocId");
                UdrIdentifier toId = retDocStruct.getFieldIdentifierValue("DocId");

                ArrayList params = new ArrayList<>();
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(toId)[1]));//toid
                params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));//posId
                params.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(fromId)[1]));//fromid
                params.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(fromId)[0]));//fromid
                params.add(TSqlDbFactory.createParam(5, 3));

                TSqlDbFactory.write(r, insertReceiptToReceiptQuery, params, "",false);
            }
            if (inTransaction) {
                locCommitTransaction(r);
            }
            return retDocStruct;

        } catch (Throwable e) {
            if (inTransaction) {
                locRollbackTransaction(r);
            }
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.cashTransferWrite " + e.getMessage(), e);
        } finally {
            if (releaseResource) {
                r.release();
            }
        }
    }

    private static UdrStruct oldCashTransferWrite(UdrStruct docCashTransfer, String userText,
            UdrIdentifier posId, UdrIdentifier hwId, String defaultReceiptDescription, ISqlDbResource r,
            TDbLibVersionControlBase.VersionOfDatabase activeVersion, boolean inTransaction, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        UdrStruct retDocStruct = null;
        TBasicUdrStruct doc = null;

        if (inTransaction) {
            locStartTransaction(r);
        }
        try {
            doc = new TBasicUdrStruct();

            TDbLibDocument.DocType docType;
            // The comparison is case-sensitive; any value other than exactly "in" is treated as a
            // pay-out.
            if (docCashTransfer.getFieldStringValue("TransferDirection").equals("in"))
                docType = TDbLibDocument.DocType.PAY_IN;
            else
                docType = TDbLibDocument.DocType.PAY_OUT;

            doc.addDateValue("DateTime", TDateTimeFactory.createDateTime().getTime());
            doc.addIdentifierValue("OperatorId", docCashTransfer.getFieldIdentifierValue("OperatorId"));
            doc.addIntegerValue("DocCounter", 0);
            doc.addBigDecimalValue("TotalDiscount", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalBrutto", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalNetto", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalVat", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositSold", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("DepositReturned", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalToPay", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalBill", TNumbersFactory.ZERO.asBigDecimal());
            doc.addBigDecimalValue("TotalPrepaid", TNumbersFactory.ZERO.asBigDecimal());
            if (docCashTransfer.hasField("DocNr"))
                doc.addStringValue("DocNr", docCashTransfer.getFieldStringValue("DocNr"));

            // CurrencyInfo is built only when CurrencyId is present and not null; without it the
            // document has no CurrencyInfo table.
            if (docCashTransfer.getFieldIdentifierValue("CurrencyId") != null && !docCashTransfer.getFieldIdentifierValue("CurrencyId").isNull()) {
                TBasicUdrStruct currencyInfo = new TBasicUdrStruct();
                BigDecimal currencyValue = docCashTransfer.getFieldBigDecimalValue("CurrencyValue");
                BigDecimal currencyRate = docCashTransfer.getFieldBigDecimalValue("CurrencyRate");
                BigDecimal transferValue = docCashTransfer.getFieldBigDecimalValue("TransferValue");

                UdrStruct currezncy = TDbLibCurrency.currencyReadById(getIdFactory(), docCashTransfer.getFieldIdentifierValue("CurrencyId"), r, false);
                currencyInfo.addStructValue("Currency", currezncy);
                currencyInfo.addBigDecimalValue("CurrencyRate", currencyRate);
                currencyInfo.addStringValue("CurrencyCode", currezncy.getFieldStringValue("Code"));
                currencyInfo.addBigDecimalValue("Total", currencyValue );
                currencyInfo.addBigDecimalValue("TotalInCurrency", transferValue );
                currencyInfo.addBigDecimalValue("Change", TNumbersFactory.ZERO.asBigDecimal());
                currencyInfo.addBigDecimalValue("ChangeInCurrency", TNumbersFactory.ZERO.asBigDecimal());

                UdrClosableIterator iter = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), r, false);
                UdrStruct cash = null;

                // The loop stops at the first payment form with type 0 that is not deleted. If
                // none exists, cash stays null and the payment form is added with a null
                // PaymentForm.
                while(iter.next() && cash == null) {
                    UdrStruct paymentForm = iter.getCurrentValue();
                    if(paymentForm.getFieldIntegerValue("type").intValue() == 0 && !paymentForm.getFieldBooleanValue("IsDeleted"))
                        cash = paymentForm;
                }

                TBaseUdrTable paymentForms = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                TBasicUdrStruct paymentForm = new TBasicUdrStruct();
                paymentForm.addBigDecimalValue("Value", currencyValue);
                paymentForm.addBigDecimalValue("ValueInCurrency", transferValue);
                paymentForm.addStringValue("Description", new String(""));
                paymentForm.addStructValue("PaymentForm", cash);

                paymentForms.addElement(paymentForm);
                currencyInfo.addTableValue("PaymentForms", paymentForms);
                TBaseUdrTable cInfos = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                cInfos.addElement(currencyInfo);
                doc.addTableValue("CurrencyInfo", cInfos);
            }
            doc.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
            retDocStruct = TDbLibDocument.docWrite(doc, r, userText, posId, hwId, docType, false, false, activeVersion, null, null);

            TDbLibDocument.documentActive(retDocStruct.getFieldIdentifierValue("DocId"), "",r, false, false);
            setDocZeroPrinterStatus(retDocStruct.getFieldIdentifierValue("DocId"), r, false);

            String strValue = docCashTransfer.getFieldStringValue("Description");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 0,
                        strValue, defaultReceiptDescription, false, false);
            }

            strValue = docCashTransfer.getFieldStringValue("ReasonDescription");
            if (strValue != null && strValue.length() > 0) {
                TDbLibDocument.receiptDescriptionWrite(r, retDocStruct.getFieldIdentifierValue("DocId"), posId, 2,
                        strValue, defaultReceiptDescription, false, false);
            }

            if (docCashTransfer.hasField("ReasonDocId")) {
                // dodaj powiązanko
                UdrIdentifier fromId = docCashTransfer.getFieldIdentifierValue("ReasonDocId");
                UdrIdentifier toId = retDocStruct.getFieldIdentifierValue("DocId");

                ArrayList params = new ArrayList<>();
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(toId)[1]));//toid
                params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));//posId
                params.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(fromId)[1]));//fromid
                params.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(fromId)[0]));//fromid
                params.add(TSqlDbFactory.createParam(5, 3));

                TSqlDbFactory.write(r, insertReceiptToReceiptQuery, params, "",false);
            }
            if (inTransaction) {
                locCommitTransaction(r);
            }
            return retDocStruct;

        } catch (UdrException e1) {
            if (inTransaction) {
                locRollbackTransaction(r);
            }
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + e1.getMessage(), e1);
        } catch (ESqlDbException e2) {
            if (inTransaction) {
                locRollbackTransaction(r);
            }
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + e2.getMessage(), e2);
        } finally {
            if (releaseResource) {
                r.release();
            }
        }
    }

    /**
     * Only the newest receipt of the given type is read, ordered by Creation descending. If no
     * receipt matches, an empty struct is returned without Creation or ReceiptPayments.
     */
    public static UdrStruct lastSafePaymentDocumentRead(ISqlDbResource r, int docType, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
        TBaseUdrTable paymenListDest = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        TBasicUdrStruct dest = new TBasicUdrStruct();
        try {

            String Query = "select ReceiptId, PosId, Creation from Receipt "
                    + "where type=:type order by Creation desc";

            UdrStruct document = TSqlDbNamedFactory.readStructOrNullWithRowConv(r, Query,
                    TSqlDbNamedFactory.createOneIntParamList("type", docType), new DocumentListConverter(), false);
            if(document != null) {
                dest.addDateValue("Creation", document.getFieldDateValue("Creation"));
                UdrClosableIterator iterator = TDbLibReceipt.readReceiptPaymentById(document.getFieldIdentifierValue("ReceiptId"), r, false);
                while (iterator.next()) {
                    paymenListDest.addElement(iterator.getCurrentValue());
                }
                dest.addTableValue("ReceiptPayments", paymenListDest);
            }
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // The null check guards only the release; the read itself still needs r.
            if (releaseResource && r != null) {
                r.release();
            }
        }
        return dest;
    }


    public static int reserveReceiptSystemNumber(String descriptionOfReserved, UdrIdentifier hardwareId, UdrIdentifier posId , UdrIdentifier dbReceiptId, ISqlDbResource r, TDbLibVersionControlBase.VersionOfDatabase activeVersion )
            throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            // This method always opens its own transaction and always releases r in finally, so
            // the caller must not reuse r afterwards.
            locStartTransaction(r);

            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(hardwareId)));
            // Parameter 2 uses the first int of the posId split, while the cash transfer links use
            // getIntFromId for posId.
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntTabFromId(posId)[0]));// posId
            params.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(dbReceiptId)));// system
                                                                                               // dbId
            params.add(TSqlDbFactory.createParam(4, new Date()));

            params.add(TSqlDbFactory.createParam(5, documentTypeToInt(DocType.RESERVED)));
            boolean oldBase = false;
            // A version number of 5 or more sets oldBase to true, and that flag picks which insert
            // query is used; the name reads opposite to the condition, so follow the comparison,
            // not the name.
            if(activeVersion.getNumberVersion() >= 5) {
                oldBase = true;
            }
            int ret = TSqlDbFactory.write(r, insertReceipTransfertQuery(oldBase), params, descriptionOfReserved, false);
            locCommitTransaction(r);
            return ret;

        } catch (UdrException e1) {
            locRollbackTransaction(r);
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.reserveReceiptSystemNumber " + e1.getMessage(), e1);
        } catch (ESqlDbException e2) {
            locRollbackTransaction(r);
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.reserveReceiptSystemNumber " + e2.getMessage(), e2);
        } finally {
            r.release();
        }
    }

}
