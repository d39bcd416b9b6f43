package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa reprezentująca rekord tabeli Artykul w bazie danych.
 */

public class Pcm72Artykul extends SqlDbTable implements Cloneable {
    
    /**
     * Pole przechowuje dane dotyczące obsługi pola glownytoId.
     */
    private static boolean locIsFieldGlownyTowId = false;

    /**
     * Reflects the last checkOptionalFields call; stays false until that method has been run.
     */
    public static boolean czyJestGlownyTowId() {
        return locIsFieldGlownyTowId;
    }
    
    
    /**
     * Sprawdza czy są dostępne pola opcjonalne.
     * @param res zasób
     * @param closeRes flaga czy zwolnić zasób
     */
    public static void checkOptionalFields(ISqlDbResource res, boolean closeRes) {
        // The flag is only ever set to true here, never reset, and it is shared by every instance.
        try {
            if (TSqlDbNamedFactory.readColumnListForTable(res, "Artykul", false).contains("glownytowid")) locIsFieldGlownyTowId = true;
        } catch (ESqlDbException e) {
            // If the column list cannot be read, the error is printed and the flag keeps its
            // previous value.
            e.printStackTrace();
        } finally {
            // Release is not guarded against a null resource.
            if (closeRes) res.release();
        }
    }
    
    public Pcm72Artykul() {
        super();

        // Starting from an empty struct still creates the element slots, so setters work on a new
        // record.
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Artykul(UdrStruct rec) {
        super();

        updateStructure(rec);
    }

    /**
     * sklonuj obiekt
     * @return sklonowany obiekt
     */
    public Pcm72Artykul duplicate() {
        // The copy goes through toUdr(false), so the change flag follows the new constructor
        // rather than the source.
        return new Pcm72Artykul(toUdr(false));
    }

    public void setArtId(Integer newArtId) {
        setInteger("ArtId", newArtId);
    }

    public Integer getArtId() {
        return getInteger("ArtId");
    }

    public void setArtNazwa(String newArtNazwa) {
        setString("ArtNazwa", newArtNazwa);
    }

    public String getArtNazwa() {
        return getString("ArtNazwa");
    }

    public void setCentrArtId(int centrArtId) {
        setInteger("CentrArtId", centrArtId);
    }

    public int getCentrArtId() {
        return getInteger("CentrArtId");
    }
    
    /**
     * Integer - Ustawia identyfikator artykułu głównego (grupowania).
     * @param glownyTowId identyfikator artykułu głównego
     */
    public void setGlownyTowId(Integer glownyTowId) {
        // Without the optional column the value is dropped silently, so inserts and updates never
        // name the column.
        if (!locIsFieldGlownyTowId) return;
        
        setInteger("GlownyTowId", glownyTowId);
    }
    
    /**
     * Integer - Zwraca identyfikator artykułu głównego (grupowania).
     * @return identyfikator artykułu głównego
     */
    public Integer getGlownyTowId() {
        // Returns null both when the column is absent and when the stored value is null.
        if (!locIsFieldGlownyTowId) return null;
        
        return getInteger("GlownyTowId");
    }
    
    // PRIVATE METHODS ---------------------------------------------------------
    private void updateStructure(UdrStruct rec) {
        // Rebuilding the map decides which columns take part in generated SQL; GlownyTowId is
        // added only when the column exists.
        elements = new HashMap<>();

        putInteger("ArtId", rec);
        putString("ArtNazwa", rec);
        putInteger("CentrArtId", rec);
        if (locIsFieldGlownyTowId) putInteger("GlownyTowId", rec);

        // A freshly built record is marked changed.
        super.setChangeFlag();
    }
    /**
     * Sprawdź istnienie towaru na bazie identyfikatora z systemu centralnego.
     * @param res zasób
     * @param CentrArtId identyfikator z systemu centralnego
     * @param closeRes flaga czy zwolnić zasób
     * @return null gdy towar nie istnieje, w przeciwnym razie ArtId towaru
     */
    public static Integer checkByCentrId(ISqlDbResource res, Integer CentrArtId, boolean closeRes) {
        // Any database or conversion error is swallowed and reported the same way as a missing
        // article, as null.
        Integer result = null;
        try {
            String sqlSelect = "select * from Artykul where CentrArtId = :dCentrArtId";
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dCentrArtId", CentrArtId));
            // The converter keeps only ArtId, so the result holds nothing else; if several rows
            // match, the outcome depends on readStructOrNull.
            UdrStruct artRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlSelect, paramList, new TArtUdrRowConverter(), false);
            if (artRec != null ) {
                result = artRec.getFieldIntegerValue("ArtId");
            }
        } catch (ESqlDbException e) {
        } catch (UdrException ex) {
        } finally {
            if (closeRes) res.release();
        }
        return result;
    }
    
