package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPaymentEditor;
import pl.com.galnolix.retail.document.sale.shared.IPaymentListEditor;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibDocument {

    /**
     * The nine placeholders must follow this column order; updatePaymentMethod binds them by
     * position 1 to 9.
     */
    private static String insertReceiptPaymentQuery = "INSERT INTO ReceiptPayment(PaymentFormId, CurrencyId, PosId, ReceiptId, Value, ValueInCurrency, Change, ChangeInCurrency, Description) VALUES (?,?,?,?,?,?,?,?,?)";

    /**
     * read doc by id
     *
     * @param identifier
     * @param resource
     * @param release
     * @param idFactory
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrStruct documentReadById(final UdrIdentifier identifier, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            // Element 0 of the id table is the POS id and element 1 the receipt id, the same
            // layout every method here uses.
            params.add(TSqlDbNamedFactory.createParam("PosId", idFactory.getIntTabFromId(identifier)[0]));
            params.add(TSqlDbNamedFactory.createParam("ReceiptId", idFactory.getIntTabFromId(identifier)[1]));
            return TSqlDbNamedFactory.readStructWithRowConv(resource, getReadSingleDocForKK20(), params, new TDocListRowConverter(), "error documentReadById", release);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            // Release is done here in finally and is also passed to the reader, so the resource
            // may be released twice when release is true.
            if (release) {
                resource.release();
            }
        }

    }

    /**
     * zapytanie odczytu pozycji paragonu.
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadProducts() {
        // ReceiptItemId is also returned under an alias so it stays available when the columns
        // from RI.* and DIE.* share names.
        return "SELECT RI.ReceiptItemId as LocReceiptItemId,RI.*,DIE.*,R.Type"
                + " FROM Receipt R,ReceiptItem RI LEFT JOIN DocItemExt DIE ON(RI.PosId=DIE.PosId AND RI.ReceiptId=DIE.ReceiptId AND RI.ReceiptItemId=DIE.ReceiptItemId)"
                + " WHERE R.PosId=RI.PosId AND R.ReceiptId=RI.ReceiptID "
                + "  AND R.PosId=:PosId AND R.ReceiptId=:ReceiptId";
    }

    /**
     * read doc product
     *
     * @param identifier
     * @param resource
     * @param release
     * @param idFactory
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrClosableIterator documentProductsReadById(final UdrIdentifier identifier, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("PosId", idFactory.getIntTabFromId(identifier)[0]));
            params.add(TSqlDbNamedFactory.createParam("ReceiptId", idFactory.getIntTabFromId(identifier)[1]));
            // The reader gets the id factory from getIdFactory(), not the idFactory parameter,
            // which is used only for the key parts.
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadProducts(), params, new JDocumentProductConverter(getIdFactory()), release);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            // With release true the resource is released as soon as the iterator is returned,
            // before the caller reads it.
            if (release) {
                resource.release();
            }
        }
    }

    /**
     * zapytanie odczytu stawek vat paragonu.
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadVatRates() {
        return "SELECT RV.*,R.Type as ReceiptType"
                + " FROM Receipt R,ReceiptVat RV"
                + " WHERE R.PosId=RV.PosId AND R.ReceiptId=RV.ReceiptID "
                + " AND R.PosId=:PosId AND R.ReceiptId=:ReceiptId";
    }

    /**
     * read vat rates
     *
     * @param identifier
     * @param resource
     * @param release
     * @param idFactory
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrClosableIterator documentVatRatesReadById(final UdrIdentifier identifier, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException, UdrException {
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("PosId", idFactory.getIntTabFromId(identifier)[0]));
            params.add(TSqlDbNamedFactory.createParam("ReceiptId", idFactory.getIntTabFromId(identifier)[1]));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadVatRates(), params, new TVatRatesRowConverter(idFactory), release);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (release) {
                // Same as for products: with release true the resource is released before the
                // returned iterator is read.
                resource.release();
            }
        }
    }

    /**
     * zapytanie szczegóły zestawu.
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadDocFormKK20() {
        // The inner join on Pos drops receipts whose PosId has no Pos row.
        return "Select R.ReceiptId, P.PosGroupId ,R.PosId, R.LastUpdate,"
                + "R.DocNr As Number,"
                + "R.OperatorId AS OperatorId,"
                + "R.CustomerId As CustomerId ,"
                + "R.Type As Type ,"
                + "R.TotalToPay as TotalBrutto ,"
                + "R.TotalNetto as TotalNetto ,"
                + "R.IsActive as IsActive ,"
                + "R.OperationDate As OperationDate ,"
                + "R.TotalToPay"
                + " FROM Receipt R  ,Pos P"
                + " WHERE R.PosId = P.PosId ";
    }

    /**
     * zapytanie odczyt dla jednego zestawu dla kasy kk20
     *
     * @return zapytanie w formie tekstu.
     */
    private static String getReadSingleDocForKK20() {
        // The base query already ends with a WHERE join on Pos, so the key filters are appended
        // with AND.
        return getReadDocFormKK20()
                + " AND R.PosId=:PosId AND R.ReceiptId=:ReceiptId";
    }

    /**
     * read new receipt for kk20, from selected pos
     *
     * @param resource
     * @param orderActiveFlag
     * @param orderDisableFlag
     * @param docsTypesList
     * @param starDate
     * @param endDate
     * @param lastUpdate
     * @param deviceList
     * @param dbVersion
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static UdrClosableIterator readDocumentsList(ISqlDbResource resource, boolean orderActiveFlag, boolean orderDisableFlag, List<TDbLibDocument.DocType> docsTypesList, IDateTime starDate, IDateTime endDate, IDateTime lastUpdate, List<UdrIdentifier> deviceList, TDbLibVersionControlBase.VersionOfDatabase dbVersion) throws ESqlDbException, UdrException {
        // Incremented once per date filter but never read afterwards.
        int localcounter = 1;
        String query = getReadDocFormKK20();

        String DocumentsTypeParam = query + " AND R.Type in(";

        // Document type codes are concatenated into the SQL text, not bound. With an empty list
        // the clause becomes "R.Type in()".
        for (int i = 0; i < docsTypesList.size(); i++) {
            int docType = TDbLibDocument.documentTypeToInt(docsTypesList.get(i));
            DocumentsTypeParam += docType;
            if (docsTypesList.size() - 1 != i) {
                DocumentsTypeParam += ",";
            }
        }

        DocumentsTypeParam += ")";
        ArrayList params = new ArrayList<>();

        // Both IsActive placeholders are always in the query, but they are bound only when at
        // least one flag is set; with both flags false Active1 and Active2 get no parameter.
        query = DocumentsTypeParam + " AND (R.IsActive=:Active1 OR R.IsActive=:Active2)";

        /* if filtrowanie tylko aktywne i nie aktywne dokumenty, więc wystarczy wyrażenie (R.IsActive=1 OR R.IsActive=0) 
        * if filtrowanie tylko aktywnych dokumentów więc dodatkowy parametr R.IsActive=1 czyli blok warunków będzie wyglądał tak (R.IsActive=1 OR R.IsActive=1)
        * if filtrowanie tylko nie aktywnych więc blok warunków widzi tak (R.IsActive=0 OR R.IsActive=0)
         */
        if (orderActiveFlag && orderDisableFlag) {
            params.add(TSqlDbNamedFactory.createParam("Active1", 1));
            params.add(TSqlDbNamedFactory.createParam("Active2", 0));
        } else if (orderActiveFlag) {
            params.add(TSqlDbNamedFactory.createParam("Active1", 1));
            params.add(TSqlDbNamedFactory.createParam("Active2", 1));
        } else if (orderDisableFlag) {
            params.add(TSqlDbNamedFactory.createParam("Active1", 0));
            params.add(TSqlDbNamedFactory.createParam("Active2", 0));
        }

        // The IsPending filter is added only from database version 5 on; it is left out for older
        // versions.
        if (dbVersion.getNumberVersion() >= 5) {
            query += " AND ( IsPending =0 OR IsPending IS null) ";
        }

        if (starDate != null) {
            params.add(TSqlDbNamedFactory.createParam("StartDate", starDate));
            query += " AND ";
            query += " R.OperationDate >= :StartDate ";
            localcounter++;
        }
        if (endDate != null) {
            params.add(TSqlDbNamedFactory.createParam("EndDate", endDate));
            query += " AND ";
            // The start date is inclusive and the end date exclusive, so consecutive ranges
            // sharing a boundary never return the same receipt twice.
            query += " R.OperationDate < :EndDate ";
            localcounter++;
        }

        if (deviceList != null) {
            // Runs only while i > deviceList.size(), which never holds for i = 0, so the body
            // never executes and no PosGroupId filter is added whatever list is passed.
            for (int i = 0; i > deviceList.size(); i++) {
                query += " AND P.PosGroupId In(";

                try {
                    query += "'" + getIdFactory().getIntFromId(deviceList.get(i)) + "'";
                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw ex;
                }
                if (i != deviceList.size() - 1) {
                    query += ",";
                }
                query += ")";
            }
        }
        // LastUpdate is always added and compared with strict greater-than, so a row whose
        // LastUpdate equals the passed value is not returned again.
        query += " AND R.LastUpdate>:LastUpdate";
        params.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
        query += " ORDER BY R.OperationDate";
        try {
            // The resource is handed over with release set to true; this method has no finally
            // block of its own.
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, params, new TDocListRowConverter(), true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Usuwanie rekordów powiązanych do paragonów
     * @param idReceipt numer receipta
     * @param resource wskaźnik zasobów
     * @throws ESqlDbException
     * @throws UdrException
     */
    private static void deleteReceiptRelated(UdrIdentifier idReceipt, ISqlDbResource resource) throws ESqlDbException, UdrException {
        // Receipt-related tables are cleared one by one, with the release flag false so the same
        // resource stays usable between deletes.
        TDbLibDocument.deleteFromTable("PaymentPlan", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptVat", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptItemIndex", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptItem", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptDescription", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("AddReceiptOperator", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptToReceipt", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptCoupon", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptBill", idReceipt, resource, getIdFactory(), false);

        TDbLibDocument.deleteFromTable("ReceiptPayment", idReceipt, resource, getIdFactory(), false);
        TDbLibDocument.deleteFromTable("ReceiptCurrency", idReceipt, resource, getIdFactory(), false);
    }

    /**
     * ustawienie parametru 25 na 2 czyli że dokument został już skorygowany i
     * przeczytany.
     *
     * @param docIdentifier
     * @param resource
     * @param IDFactory
     * @param releaseResources
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static void setCorrectedReceiptAsReaded(final UdrIdentifier docIdentifier, ISqlDbResource resource, final IUdrIdFactory IDFactory, boolean releaseResources) throws ESqlDbException, UdrException {
        // The old type-25 description is deleted first so that only one row holds the value "2"
        // after the write. releaseResources is not used; both calls pass false.
        receiptDescriptionDelete(resource, docIdentifier, 25, IDFactory, false);
        receiptDescriptionWrite(resource, docIdentifier, 25, "2", "", false, false);
    }

   

    /**
     * Update payment method in receipt
     *
     * @param paymentList
     * @param docIdentifier
     * @param resource
     * @param transactionFlag
     * @param isLoggedOnService
     * @throws ESqlDbException
     */
    @SuppressWarnings({"BroadCatchBlock", "TooBroadCatch"})
    public static void updatePaymentMethod(IPaymentListEditor paymentList, final UdrIdentifier docIdentifier, ISqlDbResource resource, boolean transactionFlag, boolean isLoggedOnService) throws ESqlDbException {
        try {

            // Only with transactionFlag set are all writes wrapped in one transaction and rolled
            // back on failure. Otherwise each write stands alone and a failure can leave the
            // description written but the payments deleted.
            if (transactionFlag) {
                locStartTransaction(resource);
            }
            IPaymentListEditor pattern = null;

            int ids[] = getIdFactory().getIntTabFromId(docIdentifier);

            //
            // Zapisujemy informacje o płatnościach paragonu do tabeli opisów paragonu
            //
            Pos72ReceiptDescription rd = new Pos72ReceiptDescription();
            rd.setReceiptId(ids[1]);
            rd.setPosId(ids[0]);
            rd.setDescType(new Integer(27));
            rd.read(resource, false);
            String strDescription = rd.getDescription();
            StringBuilder sb = new StringBuilder("");
            if (strDescription != null && strDescription.length() > 0) {
                // Earlier history is kept and "@" separates it from the entry built below.
                // readReceiptPaymentHistoryEntries counts entries by splitting on this character,
                // so one stored snapshot gives 1 and two give 2.
                sb.append(strDescription).append("@");
            }

            StringBuilder strQuery = new StringBuilder("select ");
            strQuery.append("rp.PaymentFormId as PaymentFormId, ");
            strQuery.append("rp.CurrencyId as CurrencyId, ");
            strQuery.append("rp.Value as Value, ");
            strQuery.append("rp.ValueInCurrency as ValueInCurrency, ");
            strQuery.append("rp.Change as Change, ");
            strQuery.append("rp.ChangeInCurrency as ChangeInCurrency, ");
            strQuery.append("rp.Description as Description, ");
            strQuery.append("rc.CurrencyRate as CurrencyRate, ");
            strQuery.append("rc.Total as Total, ");
            strQuery.append("rc.TotalInCurrency as TotalInCurrency ");
            strQuery.append("from ReceiptPayment rp ");
            strQuery.append("join ReceiptCurrency rc on rp.CurrencyId = rc.CurrencyId ");
            strQuery.append("where rp.ReceiptId = :RecId1 and rc.ReceiptId = :RecId2 and rp.PosId = :PosId1 and rc.PosId = :PosId2");
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("RecId1", ids[1]));
            params.add(TSqlDbNamedFactory.createParam("RecId2", ids[1]));
            params.add(TSqlDbNamedFactory.createParam("PosId1", ids[0]));
            params.add(TSqlDbNamedFactory.createParam("PosId2", ids[0]));

            // The current payments are read before the delete further down, so the saved
            // description holds the payments as they were before this update.
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithVertConv(resource, strQuery.toString(), params, null, false);
            StringBuilder sb1 = new StringBuilder("");
            while (it.next()) {
                UdrStruct us = it.getCurrentValue();
                // Pobieramy wartości
                int paymentFormId = us.getFieldIntegerValue("PaymentFormId");
                int currencyId = us.getFieldIntegerValue("CurrencyId");
                BigDecimal value = us.getFieldBigDecimalValue("Value");
                BigDecimal valueInCurrency = us.getFieldBigDecimalValue("ValueInCurrency");
                BigDecimal change = us.getFieldBigDecimalValue("Change");
                BigDecimal changeInCurrency = us.getFieldBigDecimalValue("ChangeInCurrency");
                String paymentDescription = us.getFieldStringValue("Description");

                BigDecimal currencyRate = us.getFieldBigDecimalValue("CurrencyRate");
                BigDecimal total = us.getFieldBigDecimalValue("Total");
                BigDecimal totalInCurrency = us.getFieldBigDecimalValue("TotalInCurrency");

                // Tworzymy opis wg wzoru:
                // 99;9;999.00;999.00;0.00;0.00;;2.0000;999.00;1998.00;2023-04-19 15:25:35.610
                // 1 rekord wzór: <Form Id>;<Curr Id>;<ReceiptPayment.Value>;<ReceiptPayment.ValueInCurrency>;<ReceiptPayment.Change>;<ReceiptPayment.ChangeInCurrency>;<ReceiptPayment.Description>;<ReceiptCurrency.CurrencyRate>;<ReceiptCurrency.Total>;<ReceiptCurrency.TotalInCurrency>;<EDIT_TIMESTAMP>
                // Jeżeli więcej rekordów jest np. dwa (przy płatności wielowalutowej) to rekordy są oddzielone znakiem '|' bez spacji.
                // 99;9;999.00;999.00;0.00;0.00;;2.0000;999.00;1998.00;2023-04-19 15:25:35.610|9;9;888.00;888.00;0.00;0.00;;3.0000;888.00;2664.00;2023-04-19 15:25:35.610
                if (sb1.length() > 0) {
                    sb1.append("|");
                }
                sb1.append(paymentFormId + ";");
                sb1.append(currencyId + ";");
                // Null amounts are written as the text "null" so every record keeps the same
                // number of ";"-separated fields.
                sb1.append((value != null ? value : "null") + ";");
                sb1.append((valueInCurrency != null ? valueInCurrency : "null") + ";");
                sb1.append((change != null ? change : "null") + ";");
                sb1.append((changeInCurrency != null ? changeInCurrency : "null") + ";");
                sb1.append((paymentDescription != null ? paymentDescription : "null") + ";");
                sb1.append((currencyRate != null ? currencyRate : "null") + ";");
                sb1.append((total != null ? total : "null") + ";");
                sb1.append((totalInCurrency != null ? totalInCurrency : "null") + ";");
                // Each record ends with the time of this update, not the time of the original
                // payment.
                sb1.append(TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
            }

            sb.append(sb1.toString());
            rd.setDescription(sb.toString());
            rd.write(resource, "", false, "");

            // Payments and currencies are deleted and then rewritten from paymentList, so any row
            // in those tables not in the list is lost.
            TDbLibDocument.deleteFromTable("ReceiptPayment", docIdentifier, resource, getIdFactory(), false);
            TDbLibDocument.deleteFromTable("ReceiptCurrency", docIdentifier, resource, getIdFactory(), false);

            ArrayList paramList;
            for (int i = 0; i < paymentList.getCurrencyPaymentCount(); i++) {
                ICurrencyPaymentEditor currencyPayment = paymentList.getCurrencyPaymentEditor(i);
                // Currencies with a zero total get no ReceiptCurrency row, and zero-value single
                // payments get no ReceiptPayment row.
                if (currencyPayment.getTotal().compareTo(TNumbersFactory.ZERO) != 0) {
                    paramList = new ArrayList<>();

                    paramList.add(TSqlDbFactory.createParam(1, ids[0]));
                    paramList.add(TSqlDbFactory.createParam(2, ids[1]));
                    paramList.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(currencyPayment.getCurrency().getId())));

                    paramList.add(TSqlDbFactory.createParam(4, currencyPayment.getCurrencyRate()));
                    paramList.add(TSqlDbFactory.createParam(5, currencyPayment.getTotal()));
                    paramList.add(TSqlDbFactory.createParam(6, currencyPayment.getTotalInCurrency()));
                    TSqlDbFactory.write(resource, insertReceiptCurrencyQuery(), paramList, "", false);
                }
            }

            for (int i = 0; i < paymentList.getCurrencyPaymentCount(); i++) {
                ICurrencyPaymentEditor currencyPayment = paymentList.getCurrencyPaymentEditor(i);
                for (int n = 0; n < currencyPayment.getPaymentCount(); n++) {
                    ICurrencyPaymentEditor.ISinglePaymentValueEditor sp = currencyPayment.getPaymentValueEditor(n);
                    if (sp.getValue().compareTo(TNumbersFactory.ZERO) != 0) {
                        paramList = new ArrayList<>();

                        paramList.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(sp.getPaymentForm().getId())));
                        paramList.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(currencyPayment.getCurrency().getId())));
                        paramList.add(TSqlDbFactory.createParam(3, ids[0]));
                        paramList.add(TSqlDbFactory.createParam(4, ids[1]));
                        paramList.add(TSqlDbFactory.createParam(5, sp.getValue()));
                        paramList.add(TSqlDbFactory.createParam(6, sp.getValueInCurrency()));
                        // Change is taken from the currency and copied into every payment row of
                        // that currency, so a currency with two payment forms stores its change
                        // twice.
                        paramList.add(TSqlDbFactory.createParam(7, currencyPayment.getChange()));
                        paramList.add(TSqlDbFactory.createParam(8, currencyPayment.getChangeInCurrency()));
                        paramList.add(TSqlDbFactory.createParam(9, sp.getDescription()));
                        TSqlDbFactory.write(resource, insertReceiptPaymentQuery, paramList, "", false);
                    }
                }
            }

            // The receipt's LastUpdate is touched so the changed receipt is picked up again by
            // readDocumentsList, which filters on LastUpdate.
            TDbLibDocument.documentLastUpdate(resource, docIdentifier, false, false);

            if (transactionFlag) {
                locCommitTransaction(resource);
            }
        } catch (SqlDbNoneTransactionException e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            e.printStackTrace();
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } catch (UdrException e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } catch (Exception e) {
            if (transactionFlag) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Błąd w metodzie TDbLibDocument.updatePaymentMethod " + e.getMessage(), e);
        } finally {
            // The resource is released on isLoggedOnService, not on transactionFlag.
            if (isLoggedOnService) {
                resource.release();
            }
        }
    }

    /**
     * Read reportDate for selected POS.
     *
     * @param idPos
     * @param resource
     * @param isLoggedOnService
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static IDateTime readRecentFiscalReportDate(final int idPos, ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        IDateTime myDateTime = null;
        try {

            // Rows are sorted newest first and only the first row is read, so the most recent
            // report date is returned.
            String strQuery = "select * from FiscalReport where PosId = :PosId order by ReportDate desc";
            ArrayList paramList = new ArrayList<>();
            paramList.add(TSqlDbNamedFactory.createParam("PosId", idPos));
            UdrStruct u = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strQuery, paramList, null, false);

            if (u != null && u.hasField("ReportDate")) {
                myDateTime = TDateTimeFactory.createDateTime(u.getFieldDateValue("ReportDate"));
            }
            return myDateTime;
        } catch (ESqlDbException ex) {
            // A database error is swallowed here and null is returned, the same as for a POS with
            // no fiscal report; UdrException is still thrown.
            return myDateTime;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }

    }

    /**
     * Zwraca ilość wpisów historii płatności paragonu.
     *
     * @param docIdentifier
     * @param resource
     * @param isLoggedOnService
     * @return ilość wpisów
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static int readReceiptPaymentHistoryEntries(final UdrIdentifier docIdentifier, ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        int result = 0;
        try {
            int ids[] = getIdFactory().getIntTabFromId(docIdentifier);

            //
            // Odczytujemy historię płatności paragonu z tabeli opisów paragonu
            //
            Pos72ReceiptDescription rd = new Pos72ReceiptDescription();
            rd.setReceiptId(ids[1]);
            rd.setPosId(ids[0]);
            rd.setDescType(new Integer(27));
            rd.read(resource, false);
            String strDescription = rd.getDescription();

            if (strDescription != null && strDescription.trim().length() > 0) {
                // The count is the number of "@"-separated parts; a blank or missing description
                // gives 0.
                String[] tokens = strDescription.split("[@]");
                result = tokens.length;
            }
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }
        return result;
    }

    /**
     * Zwraca datę utworzenia paragonu
     *
     * @param docIdentifier
     * @param resource
     * @param isLoggedOnService
     * @return data utworzenia
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static IDateTime readReceiptCreationDate(final UdrIdentifier docIdentifier, ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        IDateTime result = null;
        try {
            int ids[] = getIdFactory().getIntTabFromId(docIdentifier);
            String strQuery = "select Creation from Receipt where PosId = :PosId and ReceiptId = :ReceiptId";
            ArrayList paramList = new ArrayList<>();
            paramList.add(TSqlDbNamedFactory.createParam("PosId", ids[0]));
            paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", ids[1]));
            UdrStruct u = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strQuery, paramList, null, false);
            // Null is returned when no receipt matches the identifier.
            if (u != null && u.hasField("Creation")) {
                result = TDateTimeFactory.createDateTime(u.getFieldDateValue("Creation"));
            }
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }
        return result;
    }

    /**
     * Odczytaj datę z ostatniego wiersza RateLog.
     *
     * @param resource
     * @param isLoggedOnService
     * @return
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static IDateTime readRateLogLastEntryDate(ISqlDbResource resource, boolean isLoggedOnService) throws ESqlDbException, UdrException {
        IDateTime myDateTime = null;
        try {
            // Newest date first; only the first row is used and null is returned when RateLog is
            // empty.
            String strQuery = "select Date from RateLog order by Date desc";
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, strQuery, TSqlDbNamedFactory.createEmptyParamList(), null, false);
            if (it != null && it.next()) {
                UdrStruct us = it.getCurrentValue();
                myDateTime = TDateTimeFactory.createDateTime(us.getFieldDateValue("Date"));
            }
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw ex;
        } finally {
            if (isLoggedOnService) {
                resource.release();
            }
        }
        return myDateTime;
    }
}
