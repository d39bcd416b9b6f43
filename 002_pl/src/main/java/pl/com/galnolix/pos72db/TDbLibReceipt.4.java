package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceipt {

    /**
     * Mutable running sums for one currency. The same instance can sit in both maps, so changing
     * it in one changes what the other sees. getName returns the rate field.
     */
    private static class CurrencyInfo {

        // Wartość całkowita
        private INumber value = TNumbersFactory.ZERO;
        // Wartość w walucie
        private INumber valueInCurrency = TNumbersFactory.ZERO;
        // Nazwa waluty
        private String rate = "";

        public CurrencyInfo(INumber value, INumber valueInCurrency, String rate) {
            this.value = value;
            this.valueInCurrency = valueInCurrency;
            this.rate = rate;
        }

        public CurrencyInfo() {
        }

        public INumber getValue() {
            return value;
        }

        public void setValue(INumber value) {
            this.value = value;
        }

        public INumber getValueInCurrency() {
            return valueInCurrency;
        }

        public void setValueInCurrency(INumber valueInCurrency) {
            this.valueInCurrency = valueInCurrency;
        }

        public String getName() {
            return rate;
        }

        public void setName(String rate) {
            this.rate = rate;
        }
    }

    /**
     * Computes the safe balance from the last opening onward. Throws if there is no opening or if
     * the last close is not earlier than it. The result holds TotalValue, OpenDate and
     * PaymentValues, one row per currency with CurrencyId, Value, ValueInCurrency and Name.
     */
    public static UdrStruct safeStatusRead(ISqlDbResource resource,
            boolean inTransaction, boolean closeResource) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        UdrClosableIterator documentsIterator = null;
        try {
            if (inTransaction) {
                locStartTransaction(resource);
            }
            //odczytujemy datę ostatniego otwarcia sejfu
            UdrStruct openDocument = TDbLibDocument.lastSafePaymentDocumentRead(resource, 21, false);
            //odczytujemy datę ostatniego zamknięcia sejfu
            UdrStruct closeDocument = TDbLibDocument.lastSafePaymentDocumentRead(resource, 22, false);

            INumber totalValue = TNumbersFactory.ZERO;
            HashMap<String, CurrencyInfo> paymentValuesMap = new HashMap<String, CurrencyInfo>();
            HashMap<String, CurrencyInfo> documentPaymentValuesMap = new HashMap<String, CurrencyInfo>();
            TBaseUdrTable paymentValues = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            // Any compareTo result other than -1 counts as closed, so a close document with the
            // same Creation as the open one also means the safe is closed. Example: open at 10:00
            // and close at 10:05 throws; close at 09:55 with open at 10:00 goes on.
            if (!openDocument.hasField("Creation")) {
                //Nie ma otwarcia sejfu
                throw new ESqlDbException("Sejf jest zamknięty");
            } else if (closeDocument.hasField("Creation") && closeDocument.getFieldDateValue("Creation").compareTo(openDocument.getFieldDateValue("Creation")) != -1) {
                //Sejf zamknięty
                throw new ESqlDbException("Sejf jest zamknięty");
            }
            //pobieramy dokumenty od daty ostatniego otwarcia sejfu
            int[] types = {25, 22, 21, 27, 23, 24, 26};
            // The filter is Creation >= open time, so the opening document itself is among the
            // rows and its amount enters the total.
            documentsIterator = TDbLibReceipt.readDcumentListByTypesAndTime(resource, TDateTimeFactory.createDateTime(openDocument.getFieldDateValue("Creation")), types, false);
            while (documentsIterator.next()) {
                UdrStruct document = TDbLibReceipt.receiptReadById(documentsIterator.getCurrentValue().getFieldIdentifierValue("ReceiptId"), false, resource, false);

                UdrTable paymentFormTab = document.getFieldTableValue("currencyinfo");
                for (int i = 0; i < paymentFormTab.getCount(); i++) {
                    UdrStruct currencyInfoStruct = (UdrStruct) paymentFormTab.getValue(i);
                    UdrTable paymentForms = currencyInfoStruct.getFieldTableValue("PaymentForms");
                    INumber value = TNumbersFactory.ZERO;
                    INumber valueInCurrency = TNumbersFactory.ZERO;
                    for (int n = 0; n < paymentForms.getCount(); n++) {
                        value = value.add(TNumbersFactory.createNumber(((UdrStruct) paymentForms.getValue(n)).getFieldBigDecimalValue("Value")));
                        valueInCurrency = valueInCurrency.add(TNumbersFactory.createNumber(((UdrStruct) paymentForms.getValue(n)).getFieldBigDecimalValue("ValueInCurrency")));
                    }
                    // Keyed by the string from the currency identifier's getHashCode, which later
                    // becomes CurrencyId in the result. A second currencyinfo entry with the same
                    // key in one document replaces the first.
                    documentPaymentValuesMap.put(currencyInfoStruct.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId").getHashCode(),
                            new CurrencyInfo(value, valueInCurrency, currencyInfoStruct.getFieldStructValue("Currency").getFieldStringValue("Name")));
                }
                //mogą być 7 typów:
                switch (document.getFieldIntegerValue("DocType")) {
                    case 21:
                    case 23:
                    case 25:
                        //dokumenty zwiekszające kwote w sejfie
                        totalValue = totalValue.add(TNumbersFactory.createNumber(document.getFieldBigDecimalValue("TotalToPay")));
                        for (String elementKey : documentPaymentValuesMap.keySet()) {
                            if (paymentValuesMap.containsKey(elementKey)) {
                                CurrencyInfo oldValue = paymentValuesMap.get(elementKey);
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                oldValue.setValue(oldValue.getValue().add(actualValue.getValue()));
                                oldValue.setValueInCurrency(oldValue.getValueInCurrency().add(actualValue.getValueInCurrency()));
                                paymentValuesMap.put(elementKey, oldValue);
                            } else {
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                actualValue.setValue(actualValue.getValue());
                                actualValue.setValueInCurrency(actualValue.getValueInCurrency());
                                paymentValuesMap.put(elementKey, actualValue);
                            }
                        }
                        break;
                    case 22:
                    case 24:
                    case 26:
                        //dokumenty zmniejszające kwote w sejfie
                        totalValue = totalValue.subtract(TNumbersFactory.createNumber(document.getFieldBigDecimalValue("TotalToPay")));
                        for (String elementKey : documentPaymentValuesMap.keySet()) {
                            if (paymentValuesMap.containsKey(elementKey)) {
                                CurrencyInfo oldValue = paymentValuesMap.get(elementKey);
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                oldValue.setValue(oldValue.getValue().subtract(actualValue.getValue()));
                                oldValue.setValueInCurrency(oldValue.getValueInCurrency().subtract(actualValue.getValueInCurrency()));
                                paymentValuesMap.put(elementKey, oldValue);
                            } else {
                                // A currency first seen on a decreasing document starts negative.
                                // Example: taking out 20 with no earlier entry for that currency
                                // stores -20.
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                actualValue.setValue(actualValue.getValue().negate());
                                actualValue.setValueInCurrency(actualValue.getValueInCurrency().negate());
                                paymentValuesMap.put(elementKey, actualValue);
                            }
                        }

                        break;
                    case 27:
                        //stan sejfu ustawiany od nowa
                        totalValue = TNumbersFactory.createNumber(document.getFieldBigDecimalValue("TotalToPay"));
                        // Type 27 discards all earlier per-currency sums and keeps only the
                        // currencies present on this document.
                        paymentValuesMap.clear();
                        paymentValuesMap.putAll(documentPaymentValuesMap);
                        break;
                    default:
                        break;
                }
                // Must be cleared per document, or the next document would apply this document's
                // amounts again. Clearing only drops map entries; the CurrencyInfo objects already
                // moved into paymentValuesMap stay there, and a new object is built for every
                // currency of every document.
                documentPaymentValuesMap.clear();
            }
            documentsIterator.close();
            for (String currencyId : paymentValuesMap.keySet()) {
                TBasicUdrStruct currencyStruct = new TBasicUdrStruct();
                CurrencyInfo paymentInfo = paymentValuesMap.get(currencyId);
                currencyStruct.addStringValue("CurrencyId", currencyId);
                currencyStruct.addBigDecimalValue("Value", paymentInfo.getValue().asBigDecimal());
                currencyStruct.addBigDecimalValue("ValueInCurrency", paymentInfo.getValueInCurrency().asBigDecimal());
                currencyStruct.addStringValue("Name", paymentInfo.getName());
                paymentValues.addElement(currencyStruct);
            }
            result.addBigDecimalValue("TotalValue", totalValue.asBigDecimal());
            result.addDateValue("OpenDate", openDocument.getFieldDateValue("Creation"));
            result.addTableValue("PaymentValues", paymentValues);
            if (inTransaction) {
                locCommitTransaction(resource);
            }
        } catch (Throwable ex) {
            if (inTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (documentsIterator != null) {
                documentsIterator.close();
            }
            if (closeResource) {
                if (resource != null) {
                    resource.release();
                }
            }
        }
        return result;
    }

    public static UdrClosableIterator readDcumentListByTypesAndTime(ISqlDbResource resource,
            IDateTime time, int[] types, boolean releaseResource) throws ESqlDbException {
        // Type codes are added as integer literals; only time is a bound parameter. Example: {25,
        // 22} appends " and Type in (25, 22)". An empty array applies no type filter, so every
        // type is read.
        String queryStr = "Select PosId, ReceiptId, Creation from Receipt where Creation >= :time";
        if (types.length > 0) {
            queryStr += " and Type in (";
            for (int i = 0; i < types.length; i++) {
                queryStr += types[i] + "";
                if (i != types.length - 1) {
                    queryStr += ", ";
                }
            }
            queryStr += ")";
        }
        ArrayList param = new ArrayList<>();
        param.add(TSqlDbNamedFactory.createParam("time", time));
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, queryStr, param, new DocumentListConverter(), false);
    }

    /**
     * Writes the receipt, its currency info and its payment in that order, in one transaction when
     * inTransaction is set. Returns receiptData as passed in.
     */
    public static UdrStruct cardTransferWrite(ISqlDbResource resource,
            UdrIdentifier receiptId, UdrIdentifier currencyId, UdrStruct receiptData, String user, boolean closeResource, boolean inTransaction)
            throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            if (inTransaction) {
                locStartTransaction(resource);
            }
            //zapisz paragon
            ArrayList receiptIn = new ArrayList<>();
            receiptIn.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(receiptId)));
            receiptIn.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptData.getFieldIdentifierValue("OperatorId"))));
            receiptIn.add(TSqlDbFactory.createParam(3, receiptData.getFieldIntegerValue("DocCounter")));
            receiptIn.add(TSqlDbFactory.createParam(4, receiptData.getFieldDateValue("Date")));
            receiptIn.add(TSqlDbFactory.createParam(5, receiptData.getFieldStringValue("DocFormattedNumber")));
            // Only the exact string "in" gives PAY_IN; any other value, including a different
            // letter case, gives PAY_OUT.
            if (receiptData.getFieldStringValue("TransferDirection").equals("in")) {
                receiptIn.add(TSqlDbFactory.createParam(6, TDbLibDocument.documentTypeToInt(TDbLibDocument.DocType.PAY_IN)));
            } else {
                receiptIn.add(TSqlDbFactory.createParam(6, TDbLibDocument.documentTypeToInt(TDbLibDocument.DocType.PAY_OUT)));
            }
            // Only the first int of the currencyId argument is stored here, while the rows below
            // take CurrencyId from receiptData.
            receiptIn.add(TSqlDbFactory.createParam(7, getIdFactory().getIntTabFromId(currencyId)[0]));
            // The receipt row goes first because the counter returned here is written into the
            // currency and payment rows below.
            int documentCounter = TSqlDbFactory.write(resource, insertIntoReceiptCardTransferQuery(), receiptIn, user, false);
            //zapisz ReceiptCurrencyInfo
            ArrayList receiptCardTransfer = new ArrayList<>();
            receiptCardTransfer.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(receiptData.getFieldIdentifierValue("CurrencyId"))));
            receiptCardTransfer.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));
            receiptCardTransfer.add(TSqlDbFactory.createParam(3, documentCounter));
            receiptCardTransfer.add(TSqlDbFactory.createParam(4, receiptData.getFieldBigDecimalValue("CurrencyRate")));
            receiptCardTransfer.add(TSqlDbFactory.createParam(5, receiptData.getFieldBigDecimalValue("TransferValue")));
            receiptCardTransfer.add(TSqlDbFactory.createParam(6, receiptData.getFieldBigDecimalValue("CurrencyValue")));
            TSqlDbFactory.write(resource, insertIntoReceiptCurrencyCardTransferQuery(), receiptCardTransfer, "", false);
            //pobierz PaymentFormId
            UdrStruct paynentForm = TSqlDbFactory.readStructWithVertConv(resource,
                    selectPaymentFormIdQuery(), receiptCardTransfer, null, "Błąd w funkcji TDbLibReceipt.cardTransferWrite", false);
            //wpisz ReceiptPayment
            ArrayList receiptCardPayment = new ArrayList<>();
            receiptCardPayment.add(TSqlDbFactory.createParam(1, paynentForm.getFieldIntegerValue("PaymentFormId")));
            receiptCardPayment.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptData.getFieldIdentifierValue("CurrencyId"))));
            receiptCardPayment.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(receiptId)));
            receiptCardPayment.add(TSqlDbFactory.createParam(4, documentCounter));
            receiptCardPayment.add(TSqlDbFactory.createParam(5, receiptData.getFieldBigDecimalValue("TransferValue")));
            receiptCardPayment.add(TSqlDbFactory.createParam(6, receiptData.getFieldBigDecimalValue("CurrencyValue")));
            receiptCardPayment.add(TSqlDbFactory.createParam(7, receiptData.getFieldStringValue("DocFormattedNumber")));
            TSqlDbFactory.write(resource, insertIntoReceiptPaymentCardTransferQuery(), receiptCardPayment, "", false);
            if (inTransaction) {
                locCommitTransaction(resource);
            }

        } catch (UdrException ex) {
            if (inTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            if (inTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (closeResource) {
                resource.release();
            }
        }
        return receiptData;
    }

    /**
     * Metoda pobierająca ostatni numer paragonu lub faktury dla danej kasy.
     *
     * @param resource źródło bazy danych
     * @param posId numer kasy
     * @param closeResource czy zwolnić zasób
     * @return numer ostatniego dokumentu dla danej kasy
     * @throws ESqlDbException
     */
    public static UdrClosableIterator getLastReceiptIdForPos(
            ISqlDbResource resource,
            UdrIdentifier posId,
            boolean closeResource) throws ESqlDbException {
        try {
            ArrayList params = new ArrayList<>();
            // posId is bound twice because the query takes it at positions 1 and 2.
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
            // closeResource is passed on to the iterator read instead of being handled in this
            // method.
            return TSqlDbFactory.readIteratorWithRowConv(
                    resource, getLastIdForPos(false), params, new TReceiptIdRowConverter(false), closeResource);

        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Metoda pobierająca numer identyfikatora ostatniego dokumentu dla danej kasy przy pomocy filtra type
     *
     * @param resource źródło bazy danych
     * @param posId numer kasy
     * @param type filtr typu dokumentu
     * @param docIdColumn kolumna z identyfikatorem dokumentu
     * @param closeResource czy zwolnić zasób
     * @return numer ostatniego dokumentu
     * @throws ESqlDbException
     */
    public static UdrIdentifier getLastIdForPos(
            ISqlDbResource resource,
            UdrIdentifier posId,
            String type,
            String docIdColumn,
            boolean closeResource) throws ESqlDbException {
        UdrStruct id;
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
            id = TSqlDbFactory.readStructOrNullWithRowConv(
                    resource, getLastIdForPos(type, docIdColumn), params, new TDocIdRowConverter(docIdColumn), closeResource);
            // No matching row gives null rather than an exception.
            if (id == null) {
                return null;
            }

            return id.getFieldIdentifierValue("DocId");
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Metoda pobierająca ostatnią wartość ReceiptCounter dla danego paragonu lub faktury dla danej kasy
     *
     * @param resource źródło bazy danych
     * @param posId numer kasy
     * @param type typ dokumentu
     * @param init_time początek zakresu czasu
     * @param end_time koniec zakresu czasu
     * @param closeResource czy zwolnić zasób
     * @return numer ostatniego dokumentu dla danej kasy
     * @throws ESqlDbException
     */
    public static int getMaxReceiptCounter(
            ISqlDbResource resource,
            UdrIdentifier posId,
            int type,
            int address,
            IDateTime init_time,
            IDateTime end_time,
            boolean closeResource) throws ESqlDbException {
        try {
            UdrStruct receipt;

            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            params.add(TSqlDbFactory.createParam(2, type));
            params.add(TSqlDbFactory.createParam(3, address));
            params.add(TSqlDbFactory.createParam(4, init_time.getTime()));
            params.add(TSqlDbFactory.createParam(5, end_time.getTime()));
            // posId is bound again at position 6; the order of the six values must match the
            // query. address is bound at position 3 even though the javadoc does not list it.
            params.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(posId)));

            receipt = TSqlDbFactory.readStructOrNullWithRowConv(
                    resource, getLastIdForPos(true), params, new TReceiptIdRowConverter(true), closeResource);
            // No matching row gives 0, so a caller gets 0 for a pos with no documents in the
            // range.
            if (receipt == null) {
                return 0;
            }

            return receipt.getFieldIntegerValue("DocCounter");
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Metoda zliczająca zamrożone paragony (liczba i suma brutto), opcjonalnie dla danego operatora i kasy
     *
     * @param resource źródło bazy danych
     * @param operatorId identyfikator operatora lub null
     * @param posId numer kasy lub null
     * @return struktura z liczbą i sumą brutto zamrożonych paragonów
     * @throws Exception
     */
    public static UdrStruct readFrozenReceiptsInfo(
            ISqlDbResource resource,
            Integer operatorId,
            Integer posId
    ) throws Exception {
        TBasicUdrStruct rc = new TBasicUdrStruct();
        try {
            int totalFrozenReceiptCount;
            INumber totalFrozenReceiptBrutto;

            totalFrozenReceiptBrutto = TNumbersFactory.ZERO;
            totalFrozenReceiptCount = 0;

            // Each optional condition ends with " and " so the fixed conditions can follow.
            // Example with both set: "r.OperatorId=:dOperatorId and r.PosId = :dPosId  and
            // r.IsActive=1 ...". With neither set the query reads "where  r.IsActive=1 ...".
            String whereClause = "";

            if (operatorId != null) {
                whereClause += "r.OperatorId=:dOperatorId";
            }
            if (posId != null) {
                if (whereClause.length() > 0) {
                    whereClause += " and ";
                }
                whereClause += "r.PosId = :dPosId ";
            }
            if (whereClause.length() > 0) {
                whereClause += " and ";
            }

            String tblno = "(select top 1 Description from ReceiptDescription rd where rd.PosId=r.PosId and rd.ReceiptId=r.ReceiptId and rd.DescType=:dDescType1) as tblno";
            // PostgreSQL and MySQL use limit 1 instead of top 1; every other engine gets the top 1
            // form.
            if (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL
                    || resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                tblno = "(select Description from ReceiptDescription rd where rd.PosId=r.PosId and rd.ReceiptId=r.ReceiptId and rd.DescType=:dDescType1 limit 1) as tblno";
            }

            StringBuffer sql = new StringBuffer();
            sql.append("select r.posid, r.receiptid, r.TotalBrutto, ");
            sql.append(tblno);
            sql.append(", (select count(*) from receiptitem ri where ri.posid=r.posid and ri.receiptid=r.receiptid) as ilpoz ");
            sql.append("from Receipt r ");
            sql.append("where ");
            sql.append(whereClause);
            sql.append(" r.IsActive=1 and r.Type=:dType and exists (select * from ReceiptDescription rd where rd.PosId=r.PosId and rd.ReceiptId=r.ReceiptId and rd.DescType=:dDescType2)");

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            if (operatorId != null) {
                paramList.add(TSqlDbNamedFactory.createParam("dOperatorId", operatorId));
            }

            if (posId != null) {
                paramList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            }

            paramList.add(TSqlDbNamedFactory.createParam("dType", 20));
            // The same value is bound under two names, one for each place in the query that uses
            // it.
            paramList.add(TSqlDbNamedFactory.createParam("dDescType1", 19));
            paramList.add(TSqlDbNamedFactory.createParam("dDescType2", 19));

            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource, sql.toString(),
                    paramList, null, false);

            while (iterator.next()) {
                UdrStruct record = iterator.getCurrentValue();
                int tblnoValue = 0;

                String tblnoAsString = record.getFieldStringValue("tblno");
                // An empty description leaves the value at 0, so the receipt is not counted. A
                // non-numeric description makes parseInt throw, and that ends the whole call.
                if (tblnoAsString.length() > 0) {
                    tblnoValue = Integer.parseInt(tblnoAsString);
                }

                int countValue = record.getFieldIntegerValue("ilpoz");

                INumber bruttoValue = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto"));

                // A receipt counts only when the description value is above zero and the receipt
                // has at least one item. Example: rows (5, 3 items, 10.00), (0, 2 items, 4.00),
                // (7, 0 items, 6.00) give count 1 and brutto 10.00.
                if ((tblnoValue > 0) && (countValue > 0)) {
                    totalFrozenReceiptBrutto = totalFrozenReceiptBrutto.add(bruttoValue);
                    totalFrozenReceiptCount++;
                }

            }
            iterator.close();

            rc.addIntegerValue("TotalFrozenReceiptCount", totalFrozenReceiptCount);
            rc.addBigDecimalValue("TotalFrozenReceiptBrutto", totalFrozenReceiptBrutto.asBigDecimal());
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
        return rc;
    }

    public static UdrStruct getPosInfoIncremental(
            UdrIdentifier posId,
            IDateTime dayDate,
            ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException {

        UdrStruct posInfo = null;
        try {
            // A null dayDate means the start of today. Example: at 14:37 it subtracts 14*60+37 =
            // 877 minutes to reach 00:00; only hours and minutes are removed.
            if (dayDate == null) {
                // odczytujemy wg daty dzisiejszej
                IDateTime currentTime = TDateTimeFactory.createDateTime();
                currentTime.subtractMinutes((currentTime.getHour() * 60) + currentTime.getMinute());
                dayDate = currentTime;
            }

            int id = getIdFactory().getIntFromId(posId);

            ArrayList parameters = new ArrayList<>();
            parameters.add(TSqlDbFactory.createParam(1, id));
            // Each pair of values, pos id and then day time, is bound twice to fill the four
            // positions of posStateReceipt().
            parameters.add(TSqlDbFactory.createParam(2, dayDate.getTime()));
            parameters.add(TSqlDbFactory.createParam(3, id));
            parameters.add(TSqlDbFactory.createParam(4, dayDate.getTime()));

            posInfo = TSqlDbFactory.readStructWithRowConv(resource, posStateReceipt(), parameters, new TReceiptListPosRowConverter(), "", false);

            TBasicUdrStruct posInfoBasic = UdrFactory.asBasicUdrStruct(posInfo);

            INumber frozenReceiptsTotalBrutto = TNumbersFactory.ZERO;
            int frozenReceiptsTotalCount = 0;

            // Shares the resource without releasing it; release happens only in finally, and only
            // when releaseResource is set.
            UdrStruct frozenReceiptsStruct = readFrozenReceiptsInfo(resource, null, id);

            // A missing field leaves the total at zero, so the result always holds both
            // frozen-receipt fields.
            if (frozenReceiptsStruct.hasField("TotalFrozenReceiptBrutto")) {
                frozenReceiptsTotalBrutto = TNumbersFactory.createNumber(frozenReceiptsStruct.getFieldBigDecimalValue("TotalFrozenReceiptBrutto"));
            }

            if (frozenReceiptsStruct.hasField("TotalFrozenReceiptCount")) {
                frozenReceiptsTotalCount = frozenReceiptsStruct.getFieldIntegerValue("TotalFrozenReceiptCount");
            }

            posInfoBasic.addIntegerValue("TotalFrozenReceiptCount", frozenReceiptsTotalCount);
            posInfoBasic.addBigDecimalValue("TotalFrozenReceiptBrutto", frozenReceiptsTotalBrutto.asBigDecimal());
            return posInfoBasic;

        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);

        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    public static UdrClosableIterator getAdditionalDocumentInfoTable(UdrIdentifier receiptId, ISqlDbResource resource, boolean closeResource)
            throws UdrException, ESqlDbException {
        // The identifier is split into its int parts; the first two are bound as parameters 1 and
        // 2. Exceptions pass through without wrapping.
        int[] receiptIdFields = getIdFactory().getIntTabFromId(receiptId);

        ArrayList parameters = new ArrayList<>();
        parameters.add(TSqlDbFactory.createParam(1, receiptIdFields[0]));
        parameters.add(TSqlDbFactory.createParam(2, receiptIdFields[1]));
        return TSqlDbFactory.readIteratorWithRowConv(resource,
                selectAdditionalDocQuery(), parameters, new TAdditionalDocumentInfoConverter(), closeResource);
    }
}
