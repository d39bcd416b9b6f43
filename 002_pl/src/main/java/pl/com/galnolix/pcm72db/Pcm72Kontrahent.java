/*
 * Maps rows of the Kontrahent table to a field-keyed record and provides static lookups, writes
 * and text encoders around it. checkOptionalFields must run before any record is built. Its static
 * flags decide which optional columns updateStructure registers, and whether the optional getters
 * and setters touch the record at all. utworzFunkcjeDlaNIP likewise sets the flag that switches
 * checkByNIP to digit-only matching. The static lookups query Kontrahent, SklepKontr or KontoLoj
 * through TSqlDbNamedFactory, and each releases the resource in a finally block when closeAtEnd is
 * true. Rezerwa1 and Rezerwa2 hold semicolon-separated option lists that the dekoduj/zakoduj pairs
 * convert to the nested parameter classes and back.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Operacje na tabeli Kontrahent.
 */
public class Pcm72Kontrahent extends SqlDbTable implements Cloneable {

    /**
     * Static flags shared by every instance. Each starts false and is set to true only by
     * checkOptionalFields, when the Kontrahent table has the matching column. Nothing in this
     * class sets them back to false. They gate the optional columns in updateStructure and in the
     * optional getters and setters.
     */
    private static boolean locIsFieldKodKarty = false;
    private static boolean locIsFieldKartaAktywna = false;
    private static boolean locIsFieldTermWaznKarty = false;
    private static boolean locIsFieldNrDomu = false;
    private static boolean locIsFieldNrLokalu = false;
    private static boolean locIsFieldPoczta = false;
    private static boolean locIsFieldKontrKrajId = false;
    private static boolean locIsFieldOsoba = false;
    /**
     * Set by utworzFunkcjeDlaNIP when the SetNumberOnly function already exists or has just been
     * created. While it is true, checkByNIP compares Nip values through that function instead of
     * by plain equality.
     */
    private static boolean locIsNipFncExists = false;

    /**
     * Column lists and table name handed to the prepare* helpers in store. Zmiana is passed as the
     * tsFlds argument. KontrId is the key used for the existence check, the update and the
     * identity handling on insert.
     */
    private String[] tsFlds = {"Zmiana"};
    private String[] idFlds = {"KontrId"};
    private String tableName = "Kontrahent";

    public static final int toOsobaZapomniana = -1;

    /**
     * Lets other code see whether KontrKrajId was detected, because getKontrKrajId returns 0
     * instead of a stored value when it was not.
     */
    public static boolean isFieldKontrKrajId() {
        return locIsFieldKontrKrajId;
    }

    /**
     * Sprawdza czy pola opcjonalne są dostępne
     * w bazie danych. Gdy tak, to ustawia odpowiednie flagi klasowe na true.
     *
     * @param atServer   baza na serwerze
     * @param closeAtEnd jeśli true to resource.release()
     */
    public static void checkOptionalFields(ISqlDbResource atServer, boolean closeAtEnd) {
        try {
            HashSet<String> availFields;

            // Column names are tested in lowercase below, so a column counts as present only if
            // the returned set holds it in that exact form. On ESqlDbException the trace is
            // printed and every flag keeps the value it had before the call.
            availFields = TSqlDbNamedFactory.readColumnListForTable(atServer, "Kontrahent", false);
            if (availFields.contains("kodkarty")) {
                locIsFieldKodKarty = true;
            }

            if (availFields.contains("kartaaktywna")) {
                locIsFieldKartaAktywna = true;
            }

            if (availFields.contains("termwaznkarty")) {
                locIsFieldTermWaznKarty = true;
            }

            if (availFields.contains("nrdomu")) {
                locIsFieldNrDomu = true;
            }

            if (availFields.contains("nrlokalu")) {
                locIsFieldNrLokalu = true;
            }

            if (availFields.contains("poczta")) {
                locIsFieldPoczta = true;
            }

            if (availFields.contains("kontrkrajid")) {
                locIsFieldKontrKrajId = true;
            }

            if (availFields.contains("osoba")) {
                locIsFieldOsoba = true;
            }

        } catch (ESqlDbException e) {
            e.printStackTrace();
        } finally {
            // The release sits in finally, so it runs on success and on failure alike. Callers
            // that chain several calls on one resource pass false and release once themselves, as
            // the search wrappers further down do.
            if (closeAtEnd) {
                atServer.release();
            }
        }
    }

    /**
     * Reports whether the Osoba column was detected; getOsoba and setOsoba fall back to 0 and a
     * no-op when it was not.
     */
    public static boolean isFieldOsoba() {
        return locIsFieldOsoba;
    }

    public static void utworzFunkcjeDlaNIP(ISqlDbResource atServer, boolean closeAtEnd) {

        try {
            // Sprawdzenie czy funkcja już istnieje
            locIsNipFncExists = TSqlDbNamedFactory.checkIfFunctionExists("SetNumberOnly", atServer, false);

            // Creation is attempted only for MS SQL Server and Sybase. On any other engine the
            // flag stays as the existence check left it. The function removes every character that
            // is not a digit, so 'PL 123-456-78-90' becomes '1234567890'.
            if (!locIsNipFncExists) {
                if (atServer.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    String s = "CREATE FUNCTION [dbo].[SetNumberOnly](@InputString VARCHAR(1000))"
                            + " RETURNS VARCHAR(1000)"
                            + " AS"
                            + " BEGIN"
                            + " WHILE PATINDEX('%[^0-9]%',@InputString)>0"
                            + " SET @InputString = STUFF(@InputString,PATINDEX('%[^0-9]%',@InputString),1,'')"
                            + " RETURN @InputString"
                            + " END";
                    TSqlDbNamedFactory.writeStatic(atServer, s, "", false);

                    // The flag turns true only after writeStatic returns. If creation throws, the
                    // catch below swallows the error, the flag stays false and checkByNIP keeps
                    // the plain equality query.
                    locIsNipFncExists = true;

                } else if (atServer.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
                    // The same digit-stripping function in Sybase syntax, with a WHILE ... LOOP
                    // body and semicolon-terminated statements.
                    String s = "CREATE FUNCTION SetNumberOnly(InputString VARCHAR(1000)) RETURNS VARCHAR(1000)"
                            + " BEGIN"
                            + " WHILE PATINDEX('%[^0-9]%',InputString)>0 LOOP"
                            + " SET InputString =STUFF(InputString,PATINDEX('%[^0-9]%',InputString),1,'');"
                            + " END LOOP;"
                            + " RETURN InputString;"
                            + " END";

                    TSqlDbNamedFactory.writeStatic(atServer, s, "", false);

                    locIsNipFncExists = true;
                }
            }
        } catch (Throwable ex) {
            // Błąd tworzenia funkcji jest ignorowany
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }
    }

