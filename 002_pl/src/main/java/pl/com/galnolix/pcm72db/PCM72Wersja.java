package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa do sprawdzania czy dana wersja oprogramowania jest wdrozona.
 */
public class PCM72Wersja
{
    /**
     * SUPPORT wins over the other states only as rows are read; a later upgrade-121 row with
     * status 0 can overwrite an earlier SUPPORT.
     */
    public enum PCM72Version_7_4_121 {NO_SUPPORT, NO_SUPPORT_DOWGRADE_119, SUPPORT};
    
    /**
     * Sprawdza czy na podanym zasobie jest obsługa wersji 7.4 .121. Zwraca SUPPORT gdy upgrade 121 ma status 1
     * lub któryś z nowszych upgrade'ów ma status 1, NO_SUPPORT_DOWGRADE_119 gdy upgrade 121 ma status 0,
     * w pozostałych przypadkach NO_SUPPORT.
     * @param res zasób
     * @param closeRes flaga czy zwolnić zasób
     * @return stan obsługi wersji
     * @throws Exception
     */
    public static PCM72Version_7_4_121 isObslugaWersji121(ISqlDbResource res, boolean closeRes) throws Exception {
         // Stays NO_SUPPORT when the version table is missing or holds no matching row.
         PCM72Version_7_4_121 isObsluga = PCM72Version_7_4_121.NO_SUPPORT;
        try {
            if (TSqlDbNamedFactory.checkIfTableExists("Wersja_7_2", res, false)) {
                UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res, 
                        "select * from Wersja_7_2", TSqlDbNamedFactory.createEmptyParamList(), null, false);
                while (it.next()) {
                    UdrStruct rec = it.getCurrentValue();
                    // Only status 1 or 0 changes the result for upgrade 121; any other status
                    // leaves the current value as it is.
                    if (rec.getFieldIntegerValue("Upgrade") == 121) {
                        if (rec.getFieldIntegerValue("Status") == 1) {
                            isObsluga = PCM72Version_7_4_121.SUPPORT;
                        } else if (rec.getFieldIntegerValue("Status") == 0) {
                            isObsluga = PCM72Version_7_4_121.NO_SUPPORT_DOWGRADE_119;
                        }
                    } else if ((rec.getFieldIntegerValue("Upgrade") > 121) && (rec.getFieldIntegerValue("Status") == 1)) {
                        isObsluga = PCM72Version_7_4_121.SUPPORT;
                    }
                }
                // The iterator is closed only on the normal path; if reading throws, this close is
                // skipped.
                it.close();
            } 
        } catch (Throwable e) {
            // Every Throwable, including errors, is rethrown as a checked Exception with the
            // original as its cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            // The resource is released here, whether or not the check succeeded, when the caller
            // passed closeRes.
            if (closeRes && res != null) {
                res.release();
            }
        }
        return isObsluga;
    }
    
    /**
     * Czy jest obsługa kont loj (upgrade 121 ze statusem 1).
     * @param res zasób
     * @param closeRes flaga czy zwolnić zasób
     * @return true gdy obsługa jest dostępna
     * @throws Exception
     */
    public static boolean czyJestObslugaKontLoj(ISqlDbResource res, boolean closeRes) throws Exception {
         boolean isObsluga = false;
        try {
            if (TSqlDbNamedFactory.checkIfTableExists("Wersja_7_2", res, false)) {
                UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res, 
                        "select * from Wersja_7_2", TSqlDbNamedFactory.createEmptyParamList(), null, false);
                while (it.next()) {
                    UdrStruct rec = it.getCurrentValue();
                    // Unlike the 121 version check, newer upgrades do not count here; only upgrade
                    // 121 with status 1 does.
                    if ((rec.getFieldIntegerValue("Upgrade") == 121) && (rec.getFieldIntegerValue("Status") == 1))  {
                        isObsluga = true;
                        break;
                    }
                }
                it.close();
            } 
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeRes && res != null) {
                res.release();
            }
        }
        return isObsluga;
    }
    
    /**
     * Sprawdza czy jest obsługa form plat pos 7 (upgrade 124 ze statusem 1).
     * @param res zasób
     * @param closeRes flaga czy zwolnić zasób
     * @return true gdy obsługa jest dostępna
     * @throws Exception
     */
    public static boolean czyJestObslugaFormPlatPos7(ISqlDbResource res, boolean closeRes) throws Exception {
         boolean isObsluga = false;
        try {
            if (TSqlDbNamedFactory.checkIfTableExists("Wersja_7_2", res, false)) {
                UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res, 
                        "select * from Wersja_7_2", TSqlDbNamedFactory.createEmptyParamList(), null, false);
                while (it.next()) {
                    UdrStruct rec = it.getCurrentValue();
                    // Only upgrade 124 with status 1 counts; no other upgrade number affects the
                    // result.
                    if ((rec.getFieldIntegerValue("Upgrade") == 124) && (rec.getFieldIntegerValue("Status") == 1))  {
                        isObsluga = true;
                        break;
                    }
                }
                it.close();
            } 
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeRes && res != null) {
                res.release();
            }
        }
        return isObsluga;
    }
}
