/*
 * Maps rows of the Paragon table onto SqlDbTable field elements: ids, date-times, cashier and card
 * texts, an active flag, a position count and a set of decimal payment amounts. A class-wide flag,
 * set by checkOptionalFields from the table's column list, decides whether ZmianaPkt is
 * registered, read and written. That check must therefore run before instances are built for the
 * column to take part. Static methods load one receipt by id or by date and text, and stamp
 * ZmianaPkt with the server time. store writes an instance as an update or an insert and takes a
 * generated id back when none was set.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72Paragon extends SqlDbTable implements Cloneable {

        /**
         * Shared by every instance and by the static methods. Being private, it is written only in
         * this class, where it starts false and is only ever set to true, so after one successful
         * check it stays true for the rest of the run.
         */
        private static boolean locIsFieldZmianaPkt = false;

        /**
         * Sets the flag when the column list read for Paragon contains the lowercase name
         * zmianapkt. A database error is printed and swallowed, leaving the flag as it was, so to
         * callers a failed check looks the same as a missing column.
         */
        public static void checkOptionalFields(ISqlDbResource rsrc, boolean release) {
                try {
                        // sprawdzić, czy istnieje pole..
                        if (TSqlDbNamedFactory.readColumnListForTable(rsrc, "Paragon", false).contains("zmianapkt")) {
                                locIsFieldZmianaPkt = true;
                        }
                } catch (ESqlDbException ex) {
                        ex.printStackTrace();
                } finally {
                        if (release) {
                                rsrc.release();
                        }
                }
        }

        public static boolean isFieldZmianaPkt() {
                return locIsFieldZmianaPkt;
        }

        /**
         * Passed to prepareUpdateSql and prepareInsertSqlSkipIdentityFields in store; for this
         * table it names Zmiana.
         */
        String[] getdatetab = {"Zmiana"};

        /**
         * ParId is the single key: store looks rows up by it and passes it to the SQL builders in
         * idFlds.
         */
        private String[] idFlds = {"ParId"};
        private String tblName = "Paragon";

        /**
         * Returns null when no receipt has this ParId. When the query fails, the database error
         * is rethrown as an unchecked exception.
         */
        public static Pcm72Paragon wczytaj(ISqlDbResource rsrc, int ParId, boolean release) {
                Pcm72Paragon wyn = null;
                String sql = null;
                ArrayList prm = null;
                UdrStruct struct = null;
                try {
                        sql = "select * from Paragon where ParId = :dParId";
                        prm = TSqlDbNamedFactory.createEmptyParamList();
                        prm.add(TSqlDbNamedFactory.createParam("dParId", ParId));
                        struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, prm, null, false);

                        if (struct != null) {
                                wyn = new Pcm72Paragon("", struct);
                        }
                } catch (ESqlDbException ex) {
                        throw new RuntimeException(ex);
                } finally {
                        // Released in finally, so this also happens when the database error is
                        // rethrown.
                        if (release) {
                                rsrc.release();
                        }
                }

                return wyn;
        }

        /**
         * Matches receipts whose DataCzas lies in the half-open range from Data up to one day
         * later, and whose CechyPar contains the given text anywhere. For example, Data at 00:00
         * on some day matches times from 00:00 that day up to, but not including, 00:00 the next
         * day. If Data carries a time of day, the window shifts with it. When several rows match,
         * only one struct is returned. Errors are rethrown as unchecked exceptions.
         */
        public static Pcm72Paragon szukajWgCechyParIDaty(ISqlDbResource rsrc, String CechyPar, IDateTime Data, boolean release) {
                Pcm72Paragon wyn = null;
                String sql = null;
                ArrayList prm = null;
                UdrStruct struct = null;
                try {
                        sql = "select * from Paragon where DataCzas >= :dData1 and DataCzas < :dData2 and CechyPar like :dCechyPar";
                        prm = TSqlDbNamedFactory.createEmptyParamList();
                        prm.add(TSqlDbNamedFactory.createParam("dData1", Data));
                        // A null Data cannot reach the query: it fails at the latest when
                        // duplicate is called on it, with a NullPointerException that this method
                        // does not catch, though the finally block still releases the resource.
                        IDateTime nxd = Data.duplicate();
                        nxd.addDays(1);
                        prm.add(TSqlDbNamedFactory.createParam("dData2", nxd));
                        // The text is wrapped in % on both sides. Any % or _ inside CechyPar also
                        // works as a LIKE wildcard, and a null CechyPar turns into the pattern
                        // %null% through string concatenation.
                        prm.add(TSqlDbNamedFactory.createParam("dCechyPar", "%" + CechyPar + "%"));

                        struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, prm, null, false);

                        if (struct != null) {
                                wyn = new Pcm72Paragon("", struct);
                        }
                } catch (ESqlDbException ex) {
                        throw new RuntimeException(ex);
                } finally {
                        if (release) {
                                rsrc.release();
                        }
                }

                return wyn;
        }

        /**
         * Both constructors that take no struct start from an empty struct and set Aktywny to 1,
         * so a new receipt is active unless changed later.
         */
        public Pcm72Paragon(String language) {
                super();
                updateStructure(new TBasicUdrStruct());
                setAktywny(1);
        }

        public Pcm72Paragon() {
                super();
                updateStructure(new TBasicUdrStruct());
                setAktywny(1);
        }

        /**
         * Used for rows read from the database. Aktywny and every other value come from struct,
         * and ZmianaPkt is included only if the column flag was already true.
         */
        public Pcm72Paragon(String language, UdrStruct struct) {
                super();
                updateStructure(struct);
        }

        /**
         * Takes an Integer so the id can be null; store checks getParId for null before copying a
         * generated key into it.
         */
        public void setParId(Integer value) {
                setInteger("Parid", value);
        }

        public Integer getParId() {
                return getInteger("Parid");
        }

        public void setKasaId(int value) {
                setInteger("KasaId", value);
        }

        public int getKasaId() {
                return getInteger("KasaId");
        }

        public void setTypPar(int value) {
                setInteger("TypPar", value);
        }

        public int getTypPar() {
                return getInteger("TypPar");
        }

        public void setAktywny(int value) {
                setInteger("Aktywny", value);
        }

        public int getAktywny() {
                return getInteger("Aktywny");
        }

        /**
         * Ignored without any error while the column flag is false.
         */
        public void setZmianaPkt(IDateTime value) {
                if (locIsFieldZmianaPkt) {
                        setDateTime("ZmianaPkt", value);
                }
        }

        /**
         * Without the column, this returns a new date-time from the factory instead of reading a
         * field, so callers get no stored value in that case.
         */
        public IDateTime getZmianaPkt() {
                if (locIsFieldZmianaPkt) {
                        return getDateTime("ZmianaPkt");
                } else {
                        return TDateTimeFactory.createDateTime();
                }
        }

        public void setIloscPoz(int value) {
                setInteger("IloscPoz", value);
        }

        public int getIloscPoz() {
                return getInteger("IloscPoz");
        }

        public void setKasjer(String value) {
                setString("Kasjer", value);
        }

        public String getKasjer() {
                return getString("Kasjer");
        }

        public void setKodKarty(String value) {
                setString("KodKarty", value);
        }

        public String getKodKarty() {
                return getString("KodKarty");
        }

        public void setCechyPar(String value) {
                setString("CechyPar", value);
        }

        public String getCechyPar() {
                return getString("CechyPar");
        }

        public void setDataCzas(IDateTime value) {
                setDate("DataCzas", value);
        }

        public IDateTime getDataCzas() {
                return getDate("DataCzas");
        }

        public void setBrutto(INumber value) {
                setDecimal("Brutto", value);
        }

        public INumber getBrutto() {
                return getDecimal("Brutto");
        }

        /**
         * Each add method adds to the stored amount instead of replacing it; the BigDecimal
         * overloads convert through TNumbersFactory first.
         */
        public void addBrutto(INumber value) {
                addDecimal("Brutto", value);
        }

        public void addBrutto(BigDecimal value) {
                addDecimal("Brutto", TNumbersFactory.createNumber(value));
        }

        public void setOpakZwr(INumber value) {
                setDecimal("OpakZwr", value);
        }

        public INumber getOpakZwr() {
                return getDecimal("OpakZwr");
        }

        public void addOpakZwr(INumber value) {
                addDecimal("OpakZwr", value);
        }

        public void addOpakZwr(BigDecimal value) {
                addDecimal("OpakZwr", TNumbersFactory.createNumber(value));
        }

        public void setOpakWyd(INumber value) {
                setDecimal("OpakWyd", value);
        }

        public INumber getOpakWyd() {
                return getDecimal("OpakWyd");
        }

        public void addOpakWyd(INumber value) {
                addDecimal("OpakWyd", value);
        }

        public void addOpakWyd(BigDecimal value) {
                addDecimal("OpakWyd", TNumbersFactory.createNumber(value));
        }

        public void setRabat(INumber value) {
                setDecimal("Rabat", value);
        }

        public INumber getRabat() {
                return getDecimal("Rabat");
        }

        public void addRabat(INumber value) {
                addDecimal("Rabat", value);
        }

        public void addRabat(BigDecimal value) {
                addDecimal("Rabat", TNumbersFactory.createNumber(value));
        }

        public void setGotowka(INumber value) {
                setDecimal("Gotowka", value);
        }

        public INumber getGotowka() {
                return getDecimal("Gotowka");
        }

        public void addGotowka(INumber value) {
                addDecimal("Gotowka", value);
        }

        public void addGotowka(BigDecimal value) {
                addDecimal("Gotowka", TNumbersFactory.createNumber(value));
        }

        public void setBony(INumber value) {
                setDecimal("Bony", value);
        }

        public INumber getBony() {
                return getDecimal("Bony");
        }

        public void addBony(INumber value) {
                addDecimal("Bony", value);
        }

        public void addBony(BigDecimal value) {
                addDecimal("Bony", TNumbersFactory.createNumber(value));
        }

        public void setCzek(INumber value) {
                setDecimal("Czek", value);
        }

        public INumber getCzek() {
                return getDecimal("Czek");
        }

        public void addCzek(INumber value) {
                addDecimal("Czek", value);
        }

        public void addCzek(BigDecimal value) {
                addDecimal("Czek", TNumbersFactory.createNumber(value));
        }

        public void setKarta(INumber value) {
                setDecimal("Karta", value);
        }

        public INumber getKarta() {
                return getDecimal("Karta");
        }

        public void addKarta(INumber value) {
                addDecimal("Karta", value);
        }

        public void addKarta(BigDecimal value) {
                addDecimal("Karta", TNumbersFactory.createNumber(value));
        }

        public void setInneFPlat(INumber value) {
                setDecimal("InneFPlat", value);
        }

        public INumber getInneFPlat() {
                return getDecimal("InneFPlat");
        }

        public void addInneFPlat(INumber value) {
                addDecimal("InneFPlat", value);
        }

        public void addInneFPlat(BigDecimal value) {
                addDecimal("InneFPlat", TNumbersFactory.createNumber(value));
        }

        public void setWaluty(INumber value) {
                setDecimal("Waluty", value);
        }

        public INumber getWaluty() {
                return getDecimal("Waluty");
        }

        public void addWaluty(INumber value) {
                addDecimal("Waluty", value);
        }

        public void addWaluty(BigDecimal value) {
                addDecimal("Waluty", TNumbersFactory.createNumber(value));
        }

        public void setPrzelew(INumber value) {
                setDecimal("Przelew", value);
        }

        public INumber getPrzelew() {
                return getDecimal("Przelew");
        }

        public void addPrzelew(INumber value) {
                addDecimal("Przelew", value);
        }

        public void addPrzelew(BigDecimal value) {
                addDecimal("Przelew", TNumbersFactory.createNumber(value));
        }

        public void setDodFPlat(INumber value) {
                setDecimal("DodFPlat", value);
        }

        public INumber getDodFPlat() {
                return getDecimal("DodFPlat");
        }

        public void addDodFPlat(INumber value) {
                addDecimal("DodFPlat", value);
        }

        public void addDodFPlat(BigDecimal value) {
                addDecimal("DodFPlat", TNumbersFactory.createNumber(value));
        }

        /**
         * Replaces the element map, so values set earlier on this object are lost, and registers
         * each column with its value from struct. ZmianaPkt is added only if the flag is true at
         * this moment. Since this runs only from the constructors, an object built before
         * checkOptionalFields succeeds never carries the column. The closing setChangeFlag marks
         * every new object as changed.
         */
        private void updateStructure(UdrStruct struct) {

                elements = new HashMap<String, TableElement>();

                putInteger("ParId", struct);
                putInteger("KasaId", struct);
                putDateTime("DataCzas", struct);
                putInteger("TypPar", struct, false);
                putDateTime("Zmiana", struct);
                putString("Kasjer", struct, false);
                putString("CechyPar", struct, false);
                putString("KodKarty", struct, false);
                putInteger("Aktywny", struct, false);
                putInteger("Iloscpoz", struct, false);

                putDecimal("Brutto", struct, false);
                putDecimal("opakzwr", struct, false);
                putDecimal("opakwyd", struct, false);
                putDecimal("rabat", struct, false);
                putDecimal("gotowka", struct, false);
                putDecimal("bony", struct, false);
                putDecimal("czek", struct, false);
                putDecimal("karta", struct, false);
                putDecimal("innefplat", struct, false);
                putDecimal("waluty", struct, false);
                putDecimal("przelew", struct, false);
                putDecimal("dodfplat", struct, false);

                if (locIsFieldZmianaPkt) {
                        putDateTime("ZmianaPkt", struct);
                }

		super.setChangeFlag ();
                        }

        /**
         * With OnlyAdd true, a lookup by ParId chooses an UPDATE of the existing row or an INSERT;
         * with OnlyAdd false it always inserts. The change flag is cleared only after a write
         * succeeds. The resource is released in finally when release is true, also after a
         * failure.
         */
        public void store(boolean OnlyAdd, ISqlDbResource rsrc, boolean release) throws ESqlDbException {
                try {
                        if (OnlyAdd) {
                                boolean existing = false;

                                {
                                        // Only whether a row comes back matters; the returned
                                        // struct is discarded.
                                        ArrayList params = prepareParams(true);
                                        String sql = "select ParId from " + tblName + " where ParId = :dParId";
                                        if (TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false) != null) {
                                                existing = true;
                                        }
                                }

                                if (existing) {
                                        String sql = prepareUpdateSql(true, tblName, idFlds, getdatetab);
                                        ArrayList params = prepareParams(true);

                                        TSqlDbNamedFactory.write(rsrc, sql, params, "", false);

                                } else {
                                        // newid starts at -1, which the code below treats as no
                                        // generated id, and keeps that value unless write returns
                                        // another.
                                        int newid = -1;
                                        String sq = "";
                                        // On MS SQL Server a prefix from prepareIdentityInsert is
                                        // placed before the insert statement; on any other engine
                                        // the prefix stays empty.
                                        if (rsrc.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                                                sq = prepareIdentityInsert(tblName, idFlds, true);
                                        }
                                        String sql = sq + prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                                        ArrayList params = prepareParams(false);

                                        // The resource's last-added-id query is passed so that
                                        // write can return the key the insert generated.
                                        newid = TSqlDbNamedFactory.write(rsrc, sql, params, rsrc.getLastAddedIdSql(), false);

                                        // The generated key is copied only when no ParId was set,
                                        // so an id the caller chose is kept. Example: a new
                                        // receipt with a null ParId whose write returns 57 ends
                                        // with ParId 57; with ParId already 12, it stays 12.
                                        if (newid != -1 && getParId() == null) {
                                                setParId(newid);
                                        }
                                }
                        } else {
                                // Same insert path as in the branch above, but with no lookup for
                                // an existing row first.
                                int newid = -1;
                                String sq = "";
                                if (rsrc.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                                        sq = prepareIdentityInsert(tblName, idFlds, true);
                                }
                                String sql = sq + prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                                ArrayList params = prepareParams(false);

                                newid = TSqlDbNamedFactory.write(rsrc, sql, params, rsrc.getLastAddedIdSql(), false);

                                if (newid != -1 && getParId() == null) {
                                        setParId(newid);
                                }
                        }
                        clearChangeFlag();
                } finally {
                        if (release) {
                                rsrc.release();
                        }
                }
        }

        /**
         * Sets ZmianaPkt of one receipt to the database server's current time through getdate(),
         * without checking the column flag or touching any loaded instance. When no row has this
         * ParId, nothing changes. Errors are printed and not rethrown, so the caller cannot tell
         * whether the update failed.
         */
        public static void updateZmianaPkt(ISqlDbResource rsrc, int ParId, boolean release) {
                try {
                        String sql = " UPDATE Paragon SET ZmianaPkt=getdate() WHERE ParId =:dParId ";

                        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                        params.add(TSqlDbNamedFactory.createParam("dParId", ParId));

                        TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
                } catch (ESqlDbException ex) {
                        ex.printStackTrace();
                } finally {
                        if (release) {
                                rsrc.release();
                        }
                }
        }
}