    public static Integer checkByCentrId(ISqlDbResource atServer, Integer aKontrIdCentr, boolean closeAtEnd) {
        Integer kontrId = null;

        try {
            // Returns the KontrId of a row whose CentrKontrId equals aKontrIdCentr, or null if
            // there is none. Rows are ordered by KontrId, so when several branches share one
            // central record the lowest id comes first. Database and record errors are both
            // swallowed, which makes a failure look the same as no match.
            String sql = "select CentrKontrId, KontrId from Kontrahent where CentrKontrId = :dCentrKontrId order by KontrId";
            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dCentrKontrId", aKontrIdCentr));
            UdrStruct udrContr = TSqlDbNamedFactory.readStructOrNullWithRowConv(atServer, sql, pList, new TKontrIdUdrRowConverter(), false);
            if (udrContr != null) {
                kontrId = udrContr.getFieldIntegerValue("KontrId");
            }
        } catch (ESqlDbException e) {
        } catch (UdrException e) {
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return kontrId;
    }

    /**
     * Collects the KontrId of every row linked to the given central id, in ascending order. An
     * error ends the loop and returns the ids gathered so far, so the result can be empty but is
     * never null.
     */
    public static ArrayList<Integer> wczytajByCentrId(ISqlDbResource atServer, Integer aKontrIdCentr, boolean closeAtEnd) {
        ArrayList<Integer> kontrIds = new ArrayList<>();

        try {
            String sql = "select CentrKontrId, KontrId from Kontrahent where CentrKontrId = :dCentrKontrId order by KontrId";
            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dCentrKontrId", aKontrIdCentr));

            UdrClosableIterator icUdrContr = TSqlDbNamedFactory.readIteratorWithRowConv(atServer, sql, pList, new TKontrIdUdrRowConverter(), false);
            while (icUdrContr.next()) {
                kontrIds.add(icUdrContr.getCurrentValue().getFieldIntegerValue("KontrId"));
            }

            icUdrContr.close();

        } catch (ESqlDbException e) {
        } catch (UdrException e) {
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return kontrIds;
    }

    /**
     * Primary-key existence check. It returns the stored KontrId when the row exists and null
     * otherwise. Errors are swallowed and also give null.
     */
    public static Integer checkByKontrId(ISqlDbResource atServer, Integer aKontrId, boolean closeAtEnd) {
        Integer kontrId = null;

        try {
            String sql = "select CentrKontrId, KontrId from Kontrahent where KontrId = :dKontrId";
            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
            UdrStruct udrContr = TSqlDbNamedFactory.readStructOrNullWithRowConv(atServer, sql, pList, new TKontrIdUdrRowConverter(), false);
            if (udrContr != null) {
                kontrId = udrContr.getFieldIntegerValue("KontrId");
            }
        } catch (ESqlDbException e) {
        } catch (UdrException e) {
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return kontrId;
    }

    /**
     * Odczytuje z tabeli <b>SklepKontr</b> KontrId dla <b>aIdSklepu</b> oraz <b>aIdKontrSklepu</b>.
     * Jeśli zapis nie istnieje to zwraca null.
     * <p>Wyjątki obsługiwane wewnatrz metody.
     *
     * @param atServer     serwer
     * @param aIdSklepu    id sklepu
     * @param aIdKontrSklp kontrId w Sklepie
     * @param closeAtEnd   jeśli true to resource.release()
     * @return <b>KontrId</b> lub <b>null</b> gdy nie istnieje
     */
    public static Integer checkBySklepKontrId(
            ISqlDbResource atServer,
            Integer aIdSklepu,
            Integer aIdKontrSklp,
            boolean closeAtEnd) {

        Integer kontrId = null;
        try {
            String s = "select * from SklepKontr where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dSklepId", aIdSklepu));
            pList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", aIdKontrSklp));
            // No row converter is passed here, and only the KontrId column of the SklepKontr row
            // is read from the result.
            UdrStruct udrSklepKontr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    atServer, s, pList, null, false);

            if (udrSklepKontr != null) {
                kontrId = udrSklepKontr.getFieldIntegerValue("KontrId");
            }

        } catch (ESqlDbException e) {
            // Both error types are printed and the method then returns null, so a caller cannot
            // tell a failure from a missing link.
            e.printStackTrace();
        } catch (UdrException e) {
            e.printStackTrace();
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return kontrId;
    }

    /**
     * Wczytuje kontrahenta o podanym KontrId.
     * <p>Wyjątki przekazywane na zewnątrz.
     *
     * @param atServer server
     * @param aKontrId id kontrahenta
     * @param closeAtEnd jeśli true to resource.release()
     * @return kontrahenta lub null gdy nie istnieje
     * @throws Exception
     */
    public static Pcm72Kontrahent wczytajById(ISqlDbResource atServer, Integer aKontrId, boolean closeAtEnd) throws Exception {
        // Any Throwable, unchecked ones included, is rethrown as an Exception whose message starts
        // with the method name and whose cause is the original.
        Pcm72Kontrahent kontr = null;
        try {
            String sql = "select * from Kontrahent where KontrId = :dKontrId";
            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
            UdrStruct udrKontr = TSqlDbNamedFactory.readStructOrNullWithRowConv(atServer, sql, pList, null, false);
            if (udrKontr != null) {
                kontr = new Pcm72Kontrahent(udrKontr);
            }
        } catch (Throwable e) {
            throw new Exception("[Pcm72Kontrahent.wczytajById] " + e.getMessage(), e);
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }
        return kontr;
    }

    /**
     * Adds aPktLoj to the loyalty points kept inside the Rezerwa1 option list: read, decode, add,
     * re-encode and update. The re-encoded text holds only the tokens zakodujRezerwa1 writes, so
     * other text stored in Rezerwa1 is not written back. Nothing happens when no row has this
     * KontrId. Errors reach the caller after the release.
     */
    public static void dodajPunkty(ISqlDbResource atServer, Integer aKontrId, INumber aPktLoj, boolean closeAtEnd) throws UdrException, ESqlDbException {
        try {
            String s = "select Rezerwa1 from Kontrahent where KontrId = :dKontrId";
            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
            UdrStruct kontrUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(atServer, s, pList, null, false);
            if (kontrUdr != null) {
                TPcmKontrahentRezerwa1 rezerwa1 = Pcm72Kontrahent.dekodujRezerwa1(kontrUdr.getFieldStringValue("Rezerwa1"));
                rezerwa1.setPunktyLojalnosciowe(rezerwa1.getPunktyLojalnosciowe().add(aPktLoj));

                // The update also stamps Zmiana with the server's getdate(), so the change
                // timestamp moves together with the new Rezerwa1.
                s = "update Kontrahent set Rezerwa1=:dRezerwa1, Zmiana=getdate() where KontrId = :dKontrId";
                pList = TSqlDbNamedFactory.createEmptyParamList();
                pList.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
                pList.add(TSqlDbNamedFactory.createParam("dRezerwa1", Pcm72Kontrahent.zakodujRezerwa1(rezerwa1)));
                TSqlDbNamedFactory.write(atServer, s, pList, "", false);
            }
        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw e;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }
    }

    /**
     * Dodaje wprowadzony stan początkowy punktów lojalnościowych do sumy
     * przechowywanej w opisie kontrahenta o znaczeniu Rezerwa8.
     *
     * @param atServer baza na serwerze
     * @param aKontrId kontrId 
     * @param aPktLoj ilość wprowadzanych punktów
     * @param closeAtEnd jeśli true to resource.release()
     * @throws Exception 
     */
    public static void dodajStanPoczPunktow(ISqlDbResource atServer, Integer aKontrId, INumber aPktLoj, boolean closeAtEnd) throws Exception {
        
        try {              
            Pcm72KontrOpis kontrOpis;
    
            // Reads the description entry with meaning znkoRezerwa8, whose text holds the running
            // total of starting points.
            kontrOpis = Pcm72KontrOpis.wczytaj(atServer, aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoRezerwa8.getWartosc(), false);
            
            INumber poczAktualne = TNumbersFactory.ZERO;
            // Unparsable text, or any other error in this block, leaves the current total at zero
            // instead of failing. The new total is then just aPktLoj.
            try {
                if (kontrOpis != null) {
                    poczAktualne = TNumbersFactory.createNumber(kontrOpis.getTekst());
                }
            } catch (Throwable e) {
            }
            INumber poczNowe = poczAktualne.add(aPktLoj);
            
            // When no entry exists yet, a new one is built with this KontrId and the znkoRezerwa8
            // meaning before its text is set.
            if (kontrOpis == null){
                kontrOpis = new Pcm72KontrOpis();
                        
                kontrOpis.setKontrId(aKontrId);
                kontrOpis.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoRezerwa8.getWartosc());
            }
            // The total is written with four decimal places: an old text of 10.0000 plus 2.5
            // points stores 12.5000.
            kontrOpis.setTekst(poczNowe.toStringFormatted("0.0000"));
                        
            // store gets false for closeAtEnd, so the release is left to this method's finally
            // block.
            kontrOpis.store(true, atServer, false);
            
        } catch (Throwable e) {
            throw new Exception("[Pcm72Kontrahent.dodajStanPoczPunktow] " + e.getMessage(), e);
                    
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }
    }
    
