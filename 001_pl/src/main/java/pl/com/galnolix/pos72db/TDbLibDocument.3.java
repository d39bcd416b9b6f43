package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Persists one POS document (receipt, invoice, pay-in/out and related types) with its items,
 * payments, currencies, links and extra info, all in the given database resource.
 */
public class TDbLibDocument {

    static String insertReceiptToReceiptQuery =
            " INSERT INTO ReceiptToReceipt  (ReceiptId,PosId,ReceiptId2,PosId2,Type) VALUES (?,?,?,?,?)";
    static String setDocNrForReceiptId = "UPDATE Receipt SET DocNr = :docNr WHERE ReceiptId = :receiptId";
    static String insertAddReceiptOperatorQuery =
            " INSERT INTO AddReceiptOperator  (ReceiptId,PosId,OperatorId) VALUES (?,?,?)";

    public interface IRemoteBaseResource {
        ISqlDbResource getResource() throws Exception;
    }

    /**
     * Rows without a SystemNumber field get a new Receipt record and number; rows with one update
     * that record and drop its child rows before writing them again. The returned struct is the
     * input merged with DocId, SystemNumber and DocNumber. With closeResource the resource is
     * released in every case, including on failure.
     */
    public static UdrStruct docWrite(UdrStruct document, final ISqlDbResource resInput, final String dbName, final UdrIdentifier posId,
            UdrIdentifier shiftId, final DocType docType, boolean startTransaction, final boolean closeResource,
            final TDbLibVersionControlBase.VersionOfDatabase docVersion,
            final IRemoteBaseResource remoteResource, final TDbLibFIFO.IFifoDocumentInfo fifoInfo)
            throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            // określam, czy wersja bazy obsługuje kolumny PriceMin i ExternalId
            final boolean priceMinColumn = docVersion.getNumberVersion() >= 17;
            // PriceMin needs database version 17 or higher, ExternalId needs version 25 or higher
            // (strictly above 24). Both flags pick the column list of every item insert below.
            final boolean externalIdColumn = docVersion.getNumberVersion() > 24;
            
            if (startTransaction)
                locStartTransaction(resInput);
            // zmiana pobierana z dokumentu, jeśli ją zawiera
            try {
                if (document.hasField("ShiftId"))
                    shiftId = document.getFieldIdentifierValue("ShiftId");
            } catch (UdrException ex) {
                // A failure reading ShiftId is only printed, so the shiftId passed in is used.
                ex.printStackTrace();
            }

