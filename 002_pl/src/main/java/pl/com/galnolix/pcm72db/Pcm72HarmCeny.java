package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Row of HarmCeny, keyed by HarmId and TowId. The Stawka column is optional: reading it, writing
 * it and returning it all depend on the static flag from checkOptionalFields. That must run before
 * rows are built or changed.
 */
public class Pcm72HarmCeny extends SqlDbTable implements Cloneable {

    // sprawdza czy pole w bazie istnieje - do kompatybilnosci wstecz 
    private static boolean locIsFieldStawka = false;

    /**
     * Sets the Stawka flag from the column list of HarmCeny. This method can only turn the flag
     * on. A failed column read leaves the previous value and is only printed. With unlockRes true
     * the resource is released, also on failure.
     */
    public static void checkOptionalFields(ISqlDbResource dbresource, boolean unlockRes) {

        try {
            // tylko w nowszej wersji bazy danych istnieje stawka vat w tabeli HarmCeny
            if (TSqlDbNamedFactory.readColumnListForTable(dbresource, "HarmCeny", false).contains("stawka")) {
                locIsFieldStawka = true;
            }
        } catch (ESqlDbException e) {
            e.printStackTrace();
        } finally {
            if (unlockRes) {
                dbresource.release();
            }
        }
    }

    /**
     * False until checkOptionalFields has found the column.
     */
    public static boolean isFieldStawka() {
        return locIsFieldStawka;
    }

    /**
     * Po zmianie stawki dla towaru trzeba wype³nic j¹ takze w tabeli HarmCeny
     * dla tego towaru
     *
     * @param dbresource
     * @param towId
     * @param unlockRes
     * @throws java.lang.Exception
     */
    public static void naprawStawkeDlaTowaru(ISqlDbResource dbresource, int towId, boolean unlockRes) throws Exception {

        try {
            // Without the Stawka column there is nothing to fill, so the call only releases the
            // resource when asked.
            if (!isFieldStawka()) {
                return;
            }
            // Copies the product's rate only into rows whose Stawka is still null, so a rate
            // already on a price row is kept. towId is written into the SQL as a plain decimal
            // int.
            String s =
                    "update HarmCeny set Stawka = (select Stawka from Towar where TowId=" + Integer.toString(towId) + ") "
                    + "where Stawka is null and TowId = " + Integer.toString(towId);

            TSqlDbNamedFactory.writeStatic(dbresource, s, "", false);

        } catch (Throwable th) {
            // Any failure, unchecked ones included, becomes a checked Exception tagged with the
            // method name and keeping the cause.
            throw new Exception("[naprawStawkeDlaTowaru] " + th.getMessage(), th);
        } finally {
            if (unlockRes) {
                dbresource.release();
            }
        }
    }