    /**
     * Odczytuje z tabeli <b>SklepKontr</b> SklepKontrId dla <b>aIdSklepu</b> oraz <b>aKontrId</b>.
     * Jeśli zapis nie istnieje to zwraca null.
     * <p>Wyjątki zgłaszane na zewnątrz.
     *
     * @param atServer server
     * @param aIdSklepu idSklepu
     * @param aKontrId idKontrahenta
     * @param closeAtEnd jeśli true to resource.release()
     * @return SklepKontrId lub null jeśli nie ma powiązania
     * @throws Exception
     */
    public static Integer checkByKontrIdSklepKontr(ISqlDbResource atServer, Integer aIdSklepu, Integer aKontrId, boolean closeAtEnd) throws Exception {
        Integer sklpKontrId = null;
        try {
            // Reverse of checkBySklepKontrId: it goes from shop id and KontrId to the shop's own
            // SklepKontrId. Unlike that method, it passes errors on, which affects the NIP, name
            // and card searches that call it inside their loops.
            String s = "select * from SklepKontr where SklepId = :dSklepId and KontrId = :dKontrId";

            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dSklepId", aIdSklepu));
            pList.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
            UdrStruct udrSklepKontr = TSqlDbNamedFactory.readStructOrNullWithRowConv(atServer, s, pList, null, false);

            if (udrSklepKontr != null) {
                sklpKontrId = udrSklepKontr.getFieldIntegerValue("SklepKontrId");
            }

        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw e;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return sklpKontrId;
    }

    public static boolean czyStalyKlient(ISqlDbResource atServer, Integer aKontrId, boolean closeAtEnd) throws Exception {
        boolean stalyKlient = false;

        try {
            // Any row in KontoLoj for this KontrId with Aktywne = 1 makes the customer count as
            // regular. Selecting the constant 1 is enough because only the presence of a row is
            // tested.
            String s = "select 1 from KontoLoj where KontrId = :dKontrId and Aktywne = 1";
            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
            UdrStruct odKonto = TSqlDbNamedFactory.readStructOrNullWithRowConv(atServer, s, pList, null, false);
            if (odKonto != null) {
                stalyKlient = true;
            }

        } catch (ESqlDbException e) {
            throw e;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return stalyKlient;
    }

    /**
     * Szuka kontrahenta o podanym NIP najpierw z aktywnością podaną w parametrze
     * <b>aktywny</b>. Gdy nie znajdzie, to szuka z przeciwną wartością parametru.
     *
     * @param atServer      serwer
     * @param aNIP          Nip
     * @param closeAtEnd    jeśli true to resource.release()
     * @param jakoGłówny    czy ma być tylko centralny lub filia
     * @param wSklepie      w sklepie (opcja <i>jakoGłówny</i> przestaje działać)
     * @param aktywny       czy najpierw szukać tylko aktywnych
     * @return kontrId lub null jeśli nie znalazł
     * @throws Exception
     */
    public static Integer checkByNIPJednoaktywny(ISqlDbResource atServer, String aNIP, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie, boolean aktywny) throws Exception {
        // closeAtEnd is applied once, after both searches have run.
        try {
            // The second pass flips aktywny. In checkByNIP, aktywny false means no condition on
            // Aktywny at all, not inactive rows only.
            Integer kontrId = checkByNIP(atServer, aNIP, false, jakoGłówny, wSklepie, aktywny);
            
            if (kontrId == null){
                kontrId = checkByNIP(atServer, aNIP, false, jakoGłówny, wSklepie, !aktywny);
            }
            
            return kontrId;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }
    }
    
    /**
     * Overload that searches only rows with Aktywny = 1.
     */
    public static Integer checkByNIP(ISqlDbResource atServer, String aNIP, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie) throws Exception {
        return Pcm72Kontrahent.checkByNIP(atServer, aNIP, closeAtEnd, jakoGłówny, wSklepie, true);
    }
    
    /**
     * Szuka kontrahenta o podanym NIP. Linia wyszukiwania zależy od <b>jakoGłówny</b>.
     * Jeśli wymagany kontrahent jest przekazywany do Sklepu to opcja <i>jakoGłówny</i>
     * nie działa.
     * <p>Wyjątki zgłaszane na zewnątrz.
     * @param atServer
     * @param aNIP
     * @param closeAtEnd
     * @param jakoGłówny
     * @param wSklepie
     * @param aktywny czy ma szukać tylko aktywnych
     * @return kontrId
     * @throws Exception 
     */
    public static Integer checkByNIP(ISqlDbResource atServer, String aNIP, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie, boolean aktywny) throws Exception {
        Integer kontrId = null;
        try {
            // The default query compares Nip exactly. When the helper function exists, both the
            // column and the parameter pass through SetNumberOnly, so '123-456-78-90' matches a
            // stored '1234567890'.
            String s = "select CentrKontrId, KontrId from Kontrahent where Nip = :dNip";

            if (locIsNipFncExists) {
                if (atServer.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    s = "select CentrKontrId, KontrId from Kontrahent where dbo.SetNumberOnly(Nip) = dbo.SetNumberOnly(:dNip)";

                } else if (atServer.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
                    s = "select CentrKontrId, KontrId from Kontrahent where SetNumberOnly(Nip) = SetNumberOnly(:dNip)";
                }
            }
            
            // aktywny true appends the Aktywny = 1 condition. false adds no condition, so active
            // and inactive rows are both scanned.
            if (aktywny)
                s += " and Aktywny = 1";

            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dNip", aNIP));

            UdrClosableIterator icUdrContr = TSqlDbNamedFactory.readIteratorWithRowConv(atServer, s, pList, new TKontrIdUdrRowConverter(), false);
            while (icUdrContr.next()) {
                UdrStruct udrKontr = icUdrContr.getCurrentValue();

                // Worked example with rows (KontrId 5, CentrKontrId 3) and (7, null). With
                // jakoGłówny, the result is 7, the first row without a positive central id, and
                // wSklepie is ignored. Otherwise 5 is taken. If wSklepie is 2 and SklepKontr
                // already links shop 2 to 5, then 5 is dropped and 7 is tested the same way.
                if (jakoGłówny) {
                    // Czy jest centralny
                    if (udrKontr.getFieldObjectValue("CentrKontrId") == null || udrKontr.getFieldIntegerValue("CentrKontrId") <= 0) {
                        kontrId = udrKontr.getFieldIntegerValue("KontrId");
                        break;
                    }
                } else {
                    // Zwraca pierwszy kontrahent
                    // Jeśli wskazano sklep, to sprawdza czy nie istnieje Powiązanie z kontrahentem
                    kontrId = udrKontr.getFieldIntegerValue("KontrId");
                    if (wSklepie != null) {
                        // closeAtEnd is false here, so the shared resource stays usable for the
                        // remaining rows and for the outer finally.
                        Integer sklepKontrId = Pcm72Kontrahent.checkByKontrIdSklepKontr(atServer, wSklepie, kontrId, false);
                        if (sklepKontrId != null)
                            kontrId = null;
                    }

                    // If every row is already linked to the shop, the loop runs to the end and
                    // kontrId stays null.
                    if (kontrId != null)
                        break;
                }
            }

            icUdrContr.close();

        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw e;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return kontrId;
    }

    /**
     * Szuka kontrahenta o podanej nazwie.
     * Jeśli wymagany kontrahent jest przekazywany do Sklepu to opcja <i>jakoGłówny</i>
     * nie działa.
     * <p>Wyjątki zgłaszane na zewnątrz.
     * @param atServer
     * @param aNazwa
     * @param closeAtEnd
     * @param jakoGłówny
     * @param wSklepie
     * @return kontrId lub null jeśli nie znalazł
     * @throws Exception 
     */
    public static Integer checkByNazwa(ISqlDbResource atServer, String aNazwa, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie) throws Exception {
        // Tries active rows first, then repeats the search without the Aktywny condition. The
        // resource is released once, at the end, when closeAtEnd is true.
        try {
            Integer kontrId = Pcm72Kontrahent.checkByNazwa(atServer, aNazwa, false, jakoGłówny, wSklepie, true);
            
            if (kontrId == null){
                kontrId = Pcm72Kontrahent.checkByNazwa(atServer, aNazwa, false, jakoGłówny, wSklepie, false);
            }
            
            return kontrId;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }
    }
    
    /**
     * Szuka kontrahenta o aktywności podanej w parametrze <b>aktywny</b>
     * o podanej nazwie. <b>jakoGłówny</b> steruje czy ma być centralny lub filia.
     * Jeśli szukany kontrahent jest przekazywany do Sklepu (wSklepie jest ustawione)
     * to opcja <i>jakoGłówny</i> nie działa.
     * <p>Wyjątki zgłaszane na zewnątrz.
     * @param atServer
     * @param aNazwa
     * @param closeAtEnd
     * @param jakoGłówny
     * @param wSklepie
     * @param aktywny czy ma szukać aktywnych
     * @return kontrId lub null jeśli nie znalazł
     * @throws Exception 
     */
    public static Integer checkByNazwa(ISqlDbResource atServer, String aNazwa, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie, boolean aktywny) throws Exception {
        Integer kontrId = null;
        try {
            // The name match is plain equality on Nazwa, with no digit normalisation as there is
            // for NIP. The row selection below follows the same rules as checkByNIP.
            String s = "select CentrKontrId, KontrId from Kontrahent where Nazwa = :dNazwa";
            
            if (aktywny)
                s += " and Aktywny = 1";

            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dNazwa", aNazwa));

            UdrClosableIterator icUdrContr = TSqlDbNamedFactory.readIteratorWithRowConv(atServer, s, pList, new TKontrIdUdrRowConverter(), false);
            while (icUdrContr.next()) {
                UdrStruct udrKontr = icUdrContr.getCurrentValue();

                if (jakoGłówny) {
                    // Czy jest centralny
                    if (udrKontr.getFieldObjectValue("CentrKontrId") == null || udrKontr.getFieldIntegerValue("CentrKontrId") <= 0) {
                        kontrId = udrKontr.getFieldIntegerValue("KontrId");
                        break;
                    }
                } else {
                    // Zwraca pierwszy kontrahent
                    // Jeśli wskazano sklep, to sprawdza czy nie istnieje Powiązanie z kontrahentem
                    kontrId = udrKontr.getFieldIntegerValue("KontrId");
                    if (wSklepie != null) {
                        Integer sklepKontrId = Pcm72Kontrahent.checkByKontrIdSklepKontr(atServer, wSklepie, kontrId, false);
                        if (sklepKontrId != null) {
                            kontrId = null;
                        }
                    }
                    if (kontrId != null) {
                        break;
                    }
                }
            }

            icUdrContr.close();

        } catch (Exception e) {
            throw e;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return kontrId;
    }
    
    /**
     * Szuka kontrahenta o podanym KodKarty z aktywnością <i>podaną w parametrze</i>.
     * Jeśli brak, to szuka z przeciwną wartością parametru <i>aktywny</i>.
     * Jeśli wymagany kontrahent jest przekazywany do Sklepu to opcja <i>jakoGłówny</i>
     * nie działa.
     * <p>Wyjątki zgłaszane na zewnątrz.
     * @param atServer
     * @param aKod
     * @param closeAtEnd
     * @param jakoGłówny
     * @param wSklepie
     * @param aktywny czy prefereowac kontrahenta aktywnego 
     * @return kontrId lub null jeśli nie znalazł
     * @throws Exception 
     */
    public static Integer checkByKodKartyJednoaktywny(ISqlDbResource atServer, String aKod, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie, boolean aktywny) throws Exception {
        try {
            // Same two-pass pattern as checkByNIPJednoaktywny, with the order of the passes set by
            // aktywny.
            Integer kontrId = Pcm72Kontrahent.checkByKodKarty(atServer, aKod, false, jakoGłówny, wSklepie, aktywny);
            
            if (kontrId == null){
                kontrId = Pcm72Kontrahent.checkByKodKarty(atServer, aKod, false, jakoGłówny, wSklepie, !aktywny);
            }
            
            return kontrId;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }
    }

    /**
     * Overload that searches only rows with Aktywny = 1.
     */
    public static Integer checkByKodKarty(ISqlDbResource atServer, String aKod, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie) throws Exception {
        return Pcm72Kontrahent.checkByKodKarty(atServer, aKod, closeAtEnd, jakoGłówny, wSklepie, true);
    }
    
    /**
     * Szuka kontrahenta o aktywności <i>aktywny</i> o podanym KodKarty.
     * <b>jakoGłówny</b> steruje czy ma być centralny lub filia.
     * Jeśli szukany kontrahent jest przekazywany do Sklepu (wSklepie jest ustawione)
     * to opcja <i>jakoGłówny</i> nie działa.
     * <p>Wyjątki zgłaszane na zewnątrz.
     * @param atServer
     * @param aKod
     * @param closeAtEnd
     * @param jakoGłówny
     * @param wSklepie
     * @param aktywny
     * @return kontrId lub null jeśli nie znalazł
     * @throws Exception 
     */
    public static Integer checkByKodKarty(ISqlDbResource atServer, String aKod, boolean closeAtEnd, boolean jakoGłówny, Integer wSklepie, boolean aktywny) throws Exception {
        Integer kontrId = null;
        try {
            // The card code is compared exactly. The rest follows checkByNIP: an optional Aktywny
            // condition, a preference for the central record with jakoGłówny, and exclusion of
            // rows already linked to the shop otherwise.
            String s = "select CentrKontrId, KontrId from Kontrahent where KodKarty = :dKod";

            if (aktywny)
                s += " and Aktywny = 1";

            ArrayList<Object> pList = TSqlDbNamedFactory.createEmptyParamList();
            pList.add(TSqlDbNamedFactory.createParam("dKod", aKod));

            UdrClosableIterator icUdrContr = TSqlDbNamedFactory.readIteratorWithRowConv(atServer, s, pList, new TKontrIdUdrRowConverter(), false);
            while (icUdrContr.next()) {
                UdrStruct udrKontr = icUdrContr.getCurrentValue();

                if (jakoGłówny) {
                    // Czy jest centralny
                    if (udrKontr.getFieldObjectValue("CentrKontrId") == null || udrKontr.getFieldIntegerValue("CentrKontrId") <= 0) {
                        kontrId = udrKontr.getFieldIntegerValue("KontrId");
                        break;
                    }
                } else {
                    // Zwraca pierwszy kontrahent
                    // Jeśli wskazano sklep, to sprawdza czy nie istnieje Powiązanie z kontrahentem
                    kontrId = udrKontr.getFieldIntegerValue("KontrId");
                    if (wSklepie != null) {
                        Integer sklepKontrId = Pcm72Kontrahent.checkByKontrIdSklepKontr(atServer, wSklepie, kontrId, false);
                        if (sklepKontrId != null) {
                            kontrId = null;
                        }
                    }
                    if (kontrId != null) {
                        break;
                    }
                }
            }

            icUdrContr.close();

        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw e;
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return kontrId;
    }    
    /**
     * Uses the town when there is no street, then appends the house and flat numbers. Ulica empty,
     * Miasto 'Dąbrowa', NrDomu '12' and NrLokalu '3' give 'Dąbrowa 12/3'. The flat is joined with
     * '/' even without a house number, so 'Polna' with only NrLokalu '3' gives 'Polna/3'.
     */
    public String getUlicaDomLokal() {
        String adres = "";

        if (getUlica().length() > 0) {
            adres = adres + getUlica();
        } else {
            adres = adres + getMiasto();
        }

        if (getNrDomu().length() > 0) {
            adres = adres + " " + getNrDomu();
        }

        if (getNrLokalu().length() > 0) {
            adres = adres + "/" + getNrLokalu();
        }

        return adres;
    }

    /**
     * Zwraca adres scalony do jednego pola.
     *
     * @return adres
     */
    public String getAdres() {
        // Builds the street part first: the street, followed by ' house' and '/flat' only when a
        // street is present. If the postcode or the town is set, a locality part follows after ',
        // '.
        String ret = "";

        ret = getUlica().trim();
        if (!ret.isEmpty()) {
            if (!getNrDomu().trim().isEmpty()) {
                ret = ret + " " + this.getNrDomu();
            }
            if (!getNrLokalu().trim().isEmpty()) {
                ret = ret + "/" + this.getNrLokalu();
            }
        }

        if (!getKod().trim().isEmpty() || !getMiasto().trim().isEmpty()) {
            // Coś wpisano
            if (!ret.isEmpty()) {
                ret = ret + ", ";
            }

            // Branch for a post office that is set and differs from the town, ignoring case. Ulica
            // 'Polna', NrDomu '5', NrLokalu '2', Kod '87-600', Miasto 'Dąbrowa' and Poczta 'Lipno'
            // give 'Polna 5/2, Dąbrowa 87-600 Lipno': town, then postcode, then post office.
            if (getPoczta().length() != 0 && !getPoczta().toUpperCase().equalsIgnoreCase(getMiasto().toUpperCase())) {
                // Poczta różni się od miasta
                boolean miastoWstawione = false;
                if (!getMiasto().trim().isEmpty()) {
                    miastoWstawione = true;
                    ret = ret + getMiasto().trim();
                    // House and flat numbers go after the town only when no street was written, so
                    // they never appear twice.
                    if (getUlica().trim().isEmpty()) {
                        if (!getNrDomu().trim().isEmpty()) {
                            ret = ret + " " + getNrDomu();
                        }
                        if (!getNrLokalu().trim().isEmpty()) {
                            ret = ret + "/" + getNrLokalu();
                        }
                    }
                }
                if (!getKod().trim().isEmpty()) {
                    if (miastoWstawione) {
                        ret = ret + " ";
                    }
                    // After the postcode the flag only means that something has been written, so
                    // the post office gets a separating space.
                    miastoWstawione = true;
                    ret = ret + getKod().trim();
                }
                if (!getPoczta().trim().isEmpty()) {
                    if (miastoWstawione) {
                        ret = ret + " ";
                    }
                    ret = ret + getPoczta().trim();
                }
            } else {
                // Poczta pusta lub taka sama jak miasto
                if (!getKod().trim().isEmpty()) {
                    // In this branch the postcode comes before the town. With no street, Kod
                    // '00-950', Miasto 'Dąbrowa', NrDomu '12' and Poczta empty, the result is
                    // '00-950 Dąbrowa 12'.
                    ret = ret + getKod().trim();
                }
                if (!getMiasto().trim().isEmpty()) {
                    if (!getKod().trim().isEmpty()) {
                        ret = ret + " ";
                    }
                    ret = ret + getMiasto().trim();
                    if (getUlica().trim().isEmpty()) {
                        if (!getNrDomu().trim().isEmpty()) {
                            ret = ret + " " + getNrDomu();
                        }
                        if (!getNrLokalu().trim().isEmpty()) {
                            ret = ret + "/" + getNrLokalu();
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * When a street exists and the post office differs from the town, the town comes first. Ulica
     * 'Polna', Miasto 'Dąbrowa', Kod '87-600' and Poczta 'Lipno' give 'Dąbrowa, 87-600 Lipno'.
     * Without a street the town is left out at this point and the line becomes '87-600 Lipno'.
     */
    public String getMiastoPoczta() {
        String adres = "";

        if (getUlica().length() > 0) {
            if (getPoczta().length() > 0 && !(getMiasto().equalsIgnoreCase(getPoczta()))) {
                adres = adres + getMiasto();
            }
        }

        if (getKod().length() > 0) {
            if (adres.length() > 0) {
                adres = adres + ", ";
            }
            adres = adres + getKod();
        }

        // The post office is the preferred final word; the town is used only when Poczta is empty.
        // Kod '87-600' with Miasto 'Dąbrowa' gives '87-600 Dąbrowa'.
        if (getPoczta().length() > 0) {
            adres = adres + " " + getPoczta();
        } else {
            adres = adres + " " + getMiasto();
        }

        return adres;
    }

    /**
     * Przygotowuje lista tekstów do kontrahenta (odbiorcy)
     *
     * @param atServer server
     * @param aKontrId kontrahent dla którego mają być teksty
     * @param closeAtEnd     jeśli true, to resource.release()
     * @return lista tekstów
     * @throws Exception
     */
    public static ArrayList<Pcm72TekstDok> przygotujTekstyKontrahenta(ISqlDbResource atServer, int aKontrId, boolean closeAtEnd) throws Exception {
        ArrayList<Pcm72TekstDok> tekstyDok = new ArrayList<>();

        try {
            Pcm72Kontrahent kontrahent;

            // Loads the record with closeAtEnd false. A missing KontrId makes the method return
            // null rather than an empty list, and the finally block still releases the resource.
            kontrahent = Pcm72Kontrahent.wczytajById(atServer, aKontrId, false);
            if (kontrahent == null) {
                return null;
            }

            // Each text below is added only when it is not empty, so the list length depends on
            // the data. The combined address comes from getAdres, built from the same fields.
            Pcm72KontrOpis kontrOpis;

            // Pierwszy argument Pcm72TekstDok to kod znaczenia tekstu dokumentu
            if (kontrahent.getNazwa().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(88, kontrahent.getNazwa()));
            }

            if (kontrahent.getNip().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(93, kontrahent.getNip()));
            }

            if (kontrahent.getUlica().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(89, kontrahent.getUlica()));
            }

            if (kontrahent.getKod().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(90, kontrahent.getKod()));
            }

            if (kontrahent.getMiasto().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(91, kontrahent.getMiasto()));
            }

            if (kontrahent.getAdres().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(92, kontrahent.getAdres()));
            }

            if (kontrahent.getBank().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(147, kontrahent.getBank()));
            }

            if (kontrahent.getKonto().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(148, kontrahent.getKonto()));
            }

            if (kontrahent.getNrDomu().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(145, kontrahent.getNrDomu()));
            }

            if (kontrahent.getNrLokalu().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(146, kontrahent.getNrLokalu()));
            }

            if (kontrahent.getPoczta().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(152, kontrahent.getPoczta()));
            }

            if (kontrahent.getNaPrzelewie1().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(94, kontrahent.getNaPrzelewie1()));
            }

            if (kontrahent.getNaPrzelewie2().length() > 0) {
                tekstyDok.add(new Pcm72TekstDok(95, kontrahent.getNaPrzelewie2()));
            }

            // Country code and name come from Pcm72Kraj and are added only when that row is found.
            if (kontrahent.getKontrKrajId() != null) {
                Pcm72Kraj kraj = Pcm72Kraj.wczytaj(atServer, kontrahent.getKontrKrajId(), false);
                if (kraj != null) {
                    tekstyDok.add(new Pcm72TekstDok(154, kraj.getKod()));
                    tekstyDok.add(new Pcm72TekstDok(153, kraj.getNazwa()));
                }
            }

            // Province, county and commune texts come from separate description entries. Each is
            // looked up by its meaning and skipped when absent.
            kontrOpis = Pcm72KontrOpis.wczytaj(atServer, aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc(), false);
            if (kontrOpis != null) {
                tekstyDok.add(new Pcm72TekstDok(149, kontrOpis.getTekst()));
            }

            kontrOpis = Pcm72KontrOpis.wczytaj(atServer, aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc(), false);
            if (kontrOpis != null) {
                tekstyDok.add(new Pcm72TekstDok(150, kontrOpis.getTekst()));
            }

            kontrOpis = Pcm72KontrOpis.wczytaj(atServer, aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc(), false);
            if (kontrOpis != null) {
                tekstyDok.add(new Pcm72TekstDok(151, kontrOpis.getTekst()));
            }

        } catch (Throwable e) {
            // Any failure, including one from Pcm72Kraj or Pcm72KontrOpis, is rethrown as an
            // Exception with the same message and the original as its cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return tekstyDok;
    }

