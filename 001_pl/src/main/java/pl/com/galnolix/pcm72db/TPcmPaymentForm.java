package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * Operacje na tabeli przeznaczonej do przechowywania informacji o formach płatności w systemie.
 */
public class TPcmPaymentForm {

    /**
     * TYP is already wrapped in SQL quotes for building queries by concatenation; TYP_2 is the
     * bare group name for parameter values.
     */
    final static String TYP = "'PosPaymentForm'";
    final static String TYP_2 = "PosPaymentForm";

    private static String insertPaymentForm = "INSERT INTO Konfig(ParGrupa,ParNazwa,ParWartosc)"
            + "VALUES('PosPaymentForm',:paymentformid,:pfinfo)";
    /**
     * ParNazwa is cast to an integer here, so MAX is numeric: with ids "9" and "10" it returns 10,
     * and the next id computed from it is 11.
     */
    private static String selectMaxPaymentForm = "SELECT MAX(CAST(ParNazwa AS INTEGER)) as paymentformid FROM Konfig "
            + "Where ParGrupa='PosPaymentForm'";

    /**
     * Ze składanego stringa zawierającego wszystkie potrzebne do dalszej obróbki informacje tworzymy
     * podziały na poszczególne części.
     *
     * <h4>Zasada wydzielania poszczególnych elementów składowych</h4>
     * Pierwsze dwa znaki tekstu są informacją o tym czy forma płatności podlega reszcie
     * oraz jakiego jest typu. Pozostała część tekstu dzielona jest znakiem <b>|</b> na
     * nazwę formy płatności oraz nazwę serwisu płatności.
     *
     * @param text &mdash; string zawierający w sobie wszystkie potrzebne do dalszej obróbki informacje
     * @return pogrupowane elementy składowe
     */
    public static String[] parsePfText(String text) {
        int pfsize = 4; // tutaj ile bedzie roboczych elementow
        String[] parts = new String[pfsize];
        parts[0] = parts[1] = parts[2] = parts[3] = "";

        // The text must be at least 2 characters long, otherwise substring throws. Position 0
        // holds the change flag and position 1 holds the one-digit type.
        parts[0] = text.substring(0, 1);
        parts[1] = text.substring(1, 2);
        // For example "13Karta|Serwis" gives {"1","3","Karta","Serwis"}. With no '|' the service
        // stays "". Any parts after a second '|' are dropped.
        String[] nameAndService = text.substring(2).split("[|]");

        if (nameAndService.length == 1) {
            parts[2] = nameAndService[0];
        } else if (nameAndService.length == 2) {
            parts[2] = nameAndService[0];
            parts[3] = nameAndService[1];
        } else {
            parts[2] = nameAndService[0];
            parts[3] = nameAndService[1];
        }

        return parts;
    }

    /**
     * Metoda zwraca kwerendę, której wykorzystanie od serwera ma zwrócić wszystkie formy płatności obecne w bazie danych.
     * <pre>{@code SELECT ParNazwa, ParWartosc FROM Konfig WHERE ParGrupa='PosPaymentForm'}</pre>
     *
     * @return wszystkie formy płatności obecne w bazie danych
     */
     public static String readObjects() {
        return "Select ParNazwa,ParWartosc From Konfig Where ParGrupa='" + TYP_2 + "'";
     }

     /**
      * Metoda zwraca kwerendę, której wykorzystanie przez serwer ma zwrócić konkretną formę płatności
      * zidentyfikowaną w sparametryzowanych atrybutach klasy.
      * <pre>{@code Select ParNazwa, ParWartosc From Konfig Where ParGrupa = :dParGrupa And ParNazwa = :dParNazwa }</pre>
      *
      * @return konkretna forma płatności
      */
    private static String readObjectById() {
        return "Select ParNazwa, ParWartosc From Konfig Where ParGrupa = :dParGrupa And ParNazwa = :dParNazwa";
    }

