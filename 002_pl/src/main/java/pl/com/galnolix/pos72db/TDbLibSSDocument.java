package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibSSDocument {

    /* *** ID factory *** */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    public static void setIdFactory(IUdrIdFactory aIdFactory) {
        locIdFactory = aIdFactory;
    }

    /* *** Local *** */
    private static void locStartTransaction(ISqlDbResource aSqlResource) throws
            SqlDbNoneTransactionException {

        try {
            aSqlResource.startTransaction();

        } catch (SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        }
    }

    private static void locCommitTransaction(ISqlDbResource aSqlResource) {
        try {
            aSqlResource.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    private static void locRollbackTransaction(ISqlDbResource aSqlResource) {
        try {
            aSqlResource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    private static String insertSSDocumentReceiptQuerry() {
        return "INSERT INTO Receipt (PosId, OperationDate, OperatorId, ShiftId, CustomerCard, Type, DocNr, LastUpdate, Creation, PrinterStatus, IsActive, DocCounter, IsPending)"
                + " values(?,?,?,?,?,?,?, getDate(), getDate(),0,1,?,0)";
    }

    private static String readSSDocumentReceiptById() {
        return "SELECT Receipt.DocNr as DocNumber,"
                + " Receipt.CustomerCard as DataSource, Receipt.OperationDate as DateTime, Receipt.PosId as PosId,"
                + " Receipt.ReceiptId as SystemNumber, Operator.ExternalId as OperatorExtId,"
                + " Receipt.LastUpdate as LastUpdate, Receipt.Type as Type"
                + " FROM Receipt left join Operator on (Operator.OperatorId=Receipt.OperatorId)"
                + " where Receipt.PosId = ? and Receipt.ReceiptId = ?";
    }

    private static String readSSDocumentReceiptItemById() {
        return "Select Product.Name as ProductName, Product.ProductId, product.ExternalId as ProductExternalId, "
                + "Barcode.Code as ProductBarcode, Product.PricePurchaseNetto as Price1 from Product left join Barcode "
                + "on(Product.ProductId=Barcode.ProductId) where Product.ProductId in (select ProductId from ReceiptItem "
                + "where PosId = ? and receiptId = ?)";
    }

    private static String isAnySSDocumentThisDayWrittenQuery() {
        return "SELECT Creation from Receipt where Type = 1019 and Creation between ? and ?";
    }

    private static String receiptItemForSSDocumentWrite() {
        return "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Barcode) values (?,?,?,?)";
    }

    /**
     * Sprawdza czy jakikolwiek STAN STACJI byl zapisywany w biezacym dniu
     *
     * @param sqlDbResource zasob do zarzadcy bazy
     * @param aRelease czy zasoby maja być zwolnione
     * @return true - jesli istnieje zapis STANU STACJI w biezacym dniu, false
     * - nie istnieje zapis w biezacym dniu.
     * @throws ESqlDbException
     * @throws SqlDbNoneTransactionException
     */
    public static boolean isAnySSDocumentThisDayWritten(ISqlDbResource sqlDbResource, boolean aRelease) throws
            ESqlDbException, SqlDbNoneTransactionException {

        boolean result = false;
        ArrayList params = new ArrayList();
        UdrClosableIterator readerIterator = null;

        try {
            IDateTime dateTimeToday = TDateTimeFactory.createDateTime();
            IDateTime dateTimeTomorrow = TDateTimeFactory.createDateTime();
            dateTimeTomorrow.setDate(dateTimeToday.getYear(), dateTimeToday.getMonth(), dateTimeToday.getDay() + 1);

            params.add(TSqlDbFactory.createParam(1, dateTimeToday.asDateOnly()));
            params.add(TSqlDbFactory.createParam(2, dateTimeTomorrow.asDateOnly()));

            readerIterator = TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, isAnySSDocumentThisDayWrittenQuery(),
                    params, null, aRelease);

            if (readerIterator.next()) {
                result = true;
            } else {
                result = false;
            }
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.isAnySSDocumentThisDayWritten ", e);
        } catch (EInvalidDateTimeException e) {
            e.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.isAnySSDocumentThisDayWritten ", e);
        } finally {
            if (readerIterator != null) {
                readerIterator.close();
            }
        }

        return result;
    }

    /**
     * Odczytuje STAN STACJI o identyfikatorze aIdentifier
     *
     * @param aIdentifier Identyfikator STANU STACJI
     * @param aPosId
     * @param sqlDbResource zasob do zarzadcy bazy
     * @param aRelease czy zasoby maja być zwolnione
     * @return Struktura z danymi o STANIE STACJI.
     * @throws ESqlDbException
     */
    public static UdrStruct readSSDocumentById(UdrIdentifier aIdentifier, int aPosId, ISqlDbResource sqlDbResource,
            boolean aRelease)
            throws ESqlDbException {

        try {
            UdrStruct receipt = readSSDocumentReceiptById(aIdentifier, sqlDbResource, getIdFactory(), false);
            ArrayList<ProductItem> productArray = readSSDocumentReceiptItemById(aIdentifier, sqlDbResource,
                    getIdFactory(), false);
            UdrTable descriptions = TDbLibDocument.receiptDescriptionRead(sqlDbResource, aIdentifier, getIdFactory(),
                    false);
            UdrTable hoseDescriptions = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrTable tankDescriptions = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            // typ 0 - opis wezy, typ 1 - opis zbiornikow
            for (int i = 0; i < descriptions.getCount(); i++) {
                UdrStruct ptr = (UdrStruct) descriptions.getValue(i);
                if (ptr.getFieldIntegerValue("type").intValue() == 0) {
                    hoseDescriptions = PetrolDecoder.decodeHoseDescription(ptr.getFieldStringValue("description"),
                            productArray);
                } else if (ptr.getFieldIntegerValue("type").intValue() == 1) {
                    tankDescriptions = PetrolDecoder.decodeTankDescription(ptr.getFieldStringValue("description"),
                            productArray);
                }
            }

            TBasicUdrStruct result = new TBasicUdrStruct();
            result.addStringValue("DocNumber", receipt.getFieldStringValue("DocNumber"));
            result.addStringValue("DataSource", receipt.getFieldStringValue("DataSource"));
            result.addDateValue("DateTime", receipt.getFieldDateValue("DateTime"));
            result.addIntegerValue("PosId", aPosId);
            result.addStringValue("OperatorExtId", receipt.getFieldStringValue("OperatorExtId"));
            result.addIntegerValue("SystemNumber", receipt.getFieldIntegerValue("SystemNumber"));
            result.addTableValue("TankTotalizers", tankDescriptions);
            result.addTableValue("HoseTotalizers", hoseDescriptions);
            result.addDateValue("LastUpdate", receipt.getFieldDateValue("LastUpdate"));
            result.addIntegerValue("Type", receipt.getFieldIntegerValue("Type"));

            return result;

        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentById ", e);
        } catch (ESqlDbException e) {
            e.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentById ", e);
        } finally {
            if (aRelease) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Zapisuje Stan Stacji
     *
     * @param aProperties
     * @param aPosId
     * @param aOperator
     * @param aShiftId
     * @param sqlDbResource
     * @param aBlob
     * @param aTransaction
     * @param aRelease
     * @return
     * @throws ESqlDbException
     * @throws SqlDbNoneTransactionException
     */
    public static UdrStruct saveSSDocument(UdrStruct aProperties, UdrIdentifier aPosId, UdrIdentifier aOperator,
            UdrIdentifier aShiftId, final String aBlob, ISqlDbResource sqlDbResource,
            boolean aTransaction, boolean aRelease)
            throws ESqlDbException, SqlDbNoneTransactionException {
        int newId;
        int docCounter;

        UdrStruct result;
        ArrayList params = new ArrayList();
        try {
            IDateTime libDate = TDateTimeFactory.createDateTime(); //aktualna data

            if (aTransaction) {
                locStartTransaction(sqlDbResource);
            }

            //Ustawienie licznika dokumentu
            docCounter = TDbLibDocument.documentCounterInc(TDbLibDocument.documentTypeToInt(TDbLibDocument.DocType.STAN_STACJI),
                    libDate, sqlDbResource, false, false);

            //Dodanie dokumentu do tabeli Receipt
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(aPosId)));
            params.add(TSqlDbFactory.createParam(2, TDateTimeFactory.createDateTime()));
            params.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(aOperator)));
            params.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(aShiftId)[0])); // shiftid
            params.add(TSqlDbFactory.createParam(5, aProperties.getFieldStringValue("DataSource")));
            params.add(TSqlDbFactory.createParam(6, 1019));
            params.add(TSqlDbFactory.createParam(7, aProperties.getFieldStringValue("DocNumber")));
            params.add(TSqlDbFactory.createParam(8, docCounter));

            newId = (TSqlDbFactory.write(sqlDbResource, insertSSDocumentReceiptQuerry(), params, aBlob, false));

            TDbLibDocument.receiptDescriptionWrite(sqlDbResource, getIdFactory().createFromTwoInt(
                    getIdFactory().getIntFromId(aPosId), newId), 1,
                    PetrolDecoder.codeTankDescription(aProperties), "", false, false);
            TDbLibDocument.receiptDescriptionWrite(sqlDbResource, getIdFactory().createFromTwoInt(
                    getIdFactory().getIntFromId(aPosId), newId), 0,
                    PetrolDecoder.codeHoseDescription(aProperties), "", false, false);
            receiptItemForSSDocumentWrite(aProperties, newId, getIdFactory().getIntFromId(aPosId), sqlDbResource, false,
                    false);

            if (aTransaction) {
                try {
                    sqlDbResource.commitTransaction();
                } catch (SQLException e) {
                    throw new ESqlDbException("TDbLibSSDocument.saveSSDocument " + e.getMessage(), e);
                } catch (SqlDbOutOfResourcesException e) {
                    throw new ESqlDbException("TDbLibSSDocument.saveSSDocument " + e.getMessage(), e);
                }
            }
            TBasicUdrStruct readReceiptId = new TBasicUdrStruct();
            readReceiptId.addIntegerValue("ReceiptId", newId);

            result = readReceiptId;
        } catch (UdrException e) {
            e.printStackTrace();
            if (aTransaction) {
                locRollbackTransaction(sqlDbResource);
            }
            throw new ESqlDbException("TDbLibSSDocument.saveSSDocument ", e);
        } catch (ESqlDbException e) {
            e.printStackTrace();
            if (aTransaction) {
                locRollbackTransaction(sqlDbResource);
            }
            throw new ESqlDbException("TDbLibSSDocument.saveSSDocument ", e);
        } finally {
            if (aRelease) {
                sqlDbResource.release();
            }
        }
        return result;
    }

    private static UdrStruct readSSDocumentReceiptById(UdrIdentifier aIdentifier, ISqlDbResource sqlDbResource,
            IUdrIdFactory aIdFactory, boolean aRelease)
            throws UdrException, ESqlDbException {
        UdrStruct readValue = null;
        ArrayList params = new ArrayList();

        try {
            int[] id = aIdFactory.getIntTabFromId(aIdentifier);

            params.add(TSqlDbFactory.createParam(1, id[0]));
            params.add(TSqlDbFactory.createParam(2, id[1]));

            readValue = TSqlDbFactory.readStructWithRowConv(sqlDbResource, readSSDocumentReceiptById(), params, null,
                    "", aRelease);
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentReceiptById ", e);
        } catch (ESqlDbException e) {
            e.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentReceiptById ", e);
        }

        return readValue;
    }

    private static ArrayList<ProductItem> readSSDocumentReceiptItemById(UdrIdentifier aIdentifier,
            ISqlDbResource sqlDbResource, IUdrIdFactory aIdFactory, boolean aRelease)
            throws ESqlDbException {
        ArrayList params = new ArrayList();
        ArrayList<ProductItem> productArray = new ArrayList();
        UdrClosableIterator readerIterator = null;

        try {
            int[] id = aIdFactory.getIntTabFromId(aIdentifier);

            params.add(TSqlDbFactory.createParam(1, id[0]));
            params.add(TSqlDbFactory.createParam(2, id[1]));

            readerIterator
                    = TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, readSSDocumentReceiptItemById(), params,
                            null, aRelease);

            while (readerIterator.next()) {
                UdrStruct productPtr = readerIterator.getCurrentValue();

                boolean isProductAlreadyInserted = false;
                for (int i = 0; i < productArray.size(); i++) {
                    if (productArray.get(i).getId() == productPtr.getFieldIntegerValue("ProductId")) {
                        isProductAlreadyInserted = true;
                    }
                }

                if (!isProductAlreadyInserted) {
                    productArray.add(new ProductItem(productPtr.getFieldIntegerValue("ProductId"),
                            Integer.valueOf(productPtr.getFieldStringValue("ProductExternalId")),
                            productPtr.getFieldStringValue("ProductBarcode"),
                            productPtr.getFieldStringValue("ProductName"),
                            productPtr.getFieldBigDecimalValue("Price1")));
                }
            }

        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentReceiptItemById ", e);
        } finally {
            if (readerIterator != null) {
                readerIterator.close();
            }
        }

        return productArray;
    }

    private static void receiptItemForSSDocumentWrite(UdrStruct aProperties, int aNewId, int aPosId,
            final ISqlDbResource sqlDbResource, final boolean aTransaction, final boolean aRelease)
            throws ESqlDbException, SqlDbNoneTransactionException {

        ArrayList<ProductItem> productArray = new ArrayList();
        try {
            UdrTable hoseDescTab = aProperties.getFieldTableValue("HoseTotalizers");

            for (int i = 0; i < hoseDescTab.getCount(); i++) {
                UdrStruct hoseDescPtr = (UdrStruct) hoseDescTab.getValue(i);

                boolean isProductAlreadyInserted = false;
                for (int j = 0; j < productArray.size(); j++) {

                    if (productArray.get(j).getId() == getIdFactory().getIntFromId(hoseDescPtr.getFieldIdentifierValue(
                            "ProductId"))) {
                        isProductAlreadyInserted = true;
                        break;
                    }
                }
                if (!isProductAlreadyInserted) {
                    productArray.add(new ProductItem(getIdFactory().getIntFromId(hoseDescPtr.getFieldIdentifierValue(
                            "ProductId")),
                            hoseDescPtr.getFieldStringValue("ProductBarcode"), hoseDescPtr.getFieldStringValue(
                                    "ProductName")));

                }
            }

            if (aTransaction) {
                locStartTransaction(sqlDbResource);
            }

            for (int i = 0; i < productArray.size(); i++) {
                ArrayList params = new ArrayList();
                params.add(TSqlDbFactory.createParam(1, aPosId));
                params.add(TSqlDbFactory.createParam(2, aNewId));
                params.add(TSqlDbFactory.createParam(3, productArray.get(i).getId()));
                params.add(TSqlDbFactory.createParam(4, productArray.get(i).getBarcode()));
                TSqlDbFactory.write(sqlDbResource, receiptItemForSSDocumentWrite(), params, "", aRelease);
            }

            if (aTransaction) {
                locCommitTransaction(sqlDbResource);
            }

        } catch (UdrException e) {
            e.printStackTrace();
            if (aTransaction) {
                locRollbackTransaction(sqlDbResource);
            }
            throw new ESqlDbException("TDbLibSSDocument.receiptItemForSSDocumentWrite ", e);
        } catch (ESqlDbException e) {
            e.printStackTrace();
            if (aTransaction) {
                locRollbackTransaction(sqlDbResource);
            }
            throw new ESqlDbException("TDbLibSSDocument.receiptItemForSSDocumentWrite ", e);

        }
    }

    private static String getBooleanResult(boolean aBoolean) {
        if (aBoolean) {
            return "Y";
        } else {
            return "N";
        }
    }

    public TStanStacjiForPcmDecoder getSSPcmDecoder() {
        return new TStanStacjiForPcmDecoder();
    }

    /**
     * Dekoder dla PCM stanu stacji paliw
     */
    public static class TStanStacjiForPcmDecoder {

        public enum DriverPoses {

            IsTemperature,
            IsFuelLevelMm,
            IsFuelQuantity,
            IsWaterLevelMm,
            IsWaterQuantity,
            IsDensity,
            IsFuelQuantity15
        }
        /**
         * Podstawa systemu liczbowego uzywanego przy kodowaniu liczb w znakach.
         */
        private static final int PCM_PAL_STRANGE_DIGITS = 60;
        /**
         * Wersja kodowania (numer) używana w komunikacji z PAL-em PCM.
         */
        private static final int PCM_PAL_STAN_STACJI_WERSJA_KODOWANIA = 2;

        private static String codeDriverPoses(UdrStruct aProperties) throws UdrException {
            int newPoses = 0;
            int wartMask = 1;
            for (int i = 0; i <= 6; i++) {
                switch (i) {
                    case 0: {
                        if (aProperties.hasField("IsTemperature") && aProperties.getFieldBooleanValue(
                                "IsTemperature")) {
                            newPoses += wartMask;
                        }
                    }
                    break;
                    case 1: {
                        if (aProperties.hasField("IsFuelLevelMm") && aProperties.getFieldBooleanValue(
                                "IsFuelLevelMm")) {
                            newPoses += wartMask;
                        }
                    }
                    break;
                    case 2: {
                        if (aProperties.hasField("IsFuelQuantity") && aProperties.getFieldBooleanValue(
                                "IsFuelQuantity")) {
                            newPoses += wartMask;
                        }
                    }
                    break;
                    case 3: {
                        if (aProperties.hasField("IsWaterLevelMm") && aProperties.getFieldBooleanValue(
                                "IsWaterLevelMm")) {
                            newPoses += wartMask;
                        }
                    }
                    break;
                    case 4: {
                        if (aProperties.hasField("IsWaterQuantity") && aProperties.getFieldBooleanValue(
                                "IsWaterQuantity")) {
                            newPoses += wartMask;
                        }
                    }
                    break;
                    case 5: {
                        if (aProperties.hasField("IsFuelQuantity15") && aProperties.getFieldBooleanValue(
                                "IsFuelQuantity15")) {
                            newPoses += wartMask;
                        }
                    }
                    break;
                    case 6: {
                        if (aProperties.hasField("IsQuantityTotalizer") && aProperties.getFieldBooleanValue(
                                "IsQuantityTotalizer")) {
                            newPoses += wartMask;
                        }
                    }
                    break;
                }
                wartMask *= 2;
            }
            return codeIntValue(2, newPoses);
        }

        public static String codeIdent(int aIdentType, String aPalName, UdrStruct aProperties) throws UdrException {

            //stala wartość wersji kodowania
            String resultStr = "" + codeIntValue(1, PCM_PAL_STAN_STACJI_WERSJA_KODOWANIA);

            //rodzaj kodu identykacyjnego
            switch (aIdentType) {
                case 0:
                {
                    resultStr += codeIntValue(1, 0);
                }
                break;
                case 1:
                {
                    resultStr += codeIntValue(1, 1);
                }
                break;
            }
            //zakodowanie nazwy PAL-a
            resultStr += codeText(4, aPalName);

            //maska bitowa dostepnych pol
            resultStr += codeDriverPoses(aProperties);
            return resultStr;
        }

        public static String codeTank(int aNumber, int aCode, int aAlcoholLevel, int aWaterLevel, int aDensity,
                int aProductId, int aConverterPort) {
            String resultStr = "";
            int value = 0;

            value = aNumber;
            if (value < -1000000) {
                value = -1000000;
            } else if (value > 1000000) {
                value = 1000000;
            }
            resultStr += codeIntValue(4, value + 1000000);

            value = aCode;
            if (value < -1000000) {
                value = -1000000;
            } else if (value > 1000000) {
                value = 1000000;
            }
            resultStr += codeIntValue(4, value + 1000000);

            value = aAlcoholLevel;
            if (value < 0) {
                value = 0;
            } else if (value > 4000) {
                value = 40000;
            }
            resultStr += codeIntValue(3, value);

            value = aWaterLevel;
            if (value < 0) {
                value = 0;
            } else if (value > 4000) {
                value = 40000;
            }
            resultStr += codeIntValue(3, value);

            value = (int) (aDensity * 100.0 + 0.1);
            if (value < -10000) {
                value = -10000;
            } else if (value > 20000) {
                value = 20000;
            }
            resultStr += codeIntValue(3, value + 10000);

            value = aProductId;
            if (value < 0) {
                value = 0;
            } else if (value > 20000) {
                value = 20000;
            }
            resultStr += codeIntValue(2, value);

            value = aConverterPort;
            if (value < -1000000) {
                value = -1000000;
            } else if (value > 1000000) {
                value = 1000000;
            }
            resultStr += codeIntValue(4, value + 1000000);

            return resultStr;
        }

        public static String codeHose(String aPrzywilejGrupaKlientow, String aPrzywilejGrupaProduktow, int aNumber,
                int aTotalizer) {
            String resultStr = "";
            int value = 0;

            resultStr += codeText(8, aPrzywilejGrupaKlientow);

            resultStr += codeText(16, aPrzywilejGrupaProduktow);

            value = aNumber;
            if (value < -250000000) {
                value = -250000000;
            } else if (value > 250000000) {
                value = 250000000;
            }
            resultStr += codeIntValue(5, value + 250000000);

            value = aTotalizer;
            if (value < -250000000) {
                value = -250000000;
            } else if (value > 250000000) {
                value = 250000000;
            }
            resultStr += codeIntValue(5, value + 250000000);

            return resultStr;
        }

        private static String decodeText(String aString, int aStartPos, int aLen) {

            int i;
            String resultStr = "";

            if (aLen > 40) {
                aLen = 40;
            }

            if (aStartPos < 0) {
                aStartPos = 0;
            }

            if (aStartPos <= aString.length() - 1 && aLen > 0) {
                for (i = 0; i < aLen; i++) {
                    char znak = aString.charAt(aStartPos + i);
                    if (znak != '\u0000') {
                        resultStr += znak;
                    } else {
                        break;
                    }
                }
            }
            return resultStr.trim();
        }

        private static String codeText(int aLen, String aString) {
            int i, len;
            String resultStr = "";

            if (aLen < 1) {
                return null;
            }

            if (aLen > 40) {
                aLen = 40;
            }
            aString = aString.trim();
            len = aString.length();
            for (i = 0; i < aLen; i++) {
                char znak;
                if (i < len) {
                    znak = aString.charAt(i);
                } else {
                    znak = ' ';
                }
                resultStr += znak;
            }
            return resultStr;
        }

        private static int decodeIntValue(String aString, int aStartPos, int aLen) {

            int result, i;

            if (aLen < 1) {
                return 0;
            }

            if (aLen > 5) {
                aLen = 5;
            }

            if (aStartPos < 0) {
                aStartPos = 0;
            }

            if (aString.length() < aStartPos + aLen) {
                return 0;
            } else {

                result = 0;

                i = aStartPos;
                while (i < aLen + aStartPos) {
                    char znak = aString.charAt(i);
                    int liczba = palChar2StrangeDigit(znak);
                    result = PCM_PAL_STRANGE_DIGITS * result + liczba;
                    i++;
                }
                return result;
            }
        }

        private static String codeIntValue(int aIlosc, int aValue) {
            String buf = "";
            String resultStr = "";
            int i, cyfra, reszta;

            if (aValue < 0) {
                aValue = 0;
            }

            if (aIlosc < 1) {
                return null;
            }

            if (aIlosc > 5) {
                aIlosc = 5;
            }

            reszta = aValue;
            for (i = aIlosc - 1; i >= 0; i--) {
                cyfra = reszta % PCM_PAL_STRANGE_DIGITS;
                reszta /= PCM_PAL_STRANGE_DIGITS;
                char znakCyfry = palStrangeDigit2Char(cyfra);
                buf += znakCyfry;
            }

            for (i = buf.length() - 1; i >= 0; i--) {
                char r = buf.charAt(i);
                resultStr += r;
            }
            return resultStr;
        }

        private static char palStrangeDigit2Char(int aDigit) {
            char result;

            if (aDigit < 0) {
                result = '^';
            }
            if (aDigit < 10) {
                result = (char) ('0' + aDigit);
            } else if (aDigit < 36) {
                result = (char) ('A' + (aDigit - 10));
            } else {
                switch (aDigit) {
                    case 36:
                        result = '/';
                        break;
                    case 37:
                        result = '?';
                        break;
                    case 38:
                        result = '!';
                        break;
                    case 39:
                        result = '@';
                        break;
                    case 40:
                        result = '#';
                        break;
                    case 41:
                        result = '$';
                        break;
                    case 42:
                        result = '%';
                        break;
                    case 43:
                        result = '&';
                        break;
                    case 44:
                        result = '*';
                        break;
                    case 45:
                        result = '(';
                        break;
                    case 46:
                        result = ')';
                        break;
                    case 47:
                        result = '_';
                        break;
                    case 48:
                        result = '+';
                        break;
                    case 49:
                        result = '=';
                        break;
                    case 50:
                        result = '[';
                        break;
                    case 51:
                        result = ']';
                        break;
                    case 52:
                        result = '{';
                        break;
                    case 53:
                        result = '}';
                        break;
                    case 54:
                        result = ';';
                        break;
                    case 55:
                        result = ':';
                        break;
                    case 56:
                        result = ',';
                        break;
                    case 57:
                        result = '.';
                        break;
                    case 58:
                        result = '<';
                        break;
                    case 59:
                        result = '>';
                        break;
                    default:
                        result = '^';
                        break;
                }
            }
            return result;
        }

        private static int palChar2StrangeDigit(char aChar) {
            int result;
            if ((aChar >= '0') && (aChar <= '9')) {
                result = (aChar - '0');
            } else if ((aChar >= 'A') && (aChar <= 'Z')) {
                result = 10 + (aChar - 'A');
            } else if ((aChar >= 'a') && (aChar <= 'z')) {
                result = 10 + (aChar - 'a');
            } else {
                switch (aChar) {
                    case '/':
                        result = 36;
                        break;
                    case '?':
                        result = 37;
                        break;
                    case '!':
                        result = 38;
                        break;
                    case '@':
                        result = 39;
                        break;
                    case '#':
                        result = 40;
                        break;
                    case '$':
                        result = 41;
                        break;
                    case '%':
                        result = 42;
                        break;
                    case '&':
                        result = 43;
                        break;
                    case '*':
                        result = 44;
                        break;
                    case '(':
                        result = 45;
                        break;
                    case ')':
                        result = 46;
                        break;
                    case '_':
                        result = 47;
                        break;
                    case '+':
                        result = 48;
                        break;
                    case '=':
                        result = 49;
                        break;
                    case '[':
                        result = 50;
                        break;
                    case ']':
                        result = 51;
                        break;
                    case '{':
                        result = 52;
                        break;
                    case '}':
                        result = 53;
                        break;
                    case ';':
                        result = 54;
                        break;
                    case ':':
                        result = 55;
                        break;
                    case ',':
                        result = 56;
                        break;
                    case '.':
                        result = 57;
                        break;
                    case '<':
                        result = 58;
                        break;
                    case '>':
                        result = 59;
                        break;
                    default:
                        result = 0;
                }
            }
            return result;
        }
    }

    // Opisy w formacie "klucz=wartosc;klucz=wartosc;|klucz=wartosc;..."
    private static class PetrolDecoder {

        private static UdrTable decodeHoseDescription(String aString, ArrayList<ProductItem> aProductArray)
                throws UdrException {
            TBaseUdrTable ptr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            String[] hoseDescs = TTools.strSplit(aString, "[|]");
            for (int i = 0; i < hoseDescs.length; i++) {
                String[] properties = hoseDescs[i].split("[;]");
                TBasicUdrStruct hoseDesc = new TBasicUdrStruct();
                for (int j = 0; j < properties.length; j++) {
                    String[] property = properties[j].split("[=]");

                    if (property.length == 2) {
                        if (property[0].equalsIgnoreCase("KodWeza")) {
                            hoseDesc.addStringValue("HoseCode", property[1]);
                        } else if (property[0].equalsIgnoreCase("NrZbior")) {
                            hoseDesc.addIntegerValue("TankNumber", Integer.parseInt(property[1]));
                        } else if (property[0].equalsIgnoreCase("KodZbior")) {
                            hoseDesc.addStringValue("TankCode", property[1]);
                        } else if (property[0].equalsIgnoreCase("ProdId")) {
                            hoseDesc.addIdentifierValue("ProductId", getIdFactory().createFromString(property[1]));
                            for (int k = 0; k < aProductArray.size(); k++) {
                                if (aProductArray.get(k).id == Integer.parseInt(property[1])) {
                                    hoseDesc.addIntegerValue("ProductExternalId", aProductArray.get(k).externalId);
                                    hoseDesc.addStringValue("ProductName", aProductArray.get(k).name);
                                    hoseDesc.addStringValue("ProductBarcode",
                                            aProductArray.get(k).barcode);
                                    hoseDesc.addBigDecimalValue("Price1",
                                            aProductArray.get(k).getPrice());
                                }
                            }
                        } else if (property[0].equalsIgnoreCase("NrDystr")) {
                            hoseDesc.addIntegerValue("DispenserNumber", Integer.parseInt(property[1]));
                        } else if (property[0].equalsIgnoreCase("CzyLicznik")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                hoseDesc.addBooleanValue("IsQuantityTotalizer", true);
                            } else {
                                hoseDesc.addBooleanValue("IsQuantityTotalizer", false);
                            }
                        } else if (property[0].equalsIgnoreCase("Licznik")) {
                            hoseDesc.addBigDecimalValue("QuantityTotalizer",
                                    BigDecimal.valueOf(Double.parseDouble(property[1])));
                        } else if (property[0].equalsIgnoreCase("Korekta")) {
                            hoseDesc.addBigDecimalValue("QuantityCorrection",
                                    BigDecimal.valueOf(Double.parseDouble(property[1])));
                        }
                    }
                }
                ptr.addElement(hoseDesc);
            }
            return ptr;
        }

        private static UdrTable decodeTankDescription(String aString, ArrayList<ProductItem> aProductArray)
                throws UdrException {
            TBaseUdrTable ptr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            String[] tankDescs = TTools.strSplit(aString, "[|]");
            for (int i = 0; i < tankDescs.length; i++) {
                String[] properties = tankDescs[i].split("[;]");
                int isProductInPriceList = 0;
                TBasicUdrStruct tankDesc = new TBasicUdrStruct();
                for (int j = 0; j < properties.length; j++) {
                    String[] property = properties[j].split("[=]");
                    if (property.length == 2) {
                        if (property[0].equalsIgnoreCase("NrZbior")) {
                            tankDesc.addIntegerValue("TankNumber", Integer.parseInt(property[1]));
                        } else if (property[0].equalsIgnoreCase("KodZbior")) {
                            tankDesc.addStringValue("TankCode", property[1]);
                        } else if (property[0].equalsIgnoreCase("ProdId")) {
                            tankDesc.addIdentifierValue("ProductId", getIdFactory().createFromString(property[1]));
                            for (int k = 0; k < aProductArray.size(); k++) {
                                if (aProductArray.get(k).id == Integer.parseInt(property[1])) {
                                    tankDesc.addIntegerValue("ProductExternalId", aProductArray.get(k).externalId);
                                    tankDesc.addStringValue("ProductName", aProductArray.get(k).name);
                                    tankDesc.addStringValue("ProductBarcode",
                                            aProductArray.get(k).barcode);
                                    tankDesc.addBigDecimalValue("Price1",
                                            aProductArray.get(k).getPrice());
                                    isProductInPriceList = 1;
                                }
                            }
                        } else if (property[0].equalsIgnoreCase("CzyGest")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                tankDesc.addBooleanValue("IsDensity", true);
                            } else {
                                tankDesc.addBooleanValue("IsDensity", false);
                            }
                        } else if (property[0].equalsIgnoreCase("Gest")) {
                            tankDesc.addBigDecimalValue("Density",
                                    BigDecimal.valueOf(Double.parseDouble(property[1])));
                        } else if (property[0].equalsIgnoreCase("CzyIlPaliwa15")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                tankDesc.addBooleanValue("IsFuelQuantity15", true);
                            } else {
                                tankDesc.addBooleanValue("IsFuelQuantity15", false);
                            }
                        } else if (property[0].equalsIgnoreCase("IlPaliwa15")) {
                            tankDesc.addBigDecimalValue("FuelQuantity15",
                                    BigDecimal.valueOf(Double.parseDouble(property[1])));
                        } else if (property[0].equalsIgnoreCase("CzyPaliwoWmm")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                tankDesc.addBooleanValue("IsFuelLevelMm", true);
                            } else {
                                tankDesc.addBooleanValue("IsFuelLevelMm", false);
                            }
                        } else if (property[0].equalsIgnoreCase("PaliwoWmm")) {
                            tankDesc.addIntegerValue("FuelLevelMm", Integer.parseInt(property[1]));
                        } else if (property[0].equalsIgnoreCase("CzyIlWody")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                tankDesc.addBooleanValue("IsWaterQuantity", true);
                            } else {
                                tankDesc.addBooleanValue("IsWaterQuantity", false);
                            }
                        } else if (property[0].equalsIgnoreCase("IlWody")) {
                            tankDesc.addBigDecimalValue("WaterQuantity",
                                    BigDecimal.valueOf(Double.parseDouble(property[1])));
                        } else if (property[0].equalsIgnoreCase("CzyIlPaliwa")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                tankDesc.addBooleanValue("IsFuelQuantity", true);
                            } else {
                                tankDesc.addBooleanValue("IsFuelQuantity", false);
                            }
                        } else if (property[0].equalsIgnoreCase("IlPaliwa")) {
                            tankDesc.addBigDecimalValue("FuelQuantity",
                                    BigDecimal.valueOf(Double.parseDouble(property[1])));
                        } else if (property[0].equalsIgnoreCase("CzyTemp")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                tankDesc.addBooleanValue("IsTemperature", true);
                            } else {
                                tankDesc.addBooleanValue("IsTemperature", false);
                            }
                        } else if (property[0].equalsIgnoreCase("Temp")) {
                            tankDesc.addBigDecimalValue("Temperature",
                                    BigDecimal.valueOf(Double.parseDouble(property[1])));
                        } else if (property[0].equalsIgnoreCase("CzyWodaWmm")) {
                            if (property[1].equalsIgnoreCase("Y")) {
                                tankDesc.addBooleanValue("IsWaterLevelMm", true);
                            } else {
                                tankDesc.addBooleanValue("IsWaterLevelMm", false);
                            }
                        } else if (property[0].equalsIgnoreCase("WodaWmm")) {
                            tankDesc.addIntegerValue("WaterLevelMm", Integer.parseInt(property[1]));
                        }
                    }
                }
                if (isProductInPriceList != 0) {
                    ptr.addElement(tankDesc);
                }
            }
            return ptr;
        }

        private static String codeHoseDescription(UdrStruct aStanStacjiObj) {
            String result = "";

            try {
                UdrTable table = aStanStacjiObj.getFieldTableValue("HoseTotalizers");
                for (int i = 0; i < table.getCount(); i++) {
                    UdrStruct ptr = (UdrStruct) table.getValue(i);
                    result += "KodWeza=" + ptr.getFieldStringValue("HoseCode") + ";"
                            + "NrZbior=" + ptr.getFieldIntegerValue("TankNumber") + ";"
                            + "KodZbior=" + ptr.getFieldStringValue("TankCode") + ";"
                            + "ProdId=" + ptr.getFieldIdentifierValue("ProductId") + ";"
                            + "NrDystr=" + ptr.getFieldIntegerValue("DispenserNumber") + ";"
                            + "CzyLicznik=" + getBooleanResult(ptr.getFieldBooleanValue("IsQuantityTotalizer")) + ";"
                            + "Licznik=" + ptr.getFieldBigDecimalValue("QuantityTotalizer") + ";"
                            + "Korekta=" + ptr.getFieldBigDecimalValue("QuantityCorrection") + ";";
                    if (i < table.getCount() - 1) {
                        result += "|";
                    }
                }
            } catch (UdrException e) {
                e.printStackTrace();
            }
            return result;
        }

        private static String codeTankDescription(UdrStruct aStanStacjiObj) throws UdrException {
            String result = "";

            try {
                UdrTable table = aStanStacjiObj.getFieldTableValue("TankTotalizers");
                for (int i = 0; i < table.getCount(); i++) {
                    result += "";
                    UdrStruct ptr = (UdrStruct) table.getValue(i);
                    result += "NrZbior=" + ptr.getFieldIntegerValue("TankNumber") + ";"
                            + "KodZbior=" + ptr.getFieldStringValue("TankCode") + ";"
                            + "ProdId=" + ptr.getFieldIdentifierValue("ProductId").toString() + ";"
                            + "CzyGest=" + getBooleanResult(ptr.getFieldBooleanValue("IsDensity")) + ";"
                            + "Gest=" + ptr.getFieldBigDecimalValue("Density") + ";"
                            + "CzyIlPaliwa15=" + getBooleanResult(ptr.getFieldBooleanValue("IsFuelQuantity15")) + ";"
                            + "IlPaliwa15=" + ptr.getFieldBigDecimalValue("FuelQuantity15").toString() + ";"
                            + "CzyPaliwoWmm=" + getBooleanResult(ptr.getFieldBooleanValue("IsFuelLevelMm")) + ";"
                            + "PaliwoWmm=" + ptr.getFieldIntegerValue("FuelLevelMm") + ";"
                            + "CzyIlWody=" + getBooleanResult(ptr.getFieldBooleanValue("IsWaterQuantity")) + ";"
                            + "IlWody=" + ptr.getFieldBigDecimalValue("WaterQuantity") + ";"
                            + "CzyTemp=" + getBooleanResult(ptr.getFieldBooleanValue("IsTemperature")) + ";"
                            + "Temp=" + ptr.getFieldBigDecimalValue("Temperature") + ";"
                            + "CzyIlPaliwa=" + getBooleanResult(ptr.getFieldBooleanValue("IsFuelQuantity")) + ";"
                            + "IlPaliwa=" + ptr.getFieldBigDecimalValue("FuelQuantity") + ";"
                            + "CzyWodaWmm=" + getBooleanResult(ptr.getFieldBooleanValue("IsWaterLevelMm")) + ";"
                            + "WodaWmm=" + ptr.getFieldIntegerValue("WaterLevelMm") + ";";
                    if (i < table.getCount() - 1) {
                        result += "|";
                    }
                }
            } catch (UdrException e) {
                e.printStackTrace();
                throw e;
            }
            return result;
        }
    }

    private static class ProductItem {

        private int id;
        private int externalId;
        private BigDecimal price;
        private String barcode;
        private String name;

        /**
         * @return the price
         */
        public BigDecimal getPrice() {
            return price;
        }

        public void setPrice(BigDecimal aPrice) {
            price = aPrice;
        }

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        public void setId(int aId) {
            id = aId;
        }

        /**
         * @return the externalId
         */
        public int getExternalId() {
            return externalId;
        }

        public void setExternalId(int aExternalId) {
            externalId = aExternalId;
        }

        /**
         * @return the barcode
         */
        public String getBarcode() {
            return barcode;
        }

        /**
         * @param aBarcode the barcode to set
         */
        public void setBarcode(String aBarcode) {
            barcode = aBarcode;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        public void setName(String aName) {
            name = aName;
        }

        /**
         * Konstruktor produktu zawierającego informacje o produkcie z ceną.
         *
         * @param aId
         * @param aExternalId
         * @param aBarcode
         * @param aName
         * @param aPrice
         */
        public ProductItem(int aId, int aExternalId, String aBarcode, String aName, BigDecimal aPrice) {
            setId(aId);
            setExternalId(aExternalId);
            setBarcode(aBarcode);
            setName(aName);
            setPrice(aPrice);
        }

        /**
         * Konstruktor produktu zawierającego prostsze informacje o produkcie,
         * bez pola z ceną.
         *
         * @param aId
         * @param aBarcode
         * @param aName
         */
        public ProductItem(int aId, String aBarcode, String aName) {
            setId(aId);
            setExternalId(-1);
            setBarcode(aBarcode);
            setName(aName);
            setPrice(null);
        }
    }
}