    /**
     * Po zmianie stawki VAT dla towaru trzeba przeliczyc ceny z towaru. Ceny
     * st¹d trzeba sobie przypisaæ do tego pierwotnego sposobu wprowadzenia.
     *
     * @param dbresource
     * @param towId
     * @param djDefaultBrutto
     * @param unlockRes
     * @throws java.lang.Exception
     */
    public static void przeliczCenyPoZmianieStawki(ISqlDbResource dbresource, int towId, int djDefaultBrutto, boolean unlockRes) throws Exception {

        // Reads the product first to get its current rate. It then takes price rows that already
        // carry a rate and whose schedule passes the type and Uwzgledniony filter in the query.
        // Only gross-priced rows with a different rate are converted and stored.
        try {
            if (!isFieldStawka()) {
                return;
            }

            // wczytaj towar zeby miec aktualna stawke
            Pcm72Towar towar = Pcm72Towar.wczytaj(dbresource, towId, false, false);

            // przeliczamy ceny w roznych harmonogramach dla ktorych to mozna zrobic (sa stawka i bruttonetto)

            String sql = "select hc.*, hw.HarmTyp, hw.CenyBrutto from HarmCeny hc join HarmWpis hw on (hc.HarmId=hw.HarmId) "
                    + "where hc.TowId=:dTowId " + " and hc.Stawka is not null "
                    + " and ( "
                    + "       (hw.HarmTyp in (:dTyp2, :dTyp3) and (hw.CenyBrutto is not null and hw.CenyBrutto <> 0) and hw.Uwzgledniony <> :dUwzgl20) "
                    + "       or  "
                    + "       (hw.HarmTyp in (:dTyp0, :dTyp1) and ((hw.CenyBrutto is not null and hw.CenyBrutto <> 0) or hw.CenyBrutto is null) and hw.Uwzgledniony <> :dUwzgl21) "
                    + "       or  "
                    + "       (hw.HarmTyp in (:dTyp4, :dTyp5) and ((hw.CenyBrutto is not null and hw.CenyBrutto <> 0) or hw.CenyBrutto is null)) "
                    + "    )";

            // All type and Uwzgledniony values are bound as named parameters rather than written
            // into the SQL.
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            params.add(TSqlDbNamedFactory.createParam("dUwzgl20", 2));
            params.add(TSqlDbNamedFactory.createParam("dUwzgl21", 2));
            params.add(TSqlDbNamedFactory.createParam("dTyp0", 0));
            params.add(TSqlDbNamedFactory.createParam("dTyp1", 1));
            params.add(TSqlDbNamedFactory.createParam("dTyp2", 2));
            params.add(TSqlDbNamedFactory.createParam("dTyp3", 3));
            params.add(TSqlDbNamedFactory.createParam("dTyp4", 4));
            params.add(TSqlDbNamedFactory.createParam("dTyp5", 5));
            // The whole result is read into a list and the iterator closed before any row is
            // stored, so no write runs while this select is open.
            UdrClosableIterator ui = TSqlDbNamedFactory.readIteratorWithRowConv(dbresource, sql, params, null, false);

            // przygotuj sobie liste cen do zmiany
            ArrayList<Pcm72HarmCeny> olderprices = new ArrayList<Pcm72HarmCeny>();
            UdrStruct dbs;
            while (ui.next()) {
                dbs = ui.getCurrentValue();  // wczyta struktura

                // tylko ceny brutto beda przeliczane
                int locBrutto = djDefaultBrutto;
                // A null CenyBrutto on the schedule falls back to djDefaultBrutto. Only the value
                // 1 counts as gross; any other value skips the row.
                if (dbs.getFieldObjectValue("CenyBrutto") != null) {
                    locBrutto = dbs.getFieldIntegerValue("CenyBrutto");
                }

                if (locBrutto == 1) {
                    olderprices.add(new Pcm72HarmCeny(dbs));
                }
            }
            // zamknij iterator
            ui.close();

            // przeskanuj liste i zmienjaj jesli trzeba
            for (int i = 0; i < olderprices.size(); i++) {
                Pcm72HarmCeny hc = olderprices.get(i);

                // hc's rate is never null here because the query excludes null Stawka. Rows
                // already at the product rate are neither changed nor stored.
                if (hc.getStawka().intValue() != towar.getStawka().intValue()) {

                    // przelicz ceny, jesli sa

                    if (hc.getCenaDet() != null) {
                        // Each present price is taken to gross at the old rate and rounded to 2
                        // places. It is then taken back to net at the new rate and rounded to 4,
                        // so the gross amount stays fixed to the cent.
                        hc.setCenaDet(Pcm72Vat.pcmBruttoDoNetto(towar.getStawka(),
                                Pcm72Vat.pcmNettoDoBrutto(hc.getStawka(), hc.getCenaDet()).round(2)).round(4));
                    }
                    // The same conversion repeats for every other price column. A null column
                    // stays null.
                    if (hc.getCenaHurt() != null) {
                        hc.setCenaHurt(Pcm72Vat.pcmBruttoDoNetto(towar.getStawka(),
                                Pcm72Vat.pcmNettoDoBrutto(hc.getStawka(), hc.getCenaHurt()).round(2)).round(4));
                    }
                    if (hc.getCenaDod() != null) {
                        hc.setCenaDod(Pcm72Vat.pcmBruttoDoNetto(towar.getStawka(),
                                Pcm72Vat.pcmNettoDoBrutto(hc.getStawka(), hc.getCenaDod()).round(2)).round(4));
                    }
                    if (hc.getCenaNoc() != null) {
                        hc.setCenaNoc(Pcm72Vat.pcmBruttoDoNetto(towar.getStawka(),
                                Pcm72Vat.pcmNettoDoBrutto(hc.getStawka(), hc.getCenaNoc()).round(2)).round(4));
                    }
                    if (hc.getCena5() != null) {
                        hc.setCena5(Pcm72Vat.pcmBruttoDoNetto(towar.getStawka(),
                                Pcm72Vat.pcmNettoDoBrutto(hc.getStawka(), hc.getCena5()).round(2)).round(4));
                    }
                    if (hc.getCena6() != null) {
                        hc.setCena6(Pcm72Vat.pcmBruttoDoNetto(towar.getStawka(),
                                Pcm72Vat.pcmNettoDoBrutto(hc.getStawka(), hc.getCena6()).round(2)).round(4));
                    }

                    // The rate must be replaced only after all conversions, because each of them
                    // reads the old rate from hc.getStawka().
                    hc.setStawka(towar.getStawka());

                    // zapisz zmiany
                    hc.store(true, dbresource, false);

                    // Marks the row's schedule as changed. HarmId and TowId are the row's id
                    // fields, so each schedule is touched once per row stored here.
                    Pcm72HarmWpis.aktualizujZmiana(dbresource, hc.getHarmId(), false);
                }
            }
        } catch (Throwable th) {
            // Same wrapping as above, tagged with this method's name.
            throw new Exception("[przeliczCenyPoZmianieStawki] " + th.getMessage(), th);
        } finally {
            if (unlockRes) {
                dbresource.release();
            }
        }
    }