    /**
     * Zwraca listę wszystkich artykułów.
     * @param res zasób
     * @return lista rekordów
     */
    public static List<UdrStruct> readAll(ISqlDbResource res) {
        // Errors are rethrown unchecked, so a partial list is never returned.
        UdrClosableIterator it = null;
        List<UdrStruct> result = new ArrayList<>();
        try {
            String sqlSelect = "SELECT * FROM Artykul ";
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            // This method never releases the resource; the caller keeps ownership of it.
            it = TSqlDbNamedFactory.readIteratorWithRowConv(res, sqlSelect, paramList, null, false);
            while (it.next()) {
                Pcm72Artykul pcmArtykul = new Pcm72Artykul(it.getCurrentValue());

                TBasicUdrStruct resultRec = new TBasicUdrStruct();
                resultRec.addIntegerValue("ArtId", pcmArtykul.getArtId());
                resultRec.addStringValue("ArtNazwa", pcmArtykul.getArtNazwa());
                // GlownyTowId is null in every row when the optional column is missing.
                resultRec.addIntegerValue("GlownyTowId", pcmArtykul.getGlownyTowId());
                result.add(resultRec);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (it != null) it.close();
        }
        return result;
    }
/**
     * Sprawdź istnienie towaru na bazie nazwy.
     * @param res zasób
     * @param artNazwa nazwa artykułu
     * @param closeRes flaga czy zwolnić zasób
     * @return null gdy towar nie istnieje, w przeciwnym razie ArtId towaru
     */
    public static Integer checkByNazwa(ISqlDbResource res, String artNazwa, boolean closeRes) {
        Integer result = null;
        try {
            String sqlSelect = "select * from Artykul where ArtNazwa = :dArtNazwa";
            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dArtNazwa", artNazwa));
            // The name must match exactly; any error is rethrown unchecked.
            UdrStruct artRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlSelect, paramList, new TArtUdrRowConverter(), false);
            if (artRec != null ) {
                result = artRec.getFieldIntegerValue("ArtId");
            }
        } catch (ESqlDbException e) {
            throw new RuntimeException(e);
        } catch (UdrException ex) {
            throw new RuntimeException(ex);
        } finally {
            if (closeRes) res.release();
        }
        return result;
    }

    /**
     * Zapisuje rekord; gdy brak ArtId nadaje max(ArtId) + 1. Przy checkExists aktualizuje istniejący rekord,
     * w przeciwnym razie wstawia nowy.
     * @param checkExists czy sprawdzać istnienie rekordu
     * @param res zasób
     * @param closeRes flaga czy zwolnić zasób
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public void store(boolean checkExists, ISqlDbResource res, boolean closeRes) throws ESqlDbException {
        // A transaction is started, committed or rolled back here only if none was open already;
        // otherwise the caller's transaction is joined.
        boolean ownTransaction = false;
        try {
            if (!res.isInTransaction()) {
                res.startTransaction();
                ownTransaction = true;
            }

            // ArtId is not generated by the database, so a missing one becomes max(ArtId) + 1, or
            // 1 when the table is empty; e.g. max 41 gives 42.
            if (getArtId() == null) {
                int nextId = 1;
                UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select max(ArtId) as maxid from Artykul",
                        TSqlDbNamedFactory.createEmptyParamList(), null, false);
                if ((rec != null) && (rec.getFieldObjectValue("maxid") != null)) {
                    nextId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("maxid")) + 1;
                }
                setArtId(nextId);
            }

            if (checkExists) {
                // Parameters are built after the ArtId has been assigned, so the new id is bound.
                ArrayList paramList = prepareParams(true);

                String sqlSelect = "select ArtId from " + tblName + " where ArtId = :dArtId";

                boolean existsDromCentral = false;

                // This is always true at this point, because an id was assigned above.
                if (getArtId() != null) {
                    UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlSelect, paramList, null, false);
                    existsDromCentral = (rec != null);
                }

                if (existsDromCentral) {
                    String sql = prepareUpdateSql(true, tblName, idFlds, new String[] { });

                    TSqlDbNamedFactory.write(res, sql, paramList, "", false);
                } else {
                    int newid = TSqlDbNamedFactory.write(res,
                            prepareInsertSqlSkipIdentityFields(tblName, new String[] { }, idFlds), prepareParams(false), "",
                            false);

                    // ArtId is already set by this point, so the id returned by the write is not
                    // used.
                    if ((newid != -1) && (getArtId() == null)) setArtId(newid);
                }
            } else {
                int newid = TSqlDbNamedFactory.write(res, prepareInsertSqlSkipIdentityFields(tblName, new String[] { },
                        idFlds), prepareParams(false), "", false);

                if ((newid != -1) && (getArtId() == null)) setArtId(newid);
            }

            // The change flag is cleared before commit; if the commit fails the flag stays
            // cleared.
            clearChangeFlag();

            if (ownTransaction) res.commitTransaction();
        } catch( Throwable t) {
            try {
                // Only a transaction opened here is rolled back; a caller's transaction is left
                // for the caller to end.
                if (ownTransaction) res.rollbackTransaction();
            } catch( java.sql.SQLException eee) {
            } catch( SqlDbOutOfResourcesException ee) {
                ee.printStackTrace();
            }

            // Every failure reaches the caller as an ESqlDbException with the original as its
            // cause.
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            if (closeRes) res.release();
        }
    }
    // INTERNAL CLASSES --------------------------------------------------------
    private static class TArtUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            UdrRowConverter.UdrColumnMap newMap = UdrFactory.createColumnMap();
            newMap.put("ArtId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            return newMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
            Object[] newRow = new Object[1];
            // ArtId is normalized to int whatever numeric type the driver returns.
            newRow[0] = UdrFactory.getKeyIdAsInt(row[map.get("ArtId").getColumnNumber()]);
            return newRow;
        }
    }
    // Pola prywatne ----------------------------------------------------------
    /**
     * W tabeli Artykul pole ArtId nie jest autoinkrementem - przy zapisie bez ArtId wyznaczane jest jako max(ArtId) + 1.
     */
    private String[] idFlds = { "ArtId" };
    /**
     * The table name is used directly in the generated SQL strings.
     */
    private String tblName = "Artykul";

    @Override
    public Object clone() {
        Pcm72Artykul newObj = new Pcm72Artykul();

        // Copies the element values into the new object's map, which was built with the same
        // column set.
        super.copyTo(newObj.elements);

        return newObj;
    }
}