    /**
     * Metoda zwraca kwerendę, której wykorzystanie przez serwer ma na celu zapisanie w bazie danych
     * zsparametryzowanej formy płatności.
     *
     * <b>Parametr wejściowy informuje nas o tym czy w momencie wywołania metody mamy do czynienia
     * z nową formą płatności czy też z istniejącą:</b>
     * <pre>{@code INSERT INTO Konfig(ParGrupa,ParNazwa,ParWartosc)VALUES(?,?,?) }</pre>
     * lub
     * <pre>{@code UPDATE Konfig SET ParWartosc=? WHERE ParGrupa='PosPaymentForm' And ParNazwa=? }</pre>
     *
     * @param isNew &mdash; false w przypadku nowej formy płatności
     * @return zsparametryzowana zmienna wskazująca który stan atrybutów ustawić
     */
    public static String saveObjectZapytanieWithId(Boolean isNew) {
        // isNew=false selects the INSERT with three positional parameters. true selects the
        // UPDATE, whose parameters are value first, then name. Passing null throws on unboxing.
        if (!isNew) {
            return "INSERT INTO Konfig(ParGrupa,ParNazwa,ParWartosc)VALUES(?,?,?)";
        }else {
            return "UPDATE Konfig SET ParWartosc=? WHERE ParGrupa='PosPaymentForm' And ParNazwa=?";
        }
    }

    /**
     * Metoda zwraca kwerendę, której dopasowanie przez serwer ma na celu usunięcie formy płatności
     * identyfikowalnej podanym parametrem.
     * <pre>{@code DELETE FROM Konfig WHERE ParGrupa='PosPaymentForm' AND ParNazwa='<id>' }</pre>
     * @param paymentFormId identyfikator formy płatności
     * @return kwerenda kasująca konkretną formę płatności
     */
    public static String deleteObject(Integer paymentFormId) {
        // The id is concatenated straight into the SQL text; a null paymentFormId throws
        // NullPointerException.
        return "DELETE FROM Konfig WHERE ParGrupa='PosPaymentForm' AND ParNazwa='" + paymentFormId.toString() + "'";
    }

    /**
     * Metoda zwraca kwerendę, której wykorzystanie przez serwer ma sprawdzić czy identyfikator
     * sprecyzowany sparametryzowaną w derive zmienną istnieje w bazie.
     * <pre>{@code SELECT ParNazwa FROM Konfig WHERE ParGrupa='PosPaymentForm' AND ParNazwa=? }</pre>
     * @return kwerenda sprawdzająca istnienie konkretnego identyfikatora formy płatności
     */
    public static String check() {
        return "SELECT ParNazwa FROM Konfig WHERE ParGrupa='PosPaymentForm' AND ParNazwa=?";
    }


    /**
     * Metoda zwraca kwerendę, której dopasowanie przez serwer ma na celu usunięcie
     * form płatności identyfikowalnych podanymi jako parametry wejściowe identyfikatorami.
     * <pre>{@code
     * DELETE FROM Konfig WHERE ParGrupa='PosPaymentForm' AND ParNazwa NOT IN | IN ('0','3','4',...)
     * }</pre>
     *
     *
     * @param paralId           identyfikatory formy płatności
     * @param typ               typ kwerendy NOT IN | IN
     * @param katopaker         fabryka identyfikatorów
     * @return kwerenda kasująca  formy płatności
     * @throws UdrException propagowanie wyjątku z URD
     */
    public static String delete(UdrTable paralId, Boolean typ, IUdrIdFactory katopaker) throws UdrException {
        // The list always starts with '0', so it is never empty even for an empty table. With
        // typ=false, form 0 is deleted too; with typ=true, form 0 is kept.
        String paralTablica = "('0'";
        for (int i = 0; i < paralId.getCount(); i++) {
            UdrIdentifier idKat = (UdrIdentifier) paralId.getValue(i);
            //identyfikatory form płatności objętych kwerendą
            paralTablica += ",'" + new Integer(katopaker.getIntFromId(idKat)).toString() + "'";
        }
        paralTablica += ")";
        // typ=true deletes every payment form except the listed ones; typ=false deletes only the
        // listed ones.
        return String.format("%s%s%s%s%s", "DELETE FROM Konfig WHERE ParGrupa=", TYP, " AND ParNazwa ", ((typ) ? "NOT IN " : "IN "), paralTablica);
    }

