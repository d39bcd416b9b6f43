package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Static helpers that read receipts, pay-ins/pay-outs and document lists from the database into
 * UdrStruct trees. Every method takes the caller's resource; the single-record readers release it
 * only when their release flag is set.
 */
public class TDbLibReceipt {

    /**
     * Wczytuje strukturę obiektu Receipt ze wskazanym id z bazy. Zasób jest
     * zwalniany, gdy zamknijResource jest ustawione.
     */
    public static UdrStruct receiptReadById(UdrIdentifier unionId, boolean odczytajKontaKlientow, ISqlDbResource resource, boolean zamknijResource) throws Exception {
        try {
            // The identifier splits into two ints: index 0 is PosId and index 1 is ReceiptId, as
            // the query parameters below show.
            int[] tabId = getIdFactory().getIntTabFromId(unionId);
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("dPosId", tabId[0]));
            params.add(TSqlDbNamedFactory.createParam("dReceiptId", tabId[1]));
            UdrStruct listaReceiptStruct = TSqlDbNamedFactory.readStructWithRowConv(resource, "select * from Receipt where PosId=:dPosId and ReceiptId=:dReceiptId", params, new TReceiptConverterNew(resource), "Błąd w funkcji TDbLibReceipt.receiptReadById", false);
            TBasicUdrStruct receiptInfoStruct = new TBasicUdrStruct();

            // pole PosNumber
            receiptInfoStruct.addIntegerValue("PosNumber", Pos72Pos.wczytajWgId(resource, tabId[0], false).getNumber());

            // pobieram informacje o powiązanych dokumentach
            TBaseUdrTable relatedDocTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Product id to quantity already returned, summed over the non-storno items of every
            // related active type 8 receipt. It is used up below as it is shared out over this
            // receipt's items.
            HashMap<Integer, INumber> mapReceiptItemToQuantity = new HashMap<Integer, INumber>();
            UdrClosableIterator additionalDocumentInfoIterator = getAdditionalDocumentInfoTable(unionId, resource, false);
            while (additionalDocumentInfoIterator.next()) {
                UdrStruct recordStruct = (UdrStruct) additionalDocumentInfoIterator.getCurrentValue();
                int type = recordStruct.getFieldIntegerValue("Type");
                if (type == 1) {
                    receiptInfoStruct.addStructValue("InvoiceInfo", recordStruct);
                }
                if (type == 6) {
                    receiptInfoStruct.addStructValue("ReclamationInfo", recordStruct);
                }
                if (type == 2) {
                    relatedDocTable.addElement(recordStruct);
                    UdrIdentifier idDoc = recordStruct.getFieldIdentifierValue("DocId");
                    int[] tabIdDoc = getIdFactory().getIntTabFromId(idDoc);
                    Pos72Receipt receipt = Pos72Receipt.wczytaj(resource, tabIdDoc[0], tabIdDoc[1], false);
                    // Only active type 8 receipts add to the returned quantity. Other related
                    // documents are listed in RefundInfo but do not count.
                    if (receipt.getType() == 8 && receipt.getIsActive() == 1) {
                        List<Pos72ReceiptItem> listReceiptItem = Pos72ReceiptItem.wczytajListeReceiptItem(resource, tabIdDoc[0], tabIdDoc[1], true, false);
                        for (int i = 0; i < listReceiptItem.size(); i++) {
                            if (listReceiptItem.get(i).getIsStorno() == 0) {
                                INumber lastVal = mapReceiptItemToQuantity.get(listReceiptItem.get(i).getProductId());
                                INumber value = null;
                                if (lastVal == null) {
                                    value = listReceiptItem.get(i).getQuantity();
                                } else {
                                    value = lastVal.add(listReceiptItem.get(i).getQuantity());
                                }
                                mapReceiptItemToQuantity.put(listReceiptItem.get(i).getProductId(), value);
                            }
                        }
                    }
                }
            }
            additionalDocumentInfoIterator.close();
            if (relatedDocTable != null && relatedDocTable.getCount() > 0) {
                receiptInfoStruct.addTableValue("RefundInfo", relatedDocTable);
            }

            // uzupełniam pozycje o ilość już zwróconą
            TBasicUdrStruct bStruct = UdrFactory.asBasicUdrStruct(listaReceiptStruct);
            TBaseUdrTable _docItems = (TBaseUdrTable) bStruct.getFieldTableValue("DocItems");
            // Items share out the returned quantity in table order. For example, with 5 returned
            // for product P and two P items of 3 and 4, the first gets 3, the second gets 2, and
            // the map then holds null, so a third P item gets no AlreadyRefundedQuantity field.
            for (int i = 0; i < _docItems.getCount(); i++) {
                TBasicUdrStruct _docItem = UdrFactory.asBasicUdrStruct((UdrStruct) _docItems.getValue(i));
                Integer productIdRecepitItem = getIdFactory().getIntFromId(_docItem.getFieldIdentifierValue("ProductId"));
                INumber quntity = TNumbersFactory.createNumber(_docItem.getFieldBigDecimalValue("Quantity"));
                INumber getQuantity = mapReceiptItemToQuantity.get(productIdRecepitItem);
                if (getQuantity != null) {
                    INumber newQuantity = null;
                    if (getQuantity.compareTo(quntity) > 0) {
                        // zabezpieczenie dla produktow storno
                        _docItem.addBigDecimalValue("AlreadyRefundedQuantity", quntity.asBigDecimal());
                        newQuantity = getQuantity.subtract(quntity);
                    } else {
                        _docItem.addBigDecimalValue("AlreadyRefundedQuantity", getQuantity.asBigDecimal());
                    }
                    // newQuantity stays null when the remainder fits this item, which removes the
                    // product's remaining quantity for later items.
                    mapReceiptItemToQuantity.put(productIdRecepitItem, newQuantity);
                }
                _docItems.setElement(i, _docItem);
            }
            bStruct.addTableValue("DocItems", _docItems);

            // From here on the item updates travel in listaReceiptStruct. The later merges build
            // on it, not on the struct first read.
            listaReceiptStruct = bStruct;

            // informacje o operatorze
            UdrStruct rowStruct = getAddReceiptOperator(unionId, resource, false);
            // Operator data is merged only when the row carries ExtOperatorId.
            if (rowStruct != null && rowStruct.hasField("ExtOperatorId")) {
                listaReceiptStruct = UdrFactory.combineUdrStruct(bStruct, rowStruct);
            }

            UdrStruct kitchenOrderNumberStruct = getKitchenOrderNumber(unionId, resource, false);
            if (kitchenOrderNumberStruct != null) {
                listaReceiptStruct = UdrFactory.combineUdrStruct(listaReceiptStruct, kitchenOrderNumberStruct);
            }

            // pola z Description dodajemy do structa receiptInfoStruct
            UdrTable descTable = TDbLibDocument.receiptDescriptionRead(resource, unionId, getIdFactory(), false);

            // pozostałe opisy trafiają do danych do wydruku
            HashMap<Integer, String> mapDesc = new HashMap<>();

            // Known description types become named fields of receiptInfoStruct. Every other type
            // goes to mapDesc, which feeds the customer and tax payer print data. If a type
            // appears twice in mapDesc, the later row wins.
            for (int i1 = 0; i1 < descTable.getCount(); i1++) {
                UdrStruct rowStruct1 = (UdrStruct) descTable.getValue(i1);
                switch (rowStruct1.getFieldIntegerValue("Type")) {
                    case 3:
                        receiptInfoStruct.addStringValue("CarLicensePlate", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 4:
                        receiptInfoStruct.addStringValue("CarDriverName", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 5:
                        receiptInfoStruct.addStringValue("Mileage", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 6:
                        receiptInfoStruct.addStringValue("PetrolComment", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 7:
                        receiptInfoStruct.addStringValue("CarType", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 10:
                        receiptInfoStruct.addStringValue("Description", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 34:
                        receiptInfoStruct.addStringValue("CustomerNip", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 111:
                        // Only the exact text "1" gives true. Any other text gives false.
                        receiptInfoStruct.addBooleanValue("CustomerCannotBeChanged", rowStruct1.getFieldStringValue("Description").equals("1"));
                        break;
                    case 112:
                        receiptInfoStruct.addStringValue("LoyaltyTransactionId", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 115:
                        // Sets PosNumber again, after the value taken from the Pos row. A
                        // non-numeric description throws NumberFormatException, which is not
                        // rewrapped but still passes through the finally block.
                        receiptInfoStruct.addIntegerValue("PosNumber", Integer.parseInt(rowStruct1.getFieldStringValue("Description")));
                        break;
                    case 116:
                        receiptInfoStruct.addStringValue("SystemNumber", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 117:
                        receiptInfoStruct.addStringValue("ExternalInvoiceInfo", rowStruct1.getFieldStringValue("Description"));
                        break;
                    default:
                        mapDesc.put(rowStruct1.getFieldIntegerValue("Type"), rowStruct1.getFieldStringValue("Description"));
                        break;
                }
            }
            
            receiptInfoStruct.addStructValue("CustomerPrintData", TCustomersFactory.desc2DaneKlientaPos(mapDesc, false));
            receiptInfoStruct.addStructValue("TaxPayerPrintData", TCustomersFactory.desc2DanePlatnikaPos(mapDesc, false));

            // grupy GTU
            if (listaReceiptStruct.hasNotNullField("GroupsGTU")) {
                receiptInfoStruct.addStringValue("GroupsGTU", listaReceiptStruct.getFieldStringValue("GroupsGTU"));
            }

            UdrStruct dataExchangeStruct = TDbLibPointsRule.dataExchangeReadPoints(tabId[0], tabId[1], resource, false);
            // wyciągam z dataExchangeStruct tabelę i sprawdzam, czy nie występują tam punkty, które zostały
            // wykorzystane przy wydaniu paragonu/faktury
            UdrTable rwTable = dataExchangeStruct.getFieldTableValue("LoyaltyPointsTable");
            INumber loyaltyPoints = TNumbersFactory.ZERO;
            boolean wasLoyaltyPoints = false;

            // The loop stops at the first fiscal gift rule row with a negative Discount, so only
            // that row's value is counted, sign kept. For example, a Discount of -50 gives
            // TotalLoyaltyPoints -50.
            for (int i = 0; i < rwTable.getCount(); i++) {
                UdrStruct tableRow = (UdrStruct) rwTable.getValue(i);
                if (tableRow.hasField("RuleType")
                        && AWebLoyaltyDiscountRule.convertToType(tableRow.getFieldIntegerValue("RuleType")) == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu
                        && tableRow.hasField("Discount") && tableRow.getFieldBigDecimalValue("Discount").signum() < 0) {
                    wasLoyaltyPoints = true;
                    loyaltyPoints = loyaltyPoints.add(TNumbersFactory.createNumber(tableRow.getFieldBigDecimalValue("DISCOUNT")));
                    break;
                }
            }

            if (wasLoyaltyPoints) {
                TBasicUdrStruct loyaltyPointStruct = new TBasicUdrStruct();
                loyaltyPointStruct.addBooleanValue("IsfiscalPresent", true);
                loyaltyPointStruct.addBigDecimalValue("TotalLoyaltyPoints", loyaltyPoints.asBigDecimal());
                UdrStruct webLoyaltyUdrStruct = loyaltyPointStruct;
                // Added after the assignment above, but webLoyaltyUdrStruct is the same object, so
                // the table is still part of the merged struct.
                loyaltyPointStruct.addTableValue("LoyaltyWebRules", rwTable);

                listaReceiptStruct = UdrFactory.combineUdrStruct(listaReceiptStruct, webLoyaltyUdrStruct);
            }

            // Discount accounts are looked up only when the caller asks for them and the receipt
            // has a customerId.
            if (odczytajKontaKlientow) {
                UdrIdentifier idKlientaAdHoc = listaReceiptStruct.getFieldIdentifierValue("customerId");
                if (idKlientaAdHoc != null) {
                    // zbieram konta rabatów z reguł lojalnościowych
                    HashSet<Integer> set = new HashSet<>();
                    for (int i = 0; i < rwTable.getCount(); i++) {
                        UdrStruct tableRow = (UdrStruct) rwTable.getValue(i);
                        // -1 matches no case. The null check is needed because switching on a null
                        // Integer would throw NullPointerException when it unboxes.
                        Integer ruleType = -1;
                        if (tableRow.hasField("RuleType") && tableRow.getFieldIntegerValue("RuleType") != null) {
                            ruleType = tableRow.getFieldIntegerValue("RuleType");
                        }
                        switch (ruleType) {
                            case (int) 1:
                            case (int) 2:
                            case (int) 3:
                            case (int) 15:
                                if (tableRow.getFieldStringValue("Str1") != null) {
                                    // Str1 must hold an integer, or the constructor throws
                                    // NumberFormatException. The set drops duplicate accounts.
                                    set.add(new Integer(tableRow.getFieldStringValue("Str1")));
                                }
                                break;
                        }
                    }
                    // mam w secie, ktore konta rabatow byly aktywne podczas sprzedazy
                    if (set.size() > 0) {
                        TBasicUdrStruct rwEnhanceStruct = new TBasicUdrStruct();
                        // An account owned by the receipt's customer goes to OrgCustomerAccountId.
                        // Any other account goes to OrgCustomerAccountMotherId.
                        for (Integer customerAccountId : set) {
                            if (Pos72CustomerAccount.checkAccountInCustomer(resource, customerAccountId, getIdFactory().getIntFromId(idKlientaAdHoc), false)) {
                                rwEnhanceStruct.addIdentifierValue("OrgCustomerAccountId", getIdFactory().createFromInt(customerAccountId));
                            } else {
                                rwEnhanceStruct.addIdentifierValue("OrgCustomerAccountMotherId", getIdFactory().createFromInt(customerAccountId));
                            }
                        }
                        listaReceiptStruct = UdrFactory.combineUdrStruct(listaReceiptStruct, rwEnhanceStruct);
                    }
                }
            }

            // receiptInfoStruct is merged last, on top of all the earlier merges.
            return UdrFactory.combineUdrStruct(listaReceiptStruct, receiptInfoStruct);
        } catch (UdrException ex) {
            // UdrException and ESqlDbException are rewrapped as ESqlDbException. Any other
            // exception leaves unchanged. In every case the finally block releases the resource
            // only when zamknijResource is set.
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (zamknijResource) {
                resource.release();
            }
        }
    }

    /**
     * Wczytuje wpłatę/wypłatę o wskazanym id.
     */
    public static UdrStruct payInOutReadById(UdrIdentifier idPayIn, ISqlDbResource resource, boolean zamknijResource) throws ESqlDbException {
        try {
            int[] tabId = getIdFactory().getIntTabFromId(idPayIn);
            ArrayList params = new ArrayList<>();
            // Positional parameters: 1 is PosId and 2 is ReceiptId. Their order must match the
            // placeholders in SelectPayINOUT.
            params.add(TSqlDbFactory.createParam(1, tabId[0]));
            params.add(TSqlDbFactory.createParam(2, tabId[1]));
            return TSqlDbFactory.readStructWithVertConv(resource, SelectPayINOUT(), params, new TPayInOutVerticalConverter(), "Błąd w funkcji TDbLibReceipt.payInOutReadById", false);
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (zamknijResource) {
                resource.release();
            }
        }
    }

    /**
     * Runs the same Receipt query as receiptReadById but with none of its enrichment (related
     * documents, descriptions, loyalty data).
     */
    public static UdrStruct readDeletedReceipt(UdrIdentifier idWantedReceipt, ISqlDbResource res, boolean release) throws ESqlDbException {
        try {
            int[] tabId = getIdFactory().getIntTabFromId(idWantedReceipt);
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("dPosId", tabId[0]));
            params.add(TSqlDbNamedFactory.createParam("dReceiptId", tabId[1]));
            UdrStruct listaReceiptStruct = TSqlDbNamedFactory.readStructWithRowConv(res, "select * from Receipt where PosId=:dPosId and ReceiptId=:dReceiptId", params, new TReceiptConverterNew(res), "Błąd w funkcji TDbLibReceipt.receiptReadById", false);
            return listaReceiptStruct;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (release) {
                res.release();
            }
        }
    }

    /**
     * Wczytuje strukture listy rachunków
     */
    public static UdrClosableIterator readDocumentList(ISqlDbResource resource, TDbLibDocument.DocType docType, IDateTime dateTimeFrom, IDateTime dateTimeTo, String receiptId, String customerCard, UdrIdentifier posId, UdrIdentifier customerId) throws ESqlDbException {
        int receiptType = TDbLibDocument.documentTypeToInt(docType);
        String sql;
        // Index of the next positional parameter. Each optional filter must add its parameter and
        // its "?" together and then increment the index. For example, with only dateTimeTo and
        // posId given, they become parameters 1 and 2.
        int idx = 1;
        sql = selectListQuery();

        // PAY_IN covers two receipt types, 3 and 4, so the Type column is selected to tell them
        // apart.
        if (docType == TDbLibDocument.DocType.PAY_IN) {
            sql += ",Receipt.Type ";
        }

        // dla typu 9 dołączam ReceiptIdConnected
        if (receiptType == 9) {
            // składnia LIMIT dla MySQL i PostgreSQL, TOP dla pozostałych
            if (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                // Picks the lowest ReceiptId2 linked to the receipt. The two branches differ only
                // in how they limit the result to one row.
                sql += ",(select receiptid2 from ReceiptToReceipt"
                        + " where receiptid=Receipt.ReceiptId and PosId=Receipt.PosId order by ReceiptId2 asc LIMIT 1 ) as ReceiptIdConnected ";
            } else {
                sql += ",(select TOP 1 receiptid2 from ReceiptToReceipt"
                        + " where receiptid=Receipt.ReceiptId and PosId=Receipt.PosId order by ReceiptId2 asc) as ReceiptIdConnected ";
            }
        }

        sql += selectListQueryFrom();
        if (docType == TDbLibDocument.DocType.PAY_IN) {
            sql += " receipt.Type IN (3,4) AND receipt.isActive = 1 ";
        } else {
            // receiptType is an int from documentTypeToInt, so it is concatenated into the SQL
            // rather than bound as a parameter.
            sql += " receipt.Type = " + receiptType + " AND receipt.isActive = 1 ";
        }
        // A null IsPending counts as not pending.
        sql += " AND ( IsPending =0 OR IsPending IS null) ";
        ArrayList params = new ArrayList<>();

        if (dateTimeFrom != null) {
            params.add(TSqlDbFactory.createParam(idx, dateTimeFrom));
            sql += " AND ";
            // Both date bounds are exclusive. A receipt created exactly at dateTimeFrom or
            // dateTimeTo is not listed.
            sql += " receipt.Creation > ? ";
            idx++;
        }
        if (dateTimeTo != null) {
            params.add(TSqlDbFactory.createParam(idx, dateTimeTo));
            sql += " AND ";
            sql += " receipt.Creation < ? ";
            idx++;
        }
        if (customerCard != null) {
            params.add(TSqlDbFactory.createParam(idx, customerCard));
            sql += " AND ";
            sql += " customerCard= ? ";
            idx++;
        }
        // A customerId whose isNull() is true is treated like null. posId below is checked only
        // against null.
        if (customerId != null && !customerId.isNull()) {
            try {
                Integer id = getIdFactory().getIntFromId(customerId);
                params.add(TSqlDbFactory.createParam(idx, id));
                sql += " AND ";
                sql += " customerId = ?";
                idx++;
            } catch (UdrException ex) {
                throw new ESqlDbException("Bledny odczyt customerId w readReceiptList", ex);
            }
        }
        if (posId != null) {
            try {
                Integer id = getIdFactory().getIntFromId(posId);
                params.add(TSqlDbFactory.createParam(idx, id));
                sql += " AND ";
                sql += " receipt.posId = ? ";
                idx++;
            } catch (UdrException ex) {
                throw new ESqlDbException("Bledny odczyt posId w readReceiptList", ex);
            }
        }
        if (receiptId != null) {
            params.add(TSqlDbFactory.createParam(idx, TNumbersFactory.createNumber(receiptId)));
            sql += " AND ";
            sql += " receipt.receiptId = ? ";
            idx++;
        }

        sql += " ORDER BY receipt.Creation  DESC";

        try {
            // The returned iterator stays open. The caller must close it and keeps ownership of
            // the resource, which is not released here.
            return TSqlDbFactory.readIteratorWithRowConv(resource, sql, params, new TReceiptListVerticalConverter(resource, receiptType), true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    // Pobiera strukturę listy pragonów po karcie i sumie
    public static UdrClosableIterator receiptListReadByCreditCardAndSum(ISqlDbResource resource, String description, INumber totalToPay, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        // The parameter names Description and totalToPay must match the named placeholders in this
        // query.
        String sql = selectListQueryWithReceiptPaymentDescriptionAndTotalToPay();
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("Description", description));
        params.add(TSqlDbNamedFactory.createParam("totalToPay", totalToPay));
        sql += " ORDER BY receipt.Creation  DESC";
        try {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TReceiptListWithCard(udrIdFactory), true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }
}