            int systemNumber;
            if (!document.hasField("SystemNumber")) {
                // nowy dokument - wstawienie rekordu i nadanie numeru
                try {
                    // parametry
                    ArrayList lpInactive = new ArrayList();
                    lpInactive.add(TSqlDbNamedFactory.createParam("dPosId", getIdFactory().getIntFromId(posId)));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dOperationDate", document.getFieldDateValue("DateTime")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dOperatorId", getIdFactory().getIntFromId(
                            document.getFieldIdentifierValue("OperatorId"))));
                    if (document.hasField("CustomerCardCode"))
                        lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerCard", document.getFieldStringValue("CustomerCardCode")));
                    else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerCard", ""));
                    if (document.hasField("PostalCode"))
                        lpInactive.add(TSqlDbNamedFactory.createParam("dPostalCode", document.getFieldStringValue("PostalCode")));
                    else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dPostalCode", ""));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalDiscount", document.getFieldBigDecimalValue("TotalDiscount")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalBrutto", document.getFieldBigDecimalValue("TotalBrutto")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalNetto", document.getFieldBigDecimalValue("TotalNetto")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dDepositSold", document.getFieldBigDecimalValue("DepositSold")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dDepositReturned", document.getFieldBigDecimalValue("DepositReturned")));
                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalToPay", document.getFieldBigDecimalValue("TotalToPay")));
                    // Only the first int of the shift identifier is stored.
                    lpInactive.add(TSqlDbNamedFactory.createParam("dShiftId", getIdFactory().getIntTabFromId(shiftId)[0]));
                    if (document.hasField("CustomerCode")) {
                        // On this insert path the customer is looked up by the CustomerCode field,
                        // while the update path uses CustomerCardCode. A card that is not found
                        // gives a NULL customer.
                        UdrStruct customer = TDbLibCustomer.customerCardReadByCardId(document.getFieldStringValue("CustomerCode"), resInput, false);
                        if (customer == null) {
                            lpInactive.add(TSqlDbNamedFactory.createNullParam("dCustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));
                        } else {
                            lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerId", getIdFactory().getIntFromId(
                                    customer.getFieldIdentifierValue("CustomerId"))));
                        }
                    } else if (document.hasField("CustomerId")) {
                        lpInactive.add(TSqlDbNamedFactory.createParam("dCustomerId", getIdFactory().getIntFromId(
                                document.getFieldIdentifierValue("CustomerId"))));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createNullParam("dCustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));

                    lpInactive.add(TSqlDbNamedFactory.createParam("dType", documentTypeToInt(docType)));
                    
                    if (document.hasField("ExtType"))
                        lpInactive.add(TSqlDbNamedFactory.createParam("dExtType", document.getFieldIntegerValue("ExtType")));
                    else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dExtType", 0));
                    
                    // aktywność dokumentu zależy od jego typu

                    if (docType == DocType.CANCEL_RECEIPT || docType == DocType.FORMULA || docType == DocType.FORMULA_CORRECTION) {
                        // Only cancelled receipts and the two formula types are stored as active
                        // on insert. On the update path only CANCEL_RECEIPT is active.
                        lpInactive.add(TSqlDbNamedFactory.createParam("dIsActive", 1));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dIsActive", 0));

                    lpInactive.add(TSqlDbNamedFactory.createParam("dDocCounter", document.getFieldIntegerValue("DocCounter")));


                    lpInactive.add(TSqlDbNamedFactory.createParam("dTotalPrepaid", document.getFieldBigDecimalValue("TotalPrepaid")));
                    if (document.hasField("TotalBill")) {
                        lpInactive.add(TSqlDbNamedFactory.createParam("dTotalBill", document.getFieldBigDecimalValue("TotalBill")));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createParam("dTotalBill", TNumbersFactory.ZERO));

                    if (document.hasField("ValueDiscount")) {
                        BigDecimal val = document.getFieldBigDecimalValue("ValueDiscount");
                        if (val == null)
                            lpInactive.add(TSqlDbNamedFactory.createNullParam("dValueDiscount", ISqlDbStatementBaseParam.ParamType.NUMBER));
                        else
                            lpInactive.add(TSqlDbNamedFactory.createParam("dValueDiscount", val));
                    } else
                        lpInactive.add(TSqlDbNamedFactory.createNullParam("dValueDiscount", ISqlDbStatementBaseParam.ParamType.NUMBER));

                    boolean isDiscountMethodUsed = false;


                    // dDiscountRoundupMethod is added only for these types on version 3 or higher.
                    // isDiscountMethodUsed must match the parameters, because the query text is
                    // built from it.
                    if (docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                        docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.RECEIPTREFUND ||
                        docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE) {
                        
                        if (docVersion.getNumberVersion() >= 3)  {
                            // add discount method parameter only if supported
                            lpInactive.add(TSqlDbNamedFactory.createParam("dDiscountRoundupMethod", getDiscountRoundupMethodFromUdr(document)));

                            isDiscountMethodUsed = true;
                        }
                    }

                    if (docType == DocType.NOTAOBCIAZENIOWA && docVersion.getNumberVersion() >= 3) {
                        // add discount method parameter only if supported
                        lpInactive.add(TSqlDbNamedFactory.createParam("dDiscountRoundupMethod", getDiscountRoundupMethodFromUdr(document)));

                        isDiscountMethodUsed = true;
                    }
                    
                    boolean isReceiptIdColumn = false;
                    
                    // The ReceiptId column in the insert query exists from version 5 on.
                    if (docVersion.getNumberVersion() >= 5) {
                        isReceiptIdColumn = true;
                    }                      

                    // The write returns the generated key, which becomes the system number of the
                    // document.
                    systemNumber = TSqlDbNamedFactory.write(resInput, insertReceiptQuery(isDiscountMethodUsed, isReceiptIdColumn), lpInactive,
                            dbName, false);

                    TBasicUdrStruct bussRes = new TBasicUdrStruct();

                    // DocId is made of two ints, the POS id and the system number. Later code
                    // reads index 0 as the POS and index 1 as the receipt.
                    bussRes.addIdentifierValue("DocId", getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber));
                    bussRes.addStringValue("SystemNumber", getIdFactory().createFromInt(systemNumber).toString());

                    IDateTime docDate = TDateTimeFactory.createDateTime();
                    // Every type except NON_CANCEL_RECEIPT counts from 1 January of the current
                    // year. NON_CANCEL_RECEIPT uses the current date.
                    if (docType != DocType.NON_CANCEL_RECEIPT)
                        try {
                            docDate.setDate(docDate.getYear(), 1, 1);
                        } catch (EInvalidDateTimeException e1) {
                            e1.printStackTrace();
                        }

                    int docNr = 0;
                    // A remote counter provider, if one is set, takes priority over the local
                    // counter table. Its failure stops the write.
                    if (getCounterProv() != null) {
                        try {
                            docNr = getCounterProv().documentCounterInc(docType, docDate);
                        } catch (Exception e) {
                            throw new ESqlDbException("[TDbLibDocument.docWrite] Błąd odczytu licznika ze zdalnej bazy: "
                                    + e.getMessage(), e);
                        }
                    } else
                        docNr = documentCounterInc(documentTypeToInt(docType), docDate, resInput, false, false);

                    // The numbering date is the current time, not the DateTime field of the
                    // document.
                    bussRes.addStringValue("DocNumber", updateDocNrAndCounter(resInput, docType, docNr, bussRes
                            .getFieldIdentifierValue("DocId"), TDateTimeFactory.createDateTime(), false));

                    document = UdrFactory.combineUdrStruct(document, bussRes);
                } catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji TSqlDbFactoryDocument.documentInactiveWrite "
                                    + " wartosci pojedyncze offline" + ex.getMessage(), ex);
                }

            } else {
                // dokument z numerem systemowym - aktualizacja rekordu
                try {
                    ArrayList lpInactive = new ArrayList();
                    // Positional parameters: their order must follow updateReceiptQuery exactly.
                    lpInactive.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpInactive.add(TSqlDbFactory.createParam(2, document.getFieldDateValue("DateTime")));
                    lpInactive.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(
                            document.getFieldIdentifierValue("OperatorId"))));
                    if (document.hasField("CustomerCardCode"))
                        lpInactive.add(TSqlDbFactory.createParam(4, document.getFieldStringValue("CustomerCardCode")));
                    else
                        lpInactive.add(TSqlDbFactory.createParam(4, ""));
                    if (document.hasField("PostalCode"))
                        lpInactive.add(TSqlDbFactory.createParam(5, document.getFieldStringValue("PostalCode")));
                    else
                        lpInactive.add(TSqlDbFactory.createParam(5, ""));
                    lpInactive.add(TSqlDbFactory.createParam(6, document.getFieldBigDecimalValue("TotalDiscount")));
                    lpInactive.add(TSqlDbFactory.createParam(7, document.getFieldBigDecimalValue("TotalBrutto")));
                    lpInactive.add(TSqlDbFactory.createParam(8, document.getFieldBigDecimalValue("TotalNetto")));
                    lpInactive.add(TSqlDbFactory.createParam(9, document.getFieldBigDecimalValue("DepositSold")));
                    lpInactive.add(TSqlDbFactory.createParam(10, document.getFieldBigDecimalValue("DepositReturned")));
                    lpInactive.add(TSqlDbFactory.createParam(11, document.getFieldBigDecimalValue("TotalToPay")));
                    lpInactive.add(TSqlDbFactory.createParam(12, getIdFactory().getIntTabFromId(shiftId)[0]));
                    // On this path the customer is found by CustomerCardCode.
                    if (document.hasField("CustomerCardCode")) {
                        UdrStruct customer = TDbLibCustomer.customerCardReadByCardId(
                                document.getFieldStringValue("CustomerCardCode"), resInput, false);
                        if (customer == null) {
                            lpInactive.add(TSqlDbFactory.createNullParam(13, ISqlDbStatementBaseParam.ParamType.INTEGER));
                        } else {
                            lpInactive.add(TSqlDbFactory.createParam(13, getIdFactory().getIntFromId(
                                    customer.getFieldIdentifierValue("CustomerId"))));
                        }
                    } else if (document.hasField("CustomerId")) {
                        lpInactive.add(TSqlDbFactory.createParam(13, getIdFactory().getIntFromId(
                                document.getFieldIdentifierValue("CustomerId"))));
                    } else
                        lpInactive.add(TSqlDbFactory.createNullParam(13, ISqlDbStatementBaseParam.ParamType.INTEGER));

                    lpInactive.add(TSqlDbFactory.createParam(14, documentTypeToInt(docType)));
                    if (docType == DocType.CANCEL_RECEIPT)
                        lpInactive.add(TSqlDbFactory.createParam(15, 1));
                    else
                        lpInactive.add(TSqlDbFactory.createParam(15, 0));
                    // SystemNumber must parse as an int, otherwise NumberFormatException escapes.
                    systemNumber = Integer.parseInt(document.getFieldStringValue("SystemNumber"));
                    
                    lpInactive.add(TSqlDbFactory.createParam(16, document.getFieldBigDecimalValue("TotalPrepaid")));
                    // TotalBill has no default here, unlike on the insert path.
                    lpInactive.add(TSqlDbFactory.createParam(17, document.getFieldBigDecimalValue("TotalBill")));
                    
                    if (document.hasField("ValueDiscount")) {
                        BigDecimal val = document.getFieldBigDecimalValue("ValueDiscount");
                        if (val == null)
                            lpInactive.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.NUMBER));
                        else
                            lpInactive.add(TSqlDbFactory.createParam(18, val));
                    } else
                        lpInactive.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.NUMBER));

                    boolean isDiscountMethodUsed = false;

                    if (docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                        docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.RECEIPTREFUND ||
                        docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE) {

                        if (docVersion.getNumberVersion() >= 3)  {
                            // add discount method parameter only if supported
                            lpInactive.add(TSqlDbFactory.createParam(19, getDiscountRoundupMethodFromUdr(document)));

                            isDiscountMethodUsed = true;
                        }
                    }

                    if (docType == DocType.NOTAOBCIAZENIOWA && docVersion.getNumberVersion() >= 3) {
                        // add discount method parameter only if supported
                        lpInactive.add(TSqlDbFactory.createParam(19, getDiscountRoundupMethodFromUdr(document)));

                        isDiscountMethodUsed = true;
                    }
                    
                    // The WHERE parameters come after the optional discount method. That gives
                    // 20/21 when the method is present and 19/20 when it is not.
                    if (isDiscountMethodUsed) {
                        lpInactive.add(TSqlDbFactory.createParam(20, systemNumber));
                        lpInactive.add(TSqlDbFactory.createParam(21, getIdFactory().getIntFromId(posId)));
                    }
                    else {                        
                        lpInactive.add(TSqlDbFactory.createParam(19, systemNumber));
                        lpInactive.add(TSqlDbFactory.createParam(20, getIdFactory().getIntFromId(posId)));
                    }

                    TSqlDbFactory.write(resInput,updateReceiptQuery(isDiscountMethodUsed), lpInactive, "", false);

                    TBasicUdrStruct bussRes = new TBasicUdrStruct();
                    bussRes.addIdentifierValue("DocId", getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber));
                    document = UdrFactory.combineUdrStruct(document, bussRes);

                    // usuwa wcześniej zapisane stawki VAT; są one zapisywane ponownie na końcu metody
                    if (docVersion.getNumberVersion() >= 1 &&
                        (docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                         docType == DocType.RECEIPTREFUND || docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE ||
                         docType == DocType.DOMESTIC_RELEASE || docType == DocType.NOTAOBCIAZENIOWA || docType == DocType.WYDANIE_PREZENTU ||
                         docType == DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN )) {
                        // Old VAT rates are deleted only when new ones are present. They are
                        // written again near the end of the method.
                        if (document.hasField("VatRateInfo"))
                            vatRateInfoDelete(bussRes.getFieldIdentifierValue("DocId"), resInput, false);
                    }

                    // A number is given only if the document has none yet (the field is missing,
                    // null or empty). An existing number is kept.
                    if (!document.hasField("DocNumber") || document.getFieldStringValue("DocNumber") == null || 
                                                           document.getFieldStringValue("DocNumber").length() == 0) {

                        IDateTime docDate = TDateTimeFactory.createDateTime();
                        if (docType != DocType.NON_CANCEL_RECEIPT)
                            try {
                                docDate.setDate(docDate.getYear(), 1, 1);
                            } catch (EInvalidDateTimeException e1) {
                                e1.printStackTrace();
                            }

                        int docNr = 0;
                        if (getCounterProv() != null) {
                            try {
                                docNr = getCounterProv().documentCounterInc(docType, docDate);
                            } catch (Exception e) {
                                throw new ESqlDbException("[TDbLibDocument.docWrite] Błąd odczytu licznika ze zdalnej bazy: "
                                        + e.getMessage(), e);
                            }
                        } else
                            docNr = documentCounterInc(documentTypeToInt(docType), docDate, resInput, false, false);

                        bussRes.addStringValue("DocNumber", updateDocNrAndCounter(resInput, docType, docNr, bussRes
                                .getFieldIdentifierValue("DocId"), TDateTimeFactory.createDateTime(), false));

                        document = UdrFactory.combineUdrStruct(document, bussRes);
                    }

                    // wyczyszczanie pozycji paragonow
                    final UdrIdentifier docId = bussRes.getFieldIdentifierValue("DocId");
                    final IUdrIdFactory factory = getIdFactory();
                    // Child rows are removed first so that the rewrite below does not duplicate
                    // them.
                    deleteFromTable("ReceiptItemIndex", docId, resInput, factory, false);
                    deleteFromTable("ReceiptItem", docId, resInput, factory, false);
                    deleteFromTable("ReceiptDescription", docId, resInput, factory, false);
                    deleteFromTable("AddReceiptOperator", docId, resInput, factory, false);
                    deleteFromTable("ReceiptToReceipt", docId, resInput, factory, false);
                    deleteFromTable("ReceiptCoupon", docId, resInput, factory, false);
                    deleteFromTable("ReceiptBill", docId, resInput, factory, false);
                }
                catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji TSqlDbFactoryDocument.documentInactiveWrite "
                                    + " wartosci pojedyncze online" + ex.getMessage(), ex);

                }

            }
            // jeżeli dokument posiada kolumnę DocNr, jest ona uzupełniana na drodze UPDATE'a

            if (document.hasField("DocNr")) {
                try {
                    final ArrayList lpDocNr = new ArrayList();
                    if (document.getFieldStringValue("DocNr") == null)
                        lpDocNr.add(TSqlDbNamedFactory.createNullParam("docNr", ISqlDbStatementBaseParam.ParamType.STRING));
                    else
                        lpDocNr.add(TSqlDbNamedFactory.createParam("docNr", document.getFieldStringValue("DocNr")));
                    // receiptId is taken from index 1 of DocId, which is the system number.
                    lpDocNr.add(TSqlDbNamedFactory.createParam("receiptId", getIdFactory().getIntTabFromId(document.getFieldIdentifierValue(
                            "DocId"))[1]));
                    TSqlDbNamedFactory.write(resInput, setDocNrForReceiptId, lpDocNr, "", false);

                } catch (UdrException ex) {
                    throw new ESqlDbException("Błąd podczas wypełniania pola 'DocNr' w tabeli 'Receipt': " + ex.getMessage(), ex);
                }
            }


            if (document.hasField("AdditionalLoyaltyCoupon")) {
                try {
                    UdrTable table = document.getFieldTableValue("AdditionalLoyaltyCoupon");
                    String posType = "";

                    int tmpPosId = getIdFactory().getIntFromId(posId);

                    // Each coupon is inserted with type 0. Entries must be Strings, or the cast
                    // fails.
                    for (int i = 0; i < table.getCount(); i++) {
                        String loyaltyCoupon = (String) table.getValue(i);
                        ArrayList lpInactive = new ArrayList();
                        lpInactive.add(TSqlDbFactory.createParam(1, systemNumber));
                        lpInactive.add(TSqlDbFactory.createParam(2, tmpPosId));
                        lpInactive.add(TSqlDbFactory.createParam(3, 0));
                        lpInactive.add(TSqlDbFactory.createParam(4, loyaltyCoupon));
                        TSqlDbFactory.write(resInput, insertCouponQuery(), lpInactive, "", false);
                    }
                } catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji TSqlDbFactoryDocument.documentInactiveWrite "
                                    + " wartosci pojedyncze zapis kuponu" + ex.getMessage(), ex);
                }
            }

            ArrayList lpParams = new ArrayList();

            UdrTable table;
            // Payment forms and currencies are always deleted and written again, on insert as well
            // as on update.
            try {
                // usuwanie zapisanych form płatności aby ustwić nowe
                lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                TSqlDbFactory.write(resInput, deleteReceiptPaymentFormQuery(), lpParams, "", false);

                // usuwanie zapisanych walut aby ustwić nowe
                ArrayList lpDeleteReceiptCurrencyParam = new ArrayList();
                lpDeleteReceiptCurrencyParam.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                lpDeleteReceiptCurrencyParam.add(TSqlDbFactory.createParam(2, systemNumber));
                TSqlDbFactory.write(resInput, deleteReceiptCurrencyQuery(), lpDeleteReceiptCurrencyParam, "", false);


                // CurrencyInfo is required. If it is missing, the UdrException aborts the write.
                table = document.getFieldTableValue("CurrencyInfo");

                for (int i = 0; i < table.getCount(); i++) {
                    lpParams = new ArrayList();
                    UdrStruct udrCurrency = (UdrStruct) table.getValue(i);

                    lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                    lpParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(
                            udrCurrency.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
                    lpParams.add(TSqlDbFactory.createParam(4, udrCurrency.getFieldBigDecimalValue("CurrencyRate")));
                    lpParams.add(TSqlDbFactory.createParam(5, udrCurrency.getFieldBigDecimalValue("Total")));
                    lpParams.add(TSqlDbFactory.createParam(6, udrCurrency.getFieldBigDecimalValue("TotalInCurrency")));

                    TSqlDbFactory.write(resInput, insertReceiptCurrencyQuery(), lpParams, "", false);

                    UdrTable tablePaments = udrCurrency.getFieldTableValue("PaymentForms");

                    boolean changeWasWritedToDb = false;
                    for (int j = 0; j < tablePaments.getCount(); j++) {
                        lpParams = new ArrayList();
                        UdrStruct udrPayments = (UdrStruct) tablePaments.getValue(j);

                        lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(
                                udrCurrency.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
                        lpParams.add(TSqlDbFactory.createParam(2, udrPayments.getFieldBigDecimalValue("Value")));
                        lpParams.add(TSqlDbFactory.createParam(3, udrPayments.getFieldBigDecimalValue("ValueInCurrency")));
                        lpParams.add(TSqlDbFactory.createParam(4, getIdFactory().getIntFromId(
                                udrPayments.getFieldStructValue("PaymentForm").getFieldIdentifierValue("PaymentFormId"))));
                        lpParams.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(posId)));
                        lpParams.add(TSqlDbFactory.createParam(6, systemNumber));
                        int paymntFormType = udrPayments.getFieldStructValue("PaymentForm").getFieldIntegerValue("Type");
                        // Change is recorded only on the first type 0 payment form. For example,
                        // with payments cash, card and cash, only the first cash row gets the
                        // change and the others get 0.
                        if (changeWasWritedToDb == false && paymntFormType == 0) { // reszta zapisywana jest tylko raz,
                                                                                   // przy pierwszej formie płatności typu 0
                            changeWasWritedToDb = true;
                            lpParams.add(TSqlDbFactory.createParam(7, udrCurrency.getFieldBigDecimalValue("Change")));
                            lpParams.add(TSqlDbFactory.createParam(8, udrCurrency.getFieldBigDecimalValue("ChangeInCurrency")));
                        } else {
                            lpParams.add(TSqlDbFactory.createParam(7, TNumbersFactory.ZERO));
                            lpParams.add(TSqlDbFactory.createParam(8, TNumbersFactory.ZERO));
                        }
                        lpParams.add(TSqlDbFactory.createParam(9, udrPayments.getFieldStringValue("Description")));

                        TSqlDbFactory.write(resInput, insertReceiptPaymentCurrencyQuery(resInput.getEngineType()), lpParams, "", false);
                    }
                    // If no type 0 form took the change and ChangeInCurrency is above 0, a
                    // zero-value row is added on the first type 0 payment form that is not
                    // deleted. If no such form exists, the change is not recorded.
                    if (changeWasWritedToDb == false && udrCurrency.getFieldBigDecimalValue("ChangeInCurrency").doubleValue() > 0) {
                        // reszta nie została zapisana - zapis na pierwszej nieusuniętej formie płatności typu 0

                        UdrClosableIterator it = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), resInput, false);
                        UdrIdentifier paymentFormId = null;
                        while (it.next() && paymentFormId == null) {
                            UdrStruct pf = it.getCurrentValue();
                            if (pf.getFieldIntegerValue("Type") == 0 && pf.getFieldBooleanValue("IsDeleted") == false)
                                paymentFormId = pf.getFieldIdentifierValue("PaymentFormId");
                        }
                        if (paymentFormId != null) {
                            lpParams = new ArrayList();

                            lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(
                                    udrCurrency.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
                            lpParams.add(TSqlDbFactory.createParam(2, TNumbersFactory.ZERO));
                            lpParams.add(TSqlDbFactory.createParam(3, TNumbersFactory.ZERO));

                            lpParams.add(TSqlDbFactory.createParam(4, getIdFactory().getIntFromId(paymentFormId)));
                            lpParams.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(posId)));
                            lpParams.add(TSqlDbFactory.createParam(6, systemNumber));

                            lpParams.add(TSqlDbFactory.createParam(7, udrCurrency.getFieldBigDecimalValue("Change")));
                            lpParams.add(TSqlDbFactory.createParam(8, udrCurrency.getFieldBigDecimalValue("ChangeInCurrency")));
                            lpParams.add(TSqlDbFactory.createParam(9, ""));

                            TSqlDbFactory.write(resInput, insertReceiptPaymentCurrencyQuery(resInput.getEngineType()), lpParams, "", false);

                        }
                    }
                }

                table = document.getFieldTableValue("DocItems");
                for (int i = 0; i < table.getCount(); i++) {
                    lpParams = new ArrayList();
                    UdrStruct tmp = (UdrStruct) table.getValue(i);
                    // GASTROSET items are skipped and not stored as receipt lines.
                    if (tmp.getFieldIntegerValue("ProductType").intValue() == TRetailProductFactory.convertType(IProduct.ProductType.GASTROSET)) {
                        continue;
                    }
                    lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                    lpParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(tmp.getFieldIdentifierValue("ProductId"))));
                    // A tax-free item is stored with VAT rate -1.
                    if (tmp.getFieldIntegerValue("VatRateTaxFree").intValue() == 1)
                        lpParams.add(TSqlDbFactory.createParam(4, new BigDecimal(-1)));
                    else
                        lpParams.add(TSqlDbFactory.createParam(4, tmp.getFieldBigDecimalValue("VatRateValue")));
                    lpParams.add(TSqlDbFactory.createParam(5, tmp.getFieldIntegerValue("ProductType")));
                    // Gift issue and used-packaging intake store the loyalty point price in place
                    // of BasePrice.
                    if (docType != DocType.WYDANIE_PREZENTU && docType != DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN)
                        lpParams.add(TSqlDbFactory.createParam(6, tmp.getFieldBigDecimalValue("BasePrice")));
                    else
                        lpParams.add(TSqlDbFactory.createParam(6, tmp.getFieldBigDecimalValue("LoyaltyPointsPrice")));
                    lpParams.add(TSqlDbFactory.createParam(7, tmp.getFieldBigDecimalValue("Price")));
                    lpParams.add(TSqlDbFactory.createParam(8, tmp.getFieldIntegerValue("DiscountType")));
                    lpParams.add(TSqlDbFactory.createParam(9, tmp.getFieldBigDecimalValue("DiscountValue")));
                    lpParams.add(TSqlDbFactory.createParam(10, tmp.getFieldBigDecimalValue("TotalDiscount")));
                    lpParams.add(TSqlDbFactory.createParam(11, tmp.getFieldBigDecimalValue("TotalBrutto")));
                    lpParams.add(TSqlDbFactory.createParam(12, tmp.getFieldBigDecimalValue("TotalNetto")));
                    lpParams.add(TSqlDbFactory.createParam(13, tmp.getFieldBigDecimalValue("Quantity")));
                    lpParams.add(TSqlDbFactory.createParam(14, tmp.getFieldIntegerValue("Storno")));
                    lpParams.add(TSqlDbFactory.createParam(15, tmp.getFieldIntegerValue("IsReturn")));
                    if (tmp.hasField("Barcode"))
                        lpParams.add(TSqlDbFactory.createParam(16, tmp.getFieldStringValue("Barcode")));
                    else
                        lpParams.add(TSqlDbFactory.createParam(16, ""));

                    if (priceMinColumn) {
                        if (tmp.hasField("PriceMin"))
                            lpParams.add(TSqlDbFactory.createParam(17, tmp.getFieldBigDecimalValue("PriceMin")));
                        else
                            lpParams.add(TSqlDbFactory.createParam(17, BigDecimal.ZERO));
                    }
                    
                    if (externalIdColumn) {
                        if (tmp.hasField("ExternalId"))
                            lpParams.add(TSqlDbFactory.createParam(18, tmp.getFieldStringValue("ExternalId")));
                        else
                            lpParams.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.STRING));
                    }

                    // lastId is the generated item id, used for lot settlement and for the fuel
                    // index.
                    int lastId = TSqlDbFactory.write(resInput, insertReceiptItemQuery(priceMinColumn, false, externalIdColumn), lpParams, dbName, false);

                    if (tmp.hasField("LotId")) {
                        final UdrIdentifier lotId = tmp.getFieldIdentifierValue("LotId");
                        final UdrIdentifier receiptItemId = getIdFactory().createFromIntTab(
                            new int[] {
                                getIdFactory().getIntFromId(posId),
                                systemNumber,
                                lastId,
                        });
                        IDateTime dt = TDateTimeFactory.createDateTime(document.getFieldDateValue("DateTime"));

                        try {
                            // Lot handling depends on the type: CANCEL_RECEIPT withdraws a
                            // reservation, a refund settles the refund, and other types settle
                            // only items that are not storno. A null lot does nothing.
                            if (lotId.isNull()) {
                                // nie robimy nic, bo partia nie wystepuje / nie jest ustawiona.
                            } else if (docType == DocType.CANCEL_RECEIPT) {
                                TDbLibLot.reserveLotWidthdraw(tmp.getFieldIdentifierValue("LotId"), TNumbersFactory.createNumber(tmp
                                        .getFieldBigDecimalValue("Quantity")), getIdFactory(), resInput, false);
                            } else if (docType == DocType.RECEIPTREFUND) {
                                TDbLibLot.settleLotRefund(resInput,lotId, receiptItemId, TNumbersFactory.createNumber(tmp
                                        .getFieldBigDecimalValue("Quantity")), dt, getIdFactory(), false);
                            } else if (tmp.getFieldIntegerValue("Storno") == 0) {
                                TDbLibLot.settleLot(resInput,lotId, receiptItemId, TNumbersFactory.createNumber(tmp
                                        .getFieldBigDecimalValue("Quantity")), dt, getIdFactory(), false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new ESqlDbException(e.getLocalizedMessage(), e);
                        }
                    }


                    // The fuel index row is written only for fuel items that have a dispenser
                    // number.
                    if (tmp.getFieldBooleanValue("IsFuel") && tmp.hasField("NrDystrybutora")) {

                        lpParams = new ArrayList();
                        String itemIndex = TPcmDok.zakodujPartiePaliwa(tmp.getFieldStringValue("NrDystrybutora"), tmp
                                .getFieldStringValue("KodZbiornika"), tmp.getFieldStringValue("KodWeza"), tmp
                                .getFieldBooleanValue("SprzedazPozaDystrybutorem"), tmp.getFieldBooleanValue("AutoryzacjaDystrybutora"));

                        lpParams.add(TSqlDbNamedFactory.createParam("dPosId", getIdFactory().getIntFromId(posId)));
                        lpParams.add(TSqlDbNamedFactory.createParam("dReceiptItemId", lastId));
                        lpParams.add(TSqlDbNamedFactory.createParam("dReceiptId", systemNumber));
                        lpParams.add(TSqlDbNamedFactory.createParam("dType", 0));
                        lpParams.add(TSqlDbNamedFactory.createParam("dOrdinal", 0));
                        lpParams.add(TSqlDbNamedFactory.createParam("dItemIndex", itemIndex));

                        TSqlDbNamedFactory.write(resInput, insertReceiptItemIndexQuery(), lpParams, "", false);
                    }

                }


                // Deleted items are stored in the same item table, without lots or fuel index. The
                // tax-free rate here is the int -1 rather than a BigDecimal.
                if (document.hasField("DeletedDocItems")) {
                    table = document.getFieldTableValue("DeletedDocItems");
                    for (int i = 0; i < table.getCount(); i++) {
                        lpParams = new ArrayList();
                        UdrStruct tmp = (UdrStruct) table.getValue(i);
                        if (tmp.getFieldIntegerValue("ProductType").intValue() == TRetailProductFactory
                                .convertType(IProduct.ProductType.GASTROSET)) {
                            continue;
                        }
                        lpParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                        lpParams.add(TSqlDbFactory.createParam(2, systemNumber));
                        lpParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(tmp.getFieldIdentifierValue("ProductId"))));
                        if (tmp.getFieldIntegerValue("VatRateTaxFree").intValue() == 1)
                            lpParams.add(TSqlDbFactory.createParam(4, -1));
                        else
                            lpParams.add(TSqlDbFactory.createParam(4, tmp.getFieldBigDecimalValue("VatRateValue")));
                        lpParams.add(TSqlDbFactory.createParam(5, tmp.getFieldIntegerValue("ProductType")));
                        lpParams.add(TSqlDbFactory.createParam(6, tmp.getFieldBigDecimalValue("BasePrice")));
                        lpParams.add(TSqlDbFactory.createParam(7, tmp.getFieldBigDecimalValue("Price")));
                        lpParams.add(TSqlDbFactory.createParam(8, tmp.getFieldIntegerValue("DiscountType")));
                        lpParams.add(TSqlDbFactory.createParam(9, tmp.getFieldBigDecimalValue("DiscountValue")));
                        lpParams.add(TSqlDbFactory.createParam(10, tmp.getFieldBigDecimalValue("TotalDiscount")));
                        lpParams.add(TSqlDbFactory.createParam(11, tmp.getFieldBigDecimalValue("TotalBrutto")));
                        lpParams.add(TSqlDbFactory.createParam(12, tmp.getFieldBigDecimalValue("TotalNetto")));
                        lpParams.add(TSqlDbFactory.createParam(13, tmp.getFieldBigDecimalValue("Quantity")));
                        lpParams.add(TSqlDbFactory.createParam(14, tmp.getFieldIntegerValue("Storno")));
                        lpParams.add(TSqlDbFactory.createParam(15, tmp.getFieldIntegerValue("IsReturn")));
                        if (tmp.hasField("Barcode"))
                            lpParams.add(TSqlDbFactory.createParam(16, tmp.getFieldStringValue("Barcode")));
                        else
                            lpParams.add(TSqlDbFactory.createParam(16, ""));

                        if (priceMinColumn) {
                            if (tmp.hasField("PriceMin"))
                                lpParams.add(TSqlDbFactory.createParam(17, tmp.getFieldBigDecimalValue("PriceMin")));
                            else
                                lpParams.add(TSqlDbFactory.createParam(17, BigDecimal.ZERO));
                        }
                        
                        if (externalIdColumn) {
                            if (tmp.hasField("ExternalId"))
                                lpParams.add(TSqlDbFactory.createParam(18, tmp.getFieldStringValue("ExternalId")));
                            else
                                lpParams.add(TSqlDbFactory.createNullParam(18, ISqlDbStatementBaseParam.ParamType.STRING));
                        }

                        TSqlDbFactory.write(resInput, insertReceiptItemQuery(priceMinColumn, false, externalIdColumn), lpParams, dbName, false);
                    }
                }

                // A flight ticket description of type 16 is written only when TargetAirport is
                // present. The other ticket fields default to empty strings.
                if (document.hasField("TargetAirport")) {
                    String AirlineCode = "";
                    String AirlineCustomerStatus = "";
                    String FlightNumber = "";
                    String TargetAirport = "";
                    String BoardingCardNumber = "";

                    if (document.hasField("AirlineCode"))
                        AirlineCode = document.getFieldStringValue("AirlineCode");
                    if (document.hasField("AirlineCustomerStatus"))
                        AirlineCustomerStatus = document.getFieldIntegerValue("AirlineCustomerStatus").toString();
                    if (document.hasField("FlightNumber"))
                        FlightNumber = document.getFieldStringValue("FlightNumber");
                    if (document.hasField("TargetAirport"))
                        TargetAirport = document.getFieldStringValue("TargetAirport");
                    if (document.hasField("BoardingCardNumber"))
                        BoardingCardNumber = document.getFieldStringValue("BoardingCardNumber");

                    receiptDescriptionWrite(resInput,
                            getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber), posId,
                            16, TDbLibAirport.zakodujBiletLotniczy(
                            AirlineCode,
                            FlightNumber,
                            TargetAirport,
                            AirlineCustomerStatus,
                            "",
                            BoardingCardNumber), "", false, false);
                }

                // informacje dodatkowe zapisywane w dwóch częściach:
                // - odpowiedzi na zakończenie (AnswersOnFinish)
                // - pozostałe dane
                if (document.hasField("AnswersOnFinish")) {
                    TBasicUdrStruct buf = new TBasicUdrStruct();
                    buf.addStringValue("AnswersOnFinish", document.getFieldStringValue("AnswersOnFinish"));
                    additionalInfoWrite(buf, resInput, getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber),
                            posId);
                }
                // If an AdditionalInfo struct is present, it replaces the separate fields below,
                // which are then ignored.
                if (document.hasField("AdditionalInfo")) {
                    additionalInfoWrite(document.getFieldStructValue("AdditionalInfo"), resInput,
                            getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber), posId);
                } else {
                    boolean exist = false;
                    TBasicUdrStruct buf = new TBasicUdrStruct();
                    if (document.hasField("PetrolComment") && document.getFieldStringValue("PetrolComment") != null) {
                        buf.addStringValue("Comment", document.getFieldStringValue("PetrolComment"));
                        exist = true;
                    }
                    if (document.hasField("Mileage") && document.getFieldStringValue("Mileage") != null) {
                        buf.addStringValue("MeterInfo", document.getFieldStringValue("Mileage"));
                        exist = true;
                    }
                    if (document.hasField("CarDriverName") && document.getFieldStringValue("CarDriverName") != null) {
                        buf.addStringValue("Name", document.getFieldStringValue("CarDriverName"));
                        exist = true;
                    }
                    if (document.hasField("CarType") && document.getFieldStringValue("CarType") != null) {
                        buf.addStringValue("CarType", document.getFieldStringValue("CarType"));
                        exist = true;
                    }
                    if (document.hasField("CarLicensePlate") && document.getFieldStringValue("CarLicensePlate") != null) {
                        buf.addStringValue("RegistrationNumber", document.getFieldStringValue("CarLicensePlate"));
                        exist = true;
                    }
                    if (document.hasField("Description") && document.getFieldStringValue("Description") != null) {
                        buf.addStringValue("Description", document.getFieldStringValue("Description"));
                        exist = true;
                    }
                    if (document.hasField("KitchenComment") && document.getFieldStringValue("KitchenComment") != null) {
                        buf.addStringValue("KitchenComment", document.getFieldStringValue("KitchenComment"));
                        exist = true;
                    }
                    // Info is written only if at least one field was not null.
                    if (exist)
                        additionalInfoWrite(buf, resInput, getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber),
                                posId);

                }

                // A description of type 15 marks the document so that stock is not changed on
                // synchronization.
                if (isRemoteStockChange(document)) {
                    receiptDescriptionWrite(resInput,
                            getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(posId), systemNumber), posId,
                            15,
                            "NotChangeStockOnPcmSynchronization", "", false, false);
                }

            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }

            try {
                if (document.hasField("BillInfo")) {
                    writeReceiptBills(document.getFieldTableValue("BillInfo"), resInput, dbName, posId, systemNumber);

                }
            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }

            try {
                // Any earlier extra operator is deleted before the insert, so only one remains per
                // receipt.
                if (document.hasField("ExtOperatorId")) {

                    ArrayList lpOperatorParams = new ArrayList();

                    lpOperatorParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
                    lpOperatorParams.add(TSqlDbFactory.createParam(2, systemNumber));

                    TSqlDbFactory.write(resInput, deleteAddReceiptOperatorQuery(), lpOperatorParams, "", false);

                    lpOperatorParams = new ArrayList();

                    lpOperatorParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(document
                            .getFieldIdentifierValue("DocId"))[1]));
                    lpOperatorParams.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
                    lpOperatorParams.add(TSqlDbFactory
                            .createParam(3, getIdFactory().getIntFromId(document.getFieldIdentifierValue("ExtOperatorId"))));

                    TSqlDbFactory.write(resInput, insertAddReceiptOperatorQuery, lpOperatorParams, "", false);
                }

            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }


            try {
                if (document.hasField("OriginalReceiptId")) {

                    ArrayList lpReceiptParams = new ArrayList();

                    lpReceiptParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(document
                            .getFieldIdentifierValue("DocId"))[1]));
                    lpReceiptParams.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
                    UdrIdentifier originalRcptId = document.getFieldIdentifierValue("OriginalReceiptId");
                    lpReceiptParams
                            .add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(originalRcptId)[1]));
                    lpReceiptParams
                            .add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(originalRcptId)[0]));

                    // Link type codes used for ReceiptToReceipt: a refund is 2, an invoice is 1, a
                    // formula is 4, a formula correction is 5, and any other type is 0.
                    switch(docType) {
                        case RECEIPTREFUND:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 2));
                            break;
                        case INVOICEFORRECEIPT:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 1));
                            break;
                        case FORMULA:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 4));
                            break;
                        case FORMULA_CORRECTION:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 5));
                            break;
                        default:
                            lpReceiptParams.add(TSqlDbFactory.createParam(5, 0));
                            break;
                    }

                    TSqlDbFactory.write(resInput, insertReceiptToReceiptQuery, lpReceiptParams, "", false);

                }

            } catch (UdrException ex) {
                throw new ESqlDbException(
                        "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
            }

            try {

              UdrIdentifier docId = null;
              UdrTable currencyInfoTable = null;
              int tmpPosId = 0;

              tmpPosId = getIdFactory().getIntFromId(posId);
              currencyInfoTable = document.getFieldTableValue("CurrencyInfo");

              // The rate log is rebuilt for sales and cash documents from the currency table. A
              // refund builds it from the original receipt.
              if (docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.PAY_IN
                  || docType == DocType.PAY_OUT || docType == DocType.DOCUMENT_ON_OPEN
                  || docType == DocType.DOCUMENT_ON_CLOSE) {
                deleteReceiptRateLog(resInput, false, tmpPosId, systemNumber);
                writeReceiptToReceiptRateLog(resInput, false, tmpPosId, systemNumber, currencyInfoTable);
              } else if (docType == DocType.RECEIPTREFUND) {
                deleteReceiptRateLog(resInput, false, tmpPosId, systemNumber);
                writeReceiptRefoundToReceiptRateLog(resInput, false, true, tmpPosId, systemNumber);
              }
            } catch (UdrException ex) {
              throw new ESqlDbException(
                        "Błąd w metodzie TDbLibDocument.docWrite podczas zapisu do tabeli ReceiptRateLog"
                        + ex.getMessage(), ex);
            }


            // VAT rates are written last, after being deleted on the update path. The list of
            // types must match the delete condition above.
            if (docVersion.getNumberVersion() >= 1 &&
                (docType == DocType.NON_CANCEL_RECEIPT || docType == DocType.CANCEL_RECEIPT || docType == DocType.INVOICEFORRECEIPT ||
                 docType == DocType.RECEIPTREFUND || docType == DocType.RECEIPTEXTERNALRELEASE || docType == DocType.EXTERNALRELEASE ||
                 docType == DocType.DOMESTIC_RELEASE || docType == DocType.NOTAOBCIAZENIOWA || docType == DocType.WYDANIE_PREZENTU ||
                 docType == DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN )) {
                try {
                    if (document.hasField("VatRateInfo"))
                        vatRateInfoWrite(document.getFieldIdentifierValue("DocId"), document.getFieldTableValue("VatRateInfo"),
                                resInput, getIdFactory(), true, false);
                } catch (UdrException ex) {
                    throw new ESqlDbException(
                            "Błąd w funkcji  TSqlDbFactoryDocument.documentInactiveWrite " + ex.getMessage(), ex);
                }
            }

            // The commit happens only if this call started the transaction. Otherwise the caller
            // owns it.
            if (startTransaction)
                locCommitTransaction(resInput);
        }
        catch (SqlDbNoneTransactionException ex) {
            if (startTransaction)
                locRollbackTransaction(resInput);
            // Every failure rethrows as ESqlDbException, after a rollback if this call owns the
            // transaction.
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (startTransaction)
                locRollbackTransaction(resInput);
            throw new ESqlDbException(
                    "Błąd w funkcji  TSqlDbFactoryDocument.documentDeletedWrite " + ex.getMessage(), ex);
        } finally {
            if (closeResource)
                resInput.release();
        }

        return document;
    }

}
