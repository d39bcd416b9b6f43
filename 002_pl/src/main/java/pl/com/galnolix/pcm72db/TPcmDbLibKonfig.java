/*
 * Reads and writes rows of the Konfig key-value table (ParGrupa, ParNazwa, ParWartosc) through the
 * sqldb factories, and turns result rows into UDR structures, tables and iterators with the
 * private converters at the end of the class. Most methods take an ISqlDbResource segment and a
 * flag; when the flag is true, the method releases the segment in a finally block or hands the
 * flag to the factory call. Some writes depend on reads: writeOneParam checks that a row exists
 * before it chooses INSERT or UPDATE, and customerCardFormatWrite takes the lowest free id from
 * customerCardFormatReadAll before it stores. Customer card formats are packed into one ParWartosc
 * as letter-tagged fields joined by "|", built by encodeCustomerCardFormat and parsed back by
 * decodeCustomerCardFormat and TCustomerFormatCardUdrRowConverter. POS configuration keys carry
 * section names shortened to codes by sekcjaToKod and restored by kodToSekcja.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * <p><pre>
 * Obsługa tabeli Konfig.
 * </pre></p>
 */
public class TPcmDbLibKonfig {

    /**
     * ParNazwa of the monitoring row that holds the previous document date; it is always used
     * together with the MONITORING group.
     */
    private static final String POPRZEDNIA_DATA_DOK = "PoprzedniaDataDok";
    private static final String MONITORING = "Monitoring";
    /**
     * Group that holds customer card formats, one row per format. ParNazwa is the numeric id and
     * ParWartosc is the encoded text.
     */
    private static String parGrupaCardFormat = "PosCustomerCardFormat";

    /**
     * Fixed group filter with no bind parameters. The two selected columns are the ones
     * PaymentFormUdrRowConverter maps by lower-case name.
     */
    private static String selectAll() {
        return "SELECT parnazwa,parwartosc FROM Konfig where pargrupa='PosPaymentForm'";
    }

    private static String selectAllAuthorization() {
        return "SELECT parnazwa,parwartosc FROM Konfig where pargrupa='PosPaymentFormAuth'";
    }

    /**
     * Uses positional '?' placeholders, so callers build the parameter list with
     * TSqlDbFactory.createParam(1, ...) and createParam(2, ...) in this order.
     */
    private static String selectParam() {
        return "SELECT parwartosc FROM Konfig WHERE pargrupa=? AND parnazwa=? ";
    }

    private static String selectParamOnlyParGrupa() {
        return "SELECT parnazwa,parwartosc FROM Konfig WHERE pargrupa=?";
    }

    /**
     * Exact match on the value. selectParamParGrupaParWartoscLike below differs only in using
     * LIKE, so its second parameter may carry wildcards.
     */
    private static String selectParamParGrupaParWartosc() {
        return "SELECT parnazwa,parwartosc FROM Konfig WHERE pargrupa=? AND parwartosc=?";
    }

    private static String selectParamParGrupaParWartoscLike() {
        return "SELECT parnazwa,parwartosc FROM Konfig WHERE pargrupa=? AND parwartosc like ?";
    }

    /**
     * The number is glued straight onto the group name, so currentText 3 selects ParGrupa
     * 'TekstyDok_Tekst3' and every ParNazwa that starts with 'Tekst'.
     */
    private static String selectConstTextOnDok(int currentText) {
        return "SELECT * FROM Konfig WHERE ParGrupa LIKE 'TekstyDok_Tekst"
                + Integer.toString(currentText)
                + "' AND ParNazwa LIKE 'Tekst%'";
    }

    private static String select() {
        return "select * from Konfig where ParGrupa = ?";
    }

    
    /**
     * Same group filter as select(), narrowed to names that start with 'TypKarty';
     * TDiscountLevelUdrRowConverter_Rabatowe takes the number that follows that prefix.
     */
    private static String selectTypyKarty() {
        return "select * from Konfig where ParGrupa = ? and ParNazwa like 'TypKarty%'";
    }

    /**
     * Tworzenie zapytania do bazy PCM, które służyć będzie do pobierania danych
     * dla wszystkich parametrów przypisanych do jednej grupy.
     *
     * @param ascending kierunek sortowania (true = w górę=ASC, false = w dół=DESC)
     * @return
     */
    private static String selectReadAllFromGroup(boolean ascending) {
        String reguly;

        // Zapytanie domyślnie jest wykonywane dla sortowania ASCending,
        // ale tylko wtedy gdy nie jest to sortowanie DESCending
        reguly = "SELECT * FROM Konfig WHERE ParGrupa=:parGrupa ORDER BY ParNazwa";

        // Zmiana zapytania na DESCending, o ile istotnie to żądanie
        if (ascending == false) reguly += " DESC";

        return reguly;
    }

    /**
     * Both statements use the same three named placeholders, so one parameter list fits either
     * branch and callers only switch the flag.
     */
    private static String getUpdateKonfigQuery(boolean isUpdate) {
        if (isUpdate) {
            return "UPDATE Konfig SET ParWartosc=:ParWartosc WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";
        } else {
            return "INSERT INTO Konfig (ParGrupa,ParNazwa,ParWartosc) VALUES (:ParGrupa,:ParNazwa,:ParWartosc)";
        }
    }

    /*---------------------------------------------------------------------------------
     *  getFormyPlatnosci
     *  zapis w dziennik: N
     * ---------------------------------------------------------------------------------*/
    public static UdrClosableIterator readPaymentForm(ISqlDbResource segment, boolean autoClose) throws ESqlDbException {

        // The query has no placeholders, so the list stays empty. Each row comes out as a
        // parnazwa/parwartosc pair, and autoClose is passed to the factory unchanged.
        ArrayList parList = TSqlDbFactory.createEmptyParamList();
        return TSqlDbFactory.readIteratorWithRowConv(segment, selectAll(), parList, new PaymentFormUdrRowConverter(),
                autoClose);
    }

    /**
     * Same as readPaymentForm, but for group 'PosPaymentFormAuth'; it reuses the same two-column
     * converter.
     */
    public static UdrClosableIterator readPaymentFormAuthorization(ISqlDbResource segment, boolean autoClose)
            throws ESqlDbException {
        ArrayList parList = TSqlDbFactory.createEmptyParamList();
        return TSqlDbFactory.readIteratorWithRowConv(segment, selectAllAuthorization(), parList,
                new PaymentFormUdrRowConverter(), autoClose);
    }