    /**
     * Przygotowuje lista tekstów do kontrahenta (platnika)
     *
     * @param atServer server
     * @param aKontrId kontrahent dla którego mają być teksty
     * @param closeAtEnd     jeśli true, to resource.release()
     * @return lista tekstów
     * @throws Exception
     */
    public static ArrayList<Pcm72TekstDok> przygotujTekstyPlatnika(ISqlDbResource atServer, int aKontrId, boolean closeAtEnd) throws Exception {
        ArrayList<Pcm72TekstDok> tekstyDok = new ArrayList<>();

        try {
            Pcm72Kontrahent kontrahent;

            kontrahent = Pcm72Kontrahent.wczytajById(atServer, aKontrId, false);
            if (kontrahent == null) {
                return null;
            }

            // Unlike the recipient variant, the thirteen field texts below are always added, empty
            // values included, each under its own payer code.
            Pcm72KontrOpis kontrOpis;

            // Pierwszy argument Pcm72TekstDok to kod znaczenia tekstu dokumentu
            tekstyDok.add(new Pcm72TekstDok(157, kontrahent.getNazwa()));
            tekstyDok.add(new Pcm72TekstDok(162, kontrahent.getNip()));
            tekstyDok.add(new Pcm72TekstDok(158, kontrahent.getUlica()));
            tekstyDok.add(new Pcm72TekstDok(159, kontrahent.getKod()));
            tekstyDok.add(new Pcm72TekstDok(160, kontrahent.getMiasto()));
            tekstyDok.add(new Pcm72TekstDok(161, kontrahent.getAdres()));
            tekstyDok.add(new Pcm72TekstDok(167, kontrahent.getBank()));
            tekstyDok.add(new Pcm72TekstDok(168, kontrahent.getKonto()));
            tekstyDok.add(new Pcm72TekstDok(165, kontrahent.getNrDomu()));
            tekstyDok.add(new Pcm72TekstDok(166, kontrahent.getNrLokalu()));
            tekstyDok.add(new Pcm72TekstDok(172, kontrahent.getPoczta()));
            tekstyDok.add(new Pcm72TekstDok(163, kontrahent.getNaPrzelewie1()));
            tekstyDok.add(new Pcm72TekstDok(164, kontrahent.getNaPrzelewie2()));

            if (kontrahent.getKontrKrajId() != null) {
                Pcm72Kraj kraj = Pcm72Kraj.wczytaj(atServer, kontrahent.getKontrKrajId(), false);
                if (kraj != null) {
                    tekstyDok.add(new Pcm72TekstDok(174, kraj.getKod()));
                    tekstyDok.add(new Pcm72TekstDok(173, kraj.getNazwa()));
                }
            }

            // Province, county and commune follow the same conditional rule as for the recipient,
            // but with the payer codes.
            kontrOpis = Pcm72KontrOpis.wczytaj(atServer, aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc(), false);
            if (kontrOpis != null) {
                tekstyDok.add(new Pcm72TekstDok(169, kontrOpis.getTekst()));
            }

            kontrOpis = Pcm72KontrOpis.wczytaj(atServer, aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc(), false);
            if (kontrOpis != null) {
                tekstyDok.add(new Pcm72TekstDok(170, kontrOpis.getTekst()));
            }

            kontrOpis = Pcm72KontrOpis.wczytaj(atServer, aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc(), false);
            if (kontrOpis != null) {
                tekstyDok.add(new Pcm72TekstDok(171, kontrOpis.getTekst()));
            }

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeAtEnd) {
                atServer.release();
            }
        }