    //-----< Pola i metody objektu >--------------------------------------------
    private String[] idFlds = {"HarmId", "TowId"};
    /**
     * store looks up and updates rows by both id fields, HarmId and TowId.
     */
    private String tblName = "HarmCeny";

    /**
     * An empty row. Fields are registered from an empty struct, and the row starts marked as
     * changed.
     */
    public Pcm72HarmCeny() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Takes only the columns listed in updateStructure from the read row.
     */
    public Pcm72HarmCeny(UdrStruct dbs) {
        super();
        updateStructure(dbs);
    }

    /**
     * Setter pola świadczącego o przynależności ceny do konkretnego
     * harmonogramu. Ustawiony obowiązkowo. Int. Wymagany.
     */
    public void setHarmId(Integer value) {
        setInteger("HarmId", value);
    }

    /**
     * Getter pola świadczącego o przynależności ceny do konkretnego
     * harmonogramu. Ustawiony obowiązkowo. Int. Wymagany.
     *
     */
    public Integer getHarmId() {
        return getInteger("HarmId");
    }

    /**
     * Setter Id towaru, którego Ceny są tu zawarte. Ustawiony obowiązkowo.
     * Int32. Wymagany.
     *
     */
    public void setTowId(Integer value) {
        setInteger("TowId", value);
    }

    /**
     * Getter Id towaru, którego Ceny są tu zawarte. Ustawiony obowiązkowo.
     * Int32. Wymagany.
     *
     */
    public Integer getTowId() {
        return getInteger("TowId");
    }

    /**
     * Setter Ceny ze standardowego cennika (detalicznej brutto jak rozumiemy to
     * teraz). Ustawiony obowiązkowo. Decimal. Wymagany.
     *
     */
    public void setCenaDet(INumber value) {
        setDecimal("CenaDet", value);
    }

    /**
     * Getter Ceny ze standardowego cennika (detalicznej brutto jak rozumiemy to
     * teraz). Ustawiony obowiązkowo. Decimal. Wymagany.
     *
     */
    public INumber getCenaDet() {
        return getDecimal("CenaDet");
    }

    /**
     * Setter ceny hurtowej brutto. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public void setCenaHurt(INumber value) {
        setDecimal("CenaHurt", value);
    }

    /**
     * Getter ceny hurtowej brutto. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public INumber getCenaHurt() {
        return getDecimal("CenaHurt");
    }

    /**
     * Setter ceny dodatkowej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public void setCenaDod(INumber value) {
        setDecimal("CenaDod", value);
    }

    /**
     * Getter ceny dodatkowej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public INumber getCenaDod() {
        return getDecimal("CenaDod");
    }

    /**
     * Setter ceny nocnej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public void setCenaNoc(INumber value) {
        setDecimal("CenaNoc", value);
    }

    /**
     * Getter ceny nocnej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public INumber getCenaNoc() {
        return getDecimal("CenaNoc");
    }

    /**
     * Setter ceny piatej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public void setCena5(INumber value) {
        setDecimal("Cena5", value);
    }

    /**
     * Getter ceny piatej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public INumber getCena5() {
        return getDecimal("Cena5");
    }

    /**
     * Setter ceny szostej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public void setCena6(INumber value) {
        setDecimal("Cena6", value);
    }

    /**
     * Getter ceny szostej. Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public INumber getCena6() {
        return getDecimal("Cena6");
    }

    /**
     * Setter wielkoœci promocji jako procent w stosunku do ceny oryginalnej.
     * Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public void setProgPromocji(INumber value) {
        setDecimal("ProgPromocji", value);
    }

    /**
     * Getter wielkoœci promocji jako procent w stosunku do ceny oryginalnej.
     * Nieobowiązkowy. Decimal. Wymagany.
     *
     */
    public INumber getProgPromocji() {
        return getDecimal("ProgPromocji");
    }

    /**
     * Setter czy cena ma byæ otwarta, czyli wprowadzana r¹cznie. Nieobowi¹zkowy. Int. Wymagany.
     *
     */
    public void setCenaOtwarta(Integer value) {
        setInteger("CenaOtwarta", value);
    }