    /**
     * Returns true when one comment list applies to all documents and false when each document has
     * its own list. Configuration that cannot be read counts as true.
     */
    public static boolean isAllDocsOneCommentList(ISqlDbResource segment, boolean lockerReleaseSegment)
            throws ESqlDbException {
        boolean returnValue = false;
        // Starts at "0", so when no value is found later the method returns true.
        String isAllDocsOneCommentList = "0";
        try {
            // Stare Centrale obslugaja tylko 2 rozne dla wszystkich dokumentow tresci
            // Wiec pierwszy krok to sprawdzenie czy mozemy stosowac parametry PCM72
            // czy stara obsluge
            Pcm72Konfig confRec = Pcm72Konfig.wczytaj(segment, "PoleceniaZCentrali", "StaleTekstyDokZCentrali", false);

            // Value "1" means the newer parameter is used. An empty value there leaves the default
            // "0".
            if (confRec.getParWartosc().equalsIgnoreCase("1")) {
                confRec = Pcm72Konfig.wczytaj(segment, "PoleceniaZCentrali", "StaleTekstyDokParamZCentrali",
                        lockerReleaseSegment);
                if (confRec.getParWartosc().length() > 0) {
                    isAllDocsOneCommentList = confRec.getParWartosc();
                }
            } else {
                // Otherwise the value comes from Inne/TekstyDodatkowe. No row keeps "0".
                StringBuilder sqlQuery1 = new StringBuilder("");
                sqlQuery1.append("SELECT ParWartosc\n");
                sqlQuery1.append("FROM Konfig\n");
                sqlQuery1.append("WHERE ParGrupa LIKE 'Inne' AND ParNazwa LIKE 'TekstyDodatkowe'\n");

                UdrStruct rs = TSqlDbFactory.readStructOrNullWithRowConv(segment, sqlQuery1.toString(),
                        TSqlDbFactory.createEmptyParamList(), null, lockerReleaseSegment);

                if (rs != null) {
                    isAllDocsOneCommentList = rs.getFieldStringValue("ParWartosc");
                }
            }

            // Only "0" gives true and only "2" gives false; any other value, such as "1", keeps
            // the initial false.
            if (isAllDocsOneCommentList.equalsIgnoreCase("0")) { // Obowiazkowy opis dla wszystkich dokumentow

                returnValue = true;

            } else if (isAllDocsOneCommentList.equalsIgnoreCase("2")) { // Komentarz dowolny dla KAZDEGO dokumentu

                returnValue = false;
            }
        } catch (UdrException x) {
            //can't find the configuration
            //obligatory comment on documents
            returnValue = true;
        } catch (ESqlDbException x) {
            //can't find the configuration
            //obligatory comment on documents
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Builds a struct with DocumentType, CommentObligatory and DescriptionsTab. First it finds the
     * 'Opis' row whose value starts with KOMENTARZ, which gives the text number, and then it reads
     * that number's 'Tekst___' rows as the descriptions. With no such 'Opis' row it returns the
     * same three fields with false and an empty table. Both failure types are logged to the
     * journal and rethrown as ESqlDbException.
     */
    public static UdrStruct readCommentForDoc(ISqlDbResource segment,
            IEventJournal journal, int actualDocType, int actualZoneType, boolean isAllDocsOneCommentList)
            throws ESqlDbException {
        TBasicUdrStruct commentRec = new TBasicUdrStruct();
        try {
            StringBuilder sqlQuery = new StringBuilder("");
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            boolean commentObligatory = false;

            // In LIKE, '_' matches one character, so the two patterns cover group names with a
            // one-character or two-character suffix, for example 'TekstyDok_Tekst4' or
            // 'TekstyDok_Tekst10'.
            if (isAllDocsOneCommentList) {

                sqlQuery.append("SELECT ParGrupa, ParWartosc\n");
                sqlQuery.append("FROM Konfig\n");
                sqlQuery.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst_' OR ParGrupa LIKE 'TekstyDok_Tekst__')\n");
                sqlQuery.append("AND ParNazwa LIKE 'Opis'\n");
                sqlQuery.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            } else {

                // Zone variant: the suffix sits between 'TekstyDok_Tekst' and '_td_<zone>', for
                // example 'TekstyDok_Tekst4_td_2' when actualZoneType is 2. The zone number is
                // concatenated into the SQL text.
                sqlQuery.append("SELECT ParGrupa, ParWartosc\n");
                sqlQuery.append("FROM Konfig\n");
                sqlQuery.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst__td_" + actualZoneType + "' OR "
                        + "ParGrupa LIKE 'TekstyDok_Tekst___td_" + actualZoneType + "')\n");
                sqlQuery.append("AND ParNazwa LIKE 'Opis'\n");
                sqlQuery.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            }

            UdrStruct rsConfig = TSqlDbNamedFactory.readStructOrNullWithRowConv(segment,
                    sqlQuery.toString(), parList, null, false);

            if (rsConfig != null) {
                String parTekstyDokGrupa = rsConfig.getFieldStringValue("ParGrupa");
                String parWartosc = rsConfig.getFieldStringValue("ParWartosc");
                String actualRec = "";
                // Stripping the fixed parts leaves the text number, for example
                // 'TekstyDok_Tekst4_td_2' with zone 2 becomes "4". The later query and
                // readZnaczenieForComment both rely on this.
                if (isAllDocsOneCommentList) {
                    actualRec = parTekstyDokGrupa.replace("TekstyDok_Tekst", "");
                } else {
                    actualRec = parTekstyDokGrupa.replace("TekstyDok_Tekst", "").replace("_td_" + actualZoneType, "");
                }
                // The comment is obligatory when something remains after all case-insensitive
                // "komentarz" text is removed. "KOMENTARZ*" leaves "*" (length 1, true), and
                // "Komentarz" leaves "" (false).
                if (parWartosc.toLowerCase().replaceAll
                        ("KOMENTARZ".toLowerCase(), "").length() > 0){
                    commentObligatory = true;
                }
                
                // The parameter list is empty and is reused, because both queries embed their
                // values in the SQL text.
                sqlQuery = new StringBuilder("");

                if (isAllDocsOneCommentList) {
                    sqlQuery.append("SELECT ParWartosc\n");
                    sqlQuery.append("FROM Konfig\n");
                    sqlQuery.append("WHERE ParGrupa LIKE 'TekstyDok_Tekst" + actualRec + "'\n");
                    // 'Tekst___' matches 'Tekst' followed by exactly three characters. ORDER BY
                    // ParNazwa sets the order of entries in DescriptionsTab.
                    sqlQuery.append("AND ParNazwa LIKE 'Tekst___'\n");
                    sqlQuery.append("ORDER BY ParNazwa\n");
                } else {
                    sqlQuery.append("SELECT ParWartosc\n");
                    sqlQuery.append("FROM Konfig\n");
                    sqlQuery.append("WHERE ParGrupa LIKE 'TekstyDok_Tekst" 
                            + actualRec + "_td_" + actualZoneType + "'\n");
                    sqlQuery.append("AND ParNazwa LIKE 'Tekst___'\n");
                    sqlQuery.append("ORDER BY ParNazwa\n");
                }

                UdrClosableIterator rsConfigKlon = TSqlDbNamedFactory.readIteratorWithRowConv(segment,
                        sqlQuery.toString(), parList, null, false);

                commentRec.addIntegerValue("DocumentType", new Integer(actualDocType));
                commentRec.addBooleanValue("CommentObligatory", new Boolean(commentObligatory));

                TBaseUdrTable table = new TBaseUdrTable(FieldType.STRING);

                // Each ParWartosc is appended as a string. The iterator is closed here because it
                // was opened with the release flag false.
                if (rsConfigKlon != null) {
                    while (rsConfigKlon.next()) {
                        table.addElement(rsConfigKlon.getCurrentValue().getFieldStringValue("ParWartosc"));
                    }
                    rsConfigKlon.close();
                }
                commentRec.addTableValue("DescriptionsTab", table);

            } else { // Jesli nie zinterpretowano TAGa to dajemy pusty zakres

                commentRec.addIntegerValue("DocumentType", new Integer(actualDocType));
                commentRec.addBooleanValue("CommentObligatory", Boolean.FALSE);
                commentRec.addTableValue("DescriptionsTab", new TBaseUdrTable(FieldType.STRING));
            }

        } catch (UdrException x) {
            // The UDR error is logged and wrapped so that callers only see ESqlDbException.
            journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmDbLibKonfig -> readCommentForDoc()", x);
            throw new ESqlDbException(x.getMessage(), x);
        } catch (ESqlDbException x) {

            journal.logEvent(Level.SEVERE, "Błąd w metodzie TPcmDbLibKonfig -> readCommentForDoc()", x);
            throw x;
        }
        return commentRec;
    }

    /**
     * Runs the same 'Opis'/KOMENTARZ lookup as readCommentForDoc, and then maps the text number n
     * from 1 to 10 onto 70 + n, so text 4 gives 74. No matching row or a number outside 1..10
     * returns null. Any exception, including NumberFormatException from a non-numeric suffix, is
     * printed and null is returned.
     */
    public static Integer readZnaczenieForComment(ISqlDbResource segment, IEventJournal journal,
            int actualZoneType, boolean isAllDocsOneCommentList) throws ESqlDbException {
        Integer returnValue = null;
        try {
            String actualRec = "";
            StringBuilder sqlQuery = new StringBuilder("");
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();

            if (isAllDocsOneCommentList) {
                sqlQuery.append("SELECT ParGrupa, ParWartosc\n");
                sqlQuery.append("FROM Konfig\n");
                sqlQuery.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst_' OR ParGrupa LIKE 'TekstyDok_Tekst__')\n");
                sqlQuery.append("AND ParNazwa LIKE 'Opis'\n");
                sqlQuery.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            } else {
                sqlQuery.append("SELECT ParGrupa, ParWartosc\n");
                sqlQuery.append("FROM Konfig\n");
                sqlQuery.append("WHERE (ParGrupa LIKE 'TekstyDok_Tekst__td_" + actualZoneType + "' OR "
                        + "ParGrupa LIKE 'TekstyDok_Tekst___td_" + actualZoneType + "')\n");
                sqlQuery.append("AND ParNazwa LIKE 'Opis'\n");
                sqlQuery.append("AND ParWartosc LIKE 'KOMENTARZ%'\n");
            }
            UdrStruct configRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(segment,
                    sqlQuery.toString(), parList, null, false);
            if (configRec != null) {
                String parTekstyDokGrupa = configRec.getFieldStringValue("ParGrupa");
                if (isAllDocsOneCommentList) {
                    actualRec = parTekstyDokGrupa.replace("TekstyDok_Tekst", "");
                } else {
                    // Removes the prefix and the zone suffix, so 'TekstyDok_Tekst10_td_3' with
                    // zone 3 leaves "10", which Integer.valueOf parses for the switch.
                    actualRec = parTekstyDokGrupa.replace("TekstyDok_Tekst", "").replace("_td_" + actualZoneType, "");
                }
                switch (Integer.valueOf(actualRec)) {
                    case 1:
                        returnValue = 71;
                        break;
                    case 2:
                        returnValue = 72;
                        break;
                    case 3:
                        returnValue = 73;
                        break;
                    case 4:
                        returnValue = 74;
                        break;
                    case 5:
                        returnValue = 75;
                        break;
                    case 6:
                        returnValue = 76;
                        break;
                    case 7:
                        returnValue = 77;
                        break;
                    case 8:
                        returnValue = 78;
                        break;
                    case 9:
                        returnValue = 79;
                        break;
                    case 10:
                        returnValue = 80;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }

    /**
     * The vertical converter folds every row of group 'TekstyDok_Tekst1' into one struct with
     * Number and Description. ESqlDbException is swallowed, so a failed read returns null.
     */
    public static UdrStruct readConstantsTextOnPayIn(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {
        UdrStruct returnValue = null;

        try {
            returnValue = TSqlDbFactory.readStructWithVertConv(segment,
                    selectConstTextOnDok(1), TSqlDbFactory.createEmptyParamList(),
                    new ConstantsTextOnDocumentUdrVerticalConverter(), "", lockerReleaseSegment);

        } catch (ESqlDbException ex) {
        }

        return returnValue;
    }

    /**
     * Same as readConstantsTextOnPayIn for text group 2. Failures return null.
     */
    public static UdrStruct readConstantsTextOnPayOut(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {
        UdrStruct returnValue = null;

        try {
            returnValue = TSqlDbFactory.readStructWithVertConv(segment,
                    selectConstTextOnDok(2), TSqlDbFactory.createEmptyParamList(),
                    new ConstantsTextOnDocumentUdrVerticalConverter(), "", lockerReleaseSegment);
        } catch (ESqlDbException ex) {
        }
        return returnValue;
    }

    /**
     * Text group 3, read and folded the same way. Failures return null.
     */
    public static UdrStruct readConstantsTextOnInvoiceForReceipt(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {
        UdrStruct returnValue = null;
        try {
            returnValue = TSqlDbFactory.readStructWithVertConv(segment,
                    selectConstTextOnDok(3), TSqlDbFactory.createEmptyParamList(),
                    new ConstantsTextOnDocumentUdrVerticalConverter(), "", lockerReleaseSegment);
        } catch (ESqlDbException ex) {
        }
        return returnValue;
    }

    /**
     * Text group 4, read and folded the same way. Failures return null.
     */
    public static UdrStruct readConstantsTextOnReceiptRefund(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {
        UdrStruct returnValue = null;
        try {
            returnValue = TSqlDbFactory.readStructWithVertConv(segment,
                    selectConstTextOnDok(4), TSqlDbFactory.createEmptyParamList(),
                    new ConstantsTextOnDocumentUdrVerticalConverter(), "", lockerReleaseSegment);
        } catch (ESqlDbException ex) {
        }
        return returnValue;
    }

    /**
     * Text group 5, read and folded the same way. Failures return null.
     */
    public static UdrStruct readConstantsTextOnInternaDeliveryCorrection(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {
        UdrStruct returnValue = null;
        try {
            returnValue = TSqlDbFactory.readStructWithVertConv(segment,
                    selectConstTextOnDok(5), TSqlDbFactory.createEmptyParamList(),
                    new ConstantsTextOnDocumentUdrVerticalConverter(), "", lockerReleaseSegment);
        } catch (ESqlDbException ex) {
        }
        return returnValue;
    }

    /**
     * Text group 6, read and folded the same way. Failures return null.
     */
    public static UdrStruct readConstantsTextOnDomesticRelease(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {
        UdrStruct returnValue = null;
        try {
            returnValue = TSqlDbFactory.readStructWithVertConv(segment,
                    selectConstTextOnDok(6), TSqlDbFactory.createEmptyParamList(),
                    new ConstantsTextOnDocumentUdrVerticalConverter(), "", lockerReleaseSegment);
        } catch (ESqlDbException ex) {
        }
        return returnValue;
    }

    /**
     * Chooses the discount source from Inne/RegulyRabatowe. Only "1" switches on loyalty levels
     * taken from the RabatyLojalnosciowe group's 'TypKarty<n>' rows, each with a zero discount.
     * Anything else reads 'Poziom<n>' rows from RabatyKasowe with their stored percentages. The
     * chosen flag is also copied into each row as ParamRegulyRabatowe.
     */
    public static UdrClosableIterator discountLevelReadAll(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {
        String regulyRabatoweParam = "0";
        try {
            // readParam is called with false so the segment stays held for the iterator below. A
            // UdrException is printed and leaves the default "0", but an ESqlDbException, such as
            // the duplicate-row error, propagates.
            regulyRabatoweParam = readParam("Inne", "RegulyRabatowe", segment, false);
        } catch (UdrException ex) {
            ex.printStackTrace();
        }
        if (regulyRabatoweParam == null) {
            regulyRabatoweParam = "0";
        }
        boolean isRegulyRabatoweOn = regulyRabatoweParam.equals("1") ? true : false;
        if (isRegulyRabatoweOn) {
            ArrayList parList = TSqlDbFactory.createEmptyParamList();
            parList.add(TSqlDbFactory.createParam(1, "RabatyLojalnosciowe"));
            return TSqlDbFactory.readIteratorWithRowConv(segment, selectTypyKarty(), parList,
                    new TDiscountLevelUdrRowConverter_Rabatowe(isRegulyRabatoweOn), lockerReleaseSegment);
        } else {
            ArrayList parList = TSqlDbFactory.createEmptyParamList();
            parList.add(TSqlDbFactory.createParam(1, "RabatyKasowe"));
            return TSqlDbFactory.readIteratorWithRowConv(segment, select(), parList,
                    new TDiscountLevelUdrRowConverter(isRegulyRabatoweOn), lockerReleaseSegment);
        }
    }

    /**
     * Writes each record whose LevelNumber is 0..9 as RabatyKasowe/'Poziom<n>'; other levels are
     * skipped without error. The value stored is DiscountValue with the decimal point moved two
     * places left, so 15 becomes 0.15; TDiscountLevelUdrRowConverter moves it back when reading.
     * Any failure is wrapped into ESqlDbException, and the segment is released in finally when
     * asked.
     */
    public static void discountLevelWriteAll(ISqlDbResource segment, UdrTable records,
            boolean lockerReleaseSegment) throws ESqlDbException {

        try {

            for (int i = 0; i < records.getCount(); i++) {
                UdrStruct udrStruct = (UdrStruct) records.getValue(i);
                Pcm72Konfig konfig = new Pcm72Konfig();
                konfig.setParGrupa("RabatyKasowe");
                int codeLevel = udrStruct.getFieldIntegerValue("LevelNumber");
                if ((codeLevel >= 0) && (codeLevel <= 9)) {
                    konfig.setParNazwa("Poziom" + codeLevel);
                    konfig.setParWartosc(TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("DiscountValue"))
                            .moveDecimalPoint(-2).toStringFormattedNoTrailingZeros(6));
                    konfig.store(true, segment, false);
                }
            }
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (lockerReleaseSegment) segment.release();
        }
    }
    /**
     * Prefix and joiner for POS configuration keys. createParGrupaForKonfig joins them into
     * ParGrupa values such as "PcPos7Conf|" followed by the POS part.
     */
    public static final String KONF_PREFIX = "PcPos7Conf";
    public static final String KONF_LACZNIK = "|";

    /**
     * Returns each row of the group as Nazwa/Wartosc pairs, ordered by ParNazwa in descending
     * order.
     */
    public static UdrClosableIterator grupaReadAll(String grupaKod,
            ISqlDbResource segment, boolean lockerReleaseSegment) throws ESqlDbException {
        ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("parGrupa", grupaKod));
        return TSqlDbNamedFactory.readIteratorWithRowConv(segment, selectReadAllFromGroup(false), parList,
                new TGrupaUdrRowConverter(), lockerReleaseSegment);
    }
    /*---------------------------------------------------------------------------------
     *  getFormatyKartKlientow
     *  zapis w dziennik: N
     * ---------------------------------------------------------------------------------*/

    public static UdrTable customerCardFormatReadAll(ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException {

        // The iterator is opened with release false and closed here after all rows are copied into
        // the table; the segment is released only in finally, and only when the flag asks for it.
        try {
            ArrayList parList = TSqlDbFactory.createEmptyParamList();
            parList.add(TSqlDbFactory.createParam(1, parGrupaCardFormat));

            TBaseUdrTable returnRec = new TBaseUdrTable(FieldType.STRUCT);

            UdrClosableIterator klon = TSqlDbFactory.readIteratorWithRowConv(segment,
                    select(), parList, new TCustomerFormatCardUdrRowConverter(), false);
            while (klon.next()) {
                returnRec.addElement(klon.getCurrentValue());
            }
            klon.close();
            return returnRec;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (lockerReleaseSegment) segment.release();
        }
    }

    /**
     * Returns the smallest id from 1 to 999 that no stored format uses as CardFormatExtId. For
     * example, with "1", "2" and "4" taken it returns 3, and with all 999 taken it returns -1. The
     * check compares strings, so a stored "01" does not block id 1.
     */
    private static int getIdForCustomerCardFormat(ISqlDbResource segment) throws Exception {
        int returnValue = -1;

        try {
            UdrTable listParams = customerCardFormatReadAll(segment, false);

            HashSet set = new HashSet();
            for (int i = 0; i < listParams.getCount(); i++) {
                UdrStruct struct = (UdrStruct) listParams.getValue(i);

                String parName = struct.getFieldStringValue("CardFormatExtId");
                set.add(parName);
            }
            for (int i = 1; i < 1000; i++) {
                if (set.contains(Integer.toString(i)) == false) {
                    return i;
                }
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        return returnValue;
    }

    /**
     * Gets a free id, stores the encoded format under that id in PosCustomerCardFormat, and
     * returns a struct that holds only CardFormatExtId. Reading the free id and storing are
     * separate steps on the same segment.
     */
    public static UdrStruct customerCardFormatWrite(ISqlDbResource segment, UdrStruct kartaFormatRec,
            boolean lockerReleaseSegment) throws ESqlDbException {

        try {
            int newId = getIdForCustomerCardFormat(segment);
            Pcm72Konfig rec = new Pcm72Konfig();
            rec.setParGrupa(parGrupaCardFormat);
            rec.setParNazwa(Integer.toString(newId));
            rec.setParWartosc(encodeCustomerCardFormat(kartaFormatRec));
            rec.store(true, segment, false);

            TBasicUdrStruct returnRec = new TBasicUdrStruct();
            returnRec.addStringValue("CardFormatExtId", rec.getParNazwa());
            return returnRec;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (lockerReleaseSegment) segment.release();
        }
    }

    /**
     * Produces "A:name|B:mask|C:code|D:discount|E:prefix|F:date|G:codeType|H:control", with the
     * letters in the order decodeCustomerCardFormat and TCustomerFormatCardUdrRowConverter expect
     * them.
     */
    public static String encodeCustomerCardFormat(UdrStruct kartaFormatRec) throws UdrException {

        String parWartosc = "";
        String limitS = "";
        int limit = kartaFormatRec.getFieldStringValue("Name").length();
        // A name longer than 60 characters is cut to 59; a name of exactly 60 is kept whole.
        if (limit > 60) {
            limit = 59;
        }
        limitS = kartaFormatRec.getFieldStringValue("Name").substring(0, limit);
        parWartosc += "A:" + limitS + "|";

        parWartosc += "B:" + kartaFormatRec.getFieldStringValue("Mask") + "|";
        parWartosc += "C:" + kartaFormatRec.getFieldStringValue("Code") + "|";
        parWartosc += "D:" + kartaFormatRec.getFieldStringValue("Discount") + "|";
        parWartosc += "E:" + kartaFormatRec.getFieldStringValue("Prefix") + "|";
        parWartosc += "F:" + kartaFormatRec.getFieldStringValue("Date") + "|";
        parWartosc += "G:" + kartaFormatRec.getFieldIntegerValue("CodeType").toString() + "|";
        parWartosc += "H:" + kartaFormatRec.getFieldStringValue("Control");

        return parWartosc;
    }

    /**
     * Splits on "|" and then on ":". A part is used only when it gives exactly two pieces, and
     * String.split drops trailing empty strings, so an empty value such as "B:" yields one piece
     * and that field is left out of the struct.
     */
    public static UdrStruct decodeCustomerCardFormat(String parWartosc) {

        TBasicUdrStruct returnRec = new TBasicUdrStruct();

        String[] s = parWartosc.split("[|]");
        for (int i = 0; i < s.length; i++) {

            String[] s2 = s[i].split("[:]");
            if (s2.length == 2) {

                if (s2[0].compareToIgnoreCase("A") == 0) {
                    returnRec.addStringValue("Name", new String(s2[1]));
                } else if (s2[0].compareToIgnoreCase("B") == 0) {
                    returnRec.addStringValue("Mask", new String(s2[1]));
                } else if (s2[0].compareToIgnoreCase("C") == 0) {
                    returnRec.addStringValue("Code", new String(s2[1]));
                } else if (s2[0].compareToIgnoreCase("D") == 0) {
                    returnRec.addStringValue("Discount", new String(s2[1]));
                } else if (s2[0].compareToIgnoreCase("E") == 0) {
                    returnRec.addStringValue("Prefix", new String(s2[1]));
                } else if (s2[0].compareToIgnoreCase("F") == 0) {
                    returnRec.addStringValue("Date", new String(s2[1]));
                } else if (s2[0].compareToIgnoreCase("G") == 0) {
                    // A CodeType that is not a number becomes 0 instead of failing the whole
                    // decode.
                    try {
                        returnRec.addIntegerValue("CodeType", new Integer(s2[1]));
                    } catch (java.lang.NumberFormatException nfe) {
                        returnRec.addIntegerValue("CodeType", new Integer(0));
                    }
                } else if (s2[0].compareToIgnoreCase("H") == 0) {
                    returnRec.addStringValue("Control", new String(s2[1]));
                }
            }
        }

        return returnRec;
    }

    /**
     * Returns an iterator over every ParWartosc matching the group and name; the caller must close
     * it. The flag is passed to the factory unchanged.
     */
    public static UdrClosableIterator readParams(String parGrupa, String parNazwa,
            ISqlDbResource segment, boolean lockerReleaseSegment) throws ESqlDbException {
        UdrClosableIterator returnValue = null;

        ArrayList parList = TSqlDbFactory.createEmptyParamList();
        parList.add(TSqlDbFactory.createParam(1, parGrupa));
        parList.add(TSqlDbFactory.createParam(2, parNazwa));

        // With lockerReleaseSegment set, the segment is released when the returned iterator is
        // closed.
        returnValue = TSqlDbFactory.readIteratorWithRowConv(segment,
                selectParam(), parList, null, lockerReleaseSegment);

        return returnValue;
    }

    /**
     * Group-only variant: it returns parnazwa and parwartosc for every row in the group, with the
     * rows unconverted.
     */
    public static UdrClosableIterator readParams(String parGrupa,
            ISqlDbResource segment, boolean lockerReleaseSegment) throws ESqlDbException {
        UdrClosableIterator returnValue = null;
        ArrayList parList = TSqlDbFactory.createEmptyParamList();
        parList.add(TSqlDbFactory.createParam(1, parGrupa));

        returnValue = TSqlDbFactory.readIteratorWithRowConv(segment,
                selectParamOnlyParGrupa(), parList, null, lockerReleaseSegment);

        return returnValue;
    }

    /**
     * Reverse lookup: finds the names in a group whose value equals parWartosc exactly.
     */
    public static UdrClosableIterator readParamsByValue(String parGrupa, String parWartosc,
            ISqlDbResource segment, boolean lockerReleaseSegment) throws ESqlDbException {
        UdrClosableIterator returnValue = null;
        ArrayList parList = TSqlDbFactory.createEmptyParamList();
        parList.add(TSqlDbFactory.createParam(1, parGrupa));
        parList.add(TSqlDbFactory.createParam(2, parWartosc));

        returnValue = TSqlDbFactory.readIteratorWithRowConv(segment,
                selectParamParGrupaParWartosc(), parList, null, lockerReleaseSegment);

        return returnValue;
    }

    /**
     * Same as readParamsByValue, but parWartosc is a LIKE pattern, so the caller supplies
     * wildcards such as "%" where needed.
     */
    public static UdrClosableIterator readParamsByValueLike(String parGrupa, String parWartosc,
            ISqlDbResource segment, boolean lockerReleaseSegment) throws ESqlDbException {
        UdrClosableIterator returnValue = null;
        ArrayList parList = TSqlDbFactory.createEmptyParamList();
        parList.add(TSqlDbFactory.createParam(1, parGrupa));
        parList.add(TSqlDbFactory.createParam(2, parWartosc));

        returnValue = TSqlDbFactory.readIteratorWithRowConv(segment,
                selectParamParGrupaParWartoscLike(), parList, null, lockerReleaseSegment);

        return returnValue;
    }

    /**
     * Returns the value of the single matching row, or null when there is none. When more than one
     * row matches, it reads them all and then throws ESqlDbException, so duplicates are reported
     * and no value is picked. The column name is looked up in lower case to match selectParam.
     */
    public static String readParam(String parGrupa, String parNazwa, ISqlDbResource segment,
            boolean lockerReleaseSegment) throws ESqlDbException, UdrException {
        String returnParam = null;
        int count = 0;
        try {

            ArrayList parList = TSqlDbFactory.createEmptyParamList();
            parList.add(TSqlDbFactory.createParam(1, parGrupa));
            parList.add(TSqlDbFactory.createParam(2, parNazwa));

            UdrClosableIterator rs = TSqlDbFactory.readIteratorWithRowConv(segment,
                    selectParam(), parList, null, lockerReleaseSegment);

            while (rs.next()) {
                count++;
                returnParam = rs.getCurrentValue().getFieldStringValue("parwartosc");
            }

            rs.close();
            // The check runs after close, so the iterator is closed whether or not duplicates
            // cause the exception.
            if (count > 1) {
                throw new ESqlDbException("Zbyt duza ilość parametrów dla nazwy " + parNazwa + " w grupie " + parGrupa);
            }
        } finally {
            if (lockerReleaseSegment) segment.release();
        }
        return returnParam;
    }

    /**
     * Existence test: only the first row is fetched, and the iterator is closed on both branches
     * before returning.
     */
    public static boolean isParam(String parGrupa, String parNazwa,
            ISqlDbResource segment, boolean lockerReleaseSegment) throws ESqlDbException, UdrException {

        try {

            ArrayList parList = TSqlDbFactory.createEmptyParamList();
            parList.add(TSqlDbFactory.createParam(1, parGrupa));
            parList.add(TSqlDbFactory.createParam(2, parNazwa));

            UdrClosableIterator rs = TSqlDbFactory.readIteratorWithRowConv(segment,
                    selectParam(), parList, null, lockerReleaseSegment);
            if (rs.next()) {
                rs.close();
                return true;
            } else {
                rs.close();
                return false;
            }
        } finally {
            if (lockerReleaseSegment) segment.release();
        }
    }

    /**
     * The caller decides between UPDATE (true) and INSERT (false). Nothing is checked, and the
     * flag given to the write is always false.
     */
    public static void writeOneParam(ISqlDbResource segment, String parGrupa,
            String parNazwa, String parWartosc, boolean isUpdate) throws ESqlDbException, UdrException {
        ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
        parList.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
        parList.add(TSqlDbNamedFactory.createParam("ParWartosc", parWartosc));
        TSqlDbNamedFactory.write(segment, getUpdateKonfigQuery(isUpdate), parList, "", false);
    }

    /**
     * Checks whether the row exists and chooses UPDATE when it does and INSERT when it does not,
     * so the caller needs no flag.
     */
    public static void writeOneParam(ISqlDbResource segment, String parGrupa, String parNazwa,
            String parWartosc) throws ESqlDbException, UdrException {
        ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
        parList.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
        parList.add(TSqlDbNamedFactory.createParam("ParWartosc", parWartosc));

        // The existence check decides between insert and update. The iterator it opens is
        // closed here.
        UdrClosableIterator rs = readParams(parGrupa, parNazwa, segment, false);
        boolean exists = rs.next();
        rs.close();
        if (!exists) {
            TSqlDbNamedFactory.write(segment, getUpdateKonfigQuery(false), parList, "", false);
        } else {
            TSqlDbNamedFactory.write(segment, getUpdateKonfigQuery(true), parList, "", false);
        }
    }

    /**
     * Creates the monitoring row with an empty value only when it is missing, so calling it again
     * leaves an existing date unchanged.
     */
    public static void addLastDocumentDateParam(ISqlDbResource segment,
            boolean lockerWriteLibCurrentSegment) throws ESqlDbException, UdrException {
        try {
            if (!isParam(MONITORING, POPRZEDNIA_DATA_DOK, segment, false)) {
                writeOneParam(segment, MONITORING, POPRZEDNIA_DATA_DOK, "", false);
            }
        } finally {
            if (lockerWriteLibCurrentSegment) {
                segment.release();
            }
        }
    }

    /**
     * isParam runs first as an argument, so an existing row is updated to empty and a missing row
     * is inserted empty; either way the row ends up present with "".
     */
    public static void clearLastDocumentDateParam(ISqlDbResource segment,
            boolean lockerWriteLibCurrentSegment) throws ESqlDbException, UdrException {
        try {
            writeOneParam(segment, MONITORING, POPRZEDNIA_DATA_DOK, "",
                    isParam(MONITORING, POPRZEDNIA_DATA_DOK, segment, false));
        } finally {
            if (lockerWriteLibCurrentSegment) {
                segment.release();
            }
        }
    }

    /**
     * Delegates to readParam, so it returns null when the row is missing and throws when it is
     * duplicated.
     */
    public static String readLastDocumentDateParam(ISqlDbResource segment,
            boolean lockerWriteLibCurrentSegment) throws ESqlDbException, UdrException {
        return readParam(MONITORING, POPRZEDNIA_DATA_DOK, segment, lockerWriteLibCurrentSegment);
    }

    /**
     * Delete then insert instead of update: any number of existing rows with this group and name,
     * zero or duplicates, collapses into exactly one row with the new value. Both statements run
     * on the same segment, and the segment is released in finally.
     */
    public static void zapiszParamert(ISqlDbResource segment,
            String parGrupa, String parNazwa, String parWartosc,
            boolean lockerReleaseSegment) throws ESqlDbException {
        try {
            String deleteSql = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";

            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            parList.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
            parList.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));

            TSqlDbNamedFactory.write(segment, deleteSql, parList, "", false);

            ArrayList konfigParList = TSqlDbNamedFactory.createEmptyParamList();
            konfigParList.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
            konfigParList.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));
            konfigParList.add(TSqlDbNamedFactory.createParam("ParWartosc", parWartosc));

            TSqlDbNamedFactory.write(segment, getUpdateKonfigQuery(false), konfigParList, "", false);
        } finally {
            if (lockerReleaseSegment) segment.release();
        }
    }

    /**
     * Usunięcie wszystkich parametrów z podaną grupą (ParGrupa)
     *
     * @param parGrupa
     * @param lockerSegment Segment
     * @param lockerWriteLibCurrentSegment Czy nalezy zakonczyc transakcji
     * lockera itd.?
     * @throws ESqlDbException
     */
    public static void deleteAllParamsForGroup(String parGrupa, ISqlDbResource lockerSegment,
            boolean lockerWriteLibCurrentSegment) throws ESqlDbException {
        // Removes every row of the group. The release flag goes to the factory's write call rather
        // than to a finally block here.
        String sqlQuery = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa";

        ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));

        TSqlDbNamedFactory.write(lockerSegment, sqlQuery, parList, "",
                lockerWriteLibCurrentSegment);
    }

    /**
     * Usunięcie wszystkich parametrów z podaną grupą (ParGrupa) i daną nazwą
     * (ParNazwa)
     *
     * @param parGrupa
     * @param parNazwa
     * @param segment Segment
     * @param lockerWriteLibCurrentSegment Czy nalezy zakonczyc transakcji
     * lockera itd.?
     * @throws ESqlDbException
     */
    public static void deleteAllParamsForGroupAndParNazwa(String parGrupa,
            String parNazwa, ISqlDbResource segment,
            boolean lockerWriteLibCurrentSegment) throws ESqlDbException {
        // Exact-name delete. The release flag is passed to the write call as in
        // deleteAllParamsForGroup.
        String sqlQuery = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa AND ParNazwa=:ParNazwa";

        ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
        parList.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));

        TSqlDbNamedFactory.write(segment, sqlQuery, parList, "",
                lockerWriteLibCurrentSegment);
    }

    /**
     * Usunięcie wszystkich parametrów z podaną grupą (ParGrupa) i daną nazwą
     * (ParNazwa)
     *
     * @param parGrupa
     * @param parNazwa
     * @param segment Segment
     * @param lockerWriteLibCurrentSegment Czy nalezy zakonczyc transakcji
     * lockera itd.?
     * @throws ESqlDbException
     */
    public static void deleteAllParamsForGroupAndParNazwaLike(String parGrupa,
            String parNazwa, ISqlDbResource segment,
            boolean lockerWriteLibCurrentSegment) throws ESqlDbException {
        // ParNazwa is used as a LIKE pattern here, so a caller value such as "Tekst%" deletes
        // every matching name in the group.
        String sqlQuery = "DELETE FROM Konfig WHERE ParGrupa=:ParGrupa AND ParNazwa like :ParNazwa";

        ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("ParGrupa", parGrupa));
        parList.add(TSqlDbNamedFactory.createParam("ParNazwa", parNazwa));

        TSqlDbNamedFactory.write(segment, sqlQuery, parList, "",
                lockerWriteLibCurrentSegment);
    }

    //////////////////////////////////////////////////////////////////////
    // TPcmDbLibKonfig::Obsluga UDR
    //////////////////////////////////////////////////////////////////////
    /*
     * ---------------------------------------------------------------------------------
     * createParGrupaForKonfig
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static String createParGrupaForKonfig(String laczenieDelimiterer,
            String delimiterPrafix, String delimiterSufix) {
        // Joins prefix, joiner and suffix in this order, for example ("|", "PcPos7Conf", "POS01")
        // gives "PcPos7Conf|POS01".
        return new String(delimiterPrafix + laczenieDelimiterer + delimiterSufix);
    }

    /*
     * ---------------------------------------------------------------------------------
     * createParNazwaForKonfig
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static String createParNazwaForKonfig(String laczenieDelimiterer,
            String delimiterPrafix, String delimiterRodzaj, String delimiterSufix,
            boolean czyTlumaczyc) {
        // With czyTlumaczyc the section is shortened first, so ("|", "UiNonFood", "Sub", "Param",
        // true) gives "UNF|Sub|Param"; with false it stays "UiNonFood|Sub|Param".
        if (czyTlumaczyc) {
            return new String(sekcjaToKod(delimiterPrafix)
                    + laczenieDelimiterer + delimiterRodzaj + laczenieDelimiterer + delimiterSufix);
        } else {
            return new String(delimiterPrafix
                    + laczenieDelimiterer + delimiterRodzaj + laczenieDelimiterer + delimiterSufix);
        }
    }

    /*
     * ---------------------------------------------------------------------------------
     * createParNazwaForKonfig
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static String createParNazwaForKonfig(String laczenieDelimiterer,
            String delimiterPrafix, String delimiterRodzaj) {

        // Two-part name, always translated, for example ("|", "Application", "X") gives "A|X".
        return new String(sekcjaToKod(delimiterPrafix) + laczenieDelimiterer
                + delimiterRodzaj);
    }

    /*
     * ---------------------------------------------------------------------------------
     * analizeParNazwa
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static String[] analizeParNazwa(String parNazwa) {
        // String.split takes a regex, and "|" alone would mean alternation, so it is escaped.
        // "UNF|Sub|Param" gives ["UiNonFood", "Sub", "Param"], with only the first element
        // translated back to the full name.
        String[] returnList = parNazwa.split("\\" + KONF_LACZNIK);
        returnList[0] = kodToSekcja(returnList[0]);

        return returnList;
    }

    /*
     * ---------------------------------------------------------------------------------
     * czyNowyKodSekcjiKonfig
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static boolean czyNowyKodSekcjiKonfig(String prafixKod) {
        // True only for the five short codes that sekcjaToKod produces, compared ignoring case.
        if (prafixKod.equalsIgnoreCase("UNF")) return true;
        if (prafixKod.equalsIgnoreCase("A")) return true;
        if (prafixKod.equalsIgnoreCase("KR")) return true;
        if (prafixKod.equalsIgnoreCase("DLS")) return true;
        if (prafixKod.equalsIgnoreCase("CLS")) return true;

        return false;
    }

    /*
     * ---------------------------------------------------------------------------------
     * czyStaryKodSekcji
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static boolean czyStaryKodSekcji(String prafix) {
        // True only for the five full section names that sekcjaToKod shortens, compared ignoring
        // case.
        if (prafix.equalsIgnoreCase("UiNonFood")) return true;
        if (prafix.equalsIgnoreCase("Application")) return true;
        if (prafix.equalsIgnoreCase("KeyboardRemapper")) return true;
        if (prafix.equalsIgnoreCase("DefaultLoyaltyService")) return true;
        if (prafix.equalsIgnoreCase("ComarchLoyaltyService")) return true;

        return false;
    }

    /*
     * ---------------------------------------------------------------------------------
     * Tlumaczenie nazwy sekcji na kod (skrót) w ParNazwie
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static String sekcjaToKod(String nazwa) {
        // Matching ignores case, but the return value is always the fixed code. Any name outside
        // the five is returned unchanged, so unknown sections still get through.
        if (nazwa.equalsIgnoreCase("UiNonFood")) return "UNF";
        if (nazwa.equalsIgnoreCase("Application")) return "A";
        if (nazwa.equalsIgnoreCase("KeyboardRemapper")) return "KR";
        if (nazwa.equalsIgnoreCase("DefaultLoyaltyService")) return "DLS";
        if (nazwa.equalsIgnoreCase("ComarchLoyaltyService")) return "CLS";

        return nazwa;
    }

    /*
     * ---------------------------------------------------------------------------------
     * Tlumaczenie skrotu na pelna nazwe sekcji w ParNazwie
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     */
    public static String kodToSekcja(String kod) {
        // Inverse of sekcjaToKod for the same five pairs; an unknown code is returned as given, so
        // for known names kodToSekcja(sekcjaToKod(x)) gives the canonical name.
        if (kod.equalsIgnoreCase("UNF")) return "UiNonFood";
        if (kod.equalsIgnoreCase("A")) return "Application";
        if (kod.equalsIgnoreCase("KR")) return "KeyboardRemapper";
        if (kod.equalsIgnoreCase("DLS")) return "DefaultLoyaltyService";
        if (kod.equalsIgnoreCase("CLS")) return "ComarchLoyaltyService";

        return kod;
    }

    /*
     * ---------------------------------------------------------------------------------
     * udrConfigRead
     * zapis w dziennik: N
     * ---------------------------------------------------------------------------------
     * Odczyt konfiguracji dla POS-a z danej sekcji, np. dla UiNonFood
     * Uwaga! Odczyt zwraca dane w strukturze 'horyzontalnej'
     *
     * Jako druga skladowa prefixu parNGrupa przyjmiemy wyciagiety kod POS-a
     * a w parNazwa przyjmiemy poszczegolne sekcje jako KOD | NAZWA_PODSEKCJI | NAZWA_PARAMETRU
     * gdzie
     * KOD - to skrot tlumaczony nastepnie w UDR-ze na rekord
     * NAZWA_PODSEKCJI - to nazwa procedury
     * NAZWA_PARAMETRU - to nazwa parametru, pod ktorym zostane wystawiony w UDR
     *
     */
    public static UdrClosableIterator udrConfigRead(ISqlDbResource segment,
            String parNazwaPrefix, boolean czyTlumaczyc) throws ESqlDbException {
        String sqlQuery;

        // A null segment is rejected before any SQL is built.
        if (segment == null) {

            throw new ESqlDbException("[TPcmDbLib:udrconfigRead] Niepoprawny locker");
        }

        String parNGrupa = null;
        // ParGrupa is matched with LIKE on "PcPos7Conf|" plus parNazwaPrefix, so a prefix
        // containing "%" or "_" matches several groups. Ordering by ParNazwa keeps the entries of
        // each subsection together.
        sqlQuery = "Select ParGrupa,ParNazwa,ParWartosc From Konfig Where ParGrupa like ? Order By ParNazwa";
        parNGrupa = createParGrupaForKonfig(KONF_LACZNIK, KONF_PREFIX, parNazwaPrefix);

        ArrayList parList = TSqlDbFactory.createEmptyParamList();
        parList.add(TSqlDbFactory.createParam(1, parNGrupa));
        // The release flag is always true here, whatever the caller holds.
        return TSqlDbFactory.readIteratorWithVertConv(segment, sqlQuery,
                parList, new TPcPosConfigUdrRowConverter(czyTlumaczyc), true);
    }
    /**
     * Turns a PosCustomerCardFormat row into eleven fields: the id from ParNazwa, two flags, and
     * the eight letter-tagged parts of ParWartosc in the order A to H.
     */
    private static class TCustomerFormatCardUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap baseMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("CardFormatExtId", new TUdrColumnMapItem(0, FieldType.STRING));
            columnMap.put("IsDeleted", new TUdrColumnMapItem(1, FieldType.BOOLEAN));
            columnMap.put("IsReadOnly", new TUdrColumnMapItem(2, FieldType.BOOLEAN));
            columnMap.put("Name", new TUdrColumnMapItem(3, FieldType.STRING));
            columnMap.put("Mask", new TUdrColumnMapItem(4, FieldType.STRING));
            columnMap.put("Code", new TUdrColumnMapItem(5, FieldType.STRING));
            columnMap.put("Discount", new TUdrColumnMapItem(6, FieldType.STRING));
            columnMap.put("Prefix", new TUdrColumnMapItem(7, FieldType.STRING));
            columnMap.put("Date", new TUdrColumnMapItem(8, FieldType.STRING));
            columnMap.put("CodeType", new TUdrColumnMapItem(9, FieldType.INTEGER));
            columnMap.put("Control", new TUdrColumnMapItem(10, FieldType.STRING));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {

            // The array size must match the eleven entries of convertColumnMap. The index of each
            // field is its column position.
            Object fields[] = new Object[11];
            String parName = (String) row[columnMap.get("ParNazwa").getColumnNumber()];
            try {

                // Defaults are set before parsing, so tags missing from ParWartosc leave "" or 0,
                // and IsDeleted and IsReadOnly are always false.
                clearRec(fields);
                fields[0] = parName;

                // Same tag format as decodeCustomerCardFormat: segments are split on "|" and then
                // on ":", and only segments with exactly two pieces are used.
                String[] parWartosc = ((String) (row[columnMap.get("ParWartosc").getColumnNumber()])).split("[|]");
                for (int i = 0; i < parWartosc.length; i++) {

                    String[] s2 = parWartosc[i].split("[:]");
                    if (s2.length == 2) {

                        if (s2[0].compareToIgnoreCase("A") == 0) {
                            fields[3] = new String(s2[1]);
                        } else if (s2[0].compareToIgnoreCase("B") == 0) {
                            fields[4] = new String(s2[1]);
                        } else if (s2[0].compareToIgnoreCase("C") == 0) {
                            fields[5] = new String(s2[1]);
                        } else if (s2[0].compareToIgnoreCase("D") == 0) {
                            fields[6] = new String(s2[1]);
                        } else if (s2[0].compareToIgnoreCase("E") == 0) {
                            fields[7] = new String(s2[1]);
                        } else if (s2[0].compareToIgnoreCase("F") == 0) {
                            fields[8] = new String(s2[1]);
                        } else if (s2[0].compareToIgnoreCase("G") == 0) {
                            try {
                                // A non-numeric CodeType falls back to 0, as in
                                // decodeCustomerCardFormat.
                                fields[9] = new Integer(s2[1]);
                            } catch (java.lang.NumberFormatException nfe) {
                                fields[9] = new Integer(0);
                            }
                        } else if (s2[0].compareToIgnoreCase("H") == 0) {
                            fields[10] = new String(s2[1]);
                        }

                    }
                }


            } catch (Throwable ex) {
                // Any other failure is printed, and the row is still returned with whatever fields
                // were filled so far.
                ex.printStackTrace();
            }
            return fields;
        }

        private void clearRec(Object[] fields) {
            fields[0] = "";
            fields[1] = new Boolean(false);
            fields[2] = new Boolean(false);
            fields[3] = "";
            fields[4] = "";
            fields[5] = "";
            fields[6] = "";
            fields[7] = "";
            fields[8] = "";
            fields[9] = new Integer(0);
            fields[10] = "";
        }
    }

    /**
     * Maps ParNazwa and ParWartosc to Nazwa and Wartosc. Any failure becomes a UdrException, so a
     * bad row stops the iteration instead of being skipped.
     */
    private static class TGrupaUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap baseMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("Nazwa", new TUdrColumnMapItem(0, FieldType.STRING));
            columnMap.put("Wartosc", new TUdrColumnMapItem(1, FieldType.STRING));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object fields[] = new Object[2];
            try {
                fields[0] = (String) row[columnMap.get("ParNazwa").getColumnNumber()];
                fields[1] = (String) row[columnMap.get("ParWartosc").getColumnNumber()];
                return fields;
            } catch (Throwable ex) {
                throw new UdrException("Błąd podczas pobierania parametrów "
                        + "z tabeli 'Konf' w bazie PCM.", ex);
            }
        }
    }

