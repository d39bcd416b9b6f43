package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Operacje udostępnione dla funkcjonalności parametrów.
 */
public class TPcmParametr {

    /**
     * Deletes the parameter and every value row that refers to it, child tables first (GrWartosc,
     * ParWartosc, TowWartosc) and the Parametr header last, so no value row is left pointing at a
     * removed ParId. Each write passes release=false; the resource is released at most once, in
     * the finally block.
     */
    public static void deleteParametr(int parId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            String sqlGrWartosc = "DELETE FROM GrWartosc WHERE ParId=:parId";
            ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("parId", parId));
            // An empty sequence name is passed because a DELETE produces no generated identifier.
            TSqlDbNamedFactory.write(resource, sqlGrWartosc, list, "", false);
            
            String sqlParWartosc = "DELETE FROM ParWartosc WHERE ParId=:parId";
            list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("parId", parId));
            TSqlDbNamedFactory.write(resource, sqlParWartosc, list, "", false);

            String sqlTowWartosc = "DELETE FROM TowWartosc WHERE ParId=:parId";
            list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("parId", parId));
            TSqlDbNamedFactory.write(resource, sqlTowWartosc, list, "", false);

            String sqlParametr = "DELETE FROM Parametr WHERE ParId=:parId";
            list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("parId", parId));
            TSqlDbNamedFactory.write(resource, sqlParametr, list, "", false);
        } finally {
            // Runs on both success and exception, so with release=true the caller must not use the
            // resource afterwards.
            if (release) resource.release();
        }
    }

    /**
     * Usunięcie wszystkich wartości parametru o danym identyfikatorze.
     * <pre>{@code
     * DELETE FROM ParWartosc WHERE ParId=:parId }</pre>
     * @param parId     identyfikator parametru
     * @param resource  zasób do połączenia z bazą danych
     * @param release   czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @throws ESqlDbException
     */
    public static void parWartoscDeleteAllForParam(int parId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // Only ParWartosc rows are removed; the Parametr header and the GrWartosc and TowWartosc
        // rows stay. A parId with no rows deletes nothing.
        try {
            String sql = "DELETE FROM ParWartosc WHERE ParId=:parId";
            ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("parId", parId));
            TSqlDbNamedFactory.write(resource, sql, list, "", false);
        } finally {
            if (release) resource.release();
        }
    }

    /**
     * Zapis nagłówka parametru, tabela "Parametr".
     * <pre>{@code
     * INSERT INTO Parametr(Nazwa, TypPar, WartMin, WartMax)
     * VALUES (:nazwa, :typPar, :wartMin, :wartMax)
     * }</pre>
     * @param nazwa         nazwa parametru
     * @param typPar        typ parametru
     * @param wartMin       wartość minimalna
     * @param wartMax       wartość maksymalna
     * @param sequenceName  nazwa sekwencji generującej identyfikator parametru
     * @param resource      zasób do połączenia z bazą danych
     * @param release       czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @return              identyfikator zapisanego parametru
     * @throws ESqlDbException
     */
    public static int writeParametr(String nazwa, int typPar, int wartMin, int wartMax, String sequenceName, 
            ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            int parId;
            String sql = "INSERT INTO Parametr(Nazwa, TypPar, WartMin, WartMax) VALUES (:nazwa, :typPar, :wartMin, :wartMax)";
            ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
            list.add(TSqlDbNamedFactory.createParam("typPar", typPar));
            list.add(TSqlDbNamedFactory.createParam("wartMin", wartMin));
            list.add(TSqlDbNamedFactory.createParam("wartMax", wartMax));
            // The sequence name tells write which sequence supplies the new ParId, and write
            // returns that value as the id of the inserted row.
            parId = TSqlDbNamedFactory.write(resource, sql, list, sequenceName, false);
            return parId;
        } finally {
            if (release) resource.release();
        }
    }

    /**
     * Aktualizacja nazwy parametru o danym identyfikatorze, tabela "Parametr".
     * <pre>{@code
     * UPDATE Parametr SET Nazwa=:nazwa WHERE ParId=:parId
     * }</pre>
     * @param parId identyfikator parametru
     * @param nazwa nowa nazwa parametru
     * @param resource zasób do połączenia z bazą danych
     * @param release czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @throws ESqlDbException
     */
    public static void updateParametr(int parId, String nazwa, ISqlDbResource resource, boolean release) 
            throws ESqlDbException {
        try {
            String sql = "UPDATE Parametr SET Nazwa=:nazwa WHERE ParId=:parId";
            ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
            list.add(TSqlDbNamedFactory.createParam("parId", parId));
            TSqlDbNamedFactory.write(resource, sql, list, "", false);
        } finally {
            if (release) resource.release();
        }
    }

    /**
     * Zapis wartości parametru (do listy), tabela "ParWartosc".
     * <pre>{@code
     * INSERT INTO ParWartosc(ParId, Wartosc, KolejnoscListy, Tekst)
     * VALUES (:parId, :wartosc, :kolejnoscListy, :tekst)
     * }</pre>
     * @param parId             identyfikator parametru
     * @param wartosc           wartość parametru
     * @param kolejnoscListy    kolejność (listy) parametrów
     * @param tekst             tekst
     * @param resource          zasób do połączenia z bazą danych
     * @param release           czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @throws ESqlDbException
     */
    public static void parWartoscWrite(int parId, int wartosc, int kolejnoscListy, String tekst,
            ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            String sql = "INSERT INTO ParWartosc(ParId, Wartosc, KolejnoscListy, Tekst) VALUES (:parId, :wartosc, :kolejnoscListy, :tekst)";
            ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
            list.add(TSqlDbNamedFactory.createParam("parId", parId));
            list.add(TSqlDbNamedFactory.createParam("wartosc", wartosc));
            list.add(TSqlDbNamedFactory.createParam("kolejnoscListy", kolejnoscListy));
            // przycięcie wartości pola do rozmiaru kolumny w bazie
            if (tekst.length() > 40) {
                tekst = tekst.substring(0, 40);
            }
            list.add(TSqlDbNamedFactory.createParam("tekst", tekst));
            TSqlDbNamedFactory.write(resource, sql, list, "", false);
        } finally {
            if (release) resource.release();
        }
    }

    /**
     * Zapis/aktualizacja nagłówka i wartości parametru przekazanego jako struktura UdrStruct.
     * Jeśli w struct nie ma pola "ParId" to parametr jeszcze nie istnieje w bazie.
     * @param struct struktura z danymi parametru
     * @param resource zasób do połączenia z bazą danych
     * @param sequenceName nazwa sekwencji generującej identyfikator parametru
     * @param release czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @return identyfikator utowrzonego lub zaaktualizowanego parametru
     * @exception UdrException błąd odczytu pól struktury
     */
    public static int writeOrUpdateParam(UdrStruct struct, ISqlDbResource resource, String sequenceName, boolean release) throws UdrException, ESqlDbException {
        try {
            // Stays -1 only if neither branch assigns it; both branches set it before the values
            // are rewritten.
            int parId = -1;
            UdrTable wartosci;
            // An existing ParId means update, otherwise insert. On update only the header fields
            // present in the struct are set; absent fields keep their values in the database.
            if (struct.hasField("ParId")) {
                // mamy parametr w bazie, aktualizacja nagłówka
                ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
                String sql ="UPDATE Parametr SET";
                if (struct.hasField("Nazwa")) {
                    sql += " Nazwa = :nazwa,";
                    list.add(TSqlDbNamedFactory.createParam("nazwa", struct.getFieldStringValue("Nazwa")));
                }
                if (struct.hasField("TypPar")) {
                    sql += " TypPar = :typPar,";
                    list.add(TSqlDbNamedFactory.createParam("typPar", struct.getFieldIntegerValue("TypPar")));
                }
                if (struct.hasField("WartMin")) {
                    sql += " WartMin = :wartMin,";
                    list.add(TSqlDbNamedFactory.createParam("wartMin", struct.getFieldIntegerValue("WartMin")));
                }
                if (struct.hasField("WartMax")) {
                    sql += " WartMax = :wartMax,";
                    list.add(TSqlDbNamedFactory.createParam("wartMax", struct.getFieldIntegerValue("WartMax")));
                }
                // The trailing comma is removed only when at least one field was added. If the
                // struct carries only ParId, no UPDATE is run, since "UPDATE Parametr SET WHERE
                // ..." would be invalid SQL.
                if (sql.endsWith(",")) {
                    sql = sql.substring(0, sql.length()-1);
                    sql += " WHERE ParId = :parId";
                    list.add(TSqlDbNamedFactory.createParam("parId", struct.getFieldIntegerValue("ParId")));
                    TSqlDbNamedFactory.write(resource, sql, list, "", false);
                }
                parId = struct.getFieldIntegerValue("ParId");
            } else {
                // On insert, Nazwa, TypPar, WartMin and WartMax must all be present, otherwise
                // reading them throws UdrException and nothing is written.
                parId = writeParametr(struct.getFieldStringValue("Nazwa"), struct.getFieldIntegerValue("TypPar"), 
                    struct.getFieldIntegerValue("WartMin"), struct.getFieldIntegerValue("WartMax"), 
                    sequenceName, resource, false);
            }

            // w każdym przypadku wymazujemy wszystkie wartości parametru bo 
            // użytkownik też mógł wywalić te, które już ma w bazie danych
            parWartoscDeleteAllForParam(parId, resource, false);
            // i zapisujemy nowe
            if (struct.hasField("Wartosci")) {
                wartosci = struct.getFieldTableValue("Wartosci");
                // A null or empty table is allowed and leaves the parameter with no values after
                // the delete above.
                if (wartosci != null && wartosci.getCount() > 0) {
                    for (int i = 0; i < wartosci.getCount(); i++) {
                        // Each table row must be a UdrStruct holding Wartosc, KolejnoscListy and
                        // Tekst. Tekst goes through the 40-character cut in parWartoscWrite.
                        UdrStruct item = (UdrStruct) wartosci.getValue(i);
                        parWartoscWrite(parId, item.getFieldIntegerValue("Wartosc"), item.getFieldIntegerValue("KolejnoscListy"), 
                                item.getFieldStringValue("Tekst"), resource, false);
                    }
                }
            }
            return parId;
        } finally {
            if (release) resource.release();
        }
    }

    /**
     * Zwraca iterator-listę identyfikatorów wszystkich dostępnych parametrów.
     * <pre>{@code
     * SELECT ParId FROM Parametr
     * }</pre>
     * @param resource zasób do połączenia z bazą danych
     * @param release  czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @return zwraca iterator z identyfikatorami parametrów (typ Int)
     * @throws ESqlDbException błąd komunikacji z bazą danych
     */
    public static UdrClosableIterator parametrReadAllId( ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            String sql = "SELECT ParId FROM Parametr";
            // With release=true the resource is released before the returned iterator is read, so
            // callers that iterate usually pass false and release the resource themselves after
            // closing the iterator.
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
        } finally {
            if (release) resource.release();
        }
    }

    /**
     * Odczyt ilości kategorii przyporządkowanych parametrowi o danym identyfikatorze, tabela KatParam.
     * <pre>{@code
     * SELECT COUNT(*) AS Count FROM KatParam WHERE ParId=:parId
     * }</pre>
     * @param parId identyfikator parametru
     * @param resource zasób do połączenia z bazą danych
     * @param release czy zamknąć połączenie z bazą danych (resource) po wykonaniu
     * @return ilość kategorii przyporządkowanych parametrowi
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int readKategoriaCountForParametrId(int parId, ISqlDbResource resource, boolean release) throws UdrException, ESqlDbException {
        // Returns 0 if no row comes back or the row has no Count field.
        int count = 0;
        String sql = "SELECT COUNT(*) AS Count FROM KatParam WHERE ParId=:parId";
        ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
        list.add(TSqlDbNamedFactory.createParam("parId", parId));
        // The release flag is handed to the read call itself, because this method has no finally
        // block of its own.
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, list, null, release);
        if (struct != null && struct.hasField("Count")) {
            count = struct.getFieldIntegerValue("Count");
        }
        return count;
    }
}