        return tekstyDok;
    }

    /**
     * Builds an empty record by running updateStructure over a new empty TBasicUdrStruct, so it
     * registers the same column set as a loaded record. The optional columns it includes depend on
     * the flags at construction time.
     */
    public Pcm72Kontrahent() {
        super();

        TBasicUdrStruct newStruct = new TBasicUdrStruct();
        updateStructure(newStruct, false);
    }

    /**
     * Loads into this existing instance. The factory receives closeAtEnd and the error text for a
     * failed read, and the row read is then passed through updateStructure.
     */
    public void read(int AKontrId, ISqlDbResource atServer, boolean closeAtEnd) throws ESqlDbException {
        UdrStruct rStruct;

        rStruct = TSqlDbNamedFactory.readStructWithRowConv(atServer,
                "select * from Kontrahent where KontrId = :dKontrId",
                TSqlDbNamedFactory.createOneIntParamList("dKontrId",AKontrId),
                null,
                "Błąd odczytu kontrahenta",
                closeAtEnd);

        updateStructure(rStruct, false);
    }

    /**
     * Wraps a row read elsewhere, for example by wczytajById. The optional columns taken from it
     * depend on the flags at this moment.
     */
    public Pcm72Kontrahent(UdrStruct akontr) {
        super();

        updateStructure(akontr, false);
    }

    public UdrStruct asUdr() {
        return super.toUdr(false);
    }

    public void addMaxKredyt(INumber val) {
        addDecimal("MaxKredyt", val);
    }

    public void addRabatDost(INumber val) {
        addDecimal("RabatDost", val);
    }

    public void addRabatOdb(INumber val) {
        addDecimal("RabatOdb", val);
    }

    public Integer getAktywny() {
        return getInteger("Aktywny");
    }

    public Integer getAkwId() {
        return getInteger("AkwId");
    }

    public String getBank() {
        return getString("Bank");
    }

    public Integer getCentrKontrId() {
        return getInteger("CentrKontrId");
    }

    public Integer getCzasRealZam() {
        return getInteger("CzasRealZam");
    }

    public Integer getDostawca() {
        return getInteger("Dostawca");
    }

    public String getEMail() {
        return getString("EMail");
    }

    public String getFax() {
        return getString("Fax");
    }

    public Integer getFormaPlatDost() {
        return getInteger("FormaPlatDost");
    }

    public Integer getFormaPlatOdb() {
        return getInteger("FormaPlatOdb");
    }

    public String getIndeksCentr() {
        return getString("IndeksCentr");
    }

    /**
     * KartaAktywna is optional. Until checkOptionalFields has seen the column, this returns 0
     * instead of reading a field that updateStructure never registered.
     */
    public Integer getKartaAktywna() {
        if (!locIsFieldKartaAktywna)
            return 0;
        else
            return getInteger("KartaAktywna");
    }

    public String getKod() {
        return getString("Kod");
    }

    /**
     * Returns an empty string without touching the record when the KodKarty column was not
     * detected.
     */
    public String getKodKarty() {
        if (!locIsFieldKodKarty)
            return "";
        else
            return getString("KodKarty");
    }

    public String getKodKontr() {
        return getString("KodKontr");
    }

    public String getKonto() {
        return getString("Konto");
    }

    public Integer getKontrId() {
        return getInteger("KontrId");
    }

    public INumber getMaxKredyt() {
        return getDecimal("MaxKredyt");
    }

    public Integer getMaxPoTermPlat() {
        return getInteger("MaxPoTermPlat");
    }

    public String getMiasto() {
        return getString("Miasto");
    }

    public String getNaPrzelewie1() {
        return getString("NaPrzelewie1");
    }

    public String getNaPrzelewie2() {
        return getString("NaPrzelewie2");
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public String getNip() {
        return getString("Nip");
    }

    public String getNrAnalityki() {
        return getString("NrAnalityki");
    }

    public Integer getOdbiorca() {
        return getInteger("Odbiorca");
    }

    public Integer getPoziomRabatu() {
        return getInteger("PoziomRabatu");
    }

    public Integer getProducent() {
        return getInteger("Producent");
    }

    public INumber getRabatDost() {
        return getDecimal("RabatDost");
    }

    public INumber getRabatOdb() {
        return getDecimal("RabatOdb");
    }

    public String getRezerwa1() {
        return getString("Rezerwa1");
    }

    public String getRezerwa2() {
        return getString("Rezerwa2");
    }

    public String getSkrot() {
        return getString("Skrot");
    }

    public Integer getStaly() {
        return getInteger("Staly");
    }

    public String getTelefon() {
        return getString("Telefon");
    }

    public Integer getTermPlatDost() {
        return getInteger("TermPlatDost");
    }

    public Integer getTermPlatOdb() {
        return getInteger("TermPlatOdb");
    }

    /**
     * Without the TermWaznKarty column, each call returns a new value from
     * TDateTimeFactory.createDateTime() instead of a stored date.
     */
    public IDateTime getTermWaznKarty() {
        if (!locIsFieldTermWaznKarty)
            return TDateTimeFactory.createDateTime();

        return getDate("TermWaznKarty");
    }
    
    public String getUlica() {
        return getString("Ulica");
    }

    public Integer getZakPracChron() {
        return getInteger("ZakPracChron");
    }

    public IDateTime getZmiana() {
        return getDate("Zmiana");
    }

    public void setAktywny(Integer val) {
        setInteger("Aktywny", val);
    }

    public void setAkwId(Integer val) {
        setInteger("AkwId", val);
    }

    public void setBank(String val) {
        setString("Bank", val);
    }

    public void setCentrKontrId(Integer val) {
        setInteger("CentrKontrId", val);
    }

    public void setCzasRealZam(Integer val) {
        setInteger("CzasRealZam", val);
    }

    public void setDostawca(Integer val) {
        setInteger("Dostawca", val);
    }

    public void setEMail(String val) {
        setString("EMail", val);
    }

    public void setFax(String val) {
        setString("Fax", val);
    }

    public void setFormaPlatDost(Integer val) {
        setInteger("FormaPlatDost", val);
    }

    public void setFormaPlatOdb(Integer val) {
        setInteger("FormaPlatOdb", val);
    }

    public void setIndeksCentr(String val) {
        setString("IndeksCentr", val);
    }

    /**
     * Setters of optional columns silently ignore the value when the column was not detected.
     */
    public void setKartaAktywna(Integer val) {
        if (!locIsFieldKartaAktywna)
            return;
        
        setInteger("KartaAktywna", val);
    }

    public void setKod(String val) {
        setString("Kod", val);
    }

    public void setKodKarty(String val) {
        if (!locIsFieldKodKarty)
            return;
        
        setString("KodKarty", val);
    }

    public void setKodKontr(String val) {
        setString("KodKontr", val);
    }

    public void setKonto(String val) {
        setString("Konto", val);
    }

    public void setKontrId(Integer val) {
        setInteger("KontrId", val);
    }

    public void setMaxKredyt(INumber val) {
        setDecimal("MaxKredyt", val);
    }

    public void setMaxPoTermPlat(Integer val) {
        setInteger("MaxPoTermPlat", val);
    }

    public void setMiasto(String val) {
        setString("Miasto", val);
    }

    public void setNaPrzelewie1(String val) {
        setString("NaPrzelewie1", val);
    }

    public void setNaPrzelewie2(String val) {
        setString("NaPrzelewie2", val);
    }

    public void setNazwa(String val) {
        setString("Nazwa", val);
    }

    public void setNip(String val) {
        setString("Nip", val);
    }

    public void setNrAnalityki(String val) {
        setString("NrAnalityki", val);
    }

    public void setOdbiorca(Integer val) {
        setInteger("Odbiorca", val);
    }

    public void setPoziomRabatu(Integer val) {
        setInteger("PoziomRabatu", val);
    }

    public void setProducent(Integer val) {
        setInteger("Producent", val);
    }

    public void setRabatDost(INumber val) {
        setDecimal("RabatDost", val);
    }

    public void setRabatOdb(INumber val) {
        setDecimal("RabatOdb", val);
    }

    public void setRezerwa1(String val) {
        setString("Rezerwa1", val);
    }

    public void setRezerwa2(String val) {
        setString("Rezerwa2", val);
    }

    public void setSkrot(String val) {
        setString("Skrot", val);
    }

    public void setStaly(Integer val) {
        setInteger("Staly", val);
    }

    public void setTelefon(String val) {
        setString("Telefon", val);
    }

    public void setTermPlatDost(Integer val) {
        setInteger("TermPlatDost", val);
    }

    public void setTermPlatOdb(Integer val) {
        setInteger("TermPlatOdb", val);
    }

    public void setTermWaznKarty(IDateTime val) {
        if (!locIsFieldTermWaznKarty)
            return;
        
        setDate("TermWaznKarty", val);
    }

    public void setUlica(String val) {
        setString("Ulica", val);
    }

    public void setZakPracChron(Integer val) {
        setInteger("ZakPracChron", val);
    }

    public void setZmiana(IDateTime val) {
        setDate("Zmiana", val);
    }

    /**
     * Reduces each result row to two integer fields, KontrId at index 0 and CentrKontrId at index
     * 1, for the lookups that need only the ids.
     */
    private static class TKontrIdUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap aUdrColMap) {
            // The output map is fixed and does not depend on aUdrColMap. convertRow uses the map
            // it is given to find the source columns.
            UdrColumnMap rslt = UdrFactory.createColumnMap();
            rslt.put("KontrId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            rslt.put("CentrKontrId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));

            return rslt;
        }

        @Override
        public Object[] convertRow(UdrColumnMap colMap, Object[] in) throws UdrException {
            Object[] res = new Object[2];
            // KontrId goes through getKeyIdAsInt. A null CentrKontrId stays null, which the search
            // loops treat as a central record.
            res[0] = UdrFactory.getKeyIdAsInt(in[colMap.get("KontrId").getColumnNumber()]);

            res[1] = null;
            if (in[colMap.get("CentrKontrId").getColumnNumber()] != null) {
                res[1] = UdrFactory.getKeyIdAsInt(in[colMap.get("CentrKontrId").getColumnNumber()]);
            }

            return res;
        }
    }

    public void setKontrKrajId(Integer val) {
        if (!locIsFieldKontrKrajId)
            return;

        setInteger("KontrKrajId", val);
    }

    public Integer getKontrKrajId() {
        if (!locIsFieldKontrKrajId)
            return 0;

        return getInteger("KontrKrajId");
    }

    public void setNrDomu(String val) {
        if (!locIsFieldNrDomu)
            return;
        
        setString("NrDomu", val);
    }

    public String getNrDomu() {
        if (!locIsFieldNrDomu)
            return "";

        return getString("NrDomu");
    }

    public void setNrLokalu(String val) {
        if (!locIsFieldNrLokalu)
            return;
        
        setString("NrLokalu", val);
    }

    public String getNrLokalu() {
        if (!locIsFieldNrLokalu)
            return "";

        return getString("NrLokalu");
    }

    public void setPoczta(String val) {
        if (!locIsFieldPoczta)
            return;
        
        setString("Poczta", val);
    }

    public String getPoczta() {
        if (!locIsFieldPoczta)
            return "";

        return getString("Poczta");
    }

    public void setOsoba(Integer val) {
        if (!locIsFieldOsoba)
            return;
        
        setInteger("Osoba", val);
    }

    public Integer getOsoba() {
        if (!locIsFieldOsoba)
            return 0;

        return getInteger("Osoba");
    }

    /**
     * Registers every column through the put* helper for its type, taking values from aStruct.
     * Optional columns are registered only when their static flag is set, so a record built before
     * checkOptionalFields lacks them.
     */
    private void updateStructure(UdrStruct aStruct, boolean getAsAttachedToDataRow) {
        putInteger("KontrId", aStruct);
        putInteger("AkwId", aStruct);
        putString("Nazwa", aStruct);
        putString("NaPrzelewie1", aStruct);
        putString("NaPrzelewie2", aStruct);
        putString("Skrot", aStruct);
        putString("Ulica", aStruct);
        putString("Kod", aStruct);
        putString("Miasto", aStruct);
        putString("Telefon", aStruct);
        putString("Fax", aStruct);
        putString("EMail", aStruct);
        putString("Bank", aStruct);
        putString("Konto", aStruct);
        putString("Nip", aStruct);
        putInteger("Staly", aStruct);
        putInteger("Dostawca", aStruct);
        putDecimal("RabatDost", aStruct);
        putInteger("FormaPlatDost", aStruct);
        putInteger("TermPlatDost", aStruct);
        putInteger("CzasRealZam", aStruct);
        putInteger("Producent", aStruct);
        putInteger("Odbiorca", aStruct);
        putDecimal("RabatOdb", aStruct);
        putInteger("FormaPlatOdb", aStruct);
        putInteger("TermPlatOdb", aStruct);
        putDecimal("MaxKredyt", aStruct);
        putInteger("MaxPoTermPlat", aStruct);
        
        if (locIsFieldKodKarty) putString("KodKarty", aStruct);
        
        if (locIsFieldKartaAktywna) putInteger("KartaAktywna", aStruct);
        
        if (locIsFieldTermWaznKarty) putDate("TermWaznKarty", aStruct);
        
        putInteger("PoziomRabatu", aStruct);
        putString("NrAnalityki", aStruct);
        putString("KodKontr", aStruct);
        putInteger("ZakPracChron", aStruct);
        putInteger("Aktywny", aStruct);
        putString("Rezerwa1", aStruct);
        putString("Rezerwa2", aStruct);
        putInteger("CentrKontrId", aStruct);
        putDate("Zmiana", aStruct);
        putString("IndeksCentr", aStruct);

        if (locIsFieldKontrKrajId) {
            putInteger("KontrKrajId", aStruct);
        }

        if (locIsFieldNrDomu) {
            putString("NrDomu", aStruct);
        }

        if (locIsFieldNrLokalu) {
            putString("NrLokalu", aStruct);
        }

        if (locIsFieldPoczta) {
            putString("Poczta", aStruct);
        }

        if (locIsFieldOsoba) {
            putInteger("Osoba", aStruct);
        }

        // Ends with setChangeFlag. store calls clearChangeFlag after writing, and clearFlagKontrId
        // clears only the KontrId flag.
        super.setChangeFlag();
    }

    /**
     * Czyści flagę zmiany na polu <i>KontrId</i>.
     */
    public void clearFlagKontrId() {
        super.clearChangeFlag("KontrId");
    }

    /**
     * Zapisuje kontrahenta; przy Insert w SQL Server pole <i>KontrId</i> traktowane jest jako identity.
     * 
     * @param aForceInsert gdy true i KontrId nie jest nullem, to aktualizuje istniejący
     * rekord lub go dodaje; w przeciwnym razie zawsze wykonuje Insert
     * @param atServer
     * @param closeAtEnd
     * @throws ESqlDbException 
     */
    public void store(boolean aForceInsert, ISqlDbResource atServer, boolean closeAtEnd) throws ESqlDbException {
        try {
            int lastAddedId = -1;

            // With aForceInsert and a KontrId, a key lookup decides between update and insert.
            // Every other case inserts directly. For example, KontrId 42 with no row 42 gives an
            // insert, and repeating the same call afterwards gives an update.
            if (aForceInsert && getKontrId() != null) {
                // jest polecenie zrobienia Insert lub Update

                // sprawdzenie czy Insert czy Update
                boolean zapisWgLasta = false;
                // The key-only parameter list built here serves both the existence check and the
                // update statement.
                ArrayList<Object> aParamList = prepareParams(true, idFlds);
                String sqlNr = "select KontrId from " + tableName + " where KontrId = :dKontrId";
                UdrStruct udrLAst = TSqlDbNamedFactory.readStructOrNullWithRowConv(atServer, sqlNr, aParamList, null, false);
                if (udrLAst != null) {
                    zapisWgLasta = true;
                }

                if (zapisWgLasta) {
                    // Update rekordu
                    TSqlDbNamedFactory.write(atServer, prepareUpdateSql(true, tableName, idFlds, tsFlds), aParamList, "", false);

                } else {
                    // Insert nowego
                    String sIdnt = "";
                    // On MS SQL Server the prefix from prepareIdentityInsert is put in front of
                    // the insert text. Other engines get the plain insert.
                    if (atServer.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                        sIdnt = prepareIdentityInsert(tableName, idFlds, true);

                    // Passing getLastAddedIdSql makes write return the id of the new row, which is
                    // kept in lastAddedId.
                    lastAddedId = TSqlDbNamedFactory.write(atServer, sIdnt + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), atServer.getLastAddedIdSql(), false);
                }

            } else {
                // wymuszenie zrobienia Insert

                String sIdnt = "";
                if (atServer.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                    sIdnt = prepareIdentityInsert(tableName, idFlds, true);

                lastAddedId = TSqlDbNamedFactory.write(atServer, sIdnt + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), atServer.getLastAddedIdSql(), false);
            }

            // The change flags are cleared only after the write returns. A thrown ESqlDbException
            // skips this and leaves them set.
            clearChangeFlag();
            
            // The returned id is used only when the record had no KontrId, so a new record gets,
            // for example, id 57. An explicit KontrId is never overwritten.
            if (lastAddedId != -1 && getKontrId() == null)
                setKontrId(lastAddedId);

        } finally {
            if (closeAtEnd) atServer.release();
        }
    }

    @Override
    public Object clone() {
        // Builds an empty record through the default constructor, then has the superclass copy
        // this record's elements into it.
        Pcm72Kontrahent kontr = new Pcm72Kontrahent();
        super.copyTo(kontr.elements);

        return kontr;
    }

    /**
     * Dekoduje listę parametrów kontrahénta zawartą we
     * właściwości kontrahenta <i>Rezerwa1</i>.
     *
     * @param aLista lista parametrow
     * @return parametry rozpoznane z listy
     */
    public static TPcmKontrahentRezerwa1 dekodujRezerwa1(String aLista) {
        // Matching uses substrings of the whole lowercased list, so the entry order does not
        // matter and 'ZakBrutto' equals 'zakbrutto'.
        String listaRezerwa1 = aLista.toLowerCase();
        TPcmKontrahentRezerwa1 rezerwa1 = new TPcmKontrahentRezerwa1();

        // Within each option the values are tested in turn and the first match wins. A list
        // holding both ZakBrutto and ZakNetto gives ntdTak.
        if (listaRezerwa1.contains("zakbrutto")) {
            rezerwa1.locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdTak;
            
        } else if (listaRezerwa1.contains("zaknetto")) {
            rezerwa1.locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdNie;
            
        } else {
            // Options that are absent decode to the default or by-configuration values. For the
            // two purchase options these differ from the ntdNie initial values of
            // TPcmKontrahentRezerwa1.
            rezerwa1.locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdDomyslnie;
        }

        if (listaRezerwa1.contains("zakprzedrb")) {
            rezerwa1.locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdTak;
            
        } else if (listaRezerwa1.contains("zakporb")) {
            rezerwa1.locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdNie;
            
        } else {
            rezerwa1.locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdDomyslnie;
        }

        if (listaRezerwa1.contains("pozspdod")) {
            rezerwa1.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaDod;
            
        } else if (listaRezerwa1.contains("pozspnoc")) {
            rezerwa1.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaNoc;
            
        } else if (listaRezerwa1.contains("pozsphurt")) {
            rezerwa1.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaHurt;
            
        } else {
            // Without a PozSp entry the price level is pozCenaDet.
            rezerwa1.locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaDet;
        }
        
        if (listaRezerwa1.contains("sprzbrutto")){
            rezerwa1.locKwotySprzedazyNaFakturach = TPCMNettoBruttoWgKonf.nbkBrutto;
            
        } else if (listaRezerwa1.contains("sprznetto")){
            rezerwa1.locKwotySprzedazyNaFakturach = TPCMNettoBruttoWgKonf.nbkNetto;
            
        } else {
            rezerwa1.locKwotySprzedazyNaFakturach = TPCMNettoBruttoWgKonf.nbkWgKonfiguracji;
        }
        
        if (listaRezerwa1.contains("metwprcena")){
            rezerwa1.locMetodaWprowadzania = TPCMMetodaWpr.mWprCena;
            
        } else if (listaRezerwa1.contains("metwprwartosc")){
            rezerwa1.locMetodaWprowadzania = TPCMMetodaWpr.mWprWartosc;
            
        } else {
            rezerwa1.locMetodaWprowadzania = TPCMMetodaWpr.mWprWgKonfiguracji;
        }
        
        // The loyalty points are the first non-empty ';' entry that createNumber accepts. Entries
        // throwing NumberFormatException are skipped, and if none parses the points stay zero.
        String[] parametry = listaRezerwa1.split("[;]");
        for (int i = 0; i < parametry.length; i++ ){
            if (parametry[i].length() > 0){
                try {
                    rezerwa1.locPunktyLojalnosciowe = TNumbersFactory.createNumber(parametry[i]);
                    break;
                    
                } catch (NumberFormatException ex){
                }
            }
        }

        return rezerwa1;
    }

    /**
     * Koduje parametry kontrahenta do listy zapisywanej w <i>Rezerwa1</i>
     *
     * @param aParam param do ustawienia
     * @return lista parametrów
     */
    public static String zakodujRezerwa1(TPcmKontrahentRezerwa1 aParam) {

        // Writes only the non-default choices, joined by ';'. ntdTak purchases, ntdDomyslnie for
        // the rebate option, pozCenaHurt and 12.5 points give 'ZakBrutto;PozSpHurt;12.5000'.
        // ntdDomyslnie, nbkWgKonfiguracji and mWprWgKonfiguracji add no entry, and that absence
        // decodes back to the same values.
        String lista = "";

        if (aParam.getKwotyZakupuBrutto() == TPCMNieTakDomyslnie.ntdNie) {
            lista = lista + "ZakNetto";
            
        } else if (aParam.getKwotyZakupuBrutto() == TPCMNieTakDomyslnie.ntdTak) {
            lista = lista + "ZakBrutto";
        }

        if (aParam.getKwotyZakupuPrzedRabatem() == TPCMNieTakDomyslnie.ntdNie) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "ZakPoRb";
            
        } else if (aParam.getKwotyZakupuPrzedRabatem() == TPCMNieTakDomyslnie.ntdTak) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "ZakPrzedRb";
        }
        
        if (aParam.getKwotySprzedazyNaFakturach() == TPCMNettoBruttoWgKonf.nbkNetto) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "SprzNetto";
            
        } else if (aParam.getKwotySprzedazyNaFakturach() == TPCMNettoBruttoWgKonf.nbkBrutto) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "SprzBrutto";
        }

        if (aParam.getMetodaWprowadzania() == TPCMMetodaWpr.mWprCena) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "MetWprCena";
            
        } else if (aParam.getMetodaWprowadzania() == TPCMMetodaWpr.mWprWartosc) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "MetWprWartosc";
        }

        // Only Hurt, Noc and Dod produce an entry. pozCenaDet and the Ew, Mag and Fifo levels
        // write nothing, and a list without a PozSp entry decodes as pozCenaDet.
        switch (aParam.getPoziomCenSprzedazy()) {
            case pozCenaHurt:
                if (!lista.isEmpty()) {
                    lista = lista + ";";
                }
                lista = lista + "PozSpHurt";
                break;
            case pozCenaNoc:
                if (!lista.isEmpty()) {
                    lista = lista + ";";
                }
                lista = lista + "PozSpNoc";
                break;
            case pozCenaDod:
                if (!lista.isEmpty()) {
                    lista = lista + ";";
                }
                lista = lista + "PozSpDod";
                break;
        }
        
        // Zero points are left out. When present, the points entry always comes last, after the
        // named options.
        if (!aParam.getPunktyLojalnosciowe().isZero()){
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            
            lista = lista + (aParam.getPunktyLojalnosciowe().toStringFormatted("0.0000"));
        }
        
        return lista;
    }

    /**
     * Ustawia rekord zawierający listę parametrów kontrahenta <i>Rezerwa2</i>
     * @param aBlokadaDost czy dostawcy zablokowani
     * @param aArtCnt liczba artykułów
     * @return lista parametrów
     */
    public static String zakodujRezerwa2(boolean aBlokadaDost, int aArtCnt) {

        // (true, 15) gives 'BlokDost;ArtCnt:15'. A count of zero or less is left out, and a
        // missing count decodes as 0.
        String lista = "";

        if (aBlokadaDost) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "BlokDost";
        }
        
        if (aArtCnt > 0) {
            if (!lista.isEmpty()) {
                lista = lista + ";";
            }
            lista = lista + "ArtCnt:";
            lista = lista + aArtCnt;
        }

        return lista;
    }

    /**
     * Dekoduje listę parametrów kontrahénta zawartą we
     * właściwości kontrahenta <i>Rezerwa2</i>.
     *
     * @param aLista lista parametrow
     * @return parametry rozpoznane z listy
     */
    public static TPcmKontrahentRezerwa2 dekodujRezerwa2(String aLista) {
        TPcmKontrahentRezerwa2 param = new TPcmKontrahentRezerwa2();

        // Each ';' entry is tested in lowercase. 'ArtCnt:15' splits on ':' into exactly two parts
        // and gives 15. 'ArtCnt:' splits into one part and 'ArtCnt:x' fails to parse, so both
        // leave the counter at 0.
        String[] parametry = aLista.split("[;]");
        for (int i = 0; i < parametry.length; i++) {
            if (parametry[i].length() > 0) {
                if (parametry[i].toLowerCase().contains("blokdost")) {
                    param.locBlokadaDostawcy = true;
                    
                } else if (parametry[i].toLowerCase().contains("artcnt:")) {
                    String[] artCnt = parametry[i].split("[:]");
                    if (artCnt.length == 2){
                        try {
                            param.locLicznikArtykulow = Integer.parseInt(artCnt[1]);
                        } catch (NumberFormatException e){}
                    }
                }
            }
        }

        return param;
    }

    /**
     * Decoded form of Rezerwa2. The article counter has no setter and is filled only by
     * dekodujRezerwa2.
     */
    public static class TPcmKontrahentRezerwa2 {
        private boolean locBlokadaDostawcy = false;
        private int locLicznikArtykulow = 0;
        
        public void setBlokadaDostawcy(boolean aBlokada) {
            locBlokadaDostawcy = aBlokada;
        }

        public boolean getBlokadaDostawcy() {
            return locBlokadaDostawcy;
        }
        
        public int getLicznikArtykulow(){
            return locLicznikArtykulow;
        }
    }

    /**
     * Przechowuje parametry Kontrahenta zawarte w polu Rezerwa1
     */
    public static class TPcmKontrahentRezerwa1 {

        /**
         * Initial values used when the object is built directly. dekodujRezerwa1 overwrites all
         * five enum fields, so its results can differ from these.
         */
        private TPCMNieTakDomyslnie locKwotyZakupuBrutto = TPCMNieTakDomyslnie.ntdNie;
        private TPCMNieTakDomyslnie locKwotyZakupuPrzedRabatem = TPCMNieTakDomyslnie.ntdNie;
        private TPCMPoziomCen locPoziomCenSprzedazy = TPCMPoziomCen.pozCenaDet;
        private INumber locPunktyLojalnosciowe = TNumbersFactory.ZERO;
        private TPCMNettoBruttoWgKonf locKwotySprzedazyNaFakturach = TPCMNettoBruttoWgKonf.nbkWgKonfiguracji;
        private TPCMMetodaWpr locMetodaWprowadzania = TPCMMetodaWpr.mWprWgKonfiguracji;
        
        public void setMetodaWprowadzania(TPCMMetodaWpr aMetoda) {
            locMetodaWprowadzania = aMetoda;
        }

        public TPCMMetodaWpr getMetodaWprowadzania() {
            return locMetodaWprowadzania;
        }

        public void setKwotySprzedazyNaFakturach(TPCMNettoBruttoWgKonf aVal) {
            locKwotySprzedazyNaFakturach = aVal;
        }

        public TPCMNettoBruttoWgKonf getKwotySprzedazyNaFakturach() {
            return locKwotySprzedazyNaFakturach;
        }

        public void setKwotyZakupuBrutto(TPCMNieTakDomyslnie aVal) {
            locKwotyZakupuBrutto = aVal;
        }

        public TPCMNieTakDomyslnie getKwotyZakupuBrutto() {
            return locKwotyZakupuBrutto;
        }

        public void setKwotyZakupuPrzedRabatem(TPCMNieTakDomyslnie aVal) {
            locKwotyZakupuPrzedRabatem = aVal;
        }

        public TPCMNieTakDomyslnie getKwotyZakupuPrzedRabatem() {
            return locKwotyZakupuPrzedRabatem;
        }

        public void setPoziomCenSprzedazy(TPCMPoziomCen aVal) {
            locPoziomCenSprzedazy = aVal;
        }

        public TPCMPoziomCen getPoziomCenSprzedazy() {
            return locPoziomCenSprzedazy;
        }
        
        public void setPunktyLojalnosciowe(INumber aVal){
            locPunktyLojalnosciowe = aVal;
        }
        
        public INumber getPunktyLojalnosciowe(){
            return locPunktyLojalnosciowe;
        }

    }

    /**
     * Each constant's value is a character index into the options text that TPcmKontrahentOpcje
     * reads and writes. kopcZgodaPrzetwarzania uses index 0.
     */
    public enum TPCMKontrOpcja {
        /**
         * Jeśli wartość 1 to dopuszcza przetwarzanie danych osobowych.
         * Jeśli nie istnieje lub ma wartość 0, to nie można ich przetwarzać.
         */
        kopcZgodaPrzetwarzania(0);

        private int locVal = 0;

        private TPCMKontrOpcja(int aVal) {
            locVal = aVal;
        }

        public int getWartosc() {
            return locVal;
        }
    }

    public static class TPcmKontrahentOpcje {

        private boolean locZgodaPrzetwarzania = false;
        private String locOpis = "";

        public TPcmKontrahentOpcje() {
        }

        public TPcmKontrahentOpcje(String aOpis) {
            decode(aOpis);
        }

        /**
         * Keeps the whole text so that encode can preserve everything after the first character.
         * Consent becomes true only when that character is '1'.
         */
        public void decode(String aOpis) {

            locOpis = aOpis;

            if (aOpis.length() >= 1) {
                if (aOpis.substring(TPCMKontrOpcja.kopcZgodaPrzetwarzania.getWartosc(), TPCMKontrOpcja.kopcZgodaPrzetwarzania.getWartosc() + 1).equalsIgnoreCase("1"))
                    locZgodaPrzetwarzania = true;
            }
        }

        /**
         * Rebuilds the text with the consent digit first and the rest of the last decoded text
         * unchanged. decode('0xy') followed by setZgodaPrzetwarzania(true) encodes as '1xy'. With
         * nothing decoded the result is just '1' or '0'.
         */
        public String encode() {
            String opis = "";

            // 0; Zgoda na przetwarzanie danych osobowych
            if (locZgodaPrzetwarzania)
                opis = opis + "1";
            else
                opis = opis + "0";
            if (locOpis.length() >= 1)
                opis = opis + locOpis.substring(1);

            return opis;
        }

        /**
         * Returns true exactly when consent is not set, the only option this class tracks.
         */
        public boolean isDefault() {
            if (locZgodaPrzetwarzania) {
                return false;
            }
            return true;
        }

        public boolean getZgodaPrzetwarzania() {
            return locZgodaPrzetwarzania;
        }

        public void setZgodaPrzetwarzania(boolean locZgodaPrzetwarzania) {
            this.locZgodaPrzetwarzania = locZgodaPrzetwarzania;
        }

    }

    /**
     * Numeric codes are exposed through getWartosc. The Rezerwa1 encoders store text tokens, not
     * these numbers.
     */
    public enum TPCMMetodaWpr {
        mWprCena(0),
        mWprWartosc(1),
        mWprWgKonfiguracji(2);

        private int locVal = 0;

        private TPCMMetodaWpr(int aVal) {
            locVal = aVal;
        }

        public int getWartosc() {
            return locVal;
        }
    }

    /**
     * Only pozCenaDet through pozCenaDod have Rezerwa1 tokens. The remaining levels encode as no
     * entry and decode back as pozCenaDet.
     */
    public enum TPCMPoziomCen {
        pozCenaDet(1),
        pozCenaHurt(2),
        pozCenaNoc(3),
        pozCenaDod(4),
        pozCenaEw(5),
        pozCenaMag(6),
        pozCenaFifo(7);

        private int locVal = 0;

        private TPCMPoziomCen(int aVal) {
            locVal = aVal;
        }

        public int getWartosc() {
            return locVal;
        }
    }

    /**
     * Decoding falls back to nbkWgKonfiguracji when neither SprzNetto nor SprzBrutto is present.
     */
    public enum TPCMNettoBruttoWgKonf {
        nbkNetto(0),
        nbkBrutto(1),
        nbkWgKonfiguracji(2);

        private int locVal = 0;

        private TPCMNettoBruttoWgKonf(int aVal) {
            locVal = aVal;
        }

        public int getWartosc() {
            return locVal;
        }
    }

    /**
     * ntdDomyslnie is what dekodujRezerwa1 returns for a purchase option with no token, and
     * zakodujRezerwa1 writes no token for it.
     */
    public enum TPCMNieTakDomyslnie {
        ntdNie(0),
        ntdTak(1),
        ntdDomyslnie(2);

        private int locVal = 0;

        private TPCMNieTakDomyslnie(int aVal) {
            locVal = aVal;
        }

        public int getWartosc() {
            return locVal;
        }

    }
}