    /**
     * Used when RegulyRabatowe is on. The level number comes from the 'TypKarty' name, and the
     * discount is always zero because ParWartosc is not read.
     */
    private static class TDiscountLevelUdrRowConverter_Rabatowe implements UdrRowConverter {

        boolean isRegulyRabatoweOn = false;

        public TDiscountLevelUdrRowConverter_Rabatowe(boolean isRegulyRabatoweOn) {
            this.isRegulyRabatoweOn = isRegulyRabatoweOn;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap baseMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("LevelNumber", new TUdrColumnMapItem(0, FieldType.INTEGER));
            columnMap.put("DiscountValue", new TUdrColumnMapItem(1, FieldType.BIGDECIMAL));
            columnMap.put("ParamRegulyRabatowe", new TUdrColumnMapItem(2, FieldType.BOOLEAN));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object fields[] = new Object[3];
            try {
                // The prefix length is cut off and the rest is parsed, so "TypKarty3" gives level
                // 3. A non-numeric remainder throws and is wrapped below.
                fields[0] = Integer.parseInt(((String) row[columnMap.get("ParNazwa").getColumnNumber()]).substring("TypKarty".length()));
                fields[1] = TNumbersFactory.ZERO.asBigDecimal();
                fields[2] = isRegulyRabatoweOn;
                return fields;
            } catch (Throwable ex) {
                throw new UdrException("Nie można przekonwertować poziomów rabatu z bazy PCM ", ex);
            }
        }
    }

