/*
 * Maps one row of the Sklep table onto the element map inherited from SqlDbTable, with typed
 * getters and setters keyed by column name. The static checkOptionalFields records whether the
 * optional KrajId and OkrZamkniety columns exist. Those class-wide flags decide which elements
 * updateStructure creates and whether the matching accessors act, so checkOptionalFields has to
 * run before instances that need those columns are built. The static wczytaj methods build SQL,
 * most of it joined to Kontrahent for the active flag, read rows through TSqlDbNamedFactory and
 * wrap each row in a new Pcm72Sklep. store writes the record back as an insert or an update, and
 * asUdr and clone copy the values out.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Sklep extends SqlDbTable implements Cloneable {

    /**
     * Class-wide flags shared by every instance; they start false and are only ever set to true by
     * checkOptionalFields, never reset.
     */
    private static boolean locIsFieldKrajId = false;
    private static boolean locIsFieldOkrZamkniety = false;
    /**
     * Key column list, passed to the update SQL builder and to the insert builder in store.
     */
    private static String idFlds[] = { "SklepId" };
    private static String tblName = "Sklep";

    public enum MagazynCentralnyCheck {
        NOTHING,  // nie sprawdza
        DIFFERENT,// sprawdza czy maga nie jest centralny; jesli jest centralny, to nie czyta
        ONLY      // sprawdza czy maga jest centralny; czyta tylko jesli jest centralny
    }    
    
    public static final int TPCMRolaSklepu_rolsklWlasny = 0;
    public static final int TPCMRolaSklepu_rolsklFranszyzowy = 1;
    public static final int TPCMRolaSklepu_magazynCentralny = 2;
    public static final int TPCMRolaSklepu_rolsklCentralaPodsieci = 3;

    public static boolean isFieldOkrZamkniety() {
        return locIsFieldOkrZamkniety;
    }

    /**
     * Sprawdza czy w tabeli istnieja pola opcjonalne i zapamietuje wynik.
     * 
     * @param resource
     * @param releaseResource czy ma zwolnic zasob-interfejs bazydanych
     */
    public static void checkOptionalFields(ISqlDbResource resource,
            boolean releaseResource) {
        // Column names are matched in lowercase, so the flags only switch on if
        // readColumnListForTable returns lowercase names. A read error is printed and swallowed,
        // which leaves both flags unchanged, so the optional columns are then simply treated as
        // absent.
        try {
            HashSet<String> fldNames = TSqlDbNamedFactory
                    .readColumnListForTable(resource, tblName, false);
            if (fldNames.contains("krajid"))
                locIsFieldKrajId = true;
            if (fldNames.contains("okrzamkniety"))
                locIsFieldOkrZamkniety = true;
        } catch (ESqlDbException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the column read failed, so the caller's release choice is
            // honoured on both paths.
            if (releaseResource)
                resource.release();
        }
    }

    public Pcm72Sklep() {
        super();
        // An empty struct gives every column element a starting value with no database row behind
        // it.
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Sklep(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    // Gettery i settery
    public void setSklepId(Integer value) {
        this.setInteger("SklepId", value);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setMagId(Integer value) {
        this.setInteger("MagId", value);
    }

    public Integer getMagId() {
        return getInteger("MagId");
    }

    public void setNrSklepu(Integer value) {
        this.setInteger("NrSklepu", value);
    }

    public Integer getNrSklepu() {
        return getInteger("NrSklepu");
    }

    public void setNrSeryjny(String value) {
        this.setString("NrSeryjny", value);
    }

    public String getNrSeryjny() {
        return getString("NrSeryjny");
    }

    public void setRola(Integer value) {
        this.setInteger("Rola", value);
    }

    public Integer getRola() {
        return getInteger("Rola");
    }

    public IDateTime getPotwEksport() {
        return this.getDateTime("PotwEksport");
    }

    public void setPotwEksport(IDateTime value) {
        this.setDateTime("PotwEksport", value);
    }

    public void setPelnyImport(Integer value) {
        this.setInteger("PelnyImport", value);
    }

    public Integer getPelnyImport() {
        return this.getInteger("PelnyImport");
    }

    public IDateTime getOstImport() {
        return this.getDateTime("OstImport");
    }

    public void setOstImport(IDateTime value) {
        this.setDateTime("OstImport", value);
    }

    public IDateTime getWymImport() {
        return this.getDateTime("WymImport");
    }

    public void setWymImport(IDateTime value) {
        this.setDateTime("WymImport", value);
    }

    public IDateTime getOstEksport() {
        return this.getDateTime("OstEksport");
    }

    public void setOstEksport(IDateTime value) {
        this.setDateTime("OstEksport", value);
    }

    public IDateTime getDataBO() {
        return this.getDate("DataBO");
    }

    public void setDataBO(IDateTime value) {
        this.setDate("DataBO", value);
    }

    public Integer getKolejnyWDniuBO() {
        return this.getInteger("KolejnyWDniuBO");
    }

    public void setKolejnyWDniuBO(Integer value) {
        this.setInteger("KolejnyWDniuBO", value);
    }

    /**
     * Returns null whenever the KrajId column was not detected, whatever the record holds; the
     * setter below silently does nothing in the same case.
     */
    public Integer getKrajId() {
        if (!locIsFieldKrajId)
            return null;
        return getInteger("KrajId");
    }

    public void setKrajId(Integer value) {
        if (locIsFieldKrajId)
            this.setInteger("KrajId", value);
    }

    /**
     * Same optional-column rule as KrajId: null when OkrZamkniety was not detected, and a no-op
     * setter.
     */
    public IDateTime getOkrZamkniety() {
        if (!locIsFieldOkrZamkniety)
            return null;
        return this.getDate("OkrZamkniety");
    }

    public void setOkrZamkniety(IDateTime value) {
        if (locIsFieldOkrZamkniety)
            this.setDate("OkrZamkniety", value);
    }

    /**
     * Replaces the whole element map, then each put call registers a column and takes its value
     * from struct by name. The optional columns are registered only if their flag is already set,
     * so an instance built before checkOptionalFields has no KrajId or OkrZamkniety element.
     * setChangeFlag marks even a freshly read record as changed.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        this.putInteger("SklepId", struct);
        this.putInteger("MagId", struct);
        this.putInteger("NrSklepu", struct);
        this.putString("NrSeryjny", struct);
        this.putInteger("Rola", struct);
        this.putInteger("PelnyImport", struct);
        this.putDateTime("PotwEksport", struct);
        this.putDateTime("OstImport", struct);
        this.putDateTime("WymImport", struct);
        this.putDateTime("OstEksport", struct);
        // DataBO and OkrZamkniety are registered with putDate rather than putDateTime, matching
        // the getDate and setDate calls in their accessors.
        this.putDate("DataBO", struct, true);
        this.putInteger("KolejnyWDniuBO", struct);
        if (locIsFieldKrajId)
            this.putInteger("KrajId", struct);
        if (locIsFieldOkrZamkniety)
            this.putDate("OkrZamkniety", struct, true);
        super.setChangeFlag();
    }

    /**
     * Builds a fresh struct rather than exposing the element map. Each date-time value is
     * converted through getTime(), and a null value is written as an explicit null entry.
     */
    public UdrStruct asUdr() {
        TBasicUdrStruct retVal = new TBasicUdrStruct();
        retVal.addIntegerValue("SklepId", this.getSklepId());
        retVal.addIntegerValue("MagId", this.getMagId());
        retVal.addIntegerValue("NrSklepu", this.getNrSklepu());
        retVal.addStringValue("NrSeryjny", this.getNrSeryjny());
        retVal.addIntegerValue("Rola", this.getRola());
        retVal.addIntegerValue("PelnyImport", this.getPelnyImport());
        if (this.getPotwEksport() == null)
            retVal.addDateValue("PotwEksport", null);
        else
            retVal.addDateValue("PotwEksport", this.getPotwEksport().getTime());
        if (this.getOstImport() == null)
            retVal.addDateValue("OstImport", null);
        else
            retVal.addDateValue("OstImport", this.getOstImport().getTime());
        if (this.getWymImport() == null)
            retVal.addDateValue("WymImport", null);
        else
            retVal.addDateValue("WymImport", this.getWymImport().getTime());
        if (this.getOstEksport() == null)
            retVal.addDateValue("OstEksport", null);
        else
            retVal.addDateValue("OstEksport", this.getOstEksport().getTime());
        if (this.getDataBO() == null)
            retVal.addDateValue("DataBO", null);
        else
            retVal.addDateValue("DataBO", this.getDataBO().getTime());
        if (this.getKolejnyWDniuBO() == null)
            retVal.addIntegerValue("KolejnyWDniuBO", null);
        else
            retVal.addIntegerValue("KolejnyWDniuBO", this.getKolejnyWDniuBO());

        // KrajId and OkrZamkniety are always added here, even when the column is absent; in that
        // case their getters return null, so the entry is null.
        if (this.getKrajId() == null)
            retVal.addIntegerValue("KrajId", null);
        else
            retVal.addIntegerValue("KrajId", this.getKrajId());

        if (this.getOkrZamkniety() == null)
            retVal.addDateValue("OkrZamkniety", null);
        else
            retVal.addDateValue("OkrZamkniety", this.getOkrZamkniety()
                    .getTime());

        return retVal;
    }

    /**
     * Zawsze zwalnia zasob po odczycie.
     */
    public static Pcm72Sklep wczytaj(ISqlDbResource resource, int nrSklepu,
            boolean onlyActive) throws ESqlDbException {
        // This overload always passes true for release, so the resource is freed after the read.
        // The join to Kontrahent on SklepId=KontrId means a shop with no matching Kontrahent row
        // is never returned. With onlyActive set, the query also requires Aktywny=1. The method
        // returns null when no row matches.
        Pcm72Sklep retVal = null;

        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        String sql = "select S.* from Sklep S join Kontrahent K on (S.SklepId=K.KontrId) where S.NrSklepu = :dNrSklepu";
        if (onlyActive)
            sql += " and K.Aktywny=1";
        params.add(TSqlDbNamedFactory.createParam("dNrSklepu", nrSklepu));

        UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                resource, sql, params, null, true);
        if (retStruct != null) {
            retVal = new Pcm72Sklep(retStruct);
        }
        return retVal;
    }

    public static Pcm72Sklep wczytaj(ISqlDbResource resource, int nrSklepu,
            boolean onlyActive, boolean releaseResource) throws ESqlDbException {
        // Same query as the overload above, but the caller decides whether the resource is
        // released after the read.
        Pcm72Sklep retVal = null;

        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        String sql = "select S.* from Sklep S join Kontrahent K on (S.SklepId=K.KontrId) where S.NrSklepu = :dNrSklepu";
        if (onlyActive)
            sql += " and K.Aktywny=1";
        params.add(TSqlDbNamedFactory.createParam("dNrSklepu", nrSklepu));

        UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                resource, sql, params, null, releaseResource);
        if (retStruct != null) {
            retVal = new Pcm72Sklep(retStruct);
        }
        return retVal;
    }

    /**
     * Wczytuje rekord sklepu o MagId rownym wskazanemu (opcjonalnie tylko aktywnego kontrahenta).
     * @param resource
     * @param magId
     * @param onlyActive
     * @param releaseResource
     * @return rekord sklepu zgodany z podanym kryteriami, lub null, jesli brak takiego sklepu
     * @throws ESqlDbException
     */
    public static Pcm72Sklep wczytajWgMagId(ISqlDbResource resource, int magId,
            boolean onlyActive, boolean releaseResource) throws ESqlDbException {
        // Same pattern as wczytaj, but the shop is selected by MagId instead of NrSklepu.
        Pcm72Sklep retVal = null;

        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        String sql = "select S.* from Sklep S join Kontrahent K on (S.SklepId=K.KontrId) where S.MagId = :dMagId";
        if (onlyActive)
            sql += " and K.Aktywny=1";
        params.add(TSqlDbNamedFactory.createParam("dMagId", magId));

        UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                resource, sql, params, null, releaseResource);
        if (retStruct != null) {
            retVal = new Pcm72Sklep(retStruct);
        }
        return retVal;
    }
    
    public static Pcm72Sklep wczytajWgNumeruSeryjnego(ISqlDbResource resource,
            String nrSeryjny, boolean releaseResource) throws Exception {
        // An empty central serial number fails the length check in the overload below, so no
        // central filter is applied.
        return wczytajWgNumeruSeryjnego(resource, nrSeryjny, "", releaseResource);
    }

    /**
     * Jesli podano numer seryjny centrali, sprawdza dodatkowo ze sklep nalezy do centrali o podanym numerze seryjnym.
     */
    public static Pcm72Sklep wczytajWgNumeruSeryjnego(ISqlDbResource resource,
            String nrSeryjny, String nrSeryjnyCentrali, boolean releaseResource) throws Exception {
        // Only active shops are searched. When a central serial number is given, the query is
        // replaced by one with an EXISTS test on KontrOpis. That test requires a row whose
        // Znaczenie is the znkoNrSeryjnyCentraliMM code and whose Tekst equals that serial number.
        // All rows are iterated: zero rows give null, and a second row throws. For example, two
        // active shops sharing one serial number raise an exception instead of returning either
        // shop.
        Pcm72Sklep retVal = null;
        UdrClosableIterator valIter = null;
        try {
            ArrayList params = TSqlDbNamedFactory
                    .createEmptyParamList();
            String sql = "select Sklep.* from Sklep join Kontrahent k on (Sklep.SklepId = k.KontrId)"
                    + " where NrSeryjny = :dNrSeryjny and Aktywny = 1";
            params.add(TSqlDbNamedFactory.createParam("dNrSeryjny", nrSeryjny));
            
            if (nrSeryjnyCentrali != null && nrSeryjnyCentrali.length() > 0) {
                sql = "select Sklep.* from Sklep join Kontrahent k on (Sklep.SklepId = k.KontrId)"
                        + " where NrSeryjny = :dNrSeryjny and Aktywny = 1"
						+ " and exists (select 1 from KontrOpis ko where ko.KontrId=k.KontrId"
						+ " and ko.Znaczenie=:dZnaczenie and ko.Tekst=:dNrSeryjnyCentrali)";
                // This parameter and the next are added only with the extended query, so the
                // parameter list always matches the placeholders in the SQL in use.
                params.add(TSqlDbNamedFactory.createParam("dNrSeryjnyCentrali", nrSeryjnyCentrali));
				params.add(TSqlDbNamedFactory.createParam("dZnaczenie", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNrSeryjnyCentraliMM.getWartosc()));				
            }

            valIter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql,
                    params, null, releaseResource);
            // wczytuje pierwszy rekord (jesli taki jest), jesli byl drugi, to
            // zglasza wyjatek
            while (valIter.next()) {
                if (retVal != null) {
                    throw new Exception(
                            "Jest wiecej niz 1 sklep z podanym numerem seryjnym: "
                                    + nrSeryjny);
                } else
                    retVal = new Pcm72Sklep(valIter.getCurrentValue());
            }
            // Closing here and setting the variable to null stops the finally block from closing
            // the iterator a second time. If an exception occurs, including the duplicate-shop
            // one, the finally block does the close.
            valIter.close();
            valIter = null;
        } catch (Throwable e) {
            // Every Throwable, errors included, is rethrown as a plain Exception with the same
            // message and the original as its cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            if (valIter != null)
                valIter.close();
        }
        return retVal;
    }

    public static Pcm72Sklep wczytajWgId(ISqlDbResource resource, int sklepId,
            boolean releaseResource) throws ESqlDbException {
        Pcm72Sklep retVal = null;

        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        // Queries Sklep alone with no Kontrahent join, so the shop is found whatever its active
        // state.
        String sql = "select * from " + tblName + " where SklepId = :dSklepId";
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));

        UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                resource, sql, params, null, releaseResource);
        if (retStruct != null) {
            retVal = new Pcm72Sklep(retStruct);
        }
        return retVal;
    }
    
    public static ArrayList<Pcm72Sklep> wczytajUsunieteOdCzasu(
            ISqlDbResource resource, IDateTime dataOd, boolean releaseResource)
            throws Exception {
        ArrayList<Pcm72Sklep> retList = new ArrayList<Pcm72Sklep>();
        try {
            ArrayList params = TSqlDbNamedFactory
                    .createEmptyParamList();
            // Selects shops whose Kontrahent is inactive (Aktywny=0) and whose Zmiana is strictly
            // later than dataOd.
            String sql = "select s.* from Sklep s join Kontrahent k on (s.SklepId = k.KontrId) where k.Zmiana>:dDataOd"
                    + " and k.Aktywny=0";
            
            params.add(TSqlDbNamedFactory.createParam("dDataOd", dataOd));

            // The iterator is opened with release false; releasing the resource is left to the
            // finally block, so it happens once, after iteration.
            UdrClosableIterator valIter = TSqlDbNamedFactory
                    .readIteratorWithRowConv(resource, sql, params, null, false);
            while (valIter.next()) {
                retList.add(new Pcm72Sklep(valIter.getCurrentValue()));
            }
            valIter.close();
        } catch (Throwable e) {
            throw new Exception("[Pcm72Sklep.wczytajUsunieteOdCzasu] "
                    + e.getMessage(), e);
        } finally {
            if (releaseResource)
                resource.release();
        }
        return retList;

    }    
    
    public static ArrayList<Pcm72Sklep> wczytajOdCzasu(
            ISqlDbResource resource, IDateTime dataOd, boolean onlyActive, boolean releaseResource)
            throws Exception {
        ArrayList<Pcm72Sklep> retList = new ArrayList<Pcm72Sklep>();
        try {
            ArrayList params = TSqlDbNamedFactory
                    .createEmptyParamList();
            String sql = "select s.* from Sklep s join Kontrahent k on (s.SklepId = k.KontrId)";
            // The WHERE clause is assembled from optional parts. With dataOd null and onlyActive
            // false, there is no WHERE clause and every joined shop is returned. With both set,
            // the result is "k.Zmiana>:dDataOd and k.Aktywny=1".
            String where = "";
            if (dataOd != null)
                where += " k.Zmiana>:dDataOd ";
            if (onlyActive) {
                if (where.length() > 0)
                    where += " and ";
                where += " k.Aktywny=1 ";
            }
            if (where.length() > 0)
                sql += " where " + where;
            // The dDataOd parameter is added only when its placeholder was put into the SQL above.
            if (dataOd != null)
                params.add(TSqlDbNamedFactory.createParam("dDataOd", dataOd));

            UdrClosableIterator valIter = TSqlDbNamedFactory
                    .readIteratorWithRowConv(resource, sql, params, null, false);
            while (valIter.next()) {
                retList.add(new Pcm72Sklep(valIter.getCurrentValue()));
            }
            valIter.close();
        } catch (Throwable e) {
            throw new Exception("[Pcm72Sklep.wczytajOdCzasu] "
                    + e.getMessage(), e);
        } finally {
            if (releaseResource)
                resource.release();
        }
        return retList;

    }

    public void store(boolean updateIfExists, ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException {
        try {
            // prepareParams(true) feeds both the existence query, which uses only SklepId, and the
            // update. The insert paths use prepareParams(false) together with the
            // identity-skipping insert builder, given idFlds.
            if (updateIfExists) {
                ArrayList values = prepareParams(true);
                String sql = "select SklepId from " + tblName
                        + " where SklepId = :dSklepId";
                boolean recordExists = TSqlDbNamedFactory
                        .readStructOrNullWithRowConv(resource, sql, values,
                                null, false) != null;
                if (recordExists)
                    TSqlDbNamedFactory.write(resource,
                            prepareUpdateSql(true, tblName, idFlds, new String[0]),
                            values, "", false);
                else
                    TSqlDbNamedFactory.write(resource,
                            prepareInsertSqlSkipIdentityFields(tblName,
                                    new String[0], idFlds), prepareParams(false), "",
                            false);
            } else {
                TSqlDbNamedFactory.write(resource,
                        prepareInsertSqlSkipIdentityFields(tblName,
                                new String[0], idFlds), prepareParams(false), "",
                        false);
            }
            // Reached only after a successful write; if the write throws, the change flag stays
            // set.
            this.clearChangeFlag();
        } finally {
            if (releaseResource)
                resource.release();
        }
    }

    public Object clone() {
        // The copy is built with the current optional-column flags, and copyTo then fills its
        // element map from this record.
        Pcm72Sklep copy = new Pcm72Sklep();
        super.copyTo(copy.elements);
        return copy;
    }
}