    /**
     * Metoda służąca do odczytywania z bazy formy płatności zidentyfikowanej
     * parametrem wejściowym po podanym identyfikatorze.
     * @param resource zasób do połączenia z bazą danych
     * @param paymentFormId identyfikator formy płatności
     * @param release czy zamknąć połączenie z bazą danych
     * @return struktura z danymi dotyczącymi formy płatności
     * @exception pl.com.galnolix.sqldb.ESqlDbException jeśli ID nie istnieje
     * w bazie danych
     */
    public static UdrStruct readPaymentFormById(ISqlDbResource resource,
            int paymentFormId, boolean release) throws ESqlDbException {
        String sql = readObjectById();

        ArrayList list =
                TSqlDbNamedFactory.createEmptyParamList();

        list.add(TSqlDbNamedFactory.createParam("dParGrupa", "PosPaymentForm"));
        // ParNazwa stores the id as text, so the int is converted to a string before matching.
        list.add(TSqlDbNamedFactory.createParam("dParNazwa", Integer.toString(paymentFormId)));

        return TSqlDbNamedFactory.readStructWithRowConv(resource, sql, list,
                new TPaymentFormUdrRowConverter(), "", release);
    }

    /**
     * Zapisuje nową formę płatności do bazy. Sprawdza ostatni identyfikator formy
     * płatności w bazie i inkrementuje go, dzięki czemu nowa forma będzie posiadała
     * ID większy o 1, niż obecny najwyższy.
     * <p>(Zmienne interesujące z wejściowej struktury)</p>
     * @param struct Struktura wejściowa, która zawiera zmienne: name,
     * IsChangeAllowed, type oraz PaymentServiceName.
     * @param resource zasób do połączenia z bazą danych
     * @param release czy zamknąć połączenie z bazą danych
     * @throws UdrException wyjątek ten zostaje zwrócony, jeśli w strukturze
     *      wejściowej nie ma wymienionej powyżej zmiennej
     * @throws ESqlDbException wyjątek dotyczący komunikacji z bazą danych
     * @return identyfikator zapisanego elementu (liczba typu <b>int</b>)
     */
    public static int insertPaymentForm(UdrStruct struct,
            ISqlDbResource resource,
            boolean release) throws UdrException, ESqlDbException {
        try {

            String pfname;
            Boolean pfchceck;
            Integer pftype;
            String pfserv;

            TSqlDbNamedFactory.createEmptyParamList();
            // The next id is one more than the stored maximum, or 1 when the table is empty. Two
            // concurrent inserts can compute the same id.
            UdrStruct resultPF = TSqlDbNamedFactory.
                    readStructOrNullWithRowConv(resource, selectMaxPaymentForm,
                    TSqlDbNamedFactory.createEmptyParamList(), null, false);

            int pfID = 0;
            // A non-numeric ParNazwa in the group makes parseInt throw NumberFormatException.
            if (resultPF != null && resultPF.getFieldObjectValue("paymentformid") != null)
                pfID = Integer.parseInt(resultPF.getFieldObjectValue("paymentformid").toString());
            pfID++;

            pfname = struct.getFieldStringValue("name");
            pfchceck = struct.getFieldBooleanValue("IsChangeAllowed");
            pftype = struct.getFieldIntegerValue("type");
            pfserv = struct.getFieldStringValue("PaymentServiceName");

            ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("paymentformid", pfID));
            list.add(TSqlDbNamedFactory.createParam("pfinfo",
                    TPcmPaymentForm.makePfText(pfname, pfchceck, pftype, pfserv)));

            TSqlDbNamedFactory.write(resource, insertPaymentForm,
                    list, "", false);

            return pfID;
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    /**
     * Metoda zajmuje się zapisywaniem strutktury wchodzącej.
     * Najpierw sprawdza, czy w struktorze znajduje się zmienna
     * 'paymentformidint', czyli czy mamy do czynienia z nowym lub istniejącym
     * elementem. Jeśli zmiennej takiej nie ma, oznacza to, że wykonywana
     * jest operacja dodawania nowej formy płatności, dlatego metoda musi na
     * podstawie ostatniego elementu z listy utworzyć nowy identyfikator.
     * W przypadku gdy zmienna 'paymentformidint' istnieje, identyfikator
     * (ID) zostaje pobrany z tej zmiennej. Przypomnijmy, że liczba przy tej
     * zmiennej to identyfikator elementu, który ma zostać zaktualizowany.
     * @param struct struktura wejściowa
     * @param resource zasób do połączenia z bazą danych
     * @param release czy zamknąć połączenie
     * @return identyfikator zapisanej formy płatności
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int writePaymentForm(UdrStruct struct,
            ISqlDbResource resource, boolean release) throws UdrException, ESqlDbException {
        try {
            String pfName;
            String pfServiceName;

            String pfLine;
            int paymentFormId = 0;

            // When the struct has paymentformidint, that id is reused; otherwise the next id is
            // computed the same way as in insertPaymentForm.
            if (struct.hasField("paymentformidint")) {
                paymentFormId = struct.getFieldIntegerValue("paymentformidint");
            }
            else {
                TSqlDbNamedFactory.createEmptyParamList();
                UdrStruct resultPaymentForm = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, selectMaxPaymentForm,
                        TSqlDbNamedFactory.createEmptyParamList(), null, false);
                if (resultPaymentForm != null && resultPaymentForm.getFieldObjectValue("paymentformid") != null) {
                    paymentFormId = Integer.parseInt(resultPaymentForm.getFieldObjectValue("paymentformid").toString());
                }
                paymentFormId++;
            }
            pfName = struct.getFieldStringValue("name");
            pfServiceName = struct.getFieldStringValue("PaymentServiceName");

            pfLine = TPcmPaymentForm.makePfText(pfName, struct.getFieldBooleanValue("IsChangeAllowed"),
                struct.getFieldIntegerValue("type"), pfServiceName);

            // Written through TPcmDbLibKonfig.zapiszParamert with the bare group name; the id is
            // passed as its decimal string.
            TPcmDbLibKonfig.zapiszParamert(resource, TYP_2, paymentFormId+"", pfLine, false);
            return paymentFormId;
        }
        finally {
            if (release)
                resource.release();
        }
    }

    /**
     * Zwraca iterator-listę wszystkich dostępnych form płatności.
     *
     * @param resource zasób do połączenia z bazą danych
     * @param release czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @return zwraca iterator z formami płatności
     * @throws pl.com.galnolix.sqldb.ESqlDbException błąd komunikacji z bazą danych
     */
    public static UdrClosableIterator readAllPaymentForms(ISqlDbResource resource, boolean release) throws ESqlDbException {
        return TPcmDbLibKonfig.readPaymentForm(resource, release);
    }

    /**
     * Splits the stored ParWartosc text into the four columns Reszta, Typ, Nazwa and
     * SerwisPlatnosci, in that order.
     */
    private static class TPaymentFormUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap mapColumn) {
            UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
            map.put("Reszta", new TUdrColumnMapItem(0, UdrStruct.FieldType.BOOLEAN));
            map.put("Typ", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            map.put("Nazwa", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            map.put("SerwisPlatnosci", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            return map;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap mapColumn, Object[] data) throws UdrException {
            Object[] rowData = new Object[4];
            String[] rowstr;
            // Looks up the column by the lower-case name "parwartosc", so the incoming column map
            // must use that key.
            rowstr = TPcmPaymentForm.parsePfText((String)(data[mapColumn.get("parwartosc").getColumnNumber()]));

            // Only the character '1' means change is allowed; any other character means it is not.
            rowData[0] = (rowstr[0].charAt(0) == '1' ? (Boolean)true : (Boolean)false );
            // A non-numeric type character throws NumberFormatException.
            rowData[1] = Integer.valueOf(rowstr[1]);
            String tmp = rowstr[2];
            // Names longer than 60 characters are cut to their first 59, e.g. 70 characters become
            // 59.
            if (tmp.length() > 60)
                tmp = tmp.substring(0, 59);
           rowData[2] = tmp;
            rowData[3] = new String(rowstr[3]);

            return rowData;
        }
    }

    /**
     * Pomocnicza funkcja do wykorzystania konstrukcji stringa
     * dla parametrów typu PosPaymentForm.
     * @param pfName nazwa formy płatności
     * @param pfCheck czy forma płatności dopuszcza resztę
     * @param pfType rodzaj formy płatności
     * @param pfServiceName nazwa serwisu płatności
     * @return tekst opisu formy płatności
     */

    public static String makePfText(String pfName, Boolean pfCheck, Integer pfType, String pfServiceName){
        String pfLine = "";
        // Layout is flag, type, name, '|', service; parsePfText reads back only the first
        // character of the type, so the type must be 0..9. A null flag or type throws here.
        pfLine += (pfCheck?"1":"0");
        pfLine += pfType.toString();
        // A '|' inside the name would shift the service part when the text is parsed back.
        pfLine += pfName;
        pfLine += "|";
        pfLine += pfServiceName;
        return pfLine;
    }
}