    /**
     * Used when RegulyRabatowe is off. It reads RabatyKasowe 'Poziom<n>' rows and is the reverse
     * of discountLevelWriteAll.
     */
    private static class TDiscountLevelUdrRowConverter implements UdrRowConverter {

        private boolean isRegulyRabatoweOn = false;

        public TDiscountLevelUdrRowConverter(boolean isRegulyRabatoweOn) {
            this.isRegulyRabatoweOn = isRegulyRabatoweOn;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap baseMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("LevelNumber", new TUdrColumnMapItem(0, FieldType.INTEGER));
            columnMap.put("DiscountValue", new TUdrColumnMapItem(1, FieldType.BIGDECIMAL));
            columnMap.put("ParamRegulyRabatowe", new TUdrColumnMapItem(2, FieldType.BOOLEAN));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object fields[] = new Object[3];
            try {
                // "Poziom2" gives level 2, the same prefix that discountLevelWriteAll writes.
                fields[0] = Integer.parseInt(((String) row[columnMap.get("ParNazwa").getColumnNumber()]).substring("Poziom".length()));
                // Moving the decimal point two places right undoes the write-side shift, so a
                // stored "0.15" comes back as 15.
                fields[1] = TNumbersFactory.createNumber((String) row[columnMap.get("ParWartosc").getColumnNumber()]).moveDecimalPoint(2).asBigDecimal();
                fields[2] = isRegulyRabatoweOn;
                return fields;
            } catch (Throwable ex) {
                throw new UdrException("Nie można przekonwertować poziomów rabatu z bazy PCM ", ex);
            }
        }
    }