    /**
     * Getter czy cena ma byc otwarta, czyli wprowadzana r¹cznie. Nieobowi¹zkowy. Int. Wymagany.
     *
     */
    public Integer getCenaOtwarta() {
        return getInteger("CenaOtwarta");
    }

    /**
     * Setter jakichkolwiek informacji o wybranym towarze. Nieobowi¹zkowy.
     * String. Wymagany.
     *
     */
    public void setInne(String value) {
        setString("Inne", value);
    }

    /**
     * Getter jakichkolwiek informacji o wybranym towarze. Nieobowi¹zkowy.
     * String. Wymagany.
     *
     */
    public String getInne() {
        return getString("Inne");
    }

    /**
     * Setter stawka VAT. Nieobowiązkowy. Byte. Wymagany.
     *
     */
    public void setStawka(Integer value) {
        // When the column is absent the value is dropped without error, so callers need not check
        // the flag.
        if (locIsFieldStawka) {
            setInteger("Stawka", value);
        }
    }

    /**
     * Getter stawka VAT. Nieobowiązkowy. Byte. Wymagany.
     *
     */
    public Integer getStawka() {
        // Returns null when the column is absent, whatever was set.
        if (!locIsFieldStawka) {
            return null;
        }
        return getInteger("Stawka");
    }

    /**
     * Rebuilds the field map from s and discards previous values. Stawka is registered only when
     * the column exists. A row built before checkOptionalFields keeps the layout it was built
     * with.
     */
    private void updateStructure(UdrStruct s) {
        elements = new HashMap<String, TableElement>();

        putInteger("HarmId", s);
        putInteger("TowId", s);
        putDecimal("CenaDet", s);
        putDecimal("CenaHurt", s);
        putDecimal("CenaDod", s);
        putDecimal("CenaNoc", s);
        putDecimal("Cena5", s, true);
        putDecimal("Cena6", s, true);
        putDecimal("ProgPromocji", s);
        putInteger("CenaOtwarta", s);
        putString("Inne", s);

        if (locIsFieldStawka) {
            putInteger("Stawka", s, true);
        }
        // Every constructed row, including one built from read data, counts as changed until store
        // clears the flag.
        super.setChangeFlag();
    }

    /**
     * Lists TowId and the product's CentrTowId for each price row of one schedule. The caller
     * closes the returned iterator; this method does not.
     */
    public static UdrClosableIterator wczytajCeny(ISqlDbResource dbresource, int harmId, boolean unlockRes)
            throws ESqlDbException {
        String sql = "select HC.TowId as TowId, "
                + "(select CentrTowId from Towar T where T.TowId = HC.TowId) as CentrTowId "
                + "from HarmCeny HC where HarmId = :dHarmId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dHarmId", harmId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbresource, sql, params, null, unlockRes);
    }

    /**
     * Removes only the row matching both harmId and towId.
     */
    public static void usunCene(ISqlDbResource dbresource, int harmId, int towId, boolean unlockRes)
            throws ESqlDbException {
        String query = "delete from HarmCeny where HarmId = :dHarmId and TowId = :dTowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dHarmId", harmId));
        params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
        TSqlDbNamedFactory.write(dbresource, query, params, "", unlockRes);
    }

    /**
     * With updIfExists, looks up a row by HarmId and TowId and updates it if found, otherwise
     * inserts. Without a HarmId no lookup is made and the row is inserted. The change flag is
     * cleared only after a write returns. refresh releases the resource.
     */
    public void store(boolean updIfExists, ISqlDbResource dbres, boolean refresh)
            throws ESqlDbException {
        try {
            if (updIfExists) {

                // The lookup and the update share these parameters; the insert builds its own with
                // prepareParams(false).
                ArrayList params = prepareParams(true);

                String sql = "select HarmId from " + tblName
                        + " where HarmId = :dHarmId and TowId = :dTowId";
                boolean isRecExists = false;
                if (getHarmId() != null) {
                    UdrStruct dbs = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false);
                    if (dbs != null) {
                        isRecExists = true;
                    }
                }
                if (isRecExists) {
                    String query = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(dbres, query, params, "", false);
                } else {
                    String query = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                    TSqlDbNamedFactory.write(dbres, query, prepareParams(false), "", false);
                }
            } else {
                String query = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                TSqlDbNamedFactory.write(dbres, query, prepareParams(false), "", false);
            }
            clearChangeFlag();
        } finally {
            if (refresh) {
                dbres.release();
            }
        }
    }

    /**
     * The copy starts as a fresh empty row and then takes this row's elements through copyTo.
     */
    @Override
    public Object clone() {
        Pcm72HarmCeny p = new Pcm72HarmCeny();
        super.copyTo(p.elements);
        return p;
    }
}
