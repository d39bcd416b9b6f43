/*
 * Writes serialization parameters into a database, taking them either from an encrypted file or
 * from an ISerialParam array, and then stores a checksum over them. Each public entry point builds
 * a map of Pos72Config entries keyed "group!name", where a group prefixed with "!" marks a
 * protected parameter. If no resource is passed, it opens its own through connect(). It then
 * merges the map with rows already stored, stores every entry, and computes the checksum and
 * writes it as a row of its own. The serializeCMarketDb pair works on CmSerialParam rows of one
 * dbId, and the serializeDb pair works on the Config table. The serial number found among the
 * parameters keys the checksum and is the fallback connection password, so parameters must be read
 * before connect() and before the checksum step.
 */
package pl.com.galnolix.encfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.cmarketdb.CmBazyDanych;
import pl.com.galnolix.cmarketdb.CmSerialParam;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pos72db.Pos72Config;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class TSerializePos7Db {

    private String locDbConnStr = "";
    private String locEncFilePath = "";
    private String locUser = "";
    /**
     * Set whenever parameters are read and contain group Serial with name SerialNo. Nothing resets
     * it, so a later call on the same instance whose input lacks SerialNo keeps the previous
     * value.
     */
    private String locSerno = "";
    private String locDrivers = "";
    /**
     * Assigned only by connect(). Each entry point takes a single resource from it and releases
     * that resource itself.
     */
    private ISqlDatabase locDb = null;

    /**
     * Supplies the driver class, connection string and user for connect(). The no-argument
     * constructor leaves them empty, so it suits only calls that pass a resource or use the static
     * checksum methods.
     */
    public TSerializePos7Db(String bsDrivers, String bsDbConnStr, String user) {
        locDrivers = bsDrivers;
        locDbConnStr = bsDbConnStr;
        locUser = user;
    }

    public TSerializePos7Db() {

    }

    /**
     * File entries win over database rows: the file is loaded first, and a database row is added
     * only when its lowercased key is still absent. Saving and the checksum run in one
     * transaction, which is rolled back on any failure.
     */
    public void serializeCMarketDb(ISqlDbResource resource, int dbId, String bsEncFilePath) throws Exception {

        boolean connectedHere = false;
        locEncFilePath = bsEncFilePath;

        // The file is read before connecting so that locSerno is already known for the fallback
        // password in connect().
        HashMap<String, Pos72Config> params = loadEncFile();
        if (resource == null) {
            if (!connect()) {
                throw new Exception("Błąd połączenia z bazą");
            }
            resource = locDb.getSingleResource();
            connectedHere = true;
        }
        try {
            ArrayList<CmSerialParam> sqlParams = CmSerialParam.readByDbId(resource, dbId, false);
            for (int i = 0; i < sqlParams.size(); i++) {
                CmSerialParam prm = sqlParams.get(i);
                Pos72Config cfg = new Pos72Config();
                cfg.setParamName(prm.getNazwa());
                // A flag of 1 becomes a "!" group prefix, so group Serial with name SerialNo ends
                // up under the key "!serial!serialno".
                if (prm.getCzyChroniony() == 1) {
                    cfg.setParamGroup("!" + prm.getGrupa());
                } else {
                    cfg.setParamGroup(prm.getGrupa());
                }
                cfg.setParamValue(prm.getWartosc());
                String sKey = cfg.getParamGroup().toLowerCase() + "!" + cfg.getParamName().toLowerCase();
                if (!params.containsKey(sKey)) {
                    params.put(sKey, cfg);
                }
            }

            // The checksum is computed after the save and inside the same transaction, so it reads
            // back the rows just stored.
            resource.startTransaction();
            saveParamsCMarket(resource, dbId, params);
            calculateAndSaveChecksumCMarket(resource, dbId);
            resource.commitTransaction();

        } catch (Throwable th) {
            // Rollback errors are swallowed so that the original failure is the one rethrown.
            if ((resource != null) && (resource.isInTransaction())) {
                try {
                    resource.rollbackTransaction();
                } catch (Throwable e) {
                }
            }
            throw new Exception(th.getMessage(), th);
        } finally {
            // Only a resource obtained here is released; a resource supplied by the caller stays
            // open.
            if (connectedHere) {
                resource.release();
            }
        }
    }

    /**
     * Unlike the file variant, the passed parameters override database rows. They are put after
     * the rows and replace any entry with the same lowercased key.
     */
    public void serializeCMarketDb(ISqlDbResource resource, int dbId, ISerialParam[] bsParams) throws Exception {
        boolean connectedHere = false;
        HashMap<String, Pos72Config> params = new HashMap<String, Pos72Config>();

        if (resource == null) {
            if (!connect()) {
                throw new Exception("Błąd połączenia z bazą");
            }
            resource = locDb.getSingleResource();
            connectedHere = true;
        }
        try {
            ArrayList<CmSerialParam> sqlParams = CmSerialParam.readByDbId(resource, dbId, false);
            for (int i = 0; i < sqlParams.size(); i++) {
                CmSerialParam prm = sqlParams.get(i);
                Pos72Config cfg = new Pos72Config();
                cfg.setParamName(prm.getNazwa());
                if (prm.getCzyChroniony() == 1) {
                    cfg.setParamGroup("!" + prm.getGrupa());
                } else {
                    cfg.setParamGroup(prm.getGrupa());
                }
                cfg.setParamValue(prm.getWartosc());
                String sKey = cfg.getParamGroup().toLowerCase() + "!" + cfg.getParamName().toLowerCase();
                params.put(sKey, cfg);
            }
            for (int i = 0; i < bsParams.length; i++) {
                ISerialParam param = bsParams[i];
                if (param.getName().equalsIgnoreCase("SerialNo") && param.getGroup().equalsIgnoreCase("Serial")) {
                    locSerno = param.getValue();
                }
                Pos72Config cfg = new Pos72Config();
                cfg.setParamName(param.getName());
                if (param.isProtected()) {
                    cfg.setParamGroup("!" + param.getGroup());
                } else {
                    cfg.setParamGroup(param.getGroup());
                }
                cfg.setParamValue(param.getValue());
                String sKey = cfg.getParamGroup().toLowerCase() + "!" + cfg.getParamName().toLowerCase();
                params.put(sKey, cfg);
            }

            resource.startTransaction();
            saveParamsCMarket(resource, dbId, params);
            calculateAndSaveChecksumCMarket(resource, dbId);
            resource.commitTransaction();

        } catch (Throwable th) {
            if ((resource != null) && (resource.isInTransaction())) {
                try {
                    resource.rollbackTransaction();
                } catch (Throwable e) {
                }
            }
            throw new Exception(th.getMessage(), th);
        } finally {
            if (connectedHere) {
                resource.release();
            }
        }
    }

    /**
     * No transaction wraps the save here; calculateAndSaveChecksum opens its own afterwards.
     * Failures from connecting, merging or saving propagate to the caller.
     */
    public void serializeDb(ISqlDbResource resource, String bsEncFilePath) throws Exception {
        boolean connectedHere = false;
        locEncFilePath = bsEncFilePath;

        HashMap<String, Pos72Config> params = loadEncFile();
        try {
            if (resource == null) {
                if (!connect()) {
                    throw new Exception("Błąd połączenia z bazą");
                }
                resource = locDb.getSingleResource();
                connectedHere = true;
            }

            // Adds only those protected Config rows whose keys the file map lacks.
            mergeParams(resource, params);
            saveParams(resource, params);
            calculateAndSaveChecksum(resource);

        } finally {
            if (connectedHere && resource != null) {
                resource.release();
            }
        }
    }

    /**
     * The map is built before connecting because the fallback password in connect() needs
     * locSerno.
     */
    public void serializeDb(ISqlDbResource resource, ISerialParam[] bsParams) throws Exception {

        boolean connectedHere = false;
        HashMap<String, Pos72Config> params = new HashMap<String, Pos72Config>();

        for (int i = 0; i < bsParams.length; i++) {
            ISerialParam param = bsParams[i];

            if (param.getName().equalsIgnoreCase("SerialNo") && param.getGroup().equalsIgnoreCase("Serial")) {
                locSerno = param.getValue();
            }

            Pos72Config cfg = new Pos72Config();
            cfg.setParamName(param.getName());
            if (param.isProtected()) {
                cfg.setParamGroup("!" + param.getGroup());
            } else {
                cfg.setParamGroup(param.getGroup());
            }
            cfg.setParamValue(param.getValue());
            // The key keeps its original case, the same form mergeParams builds for database rows,
            // so the presence check there compares like with like.
            String sKey = cfg.getParamGroup() + "!" + cfg.getParamName();
            params.put(sKey, cfg);
        }

        if (resource == null) {
            if (!connect()) {
                throw new Exception("Błąd połączenia z bazą na podany w pliku serializacyjnym numer seryjny, albo na hasło bazy DEMO");
            }
            resource = locDb.getSingleResource();
            connectedHere = true;
        }
        try {
            mergeParams(resource, params);
            saveParams(resource, params);
            calculateAndSaveChecksum(resource);

        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        } finally {
            if (connectedHere) {
                resource.release();
            }
        }

    }

    /**
     * Gets the decrypted parameters from TEncFileFactory.readParamsFromFile and turns each one
     * into a Pos72Config. Keys are the lowercased "group!name"; when two parameters share a key,
     * the later one wins. It also records locSerno along the way.
     */
    private HashMap<String, Pos72Config> loadEncFile() throws Exception {
        try {
            Pos72Config cfg;
            HashMap<String, Pos72Config> params = new HashMap<String, Pos72Config>();

            ISerialParam[] prms = TEncFileFactory.readParamsFromFile(locEncFilePath, "oxagen");

            for (int i = 0; i < prms.length; i++) {
                ISerialParam param = prms[i];

                if (param.getName().equalsIgnoreCase("SerialNo") && param.getGroup().equalsIgnoreCase("Serial")) {
                    locSerno = param.getValue();
                }

                cfg = new Pos72Config();
                cfg.setParamName(param.getName());
                if (param.isProtected()) {
                    cfg.setParamGroup("!" + param.getGroup());
                } else {
                    cfg.setParamGroup(param.getGroup());
                }
                cfg.setParamValue(param.getValue());
                String sKey = cfg.getParamGroup().toLowerCase() + "!" + cfg.getParamName().toLowerCase();
                params.put(sKey, cfg);
            }
            return params;
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }
    }

    /**
     * Tries two connections with locUser and returns false, without throwing, when both fail.
     */
    private boolean connect() {
        boolean result = false;

        try {
            // Loading the driver class lets the JDBC driver register itself before the connection
            // is requested.
            Class.forName(locDrivers);
            // The first attempt passes an empty third argument instead of the serial number.
            locDb = TSqlDbNamedFactory.createDb(TPcm72Connection.getConnection(locDbConnStr, locUser, "", ""), 10, "", 2, null);
            result = true;
        } catch (Throwable th) {
        }

        // second attempt uses the serial number as the password
        if (!result) {
            try {
                locDb = TSqlDbNamedFactory.createDb(TPcm72Connection.getConnection(locDbConnStr, locUser, locSerno, ""), 10, "", 2, null);
                result = true;
            } catch (Throwable th) {
            }
        }
        return result;
    }

    /**
     * scala listę parametrów z bazy z parametrami z pliku serializacji;
     * parametry z pliku serializacji mają wyższy priorytet
     */
    private void mergeParams(ISqlDbResource resource, HashMap<String, Pos72Config> source) {
        try {
            String sSql = "select * from Config where ParamGroup like :dGrupa";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

            // Each pattern selects groups that start with a literal "!": a bracket class on MS SQL
            // Server and Sybase, a backslash escape on PostgreSQL and MySQL. Any other engine gets
            // no dGrupa parameter at all.
            if ((resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) || (resource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE)) {
                params.add(TSqlDbNamedFactory.createParam("dGrupa", "[!]%"));
            } else if (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                params.add(TSqlDbNamedFactory.createParam("dGrupa", "\\!%"));
            } else if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                params.add(TSqlDbNamedFactory.createParam("dGrupa", "\\!%"));
            }

            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sSql, params, null, false);

            while (iter.next()) {
                UdrStruct rec = iter.getCurrentValue();
                Pos72Config cfg = new Pos72Config(rec);
                // Skips the stored checksum row (group "!" with an empty name) so it is not
                // written back as a parameter.
                if (cfg.getParamGroup().equalsIgnoreCase("!") && cfg.getParamName().isEmpty()) {
                    continue;
                }
                String sKey = cfg.getParamGroup() + "!" + cfg.getParamName();
                if (!source.containsKey(sKey)) {
                    source.put(sKey, cfg);
                }
            }
            iter.close();
        } catch (Throwable th) {
        }
    }

    /**
     * Stores every map entry through Pos72Config.store, resetting each entry's ordinal to 0 first.
     * The first failure stops the loop and is rethrown wrapped.
     */
    private void saveParams(ISqlDbResource resource, HashMap<String, Pos72Config> params) throws Exception {
        Iterator<String> it = params.keySet().iterator();
        try {
            while (it.hasNext()) {
                String sKey = it.next();
                Pos72Config cfg = params.get(sKey);
                cfg.setOrdinal(0);
                cfg.store(true, resource, false);
            }
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }
    }

    /**
     * Turns the "!" prefix back into a flag: "!Serial" is stored with group Serial and
     * CzyChroniony 1, while an unprefixed group gets 0. Every row is tagged with dbId.
     */
    private void saveParamsCMarket(ISqlDbResource resource, int dbId, HashMap<String, Pos72Config> params) throws Exception {
        Iterator<String> it = params.keySet().iterator();
        try {
            while (it.hasNext()) {
                String sKey = it.next();
                Pos72Config cfg = params.get(sKey);

                CmSerialParam sqlParam = new CmSerialParam();
                if (cfg.getParamGroup().startsWith("!")) {
                    sqlParam.setCzyChroniony(1);
                    sqlParam.setGrupa(cfg.getParamGroup().substring(1));
                } else {
                    sqlParam.setCzyChroniony(0);
                    sqlParam.setGrupa(cfg.getParamGroup());
                }
                sqlParam.setNazwa(cfg.getParamName());
                sqlParam.setWartosc(cfg.getParamValue());
                sqlParam.setDbId(dbId);
                sqlParam.store(true, resource, false);
            }
            // Runs once, after all rows are stored, for the same dbId.
            CmBazyDanych.zaktualizujZmianaSerial(resource, dbId, false);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }
    }

    /**
     * Upper-cases the text, converts it with the platform default charset and cuts it to bsLen
     * bytes. Shorter results are not padded; for example "abc" with 80 gives the three bytes of
     * "ABC".
     */
    private static byte[] localEncode(String data, int bsLen) {
        byte[] bkBuf = data.toUpperCase().getBytes();
        if (bkBuf.length > bsLen) {
            byte[] bkTmpBuf = new byte[bsLen];
            for (int i = 0; i < bkTmpBuf.length; i++) {
                bkTmpBuf[i] = bkBuf[i];
            }
            bkBuf = bkTmpBuf;
        }
        return bkBuf;
    }

    /**
     * Runs in its own transaction and rolls back if calculating or saving throws. The exception
     * does not reach the caller.
     */
    private void calculateAndSaveChecksum(ISqlDbResource resource) {
        try {
            resource.startTransaction();
            String checkSum = calculateChecksum(resource, locSerno);
            saveChecksum(resource, checkSum);
            resource.commitTransaction();
        } catch (Throwable th) {
            if ((resource != null) && (resource.isInTransaction())) {
                try {
                    resource.rollbackTransaction();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Called inside the transaction opened by serializeCMarketDb, so it neither starts nor commits
     * one.
     */
    private void calculateAndSaveChecksumCMarket(ISqlDbResource resource, int dbId) throws Exception {
        String checkSum = calculateChecksumCMarket(resource, dbId, locSerno);
        saveChecksumCMarket(resource, dbId, checkSum);
    }

    /**
     * Trims the group, name and value of every row readByDbId returns for dbId. Rows with both
     * group and name empty are skipped, which excludes the checksum row written by
     * saveChecksumCMarket.
     */
    private static String calculateChecksumCMarket(ISqlDbResource resource, int dbId, String serno) throws Exception {
        String result = "";
        try {
            ArrayList<CmSerialParam> sqlParams = CmSerialParam.readByDbId(resource, dbId, false);
            ArrayList<String[]> encFileParams = new ArrayList<String[]>();
            for (int i = 0; i < sqlParams.size(); i++) {
                CmSerialParam prm = sqlParams.get(i);
                String[] param = new String[3];
                param[0] = prm.getGrupa().trim();
                param[1] = prm.getNazwa().trim();
                param[2] = prm.getWartosc().trim();
                if (param[0].isEmpty() && param[1].isEmpty()) {
                    continue;
                }
                encFileParams.add(param);
            }
            result = calculateChecksum(encFileParams, serno);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }
        return result;
    }

    /**
     * Only groups starting with "!" count, and the prefix is stripped before hashing. So
     * "!Serial"/SerialNo contributes "Serial" + "SerialNo", the same text the array-based variant
     * hashes.
     */
    public static String calculateChecksum(ISqlDbResource resource, String serno) throws Exception {
        String result = "";
        try {
            String sSql = "select * from Config where ParamGroup like :dGrupa";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            if ((resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) || (resource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE)) {
                params.add(TSqlDbNamedFactory.createParam("dGrupa", "[!]%"));
            } else if (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                params.add(TSqlDbNamedFactory.createParam("dGrupa", "\\!%"));
            } else if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                params.add(TSqlDbNamedFactory.createParam("dGrupa", "\\!%"));
            }
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sSql, params, null, false);
            ArrayList<String[]> encFileParams = new ArrayList<String[]>();
            while (iter.next()) {
                UdrStruct rec = iter.getCurrentValue();
                String[] param = new String[3];
                param[0] = rec.getFieldStringValue("ParamGroup").trim();
                param[1] = rec.getFieldStringValue("ParamName").trim();
                param[2] = rec.getFieldStringValue("ParamValue").trim();
                // Repeats the "!" filter in Java, because engines outside the three listed get no
                // LIKE parameter.
                if (!param[0].startsWith("!")) {
                    continue;
                }
                // After the prefix is removed, the checksum row (group "!", empty name) is left
                // with both fields empty and is dropped on the next check.
                param[0] = param[0].substring(1);
                if (param[0].isEmpty() && param[1].isEmpty()) {
                    continue;
                }
                encFileParams.add(param);
            }
            iter.close();
            result = calculateChecksum(encFileParams, serno);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }

        return result;
    }

    /**
     * Folds all parameters into an 80-byte buffer that starts as zeros. For each parameter it XORs
     * in group+name and then the value, both from offset 0 and truncated to 80 bytes. For example,
     * a single parameter with group "A", name "B" and value "C" gives byte 0 = 0x41^0x43 = 0x02,
     * byte 1 = 0x42, and zeros after that. Because XOR commutes, row order does not matter, and
     * two identical entries cancel each other out.
     */
    public static String calculateChecksum(ArrayList<String[]> params, String serno) throws Exception {
        String result = "";
        try {
            byte[] bkCheckBuf = new byte[80];
            for (int i = 0; i < params.size(); i++) {

                String[] param = params.get(i);
                String sTmp = param[0].trim() + param[1].trim();

                byte[] bkBuf = TSerializePos7Db.localEncode(sTmp, 80);
                for (int j = 0; j < bkBuf.length; j++) {
                    bkCheckBuf[j] = (byte) (bkCheckBuf[j] ^ bkBuf[j]);
                }
                bkBuf = TSerializePos7Db.localEncode(param[2].trim(), 80);
                for (int j = 0; j < bkBuf.length; j++) {
                    bkCheckBuf[j] = (byte) (bkCheckBuf[j] ^ bkBuf[j]);
                }
            }
            // The folded buffer is then encrypted under serno to give the stored string.
            result = TSerializePos7Db.KodujSumeParametrowSerializacji(bkCheckBuf, serno);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }
        return result;
    }

    /**
     * Writes the checksum as a Config row with group "!" and an empty name, the row that
     * mergeParams and calculateChecksum skip.
     */
    private void saveChecksum(ISqlDbResource resource, String checkSum) throws Exception {
        try {
            resource.startTransaction();
            Pos72Config cfg = new Pos72Config();
            cfg.setParamGroup("!");
            cfg.setParamName("");
            cfg.setParamValue(checkSum);
            cfg.setOrdinal(0);
            cfg.store(true, resource, false);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }
    }

    /**
     * Stores the checksum as a protected CmSerialParam row for dbId with an empty group and name,
     * which calculateChecksumCMarket skips when it recomputes.
     */
    private void saveChecksumCMarket(ISqlDbResource resource, int dbId, String checkSum) throws Exception {
        try {
            resource.startTransaction();
            CmSerialParam cfg = new CmSerialParam();
            cfg.setGrupa("");
            cfg.setNazwa("");
            cfg.setWartosc(checkSum);
            cfg.setDbId(dbId);
            cfg.setCzyChroniony(1);
            cfg.store(true, resource, false);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        }
    }

    /**
     * Fixes the platform string that goes with the serial number into the encoder.
     */
    private static String KodujSumeParametrowSerializacji(byte[] kodIn, String serno) throws Exception {
        return TSerializePos7Db.xKodujSumeParametrowSerializacji(kodIn, "PCMarket dla Windows", serno);
    }

    /**
     * Both strings are trimmed before TEncTools is built, so surrounding spaces in the serial
     * number do not change the result. binaryEncryptToStr turns the 80-byte buffer into text.
     */
    private static String xKodujSumeParametrowSerializacji(byte[] kodIn, String oxagenPlatform, String oxagenSerno) throws Exception {
        TEncTools enc = new TEncTools(true, oxagenPlatform.trim(), oxagenSerno.trim());
        return enc.binaryEncryptToStr(kodIn, false);
    }
}