    /**
     * Vertical converter: isNewRow always returns false, so every row of the query folds into one
     * struct with Number and Description.
     */
    private static class ConstantsTextOnDocumentUdrVerticalConverter implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap baseMap) {
            UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("Number", new TUdrColumnMapItem(0, FieldType.INTEGER));
            columnMap.put("Description", new TUdrColumnMapItem(1, FieldType.TABLE));
            return columnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> rows)
                throws UdrException {

            Object[] fields = new Object[2];
            int tagId = 0;

            // Only the first row's group is used. 'TekstyDok_Tekst3' gives "3", and an empty row
            // list would fail here.
            String temp = ((String) rows.get(0)[columnMap.get("pargrupa").getColumnNumber()]).substring(
                    "TekstyDok_Tekst".length());
            // A non-numeric suffix is ignored and leaves Number at 0.
            try {
                tagId = Integer.parseInt(temp);
            } catch (Exception ex) {
            }

            TBaseUdrTable description = new TBaseUdrTable(FieldType.STRING);
            for (int i = 0; i < rows.size(); i++) {
                // Null values are skipped, so Description may have fewer entries than there are
                // rows.
                if (rows.get(i)[columnMap.get("parwartosc").getColumnNumber()] != null) description.
                        addElement(rows.get(i)[columnMap.get("parwartosc").getColumnNumber()]);
            }

            fields[0] = tagId;
            fields[1] = description;
            return fields;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap map, Object[] newRow, Object[] oldRow) {
            return false;
        }
    }

    /**
     * Passes parnazwa and parwartosc through in that order; the lower-case names must match the
     * columns selected by selectAll and selectAllAuthorization.
     */
    private static class PaymentFormUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap baseMap) {
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("parnazwa", new TUdrColumnMapItem(0, FieldType.STRING));
            columnMap.put("parwartosc", new TUdrColumnMapItem(1, FieldType.STRING));
            return columnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] fields = new Object[2];

            fields[0] = row[columnMap.get("parnazwa").getColumnNumber()];
            fields[1] = row[columnMap.get("parwartosc").getColumnNumber()];
            return fields;
        }
    }
}
