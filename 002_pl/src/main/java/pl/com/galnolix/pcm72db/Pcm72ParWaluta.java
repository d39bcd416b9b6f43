/*
 * Maps rows of the ParWaluta table onto SqlDbTable field elements. Each row is keyed by a pair of
 * receipt id and currency id and holds the decimal amounts WalKwota, ParKwota and Kurs. Static
 * methods load every row for one ParId or delete one row by both ids. Instances are built from an
 * empty or a read struct, then written through insert or store. Each method that takes a release
 * flag releases the database resource in its finally block when the flag is true, so the caller
 * decides who gives the resource back.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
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
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72ParWaluta extends SqlDbTable {

        /**
         * Passed to prepareUpdateSql and prepareInsertSqlSkipIdentityFields in store; it names
         * nothing for this table.
         */
        String[] getdatetab = {};

        /**
         * A row is identified by this pair, which is why the existence check in store and the
         * delete in usun both filter on ParId and WalId together; store also hands this array to
         * both SQL builders.
         */
        private String[] idFlds = {"ParId", "WalId"};
        private String tblName = "ParWaluta";

        /**
         * Returns an empty list, not null, when the receipt has no currency rows. Each row becomes
         * a new instance through the struct constructor, so its values come from the database
         * rather than from defaults.
         */
        public static ArrayList<Pcm72ParWaluta> wczytajDlaPar(ISqlDbResource rsrc, int ParId, boolean release) throws Exception {
                ArrayList<Pcm72ParWaluta> wyn = new ArrayList();
                UdrClosableIterator iter = null;
                String sql = null;
                ArrayList prm = null;
                try {
                        sql = "select * from ParWaluta where ParId = :dParId";
                        prm = TSqlDbNamedFactory.createEmptyParamList();
                        prm.add(TSqlDbNamedFactory.createParam("dParId", ParId));

                        iter = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, prm, null, false);
                        while (iter.next()) {
                                wyn.add(new Pcm72ParWaluta(iter.getCurrentValue()));
                        }

                } catch (Throwable t) {
                        // Any failure, unchecked ones included, is rethrown as a checked Exception
                        // with the method name put before the message and the original kept as the
                        // cause.
                        throw new Exception("[Pcm72ParWaluta.wczytajDlaPar] " + t.getMessage(), t);
                } finally {
                        // The iterator is closed before the resource is released, on success and
                        // on failure alike, so it is never left open when the method exits.
                        if (iter != null) {
                                iter.close();
                        }
                        if (release) {
                                rsrc.release();
                        }
                }
                return wyn;
        }

        /**
         * Removes at most the one row keyed by both ids; when nothing matches, the delete changes
         * no rows and no error is raised. Failures are rewrapped the same way as in wczytajDlaPar.
         */
        public static void usun(ISqlDbResource rsrc, int ParId, int WalId, boolean release) throws Exception {
                String sql = null;
                ArrayList prm = null;
                try {
                        sql = "delete from ParWaluta where ParId = :dParId and WalId = :dWalId";
                        prm = TSqlDbNamedFactory.createEmptyParamList();
                        prm.add(TSqlDbNamedFactory.createParam("dParId", ParId));
                        prm.add(TSqlDbNamedFactory.createParam("dWalId", WalId));
                        TSqlDbNamedFactory.write(rsrc, sql, prm, "", false);
                } catch (Throwable t) {
                        throw new Exception("[Pcm72ParWaluta.usun] " + t.getMessage(), t);
                } finally {
                        if (release) {
                                rsrc.release();
                        }
                }
        }

        /**
         * New rows start from an empty struct, and updateStructure leaves the object marked as
         * changed.
         */
        public Pcm72ParWaluta() {
                super();
                updateStructure(new TBasicUdrStruct());
        }

        public Pcm72ParWaluta(UdrStruct struct) {
                super();
                updateStructure(struct);
        }

        /**
         * Writes through store with OnlyAdd true, so an existing row with the same id pair is
         * updated instead of duplicated. The resource is never released here; the caller keeps
         * ownership of it.
         */
        public void insert(ISqlDbResource rsrc) throws ESqlDbException {

                // A ParId of 0 or any negative value fails here, before any SQL runs; the currency
                // id is checked the same way next.
                if (getParId() <= 0) {
                        throw new ESqlDbException("Brak identyfikatora paragonu");
                }
                if (getWalid() <= 0) {
                        throw new ESqlDbException("Brak identyfikatora waluty");
                }

                store(true, rsrc, false);

                clearChangeFlag();
        }

        public void setParId(int value) {
                setInteger("Parid", value);
        }

        public int getParId() {
                return getInteger("Parid");
        }

        public void setWalid(int value) {
                setInteger("Walid", value);
        }

        public int getWalid() {
                return getInteger("Walid");
        }

        public void setWalKwota(INumber value) {
                setDecimal("WalKwota", value);
        }

        public INumber getWalKwota() {
                return getDecimal("WalKwota");
        }

        /**
         * Adds to the stored amount instead of replacing it; the BigDecimal overloads convert
         * through TNumbersFactory first.
         */
        public void addWalKwota(INumber value) {
                addDecimal("WalKwota", value);
        }

        public void addWalKwota(BigDecimal value) {
                addDecimal("WalKwota", TNumbersFactory.createNumber(value));
        }

        public void setParKwota(INumber value) {
                setDecimal("ParKwota", value);
        }

        public INumber getParKwota() {
                return getDecimal("ParKwota");
        }

        public void addParKwota(INumber value) {
                addDecimal("ParKwota", value);
        }

        public void addParKwota(BigDecimal value) {
                addDecimal("ParKwota", TNumbersFactory.createNumber(value));
        }

        public void setKurs(INumber value) {
                setDecimal("Kurs", value);
        }

        public INumber getKurs() {
                return getDecimal("Kurs");
        }

        public void addKurs(INumber value) {
                addDecimal("Kurs", value);
        }

        public void addKurs(BigDecimal value) {
                addDecimal("Kurs", TNumbersFactory.createNumber(value));
        }

        /**
         * Replaces the element map, so any values set earlier on this object are dropped, and
         * registers the five columns with their values taken from struct. The closing
         * setChangeFlag makes every freshly built object count as changed until it is stored.
         */
        private void updateStructure(UdrStruct struct) {

                elements = new HashMap<String, TableElement>();

                putInteger("Parid", struct);
                putInteger("Walid", struct);
                putDecimal("WalKwota", struct);
                putDecimal("ParKwota", struct);
                putDecimal("Kurs", struct);

		super.setChangeFlag ();
                        }

        /**
         * With OnlyAdd true this acts as an upsert: a lookup by both ids chooses UPDATE or INSERT.
         * With OnlyAdd false it always inserts without looking first. The change flag is cleared
         * only after a write succeeds; if a write throws, the flag stays set, and the resource is
         * still released when release is true.
         */
        public void store(boolean OnlyAdd, ISqlDbResource rsrc, boolean release) throws ESqlDbException {
                try {
                        if (OnlyAdd) {
                                boolean existing = false;

                                {
                                        // Only whether the lookup returns a row matters; the
                                        // struct it returns is discarded.
                                        ArrayList params = prepareParams(true);
                                        String sql = "select ParId from " + tblName + " where ParId = :dParId and WalId = :dWalId";
                                        if (TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false) != null) {
                                                existing = true;
                                        }
                                }

                                if (existing) {
                                        String sql = prepareUpdateSql(true, tblName, idFlds, getdatetab);
                                        ArrayList params = prepareParams(true);

                                        TSqlDbNamedFactory.write(rsrc, sql, params, "", false);

                                } else {
                                        String sql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                                        ArrayList params = prepareParams(false);

                                        TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
                                }
                        } else {
                                String sql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                                ArrayList params = prepareParams(false);

                                TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
                        }

                        clearChangeFlag();

                } finally {
                        if (release) {
                                rsrc.release();
                        }
                }
        }
}
