package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibDocument {

    static String insertReceiptToReceiptQuery = //
     " INSERT INTO ReceiptToReceipt "
    + " (ReceiptId,PosId,ReceiptId2,PosId2,Type) VALUES (?,?,?,?,?)";

    static String setDocNrForReceiptId = "UPDATE Receipt SET DocNr = :docNr WHERE ReceiptId = :receiptId";

    /**
     * Writes an invoice, with its lines, its links to the base receipts, its payment plan and its
     * descriptions, for a receipt described by the UDR request. It returns the number and
     * identifiers that the PC side needs. The database version decides which columns are written.
     */
    public static UdrStruct createInvoiceForReceipt( //
            UdrStruct udrCreateReceiptStruct, //
            ISqlDbResource dbResource, //
            String user, //
            UdrIdentifier operatorId, //
            UdrIdentifier shiftId, //
            UdrIdentifier receiptId, //
            TDbLibVersionControlBase.VersionOfDatabase versionOfDatabase, //
            boolean realesResource, //
            TDbLibDocument.DocType docType, //
            boolean startNewTransaction //
    ) throws ESqlDbException, SqlDbNoneTransactionException {

        // Record that will be returned with values that should be sent to PC.
        UdrStruct recordToBeSend = null;
        
        try {
            // Start transaction for this record
            if( startNewTransaction ) locStartTransaction(dbResource);
            
            UdrIdentifier invoiceId;
            int docCounter = 0;
            String docNr = "";
            IDateTime dateTimeNow = TDateTimeFactory.createDateTime();
            boolean autoDocNr = true;

            // PriceMin is written to receipt lines only from database version 17, and ExternalId
            // only from version 25 (the check is strictly greater than 24). DiscountedPrice is
            // decided per line further down, from version 19.
            boolean usePriceMin = versionOfDatabase.getNumberVersion() >= 17;
            boolean useExternalId = versionOfDatabase.getNumberVersion() > 24;

            // ZAPIS NAGŁÓWKA
            
            Pos72Receipt headerReceipt = new Pos72Receipt();

            // Pola pomijane przy zapisie
            Set<String> omitColumnsNames = new HashSet<String>();
            String[] columnsNamesToOmit = new String[]{
                "StoreId", //
                "IsOffline", //
                "CustomerCard", //
                "PostalCode", //
                "DepositSold", //
                "DepositReturned", //
                "TotalPrepaid", //
                "TotalBill", //
                "PrinterNumber", //
                "PrinterReportNumber", //
                "PendingOwner", //
                "DocumentSource", //
                "ExternalId"
            };
            for( String columnName : columnsNamesToOmit ) {
                omitColumnsNames.add(columnName);
            }

            // OFFLINE path: the document already has an identifier, so it keeps its own PosId,
            // ReceiptId and DocNumber, and no counter is taken. Rows from a previous write of the
            // same receipt are deleted first, so writing it again does not duplicate them.
            if( udrCreateReceiptStruct.hasField("DocId") && udrCreateReceiptStruct.getFieldIdentifierValue("DocId") != null && !udrCreateReceiptStruct.getFieldIdentifierValue("DocId").isNull() ) { // OFFLINE
                autoDocNr = false;
                docNr = udrCreateReceiptStruct.getFieldStringValue("DocNumber");

                // In a two-part identifier, element 0 is the PosId and element 1 is the ReceiptId.
                // The same order is used for base receipts and for invoiceId below.
                int[] docId = getIdFactory().getIntTabFromId(udrCreateReceiptStruct.getFieldIdentifierValue("DocId"));
                headerReceipt.setPosId(docId[0]);
                headerReceipt.setReceiptId(docId[1]);

                // Usunięcie starych uchwytów dla paragonu na DB lokalnej
                deleteReceiptRelated(udrCreateReceiptStruct.getFieldIdentifierValue("DocId"), dbResource);
                
            } else { // ONLINE
                headerReceipt.setPosId(getIdFactory().getIntFromId(receiptId));
                
                // The document counter is keyed by the first day of the current year, so numbering
                // restarts each year. If setting the date fails, the error is only printed and the
                // current date is used instead.
                IDateTime begOfYear = TDateTimeFactory.createDateTime();
                try {
                    begOfYear.setDate(begOfYear.getYear(), 1, 1);
                } catch( EInvalidDateTimeException e ) {
                    e.printStackTrace();
                }

                // Without a counter provider the counter is incremented directly in this database,
                // and locks are not treated as errors. With a provider, any failure it raises is
                // wrapped as ESqlDbException, so the rollback below applies to it as well.
                if( getCounterProv() == null ) {
                    docCounter = documentCounterInc(TDbLibDocument.documentTypeToInt(docType), // Typ licznika
                            begOfYear, // Data
                            dbResource, // Baza danych
                            false, // Nie traktuj blokad jak błąd
                            false // Środowisko POS72
                    );
                } else {
                    try {
                        docCounter = getCounterProv().documentCounterInc(docType, // Typ licznika
                                begOfYear // Data
                        );
                    } catch( Exception e ) {
                        throw new ESqlDbException(e.getMessage(), e);
                    }
                }
            }

            headerReceipt.setOperatorId(getIdFactory().getIntFromId(operatorId));
            headerReceipt.setShiftId(getIdFactory().getIntTabFromId(shiftId)[0]);

            headerReceipt.setCustomerId(getIdFactory().getIntFromId( //
                    (UdrIdentifier) udrCreateReceiptStruct.getFieldIdentifierValue("CustomerId") //
            ));

            headerReceipt.setOperationDate( //
                    UdrGetter.getFieldAsDateTime( //
                            udrCreateReceiptStruct,
                            "DateOfIssue" //
                    ));

            headerReceipt.setType(TDbLibDocument.documentTypeToInt(docType));
            headerReceipt.setTotalToPay(( //
                    (BigDecimal) udrCreateReceiptStruct.getFieldBigDecimalValue("TotalToPay") //
            ));

            headerReceipt.setTotalDiscount( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "TotalDiscount" //
                    ));

            headerReceipt.setValueDiscount( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "ValueDiscount" //
                    ));

            headerReceipt.setTotalNetto( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "TotalNetto" //
                    ));

            headerReceipt.setTotalBrutto( //
                    UdrGetter.getFieldAsBigDecimal( //
                            udrCreateReceiptStruct,
                            "TotalBrutto" //
                    ));

            // DiscountRoundupMethod exists only from database version 3. On older databases it is
            // left out of the header insert instead of being written.
            if( versionOfDatabase.getNumberVersion() >= 3 ) {
                headerReceipt.setDiscountRoundupMethod(getDiscountRoundupMethodFromUdr(udrCreateReceiptStruct));
            } else {
                omitColumnsNames.add("DiscountRoundupMethod");
            }

            // Kolumna IsPending jest zapisywana dopiero od wersji 5 bazy
            if( versionOfDatabase.getNumberVersion() < 5 ) {
                omitColumnsNames.add("IsPending");
            }
            
            // write returns the ReceiptId given to the new invoice header. Every child row below
            // (links, lines, payment plan, descriptions) is keyed by this value together with the
            // PosId from receiptId.
            int writeReceiptResult = headerReceipt.write(user, dbResource, false, omitColumnsNames.toArray(new String[omitColumnsNames.size()]));

            // ReceiptToReceipt

            List<ISqlDbStatementBaseParam> paramsBuf = new ArrayList<ISqlDbStatementBaseParam>();
            // Parameters for ReceiptToReceipt: 1 and 2 are the new invoice, 3 and 4 are the
            // ReceiptId and PosId of the base receipt, and 5 is the link type, always 1 here.
            paramsBuf.add(TSqlDbFactory.createParam(1, writeReceiptResult));
            paramsBuf.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));

            // A BaseReceipt table links the invoice to several receipts, one row per entry.
            // Without it, the single ReceiptId field of the request is used as the base receipt.
            if( udrCreateReceiptStruct.hasField("BaseReceipt") ) {

                UdrTable baseReceiptTable = udrCreateReceiptStruct.getFieldTableValue("BaseReceipt");

                for( int idx = 0; idx < baseReceiptTable.getCount(); idx++ ) {
                    UdrStruct baseReceiptStruct = (UdrStruct) baseReceiptTable.getValue(idx);
                    UdrIdentifier baseReceiptId = baseReceiptStruct.getFieldIdentifierValue("ReceiptId");

                    paramsBuf.add(TSqlDbFactory.createParam(1, writeReceiptResult));
                    paramsBuf.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));

                    paramsBuf.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(baseReceiptId)[1]));
                    paramsBuf.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(baseReceiptId)[0]));
                    paramsBuf.add(TSqlDbFactory.createParam(5, 1));

                    TSqlDbFactory.write(dbResource, insertReceiptToReceiptQuery, paramsBuf, "", false);
                }

            } else {
                UdrIdentifier baseReceiptId = udrCreateReceiptStruct.getFieldIdentifierValue("ReceiptId");

                paramsBuf.add(TSqlDbFactory.createParam(1, writeReceiptResult));
                paramsBuf.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));

                paramsBuf.add(TSqlDbFactory.createParam(3, getIdFactory().getIntTabFromId(baseReceiptId)[1]));
                paramsBuf.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(baseReceiptId)[0]));
                paramsBuf.add(TSqlDbFactory.createParam(5, 1));

                TSqlDbFactory.write(dbResource, insertReceiptToReceiptQuery, paramsBuf, "", false);
            }

            // Utwórzenie generycznego id paragonu
            invoiceId = getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(receiptId), writeReceiptResult);

            // Uaktualnienie DocNr i Counter
            if( autoDocNr )
                docNr = updateDocNrAndCounter(dbResource, docType, docCounter, invoiceId, dateTimeNow, false);

            // A DocNr field in the request replaces the generated number, both in Receipt.DocNr
            // and in the reply. A null DocNr is stored as SQL NULL, and the reply then carries
            // null as the number.
            if( autoDocNr && udrCreateReceiptStruct.hasField("DocNr") ) {
                try {
                    docNr = udrCreateReceiptStruct.getFieldStringValue("DocNr"); //pobieramy nr z pola DocNr

                    ArrayList updateDocParams = new ArrayList();
                    if( udrCreateReceiptStruct.getFieldStringValue("DocNr") == null ) //
                        updateDocParams.add( TSqlDbNamedFactory.createNullParam("docNr", ISqlDbStatementBaseParam.ParamType.STRING) ); //
                    else
                        updateDocParams.add( TSqlDbNamedFactory.createParam("docNr", docNr) ); //
                    updateDocParams.add( TSqlDbNamedFactory.createParam("receiptId", writeReceiptResult) ); //
                    
                    TSqlDbNamedFactory.write(dbResource, setDocNrForReceiptId, updateDocParams, "", false);

                } catch( UdrException ex ) {
                    throw new ESqlDbException("B\u0142\u0105d podczas wype\u0142niania pola 'DocNr' w tabeli 'Receipt': " + //
                            ex.getMessage(), //
                            ex //
                    );
                }
            }

            // The number and the identifier are sent under two spellings each,
            // InvoiceNumber/docNumber and InvoiceId/docId. Both sets of keys hold the same values.
            TBasicUdrStruct recordForPcStruct = new TBasicUdrStruct();
            recordForPcStruct.addStringValue("InvoiceNumber", docNr);
            recordForPcStruct.addIdentifierValue("InvoiceId", invoiceId);
            recordForPcStruct.addStringValue("docNumber", docNr);
            recordForPcStruct.addIdentifierValue("docId", invoiceId);
            
            recordForPcStruct.addIntegerValue("DocCounter", docCounter);
            recordForPcStruct.addStringValue("SystemNumber", Integer.toString(writeReceiptResult));
            recordForPcStruct.addBooleanValue("IsDeleted", false);

            // UDR StawkiVat
            if( udrCreateReceiptStruct.hasField("VatRateInfo") ) {
                vatRateInfoWrite( //
                        invoiceId, //
                        udrCreateReceiptStruct.getFieldTableValue("VatRateInfo"), dbResource, //
                        getIdFactory(), //
                        true, //
                        false //
                );
            }

            // A single payment plan entry is always written. Its due date is PaymentToDate when
            // that field is present and not null, and otherwise the DateOfIssue.
            if( //
            udrCreateReceiptStruct.hasField("PaymentToDate") && udrCreateReceiptStruct.getFieldDateValue("PaymentToDate") != null //
            ) {
                TDbLibPaymentPlan.insertIntoPaymentPlant( //
                        dbResource, invoiceId, //
                        1, //
                        TDateTimeFactory.createDateTime(udrCreateReceiptStruct.getFieldDateValue("PaymentToDate")), //
                        udrCreateReceiptStruct.getFieldIntegerValue("PaymentFormType"), //
                        1, //
                        0, //
                        false);

            } else {
                TDbLibPaymentPlan.insertIntoPaymentPlant( //
                        dbResource, invoiceId, //
                        1, //
                        TDateTimeFactory.createDateTime(udrCreateReceiptStruct.getFieldDateValue("DateOfIssue")), //
                        udrCreateReceiptStruct.getFieldIntegerValue("PaymentFormType"), //
                        1, //
                        0, //
                        false);
            }

            UdrTable linesTable = udrCreateReceiptStruct.getFieldTableValue("DocItems");

            for( int idx = 0; idx < linesTable.getCount(); idx++ ) {
                paramsBuf = new ArrayList<ISqlDbStatementBaseParam>();
                UdrStruct lineDataStruct = (UdrStruct) linesTable.getValue(idx);


                boolean useDiscountedPrice = false;
                // Parameters 1 to 16 are always bound, so the first optional column takes index
                // 17. Each optional column that is used moves the index on by one. For example,
                // with PriceMin and ExternalId but no DiscountedPrice, PriceMin binds at 17 and
                // ExternalId at 18. The SQL from insertReceiptItemQuery must list the optional
                // columns in this same order.
                int paramCountForInsertReceiptLine = 17;
                // DiscountedPrice is bound only from database version 19, and only when the line
                // carries a non-null value.
                if( versionOfDatabase.getNumberVersion() >= 19 && lineDataStruct.hasField("DiscountedPrice") && lineDataStruct.getFieldBigDecimalValue("DiscountedPrice") != null ) {
                    useDiscountedPrice = true;
                }

                paramsBuf.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(receiptId)));
                paramsBuf.add(TSqlDbFactory.createParam(2, writeReceiptResult));
                paramsBuf.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId( //
                        (UdrIdentifier) lineDataStruct.getFieldIdentifierValue("ProductId") //
                )));

                // A VAT-exempt line is marked by VatRateTaxFree equal to -1. For such a line -1 is
                // stored as the rate in place of VatRateValue.
                if( lineDataStruct.getFieldIntegerValue("VatRateTaxFree") == -1 ) { //JEŻELI MAMY DO CZYNIENIA Z ZW, TO DO BAZY ZAPISUJEMY -1 
                    paramsBuf.add(TSqlDbFactory.createParam(4, -1)); // VatRateVal		
                } else {
                    paramsBuf.add(TSqlDbFactory.createParam(4, lineDataStruct.getFieldBigDecimalValue("VatRateValue"))); // VatRateVal						
                }

                paramsBuf.add(TSqlDbFactory.createParam(5, lineDataStruct.getFieldIntegerValue("ProductType")));
                
                paramsBuf.add(TSqlDbFactory.createParam(6, //
                        (BigDecimal) lineDataStruct.getFieldBigDecimalValue("BasePrice") //
                )); // BasePrice
                paramsBuf.add(TSqlDbFactory.createParam(7, //
                        (BigDecimal) lineDataStruct.getFieldBigDecimalValue("Price") //
                )); // Price

                paramsBuf.add(TSqlDbFactory.createParam(8, (Integer) lineDataStruct.getFieldIntegerValue("DiscountType"))); // DiscountType
                paramsBuf.add(TSqlDbFactory.createParam(9, (BigDecimal) lineDataStruct.getFieldBigDecimalValue("DiscountValue"))); // DiscountValue

                paramsBuf.add(TSqlDbFactory.createParam(10, (BigDecimal) lineDataStruct.getFieldBigDecimalValue("TotalDiscount"))); // TotalDiscount
                paramsBuf.add(TSqlDbFactory.createParam(11, (BigDecimal) lineDataStruct.getFieldBigDecimalValue("TotalBrutto"))); // TotalBrutto
                paramsBuf.add(TSqlDbFactory.createParam(12, (BigDecimal) lineDataStruct.getFieldBigDecimalValue("TotalNetto"))); // TotalNetto
                paramsBuf.add(TSqlDbFactory.createParam(13, (BigDecimal) lineDataStruct.getFieldBigDecimalValue("Quantity"))); // Quantity

                paramsBuf.add(TSqlDbFactory.createParam(14, lineDataStruct.getFieldIntegerValue("Storno")));
                paramsBuf.add(TSqlDbFactory.createParam(15, lineDataStruct.getFieldIntegerValue("IsReturn")));

                // A line without a Barcode field is stored with an empty string, not NULL.
                if( lineDataStruct.hasField("Barcode") )
                    paramsBuf.add(TSqlDbFactory.createParam(16, lineDataStruct.getFieldStringValue("Barcode")));
                else
                    paramsBuf.add(TSqlDbFactory.createParam(16, ""));

                // PriceMin
                if( usePriceMin ) {
                    // When the PriceMin column exists but the line has no PriceMin field, zero is
                    // stored. ExternalId, by contrast, falls back to SQL NULL.
                    if( lineDataStruct.hasField("PriceMin") ) {
                        paramsBuf.add(TSqlDbFactory.createParam(17, (BigDecimal) lineDataStruct.getFieldBigDecimalValue("PriceMin")));
                    } else {
                        paramsBuf.add(TSqlDbFactory.createParam(17, BigDecimal.ZERO));
                    }
                    paramCountForInsertReceiptLine++;
                }
                
                if( useDiscountedPrice ) {
                    if( lineDataStruct.hasField("DiscountedPrice") ) {
                        paramsBuf.add(TSqlDbFactory.createParam( paramCountForInsertReceiptLine, (BigDecimal) lineDataStruct.getFieldBigDecimalValue("DiscountedPrice")));
                    } else {
                        paramsBuf.add(TSqlDbFactory.createParam( paramCountForInsertReceiptLine, BigDecimal.ZERO));
                    }
                    paramCountForInsertReceiptLine++;
                }
                
                if( useExternalId ) {
                    if( lineDataStruct.hasField("ExternalId") ) {
                        paramsBuf.add(TSqlDbFactory.createParam( paramCountForInsertReceiptLine, lineDataStruct.getFieldStringValue("ExternalId")));
                    } else {
                        paramsBuf.add(TSqlDbFactory.createNullParam( paramCountForInsertReceiptLine, ISqlDbStatementBaseParam.ParamType.STRING));
                    }
                    paramCountForInsertReceiptLine++;
                }

                // Zapis linii paragonu
                TSqlDbFactory.write(dbResource, insertReceiptItemQuery(usePriceMin,useDiscountedPrice,useExternalId), paramsBuf, user, false);
            }

            // Insert do tabeli AdditionalInfo
            if( udrCreateReceiptStruct.hasField("AdditionalInfo") ) {
                additionalInfoWrite( //
                        (UdrStruct) udrCreateReceiptStruct.getFieldStructValue("AdditionalInfo"), //
                        dbResource, invoiceId, //
                        receiptId //
                );
            }

            // Insert do tabeli ReceiptDescription
            if( udrCreateReceiptStruct.hasField("Comment") ) {
                receiptDescriptionWrite( //
                        dbResource, invoiceId, //
                        receiptId, //
                        1, //
                        udrCreateReceiptStruct.getFieldStringValue("Comment"), //
                        "", //
                        false, false //
                );
            }

            // Wpis zdalnej zmiany stanów
            if( isRemoteStockChange(udrCreateReceiptStruct) ) {
                // Description type 15 marks a receipt whose stock changes are done remotely. It is
                // written whenever isRemoteStockChange says so, whether or not the request has a
                // Comment.
                receiptDescriptionWrite( //
                        dbResource, invoiceId, //
                        receiptId, //
                        15, //
                        "NotChangeStockOnPcmSynchronization", "", //
                        false, false //
                );
            }

            // ReceiptPaymentFormCurrency
            if( udrCreateReceiptStruct.hasField("PaidInPos") ) {
                receiptCurrencyAndPaymentWrite( //
                        dbResource, invoiceId, //
                        receiptId, //
                        udrCreateReceiptStruct.getFieldIdentifierValue("PaymentFormId"), //
                        TNumbersFactory.createNumber( //
                                (BigDecimal) udrCreateReceiptStruct.getFieldBigDecimalValue("PaidInPos") //
                        ), //
                        "", //
                        false, false //
                );
            }
            
            writeReceiptRefoundToReceiptRateLog(dbResource, false, false, //
                    getIdFactory().getIntFromId(receiptId), getIdFactory().getIntTabFromId(invoiceId)[1]);

            recordToBeSend = recordForPcStruct;

            // The commit and the rollbacks happen only when this call opened the transaction.
            // Otherwise the caller owns the transaction and decides its outcome.
            if (startNewTransaction) locCommitTransaction(dbResource);
            
        } catch( UdrException e ) {
            // Only UdrException and ESqlDbException trigger a rollback here. Both leave the method
            // as ESqlDbException.
            if(startNewTransaction) locRollbackTransaction(dbResource);
                throw new ESqlDbException(e.getMessage(), e);
        } catch( ESqlDbException ex ) {
            if( startNewTransaction) locRollbackTransaction(dbResource);
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // The resource is released whether the method succeeds or fails, but only when the
            // caller asked for it. After that the caller cannot keep using dbResource.
            if( realesResource ) {
                dbResource.release();
            }
        }
        
        return recordToBeSend;
    }

    /**
     * Zapis informacji dodatkowych dokumentu do opisu paragonu.
     */
    private static void additionalInfoWrite( //
            UdrStruct udrStruct, //
            ISqlDbResource dbResource, //
            UdrIdentifier receiptId, //
            UdrIdentifier elementId) throws UdrException, ESqlDbException {

        // Fields that are missing or empty produce no row.
        if( udrStruct.hasField("CarType") && udrStruct.getFieldStringValue("CarType").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    7, udrStruct.getFieldStringValue("CarType"), "", false, false);

        if( udrStruct.hasField("RegistrationNumber") && udrStruct.getFieldStringValue("RegistrationNumber").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    3, udrStruct.getFieldStringValue("RegistrationNumber"), "", false, false);

        if( udrStruct.hasField("Name") && udrStruct.getFieldStringValue("Name").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    4, udrStruct.getFieldStringValue("Name"), "", false, false);

        if( udrStruct.hasField("MeterInfo") && udrStruct.getFieldStringValue("MeterInfo").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    5, udrStruct.getFieldStringValue("MeterInfo"), "", false, false);

        if( udrStruct.hasField("Comment") && udrStruct.getFieldStringValue("Comment").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    6, udrStruct.getFieldStringValue("Comment"), "", false, false);

        if( udrStruct.hasField("Description") && udrStruct.getFieldStringValue("Description").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    10, udrStruct.getFieldStringValue("Description"), "", false, false);
        
        // Przekazywanie tytułów dań do kuchni
        if( udrStruct.hasField("KitchenComment") && udrStruct.getFieldStringValue("KitchenComment").length() > 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    18, udrStruct.getFieldStringValue("KitchenComment"), "", false, false);
        
        if( udrStruct.hasField("AnswersOnFinish") && udrStruct.getFieldStringValue("AnswersOnFinish").length() >= 0 )
            receiptDescriptionWrite(dbResource, receiptId, elementId, //
                    17, udrStruct.getFieldStringValue("AnswersOnFinish"), "", false, false);

    }
}
